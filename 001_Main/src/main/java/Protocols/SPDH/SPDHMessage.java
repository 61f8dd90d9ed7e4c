/*
 * Parses and builds SPDH terminal messages. A message is an optional 5-byte TPDU, then a fixed
 * 48-byte header of text fields at set offsets, then fields that each start with a separator byte
 * and a one-character name. Groups 6 to 9 are split again into named subfields, and the message
 * may end with ETX (0x03). The constructors fill the name tables, set the separators and call
 * BindData, which takes the TPDU and header and passes the rest through fillOffsets, addField and
 * fill6subfields into fieldsData and one map per group. Typed getters and setters work on those
 * maps, the header and the TPDU in place, and GetMessage joins them back into bytes.
 */
package Protocols.SPDH;

import Main.Classes.BasePlugin;
import Main.Classes.Util.Convert;
import Main.Classes.Util.GeneralHelpFunctions;
import Main.Classes.Util.systemExit;

import Protocols.BasementISO.Track1;
import Protocols.BasementISO.Track2;
import Protocols.HypISO.Request;
import Protocols.HypISO.Table;
import Protocols.HypISO.iIsoMsg;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Implements iIsoMsg so code written for that interface can hold an SPDH message. Interface
 * members with no SPDH meaning, such as the numbered ISO fields, call errorExit instead of
 * returning data.
 */
public class SPDHMessage extends BasePlugin implements iIsoMsg {

	private static final Logger Log4 = org.apache.log4j.Logger.getLogger(SPDHMessage.class);
	/**
	 * Used only by GetMessage to encode the rebuilt text. It stays null until setCharset is called
	 * or GetMessage first runs, which then stores the platform default. Parsing does not use it
	 * and decodes with the platform default.
	 */
	private Charset charset;
	
	/**
	 * Length markers stored in SPDHfield.length in place of a fixed size. LLVAR means variable up
	 * to maxLength, and LLVARSUB means a group of subfields of any length.
	 */
	public static final int LLVAR = -1;
	public static final int LLVARSUB = -2;
	
	/**
	 * Header layout relative to the end of the TPDU: each offset equals the previous offset plus
	 * that field's length. For example, the response code starts at 45 and is 3 long, so the data
	 * starts at 48, which is also the header array's size.
	 */
	public static final int DEVICE_TYPE_OFFSET = 0;
	public static final int TRANSMISSION_NUMBER_OFFSET = 2;
	public static final int TERMINAL_ID_OFFSET = 4;
	public static final int EMPLOYEE_ID_OFFSET = 20;
	public static final int CURRENT_DATE_OFFSET = 26;
	public static final int CURRENT_TIME_OFFSET = 32;
	public static final int MESSAGE_TYPE_OFFSET = 38;
	public static final int MESSAGE_SUBTYPE_OFFSET = 39;
	public static final int TRANSACTION_CODE_OFFSET = 40;
	public static final int PROCESSING_FLAG_1_OFFSET = 42;
	public static final int PROCESSING_FLAG_2_OFFSET = 43;
	public static final int PROCESSING_FLAG_3_OFFSET = 44;
	public static final int RESPONSE_CODE_OFFSET = 45;
	public static final int DATA_OFFSET = 48;
	
	public static final int DEVICE_TYPE_LENGTH = 2;
	public static final int TRANSMISSION_NUMBER_LENGTH = 2;
	public static final int TERMINAL_ID_LENGTH = 16;
	public static final int EMPLOYEE_ID_LENGTH = 6;
	public static final int CURRENT_DATE_LENGTH = 6;
	public static final int CURRENT_TIME_LENGTH = 6;
	public static final int MESSAGE_TYPE_LENGTH = 1;
	public static final int MESSAGE_SUBTYPE_LENGTH = 1;
	public static final int TRANSACTION_CODE_LENGTH = 2;
	public static final int PROCESSING_FLAG_1_LENGTH = 1;
	public static final int PROCESSING_FLAG_2_LENGTH = 1;
	public static final int PROCESSING_FLAG_3_LENGTH = 1;
	public static final int RESPONSE_CODE_LENGTH = 3;
	
	/**
	 * Default separators, used by the two-argument constructor; the other constructor may replace
	 * them through CUR_FIELD_SEPARATOR and CUR_SUBFIELD_SEPARATOR. END_OF_MESSAGE is stripped
	 * while parsing and appended by GetMessage.
	 */
	public static final byte STANDART_FIELD_SEPARATOR = 0x1C;
	public static final byte STANDARD_SUBFIELD_SEPARATOR = 0x1E;
	public static final byte END_OF_MESSAGE = 0x03;
	/**
	 * Descriptor for one field or subfield letter: a display name plus a length rule checked by
	 * isCorrectLength. A positive length means exactly that many characters, LLVAR means up to
	 * maxLength, and LLVARSUB accepts anything.
	 */
	protected class SPDHfield {
		private String name;
		private int length;
		private int maxLength;
		
		/**
		 * maxLength is stored only when length is LLVAR; for a fixed or LLVARSUB length it keeps
		 * its default of 0 and isCorrectLength does not read it.
		 */
		public SPDHfield(String name, int length, int maxLength) {
			this.name = name;
			this.length = length;
			if(length==LLVAR)
				this.maxLength = maxLength;
		}		

		/**
		 * No limit is given here, so maxLength is set to the LLVAR marker (-1) whatever the length
		 * rule is.
		 */
		public SPDHfield(String name, int length) {
			this.name = name;
			this.length = length;
			this.maxLength = LLVAR;
		}		

		public String getName() {
			return name;
		}
		
		/**
		 * Traced with the tables below: Amount1 (LLVAR, 18) accepts 18 and rejects 19; Business
		 * Date (fixed 6) accepts only 6; the group fields 6 to 8 (LLVARSUB) accept any value.
		 */
		public boolean isCorrectLength(int fLength){
			if(length == LLVARSUB) // any length
				return true;

			if(length == LLVAR)
				if(maxLength < fLength){
					return false;
				}
				else
					return true;		
			else if(length != fLength){
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Set to 1 or 0 by fillOffsets, depending on whether the parsed bytes end in ETX. The field is
	 * static, so every instance shares it and sees the value from the most recent parse.
	 */
	public static byte END_OF_MESSAGE_LENGTH = 1;
	/**
	 * Per-instance separators, fixed by the constructor before parsing. The same bytes are used to
	 * split on input and to join in GetMessage, so a message is rebuilt with the separators it was
	 * read with.
	 */
	public byte CUR_FIELD_SEPARATOR;
	public byte CUR_SUBFIELD_SEPARATOR;
	
	public static final int SEPARATOR_LENGTH = 1;
	public static final int FIELD_NAME_LENGTH = 1;
	
	/**
	 * Codes checked by setPosEntryMode and produced by getPinCapability. They are written as
	 * digits into group 6 subfield E.
	 */
	public static final int PIN_ENTRY_UNSPECIFIED = 0;
	public static final int PIN_ENTRY_CAPABILITY = 1;
	public static final int PIN_ENTRY_NONE = 2;
	public static final int POS_ENTRY_UNSPECIFIED = 0;
	public static final int POS_ENTRY_MANUAL = 1;
	public static final int POS_ENTRY_MAGNETIC_STRIPE = 2;
	
	
	/**
	 * Byte positions inside the 5-byte TPDU: the ID at 0, the destination at 1 and 2, and the
	 * source at 3 and 4.
	 */
	public static final int TPDU_DEST_INDEX_0 = 1;
	public static final int TPDU_DEST_INDEX_1 = 2;
	public static final int TPDU_SRC_INDEX_0 = 3;
	public static final int TPDU_SRC_INDEX_1 = 4;
	public static final int TPDU_ID_INDEX = 0;
	
	/**
	 * Names of the fields whose values are subfield groups; '9' is handled the same way but is
	 * written as a literal where it is used.
	 */
	public static final char FIELD_6 = '6';
	public static final char FIELD_7 = '7';
	public static final char FIELD_8 = '8';
	
	
	/**
	 * Either 5 or 0, set by setTPDU_length during BindData. The TPDU getters and setters test it
	 * first, so without a TPDU they return null or 0, or do nothing.
	 */
	protected int TPDU_LENGTH;	
	
	@Deprecated
	public int[] getOffsets() {
		int[] offsets = new int[55];
		return offsets;
	}
	
	public int getOffset(int index) {
		return getOffsets()[index];
	}
	
	/**
	 * Counts only plain fields; groups 6 to 9 are stored in their own maps by addField and are not
	 * included.
	 */
	public int getCountOfFields() {
		if(fieldsData == null)
			return 0;
		return fieldsData.size();
	} 

	
	/**
	 * Letter-to-descriptor table. addField uses it to drop unknown field letters while parsing,
	 * and getDataField uses it to reject unknown letters with SPDHFormatException.
	 */
	protected HashMap<Character, SPDHfield> FieldNames = new HashMap<Character, SPDHfield>();
	private HashMap<Character, SPDHfield> SubFieldNames6 = new HashMap<Character, SPDHfield>();
	private HashMap<Character, SPDHfield> SubFieldNames7 = new HashMap<Character, SPDHfield>();
	private HashMap<Character, SPDHfield> SubFieldNames8 = new HashMap<Character, SPDHfield>();
	/**
	 * Keyed by header offset. As a TreeMap it iterates in header order, from device type at 0 to
	 * response code at 45.
	 */
	private TreeMap<Integer, String> HeaderFieldNames = new TreeMap<Integer, String>();
	
	/**
	 * Plain field values keyed by letter, without the letter or separator. Insertion order is
	 * kept, and GetMessage writes the fields in that order.
	 */
	protected LinkedHashMap<Character, String> fieldsData = new LinkedHashMap<Character, String>();
	protected LinkedHashMap<Character, String> subfieldsData_6 = new LinkedHashMap<Character, String>();
	protected LinkedHashMap<Character, String> subfieldsData_7 = new LinkedHashMap<Character, String>();
	protected LinkedHashMap<Character, String> subfieldsData_8 = new LinkedHashMap<Character, String>();
	/**
	 * Group 9 has a data map but no name table, so getSubFieldName('9', x) returns null while its
	 * data can still be read and written.
	 */
	protected LinkedHashMap<Character, String> subfieldsData_9 = new LinkedHashMap<Character, String>();
	
	/**
	 * Raw TPDU bytes, sized to TPDU_LENGTH in BindData. The header holds the 48 header bytes and
	 * starts zero-filled.
	 */
	private byte[] tpdu;
	private byte[] header = new byte[DATA_OFFSET];
	
	/**
	 * Group 6 subfield letters that parseSubfield can break down; they are the 'O' to 'R' entries
	 * of the group 6 table. EMV_1996 and EMV_2000 are the two leading scheme values that choose
	 * the layout.
	 */
	private static final char EMV_REQDATA_SUBFIELD     = (char)0x4F;
	private static final char EMV_ADDREQDATA_SUBFIELD  = (char)0x50;
	private static final char EMV_RESPDATA_SUBFIELD    = (char)0x51;
	private static final char EMV_ADDRESPDATA_SUBFIELD = (char)0x52;
	private static final String EMV_1996 = "00";
	private static final String EMV_2000 = "01";
	
	public TreeMap<Integer, String> getHeaderFieldsNames() {
		return HeaderFieldNames;
	}

	public String getFieldName(char symbol) {
		// Looks up the descriptor and reads its name; a letter missing from FieldNames gets a null
		// descriptor, so the call fails with NullPointerException.
		return FieldNames.get(symbol).getName();
	}
	
	public String getSubFieldName(char symbolField, char symbolSubfield) {
		SPDHfield field = getSubFieldNameInfo(symbolField, symbolSubfield);
		if (field != null)
				return field.getName();
		else
				return null;
	}
	
	/**
	 * Covers groups 6, 7 and 8 only; '9' and any other letter give null, as does a subfield letter
	 * missing from the chosen table.
	 */
	private SPDHfield getSubFieldNameInfo(char symbolField, char symbolSubfield){
		switch (symbolField) {
		case FIELD_6:
			return SubFieldNames6.get(symbolSubfield);
		case FIELD_7:
			return SubFieldNames7.get(symbolSubfield);
		case FIELD_8:
			return SubFieldNames8.get(symbolSubfield);
		default:
			return null;
		}
	}
	
	private HashMap<Character, SPDHfield> getSubFieldNames(char symbolField) {
		switch (symbolField) {
		case FIELD_6:
			return SubFieldNames6;
		case FIELD_7:
			return SubFieldNames7;
		case FIELD_8:
			return SubFieldNames8;
		default:
			return null;
		}
	}
	
	
	/**
	 * Constructor for non-default separators. The tables are filled before BindData because
	 * addField drops field letters that are not in FieldNames.
	 */
	public SPDHMessage(byte[] message, boolean isUseTPDU, byte f_separator, byte sf_separator){
		FieldNames.put('A', new SPDHfield("Customer Billing Address", LLVAR, 20));
		FieldNames.put('B', new SPDHfield("Amount1", LLVAR, 18));
		FieldNames.put('C', new SPDHfield("Amount2", LLVAR, 18));
		FieldNames.put('D', new SPDHfield("Application Account Type", 1));
		FieldNames.put('E', new SPDHfield("Application Account Number", LLVAR, 19));
		FieldNames.put('F', new SPDHfield("Approval Code", 8));
		FieldNames.put('G', new SPDHfield("Authentication Code", 8));
		FieldNames.put('H', new SPDHfield("Authentication Key", LLVAR, 48));
		FieldNames.put('I', new SPDHfield("Data Encryption Key", 16));
		FieldNames.put('J', new SPDHfield("Available Balance", 18));
		FieldNames.put('K', new SPDHfield("Business Date", 6));
		FieldNames.put('L', new SPDHfield("Check Type", 1));
		FieldNames.put('M', new SPDHfield("Communications Key", LLVAR, 48));
		FieldNames.put('N', new SPDHfield("Customer ID", LLVAR, 40));
		FieldNames.put('O', new SPDHfield("Customer ID Type", 2));
		FieldNames.put('P', new SPDHfield("Draft Capture Flag", 1));
		FieldNames.put('Q', new SPDHfield("Echo Data", LLVAR, 16));
		FieldNames.put('R', new SPDHfield("Card Type", 1));
		FieldNames.put('S', new SPDHfield("Invoice Number", LLVAR, 10));
		FieldNames.put('T', new SPDHfield("Invoice Number/Original", LLVAR, 10));
		FieldNames.put('U', new SPDHfield("Language Code", 1));
		FieldNames.put('V', new SPDHfield("Mail/Download Key", 15));
		FieldNames.put('W', new SPDHfield("Mail Text/Download Data", LLVAR, 957));
		FieldNames.put('X', new SPDHfield("ISO Response Code", 3));
		FieldNames.put('Y', new SPDHfield("Customer ZIP Code", LLVAR, 9));
		FieldNames.put('Z', new SPDHfield("Address Verification Status", 1));
		
		FieldNames.put('a', new SPDHfield("Optional Data", LLVAR, 250));
		FieldNames.put('b', new SPDHfield("PIN/Customer", 16));
		FieldNames.put('c', new SPDHfield("PIN/Supervisor", 16));
		FieldNames.put('d', new SPDHfield("Retailer ID", LLVAR, 12));
		FieldNames.put('e', new SPDHfield("POS Condition Code", 2));
		FieldNames.put('f', new SPDHfield("PIN Length or Receipt Data", LLVAR, 200));
		FieldNames.put('g', new SPDHfield("Response Display", LLVAR, 48));
		FieldNames.put('h', new SPDHfield("Sequence Number", 10));
		FieldNames.put('i', new SPDHfield("Sequence Number/Original", 9));
		FieldNames.put('j', new SPDHfield("State Code", 2));
		FieldNames.put('k', new SPDHfield("Birth Date/Terminal Location", LLVAR, 25));
		FieldNames.put('l', new SPDHfield("Totals/Batch", 75));
		FieldNames.put('m', new SPDHfield("Totals/Day", 75));
		FieldNames.put('n', new SPDHfield("Totals/Employee", 75));
		FieldNames.put('o', new SPDHfield("Totals/Shift", 75));
		
		FieldNames.put('q', new SPDHfield("Track 2/Customer", LLVAR, 40));
		FieldNames.put('r', new SPDHfield("Track 2/Supervisor", LLVAR, 40));
		FieldNames.put('s', new SPDHfield("Transaction Description", LLVAR, 24));
		FieldNames.put('t', new SPDHfield("PIN Pad Identifier", 16));
		FieldNames.put('u', new SPDHfield("Acceptor Posting Date", 6));
		
		FieldNames.put('0', new SPDHfield("American Express Data", LLVAR, 118));
		FieldNames.put('1', new SPDHfield("PS2000 Data", 24));
		FieldNames.put('2', new SPDHfield("Track 1/Customer", LLVAR, 82));
		FieldNames.put('3', new SPDHfield("Track 1/Supervisor", LLVAR, 82));
		FieldNames.put('4', new SPDHfield("Industry Data", LLVAR, 171));
		
		FieldNames.put('6', new SPDHfield("Product SubFIDs", LLVARSUB));
		FieldNames.put('7', new SPDHfield("Product SubFIDs", LLVARSUB));
		FieldNames.put('8', new SPDHfield("Product SubFIDs", LLVARSUB));
		FieldNames.put('9', new SPDHfield("Customer SubFIDs", LLVAR));
		
		SubFieldNames6.put('A', new SPDHfield("Host original data", 12));
		SubFieldNames6.put('B', new SPDHfield("Manual CVD\ufffdcustomer", 4));
		SubFieldNames6.put('C', new SPDHfield("Manual CVD\ufffdadministrative", 4));
		SubFieldNames6.put('D', new SPDHfield("Purchasing/fleet card data", LLVAR, 876));
		SubFieldNames6.put('E', new SPDHfield("POS entry mode", 3));
		SubFieldNames6.put('F', new SPDHfield("Electronic commerce data", LLVAR,2));
		SubFieldNames6.put('G', new SPDHfield("Visa card type indicator", 1));
		SubFieldNames6.put('H', new SPDHfield("CVD indicator and CVD result", 2));
		SubFieldNames6.put('I', new SPDHfield("Transaction currency code", 3));
		SubFieldNames6.put('J', new SPDHfield("Cardholder certificate SN", 32));
		SubFieldNames6.put('K', new SPDHfield("Merchant certificate SN", 32));
		SubFieldNames6.put('L', new SPDHfield("XID/trans stain", 80));
		SubFieldNames6.put('N', new SPDHfield("Message reason code", 4));
		SubFieldNames6.put('O', new SPDHfield("EMV request data", LLVAR, 136));
		SubFieldNames6.put('P', new SPDHfield("EMV additional request data", LLVAR, 64));
		SubFieldNames6.put('Q', new SPDHfield("EMV response data", LLVAR, 64));
		SubFieldNames6.put('R', new SPDHfield("EMV additional response data", LLVAR, 258));
		SubFieldNames6.put('S', new SPDHfield("Stored value data", 63));
		SubFieldNames6.put('T', new SPDHfield("Key SN and descriptor", 23));
		SubFieldNames6.put('U', new SPDHfield("Transaction subtype data", 16));
		SubFieldNames6.put('V', new SPDHfield("Auth. collection indicator", 1));
		SubFieldNames6.put('W', new SPDHfield("CAVV/AAV result code", 1));
		SubFieldNames6.put('X', new SPDHfield("Point of service data", 6));
		SubFieldNames6.put('Y', new SPDHfield("Authentication data", LLVAR, 202));
		SubFieldNames6.put('Z', new SPDHfield("Card verification flag 2", 1));
		SubFieldNames6.put('b', new SPDHfield("Check conversion data", 39));
		SubFieldNames6.put('c', new SPDHfield("MICR data", 64));
		SubFieldNames6.put('d', new SPDHfield("Check callback information", 115));
		SubFieldNames6.put('e', new SPDHfield("Interchange compliance data", 21));
		SubFieldNames6.put('f', new SPDHfield("Response source/reason code", 1));
		SubFieldNames6.put('g', new SPDHfield("POS merchant data", 4));
		SubFieldNames6.put('h', new SPDHfield("STAN", 6));
		SubFieldNames6.put('i', new SPDHfield("Retrieval Reference Number", 12));
		SubFieldNames6.put('j', new SPDHfield("Debit Network/Sharing Group ID", 4));
		
		SubFieldNames7.put('a', new SPDHfield("Mobile Top-Up Track 2", LLVAR, 40));
		SubFieldNames7.put('b', new SPDHfield("Mobile Top-Up Reference Number", 15));
		SubFieldNames7.put('c', new SPDHfield("Mobile Top-Up Response", 65));
		
		SubFieldNames8.put('A', new SPDHfield("EBT Voucher Number", LLVAR, 24));
		SubFieldNames8.put('B', new SPDHfield("EBT Available Balance", 18));
		
		// The separators must be set before BindData, since fillOffsets and fill6subfields split
		// the input on them.
		CUR_FIELD_SEPARATOR = f_separator;
		CUR_SUBFIELD_SEPARATOR = sf_separator;
		
		BindData(message, isUseTPDU);
	}	
	
	/**
	 * Same tables as the other constructor, but with the standard separators 0x1C and 0x1E.
	 */
	public SPDHMessage(byte[] message, boolean isUseTPDU){
		FieldNames.put('A', new SPDHfield("Customer Billing Address", LLVAR, 20));
		FieldNames.put('B', new SPDHfield("Amount1", LLVAR, 18));
		FieldNames.put('C', new SPDHfield("Amount2", LLVAR, 18));
		FieldNames.put('D', new SPDHfield("Application Account Type", 1));
		FieldNames.put('E', new SPDHfield("Application Account Number", LLVAR, 19));
		FieldNames.put('F', new SPDHfield("Approval Code", 8));
		FieldNames.put('G', new SPDHfield("Authentication Code", 8));
		FieldNames.put('H', new SPDHfield("Authentication Key", LLVAR, 48));
		FieldNames.put('I', new SPDHfield("Data Encryption Key", 16));
		FieldNames.put('J', new SPDHfield("Available Balance", 18));
		FieldNames.put('K', new SPDHfield("Business Date", 6));
		FieldNames.put('L', new SPDHfield("Check Type", 1));
		FieldNames.put('M', new SPDHfield("Communications Key", LLVAR, 48));
		FieldNames.put('N', new SPDHfield("Customer ID", LLVAR, 40));
		FieldNames.put('O', new SPDHfield("Customer ID Type", 2));
		FieldNames.put('P', new SPDHfield("Draft Capture Flag", 1));
		FieldNames.put('Q', new SPDHfield("Echo Data", LLVAR, 16));
		FieldNames.put('R', new SPDHfield("Card Type", 1));
		FieldNames.put('S', new SPDHfield("Invoice Number", LLVAR, 10));
		FieldNames.put('T', new SPDHfield("Invoice Number/Original", LLVAR, 10));
		FieldNames.put('U', new SPDHfield("Language Code", 1));
		FieldNames.put('V', new SPDHfield("Mail/Download Key", 15));
		FieldNames.put('W', new SPDHfield("Mail Text/Download Data", LLVAR, 957));
		FieldNames.put('X', new SPDHfield("ISO Response Code", 3));
		FieldNames.put('Y', new SPDHfield("Customer ZIP Code", LLVAR, 9));
		FieldNames.put('Z', new SPDHfield("Address Verification Status", 1));
		
		FieldNames.put('a', new SPDHfield("Optional Data", LLVAR, 250));
		FieldNames.put('b', new SPDHfield("PIN/Customer", 16));
		FieldNames.put('c', new SPDHfield("PIN/Supervisor", 16));
		FieldNames.put('d', new SPDHfield("Retailer ID", LLVAR, 12));
		FieldNames.put('e', new SPDHfield("POS Condition Code", 2));
		FieldNames.put('f', new SPDHfield("PIN Length or Receipt Data", LLVAR, 200));
		FieldNames.put('g', new SPDHfield("Response Display", LLVAR, 48));
		FieldNames.put('h', new SPDHfield("Sequence Number", 10));
		FieldNames.put('i', new SPDHfield("Sequence Number/Original", 9));
		FieldNames.put('j', new SPDHfield("State Code", 2));
		FieldNames.put('k', new SPDHfield("Birth Date/Terminal Location", LLVAR, 25));
		FieldNames.put('l', new SPDHfield("Totals/Batch", 75));
		FieldNames.put('m', new SPDHfield("Totals/Day", 75));
		FieldNames.put('n', new SPDHfield("Totals/Employee", 75));
		FieldNames.put('o', new SPDHfield("Totals/Shift", 75));
		
		FieldNames.put('q', new SPDHfield("Track 2/Customer", LLVAR, 40));
		FieldNames.put('r', new SPDHfield("Track 2/Supervisor", LLVAR, 40));
		FieldNames.put('s', new SPDHfield("Transaction Description", LLVAR, 24));
		FieldNames.put('t', new SPDHfield("PIN Pad Identifier", 16));
		FieldNames.put('u', new SPDHfield("Acceptor Posting Date", 6));
		
		FieldNames.put('0', new SPDHfield("American Express Data", LLVAR, 118));
		FieldNames.put('1', new SPDHfield("PS2000 Data", 24));
		FieldNames.put('2', new SPDHfield("Track 1/Customer", LLVAR, 82));
		FieldNames.put('3', new SPDHfield("Track 1/Supervisor", LLVAR, 82));
		FieldNames.put('4', new SPDHfield("Industry Data", LLVAR, 171));
		
		FieldNames.put('6', new SPDHfield("Product SubFIDs", LLVARSUB));
		FieldNames.put('7', new SPDHfield("Product SubFIDs", LLVARSUB));
		FieldNames.put('8', new SPDHfield("Product SubFIDs", LLVARSUB));
		FieldNames.put('9', new SPDHfield("Customer SubFIDs", LLVAR));
		
		SubFieldNames6.put('A', new SPDHfield("Host original data", 12));
		SubFieldNames6.put('B', new SPDHfield("Manual CVD\ufffdcustomer", 4));
		SubFieldNames6.put('C', new SPDHfield("Manual CVD\ufffdadministrative", 4));
		SubFieldNames6.put('D', new SPDHfield("Purchasing/fleet card data", LLVAR, 876));
		SubFieldNames6.put('E', new SPDHfield("POS entry mode", 3));
		SubFieldNames6.put('F', new SPDHfield("Electronic commerce data", LLVAR,2));
		SubFieldNames6.put('G', new SPDHfield("Visa card type indicator", 1));
		SubFieldNames6.put('H', new SPDHfield("CVD indicator and CVD result", 2));
		SubFieldNames6.put('I', new SPDHfield("Transaction currency code", 3));
		SubFieldNames6.put('J', new SPDHfield("Cardholder certificate SN", 32));
		SubFieldNames6.put('K', new SPDHfield("Merchant certificate SN", 32));
		SubFieldNames6.put('L', new SPDHfield("XID/trans stain", 80));
		SubFieldNames6.put('N', new SPDHfield("Message reason code", 4));
		SubFieldNames6.put('O', new SPDHfield("EMV request data", LLVAR, 136));
		SubFieldNames6.put('P', new SPDHfield("EMV additional request data", LLVAR, 64));
		SubFieldNames6.put('Q', new SPDHfield("EMV response data", LLVAR, 64));
		SubFieldNames6.put('R', new SPDHfield("EMV additional response data", LLVAR, 258));
		SubFieldNames6.put('S', new SPDHfield("Stored value data", 63));
		SubFieldNames6.put('T', new SPDHfield("Key SN and descriptor", 23));
		SubFieldNames6.put('U', new SPDHfield("Transaction subtype data", 16));
		SubFieldNames6.put('V', new SPDHfield("Auth. collection indicator", 1));
		SubFieldNames6.put('W', new SPDHfield("CAVV/AAV result code", 1));
		SubFieldNames6.put('X', new SPDHfield("Point of service data", 6));
		SubFieldNames6.put('Y', new SPDHfield("Authentication data", LLVAR, 202));
		SubFieldNames6.put('Z', new SPDHfield("Card verification flag 2", 1));
		SubFieldNames6.put('b', new SPDHfield("Check conversion data", 39));
		SubFieldNames6.put('c', new SPDHfield("MICR data", 64));
		SubFieldNames6.put('d', new SPDHfield("Check callback information", 115));
		SubFieldNames6.put('e', new SPDHfield("Interchange compliance data", 21));
		SubFieldNames6.put('f', new SPDHfield("Response source/reason code", 1));
		SubFieldNames6.put('g', new SPDHfield("POS merchant data", 4));
		SubFieldNames6.put('h', new SPDHfield("STAN", 6));
		SubFieldNames6.put('i', new SPDHfield("Retrieval Reference Number", 12));
		SubFieldNames6.put('j', new SPDHfield("Debit Network/Sharing Group ID", 4));
		
		SubFieldNames7.put('a', new SPDHfield("Mobile Top-Up Track 2", LLVAR, 40));
		SubFieldNames7.put('b', new SPDHfield("Mobile Top-Up Reference Number", 15));
		SubFieldNames7.put('c', new SPDHfield("Mobile Top-Up Response", 65));
		
		SubFieldNames8.put('A', new SPDHfield("EBT Voucher Number", LLVAR, 24));
		SubFieldNames8.put('B', new SPDHfield("EBT Available Balance", 18));
		
		// Set before BindData for the same reason: parsing splits on these bytes.
		CUR_FIELD_SEPARATOR = STANDART_FIELD_SEPARATOR;
		CUR_SUBFIELD_SEPARATOR = STANDARD_SUBFIELD_SEPARATOR;
		
		BindData(message, isUseTPDU);
	}
	
	/**
	 * Small manual run: converts a hex sample that includes a TPDU into bytes, parses it, and logs
	 * the value of field 'h', or null if that field is absent.
	 */
	public static void main(String[] arg){
		byte[] message = Convert.toByteArray("60 00 37 00 36 39  2e 35 30 52 46 30 30 3230 32 35 20 20 20 20 20  20 20 20 20 20 20 20 2020 31 31 30 39 32 30 31  33 34 32 30 39 41 4f 3530 30 30 30 38 39 39 1c  68 30 30 31 30 32 38 3030 31 30 31 03                                     "
				.replaceAll(" ", ""));
		SPDHMessage msg = new SPDHMessage(message, true);
		
		String h = msg.getDataFieldS('h');
		
		Log4.debug(h);
	}
	
	@Override
	public void BindData(byte[] message, boolean isUseTPDU) throws SPDHFormatException {
		setTPDU_length(isUseTPDU);
		tpdu = new byte[TPDU_LENGTH];
		// Copies header bytes from just after the TPDU. The result is 48 bytes in every case,
		// because Arrays.copyOfRange pads with zeros past the input's end; with a TPDU it takes
		// bytes 5 to 52.
		if ((message != null) && (message.length >= DATA_OFFSET))
			header = Arrays.copyOfRange(message, tpdu.length, DATA_OFFSET + TPDU_LENGTH);
		
		fillOffsets(message);
	}
	
	private void setTPDU_length(boolean useTPDU){
		if (useTPDU == true)
			TPDU_LENGTH = 5;
		else
			TPDU_LENGTH = 0;
		// fill header field names
		HeaderFieldNames.put(DEVICE_TYPE_OFFSET, "Device Type");
		HeaderFieldNames.put(TRANSMISSION_NUMBER_OFFSET, "Transmission Number");
		HeaderFieldNames.put(TERMINAL_ID_OFFSET, "Terminal ID");
		HeaderFieldNames.put(EMPLOYEE_ID_OFFSET, "Employee ID");
		HeaderFieldNames.put(CURRENT_DATE_OFFSET, "Current Date");
		HeaderFieldNames.put(CURRENT_TIME_OFFSET, "Current Time");
		HeaderFieldNames.put(MESSAGE_TYPE_OFFSET, "Message Type");
		HeaderFieldNames.put(MESSAGE_SUBTYPE_OFFSET, "Message Subtype");
		HeaderFieldNames.put(TRANSACTION_CODE_OFFSET, "Transaction Code");
		HeaderFieldNames.put(PROCESSING_FLAG_1_OFFSET, "Processing Flag 1");
		HeaderFieldNames.put(PROCESSING_FLAG_2_OFFSET, "Processing Flag 2");
		HeaderFieldNames.put(PROCESSING_FLAG_3_OFFSET, "Processing Flag 3");
		HeaderFieldNames.put(RESPONSE_CODE_OFFSET, "Response Code");
	}
	
	private void fillOffsets(byte[] msg){
		// Records whether the last byte is ETX. A null message counts as having one, and the flag
		// feeds the minimum length check below.
		if ((msg == null) || (msg[msg.length - 1] == END_OF_MESSAGE))
			END_OF_MESSAGE_LENGTH = 1;
		else 
			END_OF_MESSAGE_LENGTH = 0;
		
		// A message must be longer than TPDU plus header plus ETX to have fields. With a TPDU and
		// ETX that is more than 54 bytes, so a bare header of 54 bytes leaves all maps empty and
		// tpdu zero-filled.
		if ((msg == null) || (msg.length <= DATA_OFFSET+TPDU_LENGTH+END_OF_MESSAGE_LENGTH)) 
			return;
		// parse TPDU
		tpdu = java.util.Arrays.copyOf(msg, TPDU_LENGTH);
		// parse message - split into fields and subfields 
		String sep = Pattern.quote(String.valueOf((char) CUR_FIELD_SEPARATOR));
		// The message after the TPDU is decoded with the platform default charset and split on
		// the field separator (0x1C unless the constructor was given another). The first piece is
		// the header, which BindData has already taken, so it is skipped.
		String[] fields = new String(msg, TPDU_LENGTH, msg.length - TPDU_LENGTH).split(sep);
		// Pieces after the header are fields. Empty pieces, which come from two separators in a
		// row, are skipped.
		for(String field: Arrays.copyOfRange(fields, 1, fields.length)){
			if (field.isEmpty())
				continue;
			// A piece that ends in ETX loses that one byte before being stored. A piece that is
			// only ETX is dropped. The test is made on every piece, not just the last.
			if (field.charAt(field.length()-1) != (char) END_OF_MESSAGE) {
				addField(field);
			} else if (field.length() > 1) {
				addField(field.substring(0, field.length()-1));
			}
		}

	}

	/**
	 * Splits a field piece into its letter and value. Letters not in FieldNames are dropped
	 * silently. Groups 6 to 9 are split again into their own maps, and other fields go to
	 * fieldsData. A repeated letter replaces the earlier value but keeps the earlier position in
	 * output order.
	 */
	private void addField(String field) {
		char fieldName = field.charAt(0);
		if(!FieldNames.containsKey(fieldName)){
			return;
		}
		
		String fieldValue = field.substring(FIELD_NAME_LENGTH);			
		if(fieldName == FIELD_6){
			fill6subfields(fieldValue, subfieldsData_6);
			return;
		} else if(fieldName == FIELD_7){
			fill6subfields(fieldValue, subfieldsData_7);
			return;
		} else if(fieldName == FIELD_8){
			fill6subfields(fieldValue, subfieldsData_8);
			return;
		} else if (fieldName == '9') {
	        fill6subfields(fieldValue, subfieldsData_9);
	        return;
		}
		fieldsData.put(fieldName, fieldValue);
	}
	
	private void fill6subfields(String fieldValue, HashMap<Character, String> subfieldsData) {
		String sep = Pattern.quote(String.valueOf((char) CUR_SUBFIELD_SEPARATOR));
		String[] fields = fieldValue.split(sep);
		
		for(String field: fields){
			if (field.isEmpty())
				continue;
			char fieldName = field.charAt(0);
			String subfieldValue = field.substring(FIELD_NAME_LENGTH);
			subfieldsData.put(fieldName, subfieldValue);
		}
	}

	@Override
	public byte[] getDataField(int index) {
		errorExit("getDataField(int)");
		return null;
	}

	/**
	 * The letter must be in FieldNames, otherwise SPDHFormatException is thrown; 'p', for example,
	 * is not in the table. Groups 6 to 9 are never put into fieldsData by parsing, so reading them
	 * here gives null unless setDataField stored them.
	 */
	public byte[] getDataField(char field) {
		if(!FieldNames.containsKey(field)){
			throw new SPDHFormatException("Incorrect field name: '" + field + "'");
		}
		String data = fieldsData.get(field);
		if(data == null)
			return null;
		return data.getBytes();
	}
	
	/**
	 * Byte round trip through the platform default charset; null when the field is absent.
	 */
	public String getDataFieldS(char field) {
		byte[] bField = getDataField(field);
		if(bField == null)
			return null;
		return new String(bField);
	}

	@Override
	public void setDataField(int index, byte[] value) {
		errorExit("setDataField(int, byte[])");		
	}

	
	/**
	 * Stores the value as given, with no name or length check. A letter already present keeps its
	 * place in output order, and a new one goes last.
	 */
	public void setDataField(char field, String data) {
		if((field < 0) || (data == null)){
			return;
		}
		fieldsData.put(field, data);
	}

	/**
	 * Decodes the bytes with the platform default charset and then stores them as text.
	 */
	public void setDataField(char field, byte[] data) {
		if((field < 0) || (data == null)){
			return;
		}
		setDataField(field, new String(data));
	}

	/**
	 * The group letter picks the map through getSubFieldsHolder, so a letter other than 6 to 9
	 * throws IllegalArgumentException; a null value is ignored.
	 */
	public void setDataSubField(char field, char subField, byte[] data) {
		if (field < 0 || data == null) {
			return;
		}

		getSubFieldsHolder(field).put(subField, new String(data));
	}

	/**
	 * Maps a group letter to its data map. Unlike getSubFieldNames, '9' is included, and an
	 * unknown letter throws instead of returning null.
	 */
	private HashMap<Character, String> getSubFieldsHolder(char field) {
		HashMap<Character, String> fieldsHolder = null;
		switch (field) {
			case FIELD_6:
				fieldsHolder = subfieldsData_6;
				break;
			case FIELD_7:
				fieldsHolder = subfieldsData_7;
				break;
			case FIELD_8:
				fieldsHolder = subfieldsData_8;
				break;
			case '9':
				fieldsHolder = subfieldsData_9;
				break;
			default:
				throw new IllegalArgumentException("Incorrect field " + field);
		}
		return fieldsHolder;
	}

	/**
	 * For a group letter, clears its subfields and also removes any plain entry with that letter.
	 * The return value is the removed plain value, which for a parsed group is usually null.
	 */
	public byte[] removeField(char field){

		if(field == FIELD_6 || field == FIELD_7 || field == FIELD_8 || field == '9')
			getSubFieldsHolder(field).clear();

		String data = fieldsData.remove(field);
		return (data == null) ? null : data.getBytes();
	}

	/**
	 * The group is chosen from the first byte of the field array, and the removed subfield value
	 * comes back as bytes, or null if it was absent.
	 */
	public byte[] removeSubField(char subField, byte[] field){
		String data = getSubFieldsHolder((char) field[0]).remove(subField);
		return (data == null) ? null : data.getBytes();
	}
	
	public byte[] getDataSubField(char field, char subfield){
		String data = getDataSubFieldS(field, subfield);
		return (data == null) ? null : data.getBytes();
	}
	
	/**
	 * Null when the subfield is absent; IllegalArgumentException for a letter that is not a group.
	 */
	public String getDataSubFieldS(char field, char subfield){
		return getSubFieldsHolder(field).get(subfield);
	}
	
	/**
	 * Character boundaries inside the EMV subfields. In request data 'O', the scheme is 0 to 2,
	 * the cryptographic information 2 to 4, the country 4 to 7, the date 7 to 13, and so on up to
	 * the cryptogram type at 55 to 57. The additional offsets continue from 57: currency 57 to 60,
	 * amount 60 to 72, and issuer data from 72.
	 */
	private static int[] EMV_REQDATA_OFFSETS = {0, 2, 4, 7, 13, 29, 33, 37, 45, 55, 57};
	private static int[] EMV_REQDATA_ADDOFFSETS = {EMV_REQDATA_OFFSETS[10], 60, 72};
	private static int[] EMV_ADDREQDATA_OFFSETS = {0, 2, 4, 6};
	private static int[] EMV_ADDREQDATA_ADDOFFSETS = {EMV_ADDREQDATA_OFFSETS[3], 8, 10, 12, 48};
	private static int[] EMV_ADDRESPDATA_OFFSETS = {0, 2, 18, 22};
	
	/**
	 * Breaks an EMV subfield of group 6 into {name, value, offset} triples. The first entry is
	 * always the two-character scheme, and the scheme then picks the layout. It returns null for
	 * other groups or subfields, for an absent or too-short value, and for an unknown scheme.
	 */
	public LinkedList<String[]> parseSubfield(char field, char subfield){
		//String[] - name, data, offset
		try{
			LinkedList<String[]> retList = new LinkedList<String[]>();
			// if field isn't the card field or the subfield isn't an EMV one return null
			if ((field != FIELD_6) ||
				((subfield != EMV_REQDATA_SUBFIELD) && (subfield != EMV_ADDREQDATA_SUBFIELD) && 
				 (subfield != EMV_RESPDATA_SUBFIELD) && (subfield != EMV_ADDRESPDATA_SUBFIELD)))
				return null;
			// It stays 0, so each reported offset is a position within the subfield value itself.
			int subFieldOffset = 0;
			byte[] dataSubField = getDataSubField(field, subfield);
			// At least two characters are needed for the scheme read below.
			if (dataSubField == null || dataSubField.length < 2)
				return null;
			byte[] type = new byte[2];
			System.arraycopy(dataSubField, EMV_REQDATA_OFFSETS[0], type, 0, type.length);
			String smartCardScheme = new String(type);
			retList.add(new String[] {"Smart Card Scheme", smartCardScheme, String.valueOf(subFieldOffset + EMV_REQDATA_OFFSETS[0])});
			switch (subfield) {
			case EMV_REQDATA_SUBFIELD:
				retList.add(new String[]{"Cryptographic Information Data", new String(Arrays.copyOfRange(dataSubField, EMV_REQDATA_OFFSETS[1], EMV_REQDATA_OFFSETS[2])), String.valueOf(subFieldOffset + EMV_REQDATA_OFFSETS[1])});
				retList.add(new String[]{"Terminal Country Code", new String(Arrays.copyOfRange(dataSubField, EMV_REQDATA_OFFSETS[2], EMV_REQDATA_OFFSETS[3])), String.valueOf(subFieldOffset + EMV_REQDATA_OFFSETS[2])});
				retList.add(new String[]{"EMV Date", new String(Arrays.copyOfRange(dataSubField, EMV_REQDATA_OFFSETS[3], EMV_REQDATA_OFFSETS[4])), String.valueOf(subFieldOffset + EMV_REQDATA_OFFSETS[3])});
				retList.add(new String[]{"Authorization Request Cryptogram", new String(Arrays.copyOfRange(dataSubField, EMV_REQDATA_OFFSETS[4], EMV_REQDATA_OFFSETS[5])), String.valueOf(subFieldOffset + EMV_REQDATA_OFFSETS[4])});
				retList.add(new String[]{"Application Interchange Profile", new String(Arrays.copyOfRange(dataSubField, EMV_REQDATA_OFFSETS[5], EMV_REQDATA_OFFSETS[6])), String.valueOf(subFieldOffset + EMV_REQDATA_OFFSETS[5])});
				retList.add(new String[]{"Application Transaction Counter", new String(Arrays.copyOfRange(dataSubField, EMV_REQDATA_OFFSETS[6], EMV_REQDATA_OFFSETS[7])), String.valueOf(subFieldOffset + EMV_REQDATA_OFFSETS[6])});
				retList.add(new String[]{"Unpredictable Number", new String(Arrays.copyOfRange(dataSubField, EMV_REQDATA_OFFSETS[7], EMV_REQDATA_OFFSETS[8])), String.valueOf(subFieldOffset + EMV_REQDATA_OFFSETS[7])});
				retList.add(new String[]{"Terminal Verification Result", new String(Arrays.copyOfRange(dataSubField, EMV_REQDATA_OFFSETS[8], EMV_REQDATA_OFFSETS[9])), String.valueOf(subFieldOffset + EMV_REQDATA_OFFSETS[8])});
				retList.add(new String[]{"Cryptogram Transaction Type", new String(Arrays.copyOfRange(dataSubField, EMV_REQDATA_OFFSETS[9], EMV_REQDATA_OFFSETS[10])), String.valueOf(subFieldOffset + EMV_REQDATA_OFFSETS[9])});
				// Under "00" the issuer application data runs from 57 to the end. Under "01" the
				// currency, amount and issuer data from 72 follow. Any other scheme discards the
				// partial list and returns null.
				if(smartCardScheme.compareToIgnoreCase(EMV_1996) == 0)
					retList.add(new String[]{"Issuer Application Data", new String(Arrays.copyOfRange(dataSubField, EMV_REQDATA_OFFSETS[10], dataSubField.length)), String.valueOf(subFieldOffset + EMV_REQDATA_OFFSETS[10])});
				else if (smartCardScheme.compareToIgnoreCase(EMV_2000) == 0)
				{
					retList.add(new String[]{"Cryptogram Currency Code", new String(Arrays.copyOfRange(dataSubField, EMV_REQDATA_ADDOFFSETS[0], EMV_REQDATA_ADDOFFSETS[1])), String.valueOf(subFieldOffset + EMV_REQDATA_ADDOFFSETS[0])});
					retList.add(new String[]{"Cryptogram Amount", new String(Arrays.copyOfRange(dataSubField, EMV_REQDATA_ADDOFFSETS[1], EMV_REQDATA_ADDOFFSETS[2])), String.valueOf(subFieldOffset + EMV_REQDATA_ADDOFFSETS[1])});
					retList.add(new String[]{"Issuer Application Data", new String(Arrays.copyOfRange(dataSubField, EMV_REQDATA_ADDOFFSETS[2], dataSubField.length)), String.valueOf(subFieldOffset + EMV_REQDATA_ADDOFFSETS[2])});
				}
				else
					return null;
				break;
			case EMV_ADDREQDATA_SUBFIELD:
				retList.add(new String[]{"Application PAN Sequence Number", new String(Arrays.copyOfRange(dataSubField, EMV_ADDREQDATA_OFFSETS[1], EMV_ADDREQDATA_OFFSETS[2])), String.valueOf(subFieldOffset + EMV_ADDREQDATA_OFFSETS[1])});
				retList.add(new String[]{"EMV Terminal Type", new String(Arrays.copyOfRange(dataSubField, EMV_ADDREQDATA_OFFSETS[2], EMV_ADDREQDATA_OFFSETS[3])), String.valueOf(subFieldOffset + EMV_ADDREQDATA_OFFSETS[2])});
				// Scheme "00" has nothing after the terminal type at 4 to 6. Scheme "01" adds the
				// CVM entries at 6 to 12, the version at 12 to 48, and the file name from 48.
				if(smartCardScheme.compareToIgnoreCase(EMV_1996) == 0){
					;
				} else if (smartCardScheme.compareToIgnoreCase(EMV_2000) == 0) {
					retList.add(new String[]{"CVM Performed", new String(Arrays.copyOfRange(dataSubField, EMV_ADDREQDATA_ADDOFFSETS[0], EMV_ADDREQDATA_ADDOFFSETS[1])), String.valueOf(subFieldOffset + EMV_ADDREQDATA_ADDOFFSETS[0])});
					retList.add(new String[]{"CVM Condition", new String(Arrays.copyOfRange(dataSubField, EMV_ADDREQDATA_ADDOFFSETS[1], EMV_ADDREQDATA_ADDOFFSETS[2])), String.valueOf(subFieldOffset + EMV_ADDREQDATA_ADDOFFSETS[1])});
					retList.add(new String[]{"CVM Results", new String(Arrays.copyOfRange(dataSubField, EMV_ADDREQDATA_ADDOFFSETS[2], EMV_ADDREQDATA_ADDOFFSETS[3])), String.valueOf(subFieldOffset + EMV_ADDREQDATA_ADDOFFSETS[2])});
					retList.add(new String[]{"Application Version Number", new String(Arrays.copyOfRange(dataSubField, EMV_ADDREQDATA_ADDOFFSETS[3], EMV_ADDREQDATA_ADDOFFSETS[4])), String.valueOf(subFieldOffset + EMV_ADDREQDATA_ADDOFFSETS[3])});
					retList.add(new String[]{"Dedicated File Name", new String(Arrays.copyOfRange(dataSubField, EMV_ADDREQDATA_ADDOFFSETS[4], dataSubField.length)), String.valueOf(subFieldOffset + EMV_ADDREQDATA_ADDOFFSETS[4])});
				} else {
					return null;
				}
				break;
			case EMV_RESPDATA_SUBFIELD:
				// Under "00" the cryptogram is at 2 to 18 and the code at 18 to 22. Under "01" a
				// code at 2 to 4 comes first, and the same two entries shift by 2 to 4 to 20 and
				// 20 to 24.
				if(smartCardScheme.compareToIgnoreCase(EMV_1996) == 0){
					retList.add(new String[]{"Authorization Response Cryptogram", new String(Arrays.copyOfRange(dataSubField, EMV_ADDRESPDATA_OFFSETS[1], EMV_ADDRESPDATA_OFFSETS[2])), String.valueOf(subFieldOffset + EMV_ADDRESPDATA_OFFSETS[1])});
					retList.add(new String[]{"Authorization Response Code", new String(Arrays.copyOfRange(dataSubField, EMV_ADDRESPDATA_OFFSETS[2], EMV_ADDRESPDATA_OFFSETS[3])), String.valueOf(subFieldOffset + EMV_ADDRESPDATA_OFFSETS[2])});
				} else if (smartCardScheme.compareToIgnoreCase(EMV_2000) == 0) {
					retList.add(new String[]{"Authorization Response Code", new String(Arrays.copyOfRange(dataSubField, 2, 4)), String.valueOf(subFieldOffset + 2)});
					retList.add(new String[]{"Authorization Response Cryptogram", new String(Arrays.copyOfRange(dataSubField, EMV_ADDRESPDATA_OFFSETS[1] + 2, EMV_ADDRESPDATA_OFFSETS[2] + 2)), String.valueOf(subFieldOffset + EMV_ADDRESPDATA_OFFSETS[1] + 2)});
					retList.add(new String[]{"Authorization Response Code(ISO)", new String(Arrays.copyOfRange(dataSubField, EMV_ADDRESPDATA_OFFSETS[2] + 2, EMV_ADDRESPDATA_OFFSETS[3] + 2)), String.valueOf(subFieldOffset + EMV_ADDRESPDATA_OFFSETS[2] + 2)});
				} else {
					return null;
				}
				break;
			case EMV_ADDRESPDATA_SUBFIELD:
				// Additional response data has no scheme-specific layout: everything after the
				// scheme is one issuer script entry.
				retList.add(new String[]{"Issuer Script Data", new String(Arrays.copyOfRange(dataSubField, EMV_REQDATA_OFFSETS[1], dataSubField.length)), String.valueOf(subFieldOffset + EMV_REQDATA_OFFSETS[1])});	
				break;
			default:
				return null;
			}
			return retList;
		}
		catch (Exception ex)
		{
			// Arrays.copyOfRange pads with zeros when an end is past the value, so short values
			// yield padded entries. A start past the end throws, and that or any other failure is
			// reported as SPDHFormatException.
			throw new SPDHFormatException("Undefined subfield('" + subfield + "') for field('" + field + "')");
		}
	}
	
	@Override
	@Deprecated
	public byte[] getData() {
		// Kept for interface callers; it returns the same bytes as GetMessage.
		return GetMessage();
	}

	@Override
	public byte[] GetMessage() {
		// Output order: TPDU, header, plain fields in map order, then groups 6, 7, 8 and 9, each
		// preceded by the field separator, and finally ETX. The ETX is appended whether or not the
		// parsed input had one.
		StringBuilder msgStr = new StringBuilder();
		byte[] msg = null;
		
		String msgSep = String.valueOf((char) CUR_FIELD_SEPARATOR);
		String end = String.valueOf((char) END_OF_MESSAGE);
		// The header bytes are decoded with the platform default charset here and re-encoded with
		// charset below, so the output header matches the stored bytes where both charsets map
		// them the same way.
		msgStr.append(new String(header));
		for(Character fieldName: fieldsData.keySet()){
			msgStr.append(msgSep);
			// Letter and value are joined: 'B' with "1000" gives "B1000", preceded by the field
			// separator.
			msgStr.append(fieldName + fieldsData.get(fieldName));
		}
		
		// Groups follow the plain fields in the fixed order 6, 7, 8, 9, whatever order they
		// arrived in. A group with no subfields is left out together with its separator.
		String subField6 = getSubFieldsMesg(subfieldsData_6, "6");
		if (subField6  != null && !subField6.equals("")) {
			msgStr.append(msgSep);
			msgStr.append(subField6);
		}

		String subField7 = getSubFieldsMesg(subfieldsData_7, "7");
		if (subField7 != null && !subField7.equals("")) {
			msgStr.append(msgSep);
			msgStr.append(subField7);
		}

		String subField8 = getSubFieldsMesg(subfieldsData_8, "8");
		if (subField8 != null && !subField8.equals("")) {
			msgStr.append(msgSep);
			msgStr.append(subField8);
		}

        String subField9 = getSubFieldsMesg(subfieldsData_9, "9");

        if (subField9 != null && !subField9.equals("")) {
            msgStr.append(msgSep);
            msgStr.append(subField9);
        }
		
		msgStr.append(end);
		if (charset == null) {
			charset = Charset.defaultCharset();
		}
		// The first call with no charset set stores the default, so later calls encode the same
		// way until setCharset changes it.
		byte[] msgBytes = msgStr.toString().getBytes(charset);

		// The TPDU is binary and goes in as it is, ahead of the text.
		int msgLength = msgBytes.length;
		// The binary TPDU is placed ahead of the encoded text; with no TPDU the array is empty and
		// the output is the text alone.
		msg = new byte[tpdu.length + msgLength];
		System.arraycopy(tpdu, 0, msg, 0, tpdu.length);
		System.arraycopy(msgBytes, 0, msg, tpdu.length, msgLength);

		return msg;
	}
	
	/**
	 * Affects only how GetMessage encodes text; parsing ignores it.
	 */
	public void setCharset(Charset charset) {
		this.charset = charset;
	}
	
	/**
	 * Builds the group name, then the subfield separator, subfield name and value for each entry.
	 * For example, {'h' = "000123"} under "6" gives "6", 0x1E, "h000123". An empty or null map
	 * gives "".
	 */
	private String getSubFieldsMesg(HashMap<Character, String> subfieldsData, String subFieldName){
		String msgSep = String.valueOf((char) CUR_SUBFIELD_SEPARATOR);
		StringBuilder msgStr = new StringBuilder();
		if(subfieldsData == null || subfieldsData.isEmpty()){
			return msgStr.toString();
		}
		
		msgStr.append(subFieldName);
		for(Character fieldName: subfieldsData.keySet()){
			msgStr.append(msgSep);
			msgStr.append(fieldName + subfieldsData.get(fieldName));
		}
		return msgStr.toString();
	}

	@Override
	public String getResponseCode() {
		// Reads header bytes 45 to 47 as text. The header is 48 bytes from construction on, so
		// this returns a string, with NUL characters for bytes never set.
		return getFieldFromHeaderS(RESPONSE_CODE_OFFSET, RESPONSE_CODE_LENGTH);
	}
	
	@Override
	public int getIntResponseCode() {
		// Integer.parseInt throws NumberFormatException when the code is not all digits, for
		// example on a header whose response bytes were never set.
		return Integer.parseInt(getResponseCode());
	}
	
	public String getProcessing_Flag_3() {
		return getFieldFromHeaderS(PROCESSING_FLAG_3_OFFSET, PROCESSING_FLAG_3_LENGTH);
	}
	
	public String getProcessing_Flag_2() {
		return getFieldFromHeaderS(PROCESSING_FLAG_2_OFFSET, PROCESSING_FLAG_2_LENGTH);
	}
	
	public String getProcessing_Flag_1() {
		return getFieldFromHeaderS(PROCESSING_FLAG_1_OFFSET, PROCESSING_FLAG_1_LENGTH);
	}
	
	public String getTransaction_Code() {
		return getFieldFromHeaderS(TRANSACTION_CODE_OFFSET, TRANSACTION_CODE_LENGTH);
	}
	
	public String getMessage_Subtype() {
		return getFieldFromHeaderS(MESSAGE_SUBTYPE_OFFSET, MESSAGE_SUBTYPE_LENGTH);
	}
	
	public String getMessage_Type() {
		return getFieldFromHeaderS(MESSAGE_TYPE_OFFSET, MESSAGE_TYPE_LENGTH);
	}
	
	@Override
	public int getMessageType() {
		errorExit("getMessageType");
		return 0;
	}
	
	@Override
	public String getTransactionDate() {
		return getFieldFromHeaderS(CURRENT_DATE_OFFSET, CURRENT_DATE_LENGTH);
	}

	@Override
	public Calendar getTransactionDateAndTime() {
		// Builds the calendar from the header's date and time. For example, date "240305" and time
		// "140709" give 5 March 2024 at 14:07:09, with milliseconds cleared. Non-digit bytes make
		// Integer.parseInt throw.
		Calendar cal = Calendar.getInstance();
		byte[] date = getFieldFromHeader(CURRENT_DATE_OFFSET, CURRENT_DATE_LENGTH);
		byte[] time = getFieldFromHeader(CURRENT_TIME_OFFSET, CURRENT_TIME_LENGTH);
		if ((date == null) || (date.length < 3))
			return null;
		// The header holds ASCII digits: date yyMMdd and time HHmmss.
		int year = 2000 + Integer.parseInt(new String(date, 0, 2));
		int month = Integer.parseInt(new String(date, 2, 2));
		int day = Integer.parseInt(new String(date, 4, 2));

		if (time == null)
			return null;
		
		int hour = Integer.parseInt(new String(time, 0, 2));
		int minute = Integer.parseInt(new String(time, 2, 2));
		int second = Integer.parseInt(new String(time, 4, 2));

		// Calendar months start at 0, so the header month 03 becomes 2.
		cal.set(year, month - 1, day, hour, minute, second);
		cal.clear(Calendar.MILLISECOND);
		return cal;
	}
	
	@Override
	public String getTransactionTime() {
		return getFieldFromHeaderS(CURRENT_TIME_OFFSET, CURRENT_TIME_LENGTH);
	}

	public String getEmployeeID() {
		return getFieldFromHeaderS(EMPLOYEE_ID_OFFSET, EMPLOYEE_ID_LENGTH);
	}

	@Override
	public String getTerminalId() {
		// The stored ID is 16 characters; trim removes padding at both ends.
		String tid = getFieldFromHeaderS(TERMINAL_ID_OFFSET, TERMINAL_ID_LENGTH);
		return tid.trim();
	}

	public String getTransmissionNumber() {
		return getFieldFromHeaderS(TRANSMISSION_NUMBER_OFFSET,
				TRANSMISSION_NUMBER_LENGTH);
	}

	public void setTransmissionNumber(String data) {
		setFieldToHeader(TRANSMISSION_NUMBER_OFFSET, TRANSMISSION_NUMBER_LENGTH, data);
	}
	
	public void setMessageSubType(String data) {
		setFieldToHeader(MESSAGE_SUBTYPE_OFFSET, MESSAGE_SUBTYPE_LENGTH, data);
	}
	
	public void setTransactionCode(String data) {
		setFieldToHeader(TRANSACTION_CODE_OFFSET, TRANSACTION_CODE_LENGTH, data);
	}
	
	public String getDeviceType() {
		return getFieldFromHeaderS(DEVICE_TYPE_OFFSET, DEVICE_TYPE_LENGTH);
	}
	
	public void setDeviceType(String data) {
		setFieldToHeader(DEVICE_TYPE_OFFSET, DEVICE_TYPE_LENGTH, data);
	}
	
	public void setEmployeeID(String data) {
		setFieldToHeader(EMPLOYEE_ID_OFFSET, EMPLOYEE_ID_LENGTH, data);
	}
	
	@Override
	public void setTerminalId(String data) {
		// The value is widened to the 16-character width with ExtendToRightSpaces before it is
		// written; getTerminalId trims it back.
		setFieldToHeader(TERMINAL_ID_OFFSET, TERMINAL_ID_LENGTH, GeneralHelpFunctions.ExtendToRightSpaces(TERMINAL_ID_LENGTH, data));
	}
	
	/**
	 * Decodes with the platform default charset; bytes that were never set come back as NUL
	 * characters.
	 */
	private String getFieldFromHeaderS(int field_offset, int field_length) {
		return new String(getFieldFromHeader(field_offset, field_length));
	}
	
	/**
	 * Returns null only when the requested range runs past the header array, which holds 48 bytes.
	 */
	private byte[] getFieldFromHeader(int field_offset, int field_length){
		if ((header == null) || (header.length < (field_offset + field_length)))
			return null;
		return Arrays.copyOfRange(header, field_offset, field_offset + field_length);
	}
	
	public void setFieldToHeader(int field_offset, int field_length, String data){
		setFieldToHeader(field_offset, field_length, data.getBytes());
	}
	
	/**
	 * Copies at most field_length bytes and leaves the rest of the slot unchanged. For example,
	 * writing "5" into the 2-byte transaction code changes byte 40 only, and a longer value is cut
	 * to the slot's length. Null data is ignored.
	 */
	public void setFieldToHeader(int field_offset, int field_length, byte[] data) {
		if (data == null)
			return;
		int len = Math.min(field_length, data.length);
		System.arraycopy(data, 0, header, field_offset, len );
	}
	
	/**
	 * Reads a header field by its start offset, matching HeaderFieldNames keys. Any other offset
	 * returns null. An exception from a getter is rethrown as SPDHFormatException that names the
	 * field.
	 */
	public String getFieldFromHeaderByOffset(int field_offset){
		try {
			String ret = null;
			switch (field_offset){
				case DEVICE_TYPE_OFFSET:
					ret = getDeviceType();
					break;
				case TRANSMISSION_NUMBER_OFFSET:
					ret = getTransmissionNumber();
					break;
				case TERMINAL_ID_OFFSET:
					// Unlike getTerminalId, this returns the ID with its padding untrimmed.
					ret = getFieldFromHeaderS(TERMINAL_ID_OFFSET, TERMINAL_ID_LENGTH);
					break;
				case EMPLOYEE_ID_OFFSET:
					ret = getEmployeeID();
					break;
				case CURRENT_DATE_OFFSET:
					ret = getTransactionDate();
					break;
				case CURRENT_TIME_OFFSET:
					ret = getTransactionTime();
					break;
				case MESSAGE_TYPE_OFFSET:
					ret = getMessage_Type();
					break;
				case MESSAGE_SUBTYPE_OFFSET:
					ret = getMessage_Subtype();
					break;
				case TRANSACTION_CODE_OFFSET:
					ret = getTransaction_Code();
					break;
				case PROCESSING_FLAG_1_OFFSET:
					ret = getProcessing_Flag_1();
					break;
				case PROCESSING_FLAG_2_OFFSET:
					ret = getProcessing_Flag_2();
					break;
				case PROCESSING_FLAG_3_OFFSET:
					ret = getProcessing_Flag_3();
					break;
				case RESPONSE_CODE_OFFSET:
					ret = getResponseCode();
					break;
			}	
			
			return ret;
		} catch (Exception e){
			throw new SPDHFormatException("Undefined field of header: '" + HeaderFieldNames.get(field_offset) + "'");
		}
	}
	
	@Override
	public long getAdditionalAmounts() {
		// For message type "M" this returns 0. For other types it reads field 'C', which
		// getOriginalAmount also uses, or 0 when 'C' is absent.
		if(!getMessage_Type().equals("M")){
			byte[] fieldArray = getDataField('C');
			return fieldArray == null ? 0 : Convert.toLongA(fieldArray);
		}
		return 0;		
	}

	@Override
	public int getBatchNumber() {
		// The batch number is characters 3 to 5 of field 'h'. For example, "1234567890" gives
		// "456", which Convert.toLongA turns into a number.
		byte[] fieldArray = getDataField('h');
		if(fieldArray == null)
			return 0;
		return (int)Convert.toLongA(Arrays.copyOfRange(fieldArray, 3, 6));
	}

	@Override
	public int getEntryMode() {
		// The whole 6E value is converted as one number, or 0 when the subfield is absent.
		byte[] fieldArray = getDataSubField('6', 'E');
		return (fieldArray == null) ? 0 : (int)Convert.toLongA(fieldArray);
	}

	@Override
	public String getExpirationDate() {
		byte[] fieldArray = getDataSubField('6', 'S');
		// Characters 19 to 22 of stored value data 6S; setExpirationDate writes the same range.
		return (fieldArray == null) ? null : new String(Arrays.copyOfRange(fieldArray, 19, 23));
	}
	
	@Override
	public String getExpirationDateField() {
		return getExpirationDate();
	}

	@Override
	public String getInvoiceNumber() {
		byte[] fieldArray = getDataField('S');
		return (fieldArray == null) ? null : new String(fieldArray);
	}

	@Override
	public long getOriginalAmount() {
		byte[] fieldArray;
		// For type "M" the original amount is field 'B', otherwise 'C'; an absent field gives 0.
		if(getMessage_Type().equals("M")){
			fieldArray = getDataField('B');
		} else {
			fieldArray = getDataField('C');
		}
		return (fieldArray == null) ? 0 : Convert.toLongA(fieldArray);
	}

	@Override
	public String getPan() {
		// PAN is taken from field 'E', the application account number.
		String pan = getPanField();
		return pan;
	}

	@Override
	public String getPanField() {
		byte[] fieldArray = getDataField('E');
		return (fieldArray == null) ? null : new String(fieldArray);
	}

	@Override
	public int getPinCapability() {
		int pin = -1;
		byte[] bcd = getDataSubField('6', 'E');
		if(bcd != null){
			// The low four bits of the third byte give a digit, so '1' (0x31) gives 1 and '2'
			// gives 2. Any other value maps to unspecified, and an absent 6E gives -1.
			pin = (int)(bcd[2] & 0x0F);
			if (pin == PIN_ENTRY_CAPABILITY)
				pin = PIN_ENTRY_CAPABILITY;
			else if (pin == PIN_ENTRY_NONE)
				pin = PIN_ENTRY_NONE;
			else 
				pin = PIN_ENTRY_UNSPECIFIED;
		}
		return pin;
	}

	@Override
	public byte[] getPinData() {
		return getDataField('b');
	}

	@Override
	public int getPosConditionCode() {
		byte[] fieldArray = getDataField('e');
		// Field 'e' is converted with Convert.toIntA; an absent field gives 0.
		return (fieldArray == null) ? 0 : Convert.toIntA(fieldArray);
	}

	@Override
	public int getStan() {
		byte[] fieldArray = getDataSubField('6', 'h');
		return (fieldArray == null) ? 0 : (int)Convert.toLongA(fieldArray);
	}

	@Override
	public byte[] getTpduDestination() {
		// Returns a new two-byte copy of TPDU bytes 1 and 2, so changes to it do not reach the
		// message.
		if(TPDU_LENGTH == 0)
			return null;
		byte[] dest = new byte[2];
		dest[0] = tpdu[TPDU_DEST_INDEX_0];
		dest[1] = tpdu[TPDU_DEST_INDEX_1];
		return dest;
	}

	@Override
	public byte getTpduId() {
		if(TPDU_LENGTH > 0)
			return tpdu[TPDU_ID_INDEX];
		else
			return 0;
	}

	@Override
	public byte[] getTpduSource() {
		if(TPDU_LENGTH == 0)
			return null;
		byte[] src = new byte[2];
		src[0] = tpdu[TPDU_SRC_INDEX_0];
		src[1] = tpdu[TPDU_SRC_INDEX_1];
		return src;
	}

	@Override
	public byte[] getTrack1() {
		// Uses the customer track 1 when present, otherwise the supervisor one, or null when
		// neither is present.
		byte[] fieldArray = getDataField('2');
		if(fieldArray == null)
			fieldArray = getDataField('3');
		return fieldArray;
	}

	@Override
	public long getTransactionAmount() {
		byte[] fieldArray = getDataField('B');
		return (fieldArray == null) ? 0 : Convert.toLongA(fieldArray);
	}

	@Override
	public int getTransactionCurrencyCode() {
		byte[] fieldArray = getDataSubField('6', 'I');
		return (fieldArray == null) ? 0 : (int)Convert.toLongA(fieldArray);
	}

	@Override
	public void setBatchNumber(int batchNumber) {
		byte[] fieldh = getDataField('h');
		// "%3d" pads with spaces, so 7 gives "  7". Only the first three characters are copied
		// into positions 3 to 5, so 1234 writes "123". Nothing changes when 'h' is absent or
		// shorter than 6.
		String field = String.format("%3d", batchNumber);
		if(field != null){
			byte[] newBatch = field.getBytes();
			if(fieldh != null && fieldh.length >= 6){
				System.arraycopy(newBatch, 0, fieldh, 3, 3);
				setDataField('h', fieldh);
			}
		}
	}

	@Override
	public void setExpirationDate(String expirationDate){		
		byte[] subField6S = getDataSubField('6', 'S');
		// Only a full 63-character 6S value is changed. The first four characters of the new date
		// replace characters 19 to 22, and a date shorter than 4 is ignored.
		if(subField6S == null || subField6S.length < 63)
			return;
		
		byte[] newDate = expirationDate.getBytes();
		// Characters 19-22 of subfield 6S, where getExpirationDate reads them.
		if(newDate.length >= 4){
			System.arraycopy(newDate, 0, subField6S, 19, 4);
			setDataSubField('6', 'S', subField6S);
		}
	}

	public void setMessageType(String data) {
		// Only a one-character type is written; other lengths are ignored.
		if (data.length() == 1)
			setFieldToHeader(MESSAGE_TYPE_OFFSET, MESSAGE_TYPE_LENGTH, data);
	}
	
	@Override
	public void setMessageType(int messageType) {
		errorExit("setMessageType(int)");
	}
	
	@Override
	public void setPan(String pan) {
		setPanField(pan);
	}

	@Override
	public void setPanField(String pan) {
		setDataField('E', pan);
	}

	@Override
	public void setPosConditionCode(int code) {
		setDataField('e', String.valueOf(code));
	}

	@Override
	public void setPosEntryMode(boolean entryModeFlag, boolean pinCapabilityFlag) {
		// true maps to manual entry and false to magnetic stripe. For PIN, true maps to capable
		// and false to none.
		this.setPosEntryMode(entryModeFlag ? POS_ENTRY_MANUAL : POS_ENTRY_MAGNETIC_STRIPE,
				pinCapabilityFlag ? PIN_ENTRY_CAPABILITY : PIN_ENTRY_NONE);
	}

	@Override
	public void setPosEntryMode(int entryMode, int pinCapability) {
		if (entryMode != POS_ENTRY_UNSPECIFIED && entryMode != POS_ENTRY_MANUAL
			&& entryMode != POS_ENTRY_MAGNETIC_STRIPE) {
			throw new IllegalArgumentException(
				"entry mode argument (" + entryMode
					+ ") must be in the range [" + POS_ENTRY_UNSPECIFIED
					+ "," + POS_ENTRY_MAGNETIC_STRIPE + ".");
		}

		if (pinCapability != PIN_ENTRY_UNSPECIFIED
			&& pinCapability != PIN_ENTRY_CAPABILITY
			&& pinCapability != PIN_ENTRY_NONE) {
			throw new IllegalArgumentException(
				"pin capability argument (" + pinCapability
					+ ") must be in the range [" + PIN_ENTRY_UNSPECIFIED
					+ "," + PIN_ENTRY_NONE + ".");
		}
		// "%2d%d" pads the entry mode with a space. For example, (1, 2) gives " 12", whose third
		// character getPinCapability reads back as 2.
		byte[] temp = new String(String.format( "%2d%d", entryMode, pinCapability) ).getBytes();
		setDataSubField('6', 'E', temp);
	}

	@Override
	public void setResponseCode(String responseCode) {
		// The code is passed through ExtendTo for the 3-byte width and written at offset 45.
		setFieldToHeader(RESPONSE_CODE_OFFSET, RESPONSE_CODE_LENGTH, GeneralHelpFunctions.ExtendTo(RESPONSE_CODE_LENGTH, responseCode));
	}
	
	@Override
	public void setResponseCode(int responseCode) {
		setResponseCode(String.valueOf(responseCode));	
	}
	
	@Override
	public void setStan(int stan) {
		setStan(String.valueOf(stan));
	}

	@Override
	public void setStan(String stan) {
		// Stored as the decimal text with no padding; setStan(42) stores "42".
		setDataSubField('6', 'h', stan.getBytes());
	}

	@Override
	public void setTimeAndDate() {
		Calendar c = Calendar.getInstance();
		setTimeAndDate(c);
	}

	@Override
	public void setTimeAndDate(Calendar cal) {
		if (cal == null)
			return;
		
		// For 5 March 2024 at 14:07:09 this writes date "240305" and time "140709". The month is
		// shifted by 1 because Calendar months start at 0, and the year keeps its last two digits.
		int year = cal.get(Calendar.YEAR) % 100;
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);

		setFieldToHeader(CURRENT_DATE_OFFSET, CURRENT_DATE_LENGTH,
				String.format("%02d%02d%02d", year, mon, day));
		setFieldToHeader(CURRENT_TIME_OFFSET, CURRENT_TIME_LENGTH,
				String.format("%02d%02d%02d", hour, min, sec));
	}

	@Override
	public void setTpduDestination(byte[] dest) {
		// Needs a TPDU and at least two bytes in dest; only the first two bytes are used.
		if(TPDU_LENGTH == 0 || dest == null) return;
		tpdu[TPDU_DEST_INDEX_0] = dest[0];
		tpdu[TPDU_DEST_INDEX_1] = dest[1];
	}

	@Override
	public void setTpduDestination(int dest) {
		if(TPDU_LENGTH == 0) return;
		// The number is turned into two bytes by Convert.toBcd and then written like the byte
		// form.
		byte[] bcd = Convert.toBcd(dest, 2);
		setTpduDestination(bcd);
	}

	@Override
	public void setTpduId(byte id) {
		if(TPDU_LENGTH > 0)
			tpdu[TPDU_ID_INDEX] = id;
	}

	@Override
	public void setTpduSource(byte[] src) {
		if(TPDU_LENGTH == 0 || src == null) return;
		tpdu[TPDU_SRC_INDEX_0] = src[0];
		tpdu[TPDU_SRC_INDEX_1] = src[1];
	}

	@Override
	public void setTpduSource(int src) {
		if(TPDU_LENGTH == 0) return;
		byte[] bcd = Convert.toBcd(src, 2);
		setTpduSource(bcd);
	}

	@Override
	public void setTransactionAmount(long amount) {
		// Stored as plain decimal text in field 'B', for example 1500 as "1500".
		setDataField('B', String.valueOf(amount));
	}

	/**
	 * Sets Date in format yyMMdd
	 */
	@Override
	public void setTransactionDate(String date) {
		SimpleDateFormat sdf = null;
		//-* Validate Date Format
		try {
			// The string is written only if it parses as yyMMdd. On failure the error is logged
			// and the header keeps its old date; on success up to 6 bytes are written.
			sdf = new SimpleDateFormat("yyMMdd");
			sdf.parse(date);
			setFieldToHeader(CURRENT_DATE_OFFSET, CURRENT_DATE_LENGTH, date);
		}
		catch (Exception e) {
			Log4.error("String " + date + " nave no valid format of date", e);
		}
	}
	
	/**
	 * Sets Time in format HHmmss
	 */
	@Override
	public void setTransactionTime(String time) {
		SimpleDateFormat sdf = null;
      //-* Validate Time Format
		try 
		{
			// Same rule as setTransactionDate with the HHmmss pattern: a parse failure is logged
			// and leaves the header time unchanged.
			sdf = new SimpleDateFormat("HHmmss");
			sdf.parse(time);
			setFieldToHeader(CURRENT_TIME_OFFSET, CURRENT_TIME_LENGTH, time);
		}
		catch (Exception e) {
			Log4.error("String " + time + " nave no valid format of time", e);
		}
	}
	
	@Override
	public String getAuthCode() {
	errorExit("getAuthCode");
	return null;
	}
	
	@Override
	public boolean bitIsSet(int bit) {
	errorExit("bitIsSet");
	return false;
	}
	
	@Override
	public void FillFieldsBasedOnMsgType(Request request) {
	errorExit("FillFieldsBasedOnMsgType");
	}
	
	@Override
	public int getAccount() {
	errorExit("getAccount");
	return 0;
	}
	
	@Override
	public int getAccountCode() {
	errorExit("getAccountCode");
	return 0;
	}
	
	@Override
	public int getAcquirerCountryCode() {
	errorExit("getAcquirerCountryCode");
	return 0;
	}
	
	@Override
	public String getAcquirerId() {
	errorExit("getAcquirerId");
	return null;
	}
	
	@Override
	public String getCardAcceptorId() {
	errorExit("getCardAcceptorId");
	return null;
	}
	
	@Override
	public String getCardAcceptorName() {
	errorExit("getCardAcceptorName");
	return null;
	}
	
	@Override
	public String getCategoryCode() {
	errorExit("getCategoryCode");
	return null;
	}
	
	@Override
	public byte[] getField60() {
	errorExit("getField60");
	return null;
	}
	
	@Override
	public byte[] getField61() {
	errorExit("getField61");
	return null;
	}
	
	@Override
	public byte[] getField62() {
	errorExit("getField62");
	return null;
	}
	
	@Override
	public byte[] getField63() {
	errorExit("getField63");
	return null;
	}
	
	@Override
	public int getFlowControl() {
	errorExit("getFlowControl");
	return 0;
	}
	
	@Override
	public String getHexPinData() {
	errorExit("getHexPinData");
	return null;
	}
	
	@Override
	public int getIssueNumber() {
	errorExit("getIssueNumber");
	return 0;
	}
	
	@Override
	public int getNii() {
	errorExit("getNII");
	return 0;
	}
	
	@Override
	public byte[] getProcessingCode() {
	errorExit("getProcessingCode");
	return null;
	}
	
	@Override
	public int getProcessingType() {
	errorExit("getProcessingType");
	return 0;
	}
	
	@Override
	public String getRrn() {
	errorExit("getRrn");
	return null;
	}
	
	@Override
	public long getSecurityCtrlInfo() {
	errorExit("getSecurityCtrlInfo");
	return 0L;
	}
	
	@Override
	public Track2 getTrack2() {
	errorExit("getTrack2");
	return null;
	}
	
	@Override
	public int getercNii() {
	errorExit("getercNii");
	return 0;
	}
	
	@Override
	public int getfinancialNii() {
	errorExit("getfinancialNii");
	return 0;
	}
	
	@Override
	public boolean hasMoreMessages() {
	errorExit("hasMoreMessages");
	return false;
	}
	
	@Override
	public boolean isForceCloseBatchRequest() {
	errorExit("isForceCloseBatchRequest");
	return false;
	}
	
	@Override
	public boolean isInitializeCommand() {
	errorExit("isInitializeCommand");
	return false;
	}
	
	@Override
	public void setAccountCode(int accountCode) {
	errorExit("setAccountCode");
	}
	
	@Override
	public void setAuthCode(String authCode) {
	errorExit("setAuthCode");
	}
	
	@Override
	public void setCardAcquirerId(String acquirerId) {
	errorExit("setCardAcquirerId");
	}
	
	@Override
	public void setERCNII(int ercNii) {
	errorExit("setERCNII");
	}
	
	@Override
	public void setFINANCIALNII(int financialNii) {
	errorExit("setFINANCIALNII");
	}
	
	@Override
	public void setField60(byte[] field60) {
	errorExit("setField60");
	}
	
	@Override
	public void setField61(byte[] field61) {
	errorExit("setField61");
	}
	
	@Override
	public void setField62(byte[] field62) {
	errorExit("setField62");
	}
	
	@Override
	public void setField63(byte[] field63) {
	errorExit("setField63");
	}
	
	@Override
	public void setField63(Table table) {
	errorExit("setField63");
	}
	
	@Override
	public void setFlowControl(int flowControl) {
	errorExit("setFlowControl");
	}
	
	@Override
	public void setIssueNumber(String issueNumberString) {
	errorExit("setIssueNumber");
	}
	
	@Override
	public void setIssueNumber(int issueNumber) {
	errorExit("setIssueNumber");
	}
	
	@Override
	public void setIssueNumber(byte[] issueNumber) {
	errorExit("setIssueNumber");
	}
	
	@Override
	public void setMoreMessages(boolean moreMessages) {
	errorExit("setMoreMessages");
	}
	
	@Override
	public void setNII(int nii) {
	errorExit("setNII");
	}
	
	@Override
	public void setProcessingCode(int firstDigits,
	int secondDigits,
	int thirdDigits) {
	errorExit("setProcessingCode");
	}
	
	@Override
	public void setProcessingType(int processingType) {
	errorExit("setProcessingType");
	}
	
	@Override
	public void setRrn(String rrn) {
	errorExit("setRrn");
	}
	
	@Override
	public void setTrack1(Track1 track1) {
	errorExit("setTrack1");
	}
	
	@Override
	public void setTrack2(Track2 track2) {
	errorExit("setTrack2");
	}

	@Override
	public void swapTpduSourceAndDestination() {
		if(TPDU_LENGTH == 0) return;
		// Both copies are read before either setter runs. The getters return new arrays, so
		// writing the source first does not alter the destination value already taken.
		byte[] source = getTpduDestination();
		byte[] dest = getTpduSource();
		setTpduSource(source);
		setTpduDestination(dest);
	}
	
	private void errorExit(String methodName){
	// Reports an iIsoMsg member that SPDH does not support, with a message naming it, through
	// systemExit.exit.
	systemExit.exit("Method " + methodName + " isn't supported by SPDH Message. Use other method.");
	}
	
	@Override
	public int getPriority() {
		return 11;
	}
	
	@Override
	public String getShortName() {
		return "SPDH Message";
	}
	
	public String getEmvResponseData(){
		HashMap<Character, String> subFields6 = getSubFieldsHolder('6');
		// Looks for EMV response data ('Q') among the group 6 subfields and returns "" rather than
		// null when it is absent.
		for (char name : subFields6.keySet()){
			if (name == EMV_RESPDATA_SUBFIELD)
				return subFields6.get(name);
		}
		return "";
	}
	
	public String getEmvAdditionalResponse(){
		HashMap<Character, String> subFields6 = getSubFieldsHolder('6');
		// Same lookup for EMV additional response data ('R'), also returning "" when it is absent.
		for (char name : subFields6.keySet()){
			if (name == EMV_ADDRESPDATA_SUBFIELD)
				return subFields6.get(name);
		}
		return "";
	}

	public String getCommunicationKey(){
		// Field 'M' from the plain fields, or "" when it is absent.
		for (char name : fieldsData.keySet()){
			if (name == 'M')
				return fieldsData.get(name);
		}
		return "";
	}
	
}
