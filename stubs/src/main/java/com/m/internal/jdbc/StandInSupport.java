/*
 * Stand-in for the server's JDBC driver: its settings (system properties), character sets, error
 * code mapping and the byte format shared by getBytes, setRawBytes and the direct-path stream.
 */
package com.m.internal.jdbc;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Locale;

public class StandInSupport {

	/** Reported product version: 4, 4SP1, 5, 5SP1 or 6. */
	public static final String VERSION = "standin.version";
	/** Server character set: ASCII, EUCKR, MS949, UTF8, UTF16 or SJIS. */
	public static final String CHARSET = "standin.charset";
	/** National character set, same names. */
	public static final String NCHARSET = "standin.ncharset";

	/** Run in place of a statement the rewriter handled itself: update count 0, no result set. */
	static final String HANDLED_SQL = "SET @STANDIN_HANDLED = 0";

	private static final String[] CHARSET_NAMES = { "ASCII", "EUCKR", "MSWIN949", "UTF8", "UTF16", "SJIS" };
	private static final String[] JAVA_CHARSETS = { "US-ASCII", "EUC-KR", "x-windows-949", "UTF-8", "UTF-16BE", "Shift_JIS" };

	private StandInSupport() {
	}

	public static String getVersion() {
		return System.getProperty(VERSION, "6");
	}

	/** 4SP1 gives 4, 5SP1 gives 5. */
	public static int getMajorVersion() {
		String v = getVersion().toUpperCase(Locale.ENGLISH);
		int sp = v.indexOf("SP");
		try {
			return Integer.parseInt(sp < 0 ? v : v.substring(0, sp));
		} catch (NumberFormatException e) {
			return 6;
		}
	}

	/** 1 for a service pack version, else 0. */
	public static int getMinorVersion() {
		return getVersion().toUpperCase(Locale.ENGLISH).indexOf("SP") < 0 ? 0 : 1;
	}

	/** Index into CHARSET_NAMES of a setting; MS949 and MSWIN949 are the same set. */
	private static int charSetIndex(String property) {
		String name = System.getProperty(property, "UTF8").toUpperCase(Locale.ENGLISH);
		if (name.equals("MS949")) {
			name = "MSWIN949";
		}
		for (int i = 0; i < CHARSET_NAMES.length; i++) {
			if (CHARSET_NAMES[i].equals(name)) {
				return i;
			}
		}
		throw new IllegalArgumentException("unknown character set in " + property + ": " + name);
	}

	public static String getServerCharSetName() {
		return CHARSET_NAMES[charSetIndex(CHARSET)];
	}

	/** 1 ASCII, 2 EUCKR, 3 MSWIN949, 4 UTF8, 5 UTF16, 6 SJIS. */
	public static int getNCharSetCode() {
		return charSetIndex(NCHARSET) + 1;
	}

	public static Charset getServerCharset() {
		return Charset.forName(JAVA_CHARSETS[charSetIndex(CHARSET)]);
	}

	public static Charset getNationalCharset() {
		return Charset.forName(JAVA_CHARSETS[charSetIndex(NCHARSET)]);
	}

	/** True when national columns need an encoding of their own. */
	static boolean nationalDiffers() {
		return charSetIndex(CHARSET) != charSetIndex(NCHARSET);
	}

	/**
	 * The code the tool tests for an H2 error code: "already exists" -7104..-7097, connection
	 * I/O -90405..-90409; others keep H2's code.
	 */
	static int mapCode(int code) {
		switch (code) {
		case 42101: // table or view
			return -7104;
		case 42111: // index
			return -7103;
		case 90033: // user
			return -7102;
		case 90035: // sequence
			return -7101;
		case 90038: // view
			return -7100;
		case 90041: // trigger
			return -7099;
		case 90045: // constraint
			return -7098;
		case 90069: // role
		case 90074: // role already granted
		case 90076: // function alias
		case 90078: // schema
			return -7097;
		case 90067: // connection broken
			return -90405;
		case 90028: // I/O
		case 90031:
			return -90409;
		default:
			return code;
		}
	}

	/** e with its error code (and those of its chained exceptions) mapped; message and cause kept. */
	public static SQLException map(SQLException e) {
		SQLException next = e.getNextException();
		SQLException mappedNext = next == null ? null : map(next);
		int code = mapCode(e.getErrorCode());
		SQLException result;
		if (e instanceof BatchUpdateException) {
			result = new BatchUpdateException(e.getMessage(), e.getSQLState(), code,
					((BatchUpdateException) e).getUpdateCounts(), e);
		} else if (code != e.getErrorCode() || mappedNext != next) {
			result = new SQLException(e.getMessage(), e.getSQLState(), code, e);
		} else {
			return e;
		}
		if (mappedNext != null) {
			result.setNextException(mappedNext);
		}
		return result;
	}

	/**
	 * A value from the byte format: null for length -1; typeCode 5 bytes; 2, 3 text in the server
	 * charset; 18, 19 text in the national charset; anything else UTF-8 text.
	 */
	public static Object decode(byte[] data, int length, int typeCode) {
		if (length < 0) {
			return null;
		}
		switch (typeCode) {
		case 5:
			return Arrays.copyOf(data, length);
		case 2:
		case 3:
			return new String(data, 0, length, getServerCharset());
		case 18:
		case 19:
			return new String(data, 0, length, getNationalCharset());
		default:
			return new String(data, 0, length, StandardCharsets.UTF_8);
		}
	}

	/** Binds a String, byte[] or null. */
	public static void bind(PreparedStatement ps, int index, Object value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.NULL);
		} else if (value instanceof byte[]) {
			ps.setBytes(index, (byte[]) value);
		} else {
			ps.setString(index, value.toString());
		}
	}
}
