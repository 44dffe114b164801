/*
 * Packs every file listed by makeFiles for the work directory into a USTAR tar archive at the
 * target path. Each entry is named relative to that directory, and the archive's progress messages
 * are printed to standard output.
 */
package com.m.expimp.exporter;

import com.ice.tar.TarArchive;
import com.ice.tar.TarEntry;
import com.ice.tar.TarProgressDisplay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class TarExportPack extends ExportPack implements TarProgressDisplay
{
	private TarArchive archive;
	private String baseDir;
	
	public void pack(String tempDirName, String targetFileName) throws Exception
	{
		List files = makeFiles(tempDirName);
		
		OutputStream outStream = new FileOutputStream(targetFileName);
		
		// The block size is 20 * 1024 = 20480 bytes.
		archive = new TarArchive(outStream, 20 * 1024);
		archive.setTarProgressDisplay(this);
		
		File curFile = null;
		int limit = files.size();	
		
		// The trailing separator makes the prefix cut in appendEntry remove the directory fully,
		// so "/tmp/exp/a.dat" with base "/tmp/exp/" becomes "a.dat".
		if (!tempDirName.endsWith(File.separator))	
		{
			tempDirName += File.separator;
		} 
		try
		{
			if (limit > 0)
			{
				curFile = (File) files.get(0);
				
				appendEntry(tempDirName, curFile);
				
				for (int i =1; i < limit; i++)
				{
					curFile = (File) files.get(i);			
					appendEntry(tempDirName, curFile);
				}
			}
		}
		finally
		{
			// Also on a failed entry, so the archive and its file stream are closed.
			if (archive != null)
			{
				archive.closeArchive();
			}
		}
	}
	
	public void appendEntry(String baseDir, File file) throws IOException
	{				
			TarEntry entry = new TarEntry(file);
			// Each file path must start with baseDir. Otherwise the substring produces a wrong
			// name or throws.
			entry.setName(file.toString().substring(baseDir.length()));
			
			entry.setUSTarFormat();
		
			
			archive.writeEntry(entry, false);
	}
	
	public void showTarProgressMessage(String msg)
	{
		System.out.println(msg);
	}

}
