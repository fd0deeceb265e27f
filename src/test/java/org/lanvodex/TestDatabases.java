package org.lanvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.time.LocalDate;
import java.util.Properties;

import org.lanvodex.components.administrator.SystemParameterization;
import org.lanvodex.util.PropertiesFiles;

/* Test helpers over the two test databases named in the test system.properties. */
public class TestDatabases {

	static final Properties PROPERTIES = new PropertiesFiles().ReadProperties("system.properties");
	public static final String CENTRAL = PROPERTIES.getProperty("DB_NAME0");
	public static final String LOCAL = PROPERTIES.getProperty("DB_LOCAL_NAME");

	/* Drops both databases and creates them again from schema.sql. */
	public static void reset() throws Exception {
		String schema = new String(Files.readAllBytes(Paths.get("src/main/resources/schema.sql")), StandardCharsets.UTF_8);
		for (String name : new String[] { CENTRAL, LOCAL }) {
			// The drop and create run on the postgres maintenance database, since a session cannot
			// drop the database it is connected to.
			try (Connection conn = connect("postgres"); Statement stm = conn.createStatement()) {
				// FORCE ends sessions still open on the database, which would otherwise make the
				// drop fail.
				stm.execute("DROP DATABASE IF EXISTS " + name + " WITH (FORCE)");
				stm.execute("CREATE DATABASE " + name);
			}
			// The whole schema file runs as one statement string, so it may hold several
			// statements.
			execute(name, schema);
		}
	}

	public static void execute(String database, String sql) throws SQLException {
		try (Connection conn = connect(database); Statement stm = conn.createStatement()) {
			stm.execute(sql);
		}
	}

	/* Sets the election from today + startDay to today + stopDay, all day long. */
	public static void electionDays(int startDay, int stopDay) {
		LocalDate today = LocalDate.now();
		// The window 00:00:00 to 23:59:59 lets the daily time check pass at any moment of each
		// day.
		assertTrue(SystemParameterization.DefineStartStopElection(Date.valueOf(today.plusDays(startDay)), Date.valueOf(today.plusDays(stopDay)),
				Time.valueOf("00:00:00"), Time.valueOf("23:59:59")));
	}

	/* The first column of the first row that the query returns, as text. */
	public static String query(String database, String sql) throws SQLException {
		try (Connection conn = connect(database); Statement stm = conn.createStatement(); ResultSet rs = stm.executeQuery(sql)) {
			// Null when the query returns no rows.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/* Asserts that only the asking connection is open on the central database. */
	public static void assertNoConnectionLeftOpen() throws SQLException {
		// The count includes this query's own session, so "1" means no other connection is open.
		assertEquals("1", query(CENTRAL, "SELECT count(*) FROM pg_stat_activity WHERE datname = current_database()"));
	}

	private static Connection connect(String database) throws SQLException {
		// Local server on the default port, as user postgres with an empty password.
		return DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + database, "postgres", "");
	}
}
