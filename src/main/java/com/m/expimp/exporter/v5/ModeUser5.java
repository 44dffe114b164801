/*
 * Reads a database's data dictionary schema by schema and turns each row into export model objects
 * (tables, indexes, constraints, materialized views and their logs), which are then passed to
 * exportInfo.makeObject. Each export method runs one prepared query bound to the schema's
 * parameter name and builds one object per row. It marks every attribute it filled with the
 * matching Ivd flag, then closes the statement. Where objects need columns, a second
 * scroll-insensitive query is walked in step with the object array: rows are consumed while their
 * name matches the current object, and the cursor steps back one row when it does not. That merge
 * only works when both queries return objects in the same order, so the ORDER BY clauses used here
 * must stay aligned with the column queries. The connection, query source, parameters and trace
 * file used throughout are inherited fields.
 */
package com.m.expimp.exporter.v5;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.v4sp1.ModeUser4SP1;
import com.m.msl.logger.MLogger;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.dbobject.Column;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.MaterializedView;
import com.m.toolcom.dbobject.MaterializedViewLog;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Overrides the inherited schema export sequence and the table, index, constraint and
 * materialized-view steps; the other steps it calls, such as sequences, synonyms, views and PSMs,
 * come from the superclass chain.
 */
public class ModeUser5  extends ModeUser4SP1
{
    //______________________________________________________
    // Constructors
    //------------------------------------------------------

    /**
     * Constructor.
     */
    public ModeUser5( AbstractExportInfo aExportInfo,
                      ConnManager aExportConn,
                      AbstractExportQuery aExportQuery )
    {
        super( aExportInfo, aExportConn, aExportQuery );
    }


    /**
     * 대상 스키마 객체들을 생성한다.<BR>
     * <pre>
     *      schemas[] 를 파라미터로 함으로써, 한번에 특정 스키마 범위내에서 exp 도 가능케
     * </pre>
     * @param     schemas       스키마 객체 배열
     */
    public void makeSchemaObjects(Schema [] schemas )
           throws SQLException, IOException
    {
        MLogger.DEBUG( schemas.toString() );

        int schemaCnt = schemas.length;
        for( int i=0; i < schemaCnt; i++ ){
            exportFile.trace( Messages.getString("ModeUser5.0")
                    + schemas[i].getName(), true );

            // Per schema, the objects these calls produce reach exportInfo in call order, so for
            // the methods shown here tables come before the indexes and constraints on them, and
            // materialized view logs come before materialized views.
            exportSequences( schemas[i] );
            exportTables( schemas[i] );
            exportNormalIndexes( schemas[i] );
            exportConstraints( schemas[i] );
            exportDBLink( schemas[i] );
            exportSynonyms( schemas[i] );
            exportViews( schemas[i] );
            exportMaterializedViewLogs( schemas[i] );
            exportMaterializedViews( schemas[i] );
        }

        // Referential constraints are left out of exportConstraints and handled once here over the
        // whole array, after every schema's tables and keys were exported; with an empty array the
        // loop is skipped but these three calls still run.
        exportRefConstraints( schemas );
        exportPSMs( schemas );
        exportObjPrivs( schemas );
    }   // makeSchemaObjects()


    protected void exportContextIndexes(Schema schema)
          throws SQLException, IOException
    {
       // Binds the schema's parameter name to both placeholders; the result columns read below
       // follow the same layout as in exportNormalIndexes.
       PreparedStatement pstmt = conn.prepareStatement( exportQuery.getSqlContextIndexes() );
            pstmt.setString (1, schema.getParamName());
            pstmt.setString (2, schema.getParamName());
      ResultSet rs = pstmt.executeQuery();

      List list = new ArrayList();
      // Every index is recorded under the exported schema's name, while column 8 gives the owner
      // of the indexed table, which can differ.
      String indexSchema = schema.getName();
      while( rs.next() ) {
         String indexName = rs.getString(3);
         String tableName = rs.getString(1);
         String tableSchema = rs.getString(8);

         String defaultTsName = rs.getString(6);
         // A tablespace value that is just two double quotes falls back to the value in column 12.
         if( defaultTsName.equals("\"\"") ) {
            defaultTsName = rs.getString(12);
        }

         Index index = new Index(indexSchema, indexName, tableSchema,
                                             tableName, 1);
             index.setIvdTableOwner(false);
             index.setIvdOwner(false);
             index.setTsName( defaultTsName );
             index.setIvdTablespace( true );

         // UNIQUE
         String indexUniqueString = rs.getString(2);
         String indexTypeString = rs.getString(11);
         // Index type codes: UNIQUE sets 2, then an R-TREE or XML type prefix overrides it with 5
         // or 6, so a unique R-TREE index ends with 5. The prefix test here is case-sensitive,
         // while the reverse test below upper-cases first.
         if( indexUniqueString.equals("UNIQUE") ) {
            index.setIndexType( 2 );
         }

         if( indexTypeString.startsWith("R-TREE") ) {
            index.setIndexType( 5 );
         }
         else if( indexTypeString.startsWith("XML") ) {
            index.setIndexType( 6 );
         }
         index.setIvdIndexType( true );

         // REVERSE
         if( indexTypeString.toUpperCase().endsWith("/REV") ) {
            index.setIsReverse( true );
            index.setIvdReverse( true );
         }

         // LOGGING
         if( rs.getString(7).equals( "LOGGING" )) {
            index.setIsLogging( true );
         }
         // Logging is marked as specified for every index, even when column 7 is not LOGGING and
         // setIsLogging was never called.
         index.setIvdLogging( true );

            // PHYS ATTR.
         PhysAttr physAttr = new PhysAttr( 1 );
         physAttr.setPctFree( rs.getInt(4) );
         physAttr.setIvdPctFree( true );
         physAttr.setIniTrans( rs.getInt(5) );
         physAttr.setIvdIniTrans( true );
         index.setPhysAttr(physAttr);
         index.setIvdPhysAttr( true );

         // A partitioned index is always treated as local, and both Ivd flags below are set for
         // every index either way.
         if( "YES".equals( rs.getString(10) )) {
            index.setPartitioned( true );
            index.setIsLocal( true );
         }
         index.setIvdLocal( true );
         index.setIvdPartitioned( true );

         list.add( index );
      }
      pstmt.close();

      // move List to Array.
      Index[] indexes = (Index[])list.toArray(new Index[0]);
      // Nothing is traced or made when no context index was found; otherwise setIndexColumn fills
      // the column lists of the same Index objects that list holds, because toArray copies
      // references, before makeObject gets the list.
      if( indexes.length > 0 )
      {
         exportFile.trace( Messages.getString("ModeUser5.1"), true );
         setIndexColumn( indexes, schema);
         exportInfo.makeObject( list, schema.getName() );
      }
    }

    protected void exportTables(Schema schema)
          throws SQLException, IOException
    {
        //--
        // prepare.
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        StringBuffer sb;

        //--

        if( true == isDBA())
        {
            // A DBA session uses the DBA variant of the table query; either variant gets ORDER BY
            // table_name and is bound with the owner twice below.
            MLogger.DEBUG( "Export query for table : " + exportQuery.getSqlTablesExceptMVDBA()
                                        + "\t <- (owner : " + schema.getParamName()
                                        + ", schema name : " + schema.getName() + ")" );

            sb = new StringBuffer(exportQuery.getSqlTablesExceptMVDBA());
            sb.append(" order by table_name ");

        }
        else
        {
               MLogger.DEBUG( "Export query for table : " + exportQuery.getSqlTablesExceptMV()
                                        + "\t <- (owner : " + schema.getParamName()
                                        + ", schema name : " + schema.getName() + ")" );

            sb = new StringBuffer(exportQuery.getSqlTablesExceptMV());
            sb.append(" order by table_name ");

        }
        pstmt = conn.prepareStatement( sb.toString() );
              pstmt.setString(1, schema.getParamName());
              pstmt.setString(2, schema.getParamName());

        // Only a failure while executing is caught: the statement is closed and the plain table
        // query is used instead, with a single owner binding and ordering on a.table_name.
        // Failures while preparing above, and any failure of the fallback, propagate to the
        // caller.
        try
        {
            rs = pstmt.executeQuery();
        }
        catch(SQLException e)
        {
            // fall back to the plain table query
            pstmt.close();
            sb = new StringBuffer(exportQuery.getSqlTables());
            sb.append(" order by a.table_name ");

            pstmt = conn.prepareStatement( sb.toString() );
              pstmt.setString(1, schema.getParamName());
            rs = pstmt.executeQuery();
        }

        //--
        // export tables in this user schema.
        List list = new ArrayList();

        String schemaName = schema.getName();
        String name;
        String tsName;
        String comment=null;
        boolean isLogging = false;

        // Every row becomes one Table; besides the numbered columns the loop reads COMPRESSION,
        // DOP and ROW_MOVEMENT by label, so whichever query ran must return columns with those
        // labels.
        while ( rs.next() )
        {
            name = rs.getString(1);

            Table table = new Table( schemaName, name, 1 );
            table.setIvdOwner( false );

            tsName = rs.getString(2);
            table.setTsName( tsName );
            table.setIvdTsName( true );

            //--
            // table/index property
            table.setProperty( rs.getInt( 6 ));
            table.setIvdProperty( true );

            //--
            // physical attributes.
            PhysAttr physAttr = new PhysAttr(
                                      1 );

            physAttr.setIniTrans( rs.getInt( 3 ));
            physAttr.setIvdIniTrans( true );

            physAttr.setPctFree( rs.getInt( 4 ));
            physAttr.setIvdPctFree( true );

            // logging/nologging
            isLogging = rs.getString( 5 ).equals("YES");
            // Column 5 equal to YES means logging; any other non-null value, including a different
            // case, gives nologging.
            physAttr.setLogging( isLogging );
            physAttr.setIvdLogging( true );
            table.setPhysAttr( physAttr );
            table.setIvdPhysAttr( true );

            //--
            // table comment
            comment = rs.getString( 7 );
            // The comment and its Ivd flag are set only for a non-null comment, so tables without
            // one stay unmarked.
            if( comment != null ){
                table.setComment( comment );
                table.setIvdComment( true );
                comment = null;
            }

            if( "YES".equals( rs.getString( "COMPRESSION" ))) {
                table.setCompression( true );
                table.setIvdCompression( true );
            }

            // Set for every table with no Ivd flag; JDBC getInt returns 0 for SQL NULL, so a table
            // with no degree gets 0.
            table.setDop( rs.getInt( "DOP" ));

            // Row movement is recorded only when enabled, compared ignoring case, while
            // compression above needs an exact YES.
            if( "ENABLED".equalsIgnoreCase( rs.getString( "ROW_MOVEMENT" ))) {
                table.setRowMovement( true );
                table.setIvdRowMovement( true );
            }

            //--
            // at last..
            list.add( table );
        }
        pstmt.close();

        //--
        // set columns.
        // export table rows.

        Table[] tables = (Table[])list.toArray(new Table[0]);
        // With no tables, directories, column loading, row export and makeObject are all skipped
        // for this schema.
        if( tables.length > 0 )
        {

            // The array elements are the same objects as in list, so everything the following
            // calls attach is part of what makeObject receives at the end.
            exportDirectories( tables, schema );

            //-- out MESSAGE.
            exportFile.trace( Messages.getString("ModeUser5.2"), true );

            setTableColumn(tables, schema);
            setTablePartition(tables, schema);
            setExternalTableInfo( tables, schema );

            //--
            // lob column properties
            setTableLobColProp( tables, schema );

            //--
            // table rows(insert)
            if( exportParam.isRows() )
                exportTableRows( tables );


            //--
            // at last.
            exportInfo.makeObject( list, schema.getName() );
        }
    }   // exportTables()


    //----------------------------------------------------------------
    // Constraints.
    //----------------------------------------------------------------
    /**
     * Constraints.<BR>
     * <pre>
     *      user_constraints 의 owner 와 schema 가 다를 경우 있으므로 주의
     * </pre>
     * @param     schema    대상 스키마
     */

    protected void exportConstraints( Schema schema )
          throws SQLException, IOException
    {
        // Returns before any trace or query when constraint export is turned off.
        if( !exportParam.isConstraint() ){
            return;
        }

        exportFile.trace( Messages.getString("ModeUser5.3"), true );

        MLogger.DEBUG( "Export query for constraint : " + exportQuery.getSqlConstraint() +
        "\t (owner : " + schema.getParamName() + ", schema name : " + schema.getName() + ")" );

        // prepare
        ResultSet rs = null;

       // The owner is bound twice, once for the constraints and once for the materialized-view
       // lookup, which drops constraints on the tables of materialized views not built on a
       // prebuilt table; referential constraints are left for exportRefConstraints.
       StringBuffer sb = new StringBuffer(exportQuery.getSqlConstraint());
           sb.append("  where owner = ? " );
           sb.append("\t  and table_name NOT IN  ( " );
           sb.append("\t\t\t\tselect m.mview_name " );
           sb.append("\t\t\t\tfrom all_mviews m " );
           sb.append("\t\t\t\twhere m.owner = ?");
           sb.append("\t\t\t\tand m.build_mode != 'PREBUILT' ) " );
           sb.append("    and con_type != 'REFERENTIAL' " );            // ref 는 나중에 처리
           sb.append("  order by constraint_name" );

        PreparedStatement pstmt = conn.prepareStatement( sb.toString() );
              pstmt.setString(1, schema.getParamName());
              pstmt.setString(2, schema.getParamName());
        rs = pstmt.executeQuery();

        // constraint.
        int constType = -1;
        List constList = new ArrayList();
        // Rows arrive ordered by constraint name, the order setOwnConstColumn relies on when it
        // walks its own result alongside constList.
        while( rs.next() )
        {
            // The owner stored on each constraint comes from column 5 of the row, not from the
            // schema argument.
            String schemaName = rs.getString(5);
            String constName = rs.getString(1);
            String objectName = rs.getString(2);

            // The type text maps to a Constraint constant; any other text skips the row without
            // creating an object.
            String tmp = rs.getString(3 );
            if( tmp.equals("CHECK") ){
                constType = Constraint.CHECK;
            }else if( tmp.equals("UNIQUE") ){
                constType = Constraint.UNIQUE;
            }else if( tmp.equals("PRIMARY KEY") ){
                constType = Constraint.PRIMARY_KEY;
            }else if( tmp.equals("NOT NULL")){
                constType = Constraint.NOT_NULL;
            }else{
                continue;
            }

            Constraint constraint = new Constraint(
                                                constName, schemaName, objectName, constType
                                                , 1, 3 );

            constraint.setIvdOwner( false );
            // Only the exact text ENABLED enables the constraint; DISABLED or any other value
            // leaves it disabled.
            if( rs.getString(4).equals("ENABLED") ) {
                constraint.setEnabled( true );
            } else {
                constraint.setEnabled( false );
                }

            constraint.setCondition( rs.getString(7) );

            constraint.setManualFlag(true);
            constList.add( constraint );
        }
        pstmt.close();

        if( constList.size() > 0 )
        {
            // setOwnConstColumn takes a schema array, so the single schema is wrapped; with one
            // owner its ORDER BY on owner first keeps the constraint-name order used above.
            Schema [] schemas = new Schema[1];
            schemas[0] = schema;

            setOwnConstColumn( -1, constList, schemas );
            exportInfo.makeObject( constList, schema.getName() );
        }
    }   // exportConstraints()


     /**
      * Attaches each constraint's columns from one ordered query over all given owners. For
      * example, with three schemas the owner filter becomes in ( ?, ?, ?) and parameters 1 to 3
      * get the schemas' parameter names in array order.
      */
     protected void setOwnConstColumn( int constType, List constList, Schema[] schemas )
            throws SQLException
    {

        // prepare.
           StringBuffer sb = new StringBuffer(exportQuery.getSqlOwnConstCol());
           sb.append("  where b.owner in (");
           for( int i=0; i < schemas.length; i++){
               if( i > 0 ){
                   sb.append(",");
               }
               sb.append(" ?");
           }
           sb.append(") ");

           sb.append("    and b.owner = a.owner " );
           sb.append("    and b.constraint_name = a.constraint_name " );

           // 4 selects referential constraint columns. Any other value, including the -1 from
           // exportConstraints, selects the four types exportConstraints keeps, so a skipped type's
           // rows cannot stall the merge below.
           if ( constType == Constraint.REFERENTIAL ) {
               sb.append("    and b.con_type = 'REFERENTIAL' " );
           } else {
               sb.append("    and b.con_type in ('CHECK', 'UNIQUE', 'PRIMARY KEY', 'NOT NULL') " );
           }
                // The same materialized-view exclusion as in exportConstraints keeps both result
                // sets over the same constraints, correlated here on each row's own owner.
                sb.append("     and b.table_name NOT IN  ( " );
                sb.append("\t\t\t\tselect m.mview_name " );
                sb.append("\t\t\t\tfrom all_mviews m " );
                sb.append("\t\t\t\twhere m.owner= b.owner ");
                sb.append("\t\t\t\tand m.build_mode != 'PREBUILT' ) " );
           sb.append("  order by b.owner, b.constraint_name, a.position " );


        // A scroll-insensitive result is required because the merge below steps back one row with
        // previous().
        PreparedStatement pstmt = conn.prepareStatement( sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
               for( int i=0; i < schemas.length; i++){
                   pstmt.setString(i+1, schemas[i].getParamName());
               }
        ResultSet rs = pstmt.executeQuery();

        int constCnt = constList.size();
        // constList must follow the row order, by constraint name within each owner; each pass
        // consumes the run of rows whose first column equals the constraint's full name.
        for( int i=0; i < constCnt; i++)
        {
            Constraint constraint = (Constraint)constList.get(i);

            String fullName = constraint.getFullName();
            List colList = new ArrayList();

            while( rs.next() )
            {
                String curName = rs.getString(1);
                String colName = rs.getString(2);

                if( fullName.equals( curName )){
                    colList.add( colName );
                }else{
                    // A row for another constraint is pushed back so the next pass starts on it; a
                    // constraint whose first row does not match, or that is reached after the last
                    // row, gets an empty list.
                    rs.previous();
                    break;
                }
            }

            // Columns stay in position order within each constraint, as the query sorts them.
            constraint.setColList( colList );
        }   // .. of column loop
        pstmt.close();

    }   // setOwnConstColumn()



    /**
     * Normal index 처리코드이나, Context indexes 는 처리하지 않음.<BR>
     * @param     schema    대상 스키마
     */

    protected void exportNormalIndexes( Schema schema )
          throws SQLException, IOException
    {
        // Skipped entirely when index export is turned off.
        if( !exportParam.isIndex() ){
            return;
        }

        // prepare.
        StringBuffer sb = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        // The index query is bound to the owner twice and sorted by index name, the order
        // setIndexColumn expects of its column rows.
        sb = new StringBuffer(exportQuery.getSqlIndexes());

        sb.append(" order by a.index_name " );

        pstmt = conn.prepareStatement( sb.toString() );
            pstmt.setString (1, schema.getParamName());
            pstmt.setString (2, schema.getParamName());
        rs = pstmt.executeQuery();

        // export index objects.
        List list = new ArrayList();
        String indexSchema = schema.getName();
        while( rs.next() )
        {
            String indexName = rs.getString(3);
            String tableName = rs.getString(1);

            String tableSchema = rs.getString(8);

            String defaultTsName = rs.getString(6);

            // Same tablespace fallback to column 12 as in exportContextIndexes.
            if( defaultTsName.equals("\"\"") ) {
                defaultTsName = rs.getString(12);
            }

            Index index = new Index(indexSchema
                                    , indexName, tableSchema
                                    ,tableName, 1 );
                index.setIvdTableOwner(false);
                index.setIvdOwner(false);

            index.setTsName( defaultTsName );
            index.setIvdTablespace( true );

            //--
            // unique
            String indexUniqueString = rs.getString(2);
            String indexTypeString = rs.getString(11);
            if( indexUniqueString.equals("UNIQUE") ) {
                index.setIndexType( 2 );
            }

            // Type prefixes are compared after upper-casing here, so r-tree also gives 5; UNIQUE
            // sets 2 first and these checks can override it.
            if( indexTypeString.toUpperCase().startsWith("R-TREE") ) {
                index.setIndexType( 5 );
            }
            else if( indexTypeString.toUpperCase().startsWith("XML") ) {
                index.setIndexType( 6 );
            }
            index.setIvdIndexType(true);

            // reverse
            if( indexTypeString.toUpperCase().endsWith("/REV") ) {
                index.setIsReverse( true );
                index.setIvdReverse( true );
            }

            // parallel (-1 : noparallel)
            index.setIvdParallel( true );
            // The degree comes from the INDEX_PARALLEL_CNT parameter, the same for every index,
            // and is parsed on each row; a non-numeric value makes parseInt throw
            // NumberFormatException and ends the export. For example, 4 gives parallel with a
            // value of 4.
            int indexParallelCnt = Integer.parseInt( exportParam.getValue(ParamManager.INDEX_PARALLEL_CNT) );

            if( -1 == indexParallelCnt ) {
                index.setIsParallel( false );
            }
            else {
                index.setIsParallel( true );
                index.setParalValue( indexParallelCnt );
            }


            // logging
            if( rs.getString(7).equals("LOGGING") ) {
                index.setIsLogging( true );
            }
            index.setIvdLogging( true );

            // phys attr.
            PhysAttr physAttr = new PhysAttr(
                              1 );

            physAttr.setPctFree( rs.getInt(4) );
            physAttr.setIvdPctFree( true );

            physAttr.setIniTrans( rs.getInt(5) );
            physAttr.setIvdIniTrans( true );

            index.setPhysAttr( physAttr );
            index.setIvdPhysAttr( true );

            // YES in column 10 marks the index both partitioned and local, and the Ivd flags below
            // are set for every index either way.
            if( rs.getString(10).equals( "YES" )) {
                index.setPartitioned( true );
                index.setIsLocal( true );
            }
            index.setIvdLocal( true );
            index.setIvdPartitioned( true );

            list.add( index );
        }
        pstmt.close();

        // move List to Array.
        Index[] indexes = (Index[])list.toArray(new Index[0]);
        // setIndexColumn runs only when at least one index was found and fills the same objects
        // that list holds.
        if( indexes.length > 0 )
        {
            exportFile.trace( Messages.getString("ModeUser5.4"), true );
            setIndexColumn( indexes, schema );
            exportInfo.makeObject( list, schema.getName() );
        }

    }   // exportNormalIndexes()


    /**
     * Fills each index's column list from one scrollable query bound to the owner twice, walking
     * its rows in step with the indexes array. The rows must be grouped by index in the same order
     * as the array, which exportNormalIndexes sorts by name; a leading group for an index missing
     * from the array leaves every following index with an empty list.
     */
    protected void setIndexColumn(Index[] indexes, Schema schema)
          throws SQLException
    {
        // prepare.
        StringBuffer sb = new StringBuffer();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        sb.append( exportQuery.getSqlIndColUser() );

        pstmt = conn.prepareStatement( sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        pstmt.setString(1, schema.getParamName());
                pstmt.setString (2, schema.getParamName());
        rs = pstmt.executeQuery();

        // add column object.
        int indexCnt = indexes.length;
        for( int i=0; i < indexCnt; i++)
        {
            Index index = indexes[i];
            String indexName = index.getName();
            List list = new ArrayList();
            while( rs.next() )
            {
                String colName = rs.getString(1);
                String desc = rs.getString(2);
                String curName = rs.getString(3);
                String expression = rs.getString(4);

                // Matching is on the index name alone, not on its owner.
                if( indexName.equals(curName) ) {
                    // A non-empty expression is used as is; otherwise the entry is the column name
                    // and its sort direction, so C1 with DESC gives C1 DESC.
                    if( (null!=expression) && (expression.length() > 0) ) {
                        list.add( expression );
                    }
                    else {
                        list.add( colName + " " + desc );
                    }
                }
                else {
                    // The first row of the next index is pushed back so that index's pass reads
                    // it.
                    rs.previous();
                    break;
                }
            }

            // move list to array.
            index.setColList( list );
            index.setIvdColList( true );
        }
        pstmt.close();

    }   // setIndexColumn()


    //-------------------------------------------------------------------
    // MATERIALIZED VIEW.
    //-------------------------------------------------------------------
    protected void exportMaterializedViews( Schema schema )
          throws SQLException, IOException
    {
        // Bound once with the owner; each row becomes one MaterializedView recorded under the
        // exported schema's name, and the array keeps the query's row order for the column merge.
        PreparedStatement pstmt = conn.prepareStatement( exportQuery.getSqlMaterializedViews() );
            pstmt.setString( 1, schema.getParamName() );
        ResultSet rs = pstmt.executeQuery();

        String schemaName = schema.getName();
        List list = new ArrayList();
        while( rs.next() )
        {
            String name = rs.getString(1);

            MaterializedView mview = new MaterializedView( schemaName,
                                                           name,
                                                           3 );
            mview.setIvdOwner( false );

            String buildMode = rs.getString(2);       /// build  mode
            if( buildMode != null )
            {

                // PREBUILT views are marked as on a prebuilt table, with reduced precision when
                // column 8 is Y. Any other build mode is written as a BUILD clause with that mode.
                // A null mode sets neither.
                if( buildMode.equals("PREBUILT") )
                {
                    String reducedPrecision = rs.getString(8);

                    mview.setOnPrebuiltTable( true );
                    if( reducedPrecision != null ) {
                        mview.setReducedPrecision( reducedPrecision.equalsIgnoreCase("Y") );
                    }
                }
                else
                {
                    mview.setBuild( true );
                    mview.setBuildMode( buildMode );
                }

            }   // .. end of if

            String autoFast = rs.getString(3);           /// auto fast
            // Column 3 maps N to never refresh and F or C to FAST or COMPLETE, ignoring case; any
            // other non-null letter is written as FORCE. For example, c gives refresh with
            // COMPLETE.
            if( autoFast != null )
            {
                if( autoFast.equalsIgnoreCase("N") )
                {
                    mview.setNeverRefresh( true );
                }
                else
                {
                    mview.setRefresh( true );

                    String refreshMethod = null;
                    if( autoFast.equalsIgnoreCase("F") ) {
                        refreshMethod = "FAST";
                    }
                    else if( autoFast.equalsIgnoreCase("C") ) {
                        refreshMethod = "COMPLETE";
                    }
                    else {
                        refreshMethod = "FORCE";
                    }
                    mview.setAutoFast( refreshMethod );
                }
                autoFast = null;
            }

            String onCommit = rs.getString(4);        //  COMMIT, NEVER,
            // Column 4 is read independently of column 3, so either can set never refresh or
            // refresh; any value other than NEVER sets refresh, with on commit true only for
            // COMMIT.
            if( onCommit != null )
            {
                if( onCommit.equalsIgnoreCase("NEVER") )
                {
                    mview.setNeverRefresh( true );
                }
                else
                {
                    mview.setRefresh( true );
                    mview.setOnCommit( onCommit.equalsIgnoreCase("COMMIT") );
                }
            }

            // QueryRewrite.
            String enableQueryRewrite = rs.getString(5);
            // Query rewrite is set for every view, true only for Y ignoring case.
            mview.setEnableQueryRewrite( enableQueryRewrite.equalsIgnoreCase("Y") );
            enableQueryRewrite = null;

            // select query.
            String query = rs.getString(6);
            if( query != null ){
                mview.setSelectQuery( query );
                query = null;
            }

            // auto refresh fun.
            String interval = rs.getString(7);
            if( interval != null ){
                mview.setAutoFun( interval );
                interval = null;
            }

            // comment
            String comment = rs.getString( 9 );
            if( comment != null ){
                mview.setComment( comment );
                mview.setIvdComment( true );
                comment = null;
            }

            list.add( mview );

        }   // ... end of while loop.
        pstmt.close();

        MaterializedView[] mviews = (MaterializedView[])list.toArray(new MaterializedView[0]);
        // Columns are loaded only when at least one view was found; the array shares its objects
        // with list.
        if( mviews.length > 0 ) {
            exportFile.trace( Messages.getString("ModeUser5.5"), true );
            setMaterializedViewColumn( mviews, schema );
            exportInfo.makeObject( list, schema.getName() );
        }
    }   // exportMaterializedViews()


    /**
     * Attaches columns to each view by walking one scrollable, owner-bound query in step with the
     * array, matching on view name, so the view query and this column query must group views in
     * the same order.
     */
    protected void setMaterializedViewColumn( MaterializedView[] mviews, Schema schema )
          throws SQLException
    {
        PreparedStatement pstmt = conn.prepareStatement( exportQuery.getSqlMaterializedViewColumns(),
                                                         ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                         ResultSet.CONCUR_READ_ONLY );
               pstmt.setString(1, schema.getParamName());
        ResultSet rs = pstmt.executeQuery();

        int viewCnt = mviews.length;
        for( int i=0; i < viewCnt; i++ ) {

            String mviewName = mviews[i].getName();
            List list = new ArrayList();
            while( rs.next() )
            {
                String curName = rs.getString(1);
                String columnName = rs.getString(2);
                String DataType = rs.getString(3);

                if( mviewName.equals(curName) )
                {
                    // A column named M_ROW$$ in quotes marks the view as built with rowid and is
                    // still added to the column list.
                    if( columnName.equals("\"M_ROW$$\"") ) {
                        mviews[i].setWithRowid( true );
                    }

                    Column col = new Column(
                                            columnName, DataType, 3 );

                    // Every attribute is copied and flagged; getInt yields 0 for a SQL NULL
                    // length, precision or scale.
                    col.setDefaultExp( rs.getString(4));
                    col.setIvdDefault( true );

                    col.setLength( rs.getInt(5) );
                    col.setIvdLength( true );

                    col.setPrec( rs.getInt(6) );
                    col.setIvdPrec( true );

                    col.setScale( rs.getInt(7) );
                    col.setIvdScale( true );

                    col.setNullable( rs.getString(8) );
                    col.setIvdNullable( true );

                    // LOB handling.
                    col.setLong2Clob( false );
                    // LONG-to-CLOB conversion is switched off for these columns, and the size
                    // ratio is taken from the export parameters.
                    col.setSizeRatio( exportParam.getSizeRatio() );

                    list.add( col );
                }
                else {
                    // The first row of the next view is pushed back for that view's pass.
                    rs.previous();
                    break;
                }
            }
            mviews[i].setColumns( (Column[])list.toArray(new Column[0]) );

        }   // .. of view loop.
        pstmt.close();

    }



    //-------------------------------------------------------------------
    // MATERIALIZED VIEW LOG.
    //-------------------------------------------------------------------

    protected void exportMaterializedViewLogs( Schema schema )
          throws SQLException, IOException
    {
        // Bound once with the owner; each row is one log keyed by its master table name under the
        // exported schema.
        PreparedStatement pstmt = conn.prepareStatement( exportQuery.getSqlMaterializedViewLogs() );
             pstmt.setString(1, schema.getParamName());
        ResultSet rs = pstmt.executeQuery();

        String schemaName = schema.getName();
        List list = new ArrayList();
        while( rs.next() )
        {
            String masterName = rs.getString(1);
            MaterializedViewLog mviewLog =
               new MaterializedViewLog( schemaName,
                                        masterName,
                                        3 );

            mviewLog.setIvdLogOwner( false );

            // table space name
            String tsName = rs.getString(2);
            mviewLog.setTsName( tsName );
            mviewLog.setIvdTsName( true );

            // physical attr.
            PhysAttr physAttr = new PhysAttr(
                                         1 );

            physAttr.setIniTrans( rs.getInt(3) );
            physAttr.setIvdIniTrans( true );

            physAttr.setPctFree( rs.getInt(4) );
            physAttr.setIvdPctFree( true );

            mviewLog.setPhysAttr( physAttr );
            mviewLog.setIvdPhysAttr( true );

            // table/index property
            mviewLog.setProperty( rs.getInt( 5 ));
            mviewLog.setIvdProperty( true );

            // comment
            String comment = rs.getString( 6 );
            if( comment != null ){
                mviewLog.setComment( comment );
                mviewLog.setIvdComment( true );
                comment = null;
            }

            // Columns 7 to 10 must hold exactly YES for the matching option;
            // setMaterializedViewLogColumn can later switch the rowid and sequence options on but
            // never off.
            mviewLog.setWithRowid( rs.getString(7).equals("YES") );
            mviewLog.setWithPrimaryKey( rs.getString(8).equals("YES") );
            mviewLog.setWithFilterCols( rs.getString(9).equals("YES") );
            mviewLog.setWithSequence( rs.getString(10).equals("YES") );

            // The WITH flag is set only when at least one option is on, so a log with none leaves
            // it unset.
            if( mviewLog.isWithRowid()
             || mviewLog.isWithPrimaryKey()
             || mviewLog.isWithSequence()
             || mviewLog.isWithFilterCols()
              )
                mviewLog.setIvdWith( true );

            // Inclusion of new values is recorded separately and does not affect the WITH flag.
            mviewLog.setIncludeNewVal( rs.getString(11).equals("YES") );

            // ... add to list.
            list.add( mviewLog );

        }   // .. of while loop
        pstmt.close();

        // move list to array.
        MaterializedViewLog[] mviewLogs = (MaterializedViewLog[])list.toArray(new MaterializedViewLog[0]);
        if( mviewLogs.length > 0 ) {
            exportFile.trace( Messages.getString("ModeUser5.6"), true );
            setMaterializedViewLogColumn( mviewLogs, schema );
            exportInfo.makeObject( list, schema.getName() );
        }
    }   // exportMaterializedViewLogs()

    /**
     * Walks one scrollable, owner-bound column query in step with the logs, matching on master
     * table name, so the log query and this query must group logs in the same order.
     */
    protected void setMaterializedViewLogColumn( MaterializedViewLog[] mviewLogs, Schema schema )
          throws SQLException
    {
        PreparedStatement pstmt = conn.prepareStatement( exportQuery.getSqlMaterializedViewLogColumns(),
                                                         ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                         ResultSet.CONCUR_READ_ONLY );
               pstmt.setString(1, schema.getParamName());
        ResultSet rs = pstmt.executeQuery();

        int viewCnt = mviewLogs.length;
        for( int i=0; i < viewCnt; i++ )
        {
            String mviewLogName = mviewLogs[i].getMasterName();
            List list = new ArrayList();
            while( rs.next() )
            {
                String curName = rs.getString(1);
                String columnName = rs.getString(2);
                String DataType = rs.getString(3);

                if( mviewLogName.equals(curName) )
                {
                    // The special M_ROW$$ and SEQUENCE$$ columns only switch on the rowid and
                    // sequence options and are kept out of the column list; every other matching
                    // column is listed.
                    if( columnName.equals("\"M_ROW$$\"") ) {
                        mviewLogs[i].setWithRowid( true );
                    }
                    else if( columnName.equals("\"SEQUENCE$$\"") ) {
                        mviewLogs[i].setWithSequence( true );
                    }
                    else {
                        // only name and type; other column attributes are not exported
                        Column col = new Column(
                                                columnName, DataType, 3 );

                        list.add( col );

                    }   // ... of else
                }
                else {
                    // The first row of the next log is pushed back for that log's pass.
                    rs.previous();
                    break;
                }
            }
            mviewLogs[i].setColumns( (Column[])list.toArray(new Column[0]) );

        }   // .. of view loop.
        pstmt.close();

    }



    /**
     * Collects index renames from one query bound to the owner twice; each row gives the index
     * owner, its current name and its new name. It runs only when constraint export is enabled,
     * and the Index objects carry an empty table owner and name since only the rename is recorded.
     */
    protected void renameNormalIndexes( Schema schema )
       throws SQLException, IOException
   {
       if( !exportParam.isConstraint() ){
           return;
       }

       exportFile.trace( "    rename indexes", true);

       // prepare
       ResultSet rs = null;

       StringBuffer sb = new StringBuffer(exportQuery.getSqlRenameIndexes());
       PreparedStatement pstmt = conn.prepareStatement( sb.toString() );
           pstmt.setString (1, schema.getParamName());
           pstmt.setString (2, schema.getParamName());
       rs = pstmt.executeQuery();

       List indexList = new ArrayList();
       while( rs.next() ) {
           String oldOwner = rs.getString(1);
           String oldIndexName = rs.getString(2);
           String newIndexName = rs.getString(3);

           Index index = new Index(oldOwner, oldIndexName, "", "" , 1);
               index.setIvdOwner(false);
           index.setRename(true);
           index.setNewIndexName( newIndexName );

           indexList.add( index );
       }

       pstmt.close();
       // Nothing is made when the query returned no renames.
       if( indexList.size() > 0 ) {
           exportInfo.makeObject( indexList, schema.getName() );
       }
   }



}   // class ModeUser5
