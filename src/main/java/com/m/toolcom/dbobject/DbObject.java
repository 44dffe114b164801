package com.m.toolcom.dbobject;

/**
 * Base of the database objects the exporter writes and the importer replays: name, owner,
 * comment and the DDL text for a target syntax generation.
 */
public abstract class DbObject {
	public final static int TYPE_CONSTRAINT     = 2;
	public final static int TYPE_INDEX          = 3;
	public final static int TYPE_OBJPRIV        = 4;
	public final static int TYPE_PUBLIC_SYNONYM = 5;
	public final static int TYPE_ROLE           = 6;
	public final static int TYPE_TABLESPACE     = 7;
	public final static int TYPE_ROLE_GRANT     = 8;
	public final static int TYPE_SEQUENCE       = 9;
	public final static int TYPE_SYNONYM        = 10;
	public final static int TYPE_SYSPRIV        = 11;
	public final static int TYPE_TABLE          = 12;
	public final static int TYPE_SCHEMA         = 13;
	public final static int TYPE_VIEW           = 14;
	public final static int TYPE_PSM            = 15;
	public final static int TYPE_TRIGGER        = 16;
	public final static int TYPE_MVIEW          = 17;
	public final static int TYPE_MVIEW_LOG      = 18;
	public final static int TYPE_DIRECTORY      = 19;
	public final static int TYPE_DBLINK         = 21;
	public final static int TYPE_ALTDDL         = 99;

	/** Server kind, the 2nd argument of getDdlStmt. */
	public final static int DEFAULT_KIND   = 1;
	/** Newest syntax generation, the 3rd argument of getDdlStmt. */
	public final static int DEFAULT_TARGET = 4;

	protected String name;
	protected String schemaName;
	protected String comment;
	protected boolean ivdComment;
	protected boolean ivdOwner = true;

	public abstract int getDbObjType();

	/**
	 * Display name of a type code for progress and skip messages; never null.
	 */
	public static String getDbObjType(int code) {
		switch (code) {
		case TYPE_CONSTRAINT:
			return "CONSTRAINT";
		case TYPE_INDEX:
			return "INDEX";
		case TYPE_OBJPRIV:
			return "OBJECT PRIVILEGE";
		case TYPE_PUBLIC_SYNONYM:
			return "PUBLIC SYNONYM";
		case TYPE_ROLE:
			return "ROLE";
		case TYPE_TABLESPACE:
			return "TABLESPACE";
		case TYPE_ROLE_GRANT:
			return "ROLE GRANT";
		case TYPE_SEQUENCE:
			return "SEQUENCE";
		case TYPE_SYNONYM:
			return "SYNONYM";
		case TYPE_SYSPRIV:
			return "SYSTEM PRIVILEGE";
		case TYPE_TABLE:
			return "TABLE";
		case TYPE_SCHEMA:
			return "USER";
		case TYPE_VIEW:
			return "VIEW";
		case TYPE_PSM:
			return "PSM";
		case TYPE_TRIGGER:
			return "TRIGGER";
		case TYPE_MVIEW:
			return "MATERIALIZED VIEW";
		case TYPE_MVIEW_LOG:
			return "MATERIALIZED VIEW LOG";
		case TYPE_DIRECTORY:
			return "DIRECTORY";
		case TYPE_DBLINK:
			return "DATABASE LINK";
		case TYPE_ALTDDL:
			return "ALTER SESSION";
		default:
			return "OBJECT(" + code + ")";
		}
	}

	/**
	 * One executable statement without terminator.
	 * @param full   always true
	 * @param kind   server kind (1)
	 * @param target syntax generation 1..4
	 */
	public abstract String getDdlStmt(boolean full, int kind, int target);

	public String getDdlStmt(boolean full) {
		return getDdlStmt(full, DEFAULT_KIND, DEFAULT_TARGET);
	}

	public String getName() {
		return name;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getParamName() {
		return unquote(name);
	}

	public String getParamSchema() {
		return unquote(schemaName);
	}

	public String getUserInfo() {
		return schemaName;
	}

	public String getTableInfo() {
		return "";
	}

	public boolean hasComments() {
		return ivdComment && comment != null;
	}

	public void setIvdOwner(boolean ivdOwner) {
		this.ivdOwner = ivdOwner;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setIvdComment(boolean ivdComment) {
		this.ivdComment = ivdComment;
	}

	/** Strips double quotes; null stays null. */
	protected static String unquote(String s) {
		if (s == null)
			return null;
		return s.replace("\"", "");
	}

	/** The columns' names, comma separated. */
	protected static String columnNames(Column[] columns) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < columns.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(columns[i].getName());
		}
		return sb.toString();
	}

	/** Owner and dot when the owner is written into the DDL, else "". */
	protected String ownerPrefix() {
		return ivdOwner && schemaName != null ? schemaName + "." : "";
	}

	/** 'text' with embedded single quotes doubled. */
	protected static String quoteLiteral(String s) {
		if (s == null)
			return "''";
		StringBuffer sb = new StringBuffer(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'')
				sb.append('\'');
			sb.append(c);
		}
		sb.append('\'');
		return sb.toString();
	}
}
