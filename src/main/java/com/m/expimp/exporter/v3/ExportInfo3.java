/*
 * Writes the export file's control header, server character set and per-table partition layout for
 * this server generation, and starts the export for the chosen mode. writeControlInfo adds the
 * server version to the base header, and setExpCharSet records and traces the server character
 * set. serializeTable appends partition and file counts after the base table data. Each mode
 * method builds the matching ModeFull3, ModeUser3 or ModeTable3 over this object, the shared
 * connection and a new ExportQuery3, then starts it.
 */
package com.m.expimp.exporter.v3;

import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractModeFull;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.expimp.exporter.ExportMain;
import com.m.internal.jdbc.MInternalDatabaseMetaData;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Partition;
import com.m.toolcom.Util;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class ExportInfo3 extends AbstractExportInfo {

	public ExportInfo3(ExportMain em) {
		super(em);
		MLogger.DEBUG("ExportInfo3");
	}

	protected void writeControlInfo() throws IOException, SQLException {
		super.writeControlInfo();

		DatabaseMetaData dmd = this.exportConn.getMainConn().getMetaData();
		// The major version goes into bytes 8..11 and the minor into bytes 12..15 of the shared
		// strBytes buffer, so it must hold at least 16 bytes before the whole buffer is written.
		Util.int2bytes(dmd.getDatabaseMajorVersion(), strBytes, 8, 4);
		Util.int2bytes(dmd.getDatabaseMinorVersion(), strBytes, 12, 4);

		bos.write(strBytes);
	}

	protected void setExpCharSet() throws Exception {
		try {
			// The cast needs the main connection's metadata to be the driver's internal class;
			// otherwise a ClassCastException escapes, because only SQLException is caught here.
			this.expCharSet = ((MInternalDatabaseMetaData) exportConn
					.getMainConn().getMetaData()).getServerCharSet();
		} catch (SQLException e) {
			// SQL failures are rethrown as a plain Exception carrying the vendor error code and
			// message.
			throw new Exception(Messages.getString("ExportInfo3.0")
					+ e.getErrorCode() + ": " + e.getMessage());
		}
		this.exportFile.trace(Messages.getString("ExportInfo3.2")
				+ expCharSet, true);
	}

	/**
	 * Every table ends with a 4-byte partition count, then file counts: the reader takes the data
	 * file names from them. Version-4 servers put two flags before them (writeTableFlags).
	 */
	protected void serializeTable(Table t) throws IOException, UnsupportedEncodingException {
		super.serializeTable(t);
		writeTableFlags(t);

		Partition[] partitions = t.getPartitions();
		int cnt = t.getPartitionCnt();
	    byte[] intBytes = new byte[4];
		Util.int2bytes(cnt, intBytes, 0, 4);
	    bos.write(intBytes);

		// With no partitions, one file count for the whole table follows the count. Otherwise each
		// partition writes its name's byte length, its UTF-16BE name ("P1" gives 4 bytes), then
		// its file count. The array must hold at least getPartitionCnt entries.
		if (null == partitions) {
		    cnt = t.getFileCnt();
		    Util.int2bytes(cnt, intBytes, 0, 4);
		    bos.write(intBytes);
		} else {
			for (int i=0; i<cnt; i++) {
			    // This overwrites the strBytes field that writeControlInfo also uses.
			    strBytes = partitions[i].getPatitionName().getBytes("UTF-16BE");
			    Util.int2bytes(strBytes.length, intBytes, 0, 4);
			    bos.write(intBytes);
			    bos.write(strBytes);
			    
			    int fileCnt = partitions[i].getFileCnt();
			    Util.int2bytes(fileCnt, intBytes, 0, 4);
			    bos.write(intBytes);
		    }
		}
	}

	/**
	 * Empty here: any bytes a subclass writes land between the base table data and the partition
	 * count.
	 */
	protected void writeTableFlags(Table t) throws IOException {
	}

	protected void exportModeFull() throws Exception {
		AbstractModeFull amf = new ModeFull3(this, this.exportConn,
				new ExportQuery3(), this.exportParam);
		amf.start();
	}

	protected void exportModeUser() throws Exception {
		AbstractModeUser amu = new ModeUser3(this, this.exportConn,
				new ExportQuery3());
		amu.start();
	}

	protected void exportModeTable() throws Exception {
		AbstractModeTable amt = new ModeTable3(this, this.exportConn,
				new ExportQuery3());
		amt.start();
	}

}
