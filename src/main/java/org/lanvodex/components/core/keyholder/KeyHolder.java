package org.lanvodex.components.core.keyholder;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bouncycastle.crypto.params.ElGamalParameters;
import org.bouncycastle.crypto.params.ElGamalPrivateKeyParameters;
import org.bouncycastle.crypto.params.ElGamalPublicKeyParameters;
import org.lanvodex.cryptolib.crypto.CipherText;
import org.lanvodex.cryptolib.crypto.PlainText;
import org.lanvodex.database.Database;
import org.lanvodex.database.DatabaseQueries;

/**
 * @class	KeyHolder
 * @brief	Holds the public and private key of one key holder. 
 *			It is used by the rest components ofthe system in order to ask him to produce his public key, 
 *			his partial (components of the) result or to decrypt the encrypted vote.   
 */
public class KeyHolder {

	//============ data members ====================//
	private int id; 
	private ElGamalPublicKeyParameters myPubKeyParams; 
	private ElGamalPrivateKeyParameters myPrivKeyParams; 
	
	//===================== constructor =======================================//
	/**
	 * @param khId
	 * @param myPubKeyParams
	 * @param myPrivKeyParams 
	 * @Brief Constructor
	 */
	public KeyHolder(int khId, ElGamalPublicKeyParameters myPubKeyParams, ElGamalPrivateKeyParameters myPrivKeyParams) {
		
		id = khId; 
		this.myPubKeyParams = myPubKeyParams; 
		this.myPrivKeyParams =  myPrivKeyParams;  
		
	}
	
	//======== compute the product of public keys ===============================//
	/**
	 * @param pubKeyParams public key of the other keyholder
	 * @return combined public key (product of both public keys mod p)
	 */
	public ElGamalPublicKeyParameters computePartPublicKey(ElGamalPublicKeyParameters pubKeyParams){
		// The combined key is the product of both keys mod p, e.g. p = 23, y1 = 4, y2 = 9 gives 36
		// mod 23 = 13. p comes from this holder, so both keys must use the same group.
		BigInteger h = pubKeyParams.getY().multiply(myPubKeyParams.getY())
								.mod(myPubKeyParams.getParameters().getP());
		return new ElGamalPublicKeyParameters(h, myPubKeyParams.getParameters());
	}
	
	//======== FINAL THRESHOLD DECRYPTION =========================================//
	public PlainText Decrypt(CipherText encVote){
		// The last step of the chain; the ciphertext must already have passed through every other
		// keyholder's DecryptPart.
		return CipherText.elGamalDecrypt(encVote, myPrivKeyParams);
	}
	
	//====================== THRESHOLD DECRYPTION ============================
	public CipherText DecryptPart(CipherText encVote){
		// The result is still a ciphertext, passed on to the next keyholder.
		return CipherText.elGamalDecryptPart(encVote, myPrivKeyParams);
	}
	
	
	//==================== get the public key parameters  =================
	/**
	 * @return Public key
	 */
	public ElGamalPublicKeyParameters publickey(){
		return this.myPubKeyParams;
	}
	
	//==================== get the private key parameters  =================
	/**
	 * @return Private key 
	 */
	public ElGamalPrivateKeyParameters privatekey(){
		return this.myPrivKeyParams;
	}
	
	/**
	 * @return a row (candidate_m, decrypted result) for each candidate, or null if an SQL error occurs
	 */
	public static BigInteger[][] sendDecryptedResultToTallier(){
		
		// Database Connection
		Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");
		
		ResultSet encrypted_result=null;
		BigInteger[][] decrypted=null;
		
		try		{
			//=== Count how many candidates exist
			int count_config_candidates = DatabaseQueries.countRows( DatabaseQueries.selectAllFromTable(conn, "config_candidates"));
			//=============GET Z AND C =======
			encrypted_result = DatabaseQueries.selectFromTable(conn, "SELECT * FROM tallier ORDER BY candidate_id");
			// One slot per configured candidate. Each tallier row fills the next slot, so tallier
			// must not hold more rows than there are candidates.
			decrypted  = new BigInteger[count_config_candidates][2];
			int ptr=0;
			int ind=0;
			
			//get keyholders of the system			 
			ResultSet kh = DatabaseQueries.selectAllFromTable(conn, "keyholders");
			// This first query only sizes the array; the keyholders are read from the second query
			// below.
			KeyHolder[] newKHArr = new KeyHolder[DatabaseQueries.countRows(kh)];
			
			//get domain parameters (g, p)
			ResultSet params = DatabaseQueries.selectAllFromTable(conn, "parameters");
			params.next();
			ElGamalParameters prms = new ElGamalParameters( ((BigDecimal)params.getObject("parameter_p")).toBigInteger() , 
					((BigDecimal)params.getObject("parameter_g")).toBigInteger());
			ElGamalPublicKeyParameters myPubKeyParams =null;
			ElGamalPrivateKeyParameters myPrivKeyParams=null; 
			
			
			ResultSet keyholders = DatabaseQueries.selectAllFromTable(conn, "keyholders");
			
			while (keyholders.next()) {
				// Only the first key row of each keyholder is used.
				ResultSet keyholder = DatabaseQueries.selectFromTable(conn, "SELECT * FROM keyholders_keys WHERE keyholder_id ='"+keyholders.getInt("kh_id")+"' ");
				//move the cursor to the first record
				keyholder.next();				
				myPubKeyParams = new ElGamalPublicKeyParameters( ((BigDecimal)keyholder.getObject("public_key")).toBigInteger(), prms);
				myPrivKeyParams = new ElGamalPrivateKeyParameters( ((BigDecimal)keyholder.getObject("private_key")).toBigInteger(), prms);	
				//==========configure KeyHolder per row
				newKHArr[ind]=new KeyHolder(keyholders.getInt("kh_id"),myPubKeyParams, myPrivKeyParams);
				ind++;
			}
			
			//decrypt per row
			while (encrypted_result.next()) {				
				BigInteger z=encrypted_result.getBigDecimal("enc_res_z").toBigInteger();
				BigInteger c=encrypted_result.getBigDecimal("enc_res_c").toBigInteger();
				CipherText encResult = new CipherText(z,c);
				CipherText part = encResult; 
				
				//====================DECRYPTION=====================================
				//every keyholder but the last one decrypts partially
				for(int i=0;i<newKHArr.length-1;i++){		
					
					part = newKHArr[i].DecryptPart(part);
					
				}
				
				PlainText plain = newKHArr[newKHArr.length-1].Decrypt(part);
				
				// Get *m* value based on actual decrypted results
				//====================GET M FROM CONFIGURED CANDIDATES ======
				int candidate_id = encrypted_result.getInt("candidate_id");
				ResultSet config_candidates = DatabaseQueries.selectFromTable(conn, "SELECT * FROM config_candidates WHERE candidate_id ='"+candidate_id+"' ");
				config_candidates.next();				
				int candidate_m = config_candidates.getInt("candidate_m");
				//=================================================================
				decrypted[ptr][0]=BigInteger.valueOf(candidate_m);
				decrypted[ptr][1]=plain.getM();
				ptr++;
			}				
			return decrypted;
			
		} catch (SQLException e) {
			e.printStackTrace();
			//the results could not all be read and decrypted
			return null;
		}
		
	}
	
}
