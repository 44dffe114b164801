/*
 * Checks the text a Table builds from its columns, physical attributes, partitions and comments:
 * CREATE TABLE statements, COMMENT ON statements, and the ordered SELECT and INSERT texts used to
 * move rows. Two helpers fill a Column and a two-column Table with fixed values. Each test changes
 * a few setters on that base and compares exact strings. The last argument of getDdlStmt picks a
 * target generation, and the partition test shows which clauses each lower generation leaves out.
 */
package com.m.toolcom.dbobject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.m.toolcom.LobColProp;
import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.SubPartition;

/**
 * Table DDL, comments and row layout for tables filled as the user and table mode classes fill
 * them.
 */
public class TableDdlTest {

	/** A column as AbstractModeUser.setTableColumn builds it. */
	static Column column(String name, String type, int length, int prec, int scale, String nullable, String def,
			String semantics) {
		// Every Ivd flag except nullable is set, so the expected column text carries the default,
		// length, precision and scale but no NULL or NOT NULL.
		Column col = new Column(null, null, name, type, 1, 4);
		col.setDefaultExp(def);
		col.setIvdDefault(true);
		col.setLength(length);
		col.setIvdLength(true);
		col.setPrec(prec);
		col.setIvdPrec(true);
		col.setScale(scale);
		col.setIvdScale(true);
		col.setNullable(nullable);
		col.setIvdNullable(false);
		col.setLong2Clob(false);
		col.setSizeRatio(1);
		col.setTableName("\"T\"");
		col.setEncryptionType(null);
		col.setSalt(null);
		// A semantics of "C" gives "(40 CHAR)" for the NAME column in COLS; null gives the length
		// alone.
		col.setCharSemantics(semantics);
		return col;
	}

	/** A table as ModeUser4SP1 / ModeUser5 build it, with two columns. */
	private static Table table(int property) {
		Table table = new Table("\"S\"", "\"T\"", 1);
		table.setIvdOwner(false);
		table.setTsName("\"USR\"");
		table.setIvdTsName(true);
		table.setProperty(property);
		table.setIvdProperty(true);
		PhysAttr physAttr = new PhysAttr(1);
		physAttr.setIniTrans(2);
		physAttr.setIvdIniTrans(true);
		physAttr.setPctFree(10);
		physAttr.setIvdPctFree(true);
		physAttr.setLogging(false);
		physAttr.setIvdLogging(true);
		table.setPhysAttr(physAttr);
		table.setIvdPhysAttr(true);
		table.setDop(1);
		// ID, with length 22, precision 10 and scale 0, is expected as NUMBER(10). The NAME
		// default "'n/a' \n" is expected as DEFAULT 'n/a', so its trailing blank and newline are
		// not written.
		table.setColumns(new Column[] { column("\"ID\"", "NUMBER", 22, 10, 0, "N", null, null),
				column("\"NAME\"", "VARCHAR2", 40, 0, 0, "Y", "'n/a' \n", "C") });
		table.setIvdColList(true);
		return table;
	}

	/**
	 * This is the column list both base columns produce, with one tab-indented line per column.
	 * The NAME line carries no CHAR in target generations below 3.
	 */
	private static final String COLS = " (\n\t\"ID\" NUMBER(10),\n\t\"NAME\" VARCHAR2(40 CHAR) DEFAULT 'n/a'\n)";

	@Test
	public void plainTableWithComments() {
		Table table = table(0);
		assertFalse(table.hasComments());
		table.setComment("it's");
		table.setIvdComment(true);
		table.getColumns()[1].setComment("a name");
		table.getColumns()[1].setIvdComment(true);

		// NOT NULL travels as a constraint, so the column list carries none.
		assertEquals("CREATE TABLE \"T\"" + COLS + " PCTFREE 10 INITRANS 2 NOLOGGING TABLESPACE \"USR\"",
				table.getDdlStmt(true, 1, 4));
		// The one-argument overload gives the same text as arguments 1 and 4.
		assertEquals(table.getDdlStmt(true, 1, 4), table.getDdlStmt(true));
		assertTrue(table.hasComments());
		// The quote in it's is doubled inside the literal.
		assertArrayEquals(new String[] { "COMMENT ON TABLE \"T\" IS 'it''s'",
				"COMMENT ON COLUMN \"T\".\"NAME\" IS 'a name'" }, table.getCommentStmt());
		assertEquals(12, table.getDbObjType());
		assertEquals("\"S\"", table.getUserInfo());
		assertEquals("\"S\".\"T\"", table.getTableInfo());

		// a column comment alone also counts
		table.setIvdComment(false);
		assertTrue(table.hasComments());
		assertEquals(1, table.getCommentStmt().length);

		// owner written when asked; a null tablespace ('"'||null||'"') is left out
		table.setIvdOwner(true);
		// An empty quoted tablespace name drops the TABLESPACE clause, while the owner prefix now
		// appears.
		table.setTsName("\"\"");
		assertEquals("CREATE TABLE \"S\".\"T\"" + COLS + " PCTFREE 10 INITRANS 2 NOLOGGING",
				table.getDdlStmt(true, 1, 4));
	}

	@Test
	public void temporaryTableTakesNoStorageClauses() {
		// Property 1 gives DELETE ROWS and property 2 gives PRESERVE ROWS. PCTFREE, INITRANS and
		// TABLESPACE, set by table(), are not written for either.
		assertEquals("CREATE GLOBAL TEMPORARY TABLE \"T\"" + COLS + " ON COMMIT DELETE ROWS",
				table(1).getDdlStmt(true, 1, 4));
		assertEquals("CREATE GLOBAL TEMPORARY TABLE \"T\"" + COLS + " ON COMMIT PRESERVE ROWS",
				table(2).getDdlStmt(true, 1, 4));
	}

	@Test
	public void externalTable() {
		Table table = table(0);
		table.setDirName("EXT_DIR");
		table.setAccessParam("records delimited by newline");
		// The quote in the location is doubled in the LOCATION literal, just as in comments.
		table.setLocation("emp's.csv");
		table.setIvdExternal(true);
		assertTrue(table.isIvdExternal());
		assertEquals("CREATE TABLE \"T\"" + COLS + " ORGANIZATION EXTERNAL (DEFAULT DIRECTORY \"EXT_DIR\""
				+ " ACCESS PARAMETERS (records delimited by newline) LOCATION ('emp''s.csv'))",
				table.getDdlStmt(true, 1, 4));
	}

	/** Partitions as ModeTable4.setTablePartition builds them, the second with subpartitions. */
	private static Table partitionedTable() {
		Table table = table(0);
		String[] keys = { "\"ID\"" };
		Partition p1 = new Partition(keys, "RANGE", "\"P1\"", "100", "2", "10", "\"USR\"");
		Partition p2 = new Partition(keys, "RANGE", "\"P2\"", "MAXVALUE", "2", "10", "\"USR\"");
		SubPartition s1 = new SubPartition("LIST", "\"S1\"", "'A'", "2", "20", "\"USR\"", "\"NAME\"");
		SubPartition s2 = new SubPartition("LIST", "\"S2\"", "DEFAULT", "2", "10", "\"TS2\"", "\"NAME\"");
		// attributes equal to the partition's are cleared by the caller
		s1.setIniTrans(null);
		s1.setTableSpaceName(null);
		s2.setIniTrans(null);
		s2.setPctFree(null);
		p2.setSubPartition(new SubPartition[] { s1, s2 });
		table.setPartition(new Partition[] { p1, p2 });
		table.setIvdPartition(true);
		table.setLobColprop(new LobColProp[] { new LobColProp("\"DOC\"", true, "\"SEG\"", "\"LOBS\"") });
		table.setIvdColProp(true);
		table.setCompression(true);
		table.setIvdCompression(true);
		table.setRowMovement(true);
		table.setIvdRowMovement(true);
		table.setDop(4);
		return table;
	}

	@Test
	public void partitionedTableClausesByTarget() {
		Table table = partitionedTable();
		String head = "CREATE TABLE \"T\"" + COLS + " PCTFREE 10 INITRANS 2 NOLOGGING TABLESPACE \"USR\"";
		// The clauses appear in this order: physical attributes, COMPRESS, LOB storage, PARTITION
		// BY with SUBPARTITION BY, the partition list with its subpartitions after P2, then
		// PARALLEL 4 and ENABLE ROW MOVEMENT.
		assertEquals(head + " COMPRESS LOB (\"DOC\") STORE AS \"SEG\" (TABLESPACE \"LOBS\" ENABLE STORAGE IN ROW)"
				+ " PARTITION BY RANGE (\"ID\") SUBPARTITION BY LIST (\"NAME\") ("
				+ "\n\tPARTITION \"P1\" VALUES LESS THAN (100) TABLESPACE \"USR\" PCTFREE 10 INITRANS 2,"
				+ "\n\tPARTITION \"P2\" VALUES LESS THAN (MAXVALUE) TABLESPACE \"USR\" PCTFREE 10 INITRANS 2"
				+ " (SUBPARTITION \"S1\" VALUES ('A') PCTFREE 20, SUBPARTITION \"S2\" VALUES (DEFAULT) TABLESPACE \"TS2\")"
				+ "\n) PARALLEL 4 ENABLE ROW MOVEMENT", table.getDdlStmt(true, 1, 4));
		// older generations: no compression (before 4); no length semantics, LOB storage,
		// subpartitions, PARALLEL or row movement (before 3)
		assertEquals(head.replace(" CHAR)", ")") + " PARTITION BY RANGE (\"ID\") ("
				+ "\n\tPARTITION \"P1\" VALUES LESS THAN (100) TABLESPACE \"USR\" PCTFREE 10 INITRANS 2,"
				+ "\n\tPARTITION \"P2\" VALUES LESS THAN (MAXVALUE) TABLESPACE \"USR\" PCTFREE 10 INITRANS 2"
				+ "\n)", table.getDdlStmt(true, 1, 2));
		// Generation 3 differs from generation 4 only by the missing COMPRESS.
		assertEquals(table.getDdlStmt(true, 1, 4).replace(" COMPRESS", ""), table.getDdlStmt(true, 1, 3));

		// A HASH partition has a null bound, so no VALUES clause is written. Both key columns
		// appear in PARTITION BY HASH.
		Partition hash = new Partition(new String[] { "\"ID\"", "\"NAME\"" }, "HASH", "\"H1\"", null, "2", "10", "\"USR\"");
		table = table(0);
		table.setPartition(new Partition[] { hash });
		table.setIvdPartition(true);
		assertTrue(table.getDdlStmt(true, 1, 4).endsWith(
				" PARTITION BY HASH (\"ID\", \"NAME\") (\n\tPARTITION \"H1\" TABLESPACE \"USR\"\n)"));
	}

	@Test
	public void rowLayoutAgreesAcrossSelectTypesAndInsert() {
		Table table = table(0);
		// Before any partition is set, getPartitions gives null and the count is 0.
		assertNull(table.getPartitions());
		assertEquals(0, table.getPartitionCnt());
		assertFalse(table.isIvdSubPartition());
		table.setColumns(new Column[] { column("\"ID\"", "NUMBER", 22, 0, 0, "N", null, null),
				column("\"TXT\"", "LONG", 0, 0, 0, "Y", null, null),
				column("\"G\"", "GEOMETRY", 1, 0, 0, "Y", null, null),
				column("\"D\"", "DATE", 7, 0, 0, "Y", null, null) });

		Column[] ordered = table.getOrderedColumns();
		assertEquals(4, table.getColCnt());
		// The LONG column, third in declaration order, comes last in the ordered layout.
		assertEquals("\"TXT\"", ordered[3].getName());
		assertEquals(10, ordered[3].getType());
		// The expected row size is the sum 4 + 22 + 8 + 4 + 7 + 8 = 53.
		assertEquals(4 + 22 + 8 + 4 + 7 + 8, table.getRowSize());

		// With no hint and no selected partition, the query is a plain SELECT in the ordered
		// column order, qualified by owner.
		assertEquals("SELECT \"ID\", \"G\", \"D\", \"TXT\" FROM \"S\".\"T\"",
				table.getOrderedSelectAllQueryUsingHint("", false));
		table.setSelectedPartition("\"P1\"");
		assertEquals("SELECT /*+parallel(2)*/ \"ID\", ST_ASBINARY(\"G\"), \"D\", \"TXT\" FROM \"S\".\"T\" PARTITION (\"P1\")",
				table.getOrderedSelectAllQueryUsingHint("+parallel(2)", true));

		String insert = table.getOrderedPreparedInsertAllQuery(false);
		assertEquals("INSERT INTO \"T\" (\"ID\", \"G\", \"D\", \"TXT\") VALUES (?, ?, ?, ?)", insert);
		// the importer inserts the partition clause after " <name> "
		assertEquals("INSERT INTO \"T\" PARTITION(\"P1\") (\"ID\", \"G\", \"D\", \"TXT\") VALUES (?, ?, ?, ?)",
				insert.replaceFirst(" \"T\" ", " \"T\" PARTITION(\"P1\") "));
		// Passing true wraps the geometry parameter in ST_GEOMFROMWKB. The other markers stay
		// plain.
		assertEquals("INSERT INTO \"T\" (\"ID\", \"G\", \"D\", \"TXT\") VALUES (?, ST_GEOMFROMWKB(?), ?, ?)",
				table.getOrderedPreparedInsertAllQuery(true));

		Partition p = new Partition(new String[] { "\"ID\"" }, "LIST", "\"P1\"", "1", "2", "10", "\"USR\"");
		// A new partition starts with a file count of 0.
		assertEquals(0, p.getFileCnt());
		p.setSubPartition(new SubPartition[] { new SubPartition("HASH", "\"S1\"", null, null, null, null, "\"D\"") });
		table.setPartition(new Partition[] { p });
		assertEquals(1, table.getPartitionCnt());
		// A partition that has subpartitions makes isIvdSubPartition true.
		assertTrue(table.isIvdSubPartition());
	}
}
