/*
 * Alters an existing Oracle table for the shared table updater. It copies data between columns
 * when a column changes type, and it changes nullability, auto increment, columns and keys.
 * Existence and type checks query the data dictionary views with table and column names in upper
 * case. Date values outside native dates are held as seconds since 1970-01-01, and the copy
 * methods convert between that number, YYYY-MM-DD HH24:MI:SS text and Oracle dates, applying an
 * offset in seconds. Auto increment uses the same sequence and trigger names as
 * OracleTableCreator.
 */
package com.solsaza.db.oracle;

import com.solsaza.db.AbstractTableUpdater;
import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.iDatabaseUpdater;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class OracleTableUpdater extends AbstractTableUpdater {
	public OracleTableUpdater(String tableName, Connection conn,
			iDatabaseUpdater.iDataTypeProvider typeProvider) {
		super(tableName, conn, typeProvider);
	}
	@Override
	protected void copyDataFromStringToDate( String fromColumn, String toColumn, long offsetSecond ) throws SQLException {
		// Subtracting two Oracle dates gives days, so multiplying by 86400 gives seconds; the
		// offset is then subtracted. Example: '1970-01-02 00:00:00' with offset 3600 gives 86400 -
		// 3600 = 82800.
		String copyData = "UPDATE %s SET %s = (TO_DATE(%s, '%s') - TO_DATE('01-01-1970','DD-MM-YYYY')) * (86400) - %s WHERE NOT %s IS NULL";
		// A shorter format is tried only when the previous UPDATE throws: first with seconds, then
		// without seconds, then date only. An error from the last try propagates to the caller.
		try {
			quietUpdate(String.format(copyData, getTableName(), toColumn, fromColumn, "YYYY-MM-DD HH24:MI:SS", offsetSecond, fromColumn));
		} catch (SQLException e) {
			try {
				quietUpdate(String.format(copyData, getTableName(), toColumn, fromColumn, "YYYY-MM-DD HH24:MI", offsetSecond, fromColumn));
			} catch (SQLException e1) {
				quietUpdate(String.format(copyData, getTableName(), toColumn, fromColumn, "YYYY-MM-DD", offsetSecond, fromColumn));
			}
		}
	}
	@Override
	protected void copyDataFromDateToString( String fromColumn, String toColumn, long offsetSecond ) throws SQLException {
		// Reverses copyDataFromStringToDate by adding the offset back before the seconds become a
		// date. Example: 82800 with offset 3600 gives 86400 seconds, written as '1970-01-02
		// 00:00:00'.
		String copyData = String.format("UPDATE %s SET %s = TO_CHAR(TO_DATE('19700101000000','YYYYMMDDHH24MISS') + NUMTODSINTERVAL(%s + %s, 'SECOND'), 'YYYY-MM-DD HH24:MI:SS') WHERE NOT %s IS NULL", getTableName(), toColumn, fromColumn, offsetSecond, fromColumn);
		quietUpdate(copyData);
	}
	@Override
	protected void copyDataFromDateToAppropriateDateFormat(String fromColumn, String toColumn, long offsetSecond) throws SQLException {
		// The native value is formatted and parsed again at second precision, which drops
		// fractions of a second. It is then turned into seconds since 1970, minus the offset.
		String copyData = "UPDATE %s SET %s = (TO_DATE(TO_CHAR(%s, '%s'), '%s') - TO_DATE('01-01-1970','DD-MM-YYYY')) * (86400) - %s WHERE NOT %s IS NULL";
		quietUpdate(String.format(copyData, getTableName(), toColumn, fromColumn, "YYYY-MM-DD HH24:MI:SS", "YYYY-MM-DD HH24:MI:SS", offsetSecond, fromColumn));
	}
	@Override
	protected void copyDataOfCompatibleColumn( String fromColumn, String toColumn) throws SQLException {
		// There is no WHERE clause, so every row is copied, nulls included.
		String copyData = "UPDATE "+getTableName()+" SET "+toColumn+" = "+fromColumn;
		quietUpdate(copyData);
	}
	@Override
	protected void copyDataFromColumnToLogical( String fromColumn, String toColumn ) throws SQLException {
		// Rows equal to 0 become 0 and all others become 1. A null fromColumn matches neither
		// update, so its toColumn is left unchanged.
		String copyFalseData = "UPDATE "+getTableName()+" SET "+toColumn+" = 0 WHERE "+fromColumn+" = 0 ";
		quietUpdate(copyFalseData);
		String copyTrueData = "UPDATE "+getTableName()+" SET "+toColumn+" = 1 WHERE NOT "+fromColumn+" = 0 ";
		quietUpdate(copyTrueData);
	}

	@Override
	public void setNullable(String column, iDatabaseColumn.ColumnType type, boolean nullable) throws SQLException {
		// Existing nulls are first replaced with the type's default, because Oracle rejects NOT
		// NULL on a column that still holds nulls.
		if (!nullable) {
			String removeNulls = "UPDATE " + getTableName() + " SET " + column + " = " + getTypeProvider().getDefaultValue(type) + " WHERE " + column + " IS NULL";
			quietUpdate(removeNulls);
		}
		// Example with OracleUpdater as type provider: a non-null STRING column NAME gives "MODIFY
		// (NAME DEFAULT ' ' NOT NULL)", and a nullable one gives "MODIFY (NAME NULL)".
		String alterNull = "ALTER TABLE " + getTableName() + " MODIFY (" + column + (nullable ? "" : " DEFAULT " + getTypeProvider().getDefaultValue(type)) + (nullable ? " " : " NOT ") + "NULL)";
		quietUpdate(alterNull);
	}
	@Override
	public boolean isNullable(String column) throws SQLException {
		Statement st = getConnection().createStatement();
		try {
			// Names are upper-cased because the dictionary stores unquoted identifiers in upper
			// case.
			ResultSet rs = st.executeQuery("SELECT nullable FROM user_tab_columns WHERE table_name = '" + getTableName().toUpperCase()+"' AND column_name = '" + column.toUpperCase()+"'");
			try {
				rs.next();
				// Only the first row is read; the value 'Y' means nullable, and any other value
				// gives false.
				return "Y".equals(rs.getString(1));
			} finally {
				rs.close();
			}
		} finally {
			st.close();
		}
	}
	@Override
	public void setAutoIncrementable(String column, boolean incrementable) throws SQLException {
		String sequence = getTableName() + "_" + column + "_seq";
		String trigger = getTableName() + "_" + column + "_trig";
		// Uses the same shortening as OracleTableCreator.addAutoIncrement, so the names match the
		// objects it created.
		if (trigger.length() >= 30) {
			trigger = getTableName() + "_" + column.length() + "_trig";
		}
		if (sequence.length() > 30) {
			sequence = getTableName() + "_" + column.length() + "_seq";
		}
		String createSequence = String.format("CREATE SEQUENCE %s START WITH 1 INCREMENT BY 1", sequence);
		String setAutoIncrement = String.format("CREATE OR REPLACE TRIGGER %4$s BEFORE INSERT ON %1$s FOR EACH ROW begin IF :new.%2$s IS NULL OR :new.%2$s = 0 " + "THEN SELECT %3$s.NEXTVAL INTO :new.%2$s FROM dual; end IF; end;", getTableName(), column, sequence, trigger);
		if (incrementable) {
			// A failing CREATE SEQUENCE is ignored, and CREATE OR REPLACE then rebuilds the
			// trigger.
			try {
				quetExecute(createSequence);
			} catch (SQLException e) {
			}
			quetExecute(setAutoIncrement);
		} else {
			// Only the trigger is dropped and the sequence stays. The block ignores ORA-04080
			// (trigger does not exist) and re-raises any other error.
			quetExecute("BEGIN EXECUTE immediate 'drop trigger " + trigger + "'; EXCEPTION WHEN others THEN IF SQLCODE != -4080 THEN RAISE; END IF; END;");
		}
	}
	@Override
	public boolean isAutoIncrementable(String column) throws SQLException {
		String trigger = getTableName() + "_" + column + "_trig";
		if (trigger.length() >= 30) {
			trigger = getTableName() + "_" + column.length() + "_trig";
		}
		// ENABLE succeeds only if the trigger exists, so a failure is read as no auto increment.
		// If the trigger was disabled, this call also turns it on.
		String testAutoIncrement = "ALTER TRIGGER " + trigger + " ENABLE";
		try {
			quietUpdate(testAutoIncrement);
		} catch (SQLException e) {
			return false;
		}
		return true;
	}
	@Override
	public void addColumn(String column, iDatabaseColumn.ColumnType type, int length, boolean nullable, boolean incrementable) throws SQLException {
		// As in setNullable, a non-null column gets the type default so that existing rows satisfy
		// NOT NULL.
		String addColumn = "ALTER TABLE " + getTableName() + " ADD (" + column + " " + getTypeProvider().getType(type, length) + (nullable ? "" : (" DEFAULT " + getTypeProvider().getDefaultValue(type))) + (nullable ? " NULL" : " NOT NULL") + ")";
		if (incrementable) {
			setAutoIncrementable(column, true);
		}
		quietUpdate(addColumn);
	}
	@Override
	public void renameColumn(String column, String newName) throws SQLException {
		String renameColumn = "ALTER TABLE " + getTableName() + " RENAME COLUMN " + column + " TO " + newName;
		quietUpdate(renameColumn);
	}
	@Override
	public boolean isIndexExists(String name) throws SQLException {
		return quietSelectNotEmptyCheck("SELECT * FROM user_indexes WHERE table_name = '" + getTableName().toUpperCase() + "' AND index_name = '" + name.toUpperCase()+"'");
	}

	@Override
	public boolean isColumnExists(String column) throws SQLException {
		return quietSelectNotEmptyCheck("SELECT * FROM user_tab_columns WHERE table_name = '" + getTableName().toUpperCase()+"' AND column_name = '" + column.toUpperCase()+"'");
	}
	@Override
	public boolean isColumnHasType(String column, iDatabaseColumn.ColumnType type, int length) throws SQLException {
		// A precision below 1 leaves data_precision out of the check, and a length below 1 leaves
		// data_length out. Example: INTEGER with length 0 checks data_type='NUMBER' AND
		// data_precision = 10.
		int precision = getTypeProvider().getTypePrecision(type);
		String hasType = "SELECT * FROM user_tab_columns WHERE table_name = '" + getTableName().toUpperCase()+"' AND column_name = '" + column.toUpperCase()+"'"+" AND data_type='"+getTypeProvider().getTypeName(type).toUpperCase()+(length<1?"'":"' AND data_length='"+length+"'")+(precision<1?"":" AND data_precision = "+precision);
		return quietSelectNotEmptyCheck(hasType);
	}
	@Override
	public boolean isColumnHasType(String column, iDatabaseColumn.ColumnType type) throws SQLException {
		// Length 0 means data_length is not compared.
		return isColumnHasType(column, type, 0);
	}
	@Override
	public boolean isPrimaryKeyExists() throws SQLException {
		// Constraint type 'P' is a primary key; any returned row means the table has one.
		String sql = "SELECT * FROM ALL_CONS_COLUMNS A JOIN ALL_CONSTRAINTS C  ON A.CONSTRAINT_NAME = C.CONSTRAINT_NAME WHERE upper(C.TABLE_NAME) = upper('"+getTableName()+"') AND C.CONSTRAINT_TYPE = 'P' ";
		return quietSelectNotEmptyCheck(sql);
	}
	@Override
	public void removePrimaryKey() throws SQLException {
		// DROP INDEX also removes the index behind the key.
		String sql = "ALTER TABLE "+getTableName()+" DROP PRIMARY KEY DROP INDEX";
		quietUpdate(sql);
	}
	@Override
	public boolean isForeignKeyExists( String columnName, String tableName, String foreignColumnName ) throws SQLException {
		// Type 'R' marks a foreign key. The join through R_CONSTRAINT_NAME reaches the referenced
		// constraint's columns, so the referenced table and column can be matched, all without
		// regard to case.
		String sql = "SELECT * FROM ALL_CONS_COLUMNS A JOIN ALL_CONSTRAINTS C  ON A.CONSTRAINT_NAME = C.CONSTRAINT_NAME JOIN ALL_CONS_COLUMNS B ON C.R_CONSTRAINT_NAME = B.CONSTRAINT_NAME WHERE upper(C.TABLE_NAME) = upper('"+getTableName()+"') AND C.CONSTRAINT_TYPE = 'R' AND upper(A.COLUMN_NAME) = upper('"+columnName+"') AND upper(B.TABLE_NAME) = upper('"+tableName+"') AND upper(B.COLUMN_NAME) = upper('"+foreignColumnName+"') ";
		return quietSelectNotEmptyCheck(sql);
	}
}
