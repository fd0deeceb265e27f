/*
 * Runs SQL queries on a JDBC connection and returns scrollable, read-only result sets. countRows
 * sizes such a set by jumping to its last row and then rewinding, so it needs a scrollable set
 * like the ones the two select methods create.
 */
package org.lanvodex.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DatabaseQueries {
	
	
	public static ResultSet selectAllFromTable(Connection conn, String tableName) throws SQLException {
		
		Statement sql = null;
		ResultSet set = null;
		
		// A scroll-insensitive type is what lets countRows move the cursor to the end and back.
		sql = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		
		String sqlText = "SELECT * FROM " + tableName;
		
		set = sql.executeQuery(sqlText);
		
		return set;		
		 
	}
	
	public static ResultSet selectFromTable(Connection conn, String sqlText) throws SQLException {
		
		Statement sql = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		
		ResultSet rs = sql.executeQuery(sqlText);
				
		return rs;		
		 
	}

	public static int countRows(ResultSet rs) throws SQLException{
		
		int rowCount = -1;
		
		rs.last(); // moves the cursor to the last row of the result set
		// On an empty set there is no current row, so getRow gives 0.
		rowCount = rs.getRow(); // get the row number of the last row
		// Rewinds so the caller can still read every row with next() from the start.
		rs.beforeFirst(); 
		
		return rowCount;
		
	}
		

}
