package com.m.toolcom.dbobject;

/**
 * A view with its query text and column list. FORCE lets a view be created before the views it
 * reads (views come out in name order).
 */
public class View extends DbObject {
	private String queryText;
	private int flag;
	private Column[] columns;

	public View(String schemaName, String name, String queryText, int kind) {
		this.schemaName = schemaName;
		this.name = name;
		this.queryText = queryText;
	}

	public int getDbObjType() {
		return TYPE_VIEW;
	}

	public String getDdlStmt(boolean full, int kind, int target) {
		StringBuffer sb = new StringBuffer("CREATE OR REPLACE FORCE VIEW ");
		sb.append(ownerPrefix()).append(name);
		if (columns != null && columns.length > 0) {
			sb.append(" (").append(columnNames(columns)).append(')');
		}
		sb.append(" AS ").append(queryText);
		return sb.toString();
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setColumns(Column[] columns) {
		this.columns = columns;
	}
}
