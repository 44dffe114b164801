/*
 * Supplies the SQL text an exporter runs against the Oracle data dictionary to read one schema's
 * tablespaces, tables, columns, partitions, materialized views and their logs, constraints,
 * indexes and object grants. Each query is a static string that a getter returns unchanged, and
 * the class adds no instance fields of its own. Each "?" is a JDBC bind parameter that the caller
 * fills, in textual order, mostly with the schema owner. Names are wrapped in double quotes inside
 * the SQL, so they come back ready to use as quoted identifiers. The grant queries are split into
 * fragments that have to be joined in order around grantee lists.
 */
package com.m.expimp.exporter.v5;

import com.m.expimp.exporter.v4sp1.ExportQuery4SP1;

/**
 * Inherits from ExportQuery4SP1 and keeps every query string in a static field, so all instances
 * return identical text.
 */
public class ExportQuery5 extends ExportQuery4SP1 {

	/* 1. Tablespaces */
	private static final String sqlTablespace = 
			" select '\"'||tablespace_name||'\"', "+
					"        ts_id, "+ 
					"        block_size, "+
					"        next_extent, " + 
					"        status, " +
					"        logging, " +
					"        force_logging, " +
					"        allocation_type, " +
					"        encryptedts, " +
					"        encryptionalg " +
					"   from dba_tablespaces t, sys.v$encrypted_tablespaces e " +
					" where contents = 'PERMANENT' " +
					"    and t.ts_id = e.ts#(+) "; 

	/* 2. Tables */		
	private static final String sqlTables = 
			" select '\"'||a.table_name||'\"', "+ 
					"        CASE WHEN PARTITIONED = 'YES' THEN "+
					"        '\"'||c.def_tablespace_name||'\"' "+
					"        ELSE "+
					"        '\"'||a.tablespace_name||'\"' "+
					"        END AS TABLESPACE, " +
					"        a.ini_trans, " + 
					"        a.pct_free, " +
					"        a.logging, " +
					"        decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, " +
					"        b.comments, " +
					"       a.compression as COMPRESSION, "+ 
					"        a.degree as DOP, "+
					"        a.row_movement ROW_MOVEMENT "+
					"   from ALL_TAB_COMMENTS b, " + 
					"        ALL_TABLES a " +
					"        LEFT OUTER JOIN " +
					"        ALL_PART_TABLES c ON " +
					"        a.owner = c.owner " +
					"        and a.table_name = c.table_name "+
					" where a.owner = ? " +
					" and b.owner = a.owner "+
					" and b.table_name = a.table_name "+
					" and b.table_type = 'TABLE' ";

	/* 3. Table Columns */		
	private static final String sqlTableColumns =  		
			" select '\"'||c.table_name||'\"', "+
					"        '\"'||c.column_name||'\"', "+
					"        c.data_type, "+ 
					"        c.data_default, " +
					"        c.data_length, "+ 
					"        c.data_precision, " +
					"        c.data_scale, " +
					"        c.nullable, " +
					"        e.encryption_alg, " +
					"        e.salt, " +
					"        c.char_used " +
					"   from all_tab_columns c, " + 
					"        all_tables t, " + 
					"        all_encrypted_columns e " + 
					"  where t.owner = ? " +
					"    and c.owner = t.owner " +
					"    and c.owner = e.owner (+) " +
					"    and c.table_name = t.table_name " +
					"    and c.table_name = e.table_name (+) " +
					"    and c.column_name = e.column_name (+) " +
					"  order by c.table_name, c.column_id ";	

	/* 4. Table Partition */		
	private static final String sqlTablePartitions =  		
			" select '\"'||b.table_name||'\"', "+
					"        '\"'||b.partition_name||'\"', "+
					"        b.bound, "+ 
					"        b.partition_no, "+ 
					"        '\"'||b.tablespace_name||'\"', "+ 
					"        b.pct_free, " +
					"        b.ini_trans, " +
					"        a.partitioning_type, "+
					"        '\"'||a.def_tablespace_name||'\"', "+
					"        b.compression COMPRESSION "+
					"   from all_part_tables a, " + 
					"        all_tbl_partitions b " + 
					"  where a.owner = ? " +
					"    and a.partitioning_type in ('RANGE', 'LIST', 'HASH') " +
					"    and b.owner = a.owner " +
					"    and b.table_name = a.table_name " ;

	/* 4. Table Partition */		
	private static final String sqlTablePartitionTable =  		
			" select '\"'||b.table_name||'\"', "+
					"        '\"'||b.partition_name||'\"', "+
					"        b.bound, "+ 
					"        b.partition_no, "+ 
					"        '\"'||b.tablespace_name||'\"', "+ 
					"        b.pct_free, " +
					"        b.ini_trans, " +
					"        a.partitioning_type, "+
					"        b.compression COMPRESSION "+
					"   from all_part_tables a, " + 
					"        all_tbl_partitions b " + 
					"  where a.owner = ? " +
					"    and a.table_name = ? " +
					"    and b.owner = a.owner " +
					"    and b.table_name = a.table_name " +
					"  order by b.partition_no ";

	/* 5. Table Sub-Partition */		
	public static String sqlTableSubPartitions = 			
			" select a.subpartitioning_type, "+
					"        '\"'||b.subpartition_name||'\"', "+
					"        b.bound, "+ 
					"         b.ini_trans, "+ 
					"         b.pct_free, "+ 
					"         '\"'||b.tablespace_name||'\"', "+ 
					"        '\"'||c.column_name||'\"', "+  
					"         b.compression COMPRESSION, "+ 
					"        '\"'||b.partition_name||'\"' PARTITION_NAME "+ 
					"   from all_part_tables a, "+  
					"          all_tab_subpartitions b, "+ 
					"         all_subpart_key_columns c "+ 
					" where a.owner = ? "+  
					"    and b.owner = a.owner "+ 
					"   and c.owner = a.owner "+  
					"    and b.table_name = ? "+ 
					"   and a.table_name = b.table_name "+ 
					"   and c.name = b.table_name "+ 
					"  order by b.partition_name, b.subpartition_no";


	/* 3. Table Columns Except MV*/		
	private static final String sqlTableColumnsExceptMV =  		
			" select '\"'||c.table_name||'\"', "+
					"        '\"'||c.column_name||'\"', "+
					"        c.data_type, "+ 
					"        c.data_default, " +
					"        c.data_length, "+ 
					"        c.data_precision, " +
					"        c.data_scale, " +
					"        c.nullable, " +
					"        e.encryption_alg, " +
					"        e.salt, " +
					"        c.char_used " +
					"   from all_tab_columns c, " + 
					"        all_tables t, " + 
					"        all_encrypted_columns e " + 
					"  where t.owner = ? " +
					"    and NOT EXISTS  ( " + 
					"\t\t\t\t\tselect 1 " + 
					"\t\t\t\t\tfrom all_mview_logs " + 
					"\t\t\t\t\twhere log_owner = t.owner" +
					"\t\t\t\t\tand c.table_name = log_table ) " +
					"    and NOT EXISTS ( " + 
					"\t\t\t\t\tselect 1 " + 
					"\t\t\t\t\tfrom all_mviews " + 
					"\t\t\t\t\twhere owner = t.owner " +
					"\t\t\t\t\tand build_mode <> 'PREBUILT' " +
					"\t\t\t\t\tand c.table_name = mview_name ) " +
					"    and c.owner = t.owner " +
					"    and c.owner = e.owner (+) " +
					"    and c.table_name = t.table_name " +
					"    and c.table_name = e.table_name (+) " +
					"    and c.column_name = e.column_name (+) " +
					"  order by c.table_name, c.column_id ";

	/* 4. Table Column Block */		
	private static final String sqlTableColumnTable = 
			" select '\"'||c.table_name||'\"', "+ 
					"        '\"'||c.column_name||'\"', "+
					"        c.data_type, "+ 
					"        c.data_default, " +
					"        c.data_length, "+ 
					"        c.data_precision, " + 
					"        c.data_scale, "+ 
					"        c.nullable, "+ 
					"        e.encryption_alg, "+
					"        e.salt, "+ 
					"        c.char_used "+ 
					"   from all_tab_columns c, " + 
					"        all_encrypted_columns e " + 
					"  where c.owner = ? " +
					"    and c.owner = e.owner (+) " + 
					"   and c.table_name = e.table_name (+) " + 
					"    and c.table_name = ? " +
					"    and c.column_name = e.column_name (+) " +
					"  order by c.column_id ";


	/* 5. Materialized Views */	
	private static final String sqlMaterializedViews = 
			" select '\"'||a.mview_name||'\"', "+ 
					"        a.build_mode, " +
					"        a.refresh_method, " +
					"        a.refresh_mode, " +
					"        a.rewrite_enabled, " +
					"        a.query, "+ 
					"        a.interval, " +
					"        a.reduced_precision, "+
					"\t\t b.comments "+
					"   from all_mviews a , " + 
					"        all_mview_comments b " +  
					" where a.owner = ? "+   
					" and b.owner = a.owner " + 
					" and b.mview_name = a.mview_name "+   
					"  order by a.mview_name";


	/* 6. Materialized View Columns */			
	private static final String sqlMaterializedViewColumns = 
			" select '\"'||c.table_name||'\"', "+
					"        '\"'||c.column_name||'\"', "+
					"        c.data_type, "+ 
					"        c.data_default, " +
					"        c.data_length, "+ 
					"        c.data_precision, " +
					"        c.data_scale, " +
					"        c.nullable " +
					"   from all_tab_columns c, " + 
					"        all_mviews v " + 
					"  where v.owner = ? " +
					"    and c.owner = v.owner " +
					"    and c.table_name = v.mview_name " +
					"  order by c.table_name, c.column_id ";	

	/* 8. Materialized View Log Files */			
	private static final String sqlMaterializedViewLogs = 
			" select '\"'||c.master||'\"', "+
					"        '\"'||a.tablespace_name||'\"', "+
					"        a.ini_trans, "+ 
					"        a.pct_free, " +
					"        decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, " +
					"\t\t b.comments, "+
					"\t\t c.rowids, "+
					"\t\t c.primary_key, "+
					"\t\t c.filter_columns, "+
					"\t\t c.sequence, "+
					"\t\t c.include_new_values "+
					"   from ALL_TABLES a, " + 
					"          ALL_TAB_COMMENTS b, " +  
					"           ALL_MVIEW_LOGS c " +  
					" where a.owner = ? " +
					" and b.owner = a.owner " + 
					" and c.log_owner = a.owner " + 
					" and b.table_name = a.table_name " +
					" and b.table_type = 'TABLE' " +
					" and b.table_name = c.log_table " ;

	/* 9. Materialized View Log Columns */	
	private static final String sqlMaterializedViewLogColumns = 
			" select '\"'||l.master||'\"', "+
					"        '\"'||c.column_name||'\"', "+
					"        c.data_type "+ 
					"   from all_tab_columns c, " + 
					"        all_tables t, " + 
					"        all_mview_logs l " + 
					"  where l.log_owner = ? " +
					"    and c.owner = t.owner " +
					"    and l.log_owner = t.owner " +
					"    and l.master = t.table_name " +
					"    and l.log_table = c.table_name " +
					"    and c.column_name NOT IN (  "+ 
					"    \t\t\t\t'SNAPTIME$$', "+
					"    \t\t\t\t'DMLTYPE$$', "+
					"    \t\t\t\t'OLD_NEW$$', "+
					"    \t\t\t\t'CHANGE_VECTOR$$' "+
					"    \t\t\t) "+
					"    and NOT EXISTS (  "+ 
					"    \t\t\tselect 1 "+
					"    \t\t\t\tfrom all_cons_columns a, "+ 
					"    \t\t\t\t\t all_constraints b "+
					"    \t\t\t\twhere b.owner = t.owner "+
					"    \t\t\t\t  and b.owner = a.owner "+
					"    \t\t\t\t  and b.constraint_name = a.constraint_name "+
					"    \t\t\t\t  and a.table_name = l.master "+
					"    \t\t\t\t  and b.con_type = 'PRIMARY KEY' " +
					"\t\t\t\t\t  and c.column_name = a.column_name "+ 
					"     \t\t\t\t) "+
					"  order by c.table_name, c.column_id ";

	/* 10. Table Without Mat View */
	private static final String sqlTablesExceptMV 	= 
			"SELECT '\"'||a.table_name||'\"' table_name, "+
					"   CASE WHEN PARTITIONED = 'YES' THEN "+
					"   '\"'||d.def_tablespace_name||'\"' "+
					"   ELSE "+
					"   '\"'||a.tablespace_name||'\"' "+
					"   END AS TABLESPACE, a.ini_trans, a.pct_free, a.logging, decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, b.comments, a.compression as COMPRESSION, a.degree as DOP, a.row_movement ROW_MOVEMENT FROM "+ 
					" ALL_TABLES a LEFT OUTER JOIN ALL_PART_TABLES d ON a.owner = d.owner and a.table_name = d.table_name, "+
					" ALL_TAB_COMMENTS b WHERE a.owner = ? AND b.owner = a.owner AND b.table_name = a.table_name AND b.table_type = 'TABLE' AND NOT EXISTS(SELECT 1 FROM ALL_MVIEW_LOGS c WHERE c.log_owner = a.owner AND a.table_name = c.log_table) AND NOT EXISTS(SELECT 1 FROM ALL_MVIEWS c WHERE c.owner = a.owner AND a.table_name = c.mview_name) "+
					"UNION ALL "+
					"SELECT '\"'||a.table_name||'\"' table_name, "+
					"   CASE WHEN PARTITIONED = 'YES' THEN "+
					"   '\"'||d.def_tablespace_name||'\"' "+
					"   ELSE "+
					"   '\"'||a.tablespace_name||'\"' "+
					"   END AS TABLESPACE, a.ini_trans, a.pct_free, a.logging, decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, b.comments, a.compression as COMPRESSION, a.degree as DOP, a.row_movement ROW_MOVEMENT "+
					" FROM ALL_TABLES a LEFT OUTER JOIN ALL_PART_TABLES d ON a.owner = d.owner and a.table_name = d.table_name, "+
					" ALL_MVIEW_COMMENTS b, ALL_MVIEWS c "+
					" WHERE a.owner = ? AND b.owner = a.owner AND c.owner = a.owner AND b.mview_name = c.mview_name AND c.mview_name = a.table_name AND c.build_mode = 'PREBUILT'";
	
	/* 10. Table Without Mat View - DBA*/
	private static final String sqlTablesExceptMVDBA 	= 
			"SELECT  '\"'||a.table_name||'\"' table_name,   "+
					"   CASE WHEN PARTITIONED = 'YES' THEN   "+
					"   '\"'||d.def_tablespace_name||'\"'   "+
					"   ELSE   "+
					"   '\"'||a.tablespace_name||'\"'   "+
					"   END AS TABLESPACE, "+
					" a.ini_trans, "+
					" a.pct_free, "+
					" a.logging, "+
					" decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, "+
					" b.comments, "+
					" a.compression as COMPRESSION, "+
					"a.degree as DOP, "+
					" a.row_movement ROW_MOVEMENT "+
					" FROM  DBA_TABLES a "+
					" LEFT OUTER JOIN DBA_PART_TABLES d ON "+
					" a.owner = d.owner "+
					" and a.table_name = d.table_name, "+
					" DBA_TAB_COMMENTS b "+
					" WHERE "+
					" a.owner = ? AND "+
					" b.owner = a.owner AND "+
					" b.table_name = a.table_name AND "+
					" b.table_type = 'TABLE' AND "+
					" NOT EXISTS( "+
					" SELECT 1 "+
					" FROM DBA_MVIEW_LOGS c "+
					" WHERE c.log_owner = a.owner AND a.table_name = c.log_table "+
					" ) AND "+
					" NOT EXISTS( "+
					" SELECT 1 "+
					" FROM DBA_MVIEWS c "+
					" WHERE c.owner = a.owner AND a.table_name = c.mview_name"+
					" ) "+
					" UNION ALL "+
					" SELECT "+
					" '\"'||a.table_name||'\"' table_name ,   "+
					"   CASE WHEN PARTITIONED = 'YES' THEN   "+
					"   '\"'||d.def_tablespace_name||'\"'   "+
					"   ELSE   "+
					"   '\"'||a.tablespace_name||'\"'   "+
					"   END AS TABLESPACE, "+
					" a.ini_trans, "+
					" a.pct_free, "+
					" a.logging, "+
					" decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, "+
					" b.comments, "+
					" a.compression as COMPRESSION, "+
					"a.degree as DOP, "+
					" a.row_movement ROW_MOVEMENT "+
					"FROM "+
					" DBA_TABLES a "+
					" LEFT OUTER JOIN DBA_PART_TABLES d ON "+
					" a.owner = d.owner "+
					" and a.table_name = d.table_name, "+
					" DBA_MVIEW_COMMENTS b, DBA_MVIEWS c "+
					" WHERE "+
					" a.owner = ? AND "+
					" b.owner = a.owner AND "+
					" c.owner = a.owner AND "+
					" b.mview_name = c.mview_name AND "+
					" c.mview_name = a.table_name AND "+
					" c.build_mode = 'PREBUILT' ";		
	
	/* 11. Constraints */
	private static final String sqlConstraints 		=
			" select '\"'||constraint_name||'\"', "+
					        "        '\"'||table_name||'\"', "+ 
					        "        con_type, " +
					        "        status, " +
					        "        '\"'||owner||'\"', "+
					        "        '\"'||owner||'\"', " +
					        "        search_condition, " +
					        "        decode(generated, 'USER NAME', 'Y', 'N') manualFlag, " +
					        "        delete_rule "+
					        "   from all_constraints ";
	
	/* 12. Own Constraints Column */
	private static final String sqlOwnConstColumns 	= 
			" select '\"'||b.owner||'\".\"'||b.constraint_name||'\"', "+
					        "        '\"'||a.column_name||'\"' "+
					        "   from all_cons_columns a, all_constraints b ";
	
	/* 13. Indexes */
	private static final String sqlIndexes 		=
			" select '\"'||a.table_name||'\"', "+
					"        a.uniqueness, "+
					"        '\"'||a.index_name||'\"', "+
					"        a.pct_free, " + 
					"        a.ini_trans, " + 
					"        '\"'||a.tablespace_name||'\"', " + 
					"        decode(a.logging, 'YES','LOGGING', 'NOLOGGING'), " + 
					"        '\"'||a.table_owner||'\"', " + 
					"        '\"'||a.owner||'\"', " + 
					"        a.partitioned, index_type, "+
					"        '\"'||b.def_tablespace_name||'\"' " + 
					"   from all_indexes a, all_part_indexes b " + 
					" where (a.index_type in ('FUNCTION-BASED NORMAL', 'FUNCTION-BASED NORMAL/REV', 'NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV')) " + 
					"    and a.referential = 'NO' " +
					"    and a.owner = b.owner (+) " + 
					"    and a.index_name = b.index_name (+) "+ 
					"\t and a.table_owner = ? "+
					"\t and a.table_name NOT IN ( "+
					"\t         select mview_name "+
					"\t         from all_mviews "+
					"\t         where owner = ? "+
					"\t         and build_mode != 'PREBUILT' ) ";
	
	/* 14. Index Columns */
	private static final String sqlIndColUser 		= 
			"SELECT '\"'||b.column_name||'\"', b.descend, '\"'||b.index_name||'\"', c.column_expression FROM all_indexes a, all_idx_columns b, all_idx_expressions c WHERE a.table_owner = ? and a.index_type in ('FUNCTION-BASED NORMAL', 'FUNCTION-BASED NORMAL/REV', 'NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV') and a.referential = 'NO' and b.index_owner = a.owner and b.index_name = a.index_name and b.column_position = c.column_position(+) and b.index_owner = c.index_owner(+) and b.index_name = c.index_name(+) and a.table_name NOT IN (SELECT mview_name FROM all_mviews WHERE owner = ? AND build_mode != 'PREBUILT') order by a.index_name , b.column_position";
	
	/* 15. Tables Priv, Views Priv, Column Priv */
	private static final String sqlObjPrivs01 		= 
			" select privilege, "+
					"        '\"'||owner||'\"' as ownername, "+
					"        '\"'||table_name||'\"' as tablename, "+
					"        decode(grantable, 'YES', 1, 0), "+
					"        '\"'||grantee||'\"' "+
					"   from all_tbl_privs "+
					"  where grantee in ( ";
	
	/**
	 * Middle fragment. It closes the grantee list opened by sqlObjPrivs01 and starts a second
	 * branch over column-level grants, which opens a new list. The full statement is 01 + list +
	 * 02 + list + 03, so the caller writes the grantee list twice. DISTINCT applies only to this
	 * branch, and UNION ALL keeps a row that appears in both branches.
	 */
	private static final String sqlObjPrivs02 		=
			"        ) "+
					"  union all "+
					" select distinct privilege, "+
					"       '\"'||owner||'\"', "+
					"       '\"'||table_name||'\"', "+
					"       decode(grantable, 'YES', 1, 0), "+
					"       '\"'||grantee||'\"' "+
					"  from all_col_privs "+
					" where grantee in ( ";
	
	/**
	 * Closing fragment. It ends the second grantee list and sorts the combined result. The ORDER
	 * BY uses ownername and tablename, aliases defined only in the first branch, which Oracle
	 * applies to the whole union. Removing those aliases from sqlObjPrivs01 would break this sort.
	 */
	private static final String sqlObjPrivs03 		= 
			"       ) "+
					" order by privilege, "+
					"          ownername, "+
					"          tablename ";

	/**
	 * Same shape as sqlObjPrivs01 but reads dba_tbl_privs, which covers grants in every schema
	 * rather than only those visible to the connected user. It pairs with the two _DBA fragments
	 * below, and mixing families would draw the two union branches from different views.
	 */
	private static final String sqlObjPrivs01_DBA 		= 
			" select privilege, "+
					"        '\"'||owner||'\"' as ownername, "+
					"        '\"'||table_name||'\"' as tablename, "+
					"        decode(grantable, 'YES', 1, 0), "+
					"        '\"'||grantee||'\"' "+
					"   from dba_tbl_privs "+
					"  where grantee in ( ";

	/**
	 * DBA counterpart of sqlObjPrivs02. It closes the first list, unions in dba_col_privs with
	 * DISTINCT, and opens the second grantee list.
	 */
	private static final String sqlObjPrivs02_DBA 		=
			"        ) "+
					"  union all "+
					" select distinct privilege, "+
					"       '\"'||owner||'\"', "+
					"       '\"'||table_name||'\"', "+
					"       decode(grantable, 'YES', 1, 0), "+
					"       '\"'||grantee||'\"' "+
					"  from dba_col_privs "+
					" where grantee in ( ";

	/**
	 * Identical in text to sqlObjPrivs03, because the sort only depends on the aliases set in
	 * sqlObjPrivs01_DBA.
	 */
	private static final String sqlObjPrivs03_DBA 		= 
			"       ) "+
					" order by privilege, "+
					"          ownername, "+
					"          tablename ";


	/* 16. Rename Indexes */
	private static final String sqlRenameIndexes 	= 
			" select '\"'||owner||'\"', "+
					"        '\"'||constraint_name||'\"', "+
					"        '\"'||index_name||'\"' "+
					"   from all_constraints "+
					"\twhere owner = ? " +
					"\tand table_name NOT IN ( " +
					"\t\tselect m.mview_name " + 
					"\t\tfrom all_mviews m " +
					"\t\twhere m.owner = ? " +
					"\t\tand m.build_mode != 'PREBUILT' ) " +
					"\tand con_type != 'REFERENTIAL' " +
					"\tand constraint_name != index_name " +
					"\torder by owner, constraint_name ";
	
	/*17. Context Indexes*/
	private static final String sqlContextIndexes 		= 
			" select '\"'||a.table_name||'\"', "+  
					"        a.uniqueness, "+
					"        '\"'||a.index_name||'\"', "+
					"        a.pct_free, "+
					"        a.ini_trans, "+ 
					"        '\"'||a.tablespace_name||'\"', "+
					"        decode(a.logging, 'YES','LOGGING', 'NOLOGGING'), "+
					"        '\"'||a.table_owner||'\"', "+  
					"        '\"'||a.owner||'\"', "+  
					"        a.partitioned, index_type, "+
					"        '\"'||b.def_tablespace_name||'\"' "+
					"   from all_indexes a, all_part_indexes b "+
					" where a.index_type = 'DOMAIN' "+
					"    and a.referential = 'NO' "+
					"    and a.owner = b.owner (+) "+
					"    and a.index_name = b.index_name (+) "+ 
					"\t and a.owner = ? "+  
					"\t and a.table_name NOT IN ( "+ 
					"\t         select mview_name " + 
					"\t         from all_mviews " + 
					"\t         where owner = ? " + 
					"\t         and build_mode != 'PREBUILT' ) " ;
	

	
	/**
	 * Takes one bind, the owner. It returns one row per table that has a TABLE entry in
	 * ALL_TAB_COMMENTS. For partitioned tables the tablespace comes from
	 * ALL_PART_TABLES.def_tablespace_name, otherwise from ALL_TABLES. Because Oracle's || treats
	 * null as empty, a null tablespace comes back as two double quotes rather than null. PROPERTY
	 * encodes duration: 'TRANSACTION' gives 1, 'SESSION' gives 2, and anything else, including
	 * null, gives 0.
	 */
	public String getSqlTables()
	{
		return sqlTables;
	}

	/**
	 * Takes two binds, both the owner. The first branch keeps tables that are neither materialized
	 * view logs nor materialized views of any build mode. The second branch adds back PREBUILT
	 * materialized view tables, taking their comments from ALL_MVIEW_COMMENTS. Both branches must
	 * list the same columns in the same order for UNION ALL, so edit them together.
	 */
	public String getSqlTablesExceptMV()
	{
		return sqlTablesExceptMV;
	}

	/**
	 * Takes one bind, the owner. Rows are sorted by table and then column_id, so each table's
	 * columns arrive together in definition order. Joining all_tables limits the result to tables.
	 * The outer joins to all_encrypted_columns leave encryption_alg and salt null for columns that
	 * are not encrypted.
	 */
	protected String getSqlTableColumns()
	{
		return sqlTableColumns;
	}

	/**
	 * Takes two binds in order: the owner, then the table name. The table name is compared
	 * directly with table_name, so it must use the dictionary spelling, without the double quotes
	 * that the other queries add. Columns match getSqlTableColumns position for position, sorted
	 * by column_id.
	 */
	protected String getSqlTableColumnTable()
	{
		return sqlTableColumnTable;
	}

	/**
	 * Takes no bind. It lists only PERMANENT tablespaces, with names quoted. The outer join on ts#
	 * keeps tablespaces that are not encrypted, with null encryptedts and encryptionalg. It reads
	 * dba_ and v$ views, so the session needs access to those.
	 */
	public String getSqlTablespace()
	{
		return sqlTablespace;
	}

	/**
	 * Takes one bind, the owner. It covers only RANGE, LIST and HASH partitioned tables and
	 * returns ten columns, the ninth being the table's default tablespace. There is no ORDER BY,
	 * so rows arrive in whatever order the database returns them.
	 */
	public String sqlTablePartition()
	{
		return sqlTablePartitions;
	}

	/**
	 * Takes two binds: the owner, then the table name. It is sorted by partition_no and has no
	 * partitioning-type filter. It returns nine columns without the default tablespace, so
	 * compression is column 9 here and column 10 in sqlTablePartition.
	 */
	public String sqlTablePartitionTable()
	{
		return sqlTablePartitionTable;
	}

	/**
	 * Takes two binds: the owner, then the table name. all_subpart_key_columns is joined only by
	 * owner and name, so each subpartition repeats once per subpartition key column. With a
	 * two-column key, every subpartition appears twice, once per column_name. Sorting by
	 * partition_name and then subpartition_no keeps each partition's subpartitions contiguous.
	 */
	public String sqlTableSubPartitions()
	{
		return sqlTableSubPartitions;
	}

	/**
	 * Takes one bind, the owner. The inner join with all_mview_comments gives one row per
	 * materialized view, sorted by name, with its build and refresh settings and defining query.
	 */
	public String getSqlMaterializedViews()
	{
		return sqlMaterializedViews;
	}

	/**
	 * Takes one bind, the owner. It selects columns of objects named after the owner's
	 * materialized views. It returns eight columns, without the encryption and char_used columns
	 * that the table column queries include.
	 */
	public String getSqlMaterializedViewColumns()
	{
		return sqlMaterializedViewColumns;
	}

	/**
	 * Like getSqlTableColumns but skips materialized view log tables and non-PREBUILT materialized
	 * views. PREBUILT tables therefore keep their columns, which matches the second branch of
	 * sqlTablesExceptMV.
	 */
	protected String getSqlTableColumnsExceptMV() {
		return sqlTableColumnsExceptMV;
	}

	/**
	 * Takes one bind, the owner. Rows are keyed by the log's master table name rather than the log
	 * table. They carry the log table's storage settings and comment, plus the capture flags
	 * rowids, primary_key, filter_columns, sequence and include_new_values.
	 */
	public String getSqlMaterializedViewLogs() {
		return sqlMaterializedViewLogs;
	}

	/**
	 * Takes one bind, the log owner. It returns the log table's columns under the master's quoted
	 * name. It drops the four bookkeeping columns and any column in the master's PRIMARY KEY
	 * constraint, and sorts by log table and then column_id.
	 */
	public String getSqlMaterializedViewLogColumns() {
		return sqlMaterializedViewLogColumns;
	}

	/**
	 * Has no WHERE clause and no bind parameter. The owner is returned quoted in both columns 5
	 * and 6. manualFlag is 'Y' only when generated is 'USER NAME', so system-named constraints get
	 * 'N'.
	 */
	public String getSqlConstraint() {
		return sqlConstraints;
	}

	/**
	 * Returns "owner"."constraint" as a single string in column 1, next to the quoted column name.
	 * The text stops after the FROM list, with no join condition or WHERE clause of its own.
	 */
	public String getSqlOwnConstCol() {
		return sqlOwnConstColumns;
	}

	/**
	 * Takes two binds: first the table owner, then the owner whose non-PREBUILT materialized views
	 * are excluded. Only the listed normal, function-based, R-tree and XML index types qualify.
	 * The outer join to all_part_indexes supplies a default tablespace for partitioned indexes;
	 * for other indexes it comes back as two double quotes.
	 */
	public String getSqlIndexes() {
		return sqlIndexes;
	}

	/**
	 * Takes two binds, both owners, in the same roles as getSqlIndexes. Sorting by index_name and
	 * then column_position keeps each index's key columns together and in order. column_expression
	 * is null unless the position has an entry in all_idx_expressions.
	 */
	public String getSqlIndColUser() {
		return sqlIndColUser;
	}

	/**
	 * Returns the opening fragment, which ends inside "grantee in (", so it cannot run on its own.
	 */
	protected String getSqlUserObjPrivs01() {
		return sqlObjPrivs01;
	}

	/**
	 * Returns the middle fragment, which is valid only between the first grantee list and the
	 * second.
	 */
	protected String getSqlUserObjPrivs02() {
		return sqlObjPrivs02;
	}

	/**
	 * Returns the closing fragment, which must come after the second grantee list.
	 */
	protected String getSqlUserObjPrivs03() {
		return sqlObjPrivs03;
	}

	/**
	 * Opening fragment for the DBA family; the grantee list follows it directly.
	 */
	protected String getSqlUserObjPrivs01DBA() {
		return sqlObjPrivs01_DBA;
	}

	/**
	 * Middle fragment for the DBA family, placed between the two grantee lists.
	 */
	protected String getSqlUserObjPrivs02DBA() {
		return sqlObjPrivs02_DBA;
	}

	/**
	 * Closing fragment for the DBA family.
	 */
	protected String getSqlUserObjPrivs03DBA() {
		return sqlObjPrivs03_DBA;
	}

	/**
	 * Takes two binds, both the owner. It lists non-REFERENTIAL constraints whose backing index
	 * has a different name, excluding non-PREBUILT materialized view tables. When index_name is
	 * null, the != test is unknown rather than true, so constraints without an index drop out.
	 */
	public String getSqlRenameIndexes() {
		return sqlRenameIndexes;
	}

	/**
	 * Selects DOMAIN indexes and takes two binds. Unlike getSqlIndexes, the first bind filters the
	 * index owner (a.owner) rather than the table owner. It returns the same twelve columns as
	 * getSqlIndexes.
	 */
	public String getSqlContextIndexes() {
		return sqlContextIndexes;
	}

	/**
	 * DBA_ counterpart of getSqlTablesExceptMV, with the same columns and the same two owner
	 * binds, so it sees schemas the connected user has no grants on.
	 */
	public String getSqlTablesExceptMVDBA() {
		return sqlTablesExceptMVDBA;
	}

}
