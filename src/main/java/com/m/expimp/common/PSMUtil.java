package com.m.expimp.common;

import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * DDL rewriting for PSM objects imported in FROMUSER mode.
 */
public class PSMUtil {
	private PSMUtil() {
	}

	/**
	 * Removes the owner qualifiers naming the FROMUSER users ("SCOTT". or SCOTT.) so that the
	 * object and its references resolve in the current schema. fromUser is the raw FROMUSER list,
	 * normalised as ParamManager.getFromUsers does: a quoted name keeps its case, others are
	 * upper-cased. The unquoted form is matched case-insensitively and only for upper-case names.
	 */
	public static String changePSMOwner(String ddl, String fromUser) {
		if (ddl == null || fromUser == null)
			return ddl;
		StringTokenizer tokenizer = new StringTokenizer(fromUser, ",");
		while (tokenizer.hasMoreTokens()) {
			String name = tokenizer.nextToken().trim();
			if (name.startsWith("\"")) {
				name = name.replaceAll("\"", "");
			} else if (name.startsWith("'")) {
				name = name.replaceAll("'", "");
			} else {
				name = name.toUpperCase();
			}
			if (name.length() == 0)
				continue;

			ddl = Pattern.compile("\"" + Pattern.quote(name) + "\"\\.").matcher(ddl).replaceAll("");
			if (name.equals(name.toUpperCase())) {
				ddl = Pattern.compile("(?<![\\w$#\"])" + Pattern.quote(name) + "\\.(?=[\\w$#\"])",
						Pattern.CASE_INSENSITIVE).matcher(ddl).replaceAll("");
			}
		}
		return ddl;
	}
}
