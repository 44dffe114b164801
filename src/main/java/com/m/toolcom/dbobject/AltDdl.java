package com.m.toolcom.dbobject;

/**
 * Switches the session's current schema. Never imported as a record (type 99 is skipped); the
 * importer builds its own to run before a schema's objects and rows.
 */
public class AltDdl extends DbObject {

	/**
	 * @param schema quoted schema name, used as given
	 * @param kind   server kind (1)
	 */
	public AltDdl(String schema, int kind) {
		this.name = schema;
		this.schemaName = schema;
	}

	public int getDbObjType() {
		return TYPE_ALTDDL;
	}

	public String getDdlStmt(boolean full, int kind, int target) {
		return "ALTER SESSION SET CURRENT_SCHEMA = " + schemaName;
	}
}
