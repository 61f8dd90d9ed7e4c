/*
 * Builds a Hypercom binary ISO 8583 sale with the IsoMsg setters, packs it with GetMessage and
 * parses it back with BindData, both with and without a TPDU. The parsed message is handed to
 * FillFieldsBasedOnMsgType, which copies fields into a StateHolder. It is also passed to the
 * IsoMsgInfo listing and bitmap dump. Further cases cover the more-messages flag and a message cut
 * short.
 */
package Protocols.HypISO;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import Main.Classes.Util.StateHolder;
import Main.Classes.Util.StateHolderContext;

/** Hypercom binary ISO 8583 (BaseIsoOperations / IsoMsg) and the IsoMsgInfo dump. */
class IsoMsgTest {

	/**
	 * BindData(null, tpdu) is called before the setters; the flag chooses whether GetMessage
	 * writes a TPDU ahead of the message type.
	 */
	private static IsoMsg sale(boolean tpdu) {
		IsoMsg m = new IsoMsg(null);
		m.BindData(null, tpdu);
		m.setMessageType(200);
		m.setPan("4111111111111111");
		m.setProcessingCode(0, 0, 0);
		m.setTransactionAmount(12345);
		m.setStan(77);
		m.setNII(3);
		m.setTerminalId("TERM0001");
		return m;
	}

	@Test
	void buildPackUnpackRead() throws Exception {
		IsoMsg m = sale(true);
		m.setTpduId((byte) 0x60);
		m.setTpduDestination(1);
		m.setTpduSource(2);
		// appendF63 with null starts a new field 63 holding tag AB with value xyz; the StateHolder
		// later exposes it under the variable AB.
		m.setField63(m.appendF63(null, "AB", "xyz"));
		byte[] raw = m.GetMessage();

		IsoMsg r = new IsoMsg(null);
		r.BindData(raw, true);
		assertEquals(0x60, r.getTpduId());
		assertEquals(200, r.getMessageType());
		assertEquals("4111111111111111", r.getPan());
		assertEquals(12345, r.getTransactionAmount());
		assertEquals(77, r.getStan());
		assertEquals(3, r.getNii());
		assertEquals("TERM0001", r.getTerminalId());
		assertTrue(IsoMsgInfo.getAnnotatedListing(r).contains("sale"));

		StateHolder state = new StateHolder(new StateHolderContext("c", "p", "f"), false, null);
		// Copies fields of the parsed message into state variables, which are checked below under
		// names such as PAN and SYSTEM_TRACE_AUDIT_NUMBER.
		r.FillFieldsBasedOnMsgType(state);
		assertEquals("4111111111111111", state.GetVarString("PAN"));
		assertEquals(77, state.GetVarInt("SYSTEM_TRACE_AUDIT_NUMBER"));
		assertEquals("xyz", new String(state.GetVarBytes("AB")));
	}

	@Test
	void moreMessagesFlagCanBeClearedAgain() {
		IsoMsg m = sale(false);
		m.setMoreMessages(true);
		assertTrue(m.hasMoreMessages());
		m.setMoreMessages(false);
		assertFalse(m.hasMoreMessages());
	}

	@Test
	void malformedFieldPastTheEndIsRefused() {
		byte[] raw = sale(false).GetMessage();
		// Dropping the last three bytes leaves the final field shorter than its format needs, so
		// BindData must throw.
		byte[] cut = java.util.Arrays.copyOf(raw, raw.length - 3);
		assertThrows(HypercomIsoFormatException.class, () -> new IsoMsg(null).BindData(cut, false));
	}

	@Test
	void bitmapDumpNumbersBitsFromOneAndFindsTheBitmapWithoutTpdu() {
		IsoMsg m = sale(false);
		String dump = IsoMsgInfo.getBitmap(m);
		assertTrue(dump.contains("bit 02 - pan"), dump);
		assertTrue(dump.contains("bit 41 - terminal id"), dump);
		// Bits are numbered from 1, and bit 1 is absent because the sale sets no field above 64
		// and so needs no secondary bitmap.
		assertFalse(dump.contains("bit 01"), dump);
	}
}
