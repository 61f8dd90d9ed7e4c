/*
 * Table creator that also acts as a table updater and creates the table through a supplied
 * connection.
 */
package com.solsaza.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface iTableCreator extends iTableUpdater {
	void createTable(String name, Connection conn) throws SQLException;
}
