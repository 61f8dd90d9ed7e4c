/*
 * Serves both as PostgreSQL's database-level updater and as its column type mapping. Table
 * creation, removal, renaming and existence checks run through the base executor on a connection
 * taken lazily from the data source. The type methods turn abstract column types into PostgreSQL
 * type names, size suffixes and default-value literals, and the table creators and updaters it
 * hands out read them to build DDL.
 */
package com.solsaza.db.postgresql;

import com.solsaza.db.AbstractQueryExecutor;
import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.iDataSourceWithSelectQueryBuilder;
import com.solsaza.db.iDatabaseUpdater;
import com.solsaza.db.iTableCreator;
import com.solsaza.db.iTableUpdater;

import java.sql.Connection;
import java.sql.SQLException;

public class PostgresUpdater extends AbstractQueryExecutor implements iDatabaseUpdater, iDatabaseUpdater.iDataTypeProvider {
    /**
     * This may be null when the instance is used only for type mapping, as PostgresTableCreator
     * does.
     */
    private iDataSourceWithSelectQueryBuilder dataSource;

    public PostgresUpdater(iDataSourceWithSelectQueryBuilder dataSource) {
        this.dataSource = dataSource;
    }
    
    @Override
    public iTableUpdater getTableUpdater(String tableName) throws SQLException {
        // The updater receives this instance as its type provider, so the type mapping below
        // decides its DDL.
        return new PostgresTableUpdater(tableName, getConnection(), this);
    }

    protected iDataSourceWithSelectQueryBuilder getDataSource() {
        return this.dataSource;
    }

    @Override
    protected Connection getConnection() throws SQLException {
        // The connection is fetched from the data source on first use and reused afterwards.
        if (super.getConnection() == null) {
            setConnection(dataSource.getConnection());
        }
        return super.getConnection();
    }

    /**
     * Returns SQL literal text that is pasted into statements. DATE yields 0 because it is stored
     * as BIGINT epoch seconds, NATIVE_DATE yields NOW(), and types not listed, such as BLOB, yield
     * null.
     */
    @Override
    public String getDefaultValue(iDatabaseColumn.ColumnType type) {
        if (iDatabaseColumn.ColumnType.CHARACTER.equals(type)) {
            return "''";
        } else if (iDatabaseColumn.ColumnType.DATE.equals(type)) {
            return "0";
        } else if (iDatabaseColumn.ColumnType.NATIVE_DATE.equals(type)) {
            return "NOW()";
        } else if (iDatabaseColumn.ColumnType.DOUBLE.equals(type)) {
            return "0";
        } else if (iDatabaseColumn.ColumnType.ENUM.equals(type) || iDatabaseColumn.ColumnType.STRING.equals(type)) {
            return "''";
        } else if (iDatabaseColumn.ColumnType.FLOAT.equals(type)) {
            return "0";
        } else if (iDatabaseColumn.ColumnType.INTEGER.equals(type)) {
            return "0";
        } else if (iDatabaseColumn.ColumnType.LOGICAL.equals(type)) {
            return "0";
        } else if (iDatabaseColumn.ColumnType.LONG.equals(type)) {
            return "0";
        } else {
            return null;
        }
    }

    @Override
    public int getTypePrecision(iDatabaseColumn.ColumnType type) {
        // Only CHARACTER has an implicit size, so without a length it becomes CHAR(1).
        if (iDatabaseColumn.ColumnType.CHARACTER.equals(type)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public String getTypeName(iDatabaseColumn.ColumnType type) {
        if (iDatabaseColumn.ColumnType.CHARACTER.equals(type)) {
            return "CHAR";
        } else if (iDatabaseColumn.ColumnType.DATE.equals(type)) {
            return "BIGINT";
        } else if (iDatabaseColumn.ColumnType.NATIVE_DATE.equals(type)) {
            return "TIMESTAMP";
        } else if (iDatabaseColumn.ColumnType.DOUBLE.equals(type)) {
            return "DOUBLE PRECISION";
        } else if (iDatabaseColumn.ColumnType.ENUM.equals(type) || iDatabaseColumn.ColumnType.STRING.equals(type)) {
            return "CHARACTER VARYING";
        } else if (iDatabaseColumn.ColumnType.FLOAT.equals(type)) {
            return "REAL";
        } else if (iDatabaseColumn.ColumnType.INTEGER.equals(type)) {
            return "INTEGER";
        } else if (iDatabaseColumn.ColumnType.LOGICAL.equals(type)) {
            return "SMALLINT";
        } else if (iDatabaseColumn.ColumnType.LONG.equals(type)) {
            return "BIGINT";
        } else if (iDatabaseColumn.ColumnType.BLOB.equals(type)) {
            return "BYTEA";
        } else {
            return null;
        }
    }

    @Override
    public String getType(iDatabaseColumn.ColumnType type, int length) {
        // STRING with length 50 gives "CHARACTER VARYING(50)", CHARACTER with 0 gives "CHAR(1)",
        // INTEGER with 0 gives "INTEGER", and an unmapped type gives null. An explicit positive
        // length overrides the precision.
        String typeStr = getTypeName(type);
        if (typeStr == null) {
            return null;
        } else if (length > 0) {
            return typeStr + "(" + length + ")";
        } else {
            int precision = getTypePrecision(type);
            if (precision > 0) {
                return typeStr + "(" + precision + ")";
            } else {
                return typeStr;
            }
        }
    }

    @Override
    public String getType(String nativeType, int length) {
        // The length is always appended, so ("NUMERIC", 10) gives "NUMERIC(10)".
        return nativeType + "(" + length + ")";
    }
    
    @Override
    public void removeTable(String tableName) throws SQLException {
        // IF EXISTS makes removing a missing table succeed.
        quietUpdate("DROP TABLE IF EXISTS " + tableName);
    }

    @Override
    public boolean isTableExists(String tableName) throws SQLException {
        // Views and tables in the system schemas are excluded, so only user base tables count.
        return quietSelectNotEmptyCheck("SELECT table_name FROM information_schema.tables "
                + "WHERE table_name = '" + tableName + "' "
                + "AND table_type = 'BASE TABLE' AND table_schema NOT IN ('pg_catalog', 'information_schema')");
    }
    
    @Override
    public void clearTable(String tableName) throws SQLException {
        // TRUNCATE empties the table but keeps its structure.
        quietUpdate("TRUNCATE TABLE " + tableName);
    }
    
    @Override
    public void renameTable(String tableName, String tableNewName) throws SQLException {
        quietUpdate("ALTER TABLE " + tableName + " RENAME TO " + tableNewName);
    }
    
    @Override
    public void createTable(String tableName, String testColumnName) throws SQLException {
        // Creates a table with a single INTEGER column.
        quietUpdate("CREATE TABLE " + tableName + "(" + testColumnName + " " + getType(iDatabaseColumn.ColumnType.INTEGER, 0) + ")");
    }

    @Override
    public void createTable(String tableName, iTableCreator tableCreator) throws SQLException {
        // The creator works on this updater's lazily obtained connection.
        tableCreator.createTable(tableName, getConnection());
    }

    @Override
    public iTableCreator getNewTableCreator() {
        return new PostgresTableCreator();
    }
}
