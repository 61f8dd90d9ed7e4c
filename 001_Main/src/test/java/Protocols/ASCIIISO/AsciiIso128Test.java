/*
 * Builds ASCII ISO 8583 messages through a test subclass of BaseIsoOperationsASCII128 whose length
 * table names the fields used. Each message is packed with getData and unpacked with BindData into
 * a fresh instance. Round trips cover fixed, LLVAR and LLLVAR fields, and fields 64, 70 and 128
 * beyond the primary bitmap. A corrupted length prefix must raise ISOFormatException, and
 * Track2Intral128 must read the packed bytes of a Track2.
 */
package Protocols.ASCIIISO;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import Protocols.BasementISO.ISOFormatException;
import Protocols.BasementISO.Track2;

/** ASCII ISO 8583 with up to 128 fields, and its Track 2. */
class AsciiIso128Test {

	/** The tree has no subclass: the codec is used through one with its own LENGTHS table. */
	static class Msg extends BaseIsoOperationsASCII128 {
		private static final long serialVersionUID = 1L;

		Msg() {
			super(table());
			BindData(null);
		}

		/**
		 * One entry per field number from 1 to 128, with index 0 unused; positive values are fixed
		 * lengths, LLVAR and LLLVAR mark variable fields, and fields left at 0 get no format here.
		 */
		static int[] table() {
			int[] l = new int[129];
			l[2] = LLVAR;
			l[3] = 6;
			l[4] = 12;
			l[41] = 8;
			l[48] = LLLVAR;
			l[64] = 16;
			l[70] = 3;
			l[128] = 16;
			return l;
		}
	}

	@Test
	void buildPackUnpackRead() {
		Msg m = new Msg();
		m.setMessageType(200);
		// As the asserts show, variable fields are set and read back with their own length prefix
		// included: "16" then 16 digits for field 2, and "005" then "hello" for field 48.
		m.setDataField(2, "164111111111111111");
		m.setDataField(3, "000000");
		m.setDataField(41, "TERM0001");
		m.setDataField(48, "005hello");
		m.setDataField(70, "301");

		Msg r = new Msg();
		r.BindData(m.getData());
		assertEquals(200, r.getMessageType());
		assertEquals("164111111111111111", r.getDataField(2));
		assertEquals("000000", r.getDataField(3));
		assertEquals("TERM0001", r.getDataField(41));
		assertEquals("005hello", r.getDataField(48));
		assertEquals("301", r.getDataField(70));
		// Field 4 has a length in the table but was never set, so it reads back as the empty
		// string.
		assertEquals("", r.getDataField(4));
	}

	@Test
	void fieldLongerThanTheMessageIsRefused() {
		Msg m = new Msg();
		m.setMessageType(200);
		m.setDataField(2, "164111111111111111");
		byte[] raw = m.getData();
		raw[12] = '9'; // prefix now claims 96 digits
		// Only 16 digits follow the altered prefix, so unpacking has to stop with
		// ISOFormatException instead of reading past the array.
		assertThrows(ISOFormatException.class, () -> new Msg().BindData(raw));
	}

	@Test
	void fields64And128AreSetAndParsed() {
		Msg m = new Msg();
		m.setMessageType(200);
		m.setDataField(3, "000000");
		m.setDataField(64, "0123456789ABCDEF");
		m.setDataField(70, "301");
		m.setDataField(128, "FEDCBA9876543210");

		Msg r = new Msg();
		r.BindData(m.getData());
		assertEquals("0123456789ABCDEF", r.getDataField(64));
		assertEquals("301", r.getDataField(70));
		assertEquals("FEDCBA9876543210", r.getDataField(128));
	}

	@Test
	void track2Intral128ReadsPackedTrack2() {
		byte[] packed = new Track2("4111111111111111", "2512", 1, 1, null).getData();
		Track2Intral128 t = new Track2Intral128(packed);
		assertEquals("4111111111111111", t.getPan());
		// getData returns one character per packed byte, so encoding it as ISO-8859-1 restores the
		// exact bytes.
		assertArrayEquals(packed, t.getData().getBytes(StandardCharsets.ISO_8859_1));
		assertEquals("2512", t.getExpirationDate());
		assertEquals(1, t.getServiceCode());
		// A two-digit service code, 12, must survive packing and parsing just as 1 does.
		assertEquals(12, new Track2Intral128(new Track2("4111111111111111", "2512", 1, 12, null).getData()).getServiceCode());
	}
}
