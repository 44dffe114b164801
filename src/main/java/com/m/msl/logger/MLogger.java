package com.m.msl.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Process-wide log file. Levels run from 1 (FATAL) to 7 (ALL); a message is written when its
 * level is at or below the current one (default 4, INFO). Lines written before start() are
 * dropped. Every call is synchronized, so worker threads may log, and no call throws.
 */
public class MLogger {
	private final static int FATAL = 1;
	private final static int ERROR = 2;
	private final static int INFO  = 4;
	private final static int DEBUG = 5;
	private final static int TRACE = 6;

	private final static String LEVEL_NAMES[] = { "", "FATAL", "ERROR", "WARN", "INFO", "DEBUG", "TRACE", "ALL" };

	private static int logLevel = INFO;
	private static String dir = "./";
	private static String fileName = "expimp.log";
	private static PrintWriter writer = null;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	private MLogger() {
	}

	public static synchronized void setLogLevel(int level) {
		logLevel = level;
	}

	public static synchronized void setDir(String logDir) {
		dir = logDir;
	}

	public static synchronized void setFileName(String name) {
		fileName = name;
	}

	/**
	 * Opens dir/fileName for appending and writes the header line. If the file cannot be opened,
	 * a warning goes to stderr and logging stays off.
	 */
	public static synchronized void start(String brand, String product, String version) {
		if (writer != null) {
			writer.close();
			writer = null;
		}
		try {
			writer = new PrintWriter(new FileWriter(new File(dir, fileName), true));
		} catch (IOException e) {
			System.err.println("Cannot open the log file " + new File(dir, fileName) + ": " + e.getMessage());
			return;
		}
		writer.println("==== " + dateFormat.format(new Date()) + " " + brand + " " + product + " " + version + " ====");
		writer.flush();
	}

	private static synchronized void log(int level, String msg, Throwable t) {
		if (writer == null || level > logLevel)
			return;
		StringBuffer sb = new StringBuffer();
		sb.append(dateFormat.format(new Date()));
		sb.append(" [").append(LEVEL_NAMES[level]).append("] [");
		sb.append(Thread.currentThread().getName()).append("] ");
		if (msg != null)
			sb.append(msg);
		writer.println(sb.toString());
		if (t != null)
			t.printStackTrace(writer);
		writer.flush();
	}

	public static void FATAL(String msg, Throwable t) {
		log(FATAL, msg, t);
	}

	public static void ERROR(Throwable t) {
		log(ERROR, String.valueOf(t), t);
	}

	public static void ERROR(String msg, Throwable t) {
		log(ERROR, msg, t);
	}

	public static void INFO(String msg) {
		log(INFO, msg, null);
	}

	public static void DEBUG(String msg) {
		log(DEBUG, msg, null);
	}

	public static void DEBUG(Throwable t) {
		log(DEBUG, String.valueOf(t), t);
	}

	public static void DEBUG(String msg, Throwable t) {
		log(DEBUG, msg, t);
	}

	public static void TRACE(String msg) {
		log(TRACE, msg, null);
	}

	/**
	 * A bare trace point: logs the calling method.
	 */
	public static void TRACE() {
		StackTraceElement stack[] = new Throwable().getStackTrace();
		log(TRACE, stack.length > 1 ? stack[1].toString() : "", null);
	}
}
