/*
 * Streams one table's large column values (BLOB, CLOB, NCLOB, LONG, LONG RAW) into separate output
 * streams, writing each value's length, or a null marker, into the table stream. BLOB and CLOB
 * lengths come from the LOB and are written before the data. LONG and LONG RAW lengths are counted
 * while reading and written afterwards. controlException decides which SQL errors stop the export
 * and which are only logged.
 */
package com.m.expimp.exporter.v3;

import com.m.expimp.common.Constant;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.Utils;
import com.m.expimp.exporter.AbstractExportRows;
import com.m.internal.jdbc.MInternalLob;
import com.m.internal.jdbc.MInternalResultSet;
import com.m.internal.jdbc.MInternalResultSetBase;
import com.m.toolcom.Partition;
import com.m.toolcom.dbobject.Table;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;

public class ExportRows3 extends AbstractExportRows {

	public ExportRows3(Connection conn, Table table, boolean[] threadActive,
			int threadIndexInTask, String logFileName, FileManager exportFile,
			ParamManager exportParam) {

		super(conn, table, threadActive, threadIndexInTask, logFileName,
				exportFile, exportParam);
	}

	public ExportRows3(Connection conn, Table table, boolean[] threadActive,
			int threadIndexInTask, String logFileName, FileManager exportFile,
			ParamManager exportParam, Partition partition) {

		super(conn, table, threadActive, threadIndexInTask, logFileName,
				exportFile, exportParam, partition);
	}

	/**
	 * Encodes LONG character chunks to bytes, two bytes per character.
	 */
	private Charset utf16BECharset = Charset.forName("UTF-16BE");

	protected void exportBlob(int idx) throws SQLException, IOException {

		Blob blob = this.rs.getBlob(idx);
		// A null LOB writes only the null marker. An empty one writes length 0 and no data, so
		// nothing reaches the BLOB stream.
		if (blob == null) {
			Utils.writeNullValue(this.bosTable);
			return;
		}
		long blobLen = blob.length();
		Utils.writeLongLength(this.bosTable, blobLen, this.lengthBytes);
		if (blobLen == 0) {
			return;
		}

		InputStream is = blob.getBinaryStream();
		BufferedInputStream bis = new BufferedInputStream(is);

		byte[] barr = new byte[Constant.STREAM_BUF_SIZE];
		int byteRead;
		try {
			while ((byteRead = bis.read(barr)) != -1) {
				this.bosBlob.write(barr, 0, byteRead); // write blob data
			}
		} finally {
			// Runs even when the read fails. Only temporary LOBs are freed, and the cast needs the
			// driver's internal LOB type.
			if (isTemporaryLob((MInternalLob) blob)) {
				blob.free();
			}
			bis.close();
		}
	}

	protected void exportClob(int idx) throws SQLException, IOException {

		Clob clob = this.rs.getClob(idx);
		if (clob == null) {
			Utils.writeNullValue(this.bosTable);
			return;
		}
		long clobLen = clob.length();
		// The length is Clob.length(), a count of characters, not bytes.
		Utils.writeLongLength(this.bosTable, clobLen, this.lengthBytes);
		if (clobLen == 0) {
			return;
		}

		// Half the byte buffer size in characters, so each chunk is at most STREAM_BUF_SIZE bytes
		// once it is two bytes per character.
		char[] holder = new char[Constant.STREAM_BUF_SIZE / 2];
		int charsRead;

		BufferedReader br = new BufferedReader(clob.getCharacterStream());
		while ((charsRead = br.read(holder)) != -1) {
			// When gzip packing is on, characters are turned into raw bytes, 2 per character: a
			// read of 10 chars writes 20 bytes. Otherwise they go through the character writer.
			if (this.exportParam.isGzipPack()) {
				this.bosClob.write(this.convertToBytes(holder), 0, charsRead * 2); // clob data
			} else {
				this.bwClob.write(holder, 0, charsRead); // clob data
			}
		}
		br.close();
	}

	protected void exportNClob(int idx) throws SQLException, IOException {

		// NCLOB values are read through getClob and use the same layout as CLOB, but go to the
		// separate NCLOB streams.
		Clob clob = this.rs.getClob(idx);
		if (clob == null) {
			Utils.writeNullValue(this.bosTable);
			return;
		}
		long clobLen = clob.length();
		Utils.writeLongLength(this.bosTable, clobLen, this.lengthBytes);
		if (clobLen == 0) {
			return;
		}

		char[] holder = new char[Constant.STREAM_BUF_SIZE / 2];
		int charsRead;

		BufferedReader br = new BufferedReader(clob.getCharacterStream());
		while ((charsRead = br.read(holder)) != -1) {
			if (this.exportParam.isGzipPack()) {
				this.m_bosNClob.write(this.convertToBytes(holder), 0, charsRead * 2); // nclob data
			} else {
				this.m_bwNClob.write(holder, 0, charsRead); // nclob data
			}
		}
		br.close();
	}

	protected void exportLong(int idx) throws SQLException, IOException {

		// This stream only detects SQL NULL; the value itself is read again as characters below.
		InputStream is = ((MInternalResultSet) rs).getLongByteStream(idx);
		if (is == null) {
			Utils.writeNullValue(this.bosTable);
			return;
		}

		long totalRead = 0;
		int charsRead;
		byte[] barr;
		char[] carr = new char[Constant.STREAM_BUF_SIZE / 2];

		BufferedReader br = new BufferedReader(rs.getCharacterStream(idx));
		while ((charsRead = br.read(carr)) != -1) {

			// UTF-16BE encoding, so a chunk of 100 chars becomes 200 bytes.
			barr = this.utf16BECharset.encode(CharBuffer.wrap(carr, 0, charsRead))
					.array();

			this.bosLong.write(barr, 0, barr.length); // write long data

			totalRead += charsRead;
		}
		br.close();

		// The length follows the data and counts characters: three reads of 100 chars record 300
		// while 600 bytes went to the LONG stream.
		Utils.writeLongLength(this.bosTable, totalRead, this.lengthBytes);
	}

	protected void exportLongraw(int idx) throws SQLException, IOException {

		// The byte total is an int and is written with writeLength, after the data, unlike the
		// long-length prefix used for LOBs.
		int totalRead = 0;
		InputStream is = ((MInternalResultSetBase) rs).getLongByteStream(idx);
		if (is == null) {
			Utils.writeNullValue(this.bosTable);
			return;
		}

		BufferedInputStream bis = new BufferedInputStream(is);
		byte[] barr = new byte[Constant.STREAM_BUF_SIZE];
		int byteRead;
		while ((byteRead = bis.read(barr)) != -1) {
			this.bosLongraw.write(barr, 0, byteRead); // write longraw data

			totalRead += byteRead;
		}

		Utils.writeLength(this.bosTable, totalRead, this.lengthBytes);

		bis.close();
	}

	protected void controlException(SQLException e) throws SQLException {

		// errors in the -90409..-90405 range are rethrown, others are only logged
		if ((e.getErrorCode() < Constant.ERROR3_JDBC_COMM_IO_CLOSE) || (e.getErrorCode() > Constant.ERROR3_JDBC_COMM_IO_READ)) {

			// Logs the table as schema.name with the error code and message, then returns
			// normally.
			this.exportFile.trace(Messages.getString("ExportRows3.0")
					+ table.getSchemaName() + "." + table.getName() + ")\n"
					+ Messages.getString("ExportRows3.1")
					+ e.getErrorCode() + ": " + e.getMessage(), true);
		} else {
			throw e;
		}
	}

}
