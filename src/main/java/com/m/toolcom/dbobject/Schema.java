package com.m.toolcom.dbobject;

import java.util.ArrayList;
import java.util.List;

/**
 * A user (schema). Its DDL is the CREATE USER of full mode; user mode only walks the schemas.
 */
public class Schema extends DbObject {
	private String password;
	private String tsName;
	private boolean ivdTsName;
	private boolean ivdEncrypted;
	private List constList = new ArrayList();

	public Schema(String name, String password, int kind) {
		this.name = name;
		this.password = password;
	}

	public int getDbObjType() {
		return TYPE_SCHEMA;
	}

	public String getUserInfo() {
		return name;
	}

	public String getDdlStmt(boolean full, int kind, int target) {
		StringBuffer sb = new StringBuffer("CREATE USER ");
		sb.append(name).append(" IDENTIFIED BY ");
		// The dictionary holds the stored form of the password, not the clear text.
		if (ivdEncrypted)
			sb.append("VALUES ").append(quoteLiteral(password));
		else
			sb.append('"').append(password).append('"');
		if (ivdTsName && tsName != null)
			sb.append(" DEFAULT TABLESPACE ").append(tsName);
		return sb.toString();
	}

	public void setTsName(String tsName) {
		this.tsName = tsName;
	}

	public void setIvdTsName(boolean ivdTsName) {
		this.ivdTsName = ivdTsName;
	}

	public void setIvdEncrypted(boolean ivdEncrypted) {
		this.ivdEncrypted = ivdEncrypted;
	}

	/** Constraints of the schema (only the uncalled ModeUser3.setRefConstCol(Schema) reads it). */
	public List getConstList() {
		return constList;
	}
}
