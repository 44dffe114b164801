/*
 * Builds Index and Constraint objects by setting each value alongside its Ivd flag, then compares
 * getDdlStmt with the exact expected statement. The index helper provides a shared base of
 * tablespace, physical attributes, logging and two ordered columns, which each test then alters.
 * The constraint helper fixes the owner, the table, the enabled state and the column list. Besides
 * DDL, the tests pin the record fields getDbObjType, getUserInfo and getTableInfo.
 */
package com.m.toolcom.dbobject;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.m.toolcom.PhysAttr;

/**
 * Index and constraint DDL for objects filled as the user and table mode classes fill them.
 */
public class IndexConstraintDdlTest {

	/**
	 * A type of UNIQUE sets index type 2, any other non-null string sets 5, and null leaves the
	 * type unset. Only the string LOGGING turns logging on. Because the logging flag is still
	 * marked valid, passing NO produces NOLOGGING.
	 */
	private static Index index(String type, String logging) {
		Index index = new Index("\"S\"", "\"I\"", "\"S\"", "\"T\"", 1);
		index.setIvdTableOwner(false);
		index.setIvdOwner(false);
		index.setTsName("\"USR\"");
		index.setIvdTablespace(true);
		if (type != null)
			index.setIndexType(type.equals("UNIQUE") ? 2 : 5);
		index.setIvdIndexType(true);
		if (logging.equals("LOGGING"))
			index.setIsLogging(true);
		index.setIvdLogging(true);
		PhysAttr physAttr = new PhysAttr(1);
		physAttr.setPctFree(10);
		physAttr.setIvdPctFree(true);
		physAttr.setIniTrans(2);
		physAttr.setIvdIniTrans(true);
		index.setPhysAttr(physAttr);
		index.setIvdPhysAttr(true);
		index.setIvdLocal(true);
		index.setIvdPartitioned(true);
		index.setColList(Arrays.asList(new String[] { "\"A\" ASC", "\"B\" DESC" }));
		index.setIvdColList(true);
		return index;
	}

	@Test
	public void userModeIndexWithNoParallel() {
		Index index = index("UNIQUE", "LOGGING");
		index.setIvdParallel(true);
		index.setIsParallel(false);
		assertEquals("CREATE UNIQUE INDEX \"I\" ON \"T\" (\"A\" ASC, \"B\" DESC) PCTFREE 10 INITRANS 2 LOGGING"
				+ " TABLESPACE \"USR\" NOPARALLEL", index.getDdlStmt(true, 1, 4));
		assertEquals(3, index.getDbObjType());
		assertEquals("\"S\"", index.getUserInfo());
		assertEquals("\"S\".\"T\"", index.getTableInfo());
	}

	@Test
	public void tableModeIndexReverseLocalParallelSpatial() {
		// Starting from the unique base and then setting type 5 shows that type 5 prints no UNIQUE
		// and adds RTREE after the column list. REVERSE, PARALLEL 4 and LOCAL follow the
		// tablespace in that order.
		Index index = index("UNIQUE", "NO");
		index.setIndexType(5);
		index.setIsReverse(true);
		index.setIvdReverse(true);
		index.setIvdParallel(true);
		index.setParalValue(4);
		index.setPartitioned(true);
		index.setIsLocal(true);
		assertEquals("CREATE INDEX \"I\" ON \"T\" (\"A\" ASC, \"B\" DESC) RTREE PCTFREE 10 INITRANS 2 NOLOGGING"
				+ " TABLESPACE \"USR\" REVERSE PARALLEL 4 LOCAL", index.getDdlStmt(true));
	}

	@Test
	public void renameRecord() {
		// With rename set, the result is an ALTER INDEX rename instead of a CREATE. The empty
		// table owner and table name make getTableInfo return an empty string.
		Index index = new Index("\"S\"", "\"OLD\"", "", "", 1);
		index.setIvdOwner(false);
		index.setRename(true);
		index.setNewIndexName("\"NEW\"");
		assertEquals("ALTER INDEX \"OLD\" RENAME TO \"NEW\"", index.getDdlStmt(true, 1, 4));
		assertEquals("", index.getTableInfo());
	}

	private static Constraint constraint(String name, int type, boolean manual, String... cols) {
		Constraint c = new Constraint(name, "\"S\"", "\"T\"", type, 1, 3);
		c.setIvdOwner(false);
		c.setEnabled(true);
		c.setManualFlag(manual);
		c.setColList(Arrays.asList(cols));
		return c;
	}

	@Test
	public void primaryKeyUniqueAndKeys() {
		Constraint pk = constraint("\"PK\"", 2, true, "\"A\"", "\"B\"");
		assertEquals("ALTER TABLE \"T\" ADD CONSTRAINT \"PK\" PRIMARY KEY (\"A\", \"B\")", pk.getDdlStmt(true, 1, 4));
		assertEquals("\"S\".\"PK\"", pk.getFullName());
		assertEquals("\"S\".\"T\"", pk.getTableInfo());
		assertEquals("T", pk.getParamObjName());
		assertEquals(2, pk.getDbObjType());
		// Without the manual flag the statement omits CONSTRAINT and the name, leaving only the
		// key kind and columns.
		Constraint uk = constraint("\"SYS_C1\"", 3, false, "\"C\"");
		assertEquals("ALTER TABLE \"T\" ADD UNIQUE (\"C\")", uk.getDdlStmt(true));
	}

	@Test
	public void checkDisabledAndNotNull() {
		Constraint ck = constraint("\"CK\"", 1, true);
		ck.setCondition("A > 0");
		ck.setEnabled(false);
		assertEquals("ALTER TABLE \"T\" ADD CONSTRAINT \"CK\" CHECK (A > 0) DISABLE", ck.getDdlStmt(true));
		// Type 5 renders as MODIFY on the column rather than ADD; the CONSTRAINT name appears only
		// when the manual flag is set, as the next case shows.
		Constraint nn = constraint("\"SYS_NN\"", 5, false, "\"C\"");
		nn.setCondition("\"C\" IS NOT NULL");
		assertEquals("ALTER TABLE \"T\" MODIFY (\"C\" NOT NULL)", nn.getDdlStmt(true));
		Constraint named = constraint("\"NN\"", 5, true, "\"C\"");
		assertEquals("ALTER TABLE \"T\" MODIFY (\"C\" CONSTRAINT \"NN\" NOT NULL)", named.getDdlStmt(true));
	}

	@Test
	public void foreignKeySameAndOtherSchema() {
		Constraint fk = constraint("\"FK\"", 4, true, "\"D\"");
		fk.setDeleteRule("CASCADE");
		fk.setIvdDeleteRule(true);
		Constraint ref = new Constraint("\"PK\"", "\"S\"", "\"P\"", 2, 1, 3);
		ref.setEnabled(true);
		ref.setColList(Arrays.asList(new String[] { "\"ID\"" }));
		fk.setRefConst(ref);
		fk.setIvdRefOwner(false);
		assertEquals("ALTER TABLE \"T\" ADD CONSTRAINT \"FK\" FOREIGN KEY (\"D\") REFERENCES \"P\" (\"ID\")"
				+ " ON DELETE CASCADE", fk.getDdlStmt(true));

		// This foreign key never calls setIvdRefOwner(false), and its referenced table comes out
		// qualified with owner O.
		Constraint other = constraint("\"FK2\"", 4, true, "\"D\"");
		other.setRefConst(new Constraint("\"PK\"", "\"O\"", "\"P\"", 2, 1, 3));
		other.getRefConst().setColList(Arrays.asList(new String[] { "\"ID\"" }));
		assertEquals("ALTER TABLE \"T\" ADD CONSTRAINT \"FK2\" FOREIGN KEY (\"D\") REFERENCES \"O\".\"P\" (\"ID\")",
				other.getDdlStmt(true));
	}
}
