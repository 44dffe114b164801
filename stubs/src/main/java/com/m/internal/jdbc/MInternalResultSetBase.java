/*
 * Stand-in for the server's JDBC driver: the vendor result set base type, a proxy over H2's.
 */
package com.m.internal.jdbc;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface MInternalResultSetBase extends ResultSet {

	/** Prefetch count of the vendor driver; the stand-in ignores it. */
	public void setPreparedFetchCnt(int cnt) throws SQLException;

	/**
	 * Bytes of a LONG (text in the server charset) or LONG RAW column, null for NULL.
	 */
	public InputStream getLongByteStream(int column) throws SQLException;
}
