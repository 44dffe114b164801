/*
 * Worker that loads the rows of one table, holding one slot of a boolean array shared by all
 * workers. run builds a charset mapper from the export charset, then calls iniImportRows,
 * importRows and finImportRows in that order. importRows reads rows until end of file by sending
 * each column's type code to an abstract per-type import method and then calling processExecute.
 * At end of file any pending rows go through batchExecute, which is retried up to retryMaximum
 * times. Subclasses do the reading, binding and execution and share the counters and flags
 * declared here; run's finally always frees the slot and wakes one waiting thread.
 */
package com.m.expimp.importer;

import com.m.expimp.common.Constant;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.ReadFile;
import com.m.expimp.importer.converter.Charset;
import com.m.expimp.importer.converter.CharsetMapper;
import com.m.expimp.importer.v3.ActiveTableInfo;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Util;
import com.m.toolcom.dbobject.AltDdl;
import com.m.toolcom.dbobject.DbObject;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports one table's rows on worker slot threadIndex. Subclasses supply the per-type reading
 * and binding and the statement execution.
 */
public abstract class AbstractImportRows implements Runnable {

	/**
	 * Grows by tableRowSize each time loopWhileColumn reads every column of a row; a row that
	 * fails partway adds nothing.
	 */
	protected int bindedSize;
	/**
	 * addCount decides whether the end-of-file path runs a last batchExecute (only when greater
	 * than 0).
	 */
	protected int addCount, retryCnt;
	protected byte[] byteBuffer;
	/**
	 * Per-instance buffer of Constant.STREAM_BUF_SIZE bytes, allocated once when the object is
	 * built.
	 */
	protected ByteBuffer streamBufferSizedbyteBuffer = ByteBuffer
	.allocate(Constant.STREAM_BUF_SIZE);
	protected int m_nRetrySkipCount;

	protected boolean hasException;

	protected boolean charConv;
	protected long importRowCount;
	protected List blobList = new ArrayList();
	protected List clobList = new ArrayList();

	protected boolean hasBlob;
	protected boolean hasClob;
	protected boolean hasNclob;
	protected boolean hasLong;
	protected boolean hasLongraw;
	protected Connection conn;
	protected FileManager importFile;
	protected ParamManager importParam;
	protected int[] colDataTypes;
	protected int threadIndex, colCnt;
	protected int tableRowSize;
	protected long tableRowCount;
	/**
	 * Shared among worker threads; it is both the slot table and the monitor that run's finally
	 * notifies on.
	 */
	protected boolean[] threadActive;
	protected ReadFile readFile;
	protected String impUserName, schemaName, tableName, expCharSet,
	impCharSet, insertDml;
	/**
	 * doSingleExecute is set true by checkLargeCol when a column has type code 10 or 11, and the
	 * constructor never sets it.
	 */
	protected boolean doSingleExecute, isGzipPack;
	protected int expVersion;

	/**
	 * Set true when the end-of-file batch succeeds or a retry is pending, and false when the final
	 * batch fails with no retries left.
	 */
	protected boolean loadSuccessful = false; // for
	// error
	protected int retryMaximum = 10;
	/**
	 * Starts equal to retryMaximum and drops by one after each failed end-of-file batch that is
	 * retried.
	 */
	protected int retryCount = retryMaximum;

	protected CharsetMapper charsetConverter;

	protected ActiveTableInfo activeTable = null;

	public ActiveTableInfo getActiveTable() {
		return activeTable;
	}

	public void setActiveTable(ActiveTableInfo activeTable) {
		this.activeTable = activeTable;
	}

	/**
	 * colCnt is not set here and defaults to 0, so setColCnt must be called before run or no
	 * columns are read; the has* flags likewise stay false until checkLargeCol is called.
	 */
	public AbstractImportRows(FileManager importFile, ParamManager importParam,
			int threadIndex, Connection conn, boolean[] threadActive, boolean charConv,
			int[] colDataTypes, long tableRowCount, String impUserName,
			String schemaName, String tableName, String expCharSet,
			String impCharSet, String insertDml, int tableRowSize,
			boolean isGzipPack, int expMajorVersion, int expMinorVersion) {
		super();
		this.threadIndex = threadIndex;
		this.importFile = importFile;
		this.importParam = importParam;
		this.conn = conn;
		this.threadActive = threadActive;
		this.charConv = charConv;
		this.colDataTypes = colDataTypes;
		this.tableRowCount = tableRowCount;
		this.impUserName = impUserName;
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.expCharSet = expCharSet;
		this.impCharSet = impCharSet;
		this.insertDml = insertDml;
		this.tableRowSize = tableRowSize;
		this.isGzipPack = isGzipPack;

		// Packs both version parts into one int, for example major 5 and minor 1 give 501; this
		// ordering holds only while minor stays below 100.
		this.expVersion = expMajorVersion * 100 + expMinorVersion;
	}

	public void run() {
		long start = System.currentTimeMillis();
		try {
			MLogger.DEBUG(new StringBuffer(
			"Import Rows Thread start : thread [").append(threadIndex) //$NON-NLS-1$
			.append("]").toString()); //$NON-NLS-1$

			// Only MS949 is renamed before the charset lookup; every other name is passed
			// unchanged.
			if ("MS949".equals(expCharSet)) {
				expCharSet = "MSWIN949"; //$NON-NLS-1$
			}
			// Built before iniImportRows so that subclass setup and row reading can already use
			// the mapper.
			charsetConverter = new CharsetMapper(Charset.getName(Charset
					.getCharset(expCharSet)));
			iniImportRows();
			importRows();
			finImportRows();
		} catch (SQLException se) {
			MLogger.ERROR(se);
			try {
				controlException(se);
			} catch (SQLException ex) {
				MLogger.ERROR(ex);
			}

		} catch (Exception e) {
			MLogger.ERROR(e);
		} finally {
			// Always frees slot threadIndex and wakes one thread waiting on the array, even when the
			// import failed.
			synchronized (threadActive) {
				threadActive[threadIndex] = false;
				threadActive.notify();
			}
			MLogger.DEBUG(new StringBuffer("Import Rows Thread end : thread [")
			.append(threadIndex).append("]. Elapsed time = ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(System.currentTimeMillis() - start).append("ms.")
					.toString());
		}
	}

	/**
	 * Failure to run the schema DDL is logged but not rethrown, so the caller carries on in the
	 * connection's previous schema; the statement is closed in finally with close errors ignored.
	 */
	protected void changeCurrentSchema() throws SQLException {
		Statement stmt = null;
		try {
			MLogger
			.DEBUG(new StringBuffer("thread [").append(threadIndex).append(
					"]: Changing CURRENT SCHEMA to ").append(impUserName)
					.toString());
			stmt = conn.createStatement();
			/*
			 * set impUserName as current schema
			 */
			DbObject dbObject = new AltDdl(impUserName, DbObject.DEFAULT_KIND);
			String ddl = dbObject.getDdlStmt(true);
			stmt.executeUpdate(ddl);
			MLogger
			.DEBUG(new StringBuffer("thread [").append(threadIndex).append(
					"]: CURRENT SCHEMA changed to ").append(impUserName)
					.toString());
		} catch (SQLException se) {
			MLogger
			.ERROR(
					new StringBuffer("thread [").append(threadIndex).append(
							"]: Failed to change CURRENT SCHEMA to ").append(
									impUserName).toString(), se);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
		}
	}

	protected abstract void iniImportRows() throws SQLException, IOException;

	protected abstract void finImportRows() throws SQLException, IOException;

	/**
	 * One iteration reads and processes one row. A SQLException is logged and passed to
	 * controlException, after which the loop moves on to the next row unless controlException
	 * rethrows, which ends importRows. Only EOFException breaks the loop.
	 */
	protected void importRows() throws SQLException, IOException {

		MLogger.DEBUG("import rows start"); //$NON-NLS-1$
		while (true) {
			try {
				loopWhileColumn();
				processExecute();
			} catch (SQLException e) {
				MLogger.ERROR(new StringBuffer().append(impUserName).append(
						".").append(tableName).toString(), e); //$NON-NLS-1$
				controlException(e);
			} catch (EOFException e) {
				MLogger.INFO(new StringBuffer("EOF: ").append(impUserName) //$NON-NLS-1$
						.append(".").append(tableName).toString());
				try {
					if (addCount > 0) {
						batchExecute();
					}
					// Success is recorded even when addCount is 0 and there was nothing left to
					// flush.
					loadSuccessful = true;
				} catch (SQLException se) {
					MLogger.ERROR(new StringBuffer("EOF: ").append(impUserName) //$NON-NLS-1$
							.append(".").append(tableName).toString(), se);
					controlException(se);

					// The attempt number is retryMaximum - retryCount + 1, so the first retry
					// prints 1 (10 - 10 + 1). After the decrement the loop returns to
					// loopWhileColumn; once retryCount reaches 0, loadSuccessful becomes false and
					// the loop ends.
					if (retryCount > 0) {
						importFile.trace(new StringBuffer().append(
								Messages.getString("AbstractImportRows.0")) //$NON-NLS-1$
								.append(retryMaximum - retryCount + 1).append(
										")").toString(), true); //$NON-NLS-1$
						retryCount--;

						loadSuccessful = true;
						continue;
					}
					loadSuccessful = false;
				}
				break;
			}
		}
		MLogger.DEBUG("import rows end"); //$NON-NLS-1$
	}

	/**
	 * Reads one row, column by column in index order, and rethrows any failure after logging the
	 * 1-based column position, for example index 2 becomes position 3.
	 */
	protected void loopWhileColumn() throws IOException, SQLException {
		int nColType;
		int nColIdx = 0;

		try {
			for (; nColIdx < colCnt; nColIdx++) {
				nColType = colDataTypes[nColIdx];

				switch (nColType) {
				case 13:
				case 22:
					importClob(nColIdx);
					break;
				case 12:
				case 21:
					importBlob(nColIdx);
					break;
				case 20:
					importNClob(nColIdx);
					break;
				case 10:
					importLong(nColIdx);
					break;
				case 11:
					importLongraw(nColIdx);
					break;
				case 2:
				case 3:
					importChar(nColIdx, nColType);
					break;
				case 18:
				case 19:
					importNchar(nColIdx, nColType);
					break;
				// these type codes are passed on with a different code
				case 23:
					importOthers(nColIdx, 21);
					break;
				case 24:
					importOthers(nColIdx, 22);
					break;
				case 87:
					importOthers(nColIdx, 23);
					break;
				case 88:
					importOthers(nColIdx, 24);
					break;
				default:
					importOthers(nColIdx, nColType);
				}
			}
			bindedSize += tableRowSize;
		} catch (IOException ioe) {
			// An IOException at column 0, such as the EOFException that ends the table, is not
			// logged as FATAL; only a failure partway through a row is.
			if (nColIdx != 0) {
				MLogger.FATAL(
						new StringBuffer().append("Table: ") //$NON-NLS-1$
						.append(tableName).append(
								", Column Position(1 Based)=") //$NON-NLS-1$
								.append((nColIdx + 1)).toString(), ioe);
			}
			throw ioe;
		} catch (SQLException se) {
			MLogger.DEBUG(
					new StringBuffer().append("Table: ") //$NON-NLS-1$
					.append(tableName).append(
							", Column Position(1 Based)=") //$NON-NLS-1$
							.append((nColIdx + 1)).toString(), se);
			throw se;
		}
	}

	protected abstract void processClobString(int colIdx, long lSize)
	throws SQLException, IOException;

	protected abstract void processClobStream(int colIdx, long lSize)
	throws SQLException, IOException;

	protected abstract void importLong(int colIdx) throws IOException,
	SQLException;

	protected abstract void processLongBytes(int colIdx, long longSize)
	throws SQLException, IOException;

	protected abstract void importLongraw(int colIdx) throws IOException,
	SQLException;

	protected abstract void importChar(int colIdx, int colType)
	throws IOException, SQLException;

	protected abstract void importOthers(int colIdx, int colType)
	throws IOException, SQLException;

	/**
	 * Scans the full colDataTypes array, not colCnt, grouping codes the same way loopWhileColumn
	 * dispatches them. Flags are only ever set true, so calling it twice is harmless; codes 10 and
	 * 11 also switch on single execution.
	 */
	public void checkLargeCol() {
		int colCnt = colDataTypes.length;
		for (int colIdx = 0; colIdx < colCnt; colIdx++) {
			int colType = colDataTypes[colIdx];

			if (colType == 12
					|| colType == 21) {
				hasBlob = true;
			} else if (colType == 13
					|| colType == 22) {
				hasClob = true;
			} else if (colType == 20) {
				hasNclob = true;
			} else if (colType == 10) {
				hasLong = true;
				doSingleExecute = true;
			} else if (colType == 11) {
				hasLongraw = true;
				doSingleExecute = true;
			}
		}
	}

	/**
	 * Writes one trace line padded to 80 characters. The full-success suffix is used only when
	 * hasException is false and importRowCount equals tableRowCount; otherwise it shows
	 * imported/total.
	 */
	protected void printImportMsg() {
		StringBuffer prefix = new StringBuffer();
		StringBuffer suffix = new StringBuffer();

		prefix.append("      [").append(threadIndex).append("] "); //$NON-NLS-1$ //$NON-NLS-2$
		prefix.append(impUserName.replaceAll("\"", "")) //$NON-NLS-1$ //$NON-NLS-2$
		.append(".").append(tableName.replaceAll("\"", "")); //$NON-NLS-1$ //$NON-NLS-2$
		if (!hasException && tableRowCount == importRowCount) {
			suffix.append(importRowCount);
			suffix.append(Messages.getString("AbstractImportRows.1")); //$NON-NLS-1$
		} else {
			suffix.append(importRowCount).append("/").append(tableRowCount); //$NON-NLS-1$
			suffix.append(Messages.getString("AbstractImportRows.2")); //$NON-NLS-1$
		}
		// Example: a 40-character prefix and 25-character suffix give 15 spaces of padding; at 0
		// or fewer, the prefix is cut so that prefix, marker and suffix total 80.
		int len = 80 - prefix.length() - suffix.length();

		if (len > 0) {
			String space = Util.makeSpaceStr(' ', len);
			importFile.trace(new StringBuffer().append(prefix).append(space)
					.append(suffix).toString(), true);
		} else {
			String marker = "...\" "; //$NON-NLS-1$
			// The marker is 5 characters long, so a 25-character suffix cuts the prefix to its
			// first 50 characters.
			int ofsTo = 80 - suffix.length() - marker.length();
			importFile.trace(new StringBuffer().append(
					prefix.substring(0, ofsTo)).append(marker).append(suffix)
					.toString(), true);
		}
	}

	/**
	 * Called by importRows after each row whose columns were all read without error.
	 */
	protected abstract void processExecute() throws SQLException, IOException;

	protected abstract void execute() throws SQLException, IOException;

	protected abstract void batchExecute() throws SQLException, IOException;

	protected abstract void reexecute() throws SQLException, IOException;

	protected abstract void freeTempLobs() throws SQLException;

	protected abstract void importBlob(int colIdx) throws IOException,
	SQLException;

	protected abstract void processBlobBytes(int colIdx, long lBlobSize)
	throws SQLException, IOException;

	protected abstract void processBlobStream(int colIdx, long lBlobSize)
	throws SQLException, IOException;

	protected abstract void importClob(int colIdx) throws IOException,
	SQLException;

	protected abstract void importNClob(int colIdx) throws IOException,
	SQLException;

	/**
	 * Receives every SQLException from row reading, the final batch and run; whatever it throws
	 * propagates out of importRows.
	 */
	protected abstract void controlException(SQLException se)
	throws SQLException;

	protected abstract void importNchar(int colIdx, int colType)
	throws IOException, SQLException;

	public long getImportRowCount() {
		return importRowCount;
	}

	public void setImportRowCount(long importRowCount) {
		this.importRowCount = importRowCount;
	}

	public Connection getConn() {
		return conn;
	}

	public void setConn(Connection conn) {
		this.conn = conn;
	}

	public FileManager getImportFile() {
		return importFile;
	}

	public void setImportFile(FileManager importFile) {
		this.importFile = importFile;
	}

	public ParamManager getImportParam() {
		return importParam;
	}

	public void setImportParam(ParamManager importParam) {
		this.importParam = importParam;
	}

	public int[] getColDataTypes() {
		return colDataTypes;
	}

	public void setColDataTypes(int[] colDataTypes) {
		this.colDataTypes = colDataTypes;
	}

	public int getThreadIndex() {
		return threadIndex;
	}

	public void setThreadIndex(int threadIndex) {
		this.threadIndex = threadIndex;
	}

	public int getColCnt() {
		return colCnt;
	}

	public void setColCnt(int colCnt) {
		this.colCnt = colCnt;
	}

	public int getTableRowSize() {
		return tableRowSize;
	}

	public void setTableRowSize(int tableRowSize) {
		this.tableRowSize = tableRowSize;
	}

	public long getTableRowCount() {
		return tableRowCount;
	}

	public void setTableRowCount(long tableRowCount) {
		this.tableRowCount = tableRowCount;
	}

	public boolean[] getThreadActive() {
		return threadActive;
	}

	public void setThreadActive(boolean[] threadActive) {
		this.threadActive = threadActive;
	}

	public String getImpUserName() {
		return impUserName;
	}

	public void setImpUserName(String impUserName) {
		this.impUserName = impUserName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getExpCharSet() {
		return expCharSet;
	}

	public void setExpCharSet(String expCharSet) {
		this.expCharSet = expCharSet;
	}

	public String getImpCharSet() {
		return impCharSet;
	}

	public void setImpCharSet(String impCharSet) {
		this.impCharSet = impCharSet;
	}

	public String getInsertDml() {
		return insertDml;
	}

	public void setInsertDml(String insertDml) {
		this.insertDml = insertDml;
	}

	public CharsetMapper getCharsetConverter() {
		return charsetConverter;
	}

	public void setCharsetConverter(CharsetMapper charsetConverter) {
		this.charsetConverter = charsetConverter;
	}

	public boolean isGzipPack() {
		return isGzipPack;
	}

	public void setGzipPack(boolean isGzipPack) {
		this.isGzipPack = isGzipPack;
	}

	/**
	 * Reflects only what checkLargeCol found; it is false before that method runs.
	 */
	public boolean hasLongLob() {
		return hasBlob || hasClob || hasNclob || hasLong || hasLongraw;
	}
}
