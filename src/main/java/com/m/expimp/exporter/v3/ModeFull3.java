/*
 * Runs a full-database export for this server generation: tablespaces first, then all schemas,
 * then each schema's objects through a ModeUser3. Each step runs a catalog query from the shared
 * exportQuery, builds Tablespace or Schema models from fixed column positions and hands the list
 * to exportInfo.makeObject. The schema list the caller passes in is filled by exportSchemas and
 * then read by exportSchemaObject, so the two share it in that order.
 */
package com.m.expimp.exporter.v3;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.Constant;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.AbstractModeFull;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.msl.logger.MLogger;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Tablespace;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ModeFull3 extends AbstractModeFull {

	public ModeFull3(AbstractExportInfo exportInfo, ConnManager exportConn,
			AbstractExportQuery exportQuery, ParamManager exportParam) {
		super(exportInfo, exportConn, exportQuery, exportParam);
	}

	protected void exportTablespaces() throws SQLException, IOException {

		Statement stmt = this.conn.createStatement();

		MLogger.DEBUG("Export query for tablespace : "
				+ this.exportQuery.getSqlTablespace());

		stmt.execute(this.exportQuery.getSqlTablespace());
		ResultSet rs = stmt.getResultSet();
		List list = new ArrayList();

		// Column positions must match getSqlTablespace: 1 name, 2 id, 4 uniform size, 8 allocation
		// type, 9 encrypted flag, 10 encryption type.
		while (rs.next()) {
			String tsName = rs.getString(1);
			int tsID = rs.getInt(2);
			String allocationType = rs.getString(8);
			String encrypted = rs.getString(9);

			Tablespace ts = new Tablespace(tsName, 1);

			// Data files are fetched by a further query for each tablespace while this result set
			// is still open.
			ts.setDataFiles(this.getDatafiles(tsName));
			ts.setIvdDataFile(true);

			ts.setIsLocal(true);

			// Only UNIFORM tablespaces carry a uniform size.
			if (allocationType.equals("UNIFORM")) {
				ts.setIsUniform(true);
				ts.setUniSize(rs.getInt(4));
				ts.setIvdUniSize(true);
			}

			// A null encrypted column counts as not encrypted.
			if (encrypted != null && encrypted.equals("YES")) {
				ts.setIsEncrypted(true);
				ts.setEncryptionType(rs.getString(10));
			} else {
				ts.setIsEncrypted(false);
			}

			ts.setIvdExtManage(true);

			// Only SERVER_VER_2 gets a server name, looked up by tablespace id.
			if (this.exportParam.getServerVer() == Constant.SERVER_VER_2) {
				ts.setSvrName(this.getSvrName(tsID));
			}

			list.add(ts);
		}
		stmt.close();

		// With no tablespaces, neither the trace line nor any object is written.
		if (list.size() > 0) {
			this.exportFile.trace(Messages.getString("ModeFull3.0"), true);
			this.exportInfo.makeObject(list);
		}
	}

	protected void exportSchemas(List listSchema) throws SQLException,
			IOException {

		StringBuffer sql = new StringBuffer();
		sql.append(this.exportQuery.getSqlFullUser());
		// The base query must allow an order clause to follow directly; schemas come out sorted by
		// user name.
		sql.append(" order by username ");
		MLogger.DEBUG("Export query for schemas : " + sql.toString());
		Statement stmt = this.conn.createStatement();
		stmt.execute(sql.toString());
		ResultSet rs = stmt.getResultSet();

		while (rs.next()) {
			String name = rs.getString(1);
			String passwd = rs.getString(2);
			Schema schema = new Schema(name, passwd, 1);
			schema.setTsName(rs.getString(3));
			schema.setIvdTsName(true);
			schema.setIvdEncrypted(true);

			listSchema.add(schema);
		}
		stmt.close();

		// Unlike tablespaces, makeObject is called even when the list is empty.
		this.exportInfo.makeObject(listSchema);
	}

	/**
	 * Schema objects are exported by the ModeUser of createModeUser.
	 */
	protected void exportSchemaObject(List listSchema) throws SQLException,
			IOException {
		AbstractModeUser amu = createModeUser();
		amu.makeSchemaObjects((Schema[]) listSchema.toArray(new Schema[0]));
	}

	/**
	 * The ModeUser of this server version, using the same info, connection and query.
	 */
	protected AbstractModeUser createModeUser() {
		return new ModeUser3(this.exportInfo, this.exportConn, this.exportQuery);
	}

}
