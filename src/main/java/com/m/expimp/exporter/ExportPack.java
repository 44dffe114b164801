package com.m.expimp.exporter;

import com.m.expimp.common.FileManager;

import java.util.List;

/**
 * Packs the work directory into the dump file.
 */
public abstract class ExportPack {

	public abstract void pack(String tempDirName, String targetFileName) throws Exception;

	/**
	 * The files of the work directory, which is flat: the main data file and the row files.
	 */
	protected List makeFiles(String dirName) {
		return FileManager.getFiles(dirName);
	}
}
