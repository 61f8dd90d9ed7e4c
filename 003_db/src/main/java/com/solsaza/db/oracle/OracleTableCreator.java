/*
 * Creates Oracle tables through the shared table creator and adds auto increment afterwards. While
 * the base createTable writes the column definitions, appendAutoIncrement only records each auto
 * increment column and writes nothing. Once the table exists, each recorded column gets a sequence
 * and a BEFORE INSERT trigger. The list is instance state that is cleared at the start of each
 * createTable call.
 */
package com.solsaza.db.oracle;

import com.solsaza.db.AbstractTableCreator;
import com.solsaza.db.iDatabaseUpdater;
import com.solsaza.db.util.QuietDb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

public class OracleTableCreator extends AbstractTableCreator {
	@Override
	protected iDatabaseUpdater.iDataTypeProvider getTypeProvider() {
		return new OracleUpdater(null);
	}
	private List<String> autoIncrementColumns = new LinkedList<String>();
	@Override
	protected StringBuilder appendAutoIncrement(String column, StringBuilder b) {
		// Oracle has no inline auto increment; a sequence and trigger are added after the table is created
		autoIncrementColumns.add(column);
		return b;
	}

	@Override
	public void createTable(String tableName, Connection con) throws SQLException {
		autoIncrementColumns.clear();
		super.createTable(tableName, con);
		for (String column : autoIncrementColumns) {
			addAutoIncrement(tableName, column, con);
		}
	}

	public void addAutoIncrement(String tableName, String column, Connection con) throws SQLException {
		String sequence = tableName + "_" + column + "_seq";
		String trigger = tableName + "_" + column + "_trig";
		// A name of 30 characters or more puts the column name's length in place of the column
		// name. Example: table ORDERS with a 25-character column gives 37 characters, so the
		// trigger becomes ORDERS_25_trig.
		if (trigger.length() >= 30) {
			trigger = tableName + "_" + column.length() + "_trig";
		}
		if (sequence.length() > 30) {
			sequence = tableName + "_" + column.length() + "_seq";
		}
		String createSequence = String.format("CREATE SEQUENCE %s START WITH 1 INCREMENT BY 1", sequence);
		// The trigger takes the next sequence value only when the inserted value is null or 0, so
		// a nonzero id given by the caller is kept.
		String setAutoIncrement = String.format("CREATE OR REPLACE TRIGGER %4$s BEFORE INSERT ON %1$s FOR EACH ROW begin IF :new.%2$s IS NULL OR :new.%2$s = 0 " + "THEN SELECT %3$s.NEXTVAL INTO :new.%2$s FROM dual; end IF; end;", tableName, column, sequence, trigger);
		PreparedStatement cs = con.prepareStatement(createSequence);
		// Any SQLException from creating the sequence is swallowed, so the trigger is still
		// created.
		try {
			cs.executeUpdate();
		} catch (SQLException e) {
		} finally {
			QuietDb.close(cs);
		}
		Statement ai = con.createStatement();
		try {
			ai.executeUpdate(setAutoIncrement);
		} finally {
			QuietDb.close(ai);
		}
	}
}
