/*
 * Describes table-level schema operations on one database: looking up, creating, renaming,
 * emptying or dropping tables by name. Per-table changes are handed to an iTableUpdater, and new
 * tables are defined through an iTableCreator. iDataTypeProvider maps portable ColumnType values
 * and precisions to a database's own type names and default values.
 */
package com.solsaza.db;

import com.solsaza.db.column.iDatabaseColumn.ColumnType;

import java.sql.SQLException;

public interface iDatabaseUpdater {
    iTableUpdater getTableUpdater(String tableName) throws SQLException;
    iTableCreator getNewTableCreator();
    boolean isTableExists(String tableName) throws SQLException;
    void removeTable(String tableName) throws SQLException;
    void clearTable(String tableName) throws SQLException;
    void renameTable(String oldName, String newName) throws SQLException;
    @Deprecated
    void createTable(String tableName, String sqlDefinition) throws SQLException;
    void createTable(String tableName, iTableCreator creator) throws SQLException;
    void close();

    interface iDataTypeProvider{
        String getTypeName(ColumnType type);
        int getTypePrecision(ColumnType type);
        String getDefaultValue(ColumnType type);
        String getType (String sqlString, int precision);
        String getType (ColumnType type, int precision);
    }
}
