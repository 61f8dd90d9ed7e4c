/*
 * Holds one ISO 8583 style message in a single byte array and reads and writes its fields in
 * place. The array holds an optional 5-byte TPDU, a 4-byte message type, an 8-byte primary bitmap,
 * and then the data fields in bit order. The bitmap is mirrored in bitflags, and count() walks the
 * fields through the static LENGTHS table to record where each present field starts in offsets. In
 * LENGTHS, a positive entry is a fixed length, and LLVAR, LLLVAR and PANVAR mark ASCII length
 * prefixes. Typed setters encode a value and pass it to setDataField, which overwrites, resizes or
 * inserts the field, sets its bit and reruns count(); typed getters read through getDataField,
 * which strips the prefix. BindData fixes the TPDU choice and the header offsets, so it must run
 * before fields are touched on a buffer that has a TPDU.
 */
package Protocols.smartvista;

import Main.Classes.Util.Convert;

import Protocols.HypISO.HypercomIsoFormatException;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class to parse smartVista ISO message and retrieve fields, no methods for validation
 *
 * 1. bitflags indicates what bitflags are set.
 * 2. offsets array returns the offset of the field in the message (-1 if the field is not set)
 * 3. msg - implements data pocket.
 */
public class SmartVistaMessage {

    /**
     * Constructor.
     * <p>Allocates a new <code>byte array</code> holding only the message
     * header.</p>
     * 
     * @throws HypercomIsoFormatException
     */
    public SmartVistaMessage() {
        // Builds a message from scratch with no TPDU; call BindData afterwards if a TPDU is
        // needed, since this path never allocates one.
        this(null);
    }

    /**
     * Constructor.
     * <p>Assigns the given <code>byte array</code> to the internal message
     * holder.</p>
     * @throws HypercomIsoFormatException 
     */
    public SmartVistaMessage(byte[] msg) throws HypercomIsoFormatException {
        // A null message gives a header-only buffer sized without a TPDU (a new message starts
        // with TPDU_LENGTH 0), with every bit clear.
        if (msg == null) {
            this.msg = new byte[TPDU_LENGTH + MESSAGE_TYPE_LENGTH + BITMAP_LENGTH];
        } else {
            // DATA_OFFSET still holds the 12-byte no-TPDU value here, so a received buffer must
            // start directly with the message type; anything shorter than type plus bitmap is
            // refused before any bit is read.
            if (msg.length < DATA_OFFSET) {
                throw new HypercomIsoFormatException("IsoMsg: Message is shorter than its header.", 0);
            }
            // The caller's array is kept as is: in-place writes change it, while any later size
            // change replaces msg with a new array and leaves the caller's one behind.
            this.msg = msg;
            // Mirrors bits 1 to 64 of the primary bitmap into bitflags; index 0 stays unused.
            for (int i = 1; i < 65; i++) {
                if (bitIsSet(i)) {
                    bitflags[i] = true;
                } else {
                    bitflags[i] = false;
                }
            }
        }

        // Walks the set fields to fill offsets, and throws HypercomIsoFormatException when a
        // length prefix is bad or a field runs past the end of the buffer.
        count();
    }

    /**
     * The header offsets are plain fields initialised once for TPDU_LENGTH 0, so every change of
     * TPDU_LENGTH must be followed by this call. With a TPDU, the message type starts at 5, the
     * bitmap at 9 and the data at 17, and BIT_OFFSET becomes 72.
     */
    private void rebuildHeader() {
        MESSAGE_TYPE_OFFSET = TPDU_LENGTH;
        BITMAP_OFFSET = TPDU_LENGTH + MESSAGE_TYPE_LENGTH;
        DATA_OFFSET = TPDU_LENGTH + MESSAGE_TYPE_LENGTH + BITMAP_LENGTH;
        BIT_OFFSET = (TPDU_LENGTH + MESSAGE_TYPE_LENGTH) * 8;
    }
    
    /**
     * tpduflag selects a 5-byte TPDU or none. Every branch resets this message's layout before the
     * buffer is checked or allocated.
     */
    public void BindData(byte[] msg, boolean tpduflag) throws HypercomIsoFormatException {
        // Both null branches only allocate a fresh header-only buffer of 17 or 12 bytes, whose
        // bitmap bytes are all zero.
        if (msg == null && tpduflag) {
            TPDU_LENGTH = 5;
            rebuildHeader();
            this.msg = new byte[TPDU_LENGTH + MESSAGE_TYPE_LENGTH + BITMAP_LENGTH];
        } else if (msg == null && !tpduflag) {
            TPDU_LENGTH = 0;
            rebuildHeader();
            this.msg = new byte[TPDU_LENGTH + MESSAGE_TYPE_LENGTH + BITMAP_LENGTH];
        } else {
            if (tpduflag) {
                TPDU_LENGTH = 5;
            } else {
                TPDU_LENGTH = 0;
            }
            rebuildHeader();
            // Checked after rebuildHeader, so a buffer bound with a TPDU must hold at least 17
            // bytes and one without must hold at least 12.
            if (msg.length < DATA_OFFSET) {
                throw new HypercomIsoFormatException("IsoMsg: Message is shorter than its header.", 0);
            }
            this.msg = msg;
            // Refreshes each flag from the bound buffer's bitmap, which now sits after the TPDU
            // when one is chosen.
            for (int i = 1; i < 65; i++) {
                if (bitIsSet(i)) {
                    bitflags[i] = true;
                } else {
                    bitflags[i] = false;
                }
            }
        }

        // Offsets depend on both the flags and the new DATA_OFFSET, so they are rebuilt last.
        count();
    }

    /**
     * The TPDU accessors use fixed indexes 0 to 4 and never consult TPDU_LENGTH, so they only
     * address a TPDU after BindData with tpduflag true; otherwise they land on the message type
     * bytes.
     */
    public void setTpduId(byte id) {
        msg[TPDU_ID_INDEX] = id;
    }

    public byte getTpduId() {
        return msg[TPDU_ID_INDEX];
    }

    /**
     * Takes the first two bytes of dest. Null leaves the TPDU unchanged, and an array shorter than
     * two bytes throws ArrayIndexOutOfBoundsException.
     */
    public void setTpduDestination(byte[] dest) {
        if (dest == null) {
            return;
        }

        msg[TPDU_DEST_INDEX_0] = dest[0];
        msg[TPDU_DEST_INDEX_1] = dest[1];
    }

    /**
     * Encodes the number as 2 bytes with Convert.toBcd, then stores them in bytes 1 and 2.
     */
    public void setTpduDestination(int dest) {
        byte[] bcd = Convert.toBcd(dest, 2);

        msg[TPDU_DEST_INDEX_0] = bcd[0];
        msg[TPDU_DEST_INDEX_1] = bcd[1];
    }

    /**
     * Returns a new 2-byte copy, so changing it does not touch the message.
     */
    public byte[] getTpduDestination() {
        byte[] dest = new byte[2];

        dest[0] = msg[TPDU_DEST_INDEX_0];
        dest[1] = msg[TPDU_DEST_INDEX_1];

        return dest;
    }

    /**
     * Follows the same rules as setTpduDestination(byte[]), but writes bytes 3 and 4.
     */
    public void setTpduSource(byte[] src) {
        if (src == null) {
            return;
        }

        msg[TPDU_SRC_INDEX_0] = src[0];
        msg[TPDU_SRC_INDEX_1] = src[1];
    }

    /**
     * Source counterpart of setTpduDestination(int); it writes bytes 3 and 4.
     */
    public void setTpduSource(int src) {
        byte[] bcd = Convert.toBcd(src, 2);

        msg[TPDU_SRC_INDEX_0] = bcd[0];
        msg[TPDU_SRC_INDEX_1] = bcd[1];
    }

    public byte[] getTpduSource() {
        byte[] src = new byte[2];

        src[0] = msg[TPDU_SRC_INDEX_0];
        src[1] = msg[TPDU_SRC_INDEX_1];

        return src;
    }

    /**
     * Both pairs are copied out before either is written, so the swap loses neither.
     */
    public void swapTpduSourceAndDestination() {
        byte[] source = getTpduDestination();
        byte[] dest = getTpduSource();

        setTpduSource(source);
        setTpduDestination(dest);
    }

    /**
     * Returns the live buffer, not a copy. The buffer is replaced whenever a field changes size,
     * so a reference taken earlier can go stale.
     */
    public byte[] getData() {
        return msg;
    }

    /**
     * Returns false and leaves the message untouched unless type is exactly 4 bytes; no digit
     * check is made.
     */
    protected boolean setRawMsgType(byte[] type) {
        if (type == null) {
            return false;
        }

        if (type.length != MESSAGE_TYPE_LENGTH) {
            return false;
        }

        System.arraycopy(type, 0, msg, MESSAGE_TYPE_OFFSET, MESSAGE_TYPE_LENGTH);

        return true;
    }

    public void setMessageType(int type) {
        // type has to have a value between 100 and 10000
        if (type < 100 || type > 10000) {
            throw new IllegalArgumentException("invalid type (" + type + ") in IsoMsg.setMessageType()");
        }

        // Each byte that Convert.toAscii returns is written from MESSAGE_TYPE_OFFSET onward, so
        // the type follows any TPDU.
        byte[] bcd = Convert.toAscii(type, 4);

        for (int i = 0; i < bcd.length; i++) {
            msg[MESSAGE_TYPE_OFFSET + i] = bcd[i];
        }

        return;
    }

    /**
     * Reads the 4 type bytes at MESSAGE_TYPE_OFFSET and converts them with Convert.toLongA, so a
     * TPDU does not shift the result.
     */
    public int getMessageType() {
        byte[] type = new byte[MESSAGE_TYPE_LENGTH];
        System.arraycopy(msg, MESSAGE_TYPE_OFFSET, type, 0, MESSAGE_TYPE_LENGTH);
        return (int) Convert.toLongA(type);
    }

    /**
     * Returns a copy of the 8 bitmap bytes; editing it changes neither bitflags nor the message.
     */
    public byte[] getBitMap() {
        byte[] bitmap = new byte[BITMAP_LENGTH];
        System.arraycopy(msg, BITMAP_OFFSET, bitmap, 0, BITMAP_LENGTH);
        return bitmap;
    }

    /**
     * Replaces the bitmap wholesale and refreshes bitflags from it, but leaves offsets as they
     * were, so count() must run before fields are read or written. Returns false for null and for
     * any length other than 8.
     */
    protected boolean setBitmap(byte[] bitMap) {
        if (bitMap == null) {
            return false;
        }

        if (bitMap.length != BITMAP_LENGTH) {
            // bitmap has to be 8 bytes in length (64 bits)
            return false;
        }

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
     * Sets up @field offsets, which consists offsets of each setted field
     * @throws HypercomIsoFormatException 
     */
    protected void count() throws HypercomIsoFormatException {
        offsets[0] = -1; // ignore for now, cursor in not used on bit 0
        // Fields follow the header in bit order, so one cursor walking bits 1 to 64 finds each
        // present field's start. Example with no TPDU and bits 3 and 4 set: field 3 starts at 12,
        // the cursor moves 6 bytes to 18 where field 4 starts, then 12 more to 30, so a buffer
        // under 30 bytes fails.
        int cursor = DATA_OFFSET;
        for (int i = 1; i < 65; i++) {
            if (bitflags[i]) {
                offsets[i] = cursor;
                int length = 0;

                // A negative table entry means a length prefix: the cursor skips the 2 or 3 prefix
                // digits here, and the parsed length is added below.
                switch (LENGTHS[i]) {
                    case LLVAR:
                        length = readLengthPrefix(cursor, 2, i);
                        cursor += 2;
                        break;
                    case LLLVAR:
                        length = readLengthPrefix(cursor, 3, i);
                        cursor += 3;
                        break;
                    // PANVAR is read exactly like LLVAR, with a 2-digit prefix.
                    case PANVAR:
                        length = readLengthPrefix(cursor, 2, i);
                        cursor += 2;
                        break;
                    default:
                        // This writes into the static LENGTHS table, so after the first message
                        // with field 23 set, every instance treats field 23 as a fixed 2-byte
                        // field.
                        if (i == 23) {
                            LENGTHS[i] = 2;
                        }

                        // An entry of 0 means the table has no layout for this field, so a message
                        // with that bit set is rejected instead of walked.
                        if (LENGTHS[i] > 0) {
                            length = LENGTHS[i];
                            break;
                        } else {
                            throw new HypercomIsoFormatException("IsoMsg.count: Invalid length for field " + i + ".", i);
                        }
                }

                cursor += length;

                // Checked after each field, so a short buffer fails on the first field that
                // overruns, and the offsets of later fields keep their values from the previous
                // walk.
                if (cursor > msg.length) {
                    throw new HypercomIsoFormatException("IsoMsg.count: Field " + i + " exceeds message size.", i);
                }
            } else {
                // -1 is the marker every reader in this class uses for an absent field.
                offsets[i] = -1;
            }
        }
    }

    /**
     * Parses the given number of ASCII characters at cursor as a decimal length. The bounds check
     * runs first, so a prefix cut off by the buffer end is reported as a format error rather than
     * an index exception. Non-digits throw, and a prefix such as "-5" parses but is refused by the
     * sign check. Example: the bytes "37" give 37.
     */
    private int readLengthPrefix(int cursor, int digits, int field) throws HypercomIsoFormatException {
        if (cursor < 0 || cursor + digits > msg.length) {
            throw new HypercomIsoFormatException("IsoMsg.count: Length of field " + field + " exceeds message size.", field);
        }

        int length;
        try {
            length = Integer.parseInt(new String(msg, cursor, digits));
        } catch (NumberFormatException e) {
            throw new HypercomIsoFormatException("IsoMsg.count: Invalid length for field " + field + ".", field);
        }

        if (length < 0) {
            throw new HypercomIsoFormatException("IsoMsg.count: Invalid length for field " + field + ".", field);
        }

        return length;
    }

    /**
     * Returns the field content without its length prefix, or null when the bit is clear. It
     * trusts the offsets from the last count(), so the bitmap and offsets must agree. Example:
     * field 2 at offset 12 holding "16" and 16 digits gives a new 16-byte array copied from offset
     * 14.
     */
    public byte[] getDataField(int bit) {
        if (bit < 1 || bit > 64) {
            throw new IllegalArgumentException("IsoMsg.getDataField() bit parameter ( " + bit + ") was outside the range [1, 64].");
        }

        byte[] field = null;
        byte[] bcd = null;

        if (bitflags[bit]) {
            int length = 0;
            int offset = offsets[bit];

            // A fixed length comes straight from the table; a variable one re-reads the ASCII
            // prefix at the field start.
            if (LENGTHS[bit] > 0) {
                length = LENGTHS[bit];
            } else if (LENGTHS[bit] == LLVAR) {
                bcd = new byte[2];
                System.arraycopy(msg, offsets[bit], bcd, 0, bcd.length);
                length = Integer.parseInt(new String(bcd));
                offset += 2;
            } else if (LENGTHS[bit] == LLLVAR) {
                bcd = new byte[3];
                System.arraycopy(msg, offsets[bit], bcd, 0, bcd.length);
                length = Integer.parseInt(new String(bcd));
                offset += 3;
            } else if (LENGTHS[bit] == PANVAR) {
                bcd = new byte[2];
                System.arraycopy(msg, offsets[bit], bcd, 0, bcd.length);
                length = Integer.parseInt(new String(bcd));
                offset += 2;
            } else {
                throw new RuntimeException("IsoMsg.getDataField(): invalid value in LENGTHS array for field " + bit);
            }

            field = new byte[length];
            System.arraycopy(msg, offset, field, 0, field.length);
        }

        return field;
    }

    /**
     * Takes value as the complete raw field, including the length prefix for variable fields, then
     * rebuilds offsets. There are three paths: overwrite in place when the field exists with the
     * same size; rebuild the buffer with a size change when an existing variable field differs;
     * insert before the next present field when the bit is clear. A null value is ignored.
     */
    public void setDataField(int bit, byte[] value) {
        if (value == null) {
            return;
        }

        if (bit < 1 || bit > 64) {
            throw new IllegalArgumentException("IsoMsg.setDataField() bit parameter ( " + bit + ") was outside the range [1, 64].");
        }

        byte[] bcd = null;

        if (bitflags[bit]) {
            // the spot for the field is already created in the message

            if (LENGTHS[bit] > 0) {
                // Copies LENGTHS[bit] bytes from value, so value must be at least that long; extra
                // bytes are ignored and the buffer size never changes.
                System.arraycopy(value, 0, msg, offsets[bit], LENGTHS[bit]);
                count();
                return;
            } else if (LENGTHS[bit] < 0) {
                // variable length field: read the current length of the field and
                // compare it to the length of "value". If equal, just overwrite;
                // otherwise grow or shrink the message and move the rest of the data.
                int length = 0;

                // The ASCII length digits, as count() reads them, plus the digits themselves.
                if (LENGTHS[bit] == LLVAR) {
                    bcd = new byte[2];
                    System.arraycopy(msg, offsets[bit], bcd, 0, bcd.length);
                    // length counts the prefix digits too, so it is comparable with value, which
                    // also carries its prefix. Example: a prefix "16" gives 18.
                    length = (int) Convert.toLongA(bcd) + bcd.length;
                } else if (LENGTHS[bit] == LLLVAR) {
                    bcd = new byte[3];
                    System.arraycopy(msg, offsets[bit], bcd, 0, bcd.length);
                    length = (int) Convert.toLongA(bcd) + bcd.length;
                } else if (LENGTHS[bit] == PANVAR) {
                    bcd = new byte[2];
                    System.arraycopy(msg, offsets[bit], bcd, 0, bcd.length);
                    length = (int) Convert.toLongA(bcd) + bcd.length;
                }

                if (length == value.length) {
                    System.arraycopy(value, 0, msg, offsets[bit], length);
                    count();
                    return;
                } else {
                    // we have to grow or shrink the message
                    byte[] oldmsg = new byte[msg.length];
                    System.arraycopy(msg, 0, oldmsg, 0, msg.length);

                    // The new size is the old size plus the difference. Example: a 40-byte buffer
                    // whose 18-byte field is replaced by 20 bytes becomes 42.
                    msg = new byte[oldmsg.length + (value.length - length)];

                    // Everything before the field, header included, keeps its position.
                    System.arraycopy(oldmsg, 0, msg, 0, offsets[bit]);
                    System.arraycopy(value, 0, msg, offsets[bit], value.length);

                    // copy over the remaining part of the msg
                    // find starting point of the remaining msg - could be in a different place now
                    int nextbit = bit + 1;
                    while (nextbit < offsets.length && offsets[nextbit++] == -1) {
                        ;
                    }

                    // check if we are at the end of the message
                    if (offsets[nextbit - 1] != -1) {
                        int nextoffset = offsets[bit] + value.length;
                        // The tail starts at the next present field's old offset and lands right
                        // after the new value; its length is the room left in the resized buffer.
                        System.arraycopy(oldmsg, offsets[nextbit - 1], msg, nextoffset, msg.length - nextoffset);
                    }

                    // Offsets after the field have shifted, so they are recomputed from the new
                    // buffer.
                    count();
                    return;
                }
            } else {
                throw new RuntimeException("IsoMsg.setDataField(): invalid value in the LENGTHS array for field " + bit);
            }
        } else {
            // the spot for this field is not already created in the message yet
            byte[] oldmsg = msg;

            // The new buffer is larger by exactly value.length, since nothing is removed.
            msg = new byte[oldmsg.length + value.length];

            // we have some work to do
            int nextbit = bit;

            // find the spot for the new field
            try {
                // Scans the later offsets for the first present field. Stepping past index 64
                // raises ArrayIndexOutOfBoundsException, and that exception is the signal that no
                // later field exists.
                while (offsets[++nextbit] == -1) {
                    ;
                } // set temp to next field in message
            } catch (ArrayIndexOutOfBoundsException aioobe) {
                // this means that this is the largest numbered field in the msg
                // so just tack it at the end
                System.arraycopy(oldmsg, 0, msg, 0, oldmsg.length);
                System.arraycopy(value, 0, msg, oldmsg.length, value.length);

                // The bit is set only after the bytes are in place, and count() then gives the new
                // field its offset.
                setBit(bit);
                count();
                return;
            }

            // The new field takes the old start of the next present field, which keeps the fields
            // in bit order.
            int nextoffset = offsets[nextbit];

            // copy over the first part of the message
            System.arraycopy(oldmsg, 0, msg, 0, nextoffset);

            // copy the new value into the message
            System.arraycopy(value, 0, msg, nextoffset, value.length);

            // Moves the write position past the new value so the remaining fields follow it
            // unchanged.
            nextoffset += value.length;

            // copy the end part of the message
            System.arraycopy(oldmsg, offsets[nextbit], msg, nextoffset, oldmsg.length - offsets[nextbit]);

            // set the bitmap correctly
            setBit(bit);

            // The bit and count() both come after the bytes exist, because count() walks the
            // buffer using the flags.
            count();
            return;
        }
    }

    /**
     * Maps a field number to a bitmap byte and a mask, counting from the first bitmap bit
     * (BIT_OFFSET). Example with no TPDU: field 2 becomes index 1, byte (1 + 32) / 8 = 4, position
     * 1 and mask 0x40; field 64 gives byte 11 and mask 0x01. position can use bit alone because
     * BIT_OFFSET is a multiple of 8.
     */
    public boolean bitIsSet(int bit) {
        bit--;
        int byteNumber = (bit + BIT_OFFSET) / 8;
        int position = bit % 8;

        // mask contains a byte with a 1 in the specified bit's position
        int mask = 0x80 >>> position;

        if ((msg[byteNumber] & mask) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public void setPan(String pan) {
        setPrimaryAccountNumber(pan);
    }

    public String getPan() {
        return getPrimaryAccountNumber();
    }

    /**
     * Builds the LLVAR value for field 2 here: two ASCII length digits followed by the number's
     * bytes, so a 16-digit number becomes an 18-byte value starting "16". Null is ignored, and
     * getBytes uses the default charset.
     */
    public void setPrimaryAccountNumber(String primaryAccountNumber) {
        if (primaryAccountNumber == null) {
            return;
        }

        byte[] ascii = primaryAccountNumber.getBytes();
        byte[] bytes = new byte[ascii.length + 2]; // add two for the "length" portion of the LLVAR field

        System.arraycopy(ascii, 0, bytes, 2, ascii.length);

        int length = ascii.length;
        System.arraycopy(Convert.toAscii(length, 2), 0, bytes, 0, 2);

        setDataField(FIELD_PAN, bytes);
    }

    /**
     * Prefers field 2. When it is absent, the number is taken from track 2 (field 35) through
     * SvTrack2, and null is returned when neither field is present.
     */
    public String getPrimaryAccountNumber() {
        byte[] raw = getDataField(FIELD_PAN);

        if (raw != null) {
            return new String(raw);
        }

        SvTrack2 track2 = getTrack2();

        if (track2 != null) {
            return track2.getPan();
        }

        return null;
    }

    /**
     * Each part must be 0 to 99 and fills two of the 6 bytes of field 3, in the order transaction
     * type, account one, account two. Example: (20, 10, 0) is read back by the three getters as
     * 20, 10 and 0.
     */
    public void setProcessingCode(int transactionType, int accountOneType, int accountTwoType) {
        if (transactionType < 0 || transactionType > 99) {
            throw new IllegalArgumentException("Processing code (" + transactionType + " ) out of range [0,99]");
        }

        if (accountOneType < 0 || accountOneType > 99) {
            throw new IllegalArgumentException("Account 1 code (" + accountOneType + ") out of range [0,99]");
        }

        if (accountTwoType < 0 || accountTwoType > 99) {
            throw new IllegalArgumentException("Account 2 code (" + accountTwoType + ") out of range [0,99]");
        }

        byte[] proc = new byte[LENGTHS[FIELD_PROCESSING_CODE]];

        System.arraycopy(Convert.toAscii(transactionType, 2), 0, proc, 0, 2);
        System.arraycopy(Convert.toAscii(accountOneType, 2), 0, proc, 2, 2);
        System.arraycopy(Convert.toAscii(accountTwoType, 2), 0, proc, 4, 2);

        setDataField(FIELD_PROCESSING_CODE, proc);
    }

    /**
     * Account two defaults to 0, the value of ACCOUNT_DEFAULT.
     */
    public void setProcessingCode(int transactionType, int accountOne) {
        setProcessingCode(transactionType, accountOne, 0);
    }

    /**
     * Both accounts default to 0.
     */
    public void setProcessingCode(int transactionType) {
        setProcessingCode(transactionType, 0, 0);
    }

    public byte[] getProcessingCode() {
        return getDataField(FIELD_PROCESSING_CODE);
    }

    /**
     * Parses characters 0-1 of field 3; returns null when field 3 is absent.
     */
    public Integer getTransactionType() {
        byte[] procCode = getProcessingCode();

        if (procCode == null) {
            return null;
        }

        return Integer.parseInt(new String(procCode).substring(0, 2));
    }

    /**
     * Parses characters 2-3 of field 3.
     */
    public Integer getAccountOneType() {
        byte[] procCode = getProcessingCode();

        if (procCode == null) {
            return null;
        }

        return Integer.parseInt(new String(procCode).substring(2, 4));
    }

    /**
     * Parses characters 4 onward of field 3.
     */
    public Integer getAccountTwoType() {
        byte[] procCode = getProcessingCode();

        if (procCode == null) {
            return null;
        }

        return Integer.parseInt(new String(procCode).substring(4));
    }

    /**
     * Returns the same live buffer as getData().
     */
    public byte[] getMessage() {
        return msg;
    }

    /**
     * The range 0 to 999999999999 is exactly the 12 digits that field 4 holds.
     */
    public void setTransactionAmount(long amount) {
        if (amount > 999999999999L || amount < 0) {
            throw new IllegalArgumentException("Transaction amount overflow: " + amount);
        }

        setDataField(FIELD_TRANSACTION_AMOUNT, Convert.toAscii(amount, LENGTHS[FIELD_TRANSACTION_AMOUNT]));
    }

    /**
     * Converts the 12 ASCII digits with Convert.toLongA; returns null when field 4 is absent.
     */
    public Long getTransactionAmount() {
        byte[] bcd = getDataField(FIELD_TRANSACTION_AMOUNT);

        if (bcd == null) {
            return null;
        }

        return Convert.toLongA(bcd);
    }

    // [C / D]{value}
    public void setSettlementAmount(long amount) {
        if (amount > 999999999999L || amount < 0) {
            throw new IllegalArgumentException("Settlement amount overflow: " + amount);
        }

        // The amount is encoded over all 13 bytes of field 5, then byte 0 is replaced by the sign
        // letter, which leaves 12 digit positions; the range check matches those 12.
        byte[] amt = Convert.toAscii(amount, LENGTHS[FIELD_SETTLEMENT_AMOUNT]);

        if (amount < 0L) {
            amt[0] = "D".getBytes()[0];
        } else {
            amt[0] = "C".getBytes()[0];
        }

        setDataField(FIELD_SETTLEMENT_AMOUNT, amt);
    }

    // [C / D]{value}
    public Long getSettlementAmount() {
        // Parses from byte 1 onward and negates the result when byte 0 is D; any other first byte
        // is taken as positive.
        byte[] bytes = getDataField(FIELD_SETTLEMENT_AMOUNT);

        if (bytes == null) {
            return null;
        }

        long amount = Long.parseLong(new String(bytes).substring(1));

        if ("D".equals(new String(new byte[] { bytes[0] }))) {
            amount = -amount;
        }

        return amount;
    }

    // MMDDhhmmss
    private SimpleDateFormat TRANSMISSION_TIME_FORMAT = new SimpleDateFormat("MMddHHmmss");

    /**
     * Upper bound for field 11, whose 6 digits allow at most 999999.
     */
    public static final int SYSTEM_TRACE_AUDIT_NUMBER_MAX = 999999;

    /**
     * Formats in the default time zone to 10 digits. The value passes through a long, which drops
     * leading zeros such as those of a January month, so the stored text depends on
     * Convert.toAscii filling the 10-byte width again.
     */
    public void setTransmissionTime(Date time) {
        String dateTime = TRANSMISSION_TIME_FORMAT.format(time);
        setDataField(FIELD_TRANSMISSION_DATE_TIME, Convert.toAscii(Long.parseLong(dateTime), LENGTHS[FIELD_TRANSMISSION_DATE_TIME]));
    }

    /**
     * The pattern has no year, so a parsed date falls in 1970. Unparseable text gives null rather
     * than an exception.
     */
    public Date getTransmissionTime() {
        byte[] time = getDataField(FIELD_TRANSMISSION_DATE_TIME);

        if (time == null) {
            return null;
        }

        try {
            return TRANSMISSION_TIME_FORMAT.parse(new String(time));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Rejects anything outside 0 to 999999 before encoding to the 6 bytes of field 11.
     */
    public void setSystemTraceAuditNumber(int number) {
        if (number > SYSTEM_TRACE_AUDIT_NUMBER_MAX || number < 0) {
            throw new IllegalArgumentException("System Trace Audit Number out of range: " + number);
        }

        setDataField(FIELD_STAN, Convert.toAscii(number, LENGTHS[FIELD_STAN]));
    }

    public Integer getSystemTraceAuditNumber() {
        byte[] number = getDataField(FIELD_STAN);

        if (number == null) {
            return null;
        }

        return Integer.parseInt(new String(getDataField(FIELD_STAN)));
    }

    public void setStan(int stan) {
        setSystemTraceAuditNumber(stan);
    }

    /**
     * Returns -1 when field 11 is absent, a value that setStan can never store.
     */
    public int getStan() {
        Integer stan = getSystemTraceAuditNumber();
        return stan == null ? -1 : stan;
    }

    // yyMMddhhmmss
    private SimpleDateFormat TRANSACTION_TIME_FORMAT = new SimpleDateFormat("yyMMddHHmmss");

    /**
     * Writes 12 digits of yyMMddHHmmss in the default time zone, passed through a long as in
     * setTransmissionTime.
     */
    public void setTransactionTime(Date time) {
        String dateTime = TRANSACTION_TIME_FORMAT.format(time);
        setDataField(FIELD_TRANSACTION_DATE_TIME, Convert.toAscii(Long.parseLong(dateTime), LENGTHS[FIELD_TRANSACTION_DATE_TIME]));
    }

    /**
     * Two-digit years are resolved by SimpleDateFormat's century rule; unparseable text gives
     * null.
     */
    public Date getTransactionTime() {
        byte[] time = getDataField(FIELD_TRANSACTION_DATE_TIME);

        if (time == null) {
            return null;
        }

        try {
            return TRANSACTION_TIME_FORMAT.parse(new String(time));
        } catch (ParseException e) {
            return null;
        }
    }

    // yyMMdd
    private SimpleDateFormat CARD_EXPIRATION_DATE_FORMAT = new SimpleDateFormat("yyMMdd");

    /**
     * Writes a full yyMMdd date into the 6 bytes of field 14.
     */
    public void setExpirationDate(Date date) {
        String dateTime = CARD_EXPIRATION_DATE_FORMAT.format(date);
        setDataField(FIELD_EXPIRATION_DATE, Convert.toAscii(Long.parseLong(dateTime), LENGTHS[FIELD_EXPIRATION_DATE]));
    }

    /**
     * Turns any parse failure into null.
     */
    public Date getExpirationDate() {
        try {
            return getCardExpirationDate();
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Field 14 takes priority. Otherwise the track 2 expiry is parsed as yyMM, which gives the
     * first day of that month. Returns null when neither field is present.
     */
    private Date getCardExpirationDate() throws ParseException {
        byte[] date = getDataField(FIELD_EXPIRATION_DATE);

        if (date != null) {
            return CARD_EXPIRATION_DATE_FORMAT.parse(new String(date));
        }

        if (date == null) {
            SvTrack2 track2 = getTrack2();

            if (track2 != null) {
                return new SimpleDateFormat("yyMM").parse(track2.getExpirationDate());
            }
        }

        return null;
    }

    // yyMMdd
    public void setSettlementDate(Date date) {
        // Reuses the yyMMdd formatter of field 14 for field 15.
        String dateTime = CARD_EXPIRATION_DATE_FORMAT.format(date);
        setDataField(FIELD_SETTLEMENT_DATE, Convert.toAscii(Long.parseLong(dateTime), LENGTHS[FIELD_SETTLEMENT_DATE]));
    }

    // yyMMdd
    public Date getSettlementTime() {
        // Reads field 15 with the same yyMMdd formatter; returns null when the field is absent or
        // the text does not parse.
        byte[] time = getDataField(FIELD_SETTLEMENT_DATE);

        if (time == null) {
            return null;
        }

        try {
            return CARD_EXPIRATION_DATE_FORMAT.parse(new String(time));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Values for the single authentication digit of field 22.
     */
    public static final int POS_DATA_CODE_AUTHENTICATION_METHOD_NONE = 0;
    public static final int POS_DATA_CODE_AUTHENTICATION_METHOD_PIN = 1;
    public static final int POS_DATA_CODE_AUTHENTICATION_METHOD_SIGNATURE = 2;
    public static final int POS_DATA_CODE_AUTHENTICATION_METHOD_OFF_LINE_PIN = 9;

    /**
     * Values for the two input-mode digits of field 22. The leading zeros are only spelling: 01
     * and 02 are octal literals equal to 1 and 2.
     */
    public static final int POS_DATA_CODE_INPUT_MODE_NONE = 00;
    public static final int POS_DATA_CODE_INPUT_MODE_MANUAL = 01;
    public static final int POS_DATA_CODE_INPUT_MODE_MAGNETIC_STRIPE = 02;

    /**
     * Example: POS_DATA_CODE_INPUT_MODE_MAGNETIC_STRIPE with
     * POS_DATA_CODE_AUTHENTICATION_METHOD_PIN reads back as input mode 2 and method 1.
     */
    public void setPosDataCode(int dataInputMode, int cardHolderAuthenticationMethod) {
        byte[] temp = new byte[LENGTHS[FIELD_POS_DATA_CODE]];

        // Field 22 is 3 bytes: dataInputMode fills positions 0-1 and
        // cardHolderAuthenticationMethod fills position 2.
        System.arraycopy(Convert.toAscii(dataInputMode, 2), 0, temp, 0, 2);
        System.arraycopy(Convert.toAscii(cardHolderAuthenticationMethod, 1), 0, temp, 2, 1);

        setDataField(FIELD_POS_DATA_CODE, temp);
    }

    /**
     * Returns the raw 3 bytes of field 22; getPosEntryMode returns the same bytes as text.
     */
    public byte[] getPosDataCode() {
        return getDataField(FIELD_POS_DATA_CODE);
    }

    /**
     * Converts bytes 0-1 of field 22 with Convert.toIntA.
     */
    public Integer getDataInputMode() {
        byte[] bytes = getDataField(FIELD_POS_DATA_CODE);

        if (bytes == null) {
            return null;
        }

        return Convert.toIntA(bytes, 0, 2);
    }

    /**
     * Converts byte 2 of field 22 alone.
     */
    public Integer getCardholderAuthenticationMethod() {
        byte[] bytes = getDataField(FIELD_POS_DATA_CODE);

        if (bytes == null) {
            return null;
        }

        return Convert.toIntA(bytes, 2, 1);
    }

    /**
     * Encodes the code as 3 ASCII digits for field 24, with no range check.
     */
    public void setFunctionCode(int code) {
        setDataField(FIELD_FUNCTION_CODE, Convert.toAscii(code, 3));
    }

    /**
     * getDataField gives null when field 24 is absent, and that value goes straight to
     * Convert.toLongA; only a negative result maps to null here.
     */
    public Integer getFunctionCode() {
        long code = Convert.toLongA(getDataField(FIELD_FUNCTION_CODE));

        if (code < 0) {
            return null;
        }

        return (int) code;
    }

    /**
     * Encodes the code to the 2-digit width of field 25.
     */
    public void setPosConditionCode(int code) {
        byte[] temp = Convert.toAscii(code, LENGTHS[FIELD_POS_CONDITION_CODE]);
        setDataField(FIELD_POS_CONDITION_CODE, temp);
    }

    public Integer getPosConditionCode() {
        byte[] bytes = getDataField(FIELD_POS_CONDITION_CODE);

        if (bytes == null) {
            return null;
        }

        return (int) Convert.toLongA(bytes);
    }

    // [C / D]{value}
    public void setSettlementOriginalAmount(long amount) {
        // Writes to field 4, the same field as setTransactionAmount
        // (FIELD_SETTLEMENT_ORIGINAL_AMOUNT is 4), so each call replaces the other's value. Byte 0
        // of the 12 is replaced by the sign letter, which leaves 11 digits and explains the lower
        // limit.
        if (amount > 99999999999L || amount < 0) {
            throw new IllegalArgumentException("Settlement original amount overflow: " + amount);
        }

        byte[] amt = Convert.toAscii(amount, LENGTHS[FIELD_TRANSACTION_AMOUNT]);

        if (amount < 0L) {
            amt[0] = "D".getBytes()[0];
        } else {
            amt[0] = "C".getBytes()[0];
        }

        setDataField(FIELD_TRANSACTION_AMOUNT, amt);
    }

    // [C / D]{value}
    public Long getSettlementOriginalAmount() {
        // Reads field 4 as a sign letter followed by digits; after setTransactionAmount the first
        // byte is a digit, which is taken as positive.
        byte[] bytes = getDataField(FIELD_TRANSACTION_AMOUNT);

        if (bytes == null) {
            return null;
        }

        long amount = Long.parseLong(new String(bytes).substring(1));

        if ("D".equals(new String(new byte[] { bytes[0] }))) {
            amount = -amount;
        }

        return amount;
    }

    /**
     * Stores track2.getData() as the raw field 35 value, so it must already carry the 2 ASCII
     * length digits that PANVAR fields are read with. Null is ignored.
     */
    public void setTrack2(SvTrack2 track2) {
        if (track2 == null) {
            return;
        }

        byte[] temp = track2.getData();
        setDataField(FIELD_TRACK_2, temp);
    }

    /**
     * Wraps the field content, prefix removed, in a new SvTrack2; returns null when field 35 is
     * absent.
     */
    public SvTrack2 getTrack2() {
        byte[] data = getDataField(FIELD_TRACK_2);

        if (data == null) {
            return null;
        }

        SvTrack2 svTrack = new SvTrack2(data);

        return svTrack;
    }

    /**
     * The RRN must be exactly 12 characters and is stored as ASCII bytes; null is ignored.
     */
    public void setRetrievalReferenceNumber(String retrievalReferenceNumber) {
        if (retrievalReferenceNumber == null) {
            return;
        }

        if (retrievalReferenceNumber.length() != LENGTHS[FIELD_RRN]) {
            throw new IllegalArgumentException("The Retrieval Reference Number (" + retrievalReferenceNumber + ") must be " + LENGTHS[FIELD_RRN]
                    + " bytes long.");
        }

        try {
            byte[] b = retrievalReferenceNumber.getBytes("ASCII");
            setDataField(FIELD_RRN, b);
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Returns the 12 bytes as text in the default charset, or null when field 37 is absent.
     */
    public String getRetrievalReferenceNumber() {
        byte[] ascii = getDataField(FIELD_RRN);

        if (ascii == null) {
            return null;
        }

        return new String(ascii);
    }

    public void setRrn(String rrn) {
        setRetrievalReferenceNumber(rrn);
    }

    public String getRrn() {
        return getRetrievalReferenceNumber();
    }

    /**
     * The approval code must be exactly 6 characters; null is ignored.
     */
    public void setApprovalCode(String approvalCode) {
        if (approvalCode == null) {
            return;
        }

        if (approvalCode.length() != LENGTHS[FIELD_APPROVAL_CODE]) {
            throw new IllegalArgumentException("Approval code must be " + LENGTHS[FIELD_APPROVAL_CODE] + " characters long.");
        }

        try {
            byte[] b = approvalCode.getBytes("ASCII");
            setDataField(FIELD_APPROVAL_CODE, b);
        } catch (UnsupportedEncodingException e) {
        }
    }

    public String getApprovalCode() {
        byte[] bytes = getDataField(FIELD_APPROVAL_CODE);

        if (bytes == null) {
            return null;
        }

        return new String(bytes);
    }

    /**
     * Only the upper bound is checked, and the value is encoded to the 3 digits of field 39; for
     * example, RESPONSE_SUCCESS reads back through getResponseCode() as 0.
     */
    public void setResponseCode(int code) {
        if (code > 999) {
            throw new IllegalArgumentException("Response code must be less than 999.");
        }

        byte[] b = Convert.toAscii(code, LENGTHS[FIELD_RESPONSE_CODE]);
        setDataField(FIELD_RESPONSE_CODE, b);
    }

    public Integer getResponseCode() {
        byte[] ascii = getDataField(FIELD_RESPONSE_CODE);

        if (ascii == null) {
            return null;
        }

        return Integer.parseInt(new String(ascii));
    }

    /**
     * 
     * @param terminalId Length should be 8 chars
     */
    public void setTerminalId(String terminalId) {
        // Unlike most setters here, null is an error rather than ignored; the ID must be exactly 8
        // characters.
        if (terminalId == null) {
            throw new IllegalArgumentException("Terminal ID must not be null");
        }

        if (terminalId.length() != LENGTHS[FIELD_TERMINAL_ID]) {
            throw new IllegalArgumentException("Terminal ID (" + terminalId + ") must be " + LENGTHS[FIELD_TERMINAL_ID] + " bytes long.");
        }

        try {
            byte[] temp = terminalId.getBytes("ASCII");
            setDataField(FIELD_TERMINAL_ID, temp);
        } catch (UnsupportedEncodingException e) {
        }
    }

    public String getTerminalId() {
        byte[] bytes = getDataField(FIELD_TERMINAL_ID);

        if (bytes == null) {
            return null;
        }

        return new String(bytes);
    }

    /**
     * Accepts 1 to 15 characters; null throws.
     */
    public void setMerchantId(String merchantId) {
        if (merchantId == null) {
            throw new IllegalArgumentException("Merchant Identification must not be null");
        }

        if (merchantId.length() < 1 || merchantId.length() > LENGTHS[FIELD_MERCHANT_ID]) {
            throw new IllegalArgumentException("Merchant Identification (" + merchantId + ") must be " + LENGTHS[FIELD_MERCHANT_ID]
                    + " chacracters long. It has a length of " + merchantId.length());
        }

        try {
            // Space-padded to the fixed 15 bytes of field 42.
            byte[] temp = String.format("%-" + LENGTHS[FIELD_MERCHANT_ID] + "s", merchantId).getBytes("ASCII");
            setDataField(FIELD_MERCHANT_ID, temp);
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Returns all 15 bytes, padding spaces included; trim the result to get the ID that was set.
     */
    public String getMerchantId() {
        byte[] bytes = getDataField(FIELD_MERCHANT_ID);

        if (bytes == null) {
            return null;
        }

        return new String(bytes);
    }

    /**
     * Encodes the code to 3 digits for field 49; only the upper bound is checked.
     */
    public void setCurrencyCode(int code) {
        if (code > 999) {
            throw new IllegalArgumentException("Currency code (" + code + ") must be lesser than 999.");
        }

        byte[] temp = Convert.toAscii(code, 3);
        setDataField(FIELD_CURRENCY_CODE, temp);
    }

    public Integer getCurrencyCode() {
        byte[] ascii = getDataField(FIELD_CURRENCY_CODE);

        if (ascii == null) {
            return null;
        }

        return Integer.parseInt(new String(ascii));
    }

    /**
     * Field 64 must be exactly 8 bytes. As the highest bit, setDataField places it after every
     * other field.
     */
    public void setPrimaryMacData(byte[] mac) {
        if (mac.length != LENGTHS[FIELD_PRIMARY_MAC_DATA]) {
            throw new IllegalArgumentException("Primary MAC Data must be " + LENGTHS[FIELD_PRIMARY_MAC_DATA]
                    + " bytes length. Provided: " + mac.length);
        }

        setDataField(FIELD_PRIMARY_MAC_DATA, mac);
    }

    public byte[] getPrimaryMacData() {
        return getDataField(FIELD_PRIMARY_MAC_DATA);
    }

    /**
     * Returns everything after the header and drops the trailing 8 MAC bytes when field 64 is set,
     * since field 64 sits after every other field. Example: a 60-byte message with no TPDU and a
     * MAC gives 60 - 12 - 8 = 40 bytes, copied from offset 12.
     */
    public byte[] getPartForMac() {
        int length = msg.length - TPDU_LENGTH - MESSAGE_TYPE_LENGTH - BITMAP_LENGTH;
        if (getPrimaryMacData() != null) {
            length -= LENGTHS[FIELD_PRIMARY_MAC_DATA];
        }

        byte[] result = new byte[length];
        System.arraycopy(msg, TPDU_LENGTH + MESSAGE_TYPE_LENGTH + BITMAP_LENGTH, result, 0, result.length);

        return result;
    }

    /**
     * Converts the 16 bytes of field 53 with Convert.toLong, not the ASCII variant used by the
     * other getters; returns -1 when the field is absent.
     */
    public long getSecurityCtrlInfo() {
        long security = -1L;
        byte[] bcd = getDataField(FIELD_SECURITY_CONTROL_INFO);
        if (bcd != null) {
            security = Convert.toLong(bcd);
        }

        return security;
    }

    /**
     * The content of field 54, with its LLLVAR prefix already stripped, starts with a packed
     * length: the low nibble of byte 0 gives hundreds, and the two nibbles of byte 1 give tens and
     * ones. Example: 0x00 0x12 gives 12, and the next 12 bytes are parsed as the amount. Returns 0
     * when the field is missing or shorter than 2 bytes, or when the length is outside 1 to 12 or
     * longer than the data.
     */
    public long getAdditionalAmounts() {
        byte[] b = getDataField(FIELD_ADDITIONAL_AMOUNTS);

        if (b == null || b.length < 2) {
            return 0;
        }

        int length = (b[0] & 0x0F) * 100 + ((b[1] & 0xF0) >>> 4) * 10 + (b[1] & 0x0F);

        if (length > 12 || length < 1 || length > b.length - 2) {
            return 0;
        }

        String amtString = new String(b, 2, length);
        // Long.parseLong throws NumberFormatException if those bytes are not digits.
        return Long.parseLong(amtString);
    }

    /**
     * Returns content of field number N or null if it is not set
     * @param N number of ISO field
     * @return content of ISO field
     */
    public byte[] getFieldN(int N) {
        // An N outside 1 to 64 throws IllegalArgumentException from getDataField; an unset field
        // gives null.
        byte[] bytes = getDataField(N);
        byte[] data = null;
        if (bytes != null) {
            data = new byte[bytes.length];
            System.arraycopy(bytes, 0, data, 0, bytes.length);
        }
        return data;
    }

    /**
     * Sets field number N, prefixed with the ASCII length digits its LENGTHS entry asks for, as
     * count() reads them: 3 for LLLVAR, 2 for LLVAR and PANVAR, none for a fixed field
     * @param data content of ISO field
     * @param N number of ISO field
     */
    public void setFieldN(byte[] data, int N) {
        if (data == null) {
            throw new IllegalArgumentException("Setting null into ISO field is not allwed");
        }
        // Example: 10 data bytes for an LLLVAR field give a 13-byte value starting "010".
        int digits = LENGTHS[N] == LLLVAR ? 3 : LENGTHS[N] < 0 ? 2 : 0;
        // setDataField expects the prefix inside the value, so the data is placed after the prefix
        // width and the length digits are written in front of it.
        byte[] bytes = new byte[data.length + digits];
        System.arraycopy(data, 0, bytes, digits, data.length);
        System.arraycopy(Convert.toAscii(data.length, digits), 0, bytes, 0, digits);
        setDataField(N, bytes);
    }

    /**
     * Converts both strings with the default charset; a null argument throws NullPointerException
     * here, before the checks in the byte version.
     */
    public byte[] prepareSubfield63(String subfieldID, String data) {
        return prepareSubfield63(subfieldID.getBytes(), data.getBytes());
    }

    /**
     * Prepares F63 subfield exactly in format <len><IDE><Data>
     */
    public byte[] prepareSubfield63(byte[] subfieldID, byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("Setting null into subfields of ISO field 63 is not allwed");
        }
        if (subfieldID == null) {
            throw new IllegalArgumentException("Setting into null subfield is not allwed");
        }

        // [len][ID][data], len = TAG len + data len
        int len = data.length;
        // The result is two length bytes, two ID bytes and the data. Example: ID "AB" with 5 data
        // bytes gives 9 bytes, with the length part encoding 7. Only the first two ID bytes are
        // used, so a shorter ID throws ArrayIndexOutOfBoundsException.
        int fullLen = 2 + 2 + len;
        byte[] fld = new byte[fullLen];
       
        // The length comes from Convert.toBcd, unlike the ASCII prefixes used for whole fields.
        System.arraycopy(Convert.toBcd(len + 2, 2), 0, fld, 0, 2);
        System.arraycopy(subfieldID, 0, fld, 2, 2);
        System.arraycopy(data, 0, fld, 4, len);

        return fld;
    }

    /**
     * Converts the key with the default charset.
     */
    public byte[] appendF63(byte[] dst, String key, byte[] addition) {
        return appendF63(dst, key.getBytes(), addition);
    }

    /**
     * Converts both key and addition with the default charset.
     */
    public byte[] appendF63(byte[] dst, String key, String addition) {
        return appendF63(dst, key.getBytes(), addition.getBytes());
    }

    /**
     * Append data into ISO field 63 in the form <len(ID+data]><ID>data
     * @param dst dst data
     * @param key ID
     * @param addition data to append
     */
    public byte[] appendF63(byte[] dst, byte[] key, byte[] addition) {
        // An empty key is rejected here; prepareSubfield63 then needs at least 2 key bytes.
        if (key == null || key.length == 0) {
            throw new IllegalArgumentException("Setting data for empty key into F63 is not allwed");
        }

        if (addition == null) {
            throw new IllegalArgumentException("Adding null data into F63 is not allwed");
        }
        int lenAdd = addition.length + 4; // size of addition block
        int lenDst = 0;
        if (dst != null) {
            lenDst = dst.length; // current size of f63 data
        }

        // The result is always a new array: dst is never modified, and nothing here writes the
        // result into the message. Example: a 9-byte dst plus a 3-byte addition gives 9 + 3 + 4 =
        // 16 bytes.
        byte[] res = new byte[lenAdd + lenDst];
        if (dst != null && dst.length > 0) {
            // copy exisitng part
            System.arraycopy(dst, 0, res, 0, lenDst);
        }
        // copy data to the end of existing part of F63
        byte[] secPartPrepared = prepareSubfield63(key, addition);
        System.arraycopy(secPartPrepared, 0, res, lenDst, secPartPrepared.length);

        return res;
    }

    /**
     * Returns field 22 as text; these are the same bytes that getDataInputMode and
     * getCardholderAuthenticationMethod decode.
     */
    public String getPosEntryMode() {
        byte[] data = getDataField(22);
        if(data == null) {
            return null;
        }
        return new String(data);
    }
    
    /**
     * Sets the flag and the matching bitmap bit, using the same byte and position arithmetic as
     * bitIsSet; the switch yields the same masks as 0x80 >>> position. It never clears a bit and
     * does not run count().
     */
    private final void setBit(int bit) {
        bitflags[bit] = true;
        bit--;

        // which byte of the bitmap does this bit reside in?
        int byteNumber = (bit + BIT_OFFSET) / 8;

        // which position in the byte for this bit
        int position = bit % 8;

        // what's the value of the mask
        int mask = 0;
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

        // The OR keeps the other bits of that bitmap byte.
        msg[byteNumber] |= mask;
    }

    /**
     * Header offsets belong to each instance, so BindData changes TPDU_LENGTH and every offset
     * below for this message only. With no TPDU the header is 0 + 4 + 8 = 12 bytes; with one it is 5 +
     * 4 + 8 = 17.
     */
    private int TPDU_LENGTH = 0;
    
    /**
     * These initialisers run with TPDU_LENGTH 0, so they start at the no-TPDU layout (type at 0,
     * bitmap at 4, data at 12, BIT_OFFSET 32) until rebuildHeader changes them.
     */
    private int MESSAGE_TYPE_OFFSET = TPDU_LENGTH;
    /**
     * Static and not final, so a change here would alter the layout of every instance.
     */
    private static int MESSAGE_TYPE_LENGTH = 4;

    private int BITMAP_OFFSET = TPDU_LENGTH + MESSAGE_TYPE_LENGTH;
    private static int BITMAP_LENGTH = 8;

    private int DATA_OFFSET = TPDU_LENGTH + MESSAGE_TYPE_LENGTH + BITMAP_LENGTH;

    /**
     * The bit number of the first bitmap bit, counted from the start of the buffer; bitIsSet and
     * setBit use it to turn field numbers into bitmap bytes.
     */
    private int BIT_OFFSET = (TPDU_LENGTH + MESSAGE_TYPE_LENGTH) * 8;

    /**
     * Fixed TPDU layout: id at 0, destination at 1-2, source at 3-4.
     */
    private static final int TPDU_ID_INDEX = 0;
    private static final int TPDU_DEST_INDEX_0 = 1;
    private static final int TPDU_DEST_INDEX_1 = 2;
    private static final int TPDU_SRC_INDEX_0 = 3;
    private static final int TPDU_SRC_INDEX_1 = 4;

    /**
     * Field numbers equal bit positions and index bitflags, offsets and LENGTHS directly.
     */
    public static final int FIELD_PAN = 2;
    public static final int FIELD_PROCESSING_CODE = 3;
    public static final int FIELD_TRANSACTION_AMOUNT = 4;
    public static final int FIELD_SETTLEMENT_AMOUNT = 5;
    public static final int FIELD_TRANSMISSION_DATE_TIME = 7;
    public static final int FIELD_STAN = 11;
    public static final int FIELD_TRANSACTION_DATE_TIME = 12;
    public static final int FIELD_EXPIRATION_DATE = 14;
    public static final int FIELD_SETTLEMENT_DATE = 15;
    public static final int FIELD_POS_DATA_CODE = 22;
    public static final int FIELD_FUNCTION_CODE = 24;
    public static final int FIELD_POS_CONDITION_CODE = 25;
    /**
     * Same number as FIELD_TRANSACTION_AMOUNT; both name field 4.
     */
    public static final int FIELD_SETTLEMENT_ORIGINAL_AMOUNT = 4;
    public static final int FIELD_TRACK_2 = 35;
    public static final int FIELD_RRN = 37;
    public static final int FIELD_APPROVAL_CODE = 38;
    public static final int FIELD_RESPONSE_CODE = 39;
    public static final int FIELD_TERMINAL_ID = 41;
    public static final int FIELD_MERCHANT_ID = 42;
    public static final int FIELD_ADDITIONAL_RESPONSE_DATA = 44;
    public static final int FIELD_AMOUNT_FEES = 46;
    public static final int FIELD_ADDITIONAL_DATA = 48;
    public static final int FIELD_CURRENCY_CODE = 49;
    public static final int FIELD_PERSONAL_IDENTIFICATION_DATA = 52;
    public static final int FIELD_SECURITY_CONTROL_INFO = 53;
    public static final int FIELD_ADDITIONAL_AMOUNTS = 54;
    public static final int FIELD_EMV_DATA = 55;
    public static final int FIELD_CUSTOMER_DEFINED_RESPONSE = 62;
    public static final int FIELD_PRIMARY_MAC_DATA = 64;

    /**
     * Negative LENGTHS markers: LLVAR and PANVAR mean a 2-digit ASCII length prefix and LLLVAR a
     * 3-digit one. INVALID (0) marks a field with no layout, which count() rejects.
     */
    protected static final int LLVAR = -2;
    protected static final int LLLVAR = -3;
    protected static final int PANVAR = -4;
    protected static final int INVALID = 0;

    /**
     * Several names share one value; for example TYPE_CASH, TYPE_REFUND, TYPE_PURCHASE and
     * TYPE_VOID are all 200, so getMessageType() alone cannot tell them apart.
     */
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

    public static final int TYPE_PURCHASE = 200;
    public static final int TYPE_SALE_RESPONSE = 210;

    public static final int TYPE_SALE_COMPLETION = 220;
    public static final int TYPE_SALE_COMPLETION_RESPONSE = 230;

    public static final int TYPE_SETTLEMENT = 520;
    public static final int TYPE_SETTLEMENT_RESPONSE = 530;
    public static final int TYPE_SETTLEMENT_TRAILER = 520;
    public static final int TYPE_SETTLEMENT_TRAILER_RESPONSE = 530;

    public static final int TYPE_SIGNATURE_DATA = 320;
    public static final int TYPE_SIGNATURE_DATA_RESPONSE = 330;

    public static final int TYPE_INITIALIZATION = 800;
    public static final int TYPE_INITIALIZATION_RESPONSE = 810;

    public static final int TYPE_LOGON = 800;
    public static final int TYPE_LOGON_RESPONSE = 810;

    public static final int TYPE_STATISTICS = 800;
    public static final int TYPE_STATISTICS_RESPONSE = 810;

    public static final int TYPE_TEST = 800;
    public static final int TYPE_TEST_RESPONSE = 810;

    public static final int TYPE_VOID = 200;
    public static final int TYPE_VOID_RESPONSE = 210;

    /**
     * Transaction-type values for the first two digits of field 3.
     */
    public static final int PROC_CODE_SALE = 0;
    public static final int PROC_CODE_CASH = 1;
    public static final int PROC_CODE_SALE_CASH = 9;
    public static final int PROC_CODE_LOYALTY_SALE = 17;
    public static final int PROC_CODE_P2P_DEBIT = 18;
    public static final int PROC_CODE_REFUND = 20;
    public static final int PROC_CODE_CASH_DEPOSIT = 21;
    public static final int PROC_CODE_BALANCE_INQUIRY = 31;
    public static final int PROC_CODE_USER_DEFINED_1 = 90;
    public static final int PROC_CODE_SETTLEMENT_TRAILER = 91;
    public static final int PROC_CODE_PRE_AUTHORIZATION = 93;
    public static final int PROC_CODE_PRE_AUTHORIZATION_COMPLETION = 94;
    public static final int PROC_CODE_OFF_LINE_DECLINED_TRANSACTION = 95;
    public static final int PROC_CODE_ISSUER_AUTHENTICATION_FAILURE = 96;
    public static final int PROC_CODE_USER_DEFINED_2 = 99;

    /**
     * Account-type values for the middle and last digit pairs of field 3.
     */
    public static final int ACCOUNT_DEFAULT = 0;
    public static final int ACCOUNT_SAVINGS = 10;
    public static final int ACCOUNT_CHECKING = 20;
    public static final int ACCOUNT_CREDIT = 30;
    public static final int ACCOUNT_LOYALTY = 60;

    /**
     * Values for setFunctionCode, stored in field 24.
     */
    public static final int FUNCTION_CODE_ORIGINAL_AUTHORIZATION = 100;
    public static final int FUNCTION_CODE_ORIGINAL_FINANCIAL = 200;
    public static final int FUNCTION_CODE_TRANSACTION_DID_NOT_APPROVED = 400;
    public static final int FUNCTION_CODE_RECONCILIATION_TOTALS_REQUEST = 504;
    public static final int FUNCTION_CODE_SIGN_ON = 801;
    public static final int FUNCTION_CODE_SIGN_OFF = 802;
    public static final int FUNCTION_CODE_KEY_CHANGE = 811;
    public static final int FUNCTION_CODE_MAC_KEY_CHANGE = 815;
    public static final int FUNCTION_CODE_CUTOVER = 821;
    public static final int FUNCTION_CODE_ECHO_TEST = 831;

    /**
     * Values for field 39, as returned by getResponseCode().
     */
    public static final int RESPONSE_SUCCESS = 0;
    public static final int RESPONSE_APPROVE_WITH_ID = 1;
    public static final int RESPONSE_PARTIAL_DISPENSE_PERFORMED = 2;
    public static final int RESPONSE_SUCCESSFUL_TRANSACTION = 3;
    public static final int RESPONSE_SYSTEM_ERROR = 5;
    public static final int RESPONSE_SUCCESS_NEGATIVE_BALANCE = 20;
    public static final int RESPONSE_RECONCILE_ERROR = 95;
    public static final int RESPONSE_DO_NOT_HONOR = 100;
    public static final int RESPONSE_EXPIRED_CARD = 101;
    public static final int RESPONSE_CALL_ISSUER = 103;
    public static final int RESPONSE_RESTRICTED_CARD = 104;
    public static final int RESPONSE_CALL_SECURITY = 105;
    public static final int RESPONSE_EXCESSIVE_PIN_FAILURES = 106;
    public static final int RESPONSE_CALL_ISSUER_2 = 107;
    public static final int RESPONSE_INVALID_MERCHANT_ID = 109;
    public static final int RESPONSE_CANNOT_PROCESS_AMOUNT = 110;
    public static final int RESPONSE_INVALID_ACCOUNT = 111;
    public static final int RESPONSE_INSUFFICIENT_FUNDS = 116;
    public static final int RESPONSE_INCORRECT_PIN = 117;
    public static final int RESPONSE_FORCED_POST = 118;
    public static final int RESPONSE_NOT_PERMITTED_BY_LAW = 119;
    public static final int RESPONSE_NOT_PERMITTED = 120;
    public static final int RESPONSE_WITHDRAWAL_LIMIT_EXCEEDED = 121;
    public static final int RESPONSE_TOTAL_TRANSACTION_LIMIT_REACHED = 123;
    public static final int RESPONSE_BAD_CARD = 125;
    public static final int RESPONSE_PIN_PROCESSING_ERROR = 126;
    public static final int RESPONSE_PIN_PROCESSING_ERROR_2 = 127;
    public static final int RESPONSE_PIN_PROCESSING_ERROR_3 = 128;
    public static final int RESPONSE_INVALID_CARD = 200;
    public static final int RESPONSE_EXPIRED_CARD_2 = 201;
    public static final int RESPONSE_INVALID_CARD_2 = 202;
    public static final int RESPONSE_CALL_SECURITY_2 = 205;
    public static final int RESPONSE_INVALID_PIN = 206;
    public static final int RESPONSE_LOST_CARD = 208;
    public static final int RESPONSE_STOLEN_CARD = 209;
    public static final int RESPONSE_INVALID_TRANSACTION = 902;
    public static final int RESPONSE_TRANSACTION_NEEDS_TO_BE_ENTERED_AGAIN = 903;
    public static final int RESPONSE_MESSAGE_NOT_WITHIN_STANDARDS = 904;
    public static final int RESPONSE_ISSUING_INSTITUTION_IS_UNKNOWN = 905;
    public static final int RESPONSE_ISSUER_INOPERATIVE = 907;
    public static final int RESPONSE_ISSUING_INSTITUTION_IS_UNKNOWN_2 = 908;
    public static final int RESPONSE_SYSTEM_MALFUNCTION = 909;
    public static final int RESPONSE_ISSUER_INOPERATIVE_2 = 910;
    public static final int RESPONSE_NO_KNOWLEDGE = 911;
    public static final int RESPONSE_RESPONSE_TIMEOUT = 912;
    public static final int RESPONSE_DUPLICATE_TRANSACTION = 913;
    public static final int RESPONSE_COULD_NOT_FIND_ORIGINAL_TRANSACTION = 914;
    public static final int RESPONSE_REVERSED_AMOUNT_GREATER_THAN_ORIGINAL = 915;
    public static final int RESPONSE_PIN_PROCESSING_ERROR_4 = 920;
    public static final int RESPONSE_REQUEST_IN_PROGRESS = 923;
    public static final int RESPONSE_PICK_UP_CARD_SPECIAL_CONDITION = 940;

    /**
     * Values for setPosConditionCode, stored in field 25.
     */
    public static final int POS_CONDITION_ATTENDANT = 0;
    public static final int POS_CONDITION_UNATTENDANT = 2;

    /**
     * Indexed by field number, so index 0 is unused. bitflags mirrors the bitmap, and offsets
     * holds each present field's start (length prefix included) or -1.
     */
    private boolean[] bitflags = new boolean[65];
    private int[] offsets = new int[65];
    /**
     * The whole message buffer; it is replaced by a new array whenever a field is inserted or
     * changes size.
     */
    private byte[] msg;

    /**
     * Shared by all instances: a positive entry is a fixed byte length, a negative one a prefix
     * marker and 0 an unsupported field. Bit 1 is listed as a 1-byte field, so when it is set,
     * count() steps over one byte instead of reading a second bitmap.
     */
    protected static int[] LENGTHS = { 0, // bit 0
            1, // bit 1 Indicates that secondary bitmap is present
            LLVAR, // bit 2 Primary account number (PAN)
            6, // bit 3 Processing code
            12, // bit 4 Amount, transaction
            13, // bit 5 Amount, settlement
            0, // bit 6
            10, // bit 7 Transmission date & time
            0, // bit 8
            0, // bit 9
            0, // bit 10
            6, // bit 11 System trace audit number (STAN)
            12, // bit 12 Time, local transaction
            0, // bit 13
            6, // bit 14 Date,Expiration
            6, // bit 15 Date,settlement
            0, // bit 16
            0, // bit 17
            0, // bit 18
            0, // bit 19
            0, // bit 20
            0, // bit 21
            3, // bit 22 Point of service entry mode
            0, // bit 23 Card sequence number - length is set to 2 in count()
            3, // bit 24 Function code
            2, // bit 25 POS condition code
            0, // bit 26
            0, // bit 27
            0, // bit 28
            0, // bit 29
            13, // bit 30
            0, // bit 31
            0, // bit 32
            0, // bit 33
            0, // bit 34
            PANVAR, // bit 35 Track 2 data
            0, // bit 36
            12, // bit 37 retrieval reference number
            6, // bit 38 authorization code
            3, // bit 39 response code
            0, // bit 40
            8, // bit 41 Terminal Id
            15, // bit 42 Merchant Id
            0, // bit 43
            LLVAR, // bit 44 Additional response data
            0, // bit 45
            LLLVAR, // bit 46 amount, fee
            0, // bit 47
            LLLVAR, // bit 48 Customer data fields
            3, // bit 49 ISO 4217 Currency code
            0, // bit 50
            0, // bit 51
            8, // bit 52 Personal identification data
            16, // bit 53 Security control information
            LLLVAR, // bit 54 Additional amounts
            LLLVAR, // bit 55 ICC related data
            0, // bit 56
            0, // bit 57
            0, // bit 58
            0, // bit 59
            0, // bit 60
            0, // bit 61
            LLLVAR, // bit 62 Customer defined response
            0, // bit 63
            8 // bit 64 Primary MAC data
    };

    /**
     * Returns a fixed label that does not depend on the message content.
     */
    public String getShortName() {
        return "ISO Message";
    }
}
