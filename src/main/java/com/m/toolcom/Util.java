package com.m.toolcom;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Static helpers: big-endian integers in byte arrays, directories, padding and hex names.
 */
public class Util {
	private static final char HEX_CHARS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	private Util() {
	}

	/**
	 * Writes the low len bytes of v, most significant first.
	 */
	public static void int2bytes(int v, byte[] b, int off, int len) {
		for (int i = len - 1; i >= 0; i--) {
			b[off + i] = (byte) v;
			v >>= 8;
		}
	}

	/**
	 * Inverse of int2bytes: 4 bytes give a signed int, fewer bytes an unsigned value.
	 */
	public static int byte2int(byte[] b, int off, int len) {
		int v = 0;
		for (int i = 0; i < len; i++)
			v = (v << 8) | (b[off + i] & 0xFF);
		return v;
	}

	public static void long2bytes(long v, byte[] b, int off, int len) {
		for (int i = len - 1; i >= 0; i--) {
			b[off + i] = (byte) v;
			v >>= 8;
		}
	}

	public static long byte2long(byte[] b, int off, int len) {
		long v = 0;
		for (int i = 0; i < len; i++)
			v = (v << 8) | (b[off + i] & 0xFF);
		return v;
	}

	/**
	 * Creates the directory and its missing parents; an existing directory is fine.
	 */
	public static void makeDirectory(String dir) throws IOException {
		File file = new File(dir);
		if (!file.mkdirs() && !file.isDirectory())
			throw new IOException("Cannot create the directory " + dir);
	}

	/**
	 * Deletes the directory tree; a missing directory or a failed delete is ignored.
	 */
	public static void removeDirectory(String dir) {
		removeFile(new File(dir));
	}

	private static void removeFile(File file) {
		File list[] = file.listFiles();
		if (list != null) {
			for (int i = 0; i < list.length; i++)
				removeFile(list[i]);
		}
		file.delete();
	}

	public static String makeSpaceStr(char c, int n) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i++)
			sb.append(c);
		return sb.toString();
	}

	/**
	 * Two upper-case hex digits per byte of s in the given encoding.
	 */
	public static String toHexaString(String s, String enc) throws UnsupportedEncodingException {
		byte bytes[] = s.getBytes(enc);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(HEX_CHARS[(bytes[i] >> 4) & 0x0F]);
			sb.append(HEX_CHARS[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}
}
