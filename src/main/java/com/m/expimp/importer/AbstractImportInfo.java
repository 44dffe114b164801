/*
 * Drives the import of one export file: it reads object records one at a time from the buffered
 * stream, filters them by import mode and option flags, switches the session's current schema when
 * the owning user changes, and hands each record to importObject, which subclasses supply. Table
 * rows are loaded by worker objects started on their own threads, one per connection slot. A
 * shared boolean array marks busy slots and is also the lock that dispatch and waiting use.
 * Non-table objects wait for all row workers first, and synonym DDL is held back and run last.
 * start is the entry point: it sets up the statement, thread flags and user lists before the read
 * loop and tears them down afterwards.
 */
package com.m.expimp.importer;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.Constant;
import com.m.expimp.common.Entity;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.importer.v3.ActiveTableInfo;
import com.m.expimp.importer.v3.ImportRows3;
import com.m.expimp.importer.v3.ImportRows3DPL;
import com.m.expimp.importer.v4.ImportRows4;
import com.m.expimp.importer.v4.ImportRows4DPL;
import com.m.expimp.importer.v5sp1.ImportRows5SP1;
import com.m.expimp.importer.v5sp1.ImportRows5SP1DPL;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Util;
import com.m.toolcom.dbobject.AltDdl;
import com.m.toolcom.dbobject.DbObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 테이블 스키마를 입력한다.
 * 
 */
public abstract class AbstractImportInfo
{
    /**
     * Source file wrapper; supplies the input stream and the trace and script output, and start
     * closes it when the import ends.
     */
    protected FileManager importFile;

    /**
     * Stream every record field is read from; the read methods share it, so fields are consumed
     * strictly in record order.
     */
    protected BufferedInputStream bis;

    protected ParamManager importParam;

    /**
     * Statement on mainConn that runs schema switches and pending synonym DDL; iniImportInfo
     * creates it and finImportInfo closes it.
     */
    protected Statement stmt;

    protected ConnManager importConn;

    protected Connection mainConn;

    /**
     * One connection per worker slot; generateImportRows gives slot t the connection tableConn[t].
     */
    protected Connection[] tableConn;

    protected String expCharSet;

    protected String expNCharSet;

    protected String impCharSet;

    protected String userName;

    /**
     * Qualified name of the table the record belongs to, compared with owner.table strings when
     * filtering by a table list.
     */
    protected String tableInfo;

    protected boolean charConv;

    protected String sessionName;

    protected int expMajorVersion;

    protected int expMinorVersion;

    protected int tbMajorVersion;

    protected int tbMinorVersion;

    /**
     * Number of worker slots; sizes importRows and threadActive.
     */
    protected int threadCnt;

    /**
     * Read from each table record and passed to the row worker.
     */
    protected int tableRowSize;

    protected int importMode;

    /**
     * Type byte of the current record; a value of zero or less ends the read loop.
     */
    protected int dbObjectType;

    protected int bufDbObjectType = -1;

    protected boolean hasComment;

    protected String objectDDL;

    protected String insertDml;

    protected String objectName;

    protected String schemaName;

    protected String[] objectComments;

    /**
     * Column type codes of the current table, each in 0 to 255; reset to null before every record,
     * so non-table records carry none.
     */
    protected int[] colDataTypes;

    /**
     * A count of zero or less makes importTableRows log the table and start no worker.
     */
    protected long tableRowCount;

    protected boolean isPacked;

    /**
     * Read only from version 4 or later table records; when set, the 5.2+ and version 4 branches
     * of generateImportRows do not choose their direct-path classes.
     */
    protected boolean hasSubpartition;

    protected AbstractImportRows[] importRows;

    /**
     * One busy flag per slot; the array object is also the monitor that importRowsByThread and
     * waitForThread synchronise and wait on.
     */
    protected boolean[] threadActive;

    /**
     * Index-building threads; userInfoChanged waits for them before a schema switch, and
     * finImportInfo stops and joins them.
     */
    protected IndexThread[] m_rgIndexThread;

    /**
     * Set once any non-synonym object passes the filters; if it is still false at end of input,
     * importInfo throws through setErrorMsg.
     */
    protected boolean existImportData = false;

    /**
     * 가져올 테이블 문자열 배열
     */
    protected Entity[] tables;

    /**
     * 가져올 사용자 문자열 배열
     */
    protected Entity[] users;

    /**
     * 가져올 사용자 문자열 배열
     */
    protected Entity[] fromUsers;

    /**
     * 적용할 사용자 문자열 배열
     */
    protected Entity[] toUsers;

    /**
     * 권한이 없는 사용자
     */
    protected List skipUsers;

    // byte buffer
    protected byte[] lenBytes = new byte[4];

    /**
     * Reused 2-byte buffer for short fields; lenBytes above serves the 4-byte int fields.
     */
    protected byte[] lenShortBytes = new byte[2];

    /**
     * Holds the bytes of the most recent string field; each read replaces it.
     */
    protected byte[] strBytes;

    /**
     * Passed only to the version 5.2+ row workers; this class's code leaves it null.
     */
    protected ActiveTableInfo activeTable = null;

    /**
     * Result codes of importObject; importInfo loads rows on success, and on ALREADY_EXIST only
     * when the ignore option is on.
     */
    public final static int IMPORT_OBJECT_SUCCESS = 0;

    public final static int IMPORT_OBJECT_ALREADY_EXIST = -1;

    /**
     * importInfo has no case for this code, so a table reported as already defined gets neither
     * rows nor a message.
     */
    public final static int IMPORT_OBJECT_ALREADY_DEFINED = -2;

    /**
     * Constructor of ImportInfo
     * 
     * @param importMain
     *            import main
     */
    public AbstractImportInfo(ImportMain importMain)
    {
        // Sources are fetched in dependency order: bis comes from importFile, and mainConn,
        // threadCnt and tableConn come from importConn, so those two must be set first.
        this.importFile = importMain.getImportFile();
        this.bis = importFile.getBis();
        this.importParam = importMain.getImportParam();
        this.importConn = importMain.getImportConn();
        this.mainConn = importConn.getMainConn();
        this.threadCnt = importConn.getThreadCnt();
        this.tableConn = importConn.getTableConn();
        this.importMode = importMain.getImportMode();
        this.expMajorVersion = importMain.getExpMajorVersion();
        this.expMinorVersion = importMain.getExpMinorVersion();
        this.tbMajorVersion = importMain.getTbMajorVersion();
        this.tbMinorVersion = importMain.getTbMinorVersion();
        this.expCharSet = importMain.getExpCharSet();
        this.expNCharSet = importMain.getExpNCharSet();
        this.impCharSet = importMain.getImpCharSet();
        this.charConv = importMain.isCharConv();
    }

    /**
     * 테이블 스키마를 입력한다.
     * 
     * @throws Exception Exception
     */
    public void start() throws Exception
    {

        // The finally block runs even after a failure: index threads are stopped, the statement is
        // closed, the file is closed, and row threads, if any were set up, are awaited.
        try
        {
            // 생성을 위한 변수 초기화
            iniImportInfo();
            // 생성을 위한 dba_xxx 생성
            importInfo();
        }
        catch (Exception e)
        {
            // Logged here and rethrown so the caller still sees the failure; the finally block
            // below runs either way.
            MLogger.ERROR(e);
            throw e;
        }
        finally
        {
            try
            {
                // A SQLException from closing the statement is ignored, so the file is still
                // closed and workers are still awaited.
                finImportInfo();
            }
            catch (SQLException e1)
            {
            }
            if (importFile != null)
                importFile.close();
            // threadActive is null only when iniImportInfo failed before creating it; otherwise
            // this blocks until every row worker has cleared its flag.
            if (threadActive != null)
                waitForThread();
        }
    }

    /**
     * check compatible
     * 
     * @throws Exception
     *             exception
     */
    protected void checkCompatible() throws Exception
    {

        // A major version of 0 skips the check; any other major version must equal
        // ParamManager.VER_MAJOR, and minor versions are not compared. For example, with VER_MAJOR
        // 5 an export of 5.3 passes and 4.1 throws.
        if (this.expMajorVersion != 0 && (this.expMajorVersion != ParamManager.VER_MAJOR))
        {
            throw new Exception(com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.0") + //$NON-NLS-1$
                    com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.1") + this.expMajorVersion + "." //$NON-NLS-1$ //$NON-NLS-2$
                    + this.expMinorVersion + "." //$NON-NLS-1$
                    + com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.2") //$NON-NLS-1$
                    + ParamManager.VER_MAJOR + "." + ParamManager.VER_MINOR); //$NON-NLS-1$
        }
        // Reached only when the versions are compatible; records the export version in the trace.
        importFile.trace(com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.3") + //$NON-NLS-1$
                this.expMajorVersion + "." + this.expMinorVersion + "." //$NON-NLS-1$ //$NON-NLS-2$
                , true);
    }

    /**
     * 테이블 스키마를 입력하기 위한 변수 초기화
     * 
     * @throws SQLException
     *             sql exception
     * @throws IOException io exception
     * @throws Exception Exception
     */
    protected void iniImportInfo() throws SQLException, IOException, Exception
    {
        sessionName = importParam.getUserName();

        // The statement must exist before importInfo runs, because userInfoChanged and
        // importPendDdls execute their DDL through it.
        stmt = mainConn.createStatement();

        // Sized to threadCnt so slot t indexes importRows, threadActive and tableConn alike.
        importRows = new AbstractImportRows[threadCnt];
        threadActive = new boolean[threadCnt];

        for (int i = 0; i < threadCnt; i++)
        {
            threadActive[i] = false;
        }

        switch (importMode)
        {
        // FULL loads no user or table lists; in this mode skipImportInfo consults only skipUsers.
        case Constant.FULL: // Full
            skipUsers = new ArrayList();
            break;
        // No break: USER falls through into TABLE, so tables is also loaded, and skipTableInUser
        // reads it in this mode.
        case Constant.USER: // USERS
            skipUsers = new ArrayList();
            users = importParam.getUsers();
        case Constant.TABLE: // TABLES
            skipUsers = new ArrayList();
            tables = importParam.getTables(importMode);
            break;
        // FROMUSER_TOUSER needs both user lists, paired by position for seekImpUserName, plus
        // tables for skipTableInUser.
        case Constant.FROMUSER_TOUSER: // FROMUSER
            skipUsers = new ArrayList();
            fromUsers = importParam.getFromUsers();
            toUsers = importParam.getToUsers();
            tables = importParam.getTables(importMode);
            break;
        }
    }

    /**
     * 테이블 스키마를 입력하기 위한 변수 종료
     * 
     * @throws SQLException
     */
    protected void finImportInfo() throws SQLException
    {
        // Runs before the statement is closed; each index thread is signalled and then joined in
        // turn.
        if (m_rgIndexThread != null && m_rgIndexThread.length > 0)
        {
            for (int t = 0; t < m_rgIndexThread.length; t++)
            {
                // 모든 인덱스 생성 스레드에게 중단 사실을 알린다.
                synchronized (m_rgIndexThread[t])
                {
                    // The stop and ready flags are set and notify is called under the thread's own
                    // monitor, so a thread waiting there wakes and sees the stop request rather
                    // than leaving join blocked.
                    m_rgIndexThread[t].setStop();
                    m_rgIndexThread[t].m_bIndexReady = true;
                    m_rgIndexThread[t].notify();
                }
                try
                {
                    // join blocks until the thread ends; an interrupt is logged and the loop moves
                    // on to the next thread.
                    m_rgIndexThread[t].join();
                }
                catch (InterruptedException e)
                {
                    MLogger.ERROR(e);
                }
            }
        }

        if (stmt != null)
            stmt.close();
    }

    /**
     * Import All data
     * 
     * @throws IOException io
     * @throws Exception ex
     */
    protected void importInfo() throws IOException, Exception
    {
        // Synonym DDL collected here runs only after every other object has been handled and all
        // row workers are done.
        ArrayList pendingSynonymDdlList = new ArrayList();
        while (next())
        {
            // Filtered records have already been consumed by next, so skipping them keeps the
            // stream aligned.
            if (skipImportInfo())
            {
                MLogger.TRACE("Skipping " + DbObject.getDbObjType(dbObjectType) + " " + (schemaName == null ? "" : schemaName + ".") + objectName);
                continue;
            }

            // Called before dispatch so that the session schema matches the object's owner when
            // its DDL runs.
            userInfoChanged();

            switch (dbObjectType)
            {
            case DbObject.TYPE_SYNONYM:
                // store for later, applied after all other objects
                MLogger.TRACE("    Adding " + objectName + " to pending ddls");
                // Only the DDL text is kept; synonyms get no importObject call and no progress
                // line here.
                pendingSynonymDdlList.add(objectDDL);
                continue;
            case DbObject.TYPE_TABLE: // table
                // Tables do not wait for running row workers, so DDL for the next table can
                // overlap with loading of earlier tables.
                printProgress(dbObjectType);
                switch (importObject())
                {
                case IMPORT_OBJECT_SUCCESS:
                    importTableRows();
                    break;
                // With ignore off, rows of an existing table are not loaded; with ignore on,
                // control reaches importTableRows in the else branch.
                case IMPORT_OBJECT_ALREADY_EXIST:
                    if (!importParam.isIgnore())
                    {
                        MLogger.INFO("Table already exist: " + objectDDL);
                        break;
                    }
                    else
                        importTableRows();
                }
                break;
            default:
                // Every non-table object waits for all row workers first, so it is created only
                // after earlier table data has been loaded.
                waitForThread();
                printProgress(dbObjectType);
                importObject();
                break;
            }
            // Synonyms leave the loop body through continue before this line, so they alone never
            // count as imported data.
            existImportData = true;
        }

        if (0 != pendingSynonymDdlList.size())
        {
            // synonyms are imported last
            waitForThread();
            importPendDdls(pendingSynonymDdlList);
        }

        if (existImportData == false)
        {
            // setErrorMsg always throws, so an import with nothing applied ends start with an
            // exception.
            setErrorMsg();
        }
    }

    /**
     * Apply pending DDLs.
     * 
     * @param pendingDdlList DDL list
     */
    protected void importPendDdls(ArrayList pendingDdlList)
    {
        // Print the synonyms to the trace or to the script
        Iterator iter = pendingDdlList.iterator();
        // Each DDL is executed whether or not script mode is on; script mode only changes what is
        // written beforehand.
        while (iter.hasNext())
        {
            String ddl = (String) iter.next();

            if (importParam.isScript())
            {
                importFile.printToScript(ddl + "\n/", true);
            }
            else
            {
                // 적용문 로그를 출력합니다.
                if (ddl.startsWith("CREATE OR REPLACE SYNONYM \""))
                {
                    // Takes the text between the first two double quotes as the synonym name; for
                    // example CREATE OR REPLACE SYNONYM "S1" FOR ... gives S1.
                    int pos1 = ddl.indexOf('"');
                    int pos2 = ddl.indexOf('"', pos1 + 1);
                    int publicPos = ddl.indexOf("CREATE OR REPLACE PUBLIC SYNONYM");

                    if (pos1 >= 0 && pos2 >= 0)
                    {
                        String objectName = ddl.substring(pos1 + 1, pos2);
                        importFile.trace(com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.14") + DbObject.getDbObjType(publicPos < 0 ? DbObject.TYPE_SYNONYM : DbObject.TYPE_PUBLIC_SYNONYM) + " " + objectName, true); //$NON-NLS-1$
                    }
                }
            }

            // 적용문을 실행합니다.
            try
            {
                stmt.executeUpdate(ddl);
            }
            catch (SQLException e)
            {
                // Errors never stop the loop; each failing DDL is handled here and the next one is
                // tried.
                int errCode = e.getErrorCode();
                boolean bTrace = true;

                /*
                 * 무시 모드일 때 -7104 ~ -7097 에러는 출력하지 않습니다.
                 */
                if (errCode >= Constant.ERROR4_DDL_ALREAYUSED_BEGIN && errCode <= Constant.ERROR4_DDL_ALREAYUSED_END)
                {
                    // In ignore mode, codes in the already-used range are expected and are not
                    // traced.
                    if (importParam.isIgnore() == true)
                        bTrace = false;
                }

                if (bTrace == true)
                {
                    /* 에러메세지를 출력합니다. */
                    importFile.trace(com.m.expimp.importer.v4.Messages.getString("ImportInfo4.0") + //$NON-NLS-1$
                            com.m.expimp.importer.v4.Messages.getString("ImportInfo4.1") + errCode + ": " + e.getMessage() + " :\n" + ddl, true); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
    }

    /**
     * 사용자 정보가 변경되었는지를 판별합니다.
     */
    protected void userInfoChanged()
    {
        // 일부 객체 유형과 PUBLIC 소유의 동의어는 처리하지 않습니다.
        if (dbObjectType != DbObject.TYPE_SCHEMA && dbObjectType != DbObject.TYPE_ROLE && dbObjectType != DbObject.TYPE_TABLESPACE && dbObjectType != DbObject.TYPE_SYSPRIV && !(dbObjectType == DbObject.TYPE_SYNONYM && userName.equals("\"PUBLIC\""))) //$NON-NLS-1$
        {
            // Owner after any FROMUSER to TOUSER mapping; it is compared with sessionName so that
            // the schema is switched only when the owner changes.
            String impUserName = seekImpUserName(userName);

            if (!sessionName.equals(impUserName))
            {
                if (importMode == Constant.FROMUSER_TOUSER)
                {
                    importFile.trace(com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.4") + //$NON-NLS-1$
                            userName + com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.5") + //$NON-NLS-1$
                            seekImpUserName(userName), true);
                }
                else
                {
                    importFile.trace(com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.6") + userName, true); //$NON-NLS-1$
                }

                // Index threads are awaited before the current schema changes.
                if (m_rgIndexThread != null && m_rgIndexThread.length > 0)
                {
                    IndexThread.waitForIndexThreads(m_rgIndexThread);
                }

                String ddl = makeAltCurSchemaDDL(impUserName);

                // In script mode the switch DDL is written to the trace with a trailing slash, and
                // it is still executed below.
                if (importParam.isScript())
                {
                    importFile.trace(ddl + "\n/", true);
                }

                try
                {
                    stmt.executeUpdate(ddl);
                    MLogger.DEBUG("executeUpdate: " + ddl);
                    // sessionName advances only when the switch succeeds.
                    sessionName = impUserName;
                }
                catch (SQLException e)
                {
                    int errCode = e.getErrorCode();
                    importFile.trace(com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.7") + //$NON-NLS-1$
                            com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.8") + errCode + ": " + e.getMessage() + " :\n" + ddl, true); //$NON-NLS-1$ //$NON-NLS-2$
                    // A failed switch adds the owner to skipUsers, so in FULL, USER and
                    // FROMUSER_TOUSER modes later records of that owner are filtered out; TABLE
                    // mode does not consult this list.
                    skipUsers.add(new String(userName));
                }
            }
        }
    }

    /**
     * Print message when there is nothing to import
     * 
     * @throws Exception
     *             fs
     */
    protected void setErrorMsg() throws Exception
    {
        // Builds a message that names what was requested; in FULL mode only the opening and
        // closing text are appended.
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.9")); //$NON-NLS-1$

        switch (importMode)
        {
        case Constant.USER: // USERS
            strBuf.append(com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.10")); //$NON-NLS-1$
            for (int i = 0; i < users.length; i++)
            {
                if (i > 0)
                    strBuf.append(","); //$NON-NLS-1$
                strBuf.append(users[i].getSchemaName());
            }
            break;
        case Constant.TABLE: // TABLES
            strBuf.append(com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.12")); //$NON-NLS-1$
            for (int i = 0; i < tables.length; i++)
            {
                if (i > 0)
                    strBuf.append(","); //$NON-NLS-1$
                strBuf.append(tables[i].getSchemaName());
                strBuf.append("."); //$NON-NLS-1$
                strBuf.append(tables[i].getTableName());
            }
            break;
        case Constant.FROMUSER_TOUSER: // FROMUSER
            strBuf.append(com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.11")); //$NON-NLS-1$
            for (int i = 0; i < fromUsers.length; i++)
            {
                if (i > 0)
                    strBuf.append(","); //$NON-NLS-1$
                strBuf.append(fromUsers[i].getSchemaName());
            }
            break;
        }
        strBuf.append(com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.13")); //$NON-NLS-1$

        // Always throws; the message carries the listed user or table names.
        throw new Exception(strBuf.substring(0, strBuf.length()));
    }

    /**
     * read next info.
     * 
     * @return all file read
     * @throws IOException io exception
     */
    protected boolean next() throws IOException
    {
        // Returns false only on EOFException; any other IOException propagates to the caller.
        boolean result = true;
        try
        {
            readObjectInfo();
        }
        catch (EOFException e)
        {
            result = false;
        }
        return result;
    }

    /**
     * Import옵션에 따른 생성/미생성을 결정합니다.
     * 
     * @return skip import info
     */
    protected boolean skipImportInfo()
    {
        // First filter: object types tied to an option are dropped when that option is off, and
        // ALTDDL records are always dropped.
        switch (dbObjectType)
        {
        case DbObject.TYPE_CONSTRAINT:
            if (!importParam.isConstraint())
                return true;
            break;
        case DbObject.TYPE_INDEX:
            if (!importParam.isIndex())
                return true;
            break;
        case DbObject.TYPE_OBJPRIV:
        case DbObject.TYPE_SYSPRIV:
            if (!importParam.isGrant())
                return true;
            break;
        case DbObject.TYPE_PUBLIC_SYNONYM:
        case DbObject.TYPE_SYNONYM:
            if (!importParam.isSynonym())
                return true;
            break;
        case DbObject.TYPE_ROLE:
        case DbObject.TYPE_ROLE_GRANT:
            if (!importParam.isRole())
                return true;
            break;
        case DbObject.TYPE_SEQUENCE:
            if (!importParam.isSequence())
                return true;
            break;
        case DbObject.TYPE_PSM:
            if (!importParam.isPsm())
                return true;
            break;
        case DbObject.TYPE_TRIGGER:
            if (!importParam.isTrigger())
                return true;
            break;
        case DbObject.TYPE_DBLINK:
            if (!importParam.isDbLink())
                return true;
            break;
        case DbObject.TYPE_ALTDDL:
            return true;
        }

        // Second filter, by mode: TABLE checks only the table list, while USER and FROMUSER_TOUSER
        // check the user list and then the table list.
        switch (importMode)
        {
        case Constant.FULL: // Full
            return skipUser();
        case Constant.USER: // USERS
            if (skipUser(users))
                return true;
            if (skipTableInUser())
                return true;
            break;
        case Constant.TABLE: // TABLES
            return skipTable();
        case Constant.FROMUSER_TOUSER: // FROMUSER
            if (skipUser(fromUsers))
                return true;
            if (skipTableInUser())
                return true;
            break;
        }
        return false;
    }

    /**
     * skip user
     * 
     * @return skip user
     */
    protected boolean skipUser()
    {
        // Exact string match against owners whose schema switch failed.
        for (int i = 0; i < skipUsers.size(); i++)
        {
            String schemaName = (String) skipUsers.get(i);
            if (schemaName.equals(userName))
                return true;
        }
        return false;
    }

    /**
     * 제외할 사용자 목록에 속하는지를 판별합니다.
     * 
     * @param users
     *            users
     * @return 제외 사용자 판별
     */
    protected boolean skipUser(Entity[] users)
    {
        // Skips when the owner already failed or is missing from the list; only a listed owner
        // that has not failed passes. For example, with users {A, B} and userName C the result is
        // true.
        if (!skipUser())
        {
            for (int i = 0; i < users.length; i++)
            {
                if (userName.equals(users[i].getSchemaName()))
                    return false;
            }
        }
        return true;
    }

    /**
     * 제외할 테이블인지를 판별합니다.
     * 
     * @return skipTableInUser
     */
    protected boolean skipTableInUser()
    {
        // 테이블 목록이 0개이면 모두 해당됩니다.
        if (tables.length == 0)
            return false;

        // With a non-empty list, any record, not only a table, is kept only when its tableInfo
        // equals owner.table for some listed name; for example owner SCOTT and entry EMP require
        // tableInfo SCOTT.EMP. The entry's own schema name is not used.
        for (int i = 0; i < tables.length; i++)
        {
            String tableName = userName + "." + tables[i].getTableName(); //$NON-NLS-1$
            if (tableName.equals(tableInfo))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * 제외할 테이블인지를 판별합니다.
     * 
     * @return skipTable
     */
    protected boolean skipTable()
    {
        // Unlike skipTableInUser, this uses the entry's own schema name, and an empty list skips
        // every record.
        int tableCnt = tables.length;
        for (int i = 0; i < tableCnt; i++)
        {
            String schemaTableName = tables[i].getSchemaName() + "." + tables[i].getTableName(); //$NON-NLS-1$
            if (schemaTableName.equals(tableInfo))
                return false;
        }
        return true;
    }

    /**
     * thread pool에서 대기합니다.
     */
    protected void waitForThread()
    {
        // Checks the slots in order and waits on the array's monitor while a slot is busy,
        // returning only after every flag has been seen false; whoever clears a flag must notify
        // on threadActive to wake this loop.
        synchronized (threadActive)
        {
            for (int i = 0; i < threadCnt; i++)
            {
                while (threadActive[i])
                {
                    try
                    {
                        threadActive.wait();
                    }
                    catch (InterruptedException e)
                    {
                        MLogger.ERROR(e);
                    }
                }
            }
        }
    }

    /**
     * object 적용을 로그에 기록합니다.
     * 
     * @param dbObjectType
     *            dbobjecttype
     */
    protected void printProgress(int dbObjectType)
    {
        // Records without a schema, and constraints, use a different message key from all other
        // records.
        if (schemaName == null || dbObjectType == DbObject.TYPE_CONSTRAINT) // Constraint
        {
            importFile.trace(com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.14") + //$NON-NLS-1$
                    DbObject.getDbObjType(dbObjectType) +
                    (objectName != null ? " " + objectName : "")
                            //$NON-NLS-2$
                    , true);
        }
        else
        // Other.
        {
            importFile.trace(com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.15") + //$NON-NLS-1$
                    DbObject.getDbObjType(dbObjectType) +
                    (objectName != null ? " " + objectName : "")
                            //$NON-NLS-2$
                    , true);
        }
    }

    /**
     * 테이블 데이터를 삽입합니다.
     */
    protected void importTableRows()
    {
        // 데이터 적용 옵션이 아닐 때
        if (!importParam.isRows())
            return;

        // 데이터가 없는 테이블일 때
        if (tableRowCount <= 0)
        {
            // A table with no rows still gets a progress line but no worker.
            printImportTable();
            return;
        }

        importRowsByThread();
    }

    /**
     * import table 을 로그에 기록합니다.
     */
    protected void printImportTable()
    {
        // Double quotes are stripped from the name before its length is measured.
        String prefix = com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.16") + //$NON-NLS-1$
                objectName.replaceAll("\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
        String suffix = com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.17"); //$NON-NLS-1$
        // Pads the line to 80 columns. For example, with prefix of 50 characters and suffix of 10, 20
        // spaces go between them.
        int len = 80 - prefix.length() - suffix.length();
        if (len > 0)
        {
            String space = Util.makeSpaceStr(' ', len);
            importFile.trace(prefix + space + suffix, true);
        }
        else
        {
            final String rep = "...\" "; //$NON-NLS-1$
            int ofsTo = 80 - suffix.length() - rep.length();
            // This branch is taken only when prefix + suffix is at least 80 characters, so prefix is
            // longer than ofsTo and the substring cannot overrun. For example, with a suffix of 10
            // characters, ofsTo = 80 - 10 - 5 = 65 and the line is 65 + 5 + 10 = 80 characters.
            importFile.trace(prefix.substring(0, ofsTo) + rep + suffix, true);
        }
    }

    /**
     * ImportRows (P)DPL,NO-DPL condition by server-Version
     * 
     * @param threadNum
     *            current thread id
     * @param importUserName
     *            importUserName
     * @return ImportRows Object
     */
    protected AbstractImportRows generateImportRows(int threadNum, String importUserName)
    {
        AbstractImportRows importRows = null;
        MLogger.DEBUG("ImportRows create " + "\n" + "server version : " + importParam.getServerVer() + "\n exp major version : " + expMajorVersion + "\n exp minor version : "
                + expMinorVersion + "\n thread num : " + threadNum + "\n char conv : " + charConv + "\n table row count : " + tableRowCount + "\n import user name : " + importUserName
                + "\n schema name : " + schemaName + "\n object name : "
                + objectName + "\n exp charset : " + expCharSet + "\n exp ncharset : " + expNCharSet + "\n imp charset : " + impCharSet + "\n insert DML : " + insertDml
                + "\n table row size : " + tableRowSize + "\n import bind size : " + importParam.getMaxBindSize() + "\n is GzipPack : " + isPacked);

        // Branch order matters: an export of 5.2 or later is checked first whatever the server
        // version, then version 3, then the version 4 and 5.0 to 5.1 group. For example, an export
        // of 5.1 with server version 5 reaches the last branch.
        if (5 == expMajorVersion && expMinorVersion >= 2) // export version 5.(x>=2)
        {
            // Either PDPL or DPL selects the direct-path class unless the table has subpartitions;
            // only the classes in this branch also receive activeTable.
            if ((importParam.isPDPL() || importParam.isDpl()) && !hasSubpartition) // (P)DPL
            {
                importRows = new ImportRows5SP1DPL(importFile, importParam, threadNum, tableConn[threadNum], threadActive, charConv, colDataTypes, tableRowCount, importUserName, schemaName,
                        objectName, expCharSet, expNCharSet, impCharSet, insertDml, tableRowSize, importParam.getMaxBindSize(), isPacked, activeTable, expMajorVersion, expMinorVersion);
            }
            else
            {
                importRows = new ImportRows5SP1(importFile, importParam, threadNum, tableConn[threadNum], threadActive, charConv, colDataTypes, tableRowCount, importUserName, schemaName, objectName,
                        expCharSet, expNCharSet, impCharSet, insertDml, tableRowSize, isPacked, activeTable, expMajorVersion, expMinorVersion);
            }
        }
        else if (importParam.getServerVer() == Constant.SERVER_VER_3 || expMajorVersion == 3) // server 또는 export version이 3 일 때
        {
            // The version 3 branch looks only at the DPL flag and does not check hasSubpartition.
            if (importParam.isDpl()) // DPL
                importRows = new ImportRows3DPL(importFile, importParam, threadNum, tableConn[threadNum], threadActive, charConv, colDataTypes, tableRowCount, importUserName, schemaName,
                        objectName, expCharSet, expNCharSet, impCharSet, insertDml, tableRowSize, importParam.getMaxBindSize(), isPacked, expMajorVersion, expMinorVersion);
            else
                importRows = new ImportRows3(importFile, importParam, threadNum, tableConn[threadNum], threadActive, charConv, colDataTypes, tableRowCount, importUserName, schemaName, objectName,
                        expCharSet, expNCharSet, impCharSet, insertDml, tableRowSize, isPacked, expMajorVersion, expMinorVersion);
        }
        else if (importParam.getServerVer() == Constant.SERVER_VER_4
                || 4 == expMajorVersion
                || importParam.getServerVer() == Constant.SERVER_VER_4_SP1
                || importParam.getServerVer() == Constant.SERVER_VER_5
                || (5 == expMajorVersion && expMinorVersion <= 1)) // server version 4,5,6 또는 export version 4, 5.0~5.1
        {
            if (importParam.isDpl() && !hasSubpartition) // DPL
                importRows = new ImportRows4DPL(importFile, importParam, threadNum, tableConn[threadNum], threadActive, charConv, colDataTypes, tableRowCount, importUserName, schemaName,
                        objectName, expCharSet, expNCharSet, impCharSet, insertDml, tableRowSize, importParam.getMaxBindSize(), isPacked, expMajorVersion, expMinorVersion);
            else
            {
                importRows = new ImportRows4(importFile, importParam, threadNum, tableConn[threadNum], threadActive, charConv, colDataTypes, tableRowCount, importUserName, schemaName, objectName,
                        expCharSet, expNCharSet, impCharSet, insertDml, tableRowSize, isPacked, expMajorVersion, expMinorVersion);
            }
        }

        // Stays null when none of the branches matches the versions.
        return importRows;
    }

    /**
     * thread별로 데이터를 입력합니다.
     */
    protected void importRowsByThread()
    {
        MLogger.TRACE();
        MLogger.DEBUG("importRowsByteThread : thread count [" + threadCnt + "]");
        // Repeats until a free slot is found; each pass holds the threadActive lock, and wait
        // releases it while workers run.
        while (true)
        {
            synchronized (threadActive)
            {
                int t;
                // 비어 있는 thread를 찾습니다.
                for (t = 0; t < threadCnt && threadActive[t]; t++)
                {

                }

                if (t < threadCnt)
                {
                    String impUserName = seekImpUserName(userName);

                    // Marked busy under the lock before the worker starts, so waitForThread and
                    // later dispatches see the slot as taken.
                    threadActive[t] = true;
                    importRows[t] = generateImportRows(t, impUserName);

                    // Runs the worker on a new thread and leaves the loop.
                    new Thread(importRows[t]).start();

                    break;
                }

                try
                {
                    MLogger.INFO("wait a thread for work.");
                    threadActive.wait();
                }
                catch (InterruptedException e)
                {
                    MLogger.ERROR(e);
                }
            }
        }
    }

    /**
     * object정보를 읽어옵니다.( 파일 포맷 )<br>
     * dbobject type(byte)<br>
     * has comment(short) - 1이면 comment가 존재<br>
     * schemaname length(short)<br>
     * schemaname(string)<br>
     * objectname length(int)<br>
     * objectname(string)<br>
     * ddl length(int)<br>
     * ddl(string)<br>
     * userName length(int)<br>
     * userName(string)<br>
     * tableinfo length(int)<br>
     * tableinfo(string)<br>
     * comment length(int) - table 이고 comment가 있을 때만<br>
     * comment(string>end("\n/\n")<br>
     * 
     * - table ->
     * column type length(int)<br>
     * for(i=0...){column type(byte)}<br>
     * insertdml length(int)<br>
     * insertdml(string)<br>
     * table rowsize(int)<br>
     * table rowcount(long)<br>
     * 
     * @throws IOException ex
     */
    protected void readObjectInfo() throws IOException
    {
        // dbObjectType_hasComment
        int len = 0;
        // Reset before reading, so a non-table record leaves colDataTypes null.
        dbObjectType = -1;
        colDataTypes = null;

        // dbObjectType(byte)
        dbObjectType = bis.read();
        // read returns -1 at end of stream; a zero type byte is also treated as end of input, and
        // next turns the EOFException into false.
        if (dbObjectType <= 0)
            throw new EOFException();

        // hasComment(short)
        bis.read(lenShortBytes);
        // The comment flag counts only when the short equals exactly 1.
        hasComment = Util.byte2int(lenShortBytes, 0, 2) == 1;

        // schema length
        bis.read(lenShortBytes);
        // A schema length of 0, or of 0xFFFE and above, means the record has no schema, and
        // schemaName becomes null.
        len = Util.byte2int(lenShortBytes, 0, 2);

        // schemaName
        if (len > 0 && len < 0xFFFE)
        {
            strBytes = readBytes(len);
            // All strings are UTF-16BE, so lengths are byte counts: a 5-character name takes 10
            // bytes.
            schemaName = new String(strBytes, "UTF-16BE");
        }
        else
        {
            schemaName = null;
        }

        // objectName
        bis.read(lenBytes);
        len = Util.byte2int(lenBytes, 0, 4);
        strBytes = readBytes(len);
        objectName = new String(strBytes, "UTF-16BE");
        MLogger.TRACE("    " + DbObject.getDbObjType(dbObjectType) + " " + (schemaName == null ? "" : schemaName + ".") + objectName);

        // objectDDL
        bis.read(lenBytes);
        len = Util.byte2int(lenBytes, 0, 4);
        strBytes = readBytes(len);
        objectDDL = new String(strBytes, "UTF-16BE");

        // objectUserName(or grantee)
        bis.read(lenBytes);
        len = Util.byte2int(lenBytes, 0, 4);
        strBytes = readBytes(len);
        userName = new String(strBytes, "UTF-16BE");

        // 해당 테이블이 import할 테이블인지 확인하기 위해 tableName읽기
        bis.read(lenBytes);
        len = Util.byte2int(lenBytes, 0, 4);
        strBytes = readBytes(len);
        // Used only for table-list filtering in skipTable and skipTableInUser.
        tableInfo = new String(strBytes, "UTF-16BE");

        objectComments = null;
        // Comment bytes are present only for tables flagged with comments; other types read none
        // even when the flag is set.
        if (hasComment)
        {
            switch (dbObjectType)
            {
            case DbObject.TYPE_TABLE: // table
            {
                // objectComment
                bis.read(lenBytes);
                len = Util.byte2int(lenBytes, 0, 4);
                strBytes = readBytes(len);
                objectComments = splitComments(new String(strBytes, "UTF-16BE"));
            }
                break;
            }
        }

        // Table records carry a trailing block that readTableInfo consumes here; without it the
        // next record would be read from the wrong offset.
        if (dbObjectType == DbObject.TYPE_TABLE) // table
        {
            readTableInfo();
        }
    }

    /**
     * Reads exactly len bytes from the import file.
     *
     * @param len
     *            number of bytes
     * @return bytes read
     * @throws IOException ex
     */
    private byte[] readBytes(int len) throws IOException
    {
        if (len < 0)
            throw new IOException("Invalid length in import file: " + len);
        // Reads in chunks of at most 8192 bytes and loops because read may return fewer than
        // asked; for example len 20000 takes at least three reads, of 8192, 8192 and 3616 bytes. A
        // len of 0 returns an empty array.
        int chunk = Math.min(len, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte[] buf = new byte[chunk];
        int remaining = len;
        while (remaining > 0)
        {
            int n = bis.read(buf, 0, Math.min(remaining, buf.length));
            // A stream that ends in the middle of a field raises EOFException, which next treats
            // as end of input.
            if (n < 0)
                throw new EOFException();
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Undo the concatenation of all the comments in a single string (made at export time).
     *
     * @param comments
     *            a string appended with "\n/\n" for all comments in the schema object.
     * @return an array of the comments in the schema object or null.
     */
    private String[] splitComments(String comments)
    {
        if (comments == null || comments.length() == 0)
            return null;
        String delim = "\n/\n";
        // split takes a regular expression, but this delimiter has no special characters, so it
        // matches literally; trailing empty pieces are dropped, so a\n/\nb\n/\n gives two
        // comments.
        return comments.split(delim);
    }

    /**
     * fromUser에서 toUser로 사용자를 변환합니다.
     * 
     * @param userName
     *            userName
     * @return seekImport User Name
     */
    protected String seekImpUserName(String userName)
    {
        if (importMode == Constant.FROMUSER_TOUSER) // FROMUSER
        {
            int index = 0;
            // fromUsers[i] maps to toUsers[i]; with no match, index ends at fromUsers.length. For
            // example, with fromUsers A, B and toUsers X, A maps to X, while B reaches index 1,
            // which is not below 1, so B is kept.
            for (index = 0; index < fromUsers.length && !fromUsers[index].getSchemaName().equals(userName); index++)
            {
            }
            if (index < toUsers.length)
                return toUsers[index].getSchemaName();
            return userName;
        }
        // Outside FROMUSER_TOUSER mode, names are never mapped.
        return userName;
    }

    /**
     * FromUser 모드에서 변환된 사용자로 DDL을 생성합니다.
     * 
     * @param impUserName
     *            impUserName
     * @return diff User Name
     */
    protected String makeAltCurSchemaDDL(String impUserName)
    {
        DbObject dbObject = new AltDdl(impUserName, DbObject.DEFAULT_KIND);
        return dbObject.getDdlStmt(true);
    }

    /**
     * read table information as below.<br>
     * column type length(int)<br>
     * for(i=0...){column type(byte)}<br>
     * insertdml length(int)<br>
     * insertdml(string)<br>
     * table rowsize(int)<br>
     * table rowcount(long)<br>
     * 
     * @throws IOException exception
     */
    protected void readTableInfo() throws IOException
    {
        byte[] longBytes = new byte[8];
        int len = 0;

        // colDataTypes
        bis.read(lenBytes);
        len = Util.byte2int(lenBytes, 0, 4);
        byte[] typeBytes = readBytes(len);
        // The count is both the byte length and the number of columns, one type byte each.
        colDataTypes = new int[len];
        // 컬럼 타입을 읽음
        MLogger.TRACE("Column types for" + schemaName + "." + objectName);
        for (int i = 0; i < len; i++)
        {
            // Masking turns signed bytes into 0 to 255, so a byte of 0xFF becomes 255 rather than
            // -1.
            colDataTypes[i] = typeBytes[i] & 0xFF;
            MLogger.TRACE("\tColumnType[" + i + "]=" + colDataTypes[i]);
        }

        // insertDml
        bis.read(lenBytes);
        len = Util.byte2int(lenBytes, 0, 4);
        strBytes = readBytes(len);
        insertDml = new String(strBytes, "UTF-16BE");
        // tableRowSize
        bis.read(lenBytes);
        tableRowSize = Util.byte2int(lenBytes, 0, 4);

        // tableRowCount
        bis.read(longBytes);
        tableRowCount = Util.byte2long(longBytes, 0, 8);
        // Files below these versions lack the two shorts; isPacked and hasSubpartition are then
        // not reassigned and keep their earlier values.
        if (expMajorVersion >= 4 && importParam.getExportServerVer() >= 4)
        {
            byte[] splitBytes = new byte[2]; // short크기만큼 읽자
            bis.read(splitBytes);
            isPacked = (Util.byte2int(splitBytes, 0, 2) != 0);

            bis.read(splitBytes);
            hasSubpartition = (Util.byte2int(splitBytes, 0, 2) != 0);
        }
    }

    /**
     * get object name
     * 
     * @return String object name
     */
    public String getObjectName()
    {
        return objectName;
    }

    /**
     * get table row count
     * 
     * @return long table row count
     */
    public long getTableRowCount()
    {
        return tableRowCount;
    }

    /**
     * get table row size
     * 
     * @return int table row size
     */
    public int getTableRowSize()
    {
        return tableRowSize;
    }

    /**
     * get export file char set
     * 
     * @return String exp char set
     */
    public String getExpCharSet()
    {
        return expCharSet;
    }

    /**
     * get import char set
     * 
     * @return String imp char set
     */
    public String getImpCharSet()
    {
        return impCharSet;
    }

    /**
     * Subclasses apply the current record here; importInfo reads the return value as one of the
     * IMPORT_OBJECT codes only for tables and discards it for other types.
     */
    protected abstract int importObject();

}
