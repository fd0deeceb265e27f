package org.lanvodex.components.core.keyholder;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ElGamalKeyPairGenerator;
import org.bouncycastle.crypto.params.ElGamalKeyGenerationParameters;
import org.bouncycastle.crypto.params.ElGamalParameters;
import org.bouncycastle.crypto.params.ElGamalPrivateKeyParameters;
import org.bouncycastle.crypto.params.ElGamalPublicKeyParameters;
import org.lanvodex.database.Database;
import org.lanvodex.database.DatabaseQueries;

/**
 * @class 	KeyHolderCreator
 * @brief	Contains methods for the initialization of keyholders. 
 *			The first is for the creation of a KeyHolder's object, through keypair generation. 
 *			The other is for the retrieval of the El Gamal parameters.   
 * 			 
 *
 */
public class KeyHolderCreator {


	/**
	 * @param	id  The id of the key holder in the database -used for his registration
	 * @param	params El Gamal parameters
	 * @Brief 	Generates public - private keypair and builds the keyholder's object, which is returned.
	 * @throws	SQLException if the keys could not be stored
	 */
	public KeyHolder createKeyHolder( int id, ElGamalParameters params ) throws SQLException {

		//set up the key generation parameters from g and p
		SecureRandom sr = new SecureRandom();

		// A fresh SecureRandom supplies the randomness for drawing the private key.
		ElGamalKeyGenerationParameters keygenparam = new ElGamalKeyGenerationParameters(sr, params);  
		//generate key pair
		ElGamalKeyPairGenerator keyPairGen = new ElGamalKeyPairGenerator();  
		keyPairGen.init(keygenparam);  
		AsymmetricCipherKeyPair keypair = keyPairGen.generateKeyPair();  
		//get the public and private key
		ElGamalPublicKeyParameters myPubKeyParams = (ElGamalPublicKeyParameters) keypair.getPublic();  
		ElGamalPrivateKeyParameters myPrivKeyParams = (ElGamalPrivateKeyParameters) keypair.getPrivate();

		//store the keys to the database
		storeKeyPair(id, myPubKeyParams, myPrivKeyParams);

		// The keys are stored before the object is returned. If storing throws, no KeyHolder is
		// produced.
		return new KeyHolder(id, myPubKeyParams, myPrivKeyParams);
	}

	/**
	 * @param id
	 * @param myPubKeyParams
	 * @param myPrivKeyParams
	 * @Brief Stores keys in the database. 
	 */
	private void storeKeyPair(int id, ElGamalPublicKeyParameters myPubKeyParams,	ElGamalPrivateKeyParameters myPrivKeyParams) throws SQLException {

		boolean executed = false;
		Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");

		// Adds a row keyed by the keyholder id. sendDecryptedResultToTallier reads back only the
		// first row for each keyholder_id.
		String sqlText = "INSERT INTO keyholders_keys (keyholder_id, public_key, private_key) VALUES ('"
			+ id +  "','" + myPubKeyParams.getY() +"', '" + myPrivKeyParams.getX() + "')";

		try {

			Statement sql = conn.createStatement();

			executed = sql.execute(sqlText);

		} 
		finally {
			// The connection is closed whether or not the insert succeeds.
			Database.close(conn);
		}

	}

	public static ElGamalParameters getElGamalParameters(){

		Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");
		ElGamalParameters params = null; 

		try {

			ResultSet parameters = DatabaseQueries.selectAllFromTable(conn, "parameters");
			if ( DatabaseQueries.countRows(parameters) == 0 ) {
				// An empty parameters table yields p and g both zero, not null.
				return(new ElGamalParameters(BigInteger.ZERO, BigInteger.ZERO));
			}else{
				parameters.next();
				BigInteger p = parameters.getBigDecimal("parameter_p").toBigInteger();
				BigInteger g = parameters.getBigDecimal("parameter_g").toBigInteger();
				params = new ElGamalParameters(p, g);
			}

		}
		catch (SQLException e) { }

		// Still null here only when reading the parameters threw SQLException.
		return params;
	}

}
