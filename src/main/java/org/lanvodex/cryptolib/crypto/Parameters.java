/*
 * Builds ElGamal group parameters of a bit size fixed at construction, keeping the latest result
 * in the public field as well as returning it.
 */
package org.lanvodex.cryptolib.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.generators.ElGamalParametersGenerator;
import org.bouncycastle.crypto.params.ElGamalParameters;

public class Parameters {
	private int size;
	public ElGamalParameters params = null;
	
	public Parameters(int size){
		this.size = size;
	}
	
	public ElGamalParameters generateElGamalParameters(){
		SecureRandom sr = null;
		byte[] randomBytes = new byte[size];
		sr = new SecureRandom();
		sr.generateSeed(size);
		sr.nextBytes(randomBytes);
		ElGamalParametersGenerator paramgen = new ElGamalParametersGenerator();
		// Size sets the prime's bit length; 100 is the primality certainty.
		paramgen.init(size, 100, sr);
		
		// Repeats until g is strictly positive, because BigInteger.compareTo returns 1 only when g
		// exceeds zero.
		do{
			params = paramgen.generateParameters();
		} while(params.getG().compareTo(BigInteger.ZERO)!= 1);
		return params;
		
	}
}
