package org.lanvodex.components.administrator;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;

import org.lanvodex.database.Database;
import org.lanvodex.database.DatabaseQueries;

/* The SystemParameterization class provides a series of methods to define 
   the voting environment and protocol properties. In particular, the class
   offers methods for the following functions: 
   1) Defining election start-stop date & time
   2) Defining the election process
   3) Defining the electoral catalog used for election participation
   4) Defining the valid votes per voter
   5) Defining protocol parameters
   6) Defining the protocol security level   
   In the context of every method, the correct operation of the system is 
   guaranteed given that valid inputs are defined. */

public class SystemParameterization {

    //  The escapeSql() method doubles single quotes so that text values can be
    //  embedded in SQL string literals.
    private static String escapeSql(String value) {
        // For example, O'Brien becomes O''Brien. A null stays null, and StringBuffer.append then
        // writes the four letters null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    //  The DefineStartStopElection() method configures the election start-
    //  stop date and time. 
    //  Input: Accepts as input four parameters defining: election starting
    //         date, election stopping date, election starting time, election
    //         stopping time.    
    public static boolean DefineStartStopElection(Date starting_date, Date stopping_date, Time starting_time, Time stopping_time) {
        Statement stm = null;
        Connection conn = null;
        String query = null;
        // define parameters for DB connectivity using the Database class
        conn = Database.connectDatabase(
                "DB_NAME0",
                "DB_USERNAME0",
                "DB_PASSWORD0",
                "DB_HOST0");
        try {
            stm = conn.createStatement();
            // check whether a configuration row exists. depending on whether
            // it exists or not, the SQL query varies
            int conf_el_count = DatabaseQueries.countRows(DatabaseQueries.selectAllFromTable(conn, "config_elections"));
            if (conf_el_count == 1) {
                // Date and Time print as yyyy-mm-dd and hh:mm:ss and are embedded as quoted
                // literals.
                query = new StringBuffer().append("UPDATE config_elections ").append
                        ("SET starting_date = '").append(starting_date).append
                        ("', stopping_date = '").append(stopping_date).append
                        ("', starting_time = '").append(starting_time).append
                        ("', stopping_time = '").append(stopping_time).append
                        ("'  WHERE config_el_id = 1").toString();
            } else if (conf_el_count == 0) {
                query = new StringBuffer().append("INSERT INTO config_elections ").append
                        ("(starting_date, stopping_date, starting_time, stopping_time) ").append
                        ("VALUES ('").append(starting_date).append("', '").append
                        (stopping_date).append("', '").append(starting_time).append("', '").append
                        (stopping_time).append("')").toString();
            }
            // update table
            int ret = stm.executeUpdate(query);
            // UPDATE targets config_el_id 1, so a single row with any other id updates nothing and
            // the method returns false.
            if (ret != 1) {
                return false;
            } else {
                return true;
            }
        } catch (SQLException ex) {
            System.out.println("Problem with a transaction");
            ex.printStackTrace();
            return false;
        } finally {
            // The connection is closed on every path, including the early returns.
            Database.close(conn);
        }
    }

    //  The DefineElectionProcess() method defines the voting process 
    //  characteristics, like the valid ballots and candidates to be 
    //  voted for.
    //  Input: Accepts as input several election process characteristics:
    //         ballot description, candidate num, whether white votes are
    //         allowed, whether invalid votes are allowed, vote area, candidate
    //         descriptions, candidate m values. 
    public static boolean DefineElectionProcess(String ballot_description, int candidate_num, boolean is_white, boolean is_invalid, String vote_area, String[] candidate_description, int[] candidate_m) {
        boolean stored = true;
        Statement stm = null;
        Connection conn = null;
        conn = Database.connectDatabase(
                "DB_NAME0",
                "DB_USERNAME0",
                "DB_PASSWORD0",
                "DB_HOST0");
        int ballot_id = -1;
        ResultSet seq = null;
        try {
            stm = conn.createStatement();
            // get ballot_id    
            seq = stm.executeQuery("SELECT max(ballot_id) FROM config_ballots");
            seq.next();
            ballot_id = (seq.getInt(1)) + 1;
            // Autocommit is off, so the ballot row and its candidate rows commit or roll back
            // together.
            conn.setAutoCommit(false);
            // depending on whether the election is local or central a different 
            // SQL query is formulated and executed
            if (vote_area == null) {
                stm.addBatch(
                        new StringBuffer().append("INSERT INTO config_ballots (ballot_id, ballot_description, candidate_num, is_white, is_invalid) ").append
                        ("VALUES ('").append(ballot_id).append("','").append
                        (escapeSql(ballot_description)).append("','").append(candidate_num).append("','").append
                        (is_white).append("','").append(is_invalid).append("')").toString());
            } else {
                stm.addBatch(
                        new StringBuffer().append("INSERT INTO config_ballots (ballot_id, ballot_description, candidate_num, is_white, is_invalid, vote_area) ").append
                        ("VALUES ('").append(ballot_id).append("','").append(escapeSql(ballot_description)).append
                        ("','").append(candidate_num).append("','").append(is_white).append
                        ("','").append(is_invalid).append("', '").append(escapeSql(vote_area)).append("')").toString());
            }

            // candidate_description and candidate_m need at least candidate_num entries; any extra
            // entries are ignored. Shorter arrays throw ArrayIndexOutOfBoundsException, which is
            // not caught here.
            for (int i = 0; i < candidate_num; i++) {
                stm.addBatch(
                        new StringBuffer().append("INSERT INTO config_candidates (ballot_id, candidate_description, candidate_m) ").append
                        ("VALUES ('").append(ballot_id).append("','").append(escapeSql(candidate_description[i])).append
                        ("','").append(candidate_m[i]).append("')").toString());
            }
            stm.execute("BEGIN;");
            int rows_affected[] = stm.executeBatch();
            // The batch holds one ballot plus one statement per candidate; for example, 3
            // candidates give 4 statements.
            if (rows_affected.length == (candidate_num + 1)) {
                stm.execute("COMMIT;");
            } else {
                conn.rollback();
                stored = false;
            }

        } catch (SQLException ex) {
            System.out.println("Problem with a transaction");
            ex.printStackTrace();
            stored = false;
        } finally {
            Database.close(conn);
        }

        return stored;
    }

    //  The DefineElectionParticipation() method defines the electoral catalog
    //  used for election participation. 
    //  Input: Accepts as input the electoral catalog file.
    public static boolean DefineElectionParticipation(String file_el_catalog) {
        Statement stm = null;
        Connection conn = null;
        conn = Database.connectDatabase(
                "DB_NAME0",
                "DB_USERNAME0",
                "DB_PASSWORD0",
                "DB_HOST0");
        String query = null;
        try {
            stm = conn.createStatement();
            // check whether restrictions have been defined. depending on whether
            // restrictions have been defined, the SQL query formulated varies.
            int conf_el_count = DatabaseQueries.countRows(DatabaseQueries.selectAllFromTable(conn, "config_elections"));
            if (conf_el_count == 1) {
                query = new StringBuffer().append("UPDATE config_elections ").append
                        ("SET file_el_catalog = '").append(escapeSql(file_el_catalog)).append("' WHERE config_el_id = 1").toString();
            } else if (conf_el_count == 0) {
                query = new StringBuffer().append("INSERT INTO config_elections ").append
                        ("(file_el_catalog) ").append
                        ("VALUES ('").append(escapeSql(file_el_catalog)).append("')").toString();
            }
            // execute query
            System.out.println(query);
            int ret = stm.executeUpdate(query);

            if (ret != 1) {
                return false;
            } else {
                return true;
            }

        } catch (SQLException ex) {
            System.out.println("Problem with a transaction");
            ex.printStackTrace();
            return false;
        } finally {
            Database.close(conn);
        }
    }

    //  The DefineValidVotes() method defines the valid votes that a voter 
    //  is allowed to cast during the voting process. 
    //  Input: Accepts as input two flags defining whether a voter is allowed  
    //         to cast one vote and whether a voter is allowed to cast many 
    //         votes. 
    public static boolean DefineValidVotes(boolean one_vote, boolean many_votes) {
        Statement stm = null;
        Connection conn = null;
        conn = Database.connectDatabase(
                "DB_NAME0",
                "DB_USERNAME0",
                "DB_PASSWORD0",
                "DB_HOST0");
        String query = null;
        try {
            stm = conn.createStatement();
            // check whether restrictions have been defined. depending on whether
            // restrictions have been defined, the SQL query formulated varies.
            int conf_el_count = DatabaseQueries.countRows(DatabaseQueries.selectAllFromTable(conn, "config_elections"));
            if (conf_el_count == 1) {
                query = new StringBuffer().append("UPDATE config_elections ").append
                        ("SET one_vote = '").append(one_vote).append("', many_votes = '").append
                        (many_votes).append("' WHERE config_el_id = 1").toString();
            } else if (conf_el_count == 0) {
                query = new StringBuffer().append("INSERT INTO config_elections ").append
                        ("(one_vote, many_votes) ").append
                        ("VALUES ('").append(one_vote).append("','").append(many_votes).append("')").toString();
            }

            // execute query
            int ret = stm.executeUpdate(query);

            if (ret != 1) {
                return false;
            } else {
                return true;
            }

        } catch (SQLException ex) {
            System.out.println("Problem with a transaction");
            ex.printStackTrace();
            return false;
        } finally {
            Database.close(conn);
        }
    }

    //  The DefineProtocolParameters() method configures different protocol
    //  parameters.
    //  Input: Accepts as input parameters defining specific protocol characteristics: 
    //         whether zkp protocol is active, whether signatures protocol is active,        
    //         whether timestamps protocol is active, the length of encryption key,
    //         the threshold. 
    public static boolean DefineProtocolParameters(boolean zkp_protocol, boolean signatures_protocol, boolean timestamps_protocol, int key_length, int threshold) {
        Statement stm = null;
        Connection conn = null;
        conn = Database.connectDatabase(
                "DB_NAME0",
                "DB_USERNAME0",
                "DB_PASSWORD0",
                "DB_HOST0");
        String query = null;
        try {
            stm = conn.createStatement();
            // check whether restrictions have been defined. depending on whether
            // restrictions have been defined, the SQL query formulated varies.
            int conf_sec_proto_count = DatabaseQueries.countRows(DatabaseQueries.selectAllFromTable(conn, "config_security_protocol"));
            if (conf_sec_proto_count == 1) {
                query = new StringBuffer().append("UPDATE config_security_protocol ").append
                        ("SET zkp_protocol = '").append(zkp_protocol).append("' ").append
                        (", signatures_protocol = '").append(signatures_protocol).append("', ").append
                        ("timestamps_protocol = '").append(timestamps_protocol).append("', ").append
                        ("key_length = ").append(key_length).append(", threshold = ").append(threshold).append(" WHERE config_sec_pr_id = 1").toString();
            } else if (conf_sec_proto_count == 0) {
                query = new StringBuffer().append("INSERT INTO config_security_protocol ").append
                        ("(zkp_protocol, signatures_protocol, timestamps_protocol, key_length, threshold) ").append
                        ("VALUES ('").append(zkp_protocol).append("', '").append(signatures_protocol).append("','").append
                        (timestamps_protocol).append("', '").append(key_length).append("','").append(threshold).append("')").toString();
            }

            System.out.println(query);
            // execute query
            int ret = stm.executeUpdate(query);

            if (ret != 1) {
                return false;
            } else {
                return true;
            }

        } catch (SQLException ex) {
            // Only a message is printed here, without the stack trace.
            System.out.println("Problem with a transaction");
            return false;
        } finally {
            Database.close(conn);
        }
    }

    //  The DefineSecurityLevel() method defines the security level of the protocol. 
    //  Input: Accepts as input flags defining whether a PKI between the central
    //         authority and the voters, a PKI between the local authorities and  
    //         the voters, and a VPN between the central and local authorities are used. 
    public static boolean DefineSecurityLevel(boolean pki_central_voters, boolean pki_locals_voters, boolean vpn_central_locals) {
        Statement stm = null;
        Connection conn = null;
        conn = Database.connectDatabase(
                "DB_NAME0",
                "DB_USERNAME0",
                "DB_PASSWORD0",
                "DB_HOST0");
        String query = null;
        try {
            stm = conn.createStatement();
            // check whether restrictions have been defined. depending on whether
            // restrictions have been defined, the SQL query formulated varies.
            int conf_sec_proto_count = DatabaseQueries.countRows(DatabaseQueries.selectAllFromTable(conn, "config_security_protocol"));
            if (conf_sec_proto_count == 1) {
                // The UPDATE writes the flags as bare true or false. The INSERT below writes them
                // as quoted text.
                query = new StringBuffer().append("UPDATE config_security_protocol ").append
                        ("SET pki_central_voters = ").append(pki_central_voters).append(", ").append
                        ("pki_locals_voters = ").append(pki_locals_voters).append(", ").append
                        ("vpn_central_locals = ").append(vpn_central_locals).append(" ").append
                        (" WHERE config_sec_pr_id = 1").toString();
            } else if (conf_sec_proto_count == 0) {
                query = new StringBuffer().append("INSERT INTO config_security_protocol ").append
                        ("(pki_central_voters, pki_locals_voters, vpn_central_locals) ").append
                        ("VALUES ('").append(pki_central_voters).append("', '").append(pki_locals_voters).append("','").append
                        (vpn_central_locals).append("')").toString();
            }

            // execute query
            int ret = stm.executeUpdate(query);

            if (ret != 1) {
                return false;
            } else {
                return true;
            }

        } catch (SQLException ex) {
            System.out.println("Problem with a transaction");
            return false;
        } finally {
            Database.close(conn);
        }
    }
}
