/*
 * Supplies the SQL text that the exporter base class runs against data dictionary views to read
 * tablespaces, data files, tables, columns, partitions, views, synonyms, sequences, privileges,
 * indexes, constraints, stored code, external tables and database links. Private static builders
 * and constants hold each statement, and the getters hand them back unchanged, so the class keeps
 * no state and the order of calls does not matter. Many statements take the schema owner as their
 * first bind parameter and wrap identifiers in double quotes. The PSM and user object privilege
 * statements are split into three fragments to be joined around caller-built IN lists. Several
 * getters return null.
 */
package com.m.expimp.exporter.v3;

import com.m.expimp.exporter.AbstractExportQuery;

public class ExportQuery3 extends AbstractExportQuery {
	
	private static final String sqlTablespace() {

		// One row per permanent tablespace: the quoted name, id, block size, next extent, status,
		// the two logging flags and allocation type, followed by two empty strings that pad the
		// row to ten columns.
		String sqlScript = " select '\"'||tablespace_name||'\"',         ts_id,         block_size,         next_extent,         status,         logging,         force_logging,         allocation_type,         '',         ''    from dba_tablespaces   where contents = 'PERMANENT' ";

		return sqlScript;

	}

	/**
	 * Binds the tablespace name. File names are wrapped in single quotes, so a file /data/a.dbf
	 * comes back as the SQL literal '/data/a.dbf'. Rows follow ascending relative_fno. As a worked
	 * case, INCREMENT_BY 16 gives a next of 16 * 8192 = 131072.
	 */
	private static final String sqlDataFile() {
		// bytes에 next 값을 보정하여 반환
		// next를 bytes로 보정하기 위해 8192를 곱함.
		String sqlScript = " select ''''||file_name||'''',         bytes,  \t\t AUTOEXTENSIBLE, \t\t\t INCREMENT_BY*8192 next, \t\t MAXBYTES    from dba_data_files   where tablespace_name = ?   order by relative_fno ";

		return sqlScript;

	}

	/**
	 * <pre>
	 * 일반 Table만 검색된다.
	 * </pre>
	 */
	private static final String sqlTables() {

		// Only tables with a matching ALL_TAB_COMMENTS row of type TABLE are returned. PROPERTY is
		// 1 for TRANSACTION, 2 for SESSION and 0 for any other duration, including none. The
		// callers append their own filter or ORDER BY.
		String sqlScript = " select '\"'||a.table_name||'\"',         '\"'||a.tablespace_name||'\"',         a.ini_trans,         a.pct_free,         a.logging,         decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, \t\t b.comments    from ALL_TABLES a,           ALL_TAB_COMMENTS b  where a.owner = ?  and b.owner = a.owner  and b.table_name = a.table_name  and b.table_type = 'TABLE' ";

		return sqlScript;

	}

	private static final String sqlTableColumns() {
		String sqlScript;

		// Joining all_tables keeps only table columns and drops the view columns that
		// all_tab_columns also lists. Ordering by table and then column_id keeps each table's
		// columns together and in definition order. The three trailing empty strings pad the row
		// to eleven columns, whereas the per-table query puts 'B' in the last slot.
		sqlScript = " select '\"'||c.table_name||'\"',         '\"'||c.column_name||'\"',         c.data_type,         c.data_default,         c.data_length,         c.data_precision,         c.data_scale,         c.nullable,         '',         '',         ''    from all_tab_columns c,         all_tables t   where t.owner = ?     and c.owner = t.owner     and c.table_name = t.table_name   order by c.table_name, c.column_id ";

		return sqlScript;
	}

	private static final String sqlTablePartitions() {

		// Returns the owner's RANGE, LIST and HASH partitioned tables, one row per partition.
		// Unlike sqlTablePartitionTable, there is no ORDER BY.
		String sqlScript = " select '\"'||b.tbl_name||'\"',         '\"'||b.partition_name||'\"',         b.bound,         b.partition_no,         '\"'||b.ts_name||'\"',         b.pct_free,         b.ini_trans, \t\t a.partitioning_type    from all_part_tables a,         all_tbl_partitions b   where a.owner = ?     and a.partitioning_type in ('RANGE', 'LIST', 'HASH')     and b.owner = a.owner     and b.tbl_name = a.table_name ";

		return sqlScript;

	}

	/**
	 * Binds the owner, then the table name. Partitions come in partition_no order, so their bounds
	 * appear in sequence. The column list is the same as in sqlTablePartitions.
	 */
	private static final String sqlTablePartitionTable = " select '\"'||b.tbl_name||'\"',         '\"'||b.partition_name||'\"',         b.bound,         b.partition_no,         '\"'||b.ts_name||'\"',         b.pct_free,         b.ini_trans, \t\t a.partitioning_type    from all_part_tables a,         all_tbl_partitions b   where a.owner = ?     and a.table_name = ?     and b.owner = a.owner     and b.tbl_name = a.table_name   order by b.partition_no ";

	/**
	 * Binds the owner, then the table name. Key columns are matched to subpartitions only by table
	 * name, so a table with two subpartition key columns returns each subpartition twice, once per
	 * column. Sorting by partition name and then subpartition_no keeps each partition's
	 * subpartitions together.
	 */
	public static String sqlTableSubPartitions = " select a.subpartitioning_type,         '\"'||b.subpartition_name||'\"',         b.bound,          b.ini_trans,          b.pct_free,          '\"'||b.tablespace_name||'\"',         '\"'||c.column_name||'\"',          '\"'||b.partition_name||'\"' PARTITION_NAME    from all_part_tables a,           all_tab_subpartitions b,          all_subpart_key_columns c \twhere a.owner = ?     and b.owner = a.owner \t  and c.owner = a.owner  \t  and b.table_name = ? \t  and a.table_name = b.table_name \t  and c.name = b.table_name  \torder by b.partition_name, b.subpartition_no";

	private static final String sqlTablePartColumns() {

		// Binds the owner, then the table name. DISTINCT collapses repeated name-and-position
		// rows, and column_position order returns the key columns as declared: a key (region,
		// year) gives region at 1 and then year at 2.
		String sqlScript = " select distinct '\"'||column_name||'\"', \t\t\tcolumn_position  from all_part_key_columns   where owner = ?     and name = ?   order by column_position ";

		return sqlScript;

	}

	private static final String sqlViews() {

		// The third column is a null placeholder, and text carries the view's defining query.
		String sqlScript = " select '\"'||view_name||'\"',         text,         null    from all_views   where owner = ?   order by view_name ";

		return sqlScript;

	}

	private static final String sqlViewColumns() {

		// Joining all_views limits the rows to view columns, the counterpart of the table-only
		// join in sqlTableColumns. There are eight columns and no padding.
		String sqlScript = " select '\"'||c.table_name||'\"',         '\"'||c.column_name||'\"',         c.data_type,         c.data_default,         c.data_length,         c.data_precision,         c.data_scale,         c.nullable    from all_tab_columns c,         all_views v   where v.owner = ?     and c.owner = v.owner     and c.table_name = v.view_name   order by c.table_name, c.column_id ";

		return sqlScript;

	}

	private static final String sqlTableColumnTable() {
		// Binds the owner, then the table name. There is no join on all_tables here, so a view
		// name also returns its columns. The last column is the literal 'B' instead of an empty
		// string.
		String sqlScript = " select '\"'||c.table_name||'\"',         '\"'||c.column_name||'\"',         c.data_type,         c.data_default,         c.data_length,         c.data_precision,         c.data_scale,         c.nullable,         '',         '',         'B'    from all_tab_columns c  where owner = ?     and table_name = ?   order by column_id ";

		return sqlScript;

	}
	
	/**
	 * Binds the owner, table name and column name in that order. Because of COMMENTS is not null,
	 * a column without a comment returns no row at all rather than a null value.
	 */
	public static final String sqlColumnComments= " select COMMENTS  from ALL_COL_COMMENTS  where OWNER = ?  and TABLE_NAME = ?  and COLUMN_NAME = ?  and COMMENTS is not null ";
	
	private static final String sqlSynonyms() {
		String sqlScript;

		// Returns every synonym owned by the bound schema, with each part quoted: target owner,
		// target name, synonym name and synonym owner.
		sqlScript = " select '\"'||org_object_owner||'\"',         '\"'||org_object_name||'\"',         '\"'||synonym_name||'\"',         '\"'||owner||'\"'    from all_synonyms   where owner = ? ";

		return sqlScript;

	}

	private static final String sqlSequence() {

		String sqlScript = " select '\"'||sequence_name||'\"',         increment_by,         min_value,         max_value,         cycle_flag,         last_number,         cache_size,         order_flag    from all_sequences   where sequence_owner = ? ";

		return sqlScript;

	}

	private static final String sqlRoleSysPrivs() {

		// Takes no bind parameters and covers every grantee except SYS and SYSCAT. System
		// privileges and granted roles have the same shape, so UNION ALL stacks them, and ORDER BY
		// uses priv, the alias set in the first branch. An admin option of YES maps to 4 and
		// anything else to 0, so a role granted with admin option gives 4.
		String sqlScript = " select privilege priv,         grantee,         decode(admin_option, 'YES', 4, 0)    from dba_sys_privs   where grantee not in ('SYS', 'SYSCAT')   union all  select granted_role,         grantee,         decode(admin_option, 'YES', 4, 0)    from dba_role_privs   where grantee not in ('SYS', 'SYSCAT')   order by grantee, priv ";

		return sqlScript;

	}

	/**
	 * Binds the username twice, once for each branch. The grantee is quoted here, unlike in
	 * sqlRoleSysPrivs. Rows are ordered by privilege or role name only.
	 */
	private static final String sqlUserRoleSysPrivs = " select privilege priv,         '\"'||username||'\"',         decode(admin_option, 'YES', 4, 0)    from user_sys_privs   where username = ?  union all  select granted_role,         '\"'||grantee||'\"',         decode(admin_option, 'YES', 4, 0)    from user_role_privs   where grantee = ?   order by priv ";

	private static final String sqlIndColTable() {

		// Returns all index columns of the bound owner, with no ordering, and quotes the column
		// and index names.
		String sqlScript = " select '\"'||column_name||'\"',         descend,         '\"'||index_name||'\"'    from all_idx_columns   where index_owner = ? ";

		return sqlScript;

	}

	private static final String sqlIndColUser() {

		// Has the same shape as sqlIndColTable, but keeps only the index types that sqlIndexes
		// accepts and only non-referential indexes. Ordering by index name and column position
		// returns each index's key columns together and in key order.
		String sqlScript = " select '\"'||b.column_name||'\"',         b.descend,         '\"'||b.index_name||'\"'    from all_indexes a, all_idx_columns b  where a.owner = ?     and (a.index_type in ('NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV' ))    and a.referential = 'NO'     and b.index_owner = a.owner     and b.index_name = a.index_name  order by a.index_name , b.column_position";

		return sqlScript;

	}

	private static final String sqlConstraints() {

		// No filter is included, so as written this spans every visible constraint. The owner is
		// emitted twice to fill both owner slots. manualFlag is Y when generated is USER NAME and
		// N otherwise.
		String sqlScript = " select '\"'||constraint_name||'\"',         '\"'||table_name||'\"',         con_type,         status,         '\"'||owner||'\"',         '\"'||owner||'\"',         search_condition,         decode(generated, 'USER NAME', 'Y', 'N') manualFlag,         delete_rule    from all_constraints ";

		return sqlScript;

	}

	private static final String sqlRefConst() {

		// Each row describes constraint b, the one that referential constraint a points at. seq
		// names a as its quoted owner and name joined by a dot, such as "S"."FK1".
		String sqlScript = " select '\"'||b.constraint_name||'\"',        '\"'||b.table_name||'\"',        b.con_type,        b.status,        b.search_condition,        '\"'||b.owner||'\"',        '\"'||a.owner||'\".\"'||a.constraint_name||'\"' seq   from all_constraints a,        ";

		// The first literal ends with the alias a and a comma, so this concatenation completes the
		// FROM list. The join through r_owner and r_constraint_name reaches the referenced key.
		sqlScript = sqlScript + "all_constraints b  where a.con_type = 'REFERENTIAL'    and b.owner    = a.r_owner    and b.constraint_name = a.r_constraint_name ";

		return sqlScript;

	}

	private static final String sqlOwnConstColumns() {

		// Keys each column as its quoted owner and constraint name, the same format that
		// sqlConstColumns uses: owner S and constraint PK1 give "S"."PK1".
		String sqlScript = " select '\"'||b.owner||'\".\"'||b.constraint_name||'\"',         '\"'||a.column_name||'\"'    from all_cons_columns a, all_constraints b ";

		return sqlScript;

	}

	private static final String sqlConstColumns() {

		// Joins each constraint column to its own constraint and keeps the five listed constraint
		// types, using the same quoted key as sqlOwnConstColumns.
		String sqlScript = " select '\"'||b.owner||'\".\"'||b.constraint_name||'\"',         '\"'||a.column_name||'\"'    from all_cons_columns a, all_constraints b   where b.owner = a.owner     and b.constraint_name = a.constraint_name     and b.con_type in ('NOT NULL','CHECK','UNIQUE','PRIMARY KEY','REFERENTIAL') ";

		return sqlScript;

	}

	private static final String sqlRefConstCols() {

		String sqlScript = "";

		// seq chains four quoted names: the referencing owner and constraint, then the referenced
		// owner and constraint, such as "S"."FK1"."S"."PK1". The column comes from c, which
		// belongs to b, so each row lists a key column of the referenced constraint.
		sqlScript = sqlScript + " select '\"'||a.owner||'\".\"'||a.constraint_name||'\".\"'||b.owner||'\".\"'||b.constraint_name||'\"' seq,         '\"'||c.column_name||'\"'    from all_constraints a,         all_constraints b,         all_cons_columns c   where a.con_type = 'REFERENTIAL'     and b.owner    = a.r_owner     and b.constraint_name = a.r_constraint_name     and c.owner = b.owner     and c.constraint_name = b.constraint_name ";

		return sqlScript;

	}

	/**
	 * Stored-code query, first of three fragments. Each of the two IN lists left open here and in
	 * sqlPSM02 has to be filled with quoted owner names before the next fragment is appended. The
	 * innermost query reads dependency rows for functions, packages, package bodies, procedures
	 * and triggers.
	 */
	private static final String sqlPSM01 = " select b.type, b.name, '\"'||b.owner||'\"', b.text    from (select owner, name, type, max(lev) lev            from (select owner, name, type, level lev                    from (select owner, name, type, parent_obj_name, parent_obj_type, parent_obj_owner                            from all_dependencies                           where owner in ( ";

	/**
	 * CONNECT BY steps from each object to the rows that name it as their parent, so level is the
	 * depth reached. max(lev) keeps each object's deepest level. The second IN list selects the
	 * all_source rows that supply the text.
	 */
	private static final String sqlPSM02 = "                                )                             and type in ('FUNCTION', 'PACKAGE', 'PACKAGE BODY', 'PROCEDURE', 'TRIGGER'))              connect by prior name = parent_obj_name                     and prior type = parent_obj_type                     and prior owner = parent_obj_owner)          group by owner, name, type) a,         (select *            from all_source           where owner in ( ";

	/**
	 * The outer joins keep source for objects that have no dependency row, and nvl gives those a
	 * level of 1. Rows are sorted by level, then by kind (package, body, function, procedure,
	 * trigger), then by owner (column 3) and name. A package at level 1 therefore comes before a
	 * procedure at level 2.
	 */
	private static final String sqlPSM03 = "  )) b   where b.owner = a.owner(+)     and b.name  = a.name(+)     and b.type  = a.type(+)   order by nvl(lev, 1),            decode(type, 'PACKAGE',1, 'PACKAGE BODY',2, 'FUNCTION',3, 'PROCEDURE',4, 'TRIGGER', 5, 6),            3, name ";

	/**
	 * Object privileges, to be assembled as 01, grantee list, 02, grantee list, 03. The first
	 * branch reads table privileges and the second reads column-level ones, where DISTINCT folds
	 * one row per column into one row per privilege and table. A grantable value of YES maps to 1.
	 */
	private static final String sqlUserObjPrivs01 = " select privilege,         '\"'||owner||'\"' as ownername,         '\"'||table_name||'\"' as tablename,         decode(grantable, 'YES', 1, 0),         '\"'||grantee||'\"'    from all_tbl_privs   where grantee in ( ";

	private static final String sqlUserObjPrivs02 = "        )   union all  select distinct privilege,        '\"'||owner||'\"',        '\"'||table_name||'\"',        decode(grantable, 'YES', 1, 0),        '\"'||grantee||'\"'   from all_col_privs  where grantee in ( ";

	/**
	 * ORDER BY refers to the aliases ownername and tablename, which are defined in the first
	 * branch of the union.
	 */
	private static final String sqlUserObjPrivs03 = "       )  order by privilege,           ownername,           tablename ";

	/**
	 * Same three-fragment layout as sqlUserObjPrivs01 to 03, but these read the dba_ views instead
	 * of the all_ views.
	 */
	private static final String sqlUserObjPrivs01_DBA = " select privilege,         '\"'||owner||'\"' as ownername,         '\"'||table_name||'\"' as tablename,         decode(grantable, 'YES', 1, 0),         '\"'||grantee||'\"'    from dba_tbl_privs   where grantee in ( ";
	private static final String sqlUserObjPrivs02_DBA = "        )   union all  select distinct privilege,        '\"'||owner||'\"',        '\"'||table_name||'\"',        decode(grantable, 'YES', 1, 0),        '\"'||grantee||'\"'   from dba_col_privs  where grantee in ( ";
	private static final String sqlUserObjPrivs03_DBA = "       )  order by privilege,           ownername,           tablename ";

	/**
	 * Takes no bind parameters and includes no filter. It returns one row per column privilege,
	 * with the column, table and owner quoted.
	 */
	private static final String sqlObjPrivCol = " select '\"'||column_name||'\"',         '\"'||table_name||'\"',         '\"'||owner||'\"',         privilege    from all_col_privs ";
	private static final String sqlObjPrivCol_DBA = " select '\"'||column_name||'\"',         '\"'||table_name||'\"',         '\"'||owner||'\"',         privilege    from dba_col_privs ";

	/**
	 * The outer joins to all_part_indexes keep indexes that have no partition row. A logging value
	 * of YES becomes LOGGING and any other value becomes NOLOGGING. The index types and the
	 * referential = 'NO' test match sqlIndColUser.
	 */
	private static final String sqlIndexes = " select '\"'||a.table_name||'\"',         a.uniqueness,         '\"'||a.index_name||'\"',         a.pct_free,         a.ini_trans,         '\"'||a.tablespace_name||'\"',         decode(a.logging, 'YES','LOGGING', 'NOLOGGING'),         '\"'||a.table_owner||'\"',         '\"'||a.owner||'\"',         a.partitioned, index_type,         '\"'||b.def_tablespace_name||'\"'    from all_indexes a, all_part_indexes b  where (a.index_type in ('NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV'))     and a.referential = 'NO'     and a.owner = b.owner (+)     and a.index_name = b.index_name (+)";

	/**
	 * Binds four values: owner and table name for the table-privilege branch, then the same pair
	 * again for the column-privilege branch, for example S, T, S, T.
	 */
	private static final String sqlTableObjPrivs = " select privilege,         '\"'||owner||'\"',         '\"'||table_name||'\"',         decode(grantable, 'YES', 1, 0),         '\"'||grantee||'\"'    from all_tbl_privs   where owner = ?     and table_name = ?   union all  select distinct privilege,         '\"'||owner||'\"',         '\"'||table_name||'\"',         decode(grantable, 'YES', 1, 0),         '\"'||grantee||'\"'    from all_col_privs   where owner = ?     and table_name = ?   order by privilege ";
	/**
	 * DBA counterpart of sqlTableObjPrivs, reading the dba_ views with the same four binds.
	 */
	private static final String sqlTableObjPrivs_DBA = " select privilege,         '\"'||owner||'\"',         '\"'||table_name||'\"',         decode(grantable, 'YES', 1, 0),         '\"'||grantee||'\"'    from dba_tbl_privs   where owner = ?     and table_name = ?   union all  select distinct privilege,         '\"'||owner||'\"',         '\"'||table_name||'\"',         decode(grantable, 'YES', 1, 0),         '\"'||grantee||'\"'    from dba_col_privs   where owner = ?     and table_name = ?   order by privilege ";

	/**
	 * <pre>
	 * 외부테이블 설정 부분
	 * </pre>
	 */
	private static final String sqlDirectories() {

		// Ordered by table first: user mode walks the rows in step with its tables, sorted by name.
		String sqlScript = " select b.table_name, \t\t\t a.name, \t\t\t a.path \tfrom all_directories a, \t\t\t all_external_tables b where b.owner = ? \t and a.name = b.default_directory_name   order by b.table_name, a.name ";

		return sqlScript;

	}

	/**
	 * <pre>
	 * 외부테이블 설정 부분
	 * </pre>
	 */
	private static final String sqlExternalTableInfo() {

		// A table gets one row for each of its own entries in all_external_locations under its
		// default directory, ordered by table as user mode walks them.
		String sqlScript = " select a.table_name,\t\t\t a.default_directory_name, \t\t\t a.access_parameters, \t\t\t b.location \tfrom all_external_tables a, \t\t\t all_external_locations b  where a.owner = ? \t and a.default_directory_name = b.directory_name \t and b.owner = a.owner \t and b.table_name = a.table_name   order by a.table_name ";

		return sqlScript;

	}

	private static final String sqlDBLinks() {

		// Binds the owner and reads dba_db_links. sqlUserDBLinks returns the same four columns
		// from all_db_links.
		String sqlScript = " select owner, \t\t\t db_link, \t\t\t username, \t\t\t host \tfrom dba_db_links  where owner = ? ";

		return sqlScript;

	}

	private static final String sqlUserDBLinks() {

		String sqlScript = " select owner, \t\t\t db_link, \t\t\t username, \t\t\t host \tfrom all_db_links  where owner = ? ";

		return sqlScript;

	}

	/**
	 * This override and the others that follow return the builders' output or the constants above
	 * without changing them.
	 */
	@Override
	public String getSqlTablespace() {
		return sqlTablespace();
	}

	@Override
	public String getSqlTables() {

		return sqlTables();

	}

	@Override
	public String getSqlViews() {

		return sqlViews();

	}

	@Override
	protected String getSqlTableColumns() {

		return sqlTableColumns();

	}

	@Override
	public String sqlTablePartition() {

		return sqlTablePartitions();

	}

	@Override
	public String sqlTablePartitionTable() {

		return sqlTablePartitionTable;

	}

	@Override
	protected String sqlTablePartColumn() {

		return sqlTablePartColumns();

	}

	@Override
	protected String getSqlViewColumns() {

		return sqlViewColumns();

	}

	@Override
	protected String getSqlTableColumnTable() {
		return sqlTableColumnTable();

	}
	
	@Override
	protected String getSqlColumnComments() {
		return sqlColumnComments;
		
	}

	/**
	 * Binds the owner, then the table name. Returns one row per commented column of that table,
	 * with the column name quoted.
	 */
	@Override
	protected String getSqlTableColumnsComment() {

		String sqlScript;

		sqlScript = "SELECT '\"'||COLUMN_NAME||'\"', COMMENTS FROM ALL_COL_COMMENTS ";

		sqlScript = sqlScript + "WHERE OWNER = ? AND TABLE_NAME = ? AND COMMENTS IS NOT NULL";

		return sqlScript;
	}

	/**
	 * Schema-wide form that binds only the owner. ORDER BY 1 sorts on the quoted table name, so
	 * each table's column comments come back together.
	 */
	@Override
	protected String getSqlTableColumnsCommentsInSchema() {

		String sqlScript;

		sqlScript = "SELECT '\"'||TABLE_NAME||'\"', '\"'||COLUMN_NAME||'\"', COMMENTS FROM ALL_COL_COMMENTS ";

		sqlScript = sqlScript + "WHERE OWNER = ? AND COMMENTS IS NOT NULL ORDER BY 1";

		return sqlScript;
	}

	@Override
	protected String getSqlSynonyms() {

		return sqlSynonyms();

	}

	@Override
	protected String getSqlSequence() {
		return sqlSequence();
	}

	@Override
	protected String getSqlRoleSysPrivs() {

		return sqlRoleSysPrivs();

	}

	@Override
	protected String getSqlUserRoleSysPrivs() {

		return sqlUserRoleSysPrivs;

	}

	@Override
	protected String getSqlUserObjPrivs01() {

		return sqlUserObjPrivs01;

	}

	@Override
	protected String getSqlUserObjPrivs02() {

		return sqlUserObjPrivs02;

	}

	@Override
	protected String getSqlUserObjPrivs03() {

		return sqlUserObjPrivs03;

	}

	@Override
	protected String getSqlTableObjPrivs() {

		return sqlTableObjPrivs;

	}
	
	@Override
	protected String getSqlObjPrivCols(){
		return sqlObjPrivCol;
	}

	/**
	 * <pre>
	 * Index 리스트
	 * 
	 * - index_type조건에 XML/REV 포함
	 * </pre>
	 */
	public String getSqlIndexes() {

		return sqlIndexes;

	}

	public String getSqlIndColUser() {

		return sqlIndColUser();

	}

	public String getSqlIndColTable() {

		return sqlIndColTable();

	}

	public String getSqlConstraint() {

		return sqlConstraints();

	}

	public String getSqlConstCols() {

		return sqlConstColumns();

	}

	/**
	 * R_O 부분과, R_C 부분은 제약을 판별하는데 사용될 뿐 column이 실제 아니므로 여기서 쓰지 않는다.
	 */
	public String getSqlRefConst() {

		return sqlRefConst();

	}

	public String getSqlRefConstCol() {

		return sqlRefConstCols();

	}

	public String getSqlPSM01() {

		return sqlPSM01;

	}

	public String getSqlPSM02() {

		return sqlPSM02;

	}

	public String getSqlPSM03() {

		return sqlPSM03;

	}

	protected String getSqlDataFile() {
		return sqlDataFile();
	}

	public String getSqlOwnConstCol() {
		return sqlOwnConstColumns();
	}

	@Override
	protected String getSqlUserObjPrivs01DBA() {
		return sqlUserObjPrivs01_DBA;
	}

	@Override
	protected String getSqlUserObjPrivs02DBA() {
		return sqlUserObjPrivs02_DBA;
	}

	@Override
	protected String getSqlUserObjPrivs03DBA() {
		return sqlUserObjPrivs03_DBA;
	}

	@Override
	protected String getSqlTableObjPrivsDBA() {
		return sqlTableObjPrivs_DBA;
	}

	@Override
	protected String getSqlObjPrivColsDBA() {
		return sqlObjPrivCol_DBA;
	}

	/**
	 * <pre>
	 * 외부테이블 설정 부분
	 * </pre>
	 */
	public String getSqlDirectory() {

		return sqlDirectories();

	}

	/**
	 * <pre>
	 * 외부테이블 설정 부분
	 * </pre>
	 */
	public String getSqlExternalTableInfo() {

		return sqlExternalTableInfo();

	}

	@Override
	public String sqlTableSubPartitions() {
		return sqlTableSubPartitions;
	}

	public String getSqlDBLinks() {
		return sqlDBLinks();
	}

	public String getSqlUserDBLinks() {
		return sqlUserDBLinks();
	}

	/**
	 * Returns null, as does every override that follows except getSqlDBLinksDBA.
	 */
	public String getSqlMaterializedViews() {

		return null;

	}

	public String getSqlMaterializedViewColumns() {

		return null;

	}

	@Override
	public String getSqlMaterializedViewLogs() {
		return null;
	}

	@Override
	public String getSqlTablesExceptMV() {
		return null;
	}

	@Override
	public String getSqlMaterializedViewLogColumns() {
		return null;
	}

	@Override
	protected String getSqlTableColumnsExceptMV() {
		return null;
	}

	@Override
	public String getSqlIndexesExceptCon() {
		return null;
	}

	@Override
	public String getSqlIndColUserExceptCon() {
		return null;
	}
	
	@Override
	public String getTableLobColProp() {
		return null;
	}

	@Override
	public String getSqlRenameIndexes() {
		return null;
	}

	@Override
	public String getSqlContextIndexes() {
		return null;
	}

	@Override
	public String getSqlTablesExceptMVDBA() {
		return null;
	}

	@Override
	public String getSqlDBLinksDBA() {
		// Binds the username. Link rows are matched to the user through owner_id and user_id
		// rather than by name, and this query returns a password column that the other two link
		// queries do not.
		return " select U.username,  D.link_name,  D.user_name,  D.db_name, D.password  from sys._dd_dblink D,  dba_users U  where U.username = ? and D.owner_id = U.user_id";
	}

}
