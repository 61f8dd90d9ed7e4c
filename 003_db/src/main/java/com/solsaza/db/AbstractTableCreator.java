/*
 * Collects a table definition in memory and turns it into SQL only when createTable runs against
 * the given connection. Column, index, primary key and foreign key calls edit private maps, a set
 * and a list, and throw SQLException when a named column or index is missing; nothing reaches the
 * database before createTable. createTable then issues one CREATE TABLE, one CREATE INDEX for each
 * stored index and one ALTER TABLE ... ADD CONSTRAINT for each foreign key, in that order.
 * Subclasses supply the database-specific type names, default values and auto-increment syntax
 * through getTypeProvider and appendAutoIncrement.
 */
package com.solsaza.db;

import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.util.QuietDb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Базовый класс, реализующий {@link iTableCreator#createTable(String, Connection)} через накопление "ожиданий".
 * Этот класс позволяет зарегистрировать изменения и создать таблицу только после
 * вызова {@link iTableCreator#createTable(String, Connection)}. Методы-геттеры (например, {@link #isEmpty()} для этого класса
 * не имеют смысла, так как таблица не создана.
 */
public abstract class AbstractTableCreator implements iTableCreator {
    
    /**
     * Колонка с выбранным типом {@link iDatabaseColumn.ColumnType} и длиной.
     */
    private static class Column {
        iDatabaseColumn.ColumnType type;
        int length;
        /**
         * Nullable and not auto-incremented by default, matching what the three-argument addColumn
         * overload passes.
         */
        boolean nullable = true;
        boolean autoIncrement = false;
        Object defaultValue;
    }
    
    /**
     * Insertion-ordered, so columns appear in CREATE TABLE in the order they were added; keys are
     * column names as given and compared case-sensitively.
     */
    private Map<String, Column> columns = new LinkedHashMap<String, Column>();
    /**
     * Index name to column names; a HashMap, so the order in which indexes are created is not the
     * order in which they were added.
     */
    private Map<String, String[]> indexes = new HashMap<String, String[]>();
    /**
     * Null until setPrimaryKey; a single-element set yields an inline PRIMARY KEY clause and a
     * larger one a named table constraint.
     */
    private Set<String> primaryKey = null;
    
    
    @Override
    public String getTemporaryColumnName(final String column) {
        // Returns the name unchanged because alterColumn here edits the stored definition in place
        // and needs no temporary column.
        return column;
    }
    
    @Override
    public void alterColumn(final String column, final iDatabaseColumn.ColumnType current, final iDatabaseColumn.ColumnType required, final int length) throws SQLException {
        if(!columns.containsKey(column)) throw new SQLException("Column '"+column+"' is not exists. Unable to alter.");
        // Same type and length means nothing to change; otherwise only type and length are
        // overwritten, while nullability and auto-increment are kept.
        if(isColumnHasType(column, required, length)) return;
        
        Column c = columns.get(column);
        c.type = required;
        c.length = length;
    }
    
    @Override
    public void addColumn(final String column, final iDatabaseColumn.ColumnType type, final int length) throws SQLException {
        addColumn(column, type, length, true, false);
    }

    @Override
    public void addColumn(final String column, final iDatabaseColumn.ColumnType type, final int length, final boolean nullable) throws SQLException {
        addColumn(column, type, length, nullable, false);
    }
    
    @Override
    public void addColumn(final String column, final iDatabaseColumn.ColumnType type, final int length, final boolean nullable, final boolean incrementable) throws SQLException {
        Column c = new Column();
        c.type = type;
        c.length = length;
        c.nullable = nullable;
        c.autoIncrement = incrementable;
        // put replaces any existing definition of the same name, resetting its nullable and
        // auto-increment flags, and that entry keeps its original position in the column order.
        columns.put(column, c);
    }

    @Override
    public boolean isColumnExists(final String column) throws SQLException {
        return columns.containsKey(column);
    }

    @Override
    public boolean isColumnHasType(final String column, final iDatabaseColumn.ColumnType type) throws SQLException {
        if(columns.containsKey(column)) {
            // Compares only the type; the length is ignored, unlike the three-argument overload.
            return columns.get(column).type == type;
        } else {
            return false;
        }
    }

    @Override
    public boolean isColumnHasType(final String column, final iDatabaseColumn.ColumnType type, final int length) throws SQLException {
        if(columns.containsKey(column)) {
            Column c = columns.get(column);
            return (c.type == type && c.length == length);
        } else {
            return false;
        }
    }

    @Override
    public void removeColumn(final String column) throws SQLException {
        if(!columns.containsKey(column)) throw new SQLException("Column '"+column+"' is not exists. Unable to remove.");
        columns.remove(column);
    }

    @Override
    public void renameColumn(final String column, final String newName) throws SQLException {
        if(!columns.containsKey(column)) throw new SQLException("Column '"+column+"' is not exists. Unable to rename.");
        Column c = columns.get(column);
        // Removing then putting moves the column to the end of the column order; if newName was
        // already present, that entry keeps its position and its old definition is replaced.
        columns.remove(column);
        columns.put(newName, c);
    }
    
    @Override
    public void setNullable(final String column, iDatabaseColumn.ColumnType type, boolean nullable) throws SQLException {
        if(!columns.containsKey(column)) throw new SQLException("Column '"+column+"' is not exists. Unable to set nullable.");
        Column c = columns.get(column);
        c.nullable = nullable;
    }
    
    @Override
    public boolean isNullable(String column) throws SQLException {
        if(!columns.containsKey(column)) throw new SQLException("Column '"+column+"' is not exists. Unable to test nullable.");
        Column c = columns.get(column);
        return c.nullable;
    }
    
    @Override
    public void setAutoIncrementable(String column, boolean incrementable) throws SQLException {
        if(!columns.containsKey(column)) throw new SQLException("Column '"+column+"' is not exists. Unable to set auto incrementable.");
        Column c = columns.get(column);
        c.autoIncrement = incrementable;
    }
    
    @Override
    public boolean isAutoIncrementable(String column) throws SQLException {
        if(!columns.containsKey(column)) throw new SQLException("Column '"+column+"' is not exists. Unable to test auto incrementable.");
        Column c = columns.get(column);
        return c.autoIncrement;
    }
    
    @Override
    public boolean isIndexExists(final String name) throws SQLException {
        return indexes.containsKey(name);
    }

    @Override
    public void addIndex(final String name, final String... columnNames) throws SQLException {        
        // Stores the varargs array itself and replaces any index already registered under the same
        // name.
        indexes.put(name, columnNames);
    }
    
    @Override
    public void setPrimaryKey(final String columnName, final String... columnNames) throws SQLException {
        // Duplicates collapse in the set. Example: setPrimaryKey("id") or setPrimaryKey("id",
        // "id") gives size 1 and an inline key, while setPrimaryKey("a", "b") gives size 2 and a
        // constraint.
        primaryKey = new HashSet<String>(Arrays.asList(columnNames));
        primaryKey.add(columnName);
    }
    
    private static class ForeignKey {
        String columnName;
        String tableName;
        String foreignColumnName;
        public ForeignKey(String columnName, String tableName, String foreignColumnName) {
            this.columnName = columnName;
            this.tableName = tableName;
            this.foreignColumnName = foreignColumnName;
        }
    }
    
    /**
     * Kept in call order and applied after the table and its indexes exist, since each key is
     * added with ALTER TABLE.
     */
    private List<ForeignKey> foreignKeys = new LinkedList<ForeignKey>();
    
    @Override
    public void addForeignKey(String columnName, String tableName, String foreignColumnName) throws SQLException {
        foreignKeys.add(new ForeignKey(columnName, tableName, foreignColumnName));
    }
    
    @Override
    public void removeIndex(final String name) throws SQLException {
        if(!indexes.containsKey(name)) throw new SQLException("Index '"+name+"' is not exists. Unable to remove.");
        indexes.remove(name);
    }
        
    /**
     * Возвращает объект, предоставляющий локальные значения, специфические для конкретного
     * типа базы данных.
     * @return Объект, предоставляющий локальные значения. Не null.
     */
    protected abstract iDatabaseUpdater.iDataTypeProvider getTypeProvider();
    
    /**
     * Implementations must append the auto-increment syntax for the column to b itself, because
     * createTable ignores the returned builder.
     */
    protected abstract StringBuilder appendAutoIncrement(final String columnName, final StringBuilder b) throws SQLException;
    
    @Override
    public void createTable(final String tableName, Connection con) throws SQLException {
        // Example: id added as non-null and auto-increment with setPrimaryKey("id"), then name
        // added nullable, gives CREATE TABLE t(id <type> NOT NULL<auto-increment text> PRIMARY
        // KEY, name <type> NULL ), where the type text comes from the provider.
        StringBuilder b = new StringBuilder("CREATE TABLE ");
        b.append(tableName);
        b.append("(");
        
        for(Map.Entry<String, Column> e: columns.entrySet()) {
            b.append(e.getKey()).append(" ");
            Column c = e.getValue();
            b.append(getTypeProvider().getType(c.type, c.length));
            if(c.nullable) {
                b.append(" NULL");
            } else {
                // Non-null columns other than auto-increment ones get the provider's default for
                // their type, so rows inserted without a value for them still satisfy NOT NULL.
                if(!c.autoIncrement) {
                    b.append(" DEFAULT ");
                    b.append(getTypeProvider().getDefaultValue(c.type));
                }
                b.append(" NOT NULL");
            }
            if(c.autoIncrement) {
                appendAutoIncrement(e.getKey(), b);
            }
            if(primaryKey != null && primaryKey.size() == 1 && primaryKey.contains(e.getKey())) {
                b.append(" PRIMARY KEY");
            }
            b.append(", ");
        }
        // Removes the comma of the last ", " and leaves its space before the closing parenthesis;
        // this trim expects at least one column to have been added.
        b.deleteCharAt(b.length()-2);
        if(primaryKey != null && primaryKey.size()>1) {
            b.append(", CONSTRAINT ");
            b.append("pk_").append(tableName).append(" PRIMARY KEY (");
            // Columns follow HashSet iteration order, not the order given to setPrimaryKey.
            for(String pk: primaryKey) {
                b.append(pk);
                b.append(",");
            }
            b.deleteCharAt(b.length()-1);
            b.append(")");
        }
        b.append(")");
        
        // The table statement is prepared before the try, so if prepareStatement throws there is
        // nothing yet to close.
        PreparedStatement createTable = con.prepareStatement(b.toString());
        PreparedStatement createFK = null;
        PreparedStatement createIndex = null;
        try {
            createTable.executeUpdate();
            for(Map.Entry<String, String[]> e: indexes.entrySet()) {
                b = new StringBuilder();
                b.append("CREATE INDEX ");
                b.append(e.getKey()).append(" ON ").append(tableName);
                b.append("(");
                String[] columnNames = e.getValue();
                // A null or empty column list still yields an empty pair of parentheses, e.g.
                // CREATE INDEX i ON t().
                if(columnNames!=null && columnNames.length>0) {
                    for(String s: columnNames) {
                        b.append(s).append(",");
                    }
                    b.deleteCharAt(b.length()-1);
                }
                b.append(")");
                createIndex = con.prepareStatement(b.toString());
                createIndex.executeUpdate();
                // Each index statement is closed right after it runs so the loop does not hold one
                // open per index.
                QuietDb.close(createIndex);
            }

            for(ForeignKey k: foreignKeys) {
                // The name joins the table and the key's column. Example: owner_id referencing
                // users(id) on table orders gives FK_orders_owner_id.
                // AbstractTableUpdater.generateForeignKeyName uses the same formula.
                String keyName = "FK_"+tableName+"_"+k.columnName;            
                createFK = con.prepareStatement("ALTER TABLE "+tableName+" ADD CONSTRAINT "+ keyName +" FOREIGN KEY ("+k.columnName+") REFERENCES "+k.tableName+"("+k.foreignColumnName+")");
                createFK.executeUpdate();
                QuietDb.close(createFK);
            }
        } finally {
            // The last index and foreign-key statements are handed to QuietDb.close again, which
            // covers an executeUpdate failure that skipped the close inside either loop.
            QuietDb.close(createTable);
            QuietDb.close(createIndex);
            QuietDb.close(createFK);
        }
    }

    @Override
    public iTableUpdater.iRecordInserter inserter(final String columnName, final String... columnNames) throws SQLException {
        // Ничего не делаем.
        return null;
    }

    @Override
    public iTableUpdater.iRecordInserter inserter(final iDatabaseColumn column, final iDatabaseColumn... columns) throws SQLException {
        // Ничего не делаем.
        return null;
    }

    @Override
    public iTableUpdater.iRecordRemover remover(final String columnName, final String... columnNames) throws SQLException {
        // Ничего не делаем.
        return null;
    }

    @Override
    public iTableUpdater.iRecordRemover remover(final iSelectQueryBuilder.iWhereCondition condition) throws SQLException {
        // Ничего не делаем.
        return null;
    }

    @Override
    public void close() {
        // Ничего не делаем.
    }

    @Override
    public boolean isEmpty() throws SQLException {
        // Ничего не делаем.
        return false;
    }
    
    @Override
    public boolean isPrimaryKeyExists() throws SQLException {
        return primaryKey!=null && !primaryKey.isEmpty();
    }

    @Override
    public void removePrimaryKey() throws SQLException {
        // Clearing the field drops both the inline and the composite key forms from the next
        // createTable.
        primaryKey = null;
    }
    
    @Override
    public boolean isForeignKeyExists(String columnName, String tableName, String foreignColumnName) throws SQLException {
        throw new SQLException("Not implemented yet");
    }

    @Override
    public void removeForeignKey(String columnName, String tableName, String foreignColumnName) throws SQLException {
        throw new SQLException("Not implemented yet");
    }    
}
