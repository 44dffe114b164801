package com.m.toolcom.dbobject;

import com.m.expimp.common.Base64Coder;

/**
 * A database link. Name, user and host are unquoted. The password is either a quoted literal
 * ('secret'), written Base64-encoded between the quotes (the importer decodes it), or the bare
 * word dummy when the exporter could not read it, written as is.
 */
public class DbLink extends DbObject {
	private String user;
	private String password;
	private boolean isPublic;
	private String host;

	public DbLink(String owner, String name, String user, String password, boolean isPublic, String host) {
		this.schemaName = owner;
		this.name = name;
		this.user = user;
		this.password = password;
		this.isPublic = isPublic;
		this.host = host;
	}

	public int getDbObjType() {
		return TYPE_DBLINK;
	}

	public String getDdlStmt(boolean full, int kind, int target) {
		StringBuffer sb = new StringBuffer("CREATE ");
		if (isPublic)
			sb.append("PUBLIC ");
		sb.append("DATABASE LINK ").append(name);
		sb.append(" CONNECT TO ").append(user);
		sb.append(" IDENTIFIED BY ");
		if (password != null && password.length() >= 2 && password.startsWith("'") && password.endsWith("'")) {
			String clear = password.substring(1, password.length() - 1);
			// Platform charset, as the importer decodes with new String(bytes).
			sb.append('\'').append(Base64Coder.encode(clear.getBytes())).append('\'');
		} else {
			sb.append(password);
		}
		sb.append(" USING ").append(quoteLiteral(host));
		return sb.toString();
	}
}
