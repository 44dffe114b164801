/*
 * Builds one statement for an index: an ALTER INDEX ... RENAME TO when the rename flag is set,
 * otherwise a CREATE [UNIQUE] INDEX on the table with its column list and optional clauses. Most
 * clauses pair a value field with an ivd flag, and getDdlStmt writes the clause only when that
 * flag is set, so callers set both. Storage text comes from a PhysAttr, whose own flags decide
 * what it writes. getTableInfo gives the owning table as OWNER.TABLE, or "" for a rename record.
 */
package com.m.toolcom.dbobject;

import java.util.List;

import com.m.toolcom.PhysAttr;

/**
 * An index on a table, or (rename record) a rename of an existing index. Each clause is written
 * only when its flag is set.
 */
public class Index extends DbObject {
	public final static int NORMAL = 1;
	public final static int UNIQUE = 2;
	public final static int RTREE = 5;
	public final static int XML = 6;

	private String tableSchema;
	private String tableName;
	private boolean ivdTableOwner = true;
	/**
	 * Only UNIQUE and RTREE change the DDL; NORMAL and XML add no keyword.
	 */
	private int indexType = NORMAL;
	private boolean ivdIndexType;
	private List colList;
	private boolean ivdColList;
	private String tsName;
	private boolean ivdTablespace;
	private boolean isReverse;
	private boolean ivdReverse;
	private boolean isLogging;
	private boolean ivdLogging;
	private PhysAttr physAttr;
	private boolean ivdPhysAttr;
	private boolean partitioned;
	private boolean ivdPartitioned;
	private boolean isLocal;
	private boolean ivdLocal;
	private boolean isParallel;
	private int paralValue;
	private boolean ivdParallel;
	/**
	 * When true, getDdlStmt reads only the owner prefix, name and newIndexName.
	 */
	private boolean rename;
	private String newIndexName;

	public Index(String schemaName, String name, String tableSchema, String tableName, int kind) {
		this.schemaName = schemaName;
		this.name = name;
		this.tableSchema = tableSchema;
		this.tableName = tableName;
	}

	public int getDbObjType() {
		return TYPE_INDEX;
	}

	/** "TOWNER"."TABLE"; "" for a rename record, which names no table. */
	public String getTableInfo() {
		if (tableName == null || tableName.length() == 0)
			return "";
		return tableSchema + "." + tableName;
	}

	public String getDdlStmt(boolean full, int kind, int target) {
		StringBuffer sb = new StringBuffer();
		// Early return, e.g. owner "S", name "I" and new name "J" give ALTER INDEX "S"."I" RENAME
		// TO "J"; the new name is written as given.
		if (rename) {
			sb.append("ALTER INDEX ").append(ownerPrefix()).append(name);
			sb.append(" RENAME TO ").append(newIndexName);
			return sb.toString();
		}
		sb.append("CREATE ");
		if (ivdIndexType && indexType == UNIQUE)
			sb.append("UNIQUE ");
		sb.append("INDEX ").append(ownerPrefix()).append(name).append(" ON ");
		// The table owner has its own flag, independent of the index owner prefix.
		if (ivdTableOwner)
			sb.append(tableSchema).append('.');
		sb.append(tableName);
		sb.append(" (");
		// The parentheses are written even when the column-list flag is clear or the list is null,
		// giving "()".
		if (ivdColList && colList != null) {
			for (int i = 0; i < colList.size(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(colList.get(i));
			}
		}
		sb.append(')');
		// RTREE is written after the column list and before the storage clauses.
		if (ivdIndexType && indexType == RTREE)
			sb.append(" RTREE");
		if (ivdPhysAttr && physAttr != null) {
			String attr = physAttr.getDdlStmt();
			// PhysAttr returns "" when none of its flags is set; the length check keeps a stray
			// space out.
			if (attr.length() > 0)
				sb.append(' ').append(attr);
		}
		if (ivdLogging)
			sb.append(isLogging ? " LOGGING" : " NOLOGGING");
		// An empty tablespace name comes back as "" from the dictionary.
		if (ivdTablespace && tsName != null && !tsName.equals("\"\""))
			sb.append(" TABLESPACE ").append(tsName);
		if (ivdReverse && isReverse)
			sb.append(" REVERSE");
		// A degree of 4 gives " PARALLEL 4", a degree of 0 gives bare " PARALLEL", and isParallel
		// false gives " NOPARALLEL".
		if (ivdParallel) {
			if (isParallel)
				sb.append(paralValue > 0 ? " PARALLEL " + paralValue : " PARALLEL");
			else
				sb.append(" NOPARALLEL");
		}
		// LOCAL needs all four: partitioned, its flag, local and its flag.
		if (ivdPartitioned && partitioned && ivdLocal && isLocal)
			sb.append(" LOCAL");
		return sb.toString();
	}

	public String getTableSchema() {
		return tableSchema;
	}

	public String getTableName() {
		return tableName;
	}

	public void setIvdTableOwner(boolean ivdTableOwner) {
		this.ivdTableOwner = ivdTableOwner;
	}

	/** 2 UNIQUE, 5 R-TREE (spatial), 6 XML; otherwise a normal index. */
	public void setIndexType(int indexType) {
		this.indexType = indexType;
	}

	public void setIvdIndexType(boolean ivdIndexType) {
		this.ivdIndexType = ivdIndexType;
	}

	/** Entries already formatted: "COL" ASC|DESC, or an expression. */
	public void setColList(List colList) {
		this.colList = colList;
	}

	public void setIvdColList(boolean ivdColList) {
		this.ivdColList = ivdColList;
	}

	public void setTsName(String tsName) {
		this.tsName = tsName;
	}

	public void setIvdTablespace(boolean ivdTablespace) {
		this.ivdTablespace = ivdTablespace;
	}

	public void setIsReverse(boolean isReverse) {
		this.isReverse = isReverse;
	}

	public void setIvdReverse(boolean ivdReverse) {
		this.ivdReverse = ivdReverse;
	}

	public void setIsLogging(boolean isLogging) {
		this.isLogging = isLogging;
	}

	public void setIvdLogging(boolean ivdLogging) {
		this.ivdLogging = ivdLogging;
	}

	public void setPhysAttr(PhysAttr physAttr) {
		this.physAttr = physAttr;
	}

	public void setIvdPhysAttr(boolean ivdPhysAttr) {
		this.ivdPhysAttr = ivdPhysAttr;
	}

	public void setPartitioned(boolean partitioned) {
		this.partitioned = partitioned;
	}

	public void setIvdPartitioned(boolean ivdPartitioned) {
		this.ivdPartitioned = ivdPartitioned;
	}

	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public void setIvdLocal(boolean ivdLocal) {
		this.ivdLocal = ivdLocal;
	}

	/** false gives NOPARALLEL (when the parallel flag is set). */
	public void setIsParallel(boolean isParallel) {
		this.isParallel = isParallel;
	}

	/** Degree of parallelism; giving one means PARALLEL n. */
	public void setParalValue(int paralValue) {
		this.paralValue = paralValue;
		// Because this sets isParallel, a later setIsParallel(false) still turns the clause into
		// NOPARALLEL; call order matters.
		this.isParallel = true;
	}

	public void setIvdParallel(boolean ivdParallel) {
		this.ivdParallel = ivdParallel;
	}

	/** Rename record: the DDL renames the index to the new name. */
	public void setRename(boolean rename) {
		this.rename = rename;
	}

	public void setNewIndexName(String newIndexName) {
		this.newIndexName = newIndexName;
	}
}
