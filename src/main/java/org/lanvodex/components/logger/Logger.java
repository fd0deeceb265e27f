/*
 * Exports the rows of the encrypted_votes table from several databases into one comma-separated
 * log file per database. The constructor opens a connection with the index-0 settings and reads
 * the first row of config_security_protocol. It stores those flags in a ProtocolParameters, which
 * later decides whether timestamps are written. StartLoggingProcess reads DB_NUM and the LOG_i
 * entries from system.properties, and for each index opens that database, writes its rows to the
 * named file, then closes both. "EXT" copies columns by position and "LIMIT" writes a fixed set of
 * named columns.
 */
package org.lanvodex.components.logger;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;

import org.bouncycastle.crypto.params.ElGamalParameters;
import org.bouncycastle.crypto.params.ElGamalPublicKeyParameters;
import org.lanvodex.components.administrator.BasicAdministrationOperations;
import org.lanvodex.components.core.votemanager.ProtocolParameters;
import org.lanvodex.database.Database;
import org.lanvodex.database.DatabaseQueries;
import org.lanvodex.util.PropertiesFiles;

public class Logger {

	/**
	 * Opened in the constructor and used only to read the configuration and, in EXT mode, the
	 * column layout of encrypted_votes.
	 */
	Connection conn = null;
	ElGamalParameters prm = null;
	ElGamalPublicKeyParameters pubKeyParams = null;
	
    /**
     * Stays null if the constructor's query throws SQLException, since the assignment is the last
     * step of the try block.
     */
    ProtocolParameters protoParams = null;
    
	public Logger () {
		conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");
        // zkp2 and reencryption are never read from the table, so they always reach
        // ProtocolParameters as false.
        boolean zkp1 = false, zkp2 = false, signatures = false, timestamp = false, reencryption = false;
        ResultSet params = null, config_sec_protocol = null;
        
        try {
			config_sec_protocol = DatabaseQueries.selectAllFromTable(conn, "config_security_protocol");
			// Only the first row is used; on an empty table the getBoolean calls throw and
			// protoParams is left null.
			config_sec_protocol.next();		
			zkp1 = config_sec_protocol.getBoolean("zkp_protocol");
			signatures = config_sec_protocol.getBoolean("signatures_protocol");
			timestamp = config_sec_protocol.getBoolean("timestamps_protocol");
			protoParams = new ProtocolParameters(reencryption, zkp1, zkp2, timestamp, signatures);
        }catch (SQLException ex)
        {
        	
        	// The exception is printed and swallowed, so construction completes even when no
        	// parameters were loaded.
        	System.out.println("Problem with a transaction");
        	ex.printStackTrace();
        }

	}
	
	/**
	 * type must be non-null because equals is called on it; values other than "EXT" or "LIMIT"
	 * write nothing.
	 */
	public void StartLoggingProcess(String type)
	{
        
        try {
            ResultSet local_selects = null;   
            ResultSet enc_votes = null;           
			PropertiesFiles pf = new PropertiesFiles();
			Properties properties = pf.ReadProperties("system.properties");
			// DB_NUM is the count of databases indexed from 0; Integer.parseInt throws
			// NumberFormatException on a missing or non-numeric value, which neither catch block
			// handles.
			String db_num = properties.getProperty("DB_NUM");
			String logfile_path = "";
			if (type.equals("EXT")) 
			{
	            /*Get the encrypted_votes table columns*/
	            enc_votes = DatabaseQueries.selectAllFromTable(conn, "encrypted_votes");
	            // The column count comes from the index-0 connection and is applied to every
	            // database in the loop, so all are expected to share this layout.
	            ResultSetMetaData rsmd = enc_votes.getMetaData();
	            int num_of_columns = rsmd.getColumnCount();
	            enc_votes.close();
			    for(int i = 0; i < Integer.parseInt(db_num); i++)
			    {
			    	// Key names are built by appending the index, e.g. i = 3 gives DB_NAME3,
			    	// DB_USERNAME3, DB_PASSWORD3 and DB_HOST3.
			    	String db_name = new StringBuffer().append("DB_NAME").append(i).toString();
			    	String db_username = new StringBuffer().append("DB_USERNAME").append(i).toString();
			    	String db_psw = new StringBuffer().append("DB_PASSWORD").append(i).toString();
			    	String db_host = new StringBuffer().append("DB_HOST").append(i).toString();
			    	Connection local_db_conn = Database.connectDatabase(db_name, db_username, db_psw, db_host);
			    	local_selects = DatabaseQueries.selectAllFromTable(local_db_conn, "encrypted_votes");
			    	// LOG_i gives the output path; FileWriter without append truncates an existing
			    	// file, so each run replaces the previous log.
			    	logfile_path = properties.getProperty(new StringBuffer().append("LOG_").append(i).toString());
			    	/* Construct file pointer */
		            BufferedWriter out = new BufferedWriter(new FileWriter(logfile_path));
		            while(local_selects.next())
		            {
		            	
		            	for (int k = 1; k <= num_of_columns ; k++)
		            	{
		            		// Types are fixed by position: 1–2 int, 3 trimmed string, 4–5 and 9–10
		            		// decimal, 6 timestamp, 7–8 boolean. Only columns 1 to 10 are written,
		            		// and column 10 gets no trailing comma.
		            		if (k == 1)
		            			out.write((new StringBuffer().append(local_selects.getInt(k)).append(",")).toString());
		            		else if (k == 2)
		        				out.write((new StringBuffer().append(local_selects.getInt(k)).append(",")).toString());
		            		else if (k == 3)
		        				out.write((new StringBuffer().append(local_selects.getString(k).trim()).append(",")).toString());
		            		else if (k == 4)
		        				out.write((new StringBuffer().append(local_selects.getBigDecimal(k)).append(",")).toString());
		            		else if (k == 5)
		        				out.write((new StringBuffer().append(local_selects.getBigDecimal(k)).append(",")).toString());
		            		else if (k == 6)
		        				out.write((new StringBuffer().append(local_selects.getTimestamp(k)).append(",")).toString());
		            		else if (k == 7)
		        				out.write((new StringBuffer().append(local_selects.getBoolean(k)).append(",")).toString());
		            		else if (k == 8)
		        				out.write((new StringBuffer().append(local_selects.getBoolean(k)).append(",")).toString());
		            		else if (k == 9)
		            			out.write((new StringBuffer().append(local_selects.getBigDecimal(k)).append(",")).toString());
		            		else if (k == 10)
		            			out.write((new StringBuffer().append(local_selects.getBigDecimal(k)).append("")).toString());
		            	}
		            // Each database row becomes exactly one line.
		            out.newLine();
					}
		        /**
		         * Close the stream file
		         */
		        out.close();
		        // Each connection is closed before the next index opens its own.
		        Database.close(local_db_conn);
			    }
			}else if(type.equals("LIMIT")) 
			{
			    for(int i = 0; i < Integer.parseInt(db_num); i++)
			    {
			    	String db_name = new StringBuffer().append("DB_NAME").append(i).toString();
			    	String db_username = new StringBuffer().append("DB_USERNAME").append(i).toString();
			    	String db_psw = new StringBuffer().append("DB_PASSWORD").append(i).toString();
			    	String db_host = new StringBuffer().append("DB_HOST").append(i).toString();
			    	Connection local_db_conn = Database.connectDatabase(db_name, db_username, db_psw, db_host);
			    	local_selects = DatabaseQueries.selectAllFromTable(local_db_conn, "encrypted_votes");
			    	logfile_path = properties.getProperty(new StringBuffer().append("LOG_").append(i).toString());
			    	/* Construct file pointer */
		            BufferedWriter out = new BufferedWriter(new FileWriter(logfile_path));
		            while(local_selects.next())
		            {
		               // With timestamps on, a line reads vote_id,voter_id,int_z,int_c,timestamp,
		               // e.g. 7,42,z,c,time. The decimals pass through toBigInteger, dropping any
		               // fractional part.
		               if(protoParams.timestamp) {
		            	   out.write((new StringBuffer().append(local_selects.getInt("vote_id")).append(",").append(local_selects.getInt("voter_id")).append(",").append(local_selects.getBigDecimal("int_z").toBigInteger()).append(",").append(local_selects.getBigDecimal("int_c").toBigInteger()).append(",").append(local_selects.getTimestamp("timestamp"))).toString());
		   		       }
		               else {
		            	   out.write((new StringBuffer().append(local_selects.getInt("vote_id")).append(",").append(local_selects.getInt("voter_id")).append(",").append(local_selects.getBigDecimal("int_z").toBigInteger()).append(",").append(local_selects.getBigDecimal("int_c").toBigInteger())).toString());
		               }
		            	
				   		out.newLine();				    	
			        }
			    	/**
			         * Close the stream file
			         */
			        out.close();
			        Database.close(local_db_conn);
			    }
			}
		} catch (SQLException ex) {
            // An exception here skips all remaining databases, and it is only printed, not
            // rethrown.
            ex.printStackTrace();
        }catch (IOException e) {
			e.printStackTrace();
		}   
	}

	
	public void  VerifyTallier()
	{
		// Delegates entirely to the administration component and uses no state of this class.
		BasicAdministrationOperations.startTallier();
	}
}
