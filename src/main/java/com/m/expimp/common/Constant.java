/*
 * Collects shared numeric constants for export and import: size units, the run direction,
 * defaults, scope selectors, bind and stream size limits, database error codes grouped by server
 * generation, and server version numbers. Every member is static and final.
 */
package com.m.expimp.common;

import com.m.toolcom.SubPartition;

public class Constant
{
    /**
     * Math.pow returns a double that is cast to int; KILO is 1024, MEGA 1048576, GIGA 1073741824.
     * TERA (2^40) is beyond the int range, so it is a long.
     */
    public final static int KILO      = (int)Math.pow(2, 10);
    public final static int MEGA      = (int)Math.pow(2, 20);
    public final static int GIGA      = (int)Math.pow(2, 30);
    public final static long TERA     = (long)Math.pow(2, 40);

    /**
     * FileManager switches on these two values to choose an output or an input stream.
     */
    public static final int EXPORT    = 1;
    public static final int IMPORT    = 2;

    public static final int DEF_CHAR_SIZE  = 1;
    public static final int DEF_THREAD_CNT = 4;
    public static final int DEF_SIZE_RATIO = 1;

    /**
     * Equals SERVER_VER_4.
     */
    public static final int DEF_SERVER_VER = 4;

    /**
     * Four distinct values, 0 to 3, for the scope of a run.
     */
    public static final int FULL    = 0;
    public static final int USER    = 1;
    public static final int TABLE   = 2;
    public static final int FROMUSER_TOUSER = 3;

    public final static int CHAR_BYTE_SIZE = 2;

    /**
     * The variants ending in 2 are much smaller than the unsuffixed limits below, e.g. 32000 bytes
     * against 9*MEGA.
     */
    public final static int MAX_BIND_SIZE2  = 32000;
    public final static int MIN_CHAR_CNT2   = 1000;
    public final static int MIN_STREAM_SIZE2 = 4000;

    /**
     * Worked values: 9*1048576 = 9437184, 16*1024 = 16384, 64*1024 = 65536, 8*1024 = 8192.
     */
    public final static int MAX_BIND_SIZE   = 9*MEGA;
    public final static int MIN_CHAR_CNT    = 16*KILO;
    public final static int MIN_STREAM_SIZE = 64*KILO;
    public final static int STREAM_BUF_SIZE = 8*KILO;

    /**
     * Each BEGIN value lies below its END value, e.g. -16525 and -16518.
     */
    public static final int ERROR_JDBC_COMM_IO_READ            = -90405;
    public static final int ERROR_JDBC_COMM_IO_CLOSE           = -90409;
    public static final int ERROR_DDL_CONNAME_ALREAYUSED_BEGIN = -16525;
    public static final int ERROR_DDL_CONNAME_ALREAYUSED_END   = -16518;

    public static final int ERROR3_JDBC_COMM_IO_READ            = -90405;
    public static final int ERROR3_JDBC_COMM_IO_CLOSE           = -90409;
    public static final int ERROR3_DDL_ALREAYUSED_BEGIN         = -7104;
    public static final int ERROR3_DDL_ALREAYUSED_END           = -7097;
    public static final int ERROR3_DDL_PKG_BODY_ALREADY_DEFINED = -7183;

    /**
     * The JDBC I/O codes match across all three groups, and the DDL codes here match the ERROR3
     * group.
     */
    public static final int ERROR4_JDBC_COMM_IO_READ            = -90405;
    public static final int ERROR4_JDBC_COMM_IO_CLOSE           = -90409;
    public static final int ERROR4_DDL_ALREAYUSED_BEGIN         = -7104;
    public static final int ERROR4_DDL_ALREAYUSED_END           = -7097;
    public static final int ERROR4_DDL_PKG_BODY_ALREADY_DEFINED = -7183;

    /**
     * 25+55 = 80, the same number as LOB_LOCATOR_SIZE.
     */
    public static final int MSG_LEN            = 25+55;

    public static final int LOB_LOCATOR_SIZE = 80;

    /**
     * Values rise from 2 to 8; SERVER_VER_5_SP1 is 6+1 = 7, between SERVER_VER_5 and SERVER_VER_6.
     */
    public static final int SERVER_VER_2       = 2;
    public static final int SERVER_VER_3       = 3;
    public static final int SERVER_VER_4       = 4;
    public static final int SERVER_VER_4_SP1   = 5;
    public static final int SERVER_VER_5       = 6;
    public static final int SERVER_VER_5_SP1   = SERVER_VER_5+1;
    public static final int SERVER_VER_6       = 8;
    /**
     * A zero-length array cannot be changed, so this one instance can be shared.
     */
    public static final SubPartition[] EMPTY_SUBPARTITION_ARRAY = new SubPartition[0];
}
