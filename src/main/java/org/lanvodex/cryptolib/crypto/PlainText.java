/*
 * Wraps a message number M for the ElGamal code and offers a helper that left-pads a byte array
 * with zeros to a fixed size.
 */
package org.lanvodex.cryptolib.crypto;

import java.io.Serializable;
import java.math.BigInteger;

@SuppressWarnings("serial")
public class PlainText implements Serializable{

    private BigInteger M;

    public PlainText(BigInteger M) {
        this.M = M;
    }

    public BigInteger getM() {
        return M;
    }
    
    public byte[] byteStuffing(byte[] in, int size){
    	byte[] out = new byte[size];
    	// Copies in to the right end of out, e.g. in = {7, 9} with size 4 gives {0, 0, 7, 9}. If
    	// in is longer than size, arraycopy throws.
    	System.arraycopy(in, 0, out, out.length-in.length, in.length);
    	for (int i=0; i < (out.length-in.length); i++){
    		out[i]=0;
    	}
    	
    	return out;
    }
}
