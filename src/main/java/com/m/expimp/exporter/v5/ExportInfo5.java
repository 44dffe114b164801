/*
 * Plugs version 5 classes into the export: the full and user modes inherited from ExportInfo4SP1
 * obtain their query and user mode through newQuery and newModeUser, so overriding those two
 * switches both modes.
 */
package com.m.expimp.exporter.v5;

import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.expimp.exporter.ExportMain;
import com.m.expimp.exporter.v4.ExportQuery4;
import com.m.expimp.exporter.v4.ModeTable4;
import com.m.expimp.exporter.v4sp1.ExportInfo4SP1;
import com.m.msl.logger.MLogger;

/**
 * Export of a version 5 server (code 6).
 */
public class ExportInfo5 extends ExportInfo4SP1 {

	/**
	 * Each constructor logs its name after its parent's, so this logs ExportInfo4SP1 and then
	 * ExportInfo5.
	 */
	public ExportInfo5(ExportMain exportMain) throws Exception {
		super(exportMain);
		MLogger.DEBUG("ExportInfo5");
	}

	protected AbstractExportQuery newQuery() {
		return new ExportQuery5();
	}

	protected AbstractModeUser newModeUser(AbstractExportQuery query) {
		return new ModeUser5(this, exportConn, query);
	}

	/**
	 * Same index query swap as ExportInfo4SP1.exportModeTable.
	 */
	protected void exportModeTable() throws Exception {
		// Keeps every ExportQuery5 query except the index query, taken from ExportQuery4 because
		// ModeTable4 adds its own filters.
		AbstractModeTable modeTable = new ModeTable4(this, exportConn, new ExportQuery5() {
			public String getSqlIndexes() {
				return new ExportQuery4().getSqlIndexes();
			}
		});
		modeTable.start();
	}
}
