/*
 * Produces and checks ElGamal signatures over a cipher text. init must run first: it stores a
 * private key and a random source for signing, or a public key for verifying. Both operations hash
 * the cipher text through digest, so the two sides agree on the signed value c.
 */
package org.lanvodex.cryptolib.Signatures;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ElGamalKeyParameters;
import org.bouncycastle.crypto.params.ElGamalPrivateKeyParameters;
import org.bouncycastle.crypto.params.ElGamalPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.lanvodex.cryptolib.crypto.CipherText;

public class ElGamalSigner
{
    /**
     * Holds the private key after init(true) and the public key after init(false); the casts below
     * throw ClassCastException if init was called for the other direction.
     */
    private ElGamalKeyParameters key;
    private SecureRandom random;
    
    /**
     * initialise the ElGamal engine.
     * @param forSigning true if we are generating a signature, false for verifying one.
     * @param param the necessary ElGamal key parameters.
     */
    public void init(
                     boolean forSigning,
                     CipherParameters param)
    {
        if (forSigning)
        {
            if (param instanceof ParametersWithRandom)
            {
                ParametersWithRandom      rParam = (ParametersWithRandom)param;
                
                this.random = rParam.getRandom();
                this.key = (ElGamalPrivateKeyParameters)rParam.getParameters();
            }
            else
            {
                this.random = new SecureRandom();
                this.key = (ElGamalPrivateKeyParameters)param;
            }
        }
        else
        {
            this.key = (ElGamalPublicKeyParameters)param;
        }
    }
    
    /**
     * The signed message: the SHA-256 hash of both parts of the cipher text, z and c.
     */
    private static BigInteger digest(CipherText cipher)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // Signum 1 reads the 32 hash bytes as an unsigned number, so c lies in 0..2^256-1; z
            // and c enter as their string forms joined by a comma.
            return new BigInteger(1, md.digest((cipher.getZ() + "," + cipher.getC()).getBytes(StandardCharsets.UTF_8)));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public BigInteger[] generateSignature(CipherText cipher)
    {
        BigInteger c,s,r,p,g;
        c = digest(cipher);
        p = ((ElGamalKeyParameters) key).getParameters().getP();
        g = ((ElGamalKeyParameters) key).getParameters().getG();
        BigInteger k;
        int pBitLength= p.bitLength();
        // k must be non-zero, at most p-1 and coprime to p-1
        k = new BigInteger(pBitLength, random);
        // Redraws until 1 <= k <= p-1 and gcd(k, p-1) = 1, which the modular inverse below needs;
        // with p = 23, k = 4 shares the factor 2 with 22 and is redrawn, while k = 5 is kept.
        while( k.equals(BigInteger.ZERO) || k.compareTo(p.subtract(BigInteger.valueOf(1))) > 0
                   || k.gcd(p.subtract(BigInteger.ONE)).compareTo(BigInteger.ONE)
                        != 0)
        {
            k = new BigInteger(pBitLength, random);
        }
        r = g.modPow(k, p);
        // s = k^-1 (c - x r) mod (p-1), and mod stays non-negative even when x r exceeds c: with p
        // = 23, g = 5, x = 6, k = 5, c = 12, r = 20, k^-1 = 9, c - x r = -108 ≡ 2, so s = 18.
        s = k.modInverse(p.subtract(BigInteger.ONE)).multiply(c.subtract(((ElGamalPrivateKeyParameters) key).getX().multiply(r)).mod(p.subtract(BigInteger.ONE))).mod(p.subtract(BigInteger.ONE));
        BigInteger[]sign = new BigInteger[2];
        sign[0] = r;
        sign[1] = s;
        return sign;
    }

    public boolean verifySignature(CipherText cipher, BigInteger[]sign)
    {
        BigInteger c,u1,u2,p,g;
        c = digest(cipher);
        p = ((ElGamalKeyParameters) key).getParameters().getP();
        g = ((ElGamalKeyParameters) key).getParameters().getG();
        // Rejects r of zero or above p, and s of zero or above p-1, before any exponentiation.
        if(sign[0].compareTo(BigInteger.ZERO) == 0 || sign[0].compareTo(p) == 1){
            return false;
        }
        else if(sign[1].compareTo(BigInteger.ZERO) == 0 || sign[1].compareTo(p.subtract(BigInteger.ONE)) == 1){
            return false;
        }
        u1 = g.modPow(c, p);
        // Accepts when g^c ≡ y^r r^s (mod p); in the example above y = 8 and both sides equal 18.
        u2 = ((ElGamalPublicKeyParameters) key).getY().modPow(sign[0], p).multiply(sign[0].modPow(sign[1], p)).mod(p);
        if(u1.equals(u2)){
            return true;
        }
        return false;
    }
}
