/*
 * Exports a chosen set of tables. For each table entity from the parameters it builds a Table
 * description (directories, columns with comments, lob properties), then optionally dumps rows
 * through a pool of worker threads, then emits each table's DDL, indexes, constraints and object
 * privileges, and finally referential constraints for the whole set. Metadata reads go through the
 * single main connection conn, while each row worker gets the tableConn entry matching its slot
 * index. Subclasses supply the version-specific pieces: table lookup, lob column properties and
 * constraints. The boolean slot array handed to each row worker is both the busy flags and the
 * monitor the dispatcher waits on.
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
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Directory;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.ObjPriv;
import com.m.toolcom.dbobject.SysPriv;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractModeTable 
{
	/**
	 * Receives every built object through makeObject and supplies exportFile and exportParam to
	 * the constructor.
	 */
	protected AbstractExportInfo	exportInfo;

	/**
	 * Main connection used for every metadata query in this class.
	 */
	protected Connection					conn;
	/**
	 * Row-export connections indexed by worker slot; slot t always uses tableConn[t], so the array
	 * needs at least threadCnt entries.
	 */
	protected Connection[]				tableConn;
	protected FileManager				exportFile;
	protected ParamManager 				exportParam;
	/**
	 * Supplies the version-specific SQL text; several queries here get extra WHERE, AND or ORDER
	 * BY text appended, so their base text must end where such clauses can follow.
	 */
	protected AbstractExportQuery		exportQuery;

	public AbstractModeTable(AbstractExportInfo exportInfo, ConnManager exportConn,
			AbstractExportQuery exportQuery) 
	{
		this.exportInfo = exportInfo;
		this.exportQuery = exportQuery;

		this.conn = exportConn.getMainConn();
		this.tableConn = exportConn.getTableConn();

		this.exportFile = exportInfo.getExportFile();
		this.exportParam = exportInfo.getExportParam();
	}

	public void start() throws Exception
	{
		// Any failure is logged once here and then rethrown unchanged to the caller.
		try {
			exportTable();
		}	catch(Exception e) {
			MLogger.ERROR(e);
			throw e;
		}
	}

	protected void exportTable() throws SQLException, IOException, Exception 
	{
		// Each entity carries a schema, a table and a partition name, which may be empty; the
		// Table objects built from them keep the same order in list.
		Entity[] tables = exportParam.getTables(Constant.TABLE);
		List list = new ArrayList();
		
		// create tool object from table
		for( int i=0; i<tables.length; i++ ) 
		{
			String schemaName = tables[i].getSchemaName();
			String tableName = tables[i].getTableName();
			String partitionName = tables[i].getPartitionName();
			Table table = getTableFromName(schemaName, tableName);
			table.setSelectedPartition(partitionName);
			// A requested partition must exist. Partition names are compared with the request
			// wrapped in double quotes, ignoring case, so a request of p1 matches a partition
			// named "P1". A missing one aborts the whole export with an exception before any rows
			// are written.
			if (  partitionName.length() > 0 )
			{
				boolean partitionPresent = false;
				Partition[] partitions = table.getPartitions();
				if ( partitions != null )
				{
					for (int j = 0; j < partitions.length; j++)
					{
						if ( partitions[j].getPatitionName().equalsIgnoreCase( "\"" + partitionName + "\"" ) )
						{
							partitionPresent = true;
						}
					}
				}
				if ( !partitionPresent ) 
						throw new Exception(Messages.get("AbstractModeTable.0") + schemaName + "." + tableName + ":" + partitionName );
			}
			
			// Directory DDL is emitted inside the build loop, so it comes before any row data and
			// table DDL in the output.
			exportDirectories(table);
			setTableColumn(table);
			setTableLobColProp(table, schemaName);	// for Lob Column Property
			
			exportFile.trace(Messages.get("AbstractModeTable.1") + schemaName + "." + tableName, true); // table message
			list.add(table);
		}
		
		// export rows of tables
		if (exportParam.isRows())
			exportTableRows(list);
			
		// Rows are dumped before any table, index, constraint or privilege DDL is made, and
		// exportTableRows returns only once every worker slot is free again.
		for( int i=0; i<list.size(); i++ ) 
		{
			// export table objects
			Table table = (Table)list.get(i);
			exportInfo.makeObject(table);

			exportTableIndex(table);
			exportTableConsts(table);
			exportTableObjPriv(table);
		}
		
		// It receives the original entity array rather than the built Table list.
		exportTableRefConsts(tables);	// referential constraints after all tables
	}
	
	// get table from cond
	protected abstract Table getTableFromName(String schemaName, String tableName) throws SQLException, IOException, Exception;
	
	// get column
	protected void setTableColumn(Table table) throws SQLException 
	{
		// Result columns are read by position: 2 name, 3 type, 4 default expression, 5 length, 6
		// precision, 7 scale, 8 nullable, 9 encryption type, 10 salt, 11 char semantics; column 1
		// is not read. Each row becomes one Column, in result order.
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlTableColumnTable());
		pstmt.setString(1, table.getParamSchema());
		pstmt.setString(2, table.getParamName());
		
		ResultSet rs = pstmt.executeQuery();
		ArrayList columnList = new ArrayList();
		Column col;
		
		while(rs.next())
		{
			col = new Column(null,
					 table.getParamName(), 
					 rs.getString(2), 
					 rs.getString(3), 
					 1, 
					 Utils.toToolComTarget(exportParam.getServerVer()));
			
			col.setDefaultExp(rs.getString(4));
			col.setIvdDefault(true);
			
			col.setLength(rs.getInt(5));
			col.setIvdLength(true);
			
			col.setPrec(rs.getInt(6));
			col.setIvdPrec(true);
			
			col.setScale(rs.getInt(7));
			col.setIvdScale(true);
			
			col.setNullable(rs.getString(8));
			col.setIvdNullable(false);
			
			col.setLong2Clob(false);
			col.setSizeRatio(exportParam.getSizeRatio());
			
			col.setEncryptionType(rs.getString(9));	// for table encryption
			col.setSalt(rs.getString(10));	// encryption add salt
			
			col.setCharSemantics(rs.getString(11));
			
			columnList.add(col);
		}
		pstmt.close();
		
		// Comments are merged into the Column objects before they are handed to the table.
		exportColumnComments(table.getParamSchema(), table.getParamName(), columnList);
		
		table.setColumns((Column[])columnList.toArray(new Column[0]));
		table.setIvdColList(true);
	}
	
	/**
	 * Attaches each non-null comment to the first column whose name equals it exactly, case
	 * included; comments whose name matches no built column are dropped. The lookup is a linear
	 * scan, so cost grows with columns times comment rows.
	 */
	private void exportColumnComments(String userName, String tableName, ArrayList columnList) throws SQLException 
	{
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlTableColumnsComment());
		pstmt.setString(1, userName);
		pstmt.setString(2, tableName);
		
		ResultSet rs = pstmt.executeQuery();
		String columnName;
		String columnComment;
		
		while(rs.next())
		{
			columnName = rs.getString(1);
			columnComment = rs.getString(2);
			
			if (null == columnComment)
				continue;	// if there is no comment
			
			Iterator iter = columnList.iterator(); 
			while (iter.hasNext()) 
			{
				Column column = (Column) iter.next();
				if (columnName.equals(column.getName()))
				{
					column.setComment(columnComment);
					column.setIvdComment(true);
					break;
				}
			}
		}
		pstmt.close();
	}
	
	// get partition of table
	protected abstract void setTablePartition(Table table) throws SQLException;
	
	// get subpartition of table
	protected abstract HashMap setTableSubPartition(String schemaName, String tableName) throws SQLException;
	
	// get partition columns of table
	protected List getTablePartColumn(Table table) throws SQLException 
	{
		// Returns the partition key column names in the order the query yields them, or an empty
		// list when there are none.
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.sqlTablePartColumn());
		pstmt.setString(1, table.getParamSchema());
		pstmt.setString(2, table.getParamName());
		
		ResultSet rs = pstmt.executeQuery();

		List list = new ArrayList();
		while(rs.next()) {
			String colName = rs.getString(1);
			list.add(colName);
		}
		pstmt.close();
		return list;
	}
	
	/**
	 * Reports whether ALL_DIRECTORIES exists by counting ALL_OBJECTS rows of that name. A count of
	 * zero, no row, or any SQLException all give false, so directory export is then silently
	 * skipped; close errors are ignored.
	 */
	private boolean checkAllDirectories() 
	{
		String query = "SELECT COUNT(OBJECT_NAME) FROM ALL_OBJECTS WHERE OBJECT_NAME = 'ALL_DIRECTORIES'";
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			
			if (rs.next()) {
				if (rs.getInt(1) > 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		catch (SQLException se) {
			return false;
		} finally {
			if (rs != null) {
		      	try {
		      		rs.close();
		      	} catch (Exception e) {}
		    }
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Same probe as checkAllDirectories, for ALL_EXTERNAL_TABLES; false makes setExternalTableInfo
	 * return without reading anything.
	 */
	private boolean checkExternalTables() 
	{
		String query = "SELECT COUNT(OBJECT_NAME) FROM ALL_OBJECTS WHERE OBJECT_NAME = 'ALL_EXTERNAL_TABLES'";
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			
			if (rs.next()) {
				if (rs.getInt(1) > 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		catch (SQLException se) {
			return false;
		} finally {
			if (rs != null) {
		      	try {
		      		rs.close();
		      	} catch (Exception e) {}
		    }
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {}
			}
		}
	}
	
	// get directory
	protected void exportDirectories(Table table) throws SQLException, IOException 
	{
		// skip when no directory query or ALL_DIRECTORIES is unavailable
		String directoryQuery = exportQuery.getSqlDirectory();
		// The probe query runs again on every call, that is once per exported table.
		if ( directoryQuery == null || !checkAllDirectories() ) {
			return;
		}
		
		MLogger.DEBUG("Export query for directory : " + exportQuery.getSqlDirectory() + "\t (owner : " + table.getParamSchema() + ")");
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlDirectory(),ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, table.getParamSchema());
		
		ResultSet rs = pstmt.executeQuery();
		Directory directory = null;
		List directories = new ArrayList();
		String tableName, dirName, path;
		String curName = table.getParamName();
		
		// The query returns the directories of the whole schema; only the rows whose first column
		// equals this table's name are collected, wherever they come in the result.
		while(rs.next())
		{
			tableName = rs.getString(1);
			dirName = rs.getString(2);
			path = rs.getString(3);

			if( !curName.equals(tableName) ) {
				continue;
			}
			
			directory = new Directory(dirName, path);
			directories.add(directory);
		}
		pstmt.close();

		// When at least one directory matched, the schema is first granted CREATE and DROP ANY
		// DIRECTORY, then the directories are made. The user info comes from the last Directory
		// built, which is non-null here because the list is non-empty.
		if( directories.size() > 0 ) {
			exportFile.trace(Messages.get("AbstractModeTable.2"), true); // CREATE/DROP DIRECTORY statements 
			exportInfo.makeObject(new SysPriv("CREATE ANY DIRECTORY", table.getSchemaName(), 1));
			exportInfo.makeObject(new SysPriv("DROP ANY DIRECTORY", table.getSchemaName(), 1));
			
			exportFile.trace(Messages.get("AbstractModeTable.3"), true);
			exportInfo.makeObject(directories, directory.getUserInfo());
		}
	}
	
	// set external table info
	protected void setExternalTableInfo(Table table) throws SQLException, IOException 
	{
		// skip when no external table query or ALL_EXTERNAL_TABLES is unavailable
		String externalTableQuery = exportQuery.getSqlExternalTableInfo();
		// A table with no matching row keeps its external flag and attributes unchanged.
		if ( externalTableQuery == null || !checkExternalTables() ) {
			return;
		}
		
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlExternalTableInfo(),ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, table.getParamSchema());
		
		ResultSet rs = pstmt.executeQuery();
		String tableName = null, default_directory_name = null, access_parameter = null, location = null;
		String curName = table.getParamName();
		
		// Same rule as for directories: other tables' rows are skipped. If several rows match, the
		// last one's values win.
		while(rs.next())
		{
			tableName = rs.getString(1);
			default_directory_name = rs.getString(2);
			access_parameter = rs.getString(3);
			location = rs.getString(4);

			if( !curName.equals(tableName) ) {
				continue;
			}
			
			table.setDirName(default_directory_name);
			table.setAccessParam(access_parameter);
			table.setLocation(location);
			table.setIvdExternal(true);
		}
		pstmt.close();
	}
	
	// get table lob column property
	protected abstract void setTableLobColProp( Table table, String schemaName) throws SQLException;
	
	// export table rows
	protected void exportTableRows(List tables) throws SQLException, IOException, Exception 
	{
		// threadActive[t] marks slot t busy. Workers get the array and their slot index, and the
		// dispatcher blocks in wait() on that same array, so it resumes only after a flag is
		// cleared and the array is notified.
		int threadCnt = exportParam.getThreadCnt();
		AbstractExportRows[] exportRows = new AbstractExportRows[threadCnt];
		boolean[] threadActive = new boolean[threadCnt];
		// A new boolean array is already all false; the loop just makes the initial all-free state
		// explicit.
		for( int i=0; i<threadCnt; i++ ) {
			threadActive[i] = false;
		}
		int t = 0;
		int tableCnt = tables.size();
		int partitionCnt = 0;
		Partition[]	partitions = null;
		Partition	partition = null;
		
		for( int i=0; i<tableCnt; i++ ) 
		{
			Table table = (Table)tables.get(i);
			
			// rows of external tables are not exported
			if ( table.isIvdExternal() )
				continue;
			
			partitions = table.getPartitions();
			
			// partition check
			
			if( null == partitions )
			{
				// wait until a thread slot is free
				while(true)
				{
					synchronized(threadActive) 
					{
						// Picks the lowest free slot. With threadCnt 2 and three unpartitioned
						// tables, the first two start in slots 0 and 1, and the third waits until
						// one is freed, then takes the lower free index.
						for( t=0; t<threadCnt; t++ ) {
							if( false==threadActive[t] ) {
								break;
							}
						}
						if( t < threadCnt ) {
							// Worker class by server version: 3 uses ExportRows3, 4 uses
							// ExportRows4, 4 SP1 and 5 use ExportRows4SP1, and 5 SP1 or any other
							// value uses ExportRows5SP1.
							if(exportParam.getServerVer()==Constant.SERVER_VER_3) {
								exportRows[t] = new ExportRows3(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam);
							} else if(exportParam.getServerVer()==Constant.SERVER_VER_4) {
								exportRows[t] = new ExportRows4(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam);
							} else if(exportParam.getServerVer()==Constant.SERVER_VER_5 || exportParam.getServerVer()==Constant.SERVER_VER_4_SP1) {
								exportRows[t] = new ExportRows4SP1(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam);
							} else if(exportParam.getServerVer()==Constant.SERVER_VER_5_SP1) {
								exportRows[t] = new ExportRows5SP1(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam);
							} else {
								exportRows[t] = new ExportRows5SP1(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam);
							}
							
							// The flag is set while the monitor is still held, so no later
							// dispatch can claim the same slot before this worker runs.
							threadActive[t] = true;
							Thread thr = new Thread(exportRows[t]);
							thr.start();
							break;
						} 
						else 
						{
							try {
								// An interrupt is only logged; the loop then rescans the slots and
								// waits again, so dispatch never gives up on a table.
								threadActive.wait();
							} catch(InterruptedException e) {
								MLogger.ERROR(e);
							}
						}
					}
				}
			}
			else
			{
				// The selection is normalised to the quoted form used by partition names, so p1
				// becomes "p1", and is then matched ignoring case; with no selection every
				// partition is dispatched.
				String selecctedPartion = table.getSelectedPartition();
				if ( selecctedPartion != null && selecctedPartion.length() > 0 && 
						!selecctedPartion.startsWith("\"") )
				{
					selecctedPartion	= "\"" + selecctedPartion + "\"";
				}
				// The loop runs up to getPartitionCnt, which must not exceed the length of the
				// partitions array.
				partitionCnt = table.getPartitionCnt();
				for( int j=0; j<partitionCnt; j++ ) 
				{
					partition = partitions[j];
					if ( selecctedPartion != null && selecctedPartion.length() > 0 )
					{
						if ( ! selecctedPartion.equalsIgnoreCase( partition.getPatitionName() ) )
						{
							// Partitions skipped by the selection still count as exported. The
							// count then covers all partitionCnt entries even when only one is
							// sent to a worker, which updates it under the table lock too.
							synchronized (table) {
								table.setExportedPartitionCnt(
										table.getExportedPartitionCnt()+1);
							}
							continue; 
						}
					}
					// wait until a thread slot is free
					while(true)
					{
						synchronized(threadActive) 
						{
							for( t=0; t<threadCnt; t++ ) {
								if( false==threadActive[t] ) {
									break;
								}
							}
							if( t < threadCnt ) {
								
								// The shared Table's selected partition is overwritten with the
								// name being dispatched, and the Partition itself is passed to the
								// worker as well.
								table.setSelectedPartition(partition.getPatitionName());
								if(exportParam.getServerVer()==Constant.SERVER_VER_3) {
									exportRows[t] = new ExportRows3(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam, partition);
								} else if(exportParam.getServerVer()==Constant.SERVER_VER_4) {
									exportRows[t] = new ExportRows4(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam, partition);
								} else if(exportParam.getServerVer()==Constant.SERVER_VER_5 || exportParam.getServerVer()==Constant.SERVER_VER_4_SP1) {
									exportRows[t] = new ExportRows4SP1(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam, partition);
								} else if(exportParam.getServerVer()==Constant.SERVER_VER_5_SP1) {
									exportRows[t] = new ExportRows5SP1(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam, partition);
								} else {
									exportRows[t] = new ExportRows5SP1(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam, partition);
								}
								
								threadActive[t] = true;
								Thread thr = new Thread(exportRows[t]);
								thr.start();
								break;
							} else {
								try {
									threadActive.wait();
								} catch(InterruptedException e) {
									MLogger.ERROR(e);
								}
							}
						}
					}
				}
			}
		}
		
		// After dispatch, waits under the same monitor until every slot's flag is false, so rows
		// of all tables are finished before DDL export continues; interrupts are logged and the
		// wait resumes.
		synchronized(threadActive) 
		{
			for( int i=0; i<threadCnt; i++ ) 
			{
				while(true==threadActive[i]) 
				{
					try {
						threadActive.wait();
					} catch(InterruptedException e) {
						MLogger.ERROR(e);
					}
				}
			}
		}
	}
	
	// check if DBA used
	private boolean isDBA() throws SQLException, IOException 
	{
		// True when the role query's first row has a positive first column; an empty result means
		// false. It is called for each table and again for each non-SELECT privilege, so the query
		// re-runs every time.
		boolean isDBA = false;

		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getUserRole());
		ResultSet rs = pstmt.executeQuery();
		if ( rs.next() && rs.getInt(1) > 0 )
			isDBA = true;
		pstmt.close();
		
		return isDBA;
	}
	
	// export obj privilege
	protected void exportTableObjPriv(Table table)	throws SQLException, IOException
	{
		MLogger.DEBUG("table name : " + table.getName());
		
		// Nothing is queried unless grants were requested.
		if (!exportParam.isGrant()) 
			return;
		
		// make pstmt
		String tableObjPrivsQuery = "";
		if ( isDBA() )
			tableObjPrivsQuery = exportQuery.getSqlTableObjPrivsDBA();
		else
			tableObjPrivsQuery = exportQuery.getSqlTableObjPrivs();
		
		// Schema and table name are bound twice, at positions 1-2 and 3-4. Columns read: 1
		// privilege, 2 owner, 3 object name, 4 grant option, 5 grantee.
		PreparedStatement pstmt = conn.prepareStatement(tableObjPrivsQuery);
		pstmt.setString(1, table.getParamSchema());
		pstmt.setString(2, table.getParamName());
		pstmt.setString(3, table.getParamSchema());
		pstmt.setString(4, table.getParamName());
		
		ResultSet rs = pstmt.executeQuery();
		List list = new ArrayList();
		
		while(rs.next())
		{
			String priv = rs.getString(1);
			String owner = rs.getString(2);
			String objName = rs.getString(3);
			String grantee = rs.getString(5);
			
			ObjPriv objPriv = new ObjPriv(priv, grantee, owner, objName, 1);
			objPriv.setIvdOwner(true);
			objPriv.setOption(rs.getInt(4));
			
			// Only non-SELECT privileges look up a column list, with one extra query each; SELECT
			// privileges get no column list.
			if ( !priv.equals("SELECT") )
			{
				setObjPrivColumn(objPriv);
			}
			
			list.add(objPriv);
		}
		pstmt.close();
		
		if( list.size() > 0 ) 
		{
			exportFile.trace(Messages.get("AbstractModeTable.4"), true); //object permission
			exportInfo.makeObject(list, table.getSchemaName());
		}
	}
	
	// get priv column
	protected void setObjPrivColumn(ObjPriv objPriv) throws SQLException, IOException 
	{
		// Builds the column privilege query by appending a WHERE clause, so the base text must end
		// where WHERE can follow. Double quotes are stripped from grantee, owner and table name
		// before binding, while the privilege name is bound as is; columns are collected in result
		// order.
		boolean isDBA = isDBA();
		
		StringBuffer sb = new StringBuffer(
				isDBA ? exportQuery.getSqlObjPrivColsDBA() : exportQuery.getSqlObjPrivCols());
		sb.append(" where grantee = ? ");
		sb.append("   and owner = ? ");
		sb.append("   and table_name = ? ");
		sb.append("   and privilege = ? ");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		
		pstmt.setString(1, objPriv.getGrantee().replaceAll("\"", ""));
		pstmt.setString(2, objPriv.getOwner().replaceAll("\"", ""));
		pstmt.setString(3, objPriv.getObjName().replaceAll("\"", ""));
		pstmt.setString(4, objPriv.getName());
		
		ResultSet rs = pstmt.executeQuery();
		List list = new ArrayList();
		
		while(rs.next()) {
			list.add(rs.getString(1));
		}
		pstmt.close();
		objPriv.setColList(list);
	}
	
	// export index
	protected void exportTableIndex(Table table) throws SQLException, IOException 
	{
		// The appended conditions start with AND, so the base index query must already contain a
		// WHERE clause; rows come back ordered by index name.
		if (!exportParam.isIndex()) 
			return;
		
		StringBuffer sb = new StringBuffer(exportQuery.getSqlIndexes());
		sb.append("   and a.table_owner = ? ");
		sb.append("   and a.table_name = ? ");
		sb.append("  order by a.index_name ");
		
		MLogger.DEBUG("Export query for table index : " + sb.toString() + "\t"
				+ " (table owner : " + table.getParamSchema() +", "
				+ "table name : " + table.getParamName() +")" );
		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		pstmt.setString(1, table.getParamSchema());
		pstmt.setString(2, table.getParamName());
		
		ResultSet rs = pstmt.executeQuery();
		String tableSchema = table.getSchemaName();
		String tableName = table.getName();
		String indexName;
		String indexSchema;
		List list = new ArrayList();
		
		// index
		while(rs.next())
		{
			// Columns read by position: 2 uniqueness, 3 index name, 4 pct free, 5 ini trans, 6
			// tablespace, 7 logging, 9 index owner, 10 partitioned, 11 index type.
			indexName = rs.getString(3);
			indexSchema = rs.getString(9);
			
			Index index = new Index(indexSchema,
					indexName ,
					tableSchema,
					tableName,
					1);
			index.setIvdTableOwner(false);
			index.setIvdOwner(false);

			// tablespace name
			index.setTsName(rs.getString(6));
			index.setIvdTablespace(true);

			// Index type is set in two steps: UNIQUE first, then an R-TREE or XML type string
			// replaces it, so a unique R-TREE index is exported as RTREE; other type strings keep
			// the earlier setting.
			String indexUniqueString = rs.getString(2);
			String indexTypeString = rs.getString(11);
			
			// index type - unique
			if (indexUniqueString.equals("UNIQUE"))
			{
				index.setIndexType(Index.UNIQUE);
			}
			
			// index type - r-tree / xml	
			if (indexTypeString.startsWith("R-TREE"))	// for spatial index
			{
				index.setIndexType(Index.RTREE);
			} 
			else if (indexTypeString.startsWith("XML"))
			{
				index.setIndexType(Index.XML);
			}

			index.setIvdIndexType(true);

			// reverse index
			if (indexTypeString.toUpperCase().endsWith("/REV")) {
				// Reverse is detected by a /REV suffix in any letter case, such as NORMAL/REV.
				index.setIsReverse(true);
				index.setIvdReverse(true);
			}
			
			// index parallel count, -1 means undefined
			int indexParallelCnt = 
				Integer.parseInt( exportParam.getValue(ParamManager.INDEX_PARALLEL_CNT) );
			// The parameter is parsed again for every index row: -1 leaves parallel unset, while a
			// value such as 4 exports a parallel value of 4. A non-numeric value throws
			// NumberFormatException.
			if( -1 == indexParallelCnt )
			{
				index.setIvdParallel(false);
			} 
			else
			{
				index.setIvdParallel(true);
				index.setParalValue(indexParallelCnt);
			}
			
			// index logging
			if (rs.getString(7).equals("LOGGING"))
			{
				index.setIsLogging(true);
			}
			// Logging is marked valid on every index, but only the exact string LOGGING sets the
			// logging flag.
			index.setIvdLogging(true);

			// index column
			setIndexColumn(index);
			
			// Only pct free and ini trans, from columns 4 and 5, go into the physical attributes.
			// setIndexColumn has already run its own query on conn while this result set is still
			// open.
			PhysAttr physAttr = new PhysAttr(1);
			physAttr.setPctFree(rs.getInt(4));
			physAttr.setIvdPctFree(true);
			physAttr.setIniTrans(rs.getInt(5));
			physAttr.setIvdIniTrans(true);
			
			index.setPhysAttr(physAttr);
			index.setIvdPhysAttr(true);
			
			// index partition
			if (rs.getString(10).equals("YES"))
			{
				// A partitioned index (column 10 equal to YES) is always exported as local;
				// otherwise neither setter is called, though both flags are still marked valid.
				index.setPartitioned(true);
				index.setIsLocal(true);	
			}
			index.setIvdLocal(true);
			index.setIvdPartitioned(true);
			list.add(index);
		}
		pstmt.close();
		
		if( list.size() > 0 ) 
		{
			exportFile.trace(Messages.get("AbstractModeTable.5"), true); // index message
			exportInfo.makeObject(list, table.getSchemaName());
		}
	}
	
	// get index column
	protected void setIndexColumn(Index index) throws SQLException 
	{
		// As with the index query, the base text must already contain WHERE because the appended
		// filters start with AND; columns come back in column_position order.
		StringBuffer sb = new StringBuffer(exportQuery.getSqlIndColTable());
		sb.append("   and index_name = ? ");
		sb.append("   and table_owner = ? ");
		sb.append("   and table_name = ? ");
		sb.append("  order by column_position ");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString());

		// double quotes are stripped from the names before binding
		pstmt.setString(1, index.getSchemaName().replaceAll("\"", ""));
		pstmt.setString(2, index.getName().replaceAll("\"", ""));
		pstmt.setString(3, index.getTableSchema().replaceAll("\"", ""));
		pstmt.setString(4, index.getTableName().replaceAll("\"", ""));
		
		ResultSet rs = pstmt.executeQuery();
		List list = new ArrayList();
		
		// index column
		while(rs.next())
		{
			String colName = rs.getString(1);
			String desc = rs.getString(2);
			// Each entry is the column name and its sort direction joined by a space, for example
			// C1 DESC.
			list.add(colName + " " + desc);
		}
		pstmt.close();
		
		index.setColList(list);
		index.setIvdColList(true);
	}
	
	// get table constraint
	protected abstract void exportTableConsts(Table table) throws SQLException, IOException;

	// export referential constraints
	protected abstract void exportTableRefConsts(Entity tables[]) throws SQLException, IOException;

	// set constraint column
	protected abstract void setConstColumn(Constraint constraint) throws SQLException;

	// set constraint ref
	protected abstract void setRefConst(Constraint constraint) throws SQLException;
}
