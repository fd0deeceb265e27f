/*
 * Checks that x and y share one exponent l over bases g and h. The prover commits a = g^r and b =
 * h^r, a challenge c is drawn, and z = r + l·c. Verify then tests g^z = a·x^c and h^z = b·y^c mod
 * p. The steps must run in that order, since each one reads fields set by the one before.
 */
package org.lanvodex.cryptolib.ZKP;

import java.math.BigInteger;

public class DisLogEqZKPAlg extends BaseZKP {
	
	static BigInteger ONE = BigInteger.valueOf(1);
	
	public BigInteger a;
	public BigInteger b;
	public BigInteger c;
	public BigInteger z;
	private boolean verification;
	
	public DisLogEqZKPAlg(BigInteger p, BigInteger g, BigInteger h) {
		super(p, g, h);
	}
	
	public void computeAB(BigInteger r){
		a = g.modPow(r, p);
		b = h.modPow(r, p);
	}
	
	public void setChallenge(){
		c = BaseZKP.selectRandom(this.p);
	}
	
	public void computeZ(BigInteger r, BigInteger l){
		// z is left unreduced, so it grows with l and c.
		z = (r.add(l.multiply(c)));
	}
	
	public boolean verify(BigInteger x, BigInteger y){
		BigInteger x1 = g.modPow(z, p);
		BigInteger x2 = ((a.multiply(x.modPow(c, p))).mod(p));
		BigInteger y1 = h.modPow(z, p);
		BigInteger y2 = ((b.multiply(y.modPow(c, p))).mod(p));
		if (x1.equals(x2) && y1.equals(y2)){
			verification = true;
		} else{
			verification = false;
		}
		
		return verification;
		
	}

}
