package com.m.toolcom;

/**
 * Physical attributes of a table, index or materialized view log: PCTFREE, INITRANS and
 * LOGGING/NOLOGGING, each written only when its flag is set.
 */
public class PhysAttr {
	private int kind;
	private int pctFree;
	private int iniTrans;
	private boolean logging;
	private boolean ivdPctFree;
	private boolean ivdIniTrans;
	private boolean ivdLogging;

	/**
	 * @param kind server kind (always 1)
	 */
	public PhysAttr(int kind) {
		this.kind = kind;
	}

	public void setPctFree(int pctFree) {
		this.pctFree = pctFree;
	}

	public void setIniTrans(int iniTrans) {
		this.iniTrans = iniTrans;
	}

	public void setLogging(boolean logging) {
		this.logging = logging;
	}

	public void setIvdPctFree(boolean ivdPctFree) {
		this.ivdPctFree = ivdPctFree;
	}

	public void setIvdIniTrans(boolean ivdIniTrans) {
		this.ivdIniTrans = ivdIniTrans;
	}

	public void setIvdLogging(boolean ivdLogging) {
		this.ivdLogging = ivdLogging;
	}

	/**
	 * The clauses whose flags are set, e.g. "PCTFREE 10 INITRANS 2 LOGGING"; "" when none.
	 */
	public String getDdlStmt() {
		StringBuffer sb = new StringBuffer();
		if (ivdPctFree)
			sb.append(" PCTFREE ").append(pctFree);
		if (ivdIniTrans)
			sb.append(" INITRANS ").append(iniTrans);
		if (ivdLogging)
			sb.append(logging ? " LOGGING" : " NOLOGGING");
		return sb.length() > 0 ? sb.substring(1) : "";
	}
}
