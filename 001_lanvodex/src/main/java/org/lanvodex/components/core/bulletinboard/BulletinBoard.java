package org.lanvodex.components.core.bulletinboard;

import java.io.IOException;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.jsp.JspWriter;

import org.bouncycastle.crypto.params.ElGamalParameters;
import org.bouncycastle.crypto.params.ElGamalPublicKeyParameters;
import org.lanvodex.components.core.votemanager.ProtocolParameters;
import org.lanvodex.database.Database;
import org.lanvodex.database.DatabaseQueries;

public class BulletinBoard {
	
	ProtocolParameters protoParams = null; 
	
	Connection conn = null; 

	public BulletinBoard() {

		try { 
			
			//variables declaration 
			ResultSet config_sec_protocol = null; 
			
			boolean zkp1 = false;
			boolean zkp2 = false;
			boolean signatures = false;
			boolean timestamp = false;
			boolean reencryption = false;
			
			//============connect database ========================
			conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");
			
			//===============check what protocol has been set =======
			config_sec_protocol = DatabaseQueries.selectAllFromTable(conn, "config_security_protocol");
			config_sec_protocol.next();
			
			zkp1 = config_sec_protocol.getBoolean("zkp_protocol");
			
		 	signatures =  config_sec_protocol.getBoolean("signatures_protocol");
			timestamp =   config_sec_protocol.getBoolean("timestamps_protocol");
	 	
			protoParams = new ProtocolParameters(reencryption, zkp1, zkp2, timestamp, signatures);
			

		} catch (SQLException ex) {

	    }
		
	}
	
	public void publishData(JspWriter out) {

		try { 
			
			ResultSet encrypted_votes = null; 
			ResultSet config_candidates = null; 
			
			// Get from the database the configured candidates 
			config_candidates = DatabaseQueries.selectAllFromTable(
					conn, "config_candidates");
			
			//count how many candidates are configured 
			int count_config_candidates = DatabaseQueries.countRows(config_candidates);
			
			//get the votes to publish 
			encrypted_votes = PublishVote();
			int count = DatabaseQueries.countRows(encrypted_votes);
				
			out.print("<table id='bulletin'>");
				 
			//============set first column name====================
			out.print("<tr>");
			out.print("<th><b>\u0391.\ufffd?. \u03a4\u0395\u0395 \ufffd?\u03b7\u03c6\u03bf\u03c6\ufffd?\ufffd?\u03bf\u03c5" + "</b></th>");
			out.print("<th><b>\ufffd?\ufffd?\u03c5\u03c0\u03c4\u03bf\u03b3\ufffd?\u03b1\u03c6\u03b7\u03bc\u03ad\u03bd\u03b7 \u03a8\u03ae\u03c6\u03bf\u03c2" + "</b></th>");
	 			
			if (protoParams.timestamp)
					out.print(" <th><b>\u03a7\ufffd?\u03bf\u03bd\u03bf\u03c3\u03c6\ufffd?\u03b1\u03b3\u03af\u03b4\u03b1" + "</b></th>");
				
			out.print("</tr>");
			
				// one row per vote, each vote spans one record per candidate
				for (int i = 1; i <= count/count_config_candidates; i++) {
										
					encrypted_votes.next();
								 	out.print("<tr>");
								 	
									//============display  num ======================
								 	out.print("<td align='center' width='50'>");
								 	out.println(encrypted_votes.getString("ident_num"));
								 	out.print("</td>");
								 	
									//===========display cipher text ============================
								 	out.print("<td align='center' width='300'><div class='scroll'>");
									
									for (int j = 1; j <= count_config_candidates-1; j++) {
								 		out.println(encrypted_votes.getObject("int_z"));
								 		out.println((encrypted_votes.getObject("int_c")));
								 		encrypted_votes.next();
									}
									out.println(encrypted_votes.getObject("int_z"));
							 		out.println((encrypted_votes.getObject("int_c")));
					
							 		
									out.print("</div></td>");
												
									//========== timestamps=======================
									if (protoParams.timestamp) {
										out.print("<td align='center' width='200'>");	
																		
										Date dt = new Date(encrypted_votes.getTimestamp("timestamp").getTime());
										Format formatter = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");
										String s = formatter.format(dt);
										
										out.print(s);
										out.print("</td>");
									}
									
									
								 	
								out.print("</tr>");	 
						  	
				
				}
			
					
			 out.print(" </table>");	
			
		} catch (SQLException sqlEx) {
	        
	    } catch (IOException ioEx) {
	    	
	    }
	}
	
	public ResultSet PublishVote(){ 
		
		ResultSet encrypted_votes = null; 
		
		try { 
			 
		if(protoParams.timestamp){
			
			//if timestamp protocol has been initiated then get the most recent vote per voter 
			encrypted_votes = DatabaseQueries.selectFromTable(conn,
								"SELECT a.vote_id, a.voter_id, a.int_z, a.int_c, a.timestamp FROM "
								+ "(SELECT voter_id,  max(timestamp) FROM encrypted_votes GROUP BY voter_id) AS b "
								+ "INNER JOIN encrypted_votes AS a ON b.voter_id = a.voter_id AND max = a.timestamp" 
			);
			

		}else{ 
			
			encrypted_votes = DatabaseQueries.selectAllFromTable(conn, "encrypted_votes");
			}
				
		
		} catch (SQLException ex) {

	        System.out.println("Problem with a transaction");
	        ex.printStackTrace();

	    }
		
		return encrypted_votes; 
	
		
		}

	
public ElGamalPublicKeyParameters PublishPublicKey(){ 
		
		
		ResultSet public_key = null; 
		

		//it should be Big Integer data 
		BigInteger p = null;
		BigInteger g = null;
		BigInteger publicKey = null;
		
		
		try { 
			
			public_key = DatabaseQueries.selectAllFromTable(conn,
					"parameters");
			
			public_key.next();
			
			publicKey = public_key.getBigDecimal("public_key").toBigInteger();
			//==================get p parameter ===============
			p = public_key.getBigDecimal("p").toBigInteger();
			//===============get g parameter=================
			g = public_key.getBigDecimal("g").toBigInteger();
			
						
			
		} catch (SQLException ex) {

	        System.out.println("Problem with a transaction");
	        ex.printStackTrace();
		}
		
		return new ElGamalPublicKeyParameters(publicKey, new ElGamalParameters(p, g));
		}

public ResultSet PublishResults(){ 
	
		
		ResultSet results = null; 
		
	
		try { 
			
			results = DatabaseQueries.selectFromTable(conn,
					"SELECT candidate_description, candidate_votes  FROM tallier, config_candidates "
					+ "WHERE tallier.candidate_id = config_candidates.candidate_id");
	
	
		} catch (SQLException ex) {

	        System.out.println("Problem with a transaction");
	        ex.printStackTrace();
}
	
		return results; 
	
		
		}
		
}//close class
