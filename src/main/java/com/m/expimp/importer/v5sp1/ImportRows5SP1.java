/*
 * Loads one table's rows on a worker thread alongside other workers on the same table, which share
 * an ActiveTableInfo whose counters change under its lock. Each worker claims the next unread data
 * file, opens it with ReadFileV2 when expVersion is at least 503 or ReadFile otherwise, and runs
 * the parent's row import on it. For partitioned tables the insert is rewritten per partition.
 * finImportRows commits, closes, adds rows to the shared total and releases the worker's place in
 * parallelCnt.
 */
package com.m.expimp.importer.v5sp1;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.ReadFile;
import com.m.expimp.common.ReadFileV2;
import com.m.expimp.importer.v3.ActiveTableInfo;
import com.m.expimp.importer.v4.ImportRows4;
import com.m.internal.jdbc.MInternalPreparedStatement;
import com.m.toolcom.Util;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImportRows5SP1 extends ImportRows4
{

	protected int numOfTableFile = 0;
	protected int numOfPartition = 0;
	protected int numOfPartitionFile = 0;
	protected ArrayList partitionNameList = null;
	protected ArrayList partitionFileCntList = null;
	/**
	 * Null for an unpartitioned table; otherwise the partition being loaded, used in the PARTITION
	 * clause and passed to the file readers.
	 */
	protected String currPartitionName = null;
	/**
	 * Index of the data file this worker is reading within the table or current partition.
	 */
	protected int currFileCnt = 0;
	protected int currPartitionCnt = 0;

	/**
	 * Files this worker actually claimed; finImportRows adds its rows to the shared total only
	 * when this is above zero.
	 */
	protected int importedFileCnt = 0;

	public ImportRows5SP1(FileManager importFile, ParamManager importParam,
			int threadIndex, Connection conn, boolean[] threadActive, boolean charConv,
			int[] colDataTypes, long tableRowCount, String impUserName,
			String schemaName, String tableName, String expCharSet,
			String expNCharSet, String impCharSet, String insertDml,
			int tableRowSize, boolean isGzipPack, ActiveTableInfo activeTable,
			int expMajorVersion, int expMinorVersion)
	{
		super(importFile, importParam, threadIndex, conn, threadActive, charConv,
				colDataTypes, tableRowCount, impUserName, schemaName, tableName,
				expCharSet, expNCharSet, impCharSet, insertDml, tableRowSize,
				isGzipPack, expMajorVersion, expMinorVersion);
		this.activeTable = activeTable;
		// Counts this thread against the table for scheduling. finImportRows decrements it on the
		// worker thread, so both change it under the table's lock.
		synchronized (activeTable)
		{
			this.activeTable.parallelCnt++;
		}
	}

	/**
	 * The statement uses insertDml unchanged; partitioned loads replace it per partition through
	 * changePreparedStatement.
	 */
	protected void iniImportRows() throws SQLException, IOException
	{
		changeCurrentSchema();
		colCnt = colDataTypes.length;
		bindedSize = tableRowSize;

		pstmt = (MInternalPreparedStatement) conn.prepareStatement(insertDml);

		checkLargeCol();
	}

	protected void changePreparedStatement() throws SQLException
	{
		String newInsertDml = addPartitionClause();
		closePreparedStatement();
		pstmt = (MInternalPreparedStatement) conn.prepareStatement(newInsertDml);
	}

	/**
	 * The partition goes after the first occurrence of the table name with a space on each side.
	 * With table T and partition P1, "INSERT INTO T VALUES (?)" becomes "INSERT INTO T
	 * PARTITION(P1) VALUES (?)". Returns null when no partition is set, and the text unchanged
	 * when there is no match.
	 */
	protected String addPartitionClause()
	{
		String newInsertDml = null;
		StringBuffer from = null;
		StringBuffer to = null;

		if (currPartitionName != null)
		{
			from = new StringBuffer();
			to = new StringBuffer();

			from.append(" ").append(tableName).append(" ");
			to.append(from).append("PARTITION(").append(currPartitionName)
					.append(") ");

			newInsertDml = insertDml.replaceFirst(Pattern.quote(from.toString()),
					Matcher.quoteReplacement(to.toString()));
		}

		return newInsertDml;
	}

	protected void importRows() throws SQLException, IOException
	{
		if (0 == activeTable.numOfPartition)
		{
			while (true)
			{
				synchronized (activeTable)
				{
					// The post-increment claims a file index, and every claim raises the shared
					// counter, even past the end. With 3 files and two workers the claims are 0, 1
					// and 2, then 3 and 4 end both workers.
					currFileCnt = activeTable.currFileCnt++;
					if (currFileCnt >= activeTable.numOfTableFile)
					{
						return;
					}
					importedFileCnt++;
				}
				if (expVersion >= 503)
				{
					readFile = new ReadFileV2(hasBlob, hasClob, hasNclob, hasLong,
							hasLongraw, importParam.getDirName(), schemaName,
							tableName, importParam.isFileNameEncoding(),
							importParam.getBuffSize(), isGzipPack,
							currPartitionName, currFileCnt);	
				}
				else
				{
					readFile = new ReadFile(hasBlob, hasClob, hasNclob, hasLong,
							hasLongraw, importParam.getDirName(), schemaName,
							tableName, importParam.isFileNameEncoding(),
							importParam.getBuffSize(), isGzipPack,
							currPartitionName, currFileCnt);	
				}
				super.importRows();
				closeFile();
			}
		}
		else if (activeTable.numOfPartition > 0)
		{
			int increaseCnt = 0;
			while (true)
			{
				synchronized (activeTable)
				{
					// increaseCnt counts exhausted partitions met over this worker's lifetime and
					// is never reset, so the worker stops after meeting that many. The modulo
					// wraps the shared index back below numOfPartition.
					if (increaseCnt == activeTable.numOfPartition)
					{
						return;
					}

					activeTable.currPartitionCnt = activeTable.currPartitionCnt
							% activeTable.numOfPartition;
					// take the partitions in round-robin order
					currPartitionCnt = activeTable.currPartitionCnt++;

					if (activeTable.currPartitionFileCnt[currPartitionCnt] >= ((Integer) activeTable.partitionFileCntList
							.get(currPartitionCnt)).intValue())
					{
						increaseCnt++;
						continue;
					}

					currPartitionName = (String) activeTable.partitionNameList
							.get(currPartitionCnt);
				}

				changePreparedStatement();

				while (true)
				{
					synchronized (activeTable)
					{
						// Files within a partition are claimed the same way, and the first failed
						// claim ends the partition, whose statement is closed before the next one
						// is picked. With files [3, 1], one worker loads partition 0's three
						// files, then partition 1's file, then finds both exhausted and returns.
						currFileCnt = activeTable.currPartitionFileCnt[currPartitionCnt]++;

						if (currFileCnt >= ((Integer) activeTable.partitionFileCntList
								.get(currPartitionCnt)).intValue())
						{
							break;
						}

						importedFileCnt++;
					}
					if (expVersion >= 503)
					{
						readFile = new ReadFileV2(hasBlob, hasClob, hasNclob,
								hasLong, hasLongraw, importParam.getDirName(), 
								schemaName, tableName, importParam
										.isFileNameEncoding(), importParam
										.getBuffSize(), isGzipPack, 
										currPartitionName, currFileCnt);
					}
					else
					{
						readFile = new ReadFile(hasBlob, hasClob, hasNclob,
								hasLong, hasLongraw, importParam.getDirName(), 
								schemaName, tableName, importParam
										.isFileNameEncoding(), importParam
										.getBuffSize(), isGzipPack, 
										currPartitionName, currFileCnt);
					}
					super.importRows();
					closeFile();
				}
				closePreparedStatement();
			}
		}
	}

	protected void finImportRows() throws SQLException, IOException
	{
		// Commits only when loadSuccessful; the reader and statement are closed either way.
		if (conn != null && loadSuccessful)
			conn.commit();

		if (readFile != null)
			readFile.close();

		if (pstmt != null)
		{
			pstmt.close();
		}
		if (importedFileCnt > 0)
		{
			// The summary is printed by whichever worker brings importedRowCnt exactly to
			// tableRowCount, with the total read under the same lock.
			synchronized (activeTable)
			{
				activeTable.importedRowCnt += importRowCount;
				if (activeTable.importedRowCnt == tableRowCount)
				{
					printImportMsg();
				}
			}
		}
		synchronized (activeTable)
		{
			// Always decremented, balancing the constructor's increment even when this worker
			// claimed no file.
			activeTable.parallelCnt--;
		}
	}

	protected void closeFile() throws SQLException, IOException
	{
		if (readFile != null)
		{
			readFile.close();
		}
	}

	protected void closePreparedStatement() throws SQLException
	{
		if (pstmt != null)
		{
			pstmt.close();
			pstmt = null;
		}
	}

	protected void printImportMsg()
	{
		StringBuffer msgHead = new StringBuffer();
		StringBuffer msgTail = new StringBuffer();

		msgHead.append("      [").append(threadIndex).append("] ");
		msgHead.append(impUserName.replaceAll("\"", "")).append(".").append(
				tableName.replaceAll("\"", ""));
		if (!hasException)
		{
			msgTail.append(activeTable.importedRowCnt).append("/").append(
					tableRowCount);
			msgTail.append(Messages.getString("AbstractImportRows.1")); //$NON-NLS-1$
		}
		else
		{
			msgTail.append(activeTable.importedRowCnt).append("/").append(
					tableRowCount);
			msgTail.append(Messages.getString("AbstractImportRows.2")); //$NON-NLS-1$
		}

		// pad or truncate the line to 80 columns
		int len = 80 - msgHead.length() - msgTail.length();
		if (len > 0)
		{
			String space = Util.makeSpaceStr(' ', len);
			importFile.trace(msgHead + space + msgTail, true);
		}
		else
		{
			String marker = "...\" ";
			// Example: a 70-character head and a 20-character tail give len -10, so ofsTo is 80 -
			// 20 - 5 = 55, and the line is 55 head characters, the 5-character marker and the
			// tail, 80 in all.
			int ofsTo = 80 - msgTail.length() - marker.length();
			importFile.trace(msgHead.substring(0, ofsTo) + marker + msgTail,
					true);
		}
	}

}
