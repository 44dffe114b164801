/*
 * Assembles one CREATE MATERIALIZED VIEW LOG ON statement for a master table. Each optional clause
 * is written only when its ivd flag is set alongside the value. The clause order is physical
 * attributes, tablespace, WITH options with filter columns, then INCLUDING NEW VALUES.
 */
package com.m.toolcom.dbobject;

import com.m.toolcom.PhysAttr;

/**
 * A materialized view log on a master table. Its name is the master's (quoted). The property
 * (duration of the log table) and the comment are kept but not written: the DDL is one
 * statement and has no clause for them.
 */
public class MaterializedViewLog extends DbObject {
	private String tsName;
	private boolean ivdTsName;
	private PhysAttr physAttr;
	private boolean ivdPhysAttr;
	private int property;
	private boolean ivdProperty;
	private boolean withRowid;
	private boolean withPrimaryKey;
	private boolean withFilterCols;
	private boolean withSequence;
	private boolean ivdWith;
	private boolean includeNewVal;
	private Column[] columns;

	public MaterializedViewLog(String schemaName, String masterName, int target) {
		this.schemaName = schemaName;
		this.name = masterName;
	}

	public int getDbObjType() {
		return TYPE_MVIEW_LOG;
	}

	public String getDdlStmt(boolean full, int kind, int target) {
		StringBuffer sb = new StringBuffer("CREATE MATERIALIZED VIEW LOG ON ");
		sb.append(ownerPrefix()).append(name);
		// The attribute text is appended only when non-empty, so an empty PhysAttr adds no stray
		// space.
		if (ivdPhysAttr && physAttr != null) {
			String attr = physAttr.getDdlStmt();
			if (attr.length() > 0)
				sb.append(' ').append(attr);
		}
		if (ivdTsName && tsName != null)
			sb.append(" TABLESPACE ").append(tsName);
		// Each option is prefixed with ", " and substring(2) drops the first separator: ROWID and
		// SEQUENCE give " WITH ROWID, SEQUENCE". With ivdWith set and neither an option nor a
		// filter column on, a bare " WITH" is written.
		if (ivdWith) {
			StringBuffer with = new StringBuffer();
			if (withRowid)
				with.append(", ROWID");
			if (withPrimaryKey)
				with.append(", PRIMARY KEY");
			if (withSequence)
				with.append(", SEQUENCE");
			sb.append(" WITH");
			if (with.length() > 0)
				sb.append(' ').append(with.substring(2));
			// Filter columns are not part of the comma list; they follow the options in
			// parentheses, so filter columns A and B alone give " WITH (A, B)". Both the flag and
			// a non-empty array are needed.
			if (withFilterCols && columns != null && columns.length > 0) {
				sb.append(" (").append(columnNames(columns)).append(')');
			}
		}
		// Independent of ivdWith: it is written even when no WITH clause is.
		if (includeNewVal)
			sb.append(" INCLUDING NEW VALUES");
		return sb.toString();
	}

	/** The quoted master table. */
	public String getMasterName() {
		return name;
	}

	/**
	 * No log-owner field exists here; the value goes to the same inherited owner flag that
	 * setIvdOwner sets.
	 */
	public void setIvdLogOwner(boolean ivdLogOwner) {
		setIvdOwner(ivdLogOwner);
	}

	public void setTsName(String tsName) {
		this.tsName = tsName;
	}

	public void setIvdTsName(boolean ivdTsName) {
		this.ivdTsName = ivdTsName;
	}

	public void setPhysAttr(PhysAttr physAttr) {
		this.physAttr = physAttr;
	}

	public void setIvdPhysAttr(boolean ivdPhysAttr) {
		this.ivdPhysAttr = ivdPhysAttr;
	}

	public void setProperty(int property) {
		this.property = property;
	}

	public void setIvdProperty(boolean ivdProperty) {
		this.ivdProperty = ivdProperty;
	}

	public boolean isWithRowid() {
		return withRowid;
	}

	public void setWithRowid(boolean withRowid) {
		this.withRowid = withRowid;
	}

	public boolean isWithPrimaryKey() {
		return withPrimaryKey;
	}

	public void setWithPrimaryKey(boolean withPrimaryKey) {
		this.withPrimaryKey = withPrimaryKey;
	}

	public boolean isWithFilterCols() {
		return withFilterCols;
	}

	public void setWithFilterCols(boolean withFilterCols) {
		this.withFilterCols = withFilterCols;
	}

	public boolean isWithSequence() {
		return withSequence;
	}

	public void setWithSequence(boolean withSequence) {
		this.withSequence = withSequence;
	}

	/** Set when any WITH option is on. */
	public void setIvdWith(boolean ivdWith) {
		this.ivdWith = ivdWith;
	}

	public void setIncludeNewVal(boolean includeNewVal) {
		this.includeNewVal = includeNewVal;
	}

	/** Filter columns (name and type). */
	public void setColumns(Column[] columns) {
		this.columns = columns;
	}
}
