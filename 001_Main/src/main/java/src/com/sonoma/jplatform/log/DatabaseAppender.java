/*
 * Queues log4j events in memory and writes them in batches to a server_log table from a background
 * timer, instead of running one statement per event. append passes events to the JDBCAppender
 * base, whose overridden getLogStatement turns each event into a Line on the queue and returns
 * null; execute does nothing. Once a second the timer task gets a connection through
 * getConnection, which picks a plugin database, a JNDI data source or a configured driver by URL
 * prefix. The task then drains the queue with multi-row inserts built by initPreparedStatement.
 * Logging threads and the timer share the queue through this appender's monitor, and connection
 * failures are retried after waits rather than rethrown.
 */
package src.com.sonoma.jplatform.log;

import Main.Classes.BasePlugin;
import Main.Classes.DBConnector.DerbyConnector;
import Main.Classes.DBConnector.H2Connector;
import Main.Classes.DBConnector.MySQLConnector;
import Main.Classes.DBConnector.ODBCConnector;
import Main.Classes.DBConnector.OracleConnector;
import Main.Classes.DBConnector.SQL2000Connector;
import Main.Classes.DatabaseServices;
import Main.Classes.MultiDatabaseServices;
import Main.Classes.PluginHolder;
import Main.Classes.Util.FieldDescr;
import Main.Classes.Util.FieldDescrTime;
import Main.Classes.Util.FieldDescrVarChar;
import Main.Classes.Util.StateHolder;
import Main.Classes.Util.TableDescr;
import Main.Interfaces.iDBConnector;
import Main.Interfaces.iDBConnectorFactory;
import Main.Interfaces.iFieldDescr;
import Main.Interfaces.iFieldDescrConstants;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iTableDescr;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.jdbc.JDBCAppender;
import org.apache.log4j.spi.LoggingEvent;

public class DatabaseAppender extends JDBCAppender implements iFieldDescrConstants {

	/**
	 * Largest number of rows put into one INSERT, and the value insertCount returns to after a
	 * failed single-row retry.
	 */
	private static final int MAX_RECORDS = 200;

	private Logger log = Logger.getLogger(getClass());
	/**
	 * Set after a connection setup failure, so repeated failures are reported through LogLog
	 * instead of the appender's own logger.
	 */
	private boolean errorDetected = false;
	/**
	 * True while getConnection is building a connection; during that time append drops events and
	 * the timer task skips its run.
	 */
	private Boolean lockLogger = false;
	private String driverName = null;
	private iTableDescr tableDescr = null;
	/**
	 * Earliest time in milliseconds for the next plugin-based connection attempt.
	 */
	private long nexttrytime;

	private DatabaseServices dbWorker = null;

	private class Line {
		private Date time;
		private String level;
		private String msg;
		private String tid;
		private int sessionId;
		private String context;
		public Line(Date time, String level, String msg, String tid, int sessionId, String context) {
			super();
			this.time = time;
			this.level = level;
			this.msg = msg;
			this.tid = tid;
			this.sessionId = sessionId;
			this.context = context;
		}
	};
	/**
	 * Pending rows, oldest first, touched only inside methods synchronized on this appender.
	 */
	private ArrayList<Line> logs = null;
	private Timer writeLogsTimer = null;
	/**
	 * Rows per batch, dropped to 1 after a failed insert.
	 */
	private int insertCount = MAX_RECORDS;
	/**
	 * Set for JNDI connections, which are then closed after each timer run and fetched again on
	 * the next one.
	 */
	private boolean needToCloseConnection = false;
	private boolean runLock = false;
	/**
	 * Set by close so that a timer run still in progress releases the connection.
	 */
	private volatile boolean stopped = false;

	public DatabaseAppender() {
		super();
		logs = new ArrayList<DatabaseAppender.Line>();
		logs.clear();
		writeLogsTimer = new Timer("Database-log-appender");
		try {
			// First run after one second, then one run every second, on the named timer thread.
			writeLogsTimer.schedule(new TimerTask() {
				private long nextTryAfterError = 0;

				@Override
				public synchronized void run() {
					// After a failed one-row retry, runs are skipped for 15 seconds.
					if (System.currentTimeMillis() < nextTryAfterError) {
						return;
					}
					if (runLock) {
						return;
					}
					runLock = true;

					Thread.currentThread().setName("Database Logger");
					PreparedStatement statement = null;
					try {
						if (lockLogger) {
							return;
						}
						if (connection == null) {
							connection = getConnection();
							if (connection == null)return;
						}

						// Each statement takes up to insertCount rows off the queue, so the loop
						// ends when the queue is empty or the connection is closed.
						while ((statement = initPreparedStatement()) != null) {
							statement.executeUpdate();
							statement.close();
						}

					} catch (SQLException e) {
						// On a first failure, the failed batch's rows have already left the queue,
						// and the following runs insert one row at a time. A failure while already
						// at one row restores the batch size, reports the error, closes the
						// connection and starts the 15-second pause.
						if (insertCount != 1) {
							insertCount = 1;
							// Try, maybe found bad log line and
							// this line is removed from the queue
							return;
						}
						// Reset searching bad line
						insertCount = MAX_RECORDS;
						errorHandler.error("Can't set parameter to SQL statement. Database connection will be closed", e, e.getErrorCode());
						closeConnections();
						nextTryAfterError = System.currentTimeMillis() + 15000L;
					} finally {
						// After a normal drain, statement is null, so this only closes a statement
						// left open by an exception.
						if (statement != null) {
							try {
								statement.close();
							} catch (SQLException e) {
								LogLog.error("Could not close statement" + e.getMessage());
							}
						}
						if (needToCloseConnection && connection != null) {
							try {
								connection.close();
								connection = null;
							} catch (Exception e) {
								LogLog.error("Cannot close connection", e);
							}
						}
						if (stopped) {
							closeConnections();
						}
						runLock = false;
					}
				}
			}, 1000, 1000);
		} catch (Exception e) {
			LogLog.error("Could not start DB Logger", e);
		}
		tableDescr = getTableDescr();
	}

	protected iTableDescr getTableDescr() {
		// Six columns in the order logtime, loglevel, logmessage, tid, session_id, logcontext.
		// initPreparedStatement names them by position and setParameters binds values in the same
		// order, so an override must keep six fields in that order.
		return new TableDescr("server_log", true, "Log table", new iFieldDescr[] {
				new FieldDescrTime("logtime", "Time", 2),
				new FieldDescr("loglevel", 10, "Level"), new FieldDescrVarChar("logmessage", 1000, "Message"),
				new FieldDescrVarChar("tid", 20, "TID"), new FieldDescr("session_id", 255, "Session ID"),
				new FieldDescrVarChar("logcontext", 100, "Context") }, null, null, new String[] { "logtime", "loglevel", "tid" });
	}

	@Override
	protected String getLogStatement(LoggingEvent event) {
		// Stamps the line with the time it is queued, not with the event's own timestamp.
		Date date = new Date();
		String tid = "";
		Integer session_id = null;
		String context = "";
		String messageText = event.getRenderedMessage() == null ? "" : event.getRenderedMessage().trim();
		// Messages over 1000 characters keep their first 999.
		if (messageText.length() > 1000) {
			messageText = messageText.substring(0, 999);
		}
		Object message = event.getMessage();
		// Only StateHolderWrap messages supply TID, session id and context; other events store
		// empty strings and session 0.
		if (message instanceof StateHolderWrap) {
			StateHolder state = ((StateHolderWrap) message).getState();
			tid = state.GetVarString("TID");
			if (tid == null) {
				tid = "";
			}
			session_id = state.getSessionID();
			context = state.getContext().getCommunicationContext();
			// A context over 100 characters keeps its first 99.
			if (context != null && context.length() > 100) {
				context = context.substring(0, 99);
			}
		} else if (message instanceof Trace) {

		}
		addLogLine(new Line(date, event.getLevel().toString(), messageText, tid, session_id == null ? 0 : session_id, context));
		// Returning null, together with the empty execute, means the base class runs no SQL for
		// the event.
		return null;
	}

	private synchronized void addLogLine(Line line) {
		// Caps the queue: once it holds more than 1000 lines, the oldest is dropped before adding,
		// so it never exceeds 1001 lines.
		if (logs.size() > 1000) {
			logs.remove(0);
		}
		logs.add(line);
	}

	@Override
	protected void execute(String sql) {
	}

	private void createTable(iDBConnector dbConnector) throws SQLException {
		try {
			// Failures are reported through the error handler and close the connections instead of
			// propagating.
			dbConnector.recreateTables(new iTableDescr[] { tableDescr });
		} catch (Exception e) {
			errorHandler.error("Can't create log table", e, 0);
			closeConnections();
		}
	}

	@Override
	public void append(LoggingEvent event) {
		// Events arriving while a connection is being built, including ones logged by that setup
		// code, are discarded rather than queued.
		if (lockLogger) {
			LogLog.debug("Log message skipped: " + event.getRenderedMessage());
			return;
		}
		super.append(event);
	}

	@Override
	public void setDriver(String name) {
		super.setDriver(name);
		// Kept to choose the connector class in initConnectorFromLog4JProperties.
		driverName = name;
	}

	/**
	 * Also stops the plugin database worker, so the next connection attempt creates a new one.
	 */
	private void closeConnections() {
		try {
			if(dbWorker != null){
				dbWorker.Stop();
			}
			if (connection != null) {
				connection.close();
			}
		  dbWorker = null;
			connection = null;
		} catch (SQLException e) {
			LogLog.error("Connection closing error", e);
		}
	}

	protected Connection getConnection() {
		if (connection != null) {
			return connection;
		}
		if (lockLogger) {
			return null;
		}
		synchronized (lockLogger) {
			lockLogger = true;
			try {
				String url = getURL();
				// The URL selects the source. SystemParameters.ini[:section] or a null URL uses
				// the plugin database, jndi:name looks up a container data source, and anything
				// else uses the driver, URL, user and password properties. Example: jndi:jdbc/logs
				// looks up jdbc/logs.
				if (url == null || url.startsWith("SystemParameters.ini")) {
					return initConnectorFromSystemParametersIni();
				} else if (url == null || url.startsWith("jndi:")) {
					needToCloseConnection = true;
					return initJNDIJProperties();
				} else {
					return initConnectorFromLog4JProperties();
				}
			} finally {
				lockLogger = false;
			}
		}
	}

	private Connection initJNDIJProperties() {

		String url = getURL();
		// Text after the first colon names the resource under java:/comp/env, and
		// jdbc/jndiconnector is used when there is none. Failures are logged and yield null, so
		// the timer retries on its next run.
		String parts[] = url.split(":");
		String section = "jdbc/jndiconnector";
		Connection con = null;
		if (parts.length > 1) {
			section = parts[1];
		}
		try {
			Context initContext = new InitialContext();
			Context envContext = (Context) initContext.lookup("java:/comp/env");
			DataSource ds = (DataSource) envContext.lookup(section);
			con = ds.getConnection();
		} catch (Exception e) {
			LogLog.error("Could not init JNDI connector for database logger", e);
		}
		return con;
	}

	private synchronized Connection initConnectorFromSystemParametersIni() {
		if (connection != null) {
			return connection;
		}

		// Inside the retry window this returns the current connection, which is null here, without
		// touching the plugins.
		if (nexttrytime > System.currentTimeMillis())
			return connection;

		iPluginHolder ph = PluginHolder.getPluginHolder();
		if (ph == null) {
			return null;
		}

		if (!ph.isStarted()){
			return null;
		}
		Connection con = null;
		try {
			try {
				// The DBAppender factory plugin must exist and be started; otherwise null is
				// returned and the next try is allowed after 100 ms.
				iDBConnectorFactory db = (iDBConnectorFactory) ph.GetFirstObjByInterfaceEx("iDBConnectorFactory", "DBAppender");
				if (!((BasePlugin) db).isStarted()) {
					throw new Exception();
				}
			} catch (Exception e) {
				LogLog.debug("Plugin holder did not start. DB Logger does not work");
				nexttrytime = System.currentTimeMillis() + 100;
				return null;
			}

			String url = getURL();
			String parts[] = url.split(":");
			String section = "database";
			iDBConnector connector = null;

			// SystemParameters.ini:logdb selects section logdb; the default section is database.
			if (parts.length > 1) {
				section = parts[1];
			}
			// The worker is created once and reused until closeConnections discards it.
			if (dbWorker == null) {
				dbWorker = createDbWorker(ph, section);
			}

			MultiDatabaseServices.SingleConnection[] connectors = dbWorker.getDbConnectors();

			// Only the worker's first connector is used.
			if (connectors == null || connectors.length == 0 || connectors[0] == null) throw new Exception("No availiable connectors");
			connector = connectors[0].getDbConnector();

			if (connector == null) throw new Exception("Fail to get connector");
			iDBConnector.DBHelper helper = connector.getDBHelper();
			if(helper == null) throw new Exception("DB helper cannot be created");

			con = helper.getConnection();
			if (con == null) throw new Exception("Connection cannot be created");
			errorDetected = false;
		} catch (Exception e) {
			String error = ("Database appender init is failed. " + e.getMessage() + "; ");
			// Attaches any failure recorded while starting the worker, so its cause shows in the
			// report.
			if (connectException != null) e.addSuppressed(connectException);
			// The first failure goes through the appender's own logger and later ones through
			// LogLog; the next attempt waits a minute.
			if (errorDetected) {
				LogLog.error(error, e);
			} else {
				log.error(error, e);
			}
			errorDetected = true;
			nexttrytime = System.currentTimeMillis() + 60 * 1000;
			return null;
		}
		return con;
	}

	private DatabaseServices createDbWorker(iPluginHolder ph, final String section) {
		// A minimal database service whose table list is only the log table and whose database
		// name is the section. Its Start and the connect inside it record failures through
		// saveExcaption instead of throwing, so a worker is returned even when connecting failed.
		DatabaseServices dbService = new DatabaseServices() {

			@Override
			public String getShortName() {
				return "DbAppender";
			}

			@Override
			public iTableDescr[] getTableList() {
				return new iTableDescr[] { tableDescr };
			}

			@Override
			public String getDatabaseName() {
				return section;
			}

			@Override
			public void Start(iPluginHolder ph) throws Exception {
				super.Start(ph);
				try {
					connectToDB(true, false);
				} catch (Exception e) {
					saveExcaption("Could not connect to database", e);
				}
			}
		};

		try {
			dbService.Start(ph);
		} catch (Exception e) {
			saveExcaption("Could not start database appender", e);
		}

		return dbService;
	}

	/**
	 * The last worker start or connect failure, attached to the next setup error report.
	 */
	private Throwable connectException = null;

	private void saveExcaption(String msg, Throwable e) {
		connectException = new Throwable(msg, e);
	}

	private Connection initConnectorFromLog4JProperties() {
		if (connection != null) {
			return connection;
		}
		iDBConnector dbConnector = null;
		// Substrings of the driver class name choose the connector, checked in this order. For
		// example, net.sourceforge.jtds.jdbc.Driver matches jtds and gets SQL2000Connector. An
		// unknown driver logs an error and gives no connection.
		if (driverName.contains("mysql")) {
			dbConnector = new MySQLConnector();
		} else if (driverName.contains("sqlserver") || driverName.contains("jtds")) {
			dbConnector = new SQL2000Connector();
		} else if (driverName.contains("derby")) {
			dbConnector = new DerbyConnector();
		} else if (driverName.contains("odbc")) {
			dbConnector = new ODBCConnector();
		} else if (driverName.contains("h2")) {
			dbConnector = new H2Connector();
		} else if (driverName.contains("oracle")) {
			dbConnector = new OracleConnector();
		} else {
			LogLog.error("Database driver type is not supported: " + driverName + " Can't check/recreate log table.");
			return null;
		}
		try {
			// Loads the driver, connects with the URL, user and password held by the base
			// appender, then recreates the log table.
			Class.forName(driverName);
			dbConnector.setConnection(DriverManager.getConnection(databaseURL, databaseUser, databasePassword));
			dbConnector.getDBHelper().makeStatement(null);
			createTable(dbConnector);
		} catch (Exception e) {
			LogLog.error("Can't create database connection", e);
		}
		// Reached even after a setup exception, returning whatever connection the helper holds.
		return dbConnector.getDBHelper().getConnection();
	}

	protected synchronized PreparedStatement initPreparedStatement() throws SQLException {

		// Runs under the same monitor as addLogLine, so no rows can be added while a batch is
		// taken.
		if (logs.size() == 0 || connection.isClosed()) {
			return null;
		}

		StringBuilder sql = new StringBuilder();
		iFieldDescr fields[] = getTableDescr().getFields();
		sql.append("Insert Into ").append("server_log").append(" (")
		.append(fields[0].getName()).append(", ")
		.append(fields[1].getName()).append(", ")
		.append(fields[2].getName()).append(", ")
		.append(fields[3].getName()).append(", ")
		.append(fields[4].getName()).append(", ")
		.append(fields[5].getName()).append(") VALUES");

		// The batch is the smaller of insertCount and the queue length. Each row adds six
		// placeholders, and row i binds parameters from i*6+1. Example: three queued rows with
		// insertCount 200 build three groups, and the third row uses parameters 13 to 18.
		int size = Math.min(insertCount, logs.size());
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				sql.append(", (?, ?, ?, ?, ?, ?)");
			} else {
				sql.append(" (?, ?, ?, ?, ?, ?)");
			}
		}
		PreparedStatement stmt = connection.prepareStatement(sql.toString());
		int n;
		Line line;
		for (int i = 0; i < size; i++) {
			line = logs.remove(0);
			n = i * 6;
			setParameters(stmt, n + 1, line.time, line.level, line.msg, line.tid, line.sessionId, line.context);
		}
		return stmt;
	}

	protected void setParameters(PreparedStatement stmt, int start, Date time, String level, String message, String tid, int session,
			String context) throws SQLException
	{
			// The binding order must match the column order from getTableDescr.
			stmt.setTimestamp(start++, new Timestamp(time.getTime()));
			stmt.setString(start++, level);
			stmt.setString(start++, message);
			stmt.setString(start++, tid);
			stmt.setInt(start++, session);
			stmt.setString(start, context);
	}

	@Override
	public void close() {
		// The flag is set first, so a timer run in progress also closes its connection; then the
		// timer is cancelled and the base appender closed.
		stopped = true;
		closeConnections();
		writeLogsTimer.cancel();
		super.close();
	}

}
