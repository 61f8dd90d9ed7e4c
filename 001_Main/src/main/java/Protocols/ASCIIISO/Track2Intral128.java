package Protocols.ASCIIISO;

import Protocols.BasementISO.ISOFormatException;

/**
 * <p>Class to hold and manipulate the variable length track 2.
 * The track 2 parameters are held as a variable length BCD byte array utilizing the 
 * following digit representations:<ul>
 * <li>0-9: numeric values
 * <li>10 (0x0A): reserved for official use
 * <li>11 (0x0B): reserved for official use
 * <li>12 (0x0C): reserved for official use
 * <li>13 (0x0D): field separator
 * <li>14 (0x0E): reserved for official use
 * <li>15 (0x0F): end sentinel (this code is only found at the FINAL right digit)
 * </ul>
 */

public class Track2Intral128 {

	  
	  // instance fields whose values are part of the class definition.
	  private String pan;                // primary account number
	  private int countryCode;           // country code (-1 = none)
	  private String expDate;            // expiration date (4 digits, YYMM format.). null for none.
	  private int interchangeDesignator; // interchange designator (-1 = none)
	  private int serviceCode;           // service code (-1 = none)
	  private byte[] discretionaryData;  // variable length data as BCD (not including padding)
	  private int discretionaryDataLength;
	  private byte[] data;               // variable length data as BCD (including padding)
	  private byte[] origData;			// Original Track 2 data before it was changed
	 	  
	  // constants
	  private static final byte separator = (byte) 0x0D;
	  private static final byte terminator = (byte) 0x0F;
	  private static final int MAX_PAN_LENGTH_WITH_CC_IN_BYTES = 13;
	  private static final int MAX_PAN_LENGTH_WITHOUT_CC_IN_BYTES = 12;
	  private static final byte INTERCHANGE_DESIGNATOR_INTERNATIONAL = (byte) 0x01; // X'1' 
	  private static final byte INTERCHANGE_DESIGNATOR_ISSUE_COUNTRY = (byte) 0x05; // X'5'
	  private static final byte INTERCHANGE_DESIGNATOR_NONE           = (byte) 0x07; // X'7'
	  private static final byte INTERCHANGE_DESIGNATOR_SYSTEM_TEST    = (byte) 0x09; // X'9'
	  
	  // **************************************************
	  //           C O N S T R U C T O R S
	  // **************************************************
	  
	  /**
	   * Public, default constructor used to build all the entire track 2.
	   *
	   * @param data the array of bytes representing the entire track 2.
	   * @exception ISOFormatException if any errors were found parsing the track 2.
	   */
	  public Track2Intral128(byte[] data)
	    throws ISOFormatException {
	    setData(data);
	  }
	  
	  /**
	   * Public, default constructor used to build parts of the track 2.
	   *
	   * @param pan the pan.
	   *
	   * @exception ISOFormatException if the length of the pan is greater than 19.
	   */
	  public Track2Intral128(String pan)
	    throws ISOFormatException {
	    this(pan, -1, null, -1, -1, null);
	  }

	  /**
	   * Public, default constructor used to build parts of the track 2.
	   *
	   * @param pan the pan.
	   * @param expDate the expiration date (in YYMM format).
	   * @param interchangeDesignator interchange designator.
	   * @param serviceCode the service code.
	   * @param discretionaryData array of discretionary data. null if no data.
	   * Null may be used to indicate that no data is to be included.
	   *
	   * @exception ISOFormatException if the length of the pan is greater than 19.
	   * @exception IllegalArgumentException if any of the parameters are invalid.
	   */
	  public Track2Intral128(String pan, String expDate, int interchangeDesignator, int serviceCode, byte[] discretionaryData)
	    throws ISOFormatException {
	    this(pan, -1, expDate, interchangeDesignator, serviceCode, discretionaryData);
	  }

	  /**
	   * Public, default constructor used to build parts of the track 2.
	   *
	   * @param pan the pan.
	   * @param countryCode the country code.
	   * @param expDate the expiration date (in YYMM format).
	   * @param interchangeDesignator interchange designator.
	   * @param serviceCode the service code.
	   * @param discretionaryData array of discretionary data. null if no data.
	   * Null may be used to indicate that no data is to be included.
	   *
	   * @exception ISOFormatException if the length of the pan is greater than 19.
	   * @exception IllegalArgumentException if any of the parameters are invalid.
	   */
	  public Track2Intral128(String pan, int countryCode, String expDate, int interchangeDesignator, int serviceCode, byte[] discretionaryData)
	    throws ISOFormatException {
	    // setPan accepts null, but buildByByteArray, and so getData, needs a pan of at least two
	    // characters.
	    setPan(pan);
	    setCountryCode(countryCode);
	    setExpirationDate(expDate);
	    setInterchangeDesignator(interchangeDesignator);
	    setServiceCode(serviceCode);
	    // Each byte of discretionaryData counts as two digits.
	    setDiscretionaryData(discretionaryData, discretionaryData == null ? 0 : discretionaryData.length * 2);
	  }

	  /**
	   * Get the country code.
	   *
	   * @return the country code or -1 if none present.
	   */
	  public int getCountryCode() {
	    return countryCode;
	  }
	  
	  /**
	   * Remove any country code.
	   */
	  public void removeCountryCode() {
	    setCountryCode(-1);
	  }
	  
	  /**
	   * Set the country code.
	   *
	   * @param code the new country code or -1 for none.
	   *
	   * @exception IllegalArgumentException if the code is invalid.
	   */
	  public void setCountryCode(int code) {
	    if (code != -1 && (code < 0 || code > 999))
	      throw new IllegalArgumentException("Track2Intral128.setCountryCode(): invalid country code (" + code + ").");
	    countryCode = code;
	  }
	  
	  /**
	   * Get the bcd data.
	   *
	   * @return the bcd string of data.
	   */
	  public String getData() {
	    // Rebuilds data from the fields on every call; each raw BCD byte becomes one ISO-8859-1
	    // char, so the bytes are kept as they are.
	    buildByteArray();
	    return new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
	  }
	  
	  /**
	   * Get the array of discretionary data.
	   * @return the array of discretionary data. May be null.
	   */
	  public byte[] getDiscretionaryData() {
	    return discretionaryData;
	  }
	  
	  /**
	   * Remove any discretionary data.
	   */
	  public void removeDiscretionaryData() {
	    setDiscretionaryData(null, 0);
	  }
	  
	  /**
	   * Set the discretionary data to the specified data with the supplied number of digits.
	   * The data must be null exactly when the length is zero.
	   * @param data the array of data or null if no data.
	   * @param length the number of digits represented in the array of data.
	   */
	  public void setDiscretionaryData(byte[] data, int length) {
	    if (data == null && length != 0)
	      throw new IllegalArgumentException("Track2Intral128.setDiscretionaryData(): illegal null data and length combination.");
	    if (data != null && length == 0)
	        throw new IllegalArgumentException("Track2Intral128.setDiscretionaryData(): illegal data and zero length combination.");
	    this.discretionaryData = data;
	    // The length is stored as given; it is not checked against data.length.
	    this.discretionaryDataLength = length;
	  }
	  
	  /**
	   * Get the expiration date in yymm format. If none, null is returned.
	   *
	   * @return the expiration date.
	   */
	  public String getExpirationDate() {
	    return expDate;
	  }
	  
	  /**
	   * Remove the expiration date.
	   */
	  public void removeExpirationDate() {
	    setExpirationDate(null);
	  }
	    
	  /**
	   * Set the expiration date.
	   *
	   * @param date the new expiration date or null if none.
	   *
	   * @exception IllegalArgumentException if the date is invalid.
	   */
	  public void setExpirationDate(String date) {
	    // Only the length is checked, not the characters.
	    if (date != null && date.length() != 4)
	      throw new IllegalArgumentException("Track2Intral128.setExpirationDate(): invalid expiration date (" + date + ").");
	    expDate = date;
	  }
	  
	  /**
	   * Get the interchange designator (0-9). -1 if not present.
	   * @see #INTERCHANGE_DESIGNATOR_INTERNATIONAL
	   * @see #INTERCHANGE_DESIGNATOR_ISSUE_COUNTRY
	   * @see #INTERCHANGE_DESIGNATOR_NONE
	   * @see #INTERCHANGE_DESIGNATOR_SYSTEM_TEST
	   *
	   * @return the interchange designator or -1 if it is not present.
	   */
	  public int getInterchangeDesignator() {
	    return interchangeDesignator;
	  }
	  
	  /**
	   * Remove the interchange designator.
	   */
	  public void removeInterchangeDesignator() {
	    setInterchangeDesignator(-1);
	  }
	  
	  /**
	   * Set the interchage designator.
	   *
	   * @param id the interchange designator or -1 for none.
	   *
	   * @exception IllegalArgumentException if the id is invalid.
	   */
	  public void setInterchangeDesignator(int id) {
	    if (id != -1 && id != INTERCHANGE_DESIGNATOR_INTERNATIONAL && id != INTERCHANGE_DESIGNATOR_ISSUE_COUNTRY &&
	        id != INTERCHANGE_DESIGNATOR_NONE && id != INTERCHANGE_DESIGNATOR_SYSTEM_TEST)
	      throw new IllegalArgumentException("Track2Intral128.setInterchangeDesignator(): invalid interchange designator (" + id + ").");
	    interchangeDesignator = id;
	  }
	  
	  /**
	   * Get the pan. This value is not LJ.
	   *
	   * @return the primary account number (pan).
	   */
	  public String getPan() {
	    return pan;
	  }

	  /**
	   * Set the primary account number (pan).
	   *
	   * @param pan the new pan.
	   *
	   * @exception ISOFormatException if the length of the pan is greater than 19.
	   */
	  private void setPan(String pan) {
	    // ISOFormatException must be unchecked, as this method declares no throws clause.
	    if (pan != null && pan.length() > 19)
	      throw new ISOFormatException("Track2Intral128.setPan(): PAN too long (" + pan.length() + "): >>" + pan + "<<");
	    this.pan = pan;
	  }
	  
	  /**
	   * Get the service code (0-99). -1 if not present.
	   *
	   * @return the service code or -1 if it is not present.
	   */
	  public int getServiceCode() {
	    return serviceCode;
	  }
	  
	  /**
	   * Remove the service code.
	   */
	  public void removeServiceCode() {
	    setServiceCode(-1);
	  }

	  /**
	   * Set the service code.
	   *
	   * @param code the new service code or -1 for none.
	   *
	   * @exception IllegalArgumentException if the code is invalid.
	   */
	  public void setServiceCode(int code) {
	    if (code != -1 && (code < 0 || code > 99))
	      throw new IllegalArgumentException("Track2Intral128.setServiceCode(): invalid service code (" + code + ").");
	    serviceCode = code;
	  }
	  
	  /**
	   * Set the track 2 data and parse it into its fields.
	   *
	   * @param data the array of data bytes.
	   *
	   * @exception ISOFormatException if any errors were found parsing the track 2.
	   * @exception NullPointerException if the array is null.
	   */
	  public void setData(byte[] data)
	    throws ISOFormatException {
	    // Both are replaced before parsing, so a failed parse leaves them and any fields already
	    // parsed changed. origData keeps this array after getData rebuilds data.
	    this.data = data;
	    this.origData = data;
	    // Short or inconsistent input shows up as index errors, including charAt on the PAN
	    // digits, or as a negative discretionary size; both become ISOFormatException.
	    try {
	      parse(data);
	    } catch (IndexOutOfBoundsException e) {
	      throw new ISOFormatException("Track2 data is truncated or malformed.");
	    } catch (NegativeArraySizeException e) {
	      throw new ISOFormatException("Track2 data is truncated or malformed.");
	    }
	  }
	  
	  /**
	   * Parse the track 2 data into the associated fields.
	   *
	   * @param data the data to parse.
	   *
	   * @exception ISOFormatException if any parsing errors were found in the track 2 data.
	   */
	  private void parse(byte[] data) throws ISOFormatException {
	    
	    // odd true means the next field starts in the low nibble of data[i]; false means the high
	    // nibble. Each nibble consumed flips it, and i advances only after a low nibble is read.
	    boolean odd = false;
	    int i = 0;
	    byte[] bcd = null;
	    StringBuffer buffer = new StringBuffer(24);
	    
	    // get the length 
	    if (data.length < 1)
	      throw new ISOFormatException("Track2 data is empty.");
		bcd = new byte[1];
		bcd[0] = data[0];
		// data[0] is the length field, the number of nibbles after it; length is that in bytes
		// rounded up, e.g. 37 nibbles is 19 bytes, so data needs at least 20.
		int numNibbles = (int) Main.Classes.Util.Convert.toLong(bcd);
		int length = (numNibbles/2) + (numNibbles % 2);
	    if (numNibbles < 0 || length > data.length - 1)
	      throw new ISOFormatException("Track2 length (" + numNibbles + " nibbles) exceeds the data supplied.");
	    	     
	    // parse the pan (note we must not exceed the max pan length)
	    for (i = 1; i < MAX_PAN_LENGTH_WITH_CC_IN_BYTES; i++) {
	      // Only bytes 1 to 12 are read, so PAN plus any country code holds at most 22 digits. A
	      // separator in the high nibble leaves the next field in the low nibble of the same byte;
	      // one in the low nibble moves on to the next byte.
	      int digit = (data[i] & 0xF0) >>> 4;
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
	    
	    // check if we terminated the for loop due to the maximum pan length
	    // have we really processed 12 bytes?  If so we have an invalid
	    // pan with no separator
	    //
	    // A pan starting with "59" carries a trailing 3 digit country code.
	    boolean hasCountryCode = buffer.charAt(0) == '5' && buffer.charAt(1) == '9';
	    // If fewer than two digits came before the separator, charAt above throws
	    // StringIndexOutOfBoundsException, which setData reports as ISOFormatException. Both
	    // branches reject i at or past their limit (13 with a country code, 12 without): either no
	    // separator in the bytes scanned, or one in the low nibble of the last byte allowed.
	    if (hasCountryCode) {
	    	if (i >= MAX_PAN_LENGTH_WITH_CC_IN_BYTES) 
	    		throw new ISOFormatException("Separator character not found after pan and country code in track2 data.");  
	    } else {
	    	if (i >= MAX_PAN_LENGTH_WITHOUT_CC_IN_BYTES) {
	    		throw new ISOFormatException("Separator character not found after pan in track2 data.");
	    	}
	    }
	    if (hasCountryCode) {
	      StringBuffer countryCodeSB = new StringBuffer(3);
	      // k stays fixed because each deleteCharAt shifts the next digit into it. E.g.
	      // 5912345678840 gives countryCode 840 and pan 5912345678. With only two digits k is -1
	      // and charAt throws.
	      int k = buffer.length() - 3;
	      for (int j = 0; j < 3; j++) {
	        countryCodeSB.append(buffer.charAt(k));
	        buffer.deleteCharAt(k);
	      }
	      try {
	        countryCode = Integer.parseInt(countryCodeSB.toString());  
	      } catch (NumberFormatException nfe) {
	        throw new ISOFormatException("Invalid country code found after pan in track2 data.");
	      }
	    } else {
	      countryCode = -1;
	    }
	    pan = buffer.toString();
	    
	    // parse the expiration date if present
	    buffer = new StringBuffer(4);
	    bcd = new byte[1];
	    // An absent field is a lone separator nibble, so one nibble is read before deciding. In
	    // the high-nibble case that digit is read again through data[i] below, hence the delete.
	    // Either way four digits are taken and odd is unchanged, e.g. starting low in data[5]: low
	    // of 5, both of 6, high of 7, leaving i at 7.
	    if (odd) {
	      bcd[0] = (byte) (data[i] & 0x0F);
	      i++;
	    } else {
	      bcd[0] = (byte) ((data[i] & 0xF0) >>> 4);
	    }
	    // Only the separator nibble was consumed, so the position moves by one nibble.
	    if (bcd[0] == separator) {
	      odd = !odd;
	      expDate = null;
	    } else {
	      buffer.append(bcd[0]);
	      if (!odd) {
	        buffer.deleteCharAt(0);
	      }
	      buffer.append((data[i] & 0xF0) >>> 4);
	      buffer.append(data[i] & 0x0F);
	      i++;
	      buffer.append((data[i] & 0xF0) >>> 4);
	      if (!odd) {
	        buffer.append((byte) (data[i] & 0x0F));
	        i++;
	      }
	      expDate = buffer.toString();
	    }
	    
	    // parse the interchange designator
	    if (odd) {
	      // Assigned straight from the nibble, not through setInterchangeDesignator, so any value
	      // but the separator is kept as read.
	      interchangeDesignator = data[i] & 0x0F;
	      i++;
	    } else {
	      interchangeDesignator = (data[i] & 0xF0) >>> 4;
	    }
	    odd = ! odd;
	    if (interchangeDesignator == separator) {
	      interchangeDesignator = -1;
	    }
	    
	    // parse the service code
	    bcd = new byte[2];
	    // The two service code digits go one per byte; a separator as the first nibble means none
	    // and consumes only that nibble.
	    if (odd) {
	      bcd[0] = (byte) (data[i] & 0x0F);
	      i++;
	    } else {
	      bcd[0] = (byte) ((data[i] & 0xF0) >>> 4);
	    }
	    if (bcd[0] == separator) {
	      odd = ! odd;
	      serviceCode = -1;
	    } else {
	      if (odd) {
	        bcd[1] = (byte) ((data[i] & 0xF0) >>> 4);
	      } else {
	        bcd[1] = (byte) (data[i] & 0x0F);
	        i++;
	      }
	      serviceCode = bcd[0] * 10 + bcd[1];
	    }

	    // append the discretionary data
	    if (isEven(numNibbles) && i == (length + 1) && ! odd) {
	      discretionaryData = null;
	      discretionaryDataLength = 0;
	    } else if (isOdd(numNibbles) && i == length && odd && (data[i] & 0x0F) == terminator) {
	      discretionaryData = null;
	      discretionaryDataLength = 0;
	    } else {
	      
	      // create the discretionary data array (the last digit is always a terminator.
	      int size = 0;
	      // Digits left up to data[length], without the terminator when the count is odd. E.g. odd
	      // count, length 10, i 8, high nibble: 5 digits in 3 bytes, the last low nibble 0.
	      if (isEven(numNibbles)) {
	        size = ((length-i+1) * 2) - (odd ? 1 : 0);
	      } else {
	        size = ((length-i) * 2) + (odd ? 0 : 1);
	      }
	      discretionaryData = new byte[(size / 2) + (size % 2)];
	      
	      // copy the discretionary data
	      int j = 0;
	      // Starting mid-byte, every nibble moves one place left; with an odd count the final low
	      // nibble is the terminator and is not carried over.
	      if (odd) {
	        discretionaryData[j] = (byte) ((data[i] & 0x0F) << 4);
	        i++;
	        for (int k = i; k <= length; k++) {
	          discretionaryData[j] |= (byte) ((data[k] &0xF0)>>> 4);
	          j++;
	          if (k == length && ! isEven(numNibbles)) {
	            // the final low nibble is the terminator
	          } else {
	            discretionaryData[j] = (byte) ((data[k] &0x0F) << 4);
	          }
	        }
	      } else {
	        for (int k = i; k <= length; k++) {
	          if (k == length && ! isEven(numNibbles)) {
	            discretionaryData[j] = (byte) (data[k] & 0xF0);  
	          } else {
	            discretionaryData[j] = data[k];
	          }
	          j++;
	        }
	      }
	      // Counts digits, not whole bytes.
	      discretionaryDataLength = size;
	    }
	  }
	  
	  /**
	   * Return true if the number is even.
	   */
	  private boolean isEven(int n) {
	    return n%2 == 0;
	  }

	  /**
	   * Return true if the number is odd.
	   */
	  private boolean isOdd(int n) {
	    return n%2 == 1;
	  }
	  
	  /**
	   * Left justify the array. A 0x0F is used as padding.
	   */
	  private byte[] leftJustify(byte[] bcd) {
	    // Moves every nibble one place left and puts F in the last low nibble; the first high
	    // nibble is lost. E.g. {0x01, 0x23} becomes {0x12, 0x3F}.
	    byte[] tmp = new byte[bcd.length];

	    for (int i = 0; i < bcd.length; i++) {
	      tmp[i] =  (byte) ((bcd[i] & 0x0F) << 4);
	      if (i == bcd.length - 1) {
	        tmp[i] |= 0x000F;
	      } else {
	        tmp[i] |= (byte) ((bcd[i + 1] & 0xF0) >>> 4);
	      }
	    }
	    return tmp;
	  }
	  
	  /**
	   * This local method appends a byte array onto an existing byte array on a nibble
	   * boundary. When the current position is an even bounary (i.e. the start of
	   * a byte) then a simple command is used to append the bytes.  When the current is
	   * position is an ood boundary (middle of byte), a sjpecial command is used to append
	   * the data.
	   * @returns an new nibble is the position where the next appended occurs.
	   */
	  private int AppendArrayOnNibbleBoundary(int nibble, byte[] wrk, byte[] bcd, int nibbleLength) {
		    // Writes every byte of bcd but advances only nibbleLength nibbles, so a trailing
		    // filler nibble (the F from leftJustify, or the fourth nibble of a left-justified
		    // country code) stays in wrk until the next append overwrites it. The odd-position
		    // branch clears the low nibble of wrk[j] first for that reason, and it also writes one
		    // byte past the copied data, so wrk needs a spare byte.
		    int i;
		    
		    if (isEven(nibble)) {
		      System.arraycopy(bcd, 0, wrk, nibble / 2, bcd.length);
		    } else {
		      int j = nibble / 2;
		      wrk[j] &= 0x00F0;
		      for (i=0; i<bcd.length; i++) {
		        wrk[j++] |=    (byte) ((bcd[i]  & 0x00F0) >>> 4);
		        wrk[j]     = (byte) ((bcd[i] & 0x000F) << 4);
		      }
		    }
		    nibble += nibbleLength;
		    return nibble;
	  }
	  
	  // **************************************************
	  //                      P R I V A T E
	  // **************************************************   
	  
	  /**
	   * Build the bcd byte array representing the track 2 data.
	   *
	   * @exception ISOFormatException if any errors were found producing the track 2.
	   */
	  private void buildByteArray() 
	    throws ISOFormatException {
	    
	    // Scratch buffer; nibble counts from its start, so nibbles 0 and 1 are the length byte and
	    // the PAN starts at wrk[1]. Everything, plus the spare byte AppendArrayOnNibbleBoundary
	    // may touch, must fit in 50 bytes.
	    byte[] wrk = new byte[50];
	    byte[] bcd = null;
	    byte[] sep = new byte[1];
	    byte[] ascii = null;
	    int nibble = 0;   // current nibble position to fill
	    
	    // set the length field PAN, Country Code, Separator, 
	    // expiration Date,Interchange Designator, Service Code,
	    // Discretionary Data, and Terminator
	    
	    // set up a separator
	    sep[0] = separator;    
	    // Becomes 0xDF: separator in the high nibble, F filler for the next append to overwrite.
	    sep = leftJustify(sep);

	    // get pan
	    ascii = pan.getBytes();
	    bcd = Main.Classes.Util.Convert.toBcd(ascii);
	    // An odd-length PAN is shifted by leftJustify; its trailing F lands at nibble ascii.length
	    // + 2, where the next append starts.
	    if (isEven(ascii.length)) {
	      System.arraycopy(bcd, 0, wrk, 1, bcd.length);
	    } else {
	      bcd = leftJustify(bcd);
	      System.arraycopy(bcd, 0, wrk, 1, bcd.length);
	    }
	    nibble = ascii.length + 2;

	    // set the country code, if present
	    // A pan starting with "59" carries a 3 digit country code.
	    boolean hasCountryCode = pan.charAt(0) == '5' && pan.charAt(1) == '9';
	    // The country code is written only for a PAN starting with 59, which must have one,
	    // and it takes three nibbles.
	    if (hasCountryCode) {	      
	      if (countryCode == -1)
	        throw new ISOFormatException("Track2Intral128.buildByteArray(): country code missing for pan starting with 59.");
	      bcd = Main.Classes.Util.Convert.toBcd(countryCode, 2);
	      bcd = leftJustify(bcd);
	      nibble = AppendArrayOnNibbleBoundary(nibble, wrk, bcd, 3);
	    }
	    
	    // set the separator immediately after the account number 
	    // (or the country code if present)
	    nibble = AppendArrayOnNibbleBoundary(nibble, wrk, sep, 1);
	    
	    // set the expiration date if present
	    if (expDate == null) {
	      nibble = AppendArrayOnNibbleBoundary(nibble, wrk, sep, 1);
	    } else {
	      ascii = expDate.getBytes();
	      bcd = Main.Classes.Util.Convert.toBcd(ascii, 2);
	      nibble = AppendArrayOnNibbleBoundary(nibble, wrk, bcd, 4);
	    }
	    
	    // set the interchange designator
	    if (interchangeDesignator == -1) {
	      nibble = AppendArrayOnNibbleBoundary(nibble, wrk, sep, 1);
	    } else {
	      bcd = new byte[1];
	      bcd[0] = (byte) interchangeDesignator;
	      bcd = leftJustify(bcd);
	      nibble = AppendArrayOnNibbleBoundary(nibble, wrk, bcd, 1);
	    }
	    
	    // set the service code
	    if (serviceCode == -1) {
	      nibble = AppendArrayOnNibbleBoundary(nibble, wrk, sep, 1);
	    } else {
	      bcd = Main.Classes.Util.Convert.toBcd(serviceCode, 1);
	      nibble = AppendArrayOnNibbleBoundary(nibble, wrk, bcd, 2);
	    }
	    
	    // set the discretionary data
	    if (discretionaryData != null) {
	    	// Appends every nibble of the array, padding included; discretionaryDataLength plays
	    	// no part.
	    	nibble = AppendArrayOnNibbleBoundary(nibble, wrk, discretionaryData, discretionaryData.length * 2);
	    	
	    } // set the terminator is down at the end.
	    
	    // set the length field
	    bcd = Main.Classes.Util.Convert.toBcd(nibble-2, 1);  // # bytes that follow length field
	    wrk[0] = bcd[0];
	    // Replaces the array given to setData; origData is not touched.
	    data = new byte[(nibble/2 + (isOdd(nibble) ? 1 : 0))];
	    System.arraycopy(wrk ,0 , data, 0,data.length);
	    
	    // add the terminator
	    if (isOdd(nibble)) {
	      data[data.length - 1] |= 0x000F;
	    }
	    
	  }

	  /**
	   * Get a string representation of the track 2 using ASCII hex.
	   *
	   * @return a nicely formatted string showing the track 2 data items.
	   */
	  @Override
	  public String toString() {
	    StringBuffer buffer = new StringBuffer();

	    // get the length 
		byte[] bcd = new byte[1];
		// data is null until setData or getData has run, so an object built from fields alone
		// has no length to show.
		if (data != null) {
		  bcd[0] = data[0];
		  buffer.append("   length................: " + (int) Main.Classes.Util.Convert.toLong(bcd) + " nibbles\n");
		}
	    
	    buffer.append("   pan...................: " + pan + "\n");
	    buffer.append("   separator.............: " + separator + "\n");
	    if (countryCode == -1) {
	      buffer.append("   countryCode...........: none\n");
	    } else {
	      buffer.append("   countryCode...........: " + countryCode + "\n");
	    }
	    if (expDate == null) {
	      buffer.append("   expiration date.......: none\n");
	    } else {
	      buffer.append("   expiration date.......: " + expDate + "\n");
	    }
	    if (interchangeDesignator == -1) {
	      buffer.append("   interchange designator: none\n");
	    } else {
	      buffer.append("   interchange designator: " + interchangeDesignator + "\n");
	    }
	    if (serviceCode == -1) {
	      buffer.append("   service code..........: none\n");
	    } else {
	      buffer.append("   service code..........: " + serviceCode + "\n");
	    }
	    if (discretionaryData == null) {
	      buffer.append("   discretionary data....: none\n");
	    } else {
	      buffer.append("   discretionary data....: ");
	      for (int i = 0; i < discretionaryData.length; i++) {
	        String hex = Integer.toHexString (discretionaryData[i]);
	        if (hex.length() == 1) {
	          hex = "0" + hex;
	        } else if (hex.length() > 2) {
	          // toHexString of a negative byte gives eight characters, e.g. (byte) 0x80 gives
	          // ffffff80, so only the last two are kept.
	          hex = new String(hex.substring(6,8));
	        }
	        buffer.append(hex);
	        buffer.append(" ");
	      }
	      buffer.append("\n");
	    }
	    if (data != null) {
	      buffer.append("hex dump:\n" + Main.Classes.Util.Convert.toHexString(data,false));
	    }
	    
	    return buffer.toString();
	  }
	  
	  /**
	   * Get a string representation of the track 2. This includes only
	   * ASCII (non-hex) data.
	   *
	   * @return a nicely formatted string showing the track 2 data items.
	   */
	  public String getTrack2String() {
	    StringBuffer buffer = new StringBuffer();
	    
	    // get the length 
		byte[] bcd = new byte[1];
		bcd[0] = data == null ? 0 : data[0];
	    
	    buffer.append(pan);
	    // The separator is shown as '='; absent fields are left out, so later fields shift left.
	    // Discretionary bytes are shown in hex, padding nibble included.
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
	        String hex = Integer.toHexString (discretionaryData[i]);
	        if (hex.length() == 1) {
	          hex = "0" + hex;
	        } else if (hex.length() > 2) {
	          hex = new String(hex.substring(6,8));
	        }
	        buffer.append(hex);
	      }
	    }
	    return buffer.toString();
	  }
	  
	  
	  public byte[] getOrigData(){
		  return origData;
	  }
	  
	  public String getOrigDataString(){
		  byte[] origAsciiData = parseAllTrack2();
		  if (origAsciiData == null) return null;
		  String track2String = new String(origAsciiData).trim();
		  return new String(track2String);
	  }
	  
	  public byte[] parseAllTrack2(){
		  if(origData == null) return null;
		  // Drops the length byte; returns null above when setData was never called.
		  byte[] origdata =  new byte[origData.length - 1];
		  System.arraycopy(origData, 1, origdata, 0, origdata.length);
		  byte[] ascii = Main.Classes.Util.Convert.toAsciiAll4F(origdata);
		  return ascii;
	  }

	public int getDiscretionaryDataLength() {
		return discretionaryDataLength;
	}
	  
	}
