/*
 * Assembles one CREATE MATERIALIZED VIEW statement from values stored by the setters. getDdlStmt
 * reads them in a fixed clause order: name, column list, prebuilt or build clause, refresh clause,
 * query rewrite, then AS and the query. The setters only assign, so any combination can be set,
 * and getDdlStmt settles conflicting flags by precedence.
 */
package com.m.toolcom.dbobject;

/**
 * A materialized view. The comment is kept for the record's comment flag only: the DDL is one
 * statement, so it is not written.
 */
public class MaterializedView extends DbObject {
	/** Hidden column of a view kept WITH ROWID; not part of the column list. */
	private static final String ROWID_COLUMN = "\"M_ROW$$\"";

	/**
	 * When true, the ON PREBUILT TABLE branch is taken and build and buildMode are not written.
	 */
	private boolean onPrebuiltTable;
	private boolean reducedPrecision;
	private boolean build;
	private String buildMode;
	/**
	 * Takes precedence over refresh: when true, autoFast, onCommit, autoFun and withRowid are not
	 * written.
	 */
	private boolean neverRefresh;
	private boolean refresh;
	private String autoFast;
	private boolean onCommit;
	private boolean enableQueryRewrite;
	/**
	 * Appended after AS as it stands; a null query yields the text null through
	 * StringBuffer.append.
	 */
	private String selectQuery;
	private String autoFun;
	private Column[] columns;
	private boolean withRowid;

	public MaterializedView(String schemaName, String name, int target) {
		this.schemaName = schemaName;
		this.name = name;
	}

	public int getDbObjType() {
		return TYPE_MVIEW;
	}

	public String getDdlStmt(boolean full, int kind, int target) {
		StringBuffer sb = new StringBuffer("CREATE MATERIALIZED VIEW ");
		sb.append(ownerPrefix()).append(name);
		// The hidden column is matched by exact string equality, so a column name must carry the
		// same quotes to be skipped. Columns A, ROWID_COLUMN, B give " (A, B)"; an empty array, or
		// one holding only the hidden column, writes no parentheses.
		if (columns != null) {
			StringBuffer cols = new StringBuffer();
			for (int i = 0; i < columns.length; i++) {
				if (ROWID_COLUMN.equals(columns[i].getName()))
					continue;
				if (cols.length() > 0)
					cols.append(", ");
				cols.append(columns[i].getName());
			}
			if (cols.length() > 0)
				sb.append(" (").append(cols).append(')');
		}
		if (onPrebuiltTable) {
			sb.append(" ON PREBUILT TABLE");
			if (reducedPrecision)
				sb.append(" WITH REDUCED PRECISION");
		} else if (build && buildMode != null) {
			sb.append(" BUILD ").append(buildMode);
		}
		if (neverRefresh) {
			sb.append(" NEVER REFRESH");
		} else if (refresh) {
			sb.append(" REFRESH");
			if (autoFast != null)
				sb.append(' ').append(autoFast);
			// With refresh on, ON DEMAND is written whenever onCommit is false.
			sb.append(onCommit ? " ON COMMIT" : " ON DEMAND");
			if (autoFun != null)
				sb.append(" NEXT ").append(autoFun);
			// WITH ROWID sits inside the refresh branch, so it is dropped when refresh is off or
			// neverRefresh is set.
			if (withRowid)
				sb.append(" WITH ROWID");
		}
		if (enableQueryRewrite)
			sb.append(" ENABLE QUERY REWRITE");
		sb.append(" AS ").append(selectQuery);
		return sb.toString();
	}

	public void setOnPrebuiltTable(boolean onPrebuiltTable) {
		this.onPrebuiltTable = onPrebuiltTable;
	}

	public void setReducedPrecision(boolean reducedPrecision) {
		this.reducedPrecision = reducedPrecision;
	}

	public void setBuild(boolean build) {
		this.build = build;
	}

	/** IMMEDIATE or DEFERRED. */
	public void setBuildMode(String buildMode) {
		this.buildMode = buildMode;
	}

	public void setNeverRefresh(boolean neverRefresh) {
		this.neverRefresh = neverRefresh;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	/** FAST, COMPLETE or FORCE. */
	public void setAutoFast(String autoFast) {
		this.autoFast = autoFast;
	}

	public void setOnCommit(boolean onCommit) {
		this.onCommit = onCommit;
	}

	public void setEnableQueryRewrite(boolean enableQueryRewrite) {
		this.enableQueryRewrite = enableQueryRewrite;
	}

	public void setSelectQuery(String selectQuery) {
		this.selectQuery = selectQuery;
	}

	/** Refresh interval expression (NEXT clause). */
	public void setAutoFun(String autoFun) {
		this.autoFun = autoFun;
	}

	public void setColumns(Column[] columns) {
		this.columns = columns;
	}

	public void setWithRowid(boolean withRowid) {
		this.withRowid = withRowid;
	}
}
