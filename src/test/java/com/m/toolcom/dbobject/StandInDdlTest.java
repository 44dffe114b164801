/*
 * Builds one object of most kinds against tables and a user created first, renders each with
 * getDdlStmt at level 1 and target 4, and runs it on a connection from JobTestSupport. A failure
 * does not stop the loop; each failing statement and its error message are collected so the final
 * assert reports all of them at once. The list order matters: the index, keys and view need the
 * tables, the foreign key needs the primary key added before it, and the grants need user G.
 */
package com.m.toolcom.dbobject;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.m.expimp.JobTestSupport;
import com.m.toolcom.PhysAttr;

/**
 * The importer runs each record's DDL as one statement: every kind must be accepted by the
 * stand-in server.
 */
public class StandInDdlTest {

	private static List cols(String... names) {
		return Arrays.asList(names);
	}

	@Test
	public void everyKindRunsOnTheStandIn() throws Exception {
		Connection conn = JobTestSupport.connect("DDLKINDS", "SCOTT", "tiger");
		Statement stmt = conn.createStatement();
		// P and T are the tables every later statement refers to; their column names match those
		// used by the index, constraints, view and grant.
		stmt.executeUpdate("CREATE TABLE \"P\" (\"ID\" NUMBER(10), \"N\" VARCHAR2(10))");
		stmt.executeUpdate("CREATE TABLE \"T\" (\"A\" NUMBER, \"B\" NUMBER, \"D\" NUMBER)");
		stmt.executeUpdate("CREATE USER \"G\" PASSWORD 'g'");

		List list = new ArrayList();
		PhysAttr physAttr = new PhysAttr(1);
		physAttr.setPctFree(10);
		physAttr.setIvdPctFree(true);
		Index index = new Index("\"SCOTT\"", "\"I\"", "\"SCOTT\"", "\"T\"", 1);
		index.setIvdTableOwner(false);
		index.setIvdOwner(false);
		index.setTsName("\"USR\"");
		index.setIvdTablespace(true);
		index.setIndexType(2);
		index.setIvdIndexType(true);
		index.setIvdLogging(true);
		index.setPhysAttr(physAttr);
		index.setIvdPhysAttr(true);
		index.setIvdParallel(true);
		index.setIsParallel(false);
		index.setColList(cols("\"A\" ASC", "\"B\" DESC"));
		index.setIvdColList(true);
		list.add(index);
		// The same primary key object is passed to the foreign key as its referenced constraint,
		// so its table and columns supply the REFERENCES clause.
		Constraint pk = new Constraint("\"PK\"", "\"SCOTT\"", "\"P\"", 2, 1, 3);
		pk.setIvdOwner(false);
		pk.setManualFlag(true);
		pk.setColList(cols("\"ID\""));
		list.add(pk);
		// Without the manual flag, this not null constraint is rendered as a MODIFY that carries
		// no constraint name.
		Constraint nn = new Constraint("\"SYS_NN\"", "\"SCOTT\"", "\"T\"", 5, 1, 3);
		nn.setIvdOwner(false);
		nn.setColList(cols("\"A\""));
		list.add(nn);
		Constraint fk = new Constraint("\"FK\"", "\"SCOTT\"", "\"T\"", 4, 1, 3);
		fk.setIvdOwner(false);
		fk.setManualFlag(true);
		fk.setColList(cols("\"D\""));
		fk.setRefConst(pk);
		fk.setIvdRefOwner(false);
		fk.setDeleteRule("CASCADE");
		fk.setIvdDeleteRule(true);
		list.add(fk);
		Sequence seq = new Sequence("\"SCOTT\"", "\"Q\"", 1);
		seq.setIvdOwner(false);
		seq.setMaxValue(new BigDecimal("9999999999999999999999999999"));
		seq.setIvdMaxValue(true);
		seq.setStart(new BigDecimal("5"));
		seq.setOrder("N");
		seq.setIvdOrder(true);
		list.add(seq);
		Synonym pub = new Synonym("\"PUBLIC\"", "\"PY\"", "\"T\"", "\"SCOTT\"", 1);
		pub.setOrReplace(true);
		list.add(pub);
		View view = new View("\"SCOTT\"", "\"V\"", "select \"A\" from \"T\"", 1);
		view.setIvdOwner(false);
		view.setColumns(new Column[] { new Column("\"A\"", "NUMBER", 1) });
		list.add(view);
		ObjPriv priv = new ObjPriv("UPDATE", "\"G\"", "\"SCOTT\"", "\"T\"", 1);
		priv.setOption(1);
		priv.setColList(cols("\"A\""));
		list.add(priv);
		SysPriv sysPriv = new SysPriv("CREATE ANY DIRECTORY", "\"G\"", 1);
		sysPriv.setOption(4);
		list.add(sysPriv);
		PSM psm = new PSM("P1", "\"SCOTT\"", "PROCEDURE SCOTT.P1 IS\nBEGIN\n  NULL;\nEND;", 1);
		psm.setRemoveSchema(true);
		list.add(psm);
		MaterializedView mview = new MaterializedView("\"SCOTT\"", "\"MV\"", 3);
		mview.setIvdOwner(false);
		mview.setRefresh(true);
		mview.setAutoFast("COMPLETE");
		mview.setSelectQuery("select \"A\" from \"T\"");
		list.add(mview);
		MaterializedViewLog log = new MaterializedViewLog("\"SCOTT\"", "\"P\"", 3);
		log.setIvdLogOwner(false);
		// The log reuses the PhysAttr instance built for the index.
		log.setPhysAttr(physAttr);
		log.setIvdPhysAttr(true);
		log.setWithPrimaryKey(true);
		log.setIvdWith(true);
		list.add(log);
		list.add(new Directory("EXT_DIR", "/tmp/ext"));
		list.add(new DbLink("\"SCOTT\"", "REMOTE", "SCOTT", "dummy", false, "localhost:1:db"));
		Schema user = new Schema("\"NEWU\"", "A1B2", 1);
		user.setTsName("\"USR\"");
		user.setIvdTsName(true);
		user.setIvdEncrypted(true);
		list.add(user);
		Tablespace ts = new Tablespace("\"TS2\"", 1);
		ts.setDataFiles(new String[] { "'/d/ts2.dtf' SIZE 1048576" });
		ts.setIvdDataFile(true);
		ts.setIsLocal(true);
		ts.setIvdExtManage(true);
		list.add(ts);

		StringBuffer failed = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			String ddl = ((DbObject) list.get(i)).getDdlStmt(true, 1, 4);
			try {
				// JDBC escape processing is turned off for procedure source, so curly-brace escape
				// syntax in its text is not translated; every other kind runs with escape
				// processing on.
				stmt.setEscapeProcessing(!(list.get(i) instanceof PSM));
				stmt.executeUpdate(ddl);
			} catch (SQLException e) {
				failed.append(ddl).append(" -> ").append(e.getMessage()).append('\n');
			}
		}
		conn.close();
		// An empty buffer means every statement ran; otherwise the failure message lists each
		// failed DDL with its error.
		assertEquals("", failed.toString());
	}
}
