/*
 * Checks the codes validateDateAndTime returns for a voter: 1 when the period is in the future, 0
 * while it runs and 2 once it is past. The past period gives 2 for the tallier as well. All checks
 * share one database reset and must leave no connection open.
 */
package org.lanvodex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.lanvodex.TestDatabases;

public class ValidationTest {

	@Test
	public void votingPeriodCodes() throws Exception {
		TestDatabases.reset();
		TestDatabases.electionDays(1, 2);
		assertEquals(1, Validation.validateDateAndTime("voter"));
		TestDatabases.electionDays(-1, 1);
		assertEquals(0, Validation.validateDateAndTime("voter"));
		TestDatabases.electionDays(-2, -1);
		assertEquals(2, Validation.validateDateAndTime("voter"));
		assertEquals(2, Validation.validateDateAndTime("tallier"));
		TestDatabases.assertNoConnectionLeftOpen();
	}
}
