package Main.Interfaces;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

/**
 * Connector to one database management system.
 */
public interface iDBConnector extends iPlugin {
	public String getType();

	/**
	 * @return a new started connector of the same type
	 */
	public iDBConnector getInstance();

	public void Connect(String databaseName) throws Exception;

	public void Connect(String databaseName, int num) throws Exception;

	public void recreateTables(iTableDescr[] tablelist) throws SQLException;

	public DBHelper getDBHelper();

	public void setConnection(Connection con);

	public String unEscape(String sql);

	public String getFullSQLDate();

	public String getFullSQLDate(Date what);

	public boolean checkDBConnection();

	public String getDriver();

	public String getUrl();

	public String getUserName();

	public String getPassword();

	/**
	 * Holds the connection and one shared statement of a connector. The statement is made on
	 * demand and made again after closeStatement(). clear() closes both; the helper stays usable
	 * for the next setConnection.
	 */
	public abstract static class DBHelper {
		private Connection connection = null;
		private Statement statement = null;

		/**
		 * @return the connection to keep, e.g. a wrapper that corrects requests
		 */
		public abstract Connection decorateConnection(Connection con);

		public synchronized void setConnection(Connection con) {
			statement = null;
			connection = decorateConnection(con);
		}

		public synchronized Connection getConnection() {
			return connection;
		}

		/**
		 * @return the shared statement, made if there is none
		 */
		public synchronized Statement makeStatement() throws SQLException {
			if (statement == null)
				statement = connection.createStatement();
			return statement;
		}

		/**
		 * Makes the shared statement anew.
		 * @param con null in every call: the own connection is used
		 */
		public synchronized Statement makeStatement(Connection con) throws SQLException {
			closeStatement();
			statement = connection.createStatement();
			return statement;
		}

		public synchronized void closeStatement() throws SQLException {
			Statement st = statement;
			statement = null;
			if (st != null)
				st.close();
		}

		public synchronized boolean execute(String sql) throws SQLException {
			return makeStatement().execute(sql);
		}

		public synchronized int executeUpdate(String sql) throws SQLException {
			return makeStatement().executeUpdate(sql);
		}

		public synchronized ResultSet executeQuery(String sql) throws SQLException {
			return makeStatement().executeQuery(sql);
		}

		/**
		 * Closes the statement and the connection.
		 */
		public synchronized void clear() throws SQLException {
			Connection con = connection;
			connection = null;
			try {
				closeStatement();
			} finally {
				if (con != null)
					con.close();
			}
		}
	}
}
