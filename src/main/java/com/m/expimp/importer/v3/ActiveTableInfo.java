package com.m.expimp.importer.v3;

import java.util.ArrayList;
import java.util.List;

/**
 * Load state of one table, shared by every thread that loads its data files. Callers synchronise
 * on the object.
 */
public class ActiveTableInfo
{
	public int numOfPartition = 0;

	public int numOfTableFile = 0;

	public List partitionNameList = new ArrayList();

	public List partitionFileCntList = new ArrayList();

	public int[] currPartitionFileCnt = null;

	public int currFileCnt = 0;

	public int currPartitionCnt = 0;

	public int parallelCnt = 0;

	public long importedRowCnt = 0;

	public ActiveTableInfo()
	{
	}
}
