/*
 * Converts between a packed-nibble track-2 record and its separate fields: PAN, an optional
 * three-digit country code, expiration date, interchange designator, service code and
 * discretionary data. The byte-array constructor and setData store the raw bytes, and parse walks
 * them nibble by nibble to fill the fields. The field constructors and setters check values, with
 * -1 or null marking a field as absent. getData runs buildByteArray, which encodes the current
 * fields into a fresh array on each call and replaces data, while origData keeps the array last
 * given to setData. toString and getTrack2String render the fields as text.
 */
package Protocols.BasementISO;

import Main.Classes.Util.Convert;

public class Track2 {

    private String        pan;
    /**
     * Three-digit country code taken from the end of the PAN digits when they begin with 59, or -1
     * when absent.
     */
    private int           countryCode;
    private String        expDate;
    /**
     * -1 when absent; otherwise one of the four values setInterchangeDesignator accepts.
     */
    private int           interchangeDesignator;
    /**
     * Two decimal digits (0 to 99), or -1 when absent.
     */
    private int           serviceCode;
    private byte[]        discretionaryData;
    /**
     * parse sets this to twice the array length, and setDiscretionaryData stores the caller's
     * value as given; buildByteArray never reads it.
     */
    private int           discretionaryDataLength;
    /**
     * Holds the array given to setData, then a newly built array after each getData call.
     */
    private byte[]        data;
    /**
     * getData never replaces this, so parseAllTrack2 always works on the bytes last passed to
     * setData.
     */
    private byte[]        origData;

    /**
     * Nibble value that ends the PAN and stands in for any absent field; leftJustify turns the
     * one-byte array holding it into 0xDF before it is appended.
     */
    private final static byte separator = (byte) 13;
    /**
     * Filler nibble value, checked in the low half of the last byte when an odd-length record has
     * no discretionary data.
     */
    private final static byte terminator = (byte) 15;
    /**
     * Passed as the second argument of every ISOFormatException thrown here.
     */
    private final static int STANDARD_NUMBER = 7813;

    /**
     * With a country code, the PAN separator must appear within data bytes 1 to 12.
     */
    private final static int MAX_PAN_LENGTH_WITH_CC_IN_BYTES = 12;
    /**
     * Same value, but parse rejects a scan that reaches index 12, so without a country code the
     * separator must be found before byte 12.
     */
    private final static int MAX_PAN_LENGTH_WITHOUT_CC_IN_BYTES = 12;
    /**
     * setPan uses this as the maximum number of PAN characters, not as a byte count.
     */
    private final static int MAX_TRACK_LENGTH_IN_BYTES = 19;

    /**
     * The only values setInterchangeDesignator accepts besides -1.
     */
    public final static byte INTERCHANGE_DESIGNATOR_INTERNATIONAL            = 1;
    public final static byte INTERCHANGE_DESIGNATOR_ISSUE_COUNTRY            = 5;
    public final static byte INTERCHANGE_DESIGNATOR_NONE                     = 7;
    public final static byte INTERCHANGE_DESIGNATOR_SYSTEM_TEST              = 9;

    /**
     * Each value lies in the 0 to 99 range that setServiceCode accepts and that parse produces
     * from two nibbles.
     */
    public final static byte SERVICE_CODE_NO_RESTRICTIONS    = 0;
    public final static byte SERVICE_CODE_NO_ATM_SERVICE     = 1;
    public final static byte SERVICE_CODE_ATM_SERVICE_ONLY   = 2;
    public final static byte SERVICE_CODE_NO_CASH_ADVANCE    = 3;
    public final static byte SERVICE_CODE_NO_CASH_ADVANCE_OR_ATM_SERVICE = 11;
    public final static byte SERVICE_CODE_POSITIVE_AUTHORIZATION = 20;
    public final static byte SERVICE_CODE_IC_PRESENT_NO_RESTRICTIONS   = 41;
    public final static byte SERVICE_CODE_IC_PRESENT_ATM_SERVICE_ONLY  = 43;

    /**
     * Stores and parses the bytes at once; input that is truncated or has no separator throws
     * ISOFormatException.
     */
    public Track2(byte[] data) throws ISOFormatException {
        setData(data);
    }

    public Track2(String pan) throws ISOFormatException {
        // Only the PAN is set; every other field is marked absent with -1 or null.
        this (pan, -1, null, -1, -1, null);
    }

    public Track2(String pan, String expDate, int interchangeDesignator,
                  int serviceCode, byte[] discretionaryData)
                  throws ISOFormatException {

        this (pan, -1, expDate, interchangeDesignator,
              serviceCode, discretionaryData);

    }

    public Track2(String pan, int countryCode, String expDate,
                  int interchangeDesignator, int serviceCode,
                  byte[] discretionaryData)
                  throws ISOFormatException {

        setPan(pan);
        setCountryCode(countryCode);
        setExpirationDate(expDate);
        setInterchangeDesignator(interchangeDesignator);
        setServiceCode(serviceCode);
        // The length is twice the byte count, so an empty but non-null array gives length 0 and
        // setDiscretionaryData throws IllegalArgumentException.
        setDiscretionaryData(discretionaryData,
                             discretionaryData == null ?
                             0 : discretionaryData.length * 2);
    }

    public int getCountryCode () {
        return countryCode;
    }

    public void removeCountryCode () {
        setCountryCode(-1);
    }

    public void setCountryCode (int code) {

        // -1 clears the code; any other value must fit in three decimal digits, as buildByteArray
        // writes exactly three.
        if (code != -1 && (code < 0 || code > 999)) {
            throw
                new IllegalArgumentException("Track2.setCountryCode(): " +
                                             "invalid country code (" +
                                             code + ").");
        }

        this.countryCode = code;
    }


    public byte[] getData () {

        // Encodes the current fields on every call, so setter changes made after setData show up
        // here; a PAN starting with 59 and no country code throws ISOFormatException.
        buildByteArray();

        return data;
    }


    public byte[] getDiscretionaryData () {

        return discretionaryData;
    }

    public void removeDiscretionaryData () {

        setDiscretionaryData(null, 0);
    }

    public void setDiscretionaryData (byte[] data, int length) {

        // Null and a zero length must go together. The length is not checked against the array
        // size.
        if (data == null && length != 0) {
            throw
                new IllegalArgumentException("Track2.setDiscretionaryData(): "
                                             + "illegal null data and "
                                             + "length combination.");
        }

        if (data != null && length == 0) {
            throw
                new IllegalArgumentException("Track2.setDiscretionaryData(): "
                                             + "illegal data and zero length "
                                             + "combination.");
        }

        this.discretionaryData       = data;
        this.discretionaryDataLength = length;
    }



    public String getExpirationDate() {
        return expDate;
    }

    public void removeExpirationDate () {
        setExpirationDate(null);
    }


    public void setExpirationDate (String date) {

        // Only the length is checked, not whether the characters are digits.
        if (date != null  &&  date.length() != 4) {
            throw
                new IllegalArgumentException("Track2.setExpirationDate(): " +
                                             "invalid expiration date (" +
                                             date + ").");
        }

        this.expDate = date;
    }


    public int getInterchangeDesignator() {
        return interchangeDesignator;
    }

    public void removeInterchangeDesignator () {
        setInterchangeDesignator(-1);
    }


    public void setInterchangeDesignator (int id) {

        // Only -1 and the four values 1, 5, 7 and 9 pass.
        if (     id != -1
             && (id != 1 && id != 5  && id != 7  && id != 9)) {

            throw
                new IllegalArgumentException(
                    "Track2.setInterchangeDesignator(): " +
                    "invalid interchange designator (" +
                    id + ").");
        }

        this.interchangeDesignator = id;
    }


    public String getPan () {
        return pan;
    }

    private void setPan (String pan) {

        // Throws the checked ISOFormatException rather than IllegalArgumentException, which is why
        // the field constructors declare it.
        if (pan != null  &&  pan.length() > MAX_TRACK_LENGTH_IN_BYTES) {
            throw
                new ISOFormatException("Track2.setPan(): PAN too long (" +
                                       pan.length() + "): >>" + pan + "<<",
                                       STANDARD_NUMBER);
        }

        this.pan = pan;
    }


    public int getServiceCode() {
        return serviceCode;
    }

    public void removeServiceCode () {
        setServiceCode(-1);
    }


    public void setServiceCode (int code) {

        // Limited to two digits because parse and buildByteArray both use exactly two nibbles.
        if (code != -1 && (code < 0 || code > 99)) {
            throw new IllegalArgumentException("Track2.setServiceCode(): " +
                                               "invalid service code (" +
                                               code + ").");
        }

        this.serviceCode = code;
    }


    public void setData (byte[] data)
        throws ISOFormatException {

        // Both fields point to the given array before parse runs.
        this.data     = data;
        this.origData = data;

        parse(data);
    }


    /**
     * Position is kept as a byte index i plus the flag odd: when odd is true the next nibble is
     * the low half of data[i], otherwise it is the high half. Each field read advances this pair,
     * and a field whose first nibble equals the separator is taken as absent.
     */
    private void parse (byte[] data)
        throws ISOFormatException {

        boolean odd = false;
        int     i   = 0;
        int     digit;
        int     position;
        int     j;
        int     k;

        byte[]       bcd = null;
        StringBuffer buffer = new StringBuffer(24);

        if (data == null || data.length < 1) {
            throw new ISOFormatException("Missing track2 data.",
                                         STANDARD_NUMBER);
        }

        // first byte is number of nibbles to follow
        bcd = new byte[1];
        bcd[0] = data[0];

        int numNibbles = (int) Convert.toLong(bcd);
        // Bytes needed for the declared nibbles, rounded up: 37 nibbles gives 18 + 1 = 19 bytes,
        // so data must hold at least 20 bytes counting the count byte.
        int length = (numNibbles / 2) + (numNibbles % 2);

        if (numNibbles < 0 || data.length < length + 1) {
            throw new ISOFormatException(
                          "Track2 data shorter than its declared length.",
                          STANDARD_NUMBER);
        }

        // next is pan
        for (i = 1; i <= MAX_PAN_LENGTH_WITH_CC_IN_BYTES && i < data.length; i++) {

            // Each byte gives two PAN digits, high nibble first. A separator in the high nibble
            // leaves i on that byte with odd true, so the next field starts in its low nibble. A
            // separator in the low nibble advances i and sets odd false; bytes 0x12 0x3D give PAN
            // "123", and the next field starts in the high nibble of data[3].
            digit = (data[i] & 0xF0) >>> 4;

            if (digit == separator) {
                odd = true;
                break;
            }
            buffer.append(digit);

            digit = data[i] & 0x0F;

            if (digit == separator) {
                odd = false;
                i++;
                break;
            }
            buffer.append(digit);

        }

        // A PAN of at least three digits that starts with 59 carries a country code in its last
        // three digits.
        boolean hasCountryCode = buffer.length() >= 3
                                 && buffer.charAt(0) == '5'
                                 && buffer.charAt(1) == '9';

        if (hasCountryCode) {
            // With a country code the separator may sit in byte 12, so i reaching 13 means none
            // was found; without one, i must stay below 12.
            if (i > MAX_PAN_LENGTH_WITH_CC_IN_BYTES) {
                throw new ISOFormatException(
                              "Separator character not found after pan and "
                              + "country code in track2 data.",
                              STANDARD_NUMBER);
            }
        } else {
            if (i >= MAX_PAN_LENGTH_WITHOUT_CC_IN_BYTES) {
                throw new ISOFormatException(
                              "Separator character not found after pan in "
                              + "track2 data.",
                              STANDARD_NUMBER);
            }
        }


        if (hasCountryCode) {

            StringBuffer countryCodeSB = new StringBuffer(3);

            // Moves the trailing three digits out: buffer "59123456" becomes PAN "59123" with
            // country code 456.
            position = buffer.length() - 3;
            for (j = 0; j < 3; j++) {
                countryCodeSB.append(buffer.charAt(position));
                buffer.deleteCharAt(position);

            }

            try {
                countryCode = Integer.parseInt(countryCodeSB.toString());
            } catch (NumberFormatException nfe) {
                throw new ISOFormatException(
                              "Invalid country code found after pan in "
                              + "track2 data.",
                              STANDARD_NUMBER);
            }

        } else {

            countryCode = -1;

        }

        // we no longer need the separator so the pan is in buffer
        pan = buffer.toString();

        // next is expiration date
        buffer = new StringBuffer(4);
        bcd    = new byte[1];

        // checkIndex guards each read of data[i], so a record that ends early throws
        // ISOFormatException instead of ArrayIndexOutOfBoundsException.
        checkIndex(data, i);
        if (odd) {

            bcd[0] = (byte) (data[i] & 0x0F);
            i++;

        } else {

            bcd[0] = (byte) ((data[i] & 0xF0) >>> 4);
        }

        // An absent date uses up one nibble, so odd flips. In odd mode i has already moved on and
        // the high half of data[i] comes next; otherwise the low half of the same byte comes next.
        if (bcd[0] == separator) {

            odd     = !odd;
            expDate = null;

        } else {

            buffer.append(bcd[0]);

            if (!odd) {
                // In even mode the high nibble was only peeked and i did not move, so that digit
                // is removed and the next two appends read data[i] in full.
                buffer.deleteCharAt(0);
            }

            checkIndex(data, i);
            buffer.append((data[i] & 0xF0) >>> 4);
            buffer.append(data[i] & 0x0F);
            i++;

            checkIndex(data, i);
            buffer.append((data[i] & 0xF0) >>> 4);

            // Four digits leave odd unchanged: odd mode stops after the high nibble of data[i],
            // while even mode takes both nibbles and advances i.
            if (!odd) {
                buffer.append((byte) (data[i] & 0x0F));
                i++;
            }

            expDate = buffer.toString();
        }

        // next is interchange designator
        checkIndex(data, i);
        if (odd) {
            interchangeDesignator = (data[i] & 0x0F);
            i++;
        } else {
            interchangeDesignator = (data[i] & 0xF0) >>> 4;
        }
        // Exactly one nibble is used in either mode, so the position mode flips.
        odd = !odd;

        if (interchangeDesignator == separator) {
            interchangeDesignator = -1;
        }

        // next is service code
        bcd = new byte[2];

        checkIndex(data, i);
        // Two digits leave odd unchanged; the first nibble gives the tens and the second the
        // units, so nibbles 2 and 1 give 21.
        if (odd) {
            bcd[0] = (byte) (data[i] & 0x0F);
            i++;
        } else {
            bcd[0] = (byte) ((data[i] & 0xF0) >>> 4);
        }

        if (bcd[0] == separator) {

            odd         = !odd;
            serviceCode = -1;

        } else {

            checkIndex(data, i);
            if (odd) {
                bcd[1] = (byte) ((data[i] & 0xF0) >>> 4);
            } else {
                bcd[1] = (byte) (data[i] & 0x0F);
                i++;
            }

            serviceCode = bcd[0] * 10 + bcd[1];
        }

        // next is discretionary data, but before we parse that we need to
        // determine if it exists or if we just have a terminator.
        if (isEven(numNibbles)) {

            // if length for an even field length is the number of bytes, then
            if (i == length + 1  &&  !odd) {

                // it's empty
                discretionaryData       = null;
                // Even count, and the service code ended exactly after byte length on a byte
                // boundary, so no nibbles remain.
                discretionaryDataLength = 0;

            } else {

                int size = 0;

                // Counts the nibbles from the current position through the end of byte length:
                // with length 10, i at 9 and odd true, size is (10-9+1)*2-1 = 3, which is stored
                // in 2 bytes.
                size = (length - i + 1) * 2 - (odd ? 1 : 0);

                // Zero or negative means the fields already ran past the declared length.
                if (size <= 0) {
                    throw new ISOFormatException(
                                  "Invalid discretionary data in track2 data.",
                                  STANDARD_NUMBER);
                }

                discretionaryData = new byte[size / 2 + size % 2];

                if (odd) {

                    // The data starts mid-byte, so each output byte is rebuilt shifted one nibble
                    // left: a source low nibble becomes a high nibble, the next source byte's high
                    // nibble fills the low half, and the final low nibble stays 0.
                    discretionaryData[0] = (byte) ((data[i] & 0x0F) << 4);
                    i++;

                    for (j = 1, k = i; k <= length; j++, k++) {

                       discretionaryData[j - 1] |= (byte) ((data[k] & 0xF0) >>> 4);
                       // In this even-count branch the condition is always true, so every low
                       // nibble is kept.
                       if (k != length || isEven(numNibbles)) {
                          discretionaryData[j] = (byte) ((data[k] & 0x0F) << 4);
                       }
                    }

                } else {

                    // On a byte boundary, bytes i through length are copied unchanged.
                    for (j = 0, k = i; k <= length; k++, j++) {
                         if (k != length || isEven(numNibbles)) {
                             discretionaryData[j] = data[k];
                          }
                          else {
                            discretionaryData[j] = (byte) (data[k] & 0xF0);
                          }
                    }
                }

                // Recorded in whole bytes, so a 3-nibble payload is reported as 4, counting the
                // padding nibble.
                discretionaryDataLength = discretionaryData.length * 2;
          }
        // the number of nibbles is odd
        } else {

            // if length for an odd field length is the number of bytes - 1, then
            if (i == length && odd && (data[i] & 0x0F) == terminator) {

                // it's empty
                discretionaryData       = null;
                // Odd count: the last byte's low nibble is filler, so the payload is empty when
                // the position is that very nibble and it holds the terminator value.
                discretionaryDataLength = 0;

            } else {

                int size = 0;

                // Counts nibbles up to the high half of byte length, leaving out the filler: with
                // length 11, i at 9 and odd false, size is (11-9)*2+1 = 5, which is stored in 3
                // bytes.
                size = (length - i) *2  + (odd ? 0 : 1);

                if (size <= 0) {
                    throw new ISOFormatException(
                                  "Invalid discretionary data in track2 data.",
                                  STANDARD_NUMBER);
                }

                discretionaryData = new byte[size / 2 + size % 2];

                if (odd) {  // ignore the terminator

                    discretionaryData[0] = (byte) ((data[i] & 0x0F) << 4);
                    i++;

                    for (j = 1, k = i; k <= length; j++, k++) {

                         discretionaryData[j - 1] |= (byte) ((data[k] & 0xF0) >>> 4);
                         // At k == length the source low nibble is the filler, so it is not
                         // copied.
                         if (k != length || isEven(numNibbles)) {
                            discretionaryData[j] = (byte) ((data[k] & 0x0F) << 4);
                         }
                    }

                } else {

                    for (j = 0, k = i; k <= length; k++, j++) {
                        if (k != length || isEven(numNibbles)) {
                            discretionaryData[j] = data[k];
                         }
                         else {
                            // The last byte keeps only its high nibble; the filler half is
                            // cleared.
                            discretionaryData[j] = (byte) (data[k] & 0xF0);
                         }
                     }

                }

                discretionaryDataLength = discretionaryData.length * 2;
            }

        }

    }


    private static void checkIndex (byte[] data, int index)
        throws ISOFormatException {

        if (index >= data.length) {
            throw new ISOFormatException(
                          "Track2 data ends before all fields were read.",
                          STANDARD_NUMBER);
        }
    }


    private boolean isEven (int n) {
        return (n % 2 == 0);
    }

    private boolean isOdd (int n) {
        // Gives false for negative odd values, because n % 2 is -1 for them; the callers pass
        // nibble counts of at least 2.
        return (n % 2 == 1);
    }


    /**
     * Shifts the whole array one nibble toward the front, drops the first high nibble and pads the
     * end with 0xF: {0x01, 0x23} becomes {0x12, 0x3F}.
     */
    private byte[] leftJustify (byte bcd[]) {

        byte[] tmp = new byte[bcd.length];

        for (int i = 0; i < bcd.length; i++) {

            tmp[i] = (byte) ((bcd[i] & 0x0F)<< 4);

            if (i == bcd.length - 1) {
                tmp[i] |= 0x0F;
            } else {
                tmp[i] |= (byte) ((bcd[i + 1] & 0xF0) >>> 4);
            }
        }

        return tmp;
    }


    /**
     * nibble is the index of the next free nibble in wrk, with the high half of wrk[0] as index 0.
     * At an even index bcd is copied byte for byte. At an odd index the low half of wrk[nibble/2]
     * is cleared and each source byte is split across two target bytes. All of bcd is written, but
     * the index returned moves on only by nibbleLength, so any extra nibbles are overwritten by
     * the next append or fall outside or under the final padding.
     */
    private int AppendArrayOnNibbleBoundary(int nibble,
                                         byte [] wrk, byte[] bcd,
                                         int nibbleLength)
    {

       int j;
       if (isEven(nibble)) {
          System.arraycopy(bcd, 0, wrk, nibble/2, bcd.length);
       }
       else {
           j = (nibble/2);
           wrk[j] &= 0xF0;
           for(int i = 0; i < bcd.length; i++) {
               wrk[j++] |= (byte)((bcd[i] & 0xF0) >>> 4);
               wrk[j] = (byte)((bcd[i] & 0x0F)<< 4);
           }
       }

       nibble = nibble + nibbleLength;
       return nibble;
    }


    private void buildByteArray()
        throws ISOFormatException {

        // Fixed 50-byte scratch area; byte 0 is filled last with the nibble count.
        byte[]  wrk = new byte[50];

        byte[] bcd = null;
        byte[] sep = new byte[1];
        byte[] ascii = null;

        int nibble = 0;  // tracks number of nibble to append to byte array

        sep[0] = separator;

        sep = leftJustify(sep);

        ascii = pan.getBytes();
        bcd   = Convert.toBcd(ascii);

        // The PAN starts at wrk[1], nibble index 2; an odd-length PAN first goes through
        // leftJustify, which drops its leading nibble.
        if (isEven(ascii.length)) {

            System.arraycopy(bcd, 0, wrk, 1, bcd.length); // if length is even then just copy

        } else {

            bcd = leftJustify(bcd);
            System.arraycopy(bcd, 0, wrk, 1, bcd.length);
        }

        // Example: PAN "123" with every other field absent ends at nibble 5, and four separators
        // then take it to 9.
        nibble = ascii.length + 2;  // the 2 accounts for the byte used for length
        // that will be appended
        // in position 0 of the array. This is needed
        // so we know if the odd or even code path
        // is used in AppendArrayOnNibbleBoundary

        if (pan.charAt(0) == '5' && pan.charAt(1) == '9') {
            if (countryCode == -1)
                throw new ISOFormatException("Track2.buildByteArray(): country code missing for pan starting with 59.",
                                             STANDARD_NUMBER);
            bcd = Convert.toBcd(countryCode, 2);
            bcd = leftJustify(bcd);
            // Appends three country-code nibbles taken from two BCD bytes that leftJustify has
            // shifted.
            nibble = AppendArrayOnNibbleBoundary(nibble, wrk, bcd, 3);
        }

        // next is separator
        nibble = AppendArrayOnNibbleBoundary(nibble, wrk, sep, 1);

        if (expDate == null) {

            nibble = AppendArrayOnNibbleBoundary(nibble, wrk, sep, 1);

        } else {

            ascii = expDate.getBytes();

            bcd = Convert.toBcd(ascii, 2);

            nibble = AppendArrayOnNibbleBoundary(nibble, wrk, bcd, 4);

        }

        // next is interchange designator
        if (interchangeDesignator == -1) {

            nibble = AppendArrayOnNibbleBoundary(nibble, wrk, sep, 1);

        } else {  // any other value is written as a single nibble

            bcd = new byte[1];
            bcd[0] = (byte) interchangeDesignator;
            bcd = leftJustify(bcd);

            nibble = AppendArrayOnNibbleBoundary(nibble, wrk, bcd, 1);

        }

        // next is service code
        if (serviceCode == -1) {

            nibble = AppendArrayOnNibbleBoundary(nibble, wrk, sep, 1);

        } else {

            bcd = Convert.toBcd(serviceCode, 1);

            // The service code goes in as one BCD byte, two nibbles.
            nibble = AppendArrayOnNibbleBoundary(nibble, wrk, bcd, 2);
        }

        // next is discretionary data
        if (discretionaryData != null) {
           // The nibble count comes from the array length, not from discretionaryDataLength.
           nibble = AppendArrayOnNibbleBoundary(nibble, wrk, discretionaryData,
                                                discretionaryData.length * 2);
        }

        // Stores the count without the two nibbles of byte 0; in the PAN "123" example this is 9 -
        // 2 = 7, data is 9/2 + 1 = 5 bytes, and the last low nibble is set to 0xF.
        bcd = Convert.toBcd(nibble - 2, 1);
        wrk[0] = bcd[0];  // place the length in the first byte of the array. This
                          // is done here when the true length is known.
        data = new byte[( nibble / 2 + (isOdd(nibble) ? 1 : 0))];

        System.arraycopy(wrk, 0, data, 0, data.length);

        if (isOdd(nibble)) {
           data[data.length - 1] |= 0x0F;
        }

    }

    /**
     * Multi-line dump of every field, with absent fields shown as none; the length line and hex
     * dump appear only when data is non-null.
     */
    @Override
    public String toString() {

        StringBuffer buffer = new StringBuffer();
        byte[]       bcd    = new byte[1];

        // Length and hex dump are shown only once data is set by setData or getData.
        if (data != null) {
            bcd[0] = data[0] ;
            buffer.append("   length................: "+ (int) Convert.toLong(bcd) + " nibbles\n");
        }

        buffer.append("   pan...................: "+ pan + "\n");

        buffer.append("   separator.............: "+ separator + "\n");

        if (countryCode == -1) {
            buffer.append("   countryCode...........: none\n");
        } else {
            buffer.append("   countryCode...........: "+ countryCode + "\n");
        }

        if (expDate == null) {
            buffer.append("   expiration date.......: none\n");
        } else {
            buffer.append("   expiration date.......: "+ expDate + "\n");
        }

        if (interchangeDesignator == -1) {
            buffer.append("   interchange designator: none\n");
        } else {
            buffer.append("   interchange designator: "+ interchangeDesignator + "\n");
        }

        if (serviceCode == -1) {
            buffer.append("   service code..........: none\n");
        } else {
            buffer.append("   service code..........: "+ serviceCode + "\n");
        }

        if (discretionaryData == null) {
            buffer.append("   discretionary data....: none\n");
        } else {

            buffer.append("   discretionary data....: ");
            for (int i = 0; i < discretionaryData.length; i++) {

                String hex = Integer.toHexString(discretionaryData[i]);

                // Integer.toHexString sign-extends a negative byte to eight characters, such as
                // "ffffff9c", so only the last two are kept; "a" is padded to "0a".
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
     * PAN, then "=", then every present field joined with no separators; the country code,
     * designator and service code are written as plain decimal ints, so 7 gives "7" with no
     * leading zero, and discretionary bytes are written as two-digit lowercase hex.
     */
    public String getTrack2String() {

        StringBuffer buffer = new StringBuffer();
        byte[]       bcd    = new byte[1];

        if (data != null) {
            bcd[0] = data[0] ;
        }

        buffer.append(pan);

        buffer.append("=");

        if (countryCode != -1) {
            buffer.append(countryCode);
        }

        if (expDate != null) {
            buffer.append(expDate);
        }

        if (interchangeDesignator != -1) {
            buffer.append(interchangeDesignator);
        }

        if (serviceCode != -1) {
            buffer.append(serviceCode);
        }

        if (discretionaryData != null) {

            for (int i = 0; i < discretionaryData.length; i++) {

                String hex = Integer.toHexString(discretionaryData[i]);

                if (hex.length() == 1) {
                   hex = "0" + hex;
                } else if (hex.length() > 2) {
                    hex = new String(hex.substring(6, 8));
                }
                buffer.append(hex);

            }
        }

        return buffer.toString();
    }


    public byte [] getOrigData(){
      return this.origData;
    }

    /**
     * Returns null when setData has never been given an array; otherwise gives the converted bytes
     * as text with leading and trailing whitespace and control characters trimmed.
     */
    public String getOrigDataString(){
      byte [] origAsciiData = this.parseAllTrack2();

      if (origAsciiData == null) {
         return null;
      }

      String track2String = new String(origAsciiData).trim();

      return new String(track2String);
    }

    public byte[] parseAllTrack2(){

      if (this.origData == null) {
         return null;
       }

      // Drops the leading count byte and passes the rest of origData to Convert.toAsciiAll4F.
      byte [] origdata = new byte[this.origData.length-1];
      System.arraycopy(this.origData, 1, origdata, 0, origdata.length);

      byte [] ascii = Convert.toAsciiAll4F(origdata);

      return ascii;

    }


}
