/*
 * Changes the columns, keys and indexes of one SQL Server table, reading its current state from
 * the sysobjects, syscolumns, systypes, sysindexes and INFORMATION_SCHEMA catalogs. Statements are
 * built as text and run through the base helpers or through Statements on the shared connection.
 * Type names and default literals come from the provider passed in; SqlServerUpdater passes
 * itself. The date copy methods convert between numeric DATE columns, which count seconds from
 * 1970-01-01 shifted by an offset, and DATETIME or text columns. setNullable and
 * setAutoIncrementable first read the column's current type, so that ALTER COLUMN can restate it.
 */
package com.solsaza.db.mssql;

import com.solsaza.db.AbstractTableUpdater;
import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.iDatabaseUpdater;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SqlServerTableUpdater extends AbstractTableUpdater
{
	public SqlServerTableUpdater(String tableName, Connection conn, iDatabaseUpdater.iDataTypeProvider typeProvider)
	{
		super(tableName, conn, typeProvider);
	}

	@Override
	protected void copyDataFromStringToDate(String fromColumn, String toColumn, long offsetSecond) throws SQLException
	{
		// Example: text '2000-01-01' casts to an instant 946684800 seconds after 1970-01-01, and
		// with offsetSecond 3600 the stored number is 946681200; rows with a null source are
		// skipped.
		String copyData = String.format("UPDATE %s SET %s = DATEDIFF(s, '19700101', CAST(%s AS DATETIME)) - %d WHERE NOT %s IS NULL", 
				getTableName(), toColumn, fromColumn, offsetSecond, fromColumn);
		quietUpdate(copyData);		
	}

	@Override
	protected void copyDataFromDateToString(String fromColumn, String toColumn, long offsetSecond) throws SQLException
	{
		// Inverse of the string-to-date copy: the offset is added back before DATEADD, so a round
		// trip with the same offset gives the original instant, converted to toColumn's type on
		// assignment.
		String copyData = String.format("UPDATE %s SET %s = DATEADD(s, %s + %d, '19700101') WHERE NOT %s IS NULL", 
				getTableName(), toColumn, fromColumn, offsetSecond, fromColumn);
		quietUpdate(copyData);		
	}

	@Override
	protected void copyDataFromDateToAppropriateDateFormat(String fromColumn, String toColumn, long offsetSecond) throws SQLException
	{
		// Same as the string case, but the source is already a date value, so no CAST is needed.
		String copyData = String.format("UPDATE %s SET %s = DATEDIFF(s, '19700101', %s) - %d WHERE NOT %s IS NULL", 
				getTableName(), toColumn, fromColumn, offsetSecond, fromColumn);
		quietUpdate(copyData);		
	}

	@Override
	protected void copyDataOfCompatibleColumn(String fromColumn, String toColumn) throws SQLException
	{
		// Has no WHERE clause, so every row is copied, nulls included, using the server's implicit
		// conversion between the two column types.
		String copyData = "UPDATE " + getTableName() + " SET " + toColumn + " = " + fromColumn;
		quietUpdate(copyData);
	}

	@Override
	protected void copyDataFromColumnToLogical(String fromColumn, String toColumn) throws SQLException
	{
        // In two passes, zeros become 0 and every other non-null value becomes 1; null source rows
        // match neither comparison and keep their current value.
        String copyFalseData = "UPDATE " + getTableName() + " SET " + toColumn + " = 0 WHERE " + fromColumn + " = 0 ";
        quietUpdate(copyFalseData);

        String copyTrueData = "UPDATE " + getTableName() + " SET " + toColumn + " = 1 WHERE NOT " + fromColumn + " = 0 ";
        quietUpdate(copyTrueData);
	}

	@Override
	public void setNullable(String column, iDatabaseColumn.ColumnType type, boolean nullable) throws SQLException
	{
		// Reads the current type so ALTER COLUMN can restate it with only its nullability changed.
		String currentType = currentType(column);
		
		// Looks up the name of any default constraint (xtype 'D') on this column and drops it with
		// dynamic SQL, because the name is known only at run time.
		String removeDefault = "DECLARE @defname VARCHAR(100) "
			+ "SET @defname = (SELECT name FROM sysobjects so JOIN sysconstraints sc ON so.id = sc.constid "
					+ "WHERE so.parent_obj = (select id from sysobjects where name = '" + getTableName() + "') AND so.xtype = 'D' AND sc.colid = "
					+ "(SELECT colid FROM syscolumns WHERE id = (select id from sysobjects where name = '" + getTableName() + "') AND name='" + column + "')) "
					+ "IF (SELECT @defname) IS NOT NULL "
				+ "exec('ALTER TABLE " + getTableName() + " DROP CONSTRAINT  ' + @defname)";
		
		// The new default gets a fixed name built from table and column, with the provider's
		// literal; for a type with no default literal, such as BLOB, the text reads DEFAULT null.
		String setDefault = "ALTER TABLE " + getTableName() + " ADD CONSTRAINT " + getTableName() + "_" + column + "_DF_updatetest_fff DEFAULT " 
						+ getTypeProvider().getDefaultValue(type) + " FOR " + column + "";;
		
		// Before NOT NULL is set, existing nulls are filled with the type's default, for example
		// '' for STRING or 0 for INTEGER, so the ALTER is not rejected by existing rows.
		if (!nullable)
		{
            String removeNulls = "UPDATE " + getTableName() + " SET " + column + " = " + getTypeProvider().getDefaultValue(type) + " WHERE " + column + " IS NULL";
            quietUpdate(removeNulls);
		}

		String setNullOrNotNull = "ALTER TABLE " + getTableName() + " ALTER COLUMN " + column + " " + currentType + (nullable ? " NULL" : " NOT NULL");

		// Dropping whatever default exists first lets a repeated call re-add the same-named
		// constraint without a name clash; the nullability change runs last.
		quietUpdate(removeDefault);
		quietUpdate(setDefault);
		quietUpdate(setNullOrNotNull);
	}

	@Override
	public boolean isNullable(String column) throws SQLException
	{
		// Names are compared upper-cased, and isnullable 1 means nullable; an unknown column
		// raises SQLException rather than returning false.
		String testNull = "SELECT isnullable FROM syscolumns c, sysobjects o WHERE o.name='" + getTableName().toUpperCase() + "' AND c.id = o.id AND c.name='" + column.toUpperCase() + "'";
		Statement st = getConnection().createStatement();
		try
		{
		ResultSet r = st.executeQuery(testNull);
		
		if (r.next())
		{
			if (r.getInt(1) == 1)
			{
				return true;
			}
			else
			{
				return false;
			}			
		}
		else
		{
			throw new SQLException("There is no column with name '" + column + "' in table '" + getTableName() + "'");
		}
		}
		finally
		{
			st.close();
		}
	}

	@Override
	public void setAutoIncrementable(String column, boolean incrementable) throws SQLException
	{
		String currentType = currentType(column);
					
		// With false the current type is restated alone, without IDENTITY.
		String setAuto = "ALTER TABLE " + getTableName() + " ALTER COLUMN " + column + " " + currentType + (incrementable ? " IDENTITY(1, 1)" : "");	
		quietUpdate(setAuto);
	}

	/**
	 * The column's type as ALTER COLUMN restates it, from its type name and precision.
	 */
	private String currentType(String column) throws SQLException
	{
		// Matches lower-cased names and reads only the first row; if the column does not exist
		// there is no current row, and getString throws SQLException.
		String getType = "SELECT t.name, c.prec FROM syscolumns c, sysobjects o, systypes t WHERE o.name='" + getTableName().toLowerCase() + "' AND c.id = o.id AND c.name='" + column.toLowerCase() + "' AND c.xusertype = t.xusertype";
		
		Statement st = getConnection().createStatement();
		String columnType;
		int columnLen;
		try
		{
			ResultSet rs = st.executeQuery(getType);
			rs.next();
			columnType = rs.getString(1); 
			columnLen = rs.getInt(2); 
		}
		finally
		{
			st.close();
		}
		// With SqlServerUpdater as provider, ("int", 10) gives int and ("nvarchar", 50) gives
		// nvarchar(50).
		return getTypeProvider().getType(columnType, columnLen);
	}

	@Override
	public boolean isAutoIncrementable(String column) throws SQLException
	{
		String testAutoIncrement = "SELECT autoval FROM syscolumns c, sysobjects o WHERE o.name='" + getTableName().toUpperCase() + "' AND c.id = o.id AND c.name='" + column.toUpperCase() + "'";
		Statement st = getConnection().createStatement();
		try
		{
		ResultSet r = st.executeQuery(testAutoIncrement);
		
		if (r.next())
		{
			// Any non-null autoval counts as auto-incrementing; its content is not read.
			if (r.getBinaryStream(1) != null)
			{
				return true;
			}
			else
			{
				return false;
			}			
		}
		else
		{
			throw new SQLException("There is no column with name '" + column + "' in table '" + getTableName() + "'");
		}
		}
		finally
		{
			st.close();
		}
	}

	@Override
	public void addColumn(String column, iDatabaseColumn.ColumnType type, int length, boolean nullable, boolean incrementable) throws SQLException
	{
		// Examples: nullable STRING 50 gives NVARCHAR(50) NULL; non-null INTEGER gives INT DEFAULT
		// 0 NOT NULL; a non-null incrementable INTEGER gives INT NOT NULL IDENTITY(1, 1) with no
		// DEFAULT.
		String addColumn = "ALTER TABLE " + getTableName() + " ADD " + column + " " + getTypeProvider().getType(type, length) 
				+ (nullable ? " NULL" : (incrementable ? "" : " DEFAULT " + getTypeProvider().getDefaultValue(type)) + " NOT NULL")
				+ (incrementable ? " IDENTITY(1, 1)" : "");
		quietUpdate(addColumn);
	}

	@Override
	public void renameColumn(String column, String newName) throws SQLException
	{
		// sp_rename takes the old column qualified as table.column and the new name unqualified.
		String rename = String.format("EXEC sp_rename @objname = '%s.%s', @newname = '%s', @objtype = 'COLUMN'", getTableName(), column, newName);
		quietUpdate(rename);
	}	
	
	@Override
	public void removeIndex(String name) throws SQLException
	{
		// The index is named as table.index before the base drop runs.
		super.removeIndex(getTableName() + "." + name);
	}

	@Override
	public boolean isIndexExists(String name) throws SQLException
	{
		return quietSelectNotEmptyCheck("SELECT * FROM sysindexes i, sysobjects o WHERE i.id = o.id and o.name='" + getTableName().toUpperCase() + "' AND i.name='" + name.toUpperCase() + "'");
	}

	@Override
	public boolean isColumnExists(String column) throws SQLException
	{
		return quietSelectNotEmptyCheck("SELECT * FROM syscolumns c, sysobjects o WHERE o.name='" + getTableName().toUpperCase() + "' AND c.id = o.id AND c.name='" + column.toUpperCase() + "'");
	}

	@Override
	public boolean isColumnHasType(String column, iDatabaseColumn.ColumnType type, int length) throws SQLException
	{
		String checkColumnType = "SELECT * FROM syscolumns c, sysobjects o, systypes t "
				+ "WHERE o.name='" + getTableName().toLowerCase() + "' AND c.id = o.id AND c.name='" + column.toLowerCase() + "' AND c.xtype = t.xtype "
				+ "AND t.name = '" + getTypeProvider().getTypeName(type).toLowerCase() + (length < 1 ? "'" : ("' AND c.prec=" + length + ""));
		return quietSelectNotEmptyCheck(checkColumnType);
	}

	@Override
	public boolean isColumnHasType(String column, iDatabaseColumn.ColumnType type) throws SQLException
	{
		// Length 0 skips the precision check.
		return isColumnHasType(column, type, 0);
	}

	@Override
	public boolean isPrimaryKeyExists() throws SQLException
	{
		// Restricted to the caller's default schema through SCHEMA_NAME().
		String sql = "SELECT * FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_TYPE = 'PRIMARY KEY' AND TABLE_NAME = '" + getTableName() + "' AND TABLE_SCHEMA = SCHEMA_NAME() ";
		return quietSelectNotEmptyCheck(sql);
	}

    @Override
    public void removePrimaryKey() throws SQLException
    {
    	// The primary key constraint (xtype 'PK') is looked up by name and replaces the
    	// |ConstraintName| placeholder before the ALTER runs as dynamic SQL.
    	String sql = "DECLARE @SQL VARCHAR(4000) " +
    			"SET @SQL = 'ALTER TABLE " + getTableName() + " DROP CONSTRAINT |ConstraintName| ' " +
    			"SET @SQL = REPLACE(@SQL, '|ConstraintName|', ( SELECT name FROM sysobjects WHERE xtype = 'PK' AND parent_obj = OBJECT_ID('" + getTableName() + "'))) " +
    			"EXEC (@SQL)";
    	
        quetExecute(sql);
    }

	@Override
	public boolean isForeignKeyExists(String columnName, String tableName, String foreignColumnName) throws SQLException
	{
		// Matches by constraint name, so only keys named as generateForeignKeyName names them are
		// found.
		String sql = "SELECT * FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_TYPE = 'FOREIGN KEY' AND TABLE_NAME = '" + getTableName() + "' AND TABLE_SCHEMA = SCHEMA_NAME() " +
		"AND CONSTRAINT_NAME = '" + generateForeignKeyName(columnName, tableName, foreignColumnName) + "'";
		return quietSelectNotEmptyCheck(sql);
	}
}
