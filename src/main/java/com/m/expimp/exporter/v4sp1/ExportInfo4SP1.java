package com.m.expimp.exporter.v4sp1;

import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.AbstractModeFull;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.expimp.exporter.ExportMain;
import com.m.expimp.exporter.v4.ExportInfo4;
import com.m.expimp.exporter.v4.ExportQuery4;
import com.m.expimp.exporter.v4.ModeFull4;
import com.m.expimp.exporter.v4.ModeTable4;
import com.m.msl.logger.MLogger;

/**
 * Export of a 4SP1 server (code 5). Only the mode classes differ from version 4; newer versions
 * change the query and user mode classes through newQuery and newModeUser.
 */
public class ExportInfo4SP1 extends ExportInfo4 {

	public ExportInfo4SP1(ExportMain exportMain) throws Exception {
		super(exportMain);
		MLogger.DEBUG("ExportInfo4SP1");
	}

	protected AbstractExportQuery newQuery() {
		return new ExportQuery4SP1();
	}

	protected AbstractModeUser newModeUser(AbstractExportQuery query) {
		return new ModeUser4SP1(this, exportConn, query);
	}

	protected void exportModeFull() throws Exception {
		AbstractModeFull modeFull = new ModeFull4(this, exportConn, newQuery(), exportParam) {
			protected AbstractModeUser createModeUser() {
				return newModeUser(exportQuery);
			}
		};
		modeFull.start();
	}

	protected void exportModeUser() throws Exception {
		newModeUser(newQuery()).start();
	}

	/**
	 * Table mode appends and binds its own owner and table filters to the index query, so it
	 * takes the version-4 one, which has no placeholders.
	 */
	protected void exportModeTable() throws Exception {
		AbstractModeTable modeTable = new ModeTable4(this, exportConn, new ExportQuery4SP1() {
			public String getSqlIndexes() {
				return new ExportQuery4().getSqlIndexes();
			}
		});
		modeTable.start();
	}
}
