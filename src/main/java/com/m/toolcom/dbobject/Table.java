package com.m.toolcom.dbobject;

import java.util.ArrayList;
import java.util.List;

import com.m.toolcom.LobColProp;
import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.SubPartition;

/**
 * A table: its CREATE statement and comments, the SELECT and INSERT its rows travel with, and
 * the row, file and partition counters of the export.
 */
public class Table extends DbObject {
	private String tsName;
	private int property;
	private PhysAttr physAttr;
	private Column[] columns;
	private LobColProp[] lobColProp;
	private boolean compression;
	private boolean rowMovement;
	private int dop;
	private boolean ivdTsName;
	private boolean ivdProperty;
	private boolean ivdPhysAttr;
	private boolean ivdColList;
	private boolean ivdColProp;
	private boolean ivdCompression;
	private boolean ivdRowMovement;

	private Partition[] partitions;
	private boolean ivdPartition;
	private String selectedPartition;
	private int exportedPartitionCnt = 0;

	private boolean ivdExternal;
	private String dirName;
	private String accessParam;
	private String location;

	private long rowCount = 0;
	private int fileCnt = 0;

	/**
	 * @param schema quoted owner
	 * @param name   quoted table name
	 * @param kind   server kind (1)
	 */
	public Table(String schema, String name, int kind) {
		this.schemaName = schema;
		this.name = name;
	}

	public int getDbObjType() {
		return TYPE_TABLE;
	}

	public String getTableInfo() {
		return getSchemaObjName();
	}

	/** "S"."T" */
	public String getSchemaObjName() {
		return schemaName + "." + name;
	}

	/**
	 * CREATE [GLOBAL TEMPORARY] TABLE with the column list, then the clauses whose flags are set.
	 * Clauses by target: LOB storage, subpartitions, length semantics, row movement and PARALLEL
	 * from 3 on, COMPRESS from 4 on. A temporary table takes no storage clauses; an external
	 * table takes only its ORGANIZATION EXTERNAL clause.
	 */
	public String getDdlStmt(boolean full, int kind, int target) {
		StringBuffer sb = new StringBuffer();
		boolean temporary = ivdProperty && property != 0;
		sb.append(temporary ? "CREATE GLOBAL TEMPORARY TABLE " : "CREATE TABLE ");
		sb.append(ownerPrefix()).append(name);
		if (ivdColList && columns != null) {
			sb.append(" (");
			for (int i = 0; i < columns.length; i++) {
				if (i > 0)
					sb.append(",");
				sb.append("\n\t").append(columns[i].getDdlStmt(target));
			}
			sb.append("\n)");
		}
		if (temporary) {
			sb.append(property == 1 ? " ON COMMIT DELETE ROWS" : " ON COMMIT PRESERVE ROWS");
			return sb.toString();
		}
		if (ivdExternal) {
			sb.append(" ORGANIZATION EXTERNAL (DEFAULT DIRECTORY \"").append(dirName).append("\"");
			if (accessParam != null)
				sb.append(" ACCESS PARAMETERS (").append(accessParam).append(")");
			if (location != null)
				sb.append(" LOCATION (").append(quoteLiteral(location)).append(")");
			sb.append(")");
			return sb.toString();
		}
		if (ivdPhysAttr && physAttr != null && physAttr.getDdlStmt().length() > 0)
			sb.append(" ").append(physAttr.getDdlStmt());
		if (ivdTsName && tsName != null && unquote(tsName).length() > 0)
			sb.append(" TABLESPACE ").append(tsName);
		if (ivdCompression && target >= 4)
			sb.append(compression ? " COMPRESS" : " NOCOMPRESS");
		if (ivdColProp && lobColProp != null && target >= 3) {
			for (int i = 0; i < lobColProp.length; i++)
				sb.append(" ").append(lobColProp[i].getDdlStmt());
		}
		if (ivdPartition && partitions != null && partitions.length > 0)
			sb.append(" ").append(getPartitionClause(target));
		if (dop > 1 && target >= 3)
			sb.append(" PARALLEL ").append(dop);
		if (ivdRowMovement && target >= 3)
			sb.append(rowMovement ? " ENABLE ROW MOVEMENT" : " DISABLE ROW MOVEMENT");
		return sb.toString();
	}

	/**
	 * PARTITION BY <type> (<keys>) [SUBPARTITION BY <type> (<key>)] (<partitions>); the type and
	 * keys come from the first partition, the subpartitioning from the first subpartition.
	 */
	private String getPartitionClause(int target) {
		StringBuffer sb = new StringBuffer();
		Partition first = partitions[0];
		sb.append("PARTITION BY ").append(first.getPartitioningType()).append(" (");
		String[] keys = first.getKeyColumns();
		for (int i = 0; keys != null && i < keys.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(keys[i]);
		}
		sb.append(")");
		if (target >= 3) {
			for (int i = 0; i < partitions.length; i++) {
				SubPartition[] subs = partitions[i].getSubPartition();
				if (subs != null && subs.length > 0) {
					sb.append(" SUBPARTITION BY ").append(subs[0].getSubType()).append(" (")
							.append(subs[0].getKeyColumn()).append(")");
					break;
				}
			}
		}
		sb.append(" (");
		for (int i = 0; i < partitions.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append("\n\t").append(partitions[i].getDdlStmt(target));
		}
		sb.append("\n)");
		return sb.toString();
	}

	public boolean hasComments() {
		if (super.hasComments())
			return true;
		for (int i = 0; columns != null && i < columns.length; i++) {
			if (columns[i].hasComments())
				return true;
		}
		return false;
	}

	/**
	 * COMMENT ON TABLE for the table comment and COMMENT ON COLUMN for each commented column,
	 * the table named without owner.
	 */
	public String[] getCommentStmt() {
		List list = new ArrayList();
		if (super.hasComments())
			list.add("COMMENT ON TABLE " + name + " IS " + quoteLiteral(comment));
		for (int i = 0; columns != null && i < columns.length; i++) {
			if (columns[i].hasComments())
				list.add("COMMENT ON COLUMN " + name + "." + columns[i].getName() + " IS "
						+ quoteLiteral(columns[i].getComment()));
		}
		return (String[]) list.toArray(new String[0]);
	}

	public Column[] getColumns() {
		return columns;
	}

	public void setColumns(Column[] columns) {
		this.columns = columns;
	}

	/**
	 * The columns in the order rows are read and written: as defined, with a LONG or LONG RAW
	 * column moved last (it is read as a stream).
	 */
	public Column[] getOrderedColumns() {
		if (columns == null)
			return new Column[0];
		Column[] ordered = new Column[columns.length];
		int n = 0;
		for (int i = 0; i < columns.length; i++) {
			if (!isLong(columns[i]))
				ordered[n++] = columns[i];
		}
		for (int i = 0; i < columns.length; i++) {
			if (isLong(columns[i]))
				ordered[n++] = columns[i];
		}
		return ordered;
	}

	private static boolean isLong(Column col) {
		return col.getType() == 10 || col.getType() == 11;
	}

	public int getColCnt() {
		return getOrderedColumns().length;
	}

	/**
	 * SELECT [hint in a comment] <ordered columns> FROM "S"."T" [PARTITION (<selected>)]; with geomAsBytes
	 * geometry columns are read as ST_ASBINARY(<col>).
	 */
	public String getOrderedSelectAllQueryUsingHint(String hint, boolean geomAsBytes) {
		StringBuffer sb = new StringBuffer("SELECT ");
		if (hint != null && hint.length() > 0)
			sb.append("/*").append(hint).append("*/ ");
		Column[] cols = getOrderedColumns();
		for (int i = 0; i < cols.length; i++) {
			if (i > 0)
				sb.append(", ");
			if (geomAsBytes && cols[i].getType() == 21)
				sb.append("ST_ASBINARY(").append(cols[i].getName()).append(")");
			else
				sb.append(cols[i].getName());
		}
		sb.append(" FROM ").append(getSchemaObjName());
		if (selectedPartition != null && selectedPartition.length() > 0)
			sb.append(" PARTITION (").append(selectedPartition).append(")");
		return sb.toString();
	}

	/**
	 * INSERT INTO <name> (<ordered columns>) VALUES (?, ...), the name unqualified and between
	 * spaces; with geomAsBytes a geometry value is bound as ST_GEOMFROMWKB(?).
	 */
	public String getOrderedPreparedInsertAllQuery(boolean geomAsBytes) {
		Column[] cols = getOrderedColumns();
		StringBuffer sb = new StringBuffer("INSERT INTO ");
		sb.append(name).append(" (").append(columnNames(cols)).append(") VALUES (");
		for (int i = 0; i < cols.length; i++) {
			if (i > 0)
				sb.append(", ");
			if (geomAsBytes && cols[i].getType() == 21)
				sb.append("ST_GEOMFROMWKB(?)");
			else
				sb.append("?");
		}
		sb.append(")");
		return sb.toString();
	}

	/** Bind-buffer bytes of one row: 4 + length per scalar column, 8 per LOB or LONG column. */
	public int getRowSize() {
		Column[] cols = getOrderedColumns();
		int size = 0;
		for (int i = 0; i < cols.length; i++) {
			switch (cols[i].getType()) {
			case 10:
			case 11:
			case 12:
			case 13:
			case 20:
			case 21:
			case 22:
				size += 8;
				break;
			default:
				size += 4 + cols[i].getLength();
				break;
			}
		}
		return size;
	}

	public long getRowCount() {
		return rowCount;
	}

	public void setRowCount(long rowCount) {
		this.rowCount = rowCount;
	}

	public int getFileCnt() {
		return fileCnt;
	}

	public void setFileCnt(int fileCnt) {
		this.fileCnt = fileCnt;
	}

	/** null when the table is not partitioned */
	public Partition[] getPartitions() {
		return partitions;
	}

	public int getPartitionCnt() {
		return partitions == null ? 0 : partitions.length;
	}

	public void setPartition(Partition[] partitions) {
		this.partitions = partitions;
	}

	public void setIvdPartition(boolean ivdPartition) {
		this.ivdPartition = ivdPartition;
	}

	/** true when any partition has subpartitions */
	public boolean isIvdSubPartition() {
		for (int i = 0; partitions != null && i < partitions.length; i++) {
			if (partitions[i].getSubPartition() != null && partitions[i].getSubPartition().length > 0)
				return true;
		}
		return false;
	}

	public String getSelectedPartition() {
		return selectedPartition;
	}

	public void setSelectedPartition(String selectedPartition) {
		this.selectedPartition = selectedPartition;
	}

	public int getExportedPartitionCnt() {
		return exportedPartitionCnt;
	}

	public void setExportedPartitionCnt(int exportedPartitionCnt) {
		this.exportedPartitionCnt = exportedPartitionCnt;
	}

	public boolean isIvdExternal() {
		return ivdExternal;
	}

	public void setIvdExternal(boolean ivdExternal) {
		this.ivdExternal = ivdExternal;
	}

	/** unquoted directory name */
	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public void setAccessParam(String accessParam) {
		this.accessParam = accessParam;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/** quoted tablespace name */
	public void setTsName(String tsName) {
		this.tsName = tsName;
	}

	/** 0 permanent, 1 temporary ON COMMIT DELETE ROWS, 2 temporary ON COMMIT PRESERVE ROWS */
	public void setProperty(int property) {
		this.property = property;
	}

	public void setPhysAttr(PhysAttr physAttr) {
		this.physAttr = physAttr;
	}

	public void setLobColprop(LobColProp[] lobColProp) {
		this.lobColProp = lobColProp;
	}

	public void setCompression(boolean compression) {
		this.compression = compression;
	}

	public void setRowMovement(boolean rowMovement) {
		this.rowMovement = rowMovement;
	}

	/** degree of parallelism; PARALLEL n is written when above 1 */
	public void setDop(int dop) {
		this.dop = dop;
	}

	public void setIvdTsName(boolean ivdTsName) {
		this.ivdTsName = ivdTsName;
	}

	public void setIvdProperty(boolean ivdProperty) {
		this.ivdProperty = ivdProperty;
	}

	public void setIvdPhysAttr(boolean ivdPhysAttr) {
		this.ivdPhysAttr = ivdPhysAttr;
	}

	public void setIvdColList(boolean ivdColList) {
		this.ivdColList = ivdColList;
	}

	public void setIvdColProp(boolean ivdColProp) {
		this.ivdColProp = ivdColProp;
	}

	public void setIvdCompression(boolean ivdCompression) {
		this.ivdCompression = ivdCompression;
	}

	public void setIvdRowMovement(boolean ivdRowMovement) {
		this.ivdRowMovement = ivdRowMovement;
	}
}
