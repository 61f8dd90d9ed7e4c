/*
 * Supplies Oracle behaviour to the H2-based updater. It maps column types to Oracle type names,
 * precisions and defaults, and it builds Oracle table updaters and creators that use it as their
 * type provider. Dropping, checking and renaming tables use Oracle dictionary views and PL/SQL
 * blocks, and renaming also renames the table's triggers. getTypeName and getTypePrecision feed
 * OracleTableUpdater.isColumnHasType, which compares them with user_tab_columns.
 */
package com.solsaza.db.oracle;

import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.h2.H2Updater;
import com.solsaza.db.iDataSourceWithSelectQueryBuilder;
import com.solsaza.db.iDatabaseUpdater;
import com.solsaza.db.iTableCreator;
import com.solsaza.db.iTableUpdater;
import com.solsaza.db.util.QuietDb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OracleUpdater extends H2Updater implements iDatabaseUpdater,
		iDatabaseUpdater.iDataTypeProvider {

	public OracleUpdater(iDataSourceWithSelectQueryBuilder dataSource) {
		super(dataSource);
	}

	@Override
	public iTableUpdater getTableUpdater(String tableName) throws SQLException {
		return new OracleTableUpdater(tableName, getConnection(), this);
	}

	@Override
	public String getTypeName(iDatabaseColumn.ColumnType type) {
		// DATE, INTEGER, LOGICAL and LONG all map to NUMBER and differ only in the precision from
		// getTypePrecision. A type not listed gives null.
		if (iDatabaseColumn.ColumnType.CHARACTER.equals(type)) {
			return "CHAR";
		} else if (iDatabaseColumn.ColumnType.DATE.equals(type)) {
			return "NUMBER";
		} else if (iDatabaseColumn.ColumnType.NATIVE_DATE.equals(type)) {
			return "TIMESTAMP";
		} else if (iDatabaseColumn.ColumnType.DOUBLE.equals(type)) {
			return "FLOAT";
		} else if (iDatabaseColumn.ColumnType.ENUM.equals(type) || iDatabaseColumn.ColumnType.STRING.equals(type)) {
			return "VARCHAR2";
		} else if (iDatabaseColumn.ColumnType.FLOAT.equals(type)) {
			return "FLOAT";
		} else if (iDatabaseColumn.ColumnType.INTEGER.equals(type)) {
			return "NUMBER";
		} else if (iDatabaseColumn.ColumnType.LOGICAL.equals(type)) {
			return "NUMBER";
		} else if (iDatabaseColumn.ColumnType.LONG.equals(type)) {
			return "NUMBER";
		} else if (iDatabaseColumn.ColumnType.BLOB.equals(type)) {
			return "BLOB";
		}
		return null;
	}
	
	@Override
	public String getType(iDatabaseColumn.ColumnType type,int length) {
		// VARCHAR2 holds at most 4000 characters
		if( iDatabaseColumn.ColumnType.STRING.equals(type) && length > 4000 ){
			return "CLOB";
		}
		// Every other type and length uses the mapping of H2Updater.getType.
		return super.getType(type, length);
	}

	@Override
	public int getTypePrecision(iDatabaseColumn.ColumnType type) {
		// These values are compared with data_precision in isColumnHasType. The 0 returned for
		// unlisted types such as STRING, ENUM and BLOB turns that comparison off.
		if (iDatabaseColumn.ColumnType.CHARACTER.equals(type)) {
			return 1;
		} else if (iDatabaseColumn.ColumnType.DATE.equals(type)) {
			return 38;
		} else if (iDatabaseColumn.ColumnType.NATIVE_DATE.equals(type)) {
			return 6;
		} else if (iDatabaseColumn.ColumnType.DOUBLE.equals(type)) {
			return 126;
		} else if (iDatabaseColumn.ColumnType.FLOAT.equals(type)) {
			return 68;
		} else if (iDatabaseColumn.ColumnType.INTEGER.equals(type)) {
			return 10;
		} else if (iDatabaseColumn.ColumnType.LOGICAL.equals(type)) {
			return 1;
		} else if (iDatabaseColumn.ColumnType.LONG.equals(type)) {
			return 38;
		}
		return 0;
	}

	@Override
	public String getDefaultValue(iDatabaseColumn.ColumnType type) {
		if (iDatabaseColumn.ColumnType.ENUM.equals(type) || iDatabaseColumn.ColumnType.STRING.equals(type)
				|| iDatabaseColumn.ColumnType.CHARACTER.equals(type)) {
			// The literal is a quoted single space, which setNullable and addColumn use as the
			// default for non-null text columns.
			return "\' \'";
		}
		return super.getDefaultValue(type);
	}

	@Override
	public void removeTable(String tableName) throws SQLException {
		// The block ignores ORA-00942 (table or view does not exist), so removing a missing table
		// succeeds; any other error is re-raised.
		quietUpdate("BEGIN EXECUTE immediate 'drop table " + tableName+ "'; EXCEPTION WHEN others THEN IF SQLCODE != -942 THEN RAISE; END IF; END;");
	}

	@Override
	public boolean isTableExists(String tableName) throws SQLException {
		// Names are upper-cased because user_tables stores unquoted names in upper case.
		return quietSelectNotEmptyCheck("SELECT table_name FROM user_tables WHERE table_name = '" + tableName.toUpperCase() + "'");
	}

	@Override
	public void renameTable(String tableName, String tableNewName)
			throws SQLException {
		super.renameTable(tableName, tableNewName);

		// rename the table's triggers so their names follow the new table name
		String getTriggers = "SELECT trigger_name FROM user_triggers WHERE table_name = '" + tableNewName.toUpperCase() + "'";
		Connection c = null;
		PreparedStatement s = null;
		ResultSet rs = null;
		try{
			c = getConnection();
			s = c.prepareStatement(getTriggers);
			rs = s.executeQuery();
			// The table has already been renamed, so triggers are looked up under the new name.
			// replaceFirst swaps the first occurrence of the old upper-case table name, so
			// ORDERS_ID_TRIG becomes INVOICES_ID_TRIG when ORDERS is renamed to INVOICES.
			while (rs.next()) {
				String triggerName = rs.getString(1);
				String triggerNewName = triggerName.replaceFirst(tableName.toUpperCase(), tableNewName.toUpperCase());
				quietUpdate("ALTER TRIGGER " + triggerName + " RENAME TO " + triggerNewName);
			}
		}finally{
			QuietDb.close(rs, s);
		}
	}

	@Override
	public iTableCreator getNewTableCreator() {
		return new OracleTableCreator();
	}
}
