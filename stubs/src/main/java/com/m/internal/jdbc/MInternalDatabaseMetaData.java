/*
 * Stand-in for the server's JDBC driver: the vendor metadata type, a proxy over H2's metadata.
 */
package com.m.internal.jdbc;

import java.sql.DatabaseMetaData;

public interface MInternalDatabaseMetaData extends DatabaseMetaData {

	/** Name of the server character set, e.g. "UTF8" or "MSWIN949". */
	public String getServerCharSet();
}
