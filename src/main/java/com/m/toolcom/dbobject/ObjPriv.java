/*
 * Builds one GRANT statement for an object privilege. The privilege is kept in name and the object
 * owner in schemaName, so the inherited ownerPrefix qualifies the object, while getUserInfo
 * reports the grantee.
 */
package com.m.toolcom.dbobject;

import java.util.List;

/**
 * An object privilege: owner and object quoted, grantee quoted. The record belongs to the
 * grantee.
 */
public class ObjPriv extends DbObject {
	/** Option value for WITH GRANT OPTION. */
	public final static int GRANT_OPTION = 1;

	private String grantee;
	private String objName;
	private List colList;
	/**
	 * Only GRANT_OPTION adds WITH GRANT OPTION; any other value, including the default 0, writes
	 * none.
	 */
	private int option;

	public ObjPriv(String privilege, String grantee, String owner, String objName, int kind) {
		this.name = privilege;
		this.grantee = grantee;
		this.schemaName = owner;
		this.objName = objName;
	}

	public int getDbObjType() {
		return TYPE_OBJPRIV;
	}

	public String getUserInfo() {
		return grantee;
	}

	public String getTableInfo() {
		return schemaName + "." + objName;
	}

	public String getDdlStmt(boolean full, int kind, int target) {
		StringBuffer sb = new StringBuffer("GRANT ");
		sb.append(name);
		// A null or empty list grants on the whole object. Otherwise each element's string form is
		// joined, so SELECT with [A, B] gives "GRANT SELECT (A, B) ON ...".
		if (colList != null && colList.size() > 0) {
			sb.append(" (");
			for (int i = 0; i < colList.size(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(colList.get(i));
			}
			sb.append(')');
		}
		sb.append(" ON ").append(ownerPrefix()).append(objName);
		sb.append(" TO ").append(grantee);
		if (option == GRANT_OPTION)
			sb.append(" WITH GRANT OPTION");
		return sb.toString();
	}

	public String getGrantee() {
		return grantee;
	}

	public String getOwner() {
		return schemaName;
	}

	public String getObjName() {
		return objName;
	}

	/** Quoted column names; empty for the whole object. */
	public void setColList(List colList) {
		this.colList = colList;
	}

	public void setOption(int option) {
		this.option = option;
	}
}
