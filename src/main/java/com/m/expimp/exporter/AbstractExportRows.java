/*
 * Exports the rows of one table, or of one partition of it, into numbered binary files, either as
 * a worker thread through run or on the caller's thread through start. iniExportRows opens the
 * query, exportRows fetches and writes each row, and finExportRows closes the statement and
 * streams and then prints the summary line. Plain columns go to the main table file through
 * exportOther. Columns whose type is routed to LONG, LONGRAW, BLOB, CLOB or NCLOB handlers are
 * written by subclasses to side files. A new file set is opened when the bytes written so far plus
 * the largest possible row would reach the maximum file size. The shared threadActive array marks
 * busy thread slots and is also the monitor that waiting threads are notified on.
 */
package com.m.expimp.exporter;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.Utils;
import com.m.internal.jdbc.MInternalLob;
import com.m.internal.jdbc.MInternalResultSet;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Partition;
import com.m.toolcom.Util;
import com.m.toolcom.dbobject.Column;
import com.m.toolcom.dbobject.Table;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

public abstract class AbstractExportRows implements Runnable{
	/**
	 * Size used both for the stream buffers and for databytes: 64 * 1024 - 4 = 65532 bytes.
	 */
	private static final int	OUT_BUFFER_SIZE 	= 64 * 1024 - 4;

	/**
	 * Mask that isTemporaryLob applies to one byte of a LOB locator.
	 */
	private static final int		 LOBLOC_TEMPORARY	= 0x04;

	protected Connection   conn;
	protected Table	       table;
	protected Column[]     columns;
	protected boolean[]    threadActive;

	/**
	 * Stays null until the first row is fetched, so a query that returns no rows creates no files
	 * at all.
	 */
	protected OutputStream bosTable;
	protected OutputStream bosBlob;
	protected OutputStream bosLong;
	protected OutputStream bosLongraw;
	protected OutputStream bosClob;
	/**
	 * Without gzip, CLOB and NCLOB text goes through these writers; with gzip, it goes through
	 * bosClob and m_bosNClob instead. Only one stream of each pair is opened per file set.
	 */
	protected BufferedWriter bwClob;
	protected BufferedWriter m_bwNClob;
	protected OutputStream m_bosNClob;
	protected FileManager exportFile;
	protected ParamManager exportParam;

	protected Statement stmt;
	protected ResultSet rs;
	protected int threadIndex;

	protected boolean isGzipPack;

	/**
	 * Scratch arrays reused for every value of every row instead of being allocated per value.
	 */
	protected byte [] intBytes = new byte[4];
	protected byte [] databytes = new byte [OUT_BUFFER_SIZE];
	protected static byte [] zeroBytes = {0, 0, 0, 0};
	/**
	 * Passed to Utils.writeBytes as scratch space along with each value.
	 */
	protected byte [] lengthBytes = new byte [9];

	/**
	 * Set in iniExportRows. It selects the row loop in exportRows and decides whether result set
	 * prefetch is re-enabled.
	 */
	protected boolean hasLobORLong;

	protected Partition currPartition = null;
	
	/**
	 * Preset by the partition constructor, otherwise built on the first iniExportRows call; the
	 * user query clause is appended to it there.
	 */
	private String		strQuery		= null;

	private int maxRowSize = 0;
	private long maxFileSize = 0;
	/**
	 * Counts only bytes written to the main file by exportOther. It is private, so subclass
	 * side-file writes never add to it. makeOutputStream resets it to 0.
	 */
	private long exportedSize = 0;

	/**
	 * Leaves currPartition and strQuery null, so the whole table is exported and its query is
	 * built in iniExportRows.
	 */
	public AbstractExportRows(Connection tableConn, Table table, boolean[] threadActive, int threadIndex, String logFile, FileManager exportFile, ParamManager exportParam) {
		this.conn           = tableConn;
		this.table   		= table;
		this.threadActive   = threadActive;
		this.threadIndex    = threadIndex;

		this.exportFile = exportFile;
		this.exportParam = exportParam;
	}

	/**
	 * Builds the select query at construction time, so iniExportRows only appends the user clause
	 * to it.
	 */
	public AbstractExportRows(Connection tableConn, Table table, boolean[] threadActive, int threadIndex, String logFile, FileManager exportFile, ParamManager exportParam, Partition partition) {
		this.conn           = tableConn;
		this.table   		= table;
		this.threadActive   = threadActive;
		this.threadIndex    = threadIndex;

		this.exportFile = exportFile;
		this.exportParam = exportParam;

		this.currPartition = partition;

		generateSqlQuery();
	}

	public void run() {
		long start = System.currentTimeMillis();
		MLogger.DEBUG("Export Rows Thread start : thread [" + threadIndex + "]");
		try {
			iniExportRows();
			exportRows();
			finExportRows();
		} catch (Exception e) {
			MLogger.ERROR(e);
			closeAfterFailure();
		} finally {
			// This runs in finally, so slot threadIndex is cleared and a waiting thread is woken even
			// when the export fails. The shared array doubles as the monitor.
			synchronized (threadActive) {
				threadActive[threadIndex] = false;
				threadActive.notify();
			}
			MLogger.DEBUG("Export Rows Thread end : thread [" + threadIndex + "]. Elapsed time = " + (System.currentTimeMillis()-start) + "ms.");
		}
	}

	/**
	 * Runs the same three steps synchronously on the calling thread and never touches
	 * threadActive, unlike run.
	 */
	public void start() {
		try {
			iniExportRows();
			exportRows();
			finExportRows();
		} catch (Exception e) {
			MLogger.ERROR(e);
			closeAfterFailure();
		}
	}

	/** finExportRows was skipped: the statement and the row files are closed here. */
	private void closeAfterFailure() {
		// Errors raised while closing are discarded, so the exception already logged by the caller
		// remains the one reported.
		try {
			if (stmt != null) stmt.close();
			closeOutputStreams();
		} catch (Exception ce) {}
	}

	protected void iniExportRows () throws Exception {
		int prefetchCount = exportParam.getPrefetchCount();
		stmt = conn.createStatement();
		if ( prefetchCount > 0 ) Utils.setStatementPrefetchSize(stmt, prefetchCount);
		// A blank query option means no extra clause is appended. getQuery must not return null,
		// because trim is called on it.
		boolean bQueryOption = !exportParam.getQuery().trim().equals("");
		if (null == strQuery) {
			strQuery = table.getOrderedSelectAllQueryUsingHint(exportParam.getParallelDegree(), exportParam.isGeometryAsBytes());
		}
		if(bQueryOption){
			strQuery += " " + exportParam.getQuery();
		}
		try{
			// If the query with the user clause fails, the statement is closed and re-created with
			// the same prefetch size, and the plain ordered select runs on the new statement.
			// Without the clause, the SQLException propagates to run or start.
			rs = stmt.executeQuery(strQuery);
		}catch(SQLException e){
			// The user query clause failed: fall back to exporting the whole table
			if(bQueryOption){
				exportFile.trace("      " + table.getParamSchema() + "." + table.getParamName() + ": " + Messages.get("AbstractExportRows.0"), true);
				if (stmt != null) stmt.close();
				stmt = conn.createStatement();
				if ( prefetchCount > 0 ) Utils.setStatementPrefetchSize(stmt, prefetchCount);
				rs = stmt.executeQuery(table.getOrderedSelectAllQueryUsingHint(exportParam.getParallelDegree(), exportParam.isGeometryAsBytes()));
			}else{
				throw e;
			}
		}

		// This ordering drives all per-column dispatch; array index i corresponds to result set
		// column i + 1.
		columns = table.getOrderedColumns();

		// LOB and LONG column types
		for (int i = 0; i < columns.length; i++) {
			switch (columns[i].getType()) {
			case 10:
			case 11:
			case 12:
			case 13:
			case 20:
			case 21:
			case 22:
				this.hasLobORLong = true;
				break;
			default:
				this.hasLobORLong = false;
				break;
			}
			if(this.hasLobORLong) break;
		}

		// If maxRowSize exceeds maxFileSize, only a debug line is logged. The rollover test then
		// holds for every row after the first, so each file gets exactly one row.
		this.maxRowSize = getMaxRowSize();
		this.maxFileSize = exportParam.getMaxFileSize();
		
		if( this.maxRowSize > this.maxFileSize ){
			MLogger.DEBUG("MaxRowSize is greater than MaxFileSize.");
		}

		//Enable Prefetch for execute'query()' again.
		if ( prefetchCount > 0 ) Utils.enableResultSetPrefetch(threadIndex, rs, (!this.hasLobORLong));
	}

	/**
	 * Streams are closed before printExportMsg runs, so the summary is printed only after every
	 * file is complete.
	 */
	protected void finExportRows () throws IOException, SQLException {
		if (stmt != null) stmt.close();

		if (bosTable != null) bosTable.close();
		if (bosBlob != null) bosBlob.close();
		if (bosLong != null) bosLong.close();
		if (bosLongraw != null) bosLongraw.close();
		if (bosClob != null) bosClob.close();
		if (m_bosNClob != null) m_bosNClob.close();
		if (bwClob != null) bwClob.close();
		if (m_bwNClob != null) m_bwNClob.close();
		printExportMsg();
	}

	/**
	 * In each branch, the first loop handles only the first row (note the break) and opens the
	 * first file set unconditionally. The second loop checks for rollover before each later row.
	 * For example, with maxFileSize 1000 and maxRowSize 300, once 750 bytes are written, 750 + 300
	 * >= 1000, so the next row starts new files.
	 */
	protected void exportRows() throws Exception{
		long rowCount = 0;
		int fileCnt = 0;
		try {
			if(this.hasLobORLong){
				// Fetch first row
				while (rs.next()) {
					if(bosTable == null){
						// makeOutputStream names files from the count stored before setFileCnt is
						// called. If the count starts at 0, files end in .0, .1, .2 and the final
						// stored count, 3, equals the number of file sets.
						makeOutputStream();
						fileCnt++;
						if(null == currPartition){
							table.setFileCnt(fileCnt);
						}else{
							currPartition.setFileCnt(fileCnt);
						}
					}
					loopWhileColumn();
					rowCount++;
					break;
				}

				//Fetch Others
				while (rs.next()) {
					if(exportedSize + maxRowSize >= maxFileSize){
						closeOutputStreams();
						makeOutputStream();
						fileCnt++;
						if(null == currPartition){
							table.setFileCnt(fileCnt);
						}else{
							currPartition.setFileCnt(fileCnt);
						}
					}
					loopWhileColumn();
					rowCount++;
				}
			}else{
				// Tables without LOB or LONG columns skip the per-type dispatch, and every column
				// is written with exportOther.
				while (rs.next()) {
					if(bosTable == null){
						makeOutputStream();
						fileCnt++;
						if(null == currPartition){
							table.setFileCnt(fileCnt);
						}else{
							currPartition.setFileCnt(fileCnt);
						}
					}
					for (int i = 1; i <= columns.length; i++) {
						exportOther(i);
					}
					rowCount++;
					break;
				}
				
				while (rs.next()) {
					if(exportedSize + maxRowSize >= exportParam.getMaxFileSize()){
						closeOutputStreams();
						
						makeOutputStream();
						fileCnt++;	
						if(null == currPartition){
							table.setFileCnt(fileCnt);
						}else{
							currPartition.setFileCnt(fileCnt);
						}
					}
					
					for (int i = 1; i <= columns.length; i++) {
						exportOther(i);
					}
					rowCount++;
					
				}
			}
		} catch (SQLException e) {
			// The subclass decides whether the error is rethrown. If it returns normally, the rows
			// counted so far are still recorded below.
			controlException(e);
		}
		if (null ==currPartition) {
			// A whole-table export overwrites the table count instead of adding to it.
			table.setRowCount(rowCount);
		}else{
			currPartition.setRowCnt(rowCount);
			// For a partition, the table total accumulates across partitions. Partitions run in
			// parallel, so the add is done under the table lock that printExportMsg also takes.
			synchronized (table) {
				table.setRowCount(table.getRowCount()+rowCount);
			}
		}
	}

	protected void loopWhileColumn( ) throws IOException, SQLException {
		// Declared outside the loop so the catch blocks can log the 1-based position of the column
		// that failed before rethrowing.
		int columnIndex = 1;
		try {
			for (; columnIndex <= columns.length; columnIndex++) {
	
				switch (columns[columnIndex-1].getType()) {
				case 10:
					exportLong( columnIndex );
					break;
				case 11:
					exportLongraw( columnIndex );
					break;
				case 12:
				case 21:
					exportBlob( columnIndex );
					break;
				case 13:
				case 22:
					exportClob( columnIndex );
					break;
				case 20:
					exportNClob( columnIndex );
					break;
				default:
					exportOther( columnIndex );
					break;
				}
			}
		} catch (IOException ioe) {
			MLogger.DEBUG("Table: " + table.getName() + ", Column Position(1 Based)=" + columnIndex, ioe);
			throw ioe;
		} catch (SQLException se) {
			MLogger.DEBUG("Table: " + table.getName() + ", Column Position(1 Based)=" + columnIndex, se);
			throw se;
		}
	}

	protected void exportOther (int j) throws SQLException, IOException {
		// The driver-specific getBytes fills databytes and returns the value's length. writeBytes
		// returns the number of bytes it wrote, which feeds the rollover test.
		int length = ((MInternalResultSet)rs).getBytes(j, databytes);
		exportedSize += Utils.writeBytes(bosTable, databytes, length, lengthBytes);
	}
	
	private OutputStream getGZipOutputStream(OutputStream os) throws IOException{
		// The instance initializer of the anonymous subclass sets the inherited deflater to
		// fastest compression before any data is written.
		return new GZIPOutputStream(os){{
			def.setLevel( Deflater.BEST_SPEED );
		}};
	}

	/**
	 * Each name is dir/hex(schema).hex(table).count, with hex(partition) inserted before the count
	 * for partitions. Quotes are stripped and UTF-16BE hex is used. Side files add a type suffix
	 * and are created only for the types present.
	 */
	protected void makeOutputStream() throws FileNotFoundException, UnsupportedEncodingException, IOException {
		boolean hasBlob = false;
		boolean hasClob = false;
		boolean hasNClob = false;
		boolean hasLong = false;
		boolean hasLongraw = false;
		for (int i = 0; i < columns.length; i++) {
			switch (columns[i].getType()) {
			case 10:
				hasLong = true;
				break;
			case 11:
				hasLongraw = true;
				break;
			case 12:
			case 21:
				hasBlob = true;
				break;
			case 13:
			case 22:
				hasClob = true;
				break;
			case 20:
				hasNClob = true;
				break;
			default:
				break;
			}
		}

		StringBuffer prefixFileName = new StringBuffer();
		prefixFileName.append(exportParam.getDirName()).append("/").append(Util.toHexaString(table.getSchemaName().replaceAll("\"", ""), "UTF-16BE"));
		prefixFileName.append(".").append(Util.toHexaString(table.getName().replaceAll("\"", ""), "UTF-16BE"));
		if (null == currPartition){
			prefixFileName.append(".").append(table.getFileCnt());
		}else{
			prefixFileName.append(".").append(Util.toHexaString(currPartition.getPatitionName().replaceAll("\"", ""), "UTF-16BE")).append(".").append(currPartition.getFileCnt());
		}

		FileOutputStream fos = new FileOutputStream(prefixFileName.toString());
		if(exportParam.isGzipPack()){
			bosTable = getGZipOutputStream(fos);
		} else {
			bosTable = new BufferedOutputStream(fos,  OUT_BUFFER_SIZE);
		}

		if (hasBlob) {
			FileOutputStream fosBlob = new FileOutputStream(prefixFileName.toString() + ".BLOB");
			if(exportParam.isGzipPack()){
				bosBlob = getGZipOutputStream(fosBlob);
			} else {
				bosBlob = new BufferedOutputStream(fosBlob,  OUT_BUFFER_SIZE);
			}
		}
		if (hasClob) {
			FileOutputStream fosClob = new FileOutputStream(prefixFileName.toString() + ".CLOB");
			if(exportParam.isGzipPack()){
				bosClob = getGZipOutputStream(fosClob);
			} else {
				// Uncompressed CLOB text is written as UTF-16BE through a writer. In the gzip
				// case, convertToBytes produces the same encoding for the byte stream.
				OutputStreamWriter osw = new OutputStreamWriter(fosClob, "UTF-16BE");
				bwClob = new BufferedWriter(osw, OUT_BUFFER_SIZE);
			}
		}
		if (hasNClob) {
			FileOutputStream fosNClob = new FileOutputStream(prefixFileName.toString() + ".NCLOB");
			if(exportParam.isGzipPack()){
				m_bosNClob = getGZipOutputStream(fosNClob);
			} else {
				OutputStreamWriter osw = new OutputStreamWriter(fosNClob, "UTF-16BE");
				m_bwNClob = new BufferedWriter(osw, OUT_BUFFER_SIZE);
			}
		}		
		if (hasLong) {
			FileOutputStream fosLong = new FileOutputStream(prefixFileName.toString() + ".LONG");
			if(exportParam.isGzipPack()){
				bosLong = getGZipOutputStream(fosLong);
			} else {
				// The LONG stream uses the default buffer size rather than OUT_BUFFER_SIZE.
				bosLong = new BufferedOutputStream(fosLong);
			}
		}
		if (hasLongraw) {
			FileOutputStream fosLongraw = new FileOutputStream(prefixFileName.toString() + ".LONGRAW");
			if(exportParam.isGzipPack()){
				bosLongraw = getGZipOutputStream(fosLongraw);
			} else {
				bosLongraw = new BufferedOutputStream(fosLongraw,  OUT_BUFFER_SIZE);
			}
		}
		exportedSize = 0;
	}

	protected void printExportMsg() {
		if (null == currPartition) {
			long rowCount = table.getRowCount();
			String rowCountMsg;
			if (rowCount > 0) {
				rowCountMsg = rowCount + Messages.get("AbstractExportRows.1");
			} else {
				rowCountMsg = Messages.get("AbstractExportRows.2");
			}
			String label = "      [" + threadIndex + "] " + table.getParamSchema() + "." + table.getParamName();
			// Pads the line to 80 columns. For example, a 30-char label and a 20-char message get
			// 30 spaces. Otherwise the label is cut to 80 - message length - 5 characters and the
			// marker is appended.
			int len = 80 - label.length() - rowCountMsg.length();
			if (len > 0) {
				String space = Util.makeSpaceStr(' ', len);
				exportFile.trace(label + space + rowCountMsg, true);
			} else {
				String marker = "...\" ";
				int ofsTo = 80 - rowCountMsg.length() - marker.length();
				exportFile.trace(label.substring(0, ofsTo) + marker + rowCountMsg, true);
			}
		} else {
			// Each partition increments the finished count under the table lock. Only the
			// partition that brings the count up to getPartitionCnt prints a line, and that line
			// shows the accumulated table total.
			synchronized (table) {
				int exportedCnt = table.getExportedPartitionCnt();
				table.setExportedPartitionCnt(exportedCnt + 1);
				if (table.getExportedPartitionCnt() == table.getPartitionCnt()) {
					long rowCount = table.getRowCount();
					String rowCountMsg;
					if (rowCount > 0)
						rowCountMsg = rowCount + Messages.get("AbstractExportRows.1");
					else
						rowCountMsg = Messages.get("AbstractExportRows.2");
					String label = "      [" + threadIndex + "] " + 
									table.getParamSchema() + "." + table.getParamName();
					int len = 80 - label.length() - rowCountMsg.length();
					if (len > 0) {
						String space = Util.makeSpaceStr(' ', len);
						exportFile.trace(label + space + rowCountMsg, true);
					} else {
						String marker = "...\" ";
						int ofsTo = 80 - rowCountMsg.length() - marker.length();
						exportFile.trace(label.substring(0, ofsTo) + marker + rowCountMsg, true);
					}
				}
			}
		}
	}

	/**
	 * UTF-16BE, two bytes per char, the same text the side files hold without gzip. Each char is
	 * encoded on its own, so a surrogate pair split between two reads stays intact.
	 */
	protected byte[] convertToBytes(char [] chars){
		byte[] bytes = new byte[chars.length * 2];
		for (int i = 0; i < chars.length; i++) {
			// The high byte comes first, so 'A' (0x0041) becomes 0x00, 0x41.
			bytes[i * 2] = (byte) (chars[i] >> 8);
			bytes[i * 2 + 1] = (byte) chars[i];
		}
		return bytes;
	}

	/**
	 * Called by exportRows with any SQLException raised during fetching or writing. Rethrowing it
	 * ends the export through run's or start's error path.
	 */
	protected abstract void controlException(SQLException e) throws SQLException;

	protected abstract void exportBlob(int columnIndex) throws SQLException,IOException;

	protected abstract void exportClob(int columnIndex) throws SQLException, IOException;

	protected abstract void exportNClob(int columnIndex) throws SQLException, IOException;

	protected abstract void exportLong(int columnIndex) throws SQLException, IOException;
	
	protected abstract void exportLongraw(int columnIndex) throws SQLException, IOException;
	
	private void generateSqlQuery() {
		strQuery = table.getOrderedSelectAllQueryUsingHint(exportParam.getParallelDegree(), exportParam.isGeometryAsBytes());
	}
	

	//FileSize Control
	public int getMaxRowSize(){
		// Each column whose type is not in the LOB/LONG list counts 4 bytes plus its declared
		// length; each listed type counts 8. For example, two columns of length 10 and one of type
		// 12 give 14 + 14 + 8 = 36. This uses getColumns rather than the ordered list.
		int exportRowSize = 0;
		int columnType;
		Column[] columns = table.getColumns();
		for (int i=0;i<columns.length;i++){
			
			Column column = columns[i];
			columnType = column.getType();
			if(columnType != 13 && columnType != 20 && columnType != 22 && columnType != 10 && columnType != 12 && columnType != 21 && columnType != 11){
				exportRowSize += 4 + columns[i].getLength();
			}else{
				exportRowSize += 8;
			}
		}
		return exportRowSize;
	}

	/**
	 * The fields are not reset to null. makeOutputStream replaces the ones needed for the next
	 * file set.
	 */
	protected void closeOutputStreams() throws IOException{
		
		if (bosTable != null)
			bosTable.close();
		if (bosBlob != null)
			bosBlob.close();
		if (bosLong != null)
			bosLong.close();
		if (bosLongraw != null)
			bosLongraw.close();
		if (bosClob != null)
			bosClob.close();
		if (m_bosNClob != null)
			m_bosNClob.close();
		if (bwClob != null)
			bwClob.close();
		if (m_bwNClob != null)
			m_bwNClob.close();
	}
	
	protected boolean isTemporaryLob(MInternalLob lob){
		byte[] locator = lob.getLocator();
		// The temporary flag is kept in byte 4 of the locator
		if (locator != null && locator.length > 4) {
			return (locator[4] & LOBLOC_TEMPORARY) == LOBLOC_TEMPORARY;
		}
		return false;
	}
}
