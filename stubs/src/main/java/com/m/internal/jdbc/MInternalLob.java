/*
 * Stand-in for the server's JDBC driver: the vendor LOB type. Blob and Clob proxies implement it.
 */
package com.m.internal.jdbc;

public interface MInternalLob {

	/** Locator bytes; byte 4 has bit 0x04 set for a temporary LOB. */
	public byte[] getLocator();
}
