/*
 * Connects to Microsoft SQL Server through one of three JDBC drivers chosen by parameters, and
 * wraps every connection so statements are rewritten into SQL Server 2000 syntax. Connect reads
 * the address, port, database name, credentials and integratedsecurity setting, then builds url
 * and driver for the jTDS driver, the newer Microsoft driver or the older one. It also sets the
 * inherited user, password and url fields. Connect reports every failure as an SQLException
 * chained with a database-info exception. The private SqlServer2000Connection class converts
 * multi-row INSERTs into SELECT ... UNION ALL form and length() calls into LEN().
 */
package Main.Classes.DBConnector;

import Main.Interfaces.iDBConnector;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class SQL2000Connector extends CommonConnector implements iDBConnector {
    private static final Logger Log4 = Logger.getLogger(SQL2000Connector.class);

    /**
     * Parameter key names; like the other keys, they get the connection number as a suffix.
     */
    private static final String USE_NEW_DRIVER = "useNewDriver";
    
    public static final String JTDS = "jtds";
    
    /**
     * Set by Connect according to the chosen driver branch; null until Connect has built the URL.
     */
    protected String driver;
    
	@Override
	public String getShortName() {
		return "MS SQL 2000 Database connector";
	}
	
	@Override
	public String getType() {
		return "MsSQL"; 
	}
	
    @Override
    public void Connect(String databaseName, int num) throws Exception {
    	String snum = (num == 0?"":Integer.toString(num));
    	String dbName = null;
    	try {
    		String host = getParam().getKeyValue(databaseName, "dbaddress"+snum, (String)null);    	

    		// Host and database name are required. The error message names the base key even when
    		// a numeric suffix was used.
    		if (host == null || host.length() == 0)
    		    throw new Exception( String.format( "parameter %s (database server address) cannot be empty", "dbaddress" ) );
    		
    		// A missing dbport gives 1433.
    		int port = getParam().getKeyIntValue(databaseName, "dbport"+snum, 1433);

    		dbName = getParam().getKeyValue(databaseName, "dbname"+snum, (String)null);
            
            if (dbName == null || dbName.length() == 0)
                throw new Exception( String.format( "parameter %s (database name) cannot be empty", "dbname" ) );

            user = getParam().getKeyValue(databaseName, "user"+snum, (String)null);
            
            // A missing user or password is only warned about and replaced by an empty string, so
            // the connection attempt still goes ahead.
            if (user == null || user.length() == 0) {
                Log4.warn( String.format( "database user name is not set (see parameter %s)", "user" ) );
                user = "";
            }
    		
    		password = getParam().getKeyValue(databaseName, "password"+snum, (String)null);
    		if (password == null || password.length() == 0) {
    		    Log4.warn( String.format( "database user password is not set (see parameter %s)", "password" ) );
    		    password = "";
    		}
            String integratedSecurity = getParam().getKeyValue(databaseName, "integratedsecurity"+snum, (String)null);
            // Defaults to the string "false"; the value is passed unchanged as the
            // integratedSecurity connection property.
            if (integratedSecurity == null || integratedSecurity.length() == 0) {
                Log4.debug(String.format( "database integratedSecurity is not set (see parameter %s)", "integratedsecurity" ) );
                integratedSecurity = "false";
            }
    		// jtds defaults to false. The jTDS URL carries the user and password inline, in
    		// addition to the properties passed below.
    		if (getParam().getKeyBoolValue(databaseName, JTDS+snum, false)) {
                url = "jdbc:jtds:sqlserver://" + host + ":" + port + ";databaseName=" + dbName + ";user=" + user + ";password=" + password + ";";
                driver = "net.sourceforge.jtds.jdbc.Driver";
    		}
    		else {
    			// useNewDriver defaults to true, so the newer Microsoft driver is used unless it
    			// is switched off.
    			if (getParam().getKeyBoolValue(databaseName, USE_NEW_DRIVER+snum, true)) {
    				url = String.format("jdbc:sqlserver://%s%s;databaseName=%s;", host, (port > 0)?":"+port:"", dbName);
    				driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    			}
    			else {
    				// The older driver URL always includes the port number.
    				url = String.format("jdbc:microsoft:sqlserver://%s:%d;databaseName=%s", host, port, dbName);
    				driver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
    			}
    		}
            // An unknown driver class raises ClassNotFoundException, which lands in the general
            // catch below.
            Class.forName( driver );            
            // The same property set, with these key spellings, is passed to all three drivers.
            Properties connectionProperties = new Properties();
            connectionProperties.put( "integratedSecurity", integratedSecurity );
            connectionProperties.put( "User", user );
            connectionProperties.put( "Password", password );

            setConnection( DriverManager.getConnection(url, connectionProperties) );
            getDBHelper().makeStatement(null); 

            DatabaseMetaData dm = getDBHelper().getConnection().getMetaData();
            // Metadata is fetched on every connect, but driver, product and catalog details are
            // logged only when debug logging is enabled.
            if (Log4.isDebugEnabled()) {
                Log4.debug("Driver Information");
                Log4.debug("Driver Name: "+ dm.getDriverName());
                Log4.debug("Driver Version: "+ dm.getDriverVersion ());
                Log4.debug("Database Information ");
                Log4.debug("Database Name: "+ dm.getDatabaseProductName());
                Log4.debug("Database Version: "+ dm.getDatabaseProductVersion());
                Log4.debug("Avalilable Catalogs ");
                ResultSet rs = dm.getCatalogs();
                while (rs.next()) {
                    Log4.debug("catalog: " + rs.getString(1));
                } 			
                rs.close();
                rs = null;
            }
        }
        catch(SQLException e) {
    		// The SQL error code and state are logged. An exception with dbName as reason,
    		// "Database info" as state and num as vendor code is chained onto the cause, which is
    		// then wrapped.
    		Log4.debug(String.format("ErrorCode = %d", e.getErrorCode()));
    		Log4.debug(String.format("SQLState = %s", e.getSQLState()));
    		e.setNextException(new SQLException(dbName,"Database info",num));
            throw new SQLException("Fail to connect", e);
        }
        catch(Exception e) {
    		// The message includes url, which is still null if the failure happened before the URL
    		// was built.
    		SQLException ex = new SQLException("Error connecting to MS SQL Server. Contact your administrator: "+url, e);
    		ex.setNextException(new SQLException(dbName,"Database info",num));
        	throw new SQLException(ex);
        }
    }

	@Override
    public iDBConnector getInstance() {
    	// The new connector is started with this instance's pluginHolder. A start failure is only
    	// logged, and the instance is still returned.
    	SQL2000Connector ret = new SQL2000Connector();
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
            public Connection decorateConnection( Connection con ) {
                // Every connection the helper receives is wrapped, so each request through it
                // passes through makeValidRequest.
                return new SqlServer2000Connection( con );
            }
        };
    }
    
    @Override
    protected String getSQLforChekTable( String tableName ) {
        // TOP 1 keeps the existence check to at most one row.
        return "SELECT top 1 * FROM " + tableName;
    }
    
    @Override
    public String getDriver() {
        return driver;
    }
    
    /** Rewrites multi-row inserts and length() calls into SQL Server 2000 syntax */
    private static class SqlServer2000Connection extends AbstractRequestCorrectorConnection {

        public SqlServer2000Connection( Connection conn ) {
            super( conn );
        }

        /**
         * Compiled on first use and shared by all wrappers through static fields.
         */
        private static Pattern multiInsertCorrection = null;
        private static Pattern lengthFunctionCorrection = null;

        @Override
        protected String makeValidRequest( String sql ) {
            String query = sql;
            if ( lengthFunctionCorrection == null ) {
                // Matches length(col) only when col is letters, digits, underscores or hyphens;
                // each match becomes LEN(col).
                lengthFunctionCorrection = Pattern.compile( "length\\(([a-zA-Z0-9_-]+)\\)", Pattern.CASE_INSENSITIVE );
            }
            if ( multiInsertCorrection == null ) {
                // Group 1 holds "insert into t (cols)", group 2 the first value list and group 3
                // all further lists. Value lists may contain only letters, digits, commas,
                // whitespace and ?, so an INSERT with quoted strings does not match and passes
                // unchanged.
                multiInsertCorrection = Pattern.compile( "(insert\\s+into\\s+[a-zA-Z0-9_-]+\\s+\\([\\s,_a-zA-Z0-9]+\\))\\s+values\\s*\\(([\\s?,a-zA-Z0-9]+)\\)((\\s*,\\s*\\([\\s?,a-zA-Z0-9]+\\))+)", Pattern.CASE_INSENSITIVE );
            }
            Matcher multiInsertMatcher = multiInsertCorrection.matcher( query );
            // matches() requires the whole statement to be a multi-row INSERT; a single-row INSERT
            // is left as is.
            if ( multiInsertMatcher.matches() ) {
                StringBuilder builder = new StringBuilder( multiInsertMatcher.group( 1 ) );
                builder.append( " SELECT " ).append( multiInsertMatcher.group( 2 ) );
                // Trace: for "insert into t (a,b) values (1,2), (3,4)", group 3 ", (3,4)" becomes
                // " # 3,4" and splits into "" and "3,4". The empty part is skipped, giving "insert
                // into t (a,b) SELECT 1,2 UNION ALL SELECT 3,4".
                for ( String s : multiInsertMatcher.group( 3 )
                        .replaceAll( "\\s*,\\s*\\(([\\s?,a-zA-Z0-9]+)\\)", " # $1" )
                        .split( " # " ) ) {
                    if ( !s.trim().isEmpty() ) {
                        builder.append( " UNION ALL " ).append( "SELECT " );
                        builder.append( s );
                    }
                }
                query = builder.toString();
            }
            Matcher lengthFunctionMatcher = lengthFunctionCorrection.matcher( query );
            // The length rewrite runs after the INSERT rewrite, so it applies to both rewritten
            // and untouched statements.
            if ( lengthFunctionMatcher.find() ) {
                query = lengthFunctionMatcher.replaceAll( "LEN($1)" );
            }
            return query;
        }
    }
    
}
