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

public class BasicAdministrationOperations {

	public static boolean DefinePKIInterfaces(int ea_id, String ra_url){
		Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");		
		try {
			ResultSet rs = DatabaseQueries.selectAllFromTable(conn, "config_security_protocol");
			rs.next();
			if (rs.getBoolean("pki_locals_voters") || rs.getBoolean("pki_central_voters")) {
				//QUERY should insert PKI interfaces
				String query = "INSERT INTO pki_interfaces (ea_id, ra_url) "+"VALUES"+"(?, ?) "+"WHERE config_el_id = 1";
				PreparedStatement stm = conn.prepareStatement(query);
				stm.setInt(1, ea_id);
				stm.setString(2, ra_url);
				int ret = stm.executeUpdate();
				if (ret == 1) return true;
				else         return false;
			}
			else {
				System.out.println("PKI Security level is not defined");
				return false;
			}
		} catch (SQLException ex) {         
			System.out.println("Problem with a transaction");
			ex.printStackTrace();
			return false;
		}
	}

	public static int CreateCentralElectionCatalog(){
		Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");		
		ResultSet rs2 = null;
		int count_rows = 0;
		try {
			ResultSet rs = DatabaseQueries.selectAllFromTable(conn, "config_elections");
			rs2 = DatabaseQueries.selectAllFromTable(conn, "election_catalog");
			count_rows = DatabaseQueries.countRows(rs2);
			rs.next();
			String filename = rs.getString("file_el_catalog");
			if (filename==null) {
				System.out.println("Election catalog does not exist");
				return 1;
			}
			BufferedReader br = new BufferedReader(new FileReader(filename));

			List lines = new ArrayList();
		    String line;
		    while ((line = br.readLine()) != null)
		    {
			  // in our case fields are split with commas.
			  String[] fields = line.split(",");

		      lines.add(fields);
		    }
			String[][] election_catalog = (String[][]) lines.toArray(new String[lines.size()][]);
			Statement stm = conn.createStatement();
			PreparedStatement stm_with_area = conn.prepareStatement("INSERT INTO election_catalog (ident_number, first_name, last_name, father_name, country, city, email_address, voter_area) "+
					"VALUES"+
					"(?,?,?,?,?,?,?,?)");
			PreparedStatement stm_without_area = conn.prepareStatement("INSERT INTO election_catalog (ident_number, first_name, last_name, father_name, country, city, email_address) "+
					"VALUES"+
					"(?,?,?,?,?,?,?)");
			
			PreparedStatement stm_ea_area = conn.prepareStatement("SELECT * FROM ea_definition WHERE vote_area = ?",
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			
			conn.setAutoCommit(false);
			for (int i = 0; i < election_catalog.length; i++) if (!election_catalog[i][7].equals(" ")){
				stm_ea_area.setString(1, election_catalog[i][7]);
				ResultSet localea = stm_ea_area.executeQuery();
				if (DatabaseQueries.countRows(localea) == 0) {
				System.out.println("There is no registration for local EA "+election_catalog[i][7]);
					return 2;
				}

				for (int j = 0; j < 8; j++) stm_with_area.setString(j + 1, election_catalog[i][j]);
				stm_with_area.addBatch();
			}
			else {
				for (int j = 0; j < 7; j++) stm_without_area.setString(j + 1, election_catalog[i][j]);
				stm_without_area.addBatch();
			}
	
			stm.execute("BEGIN;");
			int [] rows_affected_with_area = stm_with_area.executeBatch();
			int [] rows_affected_without_area = stm_without_area.executeBatch();
			if (rows_affected_with_area.length + rows_affected_without_area.length == election_catalog.length) {
			// commit batch if all commands are successful
				stm.execute("COMMIT;");
				return 0;
			} else {
			// revert the database to previous condition
				conn.rollback();
				if (DatabaseQueries.countRows(rs2) == 0) return 3;
				else return 4;
			}
		} catch (SQLException ex) {
			System.out.println("Problem with a transaction");
			ex.printStackTrace();
			if(count_rows!=0) return 4;
			else              return 3;
		} catch (Exception ex) {
			return 5;
		}
	}
	
	// Registration Report: This method checks if the central election catalog has been saved to local, if the value returned is:
	// 0 Local Voters table was successfully updated with the voters that have the same voters_area as the local EA itself
	// 1 Local Voters table is already filled with voters
	// 2 Central Election catalog is empty
	// 3 Copy operation failed, Local Voters table is still empty
	public static int RegistrarActivation(){
		Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");
		Connection conn_local = Database.connectDatabase("DB_LOCAL_NAME", "DB_LOCAL_USERNAME", "DB_LOCAL_PASSWORD", "DB_LOCAL_HOST");
		try {
			//Check if Local Voters Table is already filled
			ResultSet election_catalog = DatabaseQueries.selectAllFromTable(conn_local, "election_catalog");
			int count_voters = DatabaseQueries.countRows(election_catalog);
			if(count_voters!=0) return 1; 
			//Check if Central Voters Table is empty
			ResultSet cent_election_catalog = DatabaseQueries.selectAllFromTable(conn, "election_catalog");
			int count_cent_voters = DatabaseQueries.countRows(cent_election_catalog);
			if(count_cent_voters == 0) return 2;
			// Save all voters from Central Voters Table to Local Voters Table(those which voter_area equals to Local EA number)
			if(count_voters!=0) return 0; //the table has been transfered
			//Read EA Code from .properties
			PropertiesFiles pf = new PropertiesFiles();
			Properties properties = pf.ReadProperties("ea.properties");
			String ea_code = properties.getProperty("EA_CODE");
			ResultSet ea_voters = DatabaseQueries.selectFromTable(conn, "SELECT * FROM election_catalog WHERE election_catalog.voter_area ='"+ea_code+"'");
			int count_ea_voters = DatabaseQueries.countRows(ea_voters);
			
			//Prepare Statement and Insert Row Batch
			Statement stm = conn_local.createStatement();
			PreparedStatement stm_insert = conn_local.prepareStatement("INSERT INTO election_catalog (ident_number, first_name, last_name, father_name, country, city, email_address, voter_area) "+
				"VALUES"+
				"(?,?,?,?,?,?,?,?)");
			while (ea_voters.next()){
				stm_insert.setString(1, ea_voters.getString("ident_number").trim());
				stm_insert.setString(2, ea_voters.getString("first_name").trim());
				stm_insert.setString(3, ea_voters.getString("last_name").trim());
				stm_insert.setString(4, ea_voters.getString("father_name").trim());
				stm_insert.setString(5, ea_voters.getString("country").trim());
				stm_insert.setString(6, ea_voters.getString("city").trim());
				stm_insert.setString(7, ea_voters.getString("email_address").trim());
				stm_insert.setString(8, ea_voters.getString("voter_area").trim());
				stm_insert.addBatch();
			}
			
			stm.execute("BEGIN;");
			int [] rows_affected = stm_insert.executeBatch();
			if (rows_affected.length == count_ea_voters) {
			// commit batch if all commands are successful
				stm.execute("COMMIT;");
				return 0;
			} else {
				conn.rollback();
				return 3;
			}
			
		} catch (SQLException ex) {         
			return 3;
		}
	}
	
	
	public static boolean StopElectionProcess(){
		try {
			int valid_date_time = Validation.validateDateAndTime("tallier");
			if (valid_date_time!=2) return false;
			
			Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");
			
			PropertiesFiles pf = new PropertiesFiles();
			Properties properties1 = pf.ReadProperties("ea.properties");
			Properties properties2 = pf.ReadProperties("system.properties");
			ResultSet local_eas = DatabaseQueries.selectFromTable(conn, "SELECT * FROM ea_definition WHERE is_local = TRUE");
			DatabaseQueries.countRows(local_eas);
			String ea_code = properties1.getProperty("EA_CODE");
			String web_app_path = properties2.getProperty("LOCAL_EA" + ea_code);
			File file1 = new File(web_app_path);
			File file2 = new File(web_app_path + "removed");
	
			// Rename file
			boolean success = file1.renameTo(file2);
	
			if (success) return true;
			else {
				System.out.println("File was not successfully renamed");
				return false;
			}
		} catch (SQLException ex) {         
			System.out.println("Problem with a transaction");
			ex.printStackTrace();
			return false;
		}
	}
	
	public static boolean DropElectionProcess(){
		try {
			Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");
			
			PropertiesFiles pf = new PropertiesFiles();
			Properties properties1 = pf.ReadProperties("ea.properties");
			Properties properties2 = pf.ReadProperties("system.properties");
			ResultSet local_eas = DatabaseQueries.selectFromTable(conn, "SELECT * FROM ea_definition WHERE is_local = TRUE");
			DatabaseQueries.countRows(local_eas);
			String ea_code = properties1.getProperty("EA_CODE");
			String web_app_path = properties2.getProperty("LOCAL_EA" + ea_code);
			File file1 = new File(web_app_path);
			File file2 = new File(web_app_path + "removed");
	
			// Rename file
			boolean success = file1.renameTo(file2);
	
			if (success) return true;
			else {
				System.out.println("File was not successfully renamed");
				return false;
			}
		} catch (SQLException ex) {         
			System.out.println("Problem with a transaction");
			ex.printStackTrace();
			return false;
		}
	}
	
	
	
	//Return codes of activateKeyholders
	//1 Keyholders are activated
	//2 Keyholders are already activated
	//3 An SQL exception occured while activating Keyholders
	public static int activateKeyholders(){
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
			key_length = config_security_protocol.getInt("key_length");
			
		} catch (SQLException e) {
			return 3;
		}
		
		if (count==0) {
			//Generate the el gamal parameters to be used by the keyholder instances
			Parameters prm = new Parameters(key_length);
			params = prm.generateElGamalParameters();
			KeyHolderCreator khCreator = new KeyHolderCreator();
			
			ElGamalPublicKeyParameters h = new ElGamalPublicKeyParameters(BigInteger.ONE, params);
			try {
				keyholders = DatabaseQueries.selectAllFromTable(conn, "keyholders");
				keyholderArray = new KeyHolder[DatabaseQueries.countRows(keyholders)];
				//Iterate over all keyholders and create a new keyholder instance for each one
				while (keyholders.next()){
					keyholderArray[keyholders.getRow() - 1] = khCreator.createKeyHolder(keyholders.getInt("kh_id"), params);
					//Compute partial public key
					h = keyholderArray[keyholders.getRow() - 1].computePartPublicKey(h);
				}
				Statement stm = conn.createStatement();
				String sqlText =	"INSERT INTO parameters "+
				"(parameter_p, parameter_g, public_key) "+
				"VALUES"+
				" ('"+params.getP()+"', '"+params.getG()+"','"+h.getY()+"')";
				stm.execute(sqlText);
				return 1;
			} catch (SQLException e) {
				return 3;
			}
		} else return 2;
	}

	
	public static int startTallier(){
		ResultSet tallier_rs = null;
		Connection conn = Database.connectDatabase("DB_LOCAL_NAME", "DB_LOCAL_USERNAME", "DB_LOCAL_PASSWORD", "DB_LOCAL_HOST");
		int valid_date_time = -1;
		try {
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
				return 1;
			}
			if (tallier_rows == 0) {
				//new Tallier tallier object
				Tallier tallier = new Tallier();
				tallier.homomorphicAdd();
				tallier.publishEncryptedResults();
				BigInteger[][] decrypted = KeyHolder.sendDecryptedResultToTallier();
				tallier.computeResults(decrypted);
				return 0;
			} else { 
				return 2;
			}
		} else if (valid_date_time == 3) {
			return 3;
		} else return 3;
	}
	
}
