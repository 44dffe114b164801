package com.m.expimp.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Properties;

/**
 * Saved USERNAME/PASSWORD credential.
 * <p>
 * Rule: SAVE_CREDENTIAL=&lt;file&gt; writes the credential to &lt;file&gt; (a properties file, the
 * password Base64-encoded) and records the file's absolute path in
 * &lt;user.home&gt;/.expimp/wallet. A later run given neither USERNAME nor PASSWORD reads the file
 * that path names (the last one saved by this OS user); with no record or no file there is no
 * credential.
 */
public class Wallet {
	private static final String USERNAME = "USERNAME";
	private static final String PASSWORD = "PASSWORD";

	public void saveToWallet(String file, Properties p) throws IOException {
		File walletFile = new File(file).getAbsoluteFile();
		if (walletFile.getParentFile() != null)
			walletFile.getParentFile().mkdirs();

		Properties saved = new Properties();
		saved.setProperty(USERNAME, p.getProperty(USERNAME));
		saved.setProperty(PASSWORD, Base64Coder.encode(p.getProperty(PASSWORD).getBytes("UTF-8")));
		OutputStream os = new FileOutputStream(walletFile);
		try {
			saved.store(os, null);
		} finally {
			os.close();
		}

		File record = getRecordFile();
		record.getParentFile().mkdirs();
		PrintWriter pw = new PrintWriter(new FileWriter(record));
		try {
			pw.println(walletFile.getPath());
		} finally {
			pw.close();
		}
	}

	/**
	 * file null = the wallet recorded by the last save. Returns null when there is none.
	 */
	public Properties readFromWallet(String file) throws IOException {
		if (file == null) {
			File record = getRecordFile();
			if (!record.isFile())
				return null;
			BufferedReader br = new BufferedReader(new FileReader(record));
			try {
				file = br.readLine();
			} finally {
				br.close();
			}
			if (file == null || file.trim().length() == 0)
				return null;
			file = file.trim();
		}
		File walletFile = new File(file);
		if (!walletFile.isFile())
			return null;

		Properties saved = new Properties();
		InputStream is = new FileInputStream(walletFile);
		try {
			saved.load(is);
		} finally {
			is.close();
		}
		String userName = saved.getProperty(USERNAME);
		String password = saved.getProperty(PASSWORD);
		if (userName == null || password == null)
			return null;

		Properties p = new Properties();
		p.setProperty(USERNAME, userName);
		p.setProperty(PASSWORD, new String(Base64Coder.decodeLines(password), "UTF-8"));
		return p;
	}

	private File getRecordFile() {
		return new File(new File(System.getProperty("user.home"), ".expimp"), "wallet");
	}
}
