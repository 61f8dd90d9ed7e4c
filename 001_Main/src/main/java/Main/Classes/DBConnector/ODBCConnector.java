/*
 * Connects through the JDBC-ODBC bridge to a data source named in a configuration section, with
 * optional user and password. recreateTables records the table list before delegating to the base
 * class. checkDBConnection then also runs a select on the first recorded table as a liveness test.
 * getInstance returns a newly started connector and only logs a start failure.
 */
package Main.Classes.DBConnector;

import Main.Interfaces.iDBConnector;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iTableDescr;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class ODBCConnector extends CommonConnector implements iDBConnector {
	private static final Logger Log4 = Logger.getLogger(ODBCConnector.class);


	@Override
	public int getPriority() {
		return 9;
	}

	@Override
	public String getShortName() {
		return "ODBCDatabaseConnector";
	}

	@Override
	public String getType() {
		return "ODBC";
	}

	/**
	 * Kept so that a failed connect can report it in the chained exception.
	 */
	private String dbName;

	@Override
	public void Start(iPluginHolder ph) throws Exception {
		super.Start(ph);
	}

	@Override
	public void Connect(String databaseName) throws Exception {
		Connect(databaseName, 0);
	}

	/**
	 * Stays null until recreateTables runs; until then the liveness select is skipped.
	 */
	private iTableDescr[] tablelist = null;

	@Override
	public iDBConnector getInstance() {
		ODBCConnector ret = new ODBCConnector();
		try {
			ret.Start(pluginHolder);
		} catch (Exception e1) {
			Log4.error("Could not start Connector", e1);
		}
		return ret;
	}

	@Override
	protected iDBConnector.DBHelper createDbHelper() {
		return new iDBConnector.DBHelper() {

			@Override
			public Connection decorateConnection(Connection con) {
				return con;
			}
		};
	}

	@Override
	public boolean checkDBConnection() {
		try {
			if (getDBHelper().getConnection() == null
					|| getDBHelper().getConnection().isClosed()
					|| getDBHelper().getConnection().isReadOnly()
					|| !executeRequestForOneTable()) {
				return false;
			}
		} catch (SQLException e) {
			Log4.error("SQL Error when check database connection", e);
			return false;
		} catch (Exception e1) {
			Log4.error("Error when check database connection", e1);
			return false;
		}
		return true;
	}

	/**
	 * Returns true without querying when no tables are known. A failing select throws, and
	 * checkDBConnection turns that into false, so this method itself never returns false.
	 */
	private boolean executeRequestForOneTable() throws SQLException {
		if (tablelist == null || tablelist.length == 0)
			return true;

		String tableName = tablelist[0].getName();
		String sql = "Select * from " + tableName;
		getDBHelper().execute(sql);
		return true;
	}

	@Override
	public void recreateTables(iTableDescr[] tablelist) throws SQLException {
		this.tablelist = tablelist;
		super.recreateTables(tablelist);
	}

	@Override
	public void Connect(String databaseName, int num) throws Exception {
		String snum;
		if (num == 0) {
			snum = "";
		} else {
			snum = Integer.toString(num);
		}
		try {
			// Selecting DB
			dbName = getParam().getKeyValue(databaseName, "dbname" + snum, null);
			// Unlike the user and password, a data source name is required; an empty one fails the
			// connect.
			if (dbName == null || dbName.length() == 0) {
				throw new Exception(String.format("parameter %s.%s (database name) cannot be empty", databaseName, "dbname"));
			}
			String dbUser = getParam().getKeyValue(databaseName, "user" + snum, null);
			String dbPassword = getParam().getKeyValue(databaseName, "password" + snum, null);
			// Initializing driver
			Class.forName(getDriver());
			// Creating a URL to connect
			url = "jdbc:odbc:" + dbName;
			// Credentials are passed only when a user is configured; the password may then be
			// null.
			if (dbUser != null)
				setConnection(DriverManager.getConnection(url, dbUser, dbPassword));
			else
				setConnection(DriverManager.getConnection(url));
			getDBHelper().makeStatement(null); // set statement and dispose is
		} catch (SQLException e) {
			Log4.debug(String.format("ErrorCode = %d", e.getErrorCode()));
			Log4.debug(String.format("SQLState = %s", e.getSQLState()));

			// Records the data source name, a fixed SQLState and the connection number as the
			// vendor code on the driver's exception.
			e.setNextException(new SQLException(dbName, "28000", num));

			throw new SQLException("Fail to connect", e);
		} catch (Exception e) {

			// Non-SQL failures are rethrown with their message, but the original exception is not
			// chained.
			throw new Exception("Error connecting to ODBC. Contact your administrator: " + e.getMessage());
		}
	}

	@Override
	protected String getSQLforChekTable(String tableName) {
		return "SELECT * FROM " + tableName;
	}

	@Override
	public String getDriver() {
		return "sun.jdbc.odbc.JdbcOdbcDriver";
	}

}
