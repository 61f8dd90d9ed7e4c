package Protocols.BasementISO;

import Main.Classes.BasePlugin;
import Main.Classes.Util.Convert;

import Protocols.HypISO.HypercomIsoFormatException;

import java.util.Calendar;
import java.util.Date;

/**
 * Keeps knowledge of HYP ISO message structure, operations with fields and
 * binary flags.
 */
public abstract class BaseIsoOperations extends BasePlugin {

	/**
	 * Uses whatever TPDU_LENGTH the static layout currently holds. Null msg gives a header of zero
	 * bytes with no fields set. A non-null msg is kept as the live buffer, not copied, and its
	 * bitmap decides which fields count() walks.
	 */
	public BaseIsoOperations(byte[] msg) throws HypercomIsoFormatException {
		if (msg == null) {
			this.msg = new byte[TPDU_LENGTH + MESSAGE_TYPE_LENGTH + BITMAP_LENGTH];
		} else {
			if (msg.length < DATA_OFFSET) {
				throw new HypercomIsoFormatException(
						"IsoMsg: message too short for header.", 0);
			}
			this.msg = msg;
			for (int i = 1; i < 65; i++) {
				if (bitIsSet(i)) {
					bitflags[i] = true;
				} else {
					bitflags[i] = false;
				}
			}
		}
		count();
	}

	/**
	 * Recomputes every offset derived from TPDU_LENGTH. It must run after each TPDU_LENGTH change
	 * and before msg is read. With TPDU 5: type at 5, bitmap at 7, data at 15, BIT_OFFSET 56. With
	 * TPDU 0: 0, 2, 10 and 16.
	 */
	private void rebuildHeader() {
		MESSAGE_TYPE_OFFSET = TPDU_LENGTH;
		BITMAP_OFFSET = TPDU_LENGTH + MESSAGE_TYPE_LENGTH;
		DATA_OFFSET = TPDU_LENGTH + MESSAGE_TYPE_LENGTH + BITMAP_LENGTH;
		BIT_OFFSET = (TPDU_LENGTH + MESSAGE_TYPE_LENGTH) * 8;
	}

	public static int getTpduLength() {
		return TPDU_LENGTH;
	}

	/**
	 * tpduflag picks a 5-byte or 0-byte TPDU for the shared static layout. With null msg, an empty
	 * header is built: type and bitmap, no fields. Otherwise msg must hold at least the header,
	 * and the flags and offsets are rebuilt from its bitmap.
	 */
	public void BindData(byte[] msg, boolean tpduflag)
			throws HypercomIsoFormatException {
		if (msg == null && tpduflag == true) {
			TPDU_LENGTH = 5;
			rebuildHeader();
			this.msg = new byte[TPDU_LENGTH + MESSAGE_TYPE_LENGTH
					+ BITMAP_LENGTH];
		} else if (msg == null && tpduflag == false) {
			TPDU_LENGTH = 0;
			rebuildHeader();
			this.msg = new byte[TPDU_LENGTH + MESSAGE_TYPE_LENGTH
					+ BITMAP_LENGTH];
		} else {
			if (tpduflag == true) {
				TPDU_LENGTH = 5;
			} else {
				TPDU_LENGTH = 0;
			}
			rebuildHeader();

			if (msg.length < DATA_OFFSET) {
				throw new HypercomIsoFormatException(
						"IsoMsg: message too short for header.", 0);
			}
			this.msg = msg;
			for (int i = 1; i < 65; i++) {
				if (bitIsSet(i)) {
					bitflags[i] = true;
				} else {
					bitflags[i] = false;
				}
			}
		}
		count();
	}

	/**
	 * The TPDU index constants are only meaningful while TPDU_LENGTH is 5. With no TPDU, index 0
	 * is the first message type byte.
	 */
	public void setTpduId(byte id) {
		msg[TPDU_ID_INDEX] = id;
	}

	public byte getTpduId() {
		if (getTpduLength() == 0)
			return 0;

		return msg[TPDU_ID_INDEX];
	}

	public void setTpduDestination(byte[] dest) {
		if (dest == null)
			return;

		msg[TPDU_DEST_INDEX_0] = dest[0];
		msg[TPDU_DEST_INDEX_1] = dest[1];
	}

	/**
	 * The int is written as 2 BCD bytes, that is four decimal digits.
	 */
	public void setTpduDestination(int dest) {
		byte[] bcd = Convert.toBcd(dest, 2);

		msg[TPDU_DEST_INDEX_0] = bcd[0];
		msg[TPDU_DEST_INDEX_1] = bcd[1];
	}

	public byte[] getTpduDestination() {
		if (getTpduLength() == 0)
			return null;

		byte[] dest = new byte[2];
		dest[0] = msg[TPDU_DEST_INDEX_0];
		dest[1] = msg[TPDU_DEST_INDEX_1];

		return dest;
	}

	public void setTpduSource(byte[] src) {
		if (src == null)
			return;
		msg[TPDU_SRC_INDEX_0] = src[0];
		msg[TPDU_SRC_INDEX_1] = src[1];
	}

	public void setTpduSource(int src) {
		byte[] bcd = Convert.toBcd(src, 2);

		msg[TPDU_SRC_INDEX_0] = bcd[0];
		msg[TPDU_SRC_INDEX_1] = bcd[1];
	}

	public byte[] getTpduSource() {
		if (getTpduLength() == 0)
			return null;

		byte[] src = new byte[2];
		src[0] = msg[TPDU_SRC_INDEX_0];
		src[1] = msg[TPDU_SRC_INDEX_1];

		return src;
	}

	/**
	 * Both values are read before either is written, so the swap does not lose one side. Without a
	 * TPDU both getters return null and both setters ignore null, so nothing changes.
	 */
	public void swapTpduSourceAndDestination() {
		byte[] source = getTpduDestination();
		byte[] dest = getTpduSource();

		setTpduSource(source);
		setTpduDestination(dest);

		return;
	}

	/**
	 * Returns the entire ISO message as a byte array
	 */
	public byte[] getData() {
		// Returns the live buffer, not a copy. Writes through it change this message, and
		// setDataField may replace msg with a new array, leaving an older reference stale.
		return msg;
	}

	/**
	 * This method takes a 2-byte array and sets it as the message type.
	 *
	 * @param type
	 *            the raw 2-byte message type
	 * @return true if the type was set, false if it is null or has the wrong
	 *         length.
	 */
	protected boolean setRawMsgType(byte[] type) {
		if (type == null)
			return false;

		if (type.length != MESSAGE_TYPE_LENGTH)
			return false;

		System.arraycopy(type, 0, msg, MESSAGE_TYPE_OFFSET, MESSAGE_TYPE_LENGTH);
		return true;
	}

	/**
	 * This public method takes the message type as an int and sets it as the
	 * message type in this IsoMsg.
	 *
	 * @param type
	 *            must be in the range 100..10000
	 */
	public void setMessageType(int type) {
		if (type < 100 || type > 10000)
			throw new IllegalArgumentException("invalid type (" + type
					+ ") in IsoMsg.setMessageType()");

		byte[] bcd = Convert.toBcd(type, 2);

		// The message type is fixed width and sits before the bitmap, so no recount is needed.
		msg[MESSAGE_TYPE_OFFSET] = bcd[0];
		msg[MESSAGE_TYPE_OFFSET + 1] = bcd[1];
	}

	/**
	 * Returns the message type as an integer.
	 *
	 * @return the message type
	 */
	public int getMessageType() {
		byte[] bcd = new byte[MESSAGE_TYPE_LENGTH];
		bcd[0] = msg[MESSAGE_TYPE_OFFSET];
		bcd[1] = msg[MESSAGE_TYPE_OFFSET + 1];

		return (int) Convert.toLong(bcd);
	}

	/**
	 * Returns the bitmap. The bitmap is a byte array that contains the binary
	 * indicator for each field.
	 */
	public byte[] getBitMap() {
		byte[] bitmap = new byte[BITMAP_LENGTH];

		// A copy, so changing the result does not touch the message.
		System.arraycopy(msg, BITMAP_OFFSET, bitmap, 0, BITMAP_LENGTH);

		return bitmap;
	}

	/**
	 * This method sets the bitmap in the byte array. It also sets the internal
	 * bit flag array so internal messages count properly.
	 * <p>
	 *
	 * @param bitMap
	 *            an 8-byte array of flags that indicate which fields are
	 *            present.
	 * @return true if successful, false if not.
	 */
	protected boolean setBitmap(byte[] bitMap) {
		if (bitMap == null)
			return false;

		if (bitMap.length != BITMAP_LENGTH)
			return false;

		// Flags are refreshed but offsets are not. The data area must already match the new bitmap
		// before the next count() runs.
		System.arraycopy(bitMap, 0, msg, BITMAP_OFFSET, BITMAP_LENGTH);

		for (int i = 0; i < 65; i++) {
			if (bitIsSet(i)) {
				bitflags[i] = true;
			} else {
				bitflags[i] = false;
			}
		}

		return true;
	}

	/**
	 * This method counts the fields in the message in order to populate
	 * internal data structures to facilitate access and manipulation of
	 * subsequent fields.
	 *
	 * @exception HypercomIsoFormatException
	 *                if there is an invalid field length.
	 */
	protected void count() throws HypercomIsoFormatException {
		// Walks fields 1 to 64 in bitmap order, laying them back to back from DATA_OFFSET, and
		// records where each present field starts. Absent fields get offset -1. Every getter and
		// setter relies on these offsets, so count() must run after any change to msg, the bitmap
		// or TPDU_LENGTH.
		offsets[0] = -1;

		int cursor = DATA_OFFSET;
		for (int i = 1; i < 65; i++) {
			if (bitflags[i]) {
				offsets[i] = cursor;

				int length = 0; // Converting from Ascii to int.

				// Checks that the length prefix can be read before the switch reads it. LLVAR and
				// PANVAR need one byte at cursor; LLLVAR needs two.
				if (cursor >= msg.length
						|| (LENGTHS[i] == LLLVAR && cursor + 1 >= msg.length)) {
					throw new HypercomIsoFormatException(
							"IsoMsg.count: Message truncated at field " + i
									+ ".", i);
				}

				switch (LENGTHS[i]) {
				case PANVAR:
					// PANVAR prefix is a digit count, not a byte count. 0x19 means 19 digits,
					// which take 10 packed bytes, plus the count byte makes 11.
					length = ((msg[cursor] & 0xf0) >>> 4) * 10
							+ (msg[cursor] & 0x0f); // length of pan is 1 byte
					length = (length / 2) + (length & 1); // the part above is
															// pan length
					length++; // plus 1 byte for a "length indicator byte"
					break;
				case LLLVAR:
					// LLLVAR prefix is three BCD digits across two bytes, and the high nibble of
					// the first byte is ignored. 0x01 0x23 means 123 data bytes, plus 2 prefix
					// bytes makes 125.
					length = (msg[cursor] & 0x0f) * 100 // length starts at the
														// 3rd byte
							+ ((msg[cursor + 1] & 0xf0) >>> 4) * 10
							+ (msg[cursor + 1] & 0x0f);
					length += 2; // plus 2 byte for a "length indicator bytes"
					break;
				case LLVAR:
					// LLVAR prefix is one byte holding two BCD digits. 0x37 means 37 data bytes,
					// plus 1 makes 38.
					length = (((msg[cursor] & 0xf0) >>> 4) * 10)
							+ (msg[cursor] & 0x0f); // length starts at the 2nd
													// byte
					length += 1; // plus 1 byte for a "length indicator byte"
					break;
				default:
					// Field 23 is INVALID in the table, so it lands here. Setting LENGTHS[23] to 2
					// changes the static table for every later message, not just this one.
					if (i == 23) // issue number
						LENGTHS[i] = 2;
					if (LENGTHS[i] > 0) // length is given a priori
						length = LENGTHS[i];
					else
						// error, should never get here.
						throw new HypercomIsoFormatException(
								"IsoMsg.count: Invalid length for field " + i
										+ ".", i);
				}

				// A field must end inside msg. Bytes left over after the last present field are
				// not checked.
				if (length > msg.length - cursor) {
					throw new HypercomIsoFormatException(
							"IsoMsg.count: Length of field " + i
									+ " exceeds message size.", i);
				}

				cursor += length;
			} else {
				offsets[i] = -1;
			}
		} // end for loop
	}

	/**
	 * This public method returns the specified bit field.
	 *
	 * @param field
	 *            the field to get from 1 to 64
	 * @return a byte array of the field or null if no such field could be
	 *         found.
	 * @exception IllegalArgumentException
	 *                if the field < 1 or > 64
	 */
	public byte[] getDataField(int field) {
		if (field < 1 || field > 64)
			throw new IllegalArgumentException(
					"IsoMsg.getDataField() bit parameter ( " + field
							+ ") was outside the range [1, 64].");

		// The returned array is a new copy and includes the length prefix of a variable field.
		// That is why track, PAN and field 54 readers skip their first one or two bytes. Returns
		// null when the field is absent.
		byte[] ret = null;

		int length = 0;
		byte[] bcd = null;

		if (bitflags[field]) {
			if (LENGTHS[field] > 0) {
				length = LENGTHS[field];
			} else if (LENGTHS[field] == LLVAR) {
				bcd = new byte[1];
				System.arraycopy(msg, offsets[field], bcd, 0, bcd.length);
				length = (int) Convert.toLong(bcd);
				length += bcd.length;
			} else if (LENGTHS[field] == LLLVAR) {
				bcd = new byte[2];
				System.arraycopy(msg, offsets[field], bcd, 0, bcd.length);
				// The high nibble is masked to match count(), which reads only three prefix
				// digits.
				bcd[0] = (byte) (bcd[0] & 0x0f);
				length = (int) Convert.toLong(bcd);
				length += bcd.length;
			} else if (LENGTHS[field] == PANVAR) {
				bcd = new byte[1];
				System.arraycopy(msg, offsets[field], bcd, 0, bcd.length);
				length = (int) Convert.toLong(bcd);
				// Same digit-count to byte-count rule as count(). An odd count adds one byte for
				// the pad nibble, then 1 more for the count byte.
				length = (length / 2) + (length & 1);
				length += 1;
			} else {
				// Error above, should never get here.
				throw new RuntimeException(
						"IsoMsg.getDataField(): invalid value in LENGTHS array for field "
								+ field);
			}

			ret = new byte[length];
			System.arraycopy(msg, offsets[field], ret, 0, length);
		}
		return ret;
	}

	/**
	 * This public method sets the specified field to the specified value.
	 *
	 * @param field
	 *            the field to set, valid values are [1, 64]
	 * @param value
	 *            the raw field data; a null value is ignored.
	 * @exception IllegalArgumentException
	 *                if the field is outside [1, 64]
	 */
	public void setDataField(int field, byte[] value) {

		// A null value is ignored before the range check, so setDataField(0, null) does not throw.
		// For variable fields, value must already carry its own length prefix, because count()
		// reads that prefix to find the next field.
		if (value == null)
			return;

		if (field < 1 || field > 64)
			throw new IllegalArgumentException(
					"IsoMsg.setDataField() bit parameter ( " + field
							+ ") was outside the range [1, 64].");

		int length = 0;
		byte[] bcd = null;

		// The field is already in the byte array
		if (bitflags[field]) {
			if (LENGTHS[field] > 0) {
				// Fixed fields are overwritten in place with exactly LENGTHS[field] bytes. Extra
				// bytes in value are dropped, and a shorter value makes arraycopy throw.
				System.arraycopy(value, 0, msg, offsets[field], LENGTHS[field]);

				// It shouldn't matter if the value is longer than the field, it
				// should be fixed length.
				count();
				return;
			} else if (LENGTHS[field] < 0) {
				if (LENGTHS[field] == LLVAR) {
					bcd = new byte[1];
					System.arraycopy(msg, offsets[field], bcd, 0, bcd.length);
					length = (int) Convert.toLong(bcd);
					length += bcd.length;
				} else if (LENGTHS[field] == LLLVAR) {
					bcd = new byte[2];
					System.arraycopy(msg, offsets[field], bcd, 0, bcd.length);
					bcd[0] = (byte) (bcd[0] & 0x0f);
					length = (int) Convert.toLong(bcd);
					length += bcd.length;
				} else if (LENGTHS[field] == PANVAR) {
					bcd = new byte[1];
					System.arraycopy(msg, offsets[field], bcd, 0, bcd.length);
					length = (int) Convert.toLong(bcd);
					length = (length / 2) + (length & 1);
					length += 1;
				}

				// length is the current total size of the field, prefix included. If the new value
				// has the same size it can overwrite in place; otherwise the buffer is rebuilt.
				if (length == value.length) {
					// Offset gives us the correct place to start inserting the
					// data, but we need to ignore the length indicator if it's
					// a variable length field.
					System.arraycopy(value, 0, msg, offsets[field], length);
					count();
					return;
				} else {
					// If it gets here then the value is of a different length
					// than that which is in the field so it will be necessary
					// to move the whole array.

					byte[] oldmsg = new byte[msg.length];
					System.arraycopy(msg, 0, oldmsg, 0, msg.length); // copy the
																		// old
																		// data
																		// to a
																		// temp
																		// array.
					msg = new byte[oldmsg.length + (value.length - length)]; // make
																				// new
																				// byte
																				// array
																				// for
																				// new
																				// length.
					System.arraycopy(oldmsg, 0, msg, 0, offsets[field]); // copy
																			// into
																			// new
																			// array
																			// up
																			// to
																			// the
																			// offset
																			// of
																			// the
																			// specified
																			// bit.
					System.arraycopy(value, 0, msg, offsets[field],
							value.length); // copy the specified value into the
											// array at that offset.

					int nextbit = field + 1;
					// nextbit is post-incremented, so after the break nextbit - 1 is the next
					// present field after this one.
					while (nextbit < offsets.length) {
						if (offsets[nextbit++] != -1)
							break;
					}

					// Both conditions are needed. If field 64 is the next present field, the loop
					// also leaves nextbit at 65, but offsets[64] is not -1 and the tail must still
					// be copied.
					if (nextbit == offsets.length && offsets[nextbit - 1] == -1) {
						// The field that is being replaced, is the last field
						// in the message
					} else {
						// The tail moves by the size difference. Replacing a 10-byte field with 14
						// bytes grows msg by 4 and shifts every later field 4 bytes right.
						// msg.length - nextoffset equals the old tail length.
						int nextoffset = offsets[field] + value.length;
						System.arraycopy(oldmsg, offsets[nextbit - 1], msg,
								nextoffset, msg.length - nextoffset); // copy
																		// the
																		// rest
																		// of
																		// the
																		// array
																		// into
																		// the
																		// new
																		// place
																		// in the
																		// new
																		// array
																		// (now
																		// msg).
					}
					count();
					return;
				}

			} else {
				// Error above, should never get here.
				throw new RuntimeException(
						"IsoMsg.setDataField(): invalid value in the LENGTHS array for field "
								+ field);
			}
		} else {
			// Field is not already in the message, so we have to add it.
			byte[] oldmsg = msg;
			// Adding a field grows the buffer by the whole value, prefix included. msg is replaced
			// before setBit, so the bit is set in the new array.
			msg = new byte[oldmsg.length + value.length];
			int nextbit = field;
			try {
				// Scans for the next present field after this one. Running past index 64 raises
				// the exception, which means no field follows and the value is appended.
				while (offsets[++nextbit] == -1) {
				}
			} catch (ArrayIndexOutOfBoundsException aioobe) {
				// No field follows, so the value goes at the end.
				System.arraycopy(oldmsg, 0, msg, 0, oldmsg.length);
				System.arraycopy(value, 0, msg, oldmsg.length, value.length);
				setBit(field);
				count();
				return;
			}
			// The new field goes where the next present field used to start, and everything from
			// there on is shifted right by value.length.
			System.arraycopy(oldmsg, 0, msg, 0, offsets[nextbit]);
			System.arraycopy(value, 0, msg, offsets[nextbit], value.length);
			int nextoffset = offsets[nextbit] + value.length;
			System
					.arraycopy(oldmsg, offsets[nextbit], msg, nextoffset,
							oldmsg.length - offsets[nextbit]);
			// setBit must come before count(), otherwise count() would skip the new field and
			// misplace every later offset.
			setBit(field);
			count();
			return;
		}
	}

	/**
	 * Returns true if the specified bit flag is set or false if it is not.
	 *
	 * @param bit
	 *            the flag to check
	 * @return true if it is set or false if not.
	 */
	public boolean bitIsSet(int bit) {
		bit -= 1;

		// Bits are numbered from 1 and counted from the start of msg. BIT_OFFSET skips the TPDU
		// and type bytes and is a multiple of 8, so bit % 8 gives the position in the byte. With a
		// 5-byte TPDU, bit 12 is index 11: (11 + 56) / 8 = byte 8, position 3, mask 0x10.
		int byteNumber = (bit + BIT_OFFSET) / 8;
		int position = bit % 8;

		int mask = 0x80 >>> position;

		if ((msg[byteNumber] & mask) != 0) {
			return true;
		} else {
			return false;
		}

	}

	//////////////////////////////////////
	// FIELD 2, 35, 45: PAN/TRACK DATA //
	//////////////////////////////////////

	/**
	 * This method sets the PAN into field 2.
	 *
	 * @param pan
	 *            is an ascii string of the PAN
	 * @see #getPan()
	 */
	public void setPan(String pan) {
		setPanField(pan);
	}

	/**
	 * This method looks for F2, F35 and F45 for pan-data string.
	 *
	 * First we check the pan field, and if there is none, we look for track2.
	 * If there is none, we look for track1. If there is no pan, it returns
	 * null.
	 *
	 * @return a string containing the cardholder pan-data, or null if the pan
	 *         cannot be read because the PAN field isn't set or this message
	 *         doesn't have the right fields, or if track 1 is being used, and
	 *         the right "fields" aren't present.
	 * @see #setPan(String)
	 */
	public String getPan() {
		// Lookup order is field 2, then track 2, then track 1. Returns null only when none of the
		// three yields a PAN.
		String pan = getPanField();

		if (pan == null) {
			Track2 track2 = getTrack2();

			if (track2 != null) {
				pan = track2.getPan();
			} else {
				byte[] track1 = getTrack1();
				if (track1 != null) {
					int i;
					boolean found = false;
					for (i = 0; i < track1.length; i++)
						if (track1[i] == '^') {
							found = true;
							break;
						}
					// The PAN runs from byte 1 up to the first '^'. Byte 0 is skipped, and i > 0
					// keeps the array size from going negative when '^' is the first byte.
					if (found && i > 0) {
						// Get pan, up to the name field, skipping the first
						// byte.
						byte[] tempPan = new byte[i - 1];
						System.arraycopy(track1, 1, tempPan, 0, i - 1);
						pan = new String(tempPan);
					}
				}
			}
		}

		return pan;
	}

	public byte[] getTrack1() {
		byte[] track1 = null;
		byte[] data = getDataField(FIELD_TRACK_1);
		if (data != null) {
			// Drops the 1-byte LLVAR prefix.
			track1 = new byte[data.length - 1];
			System.arraycopy(data, 1, track1, 0, data.length - 1);
		}

		return track1;
	}

	/**
	 * Returns the pan field ONLY of this message in the form of a string of
	 * ascii characters. The pan length is retrieved from the field and then
	 * converted from bcd to ascii and returned in the string.
	 *
	 * The pan field is bit 2 in a transaction. The card verification value
	 * (CVV) is at the end of the data byte array, but it is not returned by
	 * this method, a specific request must be made for the track field
	 * containing the information.
	 *
	 * @return the pan or null if the field is not in the message.
	 */
	public String getPanField() {
		String pan = null;
		byte[] raw = getDataField(FIELD_PAN);
		if (raw != null) {
			// raw[0] is the digit count and is not passed on; only the packed digits go to
			// Convert.toAsciiLj.
			byte[] bcd = new byte[raw.length - 1];
			System.arraycopy(raw, 1, bcd, 0, bcd.length);
			byte[] ascii = Convert.toAsciiLj(bcd);
			pan = new String(ascii);
		}
		return pan;
	}

	/**
	 * This method sets the PAN into the iso message (FIELD_PAN=2). Nulls are
	 * ignored.
	 *
	 * @param pan
	 *            the new value.
	 */
	public void setPanField(String pan) {
		if (pan == null)
			return;

		byte[] ascii = pan.getBytes();
		byte[] bcd = Convert.toBcdLj(ascii);

		// The +1 is for the length within PANVAR.
		byte[] raw = new byte[bcd.length + 1];
		System.arraycopy(bcd, 0, raw, 1, bcd.length);

		// Now place the length in the first byte.
		int length = ascii.length;

		// Converting an int to bcd
		raw[0] = (byte) ((length / 10) << 4);
		// The prefix is the ASCII digit count written as two BCD digits: a 16-digit PAN gives
		// 0x16. count() reads it back as a digit count.
		raw[0] |= ((length) % 10);

		setDataField(FIELD_PAN, raw);

	}

	///////////////
	// FIELD 3 //
	///////////////

	/**
	 * This method sets the processing code. It uses the parameters to populate
	 * the processing code data field. Each argument should contain the correct
	 * value for each sub-field.
	 *
	 * @param code
	 *            1st byte of F3
	 * @param account
	 *            2nd byte of F3
	 * @param control
	 *            3rd byte of F3
	 * @throws IllegalArgumentException
	 *             if any argument is out excepted range
	 * @see #getProcessingCode
	 */
	public void setProcessingCode(int code, int account, int control) {
		if (code < 0 || code > 99999) {
			throw new IllegalArgumentException("Processing code (" + code
					+ " ) out of range [0,99]");
		}
		if (account < 0 || account > 99999) {
			throw new IllegalArgumentException("Account code (" + account
					+ ") out of range [0,99]");
		}
		if (control < 0 || control > 2) {
			throw new IllegalArgumentException("Flow Control Code (" + control
					+ ") out of range [0,2]");
		}

		// Field 3 is always rewritten whole as three bytes. That is why each partial setter below
		// reads the other two parts back first.
		byte[] proc = new byte[3];
		proc[0] = Convert.toBcd(code, 1)[0];
		proc[1] = Convert.toBcd(account, 1)[0];
		proc[2] = Convert.toBcd(control, 1)[0];

		setDataField(FIELD_PROCESSING_CODE, proc);
	}

	/**
	 * Returns the processing code as a 3-byte bcd array.
	 *
	 * @return the code.
	 * @see #setProcessingCode(int, int, int)
	 */
	public byte[] getProcessingCode() {
		return getDataField(FIELD_PROCESSING_CODE);
	}

	/**
	 * This method returns the processing type (the first two digits in the
	 * processing code).
	 *
	 * @return the processing type
	 * @see #setProcessingType(int)
	 */
	public int getProcessingType() {
		int type = -1;
		byte[] bcd = getDataField(FIELD_PROCESSING_CODE);

		if (bcd != null) {
			// Decodes one BCD byte as two digits: 0x31 gives 31. Returns -1 when field 3 is
			// absent.
			type = 10 * ((bcd[0] & 0xf0) >>> 4) + (bcd[0] & 0x0f);
		}

		return type;
	}

	/**
	 * This method sets the processing type, which is the first two digits of
	 * the processing code.
	 *
	 * @param code
	 *            is the processing code, in the range [0,99].
	 * @exception IllegalArgumentException
	 *                if the code is out of range
	 *
	 * @see #getProcessingType
	 */
	public void setProcessingType(int code) {
		if (code < 0 || code > 999999) {
			throw new IllegalArgumentException("Processing code (" + code
					+ ") must be in the range [0, 99]");
		}

		byte[] bcd = getDataField(FIELD_PROCESSING_CODE);

		// If field 3 already exists, the account and flow control bytes are read back and kept.
		// Otherwise they start at 0.
		if (bcd == null) {
			// Not bcd in message yet
			setProcessingCode(code, 0, 0);
		} else {
			// Preserve data in account and control fields.
			setProcessingCode(code, getAccountCode(), getFlowControl());
		}
	}

	/**
	 * This method sets the processing type, account code and the flow control
	 * byte.
	 *
	 * @param procType
	 *            processing code
	 * @param accCode
	 *            Account code
	 * @param flowCtrl
	 *            Flow control code
	 */
	public void setProcCode(int procType, int accCode, int flowCtrl) {
		// Each call rewrites field 3 and recounts, so the three parts are written one after
		// another.
		setProcessingType(procType);
		setAccountCode(accCode);
		setFlowControl(flowCtrl);
	}

	/**
	 * Returns the entire message, tpdu and all.
	 */
	public byte[] GetMessage() {
		return msg;
	}

	/**
	 * Returns the account code (XX).
	 */
	public int getAccount() {
		return getAccountCode();
	}

	/**
	 * This method returns the account code byte.
	 *
	 * @return the account code.
	 * @see #setAccountCode(int)
	 */
	public int getAccountCode() {
		int acct = -1;
		byte[] bcd = getDataField(FIELD_PROCESSING_CODE);

		if (bcd != null) {
			acct = 10 * ((bcd[1] & 0xf0) >>> 4) + (bcd[1] & 0x0f);
		}

		return acct;
	}

	/**
	 * This method sets the account code in the processing code.
	 *
	 * @param code
	 *            is the account code
	 * @exception IllegalArgumentException
	 *                if the code is out of range
	 *
	 * @see #getAccountCode
	 */
	public void setAccountCode(int code) {
		if (code < 0 || code > 99) {
			throw new IllegalArgumentException("Account code (" + code
					+ ") must be in the range [0, 99]");
		}

		byte[] bcd = getDataField(FIELD_PROCESSING_CODE);

		if (bcd == null) {
			// Not bcd in message yet
			setProcessingCode(0, code, 0);
		} else {
			// Preserve data in processing code and control fields.
			setProcessingCode(getProcessingType(), code, getFlowControl());
		}
	}

	/**
	 * This method returns the flow control byte.
	 *
	 * @return flow control code.
	 * @see #setFlowControl(int)
	 */
	public int getFlowControl() {
		int flowControl = -1;
		byte[] bcd = getDataField(FIELD_PROCESSING_CODE);

		if (bcd != null) {
			flowControl = 10 * ((bcd[2] & 0xf0) >>> 4) + (bcd[2] & 0x0f);
		}

		return flowControl;
	}

	/**
	 * This method sets the flow control code in the processing code.
	 *
	 * @param code
	 *            the flow control code.
	 * @exception IllegalArgumentException
	 *                if the code is out of range
	 * @see #getFlowControl
	 */
	public void setFlowControl(int code) {
		if (code < 0 || code > 2) {
			throw new IllegalArgumentException("Flow Control code (" + code
					+ ") must be in the range [0, 2]");
		}

		byte[] bcd = getDataField(FIELD_PROCESSING_CODE);

		if (bcd == null) {
			// Not bcd in message yet
			setProcessingCode(0, 0, code);
		} else {
			// Preserve data in processing code and account fields.
			setProcessingCode(getProcessingType(), getAccountCode(), code);
		}
	}

	/**
	 * This method checks the flow control byte of the processing code and
	 * returns true if the byte has the FORCE_INIT bit set (bit 3).
	 *
	 * @return true or false depending on the above description.
	 * @see #FLOW_CONTROL_INIT_AFTER_TRANSACTION
	 */
	public boolean isInitializeCommand() {
		boolean b = false;
		byte[] bcd = getDataField(FIELD_PROCESSING_CODE);

		if (bcd != null) {
			// Tests single bits of the third byte of field 3: 0x04 here, 0x02 and 0x01 in the two
			// methods below.
			b = (bcd[2] & 0x04) != 0;
		}

		return b;
	}

	/**
	 * This method checks the flow control byte of the processing code and
	 * returns true if the byte has the FORCE_CLOSE_BATCH bit set.
	 *
	 * @return true if the FORCE_CLOSE_BATCH is flag is set, or false if not.
	 * @see #FLOW_CONTROL_FORCE_CLOSE_BATCH
	 */
	public boolean isForceCloseBatchRequest() {
		boolean b = false;
		byte[] bcd = getDataField(FIELD_PROCESSING_CODE);

		if (bcd != null) {
			b = (bcd[2] & 0x02) != 0;
		}

		return b;
	}

	/**
	 * This method checks the flow control byte of the processing code and
	 * returns true if the byte has the FLOW_CONTROL_MORE_MESSAGES bit set.
	 *
	 * @return true if the FLOW_CONTROL_MORE_MESSAGES is flag is set, or false
	 *         if not.
	 * @see #FLOW_CONTROL_MORE_MESSAGES
	 */
	public boolean hasMoreMessages() {
		boolean b = false;
		byte[] bcd = getDataField(FIELD_PROCESSING_CODE);

		if (bcd != null) {
			b = (bcd[2] & 0x01) != 0;
		}

		return b;
	}

	/**
	 * Sets a flag in the processing code to indicate that there are more
	 * messages following this one.
	 *
	 * @see #FLOW_CONTROL_MORE_MESSAGES
	 * @see #hasMoreMessages
	 */
	public void setMoreMessages(boolean more) {
		byte[] bcd = getDataField(FIELD_PROCESSING_CODE);

		if (bcd != null) {
			// Overwrites the whole flow control byte. If field 3 is absent, bcd stays
			// null and setDataField ignores it, so nothing is written.
			bcd[2] = (byte) (more ? FLOW_CONTROL_MORE_MESSAGES : FLOW_CONTROL_NONE);
		}

		setDataField(FIELD_PROCESSING_CODE, bcd);
	}

	///////////////
	// FIELD 4 //
	///////////////

	/**
	 * This method sets the transaction amount in cents.
	 *
	 * @param amount
	 *            is in cents
	 * @exception IllegalArgumentException
	 *                if the amount is out of range
	 * @see #getTransactionAmount()
	 */
	public void setTransactionAmount(long amount) {
		if (amount > 999999999999L || amount < 0)
			throw new IllegalArgumentException(
					"Transaction amount overflow: " + amount);

		// Twelve digits fit the 6 bytes of field 4 at two digits per byte.
		byte[] amt = Convert.toBcd(amount, LENGTHS[FIELD_TRANSACTION_AMOUNT]);
		setDataField(FIELD_TRANSACTION_AMOUNT, amt);
		return;
	}

	/**
	 * This method returns the transaction amount in cents.
	 *
	 * @return the amount in cents or -1 if the field is not present.
	 * @see #setTransactionAmount(long)
	 */
	public long getTransactionAmount() {
		long amount = -1;
		byte[] bcd = getDataField(FIELD_TRANSACTION_AMOUNT);
		if (bcd != null) {
			amount = Convert.toLong(bcd);
		}
		return amount;
	}

	///////////////
	// FIELD 11 //
	///////////////

	/**
	 * This method sets the System Trace Audit Number.
	 *
	 * @param stan
	 *            the new stan, usually 1-999999
	 * @exception IllegalArgumentException
	 *                if the stan is out of range
	 * @see #getStan
	 */
	public void setStan(int stan) {
		if (stan > 999999 || stan < 0)
			throw new IllegalArgumentException(
					"System Trace Audit Number out of range: " + stan);

		// Six digits fit the 3 bytes of field 11.
		byte[] bcd = Convert.toBcd(stan, LENGTHS[FIELD_STAN]);
		setDataField(FIELD_STAN, bcd);
		return;
	}

	/**
	 * This method sets the System Trace Audit Number from a string. The string
	 * can be at most 6 digits ('0' - '9') long.
	 *
	 * @param stan
	 *            the stan
	 * @exception IllegalArgumentException
	 *                if the stan has the wrong length
	 * @see #getStan
	 */
	public void setStan(String stan) {
		if (stan == null) {
			return;
		}
		if (stan.length() > 6) {
			throw new IllegalArgumentException(
					"System Trace Audit Number, "
							+ stan
							+ ", too long ("
							+ stan.length()
							+ ".  It can be at most 6 digits long.");
		}

		// The length check above counts characters, while LENGTHS[FIELD_STAN] is the byte length
		// of field 11.
		byte[] bcd = Convert.toBcd(stan.getBytes(), LENGTHS[FIELD_STAN]);
		setDataField(FIELD_STAN, bcd);
		return;
	}

	/**
	 * This method gets the STAN as an int value.
	 *
	 * @return the stan as an int [1,999999] or -1 if it's not in the IsoMessage
	 * @see #setStan(int)
	 */
	public int getStan() {
		int stan = -1;
		byte[] bcd = getDataField(FIELD_STAN);

		if (bcd != null) {
			stan = (int) Convert.toLong(bcd);
		}

		return stan;
	}

	///////////////////////////////////////////
	// FIELDS 12, 13: TRANSACTION TIME/DATE //
	///////////////////////////////////////////

	/**
	 * This method sets the time and date in fields 12 and 13. It uses the
	 * system clock to retrieve the current time and date.
	 *
	 * @see #getTransactionDateAndTime
	 */
	public void setTimeAndDate() {
		Calendar cal = Calendar.getInstance();
		Date now = new Date();
		now.setTime(System.currentTimeMillis());
		cal.setTime(now);
		setTimeAndDate(cal);
	}

	/**
	 * This method sets the time and date in fields 12 and 13. It accepts a
	 * calendar object; a null calendar is ignored.
	 *
	 * @see #getTransactionDateAndTime
	 */
	public void setTimeAndDate(Calendar cal) {
		if (cal == null) {
			return;
		}

		// Calendar.MONTH is zero-based, so 1 is added to get 1 to 12.
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);

		// Convert to BCD.
		byte[] time = new byte[3];
		// Hand-made BCD, one byte per two digits: 09:05:30 becomes 0x09 0x05 0x30.
		time[0] |= ((hour / 10) << 4);
		time[0] |= (hour % 10);
		time[1] |= ((min / 10) << 4);
		time[1] |= (min % 10);
		time[2] |= ((sec / 10) << 4);
		time[2] |= (sec % 10);
		setDataField(FIELD_TRANSMISSION_TIME, time);

		byte[] date = new byte[2];
		// Month then day, e.g. 3 December becomes 0x12 0x03. The year is not sent.
		date[0] |= ((mon / 10) << 4);
		date[0] |= (mon % 10);
		date[1] |= ((day / 10) << 4);
		date[1] |= (day % 10);
		setDataField(FIELD_TRANSMISSION_DATE, date);

	}

	/**
	 * Sets the local transmission time given a time string as "hhmmss".
	 * param time the time string
	 */
	public void setTransactionTime(String time) {
		if (time == null) {
			return;
		}

		setDataField(FIELD_TRANSMISSION_TIME, Convert.toBcd(time.getBytes()));
	}

	/**
	 * Sets the local transmission date given a date string as "mmdd".
	 * param date the date string
	 */
	public void setTransactionDate(String date) {
		if (date == null) {
			return;
		}

		setDataField(FIELD_TRANSMISSION_DATE, Convert.toBcd(date.getBytes()));
	}

	/**
	 * This method returns a Calendar object containing the values from fields
	 * 12 (time) and 13 (date) and converted to a Calendar object.
	 *
	 * @return the date or null if not in message
	 * @see #setTimeAndDate()
	 * @see #setTimeAndDate(Calendar)
	 */
	public Calendar getTransactionDateAndTime() {
		Calendar cal = Calendar.getInstance();

		byte[] b = getDataField(FIELD_TRANSMISSION_DATE);
		if (b == null) {
			return null;
		}
		int month = 10 * ((b[0] & 0xf0) >>> 4) + (b[0] & 0x0f);
		int day = 10 * ((b[1] & 0xf0) >>> 4) + (b[1] & 0x0f);

		b = getDataField(FIELD_TRANSMISSION_TIME);
		if (b == null) {
			return null;
		}
		int hour = 10 * ((b[0] & 0xf0) >>> 4) + (b[0] & 0x0f);
		int minute = 10 * ((b[1] & 0xf0) >>> 4) + (b[1] & 0x0f);
		int second = 10 * ((b[2] & 0xf0) >>> 4) + (b[2] & 0x0f);
		// Fields 12 and 13 carry no year, so the current year from the local clock is used. The
		// month is converted back to zero-based.
		cal.set(cal.get(Calendar.YEAR), month - 1, day, hour, minute, second);
		cal.clear(Calendar.MILLISECOND);

		return cal;
	}

	/**
	 * Returns the local transaction time in the string as follows: hhmmss.
	 *
	 * @return the time
	 */
	public String getTransactionTime() {
		String time = null;
		byte[] bcd = getDataField(FIELD_TRANSMISSION_TIME);

		if (bcd != null) {
			time = new String(Convert.toAsciiAll(bcd));
		}
		return time;
	}

	/**
	 * Returns the local transaction date in the string as follows: mmdd.
	 *
	 * @return the date or null if not in message
	 * @see setTransactionDate
	 */
	public String getTransactionDate() {
		String date = null;
		byte[] bcd = getDataField(FIELD_TRANSMISSION_DATE);

		if (bcd != null) {
			date = new String(Convert.toAsciiAll(bcd));
		}
		return date;
	}

	///////////////
	// FIELD 14 //
	///////////////

	/**
	 * This method sets the expiration date in the message (ISO field 14). A
	 * null date is ignored.
	 *
	 * @param expDate
	 *            in the form "yymm"
	 * @see #getExpirationDate()
	 */
	public void setExpirationDate(String expDate) {
		if (expDate == null) {
			return;
		}

		byte[] ascii = expDate.getBytes();
		byte[] bcd = Convert.toBcd(ascii, LENGTHS[FIELD_EXPIRATION_DATE]);

		setDataField(FIELD_EXPIRATION_DATE, bcd);
		return;
	}

	/**
	 * This method returns the expiration date from an ISO message. The value
	 * is taken from field 14, or else from the track2 or track1 data.
	 *
	 * @return the expiration date in the form "yymm"
	 * @see #setExpirationDate(String)
	 */
	public String getExpirationDate() {
		String expDate = getExpirationDateField();

		if (expDate == null) {
			Track2 track2 = getTrack2();

			if (track2 != null) {
				expDate = track2.getExpirationDate();
			} else {
				byte[] track1 = getTrack1();
				if (track1 != null) {
					int i;
					boolean found1 = false;
					boolean found2 = false;
					for (i = 0; i < track1.length; i++) {
						if (track1[i] == '^') {
							if (found1) {
								found2 = true;
								break;
							} else {
								found1 = true;
							}
						}
					}
					// The expiration date is the 4 bytes after the second '^'. The bound check
					// stops a short track from running past the end.
					if (found2 && i + 1 + 4 <= track1.length) {
						// The expiration date follows the second separator.
						byte[] tempExp = new byte[4];
						System.arraycopy(track1, i + 1, tempExp, 0, 4);
						expDate = new String(tempExp);
					}
				}
			}
		}

		return expDate;
	}

	public String getExpirationDateField() {
		String expDate = null;
		byte[] bcd = getDataField(FIELD_EXPIRATION_DATE);
		if (bcd != null) {
			byte[] ascii = Convert.toPaddedAscii(bcd);
			expDate = new String(ascii);
		}

		return expDate;
	}

	/**
	 * The acquiring institution country code is not supported.
	 *
	 * @return always -1.
	 */
	public int getAcquirerCountryCode() {

		return -1;
	}

	///////////////
	// FIELD 22 //
	///////////////

	/**
	 * This method sets POS entry mode and capability mode.
	 *
	 * @param manualEntry
	 *            it should be true if the entry mode is manual or false if it's
	 *            magstripe
	 * @param pinCapable
	 *            it should be true if it's pin capable or false if not
	 * @see #setPosEntryMode(int, int)
	 */
	public void setPosEntryMode(boolean manualEntry, boolean pinCapable) {
		setPosEntryMode((manualEntry ? POS_ENTRY_MANUAL
				: POS_ENTRY_MAGNETIC_STRIPE),
				(pinCapable ? PIN_ENTRY_CAPABILITY : PIN_ENTRY_NONE));
	}

	/**
	 * This method sets the pos entry mode (FIELD_POS_ENTRY_MODE) and pin
	 * capability (FIELD_POS_PIN_CAPABILITY) given the appropriate parameters
	 * using the defined values.
	 *
	 * @param entry
	 *            see POS_ENTRY_UNSPECIFIED, MANUAL and MAGSTRIPE for valid
	 *            values
	 * @param pin
	 *            see PIN_ENTRY_UNSPECIFIED, PIN_ENTRY_CAPABILITY and
	 *            PIN_ENTRY_NONE for valid values.
	 * @exception IllegalArgumentException
	 *                if the args are invalid
	 * @see #getEntryMode
	 * @see #getPinCapability
	 */
	public void setPosEntryMode(int entry, int pin) {
		if (entry < POS_ENTRY_UNSPECIFIED || entry > POS_ENTRY_MAGNETIC_STRIPE) {
			throw new IllegalArgumentException("entry mode argument (" + entry
					+ ") must be in the range [" + POS_ENTRY_UNSPECIFIED + ","
					+ POS_ENTRY_MAGNETIC_STRIPE + ".");
		}

		if (pin < PIN_ENTRY_UNSPECIFIED || pin > PIN_ENTRY_NONE) {
			throw new IllegalArgumentException("pin capability argument (" + pin
					+ ") must be in the range [" + PIN_ENTRY_UNSPECIFIED + ","
					+ PIN_ENTRY_NONE + ".");
		}

		byte[] temp = new byte[LENGTHS[FIELD_POS_DATA_CODE]];

		temp[0] = 0;
		// Byte 0 is zero. Byte 1 holds the entry mode in the high nibble and the PIN capability in
		// the low nibble: manual with PIN capability gives 0x00 0x11.
		temp[1] = (byte) (entry << 4);
		temp[1] |= ((byte) pin);

		setDataField(FIELD_POS_DATA_CODE, temp);
		return;
	}

	/**
	 * This method returns the POS entry mode from the bcd in field 22.
	 *
	 * @return the value of the POS entry mode data, encoded in a 2 byte bcd
	 *         field
	 * @see #setPosEntryMode(boolean, boolean)
	 * @see #setPosEntryMode(int, int)
	 */
	public int getEntryMode() {
		int entry = -1;

		byte[] bcd = getDataField(FIELD_POS_DATA_CODE);
		if (bcd != null) {
			// Joins the low nibble of byte 0 with the high nibble of byte 1: 0x00 0x21 gives 2,
			// which is magnetic stripe. Any code other than 1 to 3 maps to POS_ENTRY_UNSPECIFIED.
			entry = ((bcd[0] & 0x0f) << 4) | ((bcd[1] & 0xf0) >>> 4);
			if (entry == 1)
				entry = POS_ENTRY_MANUAL;
			else if (entry == 2)
				entry = POS_ENTRY_MAGNETIC_STRIPE;
			else if (entry == 3)
				entry = POS_ENTRY_MANUAL_CUSTOMER_NOT_PRESENT;
			else
				entry = POS_ENTRY_UNSPECIFIED;
		}

		return entry;
	}

	/**
	 * This method returns the POS Pin Capability from the bcd in field 22.
	 *
	 * @return the value of the POS Pin Capability data, encoded in a 2 byte bcd
	 *         field, the pin capability is in the 2nd byte
	 * @see #setPosEntryMode(boolean, boolean)
	 * @see #setPosEntryMode(int, int)
	 */
	public int getPinCapability() {
		int pin = -1;

		byte[] bcd = getDataField(FIELD_POS_DATA_CODE);
		if (bcd != null) {
			pin = bcd[1] & 0x0f;
			if (pin == 1)
				pin = PIN_ENTRY_CAPABILITY;
			else if (pin == 2)
				pin = PIN_ENTRY_NONE;
			else
				pin = PIN_ENTRY_UNSPECIFIED;
		}

		return pin;
	}

	///////////////
	// FIELD 23 //
	///////////////
	public int getIssueNumber() {
		int issueNumber = -1;
		byte[] num = getDataField(FIELD_ISSUE_NUMBER);

		if (num != null) {
			issueNumber = convert(num);
		}

		return issueNumber;
	}

	public void setIssueNumber(String issuenum) {
		if (issuenum != null && issuenum.length() > LENGTHS[FIELD_ISSUE_NUMBER]) {
			throw new IllegalArgumentException("Invalid issue number: "
					+ issuenum + ".  It can be at most "
					+ LENGTHS[FIELD_ISSUE_NUMBER] + " digits long.");
		}

		setDataField(FIELD_ISSUE_NUMBER, convert(issuenum));
	}

	public void setIssueNumber(int issuenum) {
		if (issuenum < 0 || issuenum > 99) {
			throw new IllegalArgumentException("Invalid issue number, "
					+ issuenum + ".  It must be between 0 and 99.");
		}
		setDataField(FIELD_ISSUE_NUMBER, convert(issuenum));
	}

	public void setIssueNumber(byte[] issuenum) {
		if (issuenum == null || issuenum.length != LENGTHS[FIELD_ISSUE_NUMBER]) {
			throw new IllegalArgumentException("Invalid issue number, "
					+ issuenum + ".  It must be between 0 and 99.");
		}
		setDataField(FIELD_ISSUE_NUMBER, issuenum);
	}

	private byte[] convert(int issuenum) {
		int len = LENGTHS[FIELD_ISSUE_NUMBER];
		byte[] num = new byte[len];
		// Layout is a digit byte followed by a 0xFF filler byte.
		num[1] = (byte) 0xff;
		num[0] = Convert.toBcd(issuenum, 1)[0];
		// A single digit moves to the high nibble, with 0xF in the low nibble: 0x05 becomes 0x5F.
		// Zero becomes 0x0F, which convert(byte[]) reads back as 0.
		if ((num[0] & 0xf0) == 0) {
			num[0] <<= 4;
			num[0] |= 0x0f;
		}

		return num;
	}

	private byte[] convert(String issuenum) {
		if (issuenum == null || issuenum.length() == 0) {
			return null;
		}

		int len = LENGTHS[FIELD_ISSUE_NUMBER];
		byte[] num = new byte[len];

		num[1] = (byte) 0xff;

		try {
			num[0] = Convert.toBcd(Integer.parseInt(issuenum), 1)[0];

			if ((num[0] & 0xf0) == 0) {
				num[0] <<= 4;
				num[0] |= 0x0f;
			}
		} catch (NumberFormatException nfe) {
			// Non-numeric text is stored as 0x0F, which reads back as issue number 0.
			num[0] = (byte) 0x0f;
		} catch (NullPointerException npe) {
			// This shouldn't ever be reached.
			num[0] = (byte) 0x0f;
		}

		return num;
	}

	private int convert(byte[] issuenum) {
		if (issuenum == null) {
			throw new IllegalArgumentException("issue number is empty");
		} else if (issuenum.length != LENGTHS[FIELD_ISSUE_NUMBER]) {
			throw new IllegalArgumentException("issue number length ("
					+ issuenum.length + ") must be "
					+ LENGTHS[FIELD_ISSUE_NUMBER] + " bytes.");
		} else if (issuenum[1] != (byte) 0xff) {
			throw new IllegalArgumentException("issue number's 2nd byte ("
					+ issuenum[1] + ") must be 0xFF.");
		}

		byte nibble = (byte) (issuenum[0] & 0x0f);
		int num = 0;

		// A low nibble of 0xF marks a single digit held in the high nibble: 0x5F gives 5.
		if (nibble == 0x0f) {
			num = (byte) ((issuenum[0] & 0xf0) >>> 4);
		} else {
			byte[] b = new byte[1];
			b[0] = issuenum[0];
			num = Convert.toInt(b);
		}

		return num;
	}

	///////////////
	// FIELD 24 //
	///////////////

	public void setNII(int nii) {
		if (nii < 0 || nii > 999) {
			throw new IllegalArgumentException("NII invalid: " + nii
					+ ".  Must be in range 0 - 999.");
		}

		// FIELD_NII, FIELD_FINANCIALNII and FIELD_ERCNII are all 24, so the three NII setters
		// write the same field. Three digits fit its 2 bytes.
		byte[] bcd = Convert.toBcd(nii, LENGTHS[FIELD_NII]);
		setDataField(FIELD_NII, bcd);
	}

	public void setFINANCIALNII(int nii) {
		if (nii < 0 || nii > 999) {
			throw new IllegalArgumentException("NII invalid: " + nii
					+ ".  Must be in range 0 - 999.");
		}

		byte[] bcd = Convert.toBcd(nii, LENGTHS[FIELD_FINANCIALNII]);
		setDataField(FIELD_FINANCIALNII, bcd);
	}

	public void setERCNII(int nii) {
		if (nii < 0 || nii > 999) {
			throw new IllegalArgumentException("NII invalid: " + nii
					+ ".  Must be in range 0 - 999.");
		}

		byte[] bcd = Convert.toBcd(nii, LENGTHS[FIELD_ERCNII]);
		setDataField(FIELD_ERCNII, bcd);
	}

	/**
	 * This method returns the NII from field 24.
	 *
	 * @return the NII value
	 */
	public int getNii() {
		int nii = -1;
		byte[] bcd = getDataField(FIELD_NII);

		if (bcd != null) {
			nii = (int) Convert.toLong(bcd);
		}
		return nii;
	}

	public int getercNii() {
		int ercnii = -1;
		byte[] bcd = getDataField(FIELD_ERCNII);

		if (bcd != null) {
			ercnii = (int) Convert.toLong(bcd);
		}
		return ercnii;
	}

	public int getfinancialNii() {
		int financialnii = -1;
		byte[] bcd = getDataField(FIELD_FINANCIALNII);

		if (bcd != null) {
			financialnii = (int) Convert.toLong(bcd);
		}
		return financialnii;
	}

	///////////////
	// FIELD 25 //
	///////////////

	public void setPosConditionCode(int code) {
		if (code < 0 || code > 99) {
			throw new IllegalArgumentException("POS Condition Code overflow: "
					+ code);
		}

		byte[] bcd = Convert.toBcd(code, 1);
		setDataField(FIELD_POS_CONDITION_CODE, bcd);
	}

	public int getPosConditionCode() {
		int code = -1;
		byte[] bcd = getDataField(FIELD_POS_CONDITION_CODE);

		if (bcd != null) {
			code = (int) Convert.toLong(bcd);
		}
		return code;
	}

	///////////////
	// FIELD 32 //
	///////////////

	public String getAcquirerId() {
		return null;
	}

	/////////////////////
	// FIELDS 35, 45 //
	/////////////////////

	/**
	 * This method sets the track2 field.
	 *
	 * @param track2
	 *            the object that contains the track2 data
	 * @see #getTrack2()
	 */
	public void setTrack2(Track2 track2) {
		if (track2 == null) {
			return;
		}

		setDataField(FIELD_TRACK_2, track2.getData());
	}

	/**
	 * This method returns a Track2 object from the track2 info in the hyp iso
	 * message.
	 *
	 * This method doesn't do anything with track1 data.
	 *
	 * @return the Track2 object or null if the message doesn't contain track2
	 *         info.
	 * @see #setTrack2(Track2)
	 */
	public Track2 getTrack2() {
		Track2 track2 = null;

		byte[] data = getDataField(FIELD_TRACK_2);
		if (data != null) {
			track2 = new Track2(data);
		}
		return track2;
	}

	///////////////
	// FIELD 37 //
	///////////////

	public void setRrn(String rrn) {
		if (rrn == null) {
			return;
		}

		if (rrn.length() != LENGTHS[FIELD_RRN]) {
			throw new IllegalArgumentException("The rrn field (" + rrn
					+ ") must be " + LENGTHS[FIELD_RRN] + " bytes long.");
		}

		byte[] b = rrn.getBytes();
		setDataField(FIELD_RRN, b);
	}

	public String getRrn() {
		String rrn = null;

		byte[] ascii = getDataField(FIELD_RRN);

		if (ascii != null) {
			rrn = new String(ascii);
		}

		return rrn;
	}

	///////////////
	// FIELD 38 //
	///////////////

	/**
	 * This method sets the authorization id
	 *
	 * @param authCode
	 *            the code, like "HYQKJ9".
	 * @see #getAuthCode
	 */
	public void setAuthCode(String authCode) {
		if (authCode == null) {
			return;
		}
		if (authCode.length() != LENGTHS[FIELD_AUTH_ID_RESPONSE]) {
			throw new IllegalArgumentException("authorization code must be "
					+ LENGTHS[FIELD_AUTH_ID_RESPONSE] + " characters long.");
		}

		byte[] b = authCode.getBytes();
		setDataField(FIELD_AUTH_ID_RESPONSE, b);
	}

	/**
	 * This method returns the Authorization Id String
	 *
	 * @return the Auth Id (i.e. HYQKJ9), or null if the field does not exist.
	 *
	 * @see #setAuthCode
	 */
	public String getAuthCode() {
		String code = null;

		byte[] ascii = getDataField(FIELD_AUTH_ID_RESPONSE);
		if (ascii != null) {
			code = new String(ascii);
		}
		return code;
	}

	///////////////
	// FIELD 39 //
	///////////////

	/**
	 * This method sets the response code in the message
	 *
	 * @param respCode
	 *            must be exactly two characters long, and should be in the form
	 *            "05", "00", "06", etc.
	 * @exception illegalArgumentException
	 *                if the respCode is the wrong length.
	 */
	public void setResponseCode(String respCode) {
		if (respCode == null) {
			return;
		}

		if (respCode.length() != LENGTHS[FIELD_RESPONSE_CODE]) {
			throw new IllegalArgumentException("response code must be "
					+ LENGTHS[FIELD_RESPONSE_CODE] + " characters long.");
		}

		byte[] b = respCode.getBytes();
		setDataField(FIELD_RESPONSE_CODE, b);
	}

	/**
	 * This method sets the response code in the message
	 *
	 * @param respCode
	 *            between 0 and 99.
	 * @exception illegalArgumentException
	 *                if the respCode out of range
	 */
	public void setResponseCode(int respCode) {
		if (respCode < 0 || respCode > 99) {
			throw new IllegalArgumentException(
					"response code must be in the range [0, 99].");
		}

		byte[] b = new byte[2];
		// ASCII digits, since 0x30 is '0': 5 becomes "05".
		b[0] = (byte) (0x30 + ((respCode / 10)));
		b[1] = (byte) (0x30 + ((respCode % 10)));
		setDataField(FIELD_RESPONSE_CODE, b);
	}

	/**
	 * This method gets the response code value as a String. The responses are
	 * interpreted as follows:<br>
	 * 00 - APPROVED
	 *
	 * @return the Response Code in the form "00" - "07", or null if the field
	 *         doesn't exist in the message.
	 * @see #setResponseCode(int)
	 */
	public String getResponseCode() {
		String code = null;

		byte[] ascii = getDataField(FIELD_RESPONSE_CODE);
		if (ascii != null) {
			code = new String(ascii);
		}
		return code;
	}

	/**
	 * This method gets the response code value as an int. This is a better
	 * method to call if there is any further processing needed like comparison.
	 * This value is interpreted as follows:<br>
	 * 0 - APPROVED
	 *
	 * @return and integer value of the response code, or -1 if it is not
	 *         present or the field is not two bytes long.
	 * @see #setResponseCode(int)
	 */
	public int getIntResponseCode() {
		int code = -1;

		byte[] b = getDataField(FIELD_RESPONSE_CODE);
		if (b == null || b.length != 2) {
			// Do nothing.
		} else {
			// Reverses the ASCII encoding: "05" gives 5.
			code = (b[0] - (byte) 0x30) * 10 + (b[1] - (byte) 0x30);
		}
		return code;
	}

	///////////////
	// FIELD 41 //
	///////////////

	/**
	 * This method sets the terminal id (<code>termId</code> must be 8
	 * characters long).
	 *
	 * @param termId
	 *            is the termid, and it must be 8 characters long.
	 * @exception IllegalArgumentException
	 *                if the termId is null or the wrong length
	 * @see #getTerminalId
	 */
	public void setTerminalId(String termId) {
		if (termId == null) {
			throw new IllegalArgumentException(
					"Terminal ID must not be null");
		}
		if (termId.length() != 8) {
			throw new IllegalArgumentException("Terminal ID (" + termId
					+ ") must be " + LENGTHS[FIELD_TERMINAL_ID]
					+ " bytes long.");
		}

		byte[] temp = termId.getBytes();
		setDataField(FIELD_TERMINAL_ID, temp);
	}

	/**
	 * This method returns the terminal id.
	 *
	 * @return the terminal ID that is eight characters long, or null if there
	 *         is no terminal ID.
	 * @see #setTerminalId
	 */
	public String getTerminalId() {
		String id = null;
		byte[] ascii = getDataField(FIELD_TERMINAL_ID);

		if (ascii != null) {
			id = new String(ascii);
		}

		return id;
	}

	///////////////
	// FIELD 42 //
	///////////////

	/**
	 * This method sets the card acquirer id, i.e. the merchant id.
	 *
	 * @param merchantId
	 *            the merchant id. It's length should be between 1 and the
	 *            maximum length defined in LENGTHS[FIELD_CARD_ACQUIRER_ID].
	 * @exception IllegalArgumentException
	 *                if the merchantId parameter is not between acceptable
	 *                length.
	 * @see #getCardAcceptorId
	 */
	public void setCardAcquirerId(String merchantId) {
		if (merchantId == null) {
			throw new IllegalArgumentException(
					"Card Acquirer (merchant) id must not be null");
		}

		if (merchantId.length() < 1
				|| merchantId.length() > LENGTHS[FIELD_CARD_ACQUIRER_ID]) {
			throw new IllegalArgumentException("Card Acquirer (merchant) id ("
					+ merchantId + ") must be "
					+ LENGTHS[FIELD_CARD_ACQUIRER_ID]
					+ " chacracters long. It has a length of "
					+ merchantId.length());
		}

		// Field 42 is fixed at 15 bytes, so shorter ids are padded on the right with spaces.
		// getCardAcceptorId trims them off again.
		byte[] temp = new byte[LENGTHS[FIELD_CARD_ACQUIRER_ID]];

		// The following code is to ensure the length is correct.
		byte[] temp1 = merchantId.getBytes();

		for (int i = 0; i < temp1.length; i++) {
			temp[i] = temp1[i];
		}

		// Pad with spaces on the right.
		for (int i = temp1.length; i < LENGTHS[FIELD_CARD_ACQUIRER_ID]; i++) {
			temp[i] = 0x20;
		}

		setDataField(FIELD_CARD_ACQUIRER_ID, temp);
		return;
	}

	public String getCardAcceptorId() {
		String id = null;
		byte[] ascii = getDataField(FIELD_CARD_ACQUIRER_ID);
		if (ascii != null) {
			id = new String(ascii).trim();
		}

		return id;
	}

	public String getCardAcceptorName() {
		String name = null;
		byte[] ascii = getDataField(FIELD_CARD_ACQUIRER_NAME);
		if (ascii != null) {
			name = new String(ascii);
		}
		return name;
	}

	///////////////
	// FIELD 53 //
	///////////////

	public long getSecurityCtrlInfo() {
		long security = -1;
		byte[] bcd = getDataField(53);
		if (bcd != null) {
			security = Convert.toLong(bcd);
		}
		return security;
	}

	///////////////
	// FIELD 54 //
	///////////////

	public long getAdditionalAmounts() {
		byte[] b = getDataField(FIELD_ADDITIONAL_AMOUNTS);
		if (b == null) {
			return 0;
		}

		// get the length from b. The length is in the first two bytes
		// and is a bcd encoded 3 digit number.
		int length = (b[0] & 0x0f) * 100 + ((b[1] & 0xf0) >>> 4) * 10
				+ (b[1] & 0x0f);
		if (length > 12 || length < 1) {
			return 0;
		}

		// The amount is ASCII digits after the 2-byte prefix: 0x00 0x12 then "000000001500" gives
		// 1500. Lengths outside 1 to 12 return 0, and non-digit text makes parseLong throw.
		String amtString = new String(b, 2, length);
		return Long.parseLong(amtString);
	}

	/////////////////////
	// PRIVATE FIELDS //
	/////////////////////

	// ORIGINAL AMOUNT: not supported, always -1.
	public long getOriginalAmount() {
		return -1;
	}

	/////////////////
	// BATCH NUMBER private field 60
	/////////////////

	/**
	 * This method sets the batch number in field 60.
	 *
	 * @param n
	 *            is the batch number. The batch number must be 6 ascii digits
	 *            or less in length.
	 * @exception IllegalArgumentException
	 *                if n is negative or longer than 999999.
	 * @see #getBatchNumber
	 */
	public void setBatchNumber(int n) {
		if (n < 0 || n > 999999)
			throw new IllegalArgumentException("batch number out of range: "
					+ n);

		// An LLLVAR prefix 0x00 0x06 followed by six ASCII digits, 8 bytes in all. getBatchNumber
		// reads bytes 2 to 7.
		byte[] batch = new byte[8];
		batch[0] = 0;
		batch[1] = 6;

		byte[] ascii = Convert.toAscii(n, 6);
		System.arraycopy(ascii, 0, batch, 2, ascii.length);
		setDataField(FIELD_PRIVATE_60, batch);
		return;
	}

	/**
	 * This method returns the batch number from field 60. The batch number can
	 * be at most 6 ascii digits in length.
	 *
	 * @return the batch number or -1 if the field is not present.
	 * @see #setBatchNumber
	 */
	public int getBatchNumber() {
		int batchNumber = -1;
		byte[] batch = getDataField(FIELD_PRIVATE_60);

		if (batch != null && batch.length >= 2 + 6) {
			byte[] ascii = new byte[6];
			System.arraycopy(batch, 2, ascii, 0, 6);
			batchNumber = (int) Convert.toLongA(ascii);
		}

		return batchNumber;
	}

	// PRIVATE FIELD 60.
	public byte[] getField60() {
		return getFieldN(FIELD_PRIVATE_60);
	}

	public byte[] getFieldN(int N) {
		byte[] bytes = getDataField(N);
		byte[] data = null;
		if (bytes != null) {
			data = new byte[bytes.length];
			System.arraycopy(bytes, 0, data, 0, bytes.length);
		}

		return data;
	}

	public void setFieldN(byte[] data, int N) {
		if (data == null) {
			throw new IllegalArgumentException(
					"Setting null into ISO field is not allwed");
		}
		// Adds a 2-byte BCD length prefix, so this only fits LLLVAR fields. count() reads just
		// three digits of that prefix, so data must not exceed 999 bytes.
		byte[] bytes = new byte[data.length + 2];
		System.arraycopy(data, 0, bytes, 2, data.length);

		byte[] bcd = Convert.toBcd(data.length, 2);
		System.arraycopy(bcd, 0, bytes, 0, bcd.length);

		setDataField(N, bytes);
	}

	// PRIVATE FIELD 63.
	public byte[] getField63() {
		return getFieldN(FIELD_PRIVATE_63);
	}

	// PRIVATE FIELD 63.
	public void setField63(byte[] data) {
		if (data == null) {
			return;
		}
		// Same prefixing as setFieldN, but a null argument is ignored here instead of rejected.
		byte[] bytes = new byte[data.length + 2];
		System.arraycopy(data, 0, bytes, 2, data.length);

		byte[] bcd = Convert.toBcd(data.length, 2);
		System.arraycopy(bcd, 0, bytes, 0, bcd.length);

		setDataField(FIELD_PRIVATE_63, bytes);
	}

	// //////////
	// PRIVATE//
	///////////
	private final void setBit(int bit) {
		// Updates both the flag array and the bitmap byte. The mask for each position equals 0x80
		// >>> position, the same as bitIsSet. Bits are only ever turned on here.
		bitflags[bit] = true;

		bit -= 1;
		// the bitmap byte that holds this bit, including the current offset.
		int byteNumber = (bit + BIT_OFFSET) / 8;

		// the position of the bit within that byte, in the range [0, 7]
		int position = bit % 8;

		// the byte to turn on.
		int mask = 0x0;

		// if position is 0 then turn on the highest bit (mask: 1000 0000),
		// if position is 1 then turn on the next one (mask: 0100 0000)
		// etc...

		switch (position) {
		case 0:
			mask = 0x80;
			break;
		case 1:
			mask = 0x40;
			break;
		case 2:
			mask = 0x20;
			break;
		case 3:
			mask = 0x10;
			break;
		case 4:
			mask = 0x08;
			break;
		case 5:
			mask = 0x04;
			break;
		case 6:
			mask = 0x02;
			break;
		case 7:
			mask = 0x01;
			break;
		}

		msg[byteNumber] |= mask;

	}

	/**
	 * Static, so it is shared by every instance. BindData on any message moves the header layout
	 * for all of them, and the derived offsets below only change when rebuildHeader runs.
	 */
	private static int TPDU_LENGTH = 0; // NEVER DECLARE AS FINAL!!!

	private static int MESSAGE_TYPE_OFFSET = TPDU_LENGTH; // change together if
															// changing positon
															// of data
	private static int MESSAGE_TYPE_LENGTH = 2;

	private static int BITMAP_OFFSET = TPDU_LENGTH + MESSAGE_TYPE_LENGTH;
	
	private static int BITMAP_LENGTH = 8;
	
	private static int DATA_OFFSET = TPDU_LENGTH + MESSAGE_TYPE_LENGTH
			+ BITMAP_LENGTH;
	
	private static int BIT_OFFSET = (TPDU_LENGTH + MESSAGE_TYPE_LENGTH) * 8;

	// hyp specific TPDU info
	private static final int TPDU_ID_INDEX = 0;

	private static final int TPDU_DEST_INDEX_0 = 1;
	
	private static final int TPDU_DEST_INDEX_1 = 2;

	private static final int TPDU_SRC_INDEX_0 = 3;
	
	private static final int TPDU_SRC_INDEX_1 = 4;

	// ////////////////////
	// HYP ISO FIELDS //
	// ////////////////////

	// Field 2
	public static final int FIELD_PAN = 2;

	// Field 3
	public static final int FIELD_PROCESSING_CODE = 3;

	// Field 4
	public static final int FIELD_TRANSACTION_AMOUNT = 4;

	// Field 11
	public static final int FIELD_STAN = 11;

	// Field 12
	public static final int FIELD_TRANSMISSION_TIME = 12;

	// Field 13
	public static final int FIELD_TRANSMISSION_DATE = 13;

	// Field 14
	public static final int FIELD_EXPIRATION_DATE = 14;

	// Field 22
	public static final int FIELD_POS_DATA_CODE = 22;

	/**
	 * These aliases share field 22 with FIELD_POS_DATA_CODE.
	 */
	public static final int FIELD_POS_ENTRY_MODE = 22;

	public static final int FIELD_POS_PIN_CAPABILITY = 22;

	// Field 23
	public static final int FIELD_ISSUE_NUMBER = 23;

	// Field 24
	public static final int FIELD_NII = 24;

	/**
	 * Same field number as FIELD_NII, so the matching getters all read field 24.
	 */
	public static final int FIELD_FINANCIALNII = 24;

	public static final int FIELD_ERCNII = 24;

	// Field 25
	public static final int FIELD_POS_CONDITION_CODE = 25;

	// Field 35
	public static final int FIELD_TRACK_2 = 35;

	// Field 37
	public static final int FIELD_RRN = 37;

	// Field 38
	public static final int FIELD_AUTH_ID_RESPONSE = 38;

	// Field 39
	public static final int FIELD_RESPONSE_CODE = 39;

	// Field 41
	public static final int FIELD_TERMINAL_ID = 41;

	// Field 42
	public static final int FIELD_CARD_ACQUIRER_ID = 42;

	// Field 43
	public static final int FIELD_CARD_ACQUIRER_NAME = 43;

	// Field 45
	public static final int FIELD_TRACK_1 = 45;

	// Field 48
	public static final int FIELD_ADDITIONAL_DATA_48 = 48;

	// Field 52
	public static final int FIELD_PIN_DATA = 52;

	// Field 53
	public static final int FIELD_SECURITY_CONTROL_INFO = 53;

	// Field 54
	public static final int FIELD_ADDITIONAL_AMOUNTS = 54;

	public static final int FIELD_PRIVATE_60 = 60;

	public static final int FIELD_PRIVATE_61 = 61;

	public static final int FIELD_PRIVATE_62 = 62;

	public static final int FIELD_PRIVATE_63 = 63;

	public static final int FIELD_MESSAGE_AUTH_CODE = 64;

	// LENGTH indicators
	// A positive length is the fixed length of the field in bytes. Negative
	// values mark variable length fields: LLVAR has a 1 byte bcd length
	// prefix, LLLVAR a 2 byte bcd length prefix, and PANVAR a 1 byte bcd
	// digit count followed by the digits packed two per byte.
	protected static final int LLVAR = -2;

	protected static final int LLLVAR = -3;

	protected static final int PANVAR = -4;

	protected static final int INVALID = 0;

	/**
	 * Indexed by field number; entry 0 is unused. Positive means a fixed size in bytes, and
	 * INVALID fields cannot be read or set. The array is mutable: count() patches entry 23.
	 */
	protected static int[] LENGTHS = { INVALID, // 0
			1, // 1
			PANVAR, // 2
			3, // 3
			6, // 4
			INVALID, // 5
			INVALID, // 6
			INVALID, // 7
			INVALID, // 8
			INVALID, // 9
			INVALID, // 10
			3, // 11
			3, // 12
			2, // 13
			2, // 14 ISO_EXP_DATE_LEN
			INVALID, // 15
			INVALID, // 16
			INVALID, // 17
			INVALID, // 18
			INVALID, // 19
			INVALID, // 20
			INVALID, // 21
			2, // 22
			INVALID, // 23
			2, // nii
			1, // 25
			INVALID, // 26
			INVALID, // 27
			INVALID, // 28
			INVALID, // 29
			INVALID, // 30
			INVALID, // 31
			INVALID, // 32
			INVALID, // 33
			INVALID, // 34
			PANVAR, // track2
			INVALID, // 36
			12, // rrn 37
			6, // 38
			2, // 39
			INVALID, // 40
			8, // 41
			15, // 42
			40, // 43
			INVALID, // 44
			LLVAR, // track1
			INVALID, // 46
			INVALID, // 47
			LLLVAR, // 48
			2, // 49
			INVALID, // 50
			INVALID, // 51
			8, // 52 PIN data
			8, // 53
			LLLVAR, // 54
			INVALID, // 55
			INVALID, // 56
			INVALID, // 57
			INVALID, // 58
			INVALID, // 59
			LLLVAR, // 60
			LLLVAR, // 61
			LLLVAR, // 62
			LLLVAR, // 63
			8 // 64
	};

	// Constants

	public static final int TYPE_AUTHORIZATION = 100;

	public static final int TYPE_AUTHORIZATION_RESPONSE = 110;

	public static final int TYPE_BATCH_UPLOAD = 320;

	public static final int TYPE_BATCH_UPLOAD_RESPONSE = 330;

	public static final int TYPE_CASH = 200;

	public static final int TYPE_CASH_RESPONSE = 210;

	public static final int TYPE_PLEASE_WAIT_RESPONSE = 830;

	public static final int TYPE_PRE_AUTHORIZATION = 100;

	public static final int TYPE_PRE_AUTHORIZATION_RESPONSE = 110;

	public static final int TYPE_REFUND = 200;

	public static final int TYPE_REFUND_RESPONSE = 210;

	public static final int TYPE_RE_AUTHORIZATION = 100;

	public static final int TYPE_RE_AUTHORIZATION_RESPONSE = 110;

	public static final int TYPE_REVERSAL = 400;

	public static final int TYPE_REVERSAL_RESPONSE = 410;

	public static final int TYPE_SALE = 200;

	public static final int TYPE_SALE_RESPONSE = 210;

	public static final int TYPE_SALE_COMPLETION = 220;

	public static final int TYPE_SALE_COMPLETION_RESPONSE = 230;

	public static final int TYPE_SETTLEMENT = 500;

	public static final int TYPE_SETTLEMENT_RESPONSE = 510;

	public static final int TYPE_SETTLEMENT_TRAILER_ = 500;

	public static final int TYPE_SETTLEMENT_TRAILER_RESPONSE = 510;

	public static final int TYPE_SIGNATURE_DATA = 320;

	public static final int TYPE_SIGNATURE_DATA_RESPONSE = 330;

	public static final int TYPE_INITIALIZATION = 800;

	public static final int TYPE_INITIALIZATION_RESPONSE = 810;

	public static final int TYPE_LOGON = 800; // same as INIT

	public static final int TYPE_LOGON_RESPONSE = 810;

	public static final int TYPE_STATISTICS = 800;

	public static final int TYPE_STATISTICS_RESPONSE = 810;

	public static final int TYPE_TEST = 800;

	public static final int TYPE_TEST_RESPONSE = 810;

	public static final int TYPE_VOID = 200;

	public static final int TYPE_VOID_RESPONSE = 210;

	// Processing code flags
	// this group of processing code flags deals with PROC TYPE
	public static final int PROC_CODE_SALE = 00;

	public static final int PROC_CODE_REFUND = 20;

	public static final int PROC_CODE_CASH = 01;

	public static final int PROC_CODE_SALE_CASH = 9;

	public static final int PROC_CODE_VOID = 02;

	public static final int PROC_CODE_VOID_REFUND = 22;

	public static final int PROC_CODE_AUTH = 0;

	public static final int PROC_CODE_PRE_AUTH = 30;

	public static final int PROC_CODE_BAL_INQ = 31;

	public static final int PROC_CODE_CHECK_VERIFY = 4;

	public static final int PROC_CODE_CARD_VERIFY = 38;

	public static final int PROC_CODE_RE_AUTH = 2;

	public static final int PROC_CODE_OFF_SALE = 0;

	public static final int PROC_CODE_OFF_REFUND = 20;

	public static final int PROC_CODE_SALES_COMPLETION = 0;

	public static final int PROC_CODE_ADJ_SALE = 2;

	public static final int PROC_CODE_ADJ_REFUND = 22;

	public static final int PROC_CODE_GUARANTEED_LATE = 90;

	public static final int PROC_CODE_SIGNATURE_DATA = 90;

	public static final int PROC_CODE_STATS = 91;

	public static final int PROC_CODE_LOGON = 92;

	public static final int PROC_CODE_INIT = 93;

	public static final int PROC_CODE_TEST = 99;

	public static final int PROC_CODE_EBT_FOOD_STAMPS = 00;

	public static final int PROC_CODE_EBT_CASH_CARD_PURCH = 00;

	public static final int PROC_CODE_EBT_CASH_BACK = 9;

	public static final int PROC_CODE_EBT_CASH_ONLY = 1;

	public static final int PROC_CODE_EBT_FOOD_STAMPS_RETURN = 20;

	public static final int PROC_CODE_EBT_BAL_INQ = 31;

	public static final int PROC_CODE_ACH_CHECK = 4;

	public static final int PROC_CODE_ACH_CHECK_REFUND = 24;

	public static final int PROC_CODE_ACH_CHECK_VOID = 6;

	public static final int PROC_CODE_ACH_CHECK_REFUND_VOID = 26;

	public static final int PROC_CODE_ACH_CHECK_OFFLINE = 4;

	public static final int PROC_CODE_SETTLEMENT = 92;

	public static final int PROC_CODE_SETTLEMENT_TRAILER = 96;

	public static final int PROC_CODE_BATCH_DOWN_LINE_LOAD = 95;

	// account codes (XX)
	public static final int ACCOUNT_DEFAULT = 0;

	public static final int ACCOUNT_SAVINGS = 10;

	public static final int ACCOUNT_CHECKING = 20;

	public static final int ACCOUNT_CREDIT_FACILITY = 30;

	public static final int ACCOUNT_UNIVERSAL = 40;

	public static final int ACCOUNT_EBT_CASH = 96;

	public static final int ACCOUNT_FOOD_STAMP = 98;

	// flow control codes (XX)
	public static final int FLOW_CONTROL_NONE = 0x0;

	public static final int FLOW_CONTROL_MORE_MESSAGES = 0x1;

	public static final int FLOW_CONTROL_FORCE_CLOSE_BATCH = 0x2;

	public static final int FLOW_CONTROL_INIT_AFTER_TRANSACTION = 0x4;

	public static final int FLOW_CONTROL_UNUSED = 0x8;

	// these response codes are sample enumerations and may not
	// represent all possibilities.
	public static final int RESPONSE_APPROVED = 0x0;

	public static final int RESPONSE_REFER_TO_CARD_ISSUER = 0x1;

	public static final int RESPONSE_RCI_SPECIAL_CONDITIONS = 0x2;

	public static final int RESPONSE_INVALID_MERCHANT = 0x3;

	public static final int RESPONSE_DO_NOT_HONOR = 0x5;

	public static final int RESPONSE_ACCEPTED = 0x9;

	public static final int RESPONSE_INVALID_TRANSACTION = 0xC;

	public static final int RESPONSE_INVALID_AMOUNT = 0xD;

	public static final int RESPONSE_INVALID_CARD_READER = 0xE;

	public static final int RESPONSE_REENTER_TRANSACTION = 0x13;

	public static final int RESPONSE_UNABLE_TO_LOCATE_RECORD_ON_FILE = 0x19;

	public static final int RESPONSE_FORMAT_ERROR = 0x1E;

	public static final int RESPONSE_BANK_NOT_SUPPORTED = 0x1F;

	public static final int RESPONSE_LOST_CARD = 0x29;

	public static final int RESPONSE_STOLEN_CARD = 0x2B;

	public static final int RESPONSE_INSUFFICIENT_FUNDS = 0x33;

	public static final int RESPONSE_EXPIRED_CARD = 0x36;

	public static final int RESPONSE_INCORRECT_PIN = 0x37;

	public static final int RESPONSE_TRANSACTION_NOT_PERMITTED = 0x3A;

	public static final int RESPONSE_INVALID_PRODUCT_CODES = 0x4C;

	public static final int RESPONSE_RECONCILE_ERROR = 0x4D;

	public static final int RESPONSE_TRACE_NUMBER_NOT_FOUND = 0x4E;

	public static final int RESPONSE_DECLINED_CVV2 = 0x4F; // denied cvv2 data

	public static final int RESPONSE_BATCH_NUMBER_NOT_FOUND = 0x50;

	public static final int RESPONSE_NO_CLOSED_SOC_CLOTS = 0x52;

	public static final int RESPONSE_NO_SUSPENDED_SOC_SLOTS = 0x53;

	public static final int RESPONSE_BATCH_NOT_FOUND = 0x55;

	public static final int RESPONSE_BAD_TERMINAL_ID = 0x59;

	public static final int RESPONSE_ISSUER_OR_SWITCH_INOPERATIVE = 0x5B;

	public static final int RESPONSE_DUPLICATE_TRANSMISSION = 0x5E;

	public static final int RESPONSE_BATCH_UPLOAD_READY = 0x5F;

	public static final int RESPONSE_SYSTEM_MALFUNCTION = 0x60;

	// This group is comprised of the PIN states.
	public static final int PIN_ENTRY_UNSPECIFIED = 0x00;

	public static final int PIN_ENTRY_CAPABILITY = 0x01;

	public static final int PIN_ENTRY_NONE = 0x02;

	// This group is comprised of the POS entry modes.
	public static final int POS_ENTRY_UNSPECIFIED = 0x00;

	public static final int POS_ENTRY_MANUAL = 0x01;

	public static final int POS_ENTRY_MAGNETIC_STRIPE = 0x02;

	public static final int POS_ENTRY_MANUAL_CUSTOMER_NOT_PRESENT = 0x03;

	public static final int POS_NORMAL_PRESENTMENT = 0x00;

	public static final int POS_ECR_INTERFACE = 0x04;

	public static final int POS_CARD_NOT_PRESENT = 0x05;

	public static final int POS_PRE_AUTHORIZED_REQUEST = 0x06;

	public static final int POS_MAIL_OR_TELEPHONE_ORDER = 0x08;

	public static final int POS_OPEN_TAB = 0x33;

	public static final int POS_FREQUENCY_TRANSLATION = 0x34;

	private boolean[] bitflags = new boolean[65];

	private int[] offsets = new int[65];

	private byte[] msg;

	@Override
	public String getShortName() {
		return "ISO Message";
	}

	//
	// New methods
	//
	/**
	 * This method is used to prepare the data for 63rd ISO field from the
	 * key/pair values. So, it encapsulates the out-of-band logic that specifies
	 * length of ID and the data together with ID as content of the F63.
	 * 
	 * @param subfieldID
	 * @param data
	 * @return byte[] to set to 63rd ISO message field.
	 */
	public byte[] prepareSubfield63(String subfieldID, String data) {
		// getBytes runs first, so a null String here raises NullPointerException, not the
		// IllegalArgumentException below.
		return prepareSubfield63(subfieldID.getBytes(), data.getBytes());
	}

	public byte[] prepareSubfield63(byte[] subfieldID, byte[] data) {
		if (data == null) {
			throw new IllegalArgumentException(
					"Setting null into subfields of ISO field 63 is not allwed");
		}
		if (subfieldID == null) {
			throw new IllegalArgumentException(
					"Setting into null subfield is not allwed");
		}

		int len = data.length;
		// Each subfield is a 2-byte BCD length, a 2-byte ID and then the data. The length counts
		// ID plus data: ID "01" with 5 data bytes is stored as 7, 9 bytes in all. Only the first
		// two ID bytes are used, and a shorter ID makes arraycopy throw.
		int fullLen = 2 * 2 + len;
		byte[] fld = new byte[fullLen];

		// write length
		System.arraycopy(Convert.toBcd(len + 2, 2), 0, fld, 0, 2);
		// write subfield ID
		System.arraycopy(subfieldID, 0, fld, 2, 2);
		// write data
		System.arraycopy(data, 0, fld, 2 * 2, len);
		return fld;
	}

	/**
	 * Sets subfieldID/key and data into F63
	 * 
	 * @param dst
	 *            - previous F63 data
	 * @param key
	 *            - ID of a subfield to set
	 * @param addition
	 *            - data to set into a subfield by the key
	 * @return byte[] to set to 63rd ISO field after adding the data at the end.
	 */
	public byte[] appendF63(byte[] dst, String key, byte[] addition) {
		return appendF63(dst, key.getBytes(), addition);
	}

	public byte[] appendF63(byte[] dst, String key, String addition) {
		return appendF63(dst, key.getBytes(), addition.getBytes());
	}

	public byte[] appendF63(byte[] dst, byte[] key, byte[] addition) {
		if (key == null || key.length == 0) {
			throw new IllegalArgumentException(
					"Setting data for empty key into F63 is not allwed");
		}
		if (addition == null) {
			throw new IllegalArgumentException(
					"Adding null data into F63 is not allwed");
		}

		// Returns a new array with dst followed by one new subfield; null or empty dst counts as
		// no earlier data. The result has no outer length prefix, and setField63 adds that.
		int lenAdd = 2 + 2 + addition.length;
		int lenDst = 0;

		if (dst != null) {
			lenDst = dst.length;
		}

		byte[] res = new byte[lenAdd + lenDst];
		if (dst != null && dst.length > 0) {
			// copy old data
			System.arraycopy(dst, 0, res, 0, lenDst);
		}

		byte[] secPartPrepared = prepareSubfield63(key, addition);

		// copy new data after old one
		System.arraycopy(secPartPrepared, 0, res, lenDst,
				secPartPrepared.length);
		return res;
	}
}
