/*
 * Extracts each entry of a zip archive into a directory, creating the directory first and writing
 * every entry through saveEntry, which refuses names that resolve outside it.
 */
package com.m.expimp.importer;

import com.m.toolcom.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The class to unpack data from compressed files
 */

public class ZipImportUnPack extends ImportUnPack
{	
	/* (non-Javadoc)
	 * @see com.m.expimp.importer.ImportUnPack#unPack(java.lang.String, java.lang.String)
	 */
	public void unPack(String source, String temp) throws Exception
	{
		// The archive is closed in finally even if an entry fails; entries already written stay on
		// disk.
		ZipFile zipFile = new ZipFile(source);
		try
		{
			Util.makeDirectory(temp);
			Enumeration en = zipFile.entries();
			while(en.hasMoreElements())
			{
				ZipEntry target = (ZipEntry)en.nextElement();
				saveEntry(temp, target, zipFile.getInputStream(target));
			}
		}
		finally
		{
			zipFile.close();
		}
	}
	
	public void saveEntry(String baseDir, ZipEntry target, InputStream is) throws Exception
	{
		BufferedInputStream bis = new BufferedInputStream(is);
		File file = new File(baseDir + File.separator + target.getName());
		// Reject entries that would be written outside the base directory
		String basePath = new File(baseDir).getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(basePath))
		{
			bis.close();
			throw new Exception("Invalid zip entry: " + target.getName());
		}
		FileOutputStream fos = new FileOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        try
        {
            byte readBuffer[] = new byte[4096];
            int n = 0;
            while ((n = bis.read(readBuffer)) != -1) 
            {
                bos.write(readBuffer, 0, n);
            }
        }
        finally
        {
            // Closing bis also closes the entry's input stream it wraps.
            bis.close();
            bos.close();
        }
	}
}
