package com.m.toolcom;

/**
 * One partition of a table: its key columns and partitioning type (shared by all partitions of
 * the table), bound, storage attributes, subpartitions and the export counters of its rows.
 */
public class Partition {
	private String[] keyColumns;
	private String partitioningType;
	private String name;
	private String bound;
	private String iniTrans;
	private String pctFree;
	private String tablespace;
	private SubPartition[] subPartitions;
	private int fileCnt = 0;
	private long rowCnt = 0;

	/**
	 * @param keyColumns       quoted key columns in position order
	 * @param partitioningType RANGE, LIST or HASH
	 * @param name             quoted partition name
	 * @param bound            high value (RANGE) or value list (LIST)
	 * @param iniTrans         decimal text
	 * @param pctFree          decimal text
	 * @param tablespace       quoted tablespace name
	 */
	public Partition(String[] keyColumns, String partitioningType, String name, String bound, String iniTrans,
			String pctFree, String tablespace) {
		this.keyColumns = keyColumns;
		this.partitioningType = partitioningType;
		this.name = name;
		this.bound = bound;
		this.iniTrans = iniTrans;
		this.pctFree = pctFree;
		this.tablespace = tablespace;
	}

	public String getPatitionName() {
		return name;
	}

	public String[] getKeyColumns() {
		return keyColumns;
	}

	public String getPartitioningType() {
		return partitioningType;
	}

	public SubPartition[] getSubPartition() {
		return subPartitions;
	}

	public void setSubPartition(SubPartition[] subPartitions) {
		this.subPartitions = subPartitions;
	}

	public int getFileCnt() {
		return fileCnt;
	}

	public void setFileCnt(int fileCnt) {
		this.fileCnt = fileCnt;
	}

	public void setRowCnt(long rowCnt) {
		this.rowCnt = rowCnt;
	}

	/**
	 * The partition's entry in the PARTITION BY list, e.g.
	 * PARTITION "P1" VALUES LESS THAN (100) TABLESPACE "TS" PCTFREE 10 INITRANS 2.
	 * Hash partitions take only a tablespace. Subpartitions are written from target 3 on.
	 */
	public String getDdlStmt(int target) {
		StringBuffer sb = new StringBuffer();
		sb.append("PARTITION ").append(name);
		sb.append(boundClause(partitioningType, bound));
		if (isName(tablespace))
			sb.append(" TABLESPACE ").append(tablespace);
		if (!"HASH".equalsIgnoreCase(partitioningType)) {
			if (pctFree != null)
				sb.append(" PCTFREE ").append(pctFree);
			if (iniTrans != null)
				sb.append(" INITRANS ").append(iniTrans);
		}
		if (target >= 3 && subPartitions != null && subPartitions.length > 0) {
			sb.append(" (");
			for (int i = 0; i < subPartitions.length; i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(subPartitions[i].getDdlStmt());
			}
			sb.append(")");
		}
		return sb.toString();
	}

	/** " VALUES LESS THAN (b)" for RANGE, " VALUES (b)" for LIST, "" otherwise. */
	static String boundClause(String type, String bound) {
		if (bound == null)
			return "";
		if ("RANGE".equalsIgnoreCase(type))
			return " VALUES LESS THAN (" + bound + ")";
		if ("LIST".equalsIgnoreCase(type))
			return " VALUES (" + bound + ")";
		return "";
	}

	/** A quoted name is usable when it is not null and not the empty "" the queries give for null. */
	static boolean isName(String s) {
		return s != null && s.replace("\"", "").length() > 0;
	}
}
