/*
 * Builds one CREATE SEQUENCE statement from values set through the setters. Each clause other than
 * START WITH is guarded by its ivd flag, and the clauses appear in the order increment, min, max,
 * cycle, start, cache, order.
 */
package com.m.toolcom.dbobject;

import java.math.BigDecimal;

/**
 * A sequence. START WITH is always written (the dictionary's last number); every other clause
 * only when its flag is set.
 */
public class Sequence extends DbObject {
	private long incrementBy;
	/**
	 * With its ivd flag set, a null bound is written as NOMINVALUE or NOMAXVALUE. toPlainString
	 * keeps large bounds out of exponent form, e.g. 1E+3 is written as 1000.
	 */
	private BigDecimal minValue;
	private BigDecimal maxValue;
	private String cycle;
	private BigDecimal start;
	/**
	 * Written as CACHE n only above 1: 20 gives " CACHE 20", while 1 or 0 gives " NOCACHE".
	 */
	private long cache;
	private String order;

	private boolean ivdIncrementBy;
	private boolean ivdMinValue;
	private boolean ivdMaxValue;
	private boolean ivdCycle;
	private boolean ivdCache;
	private boolean ivdOrder;

	public Sequence(String schemaName, String name, int kind) {
		this.schemaName = schemaName;
		this.name = name;
	}

	public int getDbObjType() {
		return TYPE_SEQUENCE;
	}

	public String getDdlStmt(boolean full, int kind, int target) {
		StringBuffer sb = new StringBuffer("CREATE SEQUENCE ");
		sb.append(ownerPrefix()).append(name);
		if (ivdIncrementBy)
			sb.append(" INCREMENT BY ").append(incrementBy);
		if (ivdMinValue)
			sb.append(minValue == null ? " NOMINVALUE" : " MINVALUE " + minValue.toPlainString());
		if (ivdMaxValue)
			sb.append(maxValue == null ? " NOMAXVALUE" : " MAXVALUE " + maxValue.toPlainString());
		// Any value but "Y", null included, writes NOCYCLE; order below is read the same way.
		if (ivdCycle)
			sb.append("Y".equals(cycle) ? " CYCLE" : " NOCYCLE");
		// START WITH depends on start alone, not on a flag, and is left out when start is null.
		if (start != null)
			sb.append(" START WITH ").append(start.toPlainString());
		// A cache below 2 cannot be declared.
		if (ivdCache)
			sb.append(cache > 1 ? " CACHE " + cache : " NOCACHE");
		if (ivdOrder)
			sb.append("Y".equals(order) ? " ORDER" : " NOORDER");
		return sb.toString();
	}

	public void setIncrementBy(long incrementBy) {
		this.incrementBy = incrementBy;
	}

	public void setMinValue(BigDecimal minValue) {
		this.minValue = minValue;
	}

	public void setMaxValue(BigDecimal maxValue) {
		this.maxValue = maxValue;
	}

	/** "Y" or "N". */
	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	public void setStart(BigDecimal start) {
		this.start = start;
	}

	public void setCache(long cache) {
		this.cache = cache;
	}

	/** "Y" or "N". */
	public void setOrder(String order) {
		this.order = order;
	}

	public void setIvdIncrementBy(boolean ivdIncrementBy) {
		this.ivdIncrementBy = ivdIncrementBy;
	}

	public void setIvdMinValue(boolean ivdMinValue) {
		this.ivdMinValue = ivdMinValue;
	}

	public void setIvdMaxValue(boolean ivdMaxValue) {
		this.ivdMaxValue = ivdMaxValue;
	}

	public void setIvdCycle(boolean ivdCycle) {
		this.ivdCycle = ivdCycle;
	}

	public void setIvdCache(boolean ivdCache) {
		this.ivdCache = ivdCache;
	}

	public void setIvdOrder(boolean ivdOrder) {
		this.ivdOrder = ivdOrder;
	}
}
