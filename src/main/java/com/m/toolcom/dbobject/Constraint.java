package com.m.toolcom.dbobject;

import java.util.List;

/**
 * A table constraint, written as ALTER TABLE ... ADD (or MODIFY for NOT NULL). A
 * system-generated name (manual flag false) is left out so the server names it again.
 */
public class Constraint extends DbObject {
	public final static int CHECK = 1;
	public final static int PRIMARY_KEY = 2;
	public final static int UNIQUE = 3;
	public final static int REFERENTIAL = 4;
	public final static int NOT_NULL = 5;

	private String tableName;
	private int constraintType;
	private List colList;
	private String condition;
	private boolean enabled = true;
	private boolean manualFlag;
	private String deleteRule;
	private boolean ivdDeleteRule;
	private boolean ivdRefOwner = true;
	private Constraint refConst;

	/**
	 * @param type   CHECK 1, PRIMARY KEY 2, UNIQUE 3, REFERENTIAL 4, NOT NULL 5
	 * @param target syntax generation (not read)
	 */
	public Constraint(String name, String owner, String tableName, int type, int kind, int target) {
		this.name = name;
		this.schemaName = owner;
		this.tableName = tableName;
		this.constraintType = type;
	}

	public int getDbObjType() {
		return TYPE_CONSTRAINT;
	}

	public String getTableInfo() {
		return schemaName + "." + tableName;
	}

	public String getDdlStmt(boolean full, int kind, int target) {
		StringBuffer sb = new StringBuffer("ALTER TABLE ");
		sb.append(ownerPrefix()).append(tableName);
		if (constraintType == NOT_NULL) {
			sb.append(" MODIFY (").append(columns(colList));
			if (manualFlag)
				sb.append(" CONSTRAINT ").append(name);
			sb.append(" NOT NULL");
			if (!enabled)
				sb.append(" DISABLE");
			sb.append(')');
			return sb.toString();
		}
		sb.append(" ADD ");
		if (manualFlag)
			sb.append("CONSTRAINT ").append(name).append(' ');
		switch (constraintType) {
		case CHECK:
			sb.append("CHECK (").append(condition).append(')');
			break;
		case PRIMARY_KEY:
			sb.append("PRIMARY KEY (").append(columns(colList)).append(')');
			break;
		case UNIQUE:
			sb.append("UNIQUE (").append(columns(colList)).append(')');
			break;
		case REFERENTIAL:
			sb.append("FOREIGN KEY (").append(columns(colList)).append(')');
			if (refConst != null) {
				sb.append(" REFERENCES ");
				if (ivdRefOwner)
					sb.append(refConst.getSchemaName()).append('.');
				sb.append(refConst.tableName);
				sb.append(" (").append(columns(refConst.colList)).append(')');
			}
			if (ivdDeleteRule && deleteRule != null)
				sb.append(" ON DELETE ").append(deleteRule);
			break;
		}
		if (!enabled)
			sb.append(" DISABLE");
		return sb.toString();
	}

	private static String columns(List list) {
		StringBuffer sb = new StringBuffer();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(list.get(i));
			}
		}
		return sb.toString();
	}

	/** "OWNER"."NAME", the key the column queries return. */
	public String getFullName() {
		return schemaName + "." + name;
	}

	/** Table name without quotes. */
	public String getParamObjName() {
		return unquote(tableName);
	}

	public int getConstraintType() {
		return constraintType;
	}

	public Constraint getRefConst() {
		return refConst;
	}

	public void setRefConst(Constraint refConst) {
		this.refConst = refConst;
	}

	/** Quoted column names in position order. */
	public void setColList(List colList) {
		this.colList = colList;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** true for a user-given name, false for a generated one. */
	public void setManualFlag(boolean manualFlag) {
		this.manualFlag = manualFlag;
	}

	/** "CASCADE" or "SET NULL". */
	public void setDeleteRule(String deleteRule) {
		this.deleteRule = deleteRule;
	}

	public void setIvdDeleteRule(boolean ivdDeleteRule) {
		this.ivdDeleteRule = ivdDeleteRule;
	}

	/** false when the referenced constraint is in the same schema. */
	public void setIvdRefOwner(boolean ivdRefOwner) {
		this.ivdRefOwner = ivdRefOwner;
	}
}
