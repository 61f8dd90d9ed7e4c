/*
 * Runs SQL against one or more database connections held in SingleConnection slots, indexed by
 * num, and retries failed requests after reconnecting. connect reads the dbcount setting and fills
 * dbConnectors, creating each connector through a factory, opening it and marking it connected.
 * Start reads timeouts and can register a timer callback to reconnectIfNecessary, the keep-alive
 * pass. Every execute* method loops up to maxDbReconnectCount extra times through
 * getSingleConnectorWithReconnectCheck, which reconnects when an earlier failure set
 * problemDetected or when the call is a retry. The slot flags databaseConnected, problemDetected
 * and lastSuccessfulExecTime are written by request paths and read by the keep-alive pass, so
 * connect must run before any request.
 */
package Main.Classes;

import Main.Classes.Util.systemExit;
import Main.Interfaces.iCommonTimer;
import Main.Interfaces.iDBConnector;
import Main.Interfaces.iDBConnectorFactory;
import Main.Interfaces.iFieldDescr;
import Main.Interfaces.iMultiDatabaseServices;
import Main.Interfaces.iParam;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iTableDescr;
import Main.Interfaces.iTimerCallable;
import Main.Remote.TableView.Common.client.CommonDataFilter;
import Main.Remote.TableView.Common.client.CommonTableColumn;
import Main.Remote.TableView.Common.client.tableName;
import Main.Remote.TableView.Module.iDBaccessor;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * Also serves table views through iDBaccessor: getColumns, getRowsCount and getRows look tables up
 * in getTableList by name and read them through the retrying executeQuery.
 */
public abstract class MultiDatabaseServices extends BasePlugin implements iMultiDatabaseServices, iDBaccessor {

    private static final Logger Log4 = Logger.getLogger(MultiDatabaseServices.class);
    /**
     * Read with a default of 500 and passed to Thread.sleep, so it is the delay in milliseconds
     * before each request-driven reconnect.
     */
    public static final String RECONNECT_DELAY = "reconnect.delay";
    /**
     * Sets maxDbReconnectCount; the retry loops run i from 0 to this value inclusive, so 3 means
     * one first try plus three retries.
     */
    public static final String RECONNECT_COUNT = "reconnect.count";
    /**
     * These four keys are read in Start from the section named by getDatabaseName.
     */
    private static String KEY_CHECK_CONNECTION_TIMEOUT = "checkconnectiontimeout";
    private static String KEY_RECOVER_CONNECTION_TIMEOUT = "recoverconnectiontimeout";
    private static String KEY_RECONNECT_TIMEOUT = "reconnecttimeout";
    private static String KEY_AUTORECONNECT = "autoreconnect";
    /**
     * A value of 0 or no value gives one slot with database number 0; a value of N gives slots
     * 0..N-1 with database numbers 1..N.
     */
    public static final String KEY_COUNT_DB = "dbcount";

    /**
     * Null until connect allocates it and null again after Stop. It is only allocated when null,
     * so a later connect keeps the earlier array size.
     */
    private SingleConnection[] dbConnectors = null;

    public SingleConnection[] getDbConnectors() {
        return dbConnectors;
    }

    /**
     * Dereferences dbConnectors, so a call before connect or after Stop throws
     * NullPointerException.
     */
    public int getDBCount(){ return dbConnectors.length;}

    /**
     * Time of check and reestablish lost connection to database
     */
    protected int checkconnectiontimeout = 10;
    /**
     * Read from configuration in Start together with checkconnectiontimeout.
     */
    protected int recoverconnectiontimeout = 5;
    protected int reconnecttimeout = 10;
    /**
     * Upper bound of every retry loop in this class, including the prepared statement wrapper's
     * executeQuery, execute and executeUpdate; Start may replace it from RECONNECT_COUNT.
     */
    private int maxDbReconnectCount = 3;
    /**
     * Interface name used to find the timer plugin that drives reconnectIfNecessary.
     */
    private static String COMMON_TIMER_NAME = "iCommonTimer";

    /**
     * Set in Start only when autoreconnect is on; Start and Stop stop any earlier registration
     * before dropping the reference.
     */
    private iCommonTimer reconnectTimer = null;
    /**
     * MainLock guards the timer pass and connectToDB; ReconnectLock guards request-driven
     * reconnects. They are separate, so holding one does not block the other.
     */
    protected ReentrantLock MainLock = new ReentrantLock();

    protected ReentrantLock ReconnectLock = new ReentrantLock();

    /*
    * Override to print all SQL statements before executing
    * */
    protected void doPrintAllSQL(String sql) {
        // Logs at trace level, so the SQL text appears only when trace is enabled for this class.
        Log4.trace(sql);
    }

    /**
     * Runs sql through the slot's shared DBHelper. Attempt 0 reconnects only if an earlier failure
     * flagged the slot; every later attempt reconnects first. With maxDbReconnectCount 3, four
     * failures in a row end in one wrapped SQLException. false is returned only when
     * maxDbReconnectCount is negative, because the loop body then never runs.
     */
    public boolean execute(String sql, int num) throws SQLException {
        SingleConnection sc = null;

        for(int i =0; i <= maxDbReconnectCount; i++) {
            try {
                sc = getSingleConnectorWithReconnectCheck(num, i > 0);
                // unEscape is delegated to the slot's connector; when no slot exists it calls
                // systemExit.exit instead of throwing.
                sql = unEscape(sql, num);
                doPrintAllSQL(sql);

                sc.dbConnector.getDBHelper().execute(sql);
                // Stamping success lets checkDBConnection skip its probe for the next
                // checkconnectiontimeout minutes.
                sc.lastSuccessfulExecTime = new Date();
                return true;
            } catch (SQLException ex) {
                if (Log4.isTraceEnabled()){
                    Log4.trace("Failed query " + sql);
                }
                if (sc != null) {
                    // sc is null only when getSingleConnectorWithReconnectCheck threw before
                    // returning; the flag makes the next attempt, the next request or the
                    // keep-alive pass reconnect this slot.
                    sc.problemDetected = true;
                }
                // Earlier attempts swallow the error and loop again; only the last one wraps it
                // and throws.
                if (i == maxDbReconnectCount) {
                    throw new SQLException("Execution of database request is failed", ex);
                }
            }
        }

        return false;
    }

    /*
        The same as Execute but uses own JDBC statement.
    */
    public boolean executeOwnStmt(String sql, int num) throws SQLException {
        // Each attempt creates a new scroll-insensitive, read-only Statement from the slot's
        // Connection and closes it in finally, so a failed execute does not leave it open.
        SingleConnection sc = null;

        for(int i =0; i <= maxDbReconnectCount; i++) {
            try {
                sc = getSingleConnectorWithReconnectCheck(num, i > 0); //value of i only determine was reconnect needed or not
                Statement stmt = createOwnJdbcStatement(num, sc, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                sql = unEscape(sql, num);
                doPrintAllSQL(sql);
                try {
                    stmt.execute(sql);
                } finally {
                    stmt.close();
                }
                sc.lastSuccessfulExecTime = new Date();
                return true;
            } catch (SQLException ex) {
                if (Log4.isTraceEnabled()){
                    Log4.trace("Failed query " + sql);
                }
                if (sc != null) {
                    sc.problemDetected = true;
                }
                if (i == maxDbReconnectCount) {
                    throw new SQLException("Execution of database request is failed", ex);
                }
            } catch (Exception e) {
                // Any exception that is not an SQLException ends the loop at once, without retry:
                // the slot is flagged, the error logged and the exception wrapped in an
                // SQLException.
                reportNotUpdatableRC(sc, e);
                throw new SQLException(e);
            }
        }
        return false;
    }

    /**
     * Returns the row count reported by the shared DBHelper; 0 comes back only when the loop never
     * runs, that is, when maxDbReconnectCount is negative.
     */
    public int executeUpdate(String sql, int num) throws SQLException{
        SingleConnection sc = null;
        String error = "Execution of database request is failed";

        for(int i =0; i <= maxDbReconnectCount; i++) {
            try {
                sc = getSingleConnectorWithReconnectCheck(num, i > 0);
                sql = unEscape(sql, num);
                doPrintAllSQL(sql);
                int result = sc.dbConnector.getDBHelper().executeUpdate(sql);
                sc.lastSuccessfulExecTime = new Date();
                return result;
            } catch (SQLException ex) {
                if (Log4.isTraceEnabled()){
                    Log4.trace("Failed query: " + sql);
                }
                if (sc != null) {
                    sc.problemDetected = true;
                }
                if (i == maxDbReconnectCount) {
                    throw new SQLException(error, ex);
                }
            }
        }
        return 0;
    }

    /**
     * Same retry and statement handling as executeOwnStmt, but returns the update count, read
     * before the Statement is closed in finally.
     */
    public int executeUpdateOwnStmt(String sql, int num) throws SQLException{
        SingleConnection sc = null;
        String error = "Execution of database request is failed";

        for(int i =0; i <= maxDbReconnectCount; i++) {
            try {
                sc = getSingleConnectorWithReconnectCheck(num, i > 0);
                Statement stmt = createOwnJdbcStatement(num, sc, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                sql = unEscape(sql, num);
                doPrintAllSQL(sql);
                int ret;
                try {
                    ret = stmt.executeUpdate(sql);
                } finally {
                    stmt.close();
                }
                sc.lastSuccessfulExecTime = new Date();
                return ret;
            } catch (SQLException ex) {
                if (Log4.isTraceEnabled()){
                    Log4.trace("Failed query " + sql);
                }
                if (sc != null) {
                    sc.problemDetected = true;
                }
                if (i == maxDbReconnectCount) {
                    throw new SQLException(error, ex);
                }
            } catch (Exception e) {
                reportNotUpdatableRC(sc, e);
                throw new SQLException(e);
            }
        }
        return 0;
    }

    /**
     * Returns the ResultSet from the shared DBHelper, and the caller must close it; getRowsCount
     * and getRows do so in finally. dbConnectors[num] at the stamping line is the same slot as sc.
     */
    public ResultSet executeQuery(String sql, int num) throws SQLException
    {
        String error = "Execution of database request is failed";
        SingleConnection sc = null;

        for(int i =0; i <= maxDbReconnectCount; i++) {
            try {
                sc = getSingleConnectorWithReconnectCheck(num, i > 0);
                sql = unEscape(sql, num);
                doPrintAllSQL(sql);
                ResultSet result = sc.dbConnector.getDBHelper().executeQuery(sql);
                dbConnectors[num].lastSuccessfulExecTime = new Date();
                return result;
            } catch (SQLException ex) {
                if (Log4.isTraceEnabled()){
                    Log4.trace("Failed query " + sql);
                }
                if (sc != null) {
                    sc.problemDetected = true;
                }
                if (i == maxDbReconnectCount) {
                    throw new SQLException(error, ex);
                }
            }
        }
        return null;
    }

    /**
     * Returns slot num only if it is connected after an optional reconnect. A null slot throws at
     * once. When problemDetected is set or needToReconnect is true, lockAndReconnect sleeps and
     * then reconnects, unless another thread holds ReconnectLock. The slot's databaseConnected
     * flag then decides the outcome, and a refusal throws the SQLException that the caller's loop
     * counts as one failed attempt. num must index dbConnectors; otherwise the array access throws
     * a non-SQL exception.
     */
    private SingleConnection getSingleConnectorWithReconnectCheck(int num, boolean needToReconnect) throws SQLException {
        SingleConnection sc = dbConnectors[num];

        if (sc == null) {
            throw new SQLException("DB Connector " + num + " is empty. " + databaseProblemErrorMessage);
        }

        if (sc.problemDetected || needToReconnect) {
            lockAndReconnect(num);
        }

        if (!sc.databaseConnected) {
            // Resetting the counter here and on every other refusal path lets reconnectIfNecessary
            // count its own consecutive failures from zero.
            sc.connectionRetryCounter = 0;
            throw new SQLException("Database connection refused.");
        }

        return sc;
    }

    /**
     * Delegates to the own-statement path, so the returned ResultSet keeps its own Statement open
     * for the caller.
     */
    public ResultSet getResultSet(String sql, int num) throws SQLException {
        return executeQueryOwnStmt(sql, num);
    }

    /**
     * Appended to the errors raised when a connector, helper or connection is missing.
     */
    private String databaseProblemErrorMessage = "Please restart and notify program vendor about this error.";

    // With own Statement
    public ResultSet executeQueryOwnStmt(String sql, int num) throws SQLException
    {
        // On success the Statement is left open, because under JDBC closing a Statement also
        // closes its ResultSet, which the caller still needs. It is closed only when executeQuery
        // throws, and any close error is attached to the query error as suppressed.
        String error = "Execution of database request is failed";
        SingleConnection sc = null;

        for(int i =0; i <= maxDbReconnectCount; i++) {
            try {
                sc = getSingleConnectorWithReconnectCheck(num, i > 0);
                Statement stmt = createOwnJdbcStatement(num, sc, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                sql = unEscape(sql, num);
                doPrintAllSQL(sql);
                ResultSet result;
                try {
                    result = stmt.executeQuery(sql);
                } catch (SQLException qe) {
                    try {
                        stmt.close();
                    } catch (SQLException ce) {
                        qe.addSuppressed(ce);
                    }
                    throw qe;
                }
                sc.lastSuccessfulExecTime = new Date();
                return result;
            } catch (SQLException ex) {
                if (Log4.isTraceEnabled()){
                    Log4.trace("Failed query " + sql);
                }
                if (sc != null) {
                    sc.problemDetected = true;
                }
                if (i == maxDbReconnectCount) {
                    throw new SQLException(error, ex);
                }
            } catch (Exception e) {
                // Non-SQL failures are not retried: the message is replaced, the slot is flagged
                // and the cause is kept inside the thrown SQLException.
                error = "Database provider does not support updatable recordsets";
                dbConnectors[num].problemDetected = true;
                throw new SQLException(error, e);
            }
        }
        return null;
    }

    /**
     * sc may be null when the failure came before the slot was fetched, so only the log entry is
     * written then.
     */
    private void reportNotUpdatableRC(SingleConnection sc, Exception e){
        Log4.error("Database provider does not support updatable recordsets", e);
        if (sc != null) {
            sc.problemDetected = true;
        }
    }

    /**
     * Walks connector, helper and connection and throws an SQLException naming num at the first
     * null, so the caller's retry loop counts it as a failed attempt. All three callers pass
     * TYPE_SCROLL_INSENSITIVE and CONCUR_READ_ONLY.
     */
    private Statement createOwnJdbcStatement(int num, SingleConnection sc,
                                             int resultSetType, int resultSetConcurrency) throws SQLException {
        Statement stmt;
        iDBConnector dbc = sc.dbConnector;
        if (dbc==null) {
            throw new SQLException("DB Connector module " + num + " is empty. " + databaseProblemErrorMessage);
        }
        iDBConnector.DBHelper dbh = dbc.getDBHelper();
        if (dbh==null) {
            throw new SQLException("DB cpmmection information is incorrect for db " + num + ". " + databaseProblemErrorMessage);
        }
        Connection con = dbh.getConnection();
        if (con==null) {
            throw new SQLException("JDBC connection " + num + " is failed. " + databaseProblemErrorMessage);
        }
        stmt = con.createStatement(resultSetType,resultSetConcurrency);
        if (stmt==null) {
            throw new SQLException("Cannot create JDBC statement." + databaseProblemErrorMessage);
        }
        return stmt;
    }

    /**
     * Reads the timeouts and retry count from the getDatabaseName section, with defaults of 10, 5
     * and 10 and the current maxDbReconnectCount. When autoreconnect is true (the default), it
     * registers a callback that runs reconnectIfNecessary with the first iCommonTimer the plugin
     * holder returns.
     */
    public void Start(iPluginHolder ph) throws Exception{
        super.Start(ph);

        checkconnectiontimeout = getParam().getKeyIntValue(getDatabaseName(), KEY_CHECK_CONNECTION_TIMEOUT, 10);
        recoverconnectiontimeout = getParam().getKeyIntValue(getDatabaseName(), KEY_RECOVER_CONNECTION_TIMEOUT, 5);
        reconnecttimeout = getParam().getKeyIntValue(getDatabaseName(), KEY_RECONNECT_TIMEOUT, 10);
        maxDbReconnectCount = getParam().getKeyIntValue(getDatabaseName(), RECONNECT_COUNT, maxDbReconnectCount);

        boolean autoReconnect = getParam().getKeyBoolValue(getDatabaseName(), KEY_AUTORECONNECT, true);

        if (autoReconnect) {
            if (reconnectTimer != null) {
                // The registration name "Database connector" + toString() matches the one used by
                // setTimer and by Stop, so a second Start replaces its own earlier registration.
                reconnectTimer.stopTimer("Database connector" + toString());
                reconnectTimer = null;
            }

            reconnectTimer = (iCommonTimer) ph.GetObjByInterface(COMMON_TIMER_NAME, getShortName()).get(0);
            if (reconnectTimer != null) {
                reconnectTimer.setTimer(new iTimerCallable() {

                    @Override
                    public void startProcess() {
                        reconnectIfNecessary();
                    }
                }, "Database connector" + toString(), -1, Calendar.getInstance(), 1);
            }
        }
    }

    /**
     * Keep-alive pass, called by the timer and by the prepared statement wrapper after an error.
     * It returns at once when there are no slots or when MainLock is held by another pass or by
     * connectToDB, so passes never queue. Each slot that fails checkDBConnection is reconnected.
     * The first exception ends the pass, and the remaining slots wait for the next pass.
     */
    public void reconnectIfNecessary(){
        if (dbConnectors == null || dbConnectors.length == 0) {
            Log4.debug("List of connectors is not (yet) initialized. Nothing to reconnect.");
            return;
        }

        // A held lock means the pass is skipped rather than waited for.
        if (MainLock.isLocked()) return;

        MainLock.lock();

        int num = 0;
        try {
            for(num = 0; num < dbConnectors.length; num++) {
                if (checkDBConnection(num) == false) {
                    dbConnectors[num].connectionRetryCounter++;
                    long time = System.currentTimeMillis();
                    // prevTime starts at 0, so the first failure always enters this block; after
                    // that it is entered at most once per 60000 ms, and the counter restarts each
                    // time.
                    if (time - dbConnectors[num].prevTime > 60000) {
                        if (Log4.isTraceEnabled()) { Log4.trace("Reconnect tries count: " + dbConnectors[num].connectionRetryCounter); }
                        dbConnectors[num].connectionRetryCounter = 0;
                        dbConnectors[num].prevTime = time;
                    }

                    // reConnectDB throws on failure, so the two lines below run only after a
                    // successful reconnect.
                    reConnectDB(num);
                    dbConnectors[num].isReconnectErrorDetected = false;
                    dbConnectors[num].connectionRetryCounter = 0;
                }
            }
        } catch (Exception e) {
            // num still holds the slot that failed. The error is logged only the first time in a
            // row, until a successful reconnect clears isReconnectErrorDetected.
            if (!dbConnectors[num].isReconnectErrorDetected) {
                Log4.error("Database keep-alive call failed", e);
            }

            dbConnectors[num].isReconnectErrorDetected = true;
        } finally {
            MainLock.unlock();
        }
    }

    /**
     * Sleeps RECONNECT_DELAY ms (default 500) before looking at the lock, so even a skipped
     * reconnect delays the caller. If another thread holds ReconnectLock, it returns without
     * reconnecting. Errors are logged, not thrown, so the caller learns the outcome only from
     * databaseConnected.
     */
    private void lockAndReconnect(int num) {
        try {
            Thread.sleep(getParam().getKeyIntValue(getDatabaseName(), RECONNECT_DELAY, 500));
        } catch (InterruptedException e) {
                //We do not fear if sleep will not be executed
        }

        if (ReconnectLock.isLocked()) {
            return;
        }

        ReconnectLock.lock();

        try {
            reConnectDB(num);
        } catch (Exception e) {
            Log4.error("Database connection keep-alive during lock/reconnect attempt failed", e);
        } finally {
            ReconnectLock.unlock();
        }
    }

    /**
     * Hook called by reConnectDB after each successful reconnect, before problemDetected is
     * cleared.
     */
    protected void initAfterReconnect(){
        Log4.debug("initAfterReconnect from MultidatabaseServices");
        } //For override

    @Override
    public int getPriority() {
        return 15;
    }

    @Override
    public boolean isDatabaseConnected(int num) {
        // Returns false for a missing array, slot or connector. When the slot exists but has no
        // connector, its flag is cleared too, so later reads of databaseConnected agree.
        if (dbConnectors == null || dbConnectors.length <= num || dbConnectors[num] == null || dbConnectors[num].dbConnector == null) {
            if (dbConnectors != null && num < dbConnectors.length && dbConnectors[num] != null) {
                dbConnectors[num].databaseConnected = false;
            }
            return false;
        }

        return dbConnectors[num].databaseConnected;
    }

    @Override
    public void setDatabaseConnected(boolean databaseConnected, int num) {
        // An out-of-range num is ignored. Marking a slot disconnected first calls
        // closeAllPreparedStatements, which reaches the empty SingleConnection.closeAll.
        if(dbConnectors == null || !(num < dbConnectors.length)){
            return;
        }
        if(!databaseConnected){
            closeAllPreparedStatements(num);
        }
        this.dbConnectors[num].databaseConnected = databaseConnected;
    }

    /**
     * Looked up lazily, in connect or setAnotherParametersForConnector, and then reused.
     */
    iDBConnectorFactory dbConnectorFactory = null;

    /**
     * Alternative parameter source. When it is set, connect reads dbcount from it instead of from
     * getParam.
     */
    private iParam newParam = null;

    @Override
    public void ConnectToDB() {
        // Recreates tables by default.
        ConnectToDB(true);
    }

    @Override
    public void ConnectToDB(boolean recreateTables) {
        // Passes systeExitOnError true, so connectToDB hands failures to systemExit.exit; these
        // catches log whatever SQLException or NullPointerException still escapes.
        try {
            connectToDB(recreateTables, true);
        } catch (NullPointerException ex) {
            Log4.error("Configuration or programming error opening database", ex );
        } catch (SQLException ex) {
            Log4.error("SQL error opening database while", ex);
        }
    }

    @Override
    public void connectToDB(boolean recreateTables, boolean systeExitOnError) throws SQLException, NullPointerException{
        // Held while connecting, so the timer's first reconnect pass does not clear a connection
        // that is still being made.
        MainLock.lock();
        // A NullPointerException is reported as missing parameters and any other exception as a
        // connection problem. With systeExitOnError false, both leave as an SQLException that
        // keeps the cause.
        try {
            connect(recreateTables);
        } catch (NullPointerException ex) {
            String  msg = "Database " + getDatabaseName() + " cannot be started - not all parameters were set.";
            if(systeExitOnError)
                systemExit.exit(msg, ex);
            else throw new SQLException(msg, ex);
        } catch (Exception ex) {
            String msg = "Fail connection: Unable to connect to database, SQL problem";
            Log4.error("Unable to connect to database", ex);
            if(systeExitOnError)
                systemExit.exit(msg, ex);
            else
                throw new SQLException(msg, ex);
        } finally {
            MainLock.unlock();
        }
    }

    /**
     * Example: dbcount 0 gives one slot with database number 0, and dbcount 3 gives slots 0, 1 and
     * 2 with database numbers 1, 2 and 3. Each slot is initialised, opened, optionally has its
     * tables recreated, and is marked connected. An exception in one slot stops the loop, so later
     * slots stay unopened. Existing slots and connectors are reused on a second call.
     */
    public void connect(boolean recreateTables) throws SQLException, NullPointerException, Exception
    {
        Log4.debug("Connect to Database");

        // The factory is looked up only on the first call; later calls keep the same instance.
        if(dbConnectorFactory == null)
        {
            dbConnectorFactory = (iDBConnectorFactory)pluginHolder.GetFirstObjByInterface("iDBConnectorFactory", getShortName());
        }

        iParam param;
        if (newParam == null) {
            param = getParam();
        } else {
            param = newParam;
        }
        int countDB;
        int varDBCount;
        countDB = param.getKeyIntValue(this.getDatabaseName(), KEY_COUNT_DB, 0);
        if(countDB == 0) {
            if(dbConnectors == null) {
                dbConnectors = new SingleConnection[1];
            }
            initConnector(recreateTables, 0, 0);
            connect(recreateTables, 0);
        } else {
            if(dbConnectors == null) {
                dbConnectors = new SingleConnection[countDB];
            }
            for (varDBCount = 1; varDBCount <= countDB; varDBCount++) {
                initConnector(recreateTables, varDBCount - 1, varDBCount);
                connect(recreateTables, varDBCount - 1);
            }
        }

    }

    /**
     * Creates the slot and its connector only when they are missing, then records DBNumber, which
     * connect passes to the connector's Connect.
     */
    private void initConnector(boolean recreateTables, int connectorNumber, int DBNumber) throws Exception {
        if(dbConnectors[connectorNumber] == null)
            dbConnectors[connectorNumber] = new SingleConnection();
        if(dbConnectors[connectorNumber].dbConnector == null)
            dbConnectors[connectorNumber].dbConnector = dbConnectorFactory.getDBConnector(getDatabaseName(), DBNumber);
        dbConnectors[connectorNumber].dbNumber = DBNumber;
    }
    /**
     * databaseConnected becomes true only after Connect and the optional table recreation both
     * return; an exception leaves the flag as it was.
     */
    private void connect(boolean recreateTables, int connectorNumber) throws Exception{
        int DBNumber = dbConnectors[connectorNumber].dbNumber;
        dbConnectors[connectorNumber].dbConnector.Connect(this.getDatabaseName(), DBNumber);
        if (recreateTables)
            dbConnectors[connectorNumber].dbConnector.recreateTables(getTableList());
        setDatabaseConnected(true, connectorNumber);
    }
    /**
     * Formats the current time.
     */
    public String getFullSQLDate(int num){
        return getFullSQLDate(new Date(), num);
    }
    /**
     * The fallback, used when there is no connector for num, uses HH (hours 0-23). A time of 00:30
     * is printed as 00:30.
     */
    public String getFullSQLDate(Date what, int num){

        // The fallback covers a missing array or slot; otherwise the slot's connector chooses the
        // format.
        if (dbConnectors==null || dbConnectors.length <= num || dbConnectors[num]==null)
            return  new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(what);
        return dbConnectors[num].dbConnector.getFullSQLDate(what);
    }


    /**
     * Single attempt with no retry. Any failure, including a disconnected slot, is logged and
     * flags the slot but is never thrown, so the caller cannot see it. The table name is inserted
     * into the SQL unchanged.
     */
    public void DeleteAllRecs(String table, int num) {
        try {
            if (!dbConnectors[num].databaseConnected) {
                dbConnectors[num].connectionRetryCounter = 0;
                throw new SQLException("Database connection refused.");
            }
            String DeleteFunc = "DELETE FROM " + table;
            dbConnectors[num].dbConnector.getDBHelper().execute(DeleteFunc);
            dbConnectors[num].lastSuccessfulExecTime = new Date();
        } catch (Exception e) {
            Log4.error("Error deleting all records from table " + table, e);
            dbConnectors[num].problemDetected = true;
        }
    }

    /**
     * The timer is stopped before slots are cleared. Every slot with a connector is closed and
     * stopped.
     */
    public void Stop() {
        if (reconnectTimer != null) {
            reconnectTimer.stopTimer("Database connector" + toString());
            reconnectTimer = null;
        }
        if (dbConnectors != null) {
            for(int i = 0; i < dbConnectors.length; i++) {
                // closeAll is empty in SingleConnection, so dbConnector.Stop is what actually
                // releases the connection.
                if (dbConnectors[i] != null && dbConnectors[i].dbConnector != null) {
                    dbConnectors[i].closeAll();
                    dbConnectors[i].dbConnector.Stop();
                    dbConnectors[i] = null;
                }
            }
        }
        // After this, getDBCount and every method that indexes dbConnectors fail until connect
        // allocates a new array.
        dbConnectors = null;
        super.Stop();

    }

    /**
     * Clears the helper, reopens the slot without recreating tables, runs initAfterReconnect, and
     * then stamps success and clears problemDetected. An SQLException is rethrown with its message
     * only; other exceptions are wrapped with their cause.
     */
    private void reConnectDB(int num) throws Exception {
        try {
            dbConnectors[num].dbConnector.getDBHelper().clear();
            connect(false, num);
            initAfterReconnect();
            Log4.debug("Database reconnected.");
            dbConnectors[num].lastSuccessfulExecTime = new Date();
            dbConnectors[num].problemDetected = false;
        } catch (SQLException ex) {
            throw new SQLException("Cannot reconnect to DB: " + ex.getMessage());
        } catch (Exception ex) {
            throw new Exception("Cannot reconnect to DB", ex);
        }
    }

    @Override
    public String unEscape(String sql, int num) {
        // With no slot it calls systemExit.exit, and returns null if that call returns.
        if (this.dbConnectors==null || this.dbConnectors.length <= num || this.dbConnectors[num]==null) {
            System.out.println();
            systemExit.exit("Can't do unEscape work without opened database.", true);
            return null;
        }
        return dbConnectors[num].dbConnector.unEscape(sql);
    }


    /**
     * Case-sensitive exact match on the table name, and the first match wins; an unknown name
     * throws an exception that names the module.
     */
    iTableDescr getTableDescr(String name) throws Exception	{
        for(iTableDescr td : getTableList()) {
            if (td.getName().compareTo(name) == 0)
                return td;
        }
        throw new Exception("Unrecognized table name " +  name + " for module " + this.getModuleName());
    }

    @Override
    public CommonTableColumn[] getColumns(final String tableName) throws Exception
    {
        // Example: "mod:Users" becomes "Users", which must match a table from getTableList.
        String name = getTableName(tableName);
        iFieldDescr[] fDescr = getTableDescr(name).getFields();
        CommonTableColumn[] ctc = new CommonTableColumn[fDescr.length];
        int index = 0;
        for(iFieldDescr fd : fDescr) {
            ctc[index++] = new CommonTableColumn(fd.getName(), fd.getUserFriendlyName());
        }
        return ctc;
    }

    /**
     * Returns the text after the first colon. Without a colon, indexOf gives -1, so the whole
     * string is returned; "a:b:c" becomes "b:c".
     */
    String getTableName(final String moduleColonTable){
        return moduleColonTable.substring(moduleColonTable.indexOf(':')+1);
    }


    /**
     * Like getColumns and getRows, strips a "module:" prefix first.
     */
    public int getRowsCount(final String table_name, final CommonDataFilter[] filters, int databaseID) throws Exception
    {
        // The table name comes from the matched description, so only listed tables reach the SQL.
        final String Exec = "SELECT COUNT(*) AS rowcount FROM " + getTableDescr(getTableName(table_name)).getName();
        ResultSet rs = null;
        try {
            if (!dbConnectors[databaseID].databaseConnected) {
                dbConnectors[databaseID].connectionRetryCounter = 0;
                throw new SQLException("Database connection refused.");
            }
            rs = executeQuery(Exec, databaseID);
            // COUNT(*) returns exactly one row, so the single next() positions the cursor on it.
            rs.next();
            int result = rs.getInt("rowcount");
            dbConnectors[databaseID].lastSuccessfulExecTime = new Date();
            return result;
        }
        catch(SQLException ex) {
            dbConnectors[databaseID].problemDetected = true;
            throw new SQLException("Error counting rows in DB ", ex);
        } finally{
            if(rs!=null)
                rs.close();
        }
    }

    /**
     *
     * @param longDescr
     *            - long description of the service
     * @return table names of the service and they related attributes
     */
    public tableName[] getTableNames(String longDescr)
    {
        // One entry per table in getTableList, each tagged with the module name and longDescr.
        tableName[] tn = new tableName[getTableList().length];
        for(int i = 0; i < getTableList().length; i++) {
            tn[i] = new tableName(getModuleName(), longDescr, getTableList()[i].getName());
        }
        return tn;

    }

    /**
     * Always throws.
     */
    public tableName[] getTableNames() throws Exception {
        throw new Exception("Function getTableNames is a temporal and must not be called. Overload it in your class");
    }

    @Override
    public String getModuleName()	{
        return getShortName();
    }

    /**
     * Paging is done by reading rows rather than in SQL. Example: startRow 10 and rowsCount 5 skip
     * rows 0 to 9, copy rows 10 to 14 and stop on the next row. The result always has rowsCount
     * rows; rows with no data stay full of nulls. sortOrder true gives ASC and false gives DESC.
     */
    public String[][] getRows(final String table_name, final int startRow, final int rowsCount,
                              final CommonDataFilter[] filters, final String sortColumn, final boolean sortOrder, int databaseID) throws Exception
    {
        if (!dbConnectors[databaseID].databaseConnected) {
            dbConnectors[databaseID].connectionRetryCounter = 0;
            throw new SQLException("Database connection refused.");
        }
        iTableDescr td = getTableDescr(getTableName(table_name));
        ResultSet rs = null;

        String Exec = "SELECT * FROM " + td.getName();
        if (null != sortColumn)	{
            Exec += " ORDER BY " + getSortColumnName(td, sortColumn);
            if (true == sortOrder)	{
                Exec += " ASC";
            } else	{
                Exec += " DESC";
            }
        }
        int fldCnt = td.getFields().length;
        // Sized by rowsCount and the field count, before any row is read.
        String[][] res = new String[rowsCount][fldCnt];
        int currentRow = 0;
        int targetRow = 0;
        try {
            rs = executeQuery(Exec, databaseID);
            dbConnectors[databaseID].lastSuccessfulExecTime = new Date();
            while(rs.next()) {
                // Stops reading once the requested window is full, instead of scanning the rest of
                // the table.
                if (currentRow >= startRow + rowsCount) break;
                if (currentRow < startRow){
                    currentRow++;
                    continue;
                }
                for (int i = 0; i < td.getFields().length; i++) {
                    // Values are read as strings by field name, in the order of the table
                    // description.
                    res[targetRow][i] = rs.getString(td.getFields()[i].getName());
                }
                currentRow++;
                targetRow++;
            }
        } catch(SQLException ex) {
            dbConnectors[databaseID].problemDetected = true;
            throw new SQLException("Error loading records from Key Update DB", ex);
        } finally {
            if(rs!=null)
                rs.close();
        }
        return res;
    }

    /**
     * Case-insensitive lookup that returns the declared spelling, so only known field names reach
     * the ORDER BY clause; an unknown name throws.
     */
    private String getSortColumnName(iTableDescr td, String sortColumn) throws Exception {
        for (iFieldDescr fd : td.getFields()) {
            if (fd.getName().equalsIgnoreCase(sortColumn)) {
                return fd.getName();
            }
        }
        throw new Exception("Unrecognized column name " + sortColumn + " for table " + td.getName());
    }

    /**
     * Applies to the slots in order and throws at the first disconnected one, so the earlier slots
     * are already changed. Unlike the single-slot version, it does not check supportCommit.
     */
    public void setAutoCommit(boolean isAutoCommit) throws Exception {
        for(int i = 0; i < dbConnectors.length; i++) {
            if (!dbConnectors[i].databaseConnected) {
                dbConnectors[i].connectionRetryCounter = 0;
                throw new SQLException("Database connection refused.");
            }

            this.dbConnectors[i].dbConnector.getDBHelper().getConnection().setAutoCommit(isAutoCommit);
            dbConnectors[i].lastSuccessfulExecTime = new Date();
        }
    }

    /**
     * Returns silently when the driver reports no transaction support.
     */
    public void setAutoCommit(boolean isAutoCommit, int num) throws Exception {
        if (!supportCommit(num)) return;
        this.dbConnectors[num].dbConnector.getDBHelper().getConnection().setAutoCommit(isAutoCommit);
        dbConnectors[num].lastSuccessfulExecTime = new Date();
    }


    /**
     * Same ordering as setAutoCommit: a disconnected slot stops the loop after the earlier slots
     * were rolled back.
     */
    public void rollback() throws Exception {
        for(int i = 0; i < dbConnectors.length; i++) {
            if (!dbConnectors[i].databaseConnected) {
                dbConnectors[i].connectionRetryCounter = 0;
                throw new SQLException("Database connection refused.");
            }
            dbConnectors[i].dbConnector.getDBHelper().getConnection().rollback();
            dbConnectors[i].lastSuccessfulExecTime = new Date();
        }
    }
    public void rollback(int num) throws Exception {
        if (!supportCommit(num)) return;
        this.dbConnectors[num].dbConnector.getDBHelper().getConnection().rollback();
        dbConnectors[num].lastSuccessfulExecTime = new Date();
    }

    /**
     * Throws when the slot is disconnected; otherwise asks DatabaseMetaData.supportsTransactions
     * on the slot's connection.
     */
    public boolean supportCommit(int num) throws Exception {
        if (!dbConnectors[num].databaseConnected) {
            dbConnectors[num].connectionRetryCounter = 0;
            throw new SQLException("Database connection refused.");
        }
        return this.dbConnectors[num].dbConnector.getDBHelper().getConnection().getMetaData().supportsTransactions();
    }

    public void commit(int num) throws Exception {

        if (!supportCommit(num)) return;
        this.dbConnectors[num].dbConnector.getDBHelper().getConnection().commit();
        dbConnectors[num].lastSuccessfulExecTime = new Date();
    }

    /**
     * Commits slot by slot, so a refusal part way leaves the earlier slots committed.
     */
    public void commit() throws Exception {
        for(int i = 0; i < dbConnectors.length; i++) {
            if (!dbConnectors[i].databaseConnected) {
                dbConnectors[i].connectionRetryCounter = 0;
                throw new SQLException("Database connection refused.");
            }
            this.dbConnectors[i].dbConnector.getDBHelper().getConnection().commit();
            dbConnectors[i].lastSuccessfulExecTime = new Date();
        }
    }

    /**
     * Returns false for a missing slot or connector, for a disconnected slot or for a flagged
     * problem. It returns true without contacting the database if the last success was under 60000
     * * checkconnectiontimeout ms ago (600000 ms for the default of 10). Otherwise it probes
     * through the connector, and a thrown exception counts as false. True refreshes the stamp and
     * clears problemDetected; false marks the slot disconnected, so reconnectIfNecessary
     * reconnects it.
     */
    private boolean checkDBConnection(int num) {
        if (dbConnectors==null || dbConnectors.length <= num || dbConnectors[num] == null || dbConnectors[num].dbConnector==null) {
            return  false;
        }
        if (!dbConnectors[num].databaseConnected || dbConnectors[num].problemDetected) {
            return false;
        }


        if ((new Date().getTime() - dbConnectors[num].lastSuccessfulExecTime.getTime()) < 60000 * checkconnectiontimeout) {
            return true;
        }

        boolean result = false;
        try {
            if (Log4.isTraceEnabled()){
                Log4.trace("Trying to check database connection");
            }
            result = dbConnectors[num].dbConnector.checkDBConnection();
        } catch(Exception ex) {
            Log4.error("Connector error", ex );
        }

        if (result) {
            dbConnectors[num].problemDetected = false;
            dbConnectors[num].lastSuccessfulExecTime = new Date();
        } else {
            Log4.info("Database connection refused. Trying to reconnect.");
            dbConnectors[num].databaseConnected = false;
            dbConnectors[num].connectionRetryCounter = 0;
        }
        return result;
    }

    /**
     * Stores newParam (null returns to getParam) and forwards the chosen parameters to the
     * factory. It takes effect on the next connect, where dbcount is also read from the same
     * source.
     */
    public void setAnotherParametersForConnector(iParam newParam){
        this.newParam = newParam;
        iParam param;
        if (newParam==null) {
            param = getParam();
        } else {
            param = newParam;
        }
        if(dbConnectorFactory == null)
        {
            dbConnectorFactory = (iDBConnectorFactory)pluginHolder.GetObjByInterfaceEx("iDBConnectorFactory", getShortName()).get(0);
        }
        dbConnectorFactory.setAnotherParametersForConnector(param);
    }

    @Override
    public PreparedStatement getPreparedStatement(String sql, int num) throws SQLException {
        // Checks only that num is in range, then delegates to the slot, which builds a new wrapper
        // for sql.
        if(dbConnectors == null || dbConnectors.length <= num)
            throw new SQLException("Database connectors is not inited correctly");
        return  dbConnectors[num].getPreparedStatement(sql);
    }

    public Connection getConnection(int num) throws SQLException {
        if(dbConnectors == null || dbConnectors.length <= num)
            throw new SQLException("Database connectors is not inited correctly");
        // Goes through the slot's getCionnection, which throws when the helper or the connection
        // is null.
        return dbConnectors[num].getCionnection();
    }

    @Override
    public void freePreparedStatement(String sql, PreparedStatement st, int num) throws SQLException {
        if(dbConnectors == null || dbConnectors.length <= num)
            throw new SQLException("Database connectors is not inited correctly");
        // The slot simply closes st; sql is not used.
        dbConnectors[num].freePreparedStatement(sql, st);
    }

    @Override
    public void closeAllPreparedStatements(int num){
        // Reaches SingleConnection.closeAll, which does nothing.
        dbConnectors[num].closeAll();
    }

    @Override
    public void closeUnnecessary(int num){
        dbConnectors[num].closeUnnecessary();
    }

    /**
     * Inner class, so each slot uses the outer instance's getParam, maxDbReconnectCount and
     * reconnectIfNecessary. It holds one connector, its state flags and the factory for prepared
     * statement wrappers.
     */
    public class SingleConnection{
        private Logger log = Logger.getLogger("Main.Classes.MultiDatabaseServices.SingleConnection");
        private StatementPool pool = new StatementPool();
        /**
         * Start of the current 60-second window in which reconnectIfNecessary counts failures
         * before logging them.
         */
        public  long prevTime = 0;
        /**
         * Keeps reconnectIfNecessary from logging the same failing slot on every pass.
         */
        private boolean isReconnectErrorDetected = false;
        /**
         * Failed keep-alive checks in the current window; reset on every refusal and after each
         * successful reconnect.
         */
        public int connectionRetryCounter;

        /**
         * Number passed to the factory and to Connect: 0 for a single database and 1-based
         * otherwise.
         */
        public int dbNumber;

        iDBConnector dbConnector;

        public iDBConnector getDbConnector() {
            return dbConnector;
        }

        /**
         * Close errors are ignored.
         */
        public void freePreparedStatement(String sql, PreparedStatement st){
            try {
                st.close();
            }catch (Exception e){
                //it's not very bad
            }

        }

        /**
         * Does nothing, although setDatabaseConnected and Stop still call it.
         */
        @Deprecated
        public void closeAll() {
        }

        @Deprecated
        public void closeUnnecessary(){
        }

        /**
         * Each call builds a new wrapper; no statement is reused between calls.
         */
        public PreparedStatement getPreparedStatement(String sql) throws SQLException {
            return pool.getFree(sql);
        }

        boolean databaseConnected = false;

        public boolean isDatabaseConnected() {
            return databaseConnected;
        }

        /**
         * Used by the wrapper's writeLogAndReconnect, so the next keep-alive check sees the slot
         * as disconnected and reconnects it.
         */
        public void setDatabaseConnected(boolean databaseConnected) {
            this.databaseConnected = databaseConnected;
            if(!databaseConnected){
                closeAll();
            }
        }

        /**
         * Follows connector, helper and connection, and turns a null helper or connection into an
         * SQLException.
         */
        protected  Connection getCionnection() throws SQLException {
            iDBConnector idbc = getDbConnector();
            iDBConnector.DBHelper dbh = idbc.getDBHelper();

            if(dbh == null)
                throw new SQLException("Failed to get connection - dbh is null");

            Connection con = dbh.getConnection();
            if(con== null)
                throw new SQLException("Failed to get connection - it is null.");
            return con;
        }
        /**
         * Set by failed requests; cleared by reConnectDB or by a successful probe in
         * checkDBConnection.
         */
        boolean problemDetected = false;
        /**
         * Starts at construction time, so a new slot is not probed during its first
         * checkconnectiontimeout minutes.
         */
        Date lastSuccessfulExecTime = new Date();



        /**
         * getFree is synchronized, so the recursion counter below is shared safely across the
         * threads using this slot.
         */
        private class StatementPool{
            public synchronized PreparedStatement getFree(String sql) throws SQLException {

                PreparedStatement ret = null;

                log.trace("Create PreparedStatement for: " + sql);

                // fails early if no connection is available
                getCionnection();
                ret = createPreparedStatement(sql);
                // Counts nested getFree calls, up to maxRecursionDepth (5), and is decremented
                // again on the normal return path.
                recursionDepthLevel++;
                if(ret == null){
                    if(recursionDepthLevel > maxRecursionDepth){
                        throw new SQLException("Max recursion level hit while getting db connection");
                    }
                    log.debug("Attehtion: recursion is faced during free db connection obtaining. Depth "+recursionDepthLevel);
                    ret = getFree(sql);
                }

                recursionDepthLevel --;
                return ret;
              }
            int recursionDepthLevel = 0;
            int maxRecursionDepth = 5;

            private PreparedStatement createPreparedStatement(String sql) throws SQLException {
                // Anonymous PreparedStatementEx that captures sql. Its execute methods retry
                // through writeLogAndReconnect, which replaces the underlying statement after a
                // reconnect.
                PreparedStatementEx ret = new PreparedStatementEx() {

                    // Marks the slot disconnected, waits RECONNECT_DELAY ms and runs the
                    // keep-alive pass, which then finds the slot failing and reconnects it unless
                    // MainLock is held. It then prepares sql again on the current connection and
                    // installs it; a failure there is only logged, and the next attempt uses
                    // whatever statement is set.
                    private void writeLogAndReconnect(String where, SQLException e) {
                        if (log.isDebugEnabled()) {
                            log.debug(String.format("Database Error detected in %s. Error code: %d. Sql State: %s. Trying to reconnect", where, e.getErrorCode(), e.getSQLState()), e);
                        }
                        setDatabaseConnected(false);

                        try {
                            Thread.sleep(MultiDatabaseServices.this.getParam().getKeyIntValue(getDatabaseName(), MultiDatabaseServices.RECONNECT_DELAY, 500));
                        } catch (InterruptedException e1) {
                            //We do not fear if sleep will not be executed
                            log.warn("Database reconnect sleep is interrupted", e1);
                        }

                        reconnectIfNecessary();

                        try {
                            setPstmt(getDbConnector().getDBHelper().getConnection().prepareStatement(sql));
                        } catch (Exception e2) {
                            log.debug("Failed to create new statement", e2);
                        }
                    }

                    // Numbers parameters from 1 in key order, because TreeMap keys are sorted;
                    // keys 1 and 2 with values a and b print as "1:a, 2:b, ".
                    private void writePreparedStatementParametersToTrace() {
                        if (!log.isTraceEnabled()) {
                            return;
                        }

                        StringBuilder sb = new StringBuilder();
                        sb.append("Prepared statement arguments: ");
                        TreeMap<Integer, Object> reqParameters = getParams();
                        int paramOrder = 1;
                        for (Integer key : reqParameters.keySet()) {
                            sb.append(paramOrder++).append(":").append(reqParameters.get(key)).append(", ");
                        }
                        log.trace(sb);
                    }

                    @Override
                    public ResultSet executeQuery() throws SQLException {
                        // With maxDbReconnectCount 3 this makes four tries with three reconnects
                        // between them; the last failure is rethrown unchanged.
                        for (int i = 0; i <= maxDbReconnectCount; i++) {
                            try {
                                writePreparedStatementParametersToTrace();
                                return getPstmt().executeQuery();

                            } catch (SQLException e) {
                                if (i < maxDbReconnectCount) //try again!
                                {
                                    writeLogAndReconnect("executeQuery", e);
                                } else {
                                    throw e;
                                }
                            }
                        }
                        // Reached only when maxDbReconnectCount is negative.
                        log.warn("Internal error in the 'executeQuery' method. Please, call to support.");
                        return null;
                    }

                    @Override
                    public int executeUpdate() throws SQLException {
                        // The plain form always allows reconnects.
                        return executeUpdate(true);
                    }

                    @Override
                    public boolean execute() throws SQLException {
                        for (int i = 0; i <= maxDbReconnectCount; i++) {
                            try {
                                writePreparedStatementParametersToTrace();
                                return getPstmt().execute();
                            } catch (SQLException e) {
                                if (i < maxDbReconnectCount) //try again!
                                {
                                    writeLogAndReconnect("execute", e);

                                } else {
                                    throw e;
                                }
                            }
                        }
                        log.warn("Internal error in the 'execute' method. Please, call to support.");
                        return false;
                    }

                    @Override
                    public int executeUpdate(boolean needToReconnect) throws SQLException {
                        // With needToReconnect false, the loop runs once and the first error is
                        // thrown without a reconnect.
                        int reconnectCount = needToReconnect ? maxDbReconnectCount : 0;

                        for (int i = 0; i <= reconnectCount; i++) {
                            try {
                                writePreparedStatementParametersToTrace();
                                return getPstmt().executeUpdate();
                            } catch (SQLException e) {
                                if (i < reconnectCount) //try again!
                                {
                                    writeLogAndReconnect("executeUpdate", e);
                                } else {
                                    throw e;
                                }
                            }
                        }
                        log.warn("Internal error in the 'executeUpdate' method. Please, call to support.");
                        return 0;
                    }

                    @Override
                    protected void setParam(Integer key, Object value) {
                        // A fixed four tries, independent of maxDbReconnectCount, with a reconnect
                        // after each SQLException. After the fourth failure the loop ends without
                        // throwing.
                        for (int i = 0; i <= 3; i++) {
                            try {
                                if (value == null) {
                                    // A null value is bound through setString rather than with a
                                    // typed setNull.
                                    getPstmt().setString(key, null);
                                } else if (value instanceof Long) {
                                    getPstmt().setLong(key, (Long) value);
                                } else if (value instanceof Integer) {
                                    getPstmt().setInt(key, (Integer) value);
                                } else if (value instanceof java.sql.Timestamp) {
                                    // A plain java.util.Date matches none of the java.sql branches
                                    // here and falls through to setObject.
                                    getPstmt().setTimestamp(key, (java.sql.Timestamp) value);
                                } else if (value instanceof Double) {
                                    getPstmt().setDouble(key, (Double) value);
                                } else if (value instanceof Float) {
                                    getPstmt().setFloat(key, (Float) value);
                                } else if (value instanceof String) {
                                    getPstmt().setString(key, (String) value);
                                } else if (value instanceof BigDecimal) {
                                    getPstmt().setBigDecimal(key, (BigDecimal) value);
                                } else if (value instanceof Clob) {
                                    getPstmt().setClob(key, (Clob) value);
                                } else if (value instanceof Blob) {
                                    getPstmt().setBlob(key, (Blob) value);
                                } else if (value instanceof byte[]) {
                                    getPstmt().setBytes(key, (byte[]) value);
                                } else if (value instanceof java.sql.Date) {
                                    getPstmt().setDate(key, (java.sql.Date) value);

                                } else if (value instanceof java.sql.Time) {
                                    getPstmt().setTime(key, (java.sql.Time) value);

                                } else if (value instanceof java.net.URL) {
                                    getPstmt().setURL(key, (java.net.URL) value);
                                } else { // some unknown type
                                    getPstmt().setObject(key, value);
                                }
                                break;
                            } catch (SQLException e) {
                                writeLogAndReconnect("setParam", e);
                            }
                        }
                    }
                    @Override
                    protected PreparedStatement createPrepareStatement(int i) throws SQLException {
                        try{
                            return dbConnector.getDBHelper().getConnection().prepareStatement(sql);
                        }catch (SQLException e){
                            if(i == 0){
                                throw e;
                            }else {
                                writeLogAndReconnect("createPrepareStatement", e);
                                return createPrepareStatement(i-1);
                            }
                        }
                    }
                };

                return ret;
            }
        }
    }

}
