/*
 * Checks administration operations against rebuilt databases. PKI interfaces are stored only after
 * the security level turns local PKI on. Key holder activation writes no parameters when a key
 * cannot be stored. Stopping or dropping the election takes every local EA offline. Offline shows
 * on disk: each EA folder under target is gone, and a folder with removed appended to its name
 * stands in its place.
 */
package org.lanvodex.components.administrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.lanvodex.TestDatabases.CENTRAL;
import static org.lanvodex.TestDatabases.query;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.lanvodex.TestDatabases;

public class AdministrationOperationsTest {

	@Before
	public void resetDatabases() throws Exception {
		TestDatabases.reset();
	}

	@Test
	public void pkiInterfacesAreStoredOnlyWithPki() throws Exception {
		// The arguments follow the last three security columns: PKI for central voters, PKI for
		// local voters and VPN between central and local EAs. Here local PKI is off, so the
		// interface is refused.
		assertTrue(SystemParameterization.DefineSecurityLevel(false, false, true));
		assertFalse(BasicAdministrationOperations.DefinePKIInterfaces(1, "http://localhost/ra"));
		assertTrue(SystemParameterization.DefineSecurityLevel(false, true, true));
		assertTrue(BasicAdministrationOperations.DefinePKIInterfaces(1, "http://localhost/ra"));
		assertEquals("1 http://localhost/ra", query(CENTRAL, "SELECT concat_ws(' ', ea_id, ra_url) FROM pki_interfaces"));
	}

	@Test
	public void keyholdersWhoseKeysAreNotStoredAreNotActivated() throws Exception {
		assertTrue(SystemParameterization.DefineProtocolParameters(false, false, false, 256, 2));
		assertTrue(SystemInitialization.DefineKeyholders("kh1", null));
		assertTrue(SystemInitialization.DefineKeyholders("kh2", null));
		// This constraint makes storing key holder 2's key fail. Activation is then expected to
		// return 3 and leave the parameters table empty.
		TestDatabases.execute(CENTRAL, "ALTER TABLE keyholders_keys ADD CHECK (keyholder_id <> 2)");
		assertEquals(3, BasicAdministrationOperations.activateKeyholders());
		assertEquals("0", query(CENTRAL, "SELECT count(*) FROM parameters"));
	}

	/**
	 * Puts both EA folders in the online state: removes any removed-suffix folder left by an
	 * earlier step (File.delete succeeds only on an empty directory) and creates the plain one.
	 */
	private static File[] onlineFolders() {
		File[] folders = { new File("target/ea1"), new File("target/ea2") };
		for (File folder : folders) {
			new File(folder.getPath() + "removed").delete();
			folder.mkdirs();
		}
		return folders;
	}

	private static void assertOffline(File[] folders) {
		for (File folder : folders) {
			assertFalse(folder.exists());
			assertTrue(new File(folder.getPath() + "removed").isDirectory());
		}
	}

	@Test
	public void everyLocalEaIsTakenOffline() throws Exception {
		assertTrue(SystemInitialization.DefineLocalEA("local1", "127.0.0.1", "http://localhost:8082/", "1", false, true));
		assertTrue(SystemInitialization.DefineLocalEA("local2", "127.0.0.1", "http://localhost:8083/", "2", false, true));
		File[] folders = onlineFolders();
		TestDatabases.electionDays(-1, 1);
		// While voting is open, stopping is refused and both folders stay where they are.
		assertFalse(BasicAdministrationOperations.StopElectionProcess());
		for (File folder : folders)
			assertTrue(folder.isDirectory());

		TestDatabases.electionDays(-2, -1);
		assertTrue(BasicAdministrationOperations.StopElectionProcess());
		assertOffline(folders);

		folders = onlineFolders();
		// Dropping the election takes the folders offline in the same way as stopping does.
		assertTrue(BasicAdministrationOperations.DropElectionProcess());
		assertOffline(folders);
	}
}
