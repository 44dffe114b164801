/*
 * Runs ExportMain in a child JVM against the expjob database on the H2 server, with user.home set
 * to a temporary work directory, and checks what lands in the dump. Most runs use NO_PACK_DIR so
 * the files stay in a directory: text() searches the .main file for DDL fragments, and rowFile
 * builds the encoded name of a row file to test that it exists. createSchema creates the SCOTT and
 * HR objects once for the whole class, so no test may drop what another reads. The version
 * argument is passed as the standin.version system property, which lets one schema be exported on
 * each server version path.
 */
package com.m.expimp.exporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;
import com.m.expimp.JobTestSupport;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Export jobs run through ExportMain in a child JVM against the stand-in server; each checks what
 * lands in the dump.
 */
public class ExportJobTest {
	private static final String SID = "expjob";
	private static File work;

	/** Two users with tables of several column types, rows and the objects around them. */
	@BeforeClass
	public static void createSchema() throws Exception {
		// Every test writes under this one directory, each into a subdirectory or file of its own
		// name.
		work = Files.createTempDirectory("expjob").toFile();
		String[] sql = {
				"CREATE USER HR IDENTIFIED BY hr",
				"CREATE ROLE CLERK",
				"CREATE TABLE DEPT (DEPTNO NUMBER(2) CONSTRAINT PK_DEPT PRIMARY KEY, DNAME VARCHAR2(14))",
				"CREATE TABLE EMP (EMPNO NUMBER(4) CONSTRAINT PK_EMP PRIMARY KEY, ENAME VARCHAR2(10) NOT NULL,"
						+ " HIREDATE DATE, SAL NUMBER(7,2) CONSTRAINT CK_SAL CHECK (SAL > 0),"
						+ " DEPTNO NUMBER(2) CONSTRAINT FK_DEPT REFERENCES DEPT, NOTE CLOB, PHOTO BLOB)",
				"CREATE TABLESPACE TS2 DATAFILE 'ts2.dtf' SIZE 10M",
				"CREATE TABLE SALES (ID NUMBER(6), REGION VARCHAR2(10)) TABLESPACE TS2 PARTITION BY RANGE (ID)"
						+ " (PARTITION P1 VALUES LESS THAN (100), PARTITION P2 VALUES LESS THAN (MAXVALUE))",
				"INSERT INTO DEPT VALUES (10, 'ACCOUNTING')",
				"INSERT INTO DEPT VALUES (20, 'RESEARCH')",
				"INSERT INTO EMP VALUES (7369, 'SMITH', DATE '1980-12-17', 800, 20, 'Gr\u00fc\u00dfe aus K\u00f6ln', HEXTORAW('CAFE'))",
				"INSERT INTO EMP VALUES (7499, 'ALLEN', DATE '1981-02-20', 1600, 10, NULL, NULL)",
				"INSERT INTO SALES VALUES (1, 'NORTH')",
				"INSERT INTO SALES VALUES (150, 'SOUTH')",
				"CREATE INDEX EMP_ENAME_IX ON EMP (ENAME)",
				"CREATE VIEW EMP_V AS SELECT EMPNO, ENAME FROM EMP",
				"CREATE SEQUENCE EMP_SEQ START WITH 100",
				"CREATE TABLE DEPT_MV AS SELECT DEPTNO, DNAME FROM DEPT",
				"CREATE MATERIALIZED VIEW DEPT_MV ON PREBUILT TABLE WITH REDUCED PRECISION REFRESH COMPLETE"
						+ " NEXT SYSDATE + 1 AS SELECT DEPTNO, DNAME FROM DEPT",
				"CREATE SYNONYM EMP_SYN FOR EMP",
				"CREATE PUBLIC SYNONYM DEPT_PUB FOR SCOTT.DEPT",
				"COMMENT ON TABLE EMP IS 'employees'",
				"GRANT SELECT ON EMP TO HR",
				"CREATE OR REPLACE PROCEDURE RAISE_SAL (P IN NUMBER) IS\nBEGIN\n  UPDATE EMP SET SAL = SAL * P;\nEND;",
				"CREATE TABLE HR.JOBS (JOB_ID VARCHAR2(10) CONSTRAINT PK_JOBS PRIMARY KEY, TITLE NVARCHAR2(35))",
				"INSERT INTO HR.JOBS VALUES ('IT_PROG', 'Programmer')" };
		// Connecting as SCOTT makes every unqualified object SCOTT's; HR.JOBS is qualified and
		// needs CREATE USER HR to run first.
		Connection conn = JobTestSupport.connect(SID, "SCOTT", "TIGER");
		Statement stmt = conn.createStatement();
		for (int i = 0; i < sql.length; i++) {
			stmt.execute(sql[i]);
		}
		conn.close();
	}

	/** Runs an export; version null leaves the stand-in's default (6). The wallet lives in work. */
	private static JobTestSupport.Result export(String version, String... args) throws Exception {
		List props = new ArrayList();
		props.add("user.home=" + work);
		if (version != null) {
			props.add("standin.version=" + version);
		}
		return JobTestSupport.run(ExportMain.class, (String[]) props.toArray(new String[0]),
				JobTestSupport.login(SID, "SCOTT", "TIGER", args));
	}

	/** Exports into NO_PACK_DIR and checks the run ended well; returns the directory. */
	private static File exportDir(String name, String version, String... args) throws Exception {
		File dir = new File(work, name);
		List list = new ArrayList();
		for (int i = 0; i < args.length; i++) {
			list.add(args[i]);
		}
		// NO_PACK_DIR keeps the files unpacked in dir, and the log goes beside it as name.log.
		list.add("NO_PACK_DIR=" + dir);
		list.add("LOG=" + new File(work, name + ".log"));
		JobTestSupport.Result r = export(version, (String[]) list.toArray(new String[0]));
		assertEquals(r.output, 0, r.exitCode);
		// A zero exit code is not enough; the output must also contain the ExportMain.37 text.
		assertTrue(r.output, r.output.contains(Messages.get("ExportMain.37")));
		return dir;
	}

	/** The UTF-16BE texts of the main file; records start at odd and even offsets, so both. */
	private static String text(File dir) throws Exception {
		// Takes the first file whose name ends in .main; if there is none, indexing [0] throws and
		// the test fails.
		byte[] b = Files.readAllBytes(dir.listFiles((d, n) -> n.endsWith(".main"))[0].toPath());
		// Each decode uses an even number of bytes, from offset 0 and from offset 1; e.g. for 11
		// bytes, the first covers bytes 0 to 9 and the second bytes 1 to 10, so a string starting
		// at either parity shows up in one of the two.
		return new String(b, 0, b.length / 2 * 2, "UTF-16BE")
				+ new String(b, 1, (b.length - 1) / 2 * 2, "UTF-16BE");
	}

	/** A row file name as AbstractExportRows makes it: hex of the UTF-16BE names, dot-joined. */
	private static File rowFile(File dir, String... parts) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append('.');
			}
			String p = parts[i];
			// A part that starts with a digit, such as 0 or 0.CLOB, is appended as it is.
			if (Character.isDigit(p.charAt(0))) {
				sb.append(p);
				continue;
			}
			for (int j = 0; j < p.length(); j++) {
				// Every char of any other part becomes four upper-case hex digits, e.g. SCOTT,
				// EMP, 0 gives 00530043004F00540054.0045004D0050.0.
				sb.append(String.format("%04X", (int) p.charAt(j)));
			}
		}
		return new File(dir, sb.toString());
	}

	private static void assertHas(String text, String[] parts) {
		for (int i = 0; i < parts.length; i++) {
			// The missing fragment is the failure message.
			assertTrue(parts[i], text.contains(parts[i]));
		}
	}

	/**
	 * Fragments every export that includes SCOTT must hold; all names are quoted except the
	 * procedure's, which appears as written.
	 */
	private static final String[] SCOTT_DDL = { "CREATE TABLE \"EMP\"", "CREATE TABLE \"DEPT\"",
			"CREATE INDEX \"EMP_ENAME_IX\"", "CONSTRAINT \"PK_EMP\" PRIMARY KEY",
			"CONSTRAINT \"FK_DEPT\" FOREIGN KEY", "CREATE SEQUENCE \"EMP_SEQ\"",
			"SYNONYM \"SCOTT\".\"EMP_SYN\"", "VIEW \"EMP_V\"", "PROCEDURE RAISE_SAL",
			"COMMENT ON TABLE \"EMP\" IS 'employees'" };

	/** USER= two users on each server version path (5SP1 and 6 share one). */
	@Test
	public void userModeOnEveryServerVersion() throws Exception {
		// Each run is a version and an optional extra argument; null keeps the default version and
		// adds SERVER_VER=3, and runs without a second element get THREAD_CNT=4.
		String[][] runs = { { null, "SERVER_VER=3" }, { "4", "THREAD_CNT=1" }, { "4SP1" }, { "5" },
				{ "5SP1" } };
		for (int i = 0; i < runs.length; i++) {
			String[] args = { "USER=SCOTT,HR", runs[i].length > 1 ? runs[i][1] : "THREAD_CNT=4" };
			// Each run writes into its own directory, user0 to user4, so files from one version
			// cannot satisfy another version's checks.
			File dir = exportDir("user" + i, runs[i][0], args);
			String text = text(dir);
			assertHas(text, SCOTT_DDL);
			assertHas(text, new String[] { "CREATE TABLE \"JOBS\"",
					"GRANT SELECT ON \"SCOTT\".\"EMP\" TO \"HR\"" });
			assertTrue(rowFile(dir, "SCOTT", "EMP", "0").isFile());
			// EMP's CLOB column has its own row file, 0.CLOB, beside the 0 row file.
			assertTrue(rowFile(dir, "SCOTT", "EMP", "0.CLOB").isFile());
			assertTrue(rowFile(dir, "HR", "JOBS", "0").isFile());
			// SALES is partitioned: one row file per partition.
			assertTrue(rowFile(dir, "SCOTT", "SALES", "P2", "0").isFile());
			if (i >= 2) {
				// 4SP1 on: a partitioned table in its partition default tablespace; a PREBUILT view
				// with a refresh interval keeps its reduced precision
				assertHas(text, new String[] { "LOGGING TABLESPACE \"TS2\" PARTITION BY RANGE (\"ID\")",
						"ON PREBUILT TABLE WITH REDUCED PRECISION REFRESH" });
			}
		}
	}

	/** FULL=Y: tablespaces, roles, users, public synonyms, then every user's objects. */
	@Test
	public void fullModeOnEveryServerVersion() throws Exception {
		// The same five versions; runs without a second element add GRANT=Y.
		String[][] runs = { { null, "SERVER_VER=3" }, { "4" }, { "4SP1" }, { "5" }, { "5SP1" } };
		for (int i = 0; i < runs.length; i++) {
			String[] args = { "FULL=Y", runs[i].length > 1 ? runs[i][1] : "GRANT=Y" };
			File dir = exportDir("full" + i, runs[i][0], args);
			String text = text(dir);
			assertHas(text, SCOTT_DDL);
			// FULL=Y adds the tablespace, role, user and public synonym DDL on top of the SCOTT
			// objects.
			assertHas(text, new String[] { "CREATE TABLESPACE \"USR\" DATAFILE '", "CREATE ROLE \"CLERK\"",
					"CREATE USER \"HR\"", "CREATE USER \"SCOTT\"",
					"PUBLIC SYNONYM \"DEPT_PUB\" FOR \"SCOTT\".\"DEPT\"", "CREATE TABLE \"JOBS\"" });
			assertTrue(rowFile(dir, "HR", "JOBS", "0").isFile());
		}
	}

	/**
	 * TABLE= on code 4 (a bare name) and code 6 with a partition and QUERY: the named tables
	 * only, their indexes, and all rows of a table the QUERY does not fit.
	 */
	@Test
	public void tableModeWithPartitionAndQuery() throws Exception {
		// TABLE=DEPT on code 4 exports DEPT and no other table.
		File dir = exportDir("table4", "4", "TABLE=DEPT");
		String text = text(dir);
		assertTrue(text.contains("CREATE TABLE \"DEPT\""));
		assertFalse(text.contains("CREATE TABLE \"EMP\""));

		// QUERY applies to every listed table: DEPT has rows 10 and 20, so only 10 is exported,
		// while SALES has no DEPTNO column, gets the AbstractExportRows.0 notice and is exported
		// in full for P1, which holds only ID 1.
		JobTestSupport.Result r = export("5", "TABLE=SCOTT.EMP,DEPT,SALES:P1",
				"QUERY=\"where DEPTNO = 10\"", "NO_PACK_DIR=" + new File(work, "table5"),
				"LOG=" + new File(work, "table5.log"));
		assertEquals(r.output, 0, r.exitCode);
		// (?s) lets .* cross line ends, so the count line may appear anywhere in the output.
		assertTrue(r.output, r.output.matches("(?s).*SCOTT\\.DEPT +1 rows exported.*"));
		assertTrue(r.output, r.output.contains("SCOTT.SALES: " + Messages.get("AbstractExportRows.0")));
		// P1's rows only
		assertTrue(r.output, r.output.matches("(?s).*SCOTT\\.SALES +1 rows exported.*"));
		dir = new File(work, "table5");
		text = text(dir);
		assertHas(text, new String[] { "CREATE TABLE \"EMP\"", "CREATE INDEX \"EMP_ENAME_IX\"",
				"PARTITION BY RANGE (\"ID\")" });
		// Only P1 was named, so P1 has a row file and P2 none.
		assertTrue(rowFile(dir, "SCOTT", "SALES", "P1", "0").isFile());
		assertFalse(rowFile(dir, "SCOTT", "SALES", "P2", "0").exists());
	}

	/** An unknown table (code 4: the table query must not match another) or partition fails the run. */
	@Test
	public void tableModeRejectsUnknownTableOrPartition() throws Exception {
		// An unknown table on code 4 ends with exit code 1 and the ModeTable3.0 text followed by
		// the quoted name.
		JobTestSupport.Result r = export("4", "TABLE=SCOTT.NOPE", "FILE=" + new File(work, "nope.dat"));
		assertEquals(r.output, 1, r.exitCode);
		assertTrue(r.output, r.output.contains(com.m.expimp.exporter.v3.Messages.getString("ModeTable3.0")
				+ "\"SCOTT\".\"NOPE\""));
		// An unknown partition on code 5 is reported as the quoted schema and table followed by
		// :P9, without quotes.
		r = export("5", "TABLE=SALES:P9", "FILE=" + new File(work, "p9.dat"));
		assertEquals(r.output, 1, r.exitCode);
		assertTrue(r.output, r.output.contains(Messages.get("AbstractModeTable.0") + "\"SCOTT\".\"SALES\":P9"));
	}

	/** ROWS, INDEX, GRANT and CONSTRAINT off; SCRIPT=Y copies each DDL to the log. */
	@Test
	public void optionsLeaveOutRowsIndexesGrantsConstraints() throws Exception {
		// With ROWS, INDEX, GRANT and CONSTRAINT all off, the directory must hold one file, the
		// main file.
		File dir = exportDir("options", "5SP1", "USER=SCOTT,HR", "ROWS=N", "INDEX=N", "GRANT=N",
				"CONSTRAINT=N", "SCRIPT=Y");
		assertEquals(1, dir.list().length);
		String text = text(dir);
		assertTrue(text.contains("CREATE TABLE \"EMP\""));
		assertFalse(text.contains("CREATE INDEX"));
		assertFalse(text.contains("GRANT "));
		assertFalse(text.contains("CONSTRAINT"));
		String log = new String(Files.readAllBytes(new File(work, "options.log").toPath()));
		// SCRIPT=Y writes each DDL to the log, each followed by a line holding only a slash.
		assertTrue(log, log.contains("CREATE SEQUENCE \"EMP_SEQ\"") && log.contains("\n/\n"));
	}

	/** TAR (default) and ZIP dumps hold the work files flat. */
	@Test
	public void packTypes() throws Exception {
		File tar = new File(work, "dump.tar");
		// Without NO_PACK_DIR or PACK_TYPE the dump is the TAR file named by FILE.
		JobTestSupport.Result r = export(null, "USER=SCOTT", "FILE=" + tar);
		assertEquals(r.output, 0, r.exitCode);
		List names = new ArrayList();
		TarInputStream tis = new TarInputStream(new FileInputStream(tar));
		for (TarEntry e = tis.getNextEntry(); e != null; e = tis.getNextEntry()) {
			names.add(e.getName());
		}
		tis.close();
		assertTrue(names.toString(), names.toString().contains(".main"));
		// Entries are stored under bare file names, so the name from rowFile must match an entry
		// exactly.
		assertTrue(names.toString(), names.contains(rowFile(work, "SCOTT", "EMP", "0").getName()));

		File zip = new File(work, "dump.zip");
		r = export("4", "USER=SCOTT", "FILE=" + zip, "PACK_TYPE=ZIP");
		assertEquals(r.output, 0, r.exitCode);
		names.clear();
		ZipFile zf = new ZipFile(zip);
		for (Enumeration e = zf.entries(); e.hasMoreElements();) {
			names.add(((ZipEntry) e.nextElement()).getName());
		}
		zf.close();
		assertTrue(names.toString(), names.toString().contains(".main"));
		// The BLOB column PHOTO has its own 0.BLOB row file, found here in the ZIP.
		assertTrue(names.toString(), names.contains(rowFile(work, "SCOTT", "EMP", "0.BLOB").getName()));
	}

	/** -h, -ap, FULL with USER, and SAVE_CREDENTIAL followed by a run without login. */
	@Test
	public void helpCredentialAndModeCheck() throws Exception {
		// -h and -ap run with no login arguments and no system properties.
		JobTestSupport.Result r = JobTestSupport.run(ExportMain.class, null, "-h");
		assertEquals(0, r.exitCode);
		assertTrue(r.output, r.output.contains(Messages.get("Export.usage.line27")));
		r = JobTestSupport.run(ExportMain.class, null, "-ap");
		assertTrue(r.output, r.output.contains("INDEX_PARALLEL_CNT"));

		// FULL=Y together with USER= must fail with exit code 1 and the ExportMain.41 text.
		r = export(null, "FULL=Y", "USER=SCOTT", "FILE=" + new File(work, "bad.dat"));
		assertEquals(1, r.exitCode);
		assertTrue(r.output, r.output.contains(Messages.get("ExportMain.41")));

		String[] props = { "user.home=" + work };
		// Both runs share user.home=work; the second passes no USERNAME or PASSWORD and must still
		// export DEPT as SCOTT.
		r = JobTestSupport.run(ExportMain.class, props, "USERNAME=SCOTT", "PASSWORD=TIGER",
				"SAVE_CREDENTIAL=" + new File(work, "wallet"));
		assertEquals(r.output, 0, r.exitCode);
		File dir = new File(work, "wallet-run");
		r = JobTestSupport.run(ExportMain.class, props, "IP=localhost",
				"PORT=" + JobTestSupport.serverPort(), "SID=" + SID, "TABLE=DEPT",
				"NO_PACK_DIR=" + dir, "LOG=" + new File(work, "wallet-run.log"));
		assertEquals(r.output, 0, r.exitCode);
		assertTrue(text(dir).contains("CREATE TABLE \"DEPT\""));

		// A version code without an exporter fails the run; the traced arguments hide the password.
		File logDir = new File(work, "tracelog");
		logDir.mkdir();
		// TIGER must not appear anywhere in the trace, and the log read is the first file in the
		// new logDir.
		r = export(null, "USER=SCOTT", "SERVER_VER=2", "LOGLVL=TRACE", "LOGDIR=" + logDir,
				"FILE=" + new File(work, "v2.dat"));
		assertEquals(r.output, 1, r.exitCode);
		String log = new String(Files.readAllBytes(logDir.listFiles()[0].toPath()));
		assertTrue(log, log.contains("PASSWORD=**** ") && !log.contains("TIGER"));
	}

	/**
	 * Three external tables, two sharing a directory, each with its own location: table and user
	 * mode keep every table's directory and location.
	 */
	@Test
	public void externalTablesKeepTheirDirectoriesAndLocations() throws Exception {
		// DIR_B is created before DIR_A and EXT_A uses DIR_B, so creation order and name order
		// differ; EXT_B and EXT_C share DIR_A but have different locations.
		String[] sql = { "CREATE DIRECTORY DIR_B AS '/data/b'", "CREATE DIRECTORY DIR_A AS '/data/a'",
				"CREATE TABLE EXT_A (ID NUMBER(4)) ORGANIZATION EXTERNAL (DEFAULT DIRECTORY DIR_B LOCATION ('a.txt'))",
				"CREATE TABLE EXT_B (ID NUMBER(4)) ORGANIZATION EXTERNAL (DEFAULT DIRECTORY DIR_A LOCATION ('b.txt'))",
				"CREATE TABLE EXT_C (ID NUMBER(4)) ORGANIZATION EXTERNAL (DEFAULT DIRECTORY DIR_A LOCATION ('c.txt'))" };
		// A separate database, expext, keeps these tables out of the other tests' exports of
		// SCOTT.
		Connection conn = JobTestSupport.connect("expext", "SCOTT", "TIGER");
		Statement stmt = conn.createStatement();
		for (int i = 0; i < sql.length; i++) {
			stmt.execute(sql[i]);
		}
		conn.close();
		String[] modes = { "TABLE=EXT_A,EXT_B,EXT_C", "USER=SCOTT" };
		for (int i = 0; i < modes.length; i++) {
			File dir = new File(work, "ext" + i);
			// Unlike export(), these runs pass no system properties.
			JobTestSupport.Result r = JobTestSupport.run(ExportMain.class, null, JobTestSupport.login("expext",
					"SCOTT", "TIGER", modes[i], "NO_PACK_DIR=" + dir, "LOG=" + new File(work, "ext" + i + ".log")));
			assertEquals(r.output, 0, r.exitCode);
			// Directory DDL keeps the names unquoted, the table clauses quote them, and each
			// location must stay with its own table in both modes.
			assertHas(text(dir), new String[] { "DIRECTORY DIR_A AS '/data/a'", "DIRECTORY DIR_B AS '/data/b'",
					"(DEFAULT DIRECTORY \"DIR_B\" LOCATION ('a.txt'))", "(DEFAULT DIRECTORY \"DIR_A\" LOCATION ('b.txt'))",
					"(DEFAULT DIRECTORY \"DIR_A\" LOCATION ('c.txt'))" });
		}
	}
}
