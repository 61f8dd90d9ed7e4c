/*
 * Converts a track-1 record between a packed-nibble byte form and separate fields: PAN with an
 * optional three-digit country code, cardholder name, expiry, interchange designator, service code
 * and a trailing digit string. The byte constructor and setData parse bytes into the fields, while
 * getData rebuilds the bytes from the fields through buildByteArray, which places values with
 * leftJustify and AppendArrayOnNibbleBoundary. Byte 0 holds a nibble count and byte 1 a format
 * byte, and fields are separated by the nibble 0xE, so an absent optional field is a lone
 * separator. The setters validate ranges, and -1 or null means absent.
 */
package Protocols.BasementISO;

import Main.Classes.Util.Convert;

public class Track1
{
	private String pan;
	private String   cardMemberName;
	private int    countryCode;
	private String     expDate;
	private int    interchangeDesignator;
	private int    serviceCode;
	/**
	 * Trailing digit string written after the service code; buildByteArray uses this default until
	 * parse replaces it with the digits read from the data.
	 */
	private String miscData                = "5432100876000000";
	
	/**
	 * Byte form, set by setData and replaced by each buildByteArray; the setters leave it
	 * unchanged.
	 */
	private byte[] data;
	
	
	/**
	 * Nibble value that ends the PAN and the name and stands for an absent field.
	 */
	private static final byte separator  = 0x0E;
	/**
	 * Nibble that ends the trailing digits in parse and pads an odd final nibble in
	 * buildByteArray.
	 */
	private static final byte terminator = 0x0F;
	
	
	/**
	 * Exception standard number.
	 * 
	 */
	private static final int  STANDARD_NUMBER = 7813;
	
	
	/**
	 * Maximum PAN length including both the PAN and the country code, in
	 * bytes.
	 * 
	 */
	private static final int  MAX_PAN_LENGTH_WITH_CC_IN_BYTES    = 11;
	
	
	/**
	 * Maximum PAN length including only the PAN and <b>not</b> the country
	 * code, in bytes.
	 * 
	 */
	private static final int  MAX_PAN_LENGTH_WITHOUT_CC_IN_BYTES = 11;
	
	
	public static final byte  INTERCHANGE_DESIGNATOR_INTERNATIONAL                             = 0x01;
	public static final byte  INTERCHANGE_DESIGNATOR_ISSUE_COUNTRY                             = 0x05;
	public static final byte  INTERCHANGE_DESIGNATOR_NONE                                      = 0x07;
	public static final byte  INTERCHANGE_DESIGNATOR_SYSTEM_TEST                               = 0x09;
	
	
	public static final byte  SERVICE_CODE_NO_RESTRICTIONS                                     =    0;
	public static final byte  SERVICE_CODE_NO_ATM_SERVICE                                      =    1;
	public static final byte  SERVICE_CODE_ATM_SERVICE_ONLY                                    =    2;
	public static final byte  SERVICE_CODE_NO_CASH_ADVANCE                                     =    3;
	public static final byte  SERVICE_CODE_NO_CASH_ADVANCE_OR_ATM_SERVICE                      =   11;
	public static final byte  SERVICE_CODE_POSITIVE_AUTHORIZATION                              =   20;
	public static final byte  SERVICE_CODE_IC_PRESENT_NO_RESTRICTIONS                          =   41;
	public static final byte  SERVICE_CODE_IC_PRESENT_ATM_SERVICE_ONLY                         =   43;
	
	
	public Track1 (byte[] data) throws ISOFormatException
	{
		setData (data);
	}
	
	/**
	 * Only the PAN is set; the other numeric fields and the expiry are absent, and the name is a
	 * single space, which passes the non-empty check.
	 */
	public Track1 (String pan) throws ISOFormatException
	{
		this (pan, -1, null, -1, -1, " ");
	}
	
	public Track1 (String pan, String expDate, int interchangeDesignator, int serviceCode, String cardMemeberName) throws ISOFormatException
	{
		this (pan, -1, expDate, interchangeDesignator, serviceCode, cardMemeberName);
	}
	
	/**
	 * Each setter validates its own argument, so an invalid value throws before the later fields
	 * are set.
	 */
	public Track1 (String pan, int countryCode, String expDate, int interchangeDesignator, int serviceCode, String cardMemeberName) throws ISOFormatException
	{
		setPan (pan);
		setCountryCode (countryCode);
		setCardMemeberName (cardMemeberName);
		setExpirationDate (expDate);
		setInterchangeDesignator (interchangeDesignator);
		setServiceCode (serviceCode);
	}
	
	public int getCountryCode ()
	{
		return countryCode;
	}
	
	public void removeCountryCode ()
	{
		setCountryCode (-1);
	}
	
	public void setCountryCode (int code)
	{
		if (code != -1 && (code < 0 || code > 999))
			throw new IllegalArgumentException ("Track1.setCountryCode(): invalid country code (" + code + ").");
		
		countryCode = code;
	}
	
	public String getCardMemeberName ()
	{
		return cardMemberName;
	}
	
	public void removeCardMemeberName ()
	{
		setCardMemeberName (null);
	}
	
	public void setCardMemeberName (String cardMemberName)
	{
		if (cardMemberName != null && cardMemberName.length () <= 0)
			throw new IllegalArgumentException ("Track1.setCardMemeberName(): invalid card memeber's name (" + cardMemberName + ").");
		
		this.cardMemberName = cardMemberName;
	}
	
	public byte[] getData ()
	{
		// The bytes are rebuilt on every call, so an array given to setData comes back re-encoded
		// from the parsed fields, not as the same array.
		buildByteArray ();
		return data;
	}
	
	public String getExpirationDate ()
	{
		return expDate;
	}
	
	public void removeExpirationDate ()
	{
		setExpirationDate (null);
	}
	
	public void setExpirationDate (String date)
	{
		if (date != null && date.length () != 4)
			throw new IllegalArgumentException ("Track1.setExpirationDate(): invalid expiration date (" + date + ").");
		
		expDate = date;
	}
	
	public int getInterchangeDesignator ()
	{
		return interchangeDesignator;
	}
	
	public void removeInterchangeDesignator ()
	{
		setInterchangeDesignator (-1);
	}
	
	public void setInterchangeDesignator (int id)
	{
		if (id != -1 && id != INTERCHANGE_DESIGNATOR_INTERNATIONAL && id != INTERCHANGE_DESIGNATOR_ISSUE_COUNTRY && id != INTERCHANGE_DESIGNATOR_NONE && id != INTERCHANGE_DESIGNATOR_SYSTEM_TEST)
			throw new IllegalArgumentException ("Track1.setInterchangeDesignator(): invalid interchange designator (" + id + ").");
		
		interchangeDesignator = id;
	}
	
	public String getPan ()
	{
		return pan;
	}
	
	private void setPan (String pan)
	{
		// Only the length is checked, up to 19 characters.
		if (pan != null && pan.length () > 19)
			throw new ISOFormatException ("Track1.setPan():" + " PAN too long (" + pan.length () + "): >>" + pan + "<<" , STANDARD_NUMBER);
		
		this.pan = pan;
	}
	
	public int getServiceCode ()
	{
		return serviceCode;
	}
	
	public void removeServiceCode ()
	{
		setServiceCode (-1);
	}
	
	public void setServiceCode (int code)
	{
		if (code != -1 && (code < 0 || code > 99))
			throw new IllegalArgumentException ("Track1.setServiceCode(): invalid service code (" + code + ").");
		
		serviceCode = code;
	}
	
	public void setData (byte data[]) throws ISOFormatException
	{
		this.data = data;
		parse (data);
	}
	
	/**
	 * odd tracks the read position: when true the next nibble is the low half of data[i], when
	 * false the high half; a low-nibble read advances i and a high-nibble read does not, and each
	 * absent field's separator is stepped over by flipping odd.
	 */
	private void parse (byte[] data) throws ISOFormatException
	{
		boolean   odd  = false;
		int         i  = 0;
		byte[]    bcd  = null;
		StringBuffer buffer = new StringBuffer (22); // Maximum ascii size.
		
		bcd    = new byte[1];
		bcd[0] = data[0];
		
		int numNibbles = (int)Convert.toLong (bcd);	//	Number of nibbles making up the subfield
		// e.g. 31 nibbles give (31 / 2) + (31 % 2) = 16 bytes; the sections below find field ends
		// from separators rather than from this count.
		int length     = (numNibbles / 2) + (numNibbles % 2);	//	# of bytes covering those nibbles
		
		//	Byte 1 is the 'B' format code that buildByteArray writes; the pan starts at byte 2.
		for (i = 2; i < 3 + MAX_PAN_LENGTH_WITH_CC_IN_BYTES; i++)
		{
			// Two digits per byte, high nibble first, over bytes 2 to 13 at most. A separator in
			// the high nibble leaves i on that byte with odd true; one in the low nibble moves i
			// to the next byte with odd false, so bytes 0x12 0x3E give digits 123.
			int digit = (data[i] & 0xF0) >>> 4;
			if (digit == separator)
			{
				odd = true;
				break;
			}
			
			buffer.append (digit);
			
			digit = (data[i] & 0x0F);
			if (digit == separator)
			{
				odd = false;
				i++;
				break;
			}
			
			buffer.append (digit);
		}
		
		// Digits starting with 59 carry a country code in their last three digits. i - 2 counts
		// the bytes scanned, so a scan that passed 11 bytes without a separator is rejected.
		boolean hasCountryCode = buffer.charAt (0) == '5' && buffer.charAt (1) == '9';
		
		if (hasCountryCode && i - 2 > MAX_PAN_LENGTH_WITH_CC_IN_BYTES)
			throw new ISOFormatException ("Separator character not found after pan and country code in track1 data.", STANDARD_NUMBER);
		else if (i - 2 > MAX_PAN_LENGTH_WITHOUT_CC_IN_BYTES)
			throw new ISOFormatException ("Separator character not found after pan in track1 data.", STANDARD_NUMBER);
		
		if (hasCountryCode)
		{
			StringBuffer countryCodeSB = new StringBuffer (3);
			// Removes the last three digits one at a time from the same index, e.g. 591234567123
			// leaves PAN 591234567 and country code 123.
			int k = buffer.length () - 3;
			for (int j = 0; j < 3; j++)
			{
				countryCodeSB.append (buffer.charAt (k));
				buffer.deleteCharAt (k);
			}
			
			try
			{
				countryCode = Integer.parseInt (countryCodeSB.toString ());
			}
			catch (NumberFormatException nfe)
			{
				throw new ISOFormatException ("Invalid country code found after pan in track1 data.", STANDARD_NUMBER);
			}
		}
		else
			countryCode = -1;
		
		
		pan = buffer.toString ();
		
		//	The name is ASCII, two nibbles a character, up to a separator in a character's first nibble.
		buffer = new StringBuffer (26);
		while (true)
		{
			// Each character comes from two nibbles, e.g. 4 and 1 give 'A'; the loop ends only on
			// a separator in a character's first nibble, which is consumed.
			int hi = odd ? (data[i] & 0x0F) : ((data[i] & 0xF0) >>> 4);
			if (odd)
				i++;
			odd = !odd;
			if (hi == separator)
				break;
			int lo = odd ? (data[i] & 0x0F) : ((data[i] & 0xF0) >>> 4);
			if (odd)
				i++;
			odd = !odd;
			buffer.append ((char)((hi << 4) | lo));
		}
		// No characters before the separator gives a null name, the same absent marker that
		// setCardMemeberName accepts.
		cardMemberName = buffer.length () == 0 ? null : buffer.toString ();
		
		buffer = new StringBuffer (4);
		bcd    = new byte[1];
		
		// Peeks at the first expiry nibble; in the high-nibble case i is not advanced, so that
		// digit is read again below.
		if (odd)
		{
			bcd[0] = (byte)(data[i] & 0x0F);
			i++;
		}
		else
			bcd[0] = (byte)((data[i] & 0xF0) >>> 4);
		
		if (bcd[0] == separator)
		{
			odd = !odd;
			expDate = null;
		}
		else
		{
			buffer.append (bcd[0]);
			// In the even case the peeked digit is deleted because the next appends reread it from
			// data[i]; either way four digits are consumed and odd ends as it started.
			if (!odd)
				buffer.deleteCharAt (0);
	
			buffer.append ((data[i] & 0xF0) >>> 4);
			buffer.append ((data[i] & 0x0F));
			i++;
			buffer.append ((data[i] & 0xF0) >>> 4);
			if (!odd)
			{
				buffer.append ((byte)(data[i] & 0x0F));
				i++;
			}
			
			expDate = buffer.toString ();
		}
		
		if (odd)
		{
			interchangeDesignator = data[i] & 0x0F;
			i++;
		}
		else
			interchangeDesignator = (data[i] & 0xF0) >>> 4;
		
		odd = !odd;
		
		// The designator is a single nibble, and a separator there becomes -1.
		if (interchangeDesignator == separator)
			interchangeDesignator = -1;
		
		bcd    = new byte[2];
		
		if (odd)
		{
			bcd[0] = (byte)(data[i] & 0x0F);
			i++;
		}
		else
			bcd[0] = (byte)((data[i] & 0xF0) >>> 4);
		
		if (bcd[0] == separator)
		{
			odd = !odd;
			serviceCode = -1;
		}
		else
		{
			if (odd)
				bcd[1] = (byte)((data[i] & 0xF0) >>> 4);
			else
			{
				bcd[1] = (byte)(data[i] & 0x0F);
				i++;
			}
			
			// Two nibbles form a decimal value, e.g. 2 and 0 give 20; odd is unchanged because an
			// even number of nibbles was read.
			serviceCode = bcd[0] * 10 + bcd[1];
		}
		
		buffer = new StringBuffer (16);
		bcd    = new byte[1];
		
		if (odd)
		{
			bcd[0] = (byte)(data[i] & 0x0F);
			i++;
		}
		else
			bcd[0] = (byte)((data[i] & 0xF0) >>> 4);
		
		// buildByteArray writes a separator after the service code, so this branch reads its
		// output: digits up to the terminator nibble or the end of the array.
		if (bcd[0] == separator)
		{
			odd = !odd;
			while (i < data.length)
			{
				int digit = odd ? (data[i] & 0x0F) : ((data[i] & 0xF0) >>> 4);
				if (digit == terminator)
					break;
				buffer.append (digit);
				if (odd)
					i++;
				odd = !odd;
			}
			miscData = buffer.toString ();
		}
		else
		{
			// Without a separator exactly four digits are read, in the same way as the expiry.
			buffer.append (bcd[0]);
			if (!odd)
				buffer.deleteCharAt (0);
	
			buffer.append ((data[i] & 0xF0) >>> 4);
			buffer.append ((data[i] & 0x0F));
			i++;
			buffer.append ((data[i] & 0xF0) >>> 4);
			if (!odd)
			{
				buffer.append ((byte)(data[i] & 0x0F));
				i++;
			}
			
			miscData = buffer.toString ();
		}
	}
	
	private boolean isEven (int n)
	{
		return n % 2 == 0;
	}
	
	private boolean isOdd (int n)
	{
		return n % 2 == 1;
	}
	
	/**
	 * Shifts all nibbles one position to the left, padding the last nibble
	 * with 0xF.
	 * 
	 */
	private byte[] leftJustify (byte[] bcd)
	{
		// e.g. {0x01, 0x23} becomes {0x12, 0x3F}, dropping the first nibble of bcd[0].
		byte[] tmp = new byte[bcd.length];
		
		for (int i = 0; i < bcd.length; i++)
		{
			tmp[i]  =   (byte)((bcd[i] & 0x0F) << 4);
			if (i == bcd.length - 1)
				tmp[i] |= 0x0F;
			else
				tmp[i] |= (byte)((bcd[i + 1] & 0xF0) >>> 4);
		}
		
		return tmp;
	}
	
	
	/**
	 * Writes bcd from nibble position nibble of wrk and returns that position advanced by
	 * nibbleLength, not by the size of bcd. An even position copies whole bytes; an odd one clears
	 * the low nibble of wrk[j] and splits each byte across two. E.g. position 5, {0x12, 0x3F} and
	 * length 3 put 1, 2, 3 at nibbles 5 to 7 and return 8, so the next append overwrites the pad F
	 * at nibble 8.
	 */
	private int AppendArrayOnNibbleBoundary (int nibble, byte[] wrk, byte[] bcd, int nibbleLength)
	{
		int i;
		int j;
		
		if (isEven (nibble))
			System.arraycopy (bcd, 0, wrk, nibble / 2, bcd.length);
		else
		{
			j = nibble / 2;
			
			wrk[j] &= 0xF0;
			
			for (i = 0; i < (int)bcd.length; i++)
			{
				wrk[j++] |= (bcd[i] & 0xF0) >>> 4;
				wrk[j]   =  (byte)((bcd[i] & 0x0F) << 4);
			}
		}
		
		nibble += nibbleLength;
		
		return nibble;
	}
	
	/**
	 * Byte 0 gets the count, byte 1 gets 0x42 and the PAN starts at nibble 4; then come the
	 * optional country code, a separator, the name, a separator, and the expiry, designator and
	 * service code, each as digits or a lone separator, then a separator and the trailing digits.
	 */
	private void buildByteArray () throws ISOFormatException
	{
		// 80 bytes hold 160 nibbles; a longer record makes an append throw
		// ArrayIndexOutOfBoundsException.
		byte[] wrk = new byte[80];
		byte[]   bcd  = null;
		byte[]   sep  = new byte[1];
		byte[]   fmt  = new byte[1];
		byte[]   ascii= null;
		int      nibble=0;
		
		// leftJustify turns 0x0E into 0xEF, so appending it with length 1 writes just the
		// separator nibble.
		sep[0] = (byte)(separator & 0x0F);
		sep = leftJustify (sep);
		
		//	Add the 'B' byte
		wrk[1] = 0x42;
		
		//	Add the pan
		
		ascii = pan.getBytes ();
		
		bcd = Convert.toBcd (ascii);
		if (isEven (ascii.length))
			nibble = AppendArrayOnNibbleBoundary (4, wrk, bcd, ascii.length);
		else
		{
			bcd    = leftJustify (bcd);
			nibble = AppendArrayOnNibbleBoundary (4, wrk, bcd, ascii.length);
		}
		
		// pan must be non-null with at least two characters here or the String calls throw; a PAN
		// starting with 59 needs a country code, which is written as three nibbles.
		if (pan.charAt (0) == '5' && pan.charAt (1) == '9')
		{
			if (countryCode == -1)
				throw new ISOFormatException ("Track1.buildByteArray(): country code missing for pan starting with 59.", STANDARD_NUMBER);
			bcd               = Convert.toBcd (countryCode, 2);
			bcd               = leftJustify (bcd);
			nibble            = AppendArrayOnNibbleBoundary (nibble, wrk, bcd, 3);
		}
		
		nibble = AppendArrayOnNibbleBoundary (nibble, wrk, sep, 1);
		
		//	Add the memeber name
		ascii = cardMemberName == null ? new byte[0] : cardMemberName.getBytes ();
		// Name characters are appended as raw ASCII bytes, two nibbles each, which is the form
		// parse reads back.
		if (isEven (ascii.length))
			nibble = AppendArrayOnNibbleBoundary (nibble, wrk, ascii, ascii.length * 2);
		else
		{
			bcd    = leftJustify (bcd);
			nibble = AppendArrayOnNibbleBoundary (nibble, wrk, ascii, ascii.length * 2);
		}
		
		nibble = AppendArrayOnNibbleBoundary (nibble, wrk, sep, 1);
		
		//	Add the expiration date
		if (expDate == null)
			nibble = AppendArrayOnNibbleBoundary (nibble, wrk, sep, 1);
		else
		{
			ascii  = expDate.getBytes ();
			bcd    = Convert.toBcd (ascii, 2);
			nibble = AppendArrayOnNibbleBoundary (nibble, wrk, bcd, 4);
		}
		
		//	Add the interchange designator
		if (interchangeDesignator == -1)
			nibble = AppendArrayOnNibbleBoundary (nibble, wrk, sep, 1);
		else
		{
			bcd = new byte[1];
			bcd[0] = (byte)interchangeDesignator;
			bcd = leftJustify (bcd);
			nibble = AppendArrayOnNibbleBoundary (nibble, wrk, bcd, 1);
		}
		
		//	Add the service code
		if (serviceCode == -1)
			nibble = AppendArrayOnNibbleBoundary (nibble, wrk, sep, 1);
		else
		{
			bcd    = Convert.toBcd (serviceCode, 1);
			nibble = AppendArrayOnNibbleBoundary (nibble, wrk, bcd, 2);
		}
		
		nibble = AppendArrayOnNibbleBoundary (nibble, wrk, sep, 1);
		
		//	Add the Misc data
		ascii = miscData.getBytes ();
		bcd = Convert.toBcd (ascii);
		if (isEven (ascii.length))
			nibble = AppendArrayOnNibbleBoundary (nibble, wrk, bcd, ascii.length);
		else
		{
			bcd = leftJustify (bcd);
			nibble = AppendArrayOnNibbleBoundary (nibble, wrk, bcd, ascii.length);
		}
		
		// nibble - 2 leaves out byte 0's own two nibbles, so a build ending at nibble 41 stores
		// the count 39.
		bcd = Convert.toBcd (nibble - 2, 1);
		wrk[0] = bcd[0];
		
		// Rounds up to whole bytes, e.g. 41 nibbles need 21 bytes, and an odd count gets the
		// terminator in the last low nibble.
		data = new byte[nibble / 2 + (isOdd (nibble) ? 1 : 0)];
		System.arraycopy (wrk, 0, data, 0, data.length);
		
		if (isOdd (nibble))
			data[data.length - 1] |= (byte)(terminator & 0x0F);
		
		System.out.println ("NIBBLE  = " + nibble);
		
		System.out.println ("WRK=\n" + Convert.toHexString (wrk, false));
	}
	
	@Override
	public String toString ()
	{
		StringBuffer buffer = new StringBuffer ();
		byte[]   bcd = new byte[1];
		// Bytes are built only when data is null; otherwise the dump shows the last built or
		// parsed bytes.
		if (data == null)
			buildByteArray ();
		bcd[0] = data[0];
		buffer.append ("   length................: " + (int)Convert.toLong (bcd) + " nibbles" + "\n");
		buffer.append ("   pan...................: " + pan + "\n");
		buffer.append ("   separator.............: " + separator + "\n");
		
		if (countryCode == -1)
			buffer.append ("   countryCode...........: none" + "\n");
		else
			buffer.append ("   countryCode...........: " +         countryCode + "\n");
		
		if (cardMemberName == null)
			buffer.append ("   cardMemberName...........: none" + "\n");
		else
			buffer.append ("   cardMemberName...........: " +           cardMemberName + "\n");
		
		if (expDate == null)
			buffer.append ("   expiration date.......: none" + "\n");
		else
			buffer.append ("   expiration date.......: " +         expDate + "\n");
		
		if (interchangeDesignator == -1)
			buffer.append ("   interchange designator: none" + "\n");
		else
			buffer.append ("   interchange designator: " + interchangeDesignator + "\n");
		
		if (serviceCode == -1)
			buffer.append ("   service code..........: none" + "\n");
		else
			buffer.append ("   service code..........: " +         serviceCode + "\n");
		
		buffer.append ("hex dump:\n" + Convert.toHexString (data, false));
		
		return buffer.toString ();
	}
}
