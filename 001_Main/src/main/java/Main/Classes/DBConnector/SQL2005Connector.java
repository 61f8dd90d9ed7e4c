/*
 * Connects to SQL Server through the Microsoft JDBC driver named by getDriver, and creates and
 * seeds tables from iTableDescr descriptions using MSSQL field syntax. Connect reads the address,
 * database name and credentials for the suffixed parameter keys and places all of them into the
 * JDBC URL. fillTable issues one INSERT per data row. The helper passes connections through
 * unchanged.
 */
package Main.Classes.DBConnector;

import Main.Interfaces.iDBConnector;
import Main.Interfaces.iFieldDescr;
import Main.Interfaces.iTableDescr;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class SQL2005Connector extends CommonConnector implements iDBConnector {
	private static final Logger Log4 = Logger.getLogger(SQL2005Connector.class);
	
	@Override
	public int getPriority() {
		return 9;
	}

	@Override
	public String getShortName() {
		return "MS SQL 2005 Database connector";
	}

	@Override
	public String getType() {
		return "MsSQL2005"; 
	}
	
    @Override
    public void Connect(String databaseName, int num) throws Exception {
    	// num 0 reads keys such as "dbname"; num 3 reads "dbname3".
    	String snum = (num == 0?"":Integer.toString(num));
        try {
        	try {
        		String host = getParam().getKeyValue(databaseName, "dbaddress"+snum, (String)null);    	

        		if (host == null || host.length() == 0)
        		    throw new Exception( String.format( "parameter %s (database server address) cannot be empty", "dbaddress" ) );
        		
        		String dbName = getParam().getKeyValue(databaseName, "dbname"+snum, (String)null);
                
                if (dbName == null || dbName.length() == 0)
                    throw new Exception( String.format( "parameter %s (database name) cannot be empty", "dbname" ) );

                String dbUser = getParam().getKeyValue(databaseName, "user"+snum, (String)null);
                
                if (dbUser == null || dbUser.length() == 0) {
                    Log4.warn( String.format( "database user name is not set (see parameter %s)", "user" ) );
                    dbUser = "";
                }
        		
        		String dbPassword = getParam().getKeyValue(databaseName, "password"+snum, (String)null);
        		if (dbPassword == null || dbPassword.length() == 0) {
        		    Log4.warn( String.format( "database user password is not set (see parameter %s)", "password" ) );
        		    dbPassword = "";
        		}
                Class.forName(getDriver());
                url = String.format("jdbc:sqlserver://%s;databaseName=%s;user=%s;password=%s;", host, dbName, dbUser, dbPassword);
                setConnection( DriverManager.getConnection(url) );
                getDBHelper().makeStatement(null); 
        	}
        	catch(Exception e) {
        		// Every failure, including an empty required parameter, is rethrown with only the
        		// cause's toString text in the message.
        		throw new Exception("Error connecting to SQL 2005. Contact your administrator: " + e.toString());
        	}
        }
        finally {
        }
    }

    @Override
    public void createTable(String tableName, iTableDescr tableDescr) throws SQLException {
        String req = "CREATE TABLE ";
        req += tableName;
        req += "(";
        iFieldDescr[] m_tableField = tableDescr.getFields();
        String pk = "";
        for (int j = 0; j < m_tableField.length; j++) {
        	// Field definitions are requested in their "MSSQL" form.
        	req += m_tableField[j].getFieldCreationStr("MSSQL");
        	if(m_tableField[j].isPrimaryKey()) 
        		pk += ", " + m_tableField[j].getName();
            if (j != m_tableField.length-1) req += ", ";
        }
        if(pk.length() > 0)
        	req += ", PRIMARY KEY (" + pk.substring(1) + ")"; 
        req += ")";
		System.out.println(req);
		getDBHelper().execute(req);
        String[] indexFields = tableDescr.getIndexFields();
        // A null index list ends the method once the table itself has been created.
        if(indexFields==null) return;		
        for(int j = 0; j < indexFields.length; j++) {
        	// Indexes are named id0, id1, ... by position, without the table name.
        	req = String.format("CREATE INDEX id%d ON %s (%s)", j, tableName, indexFields[j]);
    		System.out.println(req);
    		getDBHelper().execute(req);
        }
    }

    /** Fill table with predefined default data */
    @Override
    protected void fillTable(String tableName, iTableDescr tableDescr) throws SQLException {
    	String [] dataArray = tableDescr.getData();
    	if(dataArray == null) return;
        // Each data row becomes its own INSERT with the full column list in getFields order. Rows
        // run in order, and an SQLException stops the remaining rows.
        for (int i = 0, eMax =dataArray.length -1; i <= eMax; i++) {
        	String exec = "INSERT INTO " + tableName + " (";
        	int fMax = tableDescr.getFields().length - 1;
            for (int j = 0; j <= fMax; j++) {
            	iFieldDescr fd = tableDescr.getFields()[j];
            	exec += fd.getName();
                if (j < fMax) exec += ", ";
            }
			exec += ") VALUES ";
        	String str = dataArray[i];
        	exec += "(" + str + ")";
        	System.out.println(exec);
    		getDBHelper().execute(exec);
        }
    }

	@Override
    public iDBConnector getInstance() {
    	SQL2005Connector ret = new SQL2005Connector();
    	try {
			ret.Start(pluginHolder);
		} catch (Exception e) {
			Log4.error("Could not start Connector", e);
		}
    	return ret;
    }
	
	@Override
	protected DBHelper createDbHelper() {
		return new DBHelper() {
			@Override
			public Connection decorateConnection(Connection con) {
				return con; 
			}
		};
	}

	@Override
	public String unEscape(String sql) {
		return sql.replace('"', '\'');
	}

	@Override
	public String getFullSQLDate() {
		return getFullSQLDate(new Date());
	}

	@Override
	public String getFullSQLDate(Date what) {
		SimpleDateFormat f;
		// The pattern puts no separators between year, month and day, followed by 24-hour time.
		f = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		return f.format(what);
	}

	@Override
	public boolean checkDBConnection() {
	    return true;
	}

	@Override
	public void Connect(String databaseName) throws Exception {
        Connect(databaseName, 0);
    }

	@Override
	public String getDriver() {
		// The same class name is loaded by Connect before the connection is opened.
		return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	}

	@Override
	protected String getSQLforChekTable(String tableName) {
        return "SELECT * FROM " + tableName;
	}
}
