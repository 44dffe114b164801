/*
 * Holds the SQL text an exporter runs against the database's dictionary views to read tablespaces,
 * tables, columns, materialized views and their logs, constraints, indexes, stored program source
 * and privileges for a schema. Each query is a constant returned by an overriding getter, so code
 * written against ExportQuery4 picks up these versions. Most queries take the schema owner through
 * ? placeholders, bound in the order they appear. The stored program and privilege queries are
 * split into fragments that the caller joins around owner or grantee lists. Identifier columns are
 * wrapped in double quotes, so a name such as Emp comes back as "Emp" and keeps its case in
 * generated DDL.
 */
package com.m.expimp.exporter.v4sp1;

import com.m.expimp.exporter.v4.ExportQuery4;

public class ExportQuery4SP1 extends ExportQuery4 {

	/**
	 * Takes no parameters and returns only PERMANENT tablespaces. The (+) outer join to
	 * v$encrypted_tablespaces keeps unencrypted tablespaces in the result, with null encryptedts
	 * and encryptionalg.
	 */
	private static final String sqlTablespace 	= " select '\"'||tablespace_name||'\"', "
													+ "        ts_id, "
													+ "        block_size, "
													+ "        next_extent, "
													+ "        status, "
													+ "        logging, "
													+ "        force_logging, "
													+ "        allocation_type, "
													+ "        encryptedts, "
													+ "        encryptionalg "
													+ "   from dba_tablespaces t, sys.v$encrypted_tablespaces e "
													+ " where contents = 'PERMANENT' "
													+ "    and t.ts_id = e.ts#(+) ";

	/**
	 * Binds one value, the owner. A partitioned table has no tablespace of its own in ALL_TABLES,
	 * so the CASE takes the default tablespace from ALL_PART_TABLES instead; the LEFT OUTER JOIN
	 * keeps non-partitioned tables. The decode maps a TRANSACTION duration to 1, SESSION to 2 and
	 * anything else, including null, to 0.
	 */
	private static final String sqlTables 		= " select '\"'||a.table_name||'\"', "
													+ "        CASE WHEN PARTITIONED = 'YES' THEN "
													+ "        '\"'||c.def_tablespace_name||'\"' "
													+ "        ELSE "
													+ "        '\"'||a.tablespace_name||'\"' "
													+ "        END AS TABLESPACE, "
													+ "        a.ini_trans, "
													+ "        a.pct_free, "
													+ "        a.logging, "
													+ "        decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, "
													+ "        b.comments, "
													+ "        a.degree as DOP, "                    
													+ "       a.row_movement ROW_MOVEMENT "
													+ "   from ALL_TABLES a "
													+ "        LEFT OUTER JOIN "
													+ "        ALL_PART_TABLES c ON "
													+ "        a.owner = c.owner "
													+ "        and a.table_name = c.table_name, "
													+ "        ALL_TAB_COMMENTS b "
													+ " where a.owner = ? "
													+ " and b.owner = a.owner "
													+ " and b.table_name = a.table_name "
													+ " and b.table_type = 'TABLE' ";

	/**
	 * Binds the owner once. The (+) joins to all_encrypted_columns keep unencrypted columns with
	 * null encryption_alg and salt. Sorting by table_name and then column_id puts each table's
	 * columns in a consecutive run, in column order.
	 */
	private static final String sqlTableColumns = " select '\"'||c.table_name||'\"', "
													+ "        '\"'||c.column_name||'\"', "
													+ "        c.data_type, "
													+ "        c.data_default, "
													+ "        c.data_length, "
													+ "        c.data_precision, "
													+ "        c.data_scale, "
													+ "        c.nullable, "
													+ "        e.encryption_alg, "
													+ "        e.salt, "
													+ "        c.char_used "
													+ "   from all_tab_columns c, "
													+ "        all_tables t, "
													+ "        all_encrypted_columns e "
													+ "  where t.owner = ? "
													+ "    and c.owner = t.owner "
													+ "    and c.owner = e.owner (+) "
													+ "    and c.table_name = t.table_name "
													+ "    and c.table_name = e.table_name (+) "
													+ "    and c.column_name = e.column_name (+) "
													+ "  order by c.table_name, c.column_id ";

	/**
	 * Same columns, binding and order as sqlTableColumns. The first NOT EXISTS drops materialized
	 * view log tables. The second drops materialized view container tables unless they were built
	 * PREBUILT, so prebuilt tables keep their columns.
	 */
	private static final String sqlTableColumnsExceptMV = " select '\"'||c.table_name||'\"', "
															+ "        '\"'||c.column_name||'\"', "
															+ "        c.data_type, "
															+ "        c.data_default, "
															+ "        c.data_length, "
															+ "        c.data_precision, "
															+ "        c.data_scale, "
															+ "        c.nullable, "
															+ "        e.encryption_alg, "
															+ "        e.salt, "
															+ "        c.char_used "
															+ "   from all_tab_columns c, "
															+ "        all_tables t, "
															+ "        all_encrypted_columns e "
															+ "  where t.owner = ? "
															+ "    and NOT EXISTS  ( "
															+ "					select 1 "
															+ "					from all_mview_logs "
															+ "					where log_owner = t.owner"
															+ "					and c.table_name = log_table ) "
															+ "    and NOT EXISTS ( "
															+ "					select 1 "
															+ "					from all_mviews "
															+ "					where owner = t.owner "
															+ "					and build_mode <> 'PREBUILT' "
															+ "					and c.table_name = mview_name ) "
															+ "    and c.owner = t.owner "
															+ "    and c.owner = e.owner (+) "
															+ "    and c.table_name = t.table_name "
															+ "    and c.table_name = e.table_name (+) "
															+ "    and c.column_name = e.column_name (+) "
															+ "  order by c.table_name, c.column_id ";

	/**
	 * Binds two values in order: the owner, then a single table name. The result is limited to one
	 * table, so it sorts by column_id alone.
	 */
	private static final String sqlTableColumnTable = " select '\"'||c.table_name||'\"', "
														+ "        '\"'||c.column_name||'\"', "
														+ "        c.data_type, "
														+ "        c.data_default, "
														+ "        c.data_length, "
														+ "        c.data_precision, "
														+ "        c.data_scale, "
														+ "        c.nullable, "
														+ "        e.encryption_alg, "
														+ "        e.salt, "
														+ "        c.char_used "
														+ "   from all_tab_columns c, "
														+ "        all_encrypted_columns e "
														+ "  where c.owner = ? "
														+ "    and c.owner = e.owner (+) "
														+ "   and c.table_name = e.table_name (+) "
														+ "    and c.table_name = ? "
														+ "    and c.column_name = e.column_name (+) "
														+ "  order by c.column_id ";

	/**
	 * Binds the owner once. The inner join to all_mview_comments means a view appears only when a
	 * comment row exists for it. Results are sorted by view name.
	 */
	private static final String sqlMaterializedViews = " select '\"'||a.mview_name||'\"', "
														+ "        a.build_mode, "
														+ "        a.refresh_method, "
														+ "        a.refresh_mode, "
														+ "        a.rewrite_enabled, "
														+ "        a.query, "
														+ "        a.interval, "
														+ "        a.reduced_precision, "
														+ "		 b.comments "
														+ "   from all_mviews a , "
														+ "        all_mview_comments b "
														+ " where a.owner = ? "
														+ " and b.owner = a.owner "
														+ " and b.mview_name = a.mview_name "
														+ "  order by a.mview_name";

	/**
	 * Binds the owner once. Only columns of tables named as materialized views are returned,
	 * sorted by view and column position. The encryption and char_used columns of the table column
	 * queries are not selected here.
	 */
	private static final String sqlMaterializedViewColumns = " select '\"'||c.table_name||'\"', "
															+ "        '\"'||c.column_name||'\"', "
															+ "        c.data_type, "
															+ "        c.data_default, "
															+ "        c.data_length, "
															+ "        c.data_precision, "
															+ "        c.data_scale, "
															+ "        c.nullable "
															+ "   from all_tab_columns c, "
															+ "        all_mviews v "
															+ "  where v.owner = ? "
															+ "    and c.owner = v.owner "
															+ "    and c.table_name = v.mview_name "
															+ "  order by c.table_name, c.column_id ";

	/**
	 * Binds the owner once. Each row is keyed by the quoted master table. Storage, duration and
	 * comments come from the log table in ALL_TABLES, and the log options (rowids, primary_key,
	 * filter_columns, sequence, include_new_values) come from ALL_MVIEW_LOGS.
	 */
	private static final String sqlMaterializedViewLogs = " select '\"'||c.master||'\"', "
															+ "        '\"'||a.tablespace_name||'\"', "
															+ "        a.ini_trans, "
															+ "        a.pct_free, "
															+ "        decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, "
															+ "		 b.comments, "
															+ "		 c.rowids, "
															+ "		 c.primary_key, "
															+ "		 c.filter_columns, "
															+ "		 c.sequence, "
															+ "		 c.include_new_values "
															+ "   from ALL_TABLES a, "
															+ "          ALL_TAB_COMMENTS b, "
															+ "           ALL_MVIEW_LOGS c "
															+ " where a.owner = ? "
															+ " and b.owner = a.owner "
															+ " and c.log_owner = a.owner "
															+ " and b.table_name = a.table_name "
															+ " and b.table_type = 'TABLE' "
															+ " and b.table_name = c.log_table ";

	/**
	 * Binds the log owner once. The NOT IN list removes the log's system columns. The NOT EXISTS
	 * removes columns that belong to a PRIMARY KEY constraint on the master table. What remains is
	 * reported under the quoted master name.
	 */
	private static final String sqlMaterializedViewLogColumns = " select '\"'||l.master||'\"', "
																	+ "        '\"'||c.column_name||'\"', "
																	+ "        c.data_type "
																	+ "   from all_tab_columns c, "
																	+ "        all_tables t, "
																	+ "        all_mview_logs l "
																	+ "  where l.log_owner = ? "
																	+ "    and c.owner = t.owner "
																	+ "    and l.log_owner = t.owner "
																	+ "    and l.master = t.table_name "
																	+ "    and l.log_table = c.table_name "
																	+ "    and c.column_name NOT IN (  "
																	+ "    				'SNAPTIME$$', "
																	+ "    				'DMLTYPE$$', "
																	+ "    				'OLD_NEW$$', "
																	+ "    				'CHANGE_VECTOR$$' "
																	+ "    			) "
																	+ "    and NOT EXISTS (  "
																	+ "    			select 1 "
																	+ "    				from all_cons_columns a, "
																	+ "    					 all_constraints b "
																	+ "    				where b.owner = t.owner "
																	+ "    				  and b.owner = a.owner "
																	+ "    				  and b.constraint_name = a.constraint_name "
																	+ "    				  and a.table_name = l.master "
																	+ "    				  and b.con_type = 'PRIMARY KEY' "
																	+ "					  and c.column_name = a.column_name  "
																	+ "    				) "
																	+ "  order by c.table_name, c.column_id ";
	
	// the owner list and the remaining parts are appended by the caller
	private static final String sqlPSM01 = " select b.type, b.name, '\"'||b.owner||'\"', b.text, "
   									+ " (select wrapped from all_procedures where owner in (b.owner) and object_name=b.name and b.type in ('PROCEDURE', 'FUNCTION')) as wrapped "
		    									+ "   from (select owner, name, type, max(lev) lev "
		           								+ "           from (select owner, name, type, level lev "
		           								+ "                   from (select owner, name, type, parent_obj_name, parent_obj_type, parent_obj_owner "
		           								+ "                           from all_dependencies "
		           								+ "                          where owner in ( ";

	/**
	 * Closes the first owner list and keeps only the five stored program types. The connect by
	 * chain follows name, type and owner together, so an object with the same name in another
	 * schema or type is not mistaken for a parent. max(lev) keeps the deepest level found for each
	 * object. The second owner list is then opened, for all_source.
	 */
	private static final String sqlPSM02 = "                                ) "
		    									+ "                            and type in ('FUNCTION', 'PACKAGE', 'PACKAGE BODY', 'PROCEDURE', 'TRIGGER')) "
		    									+ "             connect by prior name = parent_obj_name "
		    									+ "                    and prior type = parent_obj_type "
		    									+ "                    and prior owner = parent_obj_owner) "
		    									+ "         group by owner, name, type) a, "
		    									+ "        (select * "
		    									+ "           from all_source "
		    									+ "          where owner in ( ";
	
	/**
	 * Closes the second owner list. The NOT EXISTS drops triggers that are the log_trigger of a
	 * materialized view log. The (+) joins keep source rows with no dependency row, and nvl(lev,
	 * 1) sorts those as depth 1. Within a depth, the decode orders packages 1, package bodies 2,
	 * functions 3, procedures 4, triggers 5 and anything else 6. The ordinal 3 then sorts by the
	 * quoted owner column, followed by name.
	 */
	private static final String sqlPSM03 = "  )) b "
			 								+ "  where NOT EXISTS (  "
			 								+ "						select 1 "
			 								+ "						from all_mview_logs c  "
			 								+ "						where c.log_owner = a.owner "
			 								+ "						and b.name = log_trigger ) "
		    									+ "    and b.owner = a.owner(+) "
		                                        + "    and b.name  = a.name(+) "
		                                        + "    and b.type  = a.type(+) "
		    									+ "  order by nvl(lev, 1), "
		    									+ "           decode(type, 'PACKAGE',1, 'PACKAGE BODY',2, 'FUNCTION',3, 'PROCEDURE',4, 'TRIGGER', 5, 6), "
		    									+ "           3, name ";
	
	
	/**
	 * As written it ends after FROM, so it carries no WHERE or ORDER BY. The quoted owner is
	 * selected twice. decode sets manualFlag to Y only when generated is 'USER NAME', and to N
	 * otherwise.
	 */
	private static final String sqlConstraints 	= " select '\"'||constraint_name||'\"', "
													+ "        '\"'||table_name||'\"', "
													+ "        con_type, "
													+ "        status, "
													+ "        '\"'||owner||'\"', "
													+ "        '\"'||owner||'\"', "
													+ "        search_condition, "
													+ "        decode(generated, 'USER NAME', 'Y', 'N') manualFlag, "
													+ "        delete_rule "
													+ "   from all_constraints ";

	/**
	 * The first column joins owner and constraint name into one quoted key, for example
	 * "HR"."PK_EMP". The text ends after FROM, so it has no WHERE clause.
	 */
	private static final String sqlOwnConstColumns = " select '\"'||b.owner||'\".\"'||b.constraint_name||'\"', "
														+ "        '\"'||a.column_name||'\"' "
														+ "   from all_cons_columns a, all_constraints b ";

	/**
	 * Binds two values in order: the table owner, then the owner used to exclude non-prebuilt
	 * materialized view tables. The logging decode returns LOGGING only for YES and NOLOGGING for
	 * any other value. The (+) join to all_part_indexes supplies def_tablespace_name for
	 * partitioned indexes only.
	 */
	private static final String sqlIndexes 		= " select '\"'||a.table_name||'\"', "
													+ "        a.uniqueness, "
													+ "        '\"'||a.index_name||'\"', "
													+ "        a.pct_free, "
													+ "        a.ini_trans, "
													+ "        '\"'||a.tablespace_name||'\"', "
													+ "        decode(a.logging, 'YES','LOGGING', 'NOLOGGING'), "
													+ "        '\"'||a.table_owner||'\"', "
													+ "        '\"'||a.owner||'\"', "
													+ "        a.partitioned, index_type, "
													+ "        '\"'||b.def_tablespace_name||'\"' "
													+ "   from all_indexes a, all_part_indexes b "
													+ " where (a.index_type in ('FUNCTION-BASED NORMAL', 'FUNCTION-BASED NORMAL/REV', 'NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV')) "
													+ "    and a.referential = 'NO' "
													+ "    and a.owner = b.owner (+) "
													+ "    and a.index_name = b.index_name (+) "
													+ "	 and a.table_owner = ? "
													+ "	 and a.table_name NOT IN ( "
													+ "	         select mview_name "
													+ "	         from all_mviews "
													+ "	         where owner = ? "
													+ "	         and build_mode != 'PREBUILT' ) ";

	/**
	 * Binds the table owner, then the materialized view owner. The (+) join on column position
	 * fills column_expression only for positions that are expressions. Sorting by index_name and
	 * column_position gives each index's key columns in a consecutive run, in key order.
	 */
	private static final String sqlIndColUser 	= " select '\"'||b.column_name||'\"', "
													+ "        b.descend, "
													+ "        '\"'||b.index_name||'\"', "
													+ "		 c.column_expression "
													+ "   from all_indexes a, all_idx_columns b, all_idx_expressions c "
													+ " where a.table_owner = ? "
													+ "    and (a.index_type in ('FUNCTION-BASED NORMAL', 'FUNCTION-BASED NORMAL/REV', 'NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV')) "
													+ "   and a.referential = 'NO' "
													+ "    and b.index_owner = a.owner "
													+ "    and b.index_name = a.index_name "
													+ "	 and b.column_position = c.column_position(+)"
													+ "	 and b.index_owner = c.index_owner(+)"
													+ "	 and b.index_name = c.index_name(+) "
													+ "	 and a.table_name NOT IN ( "
													+ "	         select mview_name "
													+ "	         from all_mviews "
													+ "	         where owner = ? "
													+ "	         and build_mode != 'PREBUILT' ) "
													+ "  order by a.index_name , b.column_position";

	/**
	 * Opens the table privilege branch. The grantee list goes after this text, and then comes
	 * getSqlUserObjPrivs02.
	 */
	protected String getSqlUserObjPrivs01(){
		return " select privilege, "
				+ "        '\"'||owner||'\"' as ownername, "
				+ "        '\"'||table_name||'\"' as tablename, "
				+ "        decode(grantable, 'YES', 1, 0), "
				+ "        '\"'||grantee||'\"' "
				+ "   from all_tbl_privs "
				+ "  where grantee in ( ";
	}

	/**
	 * Closes the first grantee list and adds the column privilege branch from all_col_privs. The
	 * second grantee list then follows. distinct collapses the same privilege granted on several
	 * columns of one table into a single row. union all keeps duplicates between the two branches.
	 */
	protected  String getSqlUserObjPrivs02(){
		return  "        ) "
				+ "  union all "
				+ " select distinct privilege, "
				+ "       '\"'||owner||'\"', "
				+ "       '\"'||table_name||'\"', "
				+ "       decode(grantable, 'YES', 1, 0), "
				+ "       '\"'||grantee||'\"' "
				+ "  from all_col_privs "
				+ " where grantee in ( ";
	}

	/**
	 * Closes the second grantee list. The ORDER BY uses the ownername and tablename aliases
	 * defined in the first branch.
	 */
	protected  String getSqlUserObjPrivs03(){
		return  "       ) "
				+ " order by privilege, "
				+ "          ownername, "
				+ "          tablename ";
	}

	/**
	 * Same shape as getSqlUserObjPrivs01, but it reads dba_tbl_privs, which covers every grant
	 * rather than only those visible through the all_ views.
	 */
	protected String getSqlUserObjPrivs01DBA(){
		return " select privilege, "
				+ "        '\"'||owner||'\"' as ownername, "
				+ "        '\"'||table_name||'\"' as tablename, "
				+ "        decode(grantable, 'YES', 1, 0), "
				+ "        '\"'||grantee||'\"' "
				+ "   from dba_tbl_privs "
				+ "  where grantee in ( ";
	}

	/**
	 * Same as getSqlUserObjPrivs02, but it reads dba_col_privs. It closes one grantee list and
	 * opens the next.
	 */
	protected String getSqlUserObjPrivs02DBA(){
		return  "        ) "
				+ "  union all "
				+ " select distinct privilege, "
				+ "       '\"'||owner||'\"', "
				+ "       '\"'||table_name||'\"', "
				+ "       decode(grantable, 'YES', 1, 0), "
				+ "       '\"'||grantee||'\"' "
				+ "  from dba_col_privs "
				+ " where grantee in ( ";
	}

	/**
	 * Ends the DBA privilege query with the same ordering as getSqlUserObjPrivs03.
	 */
	protected  String getSqlUserObjPrivs03DBA(){
		return  "       ) "
				+ " order by privilege, "
				+ "          ownername, "
				+ "          tablename ";
	}

	// non-referential constraints whose index name differs from the constraint name
	private static final String sqlRenameIndexes 	= " select '\"'||owner||'\"', "
													+ "        '\"'||constraint_name||'\"', "
													+ "        '\"'||index_name||'\"' "
													+ "   from all_constraints "
													+ "	where owner = ? "
													+ "	and table_name NOT IN ( "
													+ "		select m.mview_name "
													+ "		from all_mviews m "
													+ "		where m.owner = ? "
													+ "		and m.build_mode != 'PREBUILT' ) "
													+ "	and con_type != 'REFERENTIAL' "
													+ "	and constraint_name != index_name "
													+ "	order by owner, constraint_name ";

	// CONTEXT INDEX
	private static final String sqlContextIndexes 	= " select '\"'||a.table_name||'\"', "
													+ "        a.uniqueness, "
													+ "        '\"'||a.index_name||'\"', "
													+ "        a.pct_free, "
													+ "        a.ini_trans, "
													+ "        '\"'||a.tablespace_name||'\"', "
													+ "        decode(a.logging, 'YES','LOGGING', 'NOLOGGING'), "
													+ "        '\"'||a.table_owner||'\"', "
													+ "        '\"'||a.owner||'\"', "
													+ "        a.partitioned, index_type, "
													+ "        '\"'||b.def_tablespace_name||'\"' "
													+ "   from all_indexes a, all_part_indexes b "
													+ " where a.index_type = 'DOMAIN' "
													+ "    and a.referential = 'NO' "
													+ "    and a.owner = b.owner (+) "
													+ "    and a.index_name = b.index_name (+) "
													+ "	 and a.owner = ? "
													+ "	 and a.table_name NOT IN ( "
													+ "	         select mview_name "
													+ "	         from all_mviews "
													+ "	         where owner = ? "
													+ "	         and build_mode != 'PREBUILT' ) ";

	/**
	 * Fragments in the same three-part shape as getSqlUserObjPrivs01 to 03. The grantee lists are
	 * joined between them.
	 */
	private static final String sqlObjPrivs01 	= " select privilege, "
													+ "        '\"'||owner||'\"' as ownername, "
													+ "        '\"'||table_name||'\"' as tablename, "
													+ "        decode(grantable, 'YES', 1, 0), "
													+ "        '\"'||grantee||'\"' "
													+ "   from all_tbl_privs "
													+ "  where grantee in ( ";

	private static final String sqlObjPrivs02 	= "        ) "
													+ "  union all "
													+ " select distinct privilege, "
													+ "       '\"'||owner||'\"', "
													+ "       '\"'||table_name||'\"', "
													+ "       decode(grantable, 'YES', 1, 0), "
													+ "       '\"'||grantee||'\"' "
													+ "  from all_col_privs "
													+ " where grantee in ( ";

	private static final String sqlObjPrivs03 	= "       ) "
													+ " order by privilege, "
													+ "          ownername, "
													+ "          tablename ";

	/**
	 * DBA counterparts of the sqlObjPrivs fragments. They read dba_tbl_privs and dba_col_privs.
	 */
	private static final String sqlObjPrivs01_DBA 	= " select privilege, "
														+ "        '\"'||owner||'\"' as ownername, "
														+ "        '\"'||table_name||'\"' as tablename, "
														+ "        decode(grantable, 'YES', 1, 0), "
														+ "        '\"'||grantee||'\"' "
														+ "   from dba_tbl_privs "
														+ "  where grantee in ( ";

	private static final String sqlObjPrivs02_DBA 	= "        ) "
														+ "  union all "
														+ " select distinct privilege, "
														+ "       '\"'||owner||'\"', "
														+ "       '\"'||table_name||'\"', "
														+ "       decode(grantable, 'YES', 1, 0), "
														+ "       '\"'||grantee||'\"' "
														+ "  from dba_col_privs "
														+ " where grantee in ( ";

	private static final String sqlObjPrivs03_DBA 	= "       ) "
														+ " order by privilege, "
														+ "          ownername, "
														+ "          tablename ";


	/**
	 * Returns every table of the bound owner, with no materialized view filtering.
	 */
	@Override
	public String getSqlTables(){
		return sqlTables;
	}

	/**
	 * Builds a union of two branches, each binding the same owner. The first branch returns
	 * ordinary tables, excluding materialized view log tables and all materialized view
	 * containers. The second branch adds back only PREBUILT containers, with comments taken from
	 * ALL_MVIEW_COMMENTS, so each prebuilt table appears once. Both branches select the same
	 * column list as sqlTables, so rows are read the same way.
	 */
	@Override
	public String getSqlTablesExceptMV() {
		return "SELECT '\"'||a.table_name||'\"' table_name, CASE WHEN PARTITIONED = 'YES' THEN '\"'||d.def_tablespace_name||'\"' ELSE '\"'||a.tablespace_name||'\"' END AS TABLESPACE, a.ini_trans, a.pct_free, a.logging, decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, b.comments, a.degree as DOP,a.row_movement ROW_MOVEMENT "
				+ "FROM ALL_TABLES a LEFT OUTER JOIN ALL_PART_TABLES d ON a.owner = d.owner and a.table_name = d.table_name, ALL_TAB_COMMENTS b "
				+ "WHERE a.owner = ? "
				+ "AND b.owner = a.owner "
				+ "AND b.table_name = a.table_name "
				+ "AND b.table_type = 'TABLE' "
				+ "AND NOT EXISTS(SELECT 1 "
				+ "FROM ALL_MVIEW_LOGS c "
				+ "WHERE c.log_owner = a.owner "
				+ "AND a.table_name = c.log_table) "
				
				+ "AND NOT EXISTS(SELECT 1 "
				+ "FROM ALL_MVIEWS c "
				+ "WHERE c.owner = a.owner "
				+ "AND a.table_name = c.mview_name) "
				
				+ "UNION ALL "
				
				+ "SELECT '\"'||a.table_name||'\"' table_name, CASE WHEN PARTITIONED = 'YES' THEN '\"'||d.def_tablespace_name||'\"' ELSE '\"'||a.tablespace_name||'\"' END AS TABLESPACE, a.ini_trans, a.pct_free, a.logging, "
				+ "decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, "
				+ "b.comments, a.degree as DOP,a.row_movement ROW_MOVEMENT "
				+ "FROM ALL_TABLES a LEFT OUTER JOIN ALL_PART_TABLES d ON a.owner = d.owner and a.table_name = d.table_name, ALL_MVIEW_COMMENTS b, ALL_MVIEWS c "
				+ "WHERE a.owner = ? "
				+ "AND b.owner = a.owner "
				+ "AND c.owner = a.owner "
				+ "AND b.mview_name = c.mview_name "
				+ "AND c.mview_name = a.table_name "
				+ "AND c.build_mode = 'PREBUILT'";
	}
	
	/**
	 * Returns the table column query with no materialized view filtering. It binds the owner once.
	 */
	@Override
	protected String getSqlTableColumns(){
		return sqlTableColumns;
	}

	/**
	 * Returns the query for one table's columns. The owner must be bound first and the table name
	 * second.
	 */
	@Override
	protected String getSqlTableColumnTable() {
		return sqlTableColumnTable;
	}

	/**
	 * Returns the tablespace query, which has no placeholders.
	 */
	@Override
	public String getSqlTablespace(){
		return sqlTablespace;
	}

	@Override
	public String getSqlMaterializedViews(){
		return sqlMaterializedViews;
	}

	@Override
	public String getSqlMaterializedViewColumns(){
		return sqlMaterializedViewColumns;
	}

	/**
	 * Returns the column query that skips log tables and non-prebuilt materialized view tables.
	 */
	@Override
	protected String getSqlTableColumnsExceptMV(){
		return sqlTableColumnsExceptMV;
	}

	/**
	 * Returns the materialized view log query. Its rows are keyed by master table.
	 */
	@Override
	public String getSqlMaterializedViewLogs(){
		return sqlMaterializedViewLogs;
	}

	/**
	 * Returns the log column query, which leaves out system columns and primary key columns.
	 */
	@Override
	public String getSqlMaterializedViewLogColumns(){
		return sqlMaterializedViewLogColumns;
	}


	/**
	 * Returns the constraint query without a WHERE clause.
	 */
	@Override
	public String getSqlConstraint(){
		return sqlConstraints;
	}

	@Override
	public String getSqlOwnConstCol(){
		return sqlOwnConstColumns;
	}

	/**
	 * Returns the index query. It needs two bound owners: the table owner first, then the
	 * materialized view owner.
	 */
	@Override
	public String getSqlIndexes(){
		return sqlIndexes;
	}

	/**
	 * Returns the index column query. Its rows are ordered so that each index's columns are
	 * consecutive.
	 */
	@Override
	public String getSqlIndColUser(){
		return sqlIndColUser;
	}

	@Override
	public String getSqlRenameIndexes(){
		return sqlRenameIndexes;
	}

	/**
	 * Returns the DOMAIN index query. Both placeholders take the owner.
	 */
	@Override
	public String getSqlContextIndexes(){
		return sqlContextIndexes;
	}

	/**
	 * The first of three fragments. The full statement is getSqlPSM01, then an owner list, then
	 * getSqlPSM02, then an owner list, then getSqlPSM03.
	 */
	@Override
	public String getSqlPSM01(){
		return sqlPSM01;
	}
	/**
	 * Middle fragment. It must come between the two owner lists.
	 */
	@Override
	public String getSqlPSM02(){
		return sqlPSM02;
	}
	/**
	 * Final fragment. It closes the second owner list and supplies the filter, the outer joins and
	 * the ordering.
	 */
	@Override
	public String getSqlPSM03(){
		return sqlPSM03;
	}

}
