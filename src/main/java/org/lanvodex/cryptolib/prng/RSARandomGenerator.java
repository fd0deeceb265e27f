package org.lanvodex.cryptolib.prng;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Produces bits by encrypting the state again and again with (n, e) and taking the lowest bit each
 * time.
 */
public class RSARandomGenerator implements RandomGenerator {
	private static final BigInteger two = BigInteger.valueOf(2);
	private static final BigInteger three = BigInteger.valueOf(3);
	private static final BigInteger four = BigInteger.valueOf(4);

	private BigInteger n;
	private BigInteger e;
	private BigInteger state;
	
	/**
	 * The public constructor that creates a random RSARandomGenerator,
	 * it will generate an n and a e to go along with it.
	 * 
	 * @param bits the number of bits for the key
	 */
	public RSARandomGenerator(int bits)
	{
		this(bits, new SecureRandom());
	}
	
	/**
	 * The public constructor that creates a random RSARandomGenerator,
	 * it will generate an n and a e to go along with it.
	 * @param bits	the number of bits for the key
	 * @param rand	the random generator used to create this object
	 */
	public RSARandomGenerator(int bits, Random rand)
	{
		this(generateNE(bits, rand));
	}
	
	/**
	 * Constructs a RSARandomGenerator that is set with the given n and e.
	 * @param NandE	an array that contains in the 0 position the 
	 * n and in the 1 position the e
	 */
	public RSARandomGenerator(BigInteger[] NandE)
	{
		// The seed length is n's bit length in bytes, e.g. a 1024-bit n gives 128 bytes.
		this(NandE[0], NandE[1], SecureRandom.getSeed(NandE[0].bitLength()/8));
	}
	
	/**
	 * Constructs a RSARandomGenerator from the given values.
	 * @param n	The value for n
	 * @param e	The value for e
	 * @param seedBytes	The initial seed state for our generator
	 */
	public RSARandomGenerator(BigInteger n, BigInteger e, byte[] seedBytes)
	{
		this.n = n;
		this.e = e;
		setSeed(seedBytes);
	}
	
	/**
	 * Generates a random prime that fulfills the 
	 * condition prime % 4 == 3
	 * @param bits	the number of bits for the prime
	 * @param rand	the generator used to create the prime
	 * @return	A random prime fulfilling the condition
	 */
	private static BigInteger getPrime(int bits, Random rand)
	{
		BigInteger p = null;
		do
		{
			// Produces a probable prime of exactly bits bits with certainty 100.
			p = new BigInteger(bits, 100, rand);
		}
		while(!p.mod(four).equals(three));
		return p;
	}
	
	/**
	 * Generates a n and an e for our RSA Generator/Encryptor.
	 * @param bits	How many bits the resulting n and e should contain
	 * @param rand	The rand used to generate them
	 * @return	A 2 element long array containing a n and an e
	 */
	public static BigInteger[] generateNE(int bits, Random rand)
	{
		//Generate a larger than needed n
		BigInteger p = getPrime(bits/2, rand);
		// q is drawn again until it differs from p.
		BigInteger q = getPrime(bits/2, rand);
		while(p.equals(q)) {
			q = getPrime(bits/2, rand);
		}
		// Two primes of bits/2 bits each give an n of bits-1 or bits bits.
		BigInteger n = p.multiply(q);
		
		//generate phi then an e
		BigInteger phi = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
		BigInteger e = generateE(bits, rand, phi);
		return new BigInteger[]{n, e};
	}
	
	/**
	 * Generates an appropriate e for us to use for our (n,e)
	 * @param bits	Number of bits for the e
	 * @param rand	The rand used to generate the bits
	 * @param phi	The phi value associated with an n, although not 
	 * directly because we normally do not know p or q
	 * @return	an e that is coprime to phi
	 */
	private static BigInteger generateE(int bits, Random rand, BigInteger phi)
	{
		// e is drawn below 2^bits until gcd(e, phi) is 1.
		BigInteger epsilon = new BigInteger(bits, rand);
		while(!(epsilon.gcd(phi).compareTo(BigInteger.ONE)==0))
		{
			epsilon = new BigInteger(bits, rand);
		}
		
		return epsilon;
	}

	public void setSeed(byte[] seedBytes) {
		//TODO: make sure setting of the state is done correctly
		BigInteger seed = new BigInteger(1, seedBytes);
		// The state always stays in the range 0..n-1.
		state = seed.mod(n);

	}

	/* (non-Javadoc)
	 * @see org.lanvodex.cryptolib.prng.RandomGenerator#nextNumber(int)
	 */
	@Override
	public BigInteger nextNumber(int numBits) {
		BigInteger result = BigInteger.ZERO;
		int result2 = 0;
		
		
		// numBits must be non-negative, and zero gives 0. The first bit drawn ends up as the most
		// significant.
		for(int i = numBits; i!=0; --i)
		{
			state = state.modPow(e, n);
			result = result.shiftLeft(1).or(state.testBit(0) ? BigInteger.ONE:BigInteger.ZERO);
			result2 = (result2 << 1) | (state.testBit(0) ? 1 : 0);
		}
		
		return result;

	}

}
