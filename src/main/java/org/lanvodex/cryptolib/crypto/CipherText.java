/*
 * Holds ElGamal ciphertext pairs (z = g^r, c = m·h^r mod p) and the static operations on them:
 * encryption, re-encryption with fresh randomness, full decryption and a partial step. The
 * optional r records re-encryption randomness. ts is set only through the third constructor.
 */
package org.lanvodex.cryptolib.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.Timestamp;

import org.bouncycastle.crypto.params.ElGamalPrivateKeyParameters;
import org.bouncycastle.crypto.params.ElGamalPublicKeyParameters;

public class CipherText {

    private BigInteger z;
    private BigInteger c;
    private BigInteger r;
    private Timestamp ts;
    
    public CipherText(BigInteger z, BigInteger c) {
        this.z = z;
        this.c = c;
    }
    
    public CipherText(BigInteger z, BigInteger c, BigInteger r){
    	this.z = z;
    	this.c = c;
    	this.r = r;
    }
    
    public CipherText(BigInteger z, BigInteger c, Timestamp ts){
    	this.z = z;
    	this.c = c;
    	this.ts = ts;
    }
    
    
    public static CipherText elGamalEncrypt(PlainText plain, ElGamalPublicKeyParameters pubKeyParams) {
        CipherText cipherText = null;
        SecureRandom sr = new SecureRandom();
        
        BigInteger r = null;
        BigInteger p = pubKeyParams.getParameters().getP(); // modulus parameter (very big prime number)
        BigInteger g = pubKeyParams.getParameters().getG(); // generator parameter
        BigInteger h = pubKeyParams.getY(); // public part H=g^a of the key

        
        // generate random r such that 0 < r <= p-2
        int pBitLength=p.bitLength();
	   	r = new BigInteger(pBitLength, sr);
	   	// Draws are repeated until r lies in 1..p-2; with p = 23 (5 bits), draws of 0 and of
	   	// 22..31 are rejected.
	   	while (r.equals(BigInteger.ZERO) || (r.compareTo((p.subtract(BigInteger.valueOf(2))))> 0)) {
	   		r = new BigInteger(pBitLength, sr);
	   	}
	   	
        BigInteger z = g.modPow(r, p);
        // The message value is multiplied in as given, with no encoding or range check.
        BigInteger c = plain.getM().multiply(h.modPow(r, p)).mod(p);
        cipherText = new CipherText(z, c);

        return cipherText;
    }
    
    /**
     * Multiplies in an encryption of 1: z·g^r and c·h^r still decrypt to the same message under
     * the same key.
     */
    public static CipherText elGamalEncrypt(CipherText encM, ElGamalPublicKeyParameters pubKeyParams) { 
        SecureRandom sr = new SecureRandom();
        
        BigInteger r = null;
        BigInteger p = pubKeyParams.getParameters().getP(); // modulus parameter (very big prime number)
        BigInteger g = pubKeyParams.getParameters().getG(); // generator parameter
        BigInteger h = pubKeyParams.getY(); // public part H=g^a of the key
        
      	// generate random r such that 0 < r <= p-2
        int pBitLength=p.bitLength();
	   	r = new BigInteger(pBitLength, sr);
	   	while (r.equals(BigInteger.ZERO) || (r.compareTo((p.subtract(BigInteger.valueOf(2))))> 0)) {
	   		r = new BigInteger(pBitLength, sr);
	   	}
	   	
	   	BigInteger z = encM.getZ();
	   	BigInteger c = encM.getC();
	   	
        BigInteger zNew = (z.multiply(g.modPow(r, p))).mod(p);
        BigInteger cNew = (c.multiply(h.modPow(r, p))).mod(p);

        // The fresh r is kept in the result and can be read through getR.
        CipherText cipherText = new CipherText(zNew, cNew, r);
        return cipherText;
    }
    
    public static PlainText elGamalDecrypt(CipherText encM, ElGamalPrivateKeyParameters privKeyParams) {
        BigInteger a = privKeyParams.getX(); // private part of the key
        BigInteger p = privKeyParams.getParameters().getP(); // modulus parameter
        BigInteger y1 = encM.getZ(); 
        BigInteger y2 = encM.getC();
        BigInteger x = null;
		
        // m = c·(z^a)⁻¹ mod p, because z^a equals h^r. Example with p = 23, g = 5, a = 6 (so h =
        // 8), m = 10 and r = 3: z = 10 and c = 14. Then z^a = 6, its inverse is 4, and 14·4 mod 23
        // = 10.
        x = ((y1.modPow(a, p)).modInverse(p)).multiply(y2).mod(p);
        
        PlainText plainText = new PlainText(x);
        return plainText;

    }
    
    public static CipherText elGamalDecryptPart(CipherText encM, ElGamalPrivateKeyParameters privKeyParams) {
    	// Keeps z and replaces c with c·(z^a)⁻¹, removing only this key's h^r factor, so the
    	// result is again a z/c pair.
    	CipherText ct = new CipherText(encM.getZ(), elGamalDecrypt(encM, privKeyParams).getM());
    	return ct;

    }
    
	public BigInteger getZ() {
		return z;
	}

	public BigInteger getC() {
		return c;
	}
	
	public BigInteger getR() {
		return r;
	}
	
	public Timestamp getTimeStamp() {
		return ts;
	}
    
}
