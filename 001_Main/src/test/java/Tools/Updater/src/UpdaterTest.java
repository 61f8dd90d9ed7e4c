/*
 * Sets up an application folder at version 1.0 with a lib file, and puts an update jar carrying
 * version 1.1 in Received. It then runs the Updater class in a child JVM with that folder as its
 * working directory and checks the result on disk. The update must be extracted under Updates/1.1
 * and the old files copied under Backup/1.0. The new files must be installed in place, version.txt
 * raised to 1.1 and Updater.log written.
 */
package Tools.Updater.src;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Updater run as its users run it, in the application folder. */
class UpdaterTest {

	/**
	 * Writes one jar entry holding the text's bytes in the platform default charset.
	 */
	private static void put(JarOutputStream jar, String name, String text) throws Exception {
		jar.putNextEntry(new JarEntry(name));
		jar.write(text.getBytes());
		jar.closeEntry();
	}

	@Test
	void newerUpdateIsExtractedBackedUpAndInstalled(@TempDir Path app) throws Exception {
		Files.writeString(app.resolve("version.txt"), "1.0");
		Files.createDirectories(app.resolve("lib"));
		Files.writeString(app.resolve("lib/app.txt"), "old");
		Files.createDirectories(app.resolve("Received"));
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(app.resolve("Received/update.jar").toFile()))) {
			// Names the new version, which decides the Updates/1.1 folder checked below.
			put(jar, "version.txt", "1.1");
			// an entry larger than the 2 MiB copy buffer, then one more
			put(jar, "lib/big.bin", "x".repeat(3 * 1024 * 1024));
			put(jar, "lib/app.txt", "new");
		}

		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "Tools.Updater.src.Updater").directory(app.toFile())
				.redirectErrorStream(true).redirectOutput(app.resolve("out.txt").toFile()).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));

		assertEquals("new", Files.readString(app.resolve("Updates/1.1/lib/app.txt")));
		assertEquals("old", Files.readString(app.resolve("Backup/1.0/lib/app.txt")));
		assertEquals("new", Files.readString(app.resolve("lib/app.txt")));
		// 3 MiB is 3,145,728 bytes; the full size shows the entry was copied across more than one
		// buffer fill.
		assertEquals(3 * 1024 * 1024, Files.size(app.resolve("lib/big.bin")));
		assertEquals("1.1", Files.readString(app.resolve("version.txt")));
		assertTrue(Files.readString(app.resolve("Updater.log")).contains("Starting update..."));
	}
}
