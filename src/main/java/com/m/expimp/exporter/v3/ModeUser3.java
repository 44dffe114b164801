/*
 * Reads one or more schemas' tables, views, constraints and partitions through catalog queries and
 * turns each result row into Table, View, Constraint or Partition objects that exportInfo writes
 * out. The SQL text comes from exportQuery; each method appends owner placeholders, filters and an
 * ORDER BY, binds schema parameter names over the shared connection conn, and reads columns by
 * position. Detail is attached by merge passes: a helper runs a second query sorted like the
 * object list and walks both together, using a scrollable result set to step back one row when it
 * reaches the next object's rows. Referential constraints need a fixed order: own columns, then
 * the referenced constraint, then that constraint's columns, because the last step reads what the
 * middle one set. Materialized views, their logs, LOB column properties and subpartitions are
 * empty here.
 */
package com.m.expimp.exporter.v3;

import com.m.expimp.common.ConnManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Table;
import com.m.toolcom.dbobject.View;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModeUser3 extends AbstractModeUser {

	public ModeUser3(AbstractExportInfo exportInfo, ConnManager expConn, AbstractExportQuery exportQuery) {
		super(exportInfo, expConn, exportQuery);
	}

	/**
	 * 타겟 유저의 테이블 정보를 추출한다.
	 */
	protected void exportTables(Schema schema) throws SQLException, IOException {
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer sb = null;
		
		// When the MV-excluding query is available it takes the schema parameter name in two
		// placeholders; the base table query takes one. Sorting by table name lets
		// setTablePartition merge its rows, which are sorted the same way, against this list.
		if( exportQuery.getSqlTablesExceptMV() != null ) {
		
			sb = new StringBuffer(exportQuery.getSqlTablesExceptMV());
			sb.append(" order by table_name ");
			
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, schema.getParamName());
			pstmt.setString(2, schema.getParamName());
			
		} else {
			
			sb = new StringBuffer(exportQuery.getSqlTables());
			sb.append(" order by a.table_name ");
			
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, schema.getParamName());
		}
			
		try {
			rs = pstmt.executeQuery();
		} catch (SQLException sqle) {
			// MV 제외 쿼리가 실패하면 기본 테이블 쿼리로 다시 시도한다.
			pstmt.close();
			// The fallback rebuilds exactly the else branch, so both paths give the same column
			// layout; a second failure propagates to the caller.
			sb = new StringBuffer(exportQuery.getSqlTables());
			sb.append(" order by a.table_name ");
			
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, schema.getParamName());
			rs = pstmt.executeQuery();
		}
		
		List list = new ArrayList();
		
		String schemaName = schema.getName();
		String tableName = null;
		String tableSpaceName = null;
		Table table = null;
		int iniTrans;
		int pctFree;
		int property;
		boolean logging = false;
		String comment = null;

		// Columns are read by position: 1 name, 2 tablespace, 3 initial transactions, 4 percent
		// free, 5 logging text, 6 property, 7 comment.
		while (rs.next()) {

			tableName = rs.getString(1);
			table = new Table(schemaName, tableName, 1);
			table.setIvdOwner(false);
			
			tableSpaceName = rs.getString(2);
			table.setTsName(tableSpaceName);
			table.setIvdTsName(true);
			
			property = rs.getInt(6);
			table.setProperty(property);
			table.setIvdProperty(true);
			
			PhysAttr physAttr = new PhysAttr(1);
			
			iniTrans = rs.getInt(3);
			physAttr.setIniTrans(iniTrans);
			physAttr.setIvdIniTrans(true);

			pctFree = rs.getInt(4);
			physAttr.setPctFree(pctFree);
			physAttr.setIvdPctFree(true);

			String sLogging = rs.getString(5);
			// Logging is on only for the exact text YES; any other text, such as NO, turns it off.
			logging = (sLogging.equals("YES")) ? true : false;
			physAttr.setLogging(logging);
			physAttr.setIvdLogging(true);

			table.setPhysAttr(physAttr);
			table.setIvdPhysAttr(true);
			
			comment = rs.getString(7);
			// A null comment leaves the table's comment and its flag unset.
			if (comment != null) {
				table.setComment(comment);
				table.setIvdComment(true);
				comment = null;
			}

			list.add(table);
		} // while (rs.next())
		
		pstmt.close();
		
		Table[] tables = (Table[]) list.toArray(new Table[0]);
		
		// An owner with no tables writes nothing and skips every follow-up step.
		if( tables.length <= 0 )
			return;
		
		// Table의 디렉토리별 기본 정보를 추출한다.
		exportDirectories(tables, schema);

		exportFile.trace(Messages.getString("ModeUser3.0"), true);
		
		// Table에 포함되는 Column 정보를 설정한다.
		setTableColumn(tables, schema);

		// Partition 정보를 설정한다.
		setTablePartition(tables, schema);
		
		// 외부 테이블 정보를 설정한다.
		setExternalTableInfo(tables, schema);
		
		// Table Lob Column Property
		setTableLobColProp(tables, schema);
		
		// Row data is exported only when the rows parameter is on. The helpers fill Table objects
		// through the tables array, and list holds the same objects, so the makeObject call below
		// writes them with everything attached.
		if (exportParam.isRows()) {
			exportTableRows(tables); // row data 추출
		}

		// 테이블 객체를 output 파일에 쓴다.
		exportInfo.makeObject(list, schema.getName());
	}

	/**
	 * 타겟 유저의 뷰 정보를 추출한다.
	 */
	protected void exportViews(Schema schema) throws SQLException, IOException {
		MLogger.DEBUG("Export query for views : " + exportQuery.getSqlViews() + "\t (owner : " + schema.getParamName() + ", schema name : " + schema.getName() + ")");
		
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlViews());
		pstmt.setString(1, schema.getParamName());

		ResultSet rs = pstmt.executeQuery();

		String schemaName = schema.getName();
		List list = new ArrayList();
		String viewName = null;
		String queryStr = null;
		View view = null;

		// Columns: 1 view name, 2 query text, 3 flag.
		while (rs.next()) {

			viewName = rs.getString(1);
			queryStr = rs.getString(2);
			view = new View(schemaName, viewName, queryStr, 1);
			view.setIvdOwner(false);

			int iFlag = rs.getInt(3);
			view.setFlag(iFlag);
			
			list.add(view);

		} // while (rs.next())

		pstmt.close();

		View[] views = (View[]) list.toArray(new View[0]);
		
		// An owner with no views writes nothing and skips setViewColumn.
		if( views.length <= 0 )
			return;
		
		// 뷰의 컬럼 정보를 설정한다.
		setViewColumn(views, schema);

		exportFile.trace(Messages.getString("ModeUser3.1"), true);
		
		// 뷰 객체를 output 파일에 쓴다.
		exportInfo.makeObject(list, schema.getName());
	}

	/**
	 * 테이블 내부 제약을 추출한다.
	 */
	protected void exportConstraints(Schema schema) throws SQLException, IOException {
		// Nothing is exported unless the constraint parameter is on; exportRefConstraints has the
		// same guard.
		if( !exportParam.isConstraint() )
			return;
		
		exportFile.trace(Messages.getString("ModeUser3.2"), true);
		
		// Referential constraints are left out here and handled by exportRefConstraints, which
		// queries several owners at once.
		StringBuffer sb = new StringBuffer(exportQuery.getSqlConstraint());
		sb.append("  where owner = ? ");
		sb.append("    and con_type != 'REFERENTIAL' "); // 외부제약
															// 제외
		sb.append("  order by constraint_name");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		pstmt.setString(1, schema.getParamName());

		ResultSet rs = pstmt.executeQuery();

		String schemaName = null;
		String constName = null;
		String tabName = null;
		String type = null;
		int constType = -1;
		List constList = new ArrayList();
		Constraint constraint = null;

		while (rs.next()) {

			// Columns: 1 name, 2 table, 3 type text, 4 status, 5 owner, 7 condition, 8 manual
			// flag; column 6 is not read.
			schemaName = rs.getString(5);
			constName = rs.getString(1);
			tabName = rs.getString(2);

			type = rs.getString(3);
			// Only four type texts are kept; any other row is skipped by continue before a
			// Constraint is built, so the list holds only CHECK, UNIQUE, PRIMARY KEY and NOT NULL
			// constraints.
			if (type.equals("CHECK"))
				constType = Constraint.CHECK;
			else if (type.equals("UNIQUE"))
				constType = Constraint.UNIQUE;
			else if (type.equals("PRIMARY KEY"))
				constType = Constraint.PRIMARY_KEY;
			else if (type.equals("NOT NULL"))
				constType = Constraint.NOT_NULL;
			else
				continue;

			constraint = new Constraint(constName, schemaName, tabName, constType, 1, 2);

			constraint.setIvdOwner(false);

			String stEnabled = rs.getString(4);

			// Only the text ENABLED counts as enabled; any other status disables the constraint.
			// The manual flag below is likewise true only for Y.
			if (stEnabled.equals("ENABLED"))
				constraint.setEnabled(true);
			else
				constraint.setEnabled(false);
			constraint.setCondition(rs.getString(7));
			constraint.setManualFlag((rs.getString(8).equals("Y") ? true : false));

			constList.add(constraint);
		}

		pstmt.close();
		
		// -1 is not REFERENTIAL, so setOwnConstColumn selects the four kept types; with a single
		// owner its sort by owner, then name matches this list's sort by name.
		if (constList.size() > 0) {

			// Constraint가 가지는 column list를 설정
			Schema[] owner = new Schema[1];
			owner[0] = schema;
			setOwnConstColumn(-1, constList, owner);

			exportInfo.makeObject(constList, schema.getName());
		}
	}

	/**
	 * 참조 제약을 추출한다.
	 */
	public void exportRefConstraints(Schema[] owner) throws SQLException, IOException {
		if( !exportParam.isConstraint() )
			return;
		
		// An empty owner array returns before any SQL is built, since the IN list would have no
		// placeholders.
		if (owner.length == 0)
			return;
		
		exportFile.trace(Messages.getString("ModeUser3.3"), true);

		StringBuffer sb = new StringBuffer(exportQuery.getSqlConstraint());
		sb.append("  where owner in ( ");

		// One placeholder per owner, e.g. three owners give ( ?, ?, ?), bound below in the same
		// order with each schema's parameter name.
		for (int i = 0; i < owner.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(" ?");
		}

		sb.append(") ");
		sb.append("    and con_type = 'REFERENTIAL' "); // 외부제약
		// Sorting by owner, then name is the order in which setOwnConstColumn and setRefConst read
		// their rows, and their merges depend on it.
		sb.append("  order by owner, constraint_name");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString());

		for (int i = 0; i < owner.length; i++)
			pstmt.setString(i + 1, owner[i].getParamName());

		ResultSet rs = pstmt.executeQuery();

		String schemaName = null;
		String constName = null;
		String tabName = null;
		int constType = Constraint.REFERENTIAL;

		List constList = new ArrayList();
		Constraint constraint = null;

		String stEnabled = null;
		String chkCond = null;
		boolean mFlag = false;

		String deleteRule = null;
		
		while (rs.next()) {
			// Columns: 1 name, 2 table, 4 status, 5 owner, 7 condition, 8 manual flag, 9 delete
			// rule.
			schemaName = rs.getString(5);
			constName = rs.getString(1);
			tabName = rs.getString(2);

			constraint = new Constraint(constName, schemaName, tabName, constType, 1, 2);

			constraint.setIvdOwner(false);

			stEnabled = rs.getString(4);

			if (stEnabled.equals("ENABLED"))
				constraint.setEnabled(true);
			else
				constraint.setEnabled(false);
			chkCond = rs.getString(7);
			constraint.setCondition(chkCond);

			mFlag = ((rs.getString(8).equals("Y")) ? true : false);
			constraint.setManualFlag(mFlag);

			deleteRule = rs.getString(9);
			// Only CASCADE and SET NULL are recorded; any other rule leaves the delete rule and
			// its flag unset.
			if (deleteRule.equals("CASCADE") || deleteRule.equals("SET NULL")) {
				constraint.setDeleteRule(deleteRule);
				constraint.setIvdDeleteRule(true);
			}

			constList.add(constraint);
		}

		pstmt.close();
		
		// setRefConstCol reads each constraint's referenced constraint, so it must run after
		// setRefConst.
		if (constList.size() > 0) {
			// Constraint가 가지는 column list를 설정
			setOwnConstColumn(Constraint.REFERENTIAL, constList, owner);

			// R 제약이 가지는 R 제약을 설정한다.
			setRefConst(constList, owner);

			// R 제약이 가지는 R 제약의 column list를 설정
			setRefConstCol(constList, owner);
		}

		// Owners differ across the list, so each constraint is written alone under its own schema
		// name, rather than as one list as in exportConstraints.
		for (int j = 0; j < constList.size(); j++) {

			Constraint constraintToWrite = (Constraint) constList.get(j);

			exportInfo.makeObject(constraintToWrite, constraintToWrite.getSchemaName());
		}
	}

	/**
	 * Fills the column list of each referenced constraint that setRefConst linked. Each row is
	 * keyed by the referencing constraint's full name, a dot, then the referenced constraint's
	 * full name.
	 */
	protected void setRefConstCol(List constList, Schema[] owner) throws SQLException {
		StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConstCol());
		sb.append("   and a.owner in (");
		for (int i = 0; i < owner.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(" ?");
		}
		sb.append(") ");

		// setOwnConstColumn()과 같은 순서로 정렬해야 결과를 차례로 대응시킬 수 있다.
		sb.append(" order by a.owner, a.constraint_name, b.owner, b.constraint_name,           c.position ");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

		for (int i = 0; i < owner.length; i++)
			pstmt.setString(i + 1, owner[i].getParamName());

		ResultSet rs = pstmt.executeQuery();

		Constraint constraint = null;
		Constraint refConst = null;
		String fullName = null;

		String curName = null;
		String columnName = null;
		List colList = null;

		// Constraints without a referenced constraint consume no rows, so the row order must match
		// only the constraints that have one.
		for (int i = 0; i < constList.size(); i++) {

			constraint = (Constraint) constList.get(i);

			refConst = constraint.getRefConst();
			if (refConst != null) {
				colList = new ArrayList();
				fullName = new StringBuffer().append(constraint.getFullName()).append(".").append(refConst.getFullName()).toString();

				while (rs.next()) {
					curName = rs.getString(1);
					columnName = rs.getString(2);

					if (fullName.equals(curName))
						colList.add(columnName);
					else {
						rs.previous();
						break;
					}
				}
				refConst.setColList(colList);
			}
		}
		pstmt.close();
	}

	/**
	 * Attaches each constraint's columns in position order. constType 4 selects referential
	 * constraints, and any other value the NOT NULL, CHECK, UNIQUE and PRIMARY KEY ones, the types
	 * exportConstraints keeps. constList must be sorted by owner, then constraint name, matching
	 * the query.
	 */
	protected void setOwnConstColumn(int constType, List constList, Schema[] schema) throws SQLException {
		StringBuffer sb = new StringBuffer(exportQuery.getSqlOwnConstCol());
		sb.append("  where b.owner in (");
		for (int i = 0; i < schema.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(" ?");
		}
		sb.append(") ");
		sb.append("    and b.owner = a.owner ");
		sb.append("    and b.constraint_name = a.constraint_name ");

		// Rows of a constraint type exportConstraints skips would stop the merge below.
		if (constType == Constraint.REFERENTIAL)
			sb.append("    and b.con_type = 'REFERENTIAL' ");
		else
			sb.append("    and b.con_type in ('NOT NULL','CHECK','UNIQUE','PRIMARY KEY') ");

		sb.append("  order by b.owner, b.constraint_name, a.position ");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

		for (int i = 0; i < schema.length; i++)
			pstmt.setString(i + 1, schema[i].getParamName());

		ResultSet rs = pstmt.executeQuery();

		int constCnt = constList.size();

		Constraint constraint = null;
		String fullName = null;

		String curName = null;
		String columnName = null;
		List colList = null;

		for (int i = 0; i < constCnt; i++) {

			constraint = (Constraint) constList.get(i);

			fullName = constraint.getFullName();

			// A fresh list per constraint means a constraint with no matching rows still gets an
			// empty column list.
			colList = new ArrayList();
			// For constraints A then B with rows A.X, A.Y, B.Z: A takes X and Y, reads B.Z, steps
			// back and stops; B then rereads B.Z and stops when the rows run out. rs.previous
			// needs the scroll-insensitive type requested above.
			while (rs.next()) {

				curName = rs.getString(1);
				columnName = rs.getString(2);

				if (fullName.equals(curName))
					colList.add(columnName);
				else {
					rs.previous();
					break;
				}
			}
			constraint.setColList(colList);
		}
		pstmt.close();
	}

	/**
	 * Links each referential constraint to the PRIMARY KEY or UNIQUE constraint it references,
	 * merging rows sorted by owner and name against constList.
	 */
	protected void setRefConst(List constList, Schema[] owner) throws SQLException {
		StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConst());
		sb.append("   and a.owner in (");
		for (int i = 0; i < owner.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(" ?");
		}
		sb.append(")");

		sb.append("order by a.owner, a.constraint_name ");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

		for (int i = 0; i < owner.length; i++)
			pstmt.setString(i + 1, owner[i].getParamName());

		ResultSet rs = pstmt.executeQuery();

		String schemaName = null;
		String constName = null;
		String tabName = null;
		int constType = -1;

		Constraint constraint = null;
		Constraint refConst = null;

		String fullName = null;
		String stEnabled = null;
		String chkCond = null;
		String curName = null;
		String type = null;

		String curSchemaName = null;

		for (int i = 0; i < constList.size(); i++) {

			constraint = (Constraint) constList.get(i);

			fullName = constraint.getFullName();

			while (rs.next()) {
				// Column 7 is the referencing constraint's full name, used as the merge key; 6 is
				// the referenced owner, 1 the name, 2 the table, 3 the type, 4 the status and 5
				// the condition.
				curName = rs.getString(7);
				schemaName = rs.getString(6);
				constName = rs.getString(1);
				tabName = rs.getString(2);

				if (!fullName.equals(curName)) {
					rs.previous();
					break;
				}

				type = rs.getString(3);

				if (type.equals("PRIMARY KEY"))
					constType = Constraint.PRIMARY_KEY;
				else if (type.equals("UNIQUE"))
					constType = Constraint.UNIQUE;

				refConst = new Constraint(constName, schemaName, tabName, constType, 1, 2);

				stEnabled = rs.getString(4);

				if (stEnabled.equals("ENABLED"))
					refConst.setEnabled(true);
				else
					refConst.setEnabled(false);

				chkCond = rs.getString(5);
				refConst.setCondition(chkCond);
				constraint.setRefConst(refConst);

				curSchemaName = constraint.getSchemaName();

				// The referenced-owner flag is cleared only when the referenced constraint is in
				// the same schema as the referencing one.
				if (curSchemaName.equals(schemaName))
					constraint.setIvdRefOwner(false);
			}
		}
		pstmt.close();
	}

	/**
	 * Single-schema form that takes its constraints from schema.getConstList() and fills
	 * referenced column lists for referential constraints only. Rows are sorted by type (CHECK,
	 * UNIQUE, PRIMARY KEY, REFERENTIAL), then seq, then position, and the merge pairs them with
	 * the list in that order.
	 */
	protected void setRefConstCol(Schema schema) throws SQLException {
		StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConstCol());
		sb.append("   and a.owner = ? ");

		sb.append(" order by decode(a.con_type, 'CHECK',1, 'UNIQUE',2, 'PRIMARY KEY',3, 'REFERENTIAL',4), " + "          seq, " + "          c.position ");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

		pstmt.setString(1, schema.getParamName());

		ResultSet rs = pstmt.executeQuery();

		List constList = schema.getConstList();
		int constCnt = constList.size();

		Constraint constraint = null;
		Constraint refConst = null;
		String fullName = null;

		String curName = null;
		String columnName = null;
		List colList = null;

		for (int i = 0; i < constCnt; i++) {

			constraint = (Constraint) constList.get(i);

			if (constraint.getConstraintType() == Constraint.REFERENTIAL) {
				refConst = constraint.getRefConst();

				if (refConst != null) {
					colList = new ArrayList();

					fullName = new StringBuffer().append(constraint.getFullName()).append(".").append(refConst.getFullName()).toString();

					while (rs.next()) {

						curName = rs.getString(1);
						columnName = rs.getString(2);

						if (fullName.equals(curName))
							colList.add(columnName);
						else {
							rs.previous();
							break;
						}
					}
					refConst.setColList(colList);
				}
			}
		}
		pstmt.close();
	}

	/**
	 * Attaches partitions to each table by merging rows sorted by table name and partition number
	 * against the tables array, which exportTables built in table-name order.
	 */
	protected void setTablePartition(Table[] tables, Schema schema) throws SQLException {
		StringBuffer sb = new StringBuffer(exportQuery.sqlTablePartition());
		sb.append(" order by a.table_name, b.partition_no ");
		
		PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, schema.getParamName());

		ResultSet rs = pstmt.executeQuery();

		String tableName = null;
		String partName = null;
		String highValue = null;
		String partitioningType = null;
		String tabspaceName = null;
		int pctFree;
		int iniTrans;
		Table table = null;
		List partitions = null;

		int tableCnt = tables.length;
		List colList = null;

		for (int i = 0; i < tableCnt; i++) {

			table = tables[i];
			tableName = table.getName();
			partitions = new ArrayList();

			while (rs.next()) {
				// Columns: 1 table, 2 partition name, 3 high value, 5 tablespace, 6 percent free,
				// 7 initial transactions, 8 partitioning type. A row belonging to the next table
				// is stepped back and read again on that table's turn.
				tableName = rs.getString(1);

				partName = rs.getString(2);
				highValue = rs.getString(3);
				tabspaceName = rs.getString(5);
				pctFree = rs.getInt(6);
				iniTrans = rs.getInt(7);
				partitioningType = rs.getString(8);

				if (!tableName.equals(table.getName())) {
					rs.previous();
					break;
				}

				// Partition key columns are fetched again for every partition row of the table.
				// Initial transactions and percent free are passed as decimal text, e.g. 10
				// becomes "10".
				colList = getTablePartColumn(table, schema);
				Partition partition = new Partition((String[]) colList.toArray(new String[0]), partitioningType, partName, highValue, iniTrans + "", pctFree + "", tabspaceName);
				partitions.add(partition);

			} // while (rs.next())

			// A table with no partition rows gets no partition array, and its flag stays unset.
			if (partitions.size() > 0) {

				table.setPartition((Partition[]) partitions.toArray(new Partition[0]));
				table.setIvdPartition(true);
			}

		}
		pstmt.close();

	}

	/**
	 * Subpartitions are not read in this mode; the method returns null.
	 */
	protected HashMap setTableSubPartition(String schemaName, String tableName) throws SQLException {
		return null;
	}

	/**
	 * Materialized views are not exported in this mode.
	 */
	protected void exportMaterializedViews(Schema schema) throws SQLException, IOException {
		return;
	}

	/**
	 * Materialized view logs are not exported in this mode.
	 */
	protected void exportMaterializedViewLogs(Schema schema) throws SQLException, IOException {
		return;
	}

	/**
	 * LOB column properties are not set in this class, so the call in exportTables changes
	 * nothing.
	 */
	protected void setTableLobColProp(Table[] tables, Schema schema) throws SQLException {
		return;
	}
}
