/*
 * Alters one existing PostgreSQL table by building SQL text and running it through the base
 * class's quietUpdate and quietSelectNotEmptyCheck helpers. Existence and type checks query
 * information_schema or pg_class, using lower-cased column names to match PostgreSQL's folding of
 * unquoted identifiers. Data migrations between column kinds convert epoch-second DATE values to
 * timestamps and back, shifted by an offset in seconds. Nullability and auto-increment changes are
 * issued as several semicolon-joined statements in one call, ordered so that each statement's
 * precondition holds.
 */
package com.solsaza.db.postgresql;

import com.solsaza.db.AbstractTableUpdater;
import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.iDatabaseUpdater;
import com.solsaza.db.util.TinyQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PostgresTableUpdater extends AbstractTableUpdater {

    public PostgresTableUpdater(String tableName, Connection conn, iDatabaseUpdater.iDataTypeProvider typeProvider) {
        super(tableName, conn, typeProvider);
    }

    @Override
    protected void copyDataFromStringToDate(String fromColumn, String toColumn, long offsetSecond) throws SQLException {
        String copyData = "UPDATE %s SET %s = "
                + "FLOOR(EXTRACT(EPOCH FROM TO_TIMESTAMP(%s, '%s')::timestamp)) - %d "
                + "WHERE NOT %s IS NULL";
        try {
            quietUpdate(String.format(copyData,
                    getTableName(), toColumn, fromColumn, "YYYY-MM-DD HH24:MI:SS.MS", offsetSecond, fromColumn));
        } catch (SQLException e) {
            try {
                quietUpdate(String.format(copyData,
                        getTableName(), toColumn, fromColumn, "YYYY-MM-DD HH24:MI:SS", offsetSecond, fromColumn));
            } catch (SQLException e1) {
                try {
                    quietUpdate(String.format(copyData,
                            getTableName(), toColumn, fromColumn, "YYYY-MM-DD HH24:MI", offsetSecond, fromColumn));
                } catch (SQLException e2) {
                    quietUpdate(String.format(copyData,
                            getTableName(), toColumn, fromColumn, "YYYY-MM-DD", offsetSecond, fromColumn));
                }
            }
        }
    }

    @Override
    protected void copyDataFromDateToString(String fromColumn, String toColumn, long offsetSecond)
            throws SQLException {
        // This is the inverse of the epoch conversion: the offset is added back. A value of 90
        // with offset 30 becomes the epoch start plus 120 seconds. Rows whose source is NULL are
        // left untouched.
        String copyData = String.format("UPDATE %s SET %s = TIMESTAMP '1970-01-01' + (%s + %d) * INTERVAL '1 SECOND' WHERE NOT %s IS NULL",
                getTableName(), toColumn, fromColumn, offsetSecond, fromColumn);
        quietUpdate(copyData);
    }

    @Override
    protected void copyDataFromDateToAppropriateDateFormat(String fromColumn, String toColumn, long offsetSecond)
            throws SQLException {
        // Turns a native timestamp into floored epoch seconds and subtracts the offset, so it
        // pairs with copyDataFromDateToString, which adds the offset back.
        String copyData = String.format("UPDATE %s SET %s = FLOOR(EXTRACT(EPOCH FROM %s)) - %d WHERE NOT %s IS NULL",
                getTableName(), toColumn, fromColumn, offsetSecond, fromColumn);
        quietUpdate(copyData);
    }

    @Override
    protected void copyDataOfCompatibleColumn(String fromColumn, String toColumn) throws SQLException {
        String copyData = "UPDATE " + getTableName()
                + " SET " + toColumn + " = " + fromColumn;
        quietUpdate(copyData);
    }

    @Override
    protected void copyDataFromColumnToLogical(String fromColumn, String toColumn) throws SQLException {
        // Nonzero becomes 1 and zero becomes 0. A NULL source stays NULL because NULL <> 0 yields
        // NULL.
        String copyData = "UPDATE " + getTableName()
                + " SET " + toColumn + " = (" + fromColumn + " <> 0)::integer";
        quietUpdate(copyData);
    }

    @Override
    public void setNullable(String column, iDatabaseColumn.ColumnType type, boolean nullable) throws SQLException {
        // using postgresql syntax
        String alterNull = "ALTER TABLE " + getTableName() + " ALTER COLUMN " + column
                + (nullable ? " DROP" : " SET ") + " NOT NULL";
        // Existing NULLs would make SET NOT NULL fail. The final text therefore first sets the
        // column default, then fills NULL rows with the type's default value, and only then adds
        // the constraint.
        if (!nullable) {
            alterNull = "UPDATE " + getTableName() + " SET " + column
                    + " = " + getTypeProvider().getDefaultValue(type) + " WHERE " + column + " IS NULL; " + alterNull;
            alterNull = "ALTER TABLE " + getTableName() + " ALTER COLUMN " + column + " SET DEFAULT "
                    + getTypeProvider().getDefaultValue(type) + ";" + alterNull;
        }
        quietUpdate(alterNull);
    }

    @Override
    public boolean isNullable(String column) throws SQLException {
        String testNull = "SELECT is_nullable "
                + "FROM information_schema.columns "
                + "WHERE table_name='" + getTableName() + "' "
                + "AND column_name='" + column.toLowerCase() + "'";
        // Only the first row is read. A value of "YES" in any letter case means nullable.
        try (Statement st = getConnection().createStatement();
             ResultSet r = st.executeQuery(testNull)) {
        if (r.next()) {
            if (r.getString(1).equalsIgnoreCase("YES")) {
                return true;
            } else {
                return false;
            }
        } else {
            // A missing column raises an exception rather than reporting false.
            throw new SQLException("There is no column with name '" + column + "' in table '" + getTableName() + "'");
        }
        }
    }

    @Override
    public void setAutoIncrementable(String column, boolean incrementable) throws SQLException {
        // The call does nothing when the column is already in the requested state. The check also
        // throws for a missing column before any statement runs.
        if (incrementable == isAutoIncrementable(column)) {
            return;
        }
        // Same sequence name as PostgresTableCreator uses.
        String sequence = getTableName() + "_" + column + "_seq";
        String setAuto = "ALTER TABLE " + getTableName() + " ALTER COLUMN " + column
                + (incrementable ? " SET DEFAULT nextval('" + sequence + "')" : " DROP DEFAULT");
        if (incrementable) {
            // The sequence is created, if absent, and owned by the column before the default that
            // calls nextval on it. Turning auto-increment off only drops the default and leaves
            // the sequence in place.
            setAuto = "CREATE SEQUENCE IF NOT EXISTS " + sequence + " OWNED BY " + getTableName() + "." + column + ";" + setAuto;
        }
        quietUpdate(setAuto);
    }

    @Override
    public boolean isAutoIncrementable(String column) throws SQLException {
        String testAutoIncrement = "SELECT column_default "
                + "FROM information_schema.columns "
                + "WHERE table_name='" + getTableName() + "' "
                + "AND column_name='" + column.toLowerCase() + "'";
        try (Statement st = getConnection().createStatement();
             ResultSet rs = st.executeQuery(testAutoIncrement)) {
        if (rs.next()) {
            String coldef = rs.getString(1);
            // Auto-increment is recognised by a default expression starting with "nextval", which
            // is the form both this class and PostgresTableCreator set.
            if (coldef != null && coldef.startsWith("nextval")) {
                return true;
            } else {
                return false;
            }
        } else {
            throw new SQLException("There is no column with name '" + column + "' in table '" + getTableName() + "'");
        }
        }
    }

    @Override
    public void addColumn(String column, iDatabaseColumn.ColumnType type, int length, boolean nullable, boolean incrementable) throws SQLException {
        // A NOT NULL column gets the type default so the ALTER succeeds on a table that already
        // has rows. For example, INTEGER with length 0 gives "ADD c INTEGER DEFAULT 0 NOT NULL".
        quietUpdate("ALTER TABLE " + getTableName()
                + " ADD "
                + column + " " + getTypeProvider().getType(type, length)
                + (nullable ? " NULL" : " DEFAULT " + getTypeProvider().getDefaultValue(type) + " NOT NULL"));
        if (incrementable) {
            // The sequence default is set only after the column exists.
            setAutoIncrementable(column, true);
        }
    }

    @Override
    public void renameColumn(String column, String newName) throws SQLException {
        quietUpdate("ALTER TABLE " + getTableName() + " RENAME COLUMN " + column + " TO " + newName);
    }

    @Override
    public boolean isIndexExists(String name) throws SQLException {
        // Only non-unique, non-primary indexes on this table are matched, and the name is
        // lower-cased before comparison.
        return quietSelectNotEmptyCheck("SELECT relname FROM pg_class WHERE oid IN " +
                "(SELECT indexrelid FROM pg_index, pg_class WHERE pg_class.relname='" + getTableName() + "' AND pg_class.oid=pg_index.indrelid " +
                "AND indisunique != 't' AND indisprimary != 't') AND relname='" + name.toLowerCase() + "';");
    }

    @Override
    public boolean isColumnExists(String column) throws SQLException {
        return quietSelectNotEmptyCheck("SELECT * FROM INFORMATION_SCHEMA.COLUMNS "
                + "WHERE table_name='" + getTableName() + "' "
                + "AND column_name='" + column.toLowerCase() + "'");
    }

    @Override
    public boolean isColumnHasType(String column, iDatabaseColumn.ColumnType type, int length) throws SQLException {
        String checkColumnType = "SELECT * FROM INFORMATION_SCHEMA.COLUMNS "
                + "WHERE table_name='" + getTableName() + "' "
                + "AND column_name='" + column.toLowerCase() + "' "
                + "AND UPPER(data_type)='" + getTypeProvider().getTypeName(type).toUpperCase() + (length < 1 ? "'" : "' AND character_maximum_length='" + length + "'");
        return quietSelectNotEmptyCheck(checkColumnType);
    }

    @Override
    public boolean isColumnHasType(String column, iDatabaseColumn.ColumnType type) throws SQLException {
        // Passing length 0 makes the check compare the type only.
        return isColumnHasType(column, type, 0);
    }

    @Override
    public boolean isPrimaryKeyExists() throws SQLException {
        // Restricting to current_schema() keeps tables of the same name in other schemas from
        // matching.
        String sql = "SELECT * FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS "
                + "WHERE CONSTRAINT_TYPE = 'PRIMARY KEY' "
                + "AND TABLE_NAME = '" + getTableName() + "' "
                + "AND TABLE_SCHEMA = current_schema() ";
        return quietSelectNotEmptyCheck(sql);
    }

    @Override
    public void removePrimaryKey() throws SQLException {
        String selectPkName = "SELECT constraint_name FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS "
                + "WHERE CONSTRAINT_TYPE = 'PRIMARY KEY' "
                + "AND TABLE_NAME = '" + getTableName() + "' "
                + "AND TABLE_SCHEMA = current_schema() ";
        // The generated name of the primary key constraint is looked up first, because DROP
        // CONSTRAINT needs the name.
        String pkName = (String) TinyQuery.select(getConnection(), selectPkName);
        String sql = "ALTER TABLE " + getTableName() + " DROP CONSTRAINT " + pkName;
        quietUpdate(sql);
    }
    
    @Override
    public boolean isForeignKeyExists(String columnName, String tableName, String foreignColumnName) throws SQLException {
        String sql = "SELECT * FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS "
                + "WHERE CONSTRAINT_TYPE = 'FOREIGN KEY' "
                + "AND TABLE_NAME = '" + getTableName() + "' "
                + "AND TABLE_SCHEMA = current_schema() "
                + "AND upper(constraint_name) = upper('" + generateForeignKeyName(columnName, tableName, foreignColumnName) + "')";
        return quietSelectNotEmptyCheck(sql);
    }
}
