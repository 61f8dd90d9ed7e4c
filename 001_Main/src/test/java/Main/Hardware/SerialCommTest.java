/*
 * Runs SerialComm on the platform against one end of a pseudo-terminal pair made by socat, with
 * the test holding the other end as a plain file. Bytes sent through writeBytes must appear at the
 * device end, and bytes written there must reach the Manager plug-in's DecodeMessage. The port
 * path is chosen and given to RXTX in a static initializer, before any test code touches the
 * serial classes; socat must be on the PATH.
 */
package Main.Hardware;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import Main.Classes.BasePlugin;
import Main.Classes.DbTestPlatform;
import Main.Classes.PluginHolder;
import Main.Hardware.iSerialManager.iSerialManager;

/**
 * SerialComm / SerialPortConnector with Debian's RXTX over a socat pty pair. The platform's end
 * is a link /tmp/<one letter>; RXTX knows it through gnu.io.rxtx.SerialPorts.
 */
class SerialCommTest {

	static final String PORT;
	static {
		String name = null;
		// Takes the first of /tmp/A to /tmp/Z with no entry of its own, links included, so socat
		// can create the link there.
		for (char c = 'A'; c <= 'Z' && name == null; c++)
			if (!Files.exists(Paths.get("/tmp/" + c), java.nio.file.LinkOption.NOFOLLOW_LINKS))
				name = "/tmp/" + c;
		PORT = name;
		// Set in the static block so the property is in place before RXTX is first used.
		System.setProperty("gnu.io.rxtx.SerialPorts", PORT);
	}

	/** The receiver SerialComm hands its data to. */
	public static class Manager extends BasePlugin implements iSerialManager {
		/**
		 * Every received byte in arrival order, polled by the test.
		 */
		final LinkedBlockingQueue<Byte> received = new LinkedBlockingQueue<Byte>();

		public void DecodeMessage(byte[] data) {
			for (byte b : data)
				received.add(b);
		}

		public int getPriority() {
			return 7;
		}

		public String getShortName() {
			return "SerialManager";
		}
	}

	@Test
	void bytesGoBothWaysOverThePort(@TempDir Path dir) throws Exception {
		Path other = dir.resolve("device");
		// raw with echo=0 so bytes pass unchanged and nothing written comes back to its writer.
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PORT, "pty,raw,echo=0,link=" + other)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			// Waits up to 5 s (100 × 50 ms) for socat to create both links.
			for (int i = 0; i < 100 && !(Files.exists(Paths.get(PORT)) && Files.exists(other)); i++)
				Thread.sleep(50);
			Manager manager = new Manager();
			SerialComm serial = new SerialComm();
			PluginHolder ph = DbTestPlatform.start(dir, "serial.COMPort=" + PORT + "\nserial.Speed=9600\nserial.DataBits=8\n"
					+ "serial.StopBits=1\nserial.Parity=0\nserial.exitonfail=false\n", new String[0], manager, serial);
			try (InputStream devIn = new FileInputStream(other.toFile());
					OutputStream devOut = new FileOutputStream(other.toFile())) {
				assertTrue(serial.isValid());
				assertTrue(serial.isOpen());

				assertTrue(serial.writeBytes("HELLO".getBytes()));
				// Reads on another thread and loops because a pty read may return fewer than 5
				// bytes; get gives up after 10 s.
				CompletableFuture<String> read = CompletableFuture.supplyAsync(() -> {
					try {
						byte[] b = new byte[5];
						int n = 0;
						while (n < 5)
							n += devIn.read(b, n, 5 - n);
						return new String(b);
					} catch (Exception e) {
						return e.toString();
					}
				});
				assertEquals("HELLO", read.get(10, TimeUnit.SECONDS));

				devOut.write("WORLD".getBytes());
				devOut.flush();
				StringBuilder sb = new StringBuilder();
				while (sb.length() < 5) {
					// Each byte gets its own 10 s wait, since the data may be handed over in
					// several calls.
					Byte b = manager.received.poll(10, TimeUnit.SECONDS);
					assertNotNull(b, "received so far: " + sb);
					sb.append((char) b.byteValue());
				}
				assertEquals("WORLD", sb.toString());
			} finally {
				// Stops the platform, closing the port, before socat is destroyed in the outer
				// finally.
				ph.Stop();
			}
		} finally {
			socat.destroy();
			socat.waitFor(5, TimeUnit.SECONDS);
		}
	}
}
