/*
 * Writes every file listed by makeFiles for the work directory into a ZIP archive at the target
 * path, one entry per file. Entries are named relative to that directory and use DEFLATED at level
 * NO_COMPRESSION, so the data goes through the deflate format without being compressed.
 */
package com.m.expimp.exporter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipExportPack extends ExportPack 
{
	public void pack(String tempDirName, String targetFileName) throws Exception 
	{
		List files = makeFiles(tempDirName);
		
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetFileName)));

		zos.setMethod(ZipOutputStream.DEFLATED);
		zos.setLevel(Deflater.NO_COMPRESSION);
		File cur;
		int limit = files.size();

		try
		{
			if (limit > 0) 
			{
				cur = (File) files.get(0);						

				// The base is the work directory, so entries are the bare file names, as in the TAR.
				String baseDir = tempDirName.endsWith(File.separator) ? tempDirName
						: tempDirName + File.separator;
				
				append(zos, baseDir, cur);

				for (int i = 1; i < limit; i++) 
				{
					cur = (File) files.get(i);				
					append(zos, baseDir, cur);
				}
			}
		}
		finally
		{
			// Closing the stream writes the ZIP directory, even when an entry fails, and also
			// closes the target file.
			zos.close();
		}
	}

	public void append(ZipOutputStream zos, String baseDir, File source)
			throws Exception {
		
		// Each source is opened per entry and closed in finally, so a failed copy does not leave
		// it open.
		FileInputStream fis = new FileInputStream(source);
		BufferedInputStream bis = new BufferedInputStream(fis);
		
		try
		{
			// The path must start with baseDir. For example, "/tmp/exp/a.dat" with base
			// "/tmp/exp/" gives entry "a.dat".
			ZipEntry zipEntry = new ZipEntry(source.toString().substring(baseDir.length()));

			zos.putNextEntry(zipEntry);

			byte[] readBuffer = new byte[4096];
			int nRead;

			// Copies in chunks of up to 4096 bytes until read returns -1 at end of file.
			while ((nRead = bis.read(readBuffer)) != -1) 
			{
				zos.write(readBuffer, 0, nRead);
			}
		}
		finally
		{
			bis.close();
		}
	}
}
