package com.m.expimp.importer.converter;

/**
 * Character set codes and names as the server reports them.
 */
public class Charset
{
	public static final int ASCII = 1;

	public static final int EUCKR = 2;

	public static final int MSWIN949 = 3;

	public static final int UTF8 = 4;

	public static final int UTF16 = 5;

	public static final int SJIS = 6;

	private static final String[] NAMES = { null, "ASCII", "EUCKR", "MSWIN949", "UTF8", "UTF16", "SJIS" };

	private Charset()
	{
	}

	/**
	 * Server name of a code. An unknown code gives UTF8, the server default.
	 */
	public static String getName(int code)
	{
		if (code >= ASCII && code <= SJIS)
		{
			return NAMES[code];
		}
		return NAMES[UTF8];
	}

	/**
	 * Code of a server or Java charset name; spelling variants such as "EUC-KR", "MS949" or
	 * "UTF-8" are accepted. An unknown name gives UTF8.
	 */
	public static int getCharset(String name)
	{
		if (name == null)
		{
			return UTF8;
		}
		String key = name.toUpperCase().replaceAll("[-_ ]", "");
		if (key.equals("ASCII") || key.equals("USASCII") || key.equals("US7ASCII"))
		{
			return ASCII;
		}
		if (key.equals("EUCKR") || key.equals("KSC5601"))
		{
			return EUCKR;
		}
		if (key.equals("MSWIN949") || key.equals("MS949") || key.equals("CP949") || key.equals("XWINDOWS949"))
		{
			return MSWIN949;
		}
		if (key.equals("UTF16") || key.equals("UTF16BE") || key.equals("AL16UTF16"))
		{
			return UTF16;
		}
		if (key.equals("SJIS") || key.equals("SHIFTJIS") || key.equals("MS932") || key.equals("JA16SJIS"))
		{
			return SJIS;
		}
		return UTF8;
	}
}
