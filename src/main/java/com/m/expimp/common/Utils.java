/*
 * Utils holds static helpers shared by the exporter and its JDBC sessions. long2Bytes and
 * int2Bytes encode a number either as one byte or as a marker byte followed by big-endian bytes.
 * The write methods send that encoding to a stream, and bytes2Long reads it back, with a LEN_NULL
 * byte standing for null. The other helpers render bytes as hex, map reported server versions to
 * internal version codes and DDL targets, and set prefetch on the driver's internal statement and
 * result set types. They also build log and version text, masking the password in argument lines.
 */
package com.m.expimp.common;

import com.m.expimp.ProductConstants;
import com.m.internal.jdbc.MInternalResultSetBase;
import com.m.internal.jdbc.MInternalStatement;
import com.m.msl.logger.MLogger;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Utils {
	/**
	 * The marker values lie above LEN_1BYTE (250), so any one-byte value of 250 or less cannot be
	 * mistaken for a marker. Each marker tells bytes2Long how many bytes follow.
	 */
	public final static int LEN_NULL   = 0xFF;
	public final static int LEN_3BYTES = 0xFE;
	public final static int LEN_5BYTES = 0xFD;
	public final static int LEN_9BYTES = 0xFC;
	public final static int LEN_1BYTE  = 0xFA;
	public final static int NULL_VALUE = -1;
	
	/**
	 * NULL_BYTES is the one-byte LEN_NULL form sent by writeNullValue. ZEO_LENGTH_BYTES is a zero
	 * length in the one-byte form.
	 */
	public final static byte NULL_BYTES[]        = new byte[] { (byte) LEN_NULL };
	public final static byte ZEO_LENGTH_BYTES[]  = new byte[] { 0 };
	
	/**
	 * Chooses the form by value: 0 to 250 take one byte, 251 to 65534 take a marker plus 2 bytes,
	 * 65535 to 4294967294 take a marker plus 4, and larger values take a marker plus 8, high byte
	 * first. The return value is the count written, so bytes needs up to 9 free slots from offset.
	 * Example: 300 gives FE 01 2C and returns 3.
	 */
	public static int long2Bytes(long num, byte[] bytes, int offset) {
    	if(num <= LEN_1BYTE) {
    		//
    		// up to LEN_1BYTE : 1 byte
    		//
    		bytes[offset] = (byte) num;
    		return 1;
    	} else if(  num < 65535 ) {
    		//
    		// LEN_3BYTES marker + 2 bytes
    		//
    		bytes[offset]  = (byte) LEN_3BYTES;
    		bytes[offset+1] = (byte) ( 0xFF & ( num >> 8) );
    		bytes[offset+2] = (byte) ( 0xFF & num );
    		return 3;
    	} else if (  num < 4294967295L ) {
    		//
    		// LEN_5BYTES marker + 4 bytes
    		//
    		bytes[offset] = (byte) LEN_5BYTES;
    		bytes[offset+1] = (byte) ( 0xFF & (num >> 24) );
    		bytes[offset+2] = (byte) ( 0xFF & (num >> 16) );
    		bytes[offset+3] = (byte) ( 0xFF & (num >> 8) );
    		bytes[offset+4] = (byte) ( 0xFF & (num) );
    		return 5;
    	} else {
    		//
    		// LEN_9BYTES marker + 8 bytes
    		//
    		bytes[offset] = (byte) LEN_9BYTES;
    		bytes[offset+1] = (byte) ( 0xFF & (num >> 56) );
    		bytes[offset+2] = (byte) ( 0xFF & (num >> 48) );
    		bytes[offset+3] = (byte) ( 0xFF & (num >> 40) );
    		bytes[offset+4] = (byte) ( 0xFF & (num >> 32) );
    		bytes[offset+5] = (byte) ( 0xFF & (num >> 24) );
    		bytes[offset+6] = (byte) ( 0xFF & (num >> 16) );
    		bytes[offset+7] = (byte) ( 0xFF & (num >> 8) );
    		bytes[offset+8] = (byte) ( 0xFF & num);
    		return 9;
    	}
    }
    
    /**
     * Uses the same layout as long2Bytes but has no 9-byte form, so every value from 65535 up
     * takes a marker plus 4 bytes. bytes needs 5 free slots from offset.
     */
    public static int int2Bytes(int num, byte[] bytes, int offset) {
    	if(num <= LEN_1BYTE) {
    		bytes[offset] = (byte) num;
    		return 1;
    	} else if(num < 65535) {
    		//
    		// LEN_3BYTES marker + 2 bytes
    		//
    		bytes[offset] = (byte) LEN_3BYTES;
    		bytes[offset+1] = (byte) ( 0xFF & (num >> 8) );
    		bytes[offset+2] = (byte) ( 0xFF & num );
    		return 3;
    	} else {
    		//
    		// LEN_5BYTES marker + 4 bytes
    		//
    		bytes[offset] = (byte) LEN_5BYTES;
    		bytes[offset+1] = (byte) ( 0xFF & (num >> 24) );
    		bytes[offset+2] = (byte) ( 0xFF & (num >> 16) );
    		bytes[offset+3] = (byte) ( 0xFF & (num >> 8) );
    		bytes[offset+4] = (byte) ( 0xFF & (num) );
    		return 5;
    	}
    }

	/**
	 * Reads one value in the long2Bytes / int2Bytes form; LEN_NULL gives NULL_VALUE. The end of
	 * the stream before the first byte or inside a value throws EOFException.
	 */
	public static long bytes2Long(InputStream is) throws IOException {
		int first = is.read();
		if (first < 0)
			throw new EOFException();
		int count;
		switch (first) {
		case LEN_NULL:
			return NULL_VALUE;
		case LEN_3BYTES:
			count = 2; break;
		case LEN_5BYTES:
			count = 4; break;
		case LEN_9BYTES:
			count = 8; break;
		default:
			// Any non-marker byte is itself the value, so a single byte 7 reads back as 7 and
			// nothing more is consumed.
			return first;
		}
		long result = 0;
		for (int i = 0; i < count; i++) {
			int b = is.read();
			if (b < 0)
				throw new EOFException();
			// Bytes are shifted in high byte first, matching the writers: FE 01 2C gives (1 << 8)
			// | 0x2C = 300.
			result = (result << 8) | b;
		}
		return result;
	}

    /**
     * Lookup table indexed by a nibble from 0 to 15; it is only read in this class.
     */
    private static char[] HEX_CHARS = {'0', '1', '2', '3',
	'4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	public static String toHex(byte[] ba) {
		StringBuffer sb = new StringBuffer();
		return toHex(sb, ba).toString();
	}
	/**
	 * Appends two uppercase digits per byte, high nibble first, and returns the caller's buffer
	 * for chaining. Byte 0xAB gives "AB", and -1 gives "FF" because the masks drop the sign bits.
	 */
	public static StringBuffer toHex(StringBuffer sb, byte[] ba) {
		for (int i = 0; i < ba.length; i++) {
			int d1 = ((ba[i] & 0xF0) >> 4); 
			int d2 = ( ba[i] & 0x0F)      ;
			sb.append( HEX_CHARS[d1] );
			sb.append( HEX_CHARS[d2] );
		}
		return sb;
	}
	
	/**
	 * Writes the length information and returns the number of bytes written.
	 */
	public static int writeLongLength(OutputStream os, long length, byte[] lengthBytes) throws IOException {
		// lengthBytes is scratch space supplied by the caller and must hold 9 bytes. Only the
		// first count bytes are written to the stream.
		int count = long2Bytes(length, lengthBytes, 0);
		os.write(lengthBytes, 0, count);
		return count;
	}

	/**
	 * Int variant of writeLongLength; lengthBytes must hold 5 bytes.
	 */
	public static int writeLength(OutputStream os, int length, byte[] lengthBytes) throws IOException {
		int count = int2Bytes(length, lengthBytes, 0);
		os.write(lengthBytes, 0, count);
		return count;
	}
	/**
	 * Writes the length header, then the first length bytes of the array. Length 0 sends only the
	 * header byte 00. The return value is header plus data, so 300 data bytes give 3 + 300 = 303.
	 */
	public static int writeBytes(OutputStream os, byte[] bytes, int length, byte[] lengthBytes) throws IOException {
		int totalLen = int2Bytes(length, lengthBytes, 0);
		os.write(lengthBytes, 0, totalLen);
	       
		if(length > 0) {
			os.write(bytes, 0, length);
			totalLen += length;
		}
		
		return totalLen;
	}
	
	/**
	 * The single LEN_NULL byte is what bytes2Long turns into NULL_VALUE.
	 */
	public static int writeNullValue(OutputStream os) throws IOException {
		os.write(NULL_BYTES);
		return 1;
	}

	public static String toHex(byte[] ba, int offset, int length) {
		StringBuffer sb = new StringBuffer();
		return toHex(sb, ba, offset, length).toString();
	}
	/**
	 * Works like toHex over ba[offset] through ba[offset+length-1]; the caller must keep that
	 * range inside the array.
	 */
	public static StringBuffer toHex(StringBuffer sb, byte[] ba, int offset, int length) {
		for (int i = 0; i < length; i++) {
			int d1 = ((ba[offset + i] & 0xF0) >> 4);
			int d2 = ( ba[offset + i] & 0x0F)      ;
			sb.append( HEX_CHARS[d1] );
			sb.append( HEX_CHARS[d2] );
		}
		return sb;
	}
	
	/**
	 * Reads length bytes as an unsigned big-endian number: {0x01, 0x02} gives 258, and length 0
	 * gives 0.
	 */
	public static long toLong(byte[] bytes, int offset, int length) {
		long result = 0;
        for (int i = 0; i < length; i++) {
            result = (bytes[i + offset] & 0xFF) + (result << 8);
        }
        return result;
	}

	public static long toLong(byte[] bytes) {
	    return toLong(bytes, 0, bytes.length);
	}

	/**
	 * Only SERVER_VER_2 and SERVER_VER_3 count as legacy, so getRealServerVer skips the metadata
	 * lookup for them.
	 */
	private static boolean isLegacyServerVer(int v) {
		return (v == Constant.SERVER_VER_2) ? true :
			   (v == Constant.SERVER_VER_3) ? true :
			   false;
	}

	/**
	 * Resolves the server version from the database product name and version.
	 * Legacy versions are returned unchanged.
	 */
	public static int getRealServerVer(Connection conn, int jdbcVer)
	throws SQLException{
		// When none of the version strings below matches, the passed jdbcVer is returned
		// unchanged.
		int usingServerVer = jdbcVer;
		if(isLegacyServerVer(jdbcVer)) {
			usingServerVer = jdbcVer;
		} else {
			DatabaseMetaData dbDmd    = conn.getMetaData();
			String productName        = dbDmd.getDatabaseProductName();
			String productVersion     = dbDmd.getDatabaseProductVersion();
			// A null product version maps to SERVER_VER_3.
			if( productVersion == null ) {
				usingServerVer = Constant.SERVER_VER_3;
			} else if( productVersion.equalsIgnoreCase("4") ) {
				usingServerVer = Constant.SERVER_VER_4;
			} else if( productVersion.equalsIgnoreCase("4SP1") ) {
				usingServerVer = Constant.SERVER_VER_4_SP1;
			} else if( productVersion.equalsIgnoreCase("5") ) {
				usingServerVer = Constant.SERVER_VER_5;
			} else if( productName.equalsIgnoreCase("upright")
			&&         productVersion.equalsIgnoreCase("6") ) {
				// These product-name checks come before the plain "6" test at the end, so version
				// "6" from that product gives SERVER_VER_5 instead of SERVER_VER_6. Reordering the
				// branches would change the result.
				usingServerVer = Constant.SERVER_VER_5;
			} else if( productVersion.equalsIgnoreCase("5SP1") ) {
				usingServerVer = Constant.SERVER_VER_5_SP1;
			} else if( productName.equalsIgnoreCase("upright")
			&&         productVersion.equalsIgnoreCase("6SP1") ) {
				usingServerVer = Constant.SERVER_VER_5_SP1;
			} else if( productName.equalsIgnoreCase("upright")
			&&         productVersion.equalsIgnoreCase("7") ) {
				usingServerVer = Constant.SERVER_VER_6;
			} else if( productVersion.equalsIgnoreCase("6") ) {
				usingServerVer = Constant.SERVER_VER_6;
			}
		}
		return usingServerVer;
	}

	/**
	 * Maps a server version to the target number passed to getDdlStmt. SERVER_VER_2 gives 1,
	 * SERVER_VER_3 gives 2, and SERVER_VER_5, SERVER_VER_5_SP1 and SERVER_VER_6 give 4. Every
	 * other value, SERVER_VER_4 and SERVER_VER_4_SP1 included, gives 3.
	 */
	public static int toToolComTarget(int jdbcVer) {
		int toolcomTarget = 3;

		switch(jdbcVer) {
		case Constant.SERVER_VER_2:
			toolcomTarget = 1; break;
			
		case Constant.SERVER_VER_3:
			toolcomTarget = 2; break;
			
		case Constant.SERVER_VER_5:
			toolcomTarget = 4; break;

		case Constant.SERVER_VER_5_SP1:
			toolcomTarget = 4; break;

		case Constant.SERVER_VER_6:
			toolcomTarget = 4; break;
			
		default:
			toolcomTarget = 3;
		}
		return toolcomTarget;
	}

	public static void setStatementPrefetchSize(Statement stmt, int fetchCnt) 
	throws SQLException{
		// The cast throws ClassCastException unless stmt is the driver's internal statement type.
		MInternalStatement st = (MInternalStatement)stmt;
		st.setPreparedFetchSize(fetchCnt);
	}

	public static void enableResultSetPrefetch(int threadNum, ResultSet rs, boolean prefetch) 
	throws SQLException{
		// When true, the prepared fetch count is set to -1 and a debug line names the thread. When
		// false, the fetch size is set to 0. Either branch throws ClassCastException for other
		// result set types.
		if(prefetch) {
			((MInternalResultSetBase)rs).setPreparedFetchCnt(-1);
			MLogger.DEBUG("Prefetch enabled : thread ["+threadNum+"]");
		} else {
			((MInternalResultSetBase)rs).setFetchSize(0);
		}
	}
	
	/** 메시지 연결 */
	public static String mergeStrings(String[] strs)
	{
		// A null array gives "", and elements are joined with single spaces. A null element
		// appears as "null" because StringBuffer.append writes that.
		if(strs == null) return "";
		
		StringBuffer sb   = new StringBuffer();
		for (int i = 0; i < strs.length; i++) {
			if(i > 0) sb.append(' ');
			sb.append(strs[i]);
		}

		return sb.toString();
	}
	
	/** The argument line for the log, with the password value, quoted or not, masked. */
	public static String mergeArgsForLog(String[] args)
	{
		// Keeps the key and its spacing and masks the value: "user=a PASSWORD = 'x y' t=b" becomes
		// "user=a PASSWORD = **** t=b". An unquoted value ends at the next whitespace.
		return mergeStrings(args).replaceAll("(?i)(PASSWORD\\s*=\\s*)('[^']*'|\"[^\"]*\"|\\S*)", "$1****");
	}

	public static String makeVersionInfo(String product)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(product);
		sb.append(" ");
		sb.append(ProductConstants.MAJOR);
		sb.append(".");
		sb.append(ProductConstants.MINOR);
		sb.append(" ");
		// The branch part is left out when BUILD_BRANCH is "UNKNOWN".
		if(!"UNKNOWN".equals(ProductConstants.BUILD_BRANCH)) {
			sb.append("(");
			sb.append(ProductConstants.BUILD_BRANCH);
			sb.append(") ");
		}
		sb.append(" ");
		sb.append(ProductConstants.REVISION);
		sb.append(" ");
		sb.append(ProductConstants.COPYRIGHT);
		sb.append("\n");
		if(!"UNKNOWN".equals(ProductConstants.BUILD_PATCHFILES)) {
			sb.append("Patch files (");
			sb.append(replaceNewLineToComma(ProductConstants.BUILD_PATCHFILES));
			sb.append(")\n");
		}
		return sb.toString();
	}

	private static String replaceNewLineToComma(String str)
	{
			// Example: "a\nb\n" becomes "a, b, ", then trimming gives "a, b,", and the loop strips
			// the trailing comma to give "a, b".
			str = str.replaceAll("\n",", ");
			str = str.trim();
			
			while(str.endsWith(",")){
				str = str.substring(0, str.length()-1);
				str = str.trim();
			}
		return str;
	}
}
