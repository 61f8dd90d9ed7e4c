/*
 * Exposes the tables a database service needs and runs SQL statements and queries on it.
 */
package Main.Interfaces;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Single database service (see DatabaseServices).
 */
public interface iDatabaseServices {
	public iTableDescr[] getTableList();

	public boolean execute(String sql) throws SQLException;

	public ResultSet executeQuery(String sql) throws SQLException;
}
