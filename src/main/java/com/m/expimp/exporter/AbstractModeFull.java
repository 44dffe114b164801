package com.m.expimp.exporter;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.msl.logger.MLogger;
import com.m.toolcom.dbobject.Role;
import com.m.toolcom.dbobject.Synonym;
import com.m.toolcom.dbobject.SysPriv;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Full database export: tablespaces, roles, users, system privileges and roles granted, public synonyms,
 * then every user's objects.
 */
public abstract class AbstractModeFull {
	protected AbstractExportInfo exportInfo;
	protected ConnManager exportConn;
	protected Connection conn;
	protected FileManager exportFile;
	protected ParamManager exportParam;
	protected AbstractExportQuery exportQuery;

	public AbstractModeFull(AbstractExportInfo exportInfo, ConnManager exportConn,
			AbstractExportQuery exportQuery, ParamManager exportParam) {
		this.exportInfo = exportInfo;
		this.exportConn = exportConn;
		this.exportQuery = exportQuery;
		this.exportParam = exportParam;

		this.conn = exportConn.getMainConn();
		this.exportFile = exportInfo.getExportFile();
	}

	/**
	 * Users are written before the grants and synonyms that name them. Errors are logged here and
	 * rethrown unchanged.
	 */
	public void start() throws Exception {
		List listSchema = new ArrayList();
		try {
			exportTablespaces();
			exportRoles();
			exportSchemas(listSchema);
			exportSysPrivs();
			exportPublicSynonyms();
			exportSchemaObject(listSchema);
		} catch (Exception e) {
			MLogger.ERROR(e);
			throw e;
		}
	}

	protected abstract void exportTablespaces() throws SQLException, IOException;

	protected abstract void exportSchemas(List listSchema) throws SQLException, IOException;

	protected abstract void exportSchemaObject(List listSchema) throws SQLException, IOException;

	/**
	 * One clause per data file of the tablespace, e.g. "'ts1.dtf' SIZE 1048576", plus AUTOEXTEND
	 * ON NEXT and MAXSIZE when the file grows. tsName arrives double-quoted.
	 */
	protected String[] getDatafiles(String tsName) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlDataFile());
		pstmt.setString(1, tsName.replaceAll("\"", ""));
		ResultSet rs = pstmt.executeQuery();
		List list = new ArrayList();

		while (rs.next()) {
			StringBuffer sb = new StringBuffer(rs.getString(1));
			sb.append(" SIZE " + rs.getLong(2));
			if ("YES".equals(rs.getString(3))) {
				sb.append(" AUTOEXTEND ON NEXT " + rs.getLong(4) + " MAXSIZE " + rs.getLong(5));
			}
			list.add(sb.toString());
		}
		pstmt.close();
		return (String[]) list.toArray(new String[0]);
	}

	/**
	 * Name of the server holding the tablespace, or null when there is none.
	 */
	protected String getSvrName(int tsId) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlSvrName());
		pstmt.setInt(1, tsId);
		ResultSet rs = pstmt.executeQuery();
		String svrName = null;

		if (rs.next()) {
			svrName = rs.getString(1);
		}
		pstmt.close();
		return svrName;
	}

	/**
	 * Roles come before the users and grants that name them; the name comes back quoted.
	 */
	protected void exportRoles() throws SQLException, IOException {
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(exportQuery.getSqlRole());
		List list = new ArrayList();

		while (rs.next()) {
			list.add(new Role(rs.getString(1), rs.getString(2), 1));
		}
		stmt.close();

		if (list.size() > 0) {
			exportFile.trace(Messages.get("AbstractModeFull.2"), true);
			exportInfo.makeObject(list);
		}
	}

	/**
	 * Only with GRANT=Y. The query returns the grantee unquoted; admin option is 4, else 0.
	 */
	protected void exportSysPrivs() throws SQLException, IOException {
		if (!exportParam.isGrant()) {
			return;
		}

		MLogger.DEBUG("Export query for system privileges : " + exportQuery.getSqlRoleSysPrivs());
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(exportQuery.getSqlRoleSysPrivs());
		List list = new ArrayList();

		while (rs.next()) {
			SysPriv sysPriv = new SysPriv(rs.getString(1), "\"" + rs.getString(2) + "\"", 1);
			sysPriv.setOption(rs.getInt(3));
			list.add(sysPriv);
		}
		stmt.close();

		if (list.size() > 0) {
			exportFile.trace(Messages.get("AbstractModeFull.0"), true);
			exportInfo.makeObject(list);
		}
	}

	/**
	 * Synonyms owned by PUBLIC; the columns are target owner, target name, synonym name and
	 * owner, all quoted.
	 */
	protected void exportPublicSynonyms() throws SQLException, IOException {
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlPublicSynonym());
		pstmt.setString(1, "PUBLIC");
		ResultSet rs = pstmt.executeQuery();
		List list = new ArrayList();

		while (rs.next()) {
			Synonym synonym = new Synonym(rs.getString(4), rs.getString(3), rs.getString(2),
					rs.getString(1), 1);
			synonym.setIvdOwner(true);
			synonym.setOrReplace(true);
			list.add(synonym);
		}
		pstmt.close();

		if (list.size() > 0) {
			exportFile.trace(Messages.get("AbstractModeFull.1"), true);
			exportInfo.makeObject(list, "\"PUBLIC\"");
		}
	}
}
