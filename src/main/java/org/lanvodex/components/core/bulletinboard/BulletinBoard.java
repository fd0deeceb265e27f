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

/* The BulletinBoard class provides the methods available to actors 
   to publish voting data to the bulletin board, assuming valid inputs
   are defined. */

public class BulletinBoard {

    ProtocolParameters protoParams = null;
    Connection conn = null;

    /**
     * Reads the first row of config_security_protocol. zkp2 and reencryption are never read here,
     * so they always stay false.
     */
    public BulletinBoard() {
        //variables declaration
        ResultSet config_sec_protocol = null;
        boolean zkp1 = false;
        boolean zkp2 = false;
        boolean signatures = false;
        boolean timestamp = false;
        boolean reencryption = false;
        try {
            //============connect database ========================
            conn = Database.connectDatabase(
                    "DB_NAME0",
                    "DB_USERNAME0",
                    "DB_PASSWORD0",
                    "DB_HOST0");
            //===============check what protocol has been set =======
            config_sec_protocol = DatabaseQueries.selectAllFromTable(conn, "config_security_protocol");
            // assign to a protocol parameter object the defined protocol properties
            config_sec_protocol.next();
            zkp1 = config_sec_protocol.getBoolean("zkp_protocol");
            signatures = config_sec_protocol.getBoolean("signatures_protocol");
            timestamp = config_sec_protocol.getBoolean("timestamps_protocol");
            protoParams = new ProtocolParameters(reencryption, zkp1, zkp2, timestamp, signatures);
        } catch (SQLException ex) {
            // Construction fails instead of leaving protoParams null, because every publishing
            // method reads protoParams.timestamp.
            throw new IllegalStateException("The security protocol could not be read", ex);
        }

    }

    /*  The publishData() method publishes voting data to the bulletin board.
    Input: Accepts as input the jsp output object. The jsp output object 
    represents the output stream to the client (browser). */
    public void publishData(JspWriter out) {
        try {
            ResultSet encrypted_votes = null;
            ResultSet config_candidates = null;
            // get config candidates and store them to a new ResultSet
            config_candidates = DatabaseQueries.selectAllFromTable(conn, "config_candidates");
            //count how many candidates are configured
            int count_config_candidates = DatabaseQueries.countRows(config_candidates);
            // get encrypted votes
            encrypted_votes = PublishVote();

            // Each vote is stored as one record per configured candidate, so the table has count /
            // count_config_candidates rows. For example, 12 records with 3 candidates give 4 rows,
            // and integer division drops a trailing partial vote. At least one candidate must be
            // configured, or the division throws ArithmeticException.
            int count = DatabaseQueries.countRows(encrypted_votes);
            out.print("<table id='bulletin'>");
            out.print("<tr>");
            //============set first column name====================
            out.print("<th><b>Voter ID</b></th>");
            out.print("<th><b>Encrypted Vote</b></th>");
            if (protoParams.timestamp == true) {
                out.print(" <th><b>Timestamp</b></th>");
            }
            out.print("</tr>");

            // one row per vote, each vote spans one record per candidate
            for (int i = 1; i <= (count / count_config_candidates); i++) {
                // Moves onto the first record of this vote, so the voter number shown comes from
                // that record.
                encrypted_votes.next();
                //============display  num ======================
                out.print("<tr>");
                out.print("<td align='center' width='50'>");
                out.println(encrypted_votes.getString("ident_num"));
                out.print("</td>");
                //===========display cipher text ============================
                out.print("<td align='center' width='300'><div class='scroll'>");
                // Prints the first count_config_candidates - 1 pairs and advances after each one.
                // The last pair is printed after the loop, so the cursor ends on the vote's last
                // record and the next outer next() starts the following vote.
                for (int j = 1; j <= (count_config_candidates - 1); j++) {
                    out.println(encrypted_votes.getObject("int_z"));
                    out.println(encrypted_votes.getObject("int_c"));
                    encrypted_votes.next();
                }
                out.println(encrypted_votes.getObject("int_z"));
                out.println(encrypted_votes.getObject("int_c"));
                out.print("</div></td>");
                //========== timestamps=======================
                if (protoParams.timestamp == true) {
                    out.print("<td align='center' width='200'>");
                    // The timestamp is read from the vote's last record. VoteManager stamps every
                    // record of one vote with the same value, so any record would give the same
                    // time.
                    Date dt = new Date((encrypted_votes.getTimestamp("timestamp")).getTime());
                    // Day-month-year with a 24-hour clock.
                    Format formatter = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");
                    String s = formatter.format(dt);
                    out.print(s);
                    out.print("</td>");
                }
                out.print("</tr>");
            }
            out.print(" </table>");
        } catch (SQLException ex1) {
        } catch (IOException ex2) {
        }

    }

    /*  The PublishVote() method returns the encrypted votes. When timestamps
        are enabled, only the last vote cast by each voter is returned. */
    public ResultSet PublishVote() {
        ResultSet encrypted_votes = null;
        try {
            // The inner query takes the latest timestamp per ident_num, and the join keeps every
            // record carrying it. Because all records of one vote share that timestamp, every
            // candidate record of the latest vote comes back. "max" is the name of the unnamed
            // aggregate column.
            if (protoParams.timestamp == true) {
                //if timestamp protocol has been initiated then get the most recent vote per voter
                encrypted_votes = DatabaseQueries.selectFromTable(
                        conn, "SELECT a.vote_id, a.voter_id, a.ident_num, a.int_z, a.int_c, a.timestamp"
                        + " FROM (SELECT ident_num,  max(timestamp) FROM encrypted_votes GROUP BY ident_num) AS b"
                        + " INNER JOIN encrypted_votes AS a ON b.ident_num = a.ident_num AND max = a.timestamp");
            } else {
                // Without timestamps every stored record is returned, so repeated votes by one
                // voter all appear.
                encrypted_votes = DatabaseQueries.selectAllFromTable(conn, "encrypted_votes");
            }
        } catch (SQLException ex) {
            System.out.println("Problem with a transaction");
            ex.printStackTrace();
        }

        // Null when the query fails.
        return encrypted_votes;
    }

    //  The PublishPublicKey() method publishes the ElGamal public key of the 
    //  protocol. 
    public ElGamalPublicKeyParameters PublishPublicKey() {
        ResultSet public_key = null;
        //it should be Big Integer data
        BigInteger p = null;
        BigInteger g = null;
        BigInteger publicKey = null;

        try {
            public_key = DatabaseQueries.selectAllFromTable(conn, "parameters");
            public_key.next();
            // Only the first row of parameters is used. toBigInteger drops any fractional part of
            // the stored decimals.
            publicKey = public_key.getBigDecimal("public_key").toBigInteger();
            //==================get p parameter ===============
            p = public_key.getBigDecimal("parameter_p").toBigInteger();
            //===============get g parameter=================
            g = public_key.getBigDecimal("parameter_g").toBigInteger();
        } catch (SQLException ex) {
            System.out.println("Problem with a transaction");
            ex.printStackTrace();
        }
        // If the read fails, p, g and the key are still null when they reach these constructors.
        return new ElGamalPublicKeyParameters(publicKey, new ElGamalParameters(p, g));
    }

    //  The PublishResults() method publishes the voting results for the election.
    public ResultSet PublishResults() {
        ResultSet results = null;
        try {
            // Returns one row per tallier entry, paired with its candidate description, or null
            // when the query fails.
            results = DatabaseQueries.selectFromTable(conn, "SELECT candidate_description, candidate_votes "
                    + " FROM tallier, config_candidates "
                    + "WHERE tallier.candidate_id = config_candidates.candidate_id");
        } catch (SQLException ex) {
            System.out.println("Problem with a transaction");
            ex.printStackTrace();
        }
        return results;
    }
}//close class
