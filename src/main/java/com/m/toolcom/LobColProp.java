package com.m.toolcom;

/**
 * Storage of one LOB column: segment, tablespace and whether values are kept in the row.
 */
public class LobColProp {
	private String column;
	private boolean inRow;
	private String segment;
	private String tablespace;

	/**
	 * All names quoted.
	 */
	public LobColProp(String column, boolean inRow, String segment, String tablespace) {
		this.column = column;
		this.inRow = inRow;
		this.segment = segment;
		this.tablespace = tablespace;
	}

	/** e.g. LOB ("DOC") STORE AS "SEG1" (TABLESPACE "TS" ENABLE STORAGE IN ROW) */
	public String getDdlStmt() {
		StringBuffer sb = new StringBuffer();
		sb.append("LOB (").append(column).append(") STORE AS ");
		if (Partition.isName(segment))
			sb.append(segment).append(" ");
		sb.append("(");
		if (Partition.isName(tablespace))
			sb.append("TABLESPACE ").append(tablespace).append(" ");
		sb.append(inRow ? "ENABLE" : "DISABLE").append(" STORAGE IN ROW)");
		return sb.toString();
	}
}
