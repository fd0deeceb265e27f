package org.lanvodex.components.core.tallier;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bouncycastle.crypto.params.ElGamalParameters;
import org.lanvodex.components.core.votemanager.ProtocolParameters;
import org.lanvodex.cryptolib.crypto.CipherText;
import org.lanvodex.cryptolib.math.DiscreteLog;
import org.lanvodex.database.Database;
import org.lanvodex.database.DatabaseQueries;

public class Tallier {
	
	Connection conn = null;
	
	Connection conn_central = null;

	Date start = null;
	Date stop = null;
	
	boolean timestamp = false; 
	
	ElGamalParameters params = null;
	
	CipherText[] encrResult = null; 
	
	boolean exist_pki = false;
	
	public Tallier() {
		
		
		ProtocolParameters protoParams = null; 
				
		try {

			// variables declaration
			ResultSet config_sec_protocol = null;
			ResultSet config_elections = null;
			
			boolean zkp1 = false;
			boolean zkp2 = false;
			boolean signatures = false;
			boolean timestamp = false;
			boolean reencryption = false;

		
			// ============connect database local========================
			conn = Database.connectDatabase("DB_LOCAL_NAME",
					"DB_LOCAL_USERNAME", "DB_LOCAL_PASSWORD", "DB_LOCAL_HOST");
	
			//============connect database central========================
			conn_central = Database.connectDatabase("DB_NAME0",
						"DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");
			
			// ===============check what protocol has been set =======
			
			config_sec_protocol = DatabaseQueries.selectAllFromTable(conn_central,
					"config_security_protocol");
			config_sec_protocol.next();

			zkp1 = config_sec_protocol.getBoolean("zkp_protocol");

			signatures = config_sec_protocol.getBoolean("signatures_protocol");
			timestamp = config_sec_protocol.getBoolean("timestamps_protocol");

			protoParams = new ProtocolParameters(reencryption, zkp1, zkp2,
						timestamp, signatures);

			
			config_elections = DatabaseQueries.selectAllFromTable(conn_central, "config_elections");
		
			config_elections.next();
			
			start = config_elections.getDate("starting_date");
			stop = config_elections.getDate("stopping_date");
			
			
			ResultSet parameters = DatabaseQueries.selectAllFromTable(conn_central, "parameters");
			
			parameters.next();
			
			BigInteger p = parameters.getBigDecimal("parameter_p").toBigInteger();
			BigInteger g = parameters.getBigDecimal("parameter_g").toBigInteger();
			
			params = new ElGamalParameters(p,g);
			
			//===============check if PKI is used in this scenario======
			exist_pki = config_sec_protocol.getBoolean("pki_locals_voters");
			
		} catch (SQLException ex) {
			
		}
	
			this.timestamp = protoParams.timestamp; 
			
			
	}
	
	public void homomorphicAdd() {
	
		ResultSet allVotes=null;
	
			if(timestamp && exist_pki) {
				
				// Get only the last votes per Voter
				allVotes = getMostRecentVotes("encrypted_votes");
				
		} else if(timestamp && !exist_pki) { 
		
			allVotes= getVotes("encrypted_votes");
		
		} else { //get all votes!!! 
			
			allVotes = getVotes("encrypted_votes");
			}
					
		ResultSet params = null; 
		ElGamalParameters prm = null; 
		
		try {
				
		 	//============selected database of the central system ================	
			params = 
					DatabaseQueries.selectAllFromTable(conn_central, "parameters");
					
					params.next();
					
				//============GET THE ELGAMAL PARAMETERS ===================	
					prm = new ElGamalParameters(
							((BigDecimal)params.getObject("parameter_p")).toBigInteger(),
							((BigDecimal)params.getObject("parameter_g")).toBigInteger());		
					
					//================= number of candidates =============
					int cand_number = DatabaseQueries.countRows(DatabaseQueries.selectFromTable(conn,
							"SELECT * FROM config_candidates ORDER BY candidate_m"));

					//============PER candidate create an elgamal enc vote ============
					encrResult = new CipherText[cand_number];	
					
					//============Initialise array ===============================
					for (int i=0; i<encrResult.length; i++) {
						
						encrResult[i] = new CipherText(BigInteger.ONE, BigInteger.ONE);
								
					}
				
					int allVotes_count = DatabaseQueries.countRows(allVotes);
					
					//============ store the z cipher of all votes in a table ======
					BigInteger[] z = new BigInteger[allVotes_count];
					
					//====== store the c cipher of all votes in a table ===========
					BigInteger[] c = new BigInteger[allVotes_count];
					
					//========  initialise array_index =====================
					int array_index = 0;
					
					while(allVotes.next()) {
								
						z[array_index] = allVotes.getBigDecimal("int_z").toBigInteger();
						c[array_index] = allVotes.getBigDecimal("int_c").toBigInteger();
						
						
						array_index++;
					}
					
					for (int i=0; i<z.length; i++) {
						
						//==== configure the way to do the homomorphic addition ======//
						int ind = 0;
						
						if ((i+1)%encrResult.length == 0) {
						ind = encrResult.length - 1;
						}
						else{
							
							ind = ((i+1)%encrResult.length) - 1;
						}
						
						encrResult[ind] = new CipherText(
										 ((encrResult[ind].getZ()).multiply(z[i])).mod(prm.getP()),
										 ((encrResult[ind].getC()).multiply(c[i])).mod(prm.getP()));
					}
					
					
					
					
		}
		catch (SQLException e) {
			
		}

	}
	 
	private ResultSet getMostRecentVotes(String votesTable) {
		ResultSet votes = null;
		Statement sql = null;
		
		try {
			
					sql = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
		    			     ResultSet.CONCUR_UPDATABLE);

					String sqlText = "SELECT a.vote_id, a.voter_id, a.int_z, a.int_c, a.timestamp FROM "
							+ "(SELECT voter_id,  max(timestamp) FROM encrypted_votes GROUP BY voter_id) AS b "
							+ "INNER JOIN encrypted_votes AS a ON b.voter_id = a.voter_id AND max = a.timestamp" ;
					
					votes = DatabaseQueries.selectFromTable(conn, sqlText);

		}
		 catch (SQLException e) {
			 
		 }
		return votes;

	}
	
	private ResultSet getVotes(String votesTable) {
		ResultSet votes = null;
		try {
				
					votes = DatabaseQueries.selectAllFromTable(conn,
							votesTable);

	
		}
		 catch (SQLException e) {
		 }
		return votes;

	}

		private void checkTimeStamp() {
				
	
	}

		public void publishEncryptedResults() { 
			
			try {
				
				ResultSet config_candidates = DatabaseQueries.selectFromTable(conn,
						"SELECT * FROM config_candidates ORDER BY candidate_id");
			
				
				Statement stm = conn.createStatement();
				
				for (int i=0; i<encrResult.length; i++) {
					
					config_candidates.next();
						
					int ballot_id = config_candidates.getInt("ballot_id");
					int candidate_id = config_candidates.getInt("candidate_id");
					
					String sqlText = "INSERT INTO tallier (ballot_id, candidate_id, enc_res_z, enc_res_c) VALUES "+
									" ('"+ballot_id+"','"+candidate_id+"','"+encrResult[i].getZ()+"','"+		
										encrResult[i].getC()+"')";
					
					stm.execute(sqlText);
					
					}
				 

	        } catch (SQLException ex) {

	            System.out.println("Problem with a transaction");
	            ex.printStackTrace();

	        }

			}
		
		public void SendEncryptedResultToKeyholders() {
						
			publishEncryptedResults();
		
		}

	       public void computeResults(BigInteger[][] decrypted) {		
			
			for (int i=0; i<decrypted.length; i++) {

				int candidate_m = decrypted[i][0].intValue();
				BigInteger plain =  decrypted[i][1];
				
				BigInteger result = DiscreteLog.bruteForce(BigInteger.valueOf(candidate_m), plain,
								params.getP());
				
				int r = (result.mod(params.getP().subtract(BigInteger.ONE))).intValue();				

				publishResults(candidate_m, r);

				}

		}

		public void publishResults(int m, int r) {

	        try {

	            Statement stm = conn.createStatement();

	        	ResultSet config_candidates = DatabaseQueries.selectFromTable(conn,
	    				"SELECT * FROM config_candidates WHERE candidate_m ='"+m+"' ");
	        	
	        	config_candidates.next();
	        	
	        	int candidate_id = config_candidates.getInt("candidate_id");
	        	
	            // store the vote count of the candidate
            String sqlText = "UPDATE tallier SET candidate_votes = '" + r + "' "
							+ "WHERE candidate_id='"+candidate_id+"'";

					stm.execute(sqlText);
					
	        } catch (SQLException ex) {

	            System.out.println("Problem with a transaction");
	            ex.printStackTrace();

	        }

			}
		
}
