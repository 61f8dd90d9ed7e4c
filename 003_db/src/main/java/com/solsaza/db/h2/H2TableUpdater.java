/*
 * Carries out schema changes and data conversions for H2 by building SQL text from the table and
 * column names and running it through the inherited quietUpdate. Existence and type checks query
 * INFORMATION_SCHEMA with upper-cased names, matching how H2 stores unquoted identifiers. The date
 * conversions move values between date, text and numeric columns that hold seconds since the Unix
 * epoch. They subtract the offset when producing seconds and add it when producing a date. Column
 * types and defaults come from getTypeProvider().
 */
package com.solsaza.db.h2;

import com.solsaza.db.AbstractTableUpdater;
import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.iDatabaseUpdater;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Класс, описывающий логику поведения H2 при обновлении таблиц
 */
public class H2TableUpdater extends AbstractTableUpdater {

    public H2TableUpdater(String tableName, Connection connection, iDatabaseUpdater.iDataTypeProvider provider){
        super(tableName, connection, provider);
    }

    /**
     * Tries the patterns from most to least precise. Each attempt converts every non-null row, and
     * when one throws, the next shorter pattern is tried, so the whole column uses the first
     * pattern whose update does not throw. A failure of the last pattern propagates.
     */
    @Override
    protected void copyDataFromStringToDate(String fromColumnName, String toColumnName, long timeOffsetFromZeroNanos) throws SQLException{
        // The result is the epoch seconds of the parsed text minus the offset; the pattern fills
        // the quoted fourth placeholder.
        String copyData = "UPDATE %s SET %s = DATEDIFF('SECOND', '1970-01-01', PARSEDATETIME(%s, '%s')) - %d WHERE NOT %s IS NULL";
        try {
            quietUpdate(String.format(copyData, getTableName(), toColumnName, fromColumnName, "yyyy-MM-dd HH:mm:ss.SS", timeOffsetFromZeroNanos, fromColumnName));
        } catch (SQLException e1) {
            try {
                quietUpdate(String.format(copyData, getTableName(), toColumnName, fromColumnName, "yyyy-MM-dd HH:mm:ss", timeOffsetFromZeroNanos, fromColumnName));
            } catch (SQLException e2) {
                try {
                    quietUpdate(String.format(copyData, getTableName(), toColumnName, fromColumnName, "yyyy-MM-dd HH:mm", timeOffsetFromZeroNanos, fromColumnName));
                } catch (SQLException e3) {
                    quietUpdate(String.format(copyData, getTableName(), toColumnName, fromColumnName, "yyyy-MM-dd", timeOffsetFromZeroNanos, fromColumnName));
                }
            }
        }
    }

    @Override
    protected void copyDataFromDateToString(String fromColumnName, String toColumnName, long timeOffsetFromZeroNanos) throws SQLException{
        // Reads the source as seconds since 1970-01-01 and writes that moment plus the offset;
        // rows with a NULL source are skipped.
        String copyData = String.format("UPDATE %s SET %s = DATEADD('SECOND', %s + %d, '1970-01-01') WHERE NOT %s IS NULL", getTableName(), toColumnName, fromColumnName, timeOffsetFromZeroNanos, fromColumnName);
        quietUpdate(copyData);
    }

    /**
     * Stores a date as epoch seconds minus the offset, the inverse of copyDataFromDateToString: a
     * value one minute after the epoch with offset 10 becomes 60 - 10 = 50.
     */
    @Override
    protected void copyDataFromDateToAppropriateDateFormat(String fromColumnName, String toColumnName, long timeOffsetFromZeroNanos) throws SQLException {
        String copyData = String.format("UPDATE %s SET %s = DATEDIFF('SECOND', '1970-01-01', %s) - %d WHERE NOT %s IS NULL", getTableName(), toColumnName, fromColumnName, timeOffsetFromZeroNanos, fromColumnName);
        quietUpdate(copyData);
    }

    @Override
    protected void copyDataOfCompatibleColumn(String fromColumnName, String toColumnName) throws SQLException {
        // Copies every row with no WHERE clause and no conversion, so the target type must accept
        // the source values.
        String transferData = "UPDATE " + getTableName() + " SET " + toColumnName + " = " + fromColumnName;

        quietUpdate(transferData);
    }

    @Override
    protected void copyDataFromColumnToLogical(String fromColumnName, String toColumnName) throws SQLException{
        // Nonzero values become TRUE and zero becomes FALSE; a NULL source compares to NULL and so
        // stays NULL.
        String transferData = "UPDATE " + getTableName() + " SET " + toColumnName + " = " + fromColumnName + " <> 0";

        quietUpdate(transferData);
    }

    @Override
    public void setNullable(String columnName, iDatabaseColumn.ColumnType type, boolean nullable) throws SQLException {
        String alterNull = "ALTER TABLE " + getTableName() + " ALTER COLUMN " + columnName + " SET" + (nullable ? " " : " NOT ") + "NULL";
        if(!nullable){
            //Нужно указать значение пустых полей по умолчанию в эти поля
            alterNull = "UPDATE " + getTableName() + " SET " + columnName + " = " + getTypeProvider().getDefaultValue(type) + " WHERE " + columnName + " IS NULL; " + alterNull;
            // Prepended last so it runs first: the final text is SET DEFAULT, then the UPDATE of
            // NULL rows, then SET NOT NULL, so no NULLs remain when the constraint is added.
            alterNull = "ALTER TABLE " + getTableName() + " ALTER COLUMN " + columnName + " SET DEFAULT " + getTypeProvider().getDefaultValue(type) + ";" + alterNull;
        }
        quietUpdate(alterNull);
    }

    @Override
    public boolean isNullable(String columnName) throws SQLException{
        // A nullable value of 1 means nullable, any other value gives false, and a missing row
        // raises SQLException naming the column and table.
        String testNull = "SELECT nullable FROM information_schema.columns WHERE table_name='" + getTableName().toUpperCase() + "' AND column_name='" + columnName.toUpperCase() + "'";
        try (Statement s = getConnection().createStatement(); ResultSet r = s.executeQuery(testNull)) {
        if (r.next()){
            if (r.getInt(1) == 1)
                return true;
            else
                return false;
        } else {
            throw new SQLException("There is no column with name '" + columnName + "' in table '" + getTableName() + "'");
        }
        }
    }

    @Override
    public void setAutoIncrementable(String columnName, boolean autoincrementable) throws SQLException{
        // Returns early when the state already matches, so no ALTER is issued.
        if (autoincrementable == isAutoIncrementable(columnName))
            return;
        String getType = "SELECT type_name, character_maximum_length FROM INFORMATION_SCHEMA.COLUMNS WHERE table_name='"
                + getTableName().toUpperCase() + "' AND column_name='" + columnName.toUpperCase() + "'";
        try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery(getType)) {
        rs.next();
        String columnNativeType = rs.getString(1);
        Integer columnNativeLength = rs.getInt(2);
        // Redeclares the column with the type name and length just read, adding AUTO_INCREMENT
        // only when enabling.
        String setAuto = "ALTER TABLE " + getTableName() + " ALTER COLUMN " + columnName + " " + columnNativeType + "(" + columnNativeLength + ") " + (autoincrementable ? "AUTO_INCREMENT" : "");
        quietUpdate(setAuto);
        }
    }


    @Override
    public boolean isAutoIncrementable(String columnName) throws SQLException {
        // A column counts as auto-incrementing when H2 reports a sequence name for it; no matching
        // column raises SQLException.
        String testAutoIncrement = "SELECT sequence_name FROM information_schema.columns WHERE table_name='" + getTableName().toUpperCase() + "' AND column_name='" + columnName.toUpperCase() + "'";
        try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery(testAutoIncrement)) {
        if (rs.next()){
            if (rs.getString(1) != null)
                return true;
            else
                return false;
        } else {
            throw new SQLException("There is no column with name '" + columnName + "' in table '" + getTableName() + "'");
        }
        }
    }

    @Override
    public void addColumn(String columnName, iDatabaseColumn.ColumnType type, int length, boolean nullable, boolean autoincrement) throws SQLException {
        // A NOT NULL column also gets the provider's default for its type, so rows already in the
        // table receive a value; AUTO_INCREMENT follows the null clause when requested.
        quietUpdate(
        "ALTER TABLE " + getTableName() +
                " ADD " + columnName +
                " " + getTypeProvider().getType(type, length) +
                (nullable ? " NULL" : " DEFAULT " + getTypeProvider().getDefaultValue(type) + " NOT NULL") + (autoincrement ? " AUTO_INCREMENT" : "")
        );
    }


    @Override
    public void renameColumn(String origin, String target) throws SQLException {
        quietUpdate("ALTER TABLE " + getTableName() + " ALTER COLUMN " + origin + " RENAME TO " + target);
    }


    /**
     * Returns what quietSelectNotEmptyCheck reports for the INDEXES lookup, matched on upper-cased
     * table and index names.
     */
    @Override
    public boolean isIndexExists(String indexName) throws SQLException {
        return quietSelectNotEmptyCheck(
                "SELECT * FROM INFORMATION_SCHEMA.INDEXES WHERE table_name='" + getTableName().toUpperCase() + "' AND index_name='" + indexName.toUpperCase() + "'"
        );
    }


    @Override
    public boolean isColumnExists(String columnName) throws SQLException {
        return quietSelectNotEmptyCheck(
                "SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE table_name='" + getTableName().toUpperCase() + "' AND column_name='" + columnName.toUpperCase() + "'"
        );
    }


    @Override
    public boolean isColumnHasType(String columnName, iDatabaseColumn.ColumnType type, int length) throws SQLException {
        // A length below 1 leaves out the length test, so only the type name must match; a length
        // of 255 adds character_maximum_length='255'.
        String checkColumnType = "SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE table_name='" + getTableName().toUpperCase() + "' AND column_name='" + columnName.toUpperCase() + "' AND type_name='" + getTypeProvider().getTypeName(type).toUpperCase() + (length < 1 ? "'" : "' AND character_maximum_length='" + length + "'");
        return quietSelectNotEmptyCheck(checkColumnType);
    }


    @Override
    public boolean isColumnHasType(String columnName, iDatabaseColumn.ColumnType type) throws SQLException {
        // Passes length 0, so only the type name is compared.
        return isColumnHasType(columnName, type, 0);
    }


    @Override
    public boolean isPrimaryKeyExists() throws SQLException {
        // Matches the table name with upper() on both sides instead of upper-casing it in Java.
        String sql = "SELECT * FROM INFORMATION_SCHEMA.CONSTRAINTS WHERE CONSTRAINT_TYPE = 'PRIMARY KEY'" +
                "AND upper(TABLE_NAME) = upper('" + getTableName() + "')";
        return quietSelectNotEmptyCheck(sql);
    }


    @Override
    public void removePrimaryKey() throws SQLException {
        String sql = "ALTER TABLE " + getTableName() + " DROP PRIMARY KEY";
        quietUpdate(sql);
    }


    @Override
    public boolean isForeignKeyExists(String columnName, String foreignKeyTable, String foreignColumnName) throws SQLException {
        // Looks the constraint up by the name generateForeignKeyName builds from the three
        // arguments, compared case-insensitively, among referential constraints on this table.
        String sql = "SELECT * FROM INFORMATION_SCHEMA.CONSTRAINTS WHERE CONSTRAINT_TYPE = 'REFERENTIAL'" +
                " AND upper(TABLE_NAME) = upper('" + getTableName() + "')" +
                " AND upper(constraint_name) = upper('" + generateForeignKeyName(columnName, foreignKeyTable, foreignColumnName) + "')";
        return quietSelectNotEmptyCheck(sql);
    }
}
