/*
 * Five public boolean switches are set by the constructor and then read as plain fields; the
 * tallier reads timestamp to count only each voter's latest vote.
 */
package org.lanvodex.components.core.votemanager;

/* The security protocols with which the election was configured. */
public class ProtocolParameters {

	public boolean voteReEncryption;
	public boolean zkp1;
	public boolean zkp2;
	public boolean timestamp;
	public boolean signatures;

	/**
	 * All five arguments are booleans, so a caller that swaps two of them still compiles, and the
	 * order must be followed exactly.
	 */
	public ProtocolParameters(boolean voteReEncryption, boolean zkp1, boolean zkp2, boolean timestamp, boolean signatures) {
		this.voteReEncryption = voteReEncryption;
		this.zkp1 = zkp1;
		this.zkp2 = zkp2;
		this.timestamp = timestamp;
		this.signatures = signatures;
	}
}
