package com.m.toolcom.dbobject;

/**
 * A private synonym, or a public one when its owner is "PUBLIC". The importer runs synonyms last
 * and recognises them by the prefixes CREATE OR REPLACE SYNONYM " and CREATE OR REPLACE PUBLIC
 * SYNONYM.
 */
public class Synonym extends DbObject {
	private static final String PUBLIC = "\"PUBLIC\"";

	private String targetName;
	private String targetOwner;
	private boolean orReplace;

	public Synonym(String schemaName, String name, String targetName, String targetOwner, int kind) {
		this.schemaName = schemaName;
		this.name = name;
		this.targetName = targetName;
		this.targetOwner = targetOwner;
	}

	public int getDbObjType() {
		return TYPE_SYNONYM;
	}

	public boolean isPublic() {
		return PUBLIC.equals(schemaName);
	}

	public String getDdlStmt(boolean full, int kind, int target) {
		StringBuffer sb = new StringBuffer("CREATE ");
		if (orReplace)
			sb.append("OR REPLACE ");
		if (isPublic())
			sb.append("PUBLIC SYNONYM ").append(name);
		else
			sb.append("SYNONYM ").append(ownerPrefix()).append(name);
		sb.append(" FOR ");
		// A target without owner comes back as "" from the dictionary.
		if (targetOwner != null && targetOwner.length() > 0 && !targetOwner.equals("\"\""))
			sb.append(targetOwner).append('.');
		sb.append(targetName);
		return sb.toString();
	}

	public void setOrReplace(boolean orReplace) {
		this.orReplace = orReplace;
	}
}
