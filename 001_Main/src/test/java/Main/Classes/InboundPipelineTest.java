package Main.Classes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Main.Classes.Util.StateHolder;
import Main.Interfaces.iCommHolder;
import Main.Interfaces.iCommonStateEngine;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iStateManager;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A loopback client's bytes go nioTCPServer → ProcessIN → the state engine that recognizes
 * them → StateManager → ProcessData, whose reply goes back through CommHolder; an idle connection
 * is closed after tcpprovider.staletimeout.
 */
class InboundPipelineTest {

	/** Test engine: takes "PING..." and answers "PONG" + the rest. */
	public static class PingEngine extends BasePlugin implements iCommonStateEngine {
		public boolean RecognizeData(ProcessIN.ProcINHolder h) {
			return new String(h.getData()).startsWith("PING");
		}

		public int DecodeIncomingData(ProcessIN.ProcINHolder h, StateHolder state) {
			state.StoreRecievedData(h.getData(), false);
			return h.getData().length;
		}

		public String getProtocolRelatedRoutingInformation(ProcessIN.ProcINHolder h) {
			return null;
		}

		public boolean ProcessData(StateHolder state) {
			String reply = "PONG" + new String(state.getData()).substring(4);
			((iCommHolder) pluginHolder.GetFirstObjByInterface("iCommHolder", "test")).send(
					state.getContext().getCommunicationContext(), reply.getBytes(), false, false);
			((iStateManager) pluginHolder.GetFirstObjByInterface("iStateManager", "test")).RemoveFromStateArray(state);
			return true;
		}

		public int getPriority() {
			return 40;
		}

		public String getShortName() {
			return "PingEngine";
		}
	}

	@Test
	void requestIsAnsweredThroughThePipelineAndIdleConnectionCloses(@TempDir Path dir) throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		iPluginHolder ph = DbTestPlatform.start(dir, "tcpprovider.ipaddress=127.0.0.1\ntcpprovider.port=" + port
				+ "\ntcpprovider.staletimeout=2\n", new String[0], new CommHolder(), new nioTCPServer(), new PingEngine());
		try (Socket client = new Socket("127.0.0.1", port)) {
			client.setSoTimeout(10000);
			client.getOutputStream().write("PING 42".getBytes());
			InputStream in = client.getInputStream();
			byte[] buf = new byte[64];
			int n = in.read(buf);
			assertEquals("PONG 42", new String(buf, 0, n));
			// nothing more comes; the server closes the idle connection
			assertEquals(-1, in.read());
		} finally {
			ph.Stop();
		}
	}

	/** Test engine: holds the first holder for 500 ms (through interrupts) and counts the holders offered. */
	public static class SlowEngine extends PingEngine {
		final AtomicInteger offered = new AtomicInteger();
		final CountDownLatch busy = new CountDownLatch(1);

		public boolean RecognizeData(ProcessIN.ProcINHolder h) {
			if (offered.incrementAndGet() == 1) {
				busy.countDown();
				for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;)
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
			}
			return false;
		}
	}

	@Test
	void holderIsNotProcessedAgainByAWorkerThatOutlivedStop(@TempDir Path dir) throws Exception {
		SlowEngine engine = new SlowEngine();
		PluginHolder ph = DbTestPlatform.start(dir, "", new String[0], engine);
		try {
			ph.processIn.putInProcIN("c1", "DATA".getBytes());
			assertTrue(engine.busy.await(10, TimeUnit.SECONDS));
			ph.processIn.Stop();
			Thread.sleep(1000);
			assertEquals(1, engine.offered.get());
		} finally {
			// started again, the worker waits on the queue, so the final Stop ends it
			ph.processIn.Start(ph);
			ph.Stop();
		}
	}
}
