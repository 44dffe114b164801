/*
 * Stand-in: the SQL rewrite of the stand-in driver. Turns the SQL texts the tool sends to its
 * server into text H2 (Oracle mode) runs, and records the objects H2 cannot hold in the stand-in
 * catalog tables (dictionary.sql), so that the next export reads them back.
 */
package com.m.internal.jdbc;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlRewriter {

	private static final int WORD = 1;
	private static final int QUOTED = 2;
	private static final int STRING = 3;
	private static final int NUM = 4;
	private static final int SYM = 5;

	/** One token of a SQL text: kind, position in the text, upper-cased text for words. */
	private static class Tok {
		int type;
		int start;
		int end;
		String text;
		String up;
		int match = -1;
	}

	private static final Pattern PARTITION_CLAUSE =
		Pattern.compile("(?i)\\s+PARTITION\\s*\\(\\s*(\"[^\"]*\"|[A-Za-z0-9_$#]+)\\s*\\)");
	private static final Pattern ROW_PARTITION = Pattern.compile("(?i)\\bFROM\\s+((\"[^\"]*\"|[A-Za-z0-9_$#]+)"
		+ "(\\s*\\.\\s*(\"[^\"]*\"|[A-Za-z0-9_$#]+))?)\\s+PARTITION\\s*\\(\\s*(\"[^\"]*\"|[A-Za-z0-9_$#]+)\\s*\\)");
	private static final Pattern UNWRAP_FUNC =
		Pattern.compile("(?i)sys\\s*\\.\\s*tool_utility\\s*\\.\\s*GET_UNWRAPPED_SRC\\s*\\(");
	private static final Pattern PSM_DECODE = Pattern.compile("(?i)decode\\(\\s*type\\s*,");
	private static final Pattern PSM_ORDER_TAIL = Pattern.compile("(?i),\\s*3\\s*,\\s*name\\s*$");

	private static final long MAX_BIGINT = Long.MAX_VALUE;
	private static final long MIN_BIGINT = Long.MIN_VALUE;

	private SqlRewriter() {
	}

	/**
	 * Returns the SQL to run on H2 for the given text, or null when the statement was handled here
	 * (recorded in the stand-in catalog).
	 */
	public static String rewrite(Connection h2, String sql) throws SQLException {
		if (sql == null) {
			return sql;
		}
		String first = firstWord(sql);
		try {
			if (first.equals("INSERT")) {
				// The PARTITION clause is cut away, so the rows go into the one H2 table. Nothing
				// checks that they fall within that partition's bounds.
				return stripPartition(sql);
			}
			if (first.equals("SELECT") || first.equals("WITH") || first.equals("(")) {
				return rewriteQuery(rowPartition(h2, sql));
			}
			if (first.equals("CREATE") || first.equals("ALTER") || first.equals("GRANT") || first.equals("COMMENT")) {
				return new SqlRewriter.Ddl(h2, sql).run();
			}
		} catch (RuntimeException e) {
			// a text these rules do not know: H2 gets it as it is and reports what is wrong
			return sql;
		}
		return sql;
	}

	/** Upper-cased first word of the text, after blanks and comments ("(" for a bracket). */
	private static String firstWord(String sql) {
		int n = sql.length();
		int i = 0;
		while (i < n) {
			char c = sql.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
				while (i < n && sql.charAt(i) != '\n') {
					i++;
				}
			} else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
				int e = sql.indexOf("*/", i + 2);
				i = e < 0 ? n : e + 2;
			} else {
				break;
			}
		}
		if (i >= n) {
			return "";
		}
		if (sql.charAt(i) == '(') {
			return "(";
		}
		int s = i;
		while (i < n && Character.isLetter(sql.charAt(i))) {
			i++;
		}
		return sql.substring(s, i).toUpperCase();
	}

	// ------------------------------------------------------------------ queries

	private static String stripPartition(String sql) {
		if (indexOfIgnoreCase(sql, "PARTITION") < 0) {
			return sql;
		}
		Matcher m = PARTITION_CLAUSE.matcher(sql);
		return m.find() ? sql.substring(0, m.start()) + sql.substring(m.end()) : sql;
	}

	/**
	 * For a row SELECT: FROM t PARTITION (p) becomes FROM (SELECT * FROM t WHERE <p's rows>) t, p's
	 * rows found from its bounds in the partition catalog (H2 holds the table whole). A partition the
	 * catalog does not know is left for rewriteQuery to strip.
	 */
	private static String rowPartition(Connection h2, String sql) throws SQLException {
		if (indexOfIgnoreCase(sql, "PARTITION") < 0) {
			return sql;
		}
		Matcher m = ROW_PARTITION.matcher(sql);
		if (!m.find()) {
			return sql;
		}
		String owner = m.group(4) == null ? h2.getSchema() : plain(m.group(2));
		String table = plain(m.group(4) == null ? m.group(2) : m.group(4));
		String part = plain(m.group(5));
		ArrayList keys = new ArrayList();
		ArrayList names = new ArrayList();
		ArrayList bounds = new ArrayList();
		String type = null;
		PreparedStatement ps = h2.prepareStatement("SELECT COLUMN_NAME FROM SYS.ALL_PART_KEY_COLUMNS "
				+ "WHERE OWNER = ? AND NAME = ? ORDER BY COLUMN_POSITION");
		try {
			ps.setString(1, owner);
			ps.setString(2, table);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				keys.add(Ddl.quote(rs.getString(1)));
			}
		} finally {
			ps.close();
		}
		ps = h2.prepareStatement("SELECT a.PARTITIONING_TYPE, b.PARTITION_NAME, b.BOUND FROM SYS.ALL_PART_TABLES a, "
				+ "SYS.ALL_TBL_PARTITIONS b WHERE a.OWNER = ? AND a.TABLE_NAME = ? AND b.OWNER = a.OWNER "
				+ "AND b.TABLE_NAME = a.TABLE_NAME ORDER BY b.PARTITION_NO, b.PARTITION_NAME");
		try {
			ps.setString(1, owner);
			ps.setString(2, table);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				type = rs.getString(1).toUpperCase();
				names.add(rs.getString(2));
				bounds.add(rs.getString(3) == null ? "" : rs.getString(3).trim());
			}
		} finally {
			ps.close();
		}
		int p = names.indexOf(part);
		if (p < 0 || keys.isEmpty()) {
			return sql;
		}
		String key = keys.size() == 1 ? (String) keys.get(0) : "(" + String.join(", ", keys) + ")";
		String where;
		if (type.equals("RANGE")) {
			where = below(keys, values((String) bounds.get(p)));
			if (p > 0) {
				where = "(" + below(keys, values((String) bounds.get(p - 1))) + ") IS NOT TRUE AND (" + where + ")";
			}
		} else if (type.equals("LIST") && ((String) bounds.get(p)).equalsIgnoreCase("DEFAULT")) {
			// DEFAULT: the rows no other list takes
			StringBuffer others = new StringBuffer();
			for (int i = 0; i < bounds.size(); i++) {
				if (i != p && !((String) bounds.get(i)).equalsIgnoreCase("DEFAULT")) {
					others.append(others.length() > 0 ? ", " : "").append(bounds.get(i));
				}
			}
			where = others.length() == 0 ? "1=1" : "(" + key + " IN (" + others + ")) IS NOT TRUE";
		} else if (type.equals("LIST")) {
			where = key + " IN (" + bounds.get(p) + ")";
		} else {
			// HASH: a fixed split of the key text over the partitions, NULL keys in the first
			where = "COALESCE(ORA_HASH('' || " + String.join(" || ',' || ", keys) + ", " + (names.size() - 1)
					+ "), 0) = " + p;
		}
		return sql.substring(0, m.start()) + "FROM (SELECT * FROM " + m.group(1) + " WHERE " + where + ") "
				+ (m.group(4) == null ? m.group(2) : m.group(4)) + sql.substring(m.end());
	}

	/** Keys below the RANGE bound values, compared in key order; MAXVALUE is above all (NULL too). */
	private static String below(List keys, List values) {
		String f = "1=0";
		for (int i = Math.min(keys.size(), values.size()) - 1; i >= 0; i--) {
			String k = (String) keys.get(i);
			String v = (String) values.get(i);
			if (v.equalsIgnoreCase("MAXVALUE")) {
				f = "1=1";
			} else {
				f = k + " < " + v + (f.equals("1=0") ? "" : " OR " + k + " = " + v + " AND (" + f + ")");
			}
		}
		return f;
	}

	/** The comma-separated values of a bound text. */
	private static List values(String bound) {
		ArrayList list = new ArrayList();
		List toks = lex(bound);
		int a = 0;
		for (int i = 0; i <= toks.size(); i++) {
			Tok t = i < toks.size() ? (Tok) toks.get(i) : null;
			if (t != null && !(t.type == SYM && t.text.equals(","))) {
				if (t.type == SYM && t.text.equals("(") && t.match > i) {
					i = t.match;
				}
				continue;
			}
			list.add(bound.substring(a, t == null ? bound.length() : t.start).trim());
			if (t != null) {
				a = t.end;
			}
		}
		return list;
	}

	private static String rewriteQuery(String sql) {
		String s = sql;
		if (indexOfIgnoreCase(s, "tool_utility") >= 0) {
			s = UNWRAP_FUNC.matcher(s).replaceAll("SYS.TOOL_UTILITY_GET_UNWRAPPED_SRC(");
		}
		boolean connectBy = indexOfIgnoreCase(s, "connect") >= 0;
		if (s.indexOf('+') >= 0 || connectBy) {
			List toks = lex(s);
			boolean hit = false;
			for (int i = 0; i < toks.size(); i++) {
				Tok t = (Tok) toks.get(i);
				if (t.type == SYM && t.text.equals("+") && isPlusGroup(toks, i - 1)
						|| t.type == WORD && t.up.equals("CONNECT")) {
					hit = true;
					break;
				}
			}
			if (hit) {
				s = new SqlRewriter.Query(s, toks).render(0, toks.size());
				if (connectBy && indexOfIgnoreCase(s, "all_source") >= 0) {
					// PSM: after the join TYPE and NAME are in both inputs; keep source lines in order
					s = PSM_DECODE.matcher(s).replaceFirst("decode(b.type,");
					s = PSM_ORDER_TAIL.matcher(s).replaceFirst(", 3, b.name, b.line ");
				}
			}
		}
		if (indexOfIgnoreCase(s, "PARTITION") >= 0) {
			s = stripPartition(s);
		}
		return s;
	}

	private static boolean isPlusGroup(List toks, int open) {
		if (open < 0 || open + 2 >= toks.size()) {
			return false;
		}
		Tok a = (Tok) toks.get(open);
		Tok b = (Tok) toks.get(open + 1);
		Tok c = (Tok) toks.get(open + 2);
		return a.type == SYM && a.text.equals("(") && b.text.equals("+") && c.type == SYM && c.text.equals(")");
	}

	private static int indexOfIgnoreCase(String s, String what) {
		int n = what.length();
		for (int i = 0; i + n <= s.length(); i++) {
			if (s.regionMatches(true, i, what, 0, n)) {
				return i;
			}
		}
		return -1;
	}

	/** Tokens of a SQL text; comments and blanks are skipped, brackets are paired. */
	private static List lex(String s) {
		ArrayList list = new ArrayList();
		ArrayList stack = new ArrayList();
		int n = s.length();
		int i = 0;
		while (i < n) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
				while (i < n && s.charAt(i) != '\n') {
					i++;
				}
				continue;
			}
			if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
				int e = s.indexOf("*/", i + 2);
				i = e < 0 ? n : e + 2;
				continue;
			}
			Tok t = new Tok();
			t.start = i;
			if (c == '\'') {
				t.type = STRING;
				i++;
				while (i < n) {
					if (s.charAt(i) == '\'') {
						if (i + 1 < n && s.charAt(i + 1) == '\'') {
							i += 2;
							continue;
						}
						i++;
						break;
					}
					i++;
				}
			} else if (c == '"') {
				t.type = QUOTED;
				int e = s.indexOf('"', i + 1);
				i = e < 0 ? n : e + 1;
			} else if (Character.isLetter(c) || c == '_') {
				t.type = WORD;
				while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '$'
						|| s.charAt(i) == '#')) {
					i++;
				}
			} else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1))) {
				t.type = NUM;
				while (i < n && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
					i++;
				}
				if (i < n && (s.charAt(i) == 'E' || s.charAt(i) == 'e') && i + 1 < n
						&& (Character.isDigit(s.charAt(i + 1)) || s.charAt(i + 1) == '-' || s.charAt(i + 1) == '+')) {
					i += 2;
					while (i < n && Character.isDigit(s.charAt(i))) {
						i++;
					}
				}
			} else {
				t.type = SYM;
				i++;
				if (i < n) {
					String two = s.substring(i - 1, i + 1);
					if (two.equals("||") || two.equals("<>") || two.equals("!=") || two.equals("<=")
							|| two.equals(">=") || two.equals(":=") || two.equals("=>")) {
						i++;
					}
				}
			}
			t.end = i;
			t.text = s.substring(t.start, t.end);
			t.up = t.type == WORD ? t.text.toUpperCase() : t.text;
			if (t.type == SYM && c == '(') {
				stack.add(Integer.valueOf(list.size()));
			} else if (t.type == SYM && c == ')' && !stack.isEmpty()) {
				int open = ((Integer) stack.remove(stack.size() - 1)).intValue();
				((Tok) list.get(open)).match = list.size();
				t.match = open;
			}
			list.add(t);
		}
		return list;
	}

	/** Name without its double quotes; an unquoted name in upper case. */
	private static String plain(String name) {
		if (name == null) {
			return null;
		}
		if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
			return name.substring(1, name.length() - 1);
		}
		return name.toUpperCase();
	}

	/**
	 * Rewrites the query blocks of one query text: (+) joins become LEFT OUTER JOINs and a CONNECT BY
	 * hierarchy becomes a recursive common table expression. Works on "units" of one bracket level:
	 * a token, or a bracketed group rendered recursively.
	 */
	private static class Query {
		private String s;
		private List toks;

		Query(String s, List toks) {
			this.s = s;
			this.toks = toks;
		}

		private Tok tok(int i) {
			return (Tok) toks.get(i);
		}

		/** Units of the token range: int[]{first, last} token index. */
		private List units(int from, int to) {
			ArrayList u = new ArrayList();
			int i = from;
			while (i < to) {
				Tok t = tok(i);
				int last = i;
				if (t.type == SYM && t.text.equals("(") && t.match > i && t.match < to) {
					last = t.match;
				}
				u.add(new int[] { i, last });
				i = last + 1;
			}
			return u;
		}

		private boolean isPlus(int[] u) {
			return u[1] == u[0] + 2 && tok(u[0] + 1).text.equals("+") && tok(u[0]).text.equals("(");
		}

		private boolean isWord(int[] u, String w) {
			return u[0] == u[1] && tok(u[0]).type == WORD && tok(u[0]).up.equals(w);
		}

		private boolean isSym(int[] u, String w) {
			return u[0] == u[1] && tok(u[0]).type == SYM && tok(u[0]).text.equals(w);
		}

		private String unitText(int[] u) {
			if (u[0] == u[1]) {
				return tok(u[0]).text;
			}
			return "(" + render(u[0] + 1, u[1]) + ")";
		}

		/** Text of units a..b-1 with the original spacing between them; (+) groups left out. */
		private String join(List u, int a, int b) {
			StringBuffer sb = new StringBuffer();
			for (int k = a; k < b; k++) {
				int[] x = (int[]) u.get(k);
				if (isPlus(x)) {
					continue;
				}
				if (sb.length() > 0) {
					int[] p = (int[]) u.get(k - 1);
					String gap = s.substring(tok(p[1]).end, tok(x[0]).start);
					sb.append(gap);
				}
				sb.append(unitText(x));
			}
			return sb.toString();
		}

		String render(int from, int to) {
			List u = units(from, to);
			boolean plus = false;
			boolean connect = false;
			for (int k = 0; k < u.size(); k++) {
				int[] x = (int[]) u.get(k);
				if (isPlus(x)) {
					plus = true;
				} else if (isWord(x, "CONNECT") && k + 1 < u.size() && isWord((int[]) u.get(k + 1), "BY")) {
					connect = true;
				}
			}
			if (connect) {
				String r = connectBy(u);
				if (r != null) {
					return r;
				}
			}
			if (!plus) {
				return join(u, 0, u.size());
			}
			// query blocks of a set operation are rewritten one by one
			StringBuffer sb = new StringBuffer();
			int a = 0;
			for (int k = 0; k <= u.size(); k++) {
				if (k == u.size() || isWord((int[]) u.get(k), "UNION") || isWord((int[]) u.get(k), "INTERSECT")
						|| isWord((int[]) u.get(k), "MINUS") || isWord((int[]) u.get(k), "EXCEPT")) {
					if (a < k) {
						sb.append(outerJoin(u.subList(a, k)));
					}
					if (k < u.size()) {
						sb.append(' ').append(tok(((int[]) u.get(k))[0]).text).append(' ');
					}
					a = k + 1;
				}
			}
			return sb.toString();
		}

		/** One query block with (+) predicates in its WHERE clause. */
		private String outerJoin(List u) {
			int from = -1;
			int where = -1;
			int end = u.size();
			for (int k = 0; k < u.size(); k++) {
				int[] x = (int[]) u.get(k);
				if (from < 0 && isWord(x, "FROM")) {
					from = k;
				} else if (from >= 0 && where < 0 && isWord(x, "WHERE")) {
					where = k;
				} else if (where >= 0 && (isWord(x, "ORDER") || isWord(x, "GROUP") || isWord(x, "HAVING")
						|| isWord(x, "CONNECT") || isWord(x, "START"))) {
					end = k;
					break;
				}
			}
			if (from < 0 || where < 0) {
				return join(u, 0, u.size());
			}
			// FROM items and their aliases
			ArrayList items = new ArrayList();
			ArrayList aliases = new ArrayList();
			int a = from + 1;
			for (int k = from + 1; k <= where; k++) {
				if (k == where || isSym((int[]) u.get(k), ",")) {
					items.add(join(u, a, k));
					int[] last = (int[]) u.get(k - 1);
					aliases.add(plain(tok(last[1]).text));
					a = k + 1;
				}
			}
			// WHERE conjuncts; the (+) ones are grouped by the alias they make optional
			ArrayList keep = new ArrayList();
			ArrayList outer = new ArrayList();
			Map partner = new HashMap();
			Map conds = new HashMap();
			a = where + 1;
			boolean between = false;
			for (int k = where + 1; k <= end; k++) {
				if (k < end && isWord((int[]) u.get(k), "BETWEEN")) {
					between = true;
				}
				if (k < end && !isWord((int[]) u.get(k), "AND")) {
					continue;
				}
				if (k < end && between) {
					between = false;
					continue;
				}
				String x = null;
				ArrayList quals = new ArrayList();
				for (int j = a; j < k; j++) {
					int[] v = (int[]) u.get(j);
					if (isPlus(v) && j >= 3 && isSym((int[]) u.get(j - 2), ".")) {
						x = plain(tok(((int[]) u.get(j - 3))[0]).text);
					}
					if (j + 1 < k && isSym((int[]) u.get(j + 1), ".") && v[0] == v[1]
							&& (tok(v[0]).type == WORD || tok(v[0]).type == QUOTED)) {
						quals.add(plain(tok(v[0]).text));
					}
				}
				String text = join(u, a, k);
				if (x == null) {
					keep.add(text);
				} else {
					if (!conds.containsKey(x)) {
						outer.add(x);
						conds.put(x, new ArrayList());
					}
					((List) conds.get(x)).add(text);
					for (int q = 0; q < quals.size(); q++) {
						if (!quals.get(q).equals(x) && !partner.containsKey(x)) {
							partner.put(x, quals.get(q));
						}
					}
				}
				a = k + 1;
			}
			for (int o = 0; o < outer.size(); o++) {
				String x = (String) outer.get(o);
				int xi = aliasIndex(aliases, x);
				int pi = aliasIndex(aliases, partner.get(x));
				if (xi < 0 || pi < 0 || xi == pi) {
					return join(u, 0, u.size());
				}
				StringBuffer j = new StringBuffer((String) items.get(pi));
				j.append(" LEFT OUTER JOIN ").append(items.get(xi)).append(" ON ");
				List c = (List) conds.get(x);
				for (int q = 0; q < c.size(); q++) {
					if (q > 0) {
						j.append(" AND ");
					}
					j.append(c.get(q));
				}
				items.set(pi, j.toString());
				// the joined item answers to both aliases now
				aliases.set(pi, aliases.get(pi) + " " + x);
				items.remove(xi);
				aliases.remove(xi);
			}
			StringBuffer sb = new StringBuffer();
			sb.append(join(u, 0, from + 1)).append(' ');
			for (int k = 0; k < items.size(); k++) {
				if (k > 0) {
					sb.append(", ");
				}
				sb.append(items.get(k));
			}
			if (!keep.isEmpty()) {
				sb.append(" WHERE ");
				for (int k = 0; k < keep.size(); k++) {
					if (k > 0) {
						sb.append(" AND ");
					}
					sb.append(keep.get(k));
				}
			}
			if (end < u.size()) {
				sb.append(' ').append(join(u, end, u.size()));
			}
			return sb.toString();
		}

		/** Index of the FROM item known by the alias (a joined item has several, blank-separated). */
		private int aliasIndex(List aliases, Object alias) {
			for (int q = 0; q < aliases.size(); q++) {
				String[] parts = ((String) aliases.get(q)).split(" ");
				for (int r = 0; r < parts.length; r++) {
					if (parts[r].equals(alias)) {
						return q;
					}
				}
			}
			return -1;
		}

		/**
		 * SELECT cols FROM (D) CONNECT BY PRIOR x = y ... (no START WITH: every row is a root) as a
		 * recursive common table expression; LEVEL becomes the depth column.
		 */
		private String connectBy(List u) {
			int from = -1;
			int connect = -1;
			for (int k = 0; k < u.size(); k++) {
				int[] x = (int[]) u.get(k);
				if (from < 0 && isWord(x, "FROM")) {
					from = k;
				} else if (isWord(x, "CONNECT")) {
					connect = k;
					break;
				}
			}
			if (from < 1 || !isWord((int[]) u.get(0), "SELECT") || connect < 0 || from + 1 >= connect) {
				return null;
			}
			int[] src = (int[]) u.get(from + 1);
			if (src[0] == src[1]) {
				return null;
			}
			// column names of the source: last word of each select item
			List in = units(src[0] + 1, src[1]);
			ArrayList cols = new ArrayList();
			int inFrom = -1;
			for (int k = 0; k < in.size(); k++) {
				if (isWord((int[]) in.get(k), "FROM")) {
					inFrom = k;
					break;
				}
			}
			if (inFrom < 0) {
				return null;
			}
			for (int k = 1; k <= inFrom; k++) {
				if (k == inFrom || isSym((int[]) in.get(k), ",")) {
					cols.add(tok(((int[]) in.get(k - 1))[1]).text);
				}
			}
			// PRIOR conditions: parent column = child column
			StringBuffer on = new StringBuffer();
			int k = connect + 2;
			while (k < u.size()) {
				int e = k;
				while (e < u.size() && !isWord((int[]) u.get(e), "AND")) {
					e++;
				}
				String parent = null;
				String child = null;
				boolean prior = false;
				for (int j = k; j < e; j++) {
					int[] x = (int[]) u.get(j);
					if (isWord(x, "PRIOR")) {
						prior = true;
					} else if (x[0] == x[1] && (tok(x[0]).type == WORD || tok(x[0]).type == QUOTED)) {
						if (prior) {
							parent = tok(x[0]).text;
						} else {
							child = tok(x[0]).text;
						}
						prior = false;
					}
				}
				if (parent == null || child == null) {
					return null;
				}
				on.append(on.length() == 0 ? "" : " and ").append("c.").append(child).append(" = standin_h.").append(parent);
				k = e + 1;
			}
			StringBuffer list = new StringBuffer();
			StringBuffer clist = new StringBuffer();
			for (int c = 0; c < cols.size(); c++) {
				list.append(c > 0 ? ", " : "").append(cols.get(c));
				clist.append(c > 0 ? ", " : "").append("c.").append(cols.get(c));
			}
			// outer select list, LEVEL read from the depth column
			StringBuffer sel = new StringBuffer();
			for (int j = 1; j < from; j++) {
				int[] x = (int[]) u.get(j);
				if (sel.length() > 0) {
					sel.append(s.substring(tok(((int[]) u.get(j - 1))[1]).end, tok(x[0]).start));
				}
				sel.append(isWord(x, "LEVEL") ? "standin_h.lev_" : unitText(x));
			}
			StringBuffer sb = new StringBuffer();
			// H2 would read a user table named like a CTE instead of the CTE: names no user table takes
			sb.append("with recursive standin_d(").append(list).append(") as (").append(render(src[0] + 1, src[1]));
			sb.append("), standin_h(").append(list).append(", lev_) as (select ").append(list).append(", 1 from standin_d");
			sb.append(" union all select ").append(clist).append(", standin_h.lev_ + 1 from standin_h join standin_d c on ")
					.append(on);
			// Hierarchies deeper than 100 levels are cut off here without any error. A CONNECT BY
			// query on a server has no such fixed depth limit.
			sb.append(" where standin_h.lev_ < 100) select ").append(sel).append(" from standin_h");
			return sb.toString();
		}
	}

	// ------------------------------------------------------------------ DDL

	/** One DDL text: its tokens and the edits that turn it into H2 text. */
	private static class Ddl {
		private Connection h2;
		private String s;
		private List toks;
		private ArrayList edits = new ArrayList();
		private String schema;
		// PARTITION BY of a CREATE TABLE: types, key columns, {name, bound, tablespace, pctfree, initrans}
		// per partition and the list of its subpartitions' ones, the table's own tablespace
		private String partType;
		private String subType;
		private ArrayList partKeys = new ArrayList();
		private ArrayList subKeys = new ArrayList();
		private ArrayList parts = new ArrayList();
		private ArrayList subParts = new ArrayList();
		private String defTs;

		Ddl(Connection h2, String s) {
			this.h2 = h2;
			this.s = s;
			this.toks = lex(s);
		}

		private Tok tok(int i) {
			return i < toks.size() ? (Tok) toks.get(i) : null;
		}

		private boolean is(int i, String word) {
			Tok t = tok(i);
			return t != null && t.type == WORD && t.up.equals(word);
		}

		private boolean sym(int i, String c) {
			Tok t = tok(i);
			return t != null && t.type == SYM && t.text.equals(c);
		}

		private boolean isName(int i) {
			Tok t = tok(i);
			return t != null && (t.type == WORD || t.type == QUOTED);
		}

		/** Replaces tokens a..b (inclusive) by the text. */
		private void edit(int a, int b, String text) {
			edits.add(new Object[] { Integer.valueOf(tok(a).start), Integer.valueOf(tok(b).end), text });
		}

		/** Removes tokens a..b (inclusive) and the blanks before them. */
		private void drop(int a, int b) {
			int st = a > 0 ? tok(a - 1).end : tok(a).start;
			edits.add(new Object[] { Integer.valueOf(st), Integer.valueOf(tok(b).end), "" });
		}

		private String apply() {
			StringBuffer sb = new StringBuffer();
			int at = 0;
			ArrayList sorted = new ArrayList(edits);
			java.util.Collections.sort(sorted, new java.util.Comparator() {
				public int compare(Object x, Object y) {
					return ((Integer) ((Object[]) x)[0]).compareTo((Integer) ((Object[]) y)[0]);
				}
			});
			for (int i = 0; i < sorted.size(); i++) {
				Object[] e = (Object[]) sorted.get(i);
				int st = ((Integer) e[0]).intValue();
				int en = ((Integer) e[1]).intValue();
				if (st < at) {
					continue;
				}
				sb.append(s.substring(at, st)).append((String) e[2]);
				at = en;
			}
			sb.append(s.substring(at));
			return sb.toString();
		}

		/** Index after the closing bracket of a group opening at i, or i + 1. */
		private int skip(int i) {
			Tok t = tok(i);
			if (t.type == SYM && t.text.equals("(") && t.match > i) {
				return t.match + 1;
			}
			return i + 1;
		}

		/** [owner, name] of the (optionally qualified) name at i, names plain; owner null if absent. */
		private String[] name(int i) {
			if (sym(i + 1, ".") && isName(i + 2)) {
				return new String[] { plain(tok(i).text), plain(tok(i + 2).text) };
			}
			return new String[] { null, plain(tok(i).text) };
		}

		private int afterName(int i) {
			return sym(i + 1, ".") && isName(i + 2) ? i + 3 : i + 1;
		}

		private String owner(String[] n) throws SQLException {
			if (n[0] != null) {
				return n[0];
			}
			if (schema == null) {
				schema = value("SELECT CURRENT_SCHEMA");
			}
			return schema;
		}

		/** The one value the query returns. */
		private String value(String sql) throws SQLException {
			Statement st = h2.createStatement();
			try {
				ResultSet rs = st.executeQuery(sql);
				rs.next();
				return rs.getString(1);
			} finally {
				st.close();
			}
		}

		private int update(String sql, Object[] args) throws SQLException {
			PreparedStatement ps = h2.prepareStatement(sql);
			try {
				for (int i = 0; i < args.length; i++) {
					ps.setObject(i + 1, args[i]);
				}
				return ps.executeUpdate();
			} finally {
				ps.close();
			}
		}

		private boolean exists(String sql, Object[] args) throws SQLException {
			PreparedStatement ps = h2.prepareStatement(sql);
			try {
				for (int i = 0; i < args.length; i++) {
					ps.setObject(i + 1, args[i]);
				}
				ResultSet rs = ps.executeQuery();
				return rs.next();
			} finally {
				ps.close();
			}
		}

		private void execute(String sql) throws SQLException {
			Statement st = h2.createStatement();
			try {
				st.execute(sql);
			} finally {
				st.close();
			}
		}

		private static String quote(String name) {
			return "\"" + name.replace("\"", "\"\"") + "\"";
		}

		private static String literal(String text) {
			return "'" + text.replace("'", "''") + "'";
		}

		/** Text of a string literal token. */
		private static String unliteral(String text) {
			if (text.length() >= 2 && text.startsWith("'")) {
				return text.substring(1, text.length() - 1).replace("''", "'");
			}
			return text;
		}

		/** An "already exists" error the driver maps into the tool's range. */
		private static SQLException alreadyExists(String what) {
			return new SQLException("Object \"" + what + "\" already exists", "42S01", 42101);
		}

		String run() throws SQLException {
			if (is(0, "ALTER")) {
				if (is(1, "SESSION") && is(2, "SET") && is(3, "CURRENT_SCHEMA")) {
					return alterSession();
				}
				if (is(1, "TABLE")) {
					return alterTable();
				}
				return s;
			}
			if (is(0, "GRANT")) {
				return grant();
			}
			if (is(0, "COMMENT")) {
				return comment();
			}
			if (!is(0, "CREATE")) {
				return s;
			}
			int i = 1;
			boolean replace = false;
			if (is(1, "OR") && is(2, "REPLACE")) {
				replace = true;
				i = 3;
			}
			while (is(i, "EDITIONABLE") || is(i, "NONEDITIONABLE")) {
				i++;
			}
			if (is(i, "TABLE") || is(i, "GLOBAL") && is(i + 1, "TEMPORARY") && is(i + 2, "TABLE")) {
				return createTable(is(i, "TABLE") ? i : i + 2);
			}
			if (is(i, "INDEX") || (is(i, "UNIQUE") || is(i, "BITMAP")) && is(i + 1, "INDEX")) {
				return createIndex(i);
			}
			if (is(i, "SEQUENCE")) {
				return createSequence();
			}
			if (is(i, "VIEW") || (is(i, "FORCE") || is(i, "NOFORCE")) && is(i + 1, "VIEW")) {
				for (int k = i + 2; k < toks.size(); k = skip(k)) {
					if (is(k, "AS")) {
						// the server keeps the query as written: unqualified names resolve in the reader's schema
						String[] n = name(is(i, "VIEW") ? i + 1 : i + 2);
						// Unlike a view kept as written, H2 stores the rewritten query. The text
						// as given goes only into STANDIN_VIEW_TEXT.
						execute(s.substring(0, tok(k).end) + " " + rewriteQuery(s.substring(tok(k).end)));
						update("MERGE INTO SYS.STANDIN_VIEW_TEXT (OWNER, VIEW_NAME, TEXT) KEY (OWNER, VIEW_NAME) "
								+ "VALUES (?, ?, ?)", new Object[] { owner(n), n[1], s.substring(tok(k).end).trim() });
						return null;
					}
				}
				return s;
			}
			if (is(i, "SYNONYM") || is(i, "PUBLIC") && is(i + 1, "SYNONYM")) {
				return createSynonym(i);
			}
			if (is(i, "USER")) {
				return createUser(i + 1);
			}
			if (is(i, "ROLE")) {
				for (int k = i + 2; k < toks.size(); k++) {
					if (is(k, "IDENTIFIED") || is(k, "NOT") && is(k + 1, "IDENTIFIED")) {
						drop(k, toks.size() - 1);
						return apply();
					}
				}
				return s;
			}
			if (is(i, "PROCEDURE") || is(i, "FUNCTION") || is(i, "PACKAGE") || is(i, "TRIGGER") || is(i, "TYPE")) {
				return createPsm(i, replace);
			}
			if (is(i, "MATERIALIZED") && is(i + 1, "VIEW")) {
				if (is(i + 2, "LOG")) {
					return createMviewLog(i + 3);
				}
				return createMview(i + 2, replace);
			}
			if (is(i, "DATABASE") && is(i + 1, "LINK") || is(i, "PUBLIC") && is(i + 1, "DATABASE")) {
				return createDbLink(i);
			}
			if (is(i, "DIRECTORY")) {
				return createDirectory(i + 1, replace);
			}
			if (is(i, "TABLESPACE") || (is(i, "BIGFILE") || is(i, "SMALLFILE")) && is(i + 1, "TABLESPACE")) {
				return createTablespace(is(i, "TABLESPACE") ? i + 1 : i + 2);
			}
			return s;
		}

		// H2 holds synonyms of tables only; others are accepted and not kept
		private String createSynonym(int i) throws SQLException {
			int k = is(i, "PUBLIC") ? i + 2 : i + 1;
			int f = afterName(k);
			if (!is(f, "FOR") || !isName(f + 1)) {
				return s;
			}
			String[] target = name(f + 1);
			if (!exists("SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?",
					new Object[] { owner(target), target[1] })) {
				return null;
			}
			if (k == i + 2) {
				edit(0, f - 1, "CREATE OR REPLACE SYNONYM PUBLIC." + quote(plain(tok(k).text)));
				return apply();
			}
			return s;
		}

		private String alterSession() throws SQLException {
			int i = 4;
			if (sym(i, "=")) {
				i++;
			}
			if (!isName(i)) {
				return s;
			}
			String name = plain(tok(i).text);
			if (!exists("SELECT 1 FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?", new Object[] { name })
					&& exists("SELECT 1 FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = ?", new Object[] { name })) {
				execute("CREATE SCHEMA IF NOT EXISTS " + quote(name) + " AUTHORIZATION " + quote(name));
			}
			return "SET SCHEMA " + quote(name);
		}

		private String createUser(int i) throws SQLException {
			String user = plain(tok(i).text);
			String password = null;
			String ts = null;
			String temp = null;
			for (int k = i + 1; k < toks.size(); k++) {
				if (is(k, "IDENTIFIED") && is(k + 1, "BY")) {
					int p = is(k + 2, "VALUES") ? k + 3 : k + 2;
					if (tok(p) != null) {
						password = tok(p).type == STRING ? unliteral(tok(p).text) : plain(tok(p).text);
						if (tok(p).type == QUOTED) {
							password = tok(p).text.substring(1, tok(p).text.length() - 1);
						}
					}
				} else if (is(k, "DEFAULT") && is(k + 1, "TABLESPACE") && isName(k + 2)) {
					ts = plain(tok(k + 2).text);
				} else if (is(k, "TEMPORARY") && is(k + 1, "TABLESPACE") && isName(k + 2)) {
					temp = plain(tok(k + 2).text);
				}
			}
			// In this stub every user is created as an H2 admin, so it can do anything in any
			// schema. A database user normally has only the rights granted to it. With IDENTIFIED
			// BY VALUES, the text given is taken as the login password itself.
			execute("CREATE USER " + quote(user) + " PASSWORD " + literal(password == null ? "" : password) + " ADMIN");
			execute("CREATE SCHEMA IF NOT EXISTS " + quote(user) + " AUTHORIZATION " + quote(user));
			update("MERGE INTO SYS.STANDIN_USERS (USERNAME, PASSWORD, DEFAULT_TABLESPACE, TEMPORARY_TABLESPACE) "
					+ "KEY (USERNAME) VALUES (?, ?, ?, ?)", new Object[] { user, password, ts, temp });
			return null;
		}

		/** Drops constraint states and USING INDEX clauses among the tokens a..b-1 (one bracket level). */
		private void dropConstraintStates(int a, int b) {
			int k = a;
			while (k < b) {
				// ENABLE, DISABLE, VALIDATE, NOVALIDATE, RELY and NORELY are all dropped, so H2
				// creates and enforces every such constraint. A constraint declared DISABLE is
				// therefore enforced here, although the server leaves it unenforced. A NOVALIDATE
				// one still has the existing rows checked.
				if (is(k, "ENABLE") || is(k, "DISABLE") || is(k, "VALIDATE") || is(k, "NOVALIDATE") || is(k, "RELY")
						|| is(k, "NORELY")) {
					drop(k, k);
					k++;
				} else if (is(k, "USING") && is(k + 1, "INDEX")) {
					int e = k + 2;
					while (e < b && !(is(e, "ENABLE") || is(e, "DISABLE") || is(e, "VALIDATE") || is(e, "NOVALIDATE")
							|| is(e, "RELY") || is(e, "NORELY") || is(e, "CONSTRAINT") || is(e, "NOT") || is(e, "NULL")
							|| is(e, "DEFAULT") || is(e, "CHECK") || is(e, "REFERENCES") || is(e, "PRIMARY")
							|| is(e, "UNIQUE"))) {
						e = skip(e);
					}
					drop(k, e - 1);
					k = e;
				} else {
					k = skip(k);
				}
			}
		}

		// CREATE [GLOBAL TEMPORARY] TABLE
		private String createTable(int i) throws SQLException {
			String[] n = name(i + 1);
			int open = afterName(i + 1);
			if (!sym(open, "(")) {
				return s;
			}
			int close = tok(open).match;
			if (close < 0) {
				return s;
			}
			String owner = owner(n);
			ArrayList types = new ArrayList();
			ArrayList enc = new ArrayList();
			// column and constraint definitions
			int a = open + 1;
			for (int k = open + 1; k <= close; k = k == close ? k + 1 : skip(k)) {
				if (k < close && !sym(k, ",")) {
					continue;
				}
				column(a, k, types, enc);
				a = k + 1;
			}
			// everything after the definitions is physical, except ON COMMIT DELETE ROWS and AS query
			String extDir = null;
			String access = null;
			ArrayList locations = new ArrayList();
			int k = close + 1;
			int cut = -1;
			while (k < toks.size()) {
				if (is(k, "ON") && is(k + 1, "COMMIT") && is(k + 2, "DELETE")) {
					if (cut >= 0) {
						drop(cut, k - 1);
						cut = -1;
					}
					k += 4;
					continue;
				}
				if (is(k, "AS") && !is(k - 1, "STORE")) {
					break;
				}
				if (cut < 0) {
					cut = k;
				}
				if (is(k, "PARTITION") && is(k + 1, "BY")) {
					k = partitionBy(k + 2);
					continue;
				}
				if (is(k, "TABLESPACE") && isName(k + 1)) {
					defTs = plain(tok(k + 1).text);
				}
				if (is(k, "ORGANIZATION") && is(k + 1, "EXTERNAL") && sym(k + 2, "(")) {
					int e = tok(k + 2).match;
					for (int j = k + 3; j < e; j = skip(j)) {
						if (is(j, "DEFAULT") && is(j + 1, "DIRECTORY") && isName(j + 2)) {
							extDir = plain(tok(j + 2).text);
						} else if (is(j, "ACCESS") && is(j + 1, "PARAMETERS") && sym(j + 2, "(")) {
							access = s.substring(tok(j + 2).end, tok(tok(j + 2).match).start).trim();
						} else if (is(j, "LOCATION") && sym(j + 1, "(")) {
							int le = tok(j + 1).match;
							String dir = null;
							for (int l = j + 2; l < le; l++) {
								if (isName(l) && sym(l + 1, ":")) {
									dir = plain(tok(l).text);
								} else if (tok(l).type == STRING) {
									locations.add(new String[] { dir, unliteral(tok(l).text) });
									dir = null;
								}
							}
						}
					}
					k = e + 1;
					continue;
				}
				k = skip(k);
			}
			if (cut >= 0) {
				drop(cut, k - 1);
			}
			boolean external = extDir != null || access != null || !locations.isEmpty();
			if (types.isEmpty() && enc.isEmpty() && !external && parts.isEmpty()) {
				return apply();
			}
			execute(apply());
			String table = n[1];
			Object[] key = new Object[] { owner, table };
			update("DELETE FROM SYS.STANDIN_COLUMN_TYPES WHERE OWNER = ? AND TABLE_NAME = ?", key);
			for (int t = 0; t < types.size(); t++) {
				String[] c = (String[]) types.get(t);
				update("INSERT INTO SYS.STANDIN_COLUMN_TYPES (OWNER, TABLE_NAME, COLUMN_NAME, DATA_TYPE, DATA_LENGTH, "
						+ "CHAR_USED) VALUES (?, ?, ?, ?, ?, ?)", new Object[] { owner, table, c[0], c[1],
						c[2] == null ? null : new BigDecimal(c[2]), c[3] });
			}
			update("DELETE FROM SYS.ALL_ENCRYPTED_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ?", key);
			for (int t = 0; t < enc.size(); t++) {
				String[] c = (String[]) enc.get(t);
				update("INSERT INTO SYS.ALL_ENCRYPTED_COLUMNS (OWNER, TABLE_NAME, COLUMN_NAME, ENCRYPTION_ALG, SALT) "
						+ "VALUES (?, ?, ?, ?, ?)", new Object[] { owner, table, c[0], c[1], c[2] });
			}
			if (!parts.isEmpty()) {
				recordPartitions(key);
			}
			if (external) {
				update("DELETE FROM SYS.ALL_EXTERNAL_TABLES WHERE OWNER = ? AND TABLE_NAME = ?", key);
				update("DELETE FROM SYS.ALL_EXTERNAL_LOCATIONS WHERE OWNER = ? AND TABLE_NAME = ?", key);
				update("INSERT INTO SYS.ALL_EXTERNAL_TABLES (OWNER, TABLE_NAME, DEFAULT_DIRECTORY_NAME, "
						+ "ACCESS_PARAMETERS) VALUES (?, ?, ?, ?)", new Object[] { owner, table, extDir, access });
				for (int t = 0; t < locations.size(); t++) {
					String[] l = (String[]) locations.get(t);
					update("INSERT INTO SYS.ALL_EXTERNAL_LOCATIONS (OWNER, TABLE_NAME, DIRECTORY_NAME, LOCATION) "
							+ "VALUES (?, ?, ?, ?)", new Object[] { owner, table, l[0] == null ? extDir : l[0], l[1] });
				}
			}
			return null;
		}

		/**
		 * PARTITION BY type (keys) [SUBPARTITION BY type (keys)] (PARTITION ..., ...) from the type
		 * at i; returns the index after the partition list.
		 */
		private int partitionBy(int i) {
			partType = tok(i).up;
			int j = i + 1;
			if (sym(j, "(")) {
				names(j, partKeys);
				j = skip(j);
			}
			while (j < toks.size() && !(sym(j, "(") && is(j + 1, "PARTITION"))) {
				if (is(j, "SUBPARTITION") && is(j + 1, "BY") && isName(j + 2) && sym(j + 3, "(")) {
					subType = tok(j + 2).up;
					names(j + 3, subKeys);
				}
				j = skip(j);
			}
			if (j >= toks.size()) {
				return j;
			}
			List items = items(j);
			for (int p = 0; p < items.size(); p++) {
				int[] it = (int[]) items.get(p);
				ArrayList subs = new ArrayList();
				parts.add(partition(it[0], it[1], subs));
				subParts.add(subs);
			}
			return skip(j);
		}

		/** Plain names of the first tokens of the items of the group opening at open. */
		private void names(int open, List into) {
			List items = items(open);
			for (int k = 0; k < items.size(); k++) {
				into.add(plain(tok(((int[]) items.get(k))[0]).text));
			}
		}

		/** [first, end) token ranges of the comma-separated items of the group opening at open. */
		private List items(int open) {
			ArrayList list = new ArrayList();
			int close = tok(open).match;
			int a = open + 1;
			for (int k = open + 1; k <= close; k = k == close ? k + 1 : skip(k)) {
				if (k == close || sym(k, ",")) {
					if (k > a) {
						list.add(new int[] { a, k });
					}
					a = k + 1;
				}
			}
			return list;
		}

		/**
		 * [SUB]PARTITION name [VALUES [LESS THAN] (bound)] [TABLESPACE x] [PCTFREE n] [INITRANS n]
		 * [(SUBPARTITION ..., ...)], tokens a..b-1: {name, bound, tablespace, pctfree, initrans}; the
		 * subpartitions go into subs.
		 */
		private String[] partition(int a, int b, List subs) {
			String[] p = new String[5];
			p[0] = plain(tok(a + 1).text);
			for (int k = a + 2; k < b; k = skip(k)) {
				if (is(k, "VALUES")) {
					int o = is(k + 1, "LESS") ? k + 3 : k + 1;
					if (sym(o, "(")) {
						p[1] = s.substring(tok(o).end, tok(tok(o).match).start).trim();
						k = o;
					}
				} else if (is(k, "TABLESPACE") && isName(k + 1)) {
					p[2] = plain(tok(k + 1).text);
				} else if ((is(k, "PCTFREE") || is(k, "INITRANS")) && tok(k + 1) != null && tok(k + 1).type == NUM) {
					p[is(k, "PCTFREE") ? 3 : 4] = tok(k + 1).text;
				} else if (sym(k, "(") && is(k + 1, "SUBPARTITION")) {
					List items = items(k);
					for (int j = 0; j < items.size(); j++) {
						int[] it = (int[]) items.get(j);
						subs.add(partition(it[0], it[1], null));
					}
				}
			}
			return p;
		}

		/**
		 * Records the partitions read by partitionBy in the partition catalog (replacing the table's
		 * rows); a subpartition without its own tablespace, PCTFREE or INITRANS takes its partition's.
		 */
		private void recordPartitions(Object[] key) throws SQLException {
			update("DELETE FROM SYS.ALL_PART_TABLES WHERE OWNER = ? AND TABLE_NAME = ?", key);
			update("DELETE FROM SYS.ALL_TBL_PARTITIONS WHERE OWNER = ? AND TABLE_NAME = ?", key);
			update("DELETE FROM SYS.ALL_TAB_SUBPARTITIONS WHERE OWNER = ? AND TABLE_NAME = ?", key);
			update("DELETE FROM SYS.ALL_PART_KEY_COLUMNS WHERE OWNER = ? AND NAME = ?", key);
			update("DELETE FROM SYS.ALL_SUBPART_KEY_COLUMNS WHERE OWNER = ? AND NAME = ?", key);
			update("INSERT INTO SYS.ALL_PART_TABLES (OWNER, TABLE_NAME, PARTITIONING_TYPE, SUBPARTITIONING_TYPE, "
					+ "DEF_TABLESPACE_NAME) VALUES (?, ?, ?, ?, ?)", new Object[] { key[0], key[1], partType,
					subType == null ? "NONE" : subType, defTs });
			for (int k = 0; k < partKeys.size(); k++) {
				update("INSERT INTO SYS.ALL_PART_KEY_COLUMNS (OWNER, NAME, COLUMN_NAME, COLUMN_POSITION) "
						+ "VALUES (?, ?, ?, ?)", new Object[] { key[0], key[1], partKeys.get(k), Integer.valueOf(k + 1) });
			}
			for (int k = 0; k < subKeys.size(); k++) {
				update("INSERT INTO SYS.ALL_SUBPART_KEY_COLUMNS (OWNER, NAME, COLUMN_NAME, COLUMN_POSITION) "
						+ "VALUES (?, ?, ?, ?)", new Object[] { key[0], key[1], subKeys.get(k), Integer.valueOf(k + 1) });
			}
			for (int p = 0; p < parts.size(); p++) {
				String[] a = (String[]) parts.get(p);
				String pct = a[3] == null ? "10" : a[3];
				String ini = a[4] == null ? "2" : a[4];
				update("INSERT INTO SYS.ALL_TBL_PARTITIONS (OWNER, TABLE_NAME, PARTITION_NAME, PARTITION_NO, BOUND, "
						+ "TABLESPACE_NAME, PCT_FREE, INI_TRANS) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
						key[0], key[1], a[0], Integer.valueOf(p + 1), a[1], a[2], new BigDecimal(pct), new BigDecimal(ini) });
				List subs = (List) subParts.get(p);
				for (int k = 0; k < subs.size(); k++) {
					String[] b = (String[]) subs.get(k);
					update("INSERT INTO SYS.ALL_TAB_SUBPARTITIONS (OWNER, TABLE_NAME, PARTITION_NAME, SUBPARTITION_NAME, "
							+ "SUBPARTITION_NO, BOUND, TABLESPACE_NAME, PCT_FREE, INI_TRANS) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
							new Object[] { key[0], key[1], a[0], b[0], Integer.valueOf(k + 1), b[1], b[2] == null ? a[2] : b[2],
									new BigDecimal(b[3] == null ? pct : b[3]), new BigDecimal(b[4] == null ? ini : b[4]) });
				}
			}
		}

		/** One column or constraint definition, tokens a..b-1. */
		private void column(int a, int b, List types, List enc) {
			if (a >= b) {
				return;
			}
			if (is(a, "CONSTRAINT") || is(a, "PRIMARY") || is(a, "UNIQUE") || is(a, "CHECK") || is(a, "FOREIGN")) {
				dropConstraintStates(a, b);
				return;
			}
			if (!isName(a)) {
				return;
			}
			String col = plain(tok(a).text);
			int t = a + 1;
			if (is(t, "LONG") && is(t + 1, "RAW")) {
				// LONG RAW becomes BLOB and LONG becomes CLOB in H2. The declared type is written
				// to STANDIN_COLUMN_TYPES only when createTable goes on to record the table.
				edit(t, t + 1, "BLOB");
				types.add(new String[] { col, "LONG RAW", null, null });
			} else if (is(t, "LONG")) {
				edit(t, t, "CLOB");
				types.add(new String[] { col, "LONG", null, null });
			} else if (is(t, "ROWID")) {
				// ROWID and UROWID columns hold plain text in H2, so any string fits in them.
				// Nothing checks that a value is a row address.
				edit(t, t, "VARCHAR2(18)");
				types.add(new String[] { col, "ROWID", null, null });
			} else if (is(t, "UROWID")) {
				edit(t, skip(t + 1) - 1, "VARCHAR2(4000)");
				types.add(new String[] { col, "UROWID", null, null });
			} else if ((is(t, "NUMBER") || is(t, "DECIMAL") || is(t, "NUMERIC")) && sym(t + 1, "(") && sym(t + 2, "*")) {
				// NUMBER(*) gets precision 38 in H2, a fixed precision where the server leaves it
				// open.
				edit(t + 2, t + 2, "38");
			} else if (is(t, "XMLTYPE") || is(t, "SYS") && sym(t + 1, ".") && is(t + 2, "XMLTYPE")) {
				edit(t, is(t, "XMLTYPE") ? t : t + 2, "CLOB");
				types.add(new String[] { col, "XMLTYPE", null, null });
			} else if (is(t, "FLOAT") && sym(t + 1, "(") && tok(t + 2).type == NUM && Integer.parseInt(tok(t + 2).text) > 53) {
				edit(t + 2, t + 2, "53");
			} else if (is(t, "TIMESTAMP") && is(sym(t + 1, "(") ? skip(t + 1) : t + 1, "WITH")
					&& is((sym(t + 1, "(") ? skip(t + 1) : t + 1) + 1, "LOCAL")) {
				// H2 has no local time zone type; the declared type is kept aside
				int w = sym(t + 1, "(") ? skip(t + 1) : t + 1;
				String prec = w > t + 1 ? s.substring(tok(t + 1).start, tok(w - 1).end).replaceAll("\\s", "") : "";
				// With WITH LOCAL TIME ZONE dropped, H2 keeps a plain TIMESTAMP. Values are stored
				// and read back without any conversion to or from the session time zone.
				drop(w, w + 3);
				types.add(new String[] { col, "TIMESTAMP" + prec + " WITH LOCAL TIME ZONE", null, null });
			} else if (is(t, "NCHAR") || is(t, "NVARCHAR2") || is(t, "NCLOB")) {
				types.add(new String[] { col, tok(t).up, null, null });
			} else if ((is(t, "VARCHAR2") || is(t, "VARCHAR") || is(t, "CHAR")) && sym(t + 1, "(") && is(t + 3, "CHAR")) {
				types.add(new String[] { col, tok(t).up, null, "C" });
			}
			// ENCRYPT [USING 'alg'] [IDENTIFIED BY x] ['NOMAC'] [[NO] SALT]
			for (int k = t; k < b; k = skip(k)) {
				if (!is(k, "ENCRYPT")) {
					continue;
				}
				String alg = "AES192";
				String salt = "YES";
				int e = k + 1;
				while (e < b && !(is(e, "DEFAULT") || is(e, "NOT") || is(e, "NULL") || is(e, "CONSTRAINT")
						|| is(e, "CHECK") || is(e, "PRIMARY") || is(e, "UNIQUE") || is(e, "REFERENCES"))) {
					if (is(e, "USING") && tok(e + 1) != null && tok(e + 1).type == STRING) {
						alg = unliteral(tok(e + 1).text);
					} else if (is(e, "NO") && is(e + 1, "SALT")) {
						salt = "NO";
					}
					e = skip(e);
				}
				// The ENCRYPT clause is removed, so H2 stores the column's data unencrypted. The
				// algorithm and salt choice only go to ALL_ENCRYPTED_COLUMNS.
				drop(k, e - 1);
				enc.add(new String[] { col, alg, salt });
				break;
			}
			dropConstraintStates(t, b);
		}

		// CREATE [UNIQUE|BITMAP] INDEX: nothing after the column list
		private String createIndex(int i) {
			if (is(i, "BITMAP")) {
				// Without BITMAP, H2 builds an ordinary index, not a bitmap index.
				drop(i, i);
			}
			int k = i;
			while (k < toks.size() && !is(k, "ON")) {
				k++;
			}
			k = afterName(k + 1);
			if (!sym(k, "(") || tok(k).match < 0) {
				return s;
			}
			int close = tok(k).match;
			if (close + 1 < toks.size()) {
				// The tablespace, storage and any other clauses after the column list are removed
				// and not recorded anywhere. An index therefore keeps only its name, table,
				// columns and uniqueness.
				drop(close + 1, toks.size() - 1);
			}
			return apply();
		}

		private String alterTable() throws SQLException {
			int k = afterName(2);
			if (is(k, "ADD")) {
				int c = k + 1;
				if (is(c, "CONSTRAINT")) {
					c += 2;
				}
				if (is(c, "NOT") && is(c + 1, "NULL") && sym(c + 2, "(")) {
					return "ALTER TABLE " + s.substring(tok(2).start, tok(k - 1).end) + " ALTER COLUMN "
							+ tok(c + 3).text + " SET NOT NULL";
				}
				dropConstraintStates(k + 1, toks.size());
				if (is(c, "PRIMARY") && is(c + 1, "KEY") && sym(c + 2, "(")) {
					// a primary key makes its columns NOT NULL; H2 wants that done first
					String table = s.substring(tok(2).start, tok(k - 1).end);
					for (int j = c + 3; j < tok(c + 2).match; j++) {
						if (isName(j)) {
							execute("ALTER TABLE " + table + " ALTER COLUMN " + tok(j).text + " SET NOT NULL");
						}
					}
				}
				return apply();
			}
			if (is(k, "MODIFY")) {
				int a = k + 1;
				int b = toks.size();
				if (sym(a, "(") && tok(a).match > a) {
					b = tok(a).match;
					a++;
				}
				// (c [CONSTRAINT n] NOT NULL [state])
				int j = a + 1;
				if (is(j, "CONSTRAINT")) {
					j += 2;
				}
				if (isName(a) && is(j, "NOT") && is(j + 1, "NULL")) {
					for (int e = j + 2; e < b; e++) {
						if (is(e, "DISABLE")) {
							// a disabled NOT NULL constrains nothing
							return null;
						}
						if (!(is(e, "ENABLE") || is(e, "VALIDATE") || is(e, "NOVALIDATE"))) {
							return s;
						}
					}
					return "ALTER TABLE " + s.substring(tok(2).start, tok(k - 1).end) + " ALTER COLUMN "
							+ tok(a).text + " SET NOT NULL";
				}
			}
			return s;
		}

		private String createSequence() {
			for (int k = 2; k < toks.size(); k++) {
				if (is(k, "NOORDER")) {
					drop(k, k);
				} else if (is(k, "MINVALUE") || is(k, "MAXVALUE") || is(k, "WITH") && is(k - 1, "START")) {
					int v = k + 1;
					boolean neg = sym(v, "-");
					if (neg) {
						v++;
					}
					if (tok(v) != null && tok(v).type == NUM) {
						BigDecimal d = new BigDecimal(tok(v).text);
						if (neg) {
							d = d.negate();
						}
						// In this stub a MINVALUE, MAXVALUE or START WITH outside the 64-bit range
						// is clamped to Long's limit, so the sequence H2 creates can have other
						// bounds than the text gives. For example, MAXVALUE with 28 nines becomes
						// MAXVALUE 9223372036854775807.
						if (d.compareTo(BigDecimal.valueOf(MAX_BIGINT)) > 0) {
							edit(k + 1, v, String.valueOf(MAX_BIGINT));
						} else if (d.compareTo(BigDecimal.valueOf(MIN_BIGINT)) < 0) {
							edit(k + 1, v, String.valueOf(MIN_BIGINT));
						}
					}
				}
			}
			return apply();
		}

		private String grant() throws SQLException {
			int on = -1;
			int to = -1;
			for (int k = 1; k < toks.size(); k = skip(k)) {
				if (on < 0 && to < 0 && is(k, "ON")) {
					on = k;
				} else if (to < 0 && is(k, "TO")) {
					to = k;
				}
			}
			if (to < 0) {
				return s;
			}
			boolean option = false;
			int end = toks.size();
			ArrayList grantees = new ArrayList();
			for (int k = to + 1; k < toks.size(); k++) {
				if (is(k, "WITH") && (is(k + 1, "GRANT") || is(k + 1, "ADMIN")) && is(k + 2, "OPTION")) {
					option = true;
					end = k;
					break;
				}
				if (isName(k)) {
					grantees.add(plain(tok(k).text));
				}
			}
			String granteeText = s.substring(tok(to + 1).start, tok(end - 1).end);
			// privileges: words, or words and a column list
			ArrayList privs = new ArrayList();
			ArrayList cols = new ArrayList();
			int a = 1;
			int privEnd = on >= 0 ? on : to;
			for (int k = 1; k <= privEnd; k = k == privEnd ? k + 1 : skip(k)) {
				if (k < privEnd && !sym(k, ",")) {
					continue;
				}
				StringBuffer p = new StringBuffer();
				ArrayList c = null;
				for (int j = a; j < k; j = skip(j)) {
					if (sym(j, "(")) {
						c = new ArrayList();
						for (int l = j + 1; l < tok(j).match; l++) {
							if (isName(l)) {
								c.add(plain(tok(l).text));
							}
						}
					} else {
						p.append(p.length() > 0 ? " " : "").append(tok(j).type == QUOTED ? plain(tok(j).text) : tok(j).up);
					}
				}
				privs.add(p.toString());
				cols.add(c);
				a = k + 1;
			}
			if (on >= 0) {
				return grantObject(on, to, privs, cols, grantees, granteeText, option);
			}
			for (int p = 0; p < privs.size(); p++) {
				String priv = (String) privs.get(p);
				boolean role = exists("SELECT 1 FROM INFORMATION_SCHEMA.ROLES WHERE ROLE_NAME = ?", new Object[] { priv });
				for (int g = 0; g < grantees.size(); g++) {
					String grantee = (String) grantees.get(g);
					if (priv.equals("DBA")) {
						// Only DBA and roles that H2 knows reach H2 itself. Any other system
						// privilege is merely recorded in STANDIN_SYS_PRIVS, and H2 neither grants
						// nor checks it. A grantee with DBA is an H2 admin anyway.
						execute("ALTER USER " + quote(grantee) + " ADMIN TRUE");
					} else if (role) {
						execute("GRANT " + quote(priv) + " TO " + quote(grantee));
					} else {
						update("MERGE INTO SYS.STANDIN_SYS_PRIVS (GRANTEE, PRIVILEGE, ADMIN_OPTION) KEY (GRANTEE, PRIVILEGE) "
								+ "VALUES (?, ?, ?)", new Object[] { grantee, priv, option ? "YES" : "NO" });
						continue;
					}
					if (option) {
						update("MERGE INTO SYS.STANDIN_ROLE_PRIVS (GRANTEE, GRANTED_ROLE, ADMIN_OPTION) "
								+ "KEY (GRANTEE, GRANTED_ROLE) VALUES (?, ?, 'YES')", new Object[] { grantee, priv });
					}
				}
			}
			return null;
		}

		private String grantObject(int on, int to, List privs, List cols, List grantees, String granteeText,
				boolean option) throws SQLException {
			String[] n = name(on + 1);
			String owner = owner(n);
			boolean table = exists("SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?",
					new Object[] { owner, n[1] });
			StringBuffer h2Privs = new StringBuffer();
			for (int p = 0; p < privs.size(); p++) {
				String priv = (String) privs.get(p);
				List c = (List) cols.get(p);
				boolean plainPriv = priv.equals("SELECT") || priv.equals("INSERT") || priv.equals("UPDATE")
						|| priv.equals("DELETE") || priv.equals("ALL") || priv.equals("ALL PRIVILEGES");
				if (c == null && table && plainPriv) {
					h2Privs.append(h2Privs.length() > 0 ? ", " : "").append(priv);
					if (!option) {
						continue;
					}
				}
				for (int g = 0; g < grantees.size(); g++) {
					if (c == null) {
						update("MERGE INTO SYS.STANDIN_TBL_PRIVS (OWNER, TABLE_NAME, GRANTEE, PRIVILEGE, GRANTABLE) "
								+ "KEY (OWNER, TABLE_NAME, GRANTEE, PRIVILEGE) VALUES (?, ?, ?, ?, ?)", new Object[] {
								owner, n[1], grantees.get(g), priv, option ? "YES" : "NO" });
						continue;
					}
					for (int k = 0; k < c.size(); k++) {
						update("MERGE INTO SYS.STANDIN_COL_PRIVS (OWNER, TABLE_NAME, COLUMN_NAME, GRANTEE, PRIVILEGE, "
								+ "GRANTABLE) KEY (OWNER, TABLE_NAME, COLUMN_NAME, GRANTEE, PRIVILEGE) "
								+ "VALUES (?, ?, ?, ?, ?, ?)", new Object[] { owner, n[1], c.get(k), grantees.get(g), priv,
								option ? "YES" : "NO" });
					}
				}
			}
			if (h2Privs.length() > 0) {
				// Only SELECT, INSERT, UPDATE, DELETE and ALL on a table without a column list are
				// granted in H2. Column privileges, and privileges on objects that are not tables,
				// exist here only as catalog rows, so H2 does not check them.
				execute("GRANT " + h2Privs + " ON " + quote(owner) + "." + quote(n[1]) + " TO " + granteeText);
			}
			return null;
		}

		// COMMENT ON MATERIALIZED VIEW
		private String comment() throws SQLException {
			if (!(is(1, "ON") && is(2, "MATERIALIZED") && is(3, "VIEW"))) {
				return s;
			}
			String[] n = name(4);
			int k = afterName(4);
			if (!is(k, "IS") || tok(k + 1) == null) {
				return s;
			}
			update("UPDATE SYS.ALL_MVIEWS SET COMMENTS = ? WHERE OWNER = ? AND MVIEW_NAME = ?", new Object[] {
					unliteral(tok(k + 1).text), owner(n), n[1] });
			return null;
		}

		// PROCEDURE, FUNCTION, PACKAGE [BODY], TRIGGER, TYPE [BODY] go to ALL_SOURCE
		private String createPsm(int i, boolean replace) throws SQLException {
			String type = tok(i).up;
			int k = i + 1;
			if ((type.equals("PACKAGE") || type.equals("TYPE")) && is(k, "BODY")) {
				type = type + " BODY";
				k++;
			}
			String[] n = name(k);
			String owner = owner(n);
			Object[] key = new Object[] { owner, n[1], type };
			boolean old = exists("SELECT 1 FROM SYS.ALL_PROCEDURES WHERE OWNER = ? AND OBJECT_NAME = ? AND OBJECT_TYPE = ?",
					key);
			if (old && !replace) {
				if (type.equals("PACKAGE BODY")) {
					throw new SQLException("Package body \"" + n[1] + "\" already defined", "42S01", -7183);
				}
				throw alreadyExists(n[1]);
			}
			if (old) {
				// Procedure, function, package, trigger and type source is only stored line by
				// line in ALL_SOURCE. Nothing is compiled, so a text with errors is accepted, and
				// the object cannot be called or fired in H2.
				update("DELETE FROM SYS.ALL_SOURCE WHERE OWNER = ? AND NAME = ? AND TYPE = ?", key);
			} else {
				update("INSERT INTO SYS.ALL_PROCEDURES (OWNER, OBJECT_NAME, OBJECT_TYPE) VALUES (?, ?, ?)", key);
			}
			String text = s.substring(tok(i).start);
			String[] lines = text.split("\r?\n", -1);
			int count = lines.length;
			while (count > 1 && lines[count - 1].trim().length() == 0) {
				count--;
			}
			PreparedStatement ps = h2.prepareStatement("INSERT INTO SYS.ALL_SOURCE (OWNER, NAME, TYPE, LINE, TEXT) "
					+ "VALUES (?, ?, ?, ?, ?)");
			try {
				for (int l = 0; l < count; l++) {
					ps.setString(1, owner);
					ps.setString(2, n[1]);
					ps.setString(3, type);
					ps.setInt(4, l + 1);
					ps.setString(5, lines[l]);
					ps.addBatch();
				}
				ps.executeBatch();
			} finally {
				ps.close();
			}
			return null;
		}

		// CREATE MATERIALIZED VIEW name [(cols)] [options] AS query
		private String createMview(int i, boolean replace) throws SQLException {
			String[] n = name(i);
			String owner = owner(n);
			String build = "IMMEDIATE";
			String method = "C";
			String mode = "DEMAND";
			String rewrite = "N";
			String reduced = "N";
			String interval = null;
			int as = -1;
			for (int k = afterName(i); k < toks.size(); k = skip(k)) {
				if (is(k, "AS")) {
					as = k;
					break;
				}
				if (is(k, "BUILD") && isName(k + 1)) {
					build = tok(k + 1).up;
				} else if (is(k, "PREBUILT")) {
					build = "PREBUILT";
				} else if (is(k, "REDUCED") && is(k + 1, "PRECISION")) {
					reduced = is(k - 1, "WITHOUT") ? "N" : "Y";
				} else if (is(k, "NEVER") && is(k + 1, "REFRESH")) {
					method = "N";
					mode = "NEVER";
				} else if (is(k, "REFRESH") && !is(k - 1, "NEVER")) {
					if (is(k + 1, "FAST")) {
						method = "F";
					} else if (is(k + 1, "FORCE")) {
						// any other letter reads back as FORCE
						method = "?";
					}
				} else if (is(k, "ON") && is(k + 1, "COMMIT")) {
					mode = "COMMIT";
				} else if (is(k, "NEXT")) {
					int e = k + 1;
					while (e < toks.size() && !is(e, "AS") && !is(e, "ENABLE") && !is(e, "DISABLE") && !is(e, "WITH")
							&& !is(e, "USING")) {
						e = skip(e);
					}
					interval = s.substring(tok(k + 1).start, tok(e - 1).end);
				} else if (is(k, "ENABLE") && is(k + 1, "QUERY") && is(k + 2, "REWRITE")) {
					rewrite = "Y";
				}
			}
			if (as < 0) {
				return s;
			}
			Object[] key = new Object[] { owner, n[1] };
			boolean old = exists("SELECT 1 FROM SYS.ALL_MVIEWS WHERE OWNER = ? AND MVIEW_NAME = ?", key);
			if (old) {
				throw alreadyExists(n[1]);
			}
			String query = s.substring(tok(as + 1).start).trim();
			if (!build.equals("PREBUILT")) {
				// the container table of the view's rows, as on the server
				int c = afterName(i);
				String cols = sym(c, "(") ? s.substring(tok(c).start, tok(tok(c).match).end) + " " : "";
				// The container table gets the query's rows once, as this statement runs. REFRESH,
				// ON COMMIT and NEXT are only recorded in ALL_MVIEWS, and this code never
				// refreshes the table. With BUILD PREBUILT no table is created at all.
				execute("CREATE TABLE " + quote(owner) + "." + quote(n[1]) + " " + cols + "AS " + query);
			}
			update("INSERT INTO SYS.ALL_MVIEWS (OWNER, MVIEW_NAME, BUILD_MODE, REFRESH_METHOD, REFRESH_MODE, "
					+ "REWRITE_ENABLED, QUERY, \"INTERVAL\", REDUCED_PRECISION) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { owner, n[1], build, method, mode, rewrite, query, interval, reduced });
			return null;
		}

		// CREATE MATERIALIZED VIEW LOG ON master [physical] [WITH ROWID, PRIMARY KEY, SEQUENCE (cols)]
		// [INCLUDING NEW VALUES]
		private String createMviewLog(int i) throws SQLException {
			if (!is(i, "ON")) {
				return s;
			}
			String[] n = name(i + 1);
			String owner = owner(n);
			String rowids = "NO";
			String pk = "NO";
			String filter = "NO";
			String seq = "NO";
			String newValues = "NO";
			ArrayList filterCols = new ArrayList();
			boolean with = false;
			for (int k = afterName(i + 1); k < toks.size(); k = skip(k)) {
				if (is(k, "WITH")) {
					with = true;
				} else if (with && is(k, "ROWID")) {
					rowids = "YES";
				} else if (with && is(k, "PRIMARY") && is(k + 1, "KEY")) {
					pk = "YES";
				} else if (with && is(k, "SEQUENCE")) {
					seq = "YES";
				} else if (with && sym(k, "(")) {
					filter = "YES";
					for (int l = k + 1; l < tok(k).match; l++) {
						if (isName(l)) {
							filterCols.add(tok(l).text);
						}
					}
				} else if (is(k, "INCLUDING") && is(k + 1, "NEW")) {
					newValues = "YES";
					with = false;
				} else if (is(k, "EXCLUDING")) {
					with = false;
				}
			}
			Object[] key = new Object[] { owner, n[1] };
			if (exists("SELECT 1 FROM SYS.ALL_MVIEW_LOGS WHERE LOG_OWNER = ? AND MASTER = ?", key)) {
				throw alreadyExists("MLOG$_" + n[1]);
			}
			String logTable = "MLOG$_" + n[1];
			// the log table: the filter columns as in the master, plus the log's own columns
			StringBuffer cols = new StringBuffer();
			for (int c = 0; c < filterCols.size(); c++) {
				cols.append(filterCols.get(c)).append(", ");
			}
			// The log table is created empty. The LOG_TRIGGER recorded below names a trigger that
			// this code does not create, so changes to the master table are not written to the
			// log.
			execute("CREATE TABLE " + quote(owner) + "." + quote(logTable) + " AS SELECT " + cols
					+ "CAST(NULL AS DATE) SNAPTIME$$, CAST(NULL AS VARCHAR2(1)) DMLTYPE$$, CAST(NULL AS VARCHAR2(1)) "
					+ "OLD_NEW$$ FROM " + quote(owner) + "." + quote(n[1]) + " WHERE 1 = 0");
			update("INSERT INTO SYS.ALL_MVIEW_LOGS (LOG_OWNER, MASTER, LOG_TABLE, LOG_TRIGGER, ROWIDS, PRIMARY_KEY, "
					+ "FILTER_COLUMNS, SEQUENCE, INCLUDE_NEW_VALUES) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
					owner, n[1], logTable, "MLOG$_" + n[1] + "_TRG", rowids, pk, filter, seq, newValues });
			return null;
		}

		// CREATE [PUBLIC] DATABASE LINK name CONNECT TO user IDENTIFIED BY pw USING 'host'
		// [DBLINK_OWNER IS owner]
		private String createDbLink(int i) throws SQLException {
			boolean pub = is(i, "PUBLIC");
			int k = pub ? i + 3 : i + 2;
			String link = tok(k).type == QUOTED ? plain(tok(k).text) : tok(k).text;
			for (int j = k + 1; j < toks.size() && sym(j, "."); j += 2) {
				link = link + "." + tok(j + 1).text;
			}
			String user = null;
			String password = null;
			String host = null;
			String owner = null;
			for (int j = k + 1; j < toks.size(); j++) {
				if (is(j, "CONNECT") && is(j + 1, "TO") && isName(j + 2)) {
					user = tok(j + 2).type == QUOTED ? plain(tok(j + 2).text) : tok(j + 2).text;
				} else if (is(j, "IDENTIFIED") && is(j + 1, "BY") && tok(j + 2) != null) {
					Tok p = tok(j + 2);
					password = p.type == STRING ? unliteral(p.text) : p.type == QUOTED ? plain(p.text) : p.text;
				} else if (is(j, "USING") && tok(j + 1) != null && tok(j + 1).type == STRING) {
					host = unliteral(tok(j + 1).text);
				} else if (is(j, "DBLINK_OWNER") && is(j + 1, "IS") && isName(j + 2)) {
					owner = plain(tok(j + 2).text);
				}
			}
			if (pub) {
				owner = "PUBLIC";
			} else if (owner == null) {
				owner = value("SELECT CURRENT_USER");
			}
			Object[] key = new Object[] { owner, link };
			if (exists("SELECT 1 FROM SYS._DD_DBLINK WHERE OWNER = ? AND LINK_NAME = ?", key)) {
				throw alreadyExists(link);
			}
			// A database link is only a catalog row. No connection is attempted, so a wrong host,
			// user or password goes unnoticed, and the password is stored as given.
			update("INSERT INTO SYS._DD_DBLINK (OWNER, LINK_NAME, USER_NAME, DB_NAME, PASSWORD) VALUES (?, ?, ?, ?, ?)",
					new Object[] { owner, link, user, host, password });
			return null;
		}

		// CREATE [OR REPLACE] DIRECTORY name AS 'path'
		private String createDirectory(int i, boolean replace) throws SQLException {
			String name = plain(tok(i).text);
			if (!is(i + 1, "AS") || tok(i + 2) == null || tok(i + 2).type != STRING) {
				return s;
			}
			String path = unliteral(tok(i + 2).text);
			Object[] key = new Object[] { name };
			if (exists("SELECT 1 FROM SYS.ALL_DIRECTORIES WHERE NAME = ?", key)) {
				if (!replace) {
					throw alreadyExists(name);
				}
				update("UPDATE SYS.ALL_DIRECTORIES SET PATH = ? WHERE NAME = ?", new Object[] { path, name });
				return null;
			}
			update("INSERT INTO SYS.ALL_DIRECTORIES (NAME, PATH) VALUES (?, ?)", new Object[] { name, path });
			return null;
		}

		// CREATE TABLESPACE name DATAFILE 'f' SIZE n [AUTOEXTEND ON NEXT n MAXSIZE n] ...
		// [UNIFORM SIZE n] [ENCRYPTION USING 'alg']
		private String createTablespace(int i) throws SQLException {
			String name = plain(tok(i).text);
			if (exists("SELECT 1 FROM SYS.DBA_TABLESPACES WHERE TABLESPACE_NAME = ?", new Object[] { name })) {
				throw alreadyExists(name);
			}
			ArrayList files = new ArrayList();
			String[] file = null;
			BigDecimal next = null;
			String alloc = "SYSTEM";
			String encAlg = null;
			for (int k = i + 1; k < toks.size(); k++) {
				if (tok(k).type == STRING && (is(k - 1, "DATAFILE") || sym(k - 1, ","))) {
					file = new String[] { unliteral(tok(k).text), null, "NO", "0", "0" };
					files.add(file);
				} else if (file != null && is(k, "SIZE") && !is(k - 1, "UNIFORM")) {
					file[1] = size(k + 1);
				} else if (file != null && is(k, "AUTOEXTEND") && is(k + 1, "ON")) {
					file[2] = "YES";
				} else if (file != null && is(k, "NEXT") && is(k - 2, "AUTOEXTEND")) {
					file[3] = size(k + 1);
				} else if (file != null && is(k, "NEXT") && file[2].equals("YES")) {
					file[3] = size(k + 1);
				} else if (file != null && is(k, "MAXSIZE")) {
					file[4] = is(k + 1, "UNLIMITED") ? "34359721984" : size(k + 1);
				} else if (is(k, "UNIFORM")) {
					alloc = "UNIFORM";
					next = new BigDecimal(is(k + 1, "SIZE") ? size(k + 2) : "1048576");
				} else if (is(k, "AUTOALLOCATE")) {
					alloc = "SYSTEM";
				} else if (is(k, "ENCRYPTION")) {
					encAlg = is(k + 1, "USING") && tok(k + 2) != null && tok(k + 2).type == STRING
							? unliteral(tok(k + 2).text) : "AES128";
				}
			}
			// A tablespace exists here only as rows in DBA_TABLESPACES and DBA_DATA_FILES, and no
			// data file is created. MAXSIZE UNLIMITED is recorded as one fixed byte count, and
			// tables are stored wherever H2 keeps its database, whatever tablespace they name.
			update("INSERT INTO SYS.DBA_TABLESPACES (TABLESPACE_NAME, NEXT_EXTENT, ALLOCATION_TYPE) VALUES (?, ?, ?)",
					new Object[] { name, next, alloc });
			for (int f = 0; f < files.size(); f++) {
				String[] d = (String[]) files.get(f);
				update("INSERT INTO SYS.DBA_DATA_FILES (TABLESPACE_NAME, FILE_NAME, BYTES, AUTOEXTENSIBLE, INCREMENT_BY, "
						+ "MAXBYTES) VALUES (?, ?, ?, ?, ?, ?)", new Object[] { name, d[0],
						d[1] == null ? null : new BigDecimal(d[1]), d[2],
						new BigDecimal(d[3]).divide(BigDecimal.valueOf(8192), 0, BigDecimal.ROUND_UP), new BigDecimal(d[4]) });
			}
			if (encAlg != null) {
				update("INSERT INTO SYS.\"V$ENCRYPTED_TABLESPACES\" (\"TS#\", ENCRYPTEDTS, ENCRYPTIONALG) "
						+ "SELECT TS_ID, 'YES', ? FROM SYS.DBA_TABLESPACES WHERE TABLESPACE_NAME = ?",
						new Object[] { encAlg, name });
			}
			return null;
		}

		/** Bytes of a size such as 10M (tokens NUM [WORD K/M/G/T]) at token i, as a decimal string. */
		private String size(int i) {
			Tok t = tok(i);
			if (t == null || t.type != NUM) {
				return "0";
			}
			BigDecimal v = new BigDecimal(t.text);
			Tok u = tok(i + 1);
			String unit = null;
			if (u != null && u.type == WORD && u.start == t.end) {
				unit = u.up;
			}
			long mul = 1;
			if ("K".equals(unit)) {
				mul = 1024L;
			} else if ("M".equals(unit)) {
				mul = 1024L * 1024;
			} else if ("G".equals(unit)) {
				mul = 1024L * 1024 * 1024;
			} else if ("T".equals(unit)) {
				mul = 1024L * 1024 * 1024 * 1024;
			}
			return v.multiply(BigDecimal.valueOf(mul)).toBigInteger().toString();
		}
	}
}
