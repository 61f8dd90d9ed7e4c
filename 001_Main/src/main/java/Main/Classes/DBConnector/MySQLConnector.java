/*
 * Connects to a MySQL server over JDBC using keys read from a named configuration section, and
 * creates and seeds any described table that the schema lacks. getInstance builds a fresh
 * connector, clears its protection flag, starts it and records it in a static list. Connect
 * refuses its first configuration pass while that flag is still set, so a usable connector has to
 * come from getInstance. The first Connect caches the URL and driver properties, and later calls
 * reuse them. recreateTables probes INFORMATION_SCHEMA for each table and runs createTable then
 * fillTable when the table is absent.
 */
package Main.Classes.DBConnector;

import Main.Interfaces.iDBConnector;
import Main.Interfaces.iFieldDescr;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iTableDescr;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

public class MySQLConnector extends CommonConnector implements iDBConnector {
	private static final Logger Log4 = Logger.getLogger(MySQLConnector.class);

	/**
	 * Charset and collation read on the first configuration pass; a charset clause is emitted only
	 * when both are non-null.
	 */
	private String character = null;
	private String collate = null;
	/**
	 * JDBC properties built once; while this and the URL are null, Connect reads its
	 * configuration.
	 */
	private Properties settings = null;

	@Override
	public void Start(iPluginHolder ph) throws Exception {
		super.Start(ph);
	}

	/**
	 * Start variant that logs failures instead of throwing, which lets getInstance return a
	 * connector even when starting fails.
	 */
	public void StartReal(iPluginHolder ph) {
		try {
			super.Start(ph);
		} catch (Exception e1) {
			Log4.error("Could not start Connector", e1);
		}
	}

	@Override
	protected iDBConnector.DBHelper createDbHelper() {
		return new iDBConnector.DBHelper() {

			@Override
			public Connection decorateConnection(Connection con) {
				return con; // no need for mysql
			}
		};
	}

	@Override
	public void Stop() {
		// The list is static, so stopping any one connector stops and forgets every connector that
		// getInstance registered.
		if (instanceList.size() < 1)
			return;
	
		for (MySQLConnector c : instanceList) {
			c.StopReal();
		}
		instanceList.clear();
	}
	
	public void StopReal()
	{
		// A failure while clearing the helper is only logged, and the base Stop still runs.
		try {
		iDBConnector.DBHelper dbh = getDBHelper();
		if (dbh != null)
			dbh.clear();
		} catch(SQLException e) {
			Log4.error("Stop MySQL connector", e);
		}
		super.Stop();
	}

	@Override
	public String getType() {
		return "MySQL";
	}

	@Override
	public int getPriority() {
		return 9;
	}

	@Override
	public String getShortName() {
		return "MySQL DB Connector";
	}

	/**
	 * Stays true for connectors not created by getInstance, and makes Connect throw on its first
	 * configuration pass.
	 */
	boolean notInstantinationProtection = true;
	
	String driver = "com.mysql.jdbc.Driver";

	@Override
	public void Connect(String databaseName) throws Exception {
		Connect(databaseName, 0);
	}

	@Override
	public void recreateTables(iTableDescr[] tablelist) throws SQLException {
		for (int tableIndex=0; tableIndex<tablelist.length; tableIndex++) {
			String tableName = tablelist[tableIndex].getName();
			// Described queries are skipped because they have no table to create.
			if (tablelist[tableIndex].isAQuery()) continue;
				
            try {
                // When Connect recorded no database name, the connection's current catalog is used
                // as the schema to search.
                if (hddDBName == null) {
                    hddDBName = getDBHelper().getConnection().getCatalog();
                    }
                String req = "SELECT * FROM INFORMATION_SCHEMA.TABLES "+
                             " WHERE TABLE_SCHEMA = '" + hddDBName + "' AND table_name LIKE '" + tableName + "'";
                Statement stmt = getDBHelper().makeStatement(null);
                stmt.setMaxRows(1);
                // An empty result is turned into an SQLException, so a missing table and a failing
                // probe both take the create path below.
                if (!stmt.executeQuery(req).next())
                	throw new SQLException();
                stmt.setMaxRows(0); // any number of rows (default)
            } catch (SQLException e) {
                getDBHelper().closeStatement(); // drops the probe's row limit
                Log4.info("Table "+tableName+" not found. Creating new one.", e);
                // An exception from createTable or fillTable leaves the loop, and the tables after
                // this one are not checked.
                createTable(tableName, tablelist[tableIndex]);
                fillTable (tableName, tablelist[tableIndex]);
                }
			}
		}
	
	@Override
	public void createTable (String tableName, iTableDescr tableDescr) throws SQLException 
	{
		// Builds one CREATE statement. For field strings "a INT" and "b VARCHAR(20)", with both
		// fields as keys, it yields "CREATE TABLE t(a INT, b VARCHAR(20), PRIMARY KEY ( a, b))".
		String req = "CREATE TABLE " + tableName + "(";
		iFieldDescr[] m_tableField = tableDescr.getFields();
		// Primary key
		String pk = "";
		// Create fields	
		for(int j = 0; j < m_tableField.length; j++)
		{
			String fieldStr = m_tableField[j].getFieldCreationStr("MYSQL");
			req += fieldStr;
			
			if (m_tableField[j].isPrimaryKey()) {
				if (m_tableField[j].getLength()>=255) {
					// long key fields are indexed by their first 255 characters
					pk += ", (" + m_tableField[j].getName() + "(255))";
					}
				else
					pk += ", " + m_tableField[j].getName();
				} 
			
			// With both charset and collation configured, a column whose type (the text after its
			// name) holds CHAR or TEXT gets the charset, e.g. "b VARCHAR(20)" or "c MEDIUMTEXT".
			if (character!=null && collate!=null) {
				// Skipping the leading name keeps letters in the column name itself from
				// triggering the charset clause; this relies on the creation string starting with
				// the name.
				String ch = fieldStr.substring(m_tableField[j].getName().length());
				if (ch.contains("CHAR") || ch.contains("TEXT")) {
					req += " CHARACTER SET "+character;
					}
				}
			
			if (j != m_tableField.length - 1) req += ", ";
		}
		
		if (pk.length() > 0) {
			// substring(1) drops the comma that leads the first key entry.
			req += ", PRIMARY KEY (" + pk.substring(1) + ")";
			}
		
		if (character!=null && collate!=null) {
			req += ") DEFAULT CHARACTER SET "+character+" COLLATE "+collate;
			}
		else
			req += ")";
			
		if (Log4.isDebugEnabled()) Log4.debug("table creation query: " + req);
		
		getDBHelper().execute(req);
		
		// Create indices in the table
		String[] indexFields = tableDescr.getIndexFields();
		// A null index list means no indexes; the table is still created.
		if (indexFields == null)
			return;
		
		try {
			// Indexes are named id0, id1, … by position. The first failure is logged and stops the
			// remaining indexes, but createTable still returns normally.
			for (int j=0; j<indexFields.length; j++) {
				req = String.format("CREATE INDEX id%d ON %s (%s)", j, tableName,
						indexFields[j]);
				if (Log4.isDebugEnabled()) Log4.debug("index creation query: " + req);
				
				getDBHelper().execute(req);
				}
		} catch (Exception e)
		{
			Log4.error("Could not create Index", e);
		}
	}
	
	/** Fills the table with the rows given by the table description, in a single insert.
	 * @throws SQLException 
	*/
	@Override
	protected void fillTable (String tableName, iTableDescr tableDescr) throws SQLException
	{
		// Each data string is a ready-made value list that is inserted verbatim. Fields a, b with
		// data {"1, 'x'", "2, 'y'"} give "INSERT INTO t (a, b) values (1, 'x'), (2, 'y')".
		String[] dataArray = tableDescr.getData();
		// table has no data
		if (dataArray == null)
			return;
		
		String exec = "INSERT INTO " + tableName + " (";
		// Holds the last index, so a separator goes only between entries.
		int fMax = tableDescr.getFields().length - 1;
		for (int i=0; i<=fMax; i++) {
			iFieldDescr fd = tableDescr.getFields()[i];
			exec += fd.getName();
			if (i<fMax) exec += ", ";
			}
		exec += ") values ";

		fMax = dataArray.length - 1;
		for (int i=0; i<=fMax; i++) {
			String str = dataArray[i];
			exec += "(" + str + ")";
			if (i<fMax) exec += ", ";
			}
		
		if (Log4.isDebugEnabled()) Log4.debug("Fill " + tableName + ": " + exec);
		
		getDBHelper().execute(exec);
	}
	
	/**
	 * Shared by all MySQL connectors; only getInstance adds to it, and Stop empties it.
	 */
	static ArrayList<MySQLConnector> instanceList = new ArrayList<MySQLConnector>();
	
	@Override
	public iDBConnector getInstance() {
		// The new connector starts with this connector's plugin holder. It is registered and
		// returned even if starting failed.
		MySQLConnector res = new MySQLConnector();
		res.notInstantinationProtection = false;
		res.StartReal(pluginHolder);

		instanceList.add(res);		
		return res;
	}

	@Override
	public String unEscape(String sql) {
		// Every double quote becomes a single quote.
		return sql.replace('"', '\'');
	}

	@Override
	public String getFullSQLDate() {
		return getFullSQLDate(new Date());
	}

	@Override
	public String getFullSQLDate(Date what) {
		// A new formatter is made on each call, because SimpleDateFormat keeps state and is not
		// thread-safe.
		SimpleDateFormat MySQLDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return MySQLDateTimeFormat.format(what);
	}

	@Override
	public boolean checkDBConnection()
	{
		try{
			// isValid takes its timeout in seconds
			if (getDBHelper().getConnection() == null ||
			   	getDBHelper().getConnection().isClosed() ||
				getDBHelper().getConnection().isReadOnly() ||
				!getDBHelper().getConnection().isValid(60))
			{
				return false;
			}
		} catch (Exception e1) {
			Log4.error("Error when check database connection", e1);
			return false;
		}
		
		return true;
	}
	/**
	 * The configured database name, or else the section name. The table probe and
	 * getSQLforChekTable filter on it.
	 */
	private String hddDBName = null;
	
	@Override
	public void Connect(String databaseName, int num)
	throws Exception
	{
		String snum;
		// Connection number 0 reads keys such as "dbname", while 2 reads "dbname2".
		if (num==0) {
			snum = "";
		} else {
			snum = Integer.toString(num);
		}		
		
		try {		
			// Configuration is read only once per connector. Later calls reuse the cached URL and
			// properties, so their num only affects the chained error below.
			if (url == null && settings == null) {				
				if (true == notInstantinationProtection)
					throw new Exception("Development problem: need to instantinate MySQLConnector instead of using one, taken from PluginHolder.");
				
				character = getParam().getKeyValue(databaseName, "character"+snum, null);
				collate = getParam().getKeyValue(databaseName, "collate"+snum, null);
	
				hddDBName = getParam().getKeyValue(databaseName, "dbname"+snum, "");
				String port = getParam().getKeyValue(databaseName, "dbport"+snum, "3306");
				if (hddDBName==null || hddDBName.length()==0)
					hddDBName = databaseName;
				String dbAddr = getParam().getKeyValue(databaseName, "dbaddress"+snum, "localhost");
				user = getParam().getKeyValue(databaseName, "user"+snum, "root");				
				password = getParam().getKeyValue(databaseName, "password"+snum, "");
				
				if (Log4.isInfoEnabled())
					Log4.info("Using MySQL connector for data base ["+hddDBName+"]");
					
				// initialising driver
				Class.forName(driver).newInstance();
	
				// making URL to connect
				url = "jdbc:mysql://" + dbAddr + ":" + port + "/" + hddDBName;	
				Log4.debug("Database URL: " + url);
				
				settings = new Properties();
				// An empty user or password is left out of the properties rather than sent as an
				// empty value.
				if (user != null && user.length() > 0)
							settings.put("user", user);
				if (password != null && password.length() > 0)
							settings.put("password", password);
				}
			// A new connection is opened on every call, including after the first.
			setConnection(DriverManager.getConnection(url, settings));
			getDBHelper().makeStatement(null); // set statement and dispose is
		} catch (java.lang.ClassNotFoundException e1) {
			Log4.error("System Error when loading "+getShortName()+"- not all required program classes are presented", e1);
			throw new Exception("Cannot load "+getShortName()+" (no libraries?)");
		} catch (SQLException e2)
		{
			Log4.debug(String.format("ErrorCode = %d", e2.getErrorCode() ));
			Log4.debug(String.format("SQLState = %s", e2.getSQLState() ));
			
			// Attaches the database name as the reason, a fixed SQLState and the connection number
			// as the vendor code, then wraps everything in a new exception.
			e2.setNextException(new SQLException(hddDBName, "28000", num));
			
			throw new SQLException("Fail to connect", e2);
		} catch (Exception e3) {
			// Other failures, including the protection exception, are logged and replaced by a
			// generic exception without the original message.
			Log4.error("System failure wile loading "+getShortName(), e3);
			throw new Exception("Cannot connect "+getShortName());
		}
	
		return;
	}
	
	@Override
	public String getDriver() {
		return driver;
		}

	@Override
	protected String getSQLforChekTable(String tableName) {
		return "SELECT * FROM INFORMATION_SCHEMA.TABLES  WHERE TABLE_SCHEMA = '" + hddDBName + "' AND table_name LIKE '" + tableName + "'";
	}
	
}
