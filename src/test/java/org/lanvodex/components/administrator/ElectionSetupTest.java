/*
 * Checks that each setup call stores a row whose columns read back as given. The queries join the
 * columns with concat_ws on the central database; PostgreSQL prints booleans as t and f, and
 * concat_ws skips null columns. The start and stop, participation and valid-vote definitions share
 * one config_elections row. A refused definition, such as a candidate name of 300 characters or a
 * second central EA, must return false and add no row. Each test ends by checking that only the
 * checking connection is left open.
 */
package org.lanvodex.components.administrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.lanvodex.TestDatabases.CENTRAL;
import static org.lanvodex.TestDatabases.query;

import java.sql.Date;
import java.sql.Time;

import org.junit.Before;
import org.junit.Test;
import org.lanvodex.TestDatabases;

public class ElectionSetupTest {

	@Before
	public void resetDatabases() throws Exception {
		TestDatabases.reset();
	}

	@Test
	public void eachDefinitionStoresItsRow() throws Exception {
		assertTrue(SystemParameterization.DefineStartStopElection(Date.valueOf("2030-05-01"), Date.valueOf("2030-05-02"), Time.valueOf("07:00:00"), Time.valueOf("19:00:00")));
		assertTrue(SystemParameterization.DefineElectionParticipation("/data/catalog.csv"));
		assertTrue(SystemParameterization.DefineValidVotes(true, false));
		// Three definitions and one row: the later ones fill the same config_elections row instead
		// of adding rows.
		assertEquals("1", query(CENTRAL, "SELECT count(*) FROM config_elections"));
		assertEquals("2030-05-01 2030-05-02 07:00:00 19:00:00 /data/catalog.csv t f", query(CENTRAL,
				"SELECT concat_ws(' ', starting_date, stopping_date, starting_time, stopping_time, file_el_catalog, one_vote, many_votes) FROM config_elections"));

		assertTrue(SystemParameterization.DefineProtocolParameters(true, false, true, 256, 2));
		assertTrue(SystemParameterization.DefineSecurityLevel(false, true, false));
		assertEquals("t f t 256 2 f t f", query(CENTRAL,
				"SELECT concat_ws(' ', zkp_protocol, signatures_protocol, timestamps_protocol, key_length, threshold, pki_central_voters, pki_locals_voters, vpn_central_locals) FROM config_security_protocol"));

		// The apostrophe in the description is stored as is, and this first ballot gets ballot_id
		// 1.
		assertTrue(SystemParameterization.DefineElectionProcess("Mayor's ballot", 2, false, true, "1", new String[] { "Alice", "Bob" }, new int[] { 2, 3 }));
		assertEquals("1 Mayor's ballot 2 f t 1", query(CENTRAL,
				"SELECT concat_ws(' ', ballot_id, ballot_description, candidate_num, is_white, is_invalid, vote_area) FROM config_ballots"));
		assertEquals("1 Alice 2,1 Bob 3", query(CENTRAL,
				"SELECT string_agg(concat_ws(' ', ballot_id, candidate_description, candidate_m), ',' ORDER BY candidate_id) FROM config_candidates"));

		assertTrue(SystemInitialization.DefineKeyholders("kh1", null));
		// A null description is skipped by concat_ws, so kh1 reads back without one.
		assertTrue(SystemInitialization.DefineKeyholders("kh2", "second"));
		assertEquals("kh1,kh2 second", query(CENTRAL, "SELECT string_agg(concat_ws(' ', kh_name, description), ',' ORDER BY kh_id) FROM keyholders"));

		// A 300-character name, built by replacing the NUL characters of a new array with x. The
		// ballot that carries it is refused, and only the first ballot row remains.
		String tooLong = new String(new char[300]).replace('\0', 'x');
		assertFalse(SystemParameterization.DefineElectionProcess("Council", 1, false, false, null, new String[] { tooLong }, new int[] { 7 }));
		assertEquals("1", query(CENTRAL, "SELECT count(*) FROM config_ballots"));
		TestDatabases.assertNoConnectionLeftOpen();
	}

	@Test
	public void secondCentralEaIsRefusedAndLocalEasAreCounted() throws Exception {
		assertTrue(SystemInitialization.DefineCentralEA("central", "127.0.0.1", "http://localhost:8080/", true, false, "main"));
		// A second central EA is refused, checked here through the overload without a description.
		assertFalse(SystemInitialization.DefineCentralEA("central2", "127.0.0.1", "http://localhost:8081/", true, false));
		// The central EA is not counted among the local EAs.
		assertEquals(0, SystemInitialization.NumberofLocalEAs());
		assertTrue(SystemInitialization.DefineLocalEA("local1", "127.0.0.1", "http://localhost:8082/", "1", false, true));
		assertTrue(SystemInitialization.DefineLocalEA("local2", "127.0.0.1", "http://localhost:8083/", "2", false, true, "second"));
		assertEquals(2, SystemInitialization.NumberofLocalEAs());
		// The central EA has a null vote_area, so its entry shows no area.
		assertEquals("central t f main,local1 1 f t,local2 2 f t second", query(CENTRAL,
				"SELECT string_agg(concat_ws(' ', computer_name, vote_area, is_central, is_local, description), ',' ORDER BY ea_id) FROM ea_definition"));
		TestDatabases.assertNoConnectionLeftOpen();
	}
}
