/*
 * Records election authorities (rows of ea_definition) and keyholders in the central database and
 * counts the EAs flagged as local. The public DefineCentralEA and DefineLocalEA overloads forward
 * their arguments unchanged to one of four private DefineEA overloads, chosen by whether vote_area
 * and description are supplied. Each DefineEA opens its own connection, may reject a central
 * definition, then inserts one row and reports success only when exactly one row changed. SQL
 * errors are printed and turned into false, or -1 for the count.
 */
package org.lanvodex.components.administrator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.lanvodex.database.Database;
import org.lanvodex.database.DatabaseQueries;

public class SystemInitialization {


    /**
     * The method name does not set the row's role; the is_central and is_local arguments alone
     * decide the stored flags and whether the central-EA check runs.
     */
    public static boolean DefineCentralEA(String computer_name, String machine_ip, String url, String vote_area, boolean is_central, boolean is_local, String description) {

	return DefineEA(computer_name, machine_ip, url, vote_area, is_central, is_local, description);
    }


    public static boolean DefineCentralEA(String computer_name, String machine_ip, String url, String vote_area, boolean is_central, boolean is_local) {

	return DefineEA(computer_name, machine_ip, url, vote_area, is_central, is_local);
    }


    /**
     * With no vote_area argument, the chosen DefineEA leaves that column out of the INSERT
     * entirely.
     */
    public static boolean DefineCentralEA(String computer_name, String machine_ip, String url, boolean is_central, boolean is_local, String description) {
	return DefineEA(computer_name, machine_ip, url, is_central, is_local, description);
    }


    public static boolean DefineCentralEA(String computer_name, String machine_ip, String url, boolean is_central, boolean is_local) {
	return DefineEA(computer_name, machine_ip, url, is_central, is_local);
    }


    /**
     * Routes to the same DefineEA overloads as DefineCentralEA with identical arguments, so the
     * two families behave the same for the same flag values.
     */
    public static boolean DefineLocalEA(String computer_name, String machine_ip, String url, String vote_area, boolean is_central, boolean is_local, String description) {
	return DefineEA(computer_name, machine_ip, url, vote_area, is_central, is_local, description);
    }


    public static boolean DefineLocalEA(String computer_name, String machine_ip, String url, String vote_area, boolean is_central, boolean is_local) {
	return DefineEA(computer_name, machine_ip, url, vote_area, is_central, is_local);
    }


    public static boolean DefineLocalEA(String computer_name, String machine_ip, String url, boolean is_central, boolean is_local, String description) {
	return DefineEA(computer_name, machine_ip, url, is_central, is_local, description);
    }


    public static boolean DefineLocalEA(String computer_name, String machine_ip, String url, boolean is_central, boolean is_local) {
	return DefineEA(computer_name, machine_ip, url, is_central, is_local);
    }


    /**
     * @return TRUE if the definition was carried out successfully
     */
    private static boolean DefineEA(String computer_name, String machine_ip, String url, String vote_area, boolean is_central, boolean is_local, String description) {
	// try-with-resources closes the connection on every exit, including the early false return and
	// the catch path.
	try (Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0")) {

	    // The existing-central lookup runs only when the new row is itself central; local-only
	    // rows skip it.
	    if (is_central == true) {
		ResultSet central_ea = DatabaseQueries.selectFromTable(conn, "SELECT * FROM ea_definition WHERE is_central = TRUE");
		int count_central_ea = DatabaseQueries.countRows(central_ea);
		// Only a count of exactly one blocks the insert; for example, with one central row already
		// stored, a second central definition returns false before anything is written.
		if (count_central_ea == 1) {
		    //there is already a central EA
		    return false;
		}
	    }

	    // Placeholder positions 1 to 7 follow the column list order, so adding a column means
	    // renumbering every setter below.
	    PreparedStatement stm = conn.prepareStatement("INSERT INTO ea_definition (computer_name, machine_ip, url, vote_area, is_central, is_local, description) VALUES (?, ?, ?, ?, ?, ?, ?)");
	    stm.setString(1, computer_name);
	    stm.setString(2, machine_ip);
	    stm.setString(3, url);
	    stm.setString(4, vote_area);
	    stm.setBoolean(5, is_central);
	    stm.setBoolean(6, is_local);
	    stm.setString(7, description);

	    int ret = stm.executeUpdate();

	    // executeUpdate reports the number of rows changed; any value other than 1 is treated as
	    // failure.
	    if (ret == 1) {
		//everything went fine
		return true;
	    } else {
		//something went wrong
		return false;
	    }

	} catch (SQLException ex) {
	    // The exception is printed and swallowed, so callers see only false and cannot tell an SQL
	    // error from a rejected central EA.
	    System.out.println("Problem with a transaction");
	    ex.printStackTrace();
	    //something went wrong
	    return false;

	}
    }


    /**
     * @return TRUE if the definition was carried out successfully
     */
    private static boolean DefineEA(String computer_name, String machine_ip, String url, boolean is_central, boolean is_local, String description) {
	try (Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0")) {

	    if (is_central == true) {
		ResultSet central_ea = DatabaseQueries.selectFromTable(conn, "SELECT * FROM ea_definition WHERE is_central = TRUE");
		int count_central_ea = DatabaseQueries.countRows(central_ea);
		if (count_central_ea == 1) {
		    //there is already a central EA
		    return false;
		}
	    }

	    // This variant has no vote_area column, so booleans shift to positions 4 and 5 and
	    // description to 6.
	    PreparedStatement stm = conn.prepareStatement("INSERT INTO ea_definition (computer_name, machine_ip, url, is_central, is_local, description) VALUES (?, ?, ?, ?, ?, ?)");
	    stm.setString(1, computer_name);
	    stm.setString(2, machine_ip);
	    stm.setString(3, url);
	    stm.setBoolean(4, is_central);
	    stm.setBoolean(5, is_local);
	    stm.setString(6, description);

	    int ret = stm.executeUpdate();

	    if (ret == 1) {
		//everything went fine
		return true;
	    } else {
		//something went wrong
		return false;
	    }

	} catch (SQLException ex) {
	    System.out.println("Problem with a transaction");
	    ex.printStackTrace();
	    //something went wrong
	    return false;

	}
    }


    /**
     * The smallest variant: only name, address, url and the two flags are written.
     */
    private static boolean DefineEA(String computer_name, String machine_ip, String url, boolean is_central, boolean is_local) {
	try (Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0")) {

	    if (is_central == true) {
		ResultSet central_ea = DatabaseQueries.selectFromTable(conn, "SELECT * FROM ea_definition WHERE is_central = TRUE");
		int count_central_ea = DatabaseQueries.countRows(central_ea);
		if (count_central_ea == 1) {
		    //there is already a central EA
		    return false;
		}
	    }

	    PreparedStatement stm = conn.prepareStatement("INSERT INTO ea_definition (computer_name, machine_ip, url, is_central, is_local) VALUES (?, ?, ?, ?, ?)");
	    stm.setString(1, computer_name);
	    stm.setString(2, machine_ip);
	    stm.setString(3, url);
	    stm.setBoolean(4, is_central);
	    stm.setBoolean(5, is_local);

	    int ret = stm.executeUpdate();

	    if (ret == 1) {
		//everything went fine
		return true;
	    } else {
		//something went wrong
		return false;
	    }

	} catch (SQLException ex) {
	    System.out.println("Problem with a transaction");
	    ex.printStackTrace();
	    //something went wrong
	    return false;

	}
    }


    private static boolean DefineEA(String computer_name, String machine_ip, String url, String vote_area, boolean is_central, boolean is_local) {
	try (Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0")) {

	    if (is_central == true) {
		ResultSet central_ea = DatabaseQueries.selectFromTable(conn, "SELECT * FROM ea_definition WHERE is_central = TRUE");
		int count_central_ea = DatabaseQueries.countRows(central_ea);
		if (count_central_ea == 1) {
		    //there is already a central EA
		    return false;
		}
	    }

	    // Same as the seven-argument form without description; vote_area stays at position 4 and
	    // the flags at 5 and 6.
	    PreparedStatement stm = conn.prepareStatement("INSERT INTO ea_definition (computer_name, machine_ip, url, vote_area, is_central, is_local) VALUES (?, ?, ?, ?, ?, ?)");
	    stm.setString(1, computer_name);
	    stm.setString(2, machine_ip);
	    stm.setString(3, url);
	    stm.setString(4, vote_area);
	    stm.setBoolean(5, is_central);
	    stm.setBoolean(6, is_local);

	    int ret = stm.executeUpdate();

	    if (ret == 1) {
		//everything went fine
		return true;
	    } else {
		//something went wrong
		return false;
	    }

	} catch (SQLException ex) {
	    System.out.println("Problem with a transaction");
	    ex.printStackTrace();
	    //something went wrong
	    return false;

	}
    }


    /**
     * @return if one Keyholder is defined successfully
     */
    public static boolean DefineKeyholders(String kh_name, String description) {
	try (Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0")) {

	    PreparedStatement stm = null;

	    // A null description selects the shorter INSERT, so the description column is omitted
	    // rather than bound to a null parameter.
	    if (description == null) {
		stm = conn.prepareStatement("INSERT INTO keyholders (kh_name) VALUES (?)");
		stm.setString(1, kh_name);
	    } else {
		stm = conn.prepareStatement("INSERT INTO keyholders (kh_name, description) VALUES (?, ?)");
		stm.setString(1, kh_name);
		stm.setString(2, description);
	    }

	    // Each call adds one keyholder; calling twice with the same name attempts two inserts, and
	    // any rejection surfaces as an SQLException caught below.
	    int ret = stm.executeUpdate();

	    if (ret == 1) {
		//everything went fine
		return true;
	    } else {
		//something went wrong
		return false;
	    }

	} catch (SQLException ex) {
	    System.out.println("Problem with a transaction");
	    ex.printStackTrace();
	    //something went wrong
	    return false;

	}
    }


    /**
     * 
     * @return The number of EAs that are activated/defined on the local system,
     * or -1 if the database could not be read.
     */

    public static int NumberofLocalEAs() {
	int number_of_local_eas = 0;

	try (Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0")) {

	    String query = "SELECT * FROM ea_definition WHERE is_local = TRUE";
	    // Counts every row with is_local TRUE; with none defined the result is 0, which callers
	    // must not confuse with failure.
	    number_of_local_eas = DatabaseQueries.countRows(DatabaseQueries.selectFromTable(conn, query));
	    return number_of_local_eas;

	} catch (SQLException ex) {
	    System.out.println("Problem with a transaction");
	    ex.printStackTrace();
	    // -1 marks a database failure, kept distinct from the valid count of 0.
	    return -1;
	}
    }
}
