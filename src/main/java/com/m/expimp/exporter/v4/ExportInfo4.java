package com.m.expimp.exporter.v4;

import com.m.expimp.exporter.AbstractModeFull;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.expimp.exporter.ExportMain;
import com.m.expimp.exporter.v3.ExportInfo3;
import com.m.expimp.importer.converter.Charset;
import com.m.internal.jdbc.MInternalConnection;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Partition;
import com.m.toolcom.Util;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ExportInfo4 extends ExportInfo3 {

	/**
	 * Takes serverVersion from the connected server after the parent constructor has run, so this
	 * is the value left in place.
	 */
	public ExportInfo4(ExportMain exportMain) throws Exception {
		super(exportMain);
		MLogger.DEBUG("ExportInfo4");
		
		/*
		 * Obtain the actual server version
		 */
		this.serverVersion = exportMain.getRealServerVer();
	}
	
	/**
	 * Appends the version-4 fields after the parent's table header in a fixed order the reader
	 * must follow: 2-byte gzip flag (1 or 0), 2-byte subpartition flag, 4-byte partition count,
	 * then file counts.
	 */
	protected void serializeTable(Table t) throws IOException,UnsupportedEncodingException {
		super.serializeTable(t);

		byte[] buf = new byte[2];
    	int pgzip = exportParam.isGzipPack() ? 1 : 0;
    	Util.int2bytes(pgzip, buf, 0, 2);
		bos.write(buf);

		int bSubPart = 0;
		if (t.isIvdSubPartition())
			bSubPart = 1;
		Util.int2bytes(bSubPart, buf, 0, 2);
		bos.write(buf);

		Partition[] partition = t.getPartitions();
		int cnt = t.getPartitionCnt();
	    byte[] buf2 = new byte[4];
		Util.int2bytes(cnt, buf2, 0, 4);
	    bos.write(buf2);

		// With no partition array, a single 4-byte file count follows. Otherwise each partition
		// writes its name length, its UTF-16BE name bytes and its file count. For example, "P1"
		// encodes to 4 bytes, so its length field holds 4.
		if (null == partition) {
		    cnt = t.getFileCnt();
		    Util.int2bytes(cnt, buf2, 0, 4);
		    bos.write(buf2);
		} else {
			for (int i=0; i<cnt; i++) {
			    strBytes = partition[i].getPatitionName().getBytes("UTF-16BE");
			    Util.int2bytes(strBytes.length, buf2, 0, 4);
			    bos.write(buf2);
			    bos.write(strBytes);
			    
			    int fileCnt = partition[i].getFileCnt();
			    Util.int2bytes(fileCnt, buf2, 0, 4);
			    bos.write(buf2);
		    }
		}
	}
	protected void exportModeFull() throws Exception {
    	AbstractModeFull modeFull;
    	modeFull = new ModeFull4(this, exportConn, new ExportQuery4(), exportParam);
        
    	modeFull.start();
	}
	
	protected void exportModeUser() throws Exception {
	    AbstractModeUser modeUser;
	    modeUser = new ModeUser4(this, exportConn, new ExportQuery4());
	    
		modeUser.start();
	}
	protected void exportModeTable() throws Exception {
	    
		AbstractModeTable modeTable;
		modeTable = new ModeTable4(this, exportConn, new ExportQuery4());
	    
		modeTable.start();
	}
	
	protected void setExpCharSet() throws Exception{
		super.setExpCharSet();
		setExpNationalCharSet();
	}
	
    /**
     * Stores the server's national character set code in expNCharCode and traces its name. It runs
     * after the base character set is set.
     */
    protected void setExpNationalCharSet() throws Exception {
        MInternalConnection sqlConn = (MInternalConnection) exportConn.getMainConn();
        int cs = sqlConn.getServerNCharSet();
        expNCharCode = cs;
        String charsetName = Charset.getName(cs);
        exportFile.trace(Messages.getString("ExportInfo4.0") + charsetName, true);
    }
}
