/*
 * Holds the login settings for one database and opens a main connection plus one connection per
 * worker thread, each through its own Connect with the same settings. dbConnect must be called
 * before the getters return usable connections. The main connection runs in auto-commit mode,
 * while each worker connection has auto-commit off, so its changes are committed only by explicit
 * commit calls. close releases whatever was opened and carries on past single failures, which it
 * logs and prints.
 */
package com.m.expimp.common;

import com.m.msl.logger.MLogger;

import java.sql.Connection;
import java.sql.SQLException;

public class ConnManager
{
    private String userName;
    private String passWord;
    private String ip;
    private String port;
    private String charSet;
    private String sid;
    private String applicationName;
    private int threadCnt;
    private int serverVer;
    private Connection mainConn;
    private Connection tableConn[];

    public ConnManager(String userName, String passWord,
                        String ip, String port,
                        String sid, int threadCnt, int serverVer, String charSet)
    {
        // Delegates with a null application name, which Connect then leaves out of the connection
        // properties.
        this(userName, passWord, ip, port, sid, threadCnt, serverVer, charSet, null);
    }

    public ConnManager(String userName, String passWord,
                        String ip, String port,
                        String sid, int threadCnt, int serverVer, String charSet, String applicationName)
    {
        this.userName = userName;
        this.passWord = passWord;
        this.ip = ip;
        this.port = port;
        this.sid = sid;
        this.threadCnt = threadCnt;
        this.serverVer = serverVer;
        this.charSet = charSet;
        this.applicationName = applicationName;
        // Sized once here: zero gives no worker connections, and a negative count throws
        // NegativeArraySizeException.
        tableConn = new Connection[threadCnt];
    }

    public void dbConnect() throws Exception
    {
        // Thrown before the try, so this SQLException reaches the caller unwrapped, unlike
        // connection failures below. A null value here throws NullPointerException instead; sid
        // and charSet are not checked.
        if (userName.equals("") || passWord.equals("") || ip.equals("") || port.equals(""))
            throw new SQLException(Messages.getString("ConnManager.0"));
        try
        {
            // The main connection opens first, so if it fails no worker connection is attempted.
            Connect cn = new Connect(userName, passWord, ip, port, sid, serverVer, charSet, applicationName);
            cn.dbConn();
            mainConn = cn.getConnection();
            mainConn.setAutoCommit(true);

            Connect connectArr[] = new Connect[threadCnt];

            // If one worker connection fails, those already opened stay in tableConn and are
            // released only by close().
            for ( int i = 0; i < threadCnt; i++ )
            {
                connectArr[i] = new Connect(userName, passWord, ip, port, sid, serverVer, charSet, applicationName);
                connectArr[i].dbConn();
                tableConn[i] = connectArr[i].getConnection();
                tableConn[i].setAutoCommit(false);
            }
        }
        catch (SQLException se)
        {
            MLogger.ERROR(se);
            // SQL failures keep the driver's error code and message in the rethrown text.
            throw new Exception(Messages.getString("ConnManager.1") + se.getErrorCode() + ": " + se.getMessage());
        }
        catch (Exception e)
        {
            MLogger.ERROR(e);
            // Any other failure gets a generic message; the cause is only in the log.
            throw new Exception(Messages.getString("ConnManager.2"));
        }
    }

    public void close()
    {
        if ( null != mainConn )
        {
            try
            {
                mainConn.close();
            }
            catch(SQLException e)
            {
                MLogger.ERROR(e);
                FileManager.printMessage(Messages.getString("ConnManager.3") + e.getErrorCode() + ":" + e.getMessage() + Messages.getString("ConnManager.4"));
            }
        }

        // Runs over threadCnt slots rather than over what was opened; null slots from a failed
        // dbConnect are skipped, and one failing close does not stop the rest.
        for ( int i = 0; i < threadCnt; i++ )
        {
            try
            {
                if ( null != tableConn[i] )
                    tableConn[i].close();
            }
            catch(SQLException e)
            {
                MLogger.ERROR(e);
                FileManager.printMessage(Messages.getString("ConnManager.5") + e.getErrorCode() + ":" + e.getMessage() + Messages.getString("ConnManager.6"));
            }
        }
    }

    public Connection getMainConn()
    {
        return mainConn;
    }

    public Connection[] getTableConn()
    {
        // Returns the internal array itself, so changes made by the caller are seen here and by
        // close().
        return tableConn;
    }

    public int getThreadCnt()
    {
        return threadCnt;
    }
}
