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

/**
 * @class 	Tallier
 * @brief	It is responsible for the following: (i) produce the encrypted result, (ii) compute the results
 *			from the decrypted values that come from the "keyholders", 
 *			and eventually (iii) publish them to the "tallier" table.
 */



public class Tallier {
	
	Connection conn = null;
	
	Date start = null; 
	Date stop = null; 
	boolean timestamp = false; 
	
	ElGamalParameters params = null; 
	
	CipherText[] encrResult = null; 

	/**
	 * @Brief Constructor. Retrieves data from the database, which it will need for subsequent computing. 
	 */
	public Tallier() {
		
		ProtocolParameters protoParams = null; 
		
		try{
			
			// variables declaration
			//Security Protocols
			ResultSet config_sec_protocol = null;
			//Elections' dates
			ResultSet config_elections = null; 		
			
			boolean zkp1 = false;
			boolean zkp2 = false; 
			boolean signatures = false; 
			boolean timestamp = false;
			boolean reencryption = false; 				
			
			//============connect database central========================
			conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");			
		
			// ===============check what protocol has been set =======
			config_sec_protocol = DatabaseQueries.selectAllFromTable(conn, "config_security_protocol");
			config_sec_protocol.next();
			
			zkp1 = config_sec_protocol.getBoolean("zkp_protocol");
			signatures = config_sec_protocol.getBoolean("signatures_protocol"); 
			timestamp = config_sec_protocol.getBoolean("timestamps_protocol");
			protoParams
			=new ProtocolParameters(reencryption, zkp1, zkp2, timestamp, signatures);
			
			config_elections = DatabaseQueries.selectAllFromTable(conn, "config_elections");
			config_elections.next();
				
			start = config_elections.getDate("starting_date");
			stop= config_elections.getDate("stopping_date");
			
			ResultSet parameters = DatabaseQueries.selectAllFromTable(conn, "parameters");
			parameters.next();
			
			BigInteger p = parameters.getBigDecimal("parameter_p").toBigInteger();
			 BigInteger g = parameters.getBigDecimal("parameter_g").toBigInteger();
			params = new ElGamalParameters( p, g);
			
		}
		catch(SQLException ex){

		}
		
		this.timestamp = protoParams.timestamp ; 
				
	}
	
	/**
	 * 
	 * @Brief It is the main methods of the class which does the division of ballots per candidate, 
	 *			checks the timestamp, if needed, takes the votes from the encrypted_votes table 
	 *			(one per voter or more depending on timestamp) and computes the total el gamal encryption
	 *			of each candidate (homomorphically). 
	 */
	public void homomorphicAdd() {
	
		ResultSet allVotes = null; 
		if(timestamp)
			// Get only the last votes per Voter
			allVotes = getMostRecentVotes("encrypted_votes");
		else
			//get all votes!!!
			allVotes = getVotes("encrypted_votes");
		
		ResultSet params = null; 
		ElGamalParameters prm = null; 
		
		try {
		
			//============selected database of the central system ================
			params = DatabaseQueries.selectAllFromTable(conn, "parameters");
			params.next();
			//============GET THE ELGAMAL PARAMETERS ===================
			prm = new ElGamalParameters( ((BigDecimal)params.getObject("parameter_p")).toBigInteger() , 
																((BigDecimal)params.getObject("parameter_g")).toBigInteger());

			//================= number of candidates =============
			int cand_number = DatabaseQueries.countRows(DatabaseQueries.selectFromTable(conn, "SELECT * FROM config_candidates ORDER BY candidate_m"));
			
			//============PER candidate create an elgamal enc vote ============
			encrResult = new CipherText[cand_number];
			
			//============Initialise array ===============================
			/* For each candidate set intermediate encrypted results
			 * First time they set each tuple (z,c) to (1,1)
			 */
			for (int i = 0; i < encrResult.length; i++)
				encrResult[i] = new CipherText(BigInteger.ONE,BigInteger.ONE);

			int allVotes_count = DatabaseQueries.countRows(allVotes);
			//============ store the z cipher of all votes in a table ======
			BigInteger z[] = new BigInteger[allVotes_count] ;
			//====== store the c cipher of all votes in a table ===========
			BigInteger c[] = new BigInteger[allVotes_count] ;
			//========  initialise array_index =====================
			int array_index = 0; 
			
			while(allVotes.next()){
				
				z[array_index] = allVotes.getBigDecimal("int_z").toBigInteger(); 
				c[array_index] = allVotes.getBigDecimal("int_c").toBigInteger();  
				array_index++;
							
			}

			//for every vote multiply it into the encrypted result of its candidate
			for(int ptr =0 ;ptr<z.length;ptr++){
				//for every vote find the corresponding value
					//==== configure the way to do the homomorphic addition ======//
					int ind =0; 
					if((ptr+1) % encrResult.length ==0 ) ind = encrResult.length -1 ;
					else ind= (((ptr+1)% encrResult.length)-1);
				
				encrResult[ind] =new CipherText(
						encrResult[ind].getZ().multiply(z[ptr]).mod(prm.getP()),
						encrResult[ind].getC().multiply(c[ptr]).mod(prm.getP()));
			}


		} catch (SQLException e) {}
		
	}

	/**
	 * @param votesTable name of the votes table which in this case is "encrypted_votes" 
	 * @return	ResultSet containing the most recent from each voter votes 
	 */
	private ResultSet getMostRecentVotes(String votesTable){
	
		
		ResultSet votes = null; 
		Statement sql = null; 
		
		try {
			
			sql = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			
			String sqlText = "SELECT a.vote_id, a.voter_id, a.ident_num, a.int_z, a.int_c, a.timestamp FROM " + 
					"(SELECT ident_num,  max(timestamp) FROM encrypted_votes GROUP BY ident_num) AS b INNER JOIN " +
					"encrypted_votes AS a ON b.ident_num = a.ident_num AND max = a.timestamp" ;
			
			votes = DatabaseQueries.selectFromTable(conn, sqlText); 
			
			return votes;
	
		}catch (SQLException e) {}
		
		return votes; 
		
	}

	/**
	 * @param votesTable name of the votes table which in this case is "encrypted_votes" 
	 * @return ResultSet containing all the encrypted votes
	 */
	private ResultSet getVotes(String votesTable){
	
		ResultSet votes = null; 
		
		try {
			
			votes = DatabaseQueries.selectAllFromTable(conn, votesTable); 
			return votes;
	
		}catch (SQLException e) {}
		
		return null; 
		
	}
	
	/**
	 * @brief Publishes initial encrypted result that is produced in the homomorphicAdd
	 */
	public void publishEncryptedResults() throws SQLException{
		
		ResultSet config_candidates = DatabaseQueries.selectFromTable(conn, "SELECT * FROM config_candidates ORDER BY candidate_id");
		Statement stm = conn.createStatement(); 
		
		for (int i = 0; i < encrResult.length; i++){
			
			config_candidates.next();
			int ballot_id = config_candidates.getInt("ballot_id");
			int candidate_id = config_candidates.getInt("candidate_id"); 
			
 			String sqlText = "INSERT INTO tallier (ballot_id, candidate_id, enc_res_z, enc_res_c) VALUES  ('" +
 					ballot_id + "','"+candidate_id+"','" + encrResult[i].getZ() + "','" + encrResult[i].getC() +"')";
 			
			stm.execute(sqlText);
		}
		 
			
	}
	
	public void SendEncryptedResultToKeyholders() throws SQLException {
		publishEncryptedResults();
	}
	
	/**
	 * @brief Publishes initial encrypted result that is produced in the homomorphicAdd into a separate table, called "verify_tallier"
	 *  this method is used for the tallier's verification 
	 */
	public void publishVerifyEncryptedResults() throws SQLException{
		
		ResultSet config_candidates = DatabaseQueries.selectFromTable(conn, "SELECT * FROM config_candidates ORDER BY candidate_id");
		Statement stm = conn.createStatement(); 
		
		for (int i = 0; i < encrResult.length; i++){
			
			config_candidates.next();
			int ballot_id = config_candidates.getInt("ballot_id");
			int candidate_id = config_candidates.getInt("candidate_id"); 
			
 			String sqlText = "INSERT INTO verify_tallier (ballot_id, candidate_id, enc_res_z, enc_res_c) VALUES  ('" +
 					ballot_id + "','"+candidate_id+"','" + encrResult[i].getZ() + "','" + encrResult[i].getC() +"')";
 			
			stm.execute(sqlText);
		}
		 
			
	}


	/**
	 * @param decrypted: a two-dimensional array of BigIntegers, which contains decrypted 
	 *					message of each homomorphicly tallied candidate's vote. (i.e. m*m_0*m_1*...*m^v1): 
	 *					Actually, it's the message and not the actual result, which consists the power of the generator=m
	 * 
	 * @Brief Performs discrete log for each one of the candidate's vote, using brute force method.
	 *		  It maintains an array which contains the power of the generator (i.e. p_j=Σ(x_j* m^j)) 
	 * 
	 */
	public void computeResults(BigInteger[][] decrypted){
		
		for(int i=0; i<decrypted.length;i++){
			//P_j=decrypted[i][1]
			int candidate_m = decrypted[i][0].intValue(); 				
			BigInteger plain = decrypted[i][1]; 
			BigInteger result = DiscreteLog.bruteForce(BigInteger.valueOf(candidate_m), plain, params.getP()); 			
			int r = result.mod(params.getP().subtract(BigInteger.ONE)).intValue() ; 
			
			publishResults(candidate_m, r);
		}
}
	
	/**
	 * @param m
	 * @param r
	 * @Brief Publishes decrypted result for a candidate in tallier table
	 */
	public void publishResults(int m, int r) {
		
		try{
	
			Statement stm = conn.createStatement();
			ResultSet config_candidates = DatabaseQueries.selectFromTable(conn, "SELECT * FROM config_candidates WHERE candidate_m ='"+m+"' ");
			config_candidates.next();
			int candidate_id = config_candidates.getInt("candidate_id"); 
			// store the vote count of the candidate
			String sqlText = "UPDATE tallier " + "SET candidate_votes = '" + r + "' " + "WHERE candidate_id='"+candidate_id+"'";
			stm.execute(sqlText);
			
		}catch (SQLException e) {
			System.out.println("Exception publishing result");
		}
	}
	
	/**
	 * @param m
	 * @param r
	 * @Brief Publishes decrypted result for a candidate in verify_tallier table for tallier's verification
	 */
	public void publishVerifyResults(int m, int r) throws SQLException{
		
	
	
			Statement stm = conn.createStatement();
			ResultSet config_candidates = DatabaseQueries.selectFromTable(conn, "SELECT * FROM config_candidates WHERE candidate_m ='"+m+"' ");
			config_candidates.next();
			int candidate_id = config_candidates.getInt("candidate_id"); 
			String sqlText = "UPDATE verify_tallier " + "SET candidate_votes = '" + r + "' " + "WHERE candidate_id='"+candidate_id+"'";
			stm.execute(sqlText);
	
		
	}

	/**
	 * @Brief Not implemented; the most recent votes are selected by the database query in getMostRecentVotes. 
	 */
	private  void checkTimeStamp() {}
}
