package com.m.util.fsc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Type 0 = server code 2 or 3, 2 = server 4 or 4SP1, 1 = server 5 and newer (ImportMain.setServerInfo).
 * Only the newest servers take parallel direct-path loads.
 */
public class DatabaseMetadataFactory {
	private DatabaseMetadataFactory() {
	}

	public static DatabaseMetadata createDatabaseMetadata(int type) {
		return new ServerMetadata(type == 1);
	}

	private static class ServerMetadata implements DatabaseMetadata {
		private boolean parallelDPL;

		ServerMetadata(boolean parallelDPL) {
			this.parallelDPL = parallelDPL;
		}

		public void initialize(Connection conn) throws SQLException {
		}

		public boolean supportsParallelDPL() {
			return parallelDPL;
		}
	}
}
