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
	 * Code of a server charset name, in any case and with or without '-' or '_' ("EUC-KR", "UTF-8");
	 * MS949 is the client's name of MSWIN949. An unknown name gives UTF8.
	 */
	public static int getCharset(String name)
	{
		if (name == null)
		{
			return UTF8;
		}
		String key = name.toUpperCase().replaceAll("[-_ ]", "");
		if (key.equals("MS949"))
		{
			return MSWIN949;
		}
		for (int code = ASCII; code <= SJIS; code++)
		{
			if (key.equals(NAMES[code]))
			{
				return code;
			}
		}
		return UTF8;
	}
}
