package com.m.expimp.common;

import java.util.Base64;

/**
 * Base64 text for passwords carried in DDL (database links) and in the wallet.
 */
public class Base64Coder {
	private Base64Coder() {
	}

	/**
	 * One line, no line breaks.
	 */
	public static String encode(byte[] in) {
		return Base64.getEncoder().encodeToString(in);
	}

	/**
	 * Accepts text with or without line breaks; characters outside the alphabet are skipped.
	 */
	public static byte[] decodeLines(String s) {
		return Base64.getMimeDecoder().decode(s);
	}
}
