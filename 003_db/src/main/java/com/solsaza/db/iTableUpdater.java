/*
 * Contract for changing one table's structure and data. It covers adding, altering, renaming,
 * removing and type-checking columns, nullability and auto-increment, indexes, primary and foreign
 * keys, and bulk insert or remove through returned helper objects. Column types are given as
 * portable ColumnType values with a precision or length. The updater is released with close when
 * the work is done.
 */
package com.solsaza.db;

import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.column.iDatabaseColumn.ColumnType;
import com.solsaza.db.iSelectQueryBuilder.iWhereCondition;

import java.sql.SQLException;

public interface iTableUpdater {
	String getTemporaryColumnName(String name);

	void alterColumn(String name, ColumnType previousType, ColumnType toType, int precision) throws SQLException;

	void addColumn(String name, ColumnType type, int precision) throws SQLException;

	void addColumn(String name, ColumnType type, int precision, boolean nullable) throws SQLException;

	/**
	 * This overload's flag is notNullable, while the four-argument overload takes nullable, so the
	 * same boolean means opposite things in the two calls.
	 */
	void addColumn(String columnName, ColumnType dataType, int length, boolean notNullable, boolean autoincrement) throws SQLException;

	boolean isColumnExists(String name) throws SQLException;

	boolean isColumnHasType(String name, ColumnType type) throws SQLException;

	boolean isColumnHasType(String name, ColumnType type, int length) throws SQLException;

	void removeColumn(String column) throws SQLException;

	void renameColumn(String oldName, String newName) throws SQLException;

	void setNullable(String column, ColumnType type, boolean nullable) throws SQLException;

	boolean isNullable(String column) throws SQLException;

	void setAutoIncrementable(String name, boolean autoinc) throws SQLException;

	boolean isAutoIncrementable(String name) throws SQLException;

	boolean isIndexExists(String indexName) throws SQLException;

	/**
	 * The varargs allow an index over several columns in the order given.
	 */
	void addIndex(String indexName, String... columns) throws SQLException;

	void setPrimaryKey(String name, String... columns) throws SQLException;

	void addForeignKey(String tableName, String refTable, String refColumn) throws SQLException;
	
	void removeIndex(String indexName) throws SQLException;
	
	/**
	 * One required column plus varargs means at least one column is always named.
	 */
	iRecordInserter inserter(String column, String... columns) throws SQLException;
	
	iRecordInserter inserter(iDatabaseColumn column, iDatabaseColumn... columns) throws SQLException;
	
	iRecordRemover remover(String column, String... columns) throws SQLException;

	iRecordRemover remover(iWhereCondition condition) throws SQLException;

	void close();

	boolean isEmpty() throws SQLException;

	boolean isPrimaryKeyExists() throws SQLException;

	void removePrimaryKey() throws SQLException;

	boolean isForeignKeyExists(String tableName, String columnName, String foreignKey) throws SQLException;
	
	void removeForeignKey(String foreign_table, String foreign_column, String referenced_column) throws SQLException;

	/**
	 * The required first key plus varargs forces at least one key; remove returns an int.
	 */
	static interface iRecordRemover {
		int remove(Object key, Object... keys) throws SQLException;
	}

	static interface iRecordInserter {
		/**
		 * Like remove, it requires at least one value; values are passed as Object and left to the
		 * implementation to convert.
		 */
		int insert(Object value, Object... values) throws SQLException;
	}
}
