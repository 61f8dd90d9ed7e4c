/*
 * Writes log events as INSERT statements into a server_log table through log4j's JDBC appender,
 * creating the table on first use when it is missing. The statement text comes from a pattern
 * layout whose conversion pattern is the SQL string, so each event's time, level, message and MDC
 * values are formatted straight into the quoted literals. Before formatting, single quotes are
 * replaced with spaces in the message, the MDC values and any SQLException text. Buffered events
 * are flushed only once the table check has succeeded; until then the buffer is dropped each time
 * it grows past the buffer size.
 */
package com.solsaza.toolkits.logs;

import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.h2.H2TableCreator;
import com.solsaza.db.iTableCreator;
import com.solsaza.db.mssql.SqlServerTableCreator;
import com.solsaza.db.oracle.OracleTableCreator;
import com.solsaza.db.postgresql.PostgresTableCreator;
import com.solsaza.db.util.TinyQuery;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.EnhancedPatternLayout;
import org.apache.log4j.Layout;
import org.apache.log4j.LogManager;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.jdbc.JDBCAppender;
import org.apache.log4j.spi.LoggingEvent;

public class DatabaseAppender extends JDBCAppender {
	private String sql = "Insert Into server_log ( logtime,  loglevel, logmessage, tid, session_id, logcontext) VALUES ('%d{yyyy-MM-dd HH:mm:ss.SSS}', '%p', '%m', '%X{tid}', '%X{session_id}', '%X{logcontext}')";
	boolean tableAlreadyChecked;

	public DatabaseAppender() {
		EnhancedPatternLayout layout = new EnhancedPatternLayout();
		layout.setConversionPattern(sql);
		super.setLayout(layout);
	}

	/**
	 * Left empty so configuration cannot replace the SQL pattern layout set in the constructor;
	 * setSql is the way to change the statement.
	 */
	public void setLayout(Layout layout) {
	}

	public void setSql(String s) {
		sql = s;
		((EnhancedPatternLayout) getLayout()).setConversionPattern(s);
	}

	public String getSql() {
		return sql;
	}

	public Connection getConnection() throws SQLException {
		return super.getConnection();
	}

	public void flushBuffer() {
		if (checkIfTableExist()) {
			super.flushBuffer();
		} else {
			// Without a usable table, the buffer is emptied once it is over bufferSize rather than
			// being kept and growing.
			if (buffer.size() > bufferSize) {
				buffer.clear();
			}
		}
	}

	protected String getLogStatement(LoggingEvent event) {
		String message = event.getMessage() == null ? "" : event.getMessage().toString();
		// Quotes become spaces so text such as O'Brien cannot end the '%m' literal early.
		message = message.replaceAll("'", " ");
		SQLException myexce = null;
		if (null != event.getThrowableInformation() && event.getThrowableInformation().getThrowable() instanceof SQLException) {
			myexce = new SQLException(StringUtils.replace(event.getThrowableInformation().getThrowable().getMessage(), "'", " "), event.getThrowableInformation().getThrowable());
		}
		final LoggingEvent source = event;
		// The copy carries the cleaned message and the wrapped SQLException, and its getMDC strips
		// quotes from values read through the original event.
		LoggingEvent clone = new LoggingEvent(event.fqnOfCategoryClass, LogManager.getLogger(event.getLoggerName()), event.getLevel(), message, myexce) {
			public Object getMDC(String key) {
				Object value = source.getMDC(key);
				return value == null ? null : value.toString().replaceAll("'", " ");
			}
		};
		for (Object key : event.getProperties().keySet()) {
			clone.setProperty((String) key, (String) event.getProperty((String) key));
		}
		return getLayout().format(clone);
	}

	/**
	 * The check runs once per appender and only when a URL is set, and a missing table is created
	 * on the same connection. The call that performs the check still returns false, so the flush
	 * that triggered it takes the no-table path, and later calls return the cached true.
	 */
	protected boolean checkIfTableExist() {
		if (tableAlreadyChecked || StringUtils.isEmpty(getURL())) {
			return tableAlreadyChecked;
		}
		try {
			Connection c = getConnection();
			try {
				TinyQuery.select(c, "select * from server_log");
			} catch (Exception e) {
				LogLog.debug("Table not exist");
				createTable(c);
			} finally {
				closeConnection(c);
			}
			tableAlreadyChecked = true;
		} catch (Exception e) {
			LogLog.error("Fail to create log table", e);
		}
		return false;
	}

	protected void createTable(Connection c) throws SQLException {
		iTableCreator tableCreator = null;
		if (StringUtils.containsIgnoreCase(getURL(), "jdbc:sqlserver:")) {
			tableCreator = new SqlServerTableCreator();
		} else if (StringUtils.containsIgnoreCase(getURL(), "jdbc:oracle:")) {
			tableCreator = new OracleTableCreator();
		} else if (StringUtils.containsIgnoreCase(getURL(), "jdbc:postgresql:")) {
			tableCreator = new PostgresTableCreator();
		} else {
			tableCreator = new H2TableCreator();
		}
		tableCreator.addColumn("id", iDatabaseColumn.ColumnType.LONG, 0, false, true);
		tableCreator.addColumn("logtime", iDatabaseColumn.ColumnType.NATIVE_DATE, 0);
		tableCreator.addColumn("loglevel", iDatabaseColumn.ColumnType.CHARACTER, 10);
		tableCreator.addColumn("logmessage", iDatabaseColumn.ColumnType.STRING, 10000);
		tableCreator.addColumn("tid", iDatabaseColumn.ColumnType.CHARACTER, 20);
		tableCreator.addColumn("session_id", iDatabaseColumn.ColumnType.CHARACTER, 255);
		tableCreator.addColumn("logcontext", iDatabaseColumn.ColumnType.CHARACTER, 100);

		tableCreator.addIndex("logtime_index", new String[] { "logtime" });
		tableCreator.addIndex("loglevel_index", new String[] { "loglevel" });
		tableCreator.addIndex("tid_index", new String[] { "tid" });
		tableCreator.setPrimaryKey("id");
		tableCreator.createTable("server_log", c);
	}
}
