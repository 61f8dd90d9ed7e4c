/*
 * Runs ChangesMonitor on an in-memory H2 database whose datarevisions table the test creates
 * first. A name has no revision before revise, then the revised value is read back and repeated
 * within the same second, and nothing is left after clear.
 */
package Main.Classes.DBConnector.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

/**
 * Revisions kept in table datarevisions of an H2 database.
 */
class ChangesMonitorTest {

	@Test
	void reviseReadAndClear() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the creating connection
		// closes, so the monitor still sees the table.
		ds.setURL("jdbc:h2:mem:changesmonitor;DB_CLOSE_DELAY=-1");
		try (Connection c = ds.getConnection()) {
			c.createStatement().execute("CREATE TABLE datarevisions (id VARCHAR(50), lastupdate BIGINT)");
		}
		ChangesMonitor m = new ChangesMonitor(ds);
		assertNull(m.getRevision("terminals"));
		String r = m.revise("terminals");
		assertNotNull(r);
		assertEquals(r, m.getRevision("terminals"));
		assertEquals(r, m.revise("terminals"), "same second, same revision; the row is updated");
		m.clear();
		assertNull(m.getRevision("terminals"));
	}
}
