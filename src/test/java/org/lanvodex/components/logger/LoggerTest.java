/*
 * Checks that one logging run writes each database's encrypted_votes rows to its own file, one
 * comma-separated line per row: the central database to target/log0.txt and the local one to
 * target/log1.txt. The argument picks the columns. EXT writes every column, with null for the
 * empty one and a trailing comma. LIMIT writes only the first column, the voter id and the two
 * integers. The second run's lines replace the first run's, so each run rewrites its files.
 */
package org.lanvodex.components.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.lanvodex.TestDatabases.CENTRAL;
import static org.lanvodex.TestDatabases.LOCAL;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.lanvodex.TestDatabases;
import org.lanvodex.components.administrator.SystemParameterization;

public class LoggerTest {

	@Test
	public void eachDatabaseIsLoggedToItsFile() throws Exception {
		TestDatabases.reset();
		// Protocol parameters are stored first; the vote rows are then inserted directly with SQL.
		assertTrue(SystemParameterization.DefineProtocolParameters(false, false, false, 256, 2));
		TestDatabases.execute(CENTRAL, "INSERT INTO encrypted_votes (voter_id, ident_num, int_z, int_c) VALUES (7, 'AB1', 11, 12), (8, 'AB2', 13, 14)");
		TestDatabases.execute(LOCAL, "INSERT INTO encrypted_votes (voter_id, ident_num, int_z, int_c) VALUES (7, 'AB1', 11, 12)");

		new Logger().StartLoggingProcess("EXT");
		assertEquals(Arrays.asList("1,7,AB1,11,12,null,", "2,8,AB2,13,14,null,"), Files.readAllLines(Paths.get("target/log0.txt")));
		assertEquals(Arrays.asList("1,7,AB1,11,12,null,"), Files.readAllLines(Paths.get("target/log1.txt")));

		new Logger().StartLoggingProcess("LIMIT");
		assertEquals(Arrays.asList("1,7,11,12", "2,8,13,14"), Files.readAllLines(Paths.get("target/log0.txt")));
		assertEquals(Arrays.asList("1,7,11,12"), Files.readAllLines(Paths.get("target/log1.txt")));
	}
}
