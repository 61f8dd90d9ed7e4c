/*
 * Starts a platform in this process with an H2-backed tutorial database plug-in, a TCP server and
 * the RMI entrance. It then acts as an RMI client against the registry on the ini's port. The
 * ParamEditor binding is checked for the TCP server's single parameter key and its ip and port
 * values. The DBView binding is checked for the tutorial table's name and its first row. Both
 * ports come from sockets bound to port 0 and closed again, and the platform is stopped in a
 * finally block so that a failed assertion still shuts it down.
 */
package Main.Remote;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import Main.Classes.DBConnectorFactory;
import Main.Classes.DbTestPlatform;
import Main.Classes.PluginHolder;
import Main.Classes.nioTCPServer;
import Main.Classes.DBConnector.H2Connector;
import Main.Classes.Util.CommonTimer;
import Main.Remote.ParamModification.Common.client.SendableParameter;
import Main.Remote.ParamModification.Module.iParamEditor;
import Main.Remote.TableView.Module.iDBView;

import Tutorial.Database.dbTest;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RMI: the entrance binds ParamEditor and DBView on the ini's loopback port; a client lists the
 * parameters of the iParamAccessor plug-ins and the rows of a table of an iDBaccessor plug-in.
 */
class RMIEntranceTest {

	/** The tutorial database plug-in, keeping its row and the process. */
	public static class Tutorial extends dbTest {
		@Override
		public void doTestStuff() {
			// The override replaces dbTest's own test routine with this single addOrder call.
			addOrder("12345", "54321");
		}
	}

	@Test
	void clientListsParametersAndRows(@TempDir Path dir) throws Exception {
		int tcp, rmi;
		// Binding port 0 lets the system pick two free ports; the sockets close at the end of the
		// block so the platform can bind those ports itself.
		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
			tcp = a.getLocalPort();
			rmi = b.getLocalPort();
		}
		PluginHolder ph = DbTestPlatform.start(dir, "tcpprovider.ipaddress=127.0.0.1\ntcpprovider.port=" + tcp
				+ "\nrmi.ipaddress=127.0.0.1\nrmi.port=" + rmi + "\ndbTest.dbtype=H2\ndbTest.dbname=dbTest\n", new String[0],
				new CommonTimer(), new DBConnectorFactory(), new H2Connector(), new Tutorial(), new nioTCPServer(),
				new RMIEntrance());
		try {
			Registry registry = LocateRegistry.getRegistry("127.0.0.1", rmi);
			iParamEditor editor = (iParamEditor) registry.lookup("ParamEditor");
			// Passing null asks for every key; only the TCP server offers parameters here, so
			// exactly one key comes back.
			assertArrayEquals(new String[] { "TCP/IP server.TCP/IP address 0" }, editor.getParameterKeys(null));
			SendableParameter[] tcpParams = editor.getParametersForKey("TCP/IP server.TCP/IP address 0");
			// Parameters come back in the order ipaddress then port, each printing as name=value.
			assertEquals("ipaddress=127.0.0.1", tcpParams[0].toString());
			assertEquals("port=" + tcp, tcpParams[1].toString());

			iDBView view = (iDBView) registry.lookup("DBView");
			assertEquals("Test database types:dbTest", view.getTableNames()[0].toString());
			// Column 0 of the first row is checked as "1" and column 2 as the long number the
			// tutorial stores.
			String[][] rows = view.getRows("Test database types:dbTest", 0, 1, null, "ID", true);
			assertEquals("1", rows[0][0]);
			assertEquals("1234567890123456789", rows[0][2]);
		} finally {
			ph.Stop();
		}
	}
}
