/*
 * Feeds argument arrays through ParseCommand.makeArgString into a ParamManager and checks the
 * resulting values, the USER and TABLE entity lists, and the errors. ParamManager keeps values in
 * a static table, so clear sets every key in KEYS to null before and after each test; a test that
 * sets a key missing from KEYS would leave it set for later tests.
 */
package com.m.expimp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Command-line and CFGFILE parsing as the programs feed it (args array -> makeArgString), and the
 * USER / TABLE lists and sizes built from the values.
 */
public class ParseCommandTest {
	private static final String KEYS[] = { "CFGFILE", "USERNAME", "PASSWORD", "FILE", "USER", "TABLE", "QUERY",
			"ROWS", "THREAD_CNT", "BIND_BUF_SIZE" };

	private ParamManager pm = new ParamManager();

	/** ParamManager keeps its values in a static table: clear what the tests set. */
	@Before
	@After
	public void clear() throws Exception {
		for (int i = 0; i < KEYS.length; i++)
			pm.setValue(KEYS[i], null);
	}

	private void parse(String[] args) throws Exception {
		// Each call builds a new ParseCommand over the same pm.
		new ParseCommand(args, pm).makeArgString();
	}

	@Test
	public void valuesWithSpacesAndQuotes() throws Exception {
		// An entry ending in a comma is joined to the next one with a space, e.g. "USER=scott,"
		// and "hr" give "scott, hr"; USERNAME keeps its double quotes, while the quotes around
		// PASSWORD, QUERY and FILE are removed and \' inside QUERY becomes a plain quote.
		parse(new String[] { "USER=scott,", "hr", "TABLE=emp,", "dept", "USERNAME=\"Mixed\"", "PASSWORD='pa ss'",
				"QUERY=\"WHERE name = \\'X\\'\"", "FILE=\"my file.dat\"" });
		assertEquals("scott, hr", pm.getUser());
		assertEquals("emp, dept", pm.getTable());
		assertEquals("\"Mixed\"", pm.getUserName());
		assertEquals("pa ss", pm.getPassWord());
		assertEquals("WHERE name = 'X'", pm.getQuery());
		assertEquals("my file.dat", pm.getFile());
	}

	@Test
	public void cfgFileFillsOnlyWhatTheCommandLineLeftUnset() throws Exception {
		File cfg = File.createTempFile("params", ".cfg");
		cfg.deleteOnExit();
		FileWriter w = new FileWriter(cfg);
		w.write("USER=fromfile\nFILE=cfg.dat\nTHREAD_CNT=2\n");
		w.close();
		// USER appears both on the command line and in the file, and the command line's cmd wins;
		// FILE and THREAD_CNT come only from the file.
		parse(new String[] { "CFGFILE=" + cfg.getAbsolutePath(), "USER=cmd" });
		pm.close();
		assertEquals("cmd", pm.getUser());
		assertEquals("cfg.dat", pm.getFile());
		assertEquals(2, pm.getThreadCnt());
	}

	@Test
	public void usersAreNormalisedAndDeduplicated() throws Exception {
		// scott and SCOTT become the same upper-cased, quoted name, so four names give three
		// users; "Mixed" keeps its case, and single quotes are removed in the parameter form.
		parse(new String[] { "USER=scott,", "SCOTT,\"Mixed\",", "'Quoted'" });
		Entity users[] = pm.getUsers();
		assertEquals(3, users.length);
		assertEquals("\"SCOTT\"", users[0].getSchemaName());
		assertEquals("\"Mixed\"", users[1].getSchemaName());
		assertEquals("Quoted", users[2].getParamSchemaName());
	}

	@Test
	public void tableListWithSchemaAndPartition() throws Exception {
		// With USERNAME=scott, an unqualified table goes to SCOTT, so dept and DEPT collapse into
		// one entry; p1 is upper-cased without quotes, and a table with no partition has the empty
		// partition name.
		parse(new String[] { "USERNAME=scott", "TABLE=hr.emp:p1,", "dept,DEPT,", "scott.\"Mixed\"" });
		Entity tables[] = pm.getTables(Constant.TABLE);
		assertEquals(3, tables.length);
		assertEquals("\"HR\"", tables[0].getSchemaName());
		assertEquals("\"EMP\"", tables[0].getTableName());
		assertEquals("P1", tables[0].getPartitionName());
		assertEquals("\"SCOTT\"", tables[1].getSchemaName());
		assertEquals("DEPT", tables[1].getParamTableName());
		assertEquals("", tables[1].getPartitionName());
		assertEquals("SCOTT", tables[2].getParamSchemaName());
		assertEquals("Mixed", tables[2].getParamTableName());
	}

	@Test
	public void tableListErrors() throws Exception {
		// A schema-qualified table is refused in USER and FROMUSER_TOUSER modes, and the message
		// names it in upper case.
		parse(new String[] { "TABLE=hr.emp" });
		assertFails(Constant.USER, "HR.EMP");
		assertFails(Constant.FROMUSER_TOUSER, "HR.EMP");
		// A colon with no partition name after it fails in TABLE mode.
		parse(new String[] { "TABLE=emp:" });
		assertFails(Constant.TABLE, "partition");
		// fail() throws an AssertionError, which is not an Exception, so it is not swallowed by
		// the catch below.
		try {
			parse(new String[] { "NOSUCH=1" });
			fail();
		} catch (Exception e) {
			assertEquals("Unknown parameter: NOSUCH", e.getMessage());
		}
	}

	@Test
	public void bindBufferSizeInTerabytesIsCappedAtTheLimit() throws Exception {
		// 2T is past LIMIT_BIND_SIZE, so the over-limit flag is set and getMaxBindSize returns
		// exactly the limit.
		parse(new String[] { "BIND_BUF_SIZE=2T" });
		assertTrue(pm.isOverLimitBindBuffSize());
		assertEquals(ParamManager.LIMIT_BIND_SIZE, pm.getMaxBindSize());
	}

	/**
	 * Passes only when getTables throws with text in its message and no '!' anywhere in it; if the
	 * call returns, fail() throws an AssertionError, which this catch does not take.
	 */
	private void assertFails(int mode, String text) {
		try {
			pm.getTables(mode);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf(text) >= 0);
			assertTrue(e.getMessage(), e.getMessage().indexOf('!') < 0);
		}
	}
}
