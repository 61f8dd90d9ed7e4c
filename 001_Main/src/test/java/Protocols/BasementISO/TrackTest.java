/*
 * Packs Track 2 and Track 1 data from PAN, expiry, interchange designator, service code and extra
 * data. The bytes are then parsed back with the byte-array constructors, and each getter is
 * compared with its input. The tests also check two-digit service codes, a 15-digit PAN and a
 * Track 1 built from the PAN alone. A Track 2 shorter than its own length must be refused.
 */
package Protocols.BasementISO;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Packed-BCD Track 2 and Track 1. */
class TrackTest {

	@Test
	void track2BuildParseRead() {
		byte[] raw = new Track2("4111111111111111", "2512", Track2.INTERCHANGE_DESIGNATOR_INTERNATIONAL, 1,
				new byte[] { 0x12, 0x34 }).getData();
		Track2 t = new Track2(raw);
		assertEquals("4111111111111111", t.getPan());
		assertEquals("2512", t.getExpirationDate());
		assertEquals(1, t.getServiceCode());
		// The text form joins the PAN, '=', the expiry and the designator, followed by the service
		// code and the extra bytes 0x12 0x34 written as the digits 1234.
		assertEquals("4111111111111111=2512" + Track2.INTERCHANGE_DESIGNATOR_INTERNATIONAL + "11234", t.getTrack2String());
	}

	@Test
	void serviceCodesFromTenUpRoundTrip() {
		assertEquals(12, new Track2(new Track2("4111111111111111", "2512", 1, 12, null).getData()).getServiceCode());
		assertEquals(12, new Track1(new Track1("4111111111111111", "2512", 1, 12, "X").getData()).getServiceCode());
	}

	@Test
	void track2ShorterThanItsLengthIsRefused() {
		// The three bytes hold fewer digits than their leading byte announces, so parsing must
		// throw ISOFormatException rather than read past the array.
		assertThrows(ISOFormatException.class, () -> new Track2(new byte[] { 0x24, 0x41, 0x11 }));
	}

	@Test
	void track1BuildAndParseRoundTrip() {
		byte[] raw = new Track1("4111111111111111", "2512", Track1.INTERCHANGE_DESIGNATOR_INTERNATIONAL,
				Track1.SERVICE_CODE_ATM_SERVICE_ONLY, "DOE/JOHN").getData();
		Track1 t = new Track1(raw);
		assertEquals("4111111111111111", t.getPan());
		assertEquals("DOE/JOHN", t.getCardMemeberName());
		assertEquals("2512", t.getExpirationDate());
		assertEquals(Track1.INTERCHANGE_DESIGNATOR_INTERNATIONAL, t.getInterchangeDesignator());
		assertEquals(Track1.SERVICE_CODE_ATM_SERVICE_ONLY, t.getServiceCode());

		// A 15-digit PAN, one digit shorter than the others, must come back without padding.
		assertEquals("411111111111111", new Track1(new Track1("411111111111111", "2512", 1, 2, "X").getData()).getPan());
	}

	@Test
	void track1FromPanAlone() {
		assertEquals("4111111111111111", new Track1(new Track1("4111111111111111").getData()).getPan());
	}
}
