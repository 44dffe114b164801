package com.m.expimp.importer.v3;

import com.m.expimp.common.Constant;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.ReadFile;
import com.m.internal.jdbc.MInternalConnection;
import com.m.internal.jdbc.dpl.MInternalDirPathMetaData;
import com.m.internal.jdbc.dpl.MInternalDirPathStream;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Direct-path row load: every row goes into a direct-path stream, which sends the rows in
 * buffers of BIND_BUF_SIZE; commitRows finishes the stream. The columns are read as in
 * ImportRows3; the put methods put the values into the stream instead of binding them.
 */
public class ImportRows3DPL extends ImportRows3
{
	protected int maxBindSize;

	protected String[] m_rgstrColNames;

	protected MInternalDirPathStream dirPathStream;

	public ImportRows3DPL(FileManager importFile, ParamManager importParam,
			int threadIndex, Connection conn, boolean[] threadActive, boolean charConv,
			int[] colDataTypes, long tableRowCount, String impUserName,
			String schemaName, String tableName, String expCharSet, String expNCharSet,
			String impCharSet, String insertDml, int tableRowSize,
			int maxBindSize, boolean isGzipPack,
			int expMajorVersion, int expMinorVersion)
	{
		super(importFile, importParam, threadIndex, conn, threadActive, charConv,
				colDataTypes, tableRowCount, impUserName, schemaName, tableName,
				expCharSet, expNCharSet, impCharSet, insertDml, tableRowSize, isGzipPack,
				expMajorVersion, expMinorVersion);
		this.maxBindSize = maxBindSize;
	}

	protected void iniImportRows() throws SQLException, IOException
	{
		changeCurrentSchema();
		colCnt = colDataTypes.length;
		bindedSize = tableRowSize;
		checkLargeCol();
		setColumnNames(insertDml);

		MInternalDirPathMetaData meta = new MInternalDirPathMetaData();
		meta.setSchema(impUserName != null ? impUserName : schemaName);
		meta.setTable(tableName);
		meta.setColumnCnt(colCnt);
		meta.setLogFlag(false);
		meta.setBufferSize(maxBindSize);
		for (int i = 0; i < colCnt; i++)
		{
			meta.setColumn(i + 1, m_rgstrColNames[i]);
		}
		dirPathStream = ((MInternalConnection) conn).createDirPathStream(meta);

		readFile = new ReadFile(hasBlob, hasClob, hasNclob, hasLong, hasLongraw,
				importParam.getDirName(), schemaName, tableName,
				importParam.isFileNameEncoding(), importParam.getBuffSize(),
				isGzipPack, null, 0);
	}

	/**
	 * Takes the column names, as written, from the column list of the INSERT text
	 * (INSERT INTO "T" ("A", "B") VALUES (?, ?)).
	 */
	protected void setColumnNames(String insertDml) throws SQLException
	{
		int end = insertDml.toUpperCase().lastIndexOf(" VALUES");
		end = insertDml.lastIndexOf(')', end);
		List names = new ArrayList();
		StringBuffer name = new StringBuffer();
		boolean quoted = false;
		int i;
		// walk back from the closing parenthesis to the opening one
		for (i = end - 1; i >= 0; i--)
		{
			char c = insertDml.charAt(i);
			if (c == '"')
			{
				quoted = !quoted;
			}
			else if (!quoted && (c == ',' || c == '('))
			{
				names.add(0, name.toString().trim());
				name.setLength(0);
				if (c == '(')
				{
					break;
				}
				continue;
			}
			name.insert(0, c);
		}
		if (end < 0 || i < 0 || names.size() != colCnt)
		{
			throw new SQLException("No column list in " + insertDml);
		}
		m_rgstrColNames = (String[]) names.toArray(new String[names.size()]);
	}

	protected void finImportRows() throws SQLException, IOException
	{
		try
		{
			if (loadSuccessful)
			{
				commitRows();
			}
			else
			{
				dirPathStream.abort();
			}
		}
		finally
		{
			if (readFile != null)
			{
				readFile.close();
			}
			dirPathStream.close();
		}
		printImportMsg();
	}

	/**
	 * Finishes the current stream: sends the buffered rows and commits.
	 */
	protected void commitRows() throws SQLException, IOException
	{
		dirPathStream.finish();
	}

	protected void putRawBytes(int colIdx, byte[] data, int len, int colType) throws SQLException
	{
		dirPathStream.setColumnBytes(colIdx + 1, data, len, colType);
	}

	protected void putString(int colIdx, String value) throws SQLException
	{
		dirPathStream.setColumnObject(colIdx + 1, value);
	}

	protected void putBytes(int colIdx, byte[] value) throws SQLException
	{
		dirPathStream.setColumnObject(colIdx + 1, value);
	}

	protected void putNull(int colIdx, int sqlType) throws SQLException
	{
		dirPathStream.setColumnObject(colIdx + 1, null);
	}

	/**
	 * The stream takes whole values only, so a large value is read into memory.
	 */
	protected void putBinaryStream(int colIdx, int kind, long len) throws SQLException, IOException
	{
		putBytes(colIdx, readFile.readSide(kind, (int) len));
	}

	/**
	 * The stream takes whole values only, so a large BLOB is read into memory as well; it counts
	 * against the buffer size.
	 */
	protected void processBlobStream(int colIdx, long lBlobSize) throws SQLException, IOException
	{
		processBlobBytes(colIdx, lBlobSize);
		bindedSize += (int) lBlobSize;
	}

	/**
	 * Text is read into memory whatever its size, and counts against the buffer size.
	 */
	protected void bindText(int colIdx, int kind, long lSize) throws SQLException, IOException
	{
		putString(colIdx, readFile.readSideString(kind, (int) lSize));
		bindedSize += (int) lSize * 2;
	}

	/**
	 * Rows of tables with LONG or LONG RAW columns are sent one by one; others are sent once the
	 * loaded size passes the buffer size.
	 */
	protected void processExecute() throws SQLException, IOException
	{
		if (doSingleExecute)
		{
			execute();
			return;
		}
		dirPathStream.loadRow();
		addCount++;
		if (bindedSize > maxBindSize)
		{
			batchExecute();
		}
	}

	protected void execute() throws SQLException, IOException
	{
		try
		{
			dirPathStream.loadRow();
			dirPathStream.flushRows();
			importRowCount++;
		}
		finally
		{
			bindedSize = tableRowSize;
		}
	}

	/**
	 * Sends the loaded rows into the stream without committing.
	 */
	protected void batchExecute() throws SQLException, IOException
	{
		try
		{
			dirPathStream.flushRows();
			importRowCount += addCount;
		}
		finally
		{
			addCount = 0;
			bindedSize = tableRowSize;
		}
	}

	protected void reexecute() throws SQLException, IOException
	{
		batchExecute();
	}

	/**
	 * Same rule as the conventional load: codes -90409 through -90405 go to the caller, other
	 * errors are traced and set hasException.
	 */
	protected void controlException(SQLException e) throws SQLException
	{
		if (e.getErrorCode() >= Constant.ERROR3_JDBC_COMM_IO_CLOSE
				&& e.getErrorCode() <= Constant.ERROR3_JDBC_COMM_IO_READ)
		{
			throw e;
		}
		importFile.trace(
				Messages.getString("ImportRows3DPL.0") //$NON-NLS-1$
				+ tableName
				+ Messages.getString("ImportRows3DPL.1") //$NON-NLS-1$
				+ Messages.getString("ImportRows3DPL.2") //$NON-NLS-1$
				+ e.getErrorCode()
				+ ": " + e.getMessage(), //$NON-NLS-1$
				true);
		hasException = true;
	}
}
