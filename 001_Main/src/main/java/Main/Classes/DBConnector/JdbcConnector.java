/*
 * Generic connector that reads the JDBC driver class and URL from parameters and connects through
 * DriverManager, without rewriting any SQL. Connect needs both the driver and databaseurl keys,
 * suffixed by the connection number when it is not zero, and throws before any connection attempt
 * when either is missing. getInstance returns a started new connector, or null when starting
 * fails.
 */
package Main.Classes.DBConnector;

import Main.Interfaces.iDBConnector;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Locale;

import org.apache.log4j.Logger;

public class JdbcConnector extends CommonConnector
{
	private Logger log = Logger.getLogger(getClass());

	/**
	 * Driver class name from the parameters; null until Connect reads it.
	 */
	private String driver;
	
	@Override
    public String getType()
	{
		return "JDBC";
	}

	@Override
	protected DBHelper createDbHelper()
	{
		return new DBHelper()
		{
			@Override
			public Connection decorateConnection(Connection con)
			{return con;}
		};
	}
	
    @Override
	public void Connect(String databaseName, int num) throws Exception
	{
        String snum = num == 0 ? "" : Integer.toString(num);

		driver = getParam().getKeyValue(databaseName, "driver" + snum, null);
		
		// These checks run outside the try, so the caller gets the plain "No driver parameter" or
		// "No url parameter" message.
		if (driver == null) throw new Exception("No driver parameter");
		
		url = getParam().getKeyValue(databaseName, "databaseurl" + snum, null);
		if (url == null) throw new Exception("No url parameter");
		
		// User and password are trimmed when present; a missing value reaches getConnection as
		// null.
		String user     = getParam().getKeyValue(databaseName, "user" + snum, null); //$NON-NLS-1$
		if (user != null)
			user = user.trim();
		
		String password = getParam().getKeyValue(databaseName, "password" + snum, null); //$NON-NLS-1$
		if (password != null)
			password = password.trim();
		
		log.info("Using Jdbc data base");
		
		try
		{
			// Changes the default locale of the whole JVM before the driver is loaded.
			Locale.setDefault(Locale.ENGLISH);

			Class.forName(driver).newInstance();
			log.debug("Driver: " + driver);
			log.debug("Database URL: " + url);


			setConnection(DriverManager.getConnection(url, user, password));
			getDBHelper().makeStatement(null);
		}
		catch (ClassNotFoundException e)
		{
			log.error("System Error when loading " + getShortName()
					+ "- not all required program classes are presented", e);
			throw new Exception("Cannot load " + getShortName() + " (no libraries?)");
		}
		catch (Exception e)
		{
			log.error("System failure wile loading " + getShortName(), e);
			throw new Exception("Cannot connect " + getShortName());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see Main.Interfaces.iDBConnector#getInstance()
	 */
	@Override
	public iDBConnector getInstance()
	{
		JdbcConnector res = new JdbcConnector();

		try
		{
			res.Start(pluginHolder);
			return res;
		}
		catch (Exception e)
		{
			log.error("Could not start connector", e);
		}
		// Unlike the other connectors here, a failed start yields null instead of the unstarted
		// instance.
		return null;
	}

	@Override
    public String getShortName()
	{
		return "JdbcConnector";
	}
	
	@Override
	public String getDriver()
	{
		return driver;
	}
	
	@Override
	protected String getSQLforChekTable(String tableName)
    {
        return "select * from " + tableName;
    }

}
