/*
 * Runs one exported object's DDL on the import connection and returns a status code. Index and
 * constraint DDL goes to an idle IndexThread when a pool exists. Database link DDL gets its
 * encoded password decoded and may get an owner clause. PSM and trigger DDL has its owner
 * rewritten in from-user/to-user mode. ImportInfo5SP1.importInfo uses the returned code to decide
 * whether to load a table's rows.
 */
package com.m.expimp.importer.v4;

import com.m.expimp.common.Base64Coder;
import com.m.expimp.common.Constant;
import com.m.expimp.common.PSMUtil;
import com.m.expimp.importer.ImportMain;
import com.m.expimp.importer.IndexThread;
import com.m.expimp.importer.v3.ImportInfo3;
import com.m.msl.logger.MLogger;
import com.m.toolcom.dbobject.DbObject;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImportInfo4 extends ImportInfo3
{

	public ImportInfo4(ImportMain impMain)
	{
		super(impMain);
	}
	
	protected int importObject()
	{
		// In script mode the DDL and each non-blank comment statement are written with a trailing
		// slash line, and execution below still follows because there is no early return.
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
		if ((dbObjectType == DbObject.TYPE_INDEX || dbObjectType == DbObject.TYPE_CONSTRAINT) &&
				m_rgIndexThread != null && m_rgIndexThread.length > 0)
		{
			// create index by multi thread
			int nAvailIndexThread = -1;
			// Polls every 500 ms until getAvailableIndexThread reports a free slot; an interrupt
			// is only logged and polling resumes.
			while(true)
			{
				nAvailIndexThread =
					IndexThread.getAvailableIndexThread(m_rgIndexThread, true);
				if (nAvailIndexThread >= 0)
				{
					break;
				}
				else
				{
					try
					{
						Thread.sleep(500);
					}
					catch (InterruptedException e)
					{
						MLogger.ERROR(e);
					}
				}
			}		
			m_rgIndexThread[nAvailIndexThread].setIndexDdl(objectDDL);
			// The DDL is set before the flag is raised, and the flag and notify are done while
			// holding that thread object's monitor, as Object.notify requires. Success is then
			// returned for the hand-off alone, without the DDL's execution result.
			synchronized (m_rgIndexThread[nAvailIndexThread])
			{
				m_rgIndexThread[nAvailIndexThread].m_bIndexReady = true;
				m_rgIndexThread[nAvailIndexThread].notify();
			}
			return IMPORT_OBJECT_SUCCESS;
		}

		try
		{
	    	if (dbObjectType == DbObject.TYPE_DBLINK)
	    	{
	    		StringBuffer sb = new StringBuffer("");
				String identifiedBy = "IDENTIFIED BY '";
				int beginIndex = objectDDL.indexOf(identifiedBy);
				
				if (beginIndex > 0)
				{
					// the exported password is Base64 encoded
					beginIndex = beginIndex + identifiedBy.length();
					// The encoded password runs from just after "IDENTIFIED BY '" up to "' USING".
					int endIndex = objectDDL.indexOf("' USING");
					String encodedPassword = objectDDL.substring(beginIndex, endIndex);
					byte[] decodedByte = Base64Coder.decodeLines(encodedPassword);
					String decodedPassword = new String(decodedByte);
					// Pattern.quote and Matcher.quoteReplacement make the swap literal, so
					// characters such as $ in either password are not read as regex syntax.
					objectDDL = objectDDL.replaceFirst(Pattern.quote(encodedPassword),
							Matcher.quoteReplacement(decodedPassword));
					
				}
	    		
	    		sb.append(objectDDL);
	    		
	    		String impUserName = seekImpUserName(userName);
	    		// The connected user is upper-cased and wrapped in double quotes before it is
	    		// compared with impUserName. When the two differ and the DDL contains PUBLIC
	    		// nowhere, DBLINK_OWNER IS impUserName is appended.
	    		String connectedUser = "\"" + importParam.getUserName().toUpperCase() + "\"";
	    		
	    		if (!connectedUser.equals(impUserName))
	    		{
	    			if (objectDDL.indexOf("PUBLIC") < 0)
	    			{
		    			sb.append(" DBLINK_OWNER IS ");
		    			sb.append(impUserName);
	    			}
	    		}
	    		objectDDL = sb.toString();
	    	}
			if (dbObjectType == DbObject.TYPE_PSM)
			{
				// With JDBC escape processing off, the driver does not rewrite brace escape syntax
				// inside procedure bodies; it is switched back on after a successful execute.
				stmt.setEscapeProcessing(false);
			}
			// change the owner of PSM objects when importing from a user
			if( Constant.FROMUSER_TOUSER == importMode && 
			     ( ( dbObjectType == DbObject.TYPE_PSM || dbObjectType == DbObject.TYPE_TRIGGER ) ) )
			{
				objectDDL = PSMUtil.changePSMOwner( objectDDL, importParam.getFromUser() );
				if (importParam.isScript())
				{
					importFile.printToScript( "DLL Changed: " + objectDDL + "\n/", true);
				}
			}
			stmt.executeUpdate(objectDDL);
			if (dbObjectType == DbObject.TYPE_PSM)
			{
				stmt.setEscapeProcessing(true);
			}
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
			// A code in the already-used range becomes IMPORT_OBJECT_ALREADY_EXIST and is traced
			// only when ignore is off. An already-defined package body becomes
			// IMPORT_OBJECT_ALREADY_DEFINED. Any other code is returned as the raw vendor error
			// code.
			int errCode = e.getErrorCode();
			int nRet = errCode;
			boolean bTrace = true;
			
			if (errCode >= Constant.ERROR4_DDL_ALREAYUSED_BEGIN &&  
					errCode <= Constant.ERROR4_DDL_ALREAYUSED_END)
			{
				// object already exists
				nRet = IMPORT_OBJECT_ALREADY_EXIST;
				if (importParam.isIgnore())
					bTrace = false;
			}
			else if (errCode == Constant.ERROR4_DDL_PKG_BODY_ALREADY_DEFINED)
			{
				nRet = IMPORT_OBJECT_ALREADY_DEFINED;
			}
			else
			{
				nRet = errCode;
			}
			
			if (bTrace)
			{
				String tracedDdl = objectDDL;
				if (dbObjectType == DbObject.TYPE_DBLINK)
				{
					// hide the database link password in the trace
					tracedDdl = objectDDL.replaceFirst("IDENTIFIED BY '[^']*'", "IDENTIFIED BY '****'");
				}
				importFile.trace(
						Messages.getString("ImportInfo4.0") //$NON-NLS-1$
						+ Messages.getString("ImportInfo4.1") //$NON-NLS-1$
						+ errCode + ": " //$NON-NLS-1$
						+ e.getMessage() + " "//$NON-NLS-1$
						+ ":\n" + tracedDdl, //$NON-NLS-1$
						true
				);
				// Each chained exception is traced in turn with the same masked DDL.
				SQLException nextException = e.getNextException();
				while (nextException != null)
				{
					importFile.trace(
							Messages.getString("ImportInfo4.0") //$NON-NLS-1$
							+ Messages.getString("ImportInfo4.1") //$NON-NLS-1$
							+ nextException.getErrorCode() + ": " //$NON-NLS-1$
							+ nextException.getMessage() + " "//$NON-NLS-1$
							+ ":\n" + tracedDdl, //$NON-NLS-1$
							true
					);
					nextException = nextException.getNextException();
				}
			}
			return nRet;
		}
		return IMPORT_OBJECT_SUCCESS;
	}
	
}
