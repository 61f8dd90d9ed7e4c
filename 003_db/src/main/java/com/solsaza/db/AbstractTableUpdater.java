/*
 * Changes an existing table right away by sending ALTER TABLE, CREATE INDEX, DROP INDEX, INSERT
 * and DELETE statements over the connection inherited from AbstractQueryExecutor, mostly through
 * quietUpdate. The table name and the data type provider are fixed at construction, and the name
 * is concatenated into every statement. Changing a column type is done as a sequence of other
 * calls (add a temporary column, copy data, drop, rename), and the per-type copy steps together
 * with column operations such as the five-argument addColumn, renameColumn and the type checks are
 * left to database-specific subclasses. inserter and remover return small wrappers around one
 * prepared statement that can be run repeatedly with new values.
 */
package com.solsaza.db;

import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.util.QuietDb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Базовый класс, предоставляющий функционал изменения таблицы.
 */
public abstract class AbstractTableUpdater extends AbstractQueryExecutor implements iTableUpdater {
    
    /**
     * Binds positional values to one prepared statement and executes it; the statement is kept and
     * reused for each call, so one inserter can add many rows.
     */
    public static class RecordInserter implements iTableUpdater.iRecordInserter {
        
        private PreparedStatement st;
        private int parameterCount;
        
        public RecordInserter(final PreparedStatement statement, final int parameterCount) {
            st = statement;
            this.parameterCount = parameterCount;
        }
        
        @Override
        public int insert(final Object value, final Object... values) throws SQLException {
            // The first value is passed separately, so at least one is always given. Example: with
            // parameterCount 3, insert(a, b, c) binds a to 1, b to 2 and c to 3, while insert(a,
            // b) throws IllegalArgumentException before anything is bound.
            if(values.length!=parameterCount-1) throw new IllegalArgumentException("Number of values not equals to number of predicated columns");            
            st.setObject(1, value);
            for(int i=1;i<parameterCount;i++) {
                st.setObject(i+1, values[i-1]);
            }
            return st.executeUpdate();            
        }        
    }
    
    /**
     * Like RecordInserter, but each value is bound by its own column object, so the column decides
     * how the Java value is set on the statement.
     */
    public static class TypedRecordInserter implements iTableUpdater.iRecordInserter {
        
        private PreparedStatement st;
        private List<iDatabaseColumn> columns;
        
        public TypedRecordInserter(final PreparedStatement statement, final iDatabaseColumn column, final iDatabaseColumn... columns) {
            st = statement;
            this.columns = new LinkedList<iDatabaseColumn>();
            this.columns.add(column);
            this.columns.addAll(Arrays.asList(columns));
        }
        
        @Override
        public int insert(final Object value, final Object... values) throws SQLException {
            // The expected count comes from the column list, whose size is the first column plus
            // the varargs columns.
            if(values.length!=columns.size()-1) throw new IllegalArgumentException("Number of values not equals to number of predicated columns");
            columns.get(0).setValueToStatement(1, value, st);
            for(int i=1;i<columns.size();i++) {
                columns.get(i).setValueToStatement(i+1, values[i-1], st);
            }
            return st.executeUpdate();
        }        
    }
    
    /**
     * Binds values to a DELETE whose placeholders are the WHERE equality conditions built by
     * remover, in the same column order.
     */
    public static class RecordRemover implements iTableUpdater.iRecordRemover {
        
        private PreparedStatement st;
        private int parameterCount;
        
        public RecordRemover(final PreparedStatement statement, final int parameterCount) {
            st = statement;
            this.parameterCount = parameterCount;
        }
        
        @Override
        public int remove(final Object value, final Object... values) throws SQLException {
            if(values.length!=parameterCount-1) throw new IllegalArgumentException("Number of values not equals to number of predicated columns");
            st.setObject(1, value);
            for(int i=1;i<parameterCount;i++) {
                st.setObject(i+1, values[i-1]);
            }
            return st.executeUpdate();
        }        
    }
        
    private String tableName;
    private iDatabaseUpdater.iDataTypeProvider typeProvider;
    
    /**
     * conn becomes the connection that every statement of this updater runs on; typeProvider is
     * only stored here and exposed to subclasses through getTypeProvider.
     */
    public AbstractTableUpdater(final String tableName, final Connection conn, final iDatabaseUpdater.iDataTypeProvider typeProvider) {
        super(conn);
        this.tableName = tableName;
        this.typeProvider = typeProvider;
    }
    
    protected String getTableName() {
        return tableName;
    }
    
    protected iDatabaseUpdater.iDataTypeProvider getTypeProvider() {
        return typeProvider;
    }
    
    /**
     * Возвращает временное имя новой временной колонки для изменяемой колонки.
     * Это имя используется при изменении типа колонки.
     * @param column Имя изменяемой колонки. Не null.
     * @return Имя временной колонки. Не null.
     */
    @Override
    public String getTemporaryColumnName(final String column) {
        // Example: column price gives pricetemporary.
        return column+"temporary";
    }
    
    @Override
    public void alterColumn(final String column, final iDatabaseColumn.ColumnType current, final iDatabaseColumn.ColumnType required, final int length) throws SQLException {
        // Returns early when the column already has the required type and length, so repeating the
        // same change does nothing.
        if(isColumnHasType(column, required, length)) return;
        
        String tempName = getTemporaryColumnName(column);
        
        // A leftover temporary column of either type is dropped first so the following addColumn
        // does not clash with it.
        if(isColumnHasType(tempName, current) || isColumnHasType(tempName, required)) {
            removeColumn(tempName);
        }
        // The temporary column takes over the original's nullability and auto-increment flags. The
        // order matters: data is copied before the original is dropped, and the rename comes only
        // after the drop frees the name.
        addColumn(tempName, required, length, isNullable(column), isAutoIncrementable(column));
        copyData(column, current, tempName, required);
        removeColumn(column);
        renameColumn(tempName, column);        
    }
    
    /**
     * Команда переноса данных из одной колонки в другую с учетом типа колонок.
     * Для переходов {@code STRING} -> {@code DATE}, {@code DATE} -> {@code STRING},
     * {@code DATE} -> {@code DATE} и в колонку типа {@code LOGICAL} вызываются
     * соответствующие методы дочернего класса.
     * В остальных случаях реализуется простейшая поколоночная копия данных.
     */
    public void copyData(final String fromColumn, final iDatabaseColumn.ColumnType fromType, final String toColumn, final iDatabaseColumn.ColumnType toType) throws SQLException {        
        // ZONE_OFFSET is the raw offset in milliseconds, without daylight saving; dividing by 1000
        // gives seconds, e.g. UTC+3 gives 10800000 / 1000 = 10800.
        long timezone = Calendar.getInstance().get(Calendar.ZONE_OFFSET)/1000;
        
        if(iDatabaseColumn.ColumnType.STRING.equals(fromType) && iDatabaseColumn.ColumnType.DATE.equals(toType)) {
            copyDataFromStringToDate(fromColumn, toColumn, timezone);
        } else if(iDatabaseColumn.ColumnType.DATE.equals(fromType) && iDatabaseColumn.ColumnType.STRING.equals(toType)) {
            copyDataFromDateToString(fromColumn, toColumn, timezone);
        } else if(iDatabaseColumn.ColumnType.DATE.equals(fromType) && iDatabaseColumn.ColumnType.DATE.equals(toType)) {
            copyDataFromDateToAppropriateDateFormat(fromColumn, toColumn, timezone);
        } else if(iDatabaseColumn.ColumnType.LOGICAL.equals(toType)) {
            copyDataFromColumnToLogical(fromColumn, toColumn);
        } else {
            copyDataOfCompatibleColumn(fromColumn, toColumn);
        }
    }
    
    
    protected abstract void copyDataFromStringToDate(final String fromColumn, final String toColumn, long timezone) throws SQLException;
    
    protected abstract void copyDataFromDateToString(final String fromColumn, final String toColumn, long timezone) throws SQLException;
    
    protected abstract void copyDataFromDateToAppropriateDateFormat(final String fromColumn, final String toColumn, long timezone) throws SQLException;
    
    protected abstract void copyDataOfCompatibleColumn(final String fromColumn, final String toColumn) throws SQLException;
    
    protected abstract void copyDataFromColumnToLogical(final String fromColumn, final String toColumn) throws SQLException;
    
    @Override
    public void addColumn(final String column, final iDatabaseColumn.ColumnType type, final int length, final boolean nullable) throws SQLException {
        // Сообщение обработается дочерним классом.
        addColumn(column, type, length, nullable, false);
    }

    @Override
    public void addColumn(final String column, final iDatabaseColumn.ColumnType type, final int length) throws SQLException {
        // Сообщение обработается дочерним классом.
        addColumn(column, type, length, true);
    }

    @Override
    public void addIndex(final String name, final String... columnNames) throws SQLException {
        // Builds CREATE INDEX name ON table(a,b) and runs it at once; with no columns the
        // parentheses stay empty.
        StringBuilder b = new StringBuilder("CREATE INDEX ");
        b.append(name).append(" ON ").append(getTableName());
        b.append("(");
        if(columnNames!=null && columnNames.length>0) {
            for(String s: columnNames) {
                b.append(s).append(",");
            }
            b.deleteCharAt(b.length()-1);
        }
        b.append(")");
        quietUpdate(b.toString());
    }

    @Override
    public void setPrimaryKey(final String columnName, final String... columnNames) throws SQLException {
        StringBuilder b = new StringBuilder("ALTER TABLE ");
        // Example: setPrimaryKey("a", "b") on table t builds ALTER TABLE t ADD CONSTRAINT PK_t
        // PRIMARY KEY (a,b, before the trim; column order follows the arguments.
        b.append(getTableName()).append(" ADD CONSTRAINT PK_").append(getTableName()).append(" PRIMARY KEY (").append(columnName).append(",");
        if(columnNames != null && columnNames.length>0) {
            for(String s: columnNames) {
                b.append(s).append(",");
            }
        }
        // Removes the trailing comma that always follows the last column, whether or not extra
        // columns were given.
        b.deleteCharAt(b.length()-1);
        b.append(")");
        
        quietUpdate(b.toString());
    }

    @Override
    public void addForeignKey(String columnName, String tableName, String foreignColumnName) throws SQLException {
        String keyName = generateForeignKeyName(columnName, tableName, foreignColumnName);
        
        String query = "ALTER TABLE "+getTableName()+" ADD CONSTRAINT "+ keyName +" FOREIGN KEY ("+columnName+") REFERENCES "+tableName+"("+foreignColumnName+")";
        quietUpdate(query);
    }
    
    @Override
    public void removeForeignKey(String columnName, String tableName, String foreignColumnName) throws SQLException {
        String sql = "ALTER TABLE "+getTableName()+" DROP CONSTRAINT "+generateForeignKeyName(columnName, tableName, foreignColumnName);
        quietUpdate(sql);
    }
    
    protected String generateForeignKeyName(String columnName, String tableName, String foreignColumnName) {
        // removeForeignKey relies on this name matching the one used by addForeignKey. Example:
        // table orders, owner_id, users, id gives FK_orders_owner_id.
        String keyName = "FK_"+getTableName()+"_"+columnName;
        return keyName;
    }

    @Override
    public void removeColumn(final String column) throws SQLException {
        // Runs immediately and discards the column's data, which is why alterColumn copies it to
        // the temporary column first.
        quietUpdate("ALTER TABLE "+getTableName()+" DROP COLUMN "+column);
    }

    @Override
    public void removeIndex(final String name) throws SQLException {        
        // DROP INDEX is sent with the index name only, without the table name.
        quietUpdate("DROP INDEX "+name);
    }
    
    
    @Override
    public iTableUpdater.iRecordInserter inserter(final String columnName, final String... columnNames) throws SQLException {
        if(columnName == null) return null;
        // An explicit null array counts as no extra columns, giving one parameter.
        int parameterCount = ((columnNames==null)?1:(columnNames.length+1));
        
        // Example: inserter("a", "b", "c") on table t prepares INSERT INTO t (a,b,c) VALUES(?,?,?)
        // with parameterCount 3.
        StringBuilder b = new StringBuilder("INSERT INTO ");
        b.append(getTableName()).append(" (").append(columnName);
        if(columnNames!=null) {
            for(String s: columnNames) {
                b.append(",").append(s);
            }
        }
        b.append(") VALUES(?");
        if(columnNames!=null) {
            for(int i=0;i<columnNames.length;i++) {
                b.append(",").append("?");
            }
        }
        b.append(")");
        
        // The statement is prepared on the current connection, so the returned inserter works only
        // while that connection stays open.
        return new RecordInserter(getConnection().prepareStatement(b.toString()), parameterCount);
    }

    @Override
    public iTableUpdater.iRecordInserter inserter(final iDatabaseColumn column, final iDatabaseColumn... columns) throws SQLException {
        if(column == null) return null;
        int parameterCount = ((columns==null)?1:(columns.length+1));
        
        StringBuilder b = new StringBuilder("INSERT INTO ");
        // Column names come from getName of each column, and the placeholder loop below adds one ?
        // per column.
        b.append(getTableName()).append(" (").append(column.getName());
        if(columns!=null) {
            for(iDatabaseColumn c: columns) {
                b.append(",").append(c.getName());
            }
        }
        b.append(") VALUES(?");
        for(int i=1;i<parameterCount;i++) {
            b.append(",").append("?");
        }
        b.append(")");
        
        return new TypedRecordInserter(getConnection().prepareStatement(b.toString()), column, columns);
    }
    
    @Override
    public iTableUpdater.iRecordRemover remover(final String columnName, final String... columnNames) throws SQLException {
        if(columnName == null) return null;
        int parameterCount = ((columnNames==null)?1:(columnNames.length+1));
        
        StringBuilder b = new StringBuilder("DELETE FROM ");
        // Example: remover("a", "b") gives DELETE FROM t WHERE a=? AND b=?; since = never matches
        // NULL in SQL, a null value deletes no rows.
        b.append(getTableName()).append(" WHERE ").append(columnName).append("=?");
        if(columnNames!=null) {
            for(String s: columnNames) {
                b.append(" AND ").append(s).append("=?");
            }
        }
        
        return new RecordRemover(getConnection().prepareStatement(b.toString()), parameterCount);
    }

    @Override
    public iTableUpdater.iRecordRemover remover(final iSelectQueryBuilder.iWhereCondition condition) throws SQLException {
        throw new NullPointerException("not implemented yet");
    }

    @Override
    public void close() {
        try {
            // getConnection declares SQLException, so the call needs this catch even though the
            // base version only returns the field; unlike quietClose, the field is not set to
            // null.
            QuietDb.close(getConnection());
        } catch (SQLException e) {
            // Скрываем исключение.
        }
    }

    @Override
    public boolean isEmpty() throws SQLException {
        String select = "SELECT * FROM "+getTableName();
        // Empty means the select returned no first row; only that row is fetched.
        return !quietSelectNotEmptyCheck(select);
    }
}
