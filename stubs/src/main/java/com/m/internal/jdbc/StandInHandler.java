/*
 * Stand-in for the server's JDBC driver: the handler behind every proxy the driver hands out. It
 * delegates to H2's object, wraps the JDBC objects H2 returns, sends each SQL text through
 * SqlRewriter, maps H2's error codes and adds the vendor members.
 */
package com.m.internal.jdbc;

import com.m.internal.jdbc.dpl.MInternalDirPathMetaData;
import com.m.internal.jdbc.dpl.StandInDirPathStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

class StandInHandler implements InvocationHandler {

	/** H2's object. */
	private final Object target;
	/** H2's connection the object belongs to. */
	private final Connection h2conn;
	/** Proxy of the connection, and of the object that handed this one out. */
	private Object connProxy;
	private final Object parent;
	/** A LOB made by Connection.createBlob/createClob/createNClob. */
	private final boolean temporary;
	/** Result sets: column types, and which character columns are national (when looked up). */
	private int[] types;
	private boolean[] national;

	private StandInHandler(Object target, Connection h2conn, Object connProxy, Object parent, boolean temporary) {
		this.target = target;
		this.h2conn = h2conn;
		this.connProxy = connProxy;
		this.parent = parent;
		this.temporary = temporary;
	}

	static MInternalConnection wrapConnection(Connection h2conn) {
		StandInHandler handler = new StandInHandler(h2conn, h2conn, null, null, false);
		MInternalConnection conn = (MInternalConnection) Proxy.newProxyInstance(
				StandInHandler.class.getClassLoader(), new Class[] { MInternalConnection.class }, handler);
		handler.connProxy = conn;
		return conn;
	}

	/** value wrapped in a proxy when it is a JDBC object with a vendor type; made by creator. */
	private Object wrap(Object value, Object creator) {
		Class[] ifaces;
		if (value instanceof CallableStatement) {
			ifaces = new Class[] { MInternalPreparedStatement.class, CallableStatement.class };
		} else if (value instanceof PreparedStatement) {
			ifaces = new Class[] { MInternalPreparedStatement.class };
		} else if (value instanceof Statement) {
			ifaces = new Class[] { MInternalStatement.class };
		} else if (value instanceof ResultSet) {
			ifaces = new Class[] { MInternalResultSet.class };
		} else if (value instanceof DatabaseMetaData) {
			ifaces = new Class[] { MInternalDatabaseMetaData.class };
		} else if (value instanceof NClob) {
			ifaces = new Class[] { NClob.class, MInternalLob.class };
		} else if (value instanceof Clob) {
			ifaces = new Class[] { Clob.class, MInternalLob.class };
		} else if (value instanceof Blob) {
			ifaces = new Class[] { Blob.class, MInternalLob.class };
		} else {
			return value;
		}
		StandInHandler handler = new StandInHandler(value, h2conn, connProxy, creator, target instanceof Connection);
		return Proxy.newProxyInstance(StandInHandler.class.getClassLoader(), ifaces, handler);
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		Class decl = method.getDeclaringClass();
		if (decl == Object.class) {
			if (name.equals("equals")) {
				return Boolean.valueOf(proxy == args[0]);
			} else if (name.equals("hashCode")) {
				return Integer.valueOf(System.identityHashCode(proxy));
			}
			return target.toString();
		}
		try {
			if (decl.getName().startsWith("com.m.")) {
				return vendor(name, args);
			}
			if (name.equals("getConnection") && args == null) {
				return connProxy;
			}
			if (name.equals("getStatement") && parent instanceof Statement) {
				return parent;
			}
			if ((name.equals("unwrap") || name.equals("isWrapperFor")) && ((Class) args[0]).isInstance(proxy)) {
				return name.equals("unwrap") ? proxy : Boolean.TRUE;
			}
			if (decl == DatabaseMetaData.class) {
				if (name.equals("getDatabaseProductVersion")) {
					return StandInSupport.getVersion();
				} else if (name.equals("getDatabaseMajorVersion")) {
					return Integer.valueOf(StandInSupport.getMajorVersion());
				} else if (name.equals("getDatabaseMinorVersion")) {
					return Integer.valueOf(StandInSupport.getMinorVersion());
				}
			}
			if (args != null) {
				if (args.length > 0 && args[0] instanceof String && takesSql(name)) {
					String sql = SqlRewriter.rewrite(h2conn, (String) args[0]);
					args[0] = sql == null ? StandInSupport.HANDLED_SQL : sql;
				}
				for (int i = 0; i < args.length; i++) {
					if (args[i] != null && Proxy.isProxyClass(args[i].getClass())
							&& Proxy.getInvocationHandler(args[i]) instanceof StandInHandler) {
						args[i] = ((StandInHandler) Proxy.getInvocationHandler(args[i])).target;
					}
				}
			}
			Object result;
			try {
				result = method.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			return wrap(result, proxy);
		} catch (SQLException e) {
			throw StandInSupport.map(e);
		}
	}

	/** Methods whose first String argument is SQL text. */
	private boolean takesSql(String name) {
		if (target instanceof Connection) {
			return name.equals("prepareStatement") || name.equals("prepareCall");
		}
		if (target instanceof Statement) {
			return name.equals("execute") || name.equals("executeQuery") || name.equals("executeUpdate")
					|| name.equals("executeLargeUpdate") || name.equals("addBatch");
		}
		return false;
	}

	private Object vendor(String name, Object[] args) throws SQLException {
		if (name.equals("getServerNCharSet")) {
			return Integer.valueOf(StandInSupport.getNCharSetCode());
		} else if (name.equals("createDirPathStream")) {
			return new StandInDirPathStream(h2conn, (MInternalDirPathMetaData) args[0]);
		} else if (name.equals("getServerCharSet")) {
			return StandInSupport.getServerCharSetName();
		} else if (name.equals("setPreparedFetchSize")) {
			((Statement) target).setFetchSize(((Integer) args[0]).intValue());
			return null;
		} else if (name.equals("setRawBytes")) {
			StandInSupport.bind((PreparedStatement) target, ((Integer) args[0]).intValue(),
					StandInSupport.decode((byte[]) args[1], ((Integer) args[2]).intValue(), ((Integer) args[3]).intValue()));
			return null;
		} else if (name.equals("setPreparedFetchCnt")) {
			return null;
		} else if (name.equals("getLongByteStream")) {
			return getLongByteStream(((Integer) args[0]).intValue());
		} else if (name.equals("getBytes")) {
			return Integer.valueOf(getBytes(((Integer) args[0]).intValue(), (byte[]) args[1]));
		} else if (name.equals("getLocator")) {
			byte[] locator = new byte[5];
			if (temporary) {
				locator[4] = 0x04;
			}
			return locator;
		}
		// Vendor members not named above throw SQLException in this stub, while the server's
		// driver implements the members its vendor interfaces declare.
		throw new SQLException("not supported by the stand-in driver: " + name);
	}

	private int getBytes(int column, byte[] buf) throws SQLException {
		ResultSet rs = (ResultSet) target;
		int type = columnType(column);
		byte[] data;
		if (isBinary(type)) {
			data = rs.getBytes(column);
		} else {
			String s = rs.getString(column);
			data = s == null ? null : s.getBytes(isCharacter(type) ? charsetOf(column) : StandardCharsets.UTF_8);
		}
		if (data == null) {
			return -1;
		}
		int n = Math.min(data.length, buf.length);
		System.arraycopy(data, 0, buf, 0, n);
		return n;
	}

	private InputStream getLongByteStream(int column) throws SQLException {
		ResultSet rs = (ResultSet) target;
		if (isBinary(columnType(column))) {
			return rs.getBinaryStream(column);
		}
		Reader reader = rs.getCharacterStream(column);
		return reader == null ? null : new ReaderStream(reader, charsetOf(column));
	}

	private int columnType(int column) throws SQLException {
		if (types == null) {
			ResultSetMetaData md = ((ResultSet) target).getMetaData();
			types = new int[md.getColumnCount() + 1];
			for (int i = 1; i < types.length; i++) {
				types[i] = md.getColumnType(i);
			}
		}
		return types[column];
	}

	private static boolean isBinary(int type) {
		return type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY || type == Types.BLOB;
	}

	private static boolean isCharacter(int type) {
		return type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR || type == Types.CLOB
				|| type == Types.NCHAR || type == Types.NVARCHAR || type == Types.LONGNVARCHAR || type == Types.NCLOB;
	}

	/**
	 * Charset of a character column. H2 keeps no national types, so when the two charsets differ
	 * the declared type is looked up in the dictionary (NCHAR, NVARCHAR2, NCLOB).
	 */
	private Charset charsetOf(int column) throws SQLException {
		if (!StandInSupport.nationalDiffers()) {
			return StandInSupport.getServerCharset();
		}
		if (national == null) {
			national = new boolean[types.length];
			ResultSetMetaData md = ((ResultSet) target).getMetaData();
			PreparedStatement ps = h2conn.prepareStatement(
					"SELECT DATA_TYPE FROM SYS.ALL_TAB_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?");
			try {
				for (int i = 1; i < types.length; i++) {
					if (!isCharacter(types[i])) {
						continue;
					}
					ps.setString(1, md.getSchemaName(i));
					ps.setString(2, md.getTableName(i));
					ps.setString(3, md.getColumnName(i));
					ResultSet rs = ps.executeQuery();
					national[i] = rs.next() && rs.getString(1) != null
							&& rs.getString(1).toUpperCase().matches("N(CHAR|VARCHAR2?|CLOB).*");
					rs.close();
				}
			} finally {
				ps.close();
			}
		}
		return national[column] ? StandInSupport.getNationalCharset() : StandInSupport.getServerCharset();
	}

	/** The characters of a reader as bytes in a charset. */
	private static class ReaderStream extends InputStream {
		private final Reader reader;
		private final Charset charset;
		private final char[] chars = new char[4096];
		private byte[] bytes = new byte[0];
		private int pos;
		/** 1 when a high surrogate is held back in chars[0] for the next chunk. */
		private int kept;
		private boolean eof;

		ReaderStream(Reader reader, Charset charset) {
			this.reader = reader;
			this.charset = charset;
		}

		public int read() throws IOException {
			while (pos >= bytes.length) {
				if (!fill()) {
					return -1;
				}
			}
			return bytes[pos++] & 0xFF;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			if (len == 0) {
				return 0;
			}
			while (pos >= bytes.length) {
				if (!fill()) {
					return -1;
				}
			}
			int n = Math.min(len, bytes.length - pos);
			System.arraycopy(bytes, pos, b, off, n);
			pos += n;
			return n;
		}

		private boolean fill() throws IOException {
			if (eof) {
				return false;
			}
			int n = reader.read(chars, kept, chars.length - kept);
			if (n < 0) {
				eof = true;
				if (kept == 0) {
					return false;
				}
				n = 0;
			}
			int end = kept + n;
			kept = 0;
			if (!eof && end > 0 && Character.isHighSurrogate(chars[end - 1])) {
				end--;
				kept = 1;
			}
			bytes = new String(chars, 0, end).getBytes(charset);
			pos = 0;
			if (kept == 1) {
				chars[0] = chars[end];
			}
			return true;
		}

		public void close() throws IOException {
			reader.close();
		}
	}
}
