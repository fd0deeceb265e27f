package org.lanvodex.cryptolib.math;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/*
 * Computes the square root of a BigInteger to a given number of
 * decimal places with Newton's iteration.
 */
public class BigSquareRoot {

	private int scale = 10;
	private boolean traceFlag = false;

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setTraceFlag(boolean traceFlag) {
		this.traceFlag = traceFlag;
	}

	/**
	 * The result has scale decimal places. Zero returns at once, since the iteration would divide
	 * by it.
	 */
	public BigDecimal get(BigInteger n) {
		BigDecimal number = new BigDecimal(n);
		if (n.signum() == 0)
			return BigDecimal.ZERO.setScale(scale);
		BigDecimal two = BigDecimal.valueOf(2);
		//start above the root, from a power of two
		BigDecimal guess = new BigDecimal(BigInteger.ONE.shiftLeft(n.bitLength() / 2 + 1)).setScale(scale);
		BigDecimal last = null;
		//x(k+1) = (x(k) + n/x(k)) / 2 falls towards the root until it stops falling
		while (last == null || guess.compareTo(last) < 0) {
			last = guess;
			guess = last.add(number.divide(last, scale, RoundingMode.HALF_UP)).divide(two, scale, RoundingMode.HALF_UP);
			if (traceFlag)
				System.out.println("Next guess " + guess);
		}
		// last is the final value before the sequence stopped decreasing.
		return last;
	}
}
