/*
 * Builds time-stamp protocol messages with BouncyCastle: tspRequest makes the client's request
 * from a message digest, tspResponse makes the server's signed response to such a request, and
 * Certificate issues the certificate a time-stamp authority signs with. The two message methods
 * turn an algorithm name into an algorithm identifier through a chain of reference comparisons; a
 * name outside the listed ten makes tspRequest return null and tspResponse fail with
 * NullPointerException. The response's time comes from the caller's dateAndTime, read as
 * milliseconds since the epoch, not from the system clock. The class holds no state, so calls need
 * no order.
 */
package org.lanvodex.timestamper;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Random;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class TSProtocol
{
	// Building TimeStampRequest Message by TS Client.
	public TimeStampRequest tspRequest(
	    byte[]            md,
	    String		      tspAlg, // Type of Algorithm (MD5, GOST3411, RIPEMD128, 
		                          // RIPEMD160, RIPEMD256, SHA1, SHA224, SHA256,
	                              // SHA384, and SHA512
	    boolean			  nonce, // True if nonce necessary
	    boolean			  certReq // True if want the certificates.
	)
	{
		// Stays null when the name matches none of the branches below.
		TimeStampRequest request = null;
		// the names below are compared by reference: intern the given name as the literals are
		tspAlg = tspAlg.intern();
		// The DER wrapper only hands back the same bytes; md is the message imprint, a digest
		// already computed with the named algorithm.
		ASN1OctetString octet = new DEROctetString(md);
		TimeStampRequestGenerator reqGen = new TimeStampRequestGenerator();
		// Asks the server to put its certificate in the reply.
		reqGen.setCertReq(certReq);
		// The nonce is a number in 0..65535 from a plain Random; the server copies it into its
		// token, letting the client pair a response with this request.
		if( nonce )
		{
			if( tspAlg == "MD5")
				request = reqGen.generate(TSPAlgorithms.MD5,octet.getOctets(),new BigInteger(16, new Random()));
		    else if ( tspAlg == "GOST3411")
		    	request = reqGen.generate(TSPAlgorithms.GOST3411,octet.getOctets(),new BigInteger(16, new Random()));
		    else if ( tspAlg == "RIPEMD128")
		    	request = reqGen.generate(TSPAlgorithms.RIPEMD128,octet.getOctets(),new BigInteger(16, new Random()));
		    else if ( tspAlg == "RIPEMD160")
		    	request = reqGen.generate(TSPAlgorithms.RIPEMD160,octet.getOctets(),new BigInteger(16, new Random()));
		    else if ( tspAlg == "RIPEMD256")
		    	request = reqGen.generate(TSPAlgorithms.RIPEMD256,octet.getOctets(),new BigInteger(16, new Random()));
		    else if ( tspAlg == "SHA1")
		    	request = reqGen.generate(TSPAlgorithms.SHA1,octet.getOctets(),new BigInteger(16, new Random()));
		    else if ( tspAlg == "SHA224")
		    	request = reqGen.generate(TSPAlgorithms.SHA224,octet.getOctets(),new BigInteger(16, new Random()));
		    else if ( tspAlg == "SHA256")
		    	request = reqGen.generate(TSPAlgorithms.SHA256,octet.getOctets(),new BigInteger(16, new Random()));
		    else if ( tspAlg == "SHA384")
		    	request = reqGen.generate(TSPAlgorithms.SHA384,octet.getOctets(),new BigInteger(16, new Random()));
		    else if ( tspAlg == "SHA512")
		    	request = reqGen.generate(TSPAlgorithms.SHA512,octet.getOctets(),new BigInteger(16, new Random()));
		}
		else
		{
			// Same ten names without a nonce; an unmatched name leaves request null, and a null
			// name throws at intern.
			if( tspAlg == "MD5")
				request = reqGen.generate(TSPAlgorithms.MD5,octet.getOctets());
		    else if ( tspAlg == "GOST3411")
		    	request = reqGen.generate(TSPAlgorithms.GOST3411,octet.getOctets());
		    else if ( tspAlg == "RIPEMD128")
		    	request = reqGen.generate(TSPAlgorithms.RIPEMD128,octet.getOctets());
		    else if ( tspAlg == "RIPEMD160")
		    	request = reqGen.generate(TSPAlgorithms.RIPEMD160,octet.getOctets());
		    else if ( tspAlg == "RIPEMD256")
		    	request = reqGen.generate(TSPAlgorithms.RIPEMD256,octet.getOctets());
		    else if ( tspAlg == "SHA1")
		    	request = reqGen.generate(TSPAlgorithms.SHA1,octet.getOctets());
		    else if ( tspAlg == "SHA224")
		    	request = reqGen.generate(TSPAlgorithms.SHA224,octet.getOctets());
		    else if ( tspAlg == "SHA256")
		    	request = reqGen.generate(TSPAlgorithms.SHA256,octet.getOctets());
		    else if ( tspAlg == "SHA384")
		    	request = reqGen.generate(TSPAlgorithms.SHA384,octet.getOctets());
		    else if ( tspAlg == "SHA512")
		    	request = reqGen.generate(TSPAlgorithms.SHA512,octet.getOctets());
		}
		
		return (request);
	}
	
	//Building TimeStampResponse Message by TS Server.
	public TimeStampResponse tspResponse(
		TimeStampRequest  	req, 			// Request accepted from TS Client.
		PrivateKey 	      	key, 			// Time Server Private Key.
		X509Certificate 	cert, 			// Time Server Certificate.
		boolean				ordering,		// Ordering of Timestamps. TRUE if yes.
		long 				dateAndTime,	// Current Date and Time, given/taken
		                                    //	from the Time authority.
		String				tspAlg	       // Type of Algorithm (MD5, GOST3411, RIPEMD128, 
                                            // RIPEMD160, RIPEMD256, SHA1, SHA224, SHA256,
		                                    // SHA384, and SHA512	                              
	) 				throws 	TSPException, InvalidAlgorithmParameterException, CertStoreException, NoSuchAlgorithmException, NoSuchProviderException
	{
		TimeStampResponse response = null;
		TimeStampTokenGenerator tokenGen = null;
		// the names below are compared by reference: intern the given name as the literals are
		tspAlg = tspAlg.intern();
		// The name picks the digest the token signer uses with key and cert; the policy string
		// "1.2" is the same in every branch.
		if( tspAlg == "MD5")
			tokenGen = new TimeStampTokenGenerator(key, cert, TSPAlgorithms.MD5, "1.2");
	    else if ( tspAlg == "GOST3411")
	    	tokenGen = new TimeStampTokenGenerator(key, cert, TSPAlgorithms.GOST3411, "1.2");
	    else if ( tspAlg == "RIPEMD128")
	    	tokenGen = new TimeStampTokenGenerator(key, cert, TSPAlgorithms.RIPEMD128, "1.2");
	    else if ( tspAlg == "RIPEMD160")
	    	tokenGen = new TimeStampTokenGenerator(key, cert, TSPAlgorithms.RIPEMD160, "1.2");
	    else if ( tspAlg == "RIPEMD256")
	    	tokenGen = new TimeStampTokenGenerator(key, cert, TSPAlgorithms.RIPEMD256, "1.2");
	    else if ( tspAlg == "SHA1")
	    	tokenGen = new TimeStampTokenGenerator(key, cert, TSPAlgorithms.SHA1, "1.2");
	    else if ( tspAlg == "SHA224")
	    	tokenGen = new TimeStampTokenGenerator(key, cert, TSPAlgorithms.SHA224, "1.2");
	    else if ( tspAlg == "SHA256")
	    	tokenGen = new TimeStampTokenGenerator(key, cert, TSPAlgorithms.SHA256, "1.2");
	    else if ( tspAlg == "SHA384")
	    	tokenGen = new TimeStampTokenGenerator(key, cert, TSPAlgorithms.SHA384, "1.2");
	    else if ( tspAlg == "SHA512")
	    	tokenGen = new TimeStampTokenGenerator(key, cert, TSPAlgorithms.SHA512, "1.2");
		// With ordering true the token states that tokens from this server can be ordered by their
		// generation time alone.
		tokenGen.setOrdering(ordering);
		// An empty collection store, so no certificates or CRLs are attached to the token.
		CertStoreParameters csp = new CollectionCertStoreParameters();
		CertStore certStore      = CertStore.getInstance("Collection", csp);
		tokenGen.setCertificatesAndCRLs(certStore);	
		// Only request digest algorithms in TSPAlgorithms.ALLOWED are accepted; the generate call
		// below also needs the BouncyCastle provider registered under the name BC.
		TimeStampResponseGenerator respGen = new TimeStampResponseGenerator(tokenGen, TSPAlgorithms.ALLOWED);
		// a random serial number, so that no two tokens share one
		response = respGen.generate(req, new BigInteger(64, new SecureRandom()), new Date(dateAndTime), "BC");
		return (response);
	}
	
	// Build a certificate
	public X509Certificate Certificate(KeyPair keypairCA, KeyPair keypairTSA, Date startDate, Date expiryDate,
		                                String signAlg, BigInteger serialNumber, String subName,
		                                String issuName, 
		                                String provider
		    )  throws 	CertificateEncodingException, NoSuchProviderException, NoSuchAlgorithmException,
			                                          SignatureException, InvalidKeyException {
		// The certificate binds keypairTSA's public key to subName and is signed with keypairCA's
		// private key, so signAlg must suit the CA key's type.
		X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
		// Subject and issuer are parsed as X.500 distinguished names, the subject by the JDK
		// class, which throws IllegalArgumentException on a malformed name, the issuer by
		// BouncyCastle's.
		X500Principal subjectName = new X500Principal(subName);
		certGen.setSerialNumber(serialNumber);
		certGen.setIssuerDN(new X509Name(issuName));
		certGen.setNotBefore(startDate);
		certGen.setNotAfter(expiryDate);
		certGen.setSubjectDN(subjectName);
		certGen.setSignatureAlgorithm(signAlg);
		certGen.setPublicKey(keypairTSA.getPublic());
		
		// Marked critical with time stamping as the only extended key usage, which the time-stamp
		// protocol requires of a TSA certificate; without it verifiers of the tokens may refuse
		// the certificate.
		certGen.addExtension(X509Extensions.ExtendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		// The provider name picks the signing implementation; generation throws if that provider
		// is not installed.
		X509Certificate cert = certGen.generate(keypairCA.getPrivate(), provider);
		return cert;
	}

}
