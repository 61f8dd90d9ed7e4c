/*
 * Checks static helpers: path variable expansion, moving files to an archive and reading them
 * back, due-time checks and dates, Lrc values, card number masking, and a fixed-width message
 * built from and parsed by a table of field definitions. Each test gets a fresh JUnit temp dir.
 */
package Main.Classes.Util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The utilities the jobs rest on.
 */
class UtilitiesTest {

	@TempDir
	Path dir;

	/** Paths in the ini (H2, Derby, files) expand %VAR% and %PROGRAM_ROOT% (the work path). */
	@Test
	void diskToolsExpandsPathVariables() {
		// setPath also creates the work folder.
		DiskTools.setPath(dir.resolve("work").toString());
		assertTrue(Files.isDirectory(dir.resolve("work")));
		// %HOME% takes the environment value, %PROGRAM_ROOT% the work path, and an unknown
		// variable is removed, leaving "x" right after the slash; expects HOME set and "/"
		// separators.
		assertEquals(System.getenv("HOME") + "/db/" + dir.resolve("work") + "/x",
				DiskTools.checkEnvInString("%HOME%/db/%PROGRAM_ROOT%/%NO_SUCH_VARIABLE_HERE%x"));
	}

	@Test
	void fileUtilMovesIntoArchive() throws Exception {
		Files.writeString(dir.resolve("report.txt"), "data");
		// Returns the absolute path of the moved file, archive/report.txt here, and the source is
		// gone.
		String arc = FileUtil.moveFileToArchive("report.txt", dir.toString(), dir.resolve("archive").toString(), false);
		assertEquals(dir.resolve("archive/report.txt").toAbsolutePath().toString(), arc);
		assertFalse(Files.exists(dir.resolve("report.txt")));
		assertEquals("data", FileUtil.getContectsOfFile(arc).trim());
		// An absolute archive path with date folders stays absolute.
		Files.writeString(dir.resolve("dated.txt"), "data");
		String dated = FileUtil.moveFileToArchive("dated.txt", dir.toString(), dir.resolve("archive").toString());
		assertTrue(dated.startsWith(dir.resolve("archive").toString() + "/"), dated);
		assertFalse(Files.exists(dir.resolve("dated.txt")));
	}

	@Test
	void fileContentsOfMultiByteTextAreNotPadded() throws Exception {
		byte[] text = "\u20ACuro".getBytes(StandardCharsets.UTF_8);
		Files.write(dir.resolve("euro.txt"), text);
		// The euro sign takes 3 bytes in UTF-8, so the file holds 6; the result must equal exactly
		// those bytes decoded in the default charset, with nothing appended.
		assertEquals(new String(text, Charset.defaultCharset()), FileUtil.getContectsOfFile(dir.resolve("euro.txt").toString()));
	}

	@Test
	void timeUtilsDueTimeAndDates() throws Exception {
		long now = System.currentTimeMillis();
		// With a first argument of now minus 1 h, a second of now minus 2 h gives true and now
		// minus 30 min gives false.
		assertTrue(TimeUtils.isItTimeToDoSmth(now - 3600000, now - 7200000));
		assertFalse(TimeUtils.isItTimeToDoSmth(now - 3600000, now - 1800000));
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), TimeUtils.getCurrentDateyyyyMMdd());
	}

	@Test
	void lrcOfDataAndTrack2() {
		// 3 is '1' (0x31) XOR '2' (0x32).
		assertEquals(3, Lrc.lrc("12".getBytes()));
		assertEquals(0x0B ^ 0x01 ^ 0x0F, Lrc.lrcTrack2("1".getBytes()));
	}

	@Test
	void cardNumberObfuscated() {
		// 16 digits keep the first two and last two and mask the 12 between; 4 characters come
		// back unchanged.
		assertEquals("41************11", CardNumberObfuscator.obfuscate("4111111111111111"));
		assertEquals("1234", CardNumberObfuscator.obfuscate("1234"));
	}

	static class TwoFields extends FieldDefinedMessage {
		/**
		 * Field 0 is 4 bytes with default "AB" padded by spaces; field 1 is 3 bytes with no
		 * default, padded by '0'.
		 */
		static final FieldDefinition[] TABLE = { new FixedWidthStringFieldDefinition(4, "AB", (byte) ' ', 0),
				new FixedWidthStringFieldDefinition(3, "", (byte) '0', 1) };

		TwoFields() {
			super(TABLE);
		}

		TwoFields(byte[] m) throws FieldDefinitionException {
			super(m);
		}

		@Override
		protected FieldDefinition[] getFiledDefinitionTable(byte[] message) {
			return TABLE;
		}
	}

	@Test
	void fixedWidthMessageBuiltAndParsed() throws Exception {
		TwoFields m = new TwoFields();
		m.setField(1, "7");
		// "AB" padded to "AB  ", and "7" padded on the right to "700".
		assertArrayEquals("AB  700".getBytes(), m.getMessage());
		// From "ABCD-123", field 0 is "ABCD" and field 1 "123"; the '-' belongs to neither field.
		TwoFields p = new TwoFields("ABCD-123".getBytes());
		assertEquals("ABCD", p.getField(0));
		assertEquals("123", p.getField(1));
	}
}
