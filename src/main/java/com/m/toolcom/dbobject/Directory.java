package com.m.toolcom.dbobject;

/**
 * A directory (name and path as the dictionary gives them, unquoted). Directories belong to SYS,
 * which is the owner written with the record.
 */
public class Directory extends DbObject {
	private static final String OWNER = "\"SYS\"";

	private String path;

	public Directory(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public int getDbObjType() {
		return TYPE_DIRECTORY;
	}

	public String getUserInfo() {
		return OWNER;
	}

	public String getDdlStmt(boolean full, int kind, int target) {
		return "CREATE OR REPLACE DIRECTORY " + name + " AS " + quoteLiteral(path);
	}
}
