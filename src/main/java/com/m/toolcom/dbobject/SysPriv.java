package com.m.toolcom.dbobject;

/**
 * A system privilege or role granted to a user.
 */
public class SysPriv extends DbObject {
	/** Option value for WITH ADMIN OPTION. */
	public final static int ADMIN_OPTION = 4;

	private int option;

	public SysPriv(String privilege, String grantee, int kind) {
		this.name = privilege;
		this.schemaName = grantee;
	}

	public int getDbObjType() {
		return TYPE_SYSPRIV;
	}

	public String getDdlStmt(boolean full, int kind, int target) {
		StringBuffer sb = new StringBuffer("GRANT ");
		sb.append(name).append(" TO ").append(schemaName);
		if (option == ADMIN_OPTION)
			sb.append(" WITH ADMIN OPTION");
		return sb.toString();
	}

	public void setOption(int option) {
		this.option = option;
	}
}
