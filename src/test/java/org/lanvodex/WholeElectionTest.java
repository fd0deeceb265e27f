/*
 * Runs an election end to end against the two test databases. It stores protocol parameters, key
 * holders and a ballot, casts encrypted votes through the vote manager, drives the tallier and
 * reads the results back from the bulletin board. Every test starts from databases rebuilt from
 * schema.sql. openElection must run before ballot or vote, because a board or vote manager throws
 * IllegalStateException without stored parameters. A chosen candidate is marked by its candidate_m
 * value, and the tallier's return code is checked at each stage of the voting period.
 */
package org.lanvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.crypto.params.ElGamalParameters;
import org.bouncycastle.crypto.params.ElGamalPublicKeyParameters;
import org.junit.Before;
import org.junit.Test;
import org.lanvodex.components.administrator.BasicAdministrationOperations;
import org.lanvodex.components.administrator.SystemInitialization;
import org.lanvodex.components.administrator.SystemParameterization;
import org.lanvodex.components.core.bulletinboard.BulletinBoard;
import org.lanvodex.components.core.keyholder.KeyHolderCreator;
import org.lanvodex.components.core.votemanager.VoteManager;
import org.lanvodex.cryptolib.crypto.CipherText;
import org.lanvodex.cryptolib.crypto.PlainText;

/* A whole election, through the classes as the pages join them. */
public class WholeElectionTest {

	/**
	 * The candidate_m values of the three candidates, in candidate_id order; a ballot puts the
	 * chosen candidate's value in that candidate's slot.
	 */
	static final int[] CANDIDATE_M = { 2, 3, 5 };

	@Before
	public void resetDatabases() throws Exception {
		// Rebuilding both databases before each test means no votes, keys or parameters carry over
		// between tests.
		TestDatabases.reset();
	}

	/* Sets up an open election with two key holders and three candidates. */
	static void openElection(boolean timestamps) {
		// Arguments, as the setup test reads them back: no ZKP, no signatures, timestamps as
		// given, key length 256 and threshold 2.
		assertTrue(SystemParameterization.DefineProtocolParameters(false, false, timestamps, 256, 2));
		assertTrue(SystemInitialization.DefineKeyholders("kh1", null));
		assertTrue(SystemInitialization.DefineKeyholders("kh2", null));
		// The two calls are expected to return 1 and then 2. Another code, 3, is returned when a
		// key holder's key cannot be stored.
		assertEquals(1, BasicAdministrationOperations.activateKeyholders());
		assertEquals(2, BasicAdministrationOperations.activateKeyholders());
		// One ballot with three candidates, no blank option, no invalid option and no vote area;
		// each name is paired with the candidate_m value in the same position.
		assertTrue(SystemParameterization.DefineElectionProcess("Mayor", 3, false, false, null, new String[] { "Alice", "Bob", "Carol" }, CANDIDATE_M));
		// The voting period runs from yesterday to tomorrow, so votes cast now are accepted.
		TestDatabases.electionDays(-1, 1);
	}

	/* The vote vector in candidate_id order: candidate_m for the chosen candidate, 1 for the others. */
	static CipherText[] ballot(int chosen) {
		// Encrypts under the public key the bulletin board publishes, so openElection must have
		// stored the parameters and activated the key holders first.
		ElGamalPublicKeyParameters key = new BulletinBoard().PublishPublicKey();
		CipherText[] vector = new CipherText[CANDIDATE_M.length];
		for (int i = 0; i < vector.length; i++)
			vector[i] = CipherText.elGamalEncrypt(new PlainText(BigInteger.valueOf(i == chosen ? CANDIDATE_M[i] : 1)), key);
		return vector;
	}

	static boolean vote(int voter_id, String ident_num, int chosen) {
		// Uses a fresh vote manager for each call. The ident_num is stored with the vote, which is
		// why ID4 later appears in the board's published data.
		return new VoteManager().PublishVote(voter_id, ident_num, ballot(chosen));
	}

	static Map<String, Integer> results() throws Exception {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		// The LinkedHashMap keeps the rows in the order PublishResults returns them, so the map's
		// string form can be compared as one string.
		ResultSet rs = new BulletinBoard().PublishResults();
		while (rs.next())
			counts.put(rs.getString("candidate_description"), rs.getInt("candidate_votes"));
		return counts;
	}

	@Test
	public void votesAreTalliedAndPublished() throws Exception {
		// Before any election is set up, the tallier is expected to return 4.
		assertEquals(4, BasicAdministrationOperations.startTallier());
		openElection(false);
		// Five voters: one for the first candidate, three for the second and one for the third,
		// matching the final count of 1, 3 and 1.
		int[] choices = { 0, 1, 1, 1, 2 };
		for (int v = 0; v < choices.length; v++)
			assertTrue(vote(v + 1, "ID" + v, choices[v]));

		StringJspWriter out = new StringJspWriter();
		new BulletinBoard().publishData(out);
		// Splitting on <tr> gives one more piece than there are markers, hence the minus one. Five
		// votes must give six rows.
		assertEquals(1 + choices.length, out.text.toString().split("<tr>").length - 1);
		assertTrue(out.text.toString().contains("ID4"));

		// While voting is still open, the tallier is expected to return 3 and count nothing.
		assertEquals(3, BasicAdministrationOperations.startTallier());
		// Moving the period into the past makes the election count as finished.
		TestDatabases.electionDays(-2, -1);
		// The first run after the election is expected to return 0, and a second run on the same
		// election returns 2.
		assertEquals(0, BasicAdministrationOperations.startTallier());
		assertEquals(2, BasicAdministrationOperations.startTallier());
		assertEquals("{Alice=1, Bob=3, Carol=1}", results().toString());
	}

	@Test
	public void boardAndVoteManagerNeedTheElectionParameters() {
		// With no security protocol stored, the board constructor must throw
		// IllegalStateException. With protocol parameters but no ballot, the vote manager
		// constructor must throw the same exception.
		try {
			new BulletinBoard();
			fail("a board without a security protocol");
		} catch (IllegalStateException expected) {
		}
		assertTrue(SystemParameterization.DefineProtocolParameters(false, false, false, 256, 2));
		try {
			new VoteManager();
			fail("a vote manager without election parameters");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void voteRefusedCentrallyIsStoredNowhereAndTheNextOneIs() throws Exception {
		openElection(false);
		// The check constraint makes storing voter 9's vote fail in the central database.
		TestDatabases.execute(TestDatabases.CENTRAL, "ALTER TABLE encrypted_votes ADD CHECK (voter_id <> 9)");
		VoteManager manager = new VoteManager();
		// The refused vote must leave nothing behind, and the same manager must still accept the
		// next vote.
		assertFalse(manager.PublishVote(9, "ID9", ballot(0)));
		assertTrue(manager.PublishVote(1, "ID1", ballot(1)));
		// Expects only voter 1, with three rows (one per candidate), so none of voter 9's rows
		// reached the local table.
		assertEquals("1 3", TestDatabases.query(TestDatabases.LOCAL, "SELECT concat_ws(' ', string_agg(DISTINCT voter_id::text, ','), count(*)) FROM encrypted_votes"));
	}

	@Test
	public void tallyThatCannotBeStoredOrDecryptedIsAnSqlError() throws Exception {
		openElection(false);
		assertTrue(vote(1, "ID1", 0));
		TestDatabases.electionDays(-2, -1);
		// Forbidding any stored tally sum makes the tally fail when it stores results, and the
		// tallier is expected to return 1.
		TestDatabases.execute(TestDatabases.CENTRAL, "ALTER TABLE tallier ADD CONSTRAINT no_sums CHECK (enc_res_z IS NULL)");
		assertEquals(1, BasicAdministrationOperations.startTallier());
		// Allows sums again but deletes the key holders' keys, so the tally now fails at
		// decryption; that is expected to give 1 as well.
		TestDatabases.execute(TestDatabases.CENTRAL, "ALTER TABLE tallier DROP CONSTRAINT no_sums; DELETE FROM keyholders_keys");
		assertEquals(1, BasicAdministrationOperations.startTallier());
	}

	@Test
	public void receiptMatchesTheStoredVote() throws Exception {
		openElection(false);
		assertTrue(vote(7, "ID7", 1));
		VoteManager manager = new VoteManager();
		// The receipt is read from this file in the working directory. The finally block deletes
		// it even when an assertion fails.
		File receipt = new File("user7.receipt");
		try {
			manager.CreateReceipt(7);
			assertTrue(manager.CheckReceipt(7));
			List<String> lines = Files.readAllLines(receipt.toPath());
			// Swapping the identity number in the receipt's second line means the receipt no
			// longer matches the stored vote.
			lines.set(1, lines.get(1).replace(",ID7,", ",ID8,"));
			Files.write(receipt.toPath(), lines);
			assertFalse(manager.CheckReceipt(7));
		} finally {
			receipt.delete();
		}
		// With the file deleted, the check is expected to fail as well.
		assertFalse(manager.CheckReceipt(7));
	}

	@Test
	public void keyHolderCreatorReadsTheStoredParameters() throws Exception {
		openElection(false);
		ElGamalParameters params = KeyHolderCreator.getElGamalParameters();
		// The p and g that KeyHolderCreator reads must equal the stored parameters row, compared
		// as one space-joined string.
		assertEquals(TestDatabases.query(TestDatabases.CENTRAL, "SELECT parameter_p || ' ' || parameter_g FROM parameters"), params.getP() + " " + params.getG());
	}

	@Test
	public void laterTimestampedVoteReplacesTheEarlierOne() throws Exception {
		// With timestamps on, a voter's later vote replaces the earlier one in the tally.
		openElection(true);
		assertTrue(vote(1, "ID1", 0));
		assertTrue(vote(2, "ID2", 0));
		// The pause gives voter 1's second vote a later timestamp than the first.
		Thread.sleep(20);
		assertTrue(vote(1, "ID1", 2));
		TestDatabases.electionDays(-2, -1);
		assertEquals(0, BasicAdministrationOperations.startTallier());
		// Voter 1's first choice is gone: the first candidate keeps only voter 2's vote, and the
		// third candidate gets voter 1's later vote.
		assertEquals("{Alice=1, Bob=0, Carol=1}", results().toString());
	}
}
