package com.solsaza.toolkits.logs;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** server_log is created on the first flush and the events are written, milliseconds intact. */
class DatabaseAppenderTest {

	@Test
	void writesEventsOnH2() throws Exception {
		writesEvents("jdbc:h2:mem:g2_logs006;DB_CLOSE_DELAY=-1", "org.h2.Driver");
	}

	@Test
	void writesEventsOnPostgres() throws Exception {
		String pg = System.getenv("PG_URL");
		Assumptions.assumeTrue(pg != null, "PG_URL not set");
		// A schema of its own keeps this server_log apart from other tests on the same server.
		try (Connection c = DriverManager.getConnection(pg); Statement s = c.createStatement()) {
			s.execute("DROP SCHEMA IF EXISTS g2_logs006 CASCADE");
			s.execute("CREATE SCHEMA g2_logs006");
		}
		writesEvents(pg + (pg.contains("?") ? "&" : "?") + "currentSchema=g2_logs006", "org.postgresql.Driver");
	}

	private void writesEvents(String url, String driver) throws Exception {
		DatabaseAppender appender = new DatabaseAppender();
		appender.setURL(url);
		appender.setDriver(driver);
		appender.setUser(null); // the URL carries the credentials
		appender.setPassword(null);
		appender.setBufferSize(1);
		Logger logger = Logger.getLogger("g2");
		appender.doAppend(new LoggingEvent(Logger.class.getName(), logger, Level.ERROR, "it's down", null));
		// The first flush only creates the table; the second writes both events, timed when written.
		long before = System.currentTimeMillis();
		appender.doAppend(new LoggingEvent(Logger.class.getName(), logger, Level.INFO, "up again", null));
		long after = System.currentTimeMillis();
		appender.close();

		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select logtime, loglevel, logmessage from server_log order by id")) {
			assertTrue(rs.next());
			long logtime = rs.getTimestamp(1).getTime();
			assertTrue(logtime >= before && logtime <= after, "milliseconds kept: " + rs.getTimestamp(1));
			assertEquals("ERROR", rs.getString(2).trim());
			assertEquals("it s down", rs.getString(3));
			assertTrue(rs.next());
			assertEquals("up again", rs.getString(3));
			assertFalse(rs.next());
		}
	}
}
