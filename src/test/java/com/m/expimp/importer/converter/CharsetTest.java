package com.m.expimp.importer.converter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The export charset name travels from the file through Charset to CharsetMapper, which decodes
 * the character data of a file written on a server with another charset.
 */
public class CharsetTest {

	@Test
	public void everyServerNameMapsToItsCodeAndBack() {
		String[] names = { "ASCII", "EUCKR", "MSWIN949", "UTF8", "UTF16", "SJIS" };
		for (int code = 1; code <= names.length; code++) {
			assertEquals(names[code - 1], Charset.getName(code));
			assertEquals(code, Charset.getCharset(names[code - 1]));
		}
		// spellings ImportMain and the national charset setting use, and names nobody knows
		assertEquals(Charset.MSWIN949, Charset.getCharset("MS949"));
		assertEquals(Charset.EUCKR, Charset.getCharset("EUC-KR"));
		assertEquals(Charset.UTF8, Charset.getCharset("UTF-8"));
		assertEquals("UTF8", Charset.getName(Charset.getCharset("NO-SUCH-SET")));
		assertEquals("UTF8", Charset.getName(99));
	}

	@Test
	public void mapperDecodesServerAndJavaNames() throws Exception {
		String text = "\ud55c\uae00 abc";
		byte[] euc = text.getBytes("EUC-KR");
		assertEquals(text, new CharsetMapper("EUCKR").toString(euc, euc.length));
		byte[] ms = text.getBytes("MS949");
		assertEquals(text, new CharsetMapper("MSWIN949").toString(ms, ms.length));
		byte[] utf16 = text.getBytes("UTF-16BE");
		assertEquals(text, new CharsetMapper("UTF-16BE").toString(utf16, utf16.length));
		assertEquals(text, new CharsetMapper("UTF16").toString(utf16, utf16.length));
	}
}
