/*
 * Checks two things in Column: the type code getType derives from a dictionary type string, and
 * the column definition getDdlStmt renders for a target level. Definitions are built through the
 * TableDdlTest.column helper. Each case asserts the exact text, so a change in spacing or keyword
 * order inside Column breaks these tests.
 */
package com.m.toolcom.dbobject;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Column type codes and the column definitions of table and view DDL.
 */
public class ColumnTest {

	@Test
	public void typeCodesFromDictionaryTypes() {
		// Types and codes are parallel arrays read by the same index, so they must keep equal
		// length and order. Lowercase float maps like NUMBER to 1. A time zone clause changes the
		// code: TIMESTAMP(6) gives 6, WITH TIME ZONE gives 7 and WITH LOCAL TIME ZONE gives 8.
		// BFILE gives 0.
		String[] types = { "NUMBER", "float", "INTEGER", "CHAR", "VARCHAR2", "VARCHAR", "DATE", "RAW", "TIMESTAMP(6)",
				"TIMESTAMP(6) WITH TIME ZONE", "TIMESTAMP(9) WITH LOCAL TIME ZONE", "ROWID", "UROWID", "LONG",
				"LONG RAW", "BLOB", "CLOB", "NCHAR", "NVARCHAR2", "NCLOB", "GEOMETRY", "XMLTYPE", "BINARY_FLOAT",
				"BINARY_DOUBLE", "INTERVAL YEAR(2) TO MONTH", "INTERVAL DAY(2) TO SECOND(6)", "BFILE" };
		int[] codes = { 1, 1, 1, 2, 3, 3, 4, 5, 6, 7, 8, 9, 9, 10, 11, 12, 13, 18, 19, 20, 21, 22, 23, 24, 87, 88, 0 };
		for (int i = 0; i < types.length; i++)
			assertEquals(types[i], codes[i], new Column("\"C\"", types[i], 1).getType());
	}

	/**
	 * Fixes the name "C", nullable N and no default; only type, sizes, semantics and target vary
	 * per case.
	 */
	private static String ddl(String type, int length, int prec, int scale, String semantics, int target) {
		return TableDdlTest.column("\"C\"", type, length, prec, scale, "N", null, semantics).getDdlStmt(target);
	}

	@Test
	public void columnDefinitions() {
		assertEquals("\"C\" NUMBER", ddl("NUMBER", 22, 0, 0, null, 4));
		assertEquals("\"C\" NUMBER(10)", ddl("NUMBER", 22, 10, 0, null, 4));
		assertEquals("\"C\" NUMBER(10,-2)", ddl("NUMBER", 22, 10, -2, null, 4));
		// Precision 0 with a nonzero scale prints an asterisk, so scale 2 gives NUMBER(*,2), while
		// precision 0 with scale 0 prints the bare type.
		assertEquals("\"C\" NUMBER(*,2)", ddl("NUMBER", 22, 0, 2, null, 4));
		assertEquals("\"C\" FLOAT", ddl("FLOAT", 22, 126, 0, null, 4));
		assertEquals("\"C\" FLOAT(24)", ddl("FLOAT", 22, 24, 0, null, 4));
		assertEquals("\"C\" TIMESTAMP(3) WITH TIME ZONE", ddl("TIMESTAMP(3) WITH TIME ZONE", 13, 0, 3, null, 4));
		assertEquals("\"C\" DATE", ddl("DATE", 7, 0, 0, null, 4));
		assertEquals("\"C\" RAW(16)", ddl("RAW", 16, 0, 0, null, 4));
		assertEquals("\"C\" NVARCHAR2(20)", ddl("NVARCHAR2", 20, 0, 0, null, 4));
		// length semantics from target 3 on
		assertEquals("\"C\" VARCHAR2(10 BYTE)", ddl("VARCHAR2", 10, 0, 0, "B", 4));
		assertEquals("\"C\" CHAR(10 CHAR)", ddl("CHAR", 10, 0, 0, "C", 3));
		assertEquals("\"C\" CHAR(10)", ddl("CHAR", 10, 0, 0, "C", 2));

		// SIZE_RATIO scales byte lengths of character columns only
		Column col = TableDdlTest.column("\"C\"", "VARCHAR2", 10, 0, 0, "N", "'x'", "B");
		col.setSizeRatio(3);
		// Worked case: length 10 times ratio 3 gives 30 BYTE, and the default is still appended
		// after the size.
		assertEquals("\"C\" VARCHAR2(30 BYTE) DEFAULT 'x'", col.getDdlStmt(4));
		col = TableDdlTest.column("\"C\"", "RAW", 10, 0, 0, "N", null, null);
		col.setSizeRatio(3);
		assertEquals("\"C\" RAW(10)", col.getDdlStmt(4));

		col = TableDdlTest.column("\"C\"", "VARCHAR2", 10, 0, 0, "N", null, null);
		col.setEncryptionType("AES256");
		col.setSalt("NO");
		assertEquals("\"C\" VARCHAR2(10) ENCRYPT USING 'AES256' NO SALT", col.getDdlStmt(4));

		// view columns carry NOT NULL themselves
		col = TableDdlTest.column("\"C\"", "DATE", 7, 0, 0, "N", "SYSDATE", null);
		col.setIvdNullable(true);
		// With the view nullable flag set, stored nullable N prints NOT NULL after the default;
		// changing it to Y drops the clause.
		assertEquals("\"C\" DATE DEFAULT SYSDATE NOT NULL", col.getDdlStmt(4));
		col.setNullable("Y");
		assertEquals("\"C\" DATE DEFAULT SYSDATE", col.getDdlStmt(4));

		col = TableDdlTest.column("\"C\"", "LONG", 0, 0, 0, "Y", null, null);
		// The LONG to CLOB switch prints CLOB with no length.
		col.setLong2Clob(true);
		assertEquals("\"C\" CLOB", col.getDdlStmt(4));
	}
}
