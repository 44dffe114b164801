package com.m.expimp.exporter;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.Constant;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.Utils;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Util;
import com.m.toolcom.dbobject.AltDdl;
import com.m.toolcom.dbobject.Column;
import com.m.toolcom.dbobject.DbObject;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the export file header, then each object as a binary record whose strings are UTF-16BE
 * with a length prefix. Subclasses choose the character set and implement the three export modes.
 */
public abstract class AbstractExportInfo {

	/**
	 * length of the control info block
	 */
	private static final int CONTROL_INFO_LEN = 96;
	
	protected int    expNCharCode  = -1;
	protected String expCharSet;

	protected int          serverVersion;
	protected OutputStream bos;
	protected FileManager  exportFile;
	protected ParamManager exportParam;
	protected ConnManager  exportConn;
	
	protected int     expMode;
	
	/**
	 * Shared buffers for 4- and 2-byte length fields; each fill must be written out before the
	 * next fill reuses the buffer.
	 */
	protected byte[]  lenBytes = new byte[4];
	protected byte[]  lenShortBytes = new byte[2];
	protected byte[]  strBytes;
	public    AbstractExportInfo(ExportMain exportMain) {
		MLogger.DEBUG("AbstractExportInfo");
		this.exportFile  = exportMain.getExportFile();
		this.exportParam = exportMain.getExportParam();
		this.exportConn  = exportMain.getExportConn();
		this.bos         = exportFile.getBos();
		this.expMode     = exportMain.getExpMode();
	}
	
	/**
	 * setExpCharSet must run first, since writeCharSetInfo encodes expCharSet. The file is closed
	 * even when a step throws.
	 */
	public void start() throws Exception {
		MLogger.DEBUG("start()");
		try {
			setExpCharSet();
			//
			// before the EXPORT, write the control and character set info.
			// 
			writeExportInfo();

			/**
			 * export according to the mode : database, user or table
			 */
			exportMode();

		} finally {
			if(exportFile != null) {
				exportFile.close();
			}
		}
	}
	
	protected abstract void setExpCharSet() throws Exception ;

	protected void exportMode() throws Exception {
		MLogger.DEBUG("exportMode()");
		
		// An expMode other than 0, 1 or 2 exports nothing.
		switch(expMode) {
		case Constant.FULL: 
			/** 전체 DB 덤프 */
			exportModeFull();
		    break;
		case Constant.USER: 
			/** 지정된 USER 만 덤프 */
			exportModeUser();
			
			break;

		case Constant.TABLE: 
			/** 지정된 TABLE 만 덤프 */
			exportModeTable();
			
			break;
		}
	}
	
	protected abstract void exportModeFull() throws Exception;
	
	protected abstract void exportModeUser() throws Exception;
	
	protected abstract void exportModeTable() throws Exception;
	
	public void makeObject(List objectList) 
	throws SQLException, IOException {		
		makeObject(objectList, null);		
	}

	/**
	 * The AltDdl record is serialized under schemaName, while currentSchema goes into the AltDdl
	 * itself.
	 */
	public void alterCurrentSchema(String schemaName, String currentSchema) 
	throws SQLException, IOException {
		List objectList = new ArrayList();
		objectList.add(new AltDdl(currentSchema, DbObject.DEFAULT_KIND));
		
		makeObject(objectList, schemaName);
	}

	public void makeObject(DbObject dbObject) 
	throws SQLException, IOException {
		List objectList = new ArrayList();
		objectList.add(dbObject);
		makeObject(objectList, null);
	}
	
	/**
	 * A Table uses its own schema name and ignores schemaName. Its header record is written before
	 * its column block, and the order of the two must be kept.
	 */
	public void makeObject(List objectList, String schemaName) 
	throws SQLException, IOException {
		DbObject dbObject = null;
		
		for(int i=0; i < objectList.size(); i++ ) {
			dbObject = (DbObject)objectList.get(i);
			// serialize the currently processed obejct
			if(dbObject instanceof Table) {
				Table dbTable = (Table)dbObject;
				serializeObject(dbObject, dbTable.getSchemaName() );
				serializeTable(dbTable);
			} else {
				serializeObject(dbObject, schemaName);
			}

			if(exportParam.isScript()) {
				// In script mode each DDL is followed by a "\n/" line, and table comments follow
				// as their own statements.
				exportFile.printToScript
				(dbObject.getDdlStmt(true, 1,
						Utils.toToolComTarget(this.exportParam.getExportServerVer()))+"\n/", true);
				if(dbObject.hasComments()) { 
					if(dbObject instanceof Table) {
						Table dbTable = (Table)dbObject;
			            exportFile.printToScript(getComments(dbTable.getCommentStmt()),true );
					}
				}
			} else {
				MLogger.TRACE("    Exporting "
						+ dbObject.getName());
			}
		}
	}

	/**
	 * Single-object form; unlike the list form it prints no comment statements to the script.
	 */
	public void makeObject(DbObject dbObject, String schemaName) 
	throws SQLException, IOException {
		if(dbObject instanceof Table) {
			Table dbTable = (Table)dbObject;
			serializeObject(dbObject, dbTable.getSchemaName() );
			serializeTable(dbTable);
		} else {
			serializeObject(dbObject, schemaName);
		}

		if(exportParam.isScript()) {
			exportFile.printToScript(dbObject
					.getDdlStmt(true, 1,
							Utils.toToolComTarget(this.exportParam.getExportServerVer()))+"\n/", true);
		} else {
			MLogger.TRACE("    Exporting "
					+ dbObject.getName());
		}
	}

	/**
	 * write control info
	 * 
	 * @throws IOException
	 * @throws SQLException
	 */
	protected void writeControlInfo() 
	throws IOException, SQLException {
		// write length
		Util.int2bytes(CONTROL_INFO_LEN, lenBytes, 0, 4);
		bos.write(lenBytes);

		// write message code : exporter major (5) and minor (3) version
		strBytes = new byte[CONTROL_INFO_LEN];
		// The major version fills bytes 0-3 and the minor version bytes 4-7 of the 96-byte
		// block. ExportInfo3, which every exporter extends, adds the server version at bytes 8-15
		// and then writes the block, so it is not written here.
		Util.int2bytes(ParamManager.VER_MAJOR, strBytes, 0, 4);
		Util.int2bytes(ParamManager.VER_MINOR, strBytes, 4, 4);
	}
	
	private void writeCharSetInfo() 
	throws IOException {
		// write nchar
		byte[] ncsBytes = new byte[4];
		// expNCharCode stays -1 unless the subclass sets it.
		Util.int2bytes(expNCharCode, ncsBytes, 0, 4);
		bos.write(ncsBytes);
		
		    // write charset
	    strBytes = expCharSet.getBytes("UTF-16BE");
	    // The prefix counts bytes, two per UTF-16 code unit, e.g. "UTF8" gives 8.
	    Util.int2bytes(strBytes.length, lenBytes, 0, 4);
	    bos.write(lenBytes);
	    bos.write(strBytes);
	}

	protected void writeExportInfo() 
	throws IOException, SQLException {
		// Control info comes before character set info in the header.
		writeControlInfo();
		writeCharSetInfo();
	}
	
	/**
	 * writes a common object such as database, block cluster, table, table column, index, constraint and so on
	 * (write to export file about following as byte stream) - object type, length of name and actual name,
	 * length of ddl and actual ddl statment, length of user which owns object and actually user name, 
	 * length of table that is depends on certain constraint or index and actual table.
	 * 
	 * @param dbObject   DbObject class which has object information
	 */
	protected void serializeObject(DbObject dbObject, String schemaName) 
	throws IOException, SQLException
	{
		// write type
		bos.write(dbObject.getDbObjType());

        // write whether the object has comments
        Util.int2bytes( (dbObject.hasComments() ? 1 : 0 ), lenShortBytes, 0, 2);
	    // The type byte above keeps only the low 8 bits of getDbObjType(). The comment flag is 1
	    // or 0 in a 2-byte field.
	    bos.write(lenShortBytes);
	    
	   // The schema name has only a 2-byte length prefix; a null schema writes length 0 and no
	   // name bytes.
	   if(schemaName != null) {
		// write schema name
	    strBytes = schemaName.getBytes("UTF-16BE");
	    Util.int2bytes(strBytes.length, lenShortBytes, 0, 2);
	    bos.write(lenShortBytes);
	    bos.write(strBytes);
       } else {
    	// write schema name
        Util.int2bytes(0, lenShortBytes, 0, 2);
	    bos.write(lenShortBytes);
       }
		// write object name
	    strBytes = dbObject.getName().getBytes("UTF-16BE");
	    // Name, DDL, user info and table info each use a 4-byte length prefix, e.g. the name "EMP"
	    // is 6 bytes.
	    Util.int2bytes(strBytes.length, lenBytes, 0, 4);
	    bos.write(lenBytes);
	    bos.write(strBytes);

		// write DDL statment
	    strBytes = dbObject.getDdlStmt(true, 1, Utils.toToolComTarget(this.exportParam.getExportServerVer())).getBytes("UTF-16BE");
	    Util.int2bytes(strBytes.length, lenBytes, 0, 4);
	    bos.write(lenBytes);
	    bos.write(strBytes);

		// write user info
	    strBytes = dbObject.getUserInfo().getBytes("UTF-16BE");
	    Util.int2bytes(strBytes.length, lenBytes, 0, 4);
	    bos.write(lenBytes);
	    bos.write(strBytes);

		// write table info
	    strBytes = dbObject.getTableInfo().getBytes("UTF-16BE");
	    Util.int2bytes(strBytes.length, lenBytes, 0, 4);
	    bos.write(lenBytes);
	    bos.write(strBytes);

		// write comments
        if(dbObject.hasComments()) { 
			// This field is present only for a Table with comments, though the flag above is set
			// for any object with comments, so the flag alone does not say whether this field
			// follows.
			if(dbObject instanceof Table) {
				Table dbTable = (Table)dbObject;
			    strBytes = getComments(dbTable.getCommentStmt()).getBytes("UTF-16BE");
			    Util.int2bytes(strBytes.length, lenBytes, 0, 4);
			    bos.write(lenBytes);
			    bos.write(strBytes);
			}
	    }
	}

	/*
	 * joins the comment statements, each terminated by "\n/\n"
	 */
	protected String getComments(String[] commentCmds) {
		// An empty array gives an empty string; e.g. {"A", "B"} gives "A\n/\nB\n/\n".
		StringBuffer stmt = new StringBuffer();

		for(int i=0; i < commentCmds.length; i++) {
			stmt.append(commentCmds[i]);
			stmt.append("\n/\n");
		}
		return stmt.toString();
	}
	
	/**
	 * writes table-related information (table record information and table's detail column information)
	 * 
	 * @param table  DbObject class that has table information
	 */
	protected void serializeTable(Table table)
	throws IOException, UnsupportedEncodingException { 
		
		// write number of column
		byte[] longLenBytes = new byte[8];
		// colLen must not exceed the length of the ordered columns array, or the loop throws.
		int    colLen       = table.getColCnt();
		Util.int2bytes(colLen, lenBytes, 0, 4);
		bos.write(lenBytes);
		
		// write detail of column

		Column columns[] = table.getOrderedColumns();
		MLogger.TRACE("Column types for"+table.getSchemaObjName());
		for ( int i = 0; i < colLen; i++) {
			int type = columns[i].getType();
			// Each column type is written as one byte, keeping its low 8 bits.
			bos.write(type);
			MLogger.TRACE("\tColumnType["+i+"]="+type);
		}

		// write prepared insert statment
		strBytes = table.getOrderedPreparedInsertAllQuery(
				exportParam.isGeometryAsBytes())
				.getBytes("UTF-16BE");
		Util.int2bytes(strBytes.length, lenBytes, 0, 4);
		bos.write(lenBytes);
		bos.write(strBytes);

		// write row size
		Util.int2bytes(table.getRowSize(), lenBytes, 0, 4);
		bos.write(lenBytes);

		// write number of record
		Util.long2bytes(table.getRowCount(), longLenBytes, 0, 8);
		// The row count takes 8 bytes, while the row size above takes 4.
		bos.write(longLenBytes);
	}
	
	public FileManager  getExportFile()
	{
		return exportFile;
	}
	
	public ParamManager getExportParam()
	{
		return exportParam;
	}
}
