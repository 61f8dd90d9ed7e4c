/*
 * Connects to an H2 database using settings read per database name and optional connection number,
 * and wraps each connection in H2Connection. Connect builds the URL from the configured name used
 * as a full path, or from a location under DiskTools.getPath(). It can append AUTO_SERVER and sets
 * some JVM-wide system properties. It then opens the connection through DriverManager and, at
 * debug level, logs driver and catalog details. This connector has no instantiation guard, so
 * getInstance simply creates and starts a new object.
 */
package Main.Classes.DBConnector;

import Main.Classes.Util.DiskTools;
import Main.Interfaces.iDBConnector;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class H2Connector extends CommonConnector
{
	Logger Log4 = Logger.getLogger(H2Connector.class);

	/**
	 * Both flags are read without the connection-number suffix, so all numbered connections of one
	 * database share them.
	 */
	public final String FULLDATABASEPATH = "usefullpath";
	public final String AUTOSERVER = "autoservermode";

	
	@Override
    public void Connect(String databaseName, int num) throws Exception
	{
		// Number 0 gives unsuffixed keys such as "dbname", and 3 gives "dbname3".
		String snum = num == 0 ? "" : Integer.toString(num);	
		String hddDBName = "";
		hddDBName = getParam().getKeyValue(databaseName, "dbname" + snum, "");
		if(hddDBName == null || hddDBName.length() == 0) hddDBName = databaseName;
		
		// user and password fall back to empty strings if not set
		user = getParam().getKeyValue(databaseName, "user" + snum, null);
		if (user == null || user.length() == 0)
		{
			Log4.warn(String.format("database user name is not set (see parameter %s)", "user"));
			user = "";
		}
		password = getParam().getKeyValue(databaseName, "password" + snum, null);
		if (password == null || password.length() == 0)
		{
			Log4.warn(String.format("database user password is not set (see parameter %s)", "password"));
			password = "";
		}
		
		// If true, hddDBName will be used as full databse path
		// if false, path to h2database will be taken from DiskTools 
		boolean useFullPath = false;
		useFullPath = getParam().getKeyBoolValue(databaseName, FULLDATABASEPATH, false);
		// flag allow to have harddrive data base created and
		// access to it from external program
		boolean useAutoServerMode = false; 
		useAutoServerMode = getParam().getKeyBoolValue(databaseName, AUTOSERVER, false);
				
		Log4.info("Using H2 data base"); //$NON-NLS-1$
		
		// Name "/data/app" with full path gives jdbc:h2:/data/app, and without it
		// jdbc:h2:<DiskTools.getPath()>/h2database/data/app; AUTO_SERVER=TRUE is added in either
		// branch when enabled.
		if (useFullPath)
		{
			url = "jdbc:h2:" + hddDBName;
			if (useAutoServerMode) url += ";AUTO_SERVER=TRUE";
		}		
		else
		{		
			url = "jdbc:h2:" + DiskTools.getPath() + "/h2database/" + hddDBName;
			Log4.info(DiskTools.getPath());	
			if (useAutoServerMode) url += ";AUTO_SERVER=TRUE";
		}		

		try
		{
			// A non-empty character value is set as JVM-wide system properties, which affects the
			// whole process, before the driver is loaded.
			String character = getParam().getKeyValue(databaseName, "character" + snum, null);
			if (character != null && character.length() != 0)
			{
				System.setProperty("file.encoding", character);
				System.setProperty("h2.pgClientEncoding", character);
			}
			Class.forName(getDriver());
			// Set after loading the driver but before the connection is opened.
			System.setProperty("h2.lobInDatabase", "true");
			
			if (Log4.isInfoEnabled())
				Log4.info("Connecting to database [" + url + "] "); 

			setConnection(DriverManager.getConnection(url, user, password));
			
			if (Log4.isInfoEnabled())
				Log4.info("Connection is established"); //$NON-NLS-1$
			
			getDBHelper().makeStatement(null);
			
			DatabaseMetaData dm = getDBHelper().getConnection().getMetaData();
			
			// Catalog names are read only when debug logging is enabled, and the result set is
			// closed after the loop.
			if (Log4.isDebugEnabled())
			{
				Log4.debug("Driver Information"); //$NON-NLS-1$
				Log4.debug("Driver Name: " + dm.getDriverName()); //$NON-NLS-1$
				Log4.debug("Driver Version: " + dm.getDriverVersion()); //$NON-NLS-1$
				
				Log4.debug("Database Information "); //$NON-NLS-1$
				Log4.debug("Database Name: " + dm.getDatabaseProductName()); //$NON-NLS-1$
				Log4.debug("Database Version: " + dm.getDatabaseProductVersion()); //$NON-NLS-1$
				
				Log4.debug("Avalilable Catalogs "); //$NON-NLS-1$
				ResultSet rs = dm.getCatalogs();
				while (rs.next())
				{
					Log4.debug("catalog: " + rs.getString(1)); //$NON-NLS-1$
				}
				rs.close();
				rs = null;
			}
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
	protected DBHelper createDbHelper()
	{
		return new DBHelper() 
		{
			@Override
			public Connection decorateConnection(Connection con) 
			{		
				// Each connection the helper receives is wrapped in H2Connection.
				return new H2Connection(con);
			}
		};
	}
	
	/*
	 * For circumvent Instantiation problem
	 */
	@Override
	public iDBConnector getInstance()
	{
		// A start failure is logged and the unstarted instance is returned.
		H2Connector res = new H2Connector();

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
	public String getType()
	{
		return "H2"; //$NON-NLS-1$
	}

	@Override
	public String getShortName()
	{
		return "H2Connector";
	}

	@Override
	protected String getSQLforChekTable(String tableName)
	{
		return "SELECT * FROM " + tableName;
	}
	
	@Override
	public String getDriver()
	{
		return "org.h2.Driver";
	}

	@Override
	public String getUrl()
	{
		return url;
	}
	
    /**
     * Connection wrapper whose makeValidRequest hands the SQL back unchanged, so H2 receives
     * requests as written.
     */
    private static class H2Connection extends AbstractRequestCorrectorConnection
    {
        public H2Connection(Connection conn)
        {
            super(conn);
        }

        @Override
        protected String makeValidRequest(String sql)
        {
            return sql;
        }
    }
}
