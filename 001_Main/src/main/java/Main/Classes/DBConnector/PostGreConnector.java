/*
 * Opens PostgreSQL JDBC connections from per-database settings read through getParam(), and
 * creates and seeds missing tables from iTableDescr descriptions. Connect reads the settings only
 * once per instance, caches the JDBC URL and credentials in url and settings, and hands each new
 * connection to setConnection. recreateTables probes every non-query table with a one-row SELECT;
 * when the probe fails it calls createTable and then fillTable for that table. getInstance returns
 * a new instance with the instantiation guard cleared, and Connect should be called on that
 * instance rather than on the registered one.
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
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PostGreConnector extends CommonConnector implements iDBConnector {

    private static final Logger Log4 = Logger.getLogger(PostGreConnector.class);

    private String character = null;
    private String collate = null;
    private Properties settings = null;
    
    @Override
    public void Start( iPluginHolder ph) throws Exception {
        super.Start(ph);
    }

    @Override
    protected DBHelper createDbHelper( ) {
        // The helper returns the connection unchanged, so SQL is sent to PostgreSQL exactly as the
        // callers build it.
        return new DBHelper( ) {
            @Override
            public Connection decorateConnection( Connection con ) {
                return con; 
            }
        };
    }
    
    @Override
    public String getType() {
        return "PostGreSQL";
    }

    @Override
    public int getPriority() {
        return 9;
    }

    @Override
    public String getShortName() {
        return "PostGreSQL Connector";
    }

    /**
     * Stays true on instances not created by getInstance; Connect throws on such an instance when
     * url and settings are not yet cached.
     */
    boolean notInstantinationProtection = true;
    String driver = "org.postgresql.Driver";
    private String hddDBName = null;
    @Override
    public void Connect( String databaseName, int num ) throws Exception {
        // Suffix appended to every parameter key: num 0 reads "dbname", "user" and so on, while
        // num 2 reads "dbname2", "user2".
        String snum = (num == 0?"":Integer.toString(num));
        try {
            // Parameters are read only on the first call; later calls reuse the cached url and
            // settings, so changed parameters are not reread by this instance.
            if ((url == null) && (settings == null)) {
                if (true == notInstantinationProtection) {
                    throw new Exception("Development problem: need to instantinate "
                            + "PostGreSQLConnector instead of using one, taken from PluginHolder.");
                }
                // Set character encoding
                character = getParam().getKeyValue(databaseName, "character" + snum, (String) null);
                // Set character ordering system
                collate = getParam().getKeyValue(databaseName, "collate" + snum, (String) null);
                // Hard drive Database Name
                hddDBName = getParam().getKeyValue(databaseName, "dbname" + snum, "");
                String port = getParam().getKeyValue(databaseName, "dbport" + snum, "5432");
                if ((hddDBName == null) || (hddDBName.length() == 0)) {
                    hddDBName = databaseName;
                }
                String dbAddr = getParam().getKeyValue(databaseName, "dbaddress" + snum, "localhost");
                String user = getParam().getKeyValue(databaseName, "user" + snum, "root");
                String password = getParam().getKeyValue(databaseName, "password" + snum, "");
                Log4.info("Using PostGreSQL data base");
                // A missing driver class raises ClassNotFoundException, which the first catch
                // below reports as missing libraries.
                Class.forName(driver).newInstance();
                url = "jdbc:postgresql://" + dbAddr + ":" + port + "/" + hddDBName;
                Log4.debug("Database URL: " + url);
                settings = new Properties();
                // An empty user or password is left out of the properties; a user key that is
                // absent gives "root" rather than an empty value.
                if ((user != null) && (user.length() > 0)) {
                    settings.put("user", user);
                }
                if ((password != null) && (password.length() > 0)) {
                    settings.put("password", password);
                }
            }
            // Each call opens a fresh connection. Asking the helper for a statement right away
            // means a failure there is also reported as a connect error.
            setConnection(DriverManager.getConnection(url, settings));
            getDBHelper().makeStatement(null);
        } catch (ClassNotFoundException e) {
            Log4.error("System Error when loading " + getShortName() + "- not all required program classes are presented", e);
            throw new Exception("Cannot load " + getShortName() + " (no libraries?)");
        } catch (Exception e) {
            Log4.error("System failure wile loading " + getShortName(), e);
            throw new Exception("Cannot connect " + getShortName());
        }
    }

    @Override
    public void recreateTables( iTableDescr[] tablelist ) throws SQLException {
        // Tables whose descriptor reports isAQuery are skipped entirely.
        for( int tableIndex = 0; tableIndex < tablelist.length; tableIndex++ ) {
            String tableName = tablelist[tableIndex].getName();
            if (tablelist[tableIndex].isAQuery()) {
                continue;
            }
            try {
                String req = "SELECT * FROM ";
                req += tableName;
                Statement stmt = getDBHelper().makeStatement(null);
                // The probe caps the result at one row and resets to 0 (no limit) only on success;
                // the catch handles the reset when the probe fails.
                stmt.setMaxRows(1);
                stmt.executeQuery(req).next();
                stmt.setMaxRows(0);
            } catch (SQLException e) {
                getDBHelper().closeStatement(); // drops the probe's row limit
                // Any SQLException from the probe, not only a missing table, leads to create and
                // fill. An error from createTable or fillTable propagates and stops the remaining
                // tables.
                Log4.info("Table " + tableName + " not found. Creating new one.", e);
                createTable(tableName, tablelist[tableIndex]);
                fillTable(tableName, tablelist[tableIndex]);
            }
        }
    }

    /** Create a new table in hdd, with its indexes
     * @param tableName - name of creating table
     * @param tableDescr - description of created fields */
    @Override
    public void createTable(String tableName, iTableDescr tableDescr ) throws SQLException {
        String req = "CREATE TABLE ";
        req += tableName;
        req += "(";
        iFieldDescr[] m_tableField = tableDescr.getFields();
        // pk collects ", id, code"; substring(1) drops only the comma, leaving " id, code" inside
        // PRIMARY KEY ( id, code).
        String pk = "";
        for( int j = 0; j < m_tableField.length; j++ ) {
            req += m_tableField[j].getFieldCreationStr("PostGreSQL");
            if (m_tableField[j].isPrimaryKey()) {
                pk += ", " + m_tableField[j].getName();
            }
            if (j != m_tableField.length - 1) {
                req += ", ";
            }
        }
        if (pk.length() > 0) {
            req += ", PRIMARY KEY (" + pk.substring(1) + ")";
        }
        // PostgreSQL sets the character set per database; CREATE TABLE has no such clause.
        req += ")";
        // Each DDL statement is printed to standard output before it is executed.
        System.out.println(req);
        getDBHelper().execute(req);
        String[] indexFields = tableDescr.getIndexFields();
        if (indexFields == null) {
            return;
        }
        for( int j = 0; j < indexFields.length; j++ ) {
            // Indexes are named <table>id0, <table>id1, ... by their position in getIndexFields.
            req = String.format("CREATE INDEX %sid%d ON %s (%s)", tableName, j, tableName, indexFields[j]);
            System.out.println(req);
            getDBHelper().execute(req);
        }
    }

    /** Fill table with predefined default data */
    @Override
    protected void fillTable(String tableName, iTableDescr tableDescr ) throws SQLException {
        String exec;
        String[] dataArray = tableDescr.getData();
        // A null data array inserts nothing. Otherwise all rows go into one multi-row INSERT
        // statement.
        if (dataArray == null) {
            return;
        }
        // Columns are listed in getFields order, so each data string must give values for every
        // field in that order. For fields a, b and data {"1,'x'", "2,'y'"}, the statement is
        // INSERT INTO t (a, b) values (1,'x'), (2,'y').
        exec = "INSERT INTO " + tableName + " (";
        int fMax = tableDescr.getFields().length - 1;
        for( int i = 0; i <= fMax; i++ ) {
            iFieldDescr fd = tableDescr.getFields()[i];
            exec += fd.getName();
            if (i < fMax) {
                exec += ", ";
            }
        }
        exec += ") values ";
        fMax = dataArray.length - 1;
        for( int i = 0; i <= fMax; i++ ) {
            String str = dataArray[i];
            exec += "(" + str + ")";
            if (i < fMax) {
                exec += ", ";
            }
        }
        System.out.println(exec);
        getDBHelper().execute(exec);
    }

    @Override
    public iDBConnector getInstance() {
        // The new instance is started with this instance's pluginHolder. A start failure is only
        // logged, and the instance is still returned.
        PostGreConnector res = new PostGreConnector();
        res.notInstantinationProtection = false;
        try {
            res.Start(pluginHolder);
        } catch (Exception e) {
            Log4.error("Fail to start", e);
        }
        return res;
    }

    @Override
    public String unEscape( String sql ) {
        // Replaces every double quote character with a single quote.
        return sql.replace('"', '\'');
    }

    @Override
    public String getFullSQLDate() {
        return getFullSQLDate(new Date());
    }

    @Override
    public String getFullSQLDate( Date what ) {
        // A new formatter is built on each call, so no SimpleDateFormat state is shared between
        // callers; the output is slash-separated year, month and day followed by 24-hour time.
        return (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(what);
    }

    @Override
    public boolean checkDBConnection() {
        try {
            // Returns false for a null, closed or read-only connection; any exception is logged
            // and also gives false.
            if ((getDBHelper().getConnection() == null) || getDBHelper().getConnection().isClosed()
                    || getDBHelper().getConnection().isReadOnly()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Log4.error("Error when check database connection:", e);
            return false;
        }
    }

    @Override
    public void Connect( String databaseName ) throws Exception {
        // num 0 selects the unsuffixed parameter keys.
        Connect(databaseName, 0);
    }

    @Override
    public String getDriver() {
        return driver;
    }

    @Override
    protected String getSQLforChekTable( String tableName ) {
        return "SELECT * FROM " + tableName;
    }
}
