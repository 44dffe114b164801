/*
 * Reads table constraints, foreign keys, partitions, subpartitions, LOB column properties and
 * index columns from the catalog, and turns them into toolcom objects for export. Each method
 * builds its SQL from a base query supplied by exportQuery and runs it on the inherited conn.
 * Constraints are handed to exportInfo.makeObject one by one, while partition, LOB and index data
 * are attached to the Table or Index passed in. Foreign keys take the longest path:
 * exportTableRefConsts calls setConstColumn and then setRefConst, which runs one more query per
 * key. setTablePartition fetches the whole subpartition map before it walks the partition rows.
 */
package com.m.expimp.exporter.v4;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.Constant;
import com.m.expimp.common.Entity;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.v3.ModeTable3;
import com.m.msl.logger.MLogger;
import com.m.toolcom.LobColProp;
import com.m.toolcom.Partition;
import com.m.toolcom.SubPartition;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModeTable4 extends ModeTable3 {

	public ModeTable4(AbstractExportInfo exportInfo, ConnManager exportConn, AbstractExportQuery exportQuery) {
		super(exportInfo, exportConn, exportQuery);
	}

	/**
	 * Export table constraints.
	 *
	 * <p>
	 * Specified Table Object exports details about Table Constraints.
	 * </p>
	 *
	 * @param table
	 *            Table
	 */
	protected void exportTableConsts(Table table) throws SQLException, IOException {
		MLogger.DEBUG("table name : " + table.getName());

		// When the constraint option is off, nothing is queried and nothing is exported for this
		// table.
		if (!exportParam.isConstraint()) {
			return;
		}

		StringBuffer sb = new StringBuffer(exportQuery.getSqlConstraint());
		sb.append(" where owner = ? ");
		sb.append("   and table_name = ? ");
		// Foreign keys are left out here because exportTableRefConsts exports them in a separate
		// batch across many tables.
		sb.append("   and con_type != 'REFERENTIAL' ");
		sb.append(" order by constraint_name ");
		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		pstmt.setString(1, table.getParamSchema());
		pstmt.setString(2, table.getParamName());
		ResultSet rs = pstmt.executeQuery();

		Constraint constraint;
		String cName, oName, oType, status, owner, cond, genFlag;
		int constType = -1;

		try {
			// The trace header is written once, and only when at least one row exists.
			if (rs.next()) {
				// trace log
				exportFile.trace(Messages.getString("ModeTable4.0"), true); //$NON-NLS-1$
			
				do {
					owner = rs.getString(5);
					cName = rs.getString(1);
					oName = rs.getString(2);
					oType = rs.getString(3);

					if (oType.equals("CHECK")) { //$NON-NLS-1$
						constType = Constraint.CHECK;
					} else if (oType.equals("PRIMARY KEY")) { //$NON-NLS-1$
						constType = Constraint.PRIMARY_KEY;
					} else if (oType.equals("UNIQUE")) { //$NON-NLS-1$
						constType = Constraint.UNIQUE;
					} else if (oType.equals("NOT NULL")) { //$NON-NLS-1$
						constType = Constraint.NOT_NULL;
					} else {
						// In a do-while loop, continue jumps to the rs.next() condition, so an
						// unrecognised type skips only this row and the loop goes on with the
						// next.
						continue;
					}

					constraint = new Constraint(cName, owner, oName, constType, 1, 3);
					constraint.setIvdOwner(false);

					status = rs.getString(4);
					// Any status other than the exact string ENABLED, whatever its case, yields a
					// disabled constraint.
					if (status.equals("ENABLED")) { //$NON-NLS-1$
						constraint.setEnabled(true);
					} else {
						constraint.setEnabled(false);
					}

					cond = rs.getString(7);
					constraint.setCondition(cond);

					// manual flag
					genFlag = rs.getString(8);
					// Only the exact value Y sets the manual flag; any other value clears it.
					constraint.setManualFlag(genFlag.equals("Y")); //$NON-NLS-1$

					setConstColumn(constraint);

					if (constType == Constraint.REFERENTIAL) {
						setRefConst(constraint);
					}

					// Column details from setConstColumn are filled in before the constraint is
					// handed to makeObject.
					exportInfo.makeObject(constraint, constraint.getSchemaName());
				} while (rs.next());
			}
		} finally {
			// Closing the statement in finally releases it even when a row throws part way
			// through.
			pstmt.close();
		}
	}

	/**
	 * Exports Table references.
	 *
	 * <p>
	 * Foreign Keys defined on the specified Table Objects prepared in args are exported.
	 * </p>
	 *
	 * @param tables
	 *            Table[]
	 */
	protected void exportTableRefConsts(Entity[] tables) throws SQLException, IOException {
		Constraint constraint;
		String cName, oName, status, owner, cond, genFlag, deleteRule;

		// This uses the same constraint option as exportTableConsts, so both kinds of constraint
		// are switched on or off together.
		if (!exportParam.isConstraint()) {
			return;
		}
		StringBuffer sb = new StringBuffer(exportQuery.getSqlConstraint());
		sb.append(" where con_type = 'REFERENTIAL' ");
		sb.append("   and owner||'.'||table_name in (");
		// Adds one placeholder per table. For three tables the clause reads "in ( ?, ?, ?)", and
		// the binds below fill them in the same order.
		for (int i = 0; i < tables.length; ++i) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(" ?");
		}
		sb.append(")");
		sb.append(" order by constraint_name ");
		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		for (int i = 0; i < tables.length; ++i) {
			// Each bind value is schema and table joined by a dot, so schema S with table T binds
			// "S.T", which matches owner||'.'||table_name in the query.
			pstmt.setString(i + 1, new StringBuffer().append(tables[i].getParamSchemaName()).append(".").append(tables[i].getParamTableName()).toString());
		}
		ResultSet rs = pstmt.executeQuery();

		try {
			if (rs.next()) {
				// trace log
				exportFile.trace(Messages.getString("ModeTable4.1"), true); //$NON-NLS-1$
			
				do {
					owner = rs.getString(5);
					cName = rs.getString(1);
					oName = rs.getString(2);

					constraint = new Constraint(cName, owner, oName, Constraint.REFERENTIAL, 1, 3);
					constraint.setIvdOwner(false);

					status = rs.getString(4);
					if (status.equals("ENABLED")) { //$NON-NLS-1$
						constraint.setEnabled(true);
					} else {
						constraint.setEnabled(false);
					}

					cond = rs.getString(7);
					constraint.setCondition(cond);

					// manual flag
					genFlag = rs.getString(8);
					constraint.setManualFlag(genFlag.equals("Y")); //$NON-NLS-1$

					deleteRule = rs.getString(9);
					// Only CASCADE and SET NULL are recorded and flagged for output; any other
					// delete rule leaves the constraint's delete rule unset.
					if (deleteRule.equals("CASCADE") || deleteRule.equals("SET NULL")) { //$NON-NLS-1$ //$NON-NLS-2$
						constraint.setDeleteRule(deleteRule);
						constraint.setIvdDeleteRule(true);
					}

					setConstColumn(constraint);
					// setRefConst runs after the key's own columns are set, and adds the
					// referenced key it points at.
					setRefConst(constraint);

					exportInfo.makeObject(constraint, constraint.getSchemaName());
				} while (rs.next());
			}
		} finally {
			pstmt.close();
		}
	}

	/**
	 * Set reference constraints.
	 *
	 * <p>
	 * The reference constraint configured on Constraint is set in the REF Constraint object.
	 * </p>
	 *
	 * @param constraint
	 *            Constraint
	 */
	protected void setRefConst(Constraint constraint) throws SQLException {
		String cName, oName, oType, status, owner, cond;
		int constType = -1;
		Constraint refConst;

		// The base query is extended with AND clauses only, so it must already end in a WHERE
		// clause. The three binds below follow the order owner, constraint name, table name.
		StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConst());
		sb.append("   and a.owner = ? " + "   and a.constraint_name = ? " + "   and a.table_name = ? ");
		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		pstmt.setString(1, constraint.getParamSchema());
		pstmt.setString(2, constraint.getParamName());
		pstmt.setString(3, constraint.getParamObjName());
		ResultSet rs = pstmt.executeQuery();

		// Every returned row replaces the previous referenced constraint, so when several rows
		// come back the last one is kept.
		while (rs.next()) {
			owner = rs.getString(6);
			cName = rs.getString(1);
			oName = rs.getString(2);
			oType = rs.getString(3);

			if (oType.equals("PRIMARY KEY")) { //$NON-NLS-1$
				constType = Constraint.PRIMARY_KEY;
			} else if (oType.equals("UNIQUE")) { //$NON-NLS-1$
				constType = Constraint.UNIQUE;
			}

			refConst = new Constraint(cName, owner, oName, constType, 1, 3);

			status = rs.getString(4);
			if (status.equals("ENABLED")) { //$NON-NLS-1$
				refConst.setEnabled(true);
			} else {
				refConst.setEnabled(false);
			}

			cond = rs.getString(5);
			refConst.setCondition(cond);

			// Columns are loaded for the referenced key as well, so the export can name the
			// columns the foreign key points to.
			setConstColumn(refConst);

			constraint.setRefConst(refConst);

			// When the referenced key has the same owner as the foreign key, the owner flag is
			// cleared.
			if (constraint.getSchemaName().equals(owner)) {
				constraint.setIvdRefOwner(false);
			}
		}

		pstmt.close();
	}

	/**
	 * Set TABLE Table Partition.
	 *
	 * <p>
	 * Set the Partition for the Table table.
	 * </p>
	 *
	 * @param table
	 *            Table table
	 */
	protected void setTablePartition(Table table) throws SQLException {
		String tabName, partName, highVal, partType, spaceName;
		int nFree, nTrans;
		ArrayList subpartitionList;

		// The result set has to be scrollable because the loop below calls rs.previous().
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.sqlTablePartitionTable(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, table.getParamSchema());
		pstmt.setString(2, table.getParamName());
		ResultSet rs = pstmt.executeQuery();

		List partitions = new ArrayList();
		// The subpartitions are fetched once, keyed by partition name, before the partition rows
		// are read.
		HashMap subpartitionMap = setTableSubPartition(table.getParamSchema(), table.getParamName());

		while (rs.next()) {
			tabName = rs.getString(1);
			partName = rs.getString(2);
			highVal = rs.getString(3);
			spaceName = rs.getString(5);
			nFree = rs.getInt(6);
			nTrans = rs.getInt(7);
			partType = rs.getString(8);

			// The first row that belongs to a different table ends the loop. The cursor is moved
			// back one row so that row is not consumed.
			if (!tabName.equals(table.getName())) {
				rs.previous();
				break;
			}

			// The partition column list is queried again for each partition row.
			List colList = getTablePartColumn(table);
			Partition partition = new Partition((String[]) colList.toArray(new String[0]), partType, partName, highVal, String.valueOf(nTrans),
					String.valueOf(nFree), spaceName);

			subpartitionList = (ArrayList) subpartitionMap.get(partName);
			if (subpartitionList != null) {
				SubPartition[] subparts = (SubPartition[]) subpartitionList.toArray(Constant.EMPTY_SUBPARTITION_ARRAY);

				// A subpartition attribute equal to its parent partition's value is set to null.
				// For example, with partition PCTFREE 10, a subpartition PCTFREE of "10" becomes
				// null while "20" is kept.
				for (int p = 0; p < subparts.length; p++) {
					if (subparts[p].getPctFree().equals(String.valueOf(nFree)))
						subparts[p].setPctFree(null);
					if (subparts[p].getIniTrans().equals(String.valueOf(nTrans)))
						subparts[p].setIniTrans(null);
					if (subparts[p].getTableSpaceName().equals(spaceName))
						subparts[p].setTableSpaceName(null);
				}

				partition.setSubPartition(subparts);
			}

			partitions.add(partition);
		}

		// Partition data and its flag are set on the table only when at least one partition row
		// matched.
		if (partitions.size() > 0) {
			table.setPartition((Partition[]) partitions.toArray(new Partition[0]));
			table.setIvdPartition(true);
		}

		pstmt.close();
	}

	/**
	 * Returns partition name mapped to a list of its SubPartitions in row order. Never returns
	 * null; a failing query fails the export.
	 */
	protected HashMap setTableSubPartition(String schema, String tableName) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String query = exportQuery.sqlTableSubPartitions();
		HashMap result = new HashMap();

		try {
			pstmt = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			pstmt.setString(1, schema);
			// Double quotes are removed from the table name before binding, but the schema is
			// bound as given.
			pstmt.setString(2, tableName.replaceAll("\"", ""));
			rs = pstmt.executeQuery();

			String partition, subPartName, bound, iniTrans, pctFree, tsName, subPartitioningType, colName;
			ArrayList subPartitions = null;

			// Rows are grouped by PARTITION_NAME. Rows for the same partition are appended to one
			// list in query order, even when they are not adjacent.
			while (rs.next()) {
				partition = rs.getString("PARTITION_NAME");

				subPartitions = (ArrayList) result.get(partition);
				if (subPartitions == null) {
					subPartitions = new ArrayList();
					result.put(partition, subPartitions);
				}

				subPartitioningType = rs.getString(1);
				subPartName = rs.getString(2);
				bound = rs.getString(3);
				iniTrans = rs.getString(4);
				pctFree = rs.getString(5);
				tsName = rs.getString(6);
				colName = rs.getString(7);

				SubPartition subPartition = new SubPartition(subPartitioningType, subPartName, bound, iniTrans, pctFree, tsName, colName);

				subPartitions.add(subPartition);
			}
		} catch (Exception e) {
			MLogger.DEBUG(e);
			// The exception is logged and thrown again, so a failed query stops the caller rather
			// than returning a partial map.
			throw e;
		} finally {
			// Both close calls ignore their own SQLExceptions, so a close failure never hides the
			// result or the original exception.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
				}
			}
		}

		return result;
	}

	/**
	 * Set TABLE Column Property.
	 *
	 * <p>
	 * Set the LOB column properties for the Table table.
	 * </p>
	 *
	 * @param table
	 *            Table table
	 */
	protected void setTableLobColProp(Table table, String schemaName) throws SQLException {
		String tabName, colName, tabSpace, segName, inrow;

		StringBuffer sb = new StringBuffer(exportQuery.getTableLobColProp());
		sb.append("    and a.table_name = ? ");
		PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		// The statement has two binds, so the base query must already hold the first placeholder.
		// Each name loses its first and last character, so a five-character value ABCDE binds as
		// BCD.
		pstmt.setString(1, schemaName.substring(1, schemaName.length() - 1));
		pstmt.setString(2, table.getName().substring(1, table.getName().length() - 1));
		ResultSet rs = pstmt.executeQuery();

		ArrayList lobColProp = new ArrayList();

		while (rs.next()) {
			tabName = rs.getString(1);
			colName = rs.getString(2);
			segName = rs.getString(3);
			tabSpace = rs.getString(4);
			inrow = rs.getString(5);

			// Reading stops at the first row whose table name differs from table.getName(); that
			// row and every row after it are ignored.
			if (!tabName.equals(table.getName())) {
				break;
			}

			// In-row storage is true only when the fifth column equals YES in any letter case.
			lobColProp.add(new LobColProp(colName, inrow.equalsIgnoreCase("YES") ? true : false, segName, tabSpace)); //$NON-NLS-1$
		}

		// The LOB properties are set only when at least one row was collected.
		if (lobColProp.size() > 0) {
			table.setLobColprop((LobColProp[]) lobColProp.toArray(new LobColProp[0]));
			table.setIvdColProp(true);
			lobColProp.clear();
		}

		pstmt.close();
	}

	/**
	 * Set column description for INDEX object.
	 *
	 * <p>
	 * Set the columns of the INDEX with their sort order; for a function based index the expression is used instead.
	 * </p>
	 *
	 * @param index
	 *            Index
	 */
	protected void setIndexColumn(Index index) throws SQLException {
		String cName, descend, expression;
		StringBuffer sb = new StringBuffer(exportQuery.getSqlIndColTable());
		PreparedStatement pstmt = conn.prepareStatement(sb.toString());

		// Double quotes are removed from all four names before binding: index schema, index name,
		// table schema and table name.
		pstmt.setString(1, index.getSchemaName().replaceAll("\"", ""));
		pstmt.setString(2, index.getName().replaceAll("\"", ""));
		pstmt.setString(3, index.getTableSchema().replaceAll("\"", ""));
		pstmt.setString(4, index.getTableName().replaceAll("\"", ""));
		ResultSet rs = pstmt.executeQuery();

		List list = new ArrayList();
		while (rs.next()) {
			cName = rs.getString(1);
			descend = rs.getString(2);
			expression = rs.getString(4);

			// When column 4 holds a non-empty expression, it is used on its own and the sort order
			// is dropped. Otherwise the entry is the column name and the sort order joined by a
			// space, so C1 with DESC gives "C1 DESC".
			if (null != expression && expression.length() > 0) {
				list.add(expression);
			} else {
				list.add(new StringBuffer().append(cName).append(" ").append(descend).toString());
			}
		}
		pstmt.close();

		// The column list is assigned and flagged even when no rows came back, so an index can end
		// up with an empty list.
		index.setColList(list);
		index.setIvdColList(true);
	}

}
