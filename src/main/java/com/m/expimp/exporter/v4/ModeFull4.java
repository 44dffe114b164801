package com.m.expimp.exporter.v4;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.expimp.exporter.v3.ModeFull3;

/**
 * Full mode of version 4: schema objects go through ModeUser4, which adds LOB properties, index
 * expressions and subpartitions.
 */
public class ModeFull4 extends ModeFull3 {

	public ModeFull4(AbstractExportInfo exportInfo, ConnManager exportConn,
			AbstractExportQuery exportQuery, ParamManager exportParam) {
		super(exportInfo, exportConn, exportQuery, exportParam);
	}

	protected AbstractModeUser createModeUser() {
		return new ModeUser4(this.exportInfo, this.exportConn, this.exportQuery);
	}
}
