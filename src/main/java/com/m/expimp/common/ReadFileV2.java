package com.m.expimp.common;

import java.io.IOException;

/**
 * Reader for files of exporter 5.3 and later. ReadFile already reads the format this code base
 * writes, so nothing differs.
 */
public class ReadFileV2 extends ReadFile
{
	public ReadFileV2(boolean hasBlob, boolean hasClob, boolean hasNclob, boolean hasLong,
			boolean hasLongraw, String dir, String schema, String table, boolean fileNameEncoding,
			long bufSize, boolean gzip, String partition, int fileNo) throws IOException
	{
		super(hasBlob, hasClob, hasNclob, hasLong, hasLongraw, dir, schema, table,
				fileNameEncoding, bufSize, gzip, partition, fileNo);
	}
}
