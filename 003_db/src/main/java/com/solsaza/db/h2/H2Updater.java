/*
 * Adapts schema operations to H2. It maps abstract column types to SQL type names, sizes and
 * default literals, and it issues table-level DDL (drop, truncate, rename, create and the
 * existence check) through the quietUpdate and quietSelectNotEmptyCheck helpers of its base. A
 * connection is taken lazily from the data source on first use and cached in the base class. Every
 * table updater, and every creator run through createTable, then gets that same connection. The
 * object is also its own type provider, so the table updaters it hands out map types with it, and
 * SqlServerUpdater reuses the whole flow by overriding only the dialect parts.
 */
package com.solsaza.db.h2;

import com.solsaza.db.AbstractQueryExecutor;
import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.iDataSourceWithSelectQueryBuilder;
import com.solsaza.db.iDatabaseUpdater;
import com.solsaza.db.iTableCreator;
import com.solsaza.db.iTableUpdater;

import java.sql.Connection;
import java.sql.SQLException;

public class H2Updater extends AbstractQueryExecutor implements iDatabaseUpdater, iDatabaseUpdater.iDataTypeProvider
{
    /**
     * Only stores the data source; no connection is opened until getConnection is first needed.
     */
    public H2Updater(iDataSourceWithSelectQueryBuilder dataSource)
    {
        this.dataSource = dataSource;
    }

    @Override
    public iTableUpdater getTableUpdater(String tableName) throws SQLException
    {
        // Passes itself as the type provider, so the updater's type names and default literals
        // come from this class or from a subclass override.
        return new H2TableUpdater(tableName, getConnection(), this);
    }

    protected iDataSourceWithSelectQueryBuilder getDataSource()
    {
        return dataSource;
    }

    @Override
    protected Connection getConnection() throws SQLException
    {
        // Opens the connection once and caches it via setConnection, so later callers share it; if
        // the data source yields null, the next call tries again.
        if (super.getConnection() == null)
        {
            setConnection(dataSource.getConnection());
        }
        return super.getConnection();
    }

    @Override
    public String getDefaultValue(iDatabaseColumn.ColumnType type)
    {
        // Gives the literal used for DEFAULT clauses and for filling nulls. DATE is stored as a
        // number (BIGINT in getTypeName), so its default is 0, not a date; BLOB and any unlisted
        // type give null.
        if (iDatabaseColumn.ColumnType.CHARACTER.equals(type))
        {
            return "''";
        }
        else if (iDatabaseColumn.ColumnType.DATE.equals(type))
        {
            return "0";
        }
        else if (iDatabaseColumn.ColumnType.NATIVE_DATE.equals(type))
        {
            return "NOW()";
        }
        else if (iDatabaseColumn.ColumnType.DOUBLE.equals(type))
        {
            return "0";
        }
        else if (iDatabaseColumn.ColumnType.ENUM.equals(type) || iDatabaseColumn.ColumnType.STRING.equals(type))
        {
            return "''";
        }
        else if (iDatabaseColumn.ColumnType.FLOAT.equals(type))
        {
            return "0";
        }
        else if (iDatabaseColumn.ColumnType.INTEGER.equals(type))
        {
            return "0";
        }
        else if (iDatabaseColumn.ColumnType.LOGICAL.equals(type))
        {
            return "0";
        }
        else if (iDatabaseColumn.ColumnType.LONG.equals(type))
        {
            return "0";
        }
        return null;
    }

    @Override
    public int getTypePrecision(iDatabaseColumn.ColumnType type)
    {
        // Only CHARACTER has an implied size, which getType uses when no length is given.
        if (iDatabaseColumn.ColumnType.CHARACTER.equals(type))
        {
            return 1;
        }
        return 0;
    }

    @Override
    public String getTypeName(iDatabaseColumn.ColumnType type)
    {
        // DATE and LONG both map to BIGINT, so a DATE column is a plain number here, while
        // NATIVE_DATE is a real TIMESTAMP; LOGICAL is a small integer.
        if (iDatabaseColumn.ColumnType.CHARACTER.equals(type))
        {
            return "CHAR";
        }
        else if (iDatabaseColumn.ColumnType.DATE.equals(type))
        {
            return "BIGINT";
        }
        else if (iDatabaseColumn.ColumnType.NATIVE_DATE.equals(type))
        {
            return "TIMESTAMP";
        }
        else if (iDatabaseColumn.ColumnType.DOUBLE.equals(type))
        {
            return "DOUBLE";
        }
        else if (iDatabaseColumn.ColumnType.ENUM.equals(type) || iDatabaseColumn.ColumnType.STRING.equals(type))
        {
            return "VARCHAR";
        }
        else if (iDatabaseColumn.ColumnType.FLOAT.equals(type))
        {
            return "REAL";
        }
        else if (iDatabaseColumn.ColumnType.INTEGER.equals(type))
        {
            return "INTEGER";
        }
        else if (iDatabaseColumn.ColumnType.LOGICAL.equals(type))
        {
            return "SMALLINT";
        }
        else if (iDatabaseColumn.ColumnType.LONG.equals(type))
        {
            return "BIGINT";
        }
        else if (iDatabaseColumn.ColumnType.BLOB.equals(type))
        {
            return "BLOB";
        }
        return null;
    }

    @Override
    public String getType(iDatabaseColumn.ColumnType type, int length)
    {
    	// Examples: (STRING, 50) gives VARCHAR(50), (CHARACTER, 0) gives CHAR(1) through the
    	// precision rule, (INTEGER, 0) gives INTEGER, and an unmapped type gives null.
    	String typeStr = getTypeName(type);
    	if (typeStr == null)
    	{
    		return null;
    	}
        if (length > 0)
        {
            return typeStr + "(" + length + ")";
        }
        else
        {
        	int precision = getTypePrecision(type);
        	if (precision > 0)
        	{
        		return typeStr + "(" + precision + ")";
        	}
        }
        return typeStr;
    }

    @Override
    public String getType(String nativeType, int length)
    {
        // Always appends the length, even 0, so ("varchar", 0) becomes varchar(0).
        return nativeType + "(" + length + ")";
    }

	@Override
	public void removeTable(String tableName) throws SQLException
	{
		// IF EXISTS makes dropping a missing table a no-op instead of an error.
		quietUpdate("DROP TABLE IF EXISTS " + tableName);
	}

	@Override
	public boolean isTableExists(String tableName) throws SQLException
	{
		// Compares against the upper-cased name, as H2 stores unquoted identifiers in upper case;
		// the table_type filter keeps views from counting.
		return quietSelectNotEmptyCheck("SELECT table_name FROM information_schema.tables WHERE table_name = '" + tableName.toUpperCase() + "' AND table_type = 'TABLE'");
	}

	@Override
	public void clearTable(String tableName) throws SQLException
	{
		// Removes all rows but keeps the table and its columns.
		quietUpdate("TRUNCATE TABLE " + tableName);
	}

	@Override
	public void renameTable(String tableName, String tableNewName) throws SQLException
	{
		quietUpdate("ALTER TABLE " + tableName + " RENAME TO " + tableNewName);
	}
	
	@Override
	public void createTable(String tableName, String testColumnName) throws SQLException
	{
		// The single INTEGER column comes from getType, so a subclass with other type names writes
		// its own name here, for example INT for SqlServerUpdater.
		quietUpdate("CREATE TABLE " + tableName + "(" + testColumnName + " " + getType(iDatabaseColumn.ColumnType.INTEGER, 0) + ")");
	}
	
	@Override
	public void createTable(String tableName, iTableCreator tableCreator) throws SQLException
	{
		// Runs the creator on this updater's shared connection, opening it if it is not open yet.
		tableCreator.createTable(tableName, getConnection());
	}

	@Override
	public iTableCreator getNewTableCreator() 
	{
		return new H2TableCreator();
	}
    
	/**
	 * Set once in the constructor; the source of the lazily opened connection.
	 */
	private iDataSourceWithSelectQueryBuilder dataSource;
}
