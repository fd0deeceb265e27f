/*
 * Checks how a voter CSV becomes the central election catalog and is then copied to the local EA
 * of each voter's area. Setup rebuilds the databases and defines one local EA for area 1, so only
 * rows for that area have a local database to go to.
 */
package org.lanvodex.components.administrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.lanvodex.TestDatabases.CENTRAL;
import static org.lanvodex.TestDatabases.LOCAL;
import static org.lanvodex.TestDatabases.query;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.lanvodex.TestDatabases;

public class ElectionCatalogTest {

	@Before
	public void resetDatabases() throws Exception {
		TestDatabases.reset();
		assertTrue(SystemInitialization.DefineLocalEA("local1", "127.0.0.1", "http://localhost:8082/", "1", false, true));
	}

	/**
	 * Writes the CSV under target and records its absolute path as the catalog file for the
	 * creation steps that follow.
	 */
	private static void defineCatalog(String csv) throws Exception {
		File file = new File("target/catalog.csv");
		Files.write(file.toPath(), csv.getBytes(StandardCharsets.UTF_8));
		assertTrue(SystemParameterization.DefineElectionParticipation(file.getAbsolutePath()));
	}

	@Test
	public void catalogIsImportedCentrallyAndCopiedToTheLocalEa() throws Exception {
		defineCatalog("100,Anna,Smith,John,GR,Athens,anna@example.org,1\n"
				+ "200,Bob,Jones,Nick,GR,Patras,bob@example.org, \n");
		assertEquals(0, BasicAdministrationOperations.CreateCentralElectionCatalog());
		assertEquals("100 1,200", query(CENTRAL, "SELECT string_agg(concat_ws(' ', ident_number, voter_area), ',' ORDER BY ident_number) FROM election_catalog"));

		// Only the area-1 voter is copied to the local database. A second activation is expected
		// to return 1.
		assertEquals(0, BasicAdministrationOperations.RegistrarActivation());
		assertEquals("100 Anna 1", query(LOCAL, "SELECT string_agg(concat_ws(' ', ident_number, first_name, voter_area), ',') FROM election_catalog"));
		assertEquals(1, BasicAdministrationOperations.RegistrarActivation());
	}

	@Test
	public void catalogNamingAnAreaWithNoEaIsRefused() throws Exception {
		defineCatalog("100,Anna,Smith,John,GR,Athens,anna@example.org,9\n");
		// Area 9 has no EA, so creation is expected to return 2 and store no row at all.
		assertEquals(2, BasicAdministrationOperations.CreateCentralElectionCatalog());
		assertEquals("0", query(CENTRAL, "SELECT count(*) FROM election_catalog"));
	}
}
