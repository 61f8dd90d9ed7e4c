/*
 * Writes a one-line shell script into a temporary folder and runs the Restarter class in a child
 * JVM there, with the script's name as its argument. After the Restarter exits, the test polls for
 * up to 5 seconds for the file the script writes. It then checks that the file holds "started" and
 * that Restarter.log records the restart.
 */
package Tools.RemoteRestarter.src;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Restarter run as its users run it: it starts the script it is given. */
class RestarterTest {

	@Test
	void runsTheScript(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("restart.sh"), "echo started > started.txt\n");
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "Tools.RemoteRestarter.src.Restarter", "restart.sh")
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		// The script can still be running after the Restarter has exited, so the file is awaited
		// rather than expected at once.
		for (int i = 0; i < 100 && !Files.exists(dir.resolve("started.txt")); i++)
			Thread.sleep(50);
		assertEquals("started", Files.readString(dir.resolve("started.txt")).trim());
		assertTrue(Files.readString(dir.resolve("Restarter.log")).contains("Restarted restart.sh"));
	}
}
