package Main.Classes.DBConnector;

import Main.Classes.Util.DiskTools;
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

/**
 * Connector to DBF data bases through the tinySQL driver.
 */
public class TiniSQLConnector
        extends CommonConnector
        implements iDBConnector {

    private static final org.apache.log4j.Logger Log4 = Logger.getLogger(TiniSQLConnector.class);

    public final String KEY_PATH = "path";
    public final String KEY_ENCODING = "encoding";
    public final String KEY_AUTOENC = "autoenc";

    @Override
    public void Start(iPluginHolder ph) throws Exception {
        super.Start(ph);
    }

    @Override
    protected iDBConnector.DBHelper createDbHelper() {
        // DBF connections are used as the driver returns them, with no extra wrapping.
        return new iDBConnector.DBHelper() {
            @Override
            public Connection decorateConnection(Connection con) {
                return con;
            }
        };
    }

    /**
     * Cancels the connection with of the system
     */
    @Override
    public void Stop() {
        // The helper is cleared first, and an SQLException is only logged, so super.Stop() still
        // runs.
        try {
            DBHelper dbh = getDBHelper();
            if (dbh != null) {
                dbh.clear();
            }
        } catch (SQLException e) {
            Log4.error("Cannot stop TiniSQL connector cleanly", e);
        }
        super.Stop();
    }

    /**
     * Type of the supported data base
     */
    @Override
    public String getType() {
        return "DBF";
    }

    @Override
    public int getPriority() {
        return 9;
    }

    @Override
    public String getShortName() {
        return "Tini SQL DB Connector";
    }

    /**
     * Connection to Data Base system with specified Database name and index
     * @param databaseName DataBase name
     * @param num Database index (0 for the base one)
     */
    @Override
    public void Connect(String databaseName, int num) throws Exception {
        String snum;

        // Index 0 reads the plain keys ("path", "user", "encoding", "autoenc"); index 2 reads
        // "path2", "user2" and so on.
        if (num == 0) {
            snum = "";
        } else {
            snum = Integer.toString(num);
        }

        String databasePath = getParam().getKeyValue(databaseName, KEY_PATH + snum, "");
        databasePath = Main.Classes.Util.DiskTools.checkEnvInString(databasePath);

        Log4.info("Using DBF (tiniSQL) data base");
        try {
            // Loading the driver class lets it register with DriverManager before getConnection;
            // if the class is missing, the ClassNotFoundException branch below runs.
            Class.forName(getDriver()).newInstance();
            this.url = "jdbc:dbfFile:" + databasePath;
            Properties p = new Properties();
            // Properties rejects null values, so a null from any of these three lookups ends in
            // the generic "Cannot connect" exception below.
            p.setProperty("user", getParam().getKeyValue(databaseName, "user" + snum, null));
            p.setProperty("encoding", getParam().getKeyValue(databaseName, KEY_ENCODING + snum, null));
            p.setProperty("autoenc", getParam().getKeyValue(databaseName, KEY_AUTOENC + snum, null));
            setConnection(DriverManager.getConnection(this.url, p));
            getDBHelper().makeStatement(null);
        } catch (InstantiationException e) {
            throw new Exception(getShortName() + ": Error when creating tables in database " +
                                databasePath + ": " + e.toString());
        } catch (IllegalAccessException e) {
            throw new Exception(getShortName() + ": Error accessing database " +
                                databasePath + ": " + e.toString());
        }
        // if not found we cannot start
        catch (ClassNotFoundException e) {
            Log4.error(
                    "System Error when loading " +
                    getShortName() +
                    "- not all required program classes are presented", e);
            throw new Exception("Cannot load " + getShortName() +
                                " (no libraries?)");
        }
        // on other exception - report the whole situation
        catch (Exception e) {
            Log4.error("System failure wile loading " + getShortName(), e);
            throw new Exception("Cannot connect " + getShortName());
        }
    }

    /**
     * Checks every table of the list that is not a query and creates and fills
     * it when it cannot be read
     * @param tablelist table list
     * @throws SQLException
     */
    @Override
    public void recreateTables(iTableDescr[] tablelist) throws SQLException {
        // A table counts as present if a one-row SELECT on it succeeds. Any exception, not only a
        // missing table, makes it be created and filled. Query descriptors are skipped and names
        // are upper-cased.
        for (int tableIndex = 0; tableIndex < tablelist.length; tableIndex++) {
            String tableName = tablelist[tableIndex].getName().toUpperCase();
            if (!tablelist[tableIndex].isAQuery()) {
                try {
                    String req = "SELECT * FROM " + tableName;
                    Statement stmt = getDBHelper().makeStatement(null);
                    stmt.setMaxRows(1);
                    stmt.executeQuery(req);
                    // 0 restores the driver's "no limit" setting after the one-row probe.
                    stmt.setMaxRows(0);
                } catch (Exception e) {
                    getDBHelper().closeStatement(); // drops the probe's row limit
                    Log4.info("Table " + tableName +
                              " not found. Creating new one.", e);
                    createTable(tableName, tablelist[tableIndex]);
                    fillTable(tableName, tablelist[tableIndex]);
                }
            }
        }
    }

    /**
     * Create new table
     * @param tableName
     * @param tableDescr - descriptor
     * @throws SQLException
     */
    @Override
    public void createTable(String tableName, iTableDescr tableDescr) throws
            SQLException {
        // With fields A and B this builds "CREATE TABLE T(<A def>, <B def>)", using each field's
        // "TINISQL" creation text.
        String req = "CREATE TABLE " + tableName + "(";
        iFieldDescr[] m_tableField = tableDescr.getFields();
        for (int j = 0; j < m_tableField.length; j++) {
            req += m_tableField[j].getFieldCreationStr("TINISQL");
            if (j != (m_tableField.length - 1)) {
                req += ", ";
            }
        }
        req += ")";

        System.out.println(req);
        getDBHelper().executeQuery(req);
    }

    /**
     * Method fill table in Data Base.
     * @param tableName
     * @param tableDescr
     * @throws SQLException
     */
    @Override
    protected void fillTable(String tableName, iTableDescr tableDescr) throws SQLException {
        // With no data rows the table is left empty.
        String[] dataArray = tableDescr.getData();
        if (dataArray == null) {
            return;
        }

        int fMaxi = dataArray.length - 1;
        for (int i = 0; i <= fMaxi; i++) {
            // Each data row is an already formatted value list inserted verbatim. It must follow
            // the field order: "1, 'x'" gives "INSERT INTO T (A, B) VALUES (1, 'x')".
            String exec = "INSERT INTO " + tableName + " (";
            int fMax = tableDescr.getFields().length - 1;
            for (int j = 0; j <= fMax; j++) {
                iFieldDescr fd = tableDescr.getFields()[j];
                exec += fd.getName();

                if (j < fMax) {
                    exec += ", ";
                }
            }
            exec += ") VALUES ";

            String str = dataArray[i];
            exec += "(" + str + ")";

            System.out.println(exec);
            getDBHelper().executeUpdate(exec);
        }
    }

    /**
     * Creates a new connector started with the same plugin holder
     */
    @Override
    public iDBConnector getInstance() {
        // A failed Start is only logged, so the returned connector may not be started.
        TiniSQLConnector res = new TiniSQLConnector();
        try {
            res.Start(pluginHolder);
        } catch (Exception e) {
            Log4.error("Could not start Connector", e);
        }
        return res;
    }

    /**
     * Method return a source (sql) string with no escape symbols
     * @param sql
     */
    @Override
    public String unEscape(String sql) {
        return sql;
    }

    /**
     * Method returns the current date and time in SQL form
     */
    @Override
    public String getFullSQLDate() {
        return getFullSQLDate(new java.util.Date());
    }

    /**
     * @see getFullSQLDate()
     * @param what
     */
    @Override
    public String getFullSQLDate(java.util.Date what) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. The result is
        // 14 digits in the default time zone, ending in HHmmss, e.g. "...130509" for 13:05:09.
        SimpleDateFormat frmt = new SimpleDateFormat("yyyyMMddHHmmss");
        return frmt.format(what);
    }

    /**
     * Method checks the data connection
     */
    @Override
    public boolean checkDBConnection() {
        // Always reports a live connection; nothing is probed.
        return true;
    }

    /**
     * Connects to the data base with index 0
     * @param databaseName
     */
    @Override
    public void Connect(String databaseName) throws Exception {
        Connect(databaseName, 0);
    }

    @Override
    public String getDriver() {
        return "com.sqlmagic.tinysql.dbfFileDriver";
    }

    @Override
    protected String getSQLforChekTable(String tableName) {
        // The same probe recreateTables uses, here without the one-row limit.
        return "SELECT * FROM " + tableName;
    }
}
