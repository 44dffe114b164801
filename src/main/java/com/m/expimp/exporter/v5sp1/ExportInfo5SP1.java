package com.m.expimp.exporter.v5sp1;

import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.expimp.exporter.ExportMain;
import com.m.expimp.exporter.v5.ExportInfo5;
import com.m.msl.logger.MLogger;

/**
 * Export of a 5SP1 or 6 server (codes 7 and 8). Query and table mode are those of ExportInfo5;
 * there is no newer query than ExportQuery5.
 */
public class ExportInfo5SP1 extends ExportInfo5 {

	public ExportInfo5SP1(ExportMain exportMain) throws Exception {
		super(exportMain);
		MLogger.DEBUG("ExportInfo5SP1");
	}

	protected AbstractModeUser newModeUser(AbstractExportQuery query) {
		return new ModeUser5SP1(this, exportConn, query);
	}
}
