/*
 * Adds a version-specific row-error policy to the ImportRows3 loader; the constructor only
 * forwards its arguments.
 */
package com.m.expimp.importer.v4;

import com.m.expimp.common.Constant;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.importer.v3.ImportRows3;

import java.sql.Connection;
import java.sql.SQLException;

public class ImportRows4 extends ImportRows3
{

	public ImportRows4(FileManager importFile, ParamManager importParam,
			int threadIndex, Connection conn, boolean[] threadActive, boolean charConv,
			int[] colDataTypes, long tableRowCount, String impUserName,
			String schemaName, String tableName, String expCharSet, String expNCharSet,
			String impCharSet, String insertDml, int tableRowSize, boolean isGzipPack,
			int expMajorVersion, int expMinorVersion)
	{
		super(importFile, importParam, threadIndex, conn, threadActive, charConv,
				colDataTypes, tableRowCount, impUserName, schemaName, tableName,
				expCharSet, expNCharSet, impCharSet, insertDml, tableRowSize, isGzipPack, expMajorVersion, expMinorVersion);
	}

	/**
	 * Codes from ERROR4_JDBC_COMM_IO_CLOSE through ERROR4_JDBC_COMM_IO_READ inclusive are rethrown
	 * to the caller. Any other error is traced with the table name and code and only recorded in
	 * hasException, which ImportRows5SP1.printImportMsg uses to pick the failure message.
	 */
	protected void controlException(SQLException e) throws SQLException
	{
		if (e.getErrorCode() >= Constant.ERROR4_JDBC_COMM_IO_CLOSE
				&& e.getErrorCode() <= Constant.ERROR4_JDBC_COMM_IO_READ)
		{
			throw e;
		}
		importFile.trace(
				Messages.getString("ImportRows4.0") //$NON-NLS-1$
				+ tableName 
				+ Messages.getString("ImportRows4.1")  //$NON-NLS-1$ 
				+ Messages.getString("ImportRows4.2") //$NON-NLS-1$
				+ e.getErrorCode()
				+ ": " + e.getMessage(), //$NON-NLS-1$
				true);
		hasException = true;
	}
	
}
