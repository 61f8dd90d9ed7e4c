/*
 * Sends one log4j warning through a DatabaseAppender configured three ways and reads it back from
 * the server_log table of an H2 database. The three ways are a JDBC driver and URL, a
 * SystemParameters.ini section given as "SystemParameters.ini:logdb", and a JNDI name. logAndRead
 * attaches the appender to its own logger, logs, polls the table, and then detaches and closes the
 * appender in any case. The JNDI case installs the Jndi factory through a system property and
 * clears it afterwards.
 */
package src.com.sonoma.jplatform.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Main.Classes.DBConnectorFactory;
import Main.Classes.DbTestPlatform;
import Main.Classes.PluginHolder;
import Main.Classes.DBConnector.H2Connector;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.apache.log4j.Logger;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * log4j events written into server_log by the three URL forms of the appender.
 */
class DatabaseAppenderTest {

	@TempDir
	Path dir;

	/** Stand-in for a container's JNDI: java:/comp/env holds jdbc/logs, an H2 data source. */
	public static class Jndi implements InitialContextFactory {
		/**
		 * Set by the JNDI test before the lookup; the factory gives it to each data source it
		 * makes.
		 */
		static String url;

		@Override
		public Context getInitialContext(Hashtable<?, ?> env) {
			// The proxy answers only lookup: "jdbc/logs" gives a new H2 data source, and any other
			// name returns the proxy itself, so a lookup of java:/comp/env yields a context that
			// can be searched again. Every other Context method returns null.
			return (Context) Proxy.newProxyInstance(Jndi.class.getClassLoader(), new Class<?>[] { Context.class }, (p, m, a) -> {
				if (!m.getName().equals("lookup"))
					return null;
				if ("jdbc/logs".equals(a[0])) {
					JdbcDataSource ds = new JdbcDataSource();
					ds.setURL(url);
					return ds;
				}
				return p;
			});
		}
	}

	/** Logs one line through the appender and waits until it is in server_log. */
	String logAndRead(DatabaseAppender app, String url, String user) throws Exception {
		// The logger is named after the temporary folder, so each test has its own; with
		// additivity off, the warning goes to this appender only.
		Logger lg = Logger.getLogger("dbappender." + dir.getFileName());
		lg.setAdditivity(false);
		lg.addAppender(app);
		// The asserts compare against "written to the table", so the spaces around the message are
		// expected to be trimmed in the table.
		lg.warn("  written to the table  ");
		try (Connection c = DriverManager.getConnection(url, user, "")) {
			// Up to 100 polls 100 ms apart, about 10 seconds; the first row found is returned.
			for (int i = 0; i < 100; i++) {
				Thread.sleep(100);
				try {
					ResultSet rs = c.createStatement().executeQuery("SELECT loglevel, logmessage FROM server_log");
					if (rs.next())
						return rs.getString(1) + ":" + rs.getString(2);
				} catch (Exception e) {
					// table not made yet
				}
			}
			// Null makes the caller's assertEquals fail when no row appeared in time.
			return null;
		} finally {
			// Removing and closing the appender in finally keeps it from receiving later events on
			// this logger.
			lg.removeAppender(app);
			app.close();
		}
	}

	@Test
	void driverUrl() throws Exception {
		String url = "jdbc:h2:" + dir.resolve("logs");
		DatabaseAppender app = new DatabaseAppender();
		app.setDriver("org.h2.Driver");
		app.setURL(url);
		app.setUser("sa");
		app.setPassword("");
		assertEquals("WARN:written to the table", logAndRead(app, url, "sa"));
	}

	@Test
	void systemParametersIniSection() throws Exception {
		// Starts a platform with the H2 connector and a logdb section, with autoreconnect off and
		// the full path as database name, so the appender can resolve "SystemParameters.ini:logdb"
		// from it.
		PluginHolder ph = DbTestPlatform.start(dir, "logdb.dbtype=H2\nlogdb.usefullpath=true\nlogdb.dbname=" + dir.resolve("logdb")
				+ "\nlogdb.autoreconnect=false\n", new String[0], new DBConnectorFactory(), new H2Connector());
		try {
			DatabaseAppender app = new DatabaseAppender();
			app.setURL("SystemParameters.ini:logdb");
			assertEquals("WARN:written to the table", logAndRead(app, "jdbc:h2:" + dir.resolve("logdb"), ""));
		} finally {
			ph.Stop();
		}
	}

	@Test
	void jndiName() throws Exception {
		Jndi.url = "jdbc:h2:" + dir.resolve("jndilogs");
		try (Connection c = DriverManager.getConnection(Jndi.url, "", "")) {
			// In this case the table is created up front, with the columns listed, before the
			// appender connects through JNDI.
			c.createStatement().execute("CREATE TABLE server_log (logtime TIMESTAMP, loglevel VARCHAR(10), logmessage VARCHAR(1000),"
					+ " tid VARCHAR(20), session_id VARCHAR(255), logcontext VARCHAR(100))");
		}
		// Makes new InitialContext instances use the Jndi class; the property is cleared in
		// finally so later tests get the default.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName());
		try {
			DatabaseAppender app = new DatabaseAppender();
			app.setURL("jndi:jdbc/logs");
			assertEquals("WARN:written to the table", logAndRead(app, Jndi.url, ""));
		} finally {
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		}
	}
}
