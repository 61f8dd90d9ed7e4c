/*
 * Runs NIOServer in-process on its own thread, with callbacks that record startup and shutdown in
 * a shared queue and answer each input with "re:" plus the data, and drives it with a plain client
 * socket. The last test starts the Test echo demo as a child JVM and connects to it. Each server
 * is stopped and its thread or process waited for in the test's own cleanup.
 */
package Main.Classes.TCP;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** NIOServer on loopback, and the Test echo demo run as its users run it. */
class NIOServerTest {

	/**
	 * Binds port 0 on loopback to learn a free port, then closes it and returns the number for the
	 * server to bind.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	/**
	 * Shared by all tests; cleared at each start so a poll sees only the current server's events.
	 */
	private static final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

	/** A server on its own thread that answers "re:" + what it gets. */
	private static Thread start(NIOServer[] server, int port) throws Exception {
		events.clear();
		server[0] = new NIOServer(new iServerCallbacks() {
			public void onStartup() {
				events.add("startup");
			}

			public void onShutdown() {
				events.add("shutdown");
			}

			public void onConnect(iSingleConnection ss) {
			}

			public void onDisconnect(iSingleConnection ss) {
			}

			// Answers with "re:" and returns data.length, the length of what it got.
			public int onInputLine(iSingleConnection ss, byte[] data) {
				ss.send(("re:" + new String(data)).getBytes());
				return data.length;
			}
		}, null, port, "127.0.0.1", 4096);
		// server[0] is the out slot through which the caller reaches stop on the instance made
		// here.
		Thread t = new Thread(server[0]);
		t.start();
		// Returns only after onStartup, so clients connect after startup is reported; fails if
		// that takes over 5 s.
		assertEquals("startup", events.poll(5, TimeUnit.SECONDS));
		return t;
	}

	@Test
	void receivesAndAnswers() throws Exception {
		int port = freePort();
		NIOServer[] server = new NIOServer[1];
		Thread t = start(server, port);
		try (Socket c = new Socket("127.0.0.1", port)) {
			c.setSoTimeout(5000);
			c.getOutputStream().write("hi".getBytes());
			byte[] buf = new byte[16];
			// One read of up to 16 bytes must hold all of "re:hi" (5 bytes); the 5 s socket
			// timeout bounds the wait.
			assertEquals("re:hi", new String(buf, 0, c.getInputStream().read(buf)));
		} finally {
			server[0].stop();
			t.join(5000);
		}
	}

	@Test
	void stopEndsTheServerThreadWithNoConnectionOpen() throws Exception {
		NIOServer[] server = new NIOServer[1];
		Thread t = start(server, freePort());
		// Stop with no client ever connected must still end the run loop: the thread dies within 5
		// s and shutdown is reported.
		server[0].stop();
		t.join(5000);
		assertFalse(t.isAlive());
		assertEquals("shutdown", events.poll(1, TimeUnit.SECONDS));
	}

	@Test
	void echoDemoListensAndAnswersWithTheConnectionName(@TempDir Path dir) throws Exception {
		int port = freePort();
		// The demo takes port then address; headless mode avoids needing a display.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "Main.Classes.TCP.Test",
				String.valueOf(port), "127.0.0.1").directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("out.txt").toFile()).start();
		try {
			Socket c = null;
			// Retries up to 100 times, 100 ms apart (about 10 s), while the child JVM starts
			// listening.
			for (int i = 0; i < 100 && c == null; i++) {
				try {
					c = new Socket("127.0.0.1", port);
				} catch (java.net.ConnectException e) {
					Thread.sleep(100);
				}
			}
			assertNotNull(c, "the demo never listened");
			try (Socket s = c) {
				s.setSoTimeout(5000);
				s.getOutputStream().write("hello".getBytes());
				InputStream in = s.getInputStream();
				byte[] buf = new byte[128];
				String reply = new String(buf, 0, in.read(buf));
				assertTrue(reply.contains("Clt:/127.0.0.1:" + s.getLocalPort()), reply);
			}
		} finally {
			// The demo is ended by destroy, then given up to 10 s to exit.
			p.destroy();
			p.waitFor(10, TimeUnit.SECONDS);
		}
	}
}
