package org.lanvodex.components.administrator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.bouncycastle.crypto.params.ElGamalParameters;
import org.bouncycastle.crypto.params.ElGamalPublicKeyParameters;
import org.lanvodex.components.core.keyholder.KeyHolder;
import org.lanvodex.components.core.keyholder.KeyHolderCreator;
import org.lanvodex.components.core.tallier.Tallier;
import org.lanvodex.cryptolib.crypto.Parameters;
import org.lanvodex.database.Database;
import org.lanvodex.database.DatabaseQueries;
import org.lanvodex.util.PropertiesFiles;
import org.lanvodex.util.Validation;

/**
 * Administrative steps run against the central database (the DB_*0 connection keys) and, for
 * registrar activation, also a local one. Each step reports its outcome as a boolean or a numeric
 * code.
 */
public class BasicAdministrationOperations {


    /**
     * Records one PKI interface row that links an EA id to a registration URL. Returns true only
     * when exactly one row is inserted. Returns false when neither PKI flag is set, or on any
     * SQLException.
     */
    public static boolean DefinePKIInterfaces(int ea_id, String ra_url) {
	Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");
	try {
	    //check if PKI is enabled in the security protocol definition. If not - Don't continue
	    ResultSet rs = DatabaseQueries.selectAllFromTable(conn, "config_security_protocol");
	    // Only the first row of config_security_protocol is read. SystemParameterization keeps
	    // that configuration as one row with id 1.
	    rs.next();
	    // Either PKI flag is enough here. The VPN flag plays no part.
	    if (rs.getBoolean("pki_locals_voters") || rs.getBoolean("pki_central_voters")) {
		//QUERY should insert PKI interfaces
		PreparedStatement stm = conn.prepareStatement("INSERT INTO pki_interfaces (ea_id, ra_url) VALUES (?, ?)");
		stm.setInt(1, ea_id);
		stm.setString(2, ra_url);
		int ret = stm.executeUpdate();

		if (ret == 1) {
		    //everything went fine
		    return true;
		} else {
		    //something went wrong
		    return false;
		}
	    } else {
		System.out.println("PKI Security level is not defined");
		return false;
	    }
	} catch (SQLException ex) {
	    System.out.println("Problem with a transaction");
	    ex.printStackTrace();
	    return false;
	}
    }


    /**
     * Imports the catalog file named in config_elections into the central election_catalog. Codes:
     * 0 imported, 1 no file defined, 2 a line names a local EA with no ea_definition row. 3 and 4
     * mean a database failure while the table was empty or non-empty beforehand. 5 means any other
     * exception, such as an unreadable file or a short line.
     */
    public static int CreateCentralElectionCatalog() {
	Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");
	ResultSet rs2 = null;
	int count_rows = 0;
	try {

	    //Look for the file with the catalog and read values
	    ResultSet rs = DatabaseQueries.selectAllFromTable(conn, "config_elections");
	    // The existing catalog is counted before the import, so the SQLException handler can tell
	    // code 3 from code 4.
	    rs2 = DatabaseQueries.selectAllFromTable(conn, "election_catalog");
	    count_rows = DatabaseQueries.countRows(rs2);
	    rs.next();
	    String filename = rs.getString("file_el_catalog");
	    // A null file_el_catalog means no catalog file has been defined, and gives code 1.
	    if (filename != null) {
		BufferedReader br = new BufferedReader(new FileReader(filename));
		List lines = new ArrayList();
		String line = br.readLine();
		while (line != null) {
		    // in our case fields are split with commas.
		    String[] fields = line.split(",");
		    lines.add(fields);
		    line = br.readLine();
		}
		String[][] election_catalog = (String[][]) lines.toArray(new String[lines.size()][]);

		Statement stm = conn.createStatement();
		PreparedStatement localEaQuery = conn.prepareStatement("SELECT * FROM ea_definition WHERE vote_area = ?", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		PreparedStatement insertWithArea = conn.prepareStatement("INSERT INTO election_catalog (ident_number, first_name, last_name, father_name, country, city, email_address, voter_area) VALUES(?, ?, ?, ?, ?, ?, ?, ?)");
		PreparedStatement insertWithoutArea = conn.prepareStatement("INSERT INTO election_catalog (ident_number, first_name, last_name, father_name, country, city, email_address) VALUES(?, ?, ?, ?, ?, ?, ?)");
		// Autocommit is off, so both batches belong to one transaction that ends in COMMIT or
		// rollback.
		conn.setAutoCommit(false);

		for (int i = 0; i < election_catalog.length; i++) {

		    // Only a single space means no area. Any other value, including several spaces, is
		    // looked up as an area code.
		    if (!election_catalog[i][7].equals(" ")) { //voter has a local ea assigned and needs the local ea constraint

			//check if the local ea exists, in order to not throw foreign key violation for local ea
			localEaQuery.setString(1, election_catalog[i][7]);
			ResultSet localea = localEaQuery.executeQuery();

			// The first unknown area returns 2 before any batch is executed, so no catalog row is
			// written.
			if (DatabaseQueries.countRows(localea) == 0) {
			    System.out.println("There is no registration for local EA " + election_catalog[i][7]);
			    return 2;
			}


			// The eight fields bind in column order, ending with voter_area. Any fields after the
			// eighth are ignored.
			for (int j = 0; j < 8; j++) {
			    insertWithArea.setString(j + 1, election_catalog[i][j]);
			}
			insertWithArea.addBatch();
		    } else { //voter does not have a local ea assigned
			for (int j = 0; j < 7; j++) {
			    insertWithoutArea.setString(j + 1, election_catalog[i][j]);
			}
			insertWithoutArea.addBatch();
		    }
		}
		stm.execute("BEGIN;");
		// All rows with an area are sent before all rows without one, whatever their order in the
		// file.
		int[] rows_with_area = insertWithArea.executeBatch();
		int[] rows_without_area = insertWithoutArea.executeBatch();
		// executeBatch returns one entry per queued statement. For example, 60 lines with an area
		// and 40 without give 60 + 40 = 100, which matches a 100-line file.
		if (rows_with_area.length + rows_without_area.length == election_catalog.length) // Problem if this check does not work
		{
		    // commit batch if all commands are successful
		    stm.execute("COMMIT;");
		    return 0; //OK!
		} else {
		    // revert the database to previous condition
		    conn.rollback();
		    if (DatabaseQueries.countRows(rs2) == 0) {
			return 3; //The election_catalog is empty
		    } else {
			return 4; // the election_catalog is not empty and something went wrong with the import of the new catalog
		    }
		}


	    } else {
		System.out.println("Election catalog does not exist");
		return 1; // the election catalog file does not exist
	    }
	} catch (SQLException ex) {
	    System.out.println("Problem with a transaction");
	    ex.printStackTrace();
	    if (count_rows != 0) {
		return 4; // the election_catalog is not empty and something went wrong with the import of the new catalog
	    } else {
		return 3; // the election_catalog is empty 
	    }
	} catch (Exception ex) {
	    return 5; // something went horribly wrong
	}
    }


    // Registration Report: This method checks if the central election catalog has been saved to local, if the value returned is:
    // 0 Local Voters table was successfully updated with the voters that have the same voters_area as the local EA itself
    // 1 Local Voters table is already filled with voters
    // 2 Central Election catalog is empty
    // 3 Copy operation failed, Local Voters table is still empty
    public static int RegistrarActivation() {

	// conn supplies the central catalog, and conn_local receives this EA's voters.
	Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");
	Connection conn_local = Database.connectDatabase("DB_LOCAL_NAME", "DB_LOCAL_USERNAME", "DB_LOCAL_PASSWORD", "DB_LOCAL_HOST");

	try {
	    ResultSet election_catalog = DatabaseQueries.selectAllFromTable(conn_local, "election_catalog");
	    int count_voters = DatabaseQueries.countRows(election_catalog);
	    //check if the electors_catalog already exists at local site
	    if (count_voters != 0) {
		return 1; // election catalog already exists locally
	    }

	    //check if the electors_catalog exists at central site and load the catalog
	    ResultSet cent_election_catalog = DatabaseQueries.selectAllFromTable(conn, "election_catalog");
	    int count_cent_voters = DatabaseQueries.countRows(cent_election_catalog);
	    // An empty central catalog gives code 2 and leaves the local table untouched.
	    if (count_cent_voters == 0) {
		return 2; // election catalog does not exist at the central site
	    } else if (count_voters != 0) {
		//check if already populated with central catalog
		return 0; // the local election catalog is already populated
	    } else {
		//find EA_CODE
		PropertiesFiles pf = new PropertiesFiles();
		Properties properties = pf.ReadProperties("ea.properties");
		// Only central rows whose voter_area equals EA_CODE from ea.properties are copied. If none
		// match, an empty batch runs and 0 is returned.
		String ea_code = properties.getProperty("EA_CODE");
		// Save all voters from Central Voters Table to Local Voters Table(those which voter_area equals to Local EA number)
		//copy this EA's voters from the central catalog into the local one
		PreparedStatement eaVotersQuery = conn.prepareStatement("SELECT * FROM election_catalog WHERE election_catalog.voter_area = ?", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		eaVotersQuery.setString(1, ea_code);
		ResultSet ea_voters = eaVotersQuery.executeQuery();
		int count_ea_voters = DatabaseQueries.countRows(ea_voters);

		//Prepare Statement and Insert Row Batch
		Statement stm = conn_local.createStatement();
		PreparedStatement insertVoter = conn_local.prepareStatement("INSERT INTO election_catalog (ident_number, first_name, last_name, father_name, country, city, email_address, voter_area) VALUES(?, ?, ?, ?, ?, ?, ?, ?)");

		while (ea_voters.next()) {
		    // Every column is trimmed, so a NULL in any copied central column throws a
		    // NullPointerException, which this method does not catch.
		    insertVoter.setString(1, ea_voters.getString("ident_number").trim());
		    insertVoter.setString(2, ea_voters.getString("first_name").trim());
		    insertVoter.setString(3, ea_voters.getString("last_name").trim());
		    insertVoter.setString(4, ea_voters.getString("father_name").trim());
		    insertVoter.setString(5, ea_voters.getString("country").trim());
		    insertVoter.setString(6, ea_voters.getString("city").trim());
		    insertVoter.setString(7, ea_voters.getString("email_address").trim());
		    insertVoter.setString(8, ea_voters.getString("voter_area").trim());
		    insertVoter.addBatch();
		}
		stm.execute("BEGIN;");
		int[] rows_affected = insertVoter.executeBatch();
		// Compares the number of batched inserts with the number of matching central rows counted
		// earlier.
		if (rows_affected.length == count_ea_voters) // Problem if this check does not work
		{
		    // commit batch if all commands are successful
		    stm.execute("COMMIT;");
		    return 0; //OK!
		} else {
		    // revert the database to previous condition
		    conn.rollback();
		    return 3; // something has gone horribly wrong
		}
	    }
	} catch (SQLException ex) {
	    return 3; //something has gone horribly wrong
	}
    }


    /**
     * Suspends Local Election Admin processes
     */
    public static boolean StopElectionProcess() {
	try {
	    //check if date and time have been set
	    int valid_date_time = Validation.validateDateAndTime("tallier");

	    if (valid_date_time == 2) { //suspend the election process
		Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");
		PropertiesFiles pf = new PropertiesFiles();
		Properties properties = pf.ReadProperties("system.properties");
		ResultSet local_eas = DatabaseQueries.selectFromTable(conn, "SELECT * FROM ea_definition WHERE is_local = TRUE");
		int count_local_eas = DatabaseQueries.countRows(local_eas);

		if (count_local_eas > 0) {
		    String[] web_apps_paths = new String[count_local_eas];
		    for (int i = 0; i < web_apps_paths.length; i++) {
			// Paths come from the system.properties keys LOCAL_EA1 to LOCAL_EAn, one per local EA
			// row. For example, 3 local EAs read LOCAL_EA1, LOCAL_EA2 and LOCAL_EA3. A missing key
			// yields null, and new File(null) throws a NullPointerException.
			web_apps_paths[i] = properties.getProperty(new StringBuffer().append("LOCAL_EA").append(i + 1).toString());
		    }
		    for (int i = 0; i < web_apps_paths.length; i++) {
			File file1 = new File(web_apps_paths[i]);
			// The suffix is appended without a separator, so a path ending in app becomes
			// appremoved.
			File file2 = new File(web_apps_paths[i] + "removed");
			// Rename file
			boolean success = file1.renameTo(file2);
			// Stops at the first failed rename. Paths already renamed keep their new names.
			if (!success) {
			    // Oups!
			    System.out.println("File was not successfully renamed");
			    return false;
			}
		    }
		    return true;
		} else if (count_local_eas == 0) { // no local EAs are defined

		    // With no local EA rows, only the LOCAL_EA0 path is renamed.
		    String web_app_path = properties.getProperty("LOCAL_EA0");
		    File file1 = new File(web_app_path);
		    File file2 = new File(web_app_path + "removed");
		    boolean success = file1.renameTo(file2);

		    if (success) {
			return true;
		    } else {
			// Oups!
			System.out.println("File was not successfully renamed");
			return false;
		    }
		} else {
		    return true;
		}
	    } else {
		return false;
	    }
	} catch (SQLException ex) {
	    System.out.println("Problem with a transaction");
	    ex.printStackTrace();
	    return false;
	}
    }


    /**
     * Stops Local Election Admin processes
     */
    public static boolean DropElectionProcess() {
	try {
	    Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");
	    PropertiesFiles pf = new PropertiesFiles();
	    Properties properties = pf.ReadProperties("system.properties");
	    ResultSet local_eas = DatabaseQueries.selectFromTable(conn, "SELECT * FROM ea_definition WHERE is_local = TRUE");
	    int count_local_eas = DatabaseQueries.countRows(local_eas);

	    if (count_local_eas > 0) {
		String[] web_apps_paths = new String[count_local_eas];
		for (int i = 0; i < web_apps_paths.length; i++) {
		    web_apps_paths[i] = properties.getProperty(new StringBuffer().append("LOCAL_EA").append(i + 1).toString());
		}
		for (int i = 0; i < web_apps_paths.length; i++) {
		    File file1 = new File(web_apps_paths[i]);
		    File file2 = new File(web_apps_paths[i] + "removed");
		    // Rename file
		    boolean success = file1.renameTo(file2);
		    if (!success) {
			// Oups!
			System.out.println("File was not successfully renamed");
			return false;
		    }
		}
		return true;
	    } else if (count_local_eas == 0) { // no local EAs are defined
		String web_app_path = properties.getProperty("LOCAL_EA0");
		File file1 = new File(web_app_path);
		File file2 = new File(web_app_path + "removed");
		boolean success = file1.renameTo(file2);

		if (success) {
		    return true;
		} else {
		    // Oups!
		    System.out.println("File was not successfully renamed");
		    return false;
		}
	    } else {
		return true;
	    }
	} catch (SQLException ex) {
	    System.out.println("Problem with a transaction");
	    ex.printStackTrace();
	    return false;
	}
    }


    /**
     * 
     * @return 0 : if tallier runs ok 
     * 1 : if an SQL error occurs 
     * 2 : if tallier has been started more than once (check if tallier table is empty) 
     * 3 : if time for tallier has not arrived 
     * 4 : if no election dates have been defined yet
     */
    public static int startTallier() {
	ResultSet tallier_rs = null;
	Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");
	int valid_date_time = -1;
	try {
	    // A NullPointerException from the date check is taken to mean no election dates exist, and
	    // gives code 4.
	    valid_date_time = Validation.validateDateAndTime("tallier");
	} catch (NullPointerException ex) {
	    return 4;
	}
	int tallier_rows = 0;
	if (valid_date_time == 2) {
	    try {
		tallier_rs = DatabaseQueries.selectAllFromTable(conn, "tallier");
		tallier_rows = DatabaseQueries.countRows(tallier_rs);
	    } catch (SQLException e) {
		return 1; // An SQL error occurred
	    }
	    // An empty tallier table is the guard against running twice; any existing row gives code
	    // 2.
	    if (tallier_rows == 0) {
		//new Tallier tallier object
		Tallier tallier = new Tallier();
		// Steps run in this order: homomorphic sum, publication of the encrypted results,
		// decryption by the key holders, and finally result computation. A null from the key
		// holders is reported as code 1.
		tallier.homomorphicAdd();
		try {
		    tallier.publishEncryptedResults();
		} catch (SQLException ex) {
		    ex.printStackTrace();
		    return 1; // An SQL error occurred
		}
		BigInteger[][] decrypted = KeyHolder.sendDecryptedResultToTallier();
		if (decrypted == null) {
		    return 1; // An SQL error occurred
		}
		tallier.computeResults(decrypted);

		return 0; // successful run
	    } else {
		return 2; // tallier has been started more than once
	    }

	} else {
	    return 3; // time for tallier has not arrived
	}

    }


    //Return codes of activateKeyholders
    //1 Keyholders are activated
    //2 Keyholders are already activated
    //3 An SQL exception occured while activating Keyholders
    /**
     * 
     * @return 1 : if everything runs ok (Key Holders activated successfully) 
     * 2 : if Key Holder keys have already been stored in the DB 
     * 3 : if an SQL error occurs
     */
    public static int activateKeyholders() {

	ResultSet keyholders = null;
	Connection conn = null;
	ResultSet keyholders_keys = null;
	int count = 0;
	KeyHolder[] keyholderArray = null;
	ElGamalParameters params = null;
	int key_length = 0;


	try {
	    conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");
	    keyholders_keys = DatabaseQueries.selectAllFromTable(conn, "keyholders_keys");
	    count = DatabaseQueries.countRows(keyholders_keys);
	    ResultSet config_security_protocol = DatabaseQueries.selectAllFromTable(conn, "config_security_protocol");
	    config_security_protocol.next();
	    // The size passed to Parameters is the key_length column of the single
	    // config_security_protocol row.
	    key_length = config_security_protocol.getInt("key_length");

	} catch (SQLException e) {
	    return 3; // SQL error
	}

	// Any row in keyholders_keys counts as already activated and gives code 2.
	if (count == 0) { // not yet active

	    //Generate the el gamal parameters to be used by the keyholder instances
	    Parameters prm = new Parameters(key_length);
	    params = prm.generateElGamalParameters();

	    KeyHolderCreator khCreator = new KeyHolderCreator();

	    // The running key starts with y = 1. It passes through computePartPublicKey of every key
	    // holder in row order, and its final y is stored as public_key.
	    ElGamalPublicKeyParameters h = new ElGamalPublicKeyParameters(BigInteger.ONE, params);

	    try {
		keyholders = DatabaseQueries.selectAllFromTable(conn, "keyholders");
		keyholderArray = new KeyHolder[DatabaseQueries.countRows(keyholders)];

		//Iterate over all keyholders and create a new keyholder instance for each one
		while (keyholders.next()) {
		    // getRow() is 1-based, so row 1 fills slot 0 of the array sized by the keyholders
		    // count.
		    keyholderArray[keyholders.getRow() - 1] = khCreator.createKeyHolder(keyholders.getInt("kh_id"), params);
		    //Compute partial public key
		    h = keyholderArray[keyholders.getRow() - 1].computePartPublicKey(h);
		}
		Statement stm = conn.createStatement();
		// p, g and the final y are appended as BigInteger decimal strings.
		String sqlText = new StringBuffer().append("INSERT INTO parameters (parameter_p, parameter_g, public_key) VALUES ('").append(params.getP()).append("', '").append(params.getG()).append("','").append(h.getY()).append("')").toString();
		stm.execute(sqlText);

		return 1; // public key computed and stored
	    } catch (SQLException e) {
		return 3; // SQL error
	    }


	} else {
	    return 2; // keys already stored
	}


    }

}
