/*
 * Builds fragments of parameterized SQL text that callers join, e.g. insert(t) + columns(a, b)
 * gives "insert into T (a,b)  values(?,?) ", and update(t) + set(...) + where(...) gives an
 * update. Each column becomes one ? placeholder, so values must be bound in the same column order.
 * Columns are written through their toString.
 */
package com.solsaza.db.util;

import com.solsaza.db.description.Column;
import com.solsaza.db.description.Table;

public class SQLConstructor {
    public static String update(Table t){
        assert t != null;
        StringBuilder update = new StringBuilder("update ").append(t.getTableName()).append(" ");
        return update.toString();
    }
    
    public static String set(Column ... columns){
        assert columns != null;
        StringBuilder set = new StringBuilder(" set ");
        // The loop stops one short so the last column gets no trailing comma; an empty array
        // throws ArrayIndexOutOfBoundsException below.
        for(int i = 0; i < columns.length - 1; i++) {
            set.append(columns[i]).append("=? , ");
        }
        set.append(columns[columns.length - 1]).append("=? ");
        return set.toString();
    }
    
    public static String insert(Table t){
        assert t != null;
        StringBuilder insert = new StringBuilder("insert into ").append(t.getTableName());
        return insert.toString();
    }
    
    public static String columns(Column ... columns){
        // A null array yields no column list and no values clause.
        if(columns == null){
            return "";
        }
        StringBuilder col = new StringBuilder(" (");
        for(int i = 0; i< columns.length - 1; i++){
            col.append(columns[i]).append(",");
        }
        col.append(columns[columns.length - 1]).append(") ");
        // The placeholder count follows the column count, e.g. three columns give " values(?,?,?)
        // ".
        col.append(values(columns.length));
        return col.toString();
    }
    
    public static String where(Column ... columns) {
        assert columns != null;
        StringBuilder where = new StringBuilder(" where ");
        // All predicates must match, since they are joined with "and".
        for(int i = 0; i < columns.length - 1; i++) {
            where.append(columns[i]).append(" = ? and ");
        }
        where.append(columns[columns.length - 1]).append(" = ? ");
        return where.toString();
    }
    
    private static String values(int n){
        StringBuilder values = new StringBuilder(" values(");
        // For n = 1 the loop is skipped, giving " values(?) ".
        for(int i = 0; i < n - 1; i++){
            values.append("?,");
        }
        values.append("?").append(") ");
        return values.toString();
    }
}
