package org.lanvodex.cryptolib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.params.ElGamalParameters;
import org.bouncycastle.crypto.params.ElGamalPrivateKeyParameters;
import org.bouncycastle.crypto.params.ElGamalPublicKeyParameters;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lanvodex.TestDatabases;
import org.lanvodex.components.core.keyholder.KeyHolder;
import org.lanvodex.components.core.keyholder.KeyHolderCreator;
import org.lanvodex.cryptolib.Signatures.ElGamalSigner;
import org.lanvodex.cryptolib.ZKP.BaseZKP;
import org.lanvodex.cryptolib.ZKP.BitInterZKPAlg;
import org.lanvodex.cryptolib.ZKP.DisLogEqZKPAlg;
import org.lanvodex.cryptolib.crypto.CipherText;
import org.lanvodex.cryptolib.crypto.Parameters;
import org.lanvodex.cryptolib.crypto.PlainText;
import org.lanvodex.cryptolib.math.DiscreteLog;
import org.lanvodex.cryptolib.prng.RSARandomGenerator;

/**
 * Exercises the crypto library on one 256-bit ElGamal parameter set that all tests share. It
 * covers joint keys and shared decryption among key holders, signatures over ciphertexts, two
 * zero-knowledge proofs, discrete logarithms and a seeded RSA-based generator. Each proof test
 * uses the call order its class needs: commitments, then setChallenge, then responses, then
 * verify.
 */
public class CryptoLibTest {

	static ElGamalParameters params;

	@BeforeClass
	public static void generateParameters() {
		// Set once before any test runs and shared by all of them.
		params = new Parameters(256).generateElGamalParameters();
	}

	@Test
	public void encryptionReEncryptionAndSharedDecryption() throws Exception {
		TestDatabases.reset();
		KeyHolderCreator creator = new KeyHolderCreator();
		// Three key holders on the same parameters. Creating them follows the database reset
		// above.
		KeyHolder[] keyholders = { creator.createKeyHolder(1, params), creator.createKeyHolder(2, params), creator.createKeyHolder(3, params) };
		// Starting from 1, each key holder in turn updates the public key, so h ends up combining
		// all three holders.
		ElGamalPublicKeyParameters h = new ElGamalPublicKeyParameters(BigInteger.ONE, params);
		for (KeyHolder kh : keyholders)
			h = kh.computePartPublicKey(h);

		BigInteger m = BigInteger.valueOf(12345);
		CipherText encrypted = CipherText.elGamalEncrypt(new PlainText(m), h);
		// Encrypting a ciphertext again re-encrypts it, giving a different c for the same message.
		CipherText reEncrypted = CipherText.elGamalEncrypt(encrypted, h);
		assertNotEquals(encrypted.getC(), reEncrypted.getC());

		CipherText part = reEncrypted;
		// Every holder except the last removes its part; the last holder's Decrypt then yields m.
		for (int i = 0; i < keyholders.length - 1; i++)
			part = keyholders[i].DecryptPart(part);
		assertEquals(m, keyholders[keyholders.length - 1].Decrypt(part).getM());
		// One holder alone must not recover m from the re-encrypted text.
		assertNotEquals(m, keyholders[0].Decrypt(reEncrypted).getM());
	}

	@Test
	public void signatureVerifiesOnlyTheSignedCipherText() {
		// The private exponent x is drawn below p-1, and the verifier's public key is g^x mod p.
		BigInteger x = BaseZKP.selectRandom(params.getP().subtract(BigInteger.ONE));
		ElGamalSigner signer = new ElGamalSigner();
		signer.init(true, new ElGamalPrivateKeyParameters(x, params));
		CipherText cipher = new CipherText(BigInteger.valueOf(5), BigInteger.valueOf(77));
		BigInteger[] sign = signer.generateSignature(cipher);

		ElGamalSigner verifier = new ElGamalSigner();
		verifier.init(false, new ElGamalPublicKeyParameters(params.getG().modPow(x, params.getP()), params));
		assertTrue(verifier.verifySignature(cipher, sign));
		// Changing either component by one breaks verification, so the signature covers both parts
		// of the ciphertext.
		assertFalse(verifier.verifySignature(new CipherText(BigInteger.valueOf(5), BigInteger.valueOf(78)), sign));
		assertFalse(verifier.verifySignature(new CipherText(BigInteger.valueOf(6), BigInteger.valueOf(77)), sign));
	}

	@Test
	public void discreteLogEqualityProofNeedsTheWitness() {
		BigInteger p = params.getP();
		BigInteger h = params.getG().modPow(BigInteger.valueOf(99), p);
		BigInteger l = BaseZKP.selectRandom(p);
		BigInteger r = BaseZKP.selectRandom(p);
		DisLogEqZKPAlg zkp = new DisLogEqZKPAlg(p, params.getG(), h);
		zkp.computeAB(r);
		zkp.setChallenge();
		// z is computed from r and the witness l. verify then checks it against g^l and h^l.
		zkp.computeZ(r, l);
		assertTrue(zkp.verify(params.getG().modPow(l, p), h.modPow(l, p)));
		// A wrong witness, l+1, must fail against the same g^l and h^l.
		zkp.computeZ(r, l.add(BigInteger.ONE));
		assertFalse(zkp.verify(params.getG().modPow(l, p), h.modPow(l, p)));
	}

	@Test
	public void bitProofsVerifyForTheirOwnBallotOnly() {
		BigInteger p = params.getP();
		BigInteger h = params.getG().modPow(BaseZKP.selectRandom(p), p);
		BigInteger i = params.getG().modPow(BigInteger.valueOf(3), p);
		// Runs the whole proof once for each bit value, 1 and -1.
		for (int bit : new int[] { 1, -1 }) {
			BitInterZKPAlg zkp = new BitInterZKPAlg(p, params.getG(), h);
			BigInteger a = BaseZKP.selectRandom(p);
			BigInteger w = BaseZKP.selectRandom(p);
			zkp.computeST(a, i, bit);
			zkp.computeAB(w, BaseZKP.selectRandom(p), BaseZKP.selectRandom(p), i, bit);
			zkp.setChallenge();
			zkp.computeDERQ(w, a, bit);
			assertTrue(zkp.verify(i));
			// The proof belongs to i, so the neighbouring value i+1 must not verify.
			assertFalse(zkp.verify(i.add(BigInteger.ONE)));
		}
	}

	/**
	 * The timeout bounds the brute-force and baby-step giant-step searches.
	 */
	@Test(timeout = 20000)
	public void discreteLogsOnASmallPrime() {
		// With p = 1019, brute force stays fast. x reaches 1017, just below p-1. babyGiantStep is
		// checked by raising a to its answer, so any exponent that gives b passes.
		BigInteger p = BigInteger.valueOf(1019);
		BigInteger a = BigInteger.valueOf(2);
		for (int x : new int[] { 1, 7, 500, 1017 }) {
			BigInteger b = a.modPow(BigInteger.valueOf(x), p);
			assertEquals(BigInteger.valueOf(x), DiscreteLog.bruteForce(a, b, p));
			assertEquals(b, a.modPow(DiscreteLog.babyGiantStep(a, b, p), p));
		}
		// a log found in the first giant step ends the search
		assertEquals(BigInteger.valueOf(3), DiscreteLog.babyGiantStep(BigInteger.valueOf(5), BigInteger.valueOf(125), BigInteger.valueOf(1000000007)));
	}

	@Test
	public void rsaGeneratorRepeatsForTheSameSeed() {
		// n and e of a 256-bit RSA modulus; both generators share them and the 32-byte seed.
		BigInteger[] ne = RSARandomGenerator.generateNE(256, new SecureRandom());
		byte[] seed = new byte[32];
		new SecureRandom().nextBytes(seed);
		RSARandomGenerator first = new RSARandomGenerator(ne[0], ne[1], seed);
		RSARandomGenerator second = new RSARandomGenerator(ne[0], ne[1], seed);
		BigInteger[] a = { first.nextNumber(128), first.nextNumber(128) };
		// The same n, e and seed must give the same sequence, and its first two draws must differ.
		assertArrayEquals(a, new BigInteger[] { second.nextNumber(128), second.nextNumber(128) });
		assertNotEquals(a[0], a[1]);
	}
}
