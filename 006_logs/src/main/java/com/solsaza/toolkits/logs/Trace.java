package com.solsaza.toolkits.logs;

/**
 * Log message of a byte block: toString gives the title and a hex dump,
 * 16 bytes a line, each line with its offset, the hex bytes and the printable characters.
 */
public class Trace {

	private final String title;
	private final byte[] data;

	public Trace(String title, byte[] data) {
		this.title = title;
		this.data = data;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(title);
		sb.append(" (").append(data.length).append(" bytes)");
		for (int line = 0; line < data.length; line += 16) {
			sb.append(String.format("%n%04X: ", line));
			StringBuilder chars = new StringBuilder(16);
			for (int i = line; i < line + 16; i++) {
				if (i < data.length) {
					int b = data[i] & 0xFF;
					sb.append(String.format("%02X ", b));
					chars.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
				} else {
					sb.append("   ");
				}
			}
			sb.append(' ').append(chars);
		}
		return sb.toString();
	}
}
