/*
 * Stand-in for the server's JDBC driver: a direct-path loader. The stand-in sends the rows as
 * batched INSERTs on the connection that made the stream.
 */
package com.m.internal.jdbc.dpl;

import java.io.IOException;
import java.sql.SQLException;

public interface MInternalDirPathStream {

	/**
	 * Sets a column (1-based) of the current row from bytes in the format of
	 * MInternalPreparedStatement.setRawBytes; length -1 = NULL.
	 */
	public void setColumnBytes(int column, byte[] data, int length, int typeCode) throws SQLException;

	/** Sets a column (1-based) of the current row to a String, a byte[] or null. */
	public void setColumnObject(int column, Object value) throws SQLException;

	/** The current row is complete; rows are sent once the buffered bytes reach the buffer size. */
	public void loadRow() throws SQLException;

	/** Sends the buffered rows, without commit. */
	public void flushRows() throws SQLException;

	/** Sends the buffered rows and commits. */
	public void finish() throws SQLException;

	/** Drops the buffered rows and rolls back. */
	public void abort() throws SQLException;

	public void close() throws IOException;
}
