package com.m.expimp.exporter.v5sp1;

import com.m.expimp.exporter.AbstractModeFull;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.expimp.exporter.ExportMain;
import com.m.expimp.exporter.v4.ModeFull4;
import com.m.expimp.exporter.v5.ExportInfo5;
import com.m.expimp.exporter.v5.ExportQuery5;
import com.m.msl.logger.MLogger;

/**
 * Export of a 5SP1 or 6 server (codes 7 and 8). Table mode is that of ExportInfo5; there is no
 * newer query than ExportQuery5.
 */
public class ExportInfo5SP1 extends ExportInfo5 {

	public ExportInfo5SP1(ExportMain exportMain) throws Exception {
		super(exportMain);
		MLogger.DEBUG("ExportInfo5SP1");
	}

	protected void exportModeFull() throws Exception {
		AbstractModeFull modeFull = new ModeFull4(this, exportConn, new ExportQuery5(), exportParam) {
			protected AbstractModeUser createModeUser() {
				return new ModeUser5SP1(exportInfo, exportConn, exportQuery);
			}
		};
		modeFull.start();
	}

	protected void exportModeUser() throws Exception {
		AbstractModeUser modeUser = new ModeUser5SP1(this, exportConn, new ExportQuery5());
		modeUser.start();
	}
}
