package org.lanvodex.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.lanvodex.util.PropertiesFiles;

public class Database {
	
	
	/**
	 * Connects to the Db using the database name, username, password and host
	 * read from system.properties under the given property keys.
	 * @return Connection, or null if the connection failed
	 */
	public static Connection connectDatabase(String db_name_property, String db_username_property, String db_password_property, String host_ip_property) {
		Connection conn = null;
		
		PropertiesFiles pf = new PropertiesFiles();
        Properties properties = pf.ReadProperties("system.properties");
        String dn = "";
        String usr = "";
        String psw = "";
        String ip = "";
        
        dn = properties.getProperty(db_name_property);
		usr = properties.getProperty(db_username_property);
		psw = properties.getProperty(db_password_property);
		ip = properties.getProperty(host_ip_property);
        
        try
		{
        	// Loads the PostgreSQL driver so DriverManager can find it for the jdbc:postgresql
        	// URL.
        	Class.forName("org.postgresql.Driver");
        	
        	
			//get a connection
			conn = DriverManager.getConnection("jdbc:postgresql://"+ ip + ":" + "5432/" + dn,
                        usr, psw);
			 
		}
		catch (ClassNotFoundException e1)
		{
			e1.printStackTrace();
		}
        catch (SQLException e2) 
        {
        	e2.printStackTrace();
		}
		
		return conn;
		
	}
	
	/**
	 * Rolls back what the connection left uncommitted, then closes it with its
	 * statements and result sets. A null connection is let be.
	 */
	public static void close(Connection conn) {
		if (conn == null)
			return;
		// Rolling back first means uncommitted work is discarded rather than left to whatever the
		// driver does on close.
		rollback(conn);
		try
		{
			conn.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Rolls back the open transaction of a connection that does not auto-commit.
	 */
	public static void rollback(Connection conn) {
		try
		{
			// An auto-commit connection has no open transaction, and rollback would throw on it.
			if (!conn.getAutoCommit())
				conn.rollback();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
}
