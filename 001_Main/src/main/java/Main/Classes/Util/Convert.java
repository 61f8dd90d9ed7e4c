package Main.Classes.Util;

/**
 * BCD / ASCII / hex conversions and the 2-byte TCP length prefix.
 */
public class Convert {

    /** Right-justified packed BCD of len bytes. */
    public static byte[] toBcd(long v, int len) {
        byte[] bcd = new byte[len];
        for (int i = len - 1; i >= 0; i--) {
            int lo = (int) (v % 10);
            v /= 10;
            int hi = (int) (v % 10);
            v /= 10;
            bcd[i] = (byte) ((hi << 4) | lo);
        }
        return bcd;
    }

    /** Packed BCD in as few bytes as the value needs (at least one). */
    public static byte[] toBcd(int v) {
        int digits = Long.toString(v).length();
        return toBcd(v, (digits + 1) / 2);
    }

    /** ASCII digits to packed BCD: ceil(n/2) bytes, a leading 0 nibble when n is odd. */
    public static byte[] toBcd(byte[] ascii) {
        return toBcd(ascii, (ascii.length + 1) / 2);
    }

    /** ASCII digits to right-justified packed BCD of len bytes. */
    public static byte[] toBcd(byte[] ascii, int len) {
        byte[] bcd = new byte[len];
        int n = len * 2 - 1;
        for (int i = ascii.length - 1; i >= 0 && n >= 0; i--, n--) {
            int d = (ascii[i] - '0') & 0x0F;
            bcd[n / 2] |= (byte) ((n % 2 == 0) ? d << 4 : d);
        }
        return bcd;
    }

    /** ASCII digits to left-justified packed BCD, an odd count padded with nibble F. */
    public static byte[] toBcdLj(byte[] ascii) {
        byte[] bcd = new byte[(ascii.length + 1) / 2];
        for (int i = 0; i < bcd.length * 2; i++) {
            int d = i < ascii.length ? (ascii[i] - '0') & 0x0F : 0x0F;
            bcd[i / 2] |= (byte) ((i % 2 == 0) ? d << 4 : d);
        }
        return bcd;
    }

    /** Inverse of toBcdLj: digits up to the first F nibble. */
    public static byte[] toAsciiLj(byte[] bcd) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bcd.length * 2; i++) {
            int d = nibble(bcd, i);
            if (d == 0x0F)
                break;
            sb.append((char) ('0' + d));
        }
        return sb.toString().getBytes();
    }

    /** Every nibble as a character. */
    public static byte[] toAsciiAll(byte[] bcd) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bcd.length * 2; i++)
            sb.append(Character.toUpperCase(Character.forDigit(nibble(bcd, i), 16)));
        return sb.toString().getBytes();
    }

    /** Every nibble as a character, as toAsciiAll. */
    public static byte[] toPaddedAscii(byte[] bcd) {
        return toAsciiAll(bcd);
    }

    /** Track text: separator nibble D as '=', pad nibbles F left out. */
    public static byte[] toAsciiAll4F(byte[] bcd) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bcd.length * 2; i++) {
            int d = nibble(bcd, i);
            if (d == 0x0F)
                continue;
            sb.append(d == 0x0D ? '=' : Character.toUpperCase(Character.forDigit(d, 16)));
        }
        return sb.toString().getBytes();
    }

    public static long toLong(byte[] bcd) {
        long v = 0;
        for (int i = 0; i < bcd.length * 2; i++)
            v = v * 10 + nibble(bcd, i);
        return v;
    }

    public static int toInt(byte[] bcd) {
        return (int) toLong(bcd);
    }

    /** ASCII digits to a number; -1 when null, empty or not all digits. */
    public static long toLongA(byte[] ascii) {
        if (ascii == null)
            return -1;
        return toLongA(ascii, 0, ascii.length);
    }

    public static int toIntA(byte[] ascii) {
        return (int) toLongA(ascii);
    }

    public static int toIntA(byte[] ascii, int off, int len) {
        return (int) toLongA(ascii, off, len);
    }

    private static long toLongA(byte[] ascii, int off, int len) {
        if (len <= 0)
            return -1;
        long v = 0;
        for (int i = off; i < off + len; i++) {
            if (ascii[i] < '0' || ascii[i] > '9')
                return -1;
            v = v * 10 + (ascii[i] - '0');
        }
        return v;
    }

    /** Zero-padded ASCII digits, len characters. */
    public static byte[] toAscii(long v, int len) {
        String s = Long.toString(v);
        while (s.length() < len)
            s = "0" + s;
        return s.substring(s.length() - len).getBytes();
    }

    public static byte[] toAscii(long v) {
        return Long.toString(v).getBytes();
    }

    /** Hex dump, 16 bytes a line; with ascii the printable characters follow each line. */
    public static String toHexString(byte[] b, boolean ascii) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i += 16) {
            StringBuilder chars = new StringBuilder();
            for (int j = i; j < i + 16 && j < b.length; j++) {
                sb.append(String.format("%02X ", b[j]));
                chars.append(b[j] >= 0x20 && b[j] < 0x7F ? (char) b[j] : '.');
            }
            if (ascii)
                sb.append(' ').append(chars);
            sb.append('\n');
        }
        return sb.toString();
    }

    /** Hex text (white space ignored) to bytes. */
    public static byte[] toByteArray(String hex) {
        String s = hex.replaceAll("\\s", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        return b;
    }

    /** 2-byte big-endian length prefix. */
    public static byte[] makeTCPmsgLen(int len) {
        return new byte[] { (byte) (len >> 8), (byte) len };
    }

    public static void makeTCPmsgLen(byte[] buf, short len) {
        buf[0] = (byte) (len >> 8);
        buf[1] = (byte) len;
    }

    public static int getTCPmsgLen(byte[] buf) {
        return ((buf[0] & 0xFF) << 8) | (buf[1] & 0xFF);
    }

    private static int nibble(byte[] b, int i) {
        return (i % 2 == 0) ? (b[i / 2] >> 4) & 0x0F : b[i / 2] & 0x0F;
    }
}
