package com.m.expimp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * SAVE_CREDENTIAL=file in one run, then a run without USERNAME/PASSWORD reads the default wallet.
 */
public class WalletTest {
	private String home;
	private File dir;

	@Before
	public void setUp() throws Exception {
		home = System.getProperty("user.home");
		dir = Files.createTempDirectory("wallet").toFile();
		System.setProperty("user.home", new File(dir, "home").getPath());
	}

	@After
	public void tearDown() {
		System.setProperty("user.home", home);
	}

	@Test
	public void savedThenReadByALaterRun() throws Exception {
		assertNull(new Wallet().readFromWallet(null));

		Properties p = new Properties();
		p.setProperty("USERNAME", "scott");
		p.setProperty("PASSWORD", "tiger=1");
		File file = new File(dir, "sub/my.cred");
		new Wallet().saveToWallet(file.getPath(), p);
		assertTrue(new String(Files.readAllBytes(file.toPath())).indexOf("tiger") < 0);

		Properties read = new Wallet().readFromWallet(null);
		assertEquals("scott", read.getProperty("USERNAME"));
		assertEquals("tiger=1", read.getProperty("PASSWORD"));
	}
}
