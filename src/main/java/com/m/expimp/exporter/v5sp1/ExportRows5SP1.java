/*
 * Row writer for a table or one partition of it; both constructors pass their arguments unchanged
 * up through ExportRows4SP1 and ExportRows4 to ExportRows3.
 */
package com.m.expimp.exporter.v5sp1;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.v4sp1.ExportRows4SP1;
import com.m.toolcom.Partition;
import com.m.toolcom.dbobject.Table;

import java.sql.Connection;

/**
 * Row writer of server codes 7 and 8; everything is inherited from ExportRows4SP1.
 */
public class ExportRows5SP1 extends ExportRows4SP1 {

	/**
	 * Whole-table form: the connection, the table, the shared thread flags, this thread's slot and
	 * the output targets.
	 */
	public ExportRows5SP1(Connection conn, Table table, boolean[] threadActive,
			int threadIndexInTask, String logFileName, FileManager exportFile,
			ParamManager exportParam) {

		super(conn, table, threadActive, threadIndexInTask, logFileName,
				exportFile, exportParam);
	}

	/**
	 * Same arguments with the partition to export added.
	 */
	public ExportRows5SP1(Connection conn, Table table, boolean[] threadActive,
			int threadIndexInTask, String logFileName, FileManager exportFile,
			ParamManager exportParam, Partition partition) {

		super(conn, table, threadActive, threadIndexInTask, logFileName,
				exportFile, exportParam, partition);
	}
}
