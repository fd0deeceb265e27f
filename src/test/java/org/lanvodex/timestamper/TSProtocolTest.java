/*
 * Runs the time-stamp protocol in memory. A CA key pair certifies a TSA key pair. A request is
 * sent through an object stream over a byte buffer, answered with a signed response, and both are
 * checked on the receiving side. The buffer is reset for each message, so each message gets a new
 * ObjectOutputStream, which writes the stream header the new ObjectInputStream expects. A last
 * check sends an object of the wrong class and expects it to be rejected.
 */
package org.lanvodex.timestamper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.junit.Test;

public class TSProtocolTest {

	@Test
	public void timestampIsRequestedIssuedAndExchanged() throws Exception {
		// Registers Bouncy Castle so the provider name BC resolves in the calls below.
		Security.addProvider(new BouncyCastleProvider());
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "BC");
		kpg.initialize(1024);
		KeyPair ca = kpg.generateKeyPair();
		KeyPair tsa = kpg.generateKeyPair();
		long now = System.currentTimeMillis();
		TSProtocol protocol = new TSProtocol();
		// The certificate is valid from a minute ago to an hour from now, with serial 1, and binds
		// the TSA key to the CA key.
		X509Certificate cert = protocol.Certificate(ca, tsa, new Date(now - 60000), new Date(now + 3600000), "SHA1withRSA",
				BigInteger.ONE, "CN=Lanvodex TSA", "CN=Lanvodex CA", "BC");
		cert.verify(ca.getPublic(), "BC");

		byte[] digest = MessageDigest.getInstance("SHA-1").digest("vote".getBytes("UTF-8"));
		String algorithm = new StringBuilder("SHA").append(1).toString(); // built at run time, as a setting would be
		TimestampExchange exchange = new TimestampExchange();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(wire);
		// Both flags of tspRequest are set. After the round trip, the request must carry the same
		// digest.
		exchange.SendTimestampRequest(protocol.tspRequest(digest, algorithm, true, true), out);
		out.flush();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(wire.toByteArray()));
		TimeStampRequest request = exchange.ReceiveTimestampRequest(in);
		assertArrayEquals(digest, request.getMessageImprintDigest());

		wire.reset();
		// A new ObjectOutputStream writes a fresh stream header after the reset.
		out = new ObjectOutputStream(wire);
		exchange.SendTimestampResponse(protocol.tspResponse(request, tsa.getPrivate(), cert, false, now, algorithm), out);
		out.flush();
		TimeStampResponse response = exchange.ReceiveTimestampResponse(new ObjectInputStream(new ByteArrayInputStream(wire.toByteArray())));
		// validate checks that the response answers this request; the token is then checked
		// against the TSA certificate.
		response.validate(request);
		response.getTimeStampToken().validate(cert, "BC");
		// The generation time must match now to the second.
		assertEquals(now / 1000, response.getTimeStampToken().getTimeStampInfo().getGenTime().getTime() / 1000);
		// A second response to the same request must get a different serial number.
		assertNotEquals(response.getTimeStampToken().getTimeStampInfo().getSerialNumber(),
				protocol.tspResponse(request, tsa.getPrivate(), cert, false, now, "SHA1").getTimeStampToken().getTimeStampInfo().getSerialNumber());

		// only a byte array is read off the wire
		wire.reset();
		// Writes a Date where a request belongs; reading it as a request must end in
		// InvalidClassException.
		out = new ObjectOutputStream(wire);
		out.writeObject(new Date(now));
		out.flush();
		try {
			exchange.ReceiveTimestampRequest(new ObjectInputStream(new ByteArrayInputStream(wire.toByteArray())));
			fail("a Date was read as a request");
		} catch (InvalidClassException expected) {
		}
	}
}
