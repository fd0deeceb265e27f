package org.lanvodex.components.core.votemanager;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import org.bouncycastle.crypto.params.ElGamalParameters;
import org.bouncycastle.crypto.params.ElGamalPublicKeyParameters;
import org.lanvodex.cryptolib.crypto.CipherText;
import org.lanvodex.database.Database;
import org.lanvodex.database.DatabaseQueries;

public class VoteManager {

	ElGamalParameters prm = null;
    ElGamalPublicKeyParameters pubKeyParams = null;
    ProtocolParameters protoParams = null;
    Connection conn = null;
    Connection connLocal = null;
	
	public VoteManager() {
		try {
	        boolean zkp1 = false, zkp2 = false, signatures = false, timestamp = false, reencryption = false;
			
			/* Connect to the DB to retrieve parameter values etc */
			conn = Database.connectDatabase("DB_NAME0","DB_USERNAME0","DB_PASSWORD0","DB_HOST0");
			ResultSet params = null, config_sec_protocol = null;
			
			/* Query the database to retrieve the parameters with
			 * which the system was initialized. Store the params
			 * in var called params
			 */			
			params = DatabaseQueries.selectAllFromTable(conn, "parameters");
		
			/* Use the first parameters record */		
			params.next();
			
			/* Construct the ElGamalParameters Object for later usage */
			prm = new ElGamalParameters(((BigDecimal)params.getObject("parameter_p")).toBigInteger(), ((BigDecimal)params.getObject("parameter_g")).toBigInteger());
			
			/* Construct the ElGamalPublicKeyParameters Object for later usage */
			pubKeyParams = new ElGamalPublicKeyParameters(((BigDecimal)params.getObject("public_key")).toBigInteger(), prm);
		
			/* Retrieve from the DB the security protocol parameters 
			 * with which the system was initialized.
			 */
			config_sec_protocol = DatabaseQueries.selectAllFromTable(conn, "config_security_protocol");
			config_sec_protocol.next();
			zkp1 = config_sec_protocol.getBoolean("zkp_protocol");
			signatures = config_sec_protocol.getBoolean("signatures_protocol");
			timestamp = config_sec_protocol.getBoolean("timestamps_protocol");
			
			/*Build the protocol params object for later use */
			protoParams = new ProtocolParameters(reencryption, zkp1, zkp2, timestamp, signatures);
			
            /* Connect to the DB to store the locally generated
			 * encrypted vote
			 */
			connLocal = Database.connectDatabase("DB_LOCAL_NAME","DB_LOCAL_USERNAME","DB_LOCAL_PASSWORD","DB_LOCAL_HOST");
			
		
		}catch (SQLException e) {
		}	
	}

	@SuppressWarnings("deprecation")
	public boolean PublishVote(int voter_id, String ident_num, CipherText[] vectorOfEncryptedVotes) {
		boolean stored = true;
		
		if (protoParams.voteReEncryption)
		{
			reEncryptVote(vectorOfEncryptedVotes);		
		}
		if (protoParams.timestamp)
		{
			vectorOfEncryptedVotes= AppendTimestamp(vectorOfEncryptedVotes);
		}
		String sqlText = null;
		if (!protoParams.timestamp)
			sqlText = "INSERT INTO encrypted_votes (voter_id, ident_num, int_z, int_c) VALUES (?,?,?,?)";
		else
			sqlText = "INSERT INTO encrypted_votes (voter_id, ident_num, int_z, int_c, timestamp) VALUES (?,?,?,?,?)";
		try {
			/* Disable auto-commit on both connections */
			connLocal.setAutoCommit(false);
			conn.setAutoCommit(false);
			Statement stm1 = connLocal.createStatement();
			Statement stm2 = conn.createStatement();
			PreparedStatement pstm1 = connLocal.prepareStatement(sqlText);
			PreparedStatement pstm2 = conn.prepareStatement(sqlText);
			for(int i = 0; i < vectorOfEncryptedVotes.length; i++)
			{
				CipherText encVote = vectorOfEncryptedVotes[i];
				/*Do not store votes for a specific candidate if the vote is null */
				if (encVote.getZ() == null || encVote.getC() == null)
					continue;
				bindVote(pstm1, voter_id, ident_num, encVote);
				pstm1.addBatch();
				bindVote(pstm2, voter_id, ident_num, encVote);
				pstm2.addBatch();
		    }
			
			/* Execute the transaction */
			stm1.execute("BEGIN;");
			int[] rows_affected1 = pstm1.executeBatch();    
			ResultSet config_candidates = null;
			int count_config_candidates = 0;
			int[] rows_affected2 = null;
			/* Once everything has been processed and no exception was
			 * thrown then commit to the DB
			 */
			config_candidates = DatabaseQueries.selectAllFromTable(conn, "config_candidates");
			count_config_candidates = DatabaseQueries.countRows(config_candidates);
			if (rows_affected1.length == count_config_candidates)
			{
			    stm2.execute("BEGIN;");
			    rows_affected2 = pstm2.executeBatch();    
			    if(rows_affected2.length == count_config_candidates)
			    {
			    	
			    	connLocal.commit();
			    	conn.commit();
			    }else {
					/* Rollback the transactions */
					
					connLocal.rollback();
					conn.rollback();
					stored = false;
				}
				
			}else {
					/* Rollback the transactions */
					
					connLocal.rollback();
					stored = false;
				
			}
			
		}
		catch (SQLException e) {
			stored= false;
		}
		return stored;
	}

	private void bindVote(PreparedStatement ps, int voter_id, String ident_num, CipherText encVote) throws SQLException {
		ps.setInt(1, voter_id);
		ps.setString(2, ident_num);
		ps.setBigDecimal(3, new BigDecimal(encVote.getZ().toString()));
		ps.setBigDecimal(4, new BigDecimal(encVote.getC().toString()));
		if (protoParams.timestamp)
			ps.setObject(5, encVote.getTimeStamp());
	}

	private CipherText[] AppendTimestamp(CipherText[] vectorOfEncryptedVotes) {
		Timestamp ts = new Timestamp((new Date()).getTime());
		for (int i=0; i < vectorOfEncryptedVotes.length; i++)
		{
			vectorOfEncryptedVotes[i] = new CipherText(vectorOfEncryptedVotes[i].getZ(),vectorOfEncryptedVotes[i].getC(),ts);
		}
		return vectorOfEncryptedVotes;
	}

	private CipherText[] reEncryptVote(CipherText[] vectorOfEncryptedVotes) {
		for (int i = 0; i< vectorOfEncryptedVotes.length; i++)
		{
			vectorOfEncryptedVotes[i] = CipherText.elGamalEncrypt(vectorOfEncryptedVotes[i],pubKeyParams);
		}
		return vectorOfEncryptedVotes;
	}
}
