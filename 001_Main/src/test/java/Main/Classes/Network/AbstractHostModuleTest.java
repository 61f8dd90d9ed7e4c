package Main.Classes.Network;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** AbstractHostModule through a subclass, against a loopback host. */
class AbstractHostModuleTest {

	static class Module extends AbstractHostModule {
		final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();

		Module(int port) {
			super("127.0.0.1", port);
		}

		@Override
		protected void processData(byte[] data) {
			received.add(new String(data));
		}

		@Override
		protected void resendLastTransactions() {
		}
	}

	@Test
	void framedRequestAndReplyArrivingInPieces() throws Exception {
		try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Module m = new Module(host.getLocalPort());
			try {
				m.SendMsg("PING".getBytes());
				try (Socket s = host.accept()) {
					s.setTcpNoDelay(true);
					DataInputStream in = new DataInputStream(s.getInputStream());
					byte[] req = new byte[in.readUnsignedShort()];
					in.readFully(req);
					assertEquals("PING", new String(req));

					OutputStream out = s.getOutputStream();
					out.write(new byte[] { 0, 5 }); // the length alone: a read of two bytes
					out.flush();
					Thread.sleep(300);
					out.write("HELLO".getBytes());
					out.flush();
					assertEquals("HELLO", m.received.poll(5, TimeUnit.SECONDS));

					// one message and the start of the next in one read, the rest later
					out.write(new byte[] { 0, 3, 'O', 'N', 'E', 0, 4, 'T' });
					out.flush();
					Thread.sleep(2500);
					out.write("WOS".getBytes());
					out.flush();
					assertEquals("ONE", m.received.poll(5, TimeUnit.SECONDS));
					assertEquals("TWOS", m.received.poll(5, TimeUnit.SECONDS));
				}
			} finally {
				m.freeHostConnectorAndCloseSocket();
			}
		}
	}

	@Test
	void failedSendIsReported() throws Exception {
		try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// No reader threads: the broken connection is found only by the send.
			Module m = new Module(host.getLocalPort()) {
				@Override
				protected void runThread(Runnable exec) {
				}
			};
			m.SendMsg("ONE".getBytes());
			Socket s = host.accept();
			s.setSoLinger(true, 0);
			s.close(); // reset
			Thread.sleep(200);
			// The send that finds the connection reset opens a new one and sends there.
			for (int i = 0; i < 5; i++) {
				m.SendMsg("TWO".getBytes());
				Thread.sleep(100);
			}
			host.setSoTimeout(5000);
			try (Socket again = host.accept()) {
				DataInputStream in = new DataInputStream(again.getInputStream());
				byte[] req = new byte[in.readUnsignedShort()];
				in.readFully(req);
				assertEquals("TWO", new String(req));
				again.setSoLinger(true, 0);
			}
			// With no host left to take a new connection, the failure reaches the caller.
			host.close();
			assertThrows(Exception.class, () -> {
				for (int i = 0; i < 5; i++) {
					m.SendMsg(new byte[4096]);
					Thread.sleep(100);
				}
			});
			m.freeHostConnectorAndCloseSocket();
		}
	}
}
