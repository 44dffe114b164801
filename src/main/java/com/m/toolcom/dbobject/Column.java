package com.m.toolcom.dbobject;

/**
 * A table, view or materialized view column: its type code for the data files and its fragment
 * of the CREATE TABLE column list.
 */
public class Column {
	private String name;
	private String dataType;
	private int type;
	private String defaultExp;
	private int length;
	private int prec;
	private int scale;
	private String nullable;
	private boolean ivdDefault;
	private boolean ivdLength;
	private boolean ivdPrec;
	private boolean ivdScale;
	private boolean ivdNullable;
	private boolean long2Clob;
	private int sizeRatio = 1;
	private String tableName;
	private String encryptionType;
	private String salt;
	private String charSemantics;
	private String comment;
	private boolean ivdComment;

	/**
	 * Table column.
	 * @param owner    not used (null)
	 * @param table    table name, null or unquoted
	 * @param name     quoted column name
	 * @param dataType dictionary data_type
	 * @param kind     server kind (1)
	 * @param target   syntax generation 1..4
	 */
	public Column(String owner, String table, String name, String dataType, int kind, int target) {
		this(name, dataType, kind);
		this.tableName = table;
	}

	/**
	 * View or materialized view column.
	 */
	public Column(String name, String dataType, int kind) {
		this.name = name;
		this.dataType = dataType;
		this.type = toType(dataType);
	}

	/**
	 * Type code of a dictionary data_type (see the table of codes shared with the row
	 * writers and readers); 0 for anything else.
	 */
	static int toType(String dataType) {
		if (dataType == null)
			return 0;
		// TIMESTAMP(6) WITH TIME ZONE -> TIMESTAMP WITH TIME ZONE
		String t = dataType.replaceAll("\\([^)]*\\)", "").replaceAll("\\s+", " ").trim().toUpperCase();
		if (t.equals("NUMBER") || t.equals("FLOAT") || t.equals("INTEGER") || t.equals("INT")
				|| t.equals("SMALLINT") || t.equals("BIGINT") || t.equals("TINYINT") || t.equals("DECIMAL")
				|| t.equals("DEC") || t.equals("NUMERIC") || t.equals("REAL") || t.equals("DOUBLE PRECISION")
				|| t.equals("DOUBLE"))
			return 1;
		if (t.equals("CHAR"))
			return 2;
		if (t.equals("VARCHAR2") || t.equals("VARCHAR"))
			return 3;
		if (t.equals("DATE"))
			return 4;
		if (t.equals("RAW"))
			return 5;
		if (t.equals("TIMESTAMP"))
			return 6;
		if (t.equals("TIMESTAMP WITH TIME ZONE"))
			return 7;
		if (t.equals("TIMESTAMP WITH LOCAL TIME ZONE"))
			return 8;
		if (t.equals("ROWID") || t.equals("UROWID"))
			return 9;
		if (t.equals("LONG"))
			return 10;
		if (t.equals("LONG RAW"))
			return 11;
		if (t.equals("BLOB"))
			return 12;
		if (t.equals("CLOB"))
			return 13;
		if (t.equals("NCHAR"))
			return 18;
		if (t.equals("NVARCHAR2"))
			return 19;
		if (t.equals("NCLOB"))
			return 20;
		if (t.equals("GEOMETRY"))
			return 21;
		if (t.equals("XMLTYPE"))
			return 22;
		if (t.equals("BINARY_FLOAT"))
			return 23;
		if (t.equals("BINARY_DOUBLE"))
			return 24;
		if (t.equals("INTERVAL YEAR TO MONTH"))
			return 87;
		if (t.equals("INTERVAL DAY TO SECOND"))
			return 88;
		return 0;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public int getLength() {
		return length;
	}

	public void setDefaultExp(String defaultExp) {
		this.defaultExp = defaultExp;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setPrec(int prec) {
		this.prec = prec;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/** "Y" or "N" */
	public void setNullable(String nullable) {
		this.nullable = nullable;
	}

	public void setIvdDefault(boolean ivdDefault) {
		this.ivdDefault = ivdDefault;
	}

	public void setIvdLength(boolean ivdLength) {
		this.ivdLength = ivdLength;
	}

	public void setIvdPrec(boolean ivdPrec) {
		this.ivdPrec = ivdPrec;
	}

	public void setIvdScale(boolean ivdScale) {
		this.ivdScale = ivdScale;
	}

	public void setIvdNullable(boolean ivdNullable) {
		this.ivdNullable = ivdNullable;
	}

	/** true = declare a LONG column as CLOB */
	public void setLong2Clob(boolean long2Clob) {
		this.long2Clob = long2Clob;
	}

	/** Multiplier for the declared byte length of CHAR and VARCHAR2 columns. */
	public void setSizeRatio(int sizeRatio) {
		this.sizeRatio = sizeRatio;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setEncryptionType(String encryptionType) {
		this.encryptionType = encryptionType;
	}

	/** "YES" or "NO" with an encryption type */
	public void setSalt(String salt) {
		this.salt = salt;
	}

	/** "B" byte or "C" character length semantics */
	public void setCharSemantics(String charSemantics) {
		this.charSemantics = charSemantics;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setIvdComment(boolean ivdComment) {
		this.ivdComment = ivdComment;
	}

	public String getComment() {
		return comment;
	}

	public boolean hasComments() {
		return ivdComment && comment != null;
	}

	/**
	 * Column definition for a CREATE statement: name, type with length or precision and scale,
	 * DEFAULT, encryption, and NOT NULL when the nullable flag is set. Length semantics
	 * (CHAR/BYTE) are written from target 3 on.
	 */
	public String getDdlStmt(int target) {
		StringBuffer sb = new StringBuffer();
		sb.append(name).append(" ").append(getTypeDdl(target));
		if (ivdDefault && defaultExp != null && defaultExp.trim().length() > 0)
			sb.append(" DEFAULT ").append(defaultExp.trim());
		if (encryptionType != null && encryptionType.length() > 0) {
			sb.append(" ENCRYPT USING ").append(DbObject.quoteLiteral(encryptionType));
			if ("NO".equalsIgnoreCase(salt))
				sb.append(" NO SALT");
		}
		if (ivdNullable && "N".equalsIgnoreCase(nullable))
			sb.append(" NOT NULL");
		return sb.toString();
	}

	private String getTypeDdl(int target) {
		String t = dataType.trim();
		// A data_type with its own precision, e.g. TIMESTAMP(6), is written as given.
		if (t.indexOf('(') >= 0)
			return t;
		switch (type) {
		case 1:
			if (t.equalsIgnoreCase("NUMBER")) {
				if (ivdPrec && prec > 0) {
					if (ivdScale && scale != 0)
						return t + "(" + prec + "," + scale + ")";
					return t + "(" + prec + ")";
				}
				if (ivdScale && scale != 0)
					return t + "(*," + scale + ")";
				return t;
			}
			// 126 is the default binary precision of FLOAT
			if (t.equalsIgnoreCase("FLOAT") && ivdPrec && prec > 0 && prec != 126)
				return t + "(" + prec + ")";
			return t;
		case 2:
		case 3:
		case 5:
			if (!ivdLength)
				return t;
			StringBuffer sb = new StringBuffer(t);
			if (type == 5 || "C".equalsIgnoreCase(charSemantics))
				sb.append("(").append(length);
			else
				sb.append("(").append(length * sizeRatio);
			if (type != 5 && target >= 3) {
				if ("C".equalsIgnoreCase(charSemantics))
					sb.append(" CHAR");
				else if ("B".equalsIgnoreCase(charSemantics))
					sb.append(" BYTE");
			}
			return sb.append(")").toString();
		case 18:
		case 19:
			return ivdLength ? t + "(" + length + ")" : t;
		case 10:
			return long2Clob ? "CLOB" : t;
		default:
			return t;
		}
	}
}
