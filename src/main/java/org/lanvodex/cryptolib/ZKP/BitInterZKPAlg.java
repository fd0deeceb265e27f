/*
 * Runs both sides of a two-branch check that t carries i or its inverse under h^a, where s = g^a.
 * The prover calls computeST, then computeAB, then a challenge is set, then computeDERQ. Verify
 * reads only the public fields those steps leave behind. One branch uses real randomness w and the
 * other is built from caller-chosen r and d, and bit -1 swaps which slot holds which.
 */
package org.lanvodex.cryptolib.ZKP;

import java.math.BigInteger;

public class BitInterZKPAlg extends BaseZKP {
	
	private static final BigInteger ZERO = BigInteger.valueOf(0);
	private static final BigInteger ONE = BigInteger.valueOf(1);
	private static final BigInteger TWO = BigInteger.valueOf(2);
	
	public BigInteger s;
	public BigInteger t;
	
	public BigInteger a1;
	public BigInteger a2;
	public BigInteger b1;
	public BigInteger b2;
	
	public BigInteger c;
	public BigInteger d;
	public BigInteger e;
	public BigInteger r;
	public BigInteger q;
	private boolean verification;
	
	public BitInterZKPAlg(BigInteger p, BigInteger g, BigInteger h) {
		super(p, g, h);
	}
	
	/**
	 * For bit 1, t = h^a·i mod p, so t·i⁻¹ equals h^a; for bit -1, t = i⁻¹·h^a, so t·i equals h^a.
	 * Any other bit leaves t unchanged.
	 */
	public void computeST(BigInteger a, BigInteger i, int bit){
		s = g.modPow(a, p);
		if (bit == 1){
			t = (h.modPow(a, p).multiply(i)).mod(p);
		} else if (bit == -1){
			t = ((i.modInverse(p)).multiply(h.modPow(a, p))).mod(p);
		}
	}
	
	public void computeAB(BigInteger w, BigInteger r, BigInteger d, BigInteger i, int bit){
		this.r = r;
		this.d = d;
		
		// The first pair is built from the given r and d with no use of the secret exponent; a2
		// and b2 are the real commitments from w.
		a1 = (g.modPow(r, p)).multiply((s.modPow(d, p))).mod(p);
		a2 = g.modPow(w, p);
		if (bit == 1){
			b1 = (h.modPow(r, p)).multiply((((t.multiply(i)).mod(p)).modPow(d, p))).mod(p);
		} else if (bit == -1){
			b1 = (h.modPow(r, p)).multiply((((t.multiply(i.modInverse(p))).modPow(d, p)))).mod(p);
		}
		b2 = h.modPow(w, p);
		
		
		// For bit -1 the real commitments belong in the first slot, where verify pairs them with
		// t·i, so both pairs are swapped.
		if (bit == -1){
			BigInteger temp1 = a1;
			a1 = a2;
			a2 = temp1;

			BigInteger temp2 = b1;
			b1 = b2;
			b2 = temp2;
		}
		
	}
	
	public void setChallenge(){
		c = BaseZKP.selectRandom(this.p);		
	}
	
	public void computeDERQ(BigInteger w, BigInteger a, int bit){
		// e = c − d mod p so that d + e reproduces c. q = w − a·e is not reduced and may be
		// negative.
		e = ((c.subtract(d))).mod(p);
		q = (w.subtract(a.multiply(e)));
		
		// This swap keeps each response pair matched to its commitment slot after computeAB's swap
		// for bit -1.
		if (bit == -1){
			BigInteger temp1 = d;
			d = e;
			e = temp1;

			BigInteger temp2 = r;
			r = q;
			q = temp2;
		}
		
		
	}
	
	public boolean verify(BigInteger i){
		BigInteger a2Ver = null;
		
		// Each commitment is rebuilt, the first branch against t·i and the second against t·i⁻¹,
		// and all five values must equal the stored ones.
		BigInteger cVer = (d.add(e)).mod(p);
		BigInteger a1Ver = (g.modPow(r, p)).multiply(s.modPow(d, p)).mod(p);
		BigInteger b1Ver = (h.modPow(r, p)).multiply((t.multiply(i)).modPow(d, p)).mod(p);
		a2Ver = (g.modPow(q, p).multiply(s.modPow(e, p))).mod(p);
		BigInteger b2Ver = (h.modPow(q, p).multiply((t.multiply(i.modInverse(p))).modPow(e, p))).mod(p);
		
		
		if (c.equals(cVer) && a1.equals(a1Ver) && a2.equals(a2Ver) && b1.equals(b1Ver) && b2.equals(b2Ver)){
			verification = true;
		} else{
			verification = false;
		}
		
		return verification;
		
	}
	
	
}
