/*
 * Connects the application to an Apache Derby database, either through the network client driver
 * or the embedded driver, and builds tables from table descriptions. A usable connector comes from
 * getInstance, which clears the instantiation guard and starts the new object. Connect then reads
 * per-database parameters, builds the JDBC URL and hands the connection to the helper supplied by
 * CommonConnector. recreateTables probes each described table. It checks the columns of a table
 * that answers and creates and fills one that does not. Stop releases the helper first and then
 * asks the Derby system to shut down.
 */
package Main.Classes.DBConnector;

import Main.Classes.Util.DiskTools;
import Main.Interfaces.iDBConnector;
import Main.Interfaces.iFieldDescr;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iTableDescr;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class DerbyConnector extends CommonConnector implements iDBConnector
{
	private final static Logger Log4 = Logger.getLogger(DerbyConnector.class);
	/**
	 * Parameter key, suffixed by the connection number, that chooses the client driver (default
	 * true) or the embedded driver.
	 */
	private final static String USEDERBYSERVER = "useDerbyServer";
	
	private String character = null;
	private String collate = null;
	
	
    @Override
	protected DBHelper createDbHelper() {
        // The helper returns the connection unwrapped, so SQL reaches Derby exactly as callers
        // write it.
        return new DBHelper() {
            @Override
            public Connection decorateConnection(Connection con) {
                return con;
            }
        };
    }

    @Override
	public void Start(iPluginHolder ph) throws Exception
	{
		super.Start(ph);
	}

	/**
	 * The helper is cleared before the Derby shutdown so its statement and connection are released
	 * first; it is null when the connector was never started.
	 */
	@Override
    public void Stop()
	{
		try
		{
		    DBHelper dbh = getDBHelper();
		    if (dbh != null)
		        dbh.clear();
		}
		catch (SQLException e)
		{
			Log4.error("Error when stop Derby Connector", e);
		}
		// Derby signals a successful system shutdown by throwing an SQLException with state XJ015,
		// so no exception or any other state counts as an abnormal shutdown.
		boolean gotSQLExc = false;
		try
		{
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		}
		catch (SQLException se)
		{
			String state = se.getSQLState();
			if (state != null && state.equals("XJ015"))
				gotSQLExc = true;
		}
		if (!gotSQLExc)
		{
			Log4.warn("Derby database did not shut down normally");
		}
		else
		{
			Log4.info("Derby database shut down normally");
		}
		
		// CommonConnector's stop runs last, after the database is already down.
		super.Stop();
	}


	@Override
    public String getType()
	{
		return "Derby";
	}

	@Override
    public int getPriority()
	{
		return 9;
	}

	@Override
    public String getShortName()
	{
		return "Derby SQL DB Connector";
	}

	/**
	 * True on any directly constructed instance; Connect throws while it is set, and only
	 * getInstance clears it.
	 */
	boolean notInstantinationProtection = true;
	/**
	 * Class name chosen by Connect, client or embedded; it stays null until then.
	 */
	String driver;

	/*
	 * (non-Javadoc)
	 * @see Main.Interfaces.iDBConnector#Connect(java.lang.String)
	 */
	@Override
    public void Connect(String databaseName) throws Exception
	{
		// Number 0 means the parameter keys are read without a numeric suffix.
		Connect(databaseName, 0);
	}

	
	/**
	 * Check all table and recreate If needed
	 * @param tablelist
	 * @throws SQLException
	 */
	@Override
    public void recreateTables(iTableDescr[] tablelist) throws SQLException
	{
		// Entries that are queries are skipped. Any SQLException raised inside the try block is
		// handled as a missing table.
		for (int tableIndex = 0; tableIndex < tablelist.length; tableIndex++)
		{
			String tableName = tablelist[tableIndex].getName();
			if (tablelist[tableIndex].isAQuery())
				continue;
			try // check if table already existing
			{
				// checking
				String req = "SELECT * FROM " + tableName;
				Statement stmt = getDBHelper().makeStatement(null);
				// Limits the probe to one row; resetting to 0 restores unlimited rows so later
				// queries are not cut short.
				stmt.setMaxRows(1);
				ResultSet rs = stmt.executeQuery(req);
				stmt.setMaxRows(0);
				
				// The columns found in the probe's result are passed to checkColoumns together
				// with the description.
				checkColoumns(getExistingFields(rs), tablelist[tableIndex]);				
			}
			catch (SQLException e) // table not found. need to create one.
			{
				getDBHelper().closeStatement(); // drops the probe's row limit
				String msg = e.getMessage();
				String Error = "Table " + tableName + " not found. "
						+ (msg == null ? "" : msg + ". ") + "Creating new one.";

				// quick display
				Log4.error(Error);
				
				// The table is created before filling because the INSERT needs it to exist.
				createTable(tableName, tablelist[tableIndex]);
				
				fillTable(tableName, tablelist[tableIndex]);
			}
		}
	}
	
	/**
	 * Create table
	 *
	 * @param tableName  - name of table
	 * @param tableDescr - table description
	 * @throws SQLException
	 */
	@Override
    public void createTable(String tableName, iTableDescr tableDescr) throws SQLException
	{
		// Each primary-key name is added with a leading ", " and substring(1) drops only the first
		// comma, so keys ID and NAME give ", PRIMARY KEY ( ID, NAME)".
		String req = "CREATE TABLE " + tableName + "(";
		iFieldDescr[] m_tableField = tableDescr.getFields();
		String pk = "";
		for (int j = 0; j < m_tableField.length; j++)
		{
			req += m_tableField[j].getFieldCreationStr(getType());
			if (m_tableField[j].isPrimaryKey())
				pk+=  ", " + m_tableField[j].getName();
			
			if (j != m_tableField.length - 1) req += ", ";
		}
		if (pk.length() > 0)
			req += ", PRIMARY KEY (" + pk.substring(1) + ")";
		
		// Derby has no CHARACTER SET or COLLATE clause in CREATE TABLE.
		req += ")";
		
		System.out.println(req);
		getDBHelper().execute(req);	
	}

	
	@Override
	protected void fillTable(String tableName, iTableDescr tableDescr) throws SQLException
	{
		// A null data array means no rows are inserted.
		String[] dataArray = tableDescr.getData();
		if (dataArray == null)
			return;
		
		String exec = "INSERT INTO " + tableName + " (";
		int i; // loop index
		// fMax holds the index of the last field, so the i < fMax test leaves the final name
		// without a trailing comma.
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
		// Each data string is inserted verbatim as one parenthesised value list, so two rows build
		// a single statement ending "values (r0), (r1)".
		for (i = 0; i <= fMax; i++)
		{
			String value = dataArray[i];
			exec += "(" + value + ")";
			if (i < fMax) exec += ", ";
		}
		System.out.println(exec);
		getDBHelper().execute(exec);
	}

	/*
	 * For tricky Instantiation protection.
	 */
	@Override
    public iDBConnector getInstance()
	{
		// A start failure is only logged, and the unstarted instance is still returned.
		DerbyConnector res = new DerbyConnector();
		res.notInstantinationProtection = false;
		try
		{
			res.Start(pluginHolder);
		}
		catch (Exception e)
		{
			Log4.error("Could not start Connector", e);
		}
		return res;
	}


	@Override
    public String unEscape(String sql)
	{
		// Replaces every double quote with a single quote, so "abc" becomes 'abc'.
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
		// A new formatter is made on each call, giving a 24-hour timestamp in the default time
		// zone.
		SimpleDateFormat dfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dfmt.format(what);
	}
	
	/* (non-Javadoc)
	 * @see Main.Interfaces.iDBConnector#checkDBConnection()
	 */
	@Override
    public boolean checkDBConnection()
	{
		return true;//for Derby no check needed
	}


    @Override
	public void Connect(String databaseName, int num) throws Exception
	{

        // Number 2 reads keys such as "dbname2" and "user2", while 0 reads "dbname" and "user".
        String snum = num == 0 ? "" : Integer.toString(num);	
		if (true == this.notInstantinationProtection) throw new Exception(
				"Development problem: need to instantinate DerbyConnector " //$NON-NLS-1$
						+ "instead of using one, taken from PluginHolder."); //$NON-NLS-1$
		// A missing parameter selects the network client driver.
		boolean useDerbyServer = getParam().getKeyBoolValue(databaseName, USEDERBYSERVER + snum, true);
		
		character = getParam().getKeyValue(databaseName, "character" + snum, null);
		collate = getParam().getKeyValue(databaseName, "collate" + snum, null);		
		
		String hddDBName = getParam().getKeyValue(databaseName, "dbname" + snum, ""); //$NON-NLS-1$ //$NON-NLS-2$
		// An empty or missing dbname falls back to the logical database name.
		if(hddDBName == null || hddDBName.length() == 0) hddDBName = databaseName;
		
		Log4.info("Using Apache Derby data base"); //$NON-NLS-1$
		
		if (useDerbyServer)
		{
			driver = "org.apache.derby.jdbc.ClientDriver";			
			
			String port = getParam().getKeyValue(databaseName, "dbport" + snum, "1527"); //$NON-NLS-1$ //$NON-NLS-2$
			
			if(hddDBName == null || hddDBName.length() == 0) hddDBName = databaseName;
			
			String dbAddr = getParam()
					.getKeyValue(databaseName, "dbaddress" + snum, "localhost");
			
			String user = getParam().getKeyValue(databaseName, "user" + snum, "app"); //$NON-NLS-1$ //$NON-NLS-2$
			
			String password = getParam().getKeyValue(databaseName, "password" + snum, "app"); //$NON-NLS-1$ //$NON-NLS-2$
			
			url = "jdbc:derby://" + dbAddr + ":" + port + "/" + hddDBName + ";user=" + user + ";password=" + password + ";create=true";
		}
		else
		{
			driver = "org.apache.derby.jdbc.EmbeddedDriver";// Embedded
			// Driver
			
			hddDBName = DiskTools.checkEnvInString(hddDBName);
			
			// The embedded URL names the database directly after passing the name through
			// DiskTools.checkEnvInString.
			url = "jdbc:derby:" + hddDBName + ";create=true";
		}
		try
		{
			// a new instance registers the driver again after a shutdown deregistered it
			Class.forName(driver).getDeclaredConstructor().newInstance();
			// password is masked in the log
			Log4.debug("Database URL: " + url.replaceAll(";password=[^;]*", ";password=***")); //$NON-NLS-1$
			// Statement creation sits inside the try, so a failure there is also reported as
			// "Cannot connect".
			setConnection(DriverManager.getConnection(url));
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
        // Before Connect sets the field, the client driver name is reported.
        return driver != null ? driver : "org.apache.derby.jdbc.ClientDriver";
	}

	@Override
	public String getUrl()
	{
		return url;
	}

    @Override
	protected String getSQLforChekTable(String tableName)
    {
        return "select * from " + tableName;
    }
}
