/*
 * Runs the platform with the remote console in a separate JVM, started from this class's main, and
 * talks to it over loopback with ConnectionTester. platform picks a free port and stores it in the
 * shared port field that the tests then use; it polls until the console answers. One test walks
 * through ping, configuration download and upload, the licence commands, an unknown command and
 * stop, and checks the exit code. The other asks for a restart and reads the child's output file
 * to see the base modules start a second time. Each test kills the child in finally, so a failure
 * leaves no process behind.
 */
package Protocols.ConnectivityTestResponder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Main.Classes.DbTestPlatform;
import Main.Classes.nioTCPServer;

import Tools.ConnectivityTest.ConnectionTester;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The remote console (ConnectResponder behind nioTCPServer) driven by its client
 * ConnectionTester over loopback, against a platform process.
 */
class ConnectResponderTest {

	/** The platform with the console plug-ins handed to the holder (they sit behind the licence). */
	public static void main(String[] args) throws Exception {
		// Entry point of the child JVM: args[0] is the work folder and args[1] the TCP port chosen
		// by platform.
		DbTestPlatform.start(Path.of(args[0]), "tcpprovider.ipaddress=127.0.0.1\ntcpprovider.port=" + args[1]
				+ "\nVersion.title=JPlatform\n", new String[0], new nioTCPServer(), new ConnectResponder());
	}

	/**
	 * Set by platform before each test uses it; kept as text because ConnectionTester takes the
	 * port as a string.
	 */
	private String port;

	private Process platform(Path dir) throws Exception {
		// Port 0 asks the system for a free port, which is released again so the child can bind
		// it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = Integer.toString(s.getLocalPort());
		}
		// The child uses the same Java executable and class path as the test, so it finds this
		// class. Its output goes to out.txt in the work folder, which the restart test reads.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), ConnectResponderTest.class.getName(),
				dir.toString(), port).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
		// Up to 100 tries 200 ms apart, about 20 seconds, for the child to start listening; the
		// loop ends early on the first answer.
		for (int i = 0; i < 100 && !new ConnectionTester().getConnectionStatus("127.0.0.1", port); i++)
			Thread.sleep(200);
		return p;
	}

	@Test
	void pingConfigLicenceMalformedAndStop(@TempDir Path dir) throws Exception {
		Process p = platform(dir);
		try {
			ConnectionTester tester = new ConnectionTester();
			assertTrue(tester.getConnectionStatus("127.0.0.1", port));

			String xml = new String(tester.requestConfig("127.0.0.1", port));
			assertTrue(xml.startsWith("<?xml") && xml.contains("plugins"), xml);
			// Uploading a configuration that sets Version.title must reach the
			// SystemParameters.ini that the platform writes in its work folder.
			assertTrue(tester.applyConfigFile(("<plugins><plugin>Version<parameter name=\"Version.title\" plugin=\"Version\""
					+ " type=\"TEXT\" value=\"Remote\">Title</parameter></plugin></plugins>").getBytes(), "127.0.0.1", port));
			assertTrue(Files.readString(dir.resolve("SystemParameters.ini")).contains("Version.title=Remote"));

			// licence commands: nothing to apply, and a licence file is refused (no key can verify it)
			byte[] licence = tester.requestLicense("127.0.0.1", port);
			assertTrue(new String(licence).contains("<license"), new String(licence));
			// The console answers "no" when the downloaded licence file is applied back.
			assertArrayEquals("no".getBytes(), tester.applyLicenseFile(licence, "127.0.0.1", port));
			// Three hundred zero bytes are not a parseable licence file, and the console replies
			// with its parse error text.
			assertEquals("Error in parsing plugins configuration file!",
					new String(tester.applyWholeLicenseFile(new byte[300], "127.0.0.1", port)));

			// an unknown command is not answered, and the console goes on
			try (Socket s = new Socket("127.0.0.1", Integer.parseInt(port))) {
				// The read below waits at most 1.5 seconds, so a silent console shows up as
				// SocketTimeoutException instead of a hung test.
				s.setSoTimeout(1500);
				s.getOutputStream().write("XXXXX9".getBytes());
				assertThrows(SocketTimeoutException.class, () -> s.getInputStream().read());
			}
			// A fresh ping after the unknown command shows that the console still serves new
			// connections.
			assertTrue(tester.getConnectionStatus("127.0.0.1", port));

			assertEquals("Server stopping ...", tester.stopServer("127.0.0.1", port));
			// Stop must end the child on its own within 30 seconds, with exit code 0.
			assertTrue(p.waitFor(30, TimeUnit.SECONDS));
			assertEquals(0, p.exitValue());
		} finally {
			p.destroyForcibly();
		}
	}

	@Test
	void restartStartsTheBasePluginsAgain(@TempDir Path dir) throws Exception {
		Process p = platform(dir);
		try {
			assertEquals("Server restarting ...", new ConnectionTester().restartServer("127.0.0.1", port));
			File out = dir.resolve("out.txt").toFile();
			// Splitting on the marker gives one more piece than there are occurrences, so 3 pieces
			// means the base modules started twice, once at launch and once after the restart; the
			// loop polls for up to 10 seconds.
			for (int i = 0; i < 100 && Files.readString(out.toPath()).split("Starting base system modules").length < 3; i++)
				Thread.sleep(100);
			assertEquals(3, Files.readString(out.toPath()).split("Starting base system modules").length);
			// after the restart only the ini's plug-ins are loaded, and the licence refuses them
			assertFalse(new ConnectionTester().getConnectionStatus("127.0.0.1", port));
			// The process stays up even though the console no longer answers.
			assertTrue(p.isAlive());
		} finally {
			p.destroyForcibly();
		}
	}
}
