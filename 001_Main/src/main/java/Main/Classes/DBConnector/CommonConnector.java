/*
 * Keeps a database schema in step with table descriptions and wraps a JDBC connection held by a
 * lazily created helper. recreateTables probes each non-query table with a one-row select. If the
 * probe succeeds, missing columns are added with ALTER TABLE; if it throws SQLException, the table
 * is created, indexed and filled with its seed rows. Subclasses supply the probe SQL, the helper
 * and the driver name, and getType selects the column syntax that field descriptors emit.
 * setConnection must run before any schema or connection-check call, because those calls go
 * through the helper it creates.
 */
package Main.Classes.DBConnector;

import Main.Classes.BasePlugin;
import Main.Interfaces.iDBConnector;
import Main.Interfaces.iFieldDescr;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iTableDescr;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

import org.apache.log4j.Logger;

public abstract class CommonConnector extends BasePlugin implements
		iDBConnector 
{
	private final static Logger Log4 = Logger.getLogger(CommonConnector.class);

	public final String KEY_USER            = "user"; 
	public final String KEY_PASSWORD 		= "password";
	public final String KEY_INTEGRATEDSECUR = "integratedsecurity";
	public final String KEY_HOST 			= "dbaddress";
	public final String KEY_PORT 			= "dbport";
	public final String KEY_DBNAME 			= "dbname";
	
	public final String CHARACTER 			= "character"; 
	public final String COLLATE  			= "collate";

	/**
	 * These are returned as they are by getUrl, getUserName and getPassword; this class never
	 * assigns them, so they stay null unless a subclass sets them.
	 */
	protected String url;
	protected String user; 
	protected String password;
	
	/**
	 * Created on the first setConnection call and reused afterwards; until then it is null, and
	 * getDBHelper returns null.
	 */
	private DBHelper dbHelper;
	
	@Override
	public int getPriority() {
		return 7;
	}

    
    @Override
    public void recreateTables(iTableDescr[] tablelist) throws SQLException
    {
        // Tables are handled one at a time in array order; an exception from createTable or
        // fillTable leaves this loop, so later tables are not processed.
        for ( int tableIndex = 0; tableIndex < tablelist.length; tableIndex++ )
        {
            String tableName = tablelist[tableIndex].getName(); 
            
            //пропускаем VIEW
            if (tablelist[tableIndex].isAQuery())
            {
            	continue;
            }
            
            try
            {
            	String req = getSQLforChekTable(tableName); 
            	
            	Statement stmt = dbHelper.makeStatement(); 
            	// Only the column layout of the result is needed, so one row is enough; a missing
            	// table makes executeQuery throw, which is how absence is detected.
            	stmt.setMaxRows(1);
            	ResultSet rs=stmt.executeQuery(req); 
            	
            	HashSet<String> colomns = null;
            	try {
            		colomns = getExistingFields(rs);
				} finally {
            	// The statement is closed even when reading metadata fails, and before any ALTER
            	// runs.
            	dbHelper.closeStatement();
				}

            	// Runs outside the inner try; checkColoumns catches its own errors, so a failed
            	// ALTER never leads to table creation.
            	checkColoumns(colomns, tablelist[tableIndex]);
            }
            catch (SQLException e)
            { 
            	dbHelper.closeStatement(); // drops the probe's row limit
            	String msg = e.getMessage();
                String Error = "Table " + tableName + " not found. " +(msg==null?"":msg+". ") + "Creating new one.";
                Log4.warn(Error);
                
                // Creation, then seeding: for example, a table with two data rows gets one CREATE
                // TABLE, its indexes, then two INSERTs.
                createTable(tableName, tablelist[tableIndex]);
                
                fillTable(tableName, tablelist[tableIndex]);
            } 
        }
    }

    /**
     * Adds each described field whose upper-cased name is absent from the probed column set, with
     * one ALTER TABLE per field; a failing ALTER is logged and the remaining fields are still
     * tried, while null field entries are skipped.
     */
    protected void checkColoumns(HashSet<String> colomns, iTableDescr tableDescr) {
    	try {
			iFieldDescr[] fields = tableDescr.getFields();
			for( int i = 0; i < fields.length; i++ )
			{
				if (null == fields[i]) continue;
				// Probed names are stored upper-case, so the comparison ignores case: a field
				// 'Code' matches a column reported as 'code'.
				if (false == colomns.contains(fields[i].getName().toUpperCase()))
				{
					String sql = String.format("ALTER TABLE %s ADD %s",
							tableDescr.getName(), fields[i].getFieldCreationStr(getType()));
					Log4.trace(sql);
					try {
						executeUpdate(sql);
						Log4.trace(String.format("Field '%s' was added into '%s' table.",
								fields[i].getName(), tableDescr.getName()));
					} catch (Exception e) {
						Log4.error("Could not add field "+fields[i].getName(), e); 
					}
				}
			}
		} catch (Exception e) {
			Log4.error("Error checking table columns", e);
			} 
	}

    /**
     * Closes whatever statement the helper currently holds, both before and after, so the update
     * runs on a fresh statement without the probe's one-row limit.
     */
    private void executeUpdate(String sql) throws SQLException{
    	dbHelper.closeStatement();
    	Statement st = dbHelper.makeStatement();
    	st.executeUpdate(sql);
    	dbHelper.closeStatement();
    }
    
	/**
	 * Collects column names from the result metadata, upper-cased, then closes the result set and
	 * ignores any error from closing it.
	 */
	protected HashSet<String> getExistingFields(ResultSet rs) throws SQLException {
    	ResultSetMetaData meta = rs.getMetaData();
    	int col = meta.getColumnCount();
    	HashSet<String> colomns = new HashSet<String>();
    	for( int i = 1; i <=col; i++ )
    	{
    		colomns.add(meta.getColumnName(i).toUpperCase());
    	}
    	try {
			rs.close();
		} catch (Exception e) {
		}
		return colomns;
	}


	/**
	 * recreateTables treats any SQLException from running the returned query as the table being
	 * absent.
	 */
	protected abstract String getSQLforChekTable(String tableName); 
	
	protected void createTable(String tableName,  iTableDescr tableDescr) throws SQLException {
		// One CREATE TABLE holds every field definition in getFields order, followed by a
		// composite primary-key clause when any field is a key.
		String req = "CREATE TABLE " + tableName + "(";

		iFieldDescr[] m_tableField = tableDescr.getFields(); // полчить список
																// полей
		String pk = "";
		for (int j = 0; j < m_tableField.length; j++) {
			req = req + m_tableField[j].getFieldCreationStr(this.getType());
			if (m_tableField[j].isPrimaryKey()) {
				// Example: fields id (key), name and code (key) give pk ", id, code"; substring(1)
				// drops the leading comma, yielding "PRIMARY KEY ( id, code)".
				pk += ", " + m_tableField[j].getName();
			}
			if (j != (m_tableField.length - 1))
				req += ", ";
		}

		if (pk.length() > 0)
			req += ", PRIMARY KEY (" + pk.substring(1) + ")";

		req += ")";
		dbHelper.execute(req);

		String[] indexFields = tableDescr.getIndexFields();
		if (indexFields == null)
			return;

		try {
			for (int j = 0; j < indexFields.length; j++) {
				// Index names are the table name plus "id" plus the position, so table orders gets
				// ordersid0, ordersid1; the catch sits outside the loop, so the first failure
				// skips the remaining indexes.
				req = String.format("CREATE INDEX %sid%d ON %s (%s)", tableName,
						j, tableName, indexFields[j]);
				dbHelper.execute(req);
			}
		} catch (Exception e) {
			Log4.error("Could not create Index", e);
		}
	}
	
	/**
	 * Each seed string becomes one row and is placed verbatim inside VALUES ( ), so it must list
	 * values for all fields in getFields order, for example "1, 'abc'" for fields id and name.
	 */
	protected void fillTable(String tableName,  iTableDescr tableDescr) throws SQLException {
		String[] dataArray = tableDescr.getData();
		if (dataArray == null)
		{
			return;
		}
		
		int eMax = dataArray.length-1;
		for(int i=0;i<=eMax;i++)
		{
			String exec = "INSERT INTO " + tableName + " (";

			int fMax = tableDescr.getFields().length-1;
			for(int j=0;j<=fMax;j++)
			{
				iFieldDescr fd = tableDescr.getFields()[j];
				exec +=  fd.getName() ;
				if( j < fMax)
					exec += ", ";
			}
			exec +=  ") VALUES ";
			
			String str = dataArray[i];
			exec += "(" + str + ")";
			
			Log4.trace(exec);
			dbHelper.execute(exec);
		}
	}
	
	@Override
	public iDBConnector.DBHelper getDBHelper()
	{
		return dbHelper;
	}
	
	protected abstract iDBConnector.DBHelper createDbHelper();
	
	@Override
	final public void setConnection(Connection con) {
		// Later calls only hand the new connection to the existing helper.
		if (dbHelper == null)
			dbHelper = createDbHelper();
		dbHelper.setConnection(con);
	}
	
	@Override
	public String unEscape(String sql) {
		// Replaces every double quote with a single quote, so say "hi" becomes say 'hi'.
		sql = sql.replace('"','\'');
		return sql;
	}
	 
	
	@Override
	public String getFullSQLDate()
	{
		return getFullSQLDate(new Date());
	}
	
	@Override
	public String getFullSQLDate(Date what)
	{
		// A new formatter is built on each call; it uses a 24-hour clock, seconds precision and
		// the JVM default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(what);
	}
	

    @Override
    public boolean checkDBConnection()
    {
    	try{
    		// A null or closed connection counts as broken without running any query.
    		if (dbHelper.getConnection() == null || dbHelper.getConnection().isClosed())
    			return false;
    		
    		try{
    			// Waits up to 60 seconds for the driver's own check; any exception other than
    			// AbstractMethodError falls to the outer catch and yields false.
    			return dbHelper.getConnection().isValid(60);
    		}catch(AbstractMethodError ame){
    				// driver lacks isValid: list tables and run a select on one of them
    			Log4.trace("Driver does not support checking of connection validity. Use meta data to do Select");
    			
    				DatabaseMetaData meta = dbHelper.getConnection().getMetaData();
    			
    				ResultSet res = meta.getTables(null, null, null, 
    						new String[] { "TABLE" });

    	    		String tableName;
    	    		try {
    	    			res.next();
    	    			// Uses the first table that the metadata lists.
    	    			tableName = res.getString("TABLE_NAME");
    	    		} finally {
    	    			res.close();
    	    		}
    	    		
    				res = dbHelper.executeQuery("SELECT * FROM "+tableName);
    				res.close();
    				return true;
    		}
    	}catch(Exception e){
    		Log4.info("Database connection is broken. Need to reconnect", e);
    	}
    	return false;
    }
    
    @Override
	public void Connect(String databaseName) throws Exception
	{
		Connect(databaseName, 0);
	}
    
	@Override
	public void Start(iPluginHolder ph) throws Exception
	{
		super.Start( ph );
	}
	
	@Override
	public void Stop()
	{
		// close connection to DBMS
		if (dbHelper != null)
			try {
				// Releases the helper's resources; a failure is only logged, so super.Stop still
				// runs.
				dbHelper.clear();
			} catch (SQLException e) {
				Log4.error("Could not Stop db connector", e);
			}
		
		super.Stop();
	}
	
	@Override
	public abstract String getDriver();
	
	@Override
	public String getUrl(){
		return url;
	}
	
	@Override
	public String getUserName(){
		return user;
	}
	
	@Override
	public String getPassword(){
		return password;
	}
}
