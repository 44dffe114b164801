/*
 * Exports the objects owned by a list of user schemas into export info objects. It overrides
 * ModeUser4 steps with queries that skip tables and constraints created by materialized views, and
 * it adds handling for context indexes, materialized views, their logs, index renames and
 * unwrapped PSM sources. makeSchemaObjects drives the run: for each schema it calls the per-type
 * export methods in a fixed order, then handles referential constraints, PSMs and object
 * privileges for all schemas at once. Each export method binds the schema's parameter name into a
 * query from exportQuery, maps each row onto a dbobject model with its Ivd flags set, and passes
 * the list to exportInfo.makeObject. Child details such as index keys and view columns come from a
 * second, name-ordered scroll-insensitive query, walked in step with the object array and stepping
 * back one row whenever the name changes.
 */
package com.m.expimp.exporter.v4sp1;

import com.m.expimp.common.ConnManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.v4.ModeUser4;
import com.m.msl.logger.MLogger;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.dbobject.Column;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.MaterializedView;
import com.m.toolcom.dbobject.MaterializedViewLog;
import com.m.toolcom.dbobject.PSM;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * MODE USER 에 대한 EXPORT 정보를 구현.
 * 
 */
public class ModeUser4SP1 extends ModeUser4
{

    /**
     * ModeUser4SP1 의 생성자.
     *
     * @param exportInfo AbstractExportInfo 객체 
     * @param exportConn ConnManager 객체 
     * @param exportQuery AbstractExportQuery 객체 
     */
    public ModeUser4SP1(AbstractExportInfo exportInfo, ConnManager exportConn, AbstractExportQuery exportQuery)
    {
        // Hands the three collaborators to ModeUser4; the conn, exportFile and exportParam fields
        // read throughout this class come from that superclass chain, so nothing more is set up
        // here.
        super(exportInfo, exportConn, exportQuery);
    }
    
    /* (Jdoc에 적용할 수 없습니다)
     * @see com.m.expimp.exporter.v4.ModeUser4#makeSchemaObjects(com.m.toolcom.dbobject.Schema[])
     */
    public void makeSchemaObjects(Schema schemas[]) throws SQLException, IOException
    {
        // Logs the array object's default string form (type and hash code), not the schema names.
        MLogger.DEBUG(schemas.toString());
        int schemaCnt = schemas.length;
        // 유저별 오브젝트 정보를 export info 로 옮긴다
        for (int i = 0; i < schemaCnt; i++)
        {
            // The calls below run in this order for each schema, and that is the order in which
            // each schema's object lists reach exportInfo.makeObject; materialized view logs are
            // exported before the materialized views.
            exportFile.trace(Messages.getString("ModeUser4SP1.0") + schemas[i].getName(), true); //$NON-NLS-1$
            exportSequences(schemas[i]);
            exportTables(schemas[i]);
            exportNormalIndexes(schemas[i]);
            exportConstraints(schemas[i]);
            exportDBLink(schemas[i]);
            exportSynonyms(schemas[i]);
            exportViews(schemas[i]);
            exportMaterializedViewLogs(schemas[i]);
            exportMaterializedViews(schemas[i]);
        }
        
        // These three steps run once for the whole array, after every schema's own objects, so
        // their lists follow all per-schema lists; exportPSMs binds every schema name into a
        // single query.
        exportRefConstraints(schemas);
        exportPSMs(schemas);
        exportObjPrivs(schemas);
    }
    
    /* (Jdoc에 적용할 수 없습니다)
     * context index export를 지원하기 위한 추가부분
     * @see com.m.expimp.exporter.v4.ModeUser4#exportContextIndexes(com.m.toolcom.dbobject.Schema)
     * 
     */
    protected void exportContextIndexes(Schema schema) throws SQLException, IOException
    {
        // Builds Index models from the context index query row by row, as exportNormalIndexes
        // does, but with no option check, a case-sensitive R-TREE/XML prefix test and a
        // partitioned test that tolerates null; both placeholders get the schema's parameter name.
        PreparedStatement pstmt =
                conn.prepareStatement(exportQuery.getSqlContextIndexes());
        pstmt.setString(1, schema.getParamName());
        pstmt.setString(2, schema.getParamName());
        ResultSet rs = pstmt.executeQuery();

        List list = new ArrayList();
        String indexSchema = schema.getName();

        while (rs.next())
        {
            // Result columns are read by position: 1 table name, 2 uniqueness, 3 index name, 4
            // PCTFREE, 5 INITRANS, 6 default tablespace, 7 logging, 8 table owner, 10 partitioned,
            // 11 index type text, 12 tablespace used when column 6 holds two quote marks.
            String indexName = rs.getString(3);
            String tableName = rs.getString(1);
            String tableSchema = rs.getString(8);
            String defaultTsName = rs.getString(6);

            // Only the exact two-character value of two double quotes switches to column 12; a
            // null in column 6 would throw NullPointerException here.
            if (defaultTsName.equals("\"\"")) //$NON-NLS-1$
            { // when partitioned
                defaultTsName = rs.getString(12);
            }

            // The index owner is the schema being exported, while column 8 supplies the owner of
            // its table, which can differ.
            Index index =
                    new Index(indexSchema, indexName, tableSchema, tableName,
                            1);

            // OwnerFlag
            // TablespaceFlag
            index.setIvdTableOwner(false);
            index.setIvdOwner(false);
            index.setTsName(defaultTsName);
            index.setIvdTablespace(true);

            String indexUniqueString = rs.getString(2);
            String indexTypeString = rs.getString(11);

            // Uniqueness is set first and the type prefix tests run after, so a later match
            // overrides it; for example, column 2 "UNIQUE" with column 11 "XML" leaves Index.XML.
            // A non-unique index of another type gets no setIndexType call and keeps whatever type
            // the constructor gave it.
            if (indexUniqueString.equals("UNIQUE")) //$NON-NLS-1$
            {
                index.setIndexType(Index.UNIQUE);
            }
            if (indexTypeString.startsWith("R-TREE")) //$NON-NLS-1$
            {
                index.setIndexType(Index.RTREE);
            }
            else if (indexTypeString.startsWith("XML")) //$NON-NLS-1$
            {
                index.setIndexType(Index.XML);
            }
            index.setIvdIndexType(true);

            // Reverse Option
            if (indexTypeString.toUpperCase().endsWith("/REV")) //$NON-NLS-1$
            {
                // The suffix test upper-cases the type text, so "NORMAL/REV" and "normal/rev" both
                // mark a reverse key index. IvdReverse is raised only for reverse indexes, while
                // the logging flag's Ivd is set for every index.
                index.setIsReverse(true);
                index.setIvdReverse(true);
            }

            // Logging Option
            if (rs.getString(7).equals("LOGGING")) //$NON-NLS-1$
            {
                index.setIsLogging(true);
            }
            index.setIvdLogging(true);
            
            // physical attribute
            PhysAttr physAttr = new PhysAttr(1);
            // PCTFREE comes from column 4 and INITRANS from column 5, the reverse of the table and
            // log queries, which put INITRANS in column 3 and PCTFREE in column 4.
            physAttr.setPctFree(rs.getInt(4));
            physAttr.setIvdPctFree(true);
            physAttr.setIniTrans(rs.getInt(5));
            physAttr.setIvdIniTrans(true);
            index.setPhysAttr(physAttr);
            index.setIvdPhysAttr(true);

            // Partitioned
            if ("YES".equals(rs.getString(10))) //$NON-NLS-1$
            {
                // A partitioned context index is always recorded as local; the local and
                // partitioned Ivd flags are raised for every index, partitioned or not.
                index.setPartitioned(true);
                index.setIsLocal(true);
            }
            index.setIvdLocal(true);
            index.setIvdPartitioned(true);

            list.add(index);

        }

        // Closing the statement also closes its result set under JDBC rules; the column pass below
        // opens its own query.
        pstmt.close();

        // The array holds the same Index objects as list, so the key lists that setIndexColumn
        // attaches are present in the list passed to makeObject.
        Index[] indexes = (Index[])list.toArray(new Index[0]);

        if (indexes.length > 0)
        {
            exportFile.trace(Messages.getString("ModeUser4SP1.1"), true);
            // The key columns come from the per-user index column query and are matched by index
            // name only.
            setIndexColumn(indexes, schema);
            exportInfo.makeObject(list, schema.getName());
        }
    }
    
    
    /* (Jdoc에 적용할 수 없습니다)
     * @see com.m.expimp.exporter.v4.ModeUser4#exportTables(com.m.toolcom.dbobject.Schema)
     */
    protected void exportTables(Schema schema) throws SQLException, IOException
    {
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        // MATERIALIZED VIEW에서 생성된 TABLE은 제외한다.
        MLogger.DEBUG(
                "Export query for table : " + exportQuery.getSqlTablesExceptMV() + "\t <- (owner : " + schema.getParamName() + ", schema name : " + schema.getName() + ")"//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        );

        // The sort is appended to the query text, so getSqlTablesExceptMV must end where an ORDER
        // BY may follow; this query takes two owner binds.
        StringBuffer sb = new StringBuffer((exportQuery.getSqlTablesExceptMV()));
        sb.append(" order by table_name "); //$NON-NLS-1$
        pstmt = conn.prepareStatement(sb.toString());
        pstmt.setString(1, schema.getParamName());
        pstmt.setString(2, schema.getParamName());
        
        try {
            rs = pstmt.executeQuery();
        } catch (SQLException e) { // 실패하면 일반 테이블 쿼리로 다시 조회
            // If the first query fails, its statement is closed and the plain table query is used
            // instead, with one owner bind and a sort on the aliased a.table_name; an error from
            // this second query is not caught and leaves the method.
            pstmt.close();
            sb = new StringBuffer((exportQuery.getSqlTables()));
            sb.append(" order by a.table_name "); //$NON-NLS-1$
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, schema.getParamName());
            rs = pstmt.executeQuery();
        }

        List list = new ArrayList();
        String schemaName = schema.getName();

        String comment = null;
        boolean isLogging = false;
        while (rs.next())
        {
            // Columns: 1 table name, 2 tablespace, 3 INITRANS, 4 PCTFREE, 5 logging, 6 property, 7
            // comment, plus DOP and ROW_MOVEMENT read by label, so the main query and the fallback
            // must both return those labelled columns.
            String name = rs.getString(1);
            Table table = new Table(schemaName, name, 1);

            // Tab Info
            table.setIvdOwner(false);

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
            // Only the exact value "YES" turns logging on; "NO" or any other text gives false, and
            // a null would throw.
            isLogging = rs.getString(5).equals("YES"); // logging //$NON-NLS-1$
            physAttr.setLogging(isLogging);
            physAttr.setIvdLogging(true);
            table.setPhysAttr(physAttr);
            table.setIvdPhysAttr(true);

            //comment 정보
            comment = rs.getString(7);
            // The comment and its Ivd flag are set only when column 7 is non-null, so a table
            // without a comment keeps IvdComment unset.
            if (comment != null) {
            	table.setComment(comment);
            	table.setIvdComment(true);
            	
            	comment = null;
            }
            
            //degree of parallelism
            table.setDop(rs.getInt("DOP")); //$NON-NLS-1$

            // row movement
            if ("ENABLED".equalsIgnoreCase(rs.getString("ROW_MOVEMENT"))) { //$NON-NLS-1$ //$NON-NLS-2$
            	// Row movement is recorded only when the column reads ENABLED in any letter case;
            	// otherwise both flags keep their defaults.
            	table.setRowMovement(true);
                table.setIvdRowMovement(true);
            }

            
            list.add(table);

        }

        pstmt.close();

        // The array shares its Table objects with list, so every helper below enriches the same
        // objects that makeObject receives.
        Table[] tables = (Table[])list.toArray(new Table[0]);

        if (tables.length > 0)
        {

        	// Directory information goes out before the table details, and each helper below works
        	// on the same table array and schema before this schema's table list is passed on.
        	exportDirectories(tables, schema); //oracle directory 정보

        	exportFile.trace(Messages.getString("ModeUser4SP1.2"), true); //$NON-NLS-1$
            setTableColumn(tables, schema);
            
            setTablePartition(tables, schema); // partition 정보
            
            setExternalTableInfo(tables, schema);// external table 정보
            
            setTableLobColProp(tables, schema);
            
            // Row data is exported only when the rows option is on, and it is still exported
            // before the table definitions are handed to makeObject.
            if (exportParam.isRows()) {
            	exportTableRows(tables);
			}
            
            exportInfo.makeObject(list, schema.getName());
            
        }
    }
    
    
    
    
    /**
     * constraint (referential 제외) 를 export 한다.
     */
    protected void exportConstraints(Schema schema) throws SQLException, IOException
    {
        // 옵션이 없으면 오브젝트 정보를 가져오지 않는다.
        if (!exportParam.isConstraint())
        {
            return;
        }

        exportFile.trace(Messages.getString("ModeUser4SP1.3"), true); //$NON-NLS-1$

        MLogger.DEBUG("Export query for constraint : " + exportQuery.getSqlConstraint() + "\t (owner : " + schema.getParamName() + ", schema name : " + schema.getName() + ")"//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$  //$NON-NLS-5$
        );

        ResultSet rs = null;
        // The WHERE clause is appended to getSqlConstraint, so that query must end just before
        // WHERE. Both binds carry the schema owner: the first filters the constraints, the second
        // selects that owner's non-PREBUILT materialized views, whose tables' constraints are left
        // out, as are referential ones.
        StringBuffer sb = new StringBuffer((exportQuery.getSqlConstraint()));
        sb.append("  where owner = ? "); //$NON-NLS-1$
        sb.append("\t  and table_name NOT IN  ( "); //$NON-NLS-1$
        sb.append("\t\t\t\tselect m.mview_name ");//$NON-NLS-1$
        sb.append("\t\t\t\tfrom all_mviews m ");//$NON-NLS-1$
        sb.append("\t\t\t\twhere m.owner = ?");//$NON-NLS-1$
        sb.append("\t\t\t\tand m.build_mode != 'PREBUILT' ) ");//$NON-NLS-1$
        sb.append("    and con_type != 'REFERENTIAL' "); //$NON-NLS-1$
        sb.append("  order by constraint_name"); //$NON-NLS-1$
        PreparedStatement pstmt = conn.prepareStatement(sb.toString());
        pstmt.setString(1, schema.getParamName());
        pstmt.setString(2, schema.getParamName());
        rs = pstmt.executeQuery();

        int constType = -1;
        List constList = new ArrayList();

        while (rs.next())
        {
            // Columns: 1 constraint name, 2 table name, 3 type text, 4 status, 5 owner, 7
            // condition. Only CHECK, UNIQUE, PRIMARY KEY and NOT NULL rows are kept; any other
            // type text skips the row before a Constraint is built.
            String schemaName = rs.getString(5);
            String constName = rs.getString(1);
            String objectName = rs.getString(2);
            String tmp = rs.getString(3);

            if (tmp.equals("CHECK")) //$NON-NLS-1$
            {
                constType = Constraint.CHECK;
            }
            else if (tmp.equals("UNIQUE")) //$NON-NLS-1$
            {
                constType = Constraint.UNIQUE;
            }
            else if (tmp.equals("PRIMARY KEY")) //$NON-NLS-1$
            {
                constType = Constraint.PRIMARY_KEY;
            }
            else if (tmp.equals("NOT NULL")) //$NON-NLS-1$
            {
                constType = Constraint.NOT_NULL;
            }
            else
            {
                // 위의 경우에 해당하지 않는 경우는 패스
                continue;
            }
            
            Constraint constraint = new Constraint(
                    constName,
                    schemaName,
                    objectName,
                    constType,
                    1,
                    3);
            constraint.setIvdOwner(false);

            String enabled = rs.getString(4);
            // Status must equal ENABLED exactly, in upper case; any other value, such as DISABLED,
            // stores false.
            if (enabled.equals("ENABLED")) //$NON-NLS-1$
            {
                constraint.setEnabled(true);
            }
            else
            {
                constraint.setEnabled(false);
            }

            String condition = rs.getString(7);
            constraint.setCondition(condition);

            // for Mode Manual
            constraint.setManualFlag(true);
            constList.add(constraint);
        }

        pstmt.close();

        if (constList.size() > 0)
        {
            // setOwnConstColumn builds its IN list from a schema array, so the single schema is
            // wrapped in a one-element array, which gives the clause "( ?)".
            Schema[] schemas = new Schema[1];
            schemas[0] = schema;
            // The -1 constType selects the column rows of the four types kept above.
            setOwnConstColumn(-1, constList, schemas);

            exportInfo.makeObject(constList, schema.getName());
        }
    }
    
    
    
    /**
     * constraint 목록에 컬럼 리스트를 설정한다.
     * 
     * @param constType Constraint의 타입
     * @param constList 컬럼을 설정할 Constraint 목록
     * @param schemas 조회 대상 스키마
     * @throws SQLException
     */
    protected void setOwnConstColumn(int constType, List constList, Schema[] schemas) throws SQLException
    {
        // Builds an IN list with one placeholder per schema, so three schemas give "( ?, ?, ?)",
        // bound 1 to n in array order. Only Constraint.REFERENTIAL switches the type filter; every
        // other constType takes the non-referential branch.
        StringBuffer sb = new StringBuffer(exportQuery.getSqlOwnConstCol());
        sb.append("  where b.owner in ("); //$NON-NLS-1$
        for (int i = 0; i < schemas.length; i++)
        {
            if (i > 0)
            {
                sb.append(","); //$NON-NLS-1$
            }
            sb.append(" ?"); //$NON-NLS-1$
        }
        sb.append(") "); //$NON-NLS-1$
        sb.append("    and b.owner = a.owner "); //$NON-NLS-1$
        sb.append("    and b.constraint_name = a.constraint_name "); //$NON-NLS-1$

        if (constType == Constraint.REFERENTIAL)
        {
            sb.append("    and b.con_type = 'REFERENTIAL' "); //$NON-NLS-1$
        }
        else
        {
            sb.append("    and b.con_type in ('CHECK', 'UNIQUE', 'PRIMARY KEY', 'NOT NULL') "); //$NON-NLS-1$
        }

        // materialized view에서 생성된 제약조건 제외
        sb.append("     and b.table_name NOT IN  ( ");//$NON-NLS-1$
        sb.append("\t\t\t\tselect m.mview_name ");//$NON-NLS-1$
        sb.append("\t\t\t\tfrom all_mviews m ");//$NON-NLS-1$
        sb.append("\t\t\t\twhere m.owner= b.owner ");//$NON-NLS-1$
        sb.append("\t\t\t\tand m.build_mode != 'PREBUILT' ) ");//$NON-NLS-1$
        
        // Rows are sorted by owner, then constraint name, then column position, so each
        // constraint's columns arrive together and in key order; constList must follow the same
        // sequence for the walk below to line up.
        sb.append("  order by b.owner, b.constraint_name, a.position "); //$NON-NLS-1$

        // A scroll-insensitive result set is needed because the walk steps back with previous(); a
        // forward-only cursor rejects that call with an SQLException.
        PreparedStatement pstmt = conn.prepareStatement(sb.toString(),
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);

        for (int i = 0; i < schemas.length; i++)
        {
            pstmt.setString(i + 1, schemas[i].getParamName());
        }
        ResultSet rs = pstmt.executeQuery();

        int constCnt = constList.size();

        for (int i = 0; i < constCnt; i++)
        {
            Constraint constraint = (Constraint)constList.get(i);
            String fullName = constraint.getFullName();

            List colList = new ArrayList();

            // Each constraint takes rows while column 1 equals its getFullName(), and the first
            // row that differs is pushed back for the next constraint. For example, with list [C1,
            // C2] and rows (C1,A),(C1,B),(C2,X), C1 gets [A, B], the cursor steps back before the
            // C2 row, and C2 then gets [X].
            while (rs.next())
            {
                String curName = rs.getString(1);
                String colName = rs.getString(2);

                if (fullName.equals(curName))
                {
                    colList.add(colName);
                }
                else
                {
                    rs.previous(); // cursor points previous row(one before)
                    break;
                }
            }
            // setColList is called for every constraint, so one with no matching row at the cursor
            // still gets an empty list.
            constraint.setColList(colList);

        }

        pstmt.close();
    }
    
    
    
    /**
     * normal index 를 export 한다.
     */
    protected void exportNormalIndexes(Schema schema) throws SQLException, IOException
    {
        // 옵션이 없으면 오브젝트 정보를 가져오지 않는다.
        if (!exportParam.isIndex())
        {
            return;
        }

        StringBuffer sb = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        // The sort on a.index_name puts the indexes array in name order, and setIndexColumn's walk
        // relies on its own column query using the same order; both binds take the schema's
        // parameter name.
        sb = new StringBuffer((exportQuery.getSqlIndexes()));
        sb.append(" order by a.index_name "); //$NON-NLS-1$
        pstmt = conn.prepareStatement(sb.toString());
        pstmt.setString(1, schema.getParamName());
        pstmt.setString(2, schema.getParamName());
        rs = pstmt.executeQuery();

        List list = new ArrayList();
        String indexSchema = schema.getName();

        while (rs.next())
        {
            String indexName = rs.getString(3);
            String tableName = rs.getString(1);
            String tableSchema = rs.getString(8);
            String defaultTsName = rs.getString(6);

            if (defaultTsName.equals("\"\"")) //$NON-NLS-1$
            { // when partitioned
                defaultTsName = rs.getString(12);
            }

            Index index =
                    new Index(indexSchema, indexName, tableSchema, tableName,
                            1);

            // OwnerFlag
            // TablespaceFlag
            index.setIvdTableOwner(false);
            index.setIvdOwner(false);
            index.setTsName(defaultTsName);
            index.setIvdTablespace(true);

            // The column layout matches the context index query: 2 uniqueness, 11 type text, and a
            // null in either column throws on the comparisons below.
            String indexUniqueString = rs.getString(2);
            String indexTypeString = rs.getString(11);

            if (indexUniqueString.equals("UNIQUE")) //$NON-NLS-1$
            {
                index.setIndexType(Index.UNIQUE);
            }
            // Unlike exportContextIndexes, these prefix tests upper-case the type text first, so
            // "r-tree" also maps to RTREE.
            if (indexTypeString.toUpperCase().startsWith("R-TREE")) //$NON-NLS-1$
            {
                index.setIndexType(Index.RTREE);
            }
            else if (indexTypeString.toUpperCase().startsWith("XML"))
            {
               index.setIndexType(Index.XML);
            }
            index.setIvdIndexType(true);

            // Reverse Option
            if (indexTypeString.toUpperCase().endsWith("/REV")) //$NON-NLS-1$
            {
                index.setIsReverse(true);
                index.setIvdReverse(true);
            }

            // Logging Option
            if (rs.getString(7).equals("LOGGING")) //$NON-NLS-1$
            {
                index.setIsLogging(true);
            }
            index.setIvdLogging(true);

            PhysAttr physAttr = new PhysAttr(1);
            physAttr.setPctFree(rs.getInt(4));
            physAttr.setIvdPctFree(true);
            physAttr.setIniTrans(rs.getInt(5));
            physAttr.setIvdIniTrans(true);
            index.setPhysAttr(physAttr);
            index.setIvdPhysAttr(true);

            // Partitioned
            if (rs.getString(10).equals("YES")) //$NON-NLS-1$
            {
                // Column 10 is dereferenced directly in the test above, so a null partitioned
                // value throws here, whereas exportContextIndexes compares through "YES".equals.
                index.setPartitioned(true);
                index.setIsLocal(true);
            }
            index.setIvdLocal(true);
            index.setIvdPartitioned(true);

            list.add(index);

        }

        pstmt.close();

        Index[] indexes = (Index[])list.toArray(new Index[0]);

        if (indexes.length > 0)
        {
            exportFile.trace(Messages.getString("ModeUser4SP1.4"), true); //$NON-NLS-1$
            setIndexColumn(indexes, schema);
            
            exportInfo.makeObject(list, schema.getName());
        }
    }
    
    
    /**
     * index 의 column 리스트를 설정한다.
     */
    protected void setIndexColumn(Index[] indexes, Schema schema) throws SQLException
    {
        StringBuffer sb = new StringBuffer();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        // One scroll-insensitive query with two owner binds returns every key row for the schema:
        // 1 column name, 2 sort direction, 3 index name, 4 expression.
        sb.append(exportQuery.getSqlIndColUser());
        pstmt =
                conn.prepareStatement(
                        sb.toString(),
                        ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_READ_ONLY);
        pstmt.setString(1, schema.getParamName());
        pstmt.setString(2, schema.getParamName());
        rs = pstmt.executeQuery();

        int indexCnt = indexes.length;

        for (int i = 0; i < indexCnt; i++)
        {
            Index index = indexes[i];
            String indexName = index.getName();

            List list = new ArrayList();

            while (rs.next())
            {
                String colName = rs.getString(1);
                String desc = rs.getString(2);
                String curName = rs.getString(3);
                String expression = rs.getString(4);

                // A non-empty expression is stored as it is; otherwise the entry is the column
                // name and the direction joined by a space, so column "NAME" with direction "DESC"
                // gives "NAME DESC".
                if (indexName.equals(curName))
                {
                    if (null != expression && expression.length() > 0)
                        list.add(expression);
                    else 
                        list.add(colName + " " + desc); //$NON-NLS-1$
                }
                else
                {
                    rs.previous(); // cursor points previous row(one before)
                    break;
                }
            }
            // IvdColList is set for every index, including one that matched no rows and has an
            // empty list.
            index.setColList(list);
            index.setIvdColList(true);

        }

        pstmt.close();
    }
    
    
    /**
     * materialized view 를 export 한다.
     */
    protected void exportMaterializedViews(Schema schema) throws SQLException, IOException
    {
        // One owner bind. Columns: 1 name, 2 build mode, 3 refresh method code, 4 refresh timing,
        // 5 query rewrite flag, 6 defining query, 7 refresh interval, 8 reduced precision, 9
        // comment.
        PreparedStatement pstmt =
                conn.prepareStatement(exportQuery.getSqlMaterializedViews());
        pstmt.setString(1, schema.getParamName());
        ResultSet rs = pstmt.executeQuery();

        String schemaName = schema.getName();

        List list = new ArrayList();

        while (rs.next())
        {
            String name = rs.getString(1);
            MaterializedView mview =
                    new MaterializedView(schemaName, name, 3);

            // General Info
            mview.setIvdOwner(false);

            String buildMode = rs.getString(2);
            if (buildMode != null) {
                // A PREBUILT view is marked as on a prebuilt table and takes reduced precision
                // from column 8 (Y in any case means true); any other non-null mode is kept as the
                // build mode text, and a null mode sets neither.
                if (buildMode.equals("PREBUILT")) { //$NON-NLS-1$
                    String reducedPrecision = rs.getString(8);
                    mview.setOnPrebuiltTable(true);
                    if(reducedPrecision != null) {
                        mview.setReducedPrecision(reducedPrecision.equalsIgnoreCase("Y")); //$NON-NLS-1$
                    }
                }
                else {
                    mview.setBuild(true);
                    mview.setBuildMode(buildMode);
                }
            }
            
            String autoFast = rs.getString(3);
            if (autoFast != null) {
                // Code N means never refresh. Any other code turns refresh on and maps F to FAST,
                // C to COMPLETE and anything else to FORCE; the tests ignore case, so "c" gives
                // COMPLETE.
                if (autoFast.equalsIgnoreCase("N")) { //$NON-NLS-1$
                    mview.setNeverRefresh(true);
                }
                else {
                    mview.setRefresh(true);
                    
                    String refreshMethod;
                    if (autoFast.equalsIgnoreCase("F")) //$NON-NLS-1$
                    {
                    	refreshMethod = "FAST"; //$NON-NLS-1$
                    }
                    else if (autoFast.equalsIgnoreCase("C")) //$NON-NLS-1$
                    {
                    	refreshMethod = "COMPLETE"; //$NON-NLS-1$
                    }
                    else { refreshMethod = "FORCE"; }//$NON-NLS-1$
                    
                    mview.setAutoFast(refreshMethod);
                }
                autoFast = null;
            }
            
            String onCommit = rs.getString(4);
            if (onCommit != null){
                // NEVER in column 4 also sets never-refresh; any other non-null value turns
                // refresh on and sets on-commit only for COMMIT, so "DEMAND" gives false. Columns
                // 3 and 4 set flags independently, so N with COMMIT leaves both neverRefresh and
                // refresh set.
                if (onCommit.equalsIgnoreCase("NEVER")) { //$NON-NLS-1$
                    mview.setNeverRefresh(true);
                }
                else {
                    mview.setRefresh(true);
                    mview.setOnCommit(onCommit.equalsIgnoreCase("COMMIT")); //$NON-NLS-1$
                }
                onCommit = null;
            }
            String enableQueryRewrite = rs.getString(5);
            // Query rewrite is true only for Y in any case; a null in column 5 would throw here.
            mview.setEnableQueryRewrite(enableQueryRewrite.equalsIgnoreCase("Y")); //$NON-NLS-1$
            enableQueryRewrite = null;
            
            // select query
            String query = rs.getString(6);
            if (query != null){
            	mview.setSelectQuery(query);
                query = null;
            }
            
            //refresh interval
            String interval = rs.getString(7);
            if (interval != null){
                mview.setAutoFun(interval);
                interval = null;
            }
            
            //comment
            String comment = rs.getString(9);
            if (comment != null){
                mview.setComment(comment);
                mview.setIvdComment(true);
                comment = null;
            }

            list.add(mview);

        }

        pstmt.close();

        // mviews shares its objects with list, so the columns and row-id flag set by
        // setMaterializedViewColumn reach makeObject.
        MaterializedView[] mviews = (MaterializedView[])list.toArray(new MaterializedView[0]);

        if (mviews.length > 0)
        {
            exportFile.trace(Messages.getString("ModeUser4SP1.5"), true); //$NON-NLS-1$

            setMaterializedViewColumn(mviews, schema);
            exportInfo.makeObject(list, schema.getName());
        }
    }
    
    
    /**
     * materialized view 의 column 정보를 설정한다.
     */
    protected void setMaterializedViewColumn(MaterializedView[] mviews, Schema schema) throws SQLException
    {
        // One owner bind; rows are walked in step with the mviews array, so this query and the
        // view query must list views in the same name order.
        PreparedStatement pstmt =
                conn.prepareStatement(
                        exportQuery.getSqlMaterializedViewColumns(),
                        ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_READ_ONLY);

        pstmt.setString(1, schema.getParamName());

        ResultSet rs = pstmt.executeQuery();
        int viewCnt = mviews.length;

        for (int i = 0; i < viewCnt; i++)
        {
            String mviewName = mviews[i].getName();
            List list = new ArrayList();

            while (rs.next())
            {
                String curName = rs.getString(1);
                String columnName = rs.getString(2);
                String DataType = rs.getString(3);

                if (mviewName.equals(curName))
                {
                    // The quoted M_ROW$$ column marks the view as WITH ROWID but, unlike in the
                    // log column pass, it is still added as a column.
                    if (columnName.equals("\"M_ROW$$\"")) {//$NON-NLS-1$
                        mviews[i].setWithRowid(true);
                    }
                    // Columns 4 to 8 give the default expression, length, precision, scale and
                    // nullability; every Ivd flag is set, LONG-to-CLOB conversion is off, and the
                    // export's size ratio is applied to each column.
                    Column col = new Column(columnName, DataType, 3);

                    col.setDefaultExp(rs.getString(4));
                    col.setIvdDefault(true);

                    col.setLength(rs.getInt(5));
                    col.setIvdLength(true);

                    col.setPrec(rs.getInt(6));
                    col.setIvdPrec(true);

                    col.setScale(rs.getInt(7));
                    col.setIvdScale(true);

                    col.setNullable(rs.getString(8));
                    col.setIvdNullable(true);

                    col.setLong2Clob(false);
                    col.setSizeRatio(exportParam.getSizeRatio());

                    list.add(col);
                }
                else
                {
                    rs.previous(); // cursor points previous row(one before)
                    break;
                }
            }
            mviews[i].setColumns((Column[])list.toArray(new Column[0]));
        }
        pstmt.close();
    }
    
    
    /**
     * materialized view log 를 export 한다.
     */
    protected void exportMaterializedViewLogs(Schema schema) throws SQLException, IOException
    {
        PreparedStatement pstmt =
            conn.prepareStatement(exportQuery.getSqlMaterializedViewLogs());
        pstmt.setString(1, schema.getParamName());
        ResultSet rs = pstmt.executeQuery();

        String schemaName = schema.getName();

        List list = new ArrayList();

        while (rs.next())
        {
            // Columns: 1 master table name, 2 tablespace, 3 INITRANS, 4 PCTFREE, 5 property, 6
            // comment, 7 to 10 the ROWID, PRIMARY KEY, filter column and SEQUENCE options, 11 new
            // values; each option is true only for exactly YES.
            String masterName = rs.getString(1);
            MaterializedViewLog mviewLog =
                new MaterializedViewLog(schemaName, masterName, 3);

            mviewLog.setIvdLogOwner(false);

            // TablespaceFlag
            String tsName = rs.getString(2);
            mviewLog.setTsName(tsName);
            mviewLog.setIvdTsName(true);

            // PhysicalAttr
            PhysAttr physAttr =
                    new PhysAttr(1);
                physAttr.setIniTrans(rs.getInt(3));
                physAttr.setIvdIniTrans(true);
                physAttr.setPctFree(rs.getInt(4));
                physAttr.setIvdPctFree(true);

                mviewLog.setPhysAttr(physAttr);
                mviewLog.setIvdPhysAttr(true);
                
                mviewLog.setProperty(rs.getInt(5));
                mviewLog.setIvdProperty(true);
            
            //comment 정보
            String comment = rs.getString(6);
            if (comment != null) {
                mviewLog.setComment(comment);
                mviewLog.setIvdComment(true);
                
                comment = null;
            }
            

                // logging information
                mviewLog.setWithRowid(rs.getString(7).equals("YES"));//$NON-NLS-1$
                
                mviewLog.setWithPrimaryKey(rs.getString(8).equals("YES")); //$NON-NLS-1$
                mviewLog.setWithFilterCols(rs.getString(9).equals("YES")); //$NON-NLS-1$
                
                mviewLog.setWithSequence(rs.getString(10).equals("YES")); //$NON-NLS-1$
                    
                // IvdWith is raised only when at least one WITH option is on, so four NO values
                // leave it false; it is decided here, before the column pass that can still set
                // withRowid.
                if (mviewLog.isWithRowid() || mviewLog.isWithPrimaryKey() || mviewLog.isWithSequence() || mviewLog.isWithFilterCols()) {
                    mviewLog.setIvdWith(true);
                }

                // logging information
                mviewLog.setIncludeNewVal(rs.getString(11).equals("YES")); //$NON-NLS-1$

                list.add(mviewLog);
            
            }

            pstmt.close();

            MaterializedViewLog[] mviewLogs = (MaterializedViewLog[])list.toArray(new MaterializedViewLog[0]);

            if (mviewLogs.length > 0)
            {
                exportFile.trace(Messages.getString("ModeUser4SP1.6"), true); //$NON-NLS-1$

                setMaterializedViewLogColumn(mviewLogs, schema);
                exportInfo.makeObject(list, schema.getName());
            }
    }
    
    
    
    /**
     * materialized view log 의 column 정보를 설정한다.
     */
    protected void setMaterializedViewLogColumn(MaterializedViewLog[] mviewLogs, Schema schema) throws SQLException
    {
        PreparedStatement pstmt =
                conn.prepareStatement(
                        exportQuery.getSqlMaterializedViewLogColumns(),
                        ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_READ_ONLY);

        pstmt.setString(1, schema.getParamName());

        ResultSet rs = pstmt.executeQuery();
        int viewCnt = mviewLogs.length;

        for (int i = 0; i < viewCnt; i++)
        {
            // Logs are matched by master table name, so column 1 of the column query must hold
            // master names in the same order as the log array.
            String mviewLogName = mviewLogs[i].getMasterName();
            List list = new ArrayList();

            while (rs.next())
            {
                String curName = rs.getString(1);
                String columnName = rs.getString(2);
                String DataType = rs.getString(3);

                if (mviewLogName.equals(curName))
                {
                    // The quoted M_ROW$$ column only sets withRowid and stays out of the column
                    // list; every other row becomes a Column holding just its name and type.
                    if (columnName.equals("\"M_ROW$$\"")) {//$NON-NLS-1$
                         mviewLogs[i].setWithRowid(true);
                    }
                    else {
                        Column col = new Column(columnName, DataType, 3);
                        list.add(col);
                    }
                }
                else
                {
                    rs.previous(); // cursor points previous row(one before)
                    break;
                }
            }
            mviewLogs[i].setColumns((Column[])list.toArray(new Column[0]));
        }
        pstmt.close();
    }
    
    /**
     * index rename 정보를 조회하여 export 한다.
     * @throws SQLException
     * @throws IOException 
     */
    protected void renameNormalIndexes(Schema schema) throws SQLException, IOException
    {
        // 옵션이 없으면 오브젝트 정보를 가져오지 않는다.
        if (!exportParam.isConstraint())
        {
            return;
        }
        // The trace text here is a literal, not a Messages key, and this step runs only when the
        // constraint option is set, not the index option.
        exportFile.trace("    rename indexes", true);

        ResultSet rs = null;
        StringBuffer sb = new StringBuffer(exportQuery.getSqlRenameIndexes());
        PreparedStatement pstmt = conn.prepareStatement(sb.toString());
        pstmt.setString(1, schema.getParamName());
        pstmt.setString(2, schema.getParamName());
        rs = pstmt.executeQuery();

        List indexList = new ArrayList();

        while (rs.next())
        {
            // Columns: 1 current owner, 2 current index name, 3 new name; the table schema and
            // table name are passed as empty strings.
            String oldOwner = rs.getString(1);
            String oldIndexName = rs.getString(2);
            String newIndexName = rs.getString(3);
            Index index =
                new Index(
                    oldOwner,
                    oldIndexName,
                    "", //$NON-NLS-1$
                    "", //$NON-NLS-1$
                    1);

            index.setIvdOwner(false);
            index.setRename(true);
            index.setNewIndexName(newIndexName);
            indexList.add(index);
        }

        pstmt.close();
        
        // No list is passed to makeObject when the query returns no rename rows.
        if(indexList.size() > 0) {
            exportInfo.makeObject(indexList, schema.getName());
        }
    }
 
    /**
     * PSM 소스를 조회하여 export 한다.
     * @throws SQLException, IOException
     */
    protected void exportPSMs(Schema[] schemas)
    throws SQLException, IOException
    {
        StringBuffer sql = new StringBuffer(200);
        ResultSet rs = null;
        PreparedStatement pstmt = null;

        // The query text is three fragments with two IN lists between them, each holding one
        // placeholder per schema; two schemas give " ?, ?" twice and four binds.
        sql.append(exportQuery.getSqlPSM01());
        for (int i = 0; i < schemas.length; i++) {
            if (i > 0) { sql.append(","); } //$NON-NLS-1$
            sql.append(" ?"); //$NON-NLS-1$
        }
        sql.append(exportQuery.getSqlPSM02());
        for (int i = 0; i < schemas.length; i++) {
            if (i > 0) { sql.append(","); } //$NON-NLS-1$
            sql.append(" ?"); //$NON-NLS-1$
        }
        sql.append(exportQuery.getSqlPSM03());

        MLogger.DEBUG(sql.toString());

        pstmt = conn.prepareStatement(sql.toString());
        // j runs across both loops, so the first list takes binds 1 to n and the second n+1 to 2n,
        // each filled with the schema parameter names in array order.
        int j = 0;
        for (int i = 0; i < schemas.length; i++) {
            pstmt.setString(j+1, schemas[i].getParamName());
            MLogger.DEBUG(schemas[i].getParamName());
            j++;
        }
        for (int i = 0; i < schemas.length; i++) {
            pstmt.setString(j+1, schemas[i].getParamName());
            MLogger.DEBUG(schemas[i].getParamName());
            j++;
        }

        rs = pstmt.executeQuery();

        List psmList = new ArrayList();
        PSM psm;

        String bufType;
        String bufName;
        String bufOwner;
        String bufWrapped;
        String bufText;
        StringBuffer text = new StringBuffer(""); //$NON-NLS-1$

        // Consecutive rows that isSamePSMFunction judges to share type, name and owner form one
        // PSM, with their column 4 lines joined by newlines. Rows
        // (PROCEDURE,P1,U,a),(PROCEDURE,P1,U,b),(FUNCTION,F1,U,c) give P1 with "a\nb" and F1 with
        // "c". With no rows, no PSM is built and nothing is traced.
        if(rs.next()) {
            bufType = rs.getString(1);
            bufName = rs.getString(2);
            bufOwner = rs.getString(3);
            bufWrapped = rs.getString(5);
            if ((bufText = rs.getString(4)) != null)
                text.append(bufText);
                
            while (rs.next()) {
                String type = rs.getString(1);
                String name = rs.getString(2);
                String owner = rs.getString(3);
                String wrapped = rs.getString(5);
                
                if (isSamePSMFunction(bufType, bufName, bufOwner, type, name, owner)) {
                    String tmp = rs.getString(4); // text
                    // A null text line is skipped, so no newline is added for it.
                    if (tmp != null)
                        text.append(new StringBuffer().append("\n").append(tmp).toString()); //$NON-NLS-1$

                } else {

                    // For a wrapped object the collected text is set aside and the source is
                    // fetched with every double quote stripped from the owner (so "APP" becomes
                    // APP) and the name as read; a failed fetch leaves the PSM with a null source.
                    if (bufWrapped != null && bufWrapped.equalsIgnoreCase("YES")) {//$NON-NLS-1$ 
                        psm = new PSM(bufName, bufOwner, getUnwrappedSource( conn, bufOwner.replaceAll("\"", ""), bufName), 1);//$NON-NLS-1$ //$NON-NLS-2$
                        psm.setWrappingFlag(true);
                    } else {
                        psm = new PSM(bufName, bufOwner, text.toString(), 1);
                        psm.setWrappingFlag(false);
                    }

                    psm.setIvdOwner(false);
                    psm.setRemoveSchema(true);
                    psmList.add(psm);
                    
                    // The buffer restarts with the current row's text, which belongs to the next
                    // object.
                    text = new StringBuffer(""); //$NON-NLS-1$
                    if ((bufText = rs.getString(4)) != null)
                        text.append(bufText);
                }
                // The buffers move to the current row, so the next comparison and the final flush
                // refer to it; the wrapped value used for an object is that of its last row.
                bufType = type;
                bufName = name;
                bufOwner = owner;
                bufWrapped = wrapped;
            }

            // The loop builds an object only when the name changes, so the last group is built
            // here, once the cursor is exhausted, by the same wrapped-or-plain rule.
            if (bufWrapped != null && bufWrapped.equalsIgnoreCase("YES"))  //$NON-NLS-1$ 
            {
                psm = new PSM(bufName, bufOwner, getUnwrappedSource( conn, bufOwner.replaceAll("\"", ""), bufName), 1); //$NON-NLS-1$ //$NON-NLS-2$
                psm.setWrappingFlag(true);
            }
            else
            {
                psm = new PSM(bufName, bufOwner, text.toString(), 1);
                psm.setWrappingFlag(false);
            }
            
            psm.setIvdOwner(false);
            psm.setRemoveSchema(true);
            psmList.add(psm);
        }
        pstmt.close();
        
        if (psmList.size() > 0)
        {
            exportFile.trace(Messages.getString("ModeUser4SP1.7"), true); //$NON-NLS-1$
            // The list spans every exported schema, and makeObject gets null as the schema name.
            exportInfo.makeObject(psmList, null);
        }
    }

    /*
     * wrapped 된 PSM 의 unwrapped source 를 조회한다. 조회에 실패하면 null 을 반환한다.
     */
    public static String getUnwrappedSource( Connection conn, String owner, String objectName) throws SQLException
    {
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            
            // Looks the object up in all_objects by owner and name and asks
            // sys.tool_utility.GET_UNWRAPPED_SRC for the source of its object_id; only the first
            // row is read, and when there is no row the result stays null.
            String sql = "select sys.tool_utility.GET_UNWRAPPED_SRC(object_id) from all_objects where owner = ? and object_name = ? ";//$NON-NLS-1$
            
            String result = null;
            try {
                pstmt =  conn.prepareStatement(sql);
                pstmt.setString(1, owner);
                pstmt.setString(2, objectName);
            
                rs = pstmt.executeQuery();
                if (rs.next()) {
                    result  =  rs.getString(1);
                } 
            
            } catch (SQLException se) {
                // Errors from preparing or running the query are logged and turned into a null
                // result; the result set and statement are closed in finally, and an error raised
                // while closing them goes to the caller.
                MLogger.ERROR(se);
                result = null;
            } finally {
                if (rs != null) rs.close();
                if (pstmt != null) pstmt.close();
            }
            
            return result;
    }
}
