/*
 * Row writer for a whole table or for one of its partitions; both constructors hand every argument
 * on unchanged to ExportRows3.
 */
package com.m.expimp.exporter.v4;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.v3.ExportRows3;
import com.m.toolcom.Partition;
import com.m.toolcom.dbobject.Table;

import java.sql.Connection;

/**
 * Row writer of server code 4; everything is inherited from ExportRows3.
 */
public class ExportRows4 extends ExportRows3 {

	/**
	 * Whole-table form, taking the connection, table, shared thread-activity flags, this thread's
	 * slot and the output targets.
	 */
	public ExportRows4(Connection conn, Table table, boolean[] threadActive,
			int threadIndexInTask, String logFileName, FileManager exportFile,
			ParamManager exportParam) {

		super(conn, table, threadActive, threadIndexInTask, logFileName,
				exportFile, exportParam);
	}

	/**
	 * The same arguments plus the partition whose rows are written.
	 */
	public ExportRows4(Connection conn, Table table, boolean[] threadActive,
			int threadIndexInTask, String logFileName, FileManager exportFile,
			ParamManager exportParam, Partition partition) {

		super(conn, table, threadActive, threadIndexInTask, logFileName,
				exportFile, exportParam, partition);
	}
}
