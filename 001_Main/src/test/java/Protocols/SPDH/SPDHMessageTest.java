/*
 * Builds SPDH messages with the SPDHMessage setters, packs them with GetMessage and parses the
 * bytes back through the constructor. The constructor takes the raw bytes and a flag for whether a
 * TPDU leads them. Most cases start from SAMPLE and check either that changes are read back or
 * that unchanged input repacks byte for byte. These cover custom separators, removal of sub-fields
 * and groups, TPDU bytes of 0x80 and above, a message without a TPDU, the header date and time,
 * and the expiry date. A truncated EMV sub-field must raise SPDHFormatException. A last case runs
 * SPDHMessage.main in a child JVM and reads its log file.
 */
package Protocols.SPDH;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import Main.Classes.Util.Convert;

/** SPDH messages: header, FS-separated fields, groups with sub-fields. */
class SPDHMessageTest {

	/** The sample of SPDHMessage.main: a TPDU, the 48-character header, field 'h' and ETX. */
	static final byte[] SAMPLE = Convert.toByteArray("60 00 37 00 36 39 2e 35 30 52 46 30 30 32 30 32 35 20 20 20 20 20"
			+ "20 20 20 20 20 20 20 20 20 31 31 30 39 32 30 31 33 34 32 30 39 41 4f 35 30 30 30 30 38 39 39 1c"
			+ "68 30 30 31 30 32 38 30 30 31 30 31 03");

	@Test
	void buildPackUnpackRead() {
		// A null array starts an empty message; true makes GetMessage write a TPDU.
		SPDHMessage m = new SPDHMessage(null, true);
		m.setTpduId((byte) 0x60);
		m.setTpduDestination(37);
		m.setTerminalId("RF002025");
		m.setResponseCode(5);
		m.setDataField('h', "00102800101");
		m.setDataSubField('6', 'E', "021".getBytes());

		SPDHMessage r = new SPDHMessage(m.GetMessage(), true);
		assertEquals(0x60, r.getTpduId());
		// The destination set as 37 reads back as the two bytes 0x00 0x37, with the decimal digits
		// packed as BCD.
		assertArrayEquals(new byte[] { 0x00, 0x37 }, r.getTpduDestination());
		assertEquals("RF002025", r.getTerminalId());
		// Response code 5 is written as three digits, so it reads back as "005".
		assertEquals("005", r.getResponseCode());
		assertEquals("00102800101", r.getDataFieldS('h'));
		assertEquals("021", new String(r.getDataSubField('6', 'E')));

		// Separators given to the four-argument constructor are the ones read and written.
		byte[] custom = SAMPLE.clone();
		custom[53] = '|';
		// After one byte is swapped for '|', parsing with '|' and '^' must still find field 'h',
		// and the message must repack to the same bytes.
		SPDHMessage c = new SPDHMessage(custom, true, (byte) '|', (byte) '^');
		assertEquals("00102800101", c.getDataFieldS('h'));
		assertArrayEquals(custom, c.GetMessage());
		c.setDataSubField('6', 'E', "021".getBytes());
		// A sub-field written with the custom separators must be read back by a parser that uses
		// the same ones.
		assertEquals("021", new String(new SPDHMessage(c.GetMessage(), true, (byte) '|', (byte) '^').getDataSubField('6', 'E')));
	}

	@Test
	void removingASubFieldOrAGroupTakesItOut() {
		SPDHMessage m = new SPDHMessage(SAMPLE, true);
		m.setDataSubField('7', 'a', "1".getBytes());
		m.setDataSubField('6', 'E', "021".getBytes());
		// removeSubField returns the removed value, and null once the sub-field is gone.
		assertEquals("1", new String(m.removeSubField('a', "7".getBytes())));
		assertNull(m.removeSubField('a', "7".getBytes()));
		m.removeField('6');
		// With both additions removed, the message equals the sample again, so removal leaves no
		// empty group or stray separator behind.
		assertArrayEquals(SAMPLE, m.GetMessage());
	}

	@Test
	void truncatedEmvSubfieldIsRefused() {
		SPDHMessage m = new SPDHMessage(SAMPLE, true);
		// The value stored in sub-field O of group 6 is accepted as plain bytes; only the EMV
		// parse of it below must fail.
		m.setDataSubField('6', 'O', "01AB".getBytes());
		SPDHMessage r = new SPDHMessage(m.GetMessage(), true);
		assertThrows(SPDHFormatException.class, () -> r.parseSubfield('6', 'O'));
	}

	@Test
	void withoutTpduTheHeaderIsNotAFieldGroup() {
		// Drops the first five bytes, the TPDU of the sample, and parses without one; the header
		// text must then not be taken for group 9.
		byte[] noTpdu = Arrays.copyOfRange(SAMPLE, 5, SAMPLE.length);
		SPDHMessage m = new SPDHMessage(noTpdu, false);
		assertNull(m.getDataSubField('9', '.'));
		assertArrayEquals(noTpdu, m.GetMessage());
	}

	@Test
	void tpduBytesFrom0x80AreKept() {
		byte[] raw = SAMPLE.clone();
		raw[1] = (byte) 0x80;
		raw[4] = (byte) 0x99;
		SPDHMessage m = new SPDHMessage(raw, true);
		// The charset switch must not alter the TPDU: bytes of 0x80 and above, which are negative
		// as Java bytes, have to repack unchanged.
		m.setCharset(StandardCharsets.UTF_8);
		assertArrayEquals(raw, m.GetMessage());
	}

	@Test
	void headerDateAndTimeAreRead() {
		// All of these values come from the sample's header; Calendar months count from 0, hence
		// the SEPTEMBER constant.
		Calendar c = new SPDHMessage(SAMPLE, true).getTransactionDateAndTime();
		assertEquals(2011, c.get(Calendar.YEAR));
		assertEquals(Calendar.SEPTEMBER, c.get(Calendar.MONTH));
		assertEquals(20, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(13, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(42, c.get(Calendar.MINUTE));
		assertEquals(9, c.get(Calendar.SECOND));
	}

	@Test
	void expirationDateIsReadWhereItIsWritten() {
		SPDHMessage m = new SPDHMessage(SAMPLE, true);
		// Sub-field S of group 6 gets 63 spaces before the expiry is set; the getter must then
		// read the date from the same position the setter wrote it to.
		m.setDataSubField('6', 'S', String.format("%63s", "").getBytes());
		m.setExpirationDate("2512");
		assertEquals("2512", m.getExpirationDate());
	}

	/** main as its users run it: java with the shipped log4j.xml; the parsed field 'h' reaches the log file. */
	@Test
	void mainLogsFieldHThroughTheShippedLog4jConfig(@TempDir Path dir) throws Exception {
		// The path is relative to the test's working folder; the test fails early and names the
		// path if the shipped file is missing.
		File config = new File("run/log4j.xml").getAbsoluteFile();
		assertTrue(config.isFile(), config.toString());
		// Child JVM with the test class path, the shipped log4j configuration, and work.dir
		// pointing at the temporary folder, where JPlatform.log is read afterwards.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"),
				"-Dlog4j.configuration=" + config.toURI(), "-Dwork.dir=" + dir,
				"Protocols.SPDH.SPDHMessage").directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("out.txt").toFile()).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		// On a non-zero exit, the child's output becomes the failure message.
		assertEquals(0, p.exitValue(), Files.readString(dir.resolve("out.txt")));
		String log = Files.readString(dir.resolve("JPlatform.log"));
		assertTrue(log.contains("DEBUG") && log.contains("[SPDHMessage] 00102800101"), log);
	}
}
