/*
 * Provides PostgreSQL-specific SQL fragments for the shared select builder: LIMIT/OFFSET paging
 * and case-insensitive substring filters per column type. Text from the caller is embedded as a
 * quoted literal after its single quotes are doubled.
 */
package com.solsaza.db.postgresql;

import com.solsaza.db.CommonSelectQueryBuilder;
import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.iSelectQueryBuilder;

public class PostgresSelectQueryBuilder extends CommonSelectQueryBuilder {
    @Override
    protected StringBuilder appendLimit(StringBuilder b) {
        // Paging is emitted only when both bounds are set; with count 20 and start 40 this appends
        // " LIMIT 20 OFFSET 40", otherwise the builder is returned unchanged.
        if (start != null && count != null) {
            b.append(" LIMIT ");
            b.append(count);
            b.append(" OFFSET ");
            b.append(start);
            return b; // LIMIT x OFFSET x
        }
        return b;
    }

    @Override
    public iSelectQueryBuilder newInstance() {
        return new PostgresSelectQueryBuilder();
    }
    
    @Override
    public String columnContains(iDatabaseColumn column, String str) {
        // DATE columns hold epoch seconds, so they go through TO_TIMESTAMP before formatting,
        // while NATIVE_DATE columns are already timestamps and are formatted directly.
        if (iDatabaseColumn.ColumnType.DATE.equals(column.getType())) {
                return dateColumnContains(column, str);
        } else if (iDatabaseColumn.ColumnType.NATIVE_DATE.equals(column.getType())) {
                return "TO_CHAR(" + column.getName() + ", 'DD-MM-YYYY HH24:MI:SS') LIKE '%" + escapeLiteral(str) + "%'";
        } else {
            // Every other type is cast to text and both sides are upper-cased, so "abc" matches a
            // stored "xABCy".
            return ("UPPER(CAST (" + column.getName() + " AS text)) like UPPER('%" + escapeLiteral(str) + "%')");
        }
    }
    
    @Override
    protected String dateColumnContains(iDatabaseColumn column, String str) {
        return "TO_CHAR(TO_TIMESTAMP(" + column.getName() + "), 'DD-MM-YYYY HH24:MI:SS') LIKE '%" + escapeLiteral(str) + "%'";
    }

    // Doubles single quotes so the value can be placed inside a SQL string literal
    private static String escapeLiteral(String str) {
        return str == null ? null : str.replace("'", "''");
    }
}
