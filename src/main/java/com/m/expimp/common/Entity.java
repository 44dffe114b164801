package com.m.expimp.common;

/**
 * A user or table named in USER, FROMUSER, TOUSER or TABLE. Names are kept as normalised by
 * ParamManager (no double quotes); getSchemaName and getTableName return them double-quoted, the
 * form the dictionary queries and the export stream use.
 */
public class Entity {
	private String schemaName;
	private String tableName;
	private String partitionName;

	public Entity(String schemaName, String tableName) {
		this.schemaName = schemaName;
		this.tableName = tableName;
	}

	public String getParamSchemaName() {
		return schemaName;
	}

	public String getParamTableName() {
		return tableName;
	}

	public String getSchemaName() {
		return "\"" + schemaName + "\"";
	}

	public String getTableName() {
		return "\"" + tableName + "\"";
	}

	public String getPartitionName() {
		return partitionName;
	}

	public void setPartitionName(String partitionName) {
		this.partitionName = partitionName;
	}
}
