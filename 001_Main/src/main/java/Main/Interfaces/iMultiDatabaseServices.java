package Main.Interfaces;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Service working with one or more databases (see MultiDatabaseServices).
 */
public interface iMultiDatabaseServices {
	/**
	 * @return section of the database in the parameters
	 */
	public String getDatabaseName();

	/**
	 * @return tables the service needs
	 */
	public iTableDescr[] getTableList();

	public boolean isDatabaseConnected(int num);

	public void setDatabaseConnected(boolean databaseConnected, int num);

	public void ConnectToDB();

	public void ConnectToDB(boolean recreateTables);

	public void connectToDB(boolean recreateTables, boolean systeExitOnError) throws SQLException, NullPointerException;

	public String unEscape(String sql, int num);

	public PreparedStatement getPreparedStatement(String sql, int num) throws SQLException;

	public void freePreparedStatement(String sql, PreparedStatement st, int num) throws SQLException;

	public void closeAllPreparedStatements(int num);

	public void closeUnnecessary(int num);
}
