/*
 * Checks FileParser's import of tablefile=F program arguments into an H2 database served by a
 * DatabaseServices subclass. One platform is started with three files, all parsed once before any
 * test; each test reads back table contents. Db seeds rows at start so the results show what was
 * cleared, updated or kept. Later tests call insertRecordTable and processFile directly; one swaps
 * a table for a view to make the delete fail, then checks that another thread can still process a
 * file.
 */
package Main.Classes.Util.FileParser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Main.Classes.DBConnectorFactory;
import Main.Classes.DatabaseServices;
import Main.Classes.DbTestPlatform;
import Main.Classes.PluginHolder;
import Main.Classes.DBConnector.H2Connector;
import Main.Classes.Util.FieldDescrInt;
import Main.Classes.Util.FieldDescrVarChar;
import Main.Classes.Util.TableDescr;
import Main.Interfaces.iFieldDescr;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iTableDescr;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * tablefile=F arguments imported into the tables of the first iDatabaseServices: without a key
 * the table is cleared and filled, with a key rows are updated or inserted; a line with the wrong
 * count of fields is left out.
 */
class FileParserTest {

	@TempDir
	static Path dir;
	static PluginHolder ph;
	static FileParser parser = new FileParser();
	static Db db = new Db();

	/**
	 * Database "fpdb", configured by the fpdb.* ini keys below.
	 */
	static class Db extends DatabaseServices {
		@Override
		public String getShortName() {
			return "FileParserDb";
		}

		@Override
		public String getDatabaseName() {
			return "fpdb";
		}

		@Override
		public iTableDescr[] getTableList() {
			// CODE, NAME and PRICE serve fp_plain, fp_keyed, fp_view and, through f[0] alone,
			// fp_one; fp_wide has ten varchar fields F1 to F10 so a two-digit key number can be
			// tested.
			iFieldDescr[] f = { new FieldDescrVarChar("CODE", 10, "Code"), new FieldDescrVarChar("NAME", 20, "Name"),
					new FieldDescrInt("PRICE", "Price") };
			iFieldDescr[] wide = new iFieldDescr[10];
			for (int i = 0; i < wide.length; i++)
				wide[i] = new FieldDescrVarChar("F" + (i + 1), 10, "F");
			return new iTableDescr[] { new TableDescr("fp_plain", true, f, null), new TableDescr("fp_keyed", true, f, null),
					new TableDescr("fp_wide", true, wide, null), new TableDescr("fp_one", true, new iFieldDescr[] { f[0] }, null),
					new TableDescr("fp_view", true, f, null) };
		}

		@Override
		public void Start(iPluginHolder ph) throws Exception {
			super.Start(ph);
			// Connects before the seed statements, which run during platform start and so before
			// the parse in start().
			ConnectToDB();
			DeleteAllRecs("fp_plain", 0);
			DeleteAllRecs("fp_keyed", 0);
			// 'old' must be gone after the keyless import; 'A1' must be updated by the keyed one.
			execute("INSERT INTO fp_plain VALUES ('old', 'gone', 1)");
			execute("INSERT INTO fp_keyed VALUES ('A1', 'before', 1)");
			DeleteAllRecs("fp_wide", 0);
			// A row that only fp_wide's key field F10 tells apart; it must survive the keyed
			// import.
			execute("INSERT INTO fp_wide (F10) VALUES ('OTHER')");
		}
	}

	@BeforeAll
	static void start() throws Exception {
		Path plain = dir.resolve("plain.txt");
		Path keyed = dir.resolve("keyed.txt");
		Path wide = dir.resolve("wide.txt");
		// The leading blank line and the "#" line are skipped; "o'neil" checks that an apostrophe
		// in a value is stored as is.
		Files.writeString(plain, "\nTable=fp_plain\n# comment\nP1|pen|10\nP2|o'neil|20\n");
		// Key=1 names the first field, CODE; "C3|bad line" has 2 of 3 fields and is left out.
		Files.writeString(keyed, "Table=fp_keyed=Key=1\nA1|after|5\nB2|new|6\nC3|bad line\n");
		// Key=10 is field F10, here holding K.
		Files.writeString(wide, "Table=fp_wide=Key=10\n1|2|3|4|5|6|7|8|9|K\n");
		// H2 at a full path in the temp dir, no auto reconnect, "|" as field separator; the three
		// files are passed as tablefile= arguments in that order.
		ph = DbTestPlatform.start(dir, "fpdb.dbtype=H2\nfpdb.usefullpath=true\nfpdb.dbname=" + dir.resolve("fpdb")
				+ "\nfpdb.autoreconnect=false\nfpdb.reconnect.delay=10\nparser.separator=|\n",
				new String[] { "tablefile=" + plain, "tablefile=" + keyed, "tablefile=" + wide },
				new DBConnectorFactory(), new H2Connector(), db, parser);
		parser.parseFilesAndPutDataInDB();
	}

	@AfterAll
	static void stop() {
		ph.Stop();
	}

	static List<String> rows(String table) throws Exception {
		List<String> res = new ArrayList<String>();
		// Ordered by CODE so lists compare in a fixed order.
		ResultSet rs = db.executeQuery("SELECT CODE, NAME, PRICE FROM " + table + " ORDER BY CODE");
		while (rs.next())
			res.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getInt(3));
		return res;
	}

	@Test
	void withoutKeyTableIsReplaced() throws Exception {
		// Seed row 'old' was deleted and both file rows inserted.
		assertEquals(List.of("P1|pen|10", "P2|o'neil|20"), rows("fp_plain"));
	}

	@Test
	void withKeyRowsUpdatedOrInsertedAndBadLineLeftOut() throws Exception {
		// A1 updated from 'before' to 'after', B2 inserted, C3 absent.
		assertEquals(List.of("A1|after|5", "B2|new|6"), rows("fp_keyed"));
	}

	@Test
	void keyAboveNineRowsUpdatedOrInserted() throws Exception {
		ResultSet rs = db.executeQuery("SELECT F10 FROM fp_wide ORDER BY F10");
		List<String> res = new ArrayList<String>();
		while (rs.next())
			res.add(rs.getString(1));
		// K inserted beside the seeded OTHER, which no key matched.
		assertEquals(List.of("K", "OTHER"), res);
	}

	@Test
	void oneFieldTableGetsItsRecord() throws Exception {
		parser.insertRecordTable("fp_one", new String[] { "X" });
		ResultSet rs = db.executeQuery("SELECT CODE FROM fp_one");
		assertTrue(rs.next());
		assertEquals("X", rs.getString(1));
	}

	@Test
	void lockFreedAfterAnSqlError() throws Exception {
		// Replaces the table by a view over fp_plain, so the delete a keyless import starts with
		// fails.
		db.execute("DROP TABLE fp_view");
		db.execute("CREATE VIEW fp_view AS SELECT * FROM fp_plain");
		String file = Files.writeString(dir.resolve("view.txt"), "Table=fp_view\n").toString();
		assertTrue(parser.addBridgeFileTable(file, "fp_view"));
		// rows of a view can't be deleted
		assertThrows(Exception.class, () -> parser.processFile(file));
		// Runs on another thread so that, had the failed call kept hold of the parser, the block
		// would show here; reprocessing plain.txt rewrites fp_plain with the same rows, so other
		// tests' results do not change.
		Thread other = new Thread(() -> {
			try {
				parser.processFile(dir.resolve("plain.txt").toString());
			} catch (Exception e) {
			}
		});
		other.start();
		other.join(10000);
		// Still alive after 10 s means processFile never got in.
		assertFalse(other.isAlive());
	}
}
