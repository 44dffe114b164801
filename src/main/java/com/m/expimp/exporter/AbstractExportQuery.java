/*
 * AbstractExportQuery is the base for the SQL text used by the export. Queries that are the same
 * for every dialect are held as private constants and returned by getters. Dialect-specific
 * queries are left abstract for subclasses. The class keeps no state beyond these strings, and
 * callers bind any "?" parameters before running them.
 */
package com.m.expimp.exporter;

public abstract
class   AbstractExportQuery {
	
	/** 서버명 확인 */
	private final static String sqlSvrName =
		" select s.name    from sys._dd_ts t,         sys._vt_ctrlf_df f,         sys._vt_ctrlf_svr s" +
		"   where t.ts_id = ?     and f.tsno = t.ts_id     and s.svr_id = t.server_id     and rownum < 2 ";
	
	/**
	 * 지정유저(관리자가 아닌) 확인, 연결 유저의 롤이 관리자로 지정되어 있는지 확인
	 */
	protected String getUserRole() {
		// USER_ROLE_CHECK counts rows in user_role_privs that grant DBA and returns the count in
		// column ISDBA. A count above zero means the role is granted.
		return USER_ROLE_CHECK;
	}
	
	
	public abstract String getSqlTablespace();
	
	protected String getSqlSvrName()
	{
		return sqlSvrName;
	}

	/** FULL 유저 선언에 사용 - ROLE */
	private final static String sqlRole =
		" select '\"'||name||'\"',         password    from sys._dd_user   where type_no = 0 ";
	protected String getSqlRole() {
		return sqlRole;
	}
	

	/** FULL 유저 선언에 사용 - ROLE */
	private final static String sqlRoleExcept =
			" select role  from dba_roles where role not in ('DBA', 'CONNECT', 'HS_ADMIN_ROLE')";
	protected String getSqlRoleExcept() {
		return sqlRoleExcept;
	}
	/** FULL 유저 선언에 사용 */
	private final static String sqlFullUser =
		" select '\"'||username||'\"',         password,         '\"'||default_tablespace||'\"'    from dba_users   where username not in ('SYS', 'SYSCAT', 'PUBLIC') ";
	public  String getSqlFullUser() {
		return sqlFullUser;
	}
	/** USER 모드에서 사용 */
	private final static String sqlUserUser =
		" select '\"'||username||'\"'    from all_users ";
	protected String getSqlUserUser() {
		return sqlUserUser;
	}
	/** TABLE 추출에 사용 */
	public abstract String getSqlTables();
	
	/** VIEW 추출에 사용 */
	public abstract String getSqlViews();
	
	/** TABLE 추출에 사용 */
	protected abstract String getSqlTableColumns();

public abstract String sqlTablePartition();
	
public abstract String sqlTableSubPartitions();

	
public abstract String sqlTablePartitionTable();
	
	protected abstract String sqlTablePartColumn();

	protected abstract String getSqlViewColumns() ;
	protected abstract String getSqlTableColumnTable() ;
	
	protected abstract String getSqlColumnComments();

	protected abstract String  getSqlTableColumnsComment();
	protected abstract String  getSqlTableColumnsCommentsInSchema();

	protected abstract String getSqlSynonyms();
	/** SYNONYM PUBLIC 선언에 사용 */
	private final static String sqlPublicSynonym =
		" select '\"'||org_object_owner||'\"',         '\"'||org_object_name||'\"',         '\"'||synonym_name||'\"',         '\"'||owner||'\"'    from dba_synonyms   where owner = ? ";
	protected String getSqlPublicSynonym()
	{
		return sqlPublicSynonym;
	}

	/** DIRECTORY 추출에 사용 */
	protected abstract String getSqlDirectory();
	protected abstract String getSqlExternalTableInfo();
	/** SEQUENCE 추출에 사용 */
	protected abstract String getSqlSequence();

	protected abstract String getSqlRoleSysPrivs();
	protected abstract String  getSqlUserRoleSysPrivs();

	protected abstract String  getSqlUserObjPrivs01() ;
	protected abstract String getSqlUserObjPrivs02();

	protected abstract String getSqlUserObjPrivs03() ;

	protected abstract String getSqlUserObjPrivs01DBA() ;

	protected abstract String  getSqlUserObjPrivs02DBA() ;

	protected abstract String  getSqlUserObjPrivs03DBA() ;
	
	protected abstract String  getSqlTableObjPrivs() ;

	protected abstract String  getSqlTableObjPrivsDBA() ;
	
	protected abstract String  getSqlObjPrivCols();

	protected abstract String  getSqlObjPrivColsDBA() ;
	
	/** INDEX 추출에 사용 */
	public abstract String  getSqlIndexes();

	public abstract String  getSqlIndColUser();

	public abstract String  getSqlIndColTable();
	


	/** CONSTRAINT 추출에 사용 */
	public abstract String  getSqlConstraint();

	/** CONSTRAINT 추출에 사용 */
	public abstract String  getSqlOwnConstCol();
	
	public abstract String  getSqlConstCols();


	public abstract String  getSqlRefConst();

	public abstract String    getSqlRefConstCol();

	// -- procedure, trigger, function
	public abstract String  getSqlPSM01();

	public abstract String getSqlPSM02();

	public abstract String getSqlPSM03();

	protected abstract String getSqlDataFile();

	/** DB LINK 추출에 사용 */
	public abstract String getSqlDBLinks();

	public abstract String getSqlUserDBLinks();

	public abstract String   getSqlDBLinksDBA();

	/** MATERIALIZED view 추출에 사용 */

	public abstract String  getSqlMaterializedViews();

	public abstract String getSqlMaterializedViewColumns();

	public abstract String getSqlMaterializedViewLogs();

	public abstract String getSqlMaterializedViewLogColumns();

	public abstract String getSqlTablesExceptMV();

		/** TABLE 추출에 사용 (MATERIALIZED view제외)*/
	protected abstract String getSqlTableColumnsExceptMV();

	public abstract String getSqlIndexesExceptCon();

	public abstract String getSqlIndColUserExceptCon();

	public abstract String getTableLobColProp() ;
	
	public abstract String getSqlRenameIndexes();
	
	public abstract String getSqlContextIndexes();
	
	public abstract String getSqlTablesExceptMVDBA();
	
	/** 연결 유저에게 DBA 롤이 부여되어 있는지 확인 */ 
	public static final String USER_ROLE_CHECK =
            " select count(*) ISDBA" +
            "  from user_role_privs" +
            "  where granted_role = 'DBA' ";
}
