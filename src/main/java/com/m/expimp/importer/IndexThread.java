package com.m.expimp.importer;

import com.m.expimp.common.Constant;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.msl.logger.MLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs index and constraint DDL handed over by the object import. The DDL runs on the main
 * connection, so it lands in the schema current at hand-off; the pool is drained before every
 * schema switch. The DDLs run in hand-off order, so a foreign key never runs before the key it
 * references.
 */
public class IndexThread extends Thread
{
	/**
	 * Raised under the thread's monitor when a DDL is handed over or the thread is stopped.
	 */
	public volatile boolean m_bIndexReady = false;

	private volatile String m_strIndexDdl = null;

	private volatile boolean m_bStop = false;

	/** Hand-off number of the pending DDL. */
	private long m_lTicket;

	private static final Object ORDER = new Object();

	private static long handedCnt = 0;

	private static long doneCnt = 0;

	private Connection conn;

	private FileManager importFile;

	private ParamManager importParam;

	public IndexThread(Connection conn, FileManager importFile, ParamManager importParam)
	{
		this.conn = conn;
		this.importFile = importFile;
		this.importParam = importParam;
	}

	public void setIndexDdl(String ddl)
	{
		synchronized (ORDER)
		{
			m_lTicket = handedCnt++;
		}
		m_strIndexDdl = ddl;
	}

	public void setStop()
	{
		m_bStop = true;
	}

	/**
	 * Index of a thread with no DDL pending or running, or -1 when all are busy. The caller hands
	 * the DDL over before asking again, so the thread is not returned twice.
	 */
	public static int getAvailableIndexThread(IndexThread[] threads, boolean reserve)
	{
		for (int i = 0; i < threads.length; i++)
		{
			synchronized (threads[i])
			{
				if (!threads[i].m_bIndexReady && threads[i].m_strIndexDdl == null)
				{
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns once no thread has a DDL pending or running.
	 */
	public static void waitForIndexThreads(IndexThread[] threads)
	{
		for (int i = 0; i < threads.length; i++)
		{
			synchronized (threads[i])
			{
				while ((threads[i].m_bIndexReady || threads[i].m_strIndexDdl != null) && threads[i].isAlive())
				{
					try
					{
						threads[i].wait(1000);
					}
					catch (InterruptedException e)
					{
						MLogger.ERROR(e);
					}
				}
			}
		}
	}

	public void run()
	{
		while (true)
		{
			String ddl;
			synchronized (this)
			{
				while (!m_bIndexReady)
				{
					try
					{
						wait();
					}
					catch (InterruptedException e)
					{
						MLogger.ERROR(e);
					}
				}
				ddl = m_strIndexDdl;
			}
			// a DDL handed over before a stop still runs
			if (ddl != null)
			{
				try
				{
					synchronized (ORDER)
					{
						while (doneCnt != m_lTicket)
						{
							ORDER.wait();
						}
					}
					createObject(ddl);
				}
				catch (InterruptedException e)
				{
					MLogger.ERROR(e);
				}
				finally
				{
					synchronized (ORDER)
					{
						doneCnt++;
						ORDER.notifyAll();
					}
				}
			}
			synchronized (this)
			{
				m_strIndexDdl = null;
				m_bIndexReady = false;
				notifyAll();
				if (m_bStop)
				{
					break;
				}
			}
		}
	}

	private void createObject(String ddl)
	{
		Statement stmt = null;
		try
		{
			stmt = conn.createStatement();
			stmt.executeUpdate(ddl);
			MLogger.DEBUG("executeUpdate: " + ddl); //$NON-NLS-1$
		}
		catch (SQLException e)
		{
			int errCode = e.getErrorCode();
			// objects that already exist are not reported under IGNORE
			if (!(errCode >= Constant.ERROR4_DDL_ALREAYUSED_BEGIN && errCode <= Constant.ERROR4_DDL_ALREAYUSED_END && importParam.isIgnore()))
			{
				importFile.trace(Messages.getString("IndexThread.0") //$NON-NLS-1$
						+ Messages.getString("IndexThread.1") + errCode + ": " //$NON-NLS-1$ //$NON-NLS-2$
						+ e.getMessage() + " :\n" + ddl, true); //$NON-NLS-1$
			}
		}
		finally
		{
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException e)
				{
				}
			}
		}
	}
}
