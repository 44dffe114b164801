package com.m.expimp.importer.converter;

import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Decodes character data written in a server character set.
 */
public class CharsetMapper
{
	private java.nio.charset.Charset charset;

	public CharsetMapper(String serverCharsetName)
	{
		this.charset = toJavaCharset(serverCharsetName);
	}

	/**
	 * Decodes len bytes of data.
	 */
	public String toString(byte[] data, int len)
	{
		return new String(data, 0, len, charset);
	}

	/**
	 * Java charset for a server name ("EUCKR", "MSWIN949" ...) or a Java name ("UTF-16BE" ...).
	 */
	public static java.nio.charset.Charset toJavaCharset(String name)
	{
		if (name != null)
		{
			try
			{
				return java.nio.charset.Charset.forName(name);
			}
			catch (IllegalCharsetNameException e)
			{
			}
			catch (UnsupportedCharsetException e)
			{
			}
		}
		switch (Charset.getCharset(name))
		{
		case Charset.ASCII:
			return java.nio.charset.Charset.forName("US-ASCII");
		case Charset.EUCKR:
			return java.nio.charset.Charset.forName("EUC-KR");
		case Charset.MSWIN949:
			return java.nio.charset.Charset.forName("MS949");
		case Charset.UTF16:
			return java.nio.charset.Charset.forName("UTF-16");
		case Charset.SJIS:
			return java.nio.charset.Charset.forName("Shift_JIS");
		default:
			return java.nio.charset.Charset.forName("UTF-8");
		}
	}
}
