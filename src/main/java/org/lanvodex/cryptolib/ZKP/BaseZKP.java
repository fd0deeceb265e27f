/*
 * Holds the shared modulus p and the two bases g and h used by the proof classes, and supplies a
 * random-number helper for their challenges.
 */
package org.lanvodex.cryptolib.ZKP;

import java.math.BigInteger;
import java.security.SecureRandom;

public class BaseZKP {
	
	public BigInteger p;
	public BigInteger g;
	public BigInteger h;
	
	public BaseZKP(BigInteger p, BigInteger g, BigInteger h) {
		super();
		this.p = p;
		this.g = g;
		this.h = h;
	}

	public static BigInteger selectRandom(BigInteger p){
		SecureRandom sr = new SecureRandom();
		int pBitLength=p.bitLength();
		BigInteger r = new BigInteger(pBitLength, sr);
		// Rejection sampling redraws until r lies in 1..p-1; with p = 11 (4 bits), draws of 0 and
		// of 11..15 are rejected.
		while (r.equals(BigInteger.ZERO) || (r.compareTo(p.subtract(BigInteger.valueOf(1)))) > 0) {
			r = new BigInteger(pBitLength, sr);
		}
		r = r.mod(p);
		return r;
	}
	
}
