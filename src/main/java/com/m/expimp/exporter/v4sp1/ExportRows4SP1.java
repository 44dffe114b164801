/*
 * Row writer for a table or one partition of it; each constructor forwards its arguments untouched
 * to ExportRows4 and from there to ExportRows3.
 */
package com.m.expimp.exporter.v4sp1;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.v4.ExportRows4;
import com.m.toolcom.Partition;
import com.m.toolcom.dbobject.Table;

import java.sql.Connection;

/**
 * Row writer of server codes 5 and 6; everything is inherited from ExportRows4.
 */
public class ExportRows4SP1 extends ExportRows4 {

	/**
	 * Whole-table form: the connection, the table, the shared thread flags, this thread's slot and
	 * the output targets.
	 */
	public ExportRows4SP1(Connection conn, Table table, boolean[] threadActive,
			int threadIndexInTask, String logFileName, FileManager exportFile,
			ParamManager exportParam) {

		super(conn, table, threadActive, threadIndexInTask, logFileName,
				exportFile, exportParam);
	}

	/**
	 * Same arguments with the partition to export added.
	 */
	public ExportRows4SP1(Connection conn, Table table, boolean[] threadActive,
			int threadIndexInTask, String logFileName, FileManager exportFile,
			ParamManager exportParam, Partition partition) {

		super(conn, table, threadActive, threadIndexInTask, logFileName,
				exportFile, exportParam, partition);
	}
}
