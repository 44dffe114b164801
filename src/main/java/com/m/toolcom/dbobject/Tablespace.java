package com.m.toolcom.dbobject;

/**
 * A tablespace (full mode). Each data file entry is one complete file clause as the full-mode
 * export builds it, e.g. '/data/usr.dtf' SIZE 104857600 AUTOEXTEND ON NEXT 8192 MAXSIZE
 * 1073741824; the entries are joined with commas.
 */
public class Tablespace extends DbObject {
	private String[] dataFiles;
	private boolean ivdDataFile;
	private boolean isLocal;
	private boolean isUniform;
	private int uniSize;
	private boolean ivdUniSize;
	private boolean isEncrypted;
	private String encryptionType;
	private boolean ivdExtManage;
	private String svrName;

	public Tablespace(String name, int kind) {
		this.name = name;
	}

	public int getDbObjType() {
		return TYPE_TABLESPACE;
	}

	/** No owner; the importer never switches schema for a tablespace. */
	public String getUserInfo() {
		return "";
	}

	public String getDdlStmt(boolean full, int kind, int target) {
		StringBuffer sb = new StringBuffer("CREATE TABLESPACE ");
		sb.append(name);
		if (ivdDataFile && dataFiles != null && dataFiles.length > 0) {
			sb.append(" DATAFILE ");
			for (int i = 0; i < dataFiles.length; i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(dataFiles[i]);
			}
		}
		if (ivdExtManage && isLocal) {
			sb.append(" EXTENT MANAGEMENT LOCAL");
			if (isUniform && ivdUniSize)
				sb.append(" UNIFORM SIZE ").append(uniSize);
			else
				sb.append(" AUTOALLOCATE");
		}
		if (isEncrypted) {
			if (encryptionType != null)
				sb.append(" ENCRYPTION USING ").append(quoteLiteral(encryptionType));
			sb.append(" DEFAULT STORAGE (ENCRYPT)");
		}
		return sb.toString();
	}

	public void setDataFiles(String[] dataFiles) {
		this.dataFiles = dataFiles;
	}

	public void setIvdDataFile(boolean ivdDataFile) {
		this.ivdDataFile = ivdDataFile;
	}

	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public void setIsUniform(boolean isUniform) {
		this.isUniform = isUniform;
	}

	public void setUniSize(int uniSize) {
		this.uniSize = uniSize;
	}

	public void setIvdUniSize(boolean ivdUniSize) {
		this.ivdUniSize = ivdUniSize;
	}

	public void setIsEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public void setEncryptionType(String encryptionType) {
		this.encryptionType = encryptionType;
	}

	public void setIvdExtManage(boolean ivdExtManage) {
		this.ivdExtManage = ivdExtManage;
	}

	/** Server owning the files (server code 2 only); kept, not written. */
	public void setSvrName(String svrName) {
		this.svrName = svrName;
	}
}
