package org.lanvodex.cryptolib.prng;

import java.math.BigInteger;

/**
 * Describes a class that is capable of being a 
 * 	Pseudo-Random Number Generator. All PRNG should follow this 
 * 	interface.
 */
public interface RandomGenerator {
	/**
	 * Obtains the next values from the sequence
	 * @param numBits The number of bits that this prng should return
	 * @return A BigInteger with the number of bits specified
	 */
	public BigInteger nextNumber(int numBits);
}
