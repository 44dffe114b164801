package com.m.toolcom.dbobject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stored program unit (procedure, function, package, package body, type, trigger) from its
 * dictionary source, which starts with the unit kind and name, without CREATE. A source starting
 * with TRIGGER makes a trigger record (type 16), anything else type 15. The source may be null
 * when a wrapped unit could not be read back.
 */
public class PSM extends DbObject {
	/** Unit kind and name at the start of the source; group 2 is the owner qualifier. */
	private static final Pattern HEADER = Pattern.compile(
			"^(\\s*(?:PACKAGE\\s+BODY|TYPE\\s+BODY|PACKAGE|PROCEDURE|FUNCTION|TRIGGER|TYPE)\\s+)"
					+ "(\"[^\"]+\"|[A-Z_][A-Z0-9_$#]*)\\s*\\.\\s*",
			Pattern.CASE_INSENSITIVE);

	private String text;
	private boolean wrappingFlag;
	private boolean removeSchema;

	/**
	 * @param name  unquoted
	 * @param owner quoted
	 * @param text  source or null
	 */
	public PSM(String name, String owner, String text, int kind) {
		this.name = name;
		this.schemaName = owner;
		this.text = text;
	}

	public int getDbObjType() {
		if (text != null && text.trim().toUpperCase().startsWith("TRIGGER"))
			return TYPE_TRIGGER;
		return TYPE_PSM;
	}

	public String getDdlStmt(boolean full, int kind, int target) {
		String src = text == null ? "" : text;
		if (removeSchema) {
			Matcher m = HEADER.matcher(src);
			if (m.find())
				src = m.group(1) + src.substring(m.end());
		}
		return "CREATE OR REPLACE " + src;
	}

	/** true when the source was wrapped (the text is then the unwrapped source). */
	public void setWrappingFlag(boolean wrappingFlag) {
		this.wrappingFlag = wrappingFlag;
	}

	/** Drop the owner qualifier from the unit name in the header. */
	public void setRemoveSchema(boolean removeSchema) {
		this.removeSchema = removeSchema;
	}
}
