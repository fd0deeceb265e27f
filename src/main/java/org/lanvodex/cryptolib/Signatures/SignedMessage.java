/*
 * Pairs a CipherText with a signature held as an array of BigInteger values; the constructor
 * stores both as given and the getters return them.
 */
package org.lanvodex.cryptolib.Signatures;

import java.math.BigInteger;

import org.lanvodex.cryptolib.crypto.CipherText;

public class SignedMessage {
	private CipherText cipher;
	private BigInteger[] sign;
	
	public SignedMessage(CipherText cipher, BigInteger[] sign) {
		super();
		this.cipher = cipher;
		this.sign = sign;
	}
	
	public CipherText getCipher() {
		return cipher;
	}
	public BigInteger[] getSign() {
		return sign;
	}
	
	
}
