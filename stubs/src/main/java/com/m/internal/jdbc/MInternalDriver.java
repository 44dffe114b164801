/*
 * Stand-in for the server's JDBC driver. Maps jdbc:internal:thin:@ip:port:sid onto an H2 TCP
 * server (database per sid, Oracle compatibility mode) and hands out proxies over H2's JDBC
 * objects (StandInHandler). Settings: system properties standin.version, standin.charset and
 * standin.ncharset (StandInSupport).
 */
package com.m.internal.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

public class MInternalDriver implements Driver {

	private static final String PREFIX = "jdbc:internal:thin:@";

	static {
		try {
			DriverManager.registerDriver(new MInternalDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	/** Properties used: user (upper-cased) and password; characterset and program_name are ignored. */
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String rest = url.substring(PREFIX.length());
		int sidPos = rest.lastIndexOf(':');
		int portPos = sidPos > 0 ? rest.lastIndexOf(':', sidPos - 1) : -1;
		if (portPos < 0) {
			throw new SQLException("URL must be " + PREFIX + "ip:port:sid: " + url);
		}
		// The database stays open while the server runs, as a server's would: H2 drops its global
		// temporary tables when a database closes.
		String h2url = "jdbc:h2:tcp://" + rest.substring(0, portPos) + ":" + rest.substring(portPos + 1, sidPos)
				+ "/" + rest.substring(sidPos + 1) + ";MODE=Oracle;NON_KEYWORDS=INTERVAL;DB_CLOSE_DELAY=-1";
		String user = info.getProperty("user", "").toUpperCase(Locale.ENGLISH);
		Properties h2info = new Properties();
		h2info.setProperty("user", user);
		h2info.setProperty("password", info.getProperty("password", ""));
		Connection h2conn;
		try {
			h2conn = new org.h2.Driver().connect(h2url, h2info);
		} catch (SQLException e) {
			throw StandInSupport.map(e);
		}
		try {
			Dictionary.ensure(h2conn);
			setUpSession(h2conn, user);
		} catch (SQLException e) {
			h2conn.close();
			throw StandInSupport.map(e);
		}
		return StandInHandler.wrapConnection(h2conn);
	}

	/**
	 * Current schema = the user's own (an admin gets it created when missing); unqualified names
	 * then resolve in it, in SYS (the dictionary) and in PUBLIC. NULLs sort high, as on the server.
	 */
	private static void setUpSession(Connection h2conn, String user) throws SQLException {
		boolean admin = query(h2conn, "SELECT IS_ADMIN FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = ?", user)
				.equalsIgnoreCase("TRUE");
		boolean exists = !query(h2conn, "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?",
				user).equals("");
		String schema = "\"" + user.replaceAll("\"", "\"\"") + "\"";
		Statement st = h2conn.createStatement();
		try {
			if (!exists && admin) {
				st.execute("CREATE SCHEMA IF NOT EXISTS " + schema + " AUTHORIZATION " + schema);
				exists = true;
			}
			if (exists) {
				st.execute("SET SCHEMA " + schema);
			}
			st.execute("SET SCHEMA_SEARCH_PATH " + (exists ? schema + ", " : "") + "SYS, PUBLIC");
			if (admin && query(h2conn, "SELECT SETTING_VALUE FROM INFORMATION_SCHEMA.SETTINGS WHERE SETTING_NAME = ?",
					"DEFAULT_NULL_ORDERING").equalsIgnoreCase("LOW")) {
				st.execute("SET DEFAULT_NULL_ORDERING HIGH");
			}
		} finally {
			st.close();
		}
	}

	/** First column of the first row as a string, "" when there is none. */
	private static String query(Connection h2conn, String sql, String param) throws SQLException {
		PreparedStatement ps = h2conn.prepareStatement(sql);
		try {
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			String value = rs.next() ? rs.getString(1) : null;
			return value == null ? "" : value;
		} finally {
			ps.close();
		}
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return StandInSupport.getMajorVersion();
	}

	public int getMinorVersion() {
		return StandInSupport.getMinorVersion();
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
