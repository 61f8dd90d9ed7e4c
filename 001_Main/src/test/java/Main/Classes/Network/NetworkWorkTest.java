/*
 * Tests NetworkWork against a loopback ServerSocket that plays the host. Each test starts the
 * platform with NetworkWork pointed at that socket's port and sends a message through SendMsg with
 * the test's StateHolder. It then accepts the connection and checks the framed bytes, or writes
 * reply frames back. Replies and failures are read from the StateHolder by variable name, so each
 * assertion follows a bounded poll; every in-process test ends with KillSession and then the
 * platform's Stop.
 */
package Main.Classes.Network;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import Main.Classes.DbTestPlatform;
import Main.Classes.PluginHolder;
import Main.Classes.Util.StateHolder;
import Main.Classes.Util.StateHolderContext;
import Main.Interfaces.iStateManager;

/** NetworkWork (TPDU + 2-byte length) against a loopback host; replies go into the StateHolder. */
class NetworkWorkTest {

	/**
	 * Reads one frame: a 2-byte big-endian unsigned length (0 to 65535), then exactly that many
	 * bytes; readFully blocks until all arrive or throws EOFException if the stream ends first.
	 */
	private static byte[] readFrame(DataInputStream in) throws Exception {
		byte[] frame = new byte[in.readUnsignedShort()];
		in.readFully(frame);
		return frame;
	}

	/**
	 * Polls every 10 ms, at most 500 times (about 5 s), while the variable still reads -1, then
	 * returns without failing, leaving the caller's assertion to report a timeout.
	 */
	private static void waitFor(StateHolder state, String var) throws InterruptedException {
		for (int i = 0; i < 500 && state.GetVarInt(var) == -1; i++)
			Thread.sleep(10);
	}

	/**
	 * Points the controller at the test socket with destination 37 and source 1, which appear in
	 * the sent frame as 0x00 0x37 and 0x00 0x01 after 0x60.
	 */
	private static PluginHolder startWithTpdu(Path dir, ServerSocket host, NetworkWork nw) throws Exception {
		return DbTestPlatform.start(dir, "NetworkController.host=127.0.0.1\nNetworkController.port="
				+ host.getLocalPort() + "\nNetworkController.destination=37\nNetworkController.source=1\n", new String[0], nw);
	}

	/**
	 * Takes the first iStateManager and asks it for the state matching ("host", "test", ""), the
	 * one SendMsg is given and replies are written into.
	 */
	private static StateHolder stateOf(PluginHolder ph) {
		iStateManager sm = (iStateManager) ph.GetFirstObjByInterface("iStateManager", "test");
		return sm.findAppropriateState(new StateHolderContext("host", "test", ""));
	}

	@Test
	void sendsFramedMessageAndStoresEveryReplyFrame(@TempDir Path dir) throws Exception {
		// Port 0 takes a free ephemeral port; backlog 1, bound to loopback only.
		try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			NetworkWork nw = new NetworkWork();
			PluginHolder ph = startWithTpdu(dir, host, nw);
			try {
				StateHolder state = stateOf(ph);
				// SendMsg runs before accept; its connection waits in the backlog until accept
				// takes it.
				nw.SendMsg("HELLO".getBytes(), state);

				try (Socket s = host.accept()) {
					byte[] frame = readFrame(new DataInputStream(s.getInputStream()));
					// 0x60, destination, source, then the five payload bytes; readFrame has
					// already consumed the length prefix of 10.
					assertArrayEquals(new byte[] { 0x60, 0x00, 0x37, 0x00, 0x01, 'H', 'E', 'L', 'L', 'O' }, frame);
					// two replies of the same length in one write
					OutputStream out = s.getOutputStream();
					// Each reply has length 7: 5 TPDU bytes with source and destination swapped,
					// plus 2 payload bytes.
					out.write(new byte[] { 0, 7, 0x60, 0, 1, 0, 0x37, 'R', '1', 0, 7, 0x60, 0, 1, 0, 0x37, 'R', '2' });
					out.flush();
					waitFor(state, "Count of incoming data");
				}
				// The first reply goes to getData and the second to "Network incoming data1";
				// status 0 follows a normal reply.
				assertEquals(2, state.GetVarInt("Count of incoming data"));
				assertEquals("R1", new String(state.getData()));
				assertEquals("R2", new String(state.GetVarBytes("Network incoming data1")));
				assertEquals(0, state.GetVarInt("TransactionProcessStatus"));
			} finally {
				nw.KillSession();
				ph.Stop();
			}
		}
	}

	@Test
	void replyCompletedByAReadThatAlsoHoldsTheNextReply(@TempDir Path dir) throws Exception {
		try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			NetworkWork nw = new NetworkWork();
			PluginHolder ph = startWithTpdu(dir, host, nw);
			try {
				StateHolder state = stateOf(ph);
				nw.SendMsg("HELLO".getBytes(), state);

				try (Socket s = host.accept()) {
					readFrame(new DataInputStream(s.getInputStream()));
					OutputStream out = s.getOutputStream();
					// Only the length and the first two TPDU bytes; the 300 ms pause lets them
					// arrive as a separate read, so the reader holds a partial frame.
					out.write(new byte[] { 0, 7, 0x60, 0 });
					out.flush();
					Thread.sleep(300);
					// Completes R1 and carries the whole R2 frame in the same write, so one read
					// ends one reply and holds the next.
					out.write(new byte[] { 1, 0, 0x37, 'R', '1', 0, 7, 0x60, 0, 1, 0, 0x37, 'R', '2' });
					out.flush();
					// Waits for a count of 2, since R1 alone would already end waitFor's loop.
					for (int i = 0; i < 500 && state.GetVarInt("Count of incoming data") < 2; i++)
						Thread.sleep(10);
				}
				assertEquals("R1", new String(state.getData()));
				assertEquals("R2", new String(state.GetVarBytes("Network incoming data1")));
			} finally {
				nw.KillSession();
				ph.Stop();
			}
		}
	}

	@Test
	void lostConnectionIsReportedToTheState(@TempDir Path dir) throws Exception {
		try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			NetworkWork nw = new NetworkWork();
			PluginHolder ph = DbTestPlatform.start(dir, "NetworkController.host=127.0.0.1\nNetworkController.port="
					+ host.getLocalPort() + "\n", new String[0], nw);
			try {
				StateHolder state = stateOf(ph);
				state.SetVar("NetworkController CONNECT_TIMEOUT", 1);
				nw.SendMsg("HELLO".getBytes(), state);
				// Accepts and at once closes, so the peer hangs up while NetworkWork waits for a
				// reply.
				host.accept().close();
				waitFor(state, "TransactionProcessStatus");
				// A lost connection shows as status 2 with a message containing "interrupted".
				assertEquals(2, state.GetVarInt("TransactionProcessStatus"));
				assertTrue(state.GetVarString("ProcessStatusMessage").contains("interrupted"));
			} finally {
				nw.KillSession();
				ph.Stop();
			}
		}
	}

	/** main as run by hand: java ... NetworkWork host port; it sends "Test Message" behind a 2-byte length. */
	@Test
	void mainSendsTheTestMessage(@TempDir Path dir) throws Exception {
		try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Runs main in a fresh JVM with the test's classpath, passing loopback host and port;
			// its output goes to out.txt in the temp dir.
			Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
					System.getProperty("java.class.path"), "Main.Classes.Network.NetworkWork", "127.0.0.1",
					String.valueOf(host.getLocalPort())).directory(dir.toFile()).redirectErrorStream(true)
					.redirectOutput(dir.resolve("out.txt").toFile()).start();
			try (Socket s = host.accept()) {
				assertEquals("Test Message", new String(readFrame(new DataInputStream(s.getInputStream()))));
			}
			// Closing the child's stdin ends its wait for input; it must then exit within 30 s.
			p.getOutputStream().close(); // <Enter>
			assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		}
	}
}
