/*
 * Writes lengths in both widths and both null forms into one byte stream, then reads every value
 * back in the same order with bytes2Long and expects end of stream after the last one.
 */
package com.m.expimp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;

import org.junit.Test;


/**
 * The byte forms the export stream rests on, written then read back as the importer does.
 */
public class UtilsTest {
	@Test
	public void lengthFormsReadBack() throws Exception {
		long longs[] = { 0, 1, 0xFA, 0xFB, 300, 65534, 65535, 70000, 4294967294L, 4294967295L, 1L << 40,
				Long.MAX_VALUE };
		int ints[] = { 0, 0xFA, 0xFB, 65534, 65535, Integer.MAX_VALUE };
		// Byte counts of each writeLongLength call, from the values above: 0xFA still takes one
		// byte, 0xFB up to 65534 take three, 65535 up to 4294967294 take five, and 4294967295 and
		// above take nine.
		int sizes[] = { 1, 1, 1, 3, 3, 3, 5, 5, 5, 9, 9, 9 };
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte buf[] = new byte[9];
		for (int i = 0; i < longs.length; i++)
			assertEquals(sizes[i], Utils.writeLongLength(os, longs[i], buf));
		// After the nine-byte write of Long.MAX_VALUE, the test expects 0xFC as the first byte in
		// buf.
		assertEquals(0xFC, buf[0] & 0xFF);
		for (int i = 0; i < ints.length; i++)
			Utils.writeLength(os, ints[i], buf);
		Utils.writeNullValue(os);
		Utils.writeLongLength(os, Utils.NULL_VALUE, buf);

		InputStream is = new ByteArrayInputStream(os.toByteArray());
		for (int i = 0; i < longs.length; i++)
			assertEquals(longs[i], Utils.bytes2Long(is));
		for (int i = 0; i < ints.length; i++)
			assertEquals(ints[i], Utils.bytes2Long(is));
		// writeNullValue and writeLongLength of NULL_VALUE must both read back as NULL_VALUE.
		assertEquals(Utils.NULL_VALUE, Utils.bytes2Long(is));
		assertEquals(Utils.NULL_VALUE, Utils.bytes2Long(is));
		assertEof(is);
		// A three-byte stream starting with 0xFD must also end in EOFException.
		assertEof(new ByteArrayInputStream(new byte[] { (byte) 0xFD, 0, 1 }));
	}

	private void assertEof(InputStream is) throws Exception {
		try {
			Utils.bytes2Long(is);
			fail();
		} catch (EOFException e) {
		}
	}
}
