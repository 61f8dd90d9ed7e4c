/*
 * Turns a pipe-delimited terminal response string into an EftResponseImpl of named fields. parse
 * splits the string once, reads the message type and code from positions that depend on the
 * string's total length, and hands the array to one per-message parser. Each parser walks the
 * array with a running index i and sets fields in wire order. Optional blocks, picked by single
 * characters of the message-options field, are read by helpers that take the current index and
 * return the index after the last field they consumed, so every later field shifts by that many
 * positions. The parser holds no mutable state, and a type/code pair that no branch matches yields
 * an empty response.
 */
package com.solsaza.eft.protocol.response.parsers;

import com.solsaza.eft.protocol.EftField;
import com.solsaza.eft.protocol.EftResponse;
import com.solsaza.eft.protocol.EftResponseImpl;
import com.solsaza.eft.protocol.EftResponseParser;

public class EftResponseParserImplVersion30 implements EftResponseParser {

	/**
	 * Total character length of the whole response string, not a field count; parse uses it both
	 * to place the type and code and to tell a connection response apart.
	 */
	private static final int LENGTH_CONNECTION_RESPONSE = 18;
	/**
	 * Character length that, together with type 810 and code 01, marks a wait-on-host response;
	 * the same type and code at LENGTH_HOLD_ON_RESPONSE instead marks a hold-on response.
	 */
	private static final int LENGTH_WAITH_ON_HOST_RESPONSE = 22;
	private static final int LENGTH_HOLD_ON_RESPONSE = 31;
	/**
	 * Not read from the wire: parseHoldOn stores this fixed value as TIME_OUT because its parsed
	 * fields end at the terminal id.
	 */
	private static final String HOLD_ON_TIMEOUT = "30";
	
	@Override
	public EftResponse parse(String responseStr) {
		
		// The -1 limit keeps trailing empty strings, so an empty last field still occupies a slot
		// and fixed positions stay aligned; "a|b|" gives ["a","b",""] instead of ["a","b"].
		String [] partsArray = responseStr.split("\\|", -1);
		String msgType, msgCode;
		
		// Only the 18-character connection response puts the type at index 1; every other response
		// carries a session id first, so its type sits at index 2 and its code at index 3. A
		// string that splits into too few parts throws ArrayIndexOutOfBoundsException here.
		if(responseStr.length() == LENGTH_CONNECTION_RESPONSE ){//connection response
			msgType = partsArray[1];
			msgCode = partsArray[2];
		}
		else{
			msgType = partsArray[2];
			msgCode = partsArray[3];
		}
		// Branches are tested top to bottom and the first match wins. Exact code matches for 210
		// (00/10 sale, 20/30 refund) come before the endsWith checks, so a code such as "12" or
		// "25" reaches the void branch and "13" reaches loyalty void.
		if(msgType.equals("810") && msgCode.equals("00")){//connection response
			return parseConnectionResponse(partsArray);
		}
		else if(msgType.equals("810") && msgCode.equals("01") && responseStr.length() == LENGTH_WAITH_ON_HOST_RESPONSE){//wait on host response
			return parseWaitOnHost(partsArray);
		}
		else if(msgType.equals("810") && msgCode.equals("01") && responseStr.length() == LENGTH_HOLD_ON_RESPONSE){//Hold on Response
			return parseHoldOn(partsArray);
		}
		else if(msgType.equals("810") && msgCode.equals("10")){//Merchant info response
			return parseMerchantInfo(partsArray);
		}
		else if(msgType.equals("110") && msgCode.equals("00")){//Pre-authorization
			return parseNormalPreAuthorization(partsArray);
		}
		else if(msgType.equals("110") && msgCode.equals("10")){//One-Tap Pre-authorization
			return parseOneTapPreAuthorization(partsArray);
		}
		else if(msgType.equals("110") && msgCode.equals("40")){//Smart Pre-authorization
			return parseSmartPreAuthorization(partsArray);
		}
		else if(msgType.equals("110") && msgCode.equals("80")){//Pre-authorization compleation
			return parsePreAuthCompleation(partsArray);
		}
		else if(msgType.equals("110") && msgCode.equals("90")){// One-Tap Pre-authorization compleation
			return parseOneTapPreAuthCompleation(partsArray);
		}
		else if(msgType.equals("210") && (msgCode.equals("00") || msgCode.equals("10"))){//sale
			return parseSale(partsArray);
		}
		else if(msgType.equals("210") && (msgCode.equals("20") || msgCode.equals("30"))){//refund
			return parseRefund(partsArray);
		}
		else if(msgType.equals("210") && (msgCode.endsWith("2") || msgCode.endsWith("5"))){//void
			return parseVoid(partsArray);
		}
		else if(msgType.equals("210") && msgCode.endsWith("3")){//loyalty void
			return parseLoyaltylVoid(partsArray);
		}
		else if(msgType.equals("210") && msgCode.endsWith("4")){//Full void
			return parseFullVoid(partsArray);
		}
		else if(msgType.equals("510") && msgCode.equals("00")){//Reconciliation
			return parseReconciliation(partsArray);
		}
		else if(msgType.equals("510") && msgCode.equals("20")){//full Reconciliation
			return parseFullReconciliation(partsArray);
		}
		else if(msgType.equals("610") && msgCode.equals("00")){//Print data
			return parsePrintData(partsArray);
		}
		else if(msgType.equals("610") && msgCode.equals("20")){//Get transaction details
			return parseGetTransactionDetails(partsArray);
		}
		
		
		// Fallback for an unrecognised type/code pair: a new response with no fields set, rather
		// than an exception.
		return new EftResponseImpl();
	}
	
	/**
	 * Reads the connection layout, where type and code come before the session id, matching the
	 * indices parse used for an 18-character string. Fields after index 3 are ignored.
	 */
	private EftResponse parseConnectionResponse(String partsArray[]) {
		
		EftResponseImpl eftResponse = new EftResponseImpl();
		
		int i=0;
		eftResponse.set(EftField.LENGTH, 	partsArray[i++]);
		eftResponse.set(EftField.MSG_TYPE, 	partsArray[i++]);
		eftResponse.set(EftField.MSG_CODE, 	partsArray[i++]);
		eftResponse.set(EftField.SESSION_ID, partsArray[i++]);
		
		return eftResponse;
	}

	/**
	 * Session id precedes type and code from here on; TIME_OUT is taken from the fifth field,
	 * unlike parseHoldOn, which sets it from a constant.
	 */
	private EftResponse parseWaitOnHost(String partsArray[]) {
		
		EftResponseImpl eftResponse = new EftResponseImpl();
		
		int i=0;
		eftResponse.set(EftField.LENGTH, 	partsArray[i++]);
		eftResponse.set(EftField.SESSION_ID, partsArray[i++]);
		eftResponse.set(EftField.MSG_TYPE, 	partsArray[i++]);
		eftResponse.set(EftField.MSG_CODE, 	partsArray[i++]);
		eftResponse.set(EftField.TIME_OUT, 	partsArray[i++]);
		
		return eftResponse;
	}

	private EftResponse parseHoldOn(String partsArray[]) {
		
		EftResponseImpl eftResponse = new EftResponseImpl();
		
		int i=0;
		eftResponse.set(EftField.LENGTH, 			partsArray[i++]);
		eftResponse.set(EftField.SESSION_ID, 		partsArray[i++]);
		eftResponse.set(EftField.MSG_TYPE, 			partsArray[i++]);
		eftResponse.set(EftField.MSG_CODE, 			partsArray[i++]);
		eftResponse.set(EftField.EFT_TERMINAL_ID, 	partsArray[i++]);
		eftResponse.set(EftField.TIME_OUT, 			HOLD_ON_TIMEOUT);
		
		return eftResponse;
	}
	
	/**
	 * Fixed layout with no options field: twelve fields read in order, from LENGTH at index 0 to
	 * the terminal id at index 11.
	 */
	private EftResponse parseMerchantInfo(String partsArray[]) {
		
		EftResponseImpl eftResponse = new EftResponseImpl();
		
		int i=0;
		eftResponse.set(EftField.LENGTH, 			partsArray[i++]);
		eftResponse.set(EftField.SESSION_ID, 		partsArray[i++]);
		eftResponse.set(EftField.MSG_TYPE, 			partsArray[i++]);
		eftResponse.set(EftField.MSG_CODE, 			partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE, 	partsArray[i++]);
		eftResponse.set(EftField.MERCHANT_NAME, 	partsArray[i++]);
		eftResponse.set(EftField.ADDRESS, 			partsArray[i++]);
		eftResponse.set(EftField.POSTAL_CODE, 		partsArray[i++]);
		eftResponse.set(EftField.TOWN, 				partsArray[i++]);
		eftResponse.set(EftField.VAT_REG_NO, 		partsArray[i++]);
		eftResponse.set(EftField.MCC, 				partsArray[i++]);
		eftResponse.set(EftField.EFT_TERMINAL_ID, 	partsArray[i++]);
		
		
		return eftResponse;
	}
	
	/**
	 * The first twelve fields sit at fixed indices 0 to 11 and the options string is at index 12,
	 * so i is 13 before any optional block is read.
	 */
	private EftResponse parseNormalPreAuthorization(String partsArray[]) {
		
		EftResponseImpl eftResponse = new EftResponseImpl();
		
		int i=0;
		eftResponse.set(EftField.LENGTH, 					partsArray[i++]);
		eftResponse.set(EftField.SESSION_ID, 				partsArray[i++]);
		eftResponse.set(EftField.MSG_TYPE, 					partsArray[i++]);
		eftResponse.set(EftField.MSG_CODE, 					partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE, 			partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE_MESSAGE, 	partsArray[i++]);
		eftResponse.set(EftField.CARD_TYPE, 				partsArray[i++]);
		eftResponse.set(EftField.ACCOUNT_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.REFERENCE_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.AUTHORIZATION_CODE, 		partsArray[i++]);
		eftResponse.set(EftField.BATCH_NUMBER, 				partsArray[i++]);
		eftResponse.set(EftField.AMOUNT, 					partsArray[i++]);
		
		// Each option check reads one character position, so msgOptions must have at least four
		// characters; a shorter string throws StringIndexOutOfBoundsException at charAt(3).
		String msgOptions = partsArray[i++];
		eftResponse.set(EftField.MSG_OPTIONS, 	msgOptions);
		
		// Position 0 picks at most one DCC block, since '1' and '2' cannot both hold: '1' reads
		// five fields, '2' reads three. Example: options "1600" take DCC (i 13 to 18) and loyalty
		// (i 18 to 23), so the terminal id is read from index 23.
		if(msgOptions.charAt(0) == '1')
				i = setDCC(eftResponse, partsArray, i);
			
		if(msgOptions.charAt(0) == '2')//Refund for DCC
			i = setDCCForRefundOnly(eftResponse, partsArray, i);

		// Order of these calls must match wire order: DCC, then installment, then loyalty.
		// Swapping two calls would assign each block's values to the other block's field names.
		if(msgOptions.charAt(3) == '3')
			i = setInstallmentField(eftResponse, partsArray, i);

		if(msgOptions.charAt(1) == '6')
			i = setLoyaltyField(eftResponse, partsArray, i);
				
		// Always read after the optional blocks, so its index depends on which blocks the options
		// selected.
		eftResponse.set(EftField.EFT_TERMINAL_ID, 	partsArray[i++]);
		
		// Reads thirteen fields unconditionally and advances i by 13; with no optional blocks,
		// TOKEN lands at index 27 and TLV_DATA at 28.
		i = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, i);
		
		eftResponse.set(EftField.TOKEN,			 		partsArray[i++]);
		eftResponse.set(EftField.TLV_DATA, 				partsArray[i++]);
		
		return eftResponse;
	}
	
	/**
	 * Layout identical to parseNormalPreAuthorization, field for field, including the same option
	 * checks in the same order.
	 */
	private EftResponse parseOneTapPreAuthorization(String partsArray[]) {
		
		EftResponseImpl eftResponse = new EftResponseImpl();
		
		int i=0;
		eftResponse.set(EftField.LENGTH, 					partsArray[i++]);
		eftResponse.set(EftField.SESSION_ID, 				partsArray[i++]);
		eftResponse.set(EftField.MSG_TYPE, 					partsArray[i++]);
		eftResponse.set(EftField.MSG_CODE, 					partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE, 			partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE_MESSAGE, 	partsArray[i++]);
		eftResponse.set(EftField.CARD_TYPE, 				partsArray[i++]);
		eftResponse.set(EftField.ACCOUNT_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.REFERENCE_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.AUTHORIZATION_CODE, 		partsArray[i++]);
		eftResponse.set(EftField.BATCH_NUMBER, 				partsArray[i++]);
		eftResponse.set(EftField.AMOUNT, 					partsArray[i++]);
		
		String msgOptions = partsArray[i++];
		eftResponse.set(EftField.MSG_OPTIONS, 	msgOptions);
		
		if(msgOptions.charAt(0) == '1')
				i = setDCC(eftResponse, partsArray, i);
			
		if(msgOptions.charAt(0) == '2')//Refund for DCC
			i = setDCCForRefundOnly(eftResponse, partsArray, i);

		if(msgOptions.charAt(3) == '3')
			i = setInstallmentField(eftResponse, partsArray, i);

		if(msgOptions.charAt(1) == '6')
			i = setLoyaltyField(eftResponse, partsArray, i);
				
		eftResponse.set(EftField.EFT_TERMINAL_ID, 	partsArray[i++]);
		
		i = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, i);
		
		eftResponse.set(EftField.TOKEN,			 		partsArray[i++]);
		eftResponse.set(EftField.TLV_DATA, 				partsArray[i++]);
		
		return eftResponse;
	}
	
	/**
	 * Differs from the other pre-authorization parsers: there is no REFERENCE_NUMBER field, so the
	 * options string sits at index 11, not 12. Installment, loyalty and the thirteen-field block
	 * are not read.
	 */
	private EftResponse parseSmartPreAuthorization(String partsArray[]) {
		
		EftResponseImpl eftResponse = new EftResponseImpl();
		
		int i=0;
		eftResponse.set(EftField.LENGTH, 					partsArray[i++]);
		eftResponse.set(EftField.SESSION_ID, 				partsArray[i++]);
		eftResponse.set(EftField.MSG_TYPE, 					partsArray[i++]);
		eftResponse.set(EftField.MSG_CODE, 					partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE, 			partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE_MESSAGE, 	partsArray[i++]);
		eftResponse.set(EftField.CARD_TYPE, 				partsArray[i++]);
		eftResponse.set(EftField.ACCOUNT_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.AUTHORIZATION_CODE, 		partsArray[i++]);
		eftResponse.set(EftField.BATCH_NUMBER, 				partsArray[i++]);
		eftResponse.set(EftField.AMOUNT, 					partsArray[i++]);
		
		String msgOptions = partsArray[i++];
		eftResponse.set(EftField.MSG_OPTIONS, 	msgOptions);
		
		if(msgOptions.charAt(0) == '1')
				i = setDCC(eftResponse, partsArray, i);
			
		if(msgOptions.charAt(0) == '2')//Refund for DCC
			i = setDCCForRefundOnly(eftResponse, partsArray, i);

		// Position 2 equal to '2' adds the two reference fields; this check comes after the DCC
		// checks, so those reference fields follow any DCC block on the wire.
		if(msgOptions.charAt(2) == '2')
			i = setSmartPreAuthField(eftResponse, partsArray, i);
				
		eftResponse.set(EftField.EFT_TERMINAL_ID, 	partsArray[i++]);
		
		eftResponse.set(EftField.TOKEN,			 		partsArray[i++]);
		eftResponse.set(EftField.TLV_DATA, 				partsArray[i++]);
		
		return eftResponse;
	}
	
	/**
	 * Same layout and option handling as parseNormalPreAuthorization; only the message code that
	 * routes here differs.
	 */
	private EftResponse parsePreAuthCompleation(String partsArray[]) {
		
		EftResponseImpl eftResponse = new EftResponseImpl();
		
		int i=0;
		eftResponse.set(EftField.LENGTH, 					partsArray[i++]);
		eftResponse.set(EftField.SESSION_ID, 				partsArray[i++]);
		eftResponse.set(EftField.MSG_TYPE, 					partsArray[i++]);
		eftResponse.set(EftField.MSG_CODE, 					partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE, 			partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE_MESSAGE, 	partsArray[i++]);
		eftResponse.set(EftField.CARD_TYPE, 				partsArray[i++]);
		eftResponse.set(EftField.ACCOUNT_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.REFERENCE_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.AUTHORIZATION_CODE, 		partsArray[i++]);
		eftResponse.set(EftField.BATCH_NUMBER, 				partsArray[i++]);
		eftResponse.set(EftField.AMOUNT, 					partsArray[i++]);
		
		String msgOptions = partsArray[i++];
		eftResponse.set(EftField.MSG_OPTIONS, 	msgOptions);
		
		if(msgOptions.charAt(0) == '1')
				i = setDCC(eftResponse, partsArray, i);
			
		if(msgOptions.charAt(0) == '2')//Refund for DCC
			i = setDCCForRefundOnly(eftResponse, partsArray, i);

		if(msgOptions.charAt(3) == '3')
			i = setInstallmentField(eftResponse, partsArray, i);

		if(msgOptions.charAt(1) == '6')
			i = setLoyaltyField(eftResponse, partsArray, i);
				
		eftResponse.set(EftField.EFT_TERMINAL_ID, 	partsArray[i++]);
		
		i = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, i);
		
		eftResponse.set(EftField.TOKEN,			 		partsArray[i++]);
		eftResponse.set(EftField.TLV_DATA, 				partsArray[i++]);
		
		return eftResponse;
	}
	
	/**
	 * Same layout and option handling as parseNormalPreAuthorization, reached by code 90 of type
	 * 110.
	 */
	private EftResponse parseOneTapPreAuthCompleation(String partsArray[]) {
		
		EftResponseImpl eftResponse = new EftResponseImpl();
		
		int i=0;
		eftResponse.set(EftField.LENGTH, 					partsArray[i++]);
		eftResponse.set(EftField.SESSION_ID, 				partsArray[i++]);
		eftResponse.set(EftField.MSG_TYPE, 					partsArray[i++]);
		eftResponse.set(EftField.MSG_CODE, 					partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE, 			partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE_MESSAGE, 	partsArray[i++]);
		eftResponse.set(EftField.CARD_TYPE, 				partsArray[i++]);
		eftResponse.set(EftField.ACCOUNT_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.REFERENCE_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.AUTHORIZATION_CODE, 		partsArray[i++]);
		eftResponse.set(EftField.BATCH_NUMBER, 				partsArray[i++]);
		eftResponse.set(EftField.AMOUNT, 					partsArray[i++]);
		
		String msgOptions = partsArray[i++];
		eftResponse.set(EftField.MSG_OPTIONS, 	msgOptions);
		
		if(msgOptions.charAt(0) == '1')
				i = setDCC(eftResponse, partsArray, i);
			
		if(msgOptions.charAt(0) == '2')//Refund for DCC
			i = setDCCForRefundOnly(eftResponse, partsArray, i);

		if(msgOptions.charAt(3) == '3')
			i = setInstallmentField(eftResponse, partsArray, i);

		if(msgOptions.charAt(1) == '6')
			i = setLoyaltyField(eftResponse, partsArray, i);
				
		eftResponse.set(EftField.EFT_TERMINAL_ID, 	partsArray[i++]);
		
		i = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, i);
		
		eftResponse.set(EftField.TOKEN,			 		partsArray[i++]);
		eftResponse.set(EftField.TLV_DATA, 				partsArray[i++]);
		
		return eftResponse;
	}
	
	/**
	 * Used for codes 00 and 10 of type 210. Beyond the pre-authorization layout, it checks
	 * position 2 for a tip field and reads one extra trailing field after TLV_DATA.
	 */
	private EftResponse parseSale(String partsArray[]) {
		
		EftResponseImpl eftResponse = new EftResponseImpl();
		
		int i=0;
		eftResponse.set(EftField.LENGTH, 					partsArray[i++]);
		eftResponse.set(EftField.SESSION_ID, 				partsArray[i++]);
		eftResponse.set(EftField.MSG_TYPE, 					partsArray[i++]);
		eftResponse.set(EftField.MSG_CODE, 					partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE, 			partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE_MESSAGE, 	partsArray[i++]);
		eftResponse.set(EftField.CARD_TYPE, 				partsArray[i++]);
		eftResponse.set(EftField.ACCOUNT_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.REFERENCE_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.AUTHORIZATION_CODE, 		partsArray[i++]);
		eftResponse.set(EftField.BATCH_NUMBER, 				partsArray[i++]);
		eftResponse.set(EftField.AMOUNT, 					partsArray[i++]);
		
		String msgOptions = partsArray[i++];
		eftResponse.set(EftField.MSG_OPTIONS, 	msgOptions);
		
		// The tip field comes before any DCC block on the wire, so this check must run first; with
		// options "1010" the tip is read at index 13 and DCC at 14 to 18.
		if(msgOptions.charAt(2) == '1')
			i = setTripProcessingField(eftResponse, partsArray, i);
		
		if(msgOptions.charAt(0) == '1')
			i = setDCC(eftResponse, partsArray, i);
		
		if(msgOptions.charAt(0) == '2')//Refund for DCC
			i = setDCCForRefundOnly(eftResponse, partsArray, i);
        
		if(msgOptions.charAt(3) == '3')
			i = setInstallmentField(eftResponse, partsArray, i);
        
		if(msgOptions.charAt(1) == '6')
            i = setLoyaltyField(eftResponse, partsArray, i);
          
		eftResponse.set(EftField.EFT_TERMINAL_ID, 	partsArray[i++]);
		
		i = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, i);
		
		eftResponse.set(EftField.TOKEN,			 		partsArray[i++]);
		eftResponse.set(EftField.TLV_DATA, 				partsArray[i++]);
		
		// The last field read; a response that ends at TLV_DATA throws
		// ArrayIndexOutOfBoundsException here instead of leaving the field unset.
		eftResponse.set(EftField.GO4MORE_SPECIAL_EARN_RATE_PRODUCTS,	partsArray[i++]);
		
		return eftResponse;
	}
	
	/**
	 * Used for codes 20 and 30. Only the three-field refund DCC block is possible; options
	 * position 0 equal to '1' reads nothing here, unlike parseSale.
	 */
	private EftResponse parseRefund(String partsArray[]) {
		
		EftResponseImpl eftResponse = new EftResponseImpl();
		
		int i=0;
		eftResponse.set(EftField.LENGTH, 					partsArray[i++]);
		eftResponse.set(EftField.SESSION_ID, 				partsArray[i++]);
		eftResponse.set(EftField.MSG_TYPE, 					partsArray[i++]);
		eftResponse.set(EftField.MSG_CODE, 					partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE, 			partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE_MESSAGE, 	partsArray[i++]);
		eftResponse.set(EftField.CARD_TYPE, 				partsArray[i++]);
		eftResponse.set(EftField.ACCOUNT_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.REFERENCE_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.AUTHORIZATION_CODE, 		partsArray[i++]);
		eftResponse.set(EftField.BATCH_NUMBER, 				partsArray[i++]);
		eftResponse.set(EftField.AMOUNT, 					partsArray[i++]);
		
		String msgOptions = partsArray[i++];
		eftResponse.set(EftField.MSG_OPTIONS, 	msgOptions);
		
		if(msgOptions.charAt(0) == '2')//Refund for DCC
			i = setDCCForRefundOnly(eftResponse, partsArray, i);

		if(msgOptions.charAt(3) == '3')
			i = setInstallmentField(eftResponse, partsArray, i);

		if(msgOptions.charAt(1) == '6')
			i = setLoyaltyField(eftResponse, partsArray, i);
				
		eftResponse.set(EftField.EFT_TERMINAL_ID, 	partsArray[i++]);
		
		i = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, i);
		
		eftResponse.set(EftField.TOKEN,			 		partsArray[i++]);
		eftResponse.set(EftField.TLV_DATA, 				partsArray[i++]);
		
		eftResponse.set(EftField.GO4MORE_SPECIAL_EARN_RATE_PRODUCTS,	partsArray[i++]);
		
		return eftResponse;
	}
	
	/**
	 * Fixed eleven-field layout with no options string, so no optional block can shift positions;
	 * the reference number sits at index 6 and the terminal id at 7.
	 */
	private EftResponse parseVoid(String partsArray[]) {
		
		EftResponseImpl eftResponse = new EftResponseImpl();
		
		int i=0;
		eftResponse.set(EftField.LENGTH, 					partsArray[i++]);
		eftResponse.set(EftField.SESSION_ID, 				partsArray[i++]);
		eftResponse.set(EftField.MSG_TYPE, 					partsArray[i++]);
		eftResponse.set(EftField.MSG_CODE, 					partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE, 			partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE_MESSAGE, 	partsArray[i++]);
		eftResponse.set(EftField.REFERENCE_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.EFT_TERMINAL_ID, 			partsArray[i++]);
		eftResponse.set(EftField.TOKEN,			 			partsArray[i++]);
		
		eftResponse.set(EftField.TLV_DATA, 					partsArray[i++]);
		eftResponse.set(EftField.GO4MORE_SPECIAL_EARN_RATE_PRODUCTS,	partsArray[i++]);
		
		return eftResponse;
	}
	
	/**
	 * No AMOUNT field, so the options string is at index 11, and only installment and loyalty
	 * blocks are checked, not DCC or tip.
	 */
	private EftResponse parseLoyaltylVoid(String partsArray[]) {
		
		EftResponseImpl eftResponse = new EftResponseImpl();
		
		int i=0;
		eftResponse.set(EftField.LENGTH, 					partsArray[i++]);
		eftResponse.set(EftField.SESSION_ID, 				partsArray[i++]);
		eftResponse.set(EftField.MSG_TYPE, 					partsArray[i++]);
		eftResponse.set(EftField.MSG_CODE, 					partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE, 			partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE_MESSAGE, 	partsArray[i++]);
		eftResponse.set(EftField.CARD_TYPE, 				partsArray[i++]);
		eftResponse.set(EftField.ACCOUNT_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.REFERENCE_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.AUTHORIZATION_CODE, 		partsArray[i++]);
		eftResponse.set(EftField.BATCH_NUMBER, 				partsArray[i++]);
		
		String msgOptions = partsArray[i++];
		eftResponse.set(EftField.MSG_OPTIONS, 	msgOptions);
		
		// Position 3 and position 1 are still read, so msgOptions needs at least four characters
		// here as well.
		if(msgOptions.charAt(3) == '3')
			i = setInstallmentField(eftResponse, partsArray, i);

		if(msgOptions.charAt(1) == '6')
			i = setLoyaltyField(eftResponse, partsArray, i);
				
		eftResponse.set(EftField.EFT_TERMINAL_ID, 	partsArray[i++]);
		
		i = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, i);
		
		eftResponse.set(EftField.TOKEN,			 		partsArray[i++]);
		eftResponse.set(EftField.TLV_DATA, 				partsArray[i++]);
		
		return eftResponse;
	}
	
	/**
	 * Fixed layout with no options string and no thirteen-field block: eleven header and card
	 * fields, then terminal id at index 11, token at 12 and TLV data at 13.
	 */
	private EftResponse parseFullVoid(String partsArray[]) {
		
		EftResponseImpl eftResponse = new EftResponseImpl();
		
		int i=0;
		eftResponse.set(EftField.LENGTH, 					partsArray[i++]);
		eftResponse.set(EftField.SESSION_ID, 				partsArray[i++]);
		eftResponse.set(EftField.MSG_TYPE, 					partsArray[i++]);
		eftResponse.set(EftField.MSG_CODE, 					partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE, 			partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE_MESSAGE, 	partsArray[i++]);
		eftResponse.set(EftField.CARD_TYPE, 				partsArray[i++]);
		eftResponse.set(EftField.ACCOUNT_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.REFERENCE_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.AUTHORIZATION_CODE, 		partsArray[i++]);
		eftResponse.set(EftField.BATCH_NUMBER, 				partsArray[i++]);
		
		
		eftResponse.set(EftField.EFT_TERMINAL_ID, 	partsArray[i++]);
		
		
		eftResponse.set(EftField.TOKEN,			 		partsArray[i++]);
		eftResponse.set(EftField.TLV_DATA, 				partsArray[i++]);
		
		return eftResponse;
	}
	
	/**
	 * Fixed twelve-field layout for type 510 code 00, with batch totals as three separate fields
	 * and TLV data last at index 11.
	 */
	private EftResponse parseReconciliation(String partsArray[]) {
		
		EftResponseImpl eftResponse = new EftResponseImpl();
		
		int i=0;
		eftResponse.set(EftField.LENGTH, 						partsArray[i++]);
		eftResponse.set(EftField.SESSION_ID, 					partsArray[i++]);
		eftResponse.set(EftField.MSG_TYPE, 						partsArray[i++]);
		eftResponse.set(EftField.MSG_CODE, 						partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE, 				partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE_MESSAGE, 		partsArray[i++]);
		eftResponse.set(EftField.BATCH_NUMBER, 					partsArray[i++]);
		eftResponse.set(EftField.BATCH_NET_AMOUNT, 				partsArray[i++]);
		eftResponse.set(EftField.BATCH_ORIGINAL_AMOUNT, 		partsArray[i++]);
		eftResponse.set(EftField.BATCH_TOTAL_COUNTER, 			partsArray[i++]);
		eftResponse.set(EftField.EFT_TERMINAL_ID, 				partsArray[i++]);
		
		eftResponse.set(EftField.TLV_DATA,			 			partsArray[i++]);
		
		return eftResponse;
	}

	/**
	 * Compared with parseReconciliation, it adds RECONCILIATION_MODE after the batch number and
	 * BATCH_TOTALS after the counter, which moves the terminal id from index 10 to 12.
	 */
	private EftResponse parseFullReconciliation(String partsArray[]) {
		
		EftResponseImpl eftResponse = new EftResponseImpl();
		
		int i=0;
		eftResponse.set(EftField.LENGTH, 						partsArray[i++]);
		eftResponse.set(EftField.SESSION_ID, 					partsArray[i++]);
		eftResponse.set(EftField.MSG_TYPE, 						partsArray[i++]);
		eftResponse.set(EftField.MSG_CODE, 						partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE, 				partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE_MESSAGE, 		partsArray[i++]);
		eftResponse.set(EftField.BATCH_NUMBER, 					partsArray[i++]);
		eftResponse.set(EftField.RECONCILIATION_MODE, 			partsArray[i++]);
		eftResponse.set(EftField.BATCH_NET_AMOUNT, 				partsArray[i++]);
		eftResponse.set(EftField.BATCH_ORIGINAL_AMOUNT, 		partsArray[i++]);
		eftResponse.set(EftField.BATCH_TOTAL_COUNTER, 			partsArray[i++]);
		eftResponse.set(EftField.BATCH_TOTALS, 					partsArray[i++]);
		eftResponse.set(EftField.EFT_TERMINAL_ID, 				partsArray[i++]);
		
		eftResponse.set(EftField.TLV_DATA,			 			partsArray[i++]);
		
		return eftResponse;
	}
	
	/**
	 * The options string sits at index 4. The printing result field exists only when its first
	 * character is '3', so the terminal id is at index 5 or 6.
	 */
	private EftResponse parsePrintData(String partsArray[]) {
		
		EftResponseImpl eftResponse = new EftResponseImpl();
		
		int i=0;
		eftResponse.set(EftField.LENGTH, 						partsArray[i++]);
		eftResponse.set(EftField.SESSION_ID, 					partsArray[i++]);
		eftResponse.set(EftField.MSG_TYPE, 						partsArray[i++]);
		eftResponse.set(EftField.MSG_CODE, 						partsArray[i++]);
		
		String msgOptions = partsArray[i++];
		eftResponse.set(EftField.MSG_OPTIONS, 	msgOptions);
		
		// Only charAt(0) is read, so a one-character options string is enough here, but an empty
		// one throws StringIndexOutOfBoundsException.
		if(msgOptions.charAt(0) == '3')//printing Response
			eftResponse.set(EftField.PRINTING_RESULT,	partsArray[i++]);
		
		eftResponse.set(EftField.EFT_TERMINAL_ID, 	partsArray[i++]);
		
		return eftResponse;
	}
	
	/**
	 * Eight fixed transaction detail fields follow the amount, putting the options string at index
	 * 20, so optional blocks start at i equal to 21.
	 */
	private EftResponse parseGetTransactionDetails(String partsArray[]) {
		
		EftResponseImpl eftResponse = new EftResponseImpl();
		
		int i=0;
		eftResponse.set(EftField.LENGTH, 					partsArray[i++]);
		eftResponse.set(EftField.SESSION_ID, 				partsArray[i++]);
		eftResponse.set(EftField.MSG_TYPE, 					partsArray[i++]);
		eftResponse.set(EftField.MSG_CODE, 					partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE, 			partsArray[i++]);
		eftResponse.set(EftField.RESPONSE_CODE_MESSAGE, 	partsArray[i++]);
		eftResponse.set(EftField.CARD_TYPE, 				partsArray[i++]);
		eftResponse.set(EftField.ACCOUNT_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.REFERENCE_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.AUTHORIZATION_CODE, 		partsArray[i++]);
		eftResponse.set(EftField.BATCH_NUMBER, 				partsArray[i++]);
		eftResponse.set(EftField.AMOUNT, 					partsArray[i++]);
		
		eftResponse.set(EftField.ROOM_NUMBER, 				partsArray[i++]);
		eftResponse.set(EftField.CHECKIN_DATE, 				partsArray[i++]);
		eftResponse.set(EftField.CHECKOUT_DATE, 			partsArray[i++]);
		eftResponse.set(EftField.AGREEMENT_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.AGREEMENT_DATE, 			partsArray[i++]);
		eftResponse.set(EftField.CASHIER_NUMBER, 			partsArray[i++]);
		eftResponse.set(EftField.TILL_NUMBER, 				partsArray[i++]);
		eftResponse.set(EftField.INVOICE_NUMBER, 			partsArray[i++]);
		
		String msgOptions = partsArray[i++];
		eftResponse.set(EftField.MSG_OPTIONS, 	msgOptions);
		
			// Position 2 selects either the tip field ('1') or the two smart pre-authorization
			// reference fields ('2'), never both, and either one is read before any DCC block.
			if(msgOptions.charAt(2) == '1')
				i = setTripProcessingField(eftResponse, partsArray, i);
			if(msgOptions.charAt(2) == '2')
				i = setSmartPreAuthField(eftResponse, partsArray, i);
			
			if(msgOptions.charAt(0) == '1')
					i = setDCC(eftResponse, partsArray, i);
				
			if(msgOptions.charAt(0) == '2')//Refund for DCC
				i = setDCCForRefundOnly(eftResponse, partsArray, i);

			if(msgOptions.charAt(3) == '3')
				i = setInstallmentField(eftResponse, partsArray, i);

			if(msgOptions.charAt(1) == '6')
				i = setLoyaltyField(eftResponse, partsArray, i);
					
		
		eftResponse.set(EftField.EFT_TERMINAL_ID, 	partsArray[i++]);
		
		i = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, i);

		// TOKEN is the last field read; unlike the other transaction parsers, no TLV_DATA follows.
		eftResponse.set(EftField.TOKEN,			 		partsArray[i++]);
		
		return eftResponse;
	}
	
	/**
	 * Reads the five loyalty fields starting at i and returns i + 5; callers must assign the
	 * result back to i or later reads stay on the loyalty fields.
	 */
	private int setLoyaltyField(EftResponseImpl eftResponse, String partsArray[], int i){
		eftResponse.set(EftField.EARNED, 					partsArray[i++]);
	    eftResponse.set(EftField.BALANCE, 					partsArray[i++]);
	    eftResponse.set(EftField.DISCOUNT, 					partsArray[i++]);
		eftResponse.set(EftField.REDEMPTION, 				partsArray[i++]);
		eftResponse.set(EftField.BONUS_POOL_BLOCK, 			partsArray[i++]);
		
		return i;
	}
	
	/**
	 * Reads the four installment fields and returns i + 4.
	 */
	private int setInstallmentField(EftResponseImpl eftResponse, String partsArray[], int i){
		eftResponse.set(EftField.BANK_ID, 					partsArray[i++]);
	    eftResponse.set(EftField.ACQUIRER_NAME, 			partsArray[i++]);
	    eftResponse.set(EftField.NUMBER_OF_INSTALLMENTS, 	partsArray[i++]);
	    eftResponse.set(EftField.NUMBER_OF_POSTDATE_INSTALLMENTS, partsArray[i++]);
		
		return i;
	}
	
	/**
	 * Reads the full five-field DCC block and returns i + 5; setDCCForRefundOnly reads only its
	 * first three fields.
	 */
	private int setDCC(EftResponseImpl eftResponse, String partsArray[], int i){
		
		eftResponse.set(EftField.FOREIGN_AMOUNT, 					partsArray[i++]);
	    eftResponse.set(EftField.FOREIGN_CURRENCY_CODE, 			partsArray[i++]);
	    eftResponse.set(EftField.EXCHANGE_RATE_INCLUDING_MARKUP, 	partsArray[i++]);
		eftResponse.set(EftField.DCC_MARKUP_PERCENTAGE, 			partsArray[i++]);
		eftResponse.set(EftField.DCC_EXCHANGE_DATE_OF_RATE, 		partsArray[i++]);
		
		return i;
	}
	
	/**
	 * Sets the same first three keys as setDCC but stops before markup percentage and rate date,
	 * returning i + 3.
	 */
	private int setDCCForRefundOnly(EftResponseImpl eftResponse, String partsArray[], int i){
		
		eftResponse.set(EftField.FOREIGN_AMOUNT, 					partsArray[i++]);
	    eftResponse.set(EftField.FOREIGN_CURRENCY_CODE, 			partsArray[i++]);
	    eftResponse.set(EftField.EXCHANGE_RATE_INCLUDING_MARKUP, 	partsArray[i++]);
		
		return i;
	}
	
	/**
	 * Reads the single field stored as TIP_AMOUNT and returns i + 1.
	 */
	private int setTripProcessingField(EftResponseImpl eftResponse, String partsArray[], int i){

		eftResponse.set(EftField.TIP_AMOUNT, 						partsArray[i++]);
		
		return i;
	}
	
	/**
	 * Reads the ECR reference number, then the EFT reference number, in that order, and returns i
	 * + 2.
	 */
	private int setSmartPreAuthField(EftResponseImpl eftResponse, String partsArray[], int i){

		eftResponse.set(EftField.ECR_REFERENCE_NUMBER, 				partsArray[i++]);
		eftResponse.set(EftField.EFT_REFERENCE_NUMBER, 				partsArray[i++]);
		
		return i;
	}
	
	/**
	 * Reads thirteen consecutive fields and returns i + 13. The callers that use it always call it
	 * right after the terminal id, so these fields sit between that id and TOKEN.
	 */
	private int setFieldForProtocolversion17OrAbove(EftResponseImpl eftResponse, String partsArray[], int i){
		eftResponse.set(EftField.MID, 					partsArray[i++]);
		eftResponse.set(EftField.SN, 					partsArray[i++]);
		// Sets the same MERCHANT_NAME and ADDRESS keys that parseMerchantInfo fills, so a
		// transaction response carries these values in the same fields.
		eftResponse.set(EftField.MERCHANT_NAME, 		partsArray[i++]);
		eftResponse.set(EftField.ADDRESS, 				partsArray[i++]);
		eftResponse.set(EftField.CITY, 					partsArray[i++]);
		eftResponse.set(EftField.PHONE, 				partsArray[i++]);
		eftResponse.set(EftField.APPLICATION_NAME, 		partsArray[i++]);
		eftResponse.set(EftField.CARD_EXPIRY_DATE, 		partsArray[i++]);
		
		eftResponse.set(EftField.POS_APPLICATION_VERSION, 		partsArray[i++]);
		eftResponse.set(EftField.PAYMENT_SPECS, 				partsArray[i++]);
		eftResponse.set(EftField.AID, 							partsArray[i++]);
		eftResponse.set(EftField.TC, 							partsArray[i++]);
		eftResponse.set(EftField.TRANSACTION_TYPE, 				partsArray[i++]);
		
		return i;
	}

}
