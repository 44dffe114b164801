/*
 * Starts one H2 TCP server per JVM and runs a program's main class in a child JVM against it,
 * returning the child's exit code and merged output. serverPort starts the server lazily, and
 * connect and login both call it, so whichever runs first starts it, and every JDBC URL and PORT=
 * argument after that uses the same port. run builds a java command from the current JVM's
 * java.home and class path, starts it in a temporary working directory that all runs share, drains
 * its output on a second thread and waits at most 180 seconds.
 */
package com.m.expimp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.h2.tools.Server;

/**
 * Runs the programs as a user would: an H2 TCP server as the stand-in server, and each program's
 * main in a child JVM (main ends with System.exit).
 */
public class JobTestSupport {

	/**
	 * Outcome of one child run: the value passed to System.exit, and stdout and stderr together in
	 * the order written.
	 */
	public static class Result {
		public int exitCode;
		public String output;
	}

	private static Server server;
	private static File workDir;

	/** Starts the stand-in server once per JVM on a free port of this machine. */
	public static synchronized int serverPort() throws Exception {
		if (server == null) {
			File baseDir = Files.createTempDirectory("standin").toFile();
			// -tcpPort 0 lets the system pick a free port, read back through getPort; -ifNotExists
			// lets a connection with a new SID create that database under baseDir, so each test
			// can work in a database of its own.
			server = Server.createTcpServer(new String[] { "-tcpPort", "0", "-ifNotExists",
					"-baseDir", baseDir.getAbsolutePath() }).start();
		}
		return server.getPort();
	}

	public static Connection connect(String sid, String user, String password) throws Exception {
		// Loading the driver class before DriverManager.getConnection makes it available for the
		// jdbc:internal:thin URL.
		Class.forName("com.m.internal.jdbc.MInternalDriver");
		Properties props = new Properties();
		props.setProperty("user", user);
		props.setProperty("password", password);
		return DriverManager.getConnection("jdbc:internal:thin:@localhost:" + serverPort() + ":" + sid, props);
	}

	/** The login arguments every job needs. */
	public static String[] login(String sid, String user, String password, String... args) throws Exception {
		List list = new ArrayList();
		list.add("IP=localhost");
		list.add("PORT=" + serverPort());
		list.add("SID=" + sid);
		list.add("USERNAME=" + user);
		list.add("PASSWORD=" + password);
		for (int i = 0; i < args.length; i++) {
			list.add(args[i]);
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	public static Result run(Class mainClass, String[] sysProps, String... args) throws Exception {
		List cmd = new ArrayList();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		// sysProps may be null; each entry becomes one -D option, e.g. "user.home=x" becomes
		// -Duser.home=x, placed before -cp so the child JVM reads it as a system property.
		for (int i = 0; sysProps != null && i < sysProps.length; i++) {
			cmd.add("-D" + sysProps[i]);
		}
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(mainClass.getName());
		for (int i = 0; i < args.length; i++) {
			cmd.add(args[i]);
		}
		ProcessBuilder pb = new ProcessBuilder(cmd);
		// the programs write their logs to the working directory
		synchronized (JobTestSupport.class) {
			if (workDir == null) {
				workDir = Files.createTempDirectory("jobs").toFile();
			}
		}
		pb.directory(workDir);
		// Merging stderr into stdout gives one stream to read, so a single reader thread is
		// enough.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		// Closing the child's stdin means any read of standard input sees end of stream at once.
		p.getOutputStream().close();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final InputStream in = p.getInputStream();
		// The output is drained on its own thread while waitFor runs, so the child cannot stall on
		// a full pipe.
		Thread reader = new Thread() {
			public void run() {
				try {
					in.transferTo(out);
				} catch (Exception e) {
					// the process was killed
				}
			}
		};
		reader.start();
		// After 180 seconds the child is killed and the run fails with an SQLException whose
		// message holds the whole command.
		if (!p.waitFor(180, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new SQLException("timed out: " + cmd);
		}
		// Joining after the child exits lets the reader copy the last bytes before out is
		// converted to a string.
		reader.join();
		Result r = new Result();
		r.exitCode = p.exitValue();
		// The bytes are decoded with the platform default charset.
		r.output = out.toString();
		return r;
	}
}
