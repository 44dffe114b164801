/*
 * Imports one table's exported data files through direct-path streams, with several instances
 * sharing one ActiveTableInfo so that their threads split the files between them. importRows
 * claims the next file index under the shared lock, opens a reader chosen by export version and
 * passes it to the inherited row import. Unpartitioned tables use one stream for all files, while
 * partitioned tables get a stream for each partition, claimed round-robin. Readers and streams are
 * kept in lists and closed together. finImportRows adds this instance's rows to the shared total
 * and undoes the parallel count taken in the constructor.
 */
package com.m.expimp.importer.v5sp1;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.ReadFile;
import com.m.expimp.common.ReadFileV2;
import com.m.expimp.importer.AbstractImportRows;
import com.m.expimp.importer.v3.ActiveTableInfo;
import com.m.expimp.importer.v4.ImportRows4DPL;
import com.m.internal.jdbc.MInternalConnection;
import com.m.internal.jdbc.dpl.MInternalDirPathMetaData;
import com.m.internal.jdbc.dpl.MInternalDirPathStream;
import com.m.toolcom.Util;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

public class ImportRows5SP1DPL extends ImportRows4DPL {

	/**
	 * Stays null for unpartitioned tables, and is passed to both the readers and the stream
	 * metadata.
	 */
	protected String currPartitionName = null;

	protected int currFileCnt = 0;

	protected int currPartitionCnt = 0;

	protected int numOfPartitionFile = 0;

	/**
	 * Counts the files this instance claimed, and finImportRows adds rows to the shared total only
	 * when it is above zero.
	 */
	protected int importedFileCnt = 0;

	protected ArrayList readFileList = null;

	protected ArrayList dplStreamList = null;

	/**
	 * Counts each time a claimed partition turns out to have no files left, and the partition loop
	 * ends once this count equals the number of partitions.
	 */
	protected int increaseCnt = 0;

	protected AbstractImportRows[] importRows = null;

	public ImportRows5SP1DPL(FileManager importFile, ParamManager importParam, int threadNo,
			Connection conn, boolean[] threadActive, boolean charConv, int[] colDataTypes,
			long tableRowCount, String impUserName, String schemaName, String tableName,
			String expCharSet, String expNCharSet, String impCharSet, String insertDml, int tableRowSize,
			int maxBindSize, boolean isGzipPack, ActiveTableInfo activeTable, int expMajorVersion, int expMinorVersion) {

		super(importFile, importParam, threadNo, conn, threadActive, charConv, colDataTypes,
				tableRowCount, impUserName, schemaName, tableName, expCharSet, expNCharSet, impCharSet, insertDml,
				tableRowSize, maxBindSize, isGzipPack, expMajorVersion, expMinorVersion);

		this.activeTable = activeTable;
		// activeTable is shared by all importing threads of the table, so its counters change only
		// under its lock.
		synchronized (activeTable) {
			this.activeTable.parallelCnt++;
		}

		this.readFileList = new ArrayList();
		this.dplStreamList = new ArrayList();
	}

	protected void iniImportRows() throws SQLException, IOException {

		changeCurrentSchema();

		colCnt = colDataTypes.length;

		checkLargeCol();
		setColumnNames(insertDml);
	}

	protected void importRows() throws SQLException, IOException {

		// Zero partitions means the table's files are numbered as one sequence.
		if (0 == activeTable.numOfPartition) {
			makeDPLStream();
			while (true) {
				synchronized (activeTable) {
					// The post-increment claims an index for this thread. With numOfTableFile 3,
					// the indices 0, 1 and 2 are handed out, and the next claim sees 3 and stops.
					// The counter still moves past the end, which is why isFinished tests with >=.
					currFileCnt = activeTable.currFileCnt++;

					if (currFileCnt >= activeTable.numOfTableFile) {
						break;
					}
					importedFileCnt++;
				}
				// Exports of version 503 or later are read with ReadFileV2.
				if (this.expVersion >= 503) {
					this.readFile = new ReadFileV2(hasBlob, hasClob, hasNclob, hasLong, hasLongraw,
							importParam.getDirName(), schemaName, tableName,
							importParam.isFileNameEncoding(), importParam.getBuffSize(),
							isGzipPack, currPartitionName, currFileCnt);
				} else {
					this.readFile = new ReadFile(hasBlob, hasClob, hasNclob, hasLong, hasLongraw,
							importParam.getDirName(), schemaName, tableName,
							importParam.isFileNameEncoding(), importParam.getBuffSize(),
							isGzipPack, currPartitionName, currFileCnt);
				}
				// Readers stay open in the list until closeDPLStream closes them after the commit.
				this.readFileList.add(readFile);
				super.importRows();
			}
			commitRows();
			closeDPLStream();
		} else if (activeTable.numOfPartition > 0) {
			increaseCnt = 0;
			while (true) {
				synchronized (activeTable) {
					if (increaseCnt == activeTable.numOfPartition) {
						break;
					}
					// Wraps the shared cursor, so with 3 partitions a cursor of 3 becomes 0 and
					// threads keep cycling over the partitions.
					activeTable.currPartitionCnt = activeTable.currPartitionCnt
							% activeTable.numOfPartition;

					currPartitionCnt = activeTable.currPartitionCnt++;
					// A partition whose files are all claimed is skipped and counted toward
					// increaseCnt.
					if (activeTable.currPartitionFileCnt[currPartitionCnt] >= ((Integer) activeTable.partitionFileCntList
							.get(currPartitionCnt)).intValue()) {
						increaseCnt++;
						continue;
					}
					currPartitionName = (String) activeTable.partitionNameList.get(currPartitionCnt);
				}
				// A new stream is needed for each partition because the partition name is set in
				// the stream metadata.
				makeDPLStream();
				while (true) {
					synchronized (activeTable) {
						currFileCnt = activeTable.currPartitionFileCnt[currPartitionCnt]++;

						if (currFileCnt >= ((Integer) activeTable.partitionFileCntList
								.get(currPartitionCnt)).intValue()) {
							break;
						}
						importedFileCnt++;
					}
					if (this.expVersion >= 503) {
						this.readFile = new ReadFileV2(hasBlob, hasClob, hasNclob, hasLong,
								hasLongraw, importParam.getDirName(),
								schemaName, tableName, importParam.isFileNameEncoding(),
								importParam.getBuffSize(), isGzipPack,
								currPartitionName, currFileCnt);
					} else {
						this.readFile = new ReadFile(hasBlob, hasClob, hasNclob, hasLong,
								hasLongraw, importParam.getDirName(),
								schemaName, tableName, importParam.isFileNameEncoding(),
								importParam.getBuffSize(), isGzipPack,
								currPartitionName, currFileCnt);
					}
					this.readFileList.add(readFile);
					super.importRows();
				}
				// Rows are committed once per partition, after all of that partition's files
				// claimed here.
				commitRows();
			}
		}
		closeDPLStream();
	}

	protected void makeDPLStream() throws SQLException {

		MInternalDirPathMetaData dirPathMetaData = new MInternalDirPathMetaData();
		dirPathMetaData.setSchema(impUserName != null ? impUserName : schemaName);
		dirPathMetaData.setTable(tableName);
		if (importParam.isSupportParallelDPL()) {
			// The parallel flag is set only when the table has no long or LOB columns.
			if (importParam.isPDPL() && (false == hasLongLob())) {
				dirPathMetaData.setParallelFlag(true);
			}
			if (null == currPartitionName) {
				dirPathMetaData.setPartition("");
			} else {
				dirPathMetaData.setPartition(currPartitionName);
			}
		}
		dirPathMetaData.setColumnCnt(colCnt);
		dirPathMetaData.setLogFlag(false);
		dirPathMetaData.setBufferSize(maxBindSize);
		for (int i = 0; i < colCnt; i++) {
			// Stream columns are numbered from 1, and the column name array from 0.
			dirPathMetaData.setColumn(i + 1, m_rgstrColNames[i]);
		}
		dirPathStream = ((MInternalConnection) conn).createDirPathStream(dirPathMetaData);
		this.dplStreamList.add(dirPathStream);

	}

	protected void finImportRows() throws SQLException, IOException {
		if (importedFileCnt > 0) {
			synchronized (activeTable) {
				activeTable.importedRowCnt += importRowCount;
				// Only the thread whose addition brings the total to tableRowCount prints the
				// message.
				if (activeTable.importedRowCnt == tableRowCount) {
					this.printImportMsg();
				}
			}
		}
		// Balances the increment made in the constructor, under the same lock.
		synchronized (activeTable) {
			activeTable.parallelCnt--;
		}
	}

	protected void printImportMsg() {
		StringBuffer head = new StringBuffer();
		StringBuffer tail = new StringBuffer();
		head.append("      [").append(threadIndex).append("] ");
		head.append(impUserName.replaceAll("\"", "")).append(".").append(tableName.replaceAll("\"", ""));
		if (!hasException) {
			tail.append(activeTable.importedRowCnt).append("/").append(tableRowCount);
			tail.append(Messages.getString("AbstractImportRows.1"));
		} else {
			tail.append(activeTable.importedRowCnt).append("/").append(tableRowCount);
			tail.append(Messages.getString("AbstractImportRows.2"));
		}
		// Pads the line to 80 characters. For a head of 30 and a tail of 20, that gives 30 spaces.
		int len = 80 - head.length() - tail.length();
		if (len > 0) {
			String space = Util.makeSpaceStr(' ', len);
			importFile.trace(head + space + tail, true);
		} else {
			// When there is no room, the head is cut to 80 minus the tail minus this 5-character
			// marker.
			String marker = "...\" ";
			int ofsTo = 80 - tail.length() - marker.length();
			importFile.trace(head.substring(0, ofsTo) + marker + tail, true);
		}
	}

	protected void closeFile() throws IOException {
		if (readFile != null) {
			readFile.close();
			readFile = null;
		}
	}

	protected void closeDPLStream() throws IOException {
		int i = 0;
		int readFileCnt = this.readFileList.size();
		for (; i < readFileCnt; i++) {
			// Taking index 0 each time empties the list, so a later call finds nothing to close.
			ReadFile readFile = (ReadFile) this.readFileList.remove(0);
			readFile.close();
		}

		i = 0;
		int dplStreamCnt = this.dplStreamList.size();
		for (; i < dplStreamCnt; i++) {
			MInternalDirPathStream dplStream = (MInternalDirPathStream) this.dplStreamList.remove(0);
			dplStream.close();
		}
	}

	/**
	 * Reports true once every file index has been claimed, which may be before the claimed files
	 * are fully imported.
	 */
	protected boolean isFinished() {
		boolean result = false;
		int finishedCnt = 0;
		synchronized (activeTable) {
			if (0 == activeTable.numOfPartition) {
				if (activeTable.currFileCnt >= activeTable.numOfTableFile) {
					result = true;
				}
			} else {
				for (int i = 0; i < activeTable.numOfPartition; i++) {
					if (activeTable.currPartitionFileCnt[i] >= ((Integer) activeTable.partitionFileCntList.get(i))
							.intValue()) {
						finishedCnt++;
					}
				}
				if (finishedCnt == activeTable.numOfPartition) {
					result = true;
				}
			}
		}
		return result;
	}
}
