/*
 * Drives a DatabaseServices subclass started with the connector factory, an H2 connector and
 * CommonTimer. start creates mds_items with only ID and NAME and one row, so QTY exists only if
 * the service adds the described column when it connects. Tests run in @Order and share the table.
 * First the timer replaces a connection closed under the service, then statements and table view
 * reads run, then prepared statements survive a closed connection and bind a streamed value.
 */
package Main.Classes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Main.Classes.DBConnector.H2Connector;
import Main.Classes.Util.CommonTimer;
import Main.Classes.Util.FieldDescrInt;
import Main.Classes.Util.FieldDescrVarChar;
import Main.Classes.Util.TableDescr;
import Main.Interfaces.iFieldDescr;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iTableDescr;

import java.io.StringReader;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * A DatabaseServices plug-in on H2: an older table gets its missing column, requests run,
 * lost connections come back through the CommonTimer and through a prepared statement.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DatabaseServicesTest {

	@TempDir
	static Path dir;
	static PluginHolder ph;
	static Service svc = new Service();

	/**
	 * Names the section "mdsdb", describes mds_items with ID, NAME and QTY, and connects in Start
	 * once the base start is done.
	 */
	static class Service extends DatabaseServices {
		@Override
		public String getShortName() {
			return "DbSvcTest";
		}

		@Override
		public String getDatabaseName() {
			return "mdsdb";
		}

		@Override
		public iTableDescr[] getTableList() {
			return new iTableDescr[] { new TableDescr("mds_items", true, new iFieldDescr[] { new FieldDescrInt("ID", "Id"),
					new FieldDescrVarChar("NAME", 20, "Name"), new FieldDescrInt("QTY", "Quantity") }, null) };
		}

		@Override
		public void Start(iPluginHolder ph) throws Exception {
			super.Start(ph);
			ConnectToDB();
		}
	}

	@BeforeAll
	static void start() throws Exception {
		// The same database file the mdsdb section names, so the service meets the older table.
		String url = "jdbc:h2:" + dir.resolve("mdsdb");
		try (Connection c = DriverManager.getConnection(url, "", "")) {
			c.createStatement().execute("CREATE TABLE mds_items (ID INTEGER, NAME VARCHAR(20))");
			c.createStatement().execute("INSERT INTO mds_items VALUES (1, 'old')");
		}
		// reconnect.delay is 10 in this section, and checkconnectiontimeout is 0.
		ph = DbTestPlatform.start(dir, "mdsdb.dbtype=H2\nmdsdb.usefullpath=true\nmdsdb.dbname=" + dir.resolve("mdsdb")
				+ "\nmdsdb.reconnect.delay=10\nmdsdb.checkconnectiontimeout=0\n", new String[0],
				new DBConnectorFactory(), new H2Connector(), new CommonTimer(), svc);
	}

	@AfterAll
	static void stop() {
		ph.Stop();
	}

	@Test
	@Order(1)
	void lostConnectionReconnectedByTimer() throws Exception {
		Connection first = svc.getConnection(0);
		first.close();
		// The reconnect work is due once a minute, and the timer looks every 10 seconds.
		long end = System.currentTimeMillis() + 75000;
		// Stops once a different connection object is in place or 75 s have passed.
		while (svc.getConnection(0) == first && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertFalse(svc.getConnection(0).isClosed());
		assertTrue(svc.isDatabaseConnected(0));
	}

	@Test
	@Order(2)
	void tableCompletedAndRequestsRun() throws Exception {
		// Succeeds only if QTY was added at connect.
		assertTrue(svc.execute(svc.unEscape("INSERT INTO mds_items (ID, NAME, QTY) VALUES (2, \"new\", 3)")));
		// Two rows: the old row gets QTY 4 as well, which is why getRows later returns {"1",
		// "old", "4"}.
		assertEquals(2, svc.executeUpdate("UPDATE mds_items SET QTY = 4"));
		ResultSet rs = svc.executeQuery("SELECT NAME, QTY FROM mds_items WHERE ID = 2");
		assertTrue(rs.next());
		assertEquals("new", rs.getString(1));
		assertEquals(4, rs.getInt(2));
		// as the table view asks: "module:table"
		assertEquals(2, svc.getRowsCount("DbSvcTest:mds_items", null));
		String[][] rows = svc.getRows("DbSvcTest:mds_items", 1, 1, null, "id", false);
		assertArrayEquals(new String[] { "1", "old", "4" }, rows[0]);
	}

	@Test
	@Order(3)
	void preparedStatementReconnectsAndRebinds() throws Exception {
		// Values are bound before the connection is closed, yet the insert must still write one
		// row with them, so the statement has to be remade on a new connection with its bindings
		// given again.
		PreparedStatement ps = svc.getPreparedStatement("INSERT INTO mds_items (ID, NAME, QTY) VALUES (?, ?, ?)", 0);
		ps.setInt(1, 10);
		ps.setString(2, "bound");
		ps.setInt(3, 7);
		svc.getConnection(0).close();
		assertEquals(1, ps.executeUpdate());
		svc.freePreparedStatement(null, ps, 0);
		ResultSet rs = svc.executeQuery("SELECT NAME, QTY FROM mds_items WHERE ID = 10");
		assertTrue(rs.next());
		assertEquals("bound", rs.getString(1));
		assertEquals(7, rs.getInt(2));
	}

	@Test
	@Order(4)
	void preparedStatementBindsAValueOnce() throws Exception {
		// ID and QTY are literals; only NAME is bound, from a Reader.
		PreparedStatement ps = svc.getPreparedStatement("INSERT INTO mds_items (ID, NAME, QTY) VALUES (11, ?, 0)", 0);
		// the driver reads a stream when it is bound, so a second binding finds it drained
		ps.setObject(1, new StringReader("streamed"));
		assertEquals(1, ps.executeUpdate());
		svc.freePreparedStatement(null, ps, 0);
		ResultSet rs = svc.executeQuery("SELECT NAME FROM mds_items WHERE ID = 11");
		assertTrue(rs.next());
		assertEquals("streamed", rs.getString(1));
	}
}
