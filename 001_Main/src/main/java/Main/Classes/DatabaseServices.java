/*
 * Fixes the connector index at 0 for each single-database call by invoking the matching
 * MultiDatabaseServices method with 0 as its last argument. Results, exceptions and null handling
 * are those of the indexed forms.
 */
package Main.Classes;

import Main.Interfaces.iDatabaseServices;
import Main.Remote.TableView.Common.client.CommonDataFilter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Service of a single database: the forms of MultiDatabaseServices for connector 0.
 */
public abstract class DatabaseServices extends MultiDatabaseServices implements iDatabaseServices {

	public boolean execute(String sql) throws SQLException {
		return execute(sql, 0);
	}

	public int executeUpdate(String sql) throws SQLException {
		return executeUpdate(sql, 0);
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		return executeQuery(sql, 0);
	}

	public String unEscape(String sql) {
		return unEscape(sql, 0);
	}

	public int getRowsCount(String table_name, CommonDataFilter[] filters) throws Exception {
		return getRowsCount(table_name, filters, 0);
	}

	/**
	 * Paging, filter and sort arguments pass through unchanged; only connector 0 is appended.
	 */
	public String[][] getRows(String table_name, int startRow, int rowsCount,
			CommonDataFilter[] filters, String sortColumn, boolean sortOrder) throws Exception {
		return getRows(table_name, startRow, rowsCount, filters, sortColumn, sortOrder, 0);
	}
}
