package com.m.expimp.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * FROMUSER import of PSM objects: owner qualifiers of the listed users go, others stay.
 */
public class PSMUtilTest {
	@Test
	public void removesOnlyTheFromUsersQualifiers() {
		String ddl = "CREATE OR REPLACE PROCEDURE \"SCOTT\".\"P\" AS BEGIN UPDATE scott.emp SET x = 1;"
				+ " UPDATE \"Mixed\".t SET y = 2; UPDATE XSCOTT.t SET z = 3; UPDATE hr.t SET w = 4; END;";
		assertEquals("CREATE OR REPLACE PROCEDURE \"P\" AS BEGIN UPDATE emp SET x = 1;"
				+ " UPDATE t SET y = 2; UPDATE XSCOTT.t SET z = 3; UPDATE hr.t SET w = 4; END;",
				PSMUtil.changePSMOwner(ddl, "scott, \"Mixed\""));
	}
}
