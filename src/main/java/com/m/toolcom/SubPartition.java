package com.m.toolcom;

/**
 * One subpartition of a partition. An attribute set to null (equal to the parent partition's)
 * is left out of the DDL.
 */
public class SubPartition {
	private String subType;
	private String name;
	private String bound;
	private String iniTrans;
	private String pctFree;
	private String tableSpaceName;
	private String keyColumn;

	/**
	 * @param subType   subpartitioning type: RANGE, LIST or HASH
	 * @param name      quoted subpartition name
	 * @param bound     high value or value list
	 * @param iniTrans  decimal text
	 * @param pctFree   decimal text
	 * @param tablespace quoted tablespace name
	 * @param keyColumn quoted subpartition key column
	 */
	public SubPartition(String subType, String name, String bound, String iniTrans, String pctFree,
			String tablespace, String keyColumn) {
		this.subType = subType;
		this.name = name;
		this.bound = bound;
		this.iniTrans = iniTrans;
		this.pctFree = pctFree;
		this.tableSpaceName = tablespace;
		this.keyColumn = keyColumn;
	}

	public String getSubType() {
		return subType;
	}

	public String getKeyColumn() {
		return keyColumn;
	}

	public String getPctFree() {
		return pctFree;
	}

	public void setPctFree(String pctFree) {
		this.pctFree = pctFree;
	}

	public String getIniTrans() {
		return iniTrans;
	}

	public void setIniTrans(String iniTrans) {
		this.iniTrans = iniTrans;
	}

	public String getTableSpaceName() {
		return tableSpaceName;
	}

	public void setTableSpaceName(String tableSpaceName) {
		this.tableSpaceName = tableSpaceName;
	}

	/** e.g. SUBPARTITION "SP1" VALUES ('A') TABLESPACE "TS" */
	public String getDdlStmt() {
		StringBuffer sb = new StringBuffer();
		sb.append("SUBPARTITION ").append(name);
		sb.append(Partition.boundClause(subType, bound));
		if (Partition.isName(tableSpaceName))
			sb.append(" TABLESPACE ").append(tableSpaceName);
		if (pctFree != null)
			sb.append(" PCTFREE ").append(pctFree);
		if (iniTrans != null)
			sb.append(" INITRANS ").append(iniTrans);
		return sb.toString();
	}
}
