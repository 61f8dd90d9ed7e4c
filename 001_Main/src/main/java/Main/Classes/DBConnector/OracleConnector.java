/*
 * Connects to an Oracle instance through the thin JDBC driver and builds missing tables with
 * Oracle DDL. getInstance clears the protection flag on a new connector, starts it and registers
 * it in a static list, which Stop drains. The DB helper wraps each connection in OracleConnection,
 * whose makeValidRequest rewrites matching multi-row inserts into INSERT ALL form. createTable
 * issues separate statements for the table, its primary key constraint, its plain indexes, and a
 * sequence and trigger pair for each auto-increment column.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Works with Oracle DB
 */
public class OracleConnector extends CommonConnector implements iDBConnector  {
	private static final Logger Log4 = Logger.getLogger(OracleConnector.class);
	String driver = "oracle.jdbc.driver.OracleDriver";
	
	/**
	 * Shared by all Oracle connectors; only getInstance adds to it.
	 */
	static ArrayList<OracleConnector> instanceList = new ArrayList<OracleConnector>();

	/**
	 * While this stays true, Connect throws; getInstance sets it to false.
	 */
	boolean notInstantinationProtection = true;
	
	@Override
	public void Stop() {
		// Stops every registered connector, not only this one, then forgets them all.
		if (instanceList.size() < 1)
			return;

		for(OracleConnector c : instanceList) {			
			c.StopReal();
		}
		instanceList.clear();
	}
	
	public void StopReal()
	{
		try {
		iDBConnector.DBHelper dbh = getDBHelper();
		if (dbh != null)
			dbh.clear();
		} catch(SQLException e) {
			Log4.error("Cannot stop Oracle Connector cleanly", e);
		}
		super.Stop();
		
	}

	@Override
	public void Connect(String databaseName) throws Exception {
		Connect(databaseName, 0);
	}

	@Override
	public String getFullSQLDate() {
		return getFullSQLDate(new Date());
	}

	@Override
	public String getFullSQLDate(Date what) {
		// The month abbreviation follows the JVM default locale, which Connect sets to English.
		SimpleDateFormat OracleDateTimeFormat = new SimpleDateFormat("dd-MMMyyyy");
		return OracleDateTimeFormat.format(what);
	}

	@Override
	public void Start(iPluginHolder ph) throws Exception {
		super.Start(ph);
	}

	/* (non-Javadoc)
	 * @see Main.Classes.DBConnector.CommonConnector#getInstance()
	 */
	@Override
	public iDBConnector getInstance() {
		OracleConnector res = new OracleConnector();
		res.notInstantinationProtection = false;
		
		// The fallback is stored on this connector, so later getInstance calls reuse it.
		if (pluginHolder == null)
		{
			// fall back to the global plugin holder when none was set
			pluginHolder = PluginHolder.getPluginHolder();
		}
		res.StartReal(pluginHolder);

		instanceList.add(res);	
		return res;
	}

	/* (non-Javadoc)
	 * @see Main.Classes.DBConnector.CommonConnector#createDbHelper()
	 */
	@Override
	protected iDBConnector.DBHelper createDbHelper() {
		return new iDBConnector.DBHelper() {
			
			@Override
			public Connection decorateConnection(Connection con) {
				// Every connection goes through the insert rewriting in OracleConnection.
				return new OracleConnection(con);
			}
		};
	}
	
	public void StartReal(iPluginHolder ph) {
		try {
			Start(ph);
		} catch (Exception e1) {
			Log4.error("Could not start Connector", e1);
		}
	}

	@Override
	public String getType() {
		return "Oracle";
	}

	@Override
	public String unEscape(String sql) {
		return sql.replace('"', '\'');
	}

	@Override
	public int getPriority() {
		return 9;
	}

	@Override
	public String getShortName() {
		return "Oracle DB Connector";
	}

	@Override
	protected void createTable(String tableName, iTableDescr tableDescr)
			throws SQLException {
		// For fields id (auto-increment, key) and name, this runs "CREATE TABLE t(<id spec>, <name
		// spec>)", then a key constraint, then the sequence t_id_seq and the trigger t_id_trig.
		String req = "CREATE TABLE " + tableName + "(";
		iFieldDescr[] m_tableField = tableDescr.getFields();
		// Auto Increment
		ArrayList<String> incrementList = new ArrayList<String>();
		// Primary key
		String pk = "";
		// Create fields
		for(int j = 0; j < m_tableField.length; j++)
		{	
			req += m_tableField[j].getFieldCreationStr("ORACLE");
			if (m_tableField[j].isAutoIncrement())
				incrementList.add(m_tableField[j].getName());
			if (m_tableField[j].isPrimaryKey())
				pk += ", " + m_tableField[j].getName();
			
			if (j != m_tableField.length - 1) req += ", ";
		}
		
		req += ")";
		System.out.println(req);
		getDBHelper().executeUpdate(req);
	
		// Primary key
		if (pk.length() > 0) {
			// pk ", id" becomes " id". The format below then yields "ALTER TABLE t ADD CONSTRAINT
			// t_constrant PRIMARY KEY ( id) USING INDEX (create unique index t_primary_index on t(
			// id))"; its first argument is not referenced.
			pk = pk.substring(1);
			req = String.format("ALTER TABLE %2$s ADD CONSTRAINT %2$s_constrant PRIMARY KEY (%3$s)" +
					               " USING INDEX " +
					               "(create unique index %2$s_primary_index on %2$s(%3$s))"
					, req, tableName, pk);
			System.out.println(req);
			getDBHelper().executeUpdate(req);
			}
	
		int i = 0;
		// Indexes are named t_index_0, t_index_1, …, with i advanced inside the format call. A
		// failure here propagates out of createTable.
		while (tableDescr.getIndexFields()!=null && i<tableDescr.getIndexFields().length) {
			String index = tableDescr.getIndexFields()[i];
			req = String.format("create index %1$s_index_%2$s on %1$s(%3$s)",
			                      tableName , i++, index);
			System.out.println(req);
			getDBHelper().executeUpdate(req);
			}					
				
		// auto increment fields get a sequence and an insert trigger
		for (String field : incrementList) {
			String seqName = String.format("%s_%s_seq", tableName, field);
			req = String.format("CREATE sequence %s start WITH 1 increment BY 1"
					, seqName);
			System.out.println(req);
			getDBHelper().executeUpdate(req);
			
			// The trigger draws from the sequence only when an insert leaves the column null, so
			// explicit values are kept.
			req = String.format("CREATE OR REPLACE TRIGGER %1$s_%2$s_trig before INSERT ON %1$s FOR each row begin" 
                         + " IF :new.%2$s IS NULL then" 
                         + " SELECT %3$s.NEXTVAL INTO :new.%2$s FROM dual; end IF; end;",
					tableName, field, seqName);

			System.out.println(req);
			getDBHelper().execute(req);
		}						
	}

	/* (non-Javadoc)
	 * @see Main.Classes.DBConnector.CommonConnector#fillTable(java.lang.String, Main.Interfaces.iTableDescr)
	 */
	@Override
	protected void fillTable(String tableName, iTableDescr tableDescr)
			throws SQLException {
		
		// Issues one INSERT per data string and rebuilds the column list for each row. Data {"1,
		// 'a'"} on fields id, name runs "INSERT INTO t (id, name) VALUES (1, 'a')".
		String[] dataArray = tableDescr.getData();
		// table has no data
		if (dataArray == null)
			return;
		
		int eMax = dataArray.length - 1;
		for (int i=0; i<=eMax; i++) {
	
		String exec = "INSERT INTO " + tableName + " (";
		int fMax = tableDescr.getFields().length - 1;
		for (int j=0; j<=fMax; j++) {
			iFieldDescr fd = tableDescr.getFields()[j];
			exec += fd.getName();
			if (j<fMax) exec += ", ";
			}
		exec += ") VALUES ";

			String str = dataArray[i];
			exec += "(" + str + ")";
			System.out.println(exec);
			getDBHelper().execute(exec);
		}		
	}

	@Override
	public boolean checkDBConnection() {
		return super.checkDBConnection();
	}

	@Override
	public void Connect(String databaseName, int num) throws Exception {
		String snum;
		if (num==0) {
			snum = "";
		} else {
			snum = Integer.toString(num);
		}
		// Checked on every call and before any configuration is read.
		if (true == notInstantinationProtection)
			throw new Exception("Development problem: need to instantinate OracleConnector instead of using one, taken from PluginHolder.");
			
		String hddDBName = getParam().getKeyValue(databaseName, "dbname"+snum, "");
		String port = getParam().getKeyValue(databaseName, "dbport"+snum, "1521");
		if (hddDBName==null || hddDBName.length()==0)
			hddDBName = databaseName;
		String dbAddr = getParam().getKeyValue(databaseName, "dbaddress"+snum, "localhost");
		// Defaults are user "system", port 1521 and host localhost.
		user = getParam().getKeyValue(databaseName, "user"+snum, "system");				
		password = getParam().getKeyValue(databaseName, "password"+snum, "");
		
		Log4.info("Using Oracle data base");
		
		try {
			// Changes the default locale for the whole JVM, not only for this connector.
			Locale.setDefault(Locale.ENGLISH);
			
			Class.forName(driver).newInstance();
			
			// Host and port come from configuration, and the SID is fixed. With the defaults this
			// gives jdbc:oracle:thin:@localhost:1521:XE.
			url = "jdbc:oracle:thin:@" + dbAddr + ":" + port + ":XE";
			Log4.debug("Database URL: " + url);

			setConnection(DriverManager.getConnection(url, user, password));

			getDBHelper().makeStatement(null); // set statement and dispose is
		} catch (java.lang.ClassNotFoundException e1) {
			Log4.error("System Error when loading "+getShortName()+"- not all required program classes are presented", e1);
			throw new Exception("Cannot load "+getShortName()+" (no libraries?)");
		} catch (Exception e3) {
			// SQL errors also land here; every failure is logged and rethrown as a generic
			// exception.
			Log4.error("System failure wile loading "+getShortName(), e3);
			throw new Exception("Cannot connect "+getShortName());
		}
		
	}

	@Override
	public String getDriver() {
		return driver;
	}

	/* (non-Javadoc)
	 * @see Main.Classes.DBConnector.CommonConnector#getSQLforChekTable(java.lang.String)
	 */
	@Override
	protected String getSQLforChekTable(String tableName) {
		return "select * from " + tableName;
	}
	
	/**
	 * Connection wrapper whose makeValidRequest rewrites SQL text.
	 */
	private static class OracleConnection extends AbstractRequestCorrectorConnection
	{
		private static final String insertAll = "insert all ";
		private static final String values = " values";

		private static final String insertAllTail = " select * from dual";
		
		public OracleConnection(Connection conn) {
			super(conn);
		}

		/**
		 * Compiled lazily on first use and then shared by all wrappers. Tuples may hold only
		 * letters, digits, spaces, commas and '?', so statements containing quoted values are left
		 * unchanged.
		 */
		private static Pattern multiInsertCorrection = null;
		/* (non-Javadoc)
		 * @see Main.Classes.DBConnector.AbstractRequestCorrectorConnection#makeValidRequest(java.lang.String)
		 */
		@Override
		protected String makeValidRequest(String sql)
		{
			String query = sql;
			if (multiInsertCorrection == null)
				multiInsertCorrection = 
						Pattern.compile("insert( into [a-zA-Z0-9_-]+ \\([\\s,a-zA-Z0-9]+\\)) values\\s*(\\([\\s?,a-zA-Z0-9]+\\))((\\s*,\\s*\\([\\s?,a-zA-Z0-9]+\\))+)", Pattern.CASE_INSENSITIVE);

			// a multi-row insert is rewritten as "insert all ... select * from dual"
			Matcher multiInsertMatcher = multiInsertCorrection.matcher(sql);
			// The whole statement must match, and there must be at least two value tuples;
			// anything else passes through unchanged.
			if (multiInsertMatcher.matches())
			{
				StringBuilder builder = new StringBuilder(insertAll);
				
				// The replaceAll applies only to group 3. For "insert into t (a, b) values (1, 2),
				// (3, 4)", group 2 is "(1, 2)" and group 3 becomes " # (3, 4)", so the split
				// yields "(1, 2)" and "(3, 4)". The result is "insert all  into t (a, b) values(1,
				// 2) into t (a, b) values(3, 4) select * from dual".
				for (String s : (multiInsertMatcher.group(2) +  multiInsertMatcher.group(3)
						.replaceAll("\\s*,\\s*\\(", " # (")).split(" # ")
						)
				{
					builder.append(multiInsertMatcher.group(1));
					builder.append(values);				
					builder.append(s);
				}
				builder.append(insertAllTail);

				query = builder.toString();
			}
									
			return query;
		}
	}
}
