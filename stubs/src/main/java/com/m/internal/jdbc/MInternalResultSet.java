/*
 * Stand-in for the server's JDBC driver: the vendor result set type, a proxy over H2's.
 */
package com.m.internal.jdbc;

import java.sql.SQLException;

public interface MInternalResultSet extends MInternalResultSetBase {

	/**
	 * Copies the column value into buf (never past its end): binary columns as raw bytes,
	 * character columns as text in the server (national) charset, anything else as its string in
	 * UTF-8. Returns the bytes written, -1 for NULL, 0 for empty.
	 */
	public int getBytes(int column, byte[] buf) throws SQLException;
}
