/*
 * Connects to an InterBase server through the InterClient driver. Its tables get a per-column
 * character set and collation, NOT NULL primary-key columns and numbered indexes. Connection
 * settings are read once into url and settings, and later Connect calls reuse them to open a fresh
 * connection. getInstance clears the instantiation guard and starts the object with the global
 * PluginHolder. recreateTables probes each table with a one-row query and creates and fills those
 * whose probe fails, and fillTable runs one INSERT per data row.
 */
package Main.Classes.DBConnector;

import Main.Classes.PluginHolder;
import Main.Interfaces.iDBConnector;
import Main.Interfaces.iFieldDescr;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iTableDescr;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

public class InterbaseConnector extends CommonConnector implements iDBConnector
{
	private final static Logger Log4 = Logger.getLogger(InterbaseConnector.class);
	
	private String character = null;
	private String collate = null;
	/**
	 * User and password properties passed to DriverManager; null until the first Connect reads the
	 * parameters.
	 */
	private Properties settings = null;
	
    @Override
	public void Start(iPluginHolder ph) throws Exception
	{
		super.Start(ph);
	}

	@Override
	protected iDBConnector.DBHelper createDbHelper()
	{
		return new DBHelper()
		{
			@Override
			public Connection decorateConnection(Connection con)
			{return con;}
		};
	}

	@Override
    public String getType()
	{
		return "Interbase";
	}

	@Override
    public int getPriority()
	{
		return 9;
	}

	@Override
    public String getShortName()
	{
		return "Interbase DB Connector";
	}

	/**
	 * True on any directly constructed instance; Connect checks it only while settings have not
	 * yet been read.
	 */
	boolean notInstantinationProtection = true;
	String driver = "interbase.interclient.Driver";//$NON-NLS-1$
	/**
	 * Database name resolved by the first Connect, falling back to the logical database name.
	 */
	private String hddDBName = null;

	/*
	 * (non-Javadoc)
	 * @see Main.Interfaces.iDBConnector#Connect(java.lang.String)
	 */
	@Override
    public void Connect(String databaseName) throws Exception
	{
		// Number 0 selects parameter keys without a numeric suffix.
		Connect(databaseName, 0);
	}

	@Override
    public void recreateTables(iTableDescr[] tablelist) throws SQLException
	{
		for (int tableIndex = 0; tableIndex < tablelist.length; tableIndex++)
		{
			String tableName = tablelist[tableIndex].getName();
			if (tablelist[tableIndex].isAQuery()) continue;
			try // check if table already existing
			{
				// checking
				String req = "SELECT * FROM " + tableName;
				Statement stmt = getDBHelper().makeStatement(null);
				stmt.setMaxRows(1);
				// Columns are not compared here; the table counts as existing when the query and
				// the first fetch succeed.
				stmt.executeQuery(req).next();
				stmt.setMaxRows(0);
			}
			catch (SQLException e) // table not found. need to create one.
			{
				getDBHelper().closeStatement(); // drops the probe's row limit
				String msg = e.getMessage();
				String Error = "Table " + tableName + " not found. "
						+ (msg == null ? "" : msg + ". ") + "Creating new one.";
				
				// quick display
				Log4.info(Error);				
				
				createTable(tableName, tablelist[tableIndex]);
				fillTable(tableName, tablelist[tableIndex]);
			}
		}
	}
	
	/**
	 * Create table and its indexes
	 * @param tableName  - name of table
	 * @param tableDescr - table description
	 * @throws SQLException
	 */
	@Override
    public void createTable(String tableName, iTableDescr tableDescr) throws SQLException
	{
		String req = "CREATE TABLE " + tableName + "(";
		iFieldDescr[] m_tableField = tableDescr.getFields();
		String pk = "";
		for (int j = 0; j < m_tableField.length; j++)
		{
			// The creation string is taken to begin with the column name, so cutting that many
			// characters leaves the type text that the CHAR and TEXT tests examine.
			String fieldStr = m_tableField[j].getFieldCreationStr("Interbase");
			req += fieldStr;
			// Only the type after the column name counts, so a column named CHARGE is not text.
			String type = fieldStr.substring(m_tableField[j].getName().length());
			// Character set and collation are applied only when both parameters are set and the
			// column is textual. Primary key NAME VARCHAR(20) gives "NAME VARCHAR(20) CHARACTER
			// SET <c> NOT NULL COLLATE <k>".
			boolean useCharset = character != null && collate != null
					&& (type.contains("CHAR") || type.contains("TEXT"));
			if (useCharset) req += " CHARACTER SET " + character;
			if (m_tableField[j].isPrimaryKey())
			{
				// Primary key columns get NOT NULL appended to their definition, between the
				// character set and the collation.
				req += " NOT NULL";
				pk +=  ", " + m_tableField[j].getName();
			}
			if (useCharset) req += " COLLATE " + collate;
			if (j != m_tableField.length - 1) req += ", ";
		}
		
		// Names are collected with a leading ", " and substring(1) removes just the first comma,
		// giving for example "PRIMARY KEY ( A, B)".
		if (pk.length() > 0)
		{
			req += ", PRIMARY KEY (" + pk.substring(1) + ")";
		}
		
		// InterBase takes CHARACTER SET and COLLATE per column only (above).
		req += ")";
		
		System.out.println(req);
		getDBHelper().execute(req);
		
		// Indexes are created only after the table exists. Entry 0 on table T gives CREATE INDEX
		// Tid0 ON T (entry 0), and null means no indexes.
		String[] indexFields =  tableDescr.getIndexFields();
		
		if (indexFields == null) return;
				
		for(int j = 0; j < indexFields.length; j++)
		{
			req = String.format("CREATE INDEX %sid%d ON %s (%s)", tableName, j, tableName, indexFields[j]);
			
			System.out.println(req);
			getDBHelper().execute(req);	
		}
		
		
	}

	@Override
	protected void fillTable(String tableName, iTableDescr tableDescr) throws SQLException
	{
		// A null data array means nothing is inserted.
		String[] dataArray = tableDescr.getData();
		if (dataArray == null) return;
		
		String exec = "INSERT INTO " + tableName + " (";
		int i; // loop index
		int fMax = tableDescr.getFields().length - 1; // number of fields in
		// table
		for (i = 0; i <= fMax; i++)
		{

			iFieldDescr fd = tableDescr.getFields()[i];
			exec += fd.getName();
			if (i < fMax) exec += ", ";
		}
		exec += ") values ";
		fMax = dataArray.length - 1; // number of data rows
		// Each row gets its own INSERT executed at once, so a failure at row k comes after rows 0
		// to k-1 have already been executed.
		for (i = 0; i <= fMax; i++)
		{
			String value = dataArray[i];
			String row = exec + "(" + value + ")";
			System.out.println(row);
			getDBHelper().execute(row);
		}
	}

	/*
	 * For tricky Instantiation protection.
	 * @see Main.Interfaces.iDBConnector#getInstance()
	 */
	@Override
	public iDBConnector getInstance()
	{
		// Starts with the global PluginHolder rather than this connector's pluginHolder field; a
		// start failure is logged and the instance is still returned.
		InterbaseConnector res = new InterbaseConnector();
		res.notInstantinationProtection = false;
		
		try
		{
			res.Start(PluginHolder.getPluginHolder());
		}
		catch (Exception e)
		{
			Log4.error("Cannot start", e);
		}
		
		
		return res;
	}

	@Override
    public String unEscape(String sql)
	{
		// Every double quote becomes a single quote.
		return sql.replace('"', '\'');
	}

	@Override
    public String getFullSQLDate()
	{
		return getFullSQLDate(new Date());
	}

	@Override
    public String getFullSQLDate(Date what)
	{
		// A fresh formatter per call gives a 24-hour timestamp in the default time zone.
		SimpleDateFormat dfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dfmt.format(what);
	}
	/* (non-Javadoc)
	 * @see Main.Interfaces.iDBConnector#checkDBConnection()
	 */
	@Override
    public boolean checkDBConnection()
	{
		
		try {
            // A null, closed or read-only connection counts as unusable, and any exception during
            // the check is logged and reported as false.
            if ((getDBHelper().getConnection() == null) || getDBHelper().getConnection().isClosed()
							|| getDBHelper().getConnection().isReadOnly()) return false;
		}
		catch (Exception e) {
			Log4.error( "Error when check database connection", e);
			return false;
		}
		
		return true;
	}
	

    @Override
	public void Connect(String databaseName, int num) throws Exception
	{

        // Number 1 reads keys such as "dbname1", while 0 reads "dbname".
        String snum = num == 0 ? "" : Integer.toString(num);
				
		try
		{
			String user = "";
			String password = "";
			
			// connection settings are read only once; later calls reuse them
			if (url == null && settings == null)
			{
				// The guard is checked only on the first settings read, because later calls skip
				// this block.
				if (this.notInstantinationProtection) throw new Exception(
						"Development problem: need to instantinate InterbaseConnector " //$NON-NLS-1$
								+ "instead of using one, taken from PluginHolder."); //$NON-NLS-1$
				
				
				character = getParam().getKeyValue(databaseName, "character" + snum, null);
				collate = getParam().getKeyValue(databaseName, "collate" + snum, null);		
				
				
				hddDBName = getParam().getKeyValue(databaseName, "dbname" + snum, "");
				// Defaults are port 3050, address localhost, user root and an empty password.
				String port = getParam().getKeyValue(databaseName, "dbport" + snum, "3050"); //$NON-NLS-1$ //$NON-NLS-2$
							
				if(hddDBName == null || hddDBName.length() == 0) 
					hddDBName = databaseName;
						
				String dbAddr = getParam().getKeyValue(databaseName, "dbaddress" + snum, "localhost");
				
				
				user = getParam().getKeyValue(databaseName, "user" + snum, "root");
											
				password = getParam().getKeyValue(databaseName, "password" + snum, ""); //$NON-NLS-1$ //$NON-NLS-2$
				
							
				Log4.info("Using interbase database. "
						+ "Wait  connection"); //$NON-NLS-1$


			    Class.forName(driver).newInstance(); 

				url = "jdbc:interbase://" + dbAddr + ":" + port + "/" + hddDBName;
							
				Log4.debug("Database URL: " + url); //$NON-NLS-1$

				// Set username and password.		
				settings = new Properties();
				// An empty user or password is left out of the properties.
				if (user != null && user.length() >0)
					settings.put("user", user); //$NON-NLS-1$
				if (password != null && password.length() > 0)
					settings.put("password", password);  //$NON-NLS-1$
			}
			
			// Runs on every call, so a reconnect opens a new connection with the stored url and
			// settings.
			setConnection(DriverManager.getConnection(url, settings));
			getDBHelper().makeStatement(null);
		}
		catch (ClassNotFoundException e)
		{
			Log4.error("System Error when loading " + getShortName() + 
					"- not all required program classes are presented", e);
			throw new Exception("Cannot load " + getShortName() + //$NON-NLS-1$
					" (no libraries?)"); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			Log4.error("System failure wile loading " + getShortName(), e);
			throw new Exception("Cannot connect " + getShortName()); //$NON-NLS-1$
		}
		
	}

    @Override
	public String getDriver()
	{
		return driver;
	}

	@Override
	public String getUrl()
	{
		return url;
	}
	
    @Override
	protected String getSQLforChekTable(String tableName)
    {
        return "SELECT * FROM " + tableName;
    }
}
