/*
 * Imports each object of a dump in order, adding per-table data-file and partition layout to
 * ImportInfo4 and scheduling spare row-import threads. readTableInfo records in an ActiveTableInfo
 * how many data files each table or partition has. importInfo creates objects, loads rows after
 * each table and holds synonym DDL until the end. parallelImportForTable and getNextImportRowsIdx
 * share threadActive, as busy map and monitor, with importRows to start extra workers on tables
 * that still have unread files.
 */
package com.m.expimp.importer.v5sp1;

import com.m.expimp.importer.ImportMain;
import com.m.expimp.importer.v3.ActiveTableInfo;
import com.m.expimp.importer.v4.ImportInfo4;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Util;
import com.m.toolcom.dbobject.DbObject;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

public class ImportInfo5SP1 extends ImportInfo4
{

	public ImportInfo5SP1(ImportMain impMain)
	{
		super(impMain);
	}

	/**
	 * After the parent's fields comes an int partition count. If it is zero, an int count of table
	 * files follows. If it is positive, each partition has an int byte length, that many UTF-16BE
	 * name bytes and an int file count. Two partitions with 3 and 1 files give
	 * partitionFileCntList [3, 1] and currPartitionFileCnt [0, 0].
	 */
	protected void readTableInfo() throws IOException
	{
		super.readTableInfo();
		activeTable = new ActiveTableInfo();
		int value = 0;
		int len = 0;
		readFully(lenBytes);
		value = Util.byte2int(lenBytes, 0, 4);
		activeTable.numOfPartition = value;
		if (0 == activeTable.numOfPartition)
		{
			readFully(lenBytes);
			value = Util.byte2int(lenBytes, 0, 4);
			activeTable.numOfTableFile = value;
		}
		else if (activeTable.numOfPartition > 0)
		{
			int i = 0;
			for (i = 0; i < activeTable.numOfPartition; i++)
			{
				readFully(lenBytes);
				len = Util.byte2int(lenBytes, 0, 4);
				strBytes = readBytes(len);
				String partitionName = new String(strBytes, "UTF-16BE");
				readFully(lenBytes);
				value = Util.byte2int(lenBytes, 0, 4);
				activeTable.partitionNameList.add(partitionName);
				activeTable.partitionFileCntList.add(new Integer(value));
			}
			activeTable.currPartitionFileCnt = new int[activeTable.numOfPartition];
		}
	}

	/**
	 * InputStream.read may return fewer bytes than asked, so the loop runs until the buffer is
	 * full and throws EOFException if the stream ends first.
	 */
	private void readFully(byte[] buf) throws IOException
	{
		int off = 0;
		while (off < buf.length)
		{
			int n = bis.read(buf, off, buf.length - off);
			if (n < 0)
				throw new EOFException();
			off += n;
		}
	}

	/**
	 * Buffers are capped at 8192 bytes and the output grows only as bytes arrive, so a length of
	 * 20000 is read in chunks of at most 8192 without reserving 20000 bytes up front. A length of
	 * 0 returns an empty array.
	 */
	private byte[] readBytes(int len) throws IOException
	{
		if (len < 0)
			throw new IOException("Invalid length: " + len);
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
		byte[] buf = new byte[Math.min(len, 8192)];
		int remaining = len;
		while (remaining > 0)
		{
			int n = bis.read(buf, 0, Math.min(remaining, buf.length));
			if (n < 0)
				throw new EOFException();
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	protected void importInfo() throws IOException, Exception
	{
		ArrayList pendingSynonymDdlList = new ArrayList();

		while (next())
		{
			if (skipImportInfo())
			{
				MLogger
						.TRACE(new StringBuffer("Skipping ") //$NON-NLS-1$
								.append(DbObject.getDbObjType(dbObjectType)).append(" ").append( //$NON-NLS-1$
										schemaName == null ? "" : schemaName + ".") //$NON-NLS-1$ //$NON-NLS-2$
								.append(objectName).toString());
				continue;
			}
			userInfoChanged();
			typeSwitch:
			switch (dbObjectType)
			{
			case DbObject.TYPE_SEQUENCE:
			{
				waitForThread();
				printProgress(dbObjectType);
				importObject();
				break;
			}
			case DbObject.TYPE_SYNONYM:
			{
				// synonyms are created after all other objects
				pendingSynonymDdlList.add(objectDDL);
				// continue bypasses the existImportData update at the end of the loop body.
				continue;
			}
			case DbObject.TYPE_TABLE:
				printProgress(DbObject.TYPE_TABLE);
				// Rows load after CREATE succeeds, or when the table already exists and ignore is
				// set. An existing table without ignore, or any other code, breaks out of
				// typeSwitch, which skips importTableRows but still sets existImportData.
				switch (importObject())
				{
				case IMPORT_OBJECT_SUCCESS:
					break;
				case IMPORT_OBJECT_ALREADY_EXIST:
					if (importParam.isIgnore() == false)
					{
						MLogger
								.INFO(new StringBuffer(
										"Table already exist: ") //$NON-NLS-1$
										.append(objectDDL).toString());
						break typeSwitch;
					}
					break;
				default:
					break typeSwitch;
				}
				importTableRows();
				break;
			default:
				// Unless plain DPL mode is on, idle threads are first given to tables still
				// loading, and waitForThread runs before this object's DDL.
				if (false == importParam.isDpl() || importParam.isPDPL())
					parallelImportForTable();
				waitForThread();
				printProgress(dbObjectType);
				importObject();
				break;
			}
			existImportData = true;
		}
		// After the last object, idle threads are once more spread over unfinished tables, and
		// pending synonyms run only after waitForThread.
		if (importParam.isPDPL() || false == importParam.isDpl())
		{
			parallelImportForTable();
		}
		if (0 != pendingSynonymDdlList.size())
		{
			waitForThread();
			importPendDdls(pendingSynonymDdlList);
		}
		if (!existImportData)
		{
			setErrorMsg();
		}

	}

	/**
	 * Each pass holds threadActive's monitor and finds the first idle slot, or waits on
	 * threadActive until notified if there is none. With a slot free, the new worker copies the
	 * chosen thread's table metadata and shares its ActiveTableInfo, so both claim files from the
	 * same counters. Returns 0 only once no candidate remains; an interrupt while waiting
	 * propagates.
	 */
	protected int parallelImportForTable() throws InterruptedException
	{
		int inactiveThrIdx = 0;
		int activeThrIdx = 0;

		while (true)
		{
			synchronized (threadActive)
			{
				for (inactiveThrIdx = 0; inactiveThrIdx < threadCnt; inactiveThrIdx++)
				{
					if (false == threadActive[inactiveThrIdx])
					{
						break;
					}
				}

				if (inactiveThrIdx < threadCnt)
				{
					activeThrIdx = getNextImportRowsIdx();
					if (activeThrIdx >= threadCnt)
					{
						return 0;
					}
					else
					{
						// The extra thread loads the same way as the table's running thread.
						if (!(importRows[activeThrIdx] instanceof ImportRows5SP1DPL))
						{
							importRows[inactiveThrIdx] = new ImportRows5SP1(
									importFile, importParam, inactiveThrIdx,
									tableConn[inactiveThrIdx], threadActive,
									charConv, importRows[activeThrIdx]
											.getColDataTypes(),
									importRows[activeThrIdx].getTableRowCount(),
									importRows[activeThrIdx].getImpUserName(),
									importRows[activeThrIdx].getSchemaName(),
									importRows[activeThrIdx].getTableName(),
									expCharSet, expNCharSet, impCharSet,
									importRows[activeThrIdx].getInsertDml(),
									importRows[activeThrIdx].getTableRowSize(),
									importRows[activeThrIdx].isGzipPack(),
									importRows[activeThrIdx].getActiveTable(),
									expMajorVersion, expMinorVersion);
						}
						else
						{
							importRows[inactiveThrIdx] = new ImportRows5SP1DPL(
									importFile, importParam, inactiveThrIdx,
									tableConn[inactiveThrIdx], threadActive,
									charConv, importRows[activeThrIdx]
											.getColDataTypes(),
									importRows[activeThrIdx].getTableRowCount(),
									importRows[activeThrIdx].getImpUserName(),
									importRows[activeThrIdx].getSchemaName(),
									importRows[activeThrIdx].getTableName(),
									expCharSet, expNCharSet, impCharSet,
									importRows[activeThrIdx].getInsertDml(),
									importRows[activeThrIdx].getTableRowSize(),
									importParam.getMaxBindSize(),
									importRows[activeThrIdx].isGzipPack(),
									importRows[activeThrIdx].getActiveTable(),
									expMajorVersion, expMinorVersion);
						}

						new Thread(importRows[inactiveThrIdx]).start();
						// The slot is marked busy before the monitor is released, so the next pass
						// picks a different idle slot.
						threadActive[inactiveThrIdx] = true;
					}
				}
				else
				{
					threadActive.wait();
				}
			}
		}
	}

	/**
	 * A busy thread's table is passed over if PDPL is on and the table has long or LOB columns, or
	 * if all its files in every partition are claimed. Of the rest, the table with the smallest
	 * parallelCnt wins, and strict < keeps the earliest index on ties. Example: threadCnt 4,
	 * thread 0 on a table with parallelCnt 2, thread 1 on one with 1, threads 2 and 3 idle:
	 * returns 1.
	 */
	protected int getNextImportRowsIdx()
	{
		int nextImportRowIdx = threadCnt;
		int activeThrIdx = 0;
		// Starting at threadCnt means a table is chosen only if fewer than threadCnt workers run
		// on it; otherwise threadCnt is returned, meaning no candidate.
		int prevParallelCnt = threadCnt;
		int currParallelCnt = 0;
		ActiveTableInfo activeTable = null;
		int inactiveCnt = 0;
		int i = 0;

		for (activeThrIdx = 0; activeThrIdx < threadCnt; activeThrIdx++)
		{
			if (true == threadActive[activeThrIdx])
			{
				activeTable = importRows[activeThrIdx].getActiveTable();

				importRows[activeThrIdx].checkLargeCol();

				if (importParam.isPDPL()
						&& importRows[activeThrIdx].hasLongLob())
				{
					inactiveCnt++;
				}
				else
				{
					if (0 == activeTable.numOfPartition)
					{
						if (activeTable.currFileCnt >= activeTable.numOfTableFile)
						{
							inactiveCnt++;
							continue;
						}
						currParallelCnt = activeTable.parallelCnt;
					}
					else
					{
						for (i = 0; i < activeTable.numOfPartition; i++)
						{
							if (activeTable.currPartitionFileCnt[i] < ((Integer) activeTable.partitionFileCntList
									.get(i)).intValue())
							{
								break;
							}
						}

						if (i == activeTable.numOfPartition)
						{
							inactiveCnt++;
							continue;
						}
						currParallelCnt = activeTable.parallelCnt;
					}

					if (currParallelCnt < prevParallelCnt)
					{
						nextImportRowIdx = activeThrIdx;
						prevParallelCnt = currParallelCnt;
					}
				}
			}
			else
			{
				inactiveCnt++;
			}
		}

		if (inactiveCnt == threadCnt)
		{
			return inactiveCnt;
		}

		return nextImportRowIdx;
	}

}
