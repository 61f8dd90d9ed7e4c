/*
 * Runs the tutorial database plug-in through DbTestRun in a child JVM, once per database, and
 * checks the printed table. run writes the given ini lines to a file in the temporary folder and
 * starts the child with that folder and file. It returns the child's whole output after the child
 * ends with exit code 0. The H2 case also checks for the database file in the folder, and the
 * PostgreSQL case runs only when PG_URL is set.
 */
package Tutorial.Database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import Main.Classes.DbTestPlatform;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tutorial plug-in in its own process with its ini section: it makes table dbTest, adds a
 * row, prints the table and ends the process.
 */
class DbTestTest {

	@TempDir
	Path dir;

	String run(String section) throws Exception {
		Path ini = dir.resolve("section.ini");
		Files.writeString(ini, section);
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), DbTestRun.class.getName(),
				dir.toString(), ini.toString()).directory(dir.toFile()).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so the child never blocks on a full pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue(), out);
		return out;
	}

	@Test
	void onH2() throws Exception {
		String out = run("dbTest.dbtype=H2\ndbTest.dbname=dbTest\n");
		// The first row lists ID 1, then 2 and the long number, separated by " - ".
		assertTrue(out.contains("---------dbTest----------\n1 - 2 - 1234567890123456789 - "), out);
		assertTrue(new File(dir.toFile(), "h2database/dbTest.mv.db").exists());
	}

	@Test
	void onPostgreSql() throws Exception {
		String pg = System.getenv("PG_URL");
		assumeTrue(pg != null, "PG_URL not set");
		try (Connection c = DriverManager.getConnection(pg)) {
			// Dropping the table first makes the run start from a fresh table, so its first row
			// has ID 1 as expected below.
			c.createStatement().execute("DROP TABLE IF EXISTS dbTest");
		}
		// serverKeys turns the JDBC URL into the server keys of the dbTest section.
		String out = run("dbTest.dbtype=PostGreSQL\n" + DbTestPlatform.serverKeys("dbTest", pg));
		assertTrue(out.contains("---------dbTest----------\n1 - 2 - 1234567890123456789 - "), out);
	}
}
