/*
 * Specializes the H2 updater for SQL Server. It keeps the lazy shared connection, the default
 * literals, the CHARACTER precision rule, truncate and the create-table paths. It overrides the
 * type names, the table drop, rename and existence check, and the updater and creator it hands
 * out. The inherited getType and createTable call getTypeName through this object, so they produce
 * SQL Server names; createTable's test column, for example, becomes INT.
 */
package com.solsaza.db.mssql;

import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.h2.H2Updater;
import com.solsaza.db.iDataSourceWithSelectQueryBuilder;
import com.solsaza.db.iDatabaseUpdater;
import com.solsaza.db.iTableCreator;
import com.solsaza.db.iTableUpdater;

import java.sql.SQLException;

public class SqlServerUpdater extends H2Updater implements iDatabaseUpdater
{
    public SqlServerUpdater(iDataSourceWithSelectQueryBuilder dataSource)
    {
        super(dataSource);
    }

    @Override
    public iTableUpdater getTableUpdater(String tableName) throws SQLException
    {
        // Hands out a SQL Server table updater on the shared connection, with this object as its
        // type provider.
        return new SqlServerTableUpdater(tableName, getConnection(), this);
    }

	@Override
	public void removeTable(String tableName) throws SQLException
	{
		// Drops only when a user table with that name exists, so a missing table or a view is
		// passed over silently.
		quietUpdate("IF EXISTS (SELECT * FROM dbo.sysobjects WHERE id = object_id('" + tableName + "') AND OBJECTPROPERTY(id, N'IsUserTable') = 1) DROP TABLE " + tableName);
	}

	@Override
	public String getTypeName(iDatabaseColumn.ColumnType type)
	{
		// Character types use the Unicode NCHAR and NVARCHAR; BLOB maps to IMAGE and DOUBLE to
		// FLOAT.
		if (iDatabaseColumn.ColumnType.CHARACTER.equals(type))
		{
			return "NCHAR";
		}
		else if (iDatabaseColumn.ColumnType.DATE.equals(type))
		{
			return "BIGINT";
		}
		else if (iDatabaseColumn.ColumnType.NATIVE_DATE.equals(type))
		{
			return "DATETIME";
		}
		else if (iDatabaseColumn.ColumnType.DOUBLE.equals(type))
		{
			return "FLOAT";
		}
		else if (iDatabaseColumn.ColumnType.ENUM.equals(type) || iDatabaseColumn.ColumnType.STRING.equals(type))
		{
			return "NVARCHAR";
		}
		else if (iDatabaseColumn.ColumnType.FLOAT.equals(type))
		{
			return "REAL";
		}
		else if (iDatabaseColumn.ColumnType.INTEGER.equals(type))
		{
			return "INT";
		}
		else if (iDatabaseColumn.ColumnType.LOGICAL.equals(type))
		{
			return "TINYINT";
		}
		else if (iDatabaseColumn.ColumnType.LONG.equals(type))
		{
			return "BIGINT";
		}
		else if (iDatabaseColumn.ColumnType.BLOB.equals(type))
		{
			return "IMAGE";
		}
		return null;
	}

	@Override
	public String getType(iDatabaseColumn.ColumnType type, int length)
	{
		// Strings over 4000 become NTEXT with no length; otherwise the parent applies, so (STRING,
		// 100) gives NVARCHAR(100) and (CHARACTER, 0) gives NCHAR(1).
		if (iDatabaseColumn.ColumnType.STRING.equals(type) && length > 4000)
		{
			return "NTEXT";
		}
		else
		{
			return super.getType(type, length);
		}
	}	
	
	@Override
	public String getType(String nativeType, int length)
	{
		// Integer types such as int, bigint or tinyint come back without the precision read from
		// the catalog, as SQL Server takes no length on them.
		if (nativeType.contains("int") || nativeType.contains("INT"))
		{
			return nativeType;
		}
		else
		{
			return super.getType(nativeType, length);
		}
	}

	@Override
	public void renameTable(String tableName, String tableNewName) throws SQLException
	{
		// sp_rename receives the old and new table names as quoted string arguments.
		quietUpdate("SP_RENAME '" + tableName + "','" + tableNewName + "'");
	}
	
	@Override
	public boolean isTableExists(String tableName) throws SQLException
	{
		// Unlike the parent, there is no table_type filter, so a view with that name also counts.
		String isExists = "SELECT table_name FROM information_schema.tables WHERE table_name = '" + tableName.toUpperCase() + "'";
		return quietSelectNotEmptyCheck(isExists);
	}
	
	@Override
	public iTableCreator getNewTableCreator() 
	{
		return new SqlServerTableCreator();
	}
}
