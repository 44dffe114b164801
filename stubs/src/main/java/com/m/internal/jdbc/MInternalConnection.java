/*
 * Stand-in for the server's JDBC driver: the vendor connection type. The stand-in driver hands out
 * a proxy over H2's connection implementing it.
 */
package com.m.internal.jdbc;

import com.m.internal.jdbc.dpl.MInternalDirPathMetaData;
import com.m.internal.jdbc.dpl.MInternalDirPathStream;

import java.sql.Connection;
import java.sql.SQLException;

public interface MInternalConnection extends Connection {

	/** Code of the national character set: 1 ASCII, 2 EUCKR, 3 MSWIN949, 4 UTF8, 5 UTF16, 6 SJIS. */
	public int getServerNCharSet();

	/** A direct-path loader into the table the metadata names, on this connection. */
	public MInternalDirPathStream createDirPathStream(MInternalDirPathMetaData meta) throws SQLException;
}
