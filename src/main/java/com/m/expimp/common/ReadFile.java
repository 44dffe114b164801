package com.m.expimp.common;

import com.m.toolcom.Util;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads one row data file of a table and its side files, in the format AbstractExportRows writes:
 * per row and column a length (Utils format, 0xFF = NULL) followed by the value bytes, or for LOB,
 * LONG and LONG RAW columns only the length, with the value in the side file.
 */
public class ReadFile
{
	public static final int BLOB = 0;
	public static final int CLOB = 1;
	public static final int NCLOB = 2;
	public static final int LONG = 3;
	public static final int LONGRAW = 4;

	private static final String[] SUFFIX = { ".BLOB", ".CLOB", ".NCLOB", ".LONG", ".LONGRAW" };

	protected InputStream isTable;
	protected InputStream[] isSide = new InputStream[SUFFIX.length];
	protected String fileName;

	public ReadFile(boolean hasBlob, boolean hasClob, boolean hasNclob, boolean hasLong,
			boolean hasLongraw, String dir, String schema, String table, boolean fileNameEncoding,
			long bufSize, boolean gzip, String partition, int fileNo) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		sb.append(dir).append("/").append(encodeName(schema, fileNameEncoding));
		sb.append(".").append(encodeName(table, fileNameEncoding));
		if (partition != null)
		{
			sb.append(".").append(encodeName(partition, fileNameEncoding));
		}
		sb.append(".").append(fileNo);
		fileName = sb.toString();

		// The side files are read in small pieces, so only the main file gets the IO_BUF_SIZE buffer.
		isTable = open(fileName, (int) Math.min(bufSize, Integer.MAX_VALUE), gzip);
		boolean[] has = { hasBlob, hasClob, hasNclob, hasLong, hasLongraw };
		for (int i = 0; i < has.length; i++)
		{
			if (has[i])
			{
				isSide[i] = open(fileName + SUFFIX[i], Constant.MIN_STREAM_SIZE, gzip);
			}
		}
	}

	private static String encodeName(String name, boolean fileNameEncoding) throws IOException
	{
		name = name.replaceAll("\"", "");
		if (fileNameEncoding)
		{
			return Util.toHexaString(name, "UTF-16BE");
		}
		return name;
	}

	private static InputStream open(String name, int bufSize, boolean gzip) throws IOException
	{
		InputStream is = new FileInputStream(name);
		if (gzip)
		{
			is = new GZIPInputStream(is, Constant.MIN_STREAM_SIZE);
		}
		return new BufferedInputStream(is, bufSize);
	}

	public String getFileName()
	{
		return fileName;
	}

	/**
	 * Reads the next length from the main file: -1 (Utils.NULL_VALUE) for NULL. The end of the
	 * file before the length throws EOFException.
	 */
	public long readLength() throws IOException
	{
		return Utils.bytes2Long(isTable);
	}

	/**
	 * Reads len value bytes from the main file into a new array.
	 */
	public byte[] readBytes(int len) throws IOException
	{
		byte[] data = new byte[len];
		readFully(isTable, data, len);
		return data;
	}

	/**
	 * Reads len bytes of the side file of the given kind (BLOB ... LONGRAW).
	 */
	public byte[] readSide(int kind, int len) throws IOException
	{
		byte[] data = new byte[len];
		readFully(isSide[kind], data, len);
		return data;
	}

	/**
	 * Reads chars UTF-16BE characters of a CLOB, NCLOB or LONG side file.
	 */
	public String readSideString(int kind, int chars) throws IOException
	{
		return new String(readSide(kind, chars * 2), "UTF-16BE");
	}

	/**
	 * The next len bytes of a side file as a stream. It must be read to its end before the next
	 * value of that file is read.
	 */
	public InputStream getSideStream(int kind, long len)
	{
		return new PartInputStream(isSide[kind], len);
	}

	private void readFully(InputStream is, byte[] data, int len) throws IOException
	{
		int off = 0;
		while (off < len)
		{
			int n = is.read(data, off, len - off);
			if (n < 0)
			{
				throw new EOFException(fileName);
			}
			off += n;
		}
	}

	/**
	 * Closes every file; a second call does nothing.
	 */
	public void close() throws IOException
	{
		if (isTable != null)
		{
			isTable.close();
			isTable = null;
		}
		for (int i = 0; i < isSide.length; i++)
		{
			if (isSide[i] != null)
			{
				isSide[i].close();
				isSide[i] = null;
			}
		}
	}

	/**
	 * A window of a side file; close() skips what is left of it.
	 */
	private class PartInputStream extends InputStream
	{
		private InputStream is;
		private long remaining;

		PartInputStream(InputStream is, long len)
		{
			this.is = is;
			this.remaining = len;
		}

		public int read() throws IOException
		{
			if (remaining <= 0)
			{
				return -1;
			}
			int b = is.read();
			if (b < 0)
			{
				throw new EOFException(fileName);
			}
			remaining--;
			return b;
		}

		public int read(byte[] b, int off, int len) throws IOException
		{
			if (remaining <= 0)
			{
				return -1;
			}
			int n = is.read(b, off, (int) Math.min(len, remaining));
			if (n < 0)
			{
				throw new EOFException(fileName);
			}
			remaining -= n;
			return n;
		}

		public void close() throws IOException
		{
			byte[] buf = new byte[Constant.STREAM_BUF_SIZE];
			while (read(buf, 0, buf.length) > 0)
			{
			}
		}
	}
}
