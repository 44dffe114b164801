/*
 * Stand-in for the server's JDBC driver: the vendor prepared statement type, a proxy over H2's.
 */
package com.m.internal.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface MInternalPreparedStatement extends PreparedStatement, MInternalStatement {

	/**
	 * Binds a value in the byte format MInternalResultSet.getBytes produces: typeCode 5 raw bytes,
	 * 2 and 3 text in the server charset, 18 and 19 text in the national charset, anything else
	 * UTF-8 text. length -1 binds NULL.
	 */
	public void setRawBytes(int parameterIndex, byte[] data, int length, int typeCode) throws SQLException;
}
