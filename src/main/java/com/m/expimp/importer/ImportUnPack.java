package com.m.expimp.importer;

/**
 * Unpacks an export file into the work directory.
 */
public abstract class ImportUnPack
{
	public abstract void unPack(String source, String tempDir) throws Exception;
}
