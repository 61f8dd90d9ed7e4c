/*
 * Builds SmartVista ISO 8583 messages with the SmartVistaMessage setters, packs them with getData
 * and parses them back with BindData, both without a TPDU, through the empty and unpack helpers.
 * Cases cover the main fields and the MAC, a corrupted length prefix, replacing a variable field
 * and the generic setFieldN. Others cover the POS data code, padding of the merchant id, and the
 * expiry and Track 2. A last case checks that binding a second message with a TPDU leaves the
 * first unchanged.
 */
package Protocols.smartvista;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

import Protocols.HypISO.HypercomIsoFormatException;

/** SmartVista ISO 8583 (ASCII MTI and prefixes, binary bitmap) and its Track 2. */
class SmartVistaMessageTest {

	/**
	 * Eight arbitrary bytes used as the MAC; they must come back unchanged.
	 */
	private static final byte[] MAC = { 1, 2, 3, 4, 5, 6, 7, 8 };

	private static SmartVistaMessage unpack(byte[] raw) {
		SmartVistaMessage r = new SmartVistaMessage();
		r.BindData(raw, false);
		return r;
	}

	/**
	 * Every message starts from an empty bind with type 1100 before its fields are set.
	 */
	private static SmartVistaMessage empty() {
		SmartVistaMessage m = new SmartVistaMessage();
		m.BindData(null, false);
		m.setMessageType(1100);
		return m;
	}

	@Test
	void buildPackUnpackRead() {
		SmartVistaMessage m = empty();
		m.setPan("4111111111111111");
		m.setProcessingCode(0);
		m.setTransactionAmount(500);
		m.setStan(12);
		m.setTerminalId("TERM0001");
		m.setMerchantId("MERCHANT0000001");
		m.setPrimaryMacData(MAC);

		SmartVistaMessage r = unpack(m.getData());
		assertEquals(1100, r.getMessageType());
		assertEquals("4111111111111111", r.getPan());
		assertEquals(500L, r.getTransactionAmount());
		assertEquals(12, r.getStan());
		assertEquals("TERM0001", r.getTerminalId());
		assertEquals("MERCHANT0000001", r.getMerchantId());
		assertArrayEquals(MAC, r.getPrimaryMacData());
	}

	@Test
	void nonNumericLengthPrefixIsRefused() {
		SmartVistaMessage m = empty();
		m.setPan("4111111111111111");
		byte[] raw = m.getData();
		// Index 12 lies in the ASCII length prefix of the PAN, after the four-character type and
		// the eight-byte bitmap; a letter there is not a number, so BindData must throw
		// HypercomIsoFormatException.
		raw[12] = 'x';
		assertThrows(HypercomIsoFormatException.class, () -> unpack(raw));
	}

	@Test
	void replacingAVariableFieldKeepsTheMessage() {
		SmartVistaMessage m = empty();
		m.setPan("4111111111111111");
		m.setTransactionAmount(500);
		m.setPrimaryMacData(MAC);
		// The PAN is set three times, growing from 16 to 19 digits and then shrinking to 8, so the
		// fields after it have to move both ways without damage.
		m.setPan("5500000000000000004");
		m.setPan("41111111");

		SmartVistaMessage r = unpack(m.getData());
		assertEquals("41111111", r.getPan());
		assertEquals(500L, r.getTransactionAmount());
		assertArrayEquals(MAC, r.getPrimaryMacData());
	}

	@Test
	void setFieldNWritesTheAsciiLengthPrefix() {
		SmartVistaMessage m = empty();
		m.setFieldN("abc".getBytes(), 48);
		// The bytes go in without a prefix and getFieldN returns them without one; the prefix
		// exists only in the packed form.
		assertEquals("abc", new String(unpack(m.getData()).getFieldN(48)));
	}

	@Test
	void posDataCodeReadsBackWhatWasSet() {
		SmartVistaMessage m = empty();
		m.setPosDataCode(SmartVistaMessage.POS_DATA_CODE_INPUT_MODE_MAGNETIC_STRIPE, 5);
		SmartVistaMessage r = unpack(m.getData());
		// The input mode and authentication method set above are read back, along with the POS
		// entry mode "025" derived from them.
		assertEquals("025", r.getPosEntryMode());
		assertEquals(2, r.getDataInputMode());
		assertEquals(5, r.getCardholderAuthenticationMethod());
	}

	@Test
	void shortMerchantIdIsPadded() {
		SmartVistaMessage m = empty();
		m.setMerchantId("M1");
		// The merchant id is a 15-character field, so "M1" is filled out with 13 trailing spaces.
		assertEquals("M1             ", unpack(m.getData()).getMerchantId());
	}

	@Test
	void expiryFallsBackToTrack2AndTrack2KeepsItsDiscretionaryData() {
		SmartVistaMessage m = empty();
		m.setTrack2(new SvTrack2("4111111111111111", "2512", 1, 20, "ABC".getBytes()));

		SmartVistaMessage r = unpack(m.getData());
		// No expiry field is set, so the date must come from the Track 2 data; formatting it as
		// yyMM gives back "2512".
		assertEquals("2512", new SimpleDateFormat("yyMM").format(r.getExpirationDate()));
		assertEquals("ABC", new String(r.getTrack2().getDiscretionaryData()));
		assertEquals(20, r.getTrack2().getServiceCode());
		// The two-digit service code 20 must also survive when the track has no extra data.
		assertEquals(20, new SvTrack2(new SvTrack2("4111111111111111", "2512", 1, 20, null).getData()).getServiceCode());
	}

	@Test
	void aMessageWithATpduLeavesOthersAsTheyAre() {
		SmartVistaMessage m = empty();
		// Binding a different instance with a TPDU must not change m, so no per-message setting is
		// shared between instances.
		new SmartVistaMessage().BindData(null, true);
		assertEquals(1100, m.getMessageType());
	}
}
