/*
 * Stand-in for the server's JDBC driver: what a direct-path load writes to. Names are used as
 * given (the importer passes them double-quoted).
 */
package com.m.internal.jdbc.dpl;

public class MInternalDirPathMetaData {

	private String schema;
	private String table;
	private String partition;
	private boolean parallelFlag;
	private boolean logFlag;
	private int bufferSize;
	private String[] columns = new String[0];

	public MInternalDirPathMetaData() {
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getSchema() {
		return schema;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getTable() {
		return table;
	}

	/** "" or null for the whole table; the stand-in loads the whole table either way. */
	public void setPartition(String partition) {
		this.partition = partition;
	}

	public void setParallelFlag(boolean parallelFlag) {
		this.parallelFlag = parallelFlag;
	}

	public void setLogFlag(boolean logFlag) {
		this.logFlag = logFlag;
	}

	/** Buffered bytes after which the rows are sent. */
	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setColumnCnt(int cnt) {
		String[] old = columns;
		columns = new String[cnt];
		System.arraycopy(old, 0, columns, 0, Math.min(old.length, cnt));
	}

	public int getColumnCnt() {
		return columns.length;
	}

	/** pos is 1-based. */
	public void setColumn(int pos, String name) {
		if (pos > columns.length) {
			setColumnCnt(pos);
		}
		columns[pos - 1] = name;
	}

	public String getColumn(int pos) {
		return columns[pos - 1];
	}
}
