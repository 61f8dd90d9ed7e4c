/*
 * Runs one shared check against each database section through DBConnectorFactory. The check drops
 * leftovers, lets recreateTables create two tables, writes and reads rows and, for most
 * connectors, rebuilds one table with an extra column. All sections are in one ini that
 * DbTestPlatform writes to the temporary folder before the platform starts. PostgreSQL and MySQL
 * sections are added only when PG_URL or MYSQL_URL is set, and their tests are skipped otherwise.
 * The Derby network server is started only by its own test and shut down in stop.
 */
package Main.Classes.DBConnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import Main.Classes.DBConnectorFactory;
import Main.Classes.DbTestPlatform;
import Main.Classes.PluginHolder;
import Main.Classes.Util.FieldDescrInt;
import Main.Classes.Util.FieldDescrVarChar;
import Main.Classes.Util.TableDescr;
import Main.Interfaces.iDBConnector;
import Main.Interfaces.iFieldDescr;
import Main.Interfaces.iTableDescr;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DBConnectorFactory and the connectors that run here: each by its dbtype, tables made from
 * TableDescr (two tables with indexes), rows read back, a missing column added.
 */
class ConnectorsTest {

	/**
	 * Static, so all tests share one folder for the ini and the H2 and Derby files.
	 */
	@TempDir
	static Path dir;
	static PluginHolder ph;
	static DBConnectorFactory factory = new DBConnectorFactory();
	static NetworkServerControl derbyServer;
	static int derbyPort;

	@BeforeAll
	static void start() throws Exception {
		// Set before any Derby start, so Derby keeps its files in the temporary folder.
		System.setProperty("derby.system.home", dir.toString());
		// Binding port 0 on loopback picks a free port, which is released at once so the Derby
		// network server can take it later; the derbysrv section points there.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			derbyPort = s.getLocalPort();
		}
		String pg = System.getenv("PG_URL");
		String my = System.getenv("MYSQL_URL");
		// Each key is "section.key", and the section is the name later given to getDBConnector and
		// Connect, such as "h2db".
		String ini = "h2db.dbtype=H2\nh2db.dbname=" + dir.resolve("h2db") + "\nh2db.usefullpath=true\n"
				+ "derbydb.dbtype=Derby\nderbydb.useDerbyServer=false\nderbydb.dbname=" + dir.resolve("derbydb") + "\n"
				+ "derbydb.character=UTF8\nderbydb.collate=TERRITORY_BASED\n"
				+ "derbysrv.dbtype=derby\nderbysrv.dbaddress=127.0.0.1\nderbysrv.dbport=" + derbyPort + "\nderbysrv.dbname=srvdb\n"
				+ "jdbcdb.dbtype=JDBC\njdbcdb.driver=org.h2.Driver\njdbcdb.databaseurl=jdbc:h2:" + dir.resolve("jdbcdb") + "\n"
				+ (pg == null ? "" : "pgdb.dbtype=PostGreSQL\npgdb.character=UTF8\npgdb.collate=C\n" + DbTestPlatform.serverKeys("pgdb", pg))
				+ (my == null ? "" : "mydb.dbtype=MySQL\n" + DbTestPlatform.serverKeys("mydb", my));
		// The factory and every connector are handed to the platform as plug-ins, the PostgreSQL
		// and MySQL ones even when no server is configured.
		ph = DbTestPlatform.start(dir, ini, new String[0], factory, new H2Connector(), new DerbyConnector(),
				new PostGreConnector(), new MySQLConnector(), new JdbcConnector());
	}

	@AfterAll
	static void stop() throws Exception {
		// Null when derbyNetworkServer did not run.
		if (derbyServer != null)
			derbyServer.shutdown();
		ph.Stop();
	}

	/**
	 * The array {"NAME"} gives the indexed column, and extraColumn adds EXTRA VARCHAR(10) to ID
	 * and NAME.
	 */
	static iTableDescr table(String name, boolean extraColumn) {
		iFieldDescr[] f = extraColumn
				? new iFieldDescr[] { new FieldDescrInt("ID", "Id"), new FieldDescrVarChar("NAME", 20, "Name"), new FieldDescrVarChar("EXTRA", 10, "Extra") }
				: new iFieldDescr[] { new FieldDescrInt("ID", "Id"), new FieldDescrVarChar("NAME", 20, "Name") };
		return new TableDescr(name, true, name, f, null, null, new String[] { "NAME" });
	}

	/**
	 * Two missing tables are created with an index each, two rows come back from the shared
	 * statement, and (where the connector compares columns) a described column is added.
	 */
	void check(String db, boolean addsColumns) throws Exception {
		iDBConnector c = factory.getDBConnector(db);
		c.Connect(db);
		// Names carry the section, for example ct_h2db_a and ct_h2db_b.
		String a = "ct_" + db + "_a", b = "ct_" + db + "_b";
		for (String t : new String[] { a, b })
			try {
				// Fails when the table does not exist; closeStatement then discards the failed
				// statement before the next command.
				c.getDBHelper().execute("DROP TABLE " + t);
			} catch (Exception e) {
				c.getDBHelper().closeStatement();
			}
		c.recreateTables(new iTableDescr[] { table(a, false), table(b, false) });
		// Only this insert goes through unEscape, with a double-quoted value; the other two use
		// single quotes directly.
		c.getDBHelper().execute(c.unEscape("INSERT INTO " + a + " (ID, NAME) VALUES (1, \"x\")"));
		c.getDBHelper().execute("INSERT INTO " + a + " (ID, NAME) VALUES (2, 'y')");
		c.getDBHelper().execute("INSERT INTO " + b + " (ID, NAME) VALUES (3, 'z')");
		ResultSet rs = c.getDBHelper().executeQuery("SELECT * FROM " + a);
		int rows = 0;
		// Counting every row, not just testing for one, is what shows a row limit left over from
		// recreateTables.
		while (rs.next())
			rows++;
		assertEquals(2, rows, "maxRows of the table probe must not stay on the shared statement");

		// PostgreSQL and MySQL pass false, so the column is added only on H2, both Derby modes and
		// generic JDBC.
		if (addsColumns) {
			c.recreateTables(new iTableDescr[] { table(a, true) });
			Set<String> cols = new HashSet<String>();
			rs = c.getDBHelper().executeQuery("SELECT * FROM " + a);
			// Names are upper-cased because drivers may report them in either case.
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				cols.add(rs.getMetaData().getColumnName(i).toUpperCase());
			assertTrue(cols.contains("EXTRA"), cols.toString());
		}
		c.getDBHelper().execute("DROP TABLE " + a);
		c.getDBHelper().execute("DROP TABLE " + b);
		c.getDBHelper().clear();
	}

	@Test
	void h2() throws Exception {
		check("h2db", true);
	}

	@Test
	void derbyEmbeddedConnectsAgainAfterAStop() throws Exception {
		check("derbydb", true);
		// a restart stops the connector: Derby shuts down and deregisters its embedded driver
		factory.getDBConnector("derbydb").Stop();
		iDBConnector again = factory.getDBConnector("derbydb");
		again.Connect("derbydb");
		assertTrue(again.getDBHelper().executeQuery("VALUES 1").next());
	}

	@Test
	void derbyNetworkServer() throws Exception {
		derbyServer = new NetworkServerControl(InetAddress.getByName("127.0.0.1"), derbyPort);
		derbyServer.start(null);
		// Pings every 100 ms until the server answers, rethrowing the last failure after 52 failed
		// pings.
		for (int i = 0; ; i++)
			try {
				derbyServer.ping();
				break;
			} catch (Exception e) {
				if (i > 50)
					throw e;
				Thread.sleep(100);
			}
		check("derbysrv", true);
	}

	@Test
	void jdbcGeneric() throws Exception {
		check("jdbcdb", true);
	}

	@Test
	void postgreSql() throws Exception {
		assumeTrue(System.getenv("PG_URL") != null, "PG_URL not set");
		check("pgdb", false);
	}

	@Test
	void mySqlOnMariaDb() throws Exception {
		assumeTrue(System.getenv("MYSQL_URL") != null, "MYSQL_URL not set");
		check("mydb", false);
	}

	@Test
	void factoryRefusesUnknownType() {
		// "nosuchdb" has no section in the ini, so the factory must refuse it with "Type is not
		// defined".
		Exception e = org.junit.jupiter.api.Assertions.assertThrows(Exception.class, () -> factory.getDBConnector("nosuchdb"));
		assertTrue(e.getMessage().contains("Type is not defined"), e.getMessage());
	}

	/** The keep-alive check passes isValid a timeout in seconds. */
	@Test
	void checkConnectionGivesIsValidSeconds() {
		AtomicInteger timeout = new AtomicInteger(-1);
		// The proxy Connection records the argument of isValid and answers true; any other boolean
		// method returns false and everything else null.
		Connection con = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
				(p, m, args) -> {
					if (m.getName().equals("isValid")) {
						timeout.set((Integer) args[0]);
						return true;
					}
					return m.getReturnType() == boolean.class ? false : null;
				});
		JdbcConnector c = new JdbcConnector();
		c.setConnection(con);
		assertTrue(c.checkDBConnection());
		// A value from 1 to 60 shows the timeout was given in seconds.
		assertTrue(timeout.get() > 0 && timeout.get() <= 60, "isValid(" + timeout.get() + ")");
	}
}
