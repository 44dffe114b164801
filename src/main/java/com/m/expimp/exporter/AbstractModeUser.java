/*
 * Exports a set of database schemas in user mode: it selects the schema names named by the user
 * parameters, then walks each schema through sequences, tables, indexes, constraints, DB links,
 * synonyms and views. After that it extracts referential constraints, PSMs and object privileges
 * for all schemas in one pass each. Every extractor runs a query on the main connection, builds
 * toolcom objects from the rows, and hands non-empty lists to exportInfo.makeObject together with
 * a trace line in exportFile. Several helpers match a schema-wide result set to an array of
 * tables, views, indexes or privileges by stepping a scrollable cursor and pushing back the first
 * row that belongs to the next element. Table data goes to worker threads that take free slots in
 * a boolean array and use the matching connection in tableConn. Subclasses supply the
 * version-specific table, partition, LOB, view, constraint and materialized view extraction.
 */
package com.m.expimp.exporter;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.Constant;
import com.m.expimp.common.Entity;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.Utils;
import com.m.expimp.exporter.v3.ExportRows3;
import com.m.expimp.exporter.v4.ExportRows4;
import com.m.expimp.exporter.v4sp1.ExportRows4SP1;
import com.m.expimp.exporter.v5sp1.ExportRows5SP1;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.dbobject.Column;
import com.m.toolcom.dbobject.DbLink;
import com.m.toolcom.dbobject.Directory;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.ObjPriv;
import com.m.toolcom.dbobject.PSM;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Sequence;
import com.m.toolcom.dbobject.Synonym;
import com.m.toolcom.dbobject.SysPriv;
import com.m.toolcom.dbobject.Table;
import com.m.toolcom.dbobject.View;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/******************************************************************************
 * <p/>
 * abstract class for user mode export
 *
 *****************************************************************************/
public abstract class AbstractModeUser{
  /**
   * Receives every extracted object through makeObject and supplies the output file and parameters
   * that the constructor caches below.
   */
  protected AbstractExportInfo exportInfo;
  protected Connection conn;
  protected FileManager exportFile;
  protected ParamManager exportParam;
  /**
   * Per-worker connections used by exportTableRows; the slot number chosen for a worker is also
   * its index in this array, so it needs at least threadCnt entries.
   */
  protected Connection[] tableConn;
  /**
   * Size of the worker pool in exportTableRows; it sizes both the slot array and the worker array
   * there.
   */
  protected int threadCnt;
  protected AbstractExportQuery exportQuery;

  /**
   * Only copies handles out of the connection manager and export info, so the main connection,
   * worker connections and thread count are fixed for the lifetime of this exporter.
   */
  public AbstractModeUser(AbstractExportInfo exportInfo, ConnManager exportConn, AbstractExportQuery exportQuery){
    this.exportInfo = exportInfo;
    this.exportQuery = exportQuery;
    this.conn = exportConn.getMainConn();
    this.threadCnt = exportConn.getThreadCnt();
    this.tableConn = exportConn.getTableConn();
    this.exportFile = exportInfo.getExportFile();
    this.exportParam = exportInfo.getExportParam();
  }

  /***************************************************************************
   * Main function of user mode export
   **************************************************************************/
  public void start() throws Exception{
    MLogger.DEBUG("start()");
    // All work starts from the schema list; nothing else runs if exportSchema throws.
    exportSchema();
  }

  /***************************************************************************
   * EXPORT SCHEMAS
   *
   * 사용자 입력파라미터를 기반으로 만든 쿼리로 스키마 목록을 추출해
   * Schema 배열로 makeSchemaObjects 단계에 전달한다.
   *
   * @throws Exception
   **************************************************************************/
  protected void exportSchema() throws Exception{
    MLogger.DEBUG("exportSchema()");
    String pwd;
    Schema schema;
    List list;
    String schemaName;

    // getSchemaQuery is evaluated again for the statement below, so the logged text and the
    // executed text are built from the same parameters but are separate strings.
    MLogger.INFO("Export query for schema : " + getSchemaQuery());
    Statement stmt = conn.createStatement(); //statement 생성
    stmt.execute(getSchemaQuery()); //query 전송
    ResultSet rs = stmt.getResultSet();
    pwd = "";
    list = new ArrayList();

    while(rs.next()){ //Cursor를 forward로 이동하면서 row가 존재하는지 확인한다.
      schemaName = rs.getString(1);
      schema = new Schema(schemaName, pwd, 1); //스키마 명으로 Schema 객체 생성
      list.add(schema);
    }
    stmt.close();

    int schemaCnt = list.size(); //스키마가 없을 경우 예외 처리함
    // An empty list, for example when none of the requested user names exists, ends the export
    // here instead of reaching makeSchemaObjects with zero schemas.
    if(schemaCnt <= 0){
      throw new Exception(Messages.get("AbstractModeUser.0"));
    }
    // Any failure from the object extraction is logged once here and then rethrown unchanged to
    // the caller of start.
    try{
      makeSchemaObjects(((Schema[]) list.toArray(new Schema[0])));
    }
    catch(Exception e){
      MLogger.ERROR(e);
      throw(e);
    }
    return;
  }


  /***************************************************************************
   * getSchemaQuery
   *
   * 전달된 사용자 입력파라미터를 기반으로 스키마 추출 쿼리를 생성한다.
   **************************************************************************/
  protected String getSchemaQuery(){
    // With users A and B the result is the base query followed by " where username in ( 'A','B' )
    // order by username "; with no users the order clause is appended directly, so the base query
    // must end in whitespace.
    StringBuffer sb = new StringBuffer(exportQuery.getSqlUserUser()); // user를 받아오는 쿼리

    Entity[] users = exportParam.getUsers(); // entity = 스키마 유저명과 테이블명을 가지고 있는 클래스
    int userCnt = users.length;
    if(userCnt > 0){
      sb.append(" where username in ( "); // 배열의 길이만큼 loop 를 돌면서 조건을 만든다.
      for(int i = 0; i < userCnt; i++){
        if(i != 0){
          sb.append(",");
        }
        String userName = users[i].getParamSchemaName();
        // 작은따옴표는 두 번 써서 문자열 리터럴 밖으로 나가지 않게 한다.
        sb.append("'" + (userName == null ? null : userName.replace("'", "''")) + "'");
      }
      sb.append(" ) ");
    }
    sb.append("order by username ");
    return sb.toString();

  }

  /***************************************************************************
   * makeSchemaObjects
   *
   * 전달된 Schema 배열기반으로 스키마 하위에 있는 객체들(시퀀스, 테이블, 인덱스,
   * 제약조건, DBLink, 시노님, 뷰)을 추출한 뒤 참조 제약조건, PSM, 객체 권한을 추출한다.
   *
   * @throws SQLException, IOException
   **************************************************************************/
  public void makeSchemaObjects(Schema[] schemas) throws SQLException,IOException{
    MLogger.DEBUG("makeSchemaObjects()");
    // Each schema is fully processed, object kind by object kind in the order below, before the
    // next schema starts, so the output keeps sequences, tables and indexes of one schema
    // together.
    int schemaCnt = schemas.length;
    for(int i = 0; i < schemaCnt; i++){
      exportFile.trace(Messages.get("AbstractModeUser.1") + schemas[i].getName(), true);
      exportSequences(schemas[i]);
      exportTables(schemas[i]);
      exportNormalIndexes(schemas[i]);
      exportConstraints(schemas[i]);
      exportDBLink(schemas[i]);
      exportSynonyms(schemas[i]);
      exportViews(schemas[i]);
    }
    // These three steps run once for the whole schema array after the loop, so their queries see
    // every selected schema at the same time.
    MLogger.INFO("Extract Referential Constraint");
    exportRefConstraints(schemas);
    MLogger.INFO("Extract PSM");    
    exportPSMs(schemas);
    MLogger.INFO("Extract Privilege");    
    exportObjPrivs(schemas);

    return;
  }

  /***************************************************************************
   * EXPORT ROLES AND SYSTEM PRIVILEGES ..
   *
   * @throw SQLException
   **************************************************************************/
  protected void exportRoleSysPriv(Schema schema) throws SQLException, IOException{
    // System privileges are only read when the grant option is on; otherwise nothing is queried.
    if(false == exportParam.isGrant()){
      return;
    }

    PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlUserRoleSysPrivs());
    // The privilege query has two placeholders and both receive the same schema name.
    pstmt.setString(1, schema.getParamName());
    pstmt.setString(2, schema.getParamName());
    ResultSet rs = pstmt.executeQuery();
    SysPriv sysPriv;
    List list;
    int option;
    String priv, grantee;
    list = new ArrayList();
    while(rs.next()){
      priv = rs.getString(1);
      grantee = rs.getString(2);
      option = rs.getInt(3);
      sysPriv = new SysPriv(priv, grantee, 1);
      sysPriv.setOption(option);
      list.add(sysPriv);
    }
    pstmt.close();
    int sysPrivCnt = list.size();
    // makeObject is only reached with at least one privilege, so an empty result writes neither a
    // trace line nor objects.
    if(sysPrivCnt > 0){
      exportFile.trace(Messages.get("AbstractModeUser.2"), true);
      exportInfo.makeObject(list, schema.getName());
    }
    return;
  }

  /***************************************************************************
   * EXPORT ALL TABLES belonging to schema
   *
   * @throw SQLException
   **************************************************************************/
  protected abstract void exportTables(Schema schema) throws SQLException, IOException;

  /***************************************************************************
   * To find whether the ALL_DIRECTORIES view exists
   *
   * @return true: if ALL_DIRECTORIES exists, false : otherwise or on error
   **************************************************************************/
  private boolean checkAllDirectories(){
    // Counts catalog objects with this exact name; a count above zero means the view can be
    // queried.
    String query = "SELECT COUNT(OBJECT_NAME) FROM ALL_OBJECTS WHERE OBJECT_NAME = 'ALL_DIRECTORIES'";
    Statement stmt = null;
    ResultSet rs = null;

    try{
      stmt = conn.createStatement();
      rs = stmt.executeQuery(query);

      // A count query returns one row; the else branches cover a driver that returns none.
      if( rs.next() ){
        if( rs.getInt(1) > 0 ){
          return true;
        }
        else{
          return false;
        }
      }
      else{
        return false;
      }
    }
    catch(SQLException se){
      return false;
    }
    finally{
      // Close failures are ignored so that the boolean result is still returned.
      if( rs != null ){
        try{
          rs.close();
        }
        catch(Exception ex){}
      }
      if( stmt != null ){
        try{
          stmt.close();
        }
        catch(Exception ex){}
      }
    }
  }

  /***************************************************************************
   * To find whether the ALL_EXTERNAL_TABLES view exists
   *
   * @return true: if ALL_EXTERNAL_TABLES exists, false : otherwise or on error
   **************************************************************************/
  private boolean checkExternalTables(){
    // Same check as checkAllDirectories, for the external table catalog view; errors again yield
    // false.
    String query = "SELECT COUNT(OBJECT_NAME) FROM ALL_OBJECTS WHERE OBJECT_NAME = 'ALL_EXTERNAL_TABLES'";
    Statement stmt = null;
    ResultSet rs = null;

    try{
      stmt = conn.createStatement();
      rs = stmt.executeQuery(query);

      if( rs.next() ){
        if( rs.getInt(1) > 0 ){
          return true;
        }
        else{
          return false;
        }
      }
      else{
        return false;
      }
    }
    catch(SQLException se){
      return false;
    }
    finally{
      if( rs != null ){
        try{
          rs.close();
        }
        catch(Exception ex){}
      }
      if( stmt != null ){
        try{
          stmt.close();
        }
        catch(Exception ex){}
      }
    }
  }

  /***************************************************************************
   * Extract the directories used by the tables of schema, together with the
   * directory system privileges granted to the schema.
   **************************************************************************/
  protected void exportDirectories(Table[] table, Schema schema) throws SQLException, IOException{
    // A null query means the current query set has no directory support, and the method returns
    // without touching the database.
    String directoryQuery = exportQuery.getSqlDirectory();

    if( directoryQuery != null ){
      if( checkAllDirectories() == false )
        return;
      PreparedStatement pstmt;
      // The cursor must be scrollable because the loop below calls previous() to give back a row
      // that belongs to the next table.
      pstmt = conn.prepareStatement(directoryQuery, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      pstmt.setString(1, schema.getParamName());

      ResultSet rs = pstmt.executeQuery();

      Directory directory = null;

      List directories = new ArrayList();
      String tableName;
      String curName;
      String dirName;
      String path;
      // Rows must come ordered like the table array: for each table the loop consumes rows while
      // column 1 equals its name, and the first row of another table is pushed back and left for
      // the next table. A table with no rows takes none.
      for(int i = 0; i < table.length; i++){
        curName = table[i].getParamName();
        while(rs.next()){
          tableName = rs.getString(1);
          dirName = rs.getString(2);
          path = rs.getString(3);
          if(curName.equals(tableName) == false){
            rs.previous();
            break;
          }
          directory = new Directory(dirName, path);
          directories.add(directory);
        }
      }
      pstmt.close();

      int directoryCnt = directories.size();

      // directory is non-null here because at least one row created one, so the call at the end of
      // this block can read its user info.
      if( directoryCnt > 0 ){
        exportFile.trace(Messages.get("AbstractModeUser.3"), true);
        // The schema first receives CREATE and DROP ANY DIRECTORY so that the directory objects
        // that follow can be created under it on import.
        exportInfo.makeObject(new SysPriv("CREATE ANY DIRECTORY", schema.getName(), 1));
        exportInfo.makeObject(new SysPriv("DROP ANY DIRECTORY", schema.getName(), 1));

        exportFile.trace(Messages.get("AbstractModeUser.4"), true);
        // The owner argument comes from the last directory read; all of them were read under the
        // same schema parameter.
        exportInfo.makeObject(directories, directory.getUserInfo());
      }
    }
    return;
  }

  /***************************************************************************
   * @param table
   * @param schema
   *         This function is used to find out the external table info.
   *         It sets directory, access parameters and location of the external tables.
   **************************************************************************/
  protected void setExternalTableInfo(Table[] table, Schema schema) throws SQLException, IOException{
    // A null query or a missing ALL_EXTERNAL_TABLES view leaves every table unchanged.
    String externalTableQuery = exportQuery.getSqlExternalTableInfo();

    if( externalTableQuery != null ){
      if( checkExternalTables() == false )
        return;
      PreparedStatement pstmt;
      pstmt = conn.prepareStatement(externalTableQuery, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      pstmt.setString(1, schema.getParamName());
      ResultSet rs = pstmt.executeQuery();
      String tableName = null;
      String curName;
      String default_directory_name = null;
      String access_parameter = null;
      String location = null;
      // Same ordered merge as exportDirectories; each matching row stores directory, access
      // parameters and location on the table and flags it external, which is what makes
      // exportTableRows skip its data.
      for(int i = 0; i < table.length; i++){
        curName = table[i].getParamName();
        while(rs.next()){
          tableName = rs.getString(1);
          default_directory_name = rs.getString(2);
          access_parameter = rs.getString(3);
          location = rs.getString(4);
          if(curName.equals(tableName) == false){
            rs.previous();
            break;
          }
          table[i].setDirName(default_directory_name);
          table[i].setAccessParam(access_parameter);
          table[i].setLocation(location);
          table[i].setIvdExternal(true);
        }
      }
      pstmt.close();
    }
    return;
  }

  /***************************************************************************
   * SET COLUMNS AND COLUMN COMMENTS FOR EACH TABLE
   *
   * @throw SQLException
   **************************************************************************/
  protected void setTableColumn(Table[] tables, Schema schema) throws SQLException{
    StringBuffer sb;
    ResultSet rsColumns = null;

    // The query that leaves out materialized views is preferred when the query set provides one;
    // otherwise the general column query is used.
    if(exportQuery.getSqlTableColumnsExceptMV() != null){
      sb = new StringBuffer(exportQuery.getSqlTableColumnsExceptMV());
    }
    else{
      sb = new StringBuffer(exportQuery.getSqlTableColumns());
    }
    PreparedStatement pstmtColums = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    pstmtColums.setString(1, schema.getParamName());

    // If the preferred query fails to execute, the statement is closed and the general column
    // query is prepared and run instead; a failure there propagates.
    try{
      rsColumns = pstmtColums.executeQuery();
    }
    catch(SQLException e){
      pstmtColums.close();
      sb = new StringBuffer(exportQuery.getSqlTableColumns());
      pstmtColums = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      pstmtColums.setString(1, schema.getParamName());
      rsColumns = pstmtColums.executeQuery();
    }

    // Column comments come from a second scrollable cursor over the whole schema, read in the same
    // table order as the columns.
    PreparedStatement pstmtColumnsComments = conn.prepareStatement(exportQuery.getSqlTableColumnsCommentsInSchema(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    pstmtColumnsComments.setString(1, schema.getParamName());
    ResultSet rsColumnsComments = pstmtColumnsComments.executeQuery();
    String tableName;
    String curName;
    String DataType;
    Column col;
    List list;
    int cnt;
    int tableCnt = tables.length;

    // Both cursors advance together with the table array, so both queries must return rows grouped
    // by table in the array's order, compared against getName() here.
    for(int i = 0; i < tableCnt; i++){
      tableName = tables[i].getName();
      list = new ArrayList();
      while(rsColumns.next()){
        curName = rsColumns.getString(1);
        String columnName = rsColumns.getString(2);
        DataType = rsColumns.getString(3);
        if(tableName.equals(curName) == false){
          rsColumns.previous();
          break;
        }
        // Each column is built for the target derived from the server version, and every attribute
        // read below is flagged as valid except nullability.
        col = new Column(null, null, columnName, DataType, 1, Utils.toToolComTarget(exportParam.getServerVer()));
        col.setDefaultExp(rsColumns.getString(4));
        col.setIvdDefault(true);
        col.setLength(rsColumns.getInt(5));
        col.setIvdLength(true);
        col.setPrec(rsColumns.getInt(6));
        col.setIvdPrec(true);
        col.setScale(rsColumns.getInt(7));
        col.setIvdScale(true);
        col.setNullable(rsColumns.getString(8));
        col.setIvdNullable(false);
        col.setLong2Clob(false);
        col.setSizeRatio(exportParam.getSizeRatio());
        col.setTableName(tableName);
        col.setEncryptionType(rsColumns.getString(9));
        col.setSalt(rsColumns.getString(10));
        col.setCharSemantics(rsColumns.getString(11));
        list.add(col);
      }

      // Comments for the current table are consumed until a row of another table appears, which is
      // pushed back just as for columns.
      while(rsColumnsComments.next()){
        curName = rsColumnsComments.getString(1);
        String columnName = rsColumnsComments.getString(2);
        String comment = rsColumnsComments.getString(3);
        if(tableName.equals(curName) == false){
          rsColumnsComments.previous();
          break;
        }
        cnt = list.size();
        for(int c = 0; c < cnt; c++){
          col = (Column) list.get(c);
          // A comment goes to the first column with that name that has no comment yet, so a
          // repeated comment row for the same column fills the next uncommented column of that
          // name.
          if(col.hasComments() == false && col.getName().equals(columnName)){
            col.setComment(comment);
            col.setIvdComment(true);
            break;
          }
        }
      }

      // Every table gets a column array and the valid flag, even when no rows matched and the
      // array is empty.
      tables[i].setColumns((Column[]) list.toArray(new Column[0]));
      tables[i].setIvdColList(true);
    }

    pstmtColums.close();
    pstmtColumnsComments.close();

    return;

  }

  /**
   * "테이블명.컬럼명" 키로 찾은 comment를 각 컬럼에 설정한다.
   */
  protected void setColumnsComments(HashMap columnsComments, List cols, Schema schema, Table table) throws SQLException{
    // Looks up each column under "table.column"; for table EMP and column ENAME the key is
    // "EMP.ENAME". Columns without an entry keep their current comment.
    String key;
    String comments;
    Column column;
    int colsSize = cols.size();
    for(int i = 0; i < colsSize; i++){
      column = (Column) cols.get(i);
      key = table.getName() + "." + column.getName();
      comments = (String) columnsComments.get(key);
      if(comments != null){
        column.setComment(comments);
        column.setIvdComment(true);
      }
    }
  }

  protected abstract void setTablePartition(Table[] tables, Schema schema) throws SQLException;

  protected abstract HashMap setTableSubPartition(String owner, String tableName) throws SQLException;

  /***************************************************************************
   * GET PARTITION COLUMN NAMES OF TABLE
   **************************************************************************/
  protected List getTablePartColumn(Table table, Schema schema) throws SQLException{
    // Returns partition key column names in the order the query yields them; an empty list means
    // no rows matched the owner and table.
    PreparedStatement pstmt;
    pstmt = conn.prepareStatement(exportQuery.sqlTablePartColumn());
    pstmt.setString(1, schema.getParamName());
    pstmt.setString(2, table.getParamName());
    ResultSet rs = pstmt.executeQuery();

    List list = new ArrayList();
    while(rs.next()){
      String colName = rs.getString(1);
      list.add(colName);
    }

    pstmt.close();
    return list;
  }

  protected abstract void setTableLobColProp(Table[] tables, Schema schema) throws SQLException;

  /***************************************************************************
   * To find all views belonging to schema
   *
   * @throws
   *         SQLException
   **************************************************************************/
  protected abstract void exportViews(Schema schema) throws SQLException, IOException;

  /**
   * Views use the same pushback merge as tables, so the view column query must return rows grouped
   * by view in the order of the views array; here nullability is flagged valid too.
   */
  protected void setViewColumn(View[] views, Schema schema) throws SQLException{
    PreparedStatement pstmt;
    pstmt = conn.prepareStatement(exportQuery.getSqlViewColumns(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    pstmt.setString(1, schema.getParamName());
    ResultSet rs = pstmt.executeQuery();
    String viewName;
    String curName;
    String DataType;
    Column col;
    List list;
    int viewCnt = views.length;

    for(int i = 0; i < viewCnt; i++){
      viewName = views[i].getName();
      list = new ArrayList();
      // The condition is reversed compared with setTableColumn, but the effect is the same: a
      // matching row adds a column, any other row is stepped back and ends this view.
      while(rs.next()){
        curName = rs.getString(1);
        String columnName = rs.getString(2);
        DataType = rs.getString(3);
        if(viewName.equals(curName)){
          col = new Column(columnName, DataType, 1);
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
        else{
          rs.previous();
          break;
        }
      }
      views[i].setColumns((Column[]) list.toArray(new Column[0]));
    }
    pstmt.close();
    return;
  }

  /***************************************************************************
   * EXPORT ALL SEQUENCES belonging to schema
   *
   * @throw SQLException
   **************************************************************************/
  protected void exportSequences(Schema schema) throws SQLException, IOException{
    // The query text and the bound owner are logged together, which shows exactly what the single
    // placeholder receives.
    MLogger.DEBUG("Export query for sequence : " + exportQuery.getSqlSequence() +
                  "\t <- (sequence owner : " + schema.getParamName() + ", schema name : " + schema.getName() + ")") ;

    PreparedStatement pstmt;
    pstmt = conn.prepareStatement(exportQuery.getSqlSequence());
    pstmt.setString(1, schema.getParamName());                   //schema.getParamName() = 유저명
    ResultSet rs = pstmt.executeQuery();

    String name;
    Sequence sequence;
    String schemaName;
    List list;
    schemaName = schema.getName();
    list = new ArrayList();
    while(rs.next()){    //rs에 있는 값을 Sequence 객체로 변환하여 저장한다.
      name = rs.getString(1);
      // Every attribute read below is flagged valid except the owner and the start value, which is
      // only stored.
      sequence = new Sequence(schemaName, name, 1);
      sequence.setIvdOwner(false);
      sequence.setIncrementBy(rs.getLong(2));
      sequence.setIvdIncrementBy(true);
      sequence.setMinValue(rs.getBigDecimal(3));
      sequence.setIvdMinValue(true);
      sequence.setMaxValue(rs.getBigDecimal(4));
      sequence.setIvdMaxValue(true);
      sequence.setCycle(rs.getString(5));
      sequence.setIvdCycle(true);
      sequence.setStart(rs.getBigDecimal(6));
      sequence.setCache(rs.getLong(7));
      sequence.setIvdCache(true);
      sequence.setOrder(rs.getString(8));
      sequence.setIvdOrder(true);
      list.add(sequence);
    }
    pstmt.close(); //statement를 닫으면 resultset도 함께 닫힌다.
    int seqCnt = list.size();
    if(seqCnt > 0){
      exportFile.trace(Messages.get("AbstractModeUser.5"), true);
      exportInfo.makeObject(list, schema.getName());
    }
    return;
  }

  /***************************************************************************
   * EXPORT ALL SYNONYMS belonging to schema
   *
   * @throw SQLException
   **************************************************************************/
  protected void exportSynonyms(Schema schema) throws SQLException, IOException{
    // One query per schema; the owner is bound to its only placeholder.
    MLogger.DEBUG("Export query synonym : " + exportQuery.getSqlSynonyms() + "\t (owner : " + schema.getParamName() + ", schema name " + schema.getName() + ")");

    String name;
    String repName;
    String repSchemaName;
    String schemaName;
    Synonym synonym;
    List list;
    PreparedStatement pstmt;
    pstmt = conn.prepareStatement(exportQuery.getSqlSynonyms());
    pstmt.setString(1, schema.getParamName());
    ResultSet rs = pstmt.executeQuery();
    list = new ArrayList();
    // Columns come as referenced schema, referenced name, synonym name and synonym owner, in that
    // order; each synonym is marked with its owner and OR REPLACE.
    while(rs.next()){
      name = rs.getString(3);
      repName = rs.getString(2);
      repSchemaName = rs.getString(1);
      schemaName = rs.getString(4);
      synonym = new Synonym(schemaName, name, repName, repSchemaName, 1);
      synonym.setIvdOwner(true);
      synonym.setOrReplace(true);
      list.add(synonym);
    }
    pstmt.close();
    int synCnt = list.size();
    if(synCnt > 0){
      exportFile.trace(Messages.get("AbstractModeUser.6"), true);
      exportInfo.makeObject(list, schema.getName());
    }
    return;
  }

  /***************************************************************************
   * to know whether current exporter is dba
   **************************************************************************/
  protected boolean isDBA() throws SQLException,IOException{
    // True when the role query returns a count above zero in its first row; no parameters are
    // bound, so the query must describe the connected user.
    boolean isDBA = false;
    PreparedStatement pstmt = conn.prepareStatement(exportQuery.getUserRole());
    ResultSet rs = pstmt.executeQuery();
    int cntRole;
    if( rs.next() ){
      cntRole = rs.getInt(1);
      if( cntRole > 0 )
        isDBA = true;
    }
    pstmt.close();
    return isDBA;
  }

  /***************************************************************************
   * EXPORT ALL OBJECT PRIVILEGES of schemas and roles
   *
   * @throw SQLException
   **************************************************************************/
  protected void exportObjPrivs(Schema[] schemas) throws SQLException, IOException{
    if(false == exportParam.isGrant()){
      return;
    }

    // DBA status decides both which query variants are used and whether roles join the list of
    // grant owners.
    boolean isDBA = isDBA();
    StringBuffer sql = new StringBuffer(1000);
    Statement stmt = null;
    ResultSet rsRole = null;

    List listRole = null;
    String roleName;
    int roleCnt = 0;

    // For a DBA every role from the exception query is added as an owner; for others roleCnt stays
    // 0 and listRole is never read.
    if( isDBA ){
      stmt = conn.createStatement();
      rsRole = stmt.executeQuery(exportQuery.getSqlRoleExcept());
      listRole = new ArrayList();

      while(rsRole.next()){
        roleName = rsRole.getString(1);
        listRole.add(roleName);
        roleCnt++;
      }
    }

    // The query is built from three fixed pieces with two placeholder lists between them, each
    // holding one placeholder per schema and per role: 2 schemas and 3 roles give " ?, ?, ?, ?, ?"
    // twice, 10 placeholders in all.
    sql.append(isDBA ? exportQuery.getSqlUserObjPrivs01DBA() : exportQuery.getSqlUserObjPrivs01());
    for(int i = 0 ; i < schemas.length + roleCnt ; i++){
      if(i > 0){
        sql.append(",");
      }
      sql.append(" ?");
    }

    sql.append(isDBA ? exportQuery.getSqlUserObjPrivs02DBA() : exportQuery.getSqlUserObjPrivs02());
    for(int i = 0 ; i < schemas.length + roleCnt ; i++){
      if(i > 0){
        sql.append(",");
      }
      sql.append(" ?");
    }
    sql.append(isDBA ? exportQuery.getSqlUserObjPrivs03DBA() : exportQuery.getSqlUserObjPrivs03());

    MLogger.DEBUG("Export query for object previlege : " + sql.toString());

    PreparedStatement pstmt = conn.prepareStatement(sql.toString());

    /** 첫번째 목록 : user */
    int i = 0;
    // j is the running zero-based bind position across both lists, so binds follow the list order
    // exactly: schemas, roles, schemas again, roles again.
    int j = 0;
    while(i < schemas.length){
      MLogger.DEBUG("\t object previlege owner [" + i + "] : " + schemas[i].getParamName());
      pstmt.setString(j + 1, schemas[i].getParamName());
      i++;
      j++;
    }
    /** 첫번째 목록 : role */
    int k=0;
    while(k < roleCnt){
      MLogger.DEBUG("\t object previlege owner role [" + k + "] : " + listRole.get(k));
      // Double quotes are stripped from role names before binding, so a role read as a quoted
      // identifier is compared by its bare name.
      pstmt.setString(j + 1, ((String) listRole.get(k)).replaceAll("\"", ""));
      k++;
      j++;
    }
    /** 두번째 목록 : user */
    k=0;
    // The second list repeats the same owners; with 2 schemas and 3 roles these binds land on
    // positions 6 to 10.
    while(k < schemas.length){
      pstmt.setString(j + 1, schemas[k].getParamName());
      k++;
      j++;
    }
    /** 두번째 목록 : role */
    int l=0;
    while(l < roleCnt){
      pstmt.setString(j + 1, ((String) listRole.get(l)).replaceAll("\"", ""));
      l++;
      j++;
    }

    ResultSet rs = pstmt.executeQuery();

    int option;
    String privilege, owner, tableName, grantee;
    ObjPriv objPriv;
    ObjPriv[] objPrivs;
    List list;
    list = new ArrayList();

    while(rs.next()){
      privilege = rs.getString(1);
      owner = rs.getString(2);
      tableName = rs.getString(3);
      // Column 5 is the grantee and column 4 the grant option; column 3 is the object name.
      grantee = rs.getString(5);

      objPriv = new ObjPriv(privilege, grantee, owner, tableName, 1);
      objPriv.setIvdOwner(true);
      objPriv.setOption(rs.getInt(4));
      list.add(objPriv);
    }
    pstmt.close();

    // stmt was only created in the DBA branch, so it is only closed there.
    if( true == isDBA ){
      stmt.close();
    }

    objPrivs = (ObjPriv[]) list.toArray(new ObjPriv[0]);
    // Column lists are attached before the objects are written, and the owner argument is null
    // because the privileges span several schemas.
    if(objPrivs.length > 0){
      setObjPrivColumn(objPrivs, schemas);
      exportFile.trace(Messages.get("AbstractModeUser.7"), true);
      exportInfo.makeObject(list, null);
    }

    return;
  }

  /***************************************************************************
   * GET COLUMNS NAMES FOR EACH OBJECT PRIVS
   *
   * @throw SQLException
   **************************************************************************/
  protected void setObjPrivColumn(ObjPriv[] objPrivs, Schema[] schemas) throws SQLException, IOException{
    // DBA status is queried again to pick the DBA or non-DBA column query.
    boolean isDBA = isDBA();

    StringBuffer sb = new StringBuffer(isDBA ? exportQuery.getSqlObjPrivColsDBA() : exportQuery.getSqlObjPrivCols());
    sb.append(" where grantee in ( ");
    // One placeholder per schema, bound to the schema names below; roles are not included in this
    // filter.
    for(int i = 0; i < schemas.length; i++){
      if(i > 0){
        sb.append(",");
      }
      sb.append(" ?");
    }
    sb.append(" ) ");
    sb.append(" order by privilege, ");
    sb.append("          owner, ");
    sb.append("          table_name ");

    PreparedStatement pstmt;
    pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    for(int i = 0; i < schemas.length; i++){
      pstmt.setString(i + 1, schemas[i].getParamName());
    }
    ResultSet rs = pstmt.executeQuery();

    int objPrivCnt = objPrivs.length;
    List list;
    String obj;
    String owner;
    String priv;

    // The column rows are ordered by privilege, owner and table name, and the array is walked in
    // its own order, so a privilege gets columns only while the next row matches all three values;
    // the first mismatch is pushed back. Privileges with no matching rows get an empty list.
    for(int i = 0; i < objPrivCnt; i++){
      ObjPriv objPriv = objPrivs[i];
      obj = objPriv.getObjName();
      owner = objPriv.getOwner();
      priv = objPriv.getName();
      String colName;
      String curObj;
      String curOwner;
      String curPriv;
      list = new ArrayList();
      while(rs.next()){
        colName = rs.getString(1);
        curObj = rs.getString(2);
        curOwner = rs.getString(3);
        curPriv = rs.getString(4);
        if(priv.equals(curPriv) && obj.equals(curObj) && owner.equals(curOwner)){
          list.add(colName);
        }
        else{
          rs.previous();
          break;
        }
      }
      objPriv.setColList(list);
    }
    pstmt.close();
    return;
  }

  /***************************************************************************
   * EXPORT NORMAL INDEXES ON TABLES belonging to schema
   **************************************************************************/
  protected void exportNormalIndexes(Schema schema) throws SQLException, IOException{
    // Normal indexes are skipped entirely when the index option is off.
    if(false == exportParam.isIndex()){
      return;
    }

    MLogger.DEBUG("Export query for index : " + exportQuery.getSqlIndexes() +
                  "\t <- (table owner : " + schema.getParamName() + ", schema name : " + schema.getName() + ")");

    // The owner filter and ordering are appended here, so the base index query must end with a
    // WHERE clause that accepts another AND condition.
    StringBuffer sb = new StringBuffer(exportQuery.getSqlIndexes());
    sb.append("   and a.owner = ?  order by a.index_name ");

    PreparedStatement pstmt = conn.prepareStatement(sb.toString());
    pstmt.setString(1, schema.getParamName());
    ResultSet rs = pstmt.executeQuery();

    Index index;
    List list;
    String indexSchema, indexName, tableName, tableSchema;
    String indexUniqueString, defaultTsName, indexTypeString;

    list = new ArrayList();
    indexSchema = schema.getName();

    // Column 1 is the table, 3 the index, 8 the table owner; the index itself is always created
    // under the exported schema's name.
    while(rs.next()){
      indexName = rs.getString(3);
      tableName = rs.getString(1);
      tableSchema = rs.getString(8);

      defaultTsName = rs.getString(6);
      // When column 6 holds only a pair of double quotes, the tablespace name from column 12 is
      // used instead.
      if(defaultTsName.equals("\"\"")){
        defaultTsName = rs.getString(12);    //user_tablespace
      }
      index = new Index(indexSchema, indexName, tableSchema, tableName, 1);
      index.setIvdTableOwner(false);
      index.setIvdOwner(false);
      index.setTsName(defaultTsName);
      index.setIvdTablespace(true);
      indexUniqueString = rs.getString(2);
      indexTypeString = rs.getString(11);
      // UNIQUE is set first and is then replaced when the type column starts with R-TREE or XML,
      // so those types win over uniqueness.
      if(indexUniqueString.equals("UNIQUE")){
        index.setIndexType(Index.UNIQUE);
      }
      if(indexTypeString.startsWith("R-TREE")){
        index.setIndexType(Index.RTREE);
      }
      else if(indexTypeString.startsWith("XML")){
        index.setIndexType(Index.XML);
      }
      index.setIvdIndexType(true);
      // A type ending in /REV, in any letter case, marks the index as reverse.
      if(indexTypeString.toUpperCase().endsWith("/REV")){
        index.setIsReverse(true);
        index.setIvdReverse(true);
      }
      if(rs.getString(7).equals("LOGGING")){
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
      // A partitioned index is always recorded as local; both flags are marked valid even when the
      // column is not YES.
      if(rs.getString(10).equals("YES")){
        index.setPartitioned(true);
        index.setIsLocal(true);
      }
      index.setIvdLocal(true);
      index.setIvdPartitioned(true);
      list.add(index);
    }
    pstmt.close();
    // Column lists are read only when at least one index exists, and before makeObject, so the
    // written indexes already carry them.
    Index[] indexes = (Index[]) list.toArray(new Index[0]);
    if(indexes.length > 0){
      exportFile.trace(Messages.get("AbstractModeUser.8"), true);
      setIndexColumn(indexes, schema);
      exportInfo.makeObject(list, schema.getName());
    }
    return;
  }

  /***************************************************************************
   * GET COLUMNS NAMES FOR EACH INDEX
   *
   * @throw SQLException
   **************************************************************************/
  protected void setIndexColumn(Index[] indexes, Schema schema) throws SQLException{
    StringBuffer sb;
    // Index columns come from one scrollable query per schema and are merged in index-name order,
    // matching the order by index_name used for the index list.
    sb = new StringBuffer(exportQuery.getSqlIndColUser());
    PreparedStatement pstmt;
    pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    pstmt.setString(1, schema.getParamName());
    ResultSet rs = pstmt.executeQuery();
    int indexCnt = indexes.length;
    List list;
    String colName, desc;
    String indexName;
    for(int i = 0; i < indexCnt; i++){
      Index index = indexes[i];
      indexName = index.getName();
      String curName;
      list = new ArrayList();
      while(rs.next()){
        colName = rs.getString(1);
        desc = rs.getString(2);
        curName = rs.getString(3);
        // Each entry is the column name plus its sort direction, for example "ENAME DESC"; the
        // first row of another index is stepped back for the next index.
        if(indexName.equals(curName)){
          list.add(colName + " " + desc);
        }
        else{
          rs.previous();
          break;
        }
      }
      index.setColList(list);
      index.setIvdColList(true);
    }
    pstmt.close();
    return;
  }

  /***************************************************************************
   * EXPORT PSMs of schemas
   *
   *  - 여러 레코드에 걸친 text를 하나의 PSM text로 묶는다.
   **************************************************************************/
  protected void exportPSMs(Schema[] schemas) throws SQLException,IOException{
    MLogger.DEBUG("exportPSMs()");

    // Like the privilege query, the PSM query is assembled from three pieces with two placeholder
    // lists of one entry per schema between them.
    StringBuffer sql = new StringBuffer(200);

    sql.append(exportQuery.getSqlPSM01());
    for(int i = 0 ; i < schemas.length ; i++){
      if( i > 0 ){
        sql.append(",");
      }
      sql.append(" ?");
    }
    sql.append(exportQuery.getSqlPSM02());
    for(int i = 0 ; i < schemas.length ; i++){
      if( i > 0 ){
        sql.append(",");
      }
      sql.append(" ?");
    }
    sql.append(exportQuery.getSqlPSM03());

    MLogger.INFO("Export query for PSM : " + sql);
    PreparedStatement pstmt = conn.prepareStatement(sql.toString());

    // Both lists are bound with the same schema names in the same order: with 3 schemas, positions
    // 1 to 3 and then 4 to 6.
    int i = 0;
    int j = 0;
    while(i < schemas.length){
      MLogger.DEBUG("\t psm owner [" + i + "] : " + schemas[i].getParamName());
      pstmt.setString(j + 1, schemas[i].getParamName());
      i++;
      j++;
    }
    int k = 0;
    while(k < schemas.length){
      pstmt.setString(j + 1, schemas[k].getParamName());
      k++;
      j++;
    }

    ResultSet rs = pstmt.executeQuery();

    List psmList = new ArrayList();

    String bufType;
    String bufName;
    String bufOwner;
    String type;
    String name;
    String owner;
    PSM psm;
    StringBuffer text = new StringBuffer("");

    // Rows are folded by consecutive type, name and owner; the first row opens the first PSM, and
    // an empty result leaves psmList empty and writes nothing.
    if( rs.next() ){
      bufType = rs.getString(1);
      bufName = rs.getString(2);
      bufOwner = rs.getString(3);
      String firstPiece = rs.getString(4);
      if( firstPiece != null ) text.append(firstPiece);

      while(rs.next()){ //text가 여러 레코드에 걸쳐 있으면 동일한 PSM 기준으로 묶는다.
        type = rs.getString(1);
        name = rs.getString(2);
        owner = rs.getString(3);

        // For example rows (P, A, S, "x"), (P, A, S, "y"), (P, B, S, "z") give PSM A with text
        // "x\ny" and PSM B with "z"; null pieces are skipped.
        if( isSamePSMFunction(bufType, bufName, bufOwner, type, name, owner) ){

          String nextPiece = rs.getString(4);
          if( nextPiece != null ) text.append("\n" + nextPiece);
        }
        else{
          // A change of type, name or owner closes the buffered PSM and starts a new text with the
          // current row's piece.
          psm = new PSM(bufName, bufOwner, text.toString(), 1);
          psm.setIvdOwner(false);
          psm.setRemoveSchema(true);
          psmList.add(psm);
          text = new StringBuffer("");
          String newPsmPiece = rs.getString(4);
          if( newPsmPiece != null ) text.append(newPsmPiece);
        }

        bufType = type;
        bufName = name;
        bufOwner = owner;
      }

      // The last PSM is only added after the loop, because no later row exists to trigger its
      // closing branch.
      psm = new PSM(bufName, bufOwner, text.toString(), 1);
      psm.setIvdOwner(false);
      psm.setRemoveSchema(true);
      psmList.add(psm);

      if(psmList.size() > 0){
        exportFile.trace(Messages.get("AbstractModeUser.9"), true);
        exportInfo.makeObject(psmList, null);
      }
    }
    // Closed also when the query returns no rows.
    pstmt.close();
  }

  /**
   * Two rows belong to the same PSM only when type, name and owner all match; a same-named object
   * of another type starts a new PSM.
   */
  protected boolean isSamePSMFunction(String previousType, String previousName, String previousOwner, String currentType, String currentName, String currentOwner){
    return previousType.equals(currentType) && previousName.equals(currentName) && previousOwner.equals(currentOwner);
  }

  /***************************************************************************
   * EXPORT TABLE DATA
   *
   * To find all data of tables Spawn each export process in each independent
   * thread so increment the performance...
   **************************************************************************/
  protected void exportTableRows(Table[] tables){
    // threadActive is both the slot table and the monitor: a true entry marks a busy slot, and
    // exportRows[t] and tableConn[t] belong to that slot.
    AbstractExportRows[] exportRows = new AbstractExportRows[threadCnt];
    boolean[] threadActive = new boolean[threadCnt];
    Partition[] partitions;
    int t = 0;
    int partitionCnt = 0;
    Partition partition = null;
    int tableCnt = tables.length;

    // Every slot starts free, so the first threadCnt tables or partitions start without waiting.
    for(int i = 0; i < threadCnt; i++){
      threadActive[i] = false;
    }

    for(int i = 0; i < tableCnt; i++){
      Table table = tables[i];
      // External tables don't export any data..
      if( table.isIvdExternal() ){
        continue;
      }
      // if no partition , spawn in one thread
      partitions = table.getPartitions();
      // A table without partitions is exported as one unit by one worker.
      if( null == partitions ){
        while(true){
          synchronized ( threadActive ){
            // Finds the lowest free slot; t equals threadCnt when every slot is busy.
            for(t = 0; t < threadCnt && threadActive[t] == true; t++){}
            if(t < threadCnt){
              // The row exporter class is chosen by server version; version 5 shares the 4 SP1
              // exporter, and any unknown version falls back to the 5 SP1 exporter.
              if(exportParam.getServerVer() == Constant.SERVER_VER_3){
                exportRows[t] = new ExportRows3(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam);
              }
              else if(exportParam.getServerVer() == Constant.SERVER_VER_4){
                exportRows[t] = new ExportRows4(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam);
              }
              else if(exportParam.getServerVer() == Constant.SERVER_VER_5 || exportParam.getServerVer() == Constant.SERVER_VER_4_SP1){
                exportRows[t] = new ExportRows4SP1(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam);
              }
              else if(exportParam.getServerVer() == Constant.SERVER_VER_5_SP1){
                exportRows[t] = new ExportRows5SP1(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam);
              }
              else{
                exportRows[t] = new ExportRows5SP1(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam);
              }
              // The slot is marked busy under the lock before the thread starts, so the next
              // search cannot pick it again.
              threadActive[t] = true;
              Thread thr = new Thread(exportRows[t]);
              thr.start();
              break;
            }
            else{
              try{
                // Waiting ends only when some other code clears a slot and notifies on
                // threadActive; this method never clears a flag itself. An interrupt is logged and
                // the search repeats.
                threadActive.wait();
              }
              catch(InterruptedException e){
                MLogger.ERROR(e);
              }
            } //end if(t < threadCnt)
          }
        } //end while(true)
      }
      else{
        //if partition scheme, spawn one partition in one thread
        partitionCnt = table.getPartitionCnt();

        // Each partition is handed to its own worker, so the partitions of one table can be
        // exported in parallel on different connections.
        for(int j = 0; j < partitionCnt; j++){
          partition = partitions[j];
          while(true){
            synchronized ( threadActive ){
              for(t = 0; t < threadCnt && threadActive[t] == true; t++){}
              if(t < threadCnt){
                // The selected partition is stored on the shared table object just before its
                // worker is created, and the partition is also passed to the worker.
                table.setSelectedPartition(partition.getPatitionName());
                //export data
                if(exportParam.getServerVer() == Constant.SERVER_VER_3){
                  exportRows[t] = new ExportRows3(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam, partition);
                }
                else if(exportParam.getServerVer() == Constant.SERVER_VER_4){
                  exportRows[t] = new ExportRows4(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam, partition);
                }
                else if(exportParam.getServerVer() == Constant.SERVER_VER_5 || exportParam.getServerVer() == Constant.SERVER_VER_4_SP1){
                  exportRows[t] = new ExportRows4SP1(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam, partition);
                }
                else if(exportParam.getServerVer() == Constant.SERVER_VER_5_SP1){
                  exportRows[t] = new ExportRows5SP1(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam, partition);
                }
                else{
                  exportRows[t] = new ExportRows5SP1(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam, partition);
                }
                threadActive[t] = true;
                Thread thr = new Thread(exportRows[t]);
                thr.start();
                break;
              }
              else{
                try{
                  threadActive.wait();
                }
                catch(InterruptedException e){
                  MLogger.ERROR(e);
                }
              } //end if(t < threadCnt)
            }
          }//end while()
        }//end for partitionCnt
      }//end else set partition
    } //end for
    // wait until all threads are terminated
    synchronized ( threadActive ){
      // After all work is queued, the caller blocks until every slot has been cleared, so this
      // method returns only when all started exports are done.
      for(int i = 0; i < threadCnt; i++){
        while(threadActive[i] == true){
          try{
            threadActive.wait();
          }
          catch(InterruptedException e){
            MLogger.ERROR(e);
          }
        }
      }
    }
  }

  /***************************************************************************
   * EXPORT DBLINK belonging to schema
   **************************************************************************/
  protected void exportDBLink(Schema schema) throws SQLException, IOException{
    // The login user name is upper-cased before it is compared with the schema parameter, so a
    // lower-case login still matches its own upper-case schema name.
    String user = exportParam.getUserName();
    String dblinkQuery = null;
    // For the connected user's own schema, the DBA query is used when available and the user-level
    // query otherwise.
    if( user.toUpperCase().equals(schema.getParamName()) ){
      if( isDBA() ){
        dblinkQuery = exportQuery.getSqlDBLinksDBA();
      }
      else{
        dblinkQuery = exportQuery.getSqlUserDBLinks();
      }
    }
    else{
      // Links of another schema can only be read through the DBA query; without DBA status a trace
      // line is written and the schema is skipped.
      if( isDBA() == false ){
        exportFile.trace("DBA privilege is required to export other user's DBLink", true);
        return;
      }
      dblinkQuery = exportQuery.getSqlDBLinksDBA();
    }

    MLogger.DEBUG("Export query for DBLink : " + dblinkQuery + "\t (owner : " + schema.getParamName() + ", schema name : " + schema.getName() + ")");

    PreparedStatement pstmt;
    pstmt = conn.prepareStatement(dblinkQuery);
    pstmt.setString(1, schema.getParamName());
    ResultSet rs = pstmt.executeQuery();
    boolean isPublic;
    String name;
    String username;
    String password;
    String host;
    String schemaName;
    DbLink dblink;
    List list;
    schemaName = schema.getName();
    list = new ArrayList();
    StringBuffer sb = null;
    // Column 1 equal to PUBLIC marks a public link; columns 2 to 4 are name, user and host.
    while(rs.next()){
      sb = new StringBuffer();
      isPublic = rs.getString(1).equals("PUBLIC");
      name = rs.getString(2);
      username = rs.getString(3);
      host = rs.getString(4);
      // Only a DBA session reads column 5, wrapped in single quotes; otherwise the text dummy is
      // stored as the password.
      if( isDBA() ){
        sb.append("'").append(rs.getString(5)).append("'");
      }
      else{
        sb.append("dummy");
      }
      password = sb.toString(); // dummy unless dba
      dblink = new DbLink(schemaName, name, username, password, isPublic, host);
      list.add(dblink);
    }
    pstmt.close();
    int dblinkCnt = list.size();
    // As with the other extractors, nothing is traced or written for a schema without links.
    if(dblinkCnt > 0){
      exportFile.trace(Messages.get("AbstractModeUser.10"), true);
      exportInfo.makeObject(list, schema.getName());
    }
    return;
  }

  /***************************************************************************
   * EXPORT TABLE CONSTRAINTS
   **************************************************************************/
  protected abstract void exportConstraints(Schema schema) throws SQLException,IOException;

  /***************************************************************************
   * EXPORT REF_CONSTRAINTS
   **************************************************************************/
  public abstract void exportRefConstraints(Schema[] schemas) throws SQLException,IOException;

  /***************************************************************************
   * To find all materialized views belonging to schema
   *
   * @throw
   *         SQLException
   **************************************************************************/
  protected abstract void exportMaterializedViews(Schema schema) throws SQLException,IOException;

  /***************************************************************************
   * To find all materialized views logs belonging to schema
   *
   * @throw
   *         SQLException
   **************************************************************************/
  protected abstract void exportMaterializedViewLogs(Schema schema) throws SQLException,IOException;
}
