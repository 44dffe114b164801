/*
 * Lists one schema's tables for export and fills in each table's metadata before handing the list
 * on for output. The table query depends on whether isDBA() reports DBA rights, and a simpler
 * query is run if that one fails. Each result row becomes a Table with tablespace, property,
 * initial transactions, percent free, logging, comment, compression, degree and row movement. When
 * at least one table is found, the inherited ModeUser5 steps run on the shared array in a fixed
 * order, and the list goes to exportInfo.makeObject under the schema name.
 */
package com.m.expimp.exporter.v5sp1;

import com.m.expimp.common.ConnManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.v5.ModeUser5;
import com.m.msl.logger.MLogger;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends ModeUser5 and replaces only the table step; the connection, query source, export file,
 * parameters and info sink all come from the parent.
 */
public class ModeUser5SP1 extends ModeUser5 {
                /**
                 * Keeps no state of its own and passes all three collaborators straight to
                 * ModeUser5.
                 */
                public ModeUser5SP1(AbstractExportInfo exportInfo, ConnManager exportConn,
                                                AbstractExportQuery exportQuery) {
                                super(exportInfo, exportConn, exportQuery);
                }

                protected void exportTables(Schema schema) throws SQLException, IOException {
                                PreparedStatement pstmt = null;
                                ResultSet rs = null;
                                StringBuffer sb;

                                // Both branches log the chosen query with owner and schema name at
                                // debug level, then append a table_name sort so tables are
                                // processed alphabetically.
                                if (true == isDBA()) {
                                                MLogger.DEBUG(new StringBuffer().append("Export query for table : ") //$NON-NLS-1$
                                                                                .append(exportQuery.getSqlTablesExceptMVDBA())
                                                                                .append("\t") //$NON-NLS-1$
                                                                                .append(" <- (owner : ")
                                                                                .append(schema.getParamName()) //$NON-NLS-1$
                                                                                .append(", schema name : ")
                                                                                .append(schema.getName()) //$NON-NLS-1$
                                                                                .append(")") //$NON-NLS-1$
                                                                                .toString());
                                                sb = new StringBuffer(exportQuery.getSqlTablesExceptMVDBA());
                                                sb.append(" order by table_name "); //$NON-NLS-1$
                                } else {
                                                MLogger.DEBUG(new StringBuffer().append("Export query for table : ") //$NON-NLS-1$
                                                                                .append(exportQuery.getSqlTablesExceptMV())
                                                                                .append("\t") //$NON-NLS-1$
                                                                                .append(" <- (owner : ")
                                                                                .append(schema.getParamName()) //$NON-NLS-1$
                                                                                .append(", schema name : ")
                                                                                .append(schema.getName()) //$NON-NLS-1$
                                                                                .append(")") //$NON-NLS-1$
                                                                                .toString());
                                                sb = new StringBuffer(exportQuery.getSqlTablesExceptMV());
                                                sb.append(" order by table_name "); //$NON-NLS-1$
                                }
                                // The same owner value, schema.getParamName(), is bound to
                                // placeholders 1 and 2, so both query texts must take exactly
                                // those two parameters.
                                pstmt = conn.prepareStatement(sb.toString());
                                pstmt.setString(1, schema.getParamName());
                                pstmt.setString(2, schema.getParamName());

                                // Only executeQuery is guarded: if it fails, the first statement
                                // is closed and getSqlTables runs instead with one owner
                                // parameter; an error from this second query propagates to the
                                // caller.
                                try {
                                                rs = pstmt.executeQuery();
                                } catch (SQLException e) {
                                                // fall back to the basic table query
                                                pstmt.close();
                                                sb = new StringBuffer(exportQuery.getSqlTables());
                                                sb.append(" order by a.table_name "); //$NON-NLS-1$
                                                pstmt = conn.prepareStatement(sb.toString());
                                                pstmt.setString(1, schema.getParamName());
                                                rs = pstmt.executeQuery();
                                }

                                // Raw list of Table objects that is both converted to the array
                                // below and passed to makeObject at the end.
                                List list = new ArrayList();
                                String schemaName = schema.getName();
                                String comment = null;
                                boolean isLogging = false;
                                try {
                                                // Columns 1 to 7 are read by position and
                                                // COMPRESSION, DOP and ROW_MOVEMENT by name, so both
                                                // the main and the fallback query must return all of
                                                // them or the loop throws SQLException.
                                                while (rs.next()) {
                                                                String name = rs.getString(1); // table name;

                                                                // The table takes the schema's name, not the owner
                                                                // parameter used in the query; its owner flag is set
                                                                // false while each value read below has its flag set
                                                                // true.
                                                                Table table = new Table(schemaName, name, 1);
                                                                table.setIvdOwner(false);
                                                                String tsName = rs.getString(2);
                                                                table.setTsName(tsName);
                                                                table.setIvdTsName(true);

                                                                table.setProperty(rs.getInt(6));
                                                                table.setIvdProperty(true);

                                                                // physical attributes
                                                                PhysAttr physAttr = new PhysAttr(1);
                                                                physAttr.setIniTrans(rs.getInt(3)); // ini_trans
                                                                physAttr.setIvdIniTrans(true);
                                                                physAttr.setPctFree(rs.getInt(4)); // pct_free
                                                                physAttr.setIvdPctFree(true);
                                                                // Column 5 must not be null, since equals is called
                                                                // on it; any value other than exactly YES gives
                                                                // logging false.
                                                                isLogging = rs.getString(5).equals("YES");
                                                                physAttr.setLogging(isLogging); // logging
                                                                physAttr.setIvdLogging(true);
                                                                table.setPhysAttr(physAttr);
                                                                table.setIvdPhysAttr(true);

                                                                // table comment
                                                                comment = rs.getString(7); // comments
                                                                // The comment and its flag are only set when column
                                                                // 7 is not null, so tables without a comment keep
                                                                // the Table defaults.
                                                                if (comment != null) {
                                                                                table.setComment(comment);
                                                                                table.setIvdComment(true);
                                                                                comment = null;
                                                                }
                                                
                                                                //table compression
                                                                if("YES".equals(rs.getString("COMPRESSION"))) {
                                                                    	table.setCompression(true);
                                                                    	table.setIvdCompression(true);
                                                                }
                                                
                                                                // Read with getInt, so a SQL NULL degree becomes 0
                                                                // under JDBC rules.
                                                                table.setDop(rs.getInt("DOP"));
                                                
                                                                //ROW_MOVEMENT
                                                                if("ENABLED".equalsIgnoreCase(rs.getString("ROW_MOVEMENT"))) {
                                                                	table.setRowMovement(true);
                                                                	table.setIvdRowMovement(true);
                                                                }
                                                
              
                                                
                                                                list.add(table);
                                                }
                                } finally {
                                                // Closes whichever statement was prepared last, the
                                                // fallback one when it was used; under JDBC this
                                                // also closes its result set.
                                                pstmt.close();
                                }

                                // The array holds the same Table objects as the list, so metadata
                                // the helper steps set through the array also reaches makeObject.
                                Table[] tables = (Table[]) list.toArray(new Table[0]);

                                // tables exist
                                if (tables.length > 0) {
                                                // Directories are exported first; the trace message
                                                // then precedes the column, partition,
                                                // external-table and LOB property steps, all applied
                                                // in place to the same array.
                                                exportDirectories(tables, schema);

                                                exportFile.trace(com.m.expimp.exporter.v5.Messages.getString("ModeUser5.2"), true); //$NON-NLS-1$

                                                // column
                                                setTableColumn(tables, schema);

                                                setTablePartition(tables, schema);

                                                setExternalTableInfo(tables, schema);
                                                setTableLobColProp(tables, schema);

                                                // Row data is exported only when the rows parameter
                                                // is set, and only after all metadata steps have
                                                // finished.
                                                if (exportParam.isRows()) {
                                                                exportTableRows(tables);
                                                }

                                                // save table info
                                                exportInfo.makeObject(list, schema.getName());
                                }
                }
}
