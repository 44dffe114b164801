/*
 * Stand-in: creates the data dictionary of the stand-in server (schema SYS in each H2 database)
 * from the script dictionary.sql beside this class.
 */
package com.m.internal.jdbc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Dictionary {

	private static final String SCRIPT = "dictionary.sql"; //$NON-NLS-1$

	/** H2 error codes for "table or view not found" (42102, 42103, 42104) and "schema not found". */
	private static final int[] NOT_FOUND = { 42102, 42103, 42104, 90079 };

	/** H2 error codes for "already exists": table/view, index, constraint, alias, schema, user, role, sequence. */
	private static final int[] ALREADY_EXISTS = { 42101, 42111, 90045, 90076, 90078, 90033, 90069, 90035 };

	private Dictionary() {
	}

	/**
	 * Runs the script when SYS.ALL_TABLES is absent (the script creates it last). Synchronized, and
	 * "already exists" errors are skipped, so connections racing on a new database do no harm.
	 */
	public static synchronized void ensure(Connection h2) throws SQLException {
		if (exists(h2)) {
			return;
		}
		List statements = readScript();
		Statement stmt = h2.createStatement();
		try {
			for (int i = 0; i < statements.size(); i++) {
				try {
					stmt.execute((String) statements.get(i));
				} catch (SQLException e) {
					// another process making the same object at the same time may also end in a
					// general error "object already exists"
					if (!contains(ALREADY_EXISTS, e.getErrorCode())
							&& (e.getMessage() == null || e.getMessage().indexOf("already exists") < 0)) { //$NON-NLS-1$
						throw e;
					}
				}
			}
		} finally {
			stmt.close();
		}
		if (!h2.getAutoCommit()) {
			h2.commit();
		}
	}

	private static boolean exists(Connection h2) throws SQLException {
		Statement stmt = h2.createStatement();
		try {
			stmt.executeQuery("SELECT 1 FROM SYS.ALL_TABLES WHERE 1 = 0").close(); //$NON-NLS-1$
			return true;
		} catch (SQLException e) {
			if (contains(NOT_FOUND, e.getErrorCode())) {
				return false;
			}
			// e.g. no right to read it: someone else made it
			return true;
		} finally {
			stmt.close();
		}
	}

	private static boolean contains(int[] codes, int code) {
		for (int i = 0; i < codes.length; i++) {
			if (codes[i] == code) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Splits the script into statements: a statement ends with a line ending in ';', except inside
	 * a $$ ... $$ block (the source of a function alias).
	 */
	private static List readScript() throws SQLException {
		InputStream in = Dictionary.class.getResourceAsStream(SCRIPT);
		if (in == null) {
			throw new SQLException("stand-in dictionary script not found: " + SCRIPT); //$NON-NLS-1$
		}
		List statements = new ArrayList();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			StringBuffer sb = new StringBuffer();
			boolean inBlock = false;
			String line;
			while ((line = reader.readLine()) != null) {
				int pos = line.indexOf("$$"); //$NON-NLS-1$
				while (pos >= 0) {
					inBlock = !inBlock;
					pos = line.indexOf("$$", pos + 2); //$NON-NLS-1$
				}
				String trimmed = line.trim();
				if (!inBlock && trimmed.endsWith(";") && !trimmed.startsWith("--")) { //$NON-NLS-1$ //$NON-NLS-2$
					sb.append(line.substring(0, line.lastIndexOf(';')));
					statements.add(sb.toString());
					sb.setLength(0);
				} else {
					sb.append(line).append('\n');
				}
			}
			reader.close();
		} catch (IOException e) {
			throw new SQLException("cannot read the stand-in dictionary script: " + e.getMessage()); //$NON-NLS-1$
		}
		return statements;
	}
}
