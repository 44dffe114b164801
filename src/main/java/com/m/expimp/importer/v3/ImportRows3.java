package com.m.expimp.importer.v3;

import com.m.expimp.common.Constant;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.ReadFile;
import com.m.expimp.importer.AbstractImportRows;
import com.m.expimp.importer.converter.CharsetMapper;
import com.m.internal.jdbc.MInternalPreparedStatement;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Conventional row load: every row is bound to the table's INSERT and sent in batches, or one by
 * one when the table has a LONG or LONG RAW column.
 */
public class ImportRows3 extends AbstractImportRows
{
	protected MInternalPreparedStatement pstmt;

	protected String expNCharSet;

	protected CharsetMapper nCharsetConverter;

	public ImportRows3(FileManager importFile, ParamManager importParam,
			int threadIndex, Connection conn, boolean[] threadActive, boolean charConv,
			int[] colDataTypes, long tableRowCount, String impUserName,
			String schemaName, String tableName, String expCharSet, String expNCharSet,
			String impCharSet, String insertDml, int tableRowSize, boolean isGzipPack,
			int expMajorVersion, int expMinorVersion)
	{
		super(importFile, importParam, threadIndex, conn, threadActive, charConv,
				colDataTypes, tableRowCount, impUserName, schemaName, tableName,
				expCharSet, impCharSet, insertDml, tableRowSize, isGzipPack,
				expMajorVersion, expMinorVersion);
		this.expNCharSet = expNCharSet;
	}

	protected void iniImportRows() throws SQLException, IOException
	{
		changeCurrentSchema();
		colCnt = colDataTypes.length;
		bindedSize = tableRowSize;
		pstmt = (MInternalPreparedStatement) conn.prepareStatement(insertDml);
		checkLargeCol();
		readFile = new ReadFile(hasBlob, hasClob, hasNclob, hasLong, hasLongraw,
				importParam.getDirName(), schemaName, tableName,
				importParam.isFileNameEncoding(), importParam.getBuffSize(),
				isGzipPack, null, 0);
	}

	protected void finImportRows() throws SQLException, IOException
	{
		if (loadSuccessful)
		{
			conn.commit();
		}
		if (readFile != null)
		{
			readFile.close();
		}
		if (pstmt != null)
		{
			pstmt.close();
		}
		printImportMsg();
	}

	/**
	 * Converter for national character data, made on first use.
	 */
	protected CharsetMapper getNCharsetConverter()
	{
		if (nCharsetConverter == null)
		{
			nCharsetConverter = new CharsetMapper(expNCharSet);
		}
		return nCharsetConverter;
	}

	/**
	 * Where a column value goes: bound to pstmt here, put into the direct-path stream in
	 * ImportRows3DPL. colIdx is 0-based; len -1 is NULL.
	 */
	protected void putRawBytes(int colIdx, byte[] data, int len, int colType) throws SQLException
	{
		pstmt.setRawBytes(colIdx + 1, data, len, colType);
	}

	protected void putString(int colIdx, String value) throws SQLException
	{
		pstmt.setString(colIdx + 1, value);
	}

	protected void putBytes(int colIdx, byte[] value) throws SQLException
	{
		pstmt.setBytes(colIdx + 1, value);
	}

	protected void putNull(int colIdx, int sqlType) throws SQLException
	{
		pstmt.setNull(colIdx + 1, sqlType);
	}

	/**
	 * Binds len bytes of a side file as a stream.
	 */
	protected void putBinaryStream(int colIdx, int kind, long len) throws SQLException, IOException
	{
		InputStream is = readFile.getSideStream(kind, len);
		pstmt.setBinaryStream(colIdx + 1, is, len);
		// the value must be off the side file before the next row is read
		is.close();
	}

	protected void importChar(int colIdx, int colType) throws IOException, SQLException
	{
		int len = (int) readFile.readLength();
		if (len < 0)
		{
			putRawBytes(colIdx, null, -1, colType);
			return;
		}
		byte[] data = readFile.readBytes(len);
		if (charConv)
		{
			putString(colIdx, charsetConverter.toString(data, len));
		}
		else
		{
			putRawBytes(colIdx, data, len, colType);
		}
	}

	protected void importNchar(int colIdx, int colType) throws IOException, SQLException
	{
		int len = (int) readFile.readLength();
		if (len < 0)
		{
			putRawBytes(colIdx, null, -1, colType);
			return;
		}
		// The file's national charset may differ from the server's even when the server charsets
		// agree, so national character data is always decoded.
		putString(colIdx, getNCharsetConverter().toString(readFile.readBytes(len), len));
	}

	protected void importOthers(int colIdx, int colType) throws IOException, SQLException
	{
		int len = (int) readFile.readLength();
		if (len < 0)
		{
			putRawBytes(colIdx, null, -1, colType);
			return;
		}
		putRawBytes(colIdx, readFile.readBytes(len), len, colType);
	}

	protected void importBlob(int colIdx) throws IOException, SQLException
	{
		long lBlobSize = readFile.readLength();
		if (lBlobSize < 0)
		{
			putNull(colIdx, Types.BLOB);
		}
		else if (lBlobSize <= Constant.MIN_STREAM_SIZE)
		{
			processBlobBytes(colIdx, lBlobSize);
		}
		else
		{
			processBlobStream(colIdx, lBlobSize);
		}
	}

	protected void processBlobBytes(int colIdx, long lBlobSize) throws SQLException, IOException
	{
		putBytes(colIdx, readFile.readSide(ReadFile.BLOB, (int) lBlobSize));
	}

	protected void processBlobStream(int colIdx, long lBlobSize) throws SQLException, IOException
	{
		putBinaryStream(colIdx, ReadFile.BLOB, lBlobSize);
		bindedSize += (int) Math.min(lBlobSize, Integer.MAX_VALUE / 2);
	}

	protected void importClob(int colIdx) throws IOException, SQLException
	{
		long lSize = readFile.readLength();
		if (lSize < 0)
		{
			putNull(colIdx, Types.CLOB);
		}
		else if (lSize <= Constant.MIN_CHAR_CNT)
		{
			processClobString(colIdx, lSize);
		}
		else
		{
			processClobStream(colIdx, lSize);
		}
	}

	protected void importNClob(int colIdx) throws IOException, SQLException
	{
		long lSize = readFile.readLength();
		if (lSize < 0)
		{
			putNull(colIdx, Types.CLOB);
		}
		else
		{
			bindText(colIdx, ReadFile.NCLOB, lSize);
		}
	}

	protected void processClobString(int colIdx, long lSize) throws SQLException, IOException
	{
		putString(colIdx, readFile.readSideString(ReadFile.CLOB, (int) lSize));
	}

	protected void processClobStream(int colIdx, long lSize) throws SQLException, IOException
	{
		bindText(colIdx, ReadFile.CLOB, lSize);
	}

	/**
	 * Binds lSize characters of a UTF-16BE side file, as a string when short, else as a stream.
	 */
	protected void bindText(int colIdx, int kind, long lSize) throws SQLException, IOException
	{
		if (lSize <= Constant.MIN_CHAR_CNT)
		{
			pstmt.setString(colIdx + 1, readFile.readSideString(kind, (int) lSize));
			return;
		}
		InputStream is = readFile.getSideStream(kind, lSize * 2);
		pstmt.setCharacterStream(colIdx + 1, new InputStreamReader(is, "UTF-16BE"), lSize);
		is.close();
		bindedSize += (int) Math.min(lSize * 2, Integer.MAX_VALUE / 2);
	}

	protected void importLong(int colIdx) throws IOException, SQLException
	{
		long longSize = readFile.readLength();
		if (longSize < 0)
		{
			putNull(colIdx, Types.LONGVARCHAR);
		}
		else
		{
			processLongBytes(colIdx, longSize);
		}
	}

	protected void processLongBytes(int colIdx, long longSize) throws SQLException, IOException
	{
		bindText(colIdx, ReadFile.LONG, longSize);
	}

	protected void importLongraw(int colIdx) throws IOException, SQLException
	{
		long len = readFile.readLength();
		if (len < 0)
		{
			putNull(colIdx, Types.LONGVARBINARY);
		}
		else if (len <= Constant.MIN_STREAM_SIZE)
		{
			putBytes(colIdx, readFile.readSide(ReadFile.LONGRAW, (int) len));
		}
		else
		{
			putBinaryStream(colIdx, ReadFile.LONGRAW, len);
		}
	}

	/**
	 * Tables with LONG or LONG RAW columns are loaded row by row; others are batched until the
	 * bound size passes BIND_BUF_SIZE.
	 */
	protected void processExecute() throws SQLException, IOException
	{
		if (doSingleExecute)
		{
			execute();
			return;
		}
		pstmt.addBatch();
		addCount++;
		if (bindedSize > importParam.getMaxBindSize())
		{
			batchExecute();
		}
	}

	protected void execute() throws SQLException, IOException
	{
		try
		{
			pstmt.executeUpdate();
			importRowCount++;
		}
		finally
		{
			bindedSize = tableRowSize;
			freeTempLobs();
		}
	}

	/**
	 * Sends the pending batch. On a failure the rows the driver reports as stored are still
	 * counted, and the error goes to the caller.
	 */
	protected void batchExecute() throws SQLException, IOException
	{
		try
		{
			pstmt.executeBatch();
			importRowCount += addCount;
		}
		catch (BatchUpdateException be)
		{
			int[] counts = be.getUpdateCounts();
			for (int i = 0; counts != null && i < counts.length; i++)
			{
				if (counts[i] >= 0 || counts[i] == Statement.SUCCESS_NO_INFO)
				{
					importRowCount++;
				}
			}
			throw be;
		}
		finally
		{
			addCount = 0;
			bindedSize = tableRowSize;
			pstmt.clearBatch();
			freeTempLobs();
		}
	}

	protected void reexecute() throws SQLException, IOException
	{
		if (doSingleExecute)
		{
			execute();
		}
		else
		{
			batchExecute();
		}
	}

	protected void freeTempLobs() throws SQLException
	{
		for (int i = 0; i < blobList.size(); i++)
		{
			((Blob) blobList.get(i)).free();
		}
		blobList.clear();
		for (int i = 0; i < clobList.size(); i++)
		{
			((Clob) clobList.get(i)).free();
		}
		clobList.clear();
	}

	/**
	 * Codes -90409 through -90405 (lost connection) go to the caller. Other row errors are traced
	 * with the table name and set hasException; the load goes on.
	 */
	protected void controlException(SQLException e) throws SQLException
	{
		if (e.getErrorCode() >= Constant.ERROR3_JDBC_COMM_IO_CLOSE
				&& e.getErrorCode() <= Constant.ERROR3_JDBC_COMM_IO_READ)
		{
			throw e;
		}
		importFile.trace(
				Messages.getString("ImportRows3.0") //$NON-NLS-1$
				+ tableName
				+ Messages.getString("ImportRows3.1") //$NON-NLS-1$
				+ Messages.getString("ImportRows3.2") //$NON-NLS-1$
				+ e.getErrorCode()
				+ ": " + e.getMessage(), //$NON-NLS-1$
				true);
		hasException = true;
	}
}
