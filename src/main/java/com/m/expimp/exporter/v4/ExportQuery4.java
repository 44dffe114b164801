/*
 * Supplies the catalog SQL text the version-4 export uses for columns, partitions, LOB columns,
 * indexes and index columns, read from the ALL_* views. Identifiers are returned wrapped in double
 * quotes; since Oracle concatenation treats NULL as empty, a NULL name comes back as two quote
 * characters. Each query uses positional bind parameters that the caller must bind in the order
 * noted on each method.
 */
package com.m.expimp.exporter.v4;

import com.m.expimp.exporter.v3.ExportQuery3;

public class ExportQuery4 extends ExportQuery3 {
	
	/**
	 * Takes one parameter, the owner. ALL_TAB_COLUMNS also lists view columns, so the join to
	 * ALL_TABLES keeps table columns only. Ordering by table name, then column_id, makes each
	 * table's rows contiguous and in definition order. The two empty literals keep char_used at
	 * position 11; Oracle returns them as NULL.
	 */
	protected String getSqlTableColumns() {
        return ""
            + " select '\"'||c.table_name||'\"', "
            + "        '\"'||c.column_name||'\"', "
            + "        c.data_type, "
            + "        c.data_default, "
            + "        c.data_length, "
            + "        c.data_precision, "
            + "        c.data_scale, "
            + "        c.nullable, "
            + "        '', "
            + "        '', "
            + "        c.char_used "
            + "   from all_tab_columns c, "
            + "        all_tables t "
            + "  where t.owner = ? "
            + "    and c.owner = t.owner "
            + "    and c.table_name = t.table_name "
            + "  order by c.table_name, c.column_id ";
    }

	/**
	 * Takes two parameters, owner then table name. With only one table in FROM, the unqualified
	 * owner, table_name and column_id refer to c. The column layout matches getSqlTableColumns, so
	 * the same reader can handle both.
	 */
	protected String getSqlTableColumnTable() {
        return ""
            + " select '\"'||c.table_name||'\"', "
            + "        '\"'||c.column_name||'\"', "
            + "        c.data_type, "
            + "        c.data_default, "
            + "        c.data_length, "
            + "        c.data_precision, "
            + "        c.data_scale, "
            + "        c.nullable, "
            + "        '', "
            + "        '', "
            + "        c.char_used "
            + "   from all_tab_columns c "
            + " where owner = ? "
            + "    and table_name = ? "
            + "  order by column_id ";
    }
	
	private static final String sqlTableColumns =
            " select '\"'||c.table_name||'\"', " +
            "        '\"'||c.column_name||'\"', " +
            "        c.data_type, " +
            "        c.data_default, " +
            "        c.data_length, " +
            "        c.data_precision, " +
            "        c.data_scale, " +
            "        c.nullable, " +
            "        '', " +
            "        '', " +
            "        c.char_used " +
            "   from all_tab_columns c, " +
            "        all_tables t " +
            "  where t.owner = ? " +
            "    and c.owner = t.owner " +
            "    and c.table_name = t.table_name " +
            "  order by c.table_name, c.column_id ";

	/**
	 * Takes one parameter, the owner. Only RANGE, LIST and HASH partitioned tables are returned.
	 * There is no ORDER BY, so row order is not fixed. The ninth column is the table's quoted
	 * default tablespace. The embedded tabs are only whitespace in the SQL.
	 */
	public String sqlTablePartition() {
        return "" +
                " select '\"'||b.table_name||'\"', " +
                "        '\"'||b.partition_name||'\"', " +
                "        b.bound, " +
                "        b.partition_no, " +
                "        '\"'||b.tablespace_name||'\"', " +
                "        b.pct_free, " +
                "        b.ini_trans, " + 
                "\t\t a.partitioning_type, " + 
                "        '\"'||a.def_tablespace_name||'\"' " +
                "   from all_part_tables a, " +
                "        all_tbl_partitions b " +
                "  where a.owner = ? " +
                "    and a.partitioning_type in ('RANGE', 'LIST', 'HASH') " +
                "    and b.owner = a.owner " +
                "    and b.table_name = a.table_name ";
    }
    
    /**
     * Takes two parameters, owner then table name. Unlike sqlTablePartition it has no
     * partitioning-type filter, returns eight columns without the default tablespace, and sorts by
     * partition_no.
     */
    public String sqlTablePartitionTable() {
        return "" +
                " select '\"'||b.table_name||'\"', " +
                "        '\"'||b.partition_name||'\"', " +
                "        b.bound, " +
                "        b.partition_no, " +
                "        '\"'||b.tablespace_name||'\"', " +
                "        b.pct_free, " +
                "        b.ini_trans, " +
                "        a.partitioning_type " +
                "   from all_part_tables a, " +
                "        all_tbl_partitions b " +
                "  where a.owner = ? " +
                "    and a.table_name = ? " +
                "    and b.owner = a.owner " +
                "    and b.table_name = a.table_name " +
                "  order by b.partition_no ";
    }
    
    private static final String sqlTablePartitions =
            " select '\"'||b.table_name||'\"', " +
            "        '\"'||b.partition_name||'\"', " +
            "        b.bound, " +
            "        b.partition_no, " +
            "        '\"'||b.tablespace_name||'\"', " +
            "        b.pct_free, " +
            "        b.ini_trans, " + 
            "\t\t a.partitioning_type, " + 
            "        '\"'||a.def_tablespace_name||'\"' " +
            "   from all_part_tables a, " +
            "        all_tbl_partitions b " +
            "  where a.owner = ? " +
            "    and a.partitioning_type in ('RANGE', 'LIST', 'HASH') " +
            "    and b.owner = a.owner " +
            "    and b.table_name = a.table_name ";
    
    private static final String sqlTablePartitionTable =
            " select '\"'||b.table_name||'\"', " +
            "        '\"'||b.partition_name||'\"', " +
            "        b.bound, " +
            "        b.partition_no, " +
            "        '\"'||b.tablespace_name||'\"', " +
            "        b.pct_free, " +
            "        b.ini_trans, " +
            "        a.partitioning_type " +
            "   from all_part_tables a, " +
            "        all_tbl_partitions b " +
            "  where a.owner = ? " +
            "    and a.table_name = ? " +
            "    and b.owner = a.owner " +
            "    and b.table_name = a.table_name " +
            "  order by b.partition_no ";
    
    /**
     * Takes one parameter, the owner. The join to ALL_TABLES limits the rows to LOB columns of
     * tables. It returns the table, column, LOB segment and tablespace, each quoted, plus in_row,
     * with no ORDER BY.
     */
    private static final String sqlTableLobColprop =
            " select '\"'||a.table_name||'\"', " +
            "        '\"'||a.column_name||'\"', " +
            "        '\"'||a.segment_name||'\"', " +
            "        '\"'||a.tablespace_name||'\"', " +
            "        a.in_row " +
            "   from ALL_LOBS a, " +
            "        ALL_TABLES b " +
            "  where a.owner = ? " +
            "    and b.owner = a.owner " +
            "    and b.table_name = a.table_name " ;
    
    
    private static final String sqlTableColumnTable =
            " select '\"'||c.table_name||'\"', " +
            "        '\"'||c.column_name||'\"', " +
            "        c.data_type, " +
            "        c.data_default, " +
            "        c.data_length, " +
            "        c.data_precision, " +
            "        c.data_scale, " +
            "        c.nullable, " +
            "        '', " +
            "        '', " +
            "        c.char_used " +
            "   from all_tab_columns c " +
            " where owner = ? " +
            "    and table_name = ? " +
            "  order by column_id ";

    public String getTableLobColProp() {
		return sqlTableLobColprop;
	}

	/**
	 * Has no bind parameters, so it covers every index visible in the catalog views. The (+) outer
	 * join keeps indexes that have no ALL_PART_INDEXES row. For such an index
	 * b.def_tablespace_name is NULL, which comes back as two quote characters. decode maps logging
	 * 'YES' to LOGGING and any other value, NULL included, to NOLOGGING.
	 */
	public String getSqlIndexes() {
		return " select '\"'||a.table_name||'\"', "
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
			+ "   from all_indexes a, all_part_indexes b"
			+ "  where (a.index_type in ('FUNCTION-BASED', 'FUNCTION-BASED/REV', 'NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV')) "
			+ "    and a.referential = 'NO' "
			+ "    and a.owner = b.owner (+) "
			+ "    and a.index_name = b.index_name (+)";
	}

	/**
	 * Takes four parameters in order: index owner, index name, table owner and table name.
	 * Expressions are outer-joined on position, owner and index name. A plain column gets a NULL
	 * column_expression, while a function-based position gets its expression text.
	 */
	public String getSqlIndColTable() {
		return " select '\"'||a.column_name||'\"', "
			+ "        a.descend, "
			+ "        '\"'||a.index_name||'\"', "
			+ "\t\t b.column_expression "
			+ "   from all_idx_columns a,"
			+ "\t\t all_idx_expressions b"
			+ "  where a.index_owner = ? "
			+ "   and a.index_name = ? "
			+ "   and a.table_owner = ? "
			+ "   and a.table_name = ?"
			+ " \tand a.column_position = b.column_position(+)"
			+ " \tand a.index_owner = b.index_owner(+) "
			+ "  and a.index_name = b.index_name(+) "
			+ " order by a.column_position ";
	}

	/**
	 * Takes one parameter, the owner. It applies the same index-type and referential filter as
	 * getSqlIndexes and outer-joins expressions as getSqlIndColTable does. Ordering by index name,
	 * then position, keeps each index's columns together and in key order.
	 */
	public String getSqlIndColUser() {
		return " select '\"'||b.column_name||'\"', "
			+ "        b.descend, " 
			+ "        '\"'||b.index_name||'\"', " 
			+ "\t\t c.column_expression "
			+ "   from all_indexes a, all_idx_columns b, all_idx_expressions c"
			+ "  where a.owner = ? " 
			+ "    and (a.index_type in ('FUNCTION-BASED', 'FUNCTION-BASED/REV', 'NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV'))"
			+ "    and a.referential = 'NO' "
			+ "    and b.index_owner = a.owner "
			+ "    and b.index_name = a.index_name "
			+ "\t and b.column_position = c.column_position(+)"
			+ "\t and b.index_owner = c.index_owner(+)"
			+ "\t and b.index_name = c.index_name(+) "
			+ " order by a.index_name , b.column_position";
	}
}
