/*
 * Stand-in for the server's JDBC driver: the direct-path loader, done as batched INSERTs on the
 * H2 connection that made it.
 */
package com.m.internal.jdbc.dpl;

import com.m.internal.jdbc.StandInSupport;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class StandInDirPathStream implements MInternalDirPathStream {

	private final Connection conn;
	private final PreparedStatement ps;
	private final int bufferSize;
	private Object[] row;
	/** Rows and bytes added to the batch since it was last sent. */
	private int rows;
	private long bytes;

	public StandInDirPathStream(Connection conn, MInternalDirPathMetaData meta) throws SQLException {
		this.conn = conn;
		this.bufferSize = meta.getBufferSize();
		this.row = new Object[meta.getColumnCnt()];
		StringBuffer sql = new StringBuffer("INSERT INTO ");
		if (meta.getSchema() != null && meta.getSchema().length() > 0) {
			sql.append(meta.getSchema()).append('.');
		}
		sql.append(meta.getTable()).append(" (");
		StringBuffer values = new StringBuffer();
		for (int i = 1; i <= row.length; i++) {
			if (i > 1) {
				sql.append(", ");
				values.append(", ");
			}
			sql.append(meta.getColumn(i));
			values.append('?');
		}
		sql.append(") VALUES (").append(values).append(')');
		try {
			this.ps = conn.prepareStatement(sql.toString());
		} catch (SQLException e) {
			throw StandInSupport.map(e);
		}
	}

	public void setColumnBytes(int column, byte[] data, int length, int typeCode) throws SQLException {
		setColumnObject(column, StandInSupport.decode(data, length, typeCode));
	}

	public void setColumnObject(int column, Object value) throws SQLException {
		row[column - 1] = value;
	}

	public void loadRow() throws SQLException {
		try {
			for (int i = 0; i < row.length; i++) {
				StandInSupport.bind(ps, i + 1, row[i]);
				// a NULL counts as one byte so that rows of NULLs still fill the buffer
				if (row[i] instanceof byte[]) {
					bytes += ((byte[]) row[i]).length;
				} else if (row[i] != null) {
					bytes += ((String) row[i]).length();
				} else {
					bytes++;
				}
				row[i] = null;
			}
			ps.addBatch();
		} catch (SQLException e) {
			throw StandInSupport.map(e);
		}
		rows++;
		if (bytes >= bufferSize) {
			flushRows();
		}
	}

	public void flushRows() throws SQLException {
		if (rows == 0) {
			return;
		}
		rows = 0;
		bytes = 0;
		try {
			ps.executeBatch();
		} catch (SQLException e) {
			throw StandInSupport.map(e);
		}
	}

	public void finish() throws SQLException {
		flushRows();
		try {
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (SQLException e) {
			throw StandInSupport.map(e);
		}
	}

	public void abort() throws SQLException {
		rows = 0;
		bytes = 0;
		try {
			ps.clearBatch();
			if (!conn.getAutoCommit()) {
				conn.rollback();
			}
		} catch (SQLException e) {
			throw StandInSupport.map(e);
		}
	}

	public void close() throws IOException {
		try {
			ps.close();
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
