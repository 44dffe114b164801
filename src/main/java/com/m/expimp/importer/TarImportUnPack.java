/*
 * Extracts each file entry of a tar archive into a temp directory, which it creates first,
 * skipping directory entries and rejecting any entry whose resolved path leaves that directory.
 */
package com.m.expimp.importer;

import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;
import com.m.toolcom.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Unpacks a tar file written by TarExportPack.
 */
public class TarImportUnPack extends ImportUnPack
{
	public void unPack(String source, String temp) throws Exception
	{
		// Same block size as TarExportPack.
		TarInputStream tis = new TarInputStream(new FileInputStream(source), 20 * 1024);
		try
		{
			Util.makeDirectory(temp);
			// The trailing separator makes the prefix check match whole directory names, so a
			// sibling such as temp2 does not pass for temp.
			String basePath = new File(temp).getCanonicalPath() + File.separator;
			TarEntry entry;
			while ((entry = tis.getNextEntry()) != null)
			{
				if (entry.isDirectory())
				{
					continue;
				}
				File file = new File(temp + File.separator + entry.getName());
				// Reject entries that would be written outside the base directory
				if (!file.getCanonicalPath().startsWith(basePath))
				{
					throw new Exception("Invalid tar entry: " + entry.getName());
				}
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				try
				{
					// Copies only the current entry's bytes.
					tis.copyEntryContents(bos);
				}
				finally
				{
					bos.close();
				}
			}
		}
		finally
		{
			// Closes the archive whether extraction finished or an entry was rejected.
			tis.close();
		}
	}
}
