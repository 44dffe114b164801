/*
 * Opens one JDBC connection through the driver class held in connDriver, using a thin URL built
 * from ip, port and sid. The constructors only store settings. dbConn loads the driver class,
 * fills a Properties object with whichever of user, password, character set and program name are
 * non-null, and connects through DriverManager. getConnection returns null until dbConn has
 * succeeded.
 */
package com.m.expimp.common;

import com.m.msl.logger.MLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class Connect
{
    private Connection conn;

    private String name;
    private String pwd;
    private String ip;
    private String port;
    private String sid;
    private String connDriver;
    private String charSet;
    private String applicationName = null;

    public Connect(String _name, String _pwd, String _ip, String _port, String _sid, 
                    int serverVer, String _ch)
    {
        this(_name, _pwd, _ip, _port, _sid, serverVer, _ch, null);
    }

    public Connect(String _name, String _pwd, String _ip, String _port, String _sid, 
                    int serverVer, String _ch, String applicationName)
    {
        name     = _name;
        pwd      = _pwd;
        ip       = _ip;
        port     = _port;
        sid      = _sid;
        charSet  = _ch;
        connDriver  = "com.m" + ".internal.jdbc.MInternalDriver";
        this.applicationName = applicationName;
    }

    public void dbConn() throws Exception
    {
        // Loading the class lets the driver register itself with DriverManager before
        // getConnection is called.
        Class.forName(getClassString());
        Properties cfg = new Properties();
        // Null settings are left out rather than set, since Properties rejects null values.
        if ( name != null) 
            cfg.setProperty("user", name);
        if ( pwd != null)
            cfg.setProperty("password", pwd);
        if ( charSet != null )
            cfg.setProperty("characterset", charSet);
        if ( applicationName != null )
            cfg.setProperty("program_name", applicationName);
        // Only the URL is logged; the user and password stay in the Properties object.
        MLogger.INFO("Connect DB: " + getConnString());
        conn = DriverManager.getConnection(getConnString(), cfg);
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        // Throws NullPointerException if dbConn has not yet succeeded.
        conn.setAutoCommit(autoCommit);
    }

    public String getClassString()
    {
        return connDriver;
    }

    public String getConnString()
    {
        // For example, ip "h", port "1234" and sid "db" give "jdbc:internal:thin:@h:1234:db".
        return "jdbc:internal:thin:@" + ip + ":" + port + ":" + sid;
    }

    public Connection getConnection()
    {
        return conn;
    }

    public String getSid()
    {
        return sid;
    }

    class ConnectionMonitor implements Runnable {
        /**
         * The default of 60 is always replaced, since the only constructor assigns timeOut.
         */
        private int timeOut = 60;

        public ConnectionMonitor(int _timeOut)
        {
            timeOut = _timeOut;
        }
        
        public void run()
        {
        }
    }
}
