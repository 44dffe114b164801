package com.m.expimp.importer.v3;

import com.m.expimp.common.Constant;
import com.m.expimp.importer.AbstractImportInfo;
import com.m.expimp.importer.ImportMain;
import com.m.expimp.importer.IndexThread;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Object import for files written for version-3 servers; also sets up the checks and the index
 * threads for the later versions.
 */
public class ImportInfo3 extends AbstractImportInfo
{

	public ImportInfo3(ImportMain impMain)
	{
		super(impMain);
	}

	/**
	 * Checks the file version and starts one index thread per THREAD_CNT.
	 */
	protected void iniImportInfo() throws SQLException, IOException, Exception
	{
		super.iniImportInfo();
		checkCompatible();
		m_rgIndexThread = new IndexThread[threadCnt];
		for (int i = 0; i < threadCnt; i++)
		{
			m_rgIndexThread[i] = new IndexThread(mainConn, importFile, importParam);
			m_rgIndexThread[i].start();
		}
	}

	/**
	 * Returns 0 on success, -1 when the object already exists, -2 for error -7183, and otherwise
	 * the error code. In script mode the DDL is printed and then still executed.
	 */
	protected int importObject()
	{
		if (importParam.isScript())
		{
			importFile.printToScript(objectDDL + "\n/", true);
			if (hasComment && objectComments != null)
			{
				for (int i = 0; i < objectComments.length; i++)
				{
					if (objectComments[i] != null && objectComments[i].trim().length() != 0)
					{
						importFile.printToScript(objectComments[i] + "\n/", true);
					}
				}
			}
		}
		try
		{
			stmt.executeUpdate(objectDDL);
			if (hasComment && objectComments != null)
			{
				for (int i = 0; i < objectComments.length; i++)
				{
					if (objectComments[i] != null && objectComments[i].trim().length() != 0)
						stmt.executeUpdate(objectComments[i]);
				}
			}
		}
		catch (SQLException e)
		{
			int errCode = e.getErrorCode();
			int nRet = errCode;
			boolean bTrace = true;

			if (errCode >= Constant.ERROR3_DDL_ALREAYUSED_BEGIN
					&& errCode <= Constant.ERROR3_DDL_ALREAYUSED_END)
			{
				nRet = IMPORT_OBJECT_ALREADY_EXIST;
				if (importParam.isIgnore())
					bTrace = false;
			}
			else if (errCode == Constant.ERROR3_DDL_PKG_BODY_ALREADY_DEFINED)
			{
				nRet = IMPORT_OBJECT_ALREADY_DEFINED;
			}

			if (bTrace)
			{
				importFile.trace(
						Messages.getString("ImportInfo3.0") //$NON-NLS-1$
						+ Messages.getString("ImportInfo3.1") //$NON-NLS-1$
						+ errCode + ": " //$NON-NLS-1$
						+ e.getMessage() + " " //$NON-NLS-1$
						+ ":\n" + objectDDL, //$NON-NLS-1$
						true);
			}
			return nRet;
		}
		return IMPORT_OBJECT_SUCCESS;
	}
}
