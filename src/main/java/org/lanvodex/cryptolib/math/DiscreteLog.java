package org.lanvodex.cryptolib.math;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

public class DiscreteLog {

	
	/*
	 * This function computes correctly the log value.
	 * Calculates x such that a^x=b mod p
	 */
	public static BigInteger babyGiantStep(BigInteger a, BigInteger b, BigInteger p){
		
		BigInteger x = null;
		
		BigSquareRoot app = new BigSquareRoot();
		// Every Newton guess is printed to standard output.
		app.setTraceFlag(true);
		
		BigInteger n = p.subtract(BigInteger.valueOf(1));
		BigInteger m;			//ceil(sqrt(p-1));
		BigInteger temp1;		//a^mj
		BigInteger temp2;		//b*(a^i)^-1
		
		// This is the digit count of p-1. Above 20 digits the root keeps half that many decimals.
		int length = (n.toString()).length();
		
		BigDecimal newDec;
		
		if(length > 20){
			app.setScale(length/2);	
		}
		
		newDec = app.get(n);
	    // The root is rounded up to two significant digits, e.g. p-1=1000 gives a root of about
	    // 31.62 and m=32.
	    m = newDec.round( new MathContext(2, RoundingMode.CEILING)).toBigInteger();
		
		temp1 = a.modPow(m, p);
		
		BigInteger brI = BigInteger.valueOf(0);
		BigInteger brJ = BigInteger.valueOf(0);
		BigInteger j = BigInteger.ZERO;
		BigInteger i = BigInteger.ZERO;
		boolean found = false;
	
		// The search stops at the first match. With no match, i and j stay 0 and 0 is returned.
		while(j.compareTo(p) < 0) {
			temp1 = a.modPow(m.multiply(j), p);
			//each giant step takes the baby steps 0..m-1 again
			i = BigInteger.ZERO;

			while(i.compareTo(m) < 0) {
				// a^i has to be invertible mod p, otherwise modInverse throws.
				temp2 = (a.modPow(i, p)).modInverse(p).multiply(b).mod(p);

				if(temp1.compareTo(temp2) == 0){
					//returns the value i
					brI = i;
					brJ = j;
					found = true;
					break;
				}
				i = i.add(BigInteger.ONE);
			}
			j = j.add(BigInteger.ONE);
			if(found){
				break;
			}
		}

		// x = m*j + i, where only i is reduced mod p-1.
		x = (m.multiply(brJ)).add(brI.mod(p.subtract(BigInteger.valueOf(1))));
		
		return x;		
	}
	
	/*
	 * Calculates x such that a^x=b mod p
	 */
	public static BigInteger bruteForce(BigInteger a, BigInteger b, BigInteger p){
		BigInteger x;
		
		// When no power of a equals b mod p, this loop never ends.
		for(x = BigInteger.ZERO;(a.modPow(x, p)).compareTo(b.mod(p)) != 0; x = x.add(BigInteger.ONE)){
		}
		
		return x;
	}
}
