package com.m.util.fsc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * What the importer needs to know about the target server's features.
 */
public interface DatabaseMetadata {
	void initialize(Connection conn) throws SQLException;

	/**
	 * True when a direct-path stream takes a partition and the parallel flag.
	 */
	boolean supportsParallelDPL();
}
