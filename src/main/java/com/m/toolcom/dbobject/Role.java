package com.m.toolcom.dbobject;

/**
 * A role of full mode. The dictionary holds the stored form of its password, or null.
 */
public class Role extends DbObject {
	private String password;

	public Role(String name, String password, int kind) {
		this.name = name;
		this.password = password;
	}

	public int getDbObjType() {
		return TYPE_ROLE;
	}

	public String getUserInfo() {
		return name;
	}

	public String getDdlStmt(boolean full, int kind, int target) {
		StringBuffer sb = new StringBuffer("CREATE ROLE ");
		sb.append(name);
		if (password != null)
			sb.append(" IDENTIFIED BY VALUES ").append(quoteLiteral(password));
		return sb.toString();
	}
}
