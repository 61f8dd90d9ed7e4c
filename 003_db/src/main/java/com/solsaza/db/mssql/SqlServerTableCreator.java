/*
 * Creates SQL Server tables through the shared creator logic, supplying SQL Server type names and
 * IDENTITY(1, 1) for auto-increment columns.
 */
package com.solsaza.db.mssql;

import com.solsaza.db.AbstractTableCreator;
import com.solsaza.db.iDatabaseUpdater;

public class SqlServerTableCreator extends AbstractTableCreator
{
	@Override
	protected iDatabaseUpdater.iDataTypeProvider getTypeProvider()
	{
		// Only the type mapping is used here, and those methods never touch the data source, so
		// none is given.
		return new SqlServerUpdater(null);
	}
	
	@Override
	protected StringBuilder appendAutoIncrement(String column, StringBuilder b)
	{
		return b.append(" IDENTITY(1, 1)");
		
	}
}
