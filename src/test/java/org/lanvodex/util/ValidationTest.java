package org.lanvodex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.sql.Time;
import java.time.LocalDate;

import org.junit.Test;
import org.lanvodex.TestDatabases;
import org.lanvodex.components.administrator.SystemParameterization;

public class ValidationTest {

	private static void electionFromTo(int startDay, int stopDay) {
		LocalDate today = LocalDate.now();
		assertTrue(SystemParameterization.DefineStartStopElection(Date.valueOf(today.plusDays(startDay)), Date.valueOf(today.plusDays(stopDay)),
				Time.valueOf("00:00:00"), Time.valueOf("23:59:59")));
	}

	@Test
	public void votingPeriodCodes() throws Exception {
		TestDatabases.reset();
		electionFromTo(1, 2);
		assertEquals(1, Validation.validateDateAndTime("voter"));
		electionFromTo(-1, 1);
		assertEquals(0, Validation.validateDateAndTime("voter"));
		electionFromTo(-2, -1);
		assertEquals(2, Validation.validateDateAndTime("voter"));
		assertEquals(2, Validation.validateDateAndTime("tallier"));
	}
}
