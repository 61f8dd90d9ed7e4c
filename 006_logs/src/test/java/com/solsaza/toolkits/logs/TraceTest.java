package com.solsaza.toolkits.logs;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Title and hex dump, 16 bytes a line. */
class TraceTest {

	@Test
	void dumpsBytesInHex() {
		byte[] data = new byte[17];
		data[0] = 0x02;
		data[1] = 'A';
		data[16] = (byte) 0xFF;
		String n = System.lineSeparator();
		assertEquals("Hex dump (17 bytes)" + n
				+ "0000: 02 41 00 00 00 00 00 00 00 00 00 00 00 00 00 00  .A.............." + n
				+ "0010: FF " + " ".repeat(45) + " .", new Trace("Hex dump", data).toString());
	}
}
