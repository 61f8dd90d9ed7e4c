/*
 * Turns a pipe-delimited terminal response string into an EftResponse whose values are keyed by
 * EftField. parse splits the string and reads the message type and code from fixed positions. It
 * then hands the parts to one private parser per message kind, and each parser walks the parts
 * with a running index, setting fields in wire order. Optional groups (DCC, installments, loyalty,
 * tip, smart pre-auth references) are switched on by characters of the options field. Helpers read
 * each group from the current index and return the index just past it, so the order of helper
 * calls fixes where every later field is read.
 */
package com.solsaza.eft.protocol.response.parsers;

import com.solsaza.eft.protocol.EftField;
import com.solsaza.eft.protocol.EftResponse;
import com.solsaza.eft.protocol.EftResponseImpl;
import com.solsaza.eft.protocol.EftResponseParser;

/**
 * Holds no mutable state; its only fields are constants, so calls to parse share nothing and one
 * instance can parse any number of responses.
 */
public class EftResponseParserImplVersion20 implements EftResponseParser {

	/**
	 * Compared with the length of the whole raw string, separators included, not with the LENGTH
	 * field. An 18-character response is taken as a connection reply, whose type and code sit one
	 * slot earlier than in other replies.
	 */
	private final static int LENGTH_CONNECTION_RESPONSE = 18;
	/**
	 * Total raw length that tells a wait-on-host reply apart from a hold-on reply, since both
	 * carry type 810 and code 01.
	 */
	private final static int LENGTH_WAITH_ON_HOST_RESPONSE = 22;
	/**
	 * Raw length that selects the hold-on layout for 810/01; an 810/01 reply of any length other
	 * than 22 or 31 matches no branch and gets the empty response.
	 */
	private final static int LENGTH_HOLD_ON_RESPONSE = 31;
	/**
	 * Value stored as TIME_OUT for hold-on replies, which carry no timeout slot of their own.
	 */
	private final static String HOLD_ON_TIMEOUT = "30";

	@Override
	public EftResponse parse(String responseStr) {
		// The pipe is escaped because split takes a regex, where a bare | is alternation. Limit -1
		// keeps trailing empty fields, so a reply ending in empty values still yields every slot
		// the positional parsers index. A null string throws NullPointerException here.
		String[] partsArray = responseStr.split("\\|",-1);

		String msgType;
		String msgCode;

		// Connection replies put the session id after the code (LENGTH|810|00|id), while other
		// replies put it before the type (LENGTH|id|type|code|...), so the raw length decides
		// where to look. Too few parts for the chosen layout throws
		// ArrayIndexOutOfBoundsException.
		if(responseStr.length() == LENGTH_CONNECTION_RESPONSE)
		{
			  msgType = partsArray[1];
			  msgCode = partsArray[2];
		}
		else
		{
			msgType = partsArray[2];
			msgCode = partsArray[3];
		}


		// Checks run top to bottom and the first match wins. The type is compared first, then the
		// code, and for 810/01 also the raw length.
		if (msgType.equals("810") && msgCode.equals("00")) {
			return parseConnectionResponse(partsArray);
		}
		if (msgType.equals("810") && msgCode.equals("01") && responseStr.length() == LENGTH_WAITH_ON_HOST_RESPONSE) {
			return parseWaitOnHost(partsArray);
		}
		if (msgType.equals("810") && msgCode.equals("01") && responseStr.length() == LENGTH_HOLD_ON_RESPONSE) {
			return parseHoldOn(partsArray);
		}
		if (msgType.equals("810") && msgCode.equals("10")) {
			return parseMerchantInfo(partsArray);
		}
		// Type 110 codes 00, 40 and 80 pick three pre-authorization layouts that differ in the
		// reference slot, the allowed option groups and the trailing block.
		if (msgType.equals("110") && msgCode.equals("00")) {
			return parseNormalPreAuthorization(partsArray);
		}
		if (msgType.equals("110") && msgCode.equals("40")) {
			return parseSmartPreAuthorization(partsArray);
		}
		if (msgType.equals("110") && msgCode.equals("80")) {
			return parsePreAuthCompleation(partsArray);
		}
		// Exact codes 00, 10, 20 and 30 are tested before the last-digit rules below. None of them
		// ends in 2, 3, 4 or 5, so the two groups never overlap.
		if (msgType.equals("210") && (msgCode.equals("00") || msgCode.equals("10"))) {
			return parseSale(partsArray);
		}
		if (msgType.equals("210") && (msgCode.equals("20") || msgCode.equals("30"))) {
			return parseRefund(partsArray);
		}
		// Only the last digit is checked, so 210 codes such as 02, 12 or 25 all reach parseVoid,
		// 13 reaches the loyalty void and 14 the full void.
		if (msgType.equals("210") && (msgCode.endsWith("2") || msgCode.endsWith("5"))) {
			return parseVoid(partsArray);
		}
		if (msgType.equals("210") && (msgCode.endsWith("3"))) {
			return parseLoyaltylVoid(partsArray);
		}
		if (msgType.equals("210") && (msgCode.endsWith("4"))) {
			return parseFullVoid(partsArray);
		}
		// Type 510 replies have no options field; code 20 adds the mode and totals slots.
		if (msgType.equals("510") && msgCode.equals("00")) {
			return parseReconciliation(partsArray);
		}
		if (msgType.equals("510") && msgCode.equals("20")) {
			return parseFullReconciliation(partsArray);
		}
		// Type 610 code 00 carries print results and code 20 a stored transaction.
		if (msgType.equals("610") && msgCode.equals("00")) {
			return parsePrintData(partsArray);
		}
		if (msgType.equals("610") && msgCode.equals("20")) {
			return parseGetTransactionDetails(partsArray);
		}
		// unknown message: return an empty response
		EftResponse eftResponse = new EftResponseImpl();
		// Every dispatch path returns a new response object and never null; an unknown type and
		// code pair gets one with no fields set by this parser.
		return eftResponse;
	}

	/**
	 * Layout LENGTH|810|00|session: the same order the connection branch of parse assumed, reading
	 * four slots.
	 */
	private EftResponse parseConnectionResponse(String[] partsArray) {
		EftResponseImpl eftResponse = new EftResponseImpl();
		int i = 0;
		eftResponse.set (EftField.LENGTH, partsArray[i++]);
		eftResponse.set (EftField.MSG_TYPE, partsArray[i++]);
		eftResponse.set (EftField.MSG_CODE, partsArray[i++]);
		eftResponse.set (EftField.SESSION_ID, partsArray[i++]);
		return eftResponse;
	}

	/**
	 * Reads five slots: the session id precedes type and code, and index 4 holds the timeout.
	 */
	private EftResponse parseWaitOnHost(String[] partsArray) {
		EftResponseImpl eftResponse = new EftResponseImpl();
		int i = 0;
		eftResponse.set (EftField.LENGTH, partsArray[i++]);
		eftResponse.set (EftField.SESSION_ID, partsArray[i++]);
		eftResponse.set (EftField.MSG_TYPE, partsArray[i++]);
		eftResponse.set (EftField.MSG_CODE, partsArray[i++]);
		eftResponse.set (EftField.TIME_OUT, partsArray[i++]);
		return eftResponse;
	}

	/**
	 * Reads the terminal id at index 4. TIME_OUT is filled from HOLD_ON_TIMEOUT rather than from a
	 * slot.
	 */
	private EftResponse parseHoldOn(String[] partsArray) {
		EftResponseImpl eftResponse = new EftResponseImpl();
		int i = 0;
		eftResponse.set (EftField.LENGTH, partsArray[i++]);
		eftResponse.set (EftField.SESSION_ID, partsArray[i++]);
		eftResponse.set (EftField.MSG_TYPE, partsArray[i++]);
		eftResponse.set (EftField.MSG_CODE, partsArray[i++]);
		eftResponse.set (EftField.EFT_TERMINAL_ID, partsArray[i++]);
		eftResponse.set (EftField.TIME_OUT, HOLD_ON_TIMEOUT); // constant timeout
		return eftResponse;
	}

	/**
	 * Fixed layout of twelve slots with no options field, so merchant data is read purely by
	 * position, at indexes 0 to 11.
	 */
	private EftResponse parseMerchantInfo(String[] partsArray) {
		EftResponseImpl eftResponse = new EftResponseImpl();
		int i = 0;
		eftResponse.set (EftField.LENGTH, partsArray[i++]);
		eftResponse.set (EftField.SESSION_ID, partsArray[i++]);
		eftResponse.set (EftField.MSG_TYPE, partsArray[i++]);
		eftResponse.set (EftField.MSG_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE, partsArray[i++]);
		eftResponse.set (EftField.MERCHANT_NAME, partsArray[i++]);
		eftResponse.set (EftField.ADDRESS, partsArray[i++]);
		eftResponse.set (EftField.POSTAL_CODE, partsArray[i++]);
		eftResponse.set (EftField.TOWN, partsArray[i++]);
		eftResponse.set (EftField.VAT_REG_NO, partsArray[i++]);
		eftResponse.set (EftField.MCC, partsArray[i++]);
		eftResponse.set (EftField.EFT_TERMINAL_ID, partsArray[i++]);
		return eftResponse;
	}

	/**
	 * Reads twelve fixed slots (indexes 0 to 11), then the options string at index 12, whose
	 * characters decide which optional groups come before the terminal id. The options string
	 * needs at least four characters because index 3 is read; a shorter one throws
	 * StringIndexOutOfBoundsException.
	 */
	private EftResponse parseNormalPreAuthorization(String[] partsArray) {
		EftResponseImpl eftResponse = new EftResponseImpl();
		int i = 0;
		eftResponse.set (EftField.LENGTH, partsArray[i++]);
		eftResponse.set (EftField.SESSION_ID, partsArray[i++]);
		eftResponse.set (EftField.MSG_TYPE, partsArray[i++]);
		eftResponse.set (EftField.MSG_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE_MESSAGE, partsArray[i++]);
		eftResponse.set (EftField.CARD_TYPE, partsArray[i++]);
		eftResponse.set (EftField.ACCOUNT_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.REFERENCE_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.AUTHORIZATION_CODE, partsArray[i++]);
		eftResponse.set (EftField.BATCH_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.AMOUNT, partsArray[i++]);
		String msgOptions = partsArray[i++];
		eftResponse.set (EftField.MSG_OPTIONS, msgOptions);
		// Options character 0 selects one DCC form: '1' reads five DCC slots and '2' reads the
		// three-slot form. Both tests cannot pass at once, so at most one group is read.
		if (msgOptions.charAt(0) == '1') {
			i = setDCC(eftResponse, partsArray, i);
		}
		if (msgOptions.charAt(0) == '2') {
			i = setDCCForRefundOnly(eftResponse, partsArray, i);
		}
		// The installment group is read before the loyalty group. Swapping these calls would shift
		// every later field, because the wire order is fixed.
		if (msgOptions.charAt(3) == '3') {
			i = setInstallmentField(eftResponse, partsArray, i);
		}
		if (msgOptions.charAt(1) == '6') {
			i = setLoyaltyField(eftResponse, partsArray, i);
		}
		// The terminal id index depends on which groups were read, so it is taken from the running
		// index rather than a fixed position.
		eftResponse.set (EftField.EFT_TERMINAL_ID, partsArray[i++]);
		// The thirteen-slot merchant and card block is read unconditionally here, between the
		// terminal id and the token.
		i = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, i);
		eftResponse.set (EftField.TOKEN, partsArray[i++]);
		eftResponse.set (EftField.TLV_DATA, partsArray[i++]);
		return eftResponse;
	}

	/**
	 * Differs from normal pre-auth in four ways. There is no reference number slot, so options sit
	 * at index 11. There are no installment or loyalty groups and no thirteen-slot block. Options
	 * character 2 equal to '2' adds the two reference slots. Only option indexes 0 and 2 are read,
	 * so a three-character options string is enough.
	 */
	private EftResponse parseSmartPreAuthorization(String[] partsArray) {
		EftResponseImpl eftResponse = new EftResponseImpl();
		int i = 0;
		eftResponse.set (EftField.LENGTH, partsArray[i++]);
		eftResponse.set (EftField.SESSION_ID, partsArray[i++]);
		eftResponse.set (EftField.MSG_TYPE, partsArray[i++]);
		eftResponse.set (EftField.MSG_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE_MESSAGE, partsArray[i++]);
		eftResponse.set (EftField.CARD_TYPE, partsArray[i++]);
		eftResponse.set (EftField.ACCOUNT_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.AUTHORIZATION_CODE, partsArray[i++]);
		eftResponse.set (EftField.BATCH_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.AMOUNT, partsArray[i++]);
		String msgOptions = partsArray[i++];
		eftResponse.set (EftField.MSG_OPTIONS, msgOptions);
		if (msgOptions.charAt(0) == '1') {
			i = setDCC(eftResponse, partsArray, i);
		}
		if (msgOptions.charAt(0) == '2') {
			i = setDCCForRefundOnly(eftResponse, partsArray, i);
		}
		if (msgOptions.charAt(2) == '2') {
			i = setSmartPreAuthField(eftResponse, partsArray, i);
		}
		// With no groups the terminal id is at 12. With five-slot DCC and the smart pre-auth pair
		// it moves to 19 (12 + 5 + 2).
		eftResponse.set (EftField.EFT_TERMINAL_ID, partsArray[i++]);
		eftResponse.set (EftField.TOKEN, partsArray[i++]);
		eftResponse.set (EftField.TLV_DATA, partsArray[i++]);
		return eftResponse;
	}

	/**
	 * Reads the same slot layout and the same option groups, in the same order, as
	 * parseNormalPreAuthorization.
	 */
	private EftResponse parsePreAuthCompleation(String[] partsArray) {
		EftResponseImpl eftResponse = new EftResponseImpl();
		int i = 0;
		eftResponse.set (EftField.LENGTH, partsArray[i++]);
		eftResponse.set (EftField.SESSION_ID, partsArray[i++]);
		eftResponse.set (EftField.MSG_TYPE, partsArray[i++]);
		eftResponse.set (EftField.MSG_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE_MESSAGE, partsArray[i++]);
		eftResponse.set (EftField.CARD_TYPE, partsArray[i++]);
		eftResponse.set (EftField.ACCOUNT_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.REFERENCE_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.AUTHORIZATION_CODE, partsArray[i++]);
		eftResponse.set (EftField.BATCH_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.AMOUNT, partsArray[i++]);
		String msgOptions= partsArray[i++];
		eftResponse.set (EftField.MSG_OPTIONS, msgOptions);
		if (msgOptions.charAt(0) == '1') {
			i = setDCC(eftResponse, partsArray, i);
		}
		if (msgOptions.charAt(0) == '2') {
			i = setDCCForRefundOnly(eftResponse, partsArray, i);
		}
		if (msgOptions.charAt(3) == '3') {
			i = setInstallmentField(eftResponse, partsArray, i);
		}
		if (msgOptions.charAt(1) == '6') {
			i = setLoyaltyField(eftResponse, partsArray, i);
		}
		eftResponse.set (EftField.EFT_TERMINAL_ID, partsArray[i++]);
		i = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, i);
		eftResponse.set (EftField.TOKEN, partsArray[i++]);
		eftResponse.set (EftField.TLV_DATA, partsArray[i++]);
		return eftResponse;
	}

	/**
	 * Worked example with options '1603' at index 12, leaving i=13. Character 2 is '0', so there
	 * is no tip. '1' at 0 reads DCC from 13 to 17 (i=18), '3' at 3 reads installments 18 to 21
	 * (i=22), and '6' at 1 reads loyalty 22 to 26 (i=27). The terminal id is 27, the thirteen-slot
	 * block 28 to 40, token 41, TLV 42 and special earn-rate products 43, so 44 parts are needed.
	 */
	private EftResponse parseSale(String[] partsArray) {
		EftResponseImpl eftResponse = new EftResponseImpl();
		int i = 0;
		eftResponse.set (EftField.LENGTH, partsArray[i++]);
		eftResponse.set (EftField.SESSION_ID, partsArray[i++]);
		eftResponse.set (EftField.MSG_TYPE, partsArray[i++]);
		eftResponse.set (EftField.MSG_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE_MESSAGE, partsArray[i++]);
		eftResponse.set (EftField.CARD_TYPE, partsArray[i++]);
		eftResponse.set (EftField.ACCOUNT_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.REFERENCE_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.AUTHORIZATION_CODE, partsArray[i++]);
		eftResponse.set (EftField.BATCH_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.AMOUNT, partsArray[i++]);
		String msgOptions = partsArray[i++];
		eftResponse.set (EftField.MSG_OPTIONS, msgOptions);
		// In a sale the tip slot, present when options character 2 is '1', comes before any DCC
		// group.
		if (msgOptions.charAt(2) == '1') {
			i = setTripProcessingField(eftResponse, partsArray, i);
		}
		if (msgOptions.charAt(0) == '1') {
			i = setDCC(eftResponse, partsArray, i);
		}
		if (msgOptions.charAt(0) == '2') {
			i = setDCCForRefundOnly(eftResponse, partsArray, i);
		}
		if (msgOptions.charAt(3) == '3') {
			i = setInstallmentField(eftResponse, partsArray, i);
		}
		if (msgOptions.charAt(1) == '6') {
			i = setLoyaltyField(eftResponse, partsArray, i);
		}
		eftResponse.set (EftField.EFT_TERMINAL_ID, partsArray[i++]);
		i = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, i);
		eftResponse.set (EftField.TOKEN, partsArray[i++]);
		eftResponse.set (EftField.TLV_DATA, partsArray[i++]);
		// Sale, refund and void end with this extra slot after the TLV data; the pre-auth parsers
		// stop at TLV.
		eftResponse.set (EftField.GO4MORE_SPECIAL_EARN_RATE_PRODUCTS, partsArray[i++]);
		return eftResponse;
	}

	/**
	 * Options character 0 is tested only for '2', the three-slot DCC form; any other value there
	 * adds no slots in a refund.
	 */
	private EftResponse parseRefund(String[] partsArray) {
		EftResponseImpl eftResponse = new EftResponseImpl();
		int i = 0;
		eftResponse.set (EftField.LENGTH, partsArray[i++]);
		eftResponse.set (EftField.SESSION_ID, partsArray[i++]);
		eftResponse.set (EftField.MSG_TYPE, partsArray[i++]);
		eftResponse.set (EftField.MSG_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE_MESSAGE, partsArray[i++]);
		eftResponse.set (EftField.CARD_TYPE, partsArray[i++]);
		eftResponse.set (EftField.ACCOUNT_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.REFERENCE_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.AUTHORIZATION_CODE, partsArray[i++]);
		eftResponse.set (EftField.BATCH_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.AMOUNT, partsArray[i++]);
		String msgOptions= partsArray[i++];
		eftResponse.set (EftField.MSG_OPTIONS, msgOptions);
		if (msgOptions.charAt(0) == '2') {
			i = setDCCForRefundOnly(eftResponse, partsArray, i);
		}
		if (msgOptions.charAt(3) == '3') {
			i = setInstallmentField(eftResponse, partsArray, i);
		}
		if (msgOptions.charAt(1) == '6') {
			i = setLoyaltyField(eftResponse, partsArray, i);
		}
		eftResponse.set (EftField.EFT_TERMINAL_ID, partsArray[i++]);
		i = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, i);
		eftResponse.set (EftField.TOKEN, partsArray[i++]);
		eftResponse.set (EftField.TLV_DATA, partsArray[i++]);
		eftResponse.set (EftField.GO4MORE_SPECIAL_EARN_RATE_PRODUCTS, partsArray[i++]);
		return eftResponse;
	}

	/**
	 * No options field: eleven fixed slots, indexes 0 to 10, with the reference number followed
	 * directly by the terminal id.
	 */
	private EftResponse parseVoid(String[] partsArray) {
		EftResponseImpl eftResponse = new EftResponseImpl();
		int i = 0;
		eftResponse.set (EftField.LENGTH, partsArray[i++]);
		eftResponse.set (EftField.SESSION_ID, partsArray[i++]);
		eftResponse.set (EftField.MSG_TYPE, partsArray[i++]);
		eftResponse.set (EftField.MSG_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE_MESSAGE, partsArray[i++]);
		eftResponse.set (EftField.REFERENCE_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.EFT_TERMINAL_ID, partsArray[i++]);
		eftResponse.set (EftField.TOKEN, partsArray[i++]);
		eftResponse.set (EftField.TLV_DATA, partsArray[i++]);
		eftResponse.set (EftField.GO4MORE_SPECIAL_EARN_RATE_PRODUCTS, partsArray[i++]);
		return eftResponse;
	}

	/**
	 * Like a sale without the amount slot, so options sit at index 11. Only installment and
	 * loyalty groups can follow, and index 3 of options is read, so it needs four characters.
	 */
	private EftResponse parseLoyaltylVoid(String[] partsArray) {
		EftResponseImpl eftResponse = new EftResponseImpl();
		int i = 0;
		eftResponse.set (EftField.LENGTH, partsArray[i++]);
		eftResponse.set (EftField.SESSION_ID, partsArray[i++]);
		eftResponse.set (EftField.MSG_TYPE, partsArray[i++]);
		eftResponse.set (EftField.MSG_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE_MESSAGE, partsArray[i++]);
		eftResponse.set (EftField.CARD_TYPE, partsArray[i++]);
		eftResponse.set (EftField.ACCOUNT_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.REFERENCE_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.AUTHORIZATION_CODE, partsArray[i++]);
		eftResponse.set (EftField.BATCH_NUMBER, partsArray[i++]);
		String msgOptions= partsArray[i++];
		eftResponse.set (EftField.MSG_OPTIONS, msgOptions);
		if (msgOptions.charAt(3) == '3') {
			i = setInstallmentField(eftResponse, partsArray, i);
		}
		if (msgOptions.charAt(1) == '6') {
			i = setLoyaltyField(eftResponse, partsArray, i);
		}
		eftResponse.set (EftField.EFT_TERMINAL_ID, partsArray[i++]);
		i = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, i);
		eftResponse.set (EftField.TOKEN, partsArray[i++]);
		eftResponse.set (EftField.TLV_DATA, partsArray[i++]);
		return eftResponse;
	}

	/**
	 * Fourteen fixed slots with no options or amount; the terminal id follows the batch number at
	 * index 11.
	 */
	private EftResponse parseFullVoid(String[] partsArray) {
		EftResponseImpl eftResponse = new EftResponseImpl();
		int i = 0;
		eftResponse.set (EftField.LENGTH, partsArray[i++]);
		eftResponse.set (EftField.SESSION_ID, partsArray[i++]);
		eftResponse.set (EftField.MSG_TYPE, partsArray[i++]);
		eftResponse.set (EftField.MSG_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE_MESSAGE, partsArray[i++]);
		eftResponse.set (EftField.CARD_TYPE, partsArray[i++]);
		eftResponse.set (EftField.ACCOUNT_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.REFERENCE_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.AUTHORIZATION_CODE, partsArray[i++]);
		eftResponse.set (EftField.BATCH_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.EFT_TERMINAL_ID, partsArray[i++]);
		eftResponse.set (EftField.TOKEN, partsArray[i++]);
		eftResponse.set (EftField.TLV_DATA, partsArray[i++]);
		return eftResponse;
	}

	/**
	 * Twelve fixed slots. The batch totals at indexes 7 to 9 are stored as strings and not
	 * converted.
	 */
	private EftResponse parseReconciliation(String[] partsArray) {
		EftResponseImpl eftResponse = new EftResponseImpl();
		int i = 0;
		eftResponse.set (EftField.LENGTH, partsArray[i++]);
		eftResponse.set (EftField.SESSION_ID, partsArray[i++]);
		eftResponse.set (EftField.MSG_TYPE, partsArray[i++]);
		eftResponse.set (EftField.MSG_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE_MESSAGE, partsArray[i++]);
		eftResponse.set (EftField.BATCH_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.BATCH_NET_AMOUNT, partsArray[i++]);
		eftResponse.set (EftField.BATCH_ORIGINAL_AMOUNT, partsArray[i++]);
		eftResponse.set (EftField.BATCH_TOTAL_COUNTER, partsArray[i++]);
		eftResponse.set (EftField.EFT_TERMINAL_ID, partsArray[i++]);
		eftResponse.set (EftField.TLV_DATA, partsArray[i++]);
		return eftResponse;
	}

	/**
	 * Adds the reconciliation mode at index 7 before the totals and a batch totals slot at index
	 * 11, giving fourteen slots.
	 */
	private EftResponse parseFullReconciliation(String[] partsArray) {
		EftResponseImpl eftResponse = new EftResponseImpl();
		int i = 0;
		eftResponse.set (EftField.LENGTH, partsArray[i++]);
		eftResponse.set (EftField.SESSION_ID, partsArray[i++]);
		eftResponse.set (EftField.MSG_TYPE, partsArray[i++]);
		eftResponse.set (EftField.MSG_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE_MESSAGE, partsArray[i++]);
		eftResponse.set (EftField.BATCH_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.RECONCILIATION_MODE, partsArray[i++]);
		eftResponse.set (EftField.BATCH_NET_AMOUNT, partsArray[i++]);
		eftResponse.set (EftField.BATCH_ORIGINAL_AMOUNT, partsArray[i++]);
		eftResponse.set (EftField.BATCH_TOTAL_COUNTER, partsArray[i++]);
		eftResponse.set (EftField.BATCH_TOTALS, partsArray[i++]);
		eftResponse.set (EftField.EFT_TERMINAL_ID, partsArray[i++]);
		eftResponse.set (EftField.TLV_DATA, partsArray[i++]);
		return eftResponse;
	}

	/**
	 * Options sit at index 4 and only its first character is read. When that character is '3', a
	 * printing result precedes the terminal id at index 5; otherwise the terminal id is at 5
	 * itself.
	 */
	private EftResponse parsePrintData(String[] partsArray) {
		EftResponseImpl eftResponse = new EftResponseImpl();
		int i = 0;
		eftResponse.set (EftField.LENGTH, partsArray[i++]);
		eftResponse.set (EftField.SESSION_ID, partsArray[i++]);
		eftResponse.set (EftField.MSG_TYPE, partsArray[i++]);
		eftResponse.set (EftField.MSG_CODE, partsArray[i++]);
		String msgOptions= partsArray[i++];
		eftResponse.set (EftField.MSG_OPTIONS, msgOptions);
		if (msgOptions.charAt(0) == '3'){
			eftResponse.set (EftField.PRINTING_RESULT, partsArray[i++]);
		}
		eftResponse.set (EftField.EFT_TERMINAL_ID, partsArray[i++]);
		return eftResponse;
	}

	/**
	 * Twenty fixed slots (0 to 19) precede the options at index 20. Options character 2 chooses
	 * between one tip slot ('1') and two smart pre-auth slots ('2'), and the two tests are
	 * exclusive. Unlike a sale, the reply ends at the token with no TLV slot.
	 */
	private EftResponse parseGetTransactionDetails(String[] partsArray) {
		EftResponseImpl eftResponse = new EftResponseImpl();
		int i = 0;
		eftResponse.set (EftField.LENGTH, partsArray[i++]);
		eftResponse.set (EftField.SESSION_ID, partsArray[i++]);
		eftResponse.set (EftField.MSG_TYPE, partsArray[i++]);
		eftResponse.set (EftField.MSG_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE, partsArray[i++]);
		eftResponse.set (EftField.RESPONSE_CODE_MESSAGE, partsArray[i++]);
		eftResponse.set (EftField.CARD_TYPE, partsArray[i++]);
		eftResponse.set (EftField.ACCOUNT_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.REFERENCE_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.AUTHORIZATION_CODE, partsArray[i++]);
		eftResponse.set (EftField.BATCH_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.AMOUNT, partsArray[i++]);
		eftResponse.set (EftField.ROOM_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.CHECKIN_DATE, partsArray[i++]);
		eftResponse.set (EftField.CHECKOUT_DATE, partsArray[i++]);
		eftResponse.set (EftField.AGREEMENT_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.AGREEMENT_DATE, partsArray[i++]);
		eftResponse.set (EftField.CASHIER_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.TILL_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.INVOICE_NUMBER, partsArray[i++]);
		String msgOptions= partsArray[i++];
		eftResponse.set (EftField.MSG_OPTIONS, msgOptions);
		if (msgOptions.charAt(2) == '1') {
			i = setTripProcessingField(eftResponse, partsArray, i);
		}
		if (msgOptions.charAt(2) == '2') {
			i = setSmartPreAuthField(eftResponse, partsArray, i);
		}
		if (msgOptions.charAt(0) == '1') {
			i = setDCC(eftResponse, partsArray, i);
		}
		if (msgOptions.charAt(0) == '2') {
			i = setDCCForRefundOnly(eftResponse, partsArray, i);
		}
		if (msgOptions.charAt(3) == '3') {
			i = setInstallmentField(eftResponse, partsArray, i);
		}
		if (msgOptions.charAt(1) == '6') {
			i = setLoyaltyField(eftResponse, partsArray, i);
		}
		eftResponse.set (EftField.EFT_TERMINAL_ID, partsArray[i++]);
		i = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, i);
		eftResponse.set (EftField.TOKEN, partsArray[i++]);
		return eftResponse;
	}

	/**
	 * Each helper takes the index of its first slot, reads a fixed count and returns the index
	 * just past the group. Callers must assign the result back to i, or the next reads repeat
	 * these slots. This one reads five.
	 */
	private int setLoyaltyField(EftResponseImpl eftResponse, String[] partsArray, int i) {
		eftResponse.set (EftField.EARNED, partsArray[i++]);
		eftResponse.set(EftField.BALANCE, partsArray[i++]);
		eftResponse.set(EftField.DISCOUNT, partsArray[i++]);
		eftResponse.set(EftField.REDEMPTION, partsArray[i++]);
		eftResponse.set (EftField.BONUS_POOL_BLOCK, partsArray[i++]);
		return i;
	}

	/**
	 * Reads four slots; entered at i=18 it returns 22.
	 */
	private int setInstallmentField(EftResponseImpl eftResponse, String[] partsArray, int i) {
		eftResponse.set (EftField.BANK_ID, partsArray[i++]);
		eftResponse.set (EftField.ACQUIRER_NAME, partsArray[i++]);
		eftResponse.set (EftField.NUMBER_OF_INSTALLMENTS, partsArray[i++]);
		eftResponse.set (EftField.NUMBER_OF_POSTDATE_INSTALLMENTS, partsArray[i++]);
		return i;
	}

	/**
	 * Five-slot DCC group, used when options character 0 is '1'.
	 */
	private int setDCC(EftResponseImpl eftResponse, String[] partsArray, int i) {
		eftResponse.set (EftField.FOREIGN_AMOUNT, partsArray[i++]);
		eftResponse.set (EftField.FOREIGN_CURRENCY_CODE, partsArray[i++]);
		eftResponse.set (EftField.EXCHANGE_RATE_INCLUDING_MARKUP, partsArray[i++]);
		eftResponse.set (EftField.DCC_MARKUP_PERCENTAGE, partsArray[i++]);
		eftResponse.set (EftField.DCC_EXCHANGE_DATE_OF_RATE, partsArray[i++]);
		return i;
	}

	/**
	 * Three-slot DCC group holding the first three DCC values only. A caller reads either this or
	 * setDCC and never both, since character 0 cannot be both '1' and '2'.
	 */
	private int setDCCForRefundOnly(EftResponseImpl eftResponse, String[] partsArray, int i) {
		eftResponse.set (EftField.FOREIGN_AMOUNT, partsArray[i++]);
		eftResponse.set (EftField.FOREIGN_CURRENCY_CODE, partsArray[i++]);
		eftResponse.set (EftField.EXCHANGE_RATE_INCLUDING_MARKUP, partsArray[i++]);
		return i;
	}

	/**
	 * Reads one slot, stored as TIP_AMOUNT.
	 */
	private int setTripProcessingField(EftResponseImpl eftResponse, String[] partsArray, int i) {
		eftResponse.set (EftField.TIP_AMOUNT, partsArray[i++]);
		return i;
	}

	/**
	 * Reads the ECR reference, then the EFT reference: two slots.
	 */
	private int setSmartPreAuthField(EftResponseImpl eftResponse, String[] partsArray, int i) {
		eftResponse.set (EftField.ECR_REFERENCE_NUMBER, partsArray[i++]);
		eftResponse.set (EftField.EFT_REFERENCE_NUMBER, partsArray[i++]);
		return i;
	}

	/**
	 * Reads thirteen slots in fixed order; entered at i=28 it returns 41. MERCHANT_NAME and
	 * ADDRESS here come from transaction replies, while parseMerchantInfo fills the same keys from
	 * the 810/10 reply.
	 */
	private int setFieldForProtocolversion17OrAbove(EftResponseImpl eftResponse, String[] partsArray, int i) {
		eftResponse.set (EftField.MID, partsArray[i++]);
		eftResponse.set (EftField.SN, partsArray[i++]);
		eftResponse.set (EftField.MERCHANT_NAME, partsArray[i++]);
		eftResponse.set (EftField.ADDRESS, partsArray[i++]);
		eftResponse.set (EftField.CITY, partsArray[i++]);
		eftResponse.set (EftField.PHONE, partsArray[i++]);
		eftResponse.set (EftField.APPLICATION_NAME, partsArray[i++]);
		eftResponse.set (EftField.CARD_EXPIRY_DATE, partsArray[i++]);
		eftResponse.set (EftField.POS_APPLICATION_VERSION, partsArray[i++]);
		eftResponse.set (EftField.PAYMENT_SPECS, partsArray[i++]);
		eftResponse.set (EftField.AID, partsArray[i++]);
		eftResponse.set (EftField.TC, partsArray[i++]);
		eftResponse.set (EftField.TRANSACTION_TYPE, partsArray[i++]);
		return i;
	}
}
