/*
 * Exports one table's definition for table mode: its attributes, partitions and constraints, read
 * from catalog queries. Each query is a base SQL text from exportQuery with filters appended here,
 * bound by position, so the base text and the appended predicates must line up. Table rows become
 * Table, PhysAttr and Partition models. Non-referential constraints are exported per table.
 * Referential ones are exported in one batch across the chosen tables, each with its referenced
 * key from setRefConst. Every constraint's columns come from setConstColumn, and each is passed to
 * exportInfo.makeObject.
 */
package com.m.expimp.exporter.v3;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.Entity;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModeTable3 extends AbstractModeTable {
	public ModeTable3(AbstractExportInfo exportInfo, ConnManager exportConn,
			AbstractExportQuery exportQuery) {
		super(exportInfo, exportConn, exportQuery);
	}

	protected Table getTableFromName(String schemaName, String tableName)
			throws SQLException, IOException, Exception {

		StringBuffer sql = new StringBuffer();
		sql.append(this.exportQuery.getSqlTables());
		// The appended predicate is the second placeholder; the base query must supply the first,
		// which receives the schema.
		sql.append("   and a.table_name = ? ");

		PreparedStatement pstmt = this.conn.prepareStatement(sql.toString());
		// Double quotes are stripped before binding, so a quoted "Emp" is bound as Emp with its
		// case kept.
		pstmt.setString(1, schemaName.replaceAll("\"", ""));
		pstmt.setString(2, tableName.replaceAll("\"", ""));
		ResultSet rs = pstmt.executeQuery();

		// No matching row closes the statement and fails with schema.table in the message.
		if (!rs.next()) {
			pstmt.close();
			throw new Exception(Messages.getString("ModeTable3.0")
					+ schemaName + "." + tableName);
		}

		Table table = new Table(schemaName, tableName, 1);
		table.setIvdOwner(false);

		// Columns: 2 tablespace, 3 initrans, 4 pctfree, 5 logging, 6 property, 7 comment.
		String tsName = rs.getString(2);
		table.setTsName(tsName);
		table.setIvdTsName(true);
		table.setProperty(rs.getInt(6));
		table.setIvdProperty(true);

		PhysAttr physAttr = new PhysAttr(1);
		physAttr.setIniTrans(rs.getInt(3));
		physAttr.setIvdIniTrans(true);
		physAttr.setPctFree(rs.getInt(4));
		physAttr.setIvdPctFree(true);

		// Logging is on only for exactly "YES".
		boolean isLogging = rs.getString(5).equals("YES");
		physAttr.setLogging(isLogging);
		physAttr.setIvdLogging(true);

		table.setPhysAttr(physAttr);
		table.setIvdPhysAttr(true);

		table.setIvdColList(true);

		String comment = rs.getString(7);
		if (comment != null) {
			table.setComment(comment);
			table.setIvdComment(true);
			comment = null;
		}

		// External-table and partition details are loaded with further queries before this
		// statement is closed.
		this.setExternalTableInfo(table);

		this.setTablePartition(table);

		pstmt.close();

		return table;
	}

	protected void exportTableConsts(Table table) throws SQLException,
			IOException {

		// Constraints are skipped entirely unless the constraint option is set.
		if (!this.exportParam.isConstraint())
			return;

		StringBuffer sql = new StringBuffer();
		sql.append(this.exportQuery.getSqlConstraint());
		sql.append(" where owner = ? ");
		sql.append("   and table_name = ? ");
		// Referential constraints are left to exportTableRefConsts, which runs them for all tables
		// at once.
		sql.append("   and con_type != 'REFERENTIAL' ");
		sql.append(" order by constraint_name ");

		PreparedStatement pstmt = this.conn.prepareStatement(sql.toString());
		pstmt.setString(1, table.getParamSchema());
		pstmt.setString(2, table.getParamName());
		ResultSet rs = pstmt.executeQuery();

		int constType = -1;
		String schemaName;
		String constName;
		String objectName;
		String conType;
		Constraint constraint;
		// The trace heading appears only when at least one row exists; do/while then consumes that
		// first row.
		if (rs.next()) {
			this.exportFile.trace(Messages.getString("ModeTable3.1"), true);
			do {
				schemaName = rs.getString(5);
				constName = rs.getString(1);
				objectName = rs.getString(2);

				conType = rs.getString(3);
				if (conType.equals("CHECK")) {
					constType = Constraint.CHECK;
				} else if (conType.equals("PRIMARY KEY")) {
					constType = Constraint.PRIMARY_KEY;
				} else if (conType.equals("UNIQUE")) {
					constType = Constraint.UNIQUE;
				} else if (conType.equals("NOT NULL")) {
					constType = Constraint.NOT_NULL;
				} else {
					// Any other type is skipped; continue jumps to the rs.next() check.
					continue;
				}

				constraint = new Constraint(constName, schemaName, objectName,
						constType, 1, 2);

				constraint.setIvdOwner(false);

				// Anything other than exactly "ENABLED" counts as disabled.
				if (rs.getString(4).equals("ENABLED")) {
					constraint.setEnabled(true);
				} else {
					constraint.setEnabled(false);
				}

				constraint.setCondition(rs.getString(7));

				constraint.setManualFlag(rs.getString(8).equals("Y"));

				this.setConstColumn(constraint);

				if (constType == Constraint.REFERENTIAL) {
					this.setRefConst(constraint);
				}

				this.exportInfo.makeObject(constraint, constraint
						.getSchemaName());

			} while (rs.next());
		}
		pstmt.close();
	}

	protected void exportTableRefConsts(Entity[] tables) throws SQLException,
			IOException {
		if (!this.exportParam.isConstraint())
			return;

		StringBuffer sql = new StringBuffer();
		sql.append(this.exportQuery.getSqlConstraint());
		sql.append(" where con_type = 'REFERENTIAL' ");
		// One placeholder per table, each bound to "schema.table" and compared with
		// owner||'.'||table_name. For three tables the text ends "in ( ?, ?, ?)".
		sql.append("   and owner||'.'||table_name in (");
		for (int i = 0; i < tables.length; i++) {
			if (i > 0) {
				sql.append(",");
			}
			sql.append(" ?");
		}
		sql.append(")");
		sql.append(" order by constraint_name ");

		PreparedStatement pstmt = this.conn.prepareStatement(sql.toString());
		for (int i = 0; i < tables.length; i++) {
			pstmt.setString(i + 1, tables[i].getParamSchemaName() + "."
					+ tables[i].getParamTableName());
		}
		ResultSet rs = pstmt.executeQuery();

		String schemaName;
		String constName;
		String objectName;
		Constraint constraint;
		String deleteRule;
		if (rs.next()) {
			this.exportFile.trace(Messages.getString("ModeTable3.2"), true);
			do {
				schemaName = rs.getString(5);
				constName = rs.getString(1);
				objectName = rs.getString(2);

				constraint = new Constraint(constName, schemaName, objectName,
						Constraint.REFERENTIAL, 1, 2);

				constraint.setIvdOwner(false);

				if (rs.getString(4).equals("ENABLED")) {
					constraint.setEnabled(true);
				} else {
					constraint.setEnabled(false);
				}

				constraint.setCondition(rs.getString(7));

				constraint.setManualFlag(rs.getString(8).equals("Y"));

				deleteRule = rs.getString(9);
				// Only CASCADE and SET NULL are recorded; any other delete rule leaves the
				// constraint's default.
				if (deleteRule.equals("CASCADE") ||
						deleteRule.equals("SET NULL")) {
					constraint.setDeleteRule(deleteRule);
					constraint.setIvdDeleteRule(true);
				}

				this.setConstColumn(constraint);

				// Loads the referenced primary-key or unique constraint into this one.
				this.setRefConst(constraint);

				this.exportInfo.makeObject(constraint, constraint
						.getSchemaName());
			} while (rs.next());
		}
		pstmt.close();
	}

	/**
	 * Replaces the constraint's column list with the names from column 2, in key position order.
	 * No rows gives an empty list.
	 */
	protected void setConstColumn(Constraint constraint) throws SQLException {
		StringBuffer sql = new StringBuffer();
		sql.append(this.exportQuery.getSqlConstCols());
		sql.append("   and b.owner = ? ");
		sql.append("   and b.constraint_name = ? ");
		sql.append(" order by a.position ");

		PreparedStatement pstmt = this.conn.prepareStatement(sql.toString());
		pstmt.setString(1, constraint.getParamSchema());
		pstmt.setString(2, constraint.getParamName());
		ResultSet rs = pstmt.executeQuery();

		String colName;
		List list = new ArrayList();
		while (rs.next()) {
			colName = rs.getString(2);
			list.add(colName);
		}
		constraint.setColList(list);
		pstmt.close();
	}

	/**
	 * Each matching row builds the referenced constraint from columns 1 to 6, loads its columns,
	 * and sets it on the referencing constraint.
	 */
	protected void setRefConst(Constraint constraint) throws SQLException {
		StringBuffer sql = new StringBuffer();
		sql.append(this.exportQuery.getSqlRefConst());
		sql.append("   and a.owner = ? ");
		sql.append("   and a.constraint_name = ? ");
		sql.append("   and a.table_name = ? ");

		PreparedStatement pstmt = this.conn.prepareStatement(sql.toString());
		pstmt.setString(1, constraint.getParamSchema());
		pstmt.setString(2, constraint.getParamName());
		pstmt.setString(3, constraint.getParamObjName());
		ResultSet rs = pstmt.executeQuery();

		String schemaName;
		String constName;
		String objectName;
		String conType;
		int constType = -1;
		Constraint refConst;
		while (rs.next()) {
			schemaName = rs.getString(6);
			constName = rs.getString(1);
			objectName = rs.getString(2);
			conType = rs.getString(3);
			if (conType.equals("PRIMARY KEY")) {
				constType = Constraint.PRIMARY_KEY;
			} else if (conType.equals("UNIQUE")) {
				constType = Constraint.UNIQUE;
			}

			refConst = new Constraint(constName, schemaName, objectName,
					constType, 1, 2);

			if (rs.getString(4).equals("ENABLED")) {
				refConst.setEnabled(true);
			} else {
				refConst.setEnabled(false);
			}

			refConst.setCondition(rs.getString(5));

			this.setConstColumn(refConst);

			constraint.setRefConst(refConst);

			// Clears the referenced-owner flag when the referenced constraint lies in the same
			// schema as the referencing one.
			if (constraint.getSchemaName().equals(schemaName)) {
				constraint.setIvdRefOwner(false);
			}
		}
		pstmt.close();
	}

	protected void setTablePartition(Table table) throws SQLException {
		// Scrollable, so that rs.previous() below is allowed.
		PreparedStatement pstmt = this.conn.prepareStatement(this.exportQuery
				.sqlTablePartitionTable(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, table.getParamSchema());
		pstmt.setString(2, table.getParamName());
		ResultSet rs = pstmt.executeQuery();

		List partitions = new ArrayList();
		// Reading stops at the first row whose table name differs from this table's name.
		while (rs.next()) {
			String tableName = rs.getString(1);

			String partName = rs.getString(2);

			String highValue = rs.getString(3);

			String tsName = rs.getString(5);
			int pctFree = rs.getInt(6);
			int iniTrans = rs.getInt(7);

			String partitioningType = rs.getString(8);

			if (!tableName.equals(table.getName())) {
				rs.previous();
				break;
			}

			// The partitioning column list is fetched again for every partition row.
			List colList = this.getTablePartColumn(table);

			Partition partition = new Partition((String[]) colList
					.toArray(new String[0]), partitioningType, partName,
					highValue, iniTrans + "", pctFree + "", tsName);

			partitions.add(partition);

		}
		// Partitions are set only when some were found, so an unpartitioned table is left with
		// none.
		if (partitions.size() > 0) {
			table.setPartition((Partition[]) partitions.toArray(new Partition[0]));
			table.setIvdPartition(true);
		}
		pstmt.close();
	}

	protected HashMap setTableSubPartition(String schema, String tableName) throws SQLException {
		// Always returns null: no subpartition lookup is done here.
		return null;
	}

	/**
	 * Empty: LOB column properties are not read here.
	 */
	protected void setTableLobColProp(Table table, String schemaName)
			throws SQLException {

	}
}
