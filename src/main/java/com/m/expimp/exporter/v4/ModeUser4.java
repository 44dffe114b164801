/*
 * Reads constraint, foreign key, partition, index and LOB metadata for a schema, or a set of
 * schemas, through JDBC queries supplied by exportQuery, and passes the built objects to
 * exportInfo. Most methods run a query sorted by owner and name, then walk a list or array in the
 * same order and take the matching rows from a scrollable result set. When the name changes, they
 * step back one row so the next entry starts on that row. Foreign keys need three follow-up passes
 * in a fixed order: own columns, parent constraint, then parent columns, because the last pass
 * reads the parent set by the second. Partition and LOB detail is attached to tables the caller
 * supplies, and index columns to indexes built in the same call.
 */
package com.m.expimp.exporter.v4;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.Constant;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.v3.ModeUser3;
import com.m.msl.logger.MLogger;
import com.m.toolcom.LobColProp;
import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.SubPartition;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Works through conn, exportParam, exportFile, exportInfo and exportQuery, none of which are
 * declared here, so they come from ModeUser3.
 */
public class ModeUser4 extends ModeUser3 {

    public ModeUser4(
        AbstractExportInfo exportInfo,
        ConnManager connManager,
        AbstractExportQuery exportQuery) {
        // Hands all three collaborators to ModeUser3; this class declares no state of its own.
        super(exportInfo, connManager, exportQuery);
    }

    /**
     * ClassName   : ModeUser4
     * Method Name : exportConstraints
     * Description : Constraint 추출(Primary key 포함)
     * @param schema
     * @throws SQLException
     * @throws IOException
     */
    protected void exportConstraints(Schema schema) throws SQLException, IOException {
        // When constraint export is off, it returns before anything is traced or queried.
        if(!exportParam.isConstraint()) return;

        exportFile.trace(Messages.getString("ModeUser4.0"), true);
        ResultSet rs = null;
        PreparedStatement pstmt = null ;
        // The appended text starts with "where", so the base query from exportQuery must not
        // already carry a where clause.
        StringBuffer sb = new StringBuffer(exportQuery.getSqlConstraint());
        sb.append("  where owner = ? ");
        sb.append("    and con_type != 'REFERENTIAL' ");
        // Sorting by name alone matches the owner, name, position order of setOwnConstColumn only
        // because a single owner is bound here, and that method's row matching depends on the two
        // orders agreeing.
        sb.append("  order by constraint_name");

        pstmt = conn.prepareStatement(sb.toString());

        pstmt.setString(1, schema.getParamName());
        rs = pstmt.executeQuery();

        int constType = -1;
        String schemaName;
        String constName;
        String objectName;
        String tmp;
        List constList = new ArrayList();

        try {
            // Columns used: 1 constraint name, 2 table, 3 type, 4 status, 5 owner, 7 condition, 8
            // manual flag.
            while(rs.next()) {
                schemaName = rs.getString(5);
                constName = rs.getString(1);
                objectName = rs.getString(2);

                tmp = rs.getString(3);
                // Only these four type strings are kept; any other row is skipped by continue and
                // never reaches constList.
                if(tmp.equals("CHECK")) {
                    constType = Constraint.CHECK;
                }else if(tmp.equals("UNIQUE")) {
                    constType = Constraint.UNIQUE;
                }else if(tmp.equals("PRIMARY KEY")) {
                    constType = Constraint.PRIMARY_KEY;
                }else if(tmp.equals("NOT NULL")) {
                    constType = Constraint.NOT_NULL;
                }else{
                    continue;
                }


                Constraint constraint = new Constraint(
                    constName, schemaName, objectName, constType,
                    1, 3);

                constraint.setIvdOwner(false);

                tmp = rs.getString(4);
                // Only the exact string ENABLED counts as enabled; any other status, such as
                // DISABLED, gives a disabled constraint.
                if(tmp.equals("ENABLED"))
                    constraint.setEnabled(true);
                else
                    constraint.setEnabled(false);

                constraint.setCondition(rs.getString(7));
                // The manual flag is true only for exactly "Y".
                constraint.setManualFlag(rs.getString(8).equals("Y"));
                constList.add(constraint);
            }
        } finally {
            // Closing the statement also closes its result set under JDBC rules, so rs needs no
            // separate close.
            pstmt.close();
        }

        if(constList.size() > 0) {
            // -1 makes setOwnConstColumn select the column rows of the four types kept above. Only
            // 4 selects referential ones.
            setOwnConstColumn(-1, constList, new Schema[]{schema});
            // The whole list is made under the one schema name, whereas exportRefConstraints makes
            // each foreign key separately.
            exportInfo.makeObject(constList, schema.getName());
        }
    }

    /**
     * ClassName   : ModeUser4
     * Method Name : setOwnConstColumn
     * Description : Constraint의 Column 목록 추출
     * @param constType
     * @param constList
     * @param schemas
     * @throws SQLException
     */
    protected void setOwnConstColumn(int constType, List constList, Schema[] schemas) throws SQLException {
        // The base query must not end in its own where clause, because the text appended next
        // starts one.
        StringBuffer sb = new StringBuffer(exportQuery.getSqlOwnConstCol());
        sb.append("  where b.owner in (");
        for (int i = 0; i < schemas.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            // Builds one placeholder per schema; for two schemas the clause reads "in ( ?, ?) ".
            sb.append(" ?");
        }
        sb.append(") ");
        sb.append("    and b.owner = a.owner ");
        sb.append("    and b.constraint_name = a.constraint_name ");

        // Constraint.REFERENTIAL selects foreign key columns; any other value, including -1,
        // selects the four types exportConstraints keeps.
        if(constType == Constraint.REFERENTIAL)
            sb.append("    and b.con_type = 'REFERENTIAL' ");
        else
            sb.append("    and b.con_type in ('CHECK', 'UNIQUE', 'PRIMARY KEY', 'NOT NULL') ");

        sb.append("  order by b.owner, b.constraint_name, a.position ");

        // The result set is scroll-insensitive because the matching loop below calls rs.previous()
        // to push back a row.
        PreparedStatement pstmt = conn.prepareStatement(
            sb.toString(),
            ResultSet.TYPE_SCROLL_INSENSITIVE,
            ResultSet.CONCUR_READ_ONLY);

        // JDBC placeholders are 1-based, so schema i binds to position i + 1 in array order.
        for (int i = 0; i < schemas.length; i++) {
            pstmt.setString(i + 1, schemas[i].getParamName());
        }

        ResultSet rs = pstmt.executeQuery();

        List colList;
        int constCnt = constList.size();
        Constraint constraint;
        String fullName;
        String curName;
        String colName;

        // Merges two sorted streams: each constraint takes consecutive rows whose column 1 equals
        // its full name. This works only if constList is in the same owner and name order as the
        // rows.
        for(int i=0; i<constCnt; i++){
            constraint = (Constraint)constList.get(i);
            fullName = constraint.getFullName();
            colList = new ArrayList();

            while(rs.next()){
                curName = rs.getString(1);
                colName = rs.getString(2);

                // For constraints X then Y and rows X/ID, Y/CODE, Y/NAME, X gets [ID]. Reading
                // Y/CODE mismatches and steps back, so Y then gets [CODE, NAME].
                if(!fullName.equals(curName)){
                    rs.previous();
                    break;
                }
                colList.add(colName);
            }
            // A constraint with no rows, or one reached after the rows run out, gets an empty list
            // rather than null.
            constraint.setColList(colList);
        }
        pstmt.close();
    }

    /**
     * Method Name : exportRefConstraints
     * Description : Foreign key 추출.
     * @param schemas
     * @throws SQLException
     * @throws IOException
     */
    public void exportRefConstraints(Schema[] schemas) throws SQLException, IOException {
        if(!exportParam.isConstraint())
            return;
        // Returning on an empty array avoids building "in ( ) " with no placeholders.
        if (schemas.length == 0) {
            return;
        }

        exportFile.trace(Messages.getString("ModeUser4.1"), true);

        StringBuffer sb = new StringBuffer(exportQuery.getSqlConstraint());
        sb.append("  where owner in ( ");
        for (int i = 0; i < schemas.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(" ?");
        }
        sb.append(") ");
        sb.append("    and con_type = 'REFERENTIAL' ");
        sb.append("  order by owner, constraint_name");

        PreparedStatement pstmt = conn.prepareStatement(sb.toString());
        // The full SQL and each bound owner are logged at debug level.
        MLogger.DEBUG("Export query for ref constraint : " + sb.toString());
        for (int i = 0; i < schemas.length; i++) {
            MLogger.DEBUG("\t ref constraint owner [" +i + "] : " + schemas[i].getParamName());
            pstmt.setString(i + 1, schemas[i].getParamName());
        }
        ResultSet rs = pstmt.executeQuery();

        int constType = Constraint.REFERENTIAL;
        String schemaName, constName, objectName;
        String tmp, deleteRule;
        List constList = new ArrayList();

        try {
            while (rs.next()) {
                // Columns used: 1 name, 2 table, 4 status, 5 owner, 7 condition, 8 manual flag, 9
                // delete rule.
                schemaName = rs.getString(5);
                constName = rs.getString(1);
                objectName = rs.getString(2);

                Constraint constraint = new Constraint(
                        constName, schemaName, objectName, constType,
                        1, 3);

                constraint.setIvdOwner(false);

                tmp = rs.getString(4);
                if (tmp.equals("ENABLED")) {
                    constraint.setEnabled(true);
                } else {
                    constraint.setEnabled(false);
                }

                constraint.setCondition(rs.getString(7));
                constraint.setManualFlag(rs.getString(8).equals("Y"));

                deleteRule = rs.getString(9);
                // Only CASCADE and SET NULL are recorded and flagged; any other delete rule leaves
                // the constraint's default and the flag unset.
                if (deleteRule.equals("CASCADE") || deleteRule.equals("SET NULL")) {
                    constraint.setDeleteRule(deleteRule);
                    constraint.setIvdDeleteRule(true);
                }
                constList.add(constraint);
            }
        } finally {
            pstmt.close();
        }

        if (constList.size() > 0) {
            // The order is required: setRefConst attaches the parent constraint that
            // setRefConstCol then reads, and a constraint without a parent is skipped there.
            setOwnConstColumn(constType, constList, schemas);
            setRefConst(constList, schemas);
            setRefConstCol(constList, schemas);
        }

        // Each foreign key is made under its own schema name, because the list can span several
        // schemas.
        for (int i = 0; i < constList.size(); i++) {
            Constraint constraint = (Constraint) constList.get(i);
            exportInfo.makeObject(constraint, constraint.getSchemaName());
        }
    }

    /**
     * Method Name : setRefConstCol
     * Description : 참조되는 Constraint의 컬럼 목록 추출.
     * @param constList
     * @param schemas
     * @throws SQLException
     */
    protected void setRefConstCol(List constList, Schema[] schemas) throws SQLException {
        // The appended text starts with "and", so the base query already holds a where clause.
        StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConstCol());
        sb.append("   and a.owner in (");
        for (int i = 0; i < schemas.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(" ?");
        }
        sb.append(") ");
        // Rows are sorted by child, then parent, then column position. This matches the child
        // order of constList, which is sorted by owner and name.
        sb.append(" order by a.owner, a.constraint_name, b.owner, b.constraint_name,           c.position ");

        PreparedStatement pstmt = conn.prepareStatement(
            sb.toString(),
            ResultSet.TYPE_SCROLL_INSENSITIVE,
            ResultSet.CONCUR_READ_ONLY);
        for (int i = 0; i < schemas.length; i++) {
            pstmt.setString(i + 1, schemas[i].getParamName());
        }

        ResultSet rs = pstmt.executeQuery();

        List colList;

        Constraint constraint;
        Constraint refConst;

        String fullName, curName, colName;

        int constCnt = constList.size();
        for (int i = 0; i < constCnt; i++) {
            constraint = (Constraint) constList.get(i);
            // Only constraints given a parent by setRefConst take rows; the others consume none.
            refConst = constraint.getRefConst();
            if (null != refConst) {
                colList = new ArrayList();
                // The key joins both full names with a dot: child X and parent Y give "X.Y", which
                // must equal column 1 of the rows.
                fullName = new StringBuffer().append(constraint.getFullName()).append(".").append(refConst.getFullName()).toString();

                while (rs.next()) {
                    curName = rs.getString(1);
                    colName = rs.getString(2);

                    if (!fullName.equals(curName)) {
                        rs.previous();
                        break;
                    }
                    colList.add(colName);
                }
                // The referenced columns are stored on the parent object, not on the foreign key
                // itself.
                refConst.setColList(colList);
            }
        }

        pstmt.close();

    }   

    /**
     * Method Name : setRefConst
     * Description : 참조하는 Constraint 정보 추출.
     * @param constList
     * @param schemas
     * @throws SQLException
     */
    protected void setRefConst(List constList, Schema[] schemas) throws SQLException {

        StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConst());
        sb.append("   and a.owner in (");
        for (int i = 0; i < schemas.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(" ?");
        }
        sb.append(")");
        // Sorting by child owner and name keeps the rows in step with constList as built by
        // exportRefConstraints.
        sb.append("order by a.owner, a.constraint_name ");

        PreparedStatement pstmt = conn.prepareStatement(
            sb.toString(),
            ResultSet.TYPE_SCROLL_INSENSITIVE,
            ResultSet.CONCUR_READ_ONLY);

        for (int i = 0; i < schemas.length; i++) {
            pstmt.setString(i + 1, schemas[i].getParamName());
        }

        ResultSet rs = pstmt.executeQuery();

        // Only PRIMARY KEY and UNIQUE change constType, and it is declared outside the loops, so
        // its value carries from one row to the next.
        int constType = -1;

        String schemaName, constName, objectName;
        String fullName, curName, tmp;

        Constraint constraint;
        int constCnt = constList.size();
        for (int i = 0; i < constCnt; i++) {
            constraint = (Constraint) constList.get(i);
            fullName = constraint.getFullName();

            while (rs.next()) {
                curName = rs.getString(7);	// PARENT OWNER, CONSTRAINT_NAME 
                schemaName = rs.getString(6);	// PARENT OWNER 
                constName = rs.getString(1);	// PARENT CONSTRAINT NAME 
                objectName = rs.getString(2);	// PARENT TABLE NAME 
                // Fields are read before this check, but a mismatching row is stepped back and its
                // values are unused here.
                if (!fullName.equals(curName)) {
                    rs.previous();
                    break;
                }

                tmp = rs.getString(3);
                if (tmp.equals("PRIMARY KEY")) {
                    constType = Constraint.PRIMARY_KEY;
                } else if (tmp.equals("UNIQUE")) {
                    constType = Constraint.UNIQUE;
                }

                Constraint refConst = new Constraint(constName, schemaName, objectName,
                        constType, 1, 3);

                // ENABLED 여부
                tmp = rs.getString(4);
                if (tmp.equals("ENABLED")) {
                    refConst.setEnabled(true);
                } else {
                    refConst.setEnabled(false);
                }
                refConst.setCondition(rs.getString(5));
                // If several rows match one child, each replaces the previous parent, so the last
                // row wins.
                constraint.setRefConst(refConst);

                // A parent in the same schema as the child turns the referenced-owner flag off.
                if (constraint.getSchemaName().equals(schemaName)) {
                    constraint.setIvdRefOwner(false);
                }
            }
        }
        pstmt.close();
    }

    /**
    * Method Name : setTablePartition
    * Description : 테이블 파티션 추출.
    * @param tables
    * @param schema
    * @throws SQLException
    */
    protected void setTablePartition(Table[] tables, Schema schema) throws SQLException {
       // Rows are sorted by table name, then partition number, so tables must arrive in the same
       // table-name order for the matching to work.
       StringBuffer sb = new StringBuffer(exportQuery.sqlTablePartition());
       sb.append(" order by a.table_name, b.partition_no ");

       PreparedStatement pstmt = conn.prepareStatement(
           sb.toString(),
           ResultSet.TYPE_SCROLL_INSENSITIVE,
           ResultSet.CONCUR_READ_ONLY);

       // The base query supplies its own where clause with one owner placeholder.
       pstmt.setString(1, schema.getParamName());
       ResultSet rs = pstmt.executeQuery();


       Partition partition;
       List partitions;

       Table table = null;
       String tableName;
       String partName;
       String highValue;
       String partitioningType;
       String iniTrans;
       String pctFree;
       String tsName;

       try {
           int tableCnt = tables.length;
           for(int i=0; i<tableCnt; i++){
               table = tables[i];
               tableName = table.getName();
               partitions = new ArrayList();
               // Runs one subpartition query per table, keyed by partition name. A failing query
               // fails the export.
               HashMap subpartitionMap = setTableSubPartition(table.getParamSchema(), table.getParamName());
               while(rs.next()){
                   tableName = rs.getString(1);
                   partName = rs.getString( 2);
                   highValue = rs.getString( 3);
                   tsName = rs.getString( 5);
                   // The int values are turned into strings, for example 10 into "10", so they can
                   // be compared with subpartition values read as strings.
                   pctFree = rs.getInt(6) + "";
                   iniTrans = rs.getInt(7) + "";
                   partitioningType = rs.getString(8);
                   rs.getString(9);

                   // Rows are matched on column 1 against table.getName(); the first row of
                   // another table is stepped back for the next table.
                   if( !tableName.equals(table.getName())){
                       rs.previous();
                       break;
                   }

                   // The partitioning columns are fetched again for every partition row of the
                   // same table.
                   List colList = getTablePartColumn(table, schema);

                   partition = new Partition(
                       (String[])colList.toArray(new String[0]),
                       partitioningType, partName, highValue, 
                       iniTrans, pctFree, tsName);
               
                   // The map is keyed by partition name, so a partition with no entry gets no
                   // subpartitions.
                   ArrayList subpartitionList = (ArrayList) subpartitionMap.get(partName);
                   if (subpartitionList != null) {
                       SubPartition[] subparts =
                       (SubPartition[])subpartitionList.toArray(Constant.EMPTY_SUBPARTITION_ARRAY);
                       for (int p = 0; p < subparts.length; p++) {
                           // A subpartition value equal to its partition's is cleared so only
                           // differing values are kept: with partition pctFree "10", a
                           // subpartition "10" becomes null while "20" stays.
                           if (subparts[p].getPctFree().equals(pctFree)) {
                               subparts[p].setPctFree(null);
                           }
                           if (subparts[p].getIniTrans().equals(iniTrans)) {
                               subparts[p].setIniTrans(null);
                           }
                           if (subparts[p].getTableSpaceName().equals(tsName)) {
                               subparts[p].setTableSpaceName(null);
                           }
                       }
                       partition.setSubPartition(subparts);
                   }

                   partitions.add(partition);
               }

               // A table with no matching rows keeps no partition array and its partition flag is
               // left alone.
               if(partitions.size() > 0){
                   Partition[] parts = (Partition[])partitions.toArray(new Partition[0]);

                   table.setPartition(parts);
                   table.setIvdPartition(true);
               }
           }
       } finally {
           pstmt.close();
       }
    }

    /**
     * Runs one query per table and returns a map from partition name to its subpartitions in row
     * order, or an empty map when there are none.
     */
    protected HashMap setTableSubPartition(String schema, String tableName) throws SQLException {

        HashMap result = new HashMap();
        
        String query = exportQuery.sqlTableSubPartitions();
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            pstmt.setString(1, schema);
            // Double quotes are stripped before binding, so a quoted name such as "SALES" in
            // quotes binds as SALES.
            pstmt.setString(2, tableName.replaceAll("\"", ""));

            rs = pstmt.executeQuery();

            ArrayList subPartitions = null;

            while (rs.next()) {
                
                String partition = rs.getString("PARTITION_NAME");
                
                // Rows are grouped by the PARTITION_NAME column, and a list is created the first
                // time a partition name appears.
                subPartitions = (ArrayList)result.get(partition);
                
                if (subPartitions == null) {
                    subPartitions = new ArrayList();
                    result.put(partition, subPartitions);
                }
                
                // Columns 1 to 7 feed the SubPartition constructor in order: type, name, bound,
                // initrans, pctfree, tablespace, column.
                String subPartitioningType = rs.getString(1);
                String subPartName = rs.getString(2);
                String bound = rs.getString(3);
                String iniTrans = rs.getString(4);
                String pctFree = rs.getString(5);
                String tsName = rs.getString(6);
                String colName = rs.getString(7);
                
                SubPartition subPartition =
                        new SubPartition(
                                subPartitioningType,
                                subPartName,
                                bound,
                                iniTrans,
                                pctFree,
                                tsName,
                                colName);

                subPartitions.add(subPartition);

            }
        } catch (Exception e) {
            // The exception is logged and rethrown unchanged; only SQLException can arise in the
            // try body, which matches the throws clause.
            MLogger.DEBUG(e);
            throw e;
        } finally {
            // Errors while closing are swallowed so they cannot replace the result or the
            // exception already being thrown.
            try {
                if (rs != null) rs.close();
            } catch (SQLException e2) {

            }
            try {
                if (pstmt != null) pstmt.close();
            } catch (SQLException e) {

            }
        }

        return result;
    }
    
   protected void exportNormalIndexes(Schema schema) throws SQLException, IOException {
       // When index export is off, it returns before any query runs.
       if (!exportParam.isIndex()) return;

       StringBuffer sb = null;
       PreparedStatement pstmt = null;
       ResultSet rs = null;

       sb = new StringBuffer(exportQuery.getSqlIndexes());
       // The filter starts with "and", so the base query already has a where clause.
       sb.append("   and a.owner = ?  order by a.index_name ");

       pstmt = conn.prepareStatement(sb.toString());
       pstmt.setString(1, schema.getParamName());
       rs = pstmt.executeQuery();

       Index index;
       PhysAttr physAttr;
       List list = new ArrayList();
       // The index owner is always the exported schema, while the table owner comes from column 8
       // of each row.
       String indexSchema = schema.getName();
       String indexName, tableName, tableSchema, indexUniqueString, indexTypeString;
       String defaultTsName;


       while(rs.next()){
           indexName = rs.getString(3);
           tableName = rs.getString(1);
           tableSchema = rs.getString(8);
           defaultTsName = rs.getString(6);
           // When column 6 holds exactly two double-quote characters, the tablespace is taken from
           // column 12 instead.
           if(defaultTsName.equals("\"\"")) {
               defaultTsName = rs.getString(12);
           }

           index = new Index(indexSchema, indexName, tableSchema, tableName, 1);
           index.setIvdTableOwner(false);
           index.setIvdOwner(false);
           index.setTsName(defaultTsName);
           index.setIvdTablespace(true);

           indexUniqueString = rs.getString(2);
           indexTypeString = rs.getString(11);

           // UNIQUE is set first, and an R-TREE or XML type prefix then overrides it, so a unique
           // R-TREE index ends up as RTREE.
           if(indexUniqueString.equals("UNIQUE"))
               index.setIndexType(Index.UNIQUE);

           if( indexTypeString.startsWith("R-TREE")){
               index.setIndexType(Index.RTREE);
           }else if (indexTypeString.startsWith("XML")) {
                index.setIndexType(Index.XML);
            }

           index.setIvdIndexType(true);

           // The suffix test ignores case, so "NORMAL/rev" also marks the index reverse.
           if(indexTypeString.toUpperCase().endsWith("/REV")){
               index.setIsReverse(true);
               index.setIvdReverse(true);
           }

           // Logging is on only for exactly "LOGGING", but the logging flag is set either way.
           if(rs.getString(7).equals("LOGGING"))
               index.setIsLogging(true);
           index.setIvdLogging(true);

           physAttr = new PhysAttr(1);
           // Column 4 gives pctfree and column 5 gives initrans.
           physAttr.setPctFree(rs.getInt( 4));
           physAttr.setIvdPctFree(true);
           physAttr.setIniTrans(rs.getInt( 5));
           physAttr.setIvdIniTrans(true);

           index.setPhysAttr(physAttr);
           index.setIvdPhysAttr(true);
           // "YES" in column 10 marks the index both partitioned and local.
           if(rs.getString(10).equals("YES")){
               index.setPartitioned(true);
               index.setIsLocal(true);
           }
           index.setIvdLocal(true);
           index.setIvdPartitioned(true);

           list.add(index);
       }
       pstmt.close();
       // The trace line is written only when at least one index exists, and columns are attached
       // before the list is made.
       Index[] indexes = (Index[])list.toArray(new Index[0]);
       if(indexes.length > 0){
           exportFile.trace(Messages.getString("ModeUser4.2"), true);
           setIndexColumn(indexes, schema);
           exportInfo.makeObject(list, schema.getName());
       }
   }

   /**
    * No order clause is appended, so the base query itself must return rows grouped by index name
    * in the same order as indexes, which is sorted by index_name.
    */
   protected void setIndexColumn(Index[] indexes, Schema schema) throws SQLException {
       // column 정보를 추출한다.
       StringBuffer sb = new StringBuffer(exportQuery.getSqlIndColUser());

       PreparedStatement pstmt =
           conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

       pstmt.setString(1, schema.getParamName());
       ResultSet rs = pstmt.executeQuery();

       List list;
       String indexName, colName, desc, curName, expression;

       try {
           int indexCnt = indexes.length;
           for(int i=0; i<indexCnt; i++){
               Index index = indexes[i];
               indexName = index.getName();
               list = new ArrayList();

               while(rs.next()){
                   colName = rs.getString( 1);
                   desc = rs.getString( 2);
                   curName = rs.getString( 3);
                   expression = rs.getString( 4);
                   // Rows are matched on column 3; the first row of another index is stepped back
                   // for the next index.
                   if( !indexName.equals(curName)){
                       rs.previous();
                       break;
                   }

                   // An expression column, when present and non-empty, replaces the column text;
                   // otherwise name and direction are joined, for example "ID" and "DESC" give "ID
                   // DESC".
                   if(null != expression && expression.length() > 0) { 
                       list.add(expression); 
                   } else {
                       list.add(new StringBuffer()
                        .append(colName)
                        .append(" ")
                        .append(desc)
                        .toString());
                   }
               }

               // An index with no matching rows gets an empty list.
               index.setColList(list);
               index.setIvdColList(true);
           }
       } finally {
           pstmt.close();
       }
    }

    /**
     * Rows are sorted by table name, so tables must be in the same table-name order.
     */
    protected void setTableLobColProp(Table[] tables, Schema schema) throws SQLException {

        StringBuffer sb = new StringBuffer(exportQuery.getTableLobColProp());
        sb.append("  order by a.table_name");

        PreparedStatement pstmt =
            conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

        pstmt.setString(1, schema.getParamName());

        ResultSet rs = pstmt.executeQuery();

        // One list is shared by all tables and cleared after each hand-off.
        ArrayList lobColProp = new ArrayList();

        String tableName;
        String columnName;
        String segmentName;
        String tsName;
        String inRow;
        
        Table table = null;

        int tableCnt = tables.length;
        for(int i=0; i<tableCnt; i++){
            table = tables[i];

            while(rs.next()) {
                tableName = rs.getString(1);
                columnName = rs.getString(2);
                segmentName = rs.getString(3);
                tsName = rs.getString(4);
                inRow = rs.getString(5);

                // On the first row of another table, the columns collected so far go to the
                // current table and the row is stepped back.
                if(!tableName.equals(table.getName())) {
                    if(lobColProp.size() > 0) {
                        table.setLobColprop((LobColProp[])lobColProp.toArray(new LobColProp[0]));
                        table.setIvdColProp(true);
                        lobColProp.clear();
                    }
                    rs.previous();
                    break;
                }
                // In-row storage is true for "YES" in any letter case.
                lobColProp.add(new LobColProp(columnName, inRow.equalsIgnoreCase("YES"), segmentName, tsName));
            }

            // This covers a table whose rows run to the end of the result set, where no
            // mismatching row triggers the hand-off.
            if(lobColProp.size() > 0) {
                table.setLobColprop((LobColProp[])lobColProp.toArray(new LobColProp[0]));
                table.setIvdColProp(true);
                lobColProp.clear();
            }
        }
        pstmt.close();
    }
}
