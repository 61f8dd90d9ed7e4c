/*
 * Parses and builds a Track 2 record: a two-byte ASCII length prefix, then PAN, '=',
 * four-character expiry, a one-digit interchange designator, a two-digit service code and
 * discretionary data. The byte and String constructors go through setData and parse. The field
 * constructors go through the validating setters. getData rebuilds bytes with buildByteArray
 * instead of returning the stored input. The setters and toString use -1 or null to mean an absent
 * field. parse assigns fields directly without those checks, so on a fresh object any field it
 * does not reach stays 0 or null.
 */
package Protocols.smartvista;

import Main.Classes.Util.Convert;

import Protocols.BasementISO.ISOFormatException;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class SvTrack2 {
    private String pan;

    private int countryCode;

    private String expDate;

    private int interchangeDesignator;

    private int serviceCode;

    private byte[] discretionaryData;

    /**
     * The six-argument constructor sets this to twice the array length, while parse sets it to the
     * byte count; buildByteArray ignores it and writes the whole array.
     */
    private int discretionaryDataLength;

    /**
     * Raw bytes last passed to parse, prefix included; only toString reads them, for the length
     * line and the hex dump.
     */
    private byte[] data;

    private static final String separator = "";

    /**
     * Besides -1, these six values are the only ones setInterchangeDesignator accepts.
     */
    public static final byte INTERCHANGE_DESIGNATOR_INTERNATIONAL           = 1;
    public static final byte INTERCHANGE_DESIGNATOR_INTERNATIONAL_USE_IC    = 2;
    public static final byte INTERCHANGE_DESIGNATOR_ISSUE_COUNTRY           = 5;
    public static final byte INTERCHANGE_DESIGNATOR_ISSUE_COUNTRY_USE_IC    = 6;
    public static final byte INTERCHANGE_DESIGNATOR_NONE                    = 7;
    public static final byte INTERCHANGE_DESIGNATOR_SYSTEM_TEST             = 9;

    /**
     * setServiceCode accepts any value from 0 to 99, not only these named codes.
     */
    public static final byte SERVICE_CODE_NO_RESTRICTIONS                           =  0;
    public static final byte SERVICE_CODE_NO_ATM_SERVICE                            =  1;
    public static final byte SERVICE_CODE_ATM_SERVICE_ONLY                          =  2;
    public static final byte SERVICE_CODE_NO_CASH_ADVANCE                           =  3;
    public static final byte SERVICE_CODE_NO_CASH_ADVANCE_OR_ATM_SERVICE            = 11;
    public static final byte SERVICE_CODE_POSITIVE_AUTHORIZATION                    = 20;
    public static final byte SERVICE_CODE_IC_PRESENT_NO_RESTRICTIONS                = 41;
    public static final byte SERVICE_CODE_IC_PRESENT_ATM_SERVICE_ONLY               = 43;


    public SvTrack2(byte[] data) throws ISOFormatException { setData(data); }

    public SvTrack2(String sData) throws ISOFormatException { setData(sData.getBytes()); }

    public SvTrack2(String pan, String expDate,
                    int interchangeDesignator, int serviceCode,
                    byte[] discretionaryData) throws ISOFormatException {
    // Passes -1 as the country code, so the record starts with no country code.
    this(pan, -1, expDate, interchangeDesignator, serviceCode, discretionaryData);
    }

    /**
     * Runs every setter in turn; an over-long PAN throws ISOFormatException, other bad values
     * throw IllegalArgumentException. For discretionary data, 3 bytes give length 6 and null gives
     * 0, which satisfies the pairing rule in setDiscretionaryData.
     */
    public SvTrack2(String pan, int countryCode, String expDate,
                    int interchangeDesignator, int serviceCode,
                    byte[] discretionaryData) throws ISOFormatException {
    setPan(pan);
    setCountryCode(countryCode);
    setExpirationDate(expDate);
    setInterchangeDesignator(interchangeDesignator);
    setServiceCode(serviceCode);
    setDiscretionaryData(discretionaryData, discretionaryData == null ? 0 : discretionaryData.length * 2);
    }

    public int getCountryCode() { return countryCode; }

    public void removeCountryCode() { setCountryCode(-1); }

    /**
     * -1 means no country code; otherwise the value must be 0..999, so 1000 is rejected.
     * buildByteArray never writes this field.
     */
    public void setCountryCode(int code) {
        if ((code != -1) && ((code < 0) || (code > 999))) throw new IllegalArgumentException("Track2.setCountryCode(): invalid country code (" + code + ").");
        countryCode = code;
    }

    public byte[] getData() { return buildByteArray(); }

    public byte[] getDiscretionaryData() { return discretionaryData; }

    public void removeDiscretionaryData() { setDiscretionaryData(null, 0); }

    /**
     * Data and length must be both null/0 or both set; a non-null array with length 0, or null
     * with a length, is rejected.
     */
    public void setDiscretionaryData(byte[] data, int length) {
        if ((data == null) && (length != 0))
            throw new IllegalArgumentException("Track2.setDiscretionaryData(): illegal null data and length combination.");
        if ((data != null) && (length == 0))
            throw new IllegalArgumentException("Track2.setDiscretionaryData(): illegal data and zero length combination.");
        discretionaryData = data;
        discretionaryDataLength = length;
    }

    public String getExpirationDate() { return expDate; }

    public void removeExpirationDate() { setExpirationDate(null); }

    /**
     * null clears the date; otherwise it must be exactly four characters, such as "2512".
     * buildByteArray also runs it through Long.parseLong, so it must be digits to serialize.
     */
    public void setExpirationDate(String date) {
        if ((date != null) && (date.length() != 4)) throw new IllegalArgumentException("Track2.setExpirationDate(): invalid expiration date (" + date + ").");
        expDate = date;
    }

    public int getInterchangeDesignator() { return interchangeDesignator; }

    public void removeInterchangeDesignator() { setInterchangeDesignator(-1); }

    public void setInterchangeDesignator(int id) {
        if ((id != -1) && (id != INTERCHANGE_DESIGNATOR_INTERNATIONAL)
           && (id != INTERCHANGE_DESIGNATOR_INTERNATIONAL_USE_IC)
           && (id != INTERCHANGE_DESIGNATOR_ISSUE_COUNTRY)
           && (id != INTERCHANGE_DESIGNATOR_ISSUE_COUNTRY_USE_IC)
           && (id != INTERCHANGE_DESIGNATOR_NONE)
           && (id != INTERCHANGE_DESIGNATOR_SYSTEM_TEST)) {
            throw new IllegalArgumentException("Track2.setInterchangeDesignator(): invalid interchange designator (" + id + ").");
        }
        interchangeDesignator = id;
    }

    public String getPan() { return pan; }

    /**
     * Private, so only the field constructors reach this length check; parse assigns pan directly.
     */
    private void setPan(String pan) {
        if ((pan != null) && (pan.length() > 19)) {
            throw new ISOFormatException("Track2.setPan(): PAN too long (" + pan.length() + "): >>" + pan + "<<");
        }
        this.pan = pan;
    }

    public int getServiceCode() { return serviceCode; }

    public void removeServiceCode() { setServiceCode(-1); }

    /**
     * Serialized as two ASCII digits by buildByteArray, which is why the range stops at 99.
     */
    public void setServiceCode(int code) {
        if ((code != -1)
           && ((code < 0) || (code > 99))) throw new IllegalArgumentException("Track2.setServiceCode(): invalid service code (" + code + ").");
        serviceCode = code;
    }

    public void setData(byte[] data) throws ISOFormatException { parse(data); }


    /**
     * The first two bytes are read as an ASCII number and stripped only when they equal the
     * remaining byte count. For example, a prefix of "24" followed by 24 bytes is stripped;
     * otherwise the whole array, prefix included, is parsed. Input shorter than two bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    private void parse(byte[] data) throws ISOFormatException {

        this.data = data;
        byte[] bLen = null;
        bLen = new byte[]{data[0], data[1]};

        int  length = (int) Convert.toLongA(bLen);
        if (length != data.length - 2) { // This fields hold invalid values
            length = data.length - 2;
        } else { // This fields holds valid values - Cut them off!
            data = Arrays.copyOfRange(data, 2, length + 2);
        }

        String sData = new String(data);
        // Anything after a second '=' is dropped. split also discards trailing empty strings, so
        // "1234=" yields one part and returns with only the PAN set.
        String[] parts = sData.split("=");

        pan             = parts[0];

        // Each early return leaves every later field unchanged.
        if(parts.length == 1) {
            return;
        }

        String fields   = parts[1];
        if(fields.length() < 4) {
            return;
        }

        // For fields "2512101123": expDate "2512", designator 1, service code "01" becomes 1,
        // discretionary data "123".
        expDate = fields.substring(0, 4);


        if(fields.length() < 5) {
            return;
        }
        // Character.digit returns -1 for a non-digit, which the rest of the class treats as no
        // designator.
        interchangeDesignator = Character.digit(fields.charAt(4), 10);


        if(fields.length() < 7) {
            return;
        }
        // Integer.parseInt throws NumberFormatException if these two characters are not digits.
        serviceCode  = Integer.parseInt(fields.substring(5, 7));

        if(fields.length() < 8) {
            return;
        }


        // This bypasses setDiscretionaryData. It starts right after the 2-digit service code.
        discretionaryData = fields.substring(7).getBytes();
        discretionaryDataLength = discretionaryData.length;
    }


    /**
     * Writes a two-byte placeholder, then the PAN, '=', expiry, designator, service code and any
     * discretionary bytes. It then overwrites the placeholder with the body length. For a 16-digit
     * PAN with no discretionary data: len = 2+16+1+4+1+2 = 26, so the prefix becomes "24", the
     * form parse strips. A null PAN or expiry makes Long.parseLong throw NumberFormatException.
     */
    private byte[] buildByteArray() throws ISOFormatException {

        byte[] pan                  = Convert.toAscii(Long.parseLong(getPan()));
        byte[] expDate              = Convert.toAscii(Long.parseLong(getExpirationDate()), 4);
        byte[] interchangeDesignator= Convert.toAscii(getInterchangeDesignator(), 1);
        byte[] serviceCode          = Convert.toAscii(getServiceCode(), 2);
        // The 100-byte buffer caps the record; putting more throws BufferOverflowException.
        ByteBuffer bb               = ByteBuffer.allocate(100);

        int len = 0;

        bb.put(new byte[2]); len += 2; // Placeholder

        bb.put(pan);                   len += pan.length;
        bb.put("=".getBytes());        len += 1;
        bb.put(expDate);               len += 4;
        bb.put(interchangeDesignator); len += 1;
        bb.put(serviceCode);           len += 2;

        if(getDiscretionaryData() != null) {
            bb.put(getDiscretionaryData());
            len += getDiscretionaryData().length;
        }

        byte[] temp = Arrays.copyOfRange(bb.array(), 0, len);
        // The prefix excludes its own two bytes, matching the length check in parse.
        System.arraycopy(Convert.toAscii((len-2), 2), 0, temp, 0, 2);

        return  temp;
    }


    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();


        if (data != null) {
            buffer.append("   length................: " + trackLength(data) + " bytes\n");
        }
        buffer.append("   pan...................: " + pan + "\n");
        buffer.append("   separator.............: " + "\n");
        if (countryCode == -1) {
            buffer.append("   countryCode...........: none" + "\n");
        } else {
            buffer.append("   countryCode...........: " + countryCode + "\n");
        }
        if (expDate == null) {
            buffer.append("   expiration date.......: none" + "\n");
        } else {
            buffer.append("   expiration date.......: " + expDate + "\n");
        }
        if (interchangeDesignator == -1) {
            buffer.append("   interchange designator: none" + "\n");
        } else {
            buffer.append("   interchange designator: " + interchangeDesignator + "\n");
        }
        if (serviceCode == -1) {
            buffer.append("   service code..........: none" + "\n");
        } else {
            buffer.append("   service code..........: " + serviceCode + "\n");
        }
        if (discretionaryData == null) {
            buffer.append("   discretionary data....: none" + "\n");
        } else {
            buffer.append("   discretionary data....: ");
            for (int i = 0; i < discretionaryData.length; i++) {
                // A negative byte gives eight hex characters, such as -128 giving "ffffff80", so
                // substring(6, 8) keeps "80". A value of 10 gives "a", padded to "0a".
                String hex = Integer.toHexString(discretionaryData[i]);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                } else if (hex.length() > 2) {
                    hex = new String(hex.substring(6, 8));
                }
                buffer.append(hex);
                buffer.append(" ");
            }
            buffer.append("\n");
        }
        if (data != null) {
            buffer.append("hex dump:\n" + Convert.toHexString(data, false));
        }

        return buffer.toString();
    }

    /**
     * A 26-byte array whose prefix reads "24" reports 24; any other array reports its full length.
     */
    private static int trackLength(byte[] raw) {
        // The two-byte ASCII prefix counts only when it equals the remaining byte count, as in parse.
        if ((int) Convert.toLongA(new byte[]{raw[0], raw[1]}) == raw.length - 2) {
            return raw.length - 2;
        }
        return raw.length;
    }

}
