/*
 * Builds each remaining kind of DbObject as the mode classes fill it and checks the type code each
 * reports, the owner and table strings of its record, and the exact DDL from getDdlStmt. The first
 * test walks fifteen objects at once and checks range, uniqueness and non-null record fields. The
 * other tests each take one or two kinds and change flags between calls to show which clause each
 * flag controls.
 */
package com.m.toolcom.dbobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.m.expimp.common.Base64Coder;
import com.m.toolcom.PhysAttr;

/**
 * DDL, type codes and record owners of the other objects, filled as the mode classes fill them.
 */
public class SchemaObjectDdlTest {

	@Test
	public void typeCodesAreDistinctAndFitTheTypeByte() {
		// Two PSM objects appear; the one whose source begins with trigger text after a space is
		// expected to get code 16 rather than 15.
		DbObject[] objects = { new Constraint("\"C\"", "\"S\"", "\"T\"", 2, 1, 3), new Index("\"S\"", "\"I\"", "\"S\"", "\"T\"", 1),
				new ObjPriv("SELECT", "\"G\"", "\"S\"", "\"T\"", 1), new Tablespace("\"TS\"", 1), new Sequence("\"S\"", "\"Q\"", 1),
				new Synonym("\"S\"", "\"Y\"", "\"T\"", "\"S\"", 1), new SysPriv("CREATE SESSION", "\"G\"", 1),
				new Schema("\"S\"", "", 1), new View("\"S\"", "\"V\"", "SELECT 1 FROM DUAL", 1),
				new PSM("P", "\"S\"", "PROCEDURE P IS BEGIN NULL; END;", 1), new PSM("TR", "\"S\"", " trigger TR ...", 1),
				new MaterializedView("\"S\"", "\"M\"", 3), new MaterializedViewLog("\"S\"", "\"T\"", 3),
				new Directory("D", "/tmp"), new DbLink("\"S\"", "L", "U", "dummy", false, "H") };
		// Read in parallel with objects; -1 leaves the exact code unpinned, so only range and
		// uniqueness are checked for those.
		int[] expected = { 2, 3, 4, 7, 9, 10, 11, 13, -1, 15, 16, -1, -1, -1, 21 };
		Set seen = new HashSet();
		for (int i = 0; i < objects.length; i++) {
			int code = objects[i].getDbObjType();
			// Codes must fit in one unsigned byte and must avoid 5, 6, 8, 12 and 99.
			assertTrue(code > 0 && code < 256 && code != 5 && code != 6 && code != 8 && code != 12 && code != 99);
			// HashSet.add returns false on a repeat, so two kinds sharing a code fail here and the
			// message names the code.
			assertTrue("duplicate code " + code, seen.add(Integer.valueOf(code)));
			if (expected[i] > 0)
				assertEquals(expected[i], code);
			// every field the record writer serializes must be non-null
			assertTrue(objects[i].getUserInfo() != null && objects[i].getTableInfo() != null
					&& objects[i].getDdlStmt(true, 1, 4) != null);
		}
	}

	@Test
	public void sequenceAlwaysStartsWith() {
		Sequence s = new Sequence("\"S\"", "\"Q\"", 1);
		s.setIvdOwner(false);
		s.setIncrementBy(1);
		s.setIvdIncrementBy(true);
		s.setMinValue(new BigDecimal("1"));
		s.setIvdMinValue(true);
		s.setMaxValue(new BigDecimal("9999999999999999999999999999"));
		s.setIvdMaxValue(true);
		s.setCycle("N");
		s.setIvdCycle(true);
		s.setStart(new BigDecimal("21"));
		s.setCache(0);
		s.setIvdCache(true);
		s.setOrder("N");
		s.setIvdOrder(true);
		// START WITH is printed even though no Ivd flag was set for it, and cache 0 is printed as
		// NOCACHE.
		assertEquals("CREATE SEQUENCE \"Q\" INCREMENT BY 1 MINVALUE 1 MAXVALUE 9999999999999999999999999999 NOCYCLE"
				+ " START WITH 21 NOCACHE NOORDER", s.getDdlStmt(true, 1, 4));
		s.setCycle("Y");
		s.setCache(20);
		s.setOrder("Y");
		// Clearing the min and max flags removes both clauses while the rest stay; the Y values
		// switch to CYCLE and ORDER, and cache 20 prints CACHE 20.
		s.setIvdMinValue(false);
		s.setIvdMaxValue(false);
		assertEquals("CREATE SEQUENCE \"Q\" INCREMENT BY 1 CYCLE START WITH 21 CACHE 20 ORDER", s.getDdlStmt(true));
	}

	@Test
	public void privateAndPublicSynonyms() {
		Synonym s = new Synonym("\"S\"", "\"Y\"", "\"T\"", "\"O\"", 1);
		s.setIvdOwner(true);
		s.setOrReplace(true);
		assertEquals("CREATE OR REPLACE SYNONYM \"S\".\"Y\" FOR \"O\".\"T\"", s.getDdlStmt(true, 1, 4));
		// An owner of PUBLIC becomes the PUBLIC keyword before SYNONYM instead of a qualifier, yet
		// getUserInfo still returns the quoted name.
		Synonym p = new Synonym("\"PUBLIC\"", "\"Y\"", "\"T\"", "\"O\"", 1);
		p.setIvdOwner(true);
		p.setOrReplace(true);
		assertEquals("CREATE OR REPLACE PUBLIC SYNONYM \"Y\" FOR \"O\".\"T\"", p.getDdlStmt(true));
		assertEquals("\"PUBLIC\"", p.getUserInfo());
		assertEquals(10, p.getDbObjType());
	}

	@Test
	public void viewWithColumns() {
		View v = new View("\"S\"", "\"V\"", "select a, b from t", 1);
		v.setIvdOwner(false);
		v.setFlag(0);
		v.setColumns(new Column[] { new Column("\"A\"", "NUMBER", 1), new Column("\"B\"", "VARCHAR2", 1) });
		// Flag 0 yields OR REPLACE FORCE, and the view columns are listed by name only, in array
		// order.
		assertEquals("CREATE OR REPLACE FORCE VIEW \"V\" (\"A\", \"B\") AS select a, b from t", v.getDdlStmt(true));
	}

	@Test
	public void psmDropsOwnerQualifierAndToleratesNullSource() {
		PSM p = new PSM("P1", "\"S\"", "PROCEDURE \"S\".\"P1\" IS\nBEGIN\n  x := s.f(1);\nEND;", 1);
		p.setIvdOwner(false);
		p.setRemoveSchema(true);
		// removeSchema drops the owner qualifier right after the object kind but leaves the call
		// s.f inside the body untouched.
		assertEquals("CREATE OR REPLACE PROCEDURE \"P1\" IS\nBEGIN\n  x := s.f(1);\nEND;", p.getDdlStmt(true));
		PSM body = new PSM("K", "\"S\"", "package body s.k is\nend;", 1);
		body.setRemoveSchema(true);
		// The removal also matches a lowercase, unquoted owner after package body and keeps the
		// case of the remaining text.
		assertEquals("CREATE OR REPLACE package body k is\nend;", body.getDdlStmt(true));
		PSM kept = new PSM("K", "\"S\"", "FUNCTION S.F RETURN NUMBER", 1);
		assertEquals("CREATE OR REPLACE FUNCTION S.F RETURN NUMBER", kept.getDdlStmt(true));
		PSM wrapped = new PSM("W", "\"S\"", null, 1);
		wrapped.setWrappingFlag(true);
		assertEquals(15, wrapped.getDbObjType());
		assertEquals("\"S\"", wrapped.getUserInfo());
		// A null source with wrapping set still produces a statement instead of throwing.
		assertTrue(wrapped.getDdlStmt(true).startsWith("CREATE OR REPLACE"));
	}

	@Test
	public void dbLinkPasswordTravelsBase64() {
		DbLink l = new DbLink("\"S\"", "REMOTE", "SCOTT", "'tiger'", false, "host:8629:db");
		String ddl = l.getDdlStmt(true, 1, 4);
		// The quotes around the constructor's password are stripped; only the inner text is Base64
		// encoded and then placed inside new quotes.
		assertEquals("CREATE DATABASE LINK REMOTE CONNECT TO SCOTT IDENTIFIED BY '" + Base64Coder.encode("tiger".getBytes())
				+ "' USING 'host:8629:db'", ddl);
		// the importer's decoding (ImportInfo4)
		int b = ddl.indexOf("IDENTIFIED BY '") + "IDENTIFIED BY '".length();
		// Cuts out the text between the quote after IDENTIFIED BY and the quote before USING, and
		// decodes it back to the plain password.
		assertEquals("tiger", new String(Base64Coder.decodeLines(ddl.substring(b, ddl.indexOf("' USING")))));
		assertEquals("\"S\"", l.getUserInfo());
		DbLink p = new DbLink("\"S\"", "REMOTE", "SCOTT", "dummy", true, "h");
		// A public link prints PUBLIC, and its password appears unencoded and unquoted.
		assertEquals("CREATE PUBLIC DATABASE LINK REMOTE CONNECT TO SCOTT IDENTIFIED BY dummy USING 'h'", p.getDdlStmt(true));
	}

	@Test
	public void privileges() {
		ObjPriv o = new ObjPriv("UPDATE", "\"G\"", "\"S\"", "\"T\"", 1);
		o.setIvdOwner(true);
		// Option 1 adds WITH GRANT OPTION, and the listed columns go in parentheses after the
		// privilege; option 0 with an empty list prints neither.
		o.setOption(1);
		o.setColList(Arrays.asList(new String[] { "\"A\"", "\"B\"" }));
		assertEquals("GRANT UPDATE (\"A\", \"B\") ON \"S\".\"T\" TO \"G\" WITH GRANT OPTION", o.getDdlStmt(true));
		assertEquals("\"G\"", o.getUserInfo());
		assertEquals("\"S\".\"T\"", o.getTableInfo());
		ObjPriv whole = new ObjPriv("SELECT", "\"PUBLIC\"", "\"S\"", "\"T\"", 1);
		whole.setOption(0);
		whole.setColList(Arrays.asList(new String[0]));
		assertEquals("GRANT SELECT ON \"S\".\"T\" TO \"PUBLIC\"", whole.getDdlStmt(true));

		SysPriv s = new SysPriv("CREATE SESSION", "\"G\"", 1);
		// Option 4 on a system privilege adds WITH ADMIN OPTION; the next grant sets no option and
		// gets no clause.
		s.setOption(4);
		assertEquals("GRANT CREATE SESSION TO \"G\" WITH ADMIN OPTION", s.getDdlStmt(true));
		assertEquals("GRANT CREATE ANY DIRECTORY TO \"S\"", new SysPriv("CREATE ANY DIRECTORY", "\"S\"", 1).getDdlStmt(true));
		assertEquals("\"G\"", s.getUserInfo());
	}

	@Test
	public void fullModeSchemaAndTablespace() {
		Schema u = new Schema("\"SCOTT\"", "A1B2C3", 1);
		u.setTsName("\"USR\"");
		u.setIvdTsName(true);
		u.setIvdEncrypted(true);
		// The stored value goes verbatim inside IDENTIFIED BY VALUES, and getParamName returns the
		// user name without quotes.
		assertEquals("CREATE USER \"SCOTT\" IDENTIFIED BY VALUES 'A1B2C3' DEFAULT TABLESPACE \"USR\"", u.getDdlStmt(true));
		assertEquals("\"SCOTT\"", u.getUserInfo());
		assertEquals("SCOTT", u.getParamName());

		Tablespace ts = new Tablespace("\"USR\"", 1);
		ts.setDataFiles(new String[] { "'/d/usr1.dtf' SIZE 1024", "'/d/usr2.dtf' SIZE 2048 AUTOEXTEND ON NEXT 8192 MAXSIZE 65536" });
		ts.setIvdDataFile(true);
		ts.setIsLocal(true);
		ts.setIsUniform(true);
		ts.setUniSize(65536);
		ts.setIvdUniSize(true);
		ts.setIsEncrypted(false);
		ts.setIvdExtManage(true);
		// Data file specs are joined with a comma and a space. Local management with uniform set
		// appends UNIFORM SIZE after EXTENT MANAGEMENT LOCAL.
		assertEquals("CREATE TABLESPACE \"USR\" DATAFILE '/d/usr1.dtf' SIZE 1024, '/d/usr2.dtf' SIZE 2048 AUTOEXTEND ON"
				+ " NEXT 8192 MAXSIZE 65536 EXTENT MANAGEMENT LOCAL UNIFORM SIZE 65536", ts.getDdlStmt(true));

		Directory d = new Directory("EXT_DIR", "/data/it's");
		// The single quote in the path is doubled inside the literal, and a directory reports SYS
		// as its user info.
		assertEquals("CREATE OR REPLACE DIRECTORY EXT_DIR AS '/data/it''s'", d.getDdlStmt(true));
		assertEquals("\"SYS\"", d.getUserInfo());
	}

	@Test
	public void materializedViewAndLog() {
		MaterializedView mv = new MaterializedView("\"S\"", "\"MV\"", 3);
		mv.setIvdOwner(false);
		mv.setOnPrebuiltTable(true);
		mv.setReducedPrecision(true);
		mv.setRefresh(true);
		mv.setAutoFast("FAST");
		mv.setOnCommit(true);
		mv.setEnableQueryRewrite(true);
		mv.setSelectQuery("select a from t");
		mv.setWithRowid(true);
		mv.setColumns(new Column[] { new Column("\"A\"", "NUMBER", 3), new Column("\"M_ROW$$\"", "VARCHAR2", 3) });
		// The M_ROW$$ column is left out of the column list, and the refresh, rowid and rewrite
		// clauses appear in the order shown.
		assertEquals("CREATE MATERIALIZED VIEW \"MV\" (\"A\") ON PREBUILT TABLE WITH REDUCED PRECISION REFRESH FAST ON COMMIT"
				+ " WITH ROWID ENABLE QUERY REWRITE AS select a from t", mv.getDdlStmt(true));
		MaterializedView never = new MaterializedView("\"S\"", "\"MV\"", 3);
		never.setIvdOwner(false);
		never.setBuild(true);
		never.setBuildMode("DEFERRED");
		never.setNeverRefresh(true);
		never.setEnableQueryRewrite(false);
		never.setSelectQuery("select 1 from t");
		// With build set, the mode follows BUILD; NEVER REFRESH replaces the refresh clause, and
		// disabled query rewrite prints nothing.
		assertEquals("CREATE MATERIALIZED VIEW \"MV\" BUILD DEFERRED NEVER REFRESH AS select 1 from t", never.getDdlStmt(true));

		MaterializedViewLog log = new MaterializedViewLog("\"S\"", "\"T\"", 3);
		log.setIvdLogOwner(false);
		log.setTsName("\"USR\"");
		log.setIvdTsName(true);
		PhysAttr physAttr = new PhysAttr(1);
		physAttr.setIniTrans(2);
		physAttr.setIvdIniTrans(true);
		physAttr.setPctFree(10);
		physAttr.setIvdPctFree(true);
		log.setPhysAttr(physAttr);
		log.setIvdPhysAttr(true);
		log.setProperty(0);
		log.setIvdProperty(true);
		log.setWithRowid(true);
		log.setWithPrimaryKey(false);
		log.setWithFilterCols(true);
		log.setWithSequence(true);
		log.setIvdWith(true);
		log.setIncludeNewVal(true);
		log.setColumns(new Column[] { new Column("\"B\"", "NUMBER", 3) });
		// Rowid and sequence on with primary key off give WITH ROWID, SEQUENCE, followed by the
		// filter columns in parentheses.
		assertEquals("CREATE MATERIALIZED VIEW LOG ON \"T\" PCTFREE 10 INITRANS 2 TABLESPACE \"USR\" WITH ROWID, SEQUENCE (\"B\")"
				+ " INCLUDING NEW VALUES", log.getDdlStmt(true));
		assertEquals("\"T\"", log.getMasterName());
	}
}
