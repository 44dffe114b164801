/*
 * Version-4 exporter built on the version-3 one. It records the server's real version and writes a
 * gzip flag and a subpartition flag for each table. Each export mode (full, user, table) goes to
 * its version-4 mode class with a new ExportQuery4. Character-set setup is extended so that the
 * national character set is read after the parent's character set.
 */
package com.m.expimp.exporter.v4;

import com.m.expimp.exporter.AbstractModeFull;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.expimp.exporter.ExportMain;
import com.m.expimp.exporter.v3.ExportInfo3;
import com.m.expimp.importer.converter.Charset;
import com.m.internal.jdbc.MInternalConnection;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Util;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;

public class ExportInfo4 extends ExportInfo3 {

	public ExportInfo4(ExportMain exportMain) throws Exception {
		super(exportMain);
		MLogger.DEBUG("ExportInfo4");
		
		/*
		 * Obtain the actual server version
		 */
		this.serverVersion = exportMain.getRealServerVer();
	}
	
	/**
	 * Adds the version-4 fields after the parent's table header, before the partition part the
	 * parent writes: 2-byte gzip flag (1 or 0), then 2-byte subpartition flag.
	 */
	protected void writeTableFlags(Table t) throws IOException {
		byte[] buf = new byte[2];
    	int pgzip = exportParam.isGzipPack() ? 1 : 0;
    	Util.int2bytes(pgzip, buf, 0, 2);
		bos.write(buf);

		int bSubPart = 0;
		if (t.isIvdSubPartition())
			bSubPart = 1;
		// The same two-byte buffer is reused for the subpartition flag once the gzip flag has
		// already been written out.
		Util.int2bytes(bSubPart, buf, 0, 2);
		bos.write(buf);
	}
	protected void exportModeFull() throws Exception {
    	// Each mode gets its own ExportQuery4 so the version-4 catalog SQL is used; only full mode
    	// also receives exportParam.
    	AbstractModeFull modeFull = new ModeFull4(this, exportConn, new ExportQuery4(), exportParam);
        
    	modeFull.start();
	}
	
	protected void exportModeUser() throws Exception {
	    AbstractModeUser modeUser = new ModeUser4(this, exportConn, new ExportQuery4());
	    
		modeUser.start();
	}
	protected void exportModeTable() throws Exception {
	    
		AbstractModeTable modeTable = new ModeTable4(this, exportConn, new ExportQuery4());
	    
		modeTable.start();
	}
	
	protected void setExpCharSet() throws Exception{
		// The parent's character set is set first, then the national one, so both codes are known
		// before any data is exported.
		super.setExpCharSet();
		setExpNationalCharSet();
	}
	
    protected void setExpNationalCharSet() throws Exception {
        MInternalConnection sqlConn = (MInternalConnection) exportConn.getMainConn();
        // Only the numeric code is kept in expNCharCode; the name from Charset.getName is used
        // just for the trace message.
        int cs = sqlConn.getServerNCharSet();
        expNCharCode = cs;
        String charsetName = Charset.getName(cs);
        exportFile.trace(Messages.getString("ExportInfo4.0") + charsetName, true);
    }
}
