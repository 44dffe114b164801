/*
 * exportSchema fills the impsrc database once and writes three dumps from it, which later tests
 * import: a TAR split by MAX_FILE_SIZE, a ZIP of gzip streams written with another national
 * charset, and a TABLE-mode dump written with the EUC-KR charset. Each test imports into databases
 * whose SIDs no other test uses, so a target holds only what that test creates or imports. Results
 * are checked over JDBC, comparing row strings and sorted object names between impsrc and the
 * target.
 */
package com.m.expimp.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;
import com.m.expimp.JobTestSupport;
import com.m.expimp.exporter.ExportMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Import jobs run through ImportMain in a child JVM against the stand-in server, on files
 * ExportMain wrote from the schema below; each compares the objects and rows that land.
 */
public class ImportJobTest {
	private static final String SRC = "impsrc";
	/**
	 * Tables whose rows are compared after a whole-schema import; DEPT and EMP are checked only in
	 * some tests.
	 */
	private static final String[] TABLES = { "ALLTYPES", "LONGT", "LONGRAWT", "NUMS" };
	private static File work;
	private static File tarFile;
	private static File zipFile;
	private static File eucFile;

	/** Tables of every column type with NULLs, large LOBs, a multi-file table, and objects around them. */
	@BeforeClass
	public static void exportSchema() throws Exception {
		work = Files.createTempDirectory("impjob").toFile();
		// Row 2 of ALLTYPES sets only ID, LONGT and LONGRAWT each get a NULL row, and NUMS gets
		// 130000 rows from SYSTEM_RANGE.
		String[] sql = {
				"CREATE TABLE ALLTYPES (ID NUMBER(10), C CHAR(5), V VARCHAR2(40), D DATE, R RAW(16),"
						+ " TS TIMESTAMP, TZ TIMESTAMP WITH TIME ZONE, NC NCHAR(4), NV NVARCHAR2(20), BF BINARY_FLOAT,"
						+ " BD BINARY_DOUBLE, CL CLOB, BL BLOB, NCL NCLOB)",
				"INSERT INTO ALLTYPES VALUES (1, 'ab', 'caf\u00e9 \ud55c\uae00', TIMESTAMP '2020-01-02 03:04:05', HEXTORAW('00FF10'),"
						+ " TIMESTAMP '2020-01-02 03:04:05.123456', TIMESTAMP '2020-01-02 03:04:05 +09:00', N'\ud55c',"
						+ " N'\u00fcn\u00ef \ud55c\uae00', 1.5, 2.25, 'clob \ud55c\uae00', HEXTORAW('DEADBEEF'), N'nclob \ud55c\uae00')",
				"INSERT INTO ALLTYPES (ID) VALUES (2)",
				// values past the sizes that switch string and byte binds to streams; surrogate pairs
				// straddle the exporter's 4096-char reads
				"INSERT INTO ALLTYPES (ID, CL, BL, NCL) VALUES (3, RPAD('c', 20001, '\ud83d\ude00'),"
						+ " HEXTORAW(REPEAT('AB', 70000)), RPAD('n', 20001, '\ud55c\ud83d\ude00'))",
				"CREATE TABLE LONGT (ID NUMBER, L LONG)",
				"INSERT INTO LONGT VALUES (1, 'long \ud55c\uae00')",
				"INSERT INTO LONGT VALUES (2, NULL)",
				"CREATE TABLE LONGRAWT (ID NUMBER, LR LONG RAW)",
				"INSERT INTO LONGRAWT VALUES (1, HEXTORAW('0102'))",
				"INSERT INTO LONGRAWT VALUES (2, NULL)",
				"CREATE TABLE NUMS (ID NUMBER, V VARCHAR2(20))",
				"INSERT INTO NUMS SELECT X, 'v' || X FROM SYSTEM_RANGE(1, 130000)",
				"CREATE TABLE DEPT (DEPTNO NUMBER(2) CONSTRAINT PK_DEPT PRIMARY KEY, DNAME VARCHAR2(14))",
				"INSERT INTO DEPT VALUES (10, 'ACCOUNTING')",
				"INSERT INTO DEPT VALUES (20, 'RESEARCH')",
				"CREATE TABLE EMP (EMPNO NUMBER(4) CONSTRAINT PK_EMP PRIMARY KEY,"
						+ " DEPTNO NUMBER(2) CONSTRAINT FK_EMP_DEPT REFERENCES DEPT)",
				"INSERT INTO EMP VALUES (7369, 20)",
				"CREATE INDEX NUMS_V_IX ON NUMS (V)",
				"CREATE SEQUENCE NUMS_SEQ START WITH 100",
				"CREATE VIEW NUMS_V AS SELECT ID FROM NUMS",
				"COMMENT ON TABLE NUMS IS 'numbers'",
				"CREATE USER BOB IDENTIFIED BY tiger" };
		Connection conn = JobTestSupport.connect(SRC, "SCOTT", "TIGER");
		execute(conn, sql);
		conn.close();
		// The three dumps keep fixed names in work and are shared by every test.
		tarFile = new File(work, "u.dat");
		zipFile = new File(work, "u.zip");
		eucFile = new File(work, "euc.dat");
		// MAX_FILE_SIZE=1M splits NUMS into two data files, so several threads share the table
		export(null, "USER=SCOTT", "FILE=" + tarFile, "MAX_FILE_SIZE=1M");
		// national character data in another charset than the target's, same server charset
		export("standin.ncharset=UTF16", "USER=SCOTT", "FILE=" + zipFile, "PACK_TYPE=ZIP", "USE_GZIP=Y");
		// The EUC-KR dump holds only ALLTYPES and LONGT, exported in TABLE mode with
		// standin.charset set for this run alone.
		export("standin.charset=EUCKR", "TABLE=SCOTT.ALLTYPES,SCOTT.LONGT", "FILE=" + eucFile);
	}

	private static void execute(Connection conn, String[] sql) throws SQLException {
		Statement stmt = conn.createStatement();
		for (int i = 0; i < sql.length; i++) {
			stmt.execute(sql[i]);
		}
		stmt.close();
	}

	private static void export(String prop, String... args) throws Exception {
		// prop is a single system property, or null for none.
		JobTestSupport.Result r = JobTestSupport.run(ExportMain.class,
				prop == null ? null : new String[] { prop }, JobTestSupport.login(SRC, "SCOTT", "TIGER", args));
		assertEquals(r.output, 0, r.exitCode);
	}

	/** Runs an import as SCOTT into sid; the wallet lives in work. */
	private static JobTestSupport.Result imp(String sid, String... args) throws Exception {
		return JobTestSupport.run(ImportMain.class, new String[] { "user.home=" + work },
				JobTestSupport.login(sid, "SCOTT", "TIGER", args));
	}

	private static String impOk(String sid, String... args) throws Exception {
		JobTestSupport.Result r = imp(sid, args);
		assertEquals(r.output, 0, r.exitCode);
		// Besides exit code 0, the output must contain the ImportMain.58 text.
		assertTrue(r.output, r.output.contains(Messages.getString("ImportMain.58")));
		return r.output;
	}

	/** The rows of schema.table in a stable order, LOBs as their contents. */
	private static List rows(String sid, String schema, String table) throws Exception {
		Connection conn = JobTestSupport.connect(sid, "SCOTT", "TIGER");
		List out = new ArrayList();
		try {
			// ORDER BY 1 sorts on the first column, which is ID or DEPTNO in every table compared
			// here, so source and target list rows in the same order.
			ResultSet rs = conn.createStatement().executeQuery(
					"SELECT * FROM \"" + schema + "\".\"" + table + "\" ORDER BY 1");
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				StringBuffer sb = new StringBuffer();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					Object o = rs.getObject(i);
					if (o instanceof Blob) {
						// LOBs are compared by content: a BLOB as Arrays.toString of its bytes,
						// e.g. DEADBEEF gives [-34, -83, -66, -17], and a CLOB as its whole text.
						o = Arrays.toString(((Blob) o).getBytes(1, (int) ((Blob) o).length()));
					} else if (o instanceof Clob) {
						o = ((Clob) o).getSubString(1, (int) ((Clob) o).length());
					} else if (o instanceof byte[]) {
						o = Arrays.toString((byte[]) o);
					}
					// Every value ends with '|', so a row of 10 and OLD reads "10|OLD|", and a
					// NULL appends "null".
					sb.append(o).append('|');
				}
				out.add(sb.toString());
			}
		} finally {
			conn.close();
		}
		return out;
	}

	private static void assertSameRows(String sid, String schema, String[] tables) throws Exception {
		for (int i = 0; i < tables.length; i++) {
			// The source is always SCOTT in impsrc; the target schema may differ, e.g. BOB after
			// FROMUSER and TOUSER.
			assertEquals(tables[i], rows(SRC, "SCOTT", tables[i]), rows(sid, schema, tables[i]));
		}
	}

	/** Names of the schema's tables, indexes, sequences, views and keys, sorted. */
	private static List objects(String sid, String schema) throws Exception {
		Connection conn = JobTestSupport.connect(sid, "SCOTT", "TIGER");
		List out = new ArrayList();
		// Only indexes named like %_IX and constraints named like %EMP% are listed, so PK_DEPT is
		// not in ALL_OBJECTS; NUMS_V can come only from the TABLES query.
		String[] sql = { "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ?",
				"SELECT INDEX_NAME FROM INFORMATION_SCHEMA.INDEXES WHERE TABLE_SCHEMA = ? AND INDEX_NAME LIKE '%_IX'",
				"SELECT SEQUENCE_NAME FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_SCHEMA = ?",
				"SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_SCHEMA = ?"
						+ " AND CONSTRAINT_NAME LIKE '%EMP%'" };
		for (int i = 0; i < sql.length; i++) {
			java.sql.PreparedStatement ps = conn.prepareStatement(sql[i]);
			ps.setString(1, schema);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				out.add(rs.getString(1));
			}
		}
		conn.close();
		// Sorting makes the result independent of query order and of row order within each query.
		java.util.Collections.sort(out);
		return out;
	}

	private static final List ALL_OBJECTS = Arrays.asList(new String[] { "ALLTYPES", "DEPT", "EMP",
			"FK_EMP_DEPT", "LONGRAWT", "LONGT", "NUMS", "NUMS_SEQ", "NUMS_V", "NUMS_V_IX", "PK_EMP" });

	@Test
	public void fullImportIntoEmptyDatabaseRestoresObjectsAndRowsOfEveryType() throws Exception {
		String out = impOk("impfull", "FULL=Y", "FILE=" + tarFile);
		assertEquals(ALL_OBJECTS, objects("impfull", "SCOTT"));
		assertSameRows("impfull", "SCOTT", TABLES);
		// 130000/130000 shows that every NUMS row was counted, although the table is spread over
		// two data files.
		assertTrue(out, out.contains("130000/130000" + com.m.expimp.importer.v5sp1.Messages.getString("AbstractImportRows.1")));
	}

	@Test
	public void userTableAndFilterModes() throws Exception {
		// With ROWS, INDEX and SEQUENCE off, NUMS is created empty, without NUMS_V_IX or NUMS_SEQ.
		impOk("impuser", "USER=SCOTT", "FILE=" + tarFile, "ROWS=N", "INDEX=N", "SEQUENCE=N");
		List objs = objects("impuser", "SCOTT");
		assertTrue(objs.toString(), objs.contains("NUMS") && !objs.contains("NUMS_V_IX") && !objs.contains("NUMS_SEQ"));
		assertEquals(0, rows("impuser", "SCOTT", "NUMS").size());

		// TABLE mode with one thread brings in only NUMS and LONGT, with all their rows.
		impOk("imptab", "TABLE=SCOTT.NUMS,SCOTT.LONGT", "FILE=" + tarFile, "THREAD_CNT=1");
		objs = objects("imptab", "SCOTT");
		assertTrue(objs.toString(), objs.contains("NUMS") && objs.contains("LONGT") && !objs.contains("DEPT"));
		assertSameRows("imptab", "SCOTT", new String[] { "NUMS", "LONGT" });
	}

	@Test
	public void fromUserLoadsIntoTheTargetSchema() throws Exception {
		Connection conn = JobTestSupport.connect("impfrom", "SCOTT", "TIGER");
		// BOB must already exist in the target before the import with TOUSER=BOB.
		execute(conn, new String[] { "CREATE USER BOB IDENTIFIED BY tiger" });
		conn.close();
		String out = impOk("impfrom", "FROMUSER=SCOTT", "TOUSER=BOB", "FILE=" + tarFile);
		// Progress lines name the target schema.
		assertTrue(out, out.contains("BOB.NUMS"));
		assertSameRows("impfrom", "BOB", TABLES);
		// No table lands in SCOTT.
		assertFalse(objects("impfrom", "SCOTT").contains("NUMS"));
		// the view's query names NUMS unqualified, so it reads the target schema's table
		assertEquals(rows("impfrom", "BOB", "NUMS").size(), rows("impfrom", "BOB", "NUMS_V").size());
	}

	/** A second run loads rows only with IGNORE=Y; a row the target refuses is traced, the others load. */
	@Test
	public void ignoreOnSecondRunAndRowErrors() throws Exception {
		Connection conn = JobTestSupport.connect("impign", "SCOTT", "TIGER");
		// The target DEPT already holds row 10 with OLD; the first import has no IGNORE, and its
		// exit code is not checked, only that the table still holds its one row.
		execute(conn, new String[] { "CREATE TABLE DEPT (DEPTNO NUMBER(2) PRIMARY KEY, DNAME VARCHAR2(14))",
				"INSERT INTO DEPT VALUES (10, 'OLD')", "COMMIT" });
		conn.close();
		imp("impign", "TABLE=SCOTT.DEPT", "FILE=" + tarFile);
		assertEquals(1, rows("impign", "SCOTT", "DEPT").size());

		// With IGNORE=Y the existing table is reused: row 10 from the dump is refused and traced
		// with ImportRows4.0, row 20 loads, and the table ends with 10 OLD and 20 RESEARCH.
		String out = impOk("impign", "TABLE=SCOTT.DEPT", "FILE=" + tarFile, "IGNORE=Y");
		assertTrue(out, out.contains(com.m.expimp.importer.v4.Messages.getString("ImportRows4.0") + "\"DEPT\""));
		assertEquals(Arrays.asList(new String[] { "10|OLD|", "20|RESEARCH|" }), rows("impign", "SCOTT", "DEPT"));

		// LONGT has no key, so its two rows load on the first run and again on the IGNORE=Y
		// direct-path run, four in all.
		impOk("impign", "TABLE=SCOTT.LONGT", "FILE=" + tarFile);
		impOk("impign", "TABLE=SCOTT.LONGT", "FILE=" + tarFile, "IGNORE=Y", "DPL=Y");
		assertEquals(4, rows("impign", "SCOTT", "LONGT").size());
	}

	@Test
	public void directPathLoads() throws Exception {
		// A direct-path load with one thread, then P_DPL with four threads into another database;
		// both must match the source row for row.
		impOk("impdpl", "USER=SCOTT", "FILE=" + tarFile, "DPL=Y", "THREAD_CNT=1");
		assertSameRows("impdpl", "SCOTT", TABLES);
		impOk("imppdpl", "USER=SCOTT", "FILE=" + tarFile, "P_DPL=Y", "THREAD_CNT=4");
		assertSameRows("imppdpl", "SCOTT", TABLES);
	}

	/** A zip of gzip streams, and a directory read in place (left behind). */
	@Test
	public void zipWithGzipAndUnpackedDirectory() throws Exception {
		// The import passes no gzip option for this dump.
		impOk("impzip", "USER=SCOTT", "FILE=" + zipFile, "PACK_TYPE=ZIP");
		assertSameRows("impzip", "SCOTT", TABLES);

		File dir = new File(work, "unpacked");
		dir.mkdirs();
		// Unpacks the TAR by hand into unpacked, one flat file per entry.
		TarInputStream tis = new TarInputStream(new FileInputStream(tarFile));
		TarEntry e;
		while ((e = tis.getNextEntry()) != null) {
			FileOutputStream fos = new FileOutputStream(new File(dir, e.getName()));
			tis.copyEntryContents(fos);
			fos.close();
		}
		tis.close();
		// Counting the files before and after checks that an import from NO_PACK_DIR leaves the
		// same number of files in the directory.
		int files = dir.list().length;
		impOk("impdir", "USER=SCOTT", "NO_PACK_DIR=" + dir);
		assertSameRows("impdir", "SCOTT", new String[] { "NUMS" });
		assertEquals(files, dir.list().length);
	}

	/** Character data written in EUC-KR is converted on the way into a UTF8 server. */
	@Test
	public void charsetConversionFromAnotherServerCharset() throws Exception {
		// Both conventional and direct-path loads must convert the character data.
		String[] modes = { "DPL=N", "DPL=Y" };
		for (int i = 0; i < modes.length; i++) {
			String sid = "impeuc" + i;
			impOk(sid, "FULL=Y", "FILE=" + eucFile, modes[i]);
			List src = rows(SRC, "SCOTT", "ALLTYPES");
			List dst = rows(sid, "SCOTT", "ALLTYPES");
			// the e-acute has no EUC-KR code, so the export itself turns it into '?'
			assertEquals(((String) src.get(0)).replace('\u00e9', '?'), dst.get(0));
			// Every row after the first, and all of LONGT, must match the source exactly.
			assertEquals(src.subList(1, src.size()), dst.subList(1, dst.size()));
			assertEquals(rows(SRC, "SCOTT", "LONGT"), rows(sid, "SCOTT", "LONGT"));
		}
	}

	/** A file from a version-3 server has no table flags; EXP_SERVER_VER=3 reads it, table after table. */
	@Test
	public void fileFromVersion3Server() throws Exception {
		File v3 = new File(work, "v3.dat");
		// The dump is written with SERVER_VER=3, and the import is told EXP_SERVER_VER=3 to read
		// it.
		export(null, "TABLE=SCOTT.DEPT,SCOTT.EMP,SCOTT.NUMS", "FILE=" + v3, "SERVER_VER=3");
		impOk("impv3", "FULL=Y", "FILE=" + v3, "EXP_SERVER_VER=3");
		assertSameRows("impv3", "SCOTT", new String[] { "DEPT", "EMP", "NUMS" });
	}

	@Test
	public void scriptPrintsTheDdlAndStillRunsIt() throws Exception {
		File log = new File(work, "script.log");
		impOk("impscript", "TABLE=SCOTT.DEPT", "FILE=" + tarFile, "SCRIPT=Y", "LOG=" + log);
		// The log is read as UTF-8; besides the printed DDL, the table must still be created and
		// loaded.
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text, text.contains("CREATE TABLE \"DEPT\""));
		assertSameRows("impscript", "SCOTT", new String[] { "DEPT" });
	}

	@Test
	public void usageCredentialsAndMissingFile() throws Exception {
		JobTestSupport.Result r = JobTestSupport.run(ImportMain.class, null, new String[] { "-h" });
		assertEquals(0, r.exitCode);
		// trim() drops surrounding blanks from the message text before it is searched for in the
		// output.
		assertTrue(r.output, r.output.contains(Messages.getString("ImportMain.42").trim()));
		assertFalse(r.output, r.output.contains("!ImportMain"));
		r = JobTestSupport.run(ImportMain.class, null, new String[] { "-ap" });
		assertTrue(r.output, r.output.contains(Messages.getString("ImportMain.52").trim()));

		File wallet = new File(work, "wallet");
		// The run with login arguments saves them to work/wallet; the next run gives only IP,
		// PORT, SID, TABLE and FILE, and must still load DEPT with the same user.home.
		r = imp("impcred", "SAVE_CREDENTIAL=" + wallet);
		assertEquals(r.output, 0, r.exitCode);
		r = JobTestSupport.run(ImportMain.class, new String[] { "user.home=" + work }, new String[] { "IP=localhost",
				"PORT=" + JobTestSupport.serverPort(), "SID=impcred", "TABLE=SCOTT.DEPT", "FILE=" + tarFile });
		assertEquals(r.output, 0, r.exitCode);
		assertSameRows("impcred", "SCOTT", new String[] { "DEPT" });

		// FILE= with nothing after it must fail with exit code 1 and the ImportMain.6 text.
		r = imp("impcred", "TABLE=SCOTT.DEPT", "FILE=");
		assertEquals(1, r.exitCode);
		assertTrue(r.output, r.output.contains(Messages.getString("ImportMain.6")));

		// a main file cut short in its header fails the run there, before any object is read; the
		// traced arguments hide the password
		File cut = new File(work, "cut");
		File logDir = new File(work, "tracelog");
		cut.mkdirs();
		logDir.mkdirs();
		// The main file holds these eight bytes and nothing more.
		Files.write(new File(cut, "tbexport.main").toPath(), new byte[] { 0, 0, 0, 96, 0, 0, 0, 5 });
		r = imp("impcred", "FULL=Y", "NO_PACK_DIR=" + cut, "LOGLVL=TRACE", "LOGDIR=" + logDir);
		assertEquals(1, r.exitCode);
		// The run must stop before the AbstractImportInfo.3 text is printed.
		assertFalse(r.output, r.output.contains(com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.3")));
		String log = new String(Files.readAllBytes(logDir.listFiles()[0].toPath()));
		// TIGER must not appear anywhere in the trace, which is the first file in logDir.
		assertTrue(log, log.contains("PASSWORD=**** ") && !log.contains("TIGER"));
	}
}
