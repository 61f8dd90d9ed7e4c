/*
 * Launches the Loader in a child JVM from the folder "run" with a temporary work folder, writes
 * console commands to its stdin and checks its output. A reader thread appends each output line to
 * a shared buffer, and waitFor polls that buffer. The checks cover start-up, a refused plug-in, a
 * restart and a quit. helpPrintsUsage instead calls main in this JVM with System.out captured.
 */
package JPlatform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * JPlatform started as its users start it, from the shipped folder "run" with a work folder.
 */
class LoaderTest {

	/**
	 * A StringBuffer, because the reader thread appends while the test thread reads.
	 */
	private final StringBuffer out = new StringBuffer();

	/**
	 * Polls every 100 ms, up to 300 times (about 30 s), until the text appears count times, then
	 * asserts the exact count, so too many matches also fail; the failure message carries the
	 * whole output.
	 */
	private void waitFor(String text, int count) throws InterruptedException {
		for (int i = 0; i < 300 && occurrences(text) < count; i++)
			Thread.sleep(100);
		assertEquals(count, occurrences(text), text + " in:\n" + out);
	}

	private int occurrences(String text) {
		// Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
		// is the count: "ab" in "xabyab" gives "x", "y", "", that is 2. Pattern.quote keeps "(" in
		// "Starting (15)" literal.
		return out.toString().split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	@Test
	void basePluginsStartListedAreRefusedRRestartsQQuits(@TempDir Path work) throws Exception {
		// The child uses this JVM's java binary and class path; stderr is merged into stdout so
		// the reader sees both.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "JPlatform.Loader",
				"workpathfull=" + work).directory(new File("run")).redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				for (String l; (l = r.readLine()) != null;)
					out.append(l).append('\n');
			} catch (Exception e) {
			}
		});
		reader.start();
		OutputStream console = p.getOutputStream();
		// The menu line marks the end of start-up, so the later indexOf checks see all start-up
		// output.
		waitFor("q - quit/exit", 1);
		assertTrue(out.indexOf("Starting (15) StateManager") > 0);
		assertTrue(out.indexOf("Bad plugin class Main.Classes.nioTCPServer. Ignoring it.") > 0);
		assertFalse(out.toString().contains("Starting (5) nioTCPServer"));
		assertTrue(work.resolve("SystemParameters.ini").toFile().exists());
		assertTrue(work.resolve("JPlatform.log").toFile().exists());

		console.write("r\n".getBytes());
		console.flush();
		// After "r" the restart must start the plug-ins a second time and show the menu a second
		// time.
		waitFor("Do restart", 1);
		waitFor("Starting (3) LicenseStorageAndValidator", 2);
		waitFor("q - quit/exit", 2);

		// two commands in one write: both are read
		console.write("r\nq\n".getBytes());
		console.flush();
		waitFor("Do restart", 2);
		// After "q" the process must exit with code 0 within 30 s; the join lets the reader take
		// the last lines before "Stopping (1) SysStat" is checked.
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		reader.join(5000);
		assertEquals(0, p.exitValue());
		assertTrue(out.indexOf("Stopping (1) SysStat") > 0);
	}

	@Test
	void helpPrintsUsage() {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			Loader.main(new String[] { "/help" });
		} finally {
			// Restored in finally so an exception from main still gives later code the real
			// System.out.
			System.setOut(old);
		}
		assertTrue(buf.toString().startsWith("Usage"));
		assertTrue(buf.toString().contains("inifile=NameOfIniFile"));
	}
}
