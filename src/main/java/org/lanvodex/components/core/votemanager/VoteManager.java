package org.lanvodex.components.core.votemanager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import org.bouncycastle.crypto.params.ElGamalParameters;
import org.bouncycastle.crypto.params.ElGamalPrivateKeyParameters;
import org.bouncycastle.crypto.params.ElGamalPublicKeyParameters;
import org.lanvodex.cryptolib.Signatures.ElGamalSigner;
import org.lanvodex.cryptolib.Signatures.SignedMessage;
import org.lanvodex.cryptolib.crypto.CipherText;
import org.lanvodex.database.Database;
import org.lanvodex.database.DatabaseQueries;

/**
 * Publishes encrypted votes to both the local and the shared database and writes and checks
 * per-voter receipt files.
 */
public class VoteManager {

	ElGamalParameters prm = null;
	ElGamalPublicKeyParameters pubKeyParams = null;
	ProtocolParameters protoParams = null;
	Connection conn = null;
	Connection connLocal = null;

	/**
	 * Uses only the first row of parameters and of config_security_protocol. Reencryption and zkp2
	 * are passed as false.
	 */
	public VoteManager() {

		try {

			boolean zkp1 = false;
			boolean zkp2 = false;
			boolean signatures = false;
			boolean timestamp = false;
			boolean reencryption = false;
			
			/* Connect to the DB to retrieve parameter values etc */
			conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");
			ResultSet params = null;
			ResultSet config_sec_protocol = null;

			/* Query the database to retrieve the parameters with
			 * which the system was initialized. Store the params
			 * in var called params
			 */
			params = DatabaseQueries.selectAllFromTable(conn, "parameters");
			/* Use the first parameters record */
			params.next();

			/* Construct the ElGamalParameters Object for later usage */
			prm = new ElGamalParameters(
					((BigDecimal) params.getObject("parameter_p")).toBigInteger(),
					((BigDecimal) params.getObject("parameter_g")).toBigInteger()
					);

			/* Construct the ElGamalPublicKeyParameters Object for later usage */
			pubKeyParams = new ElGamalPublicKeyParameters(
					((BigDecimal) params.getObject("public_key")).toBigInteger(),
					prm);
			
			/* Retrieve from the DB the security protocol parameters
			 * with which the system was initialized.
			 */
			//initializes the Protocol Parameters
			config_sec_protocol = DatabaseQueries.selectAllFromTable(conn, "config_security_protocol");
			config_sec_protocol.next();
			zkp1 = config_sec_protocol.getBoolean("zkp_protocol");
			signatures = config_sec_protocol.getBoolean("signatures_protocol");
			timestamp = config_sec_protocol.getBoolean("timestamps_protocol");
			
			/*Build the protocol params object for later use */
			protoParams = new ProtocolParameters(reencryption,zkp1,zkp2,timestamp,signatures);
			
			
			/* Connect to the DB to store the locally generated
			 * encrypted vote
			 */
			connLocal = Database.connectDatabase("DB_LOCAL_NAME", "DB_LOCAL_USERNAME", "DB_LOCAL_PASSWORD", "DB_LOCAL_HOST");
		} catch (SQLException e) {
			// Fails construction rather than leaving the parameters or connections null.
			throw new IllegalStateException("The election parameters could not be read", e);
		}
	}
	
	/*
	 * Stores a vector with CipherText objects into the local and the shared database.
	 * Applies the protocol parameters (re-encryption, timestamps) before storing.
	 * */
	public boolean PublishVote(int voter_id, String ident_num, CipherText[] vectorOfEncryptedVotes)
	{
		// Stays true only if both databases commit.
		boolean stored = true;

		//Publish the vote to all the database nodes
		if (protoParams.voteReEncryption)
			ReEncryptVote(vectorOfEncryptedVotes);
		if (protoParams.timestamp)
			vectorOfEncryptedVotes = AppendTimestamp(vectorOfEncryptedVotes);

		//quotes are doubled so the value stays inside its SQL string literal
		String safeIdentNum = (ident_num == null) ? null : ident_num.replace("'", "''");

		String sqlText = null;
		try {
			//The following lines is to Publish the Votes on the distributed environment in batch.
			/* Disable auto-commit on both connections */
			connLocal.setAutoCommit(false);
			// Auto-commit is off on both connections, so the commit or rollback below covers the
			// whole vote on each side.
			conn.setAutoCommit(false);
			Statement stm1 = connLocal.createStatement();
			Statement stm2 = conn.createStatement();

			//iterate the vector to store all votes
			for (int i=0; i < vectorOfEncryptedVotes.length; i++) {

				CipherText encVote = vectorOfEncryptedVotes[i];

				/*Do not store votes for a specific candidate if the vote is null */
				if ((encVote.getZ() != null) && (encVote.getC() != null)) {

					//and store this encrypted vote to the databases
					if (protoParams.timestamp == false)
						sqlText = new StringBuffer().append("INSERT INTO ").append("encrypted_votes")
						.append(" (voter_id, ident_num, int_z, int_c) VALUES (")
						.append("'").append(voter_id)
						.append("','").append(safeIdentNum)
						.append("','").append(encVote.getZ())
						.append("','").append(encVote.getC())
						.append("')")
						.toString();
					else
						sqlText = new StringBuffer().append("INSERT INTO ").append("encrypted_votes")
						.append(" (voter_id, ident_num, int_z, int_c, timestamp) VALUES (")
						.append("'").append(voter_id)
						.append("','").append(safeIdentNum)
						.append("','").append(encVote.getZ())
						.append("','").append(encVote.getC())
						.append("', '").append(encVote.getTimeStamp())
						.append("')")
						.toString();
					// The same statement is queued for both databases.
					stm1.addBatch(sqlText);
					stm2.addBatch(sqlText);
				}

			}
			//execute the local query
			/* Execute the transaction */
			stm1.execute("BEGIN;");
			int rows_affected1[] = stm1.executeBatch();
			int rows_affected2[] = null;
			//execute the distributed query
			ResultSet config_candidates = DatabaseQueries.selectAllFromTable(conn, "config_candidates");
			int count_config_candidates = DatabaseQueries.countRows(config_candidates);
			/* Once everything has been processed and no exception was
			 * thrown then commit to the DB
			 */
			if (rows_affected1.length == count_config_candidates)
			{
				// The shared database is written only after the local batch has the expected size.
				stm2.execute("BEGIN;");
				rows_affected2 = stm2.executeBatch();
				if (rows_affected2.length == count_config_candidates)
				{
					// The local database commits first, then the shared one.
					connLocal.commit();
					conn.commit();
				}
				else
				{
					/* Rollback the transactions */
					connLocal.rollback();
					conn.rollback();
					stored = false;
				}
			}
			else
			{
				/* Rollback the transactions */
				connLocal.rollback();
				// The shared batch never ran in this branch, so only the local side is rolled
				// back.
				stored = false;
			}
		} catch (SQLException e) {
			/* Rollback the transactions, so that no later commit stores a part of the vote */
			Database.rollback(connLocal);
			Database.rollback(conn);
			stored = false;
		}

		return stored;
	}
	/*
	 * Appends a timestamp on a vector of cipher text objects.
	 * 
	 * */
	private CipherText[] AppendTimestamp(CipherText[] vectorOfEncryptedVotes)
	{
		//create a new timestamp
		Timestamp ts = new Timestamp((new Date()).getTime());

		// Elements are replaced in place, so the caller's array holds the stamped ciphertexts.
		for (int i=0;i < vectorOfEncryptedVotes.length ; i++)
			vectorOfEncryptedVotes[i] = new CipherText( vectorOfEncryptedVotes[i].getZ() ,vectorOfEncryptedVotes[i].getC(),ts );

		return vectorOfEncryptedVotes;
	}
	//Re-encryption of votes
	/*
	 * ReEncrypt a vector of CipherTexts (EncryptedVotes), where each cipher text is encrypted 
	 * again with the election public key.
	 * */
	private CipherText[] ReEncryptVote(CipherText[] vectorOfEncryptedVotes)
	{
		for (int i=0;i < vectorOfEncryptedVotes.length ; i++)
		{
			// Elements are replaced in place, so the caller's array holds the re-encrypted values
			// without needing the return value.
			vectorOfEncryptedVotes[i] = CipherText.elGamalEncrypt(vectorOfEncryptedVotes[i], pubKeyParams);
		}
		return vectorOfEncryptedVotes;
	}

	/*
	 * Signs each encrypted vote with the sum of all keyholders' private keys.
	 * */
	private SignedMessage[] SignVote(CipherText[] vectorOfEncryptedVotes) throws SQLException
	{
		SignedMessage[] sm =  new SignedMessage[vectorOfEncryptedVotes.length];
		BigInteger[] sign =  null;

		ResultSet keyholders_keys = DatabaseQueries.selectAllFromTable(conn, "keyholders_keys");
		ElGamalParameters params = pubKeyParams.getParameters();
		// The sum matches the combined public key, since g^(x1+x2) mod p equals (g^x1 * g^x2) mod
		// p, the product computePartPublicKey builds.
		BigInteger x = BigInteger.ZERO;
		while(keyholders_keys.next()){
			x = x.add(keyholders_keys.getBigDecimal("private_key").toBigInteger());
		}
		ElGamalPrivateKeyParameters privKeyParams = new ElGamalPrivateKeyParameters(x,params);
		ElGamalSigner signer = new ElGamalSigner();
		signer.init(true,privKeyParams);
		for (int i=0;i < vectorOfEncryptedVotes.length ; i++)
		{
			sign = signer.generateSignature(vectorOfEncryptedVotes[i]);
			sm[i] = new SignedMessage(vectorOfEncryptedVotes[i],sign);
		}
		return sm;
	}
	
	public void CreateReceipt(int voter_id) throws SQLException, IOException
	{
		// The file is named from the voter id, e.g. voter 42 gives user42.receipt, resolved
		// against the process working directory.
		BufferedWriter out = new BufferedWriter(new FileWriter(new StringBuffer().append("user").append(voter_id).append(".receipt").toString()));
		WriteReceipt(voter_id, out);
		// Closing flushes the buffered text; without it the file can stay empty.
		out.close();
	}
	
	/*
	 * Writes the voter's rows of encrypted_votes to the receipt, one line a row.
	 * */
	private void WriteReceipt(int voter_id, BufferedWriter out) throws SQLException, IOException
	{
		//ResultSet to store the database information
		ResultSet receipt_data = DatabaseQueries.selectFromTable(conn, new StringBuffer().append("SELECT * FROM ").append("encrypted_votes").append(" WHERE voter_id = '").append(voter_id).append("'").toString());
		ResultSetMetaData rsmd = receipt_data.getMetaData();
		int num_of_columns = rsmd.getColumnCount();
		while(receipt_data.next())
		{
			// Each column is read by position with a fixed type. Columns past the tenth are
			// skipped, and only the tenth has no trailing comma.
			for(int k = 1; k<=num_of_columns; k++)
			{
				if(k==1){
					out.write(new StringBuffer().append(receipt_data.getInt(k)).append(",").toString());
				}
				else if(k==2){
					out.write(new StringBuffer().append(receipt_data.getInt(k)).append(",").toString());
				}
				else if(k==3){
					// trim keeps surrounding whitespace of the stored text out of the receipt.
					out.write(new StringBuffer().append(receipt_data.getString(k).trim()).append(",").toString());
				}
				else if(k==4){
					out.write(new StringBuffer().append(receipt_data.getBigDecimal(k)).append(",").toString());
				}
				else if(k==5){
					out.write(new StringBuffer().append(receipt_data.getBigDecimal(k)).append(",").toString());
				}
				else if(k==6){
					out.write(new StringBuffer().append(receipt_data.getTimestamp(k)).append(",").toString());
				}
				else if(k==7){
					out.write(new StringBuffer().append(receipt_data.getBoolean(k)).append(",").toString());
				}
				else if(k==8){
					out.write(new StringBuffer().append(receipt_data.getBoolean(k)).append(",").toString());
				}
				else if(k==9){
					out.write(new StringBuffer().append(receipt_data.getBigDecimal(k)).append(",").toString());
				}
				else if(k==10){
					out.write(new StringBuffer().append(receipt_data.getBigDecimal(k)).append("").toString());
				}
				
			}
			out.newLine();
		}
	}
	
	/**
	 * Returns true only when the file matches a receipt rebuilt from the current encrypted_votes
	 * rows. Any read or database error gives false.
	 */
	public boolean CheckReceipt(int voter_id)
	{
		try{
			  // Open the receipt file of this voter
			  FileInputStream fstream = new FileInputStream(new StringBuffer().append("user").append(voter_id).append(".receipt").toString());
			  // Get the object of DataInputStream
			  DataInputStream in = new DataInputStream(fstream);
		        BufferedReader br = new BufferedReader(new InputStreamReader(in));
		        BigInteger[] sign = new BigInteger[2];
		        StringBuffer receipt = new StringBuffer();
		        String line;
		        // readLine strips line endings, so each line gets System.lineSeparator() back, the
		        // same separator newLine() writes. Unchanged receipts therefore compare equal.
		        while ((line = br.readLine()) != null)
		        	receipt.append(line).append(System.lineSeparator());
		        //Close the input stream
		        in.close();
		        // Rebuild the receipt from encrypted_votes and compare it with the file
		        StringWriter expected = new StringWriter();
		        BufferedWriter out = new BufferedWriter(expected);
		        WriteReceipt(voter_id, out);
		        // Closing flushes the rebuilt receipt into the StringWriter before the comparison.
		        out.close();
		        return receipt.toString().equals(expected.toString());
		    }catch (Exception e){//Catch exception if any
		      e.printStackTrace();
		    }
		return false;
	}
}
