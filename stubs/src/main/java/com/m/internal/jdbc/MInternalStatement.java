/*
 * Stand-in for the server's JDBC driver: the vendor statement type, a proxy over H2's statement.
 */
package com.m.internal.jdbc;

import java.sql.SQLException;
import java.sql.Statement;

public interface MInternalStatement extends Statement {

	/** Rows fetched per round trip; the stand-in passes it on as the fetch size. */
	public void setPreparedFetchSize(int rows) throws SQLException;
}
