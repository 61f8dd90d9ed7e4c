package com.solsaza.eft.protocol.request.builders;

import static com.solsaza.eft.protocol.EftField.*;

import com.solsaza.eft.protocol.EftField;
import com.solsaza.eft.protocol.EftRequest;
import com.solsaza.eft.protocol.EftRequestBuilder;
import com.solsaza.eft.protocol.EftRequestImpl;
import com.solsaza.eft.protocol.structures.EftStructure;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds pipe-delimited request text for protocol 1.20. Every field is written as the separator
 * plus its value, so each message has a fixed field sequence and an absent value still holds its
 * place as an empty slot.
 */
public class EftRequestBuilderImplVersion20 implements EftRequestBuilder{
	protected Map<EftField, String> fieldsData;
	
	private String eftProtocolSprliterator = "|";

	public EftRequestBuilderImplVersion20() {
		fieldsData = new LinkedHashMap<>();
	}
	
	@Override
	public EftRequest build(EftStructure eftStruct) {
		// MSG_TYPE and MSG_CODE are read without the null guard of getField, so both must be set;
		// a null makes the comparisons below throw NullPointerException.
		String msgType = eftStruct.getField(MSG_TYPE);
		String msgCode = eftStruct.getField(MSG_CODE);
	
		//CONNECT
		if (msgType.equals("800") && msgCode.equals("00"))
			return buildConnectionRequest(eftStruct);
		
		//NORMAL PRE-AUTHORISATION
		if (msgType.equals("100") && msgCode.equals("00"))
			return buildNormalPreAuthorizationRequest(eftStruct);
		
		//PRE-AUTHORISATION COMPLETION
		if (msgType.equals("100") && msgCode.equals("80"))
			return buildPreAuthCompleationRequest(eftStruct);
		
		//SALE
		if (msgType.equals("200") && msgCode.equals("00"))
			return buildSaleRequest(eftStruct);
		
		//REFUND
		if (msgType.equals("200") && msgCode.equals("20"))
			return buildRefundRequest(eftStruct);
		
		//VOID
		if (msgType.equals("200") && msgCode.endsWith("2"))
			return buildVoidRequest(eftStruct);
		
		//FULL RECONCILIATION
		if (msgType.equals("500") && msgCode.equals("20"))
			return buildFullReconciliationRequest(eftStruct);
		
		// Reached for any other type and code pair. Under type 200, every code ending in "2" is
		// routed to void, while "00" and "20" match earlier and never end in "2".
		return null;
	}
	
	//CONNECT
	private EftRequest buildConnectionRequest(EftStructure eftStruct) {
		// Unlike the other messages, this carries no session ID or transaction ID. MSG_CODE is
		// non-null here because build already compared it.
		StringBuilder sb = new StringBuilder();
		
		sb.append(eftProtocolSprliterator).append(getField(eftStruct, MSG_TYPE));
		sb.append(eftProtocolSprliterator).append(eftStruct.getField(MSG_CODE));
		
		// Example: "|800|00" is 7 characters, giving "0007|800|00".
		setLengthRequestString(sb);
		
		EftRequestImpl eftRequestImpl = new EftRequestImpl();
		eftRequestImpl.setRequest(sb.toString());
		
		return eftRequestImpl;
	}
	
	//NORMAL PRE-AUTHORISATION    
	private EftRequest buildNormalPreAuthorizationRequest(EftStructure struct) {
		// MSG_OPTIONS must hold at least two characters. Its second character picks at most one
		// extended-data block (2 hotel, 1 car rental, 5 host transfer); a shorter or missing value
		// throws StringIndexOutOfBoundsException.
		StringBuilder sb = new StringBuilder();
		
		//3. Session ID, Message Type, Message Code, Unique Transaction ID
		setSidMsgTypeMsgCodeUidRequestString(sb, struct);
		
		//4. Amount
		sb.append(eftProtocolSprliterator).append(getField(struct, AMOUNT));
		
		//5. Message Options
		sb.append(eftProtocolSprliterator).append(getField(struct, MSG_OPTIONS));
		
		//6. Extended Data
		//a. For Hotel transactions (2nd character of the Message Option = „2‟)
		if (getField(struct, MSG_OPTIONS).charAt(1) == '2')
			setHotelRequestString(sb, struct);
			
		//b. For car rental transactions (2nd character of the Message Option = „1‟)
		if (getField(struct, MSG_OPTIONS).charAt(1) == '1')
			setCarRentalRequestString(sb, struct);
			
		//c. For host transfer transaction (2nd character of the Message Option = „5‟)
		if (getField(struct, MSG_OPTIONS).charAt(1) == '5')
			setCashierRequestString(sb, struct);
		
		//d. For special transactions - advanced ECR reference number
		//e. For internet transactions
		//f. For reference transactions
		setPanExpirationDateCVV2TokenRequestString(sb, struct);
		
		//8. TLV Data
		sb.append(eftProtocolSprliterator).append(getField(struct, TLV_DATA));
		
		//9. Length
		setLengthRequestString(sb);
		
		EftRequestImpl eftRequestImpl = new EftRequestImpl();
		eftRequestImpl.setRequest(sb.toString());
		
		return eftRequestImpl;
	}
		
	//PRE-AUTHORISATION COMPLETION
	private EftRequest buildPreAuthCompleationRequest(EftStructure struct) {
		// Same option rule as pre-authorisation; reference number and authorization code come
		// before the amount.
		StringBuilder sb = new StringBuilder();
		
		//3. Session ID, Message Type, Message Code, Unique Transaction ID  
		setSidMsgTypeMsgCodeUidRequestString(sb, struct);
		
		//4. Reference Number
		sb.append(eftProtocolSprliterator).append(getField(struct, REFERENCE_NUMBER));
		
		//5. Authorization Code
		sb.append(eftProtocolSprliterator).append(getField(struct, AUTHORIZATION_CODE));
		
		//6. Amount
		sb.append(eftProtocolSprliterator).append(getField(struct, AMOUNT));
		
		//7, Message Options
		sb.append(eftProtocolSprliterator).append(getField(struct, MSG_OPTIONS));
				
		//8. Extended Data
		//a. For Hotel transactions (2nd character of the Message Option = „2‟)
		if (getField(struct, MSG_OPTIONS).charAt(1) == '2')
			setHotelRequestString(sb, struct);
					
		//b. For car rental transactions (2nd character of the Message Option = „1‟)
		if (getField(struct, MSG_OPTIONS).charAt(1) == '1')
			setCarRentalRequestString(sb, struct);
					
		//c. For host transfer transaction (2nd character of the Message Option = „5‟)
		if (getField(struct, MSG_OPTIONS).charAt(1) == '5')
			setCashierRequestString(sb, struct);
				
		//d. For special transactions - advanced ECR reference number
		//e. For internet transactions
		//f. For reference transactions
		setPanExpirationDateCVV2TokenRequestString(sb, struct);
		
		//9. Level 3 Data - Organization Category
		sb.append(eftProtocolSprliterator).append(getField(struct, ORGANIZATION_CATEGORY));
		
		//10. TLV Data
		sb.append(eftProtocolSprliterator).append(getField(struct, TLV_DATA));
		
		//11. Length
		setLengthRequestString(sb);
				
		EftRequestImpl eftRequestImpl = new EftRequestImpl();
		eftRequestImpl.setRequest(sb.toString());
		
		return eftRequestImpl;
	}
	
	//SALE
	private EftRequest buildSaleRequest(EftStructure struct) {
		// Sale and refund share one layout, and both end with the GO4MORE products slot after the
		// TLV data.
		StringBuilder sb = new StringBuilder();
		
		//Session ID, Message Type, Message Code, Unique Transaction ID
		setSidMsgTypeMsgCodeUidRequestString(sb, struct);
		
		//Amount
		sb.append(eftProtocolSprliterator).append(getField(struct, AMOUNT));
		
		//Message Options
		sb.append(eftProtocolSprliterator).append(getField(struct, MSG_OPTIONS));
		
		//Extended Data
		//a. For Hotel transactions (2nd character of the Message Option = „2‟)
		if (getField(struct, MSG_OPTIONS).charAt(1) == '2')
			setHotelRequestString(sb, struct);
		
		//b. For car rental transactions (2nd character of the Message Option = „1‟)
		if (getField(struct, MSG_OPTIONS).charAt(1) == '1')
			setCarRentalRequestString(sb, struct);

		//c. For host transfer transaction (2nd character of the Message Option = „5‟)
		if (getField(struct, MSG_OPTIONS).charAt(1) == '5')
			setCashierRequestString(sb, struct);
		
		//d. For special transactions - advanced ECR reference number
		//e. For internet transactions
		//f. For reference transactions
		setPanExpirationDateCVV2TokenRequestString(sb, struct);
		
		//Level 3 Data - Organization Category
		sb.append(eftProtocolSprliterator).append(getField(struct, ORGANIZATION_CATEGORY));
		
		//TLV Data
		sb.append(eftProtocolSprliterator).append(getField(struct, TLV_DATA));
		
		//GO4MORE Special Earn Rate Product(s)
		sb.append(eftProtocolSprliterator).append(getField(struct, GO4MORE_SPECIAL_EARN_RATE_PRODUCTS));
		
		//Length
		setLengthRequestString(sb);
		
		EftRequestImpl eftRequestImpl = new EftRequestImpl();
		eftRequestImpl.setRequest(sb.toString());
		
		return eftRequestImpl;
	}
	
	// REFUND
	private EftRequest buildRefundRequest(EftStructure struct) {
		// Field for field the same layout as sale; only MSG_CODE differs.
		StringBuilder sb = new StringBuilder();
		
		//Session ID, Message Type, Message Code, Unique Transaction ID
		setSidMsgTypeMsgCodeUidRequestString(sb, struct);	
		
		//Amount
		sb.append(eftProtocolSprliterator).append(getField(struct, AMOUNT));
		
		//Message Options
		sb.append(eftProtocolSprliterator).append(getField(struct, MSG_OPTIONS));
		
		//Extended Data
		//a. For Hotel transactions (2nd character of the Message Option = „2‟)
		if (getField(struct, MSG_OPTIONS).charAt(1) == '2')
			setHotelRequestString(sb, struct);
		
		//b. For car rental transactions (2nd character of the Message Option = „1‟)
		if (getField(struct, MSG_OPTIONS).charAt(1) == '1')
			setCarRentalRequestString(sb, struct);

		//c. For host transfer transaction (2nd character of the Message Option = „5‟)
		if (getField(struct, MSG_OPTIONS).charAt(1) == '5')
			setCashierRequestString(sb, struct);
		
		//d. For special transactions - advanced ECR reference number
		//e. For internet transactions
		//f. For reference transactions
		setPanExpirationDateCVV2TokenRequestString(sb, struct);
		
		//Level 3 Data - Organization Category
		sb.append(eftProtocolSprliterator).append(getField(struct, ORGANIZATION_CATEGORY));
		
		//TLV Data
		sb.append(eftProtocolSprliterator).append(getField(struct, TLV_DATA));
		
		//GO4MORE Special Earn Rate Product(s)	
		sb.append(eftProtocolSprliterator).append(getField(struct, GO4MORE_SPECIAL_EARN_RATE_PRODUCTS));
		
		//length
		setLengthRequestString(sb);
		
		EftRequestImpl eftRequestImpl = new EftRequestImpl();
		eftRequestImpl.setRequest(sb.toString());
		
		return eftRequestImpl;
	}
	
	//VOID
	private EftRequest buildVoidRequest(EftStructure struct) {
		// No message options and hence no extended data; the reference number follows the amount.
		// The message code, ending in "2", is written as given.
		StringBuilder sb = new StringBuilder();
		
		//Session ID, Message Type, Message Code, Unique Transaction ID
		setSidMsgTypeMsgCodeUidRequestString(sb, struct);
		
		//Amount
		sb.append(eftProtocolSprliterator).append(getField(struct, AMOUNT));
		
		//Reference Number
		sb.append(eftProtocolSprliterator).append(getField(struct, REFERENCE_NUMBER));
		
		//a. For special transactions - advanced ECR reference number
		//b. For internet transactions
		//c. For reference transactions
		setPanExpirationDateCVV2TokenRequestString(sb, struct);

		//Level 3 Data - Organization Category
		sb.append(eftProtocolSprliterator).append(getField(struct, ORGANIZATION_CATEGORY));
		
		//TLV Data
		sb.append(eftProtocolSprliterator).append(getField(struct, TLV_DATA));
		
		//GO4MORE Special Earn Rate Product(s)
		sb.append(eftProtocolSprliterator).append(getField(struct, GO4MORE_SPECIAL_EARN_RATE_PRODUCTS));
		
		//Length
		setLengthRequestString(sb);
		
		EftRequestImpl eftRequestImpl = new EftRequestImpl();
		eftRequestImpl.setRequest(sb.toString());
		return eftRequestImpl;
	}
	
	//FULL RECONCILIATION
	private EftRequest buildFullReconciliationRequest(EftStructure struct) {
		// No amount or card slots; batch number and reconciliation mode follow the header.
		StringBuilder sb = new StringBuilder();
	
		//3. Session ID, Message Type, Message Code, Unique Transaction ID
		setSidMsgTypeMsgCodeUidRequestString(sb, struct);
		
		//4. Batch Number
		sb.append(eftProtocolSprliterator).append(getField(struct, BATCH_NUMBER));
		
 		//5. Reconciliation Mode
		sb.append(eftProtocolSprliterator).append(getField(struct, RECONCILIATION_MODE));
		
 		//6. Level 3 Data -Organization Category
		sb.append(eftProtocolSprliterator).append(getField(struct, ORGANIZATION_CATEGORY));
		
		//7. TLV Data
		sb.append(eftProtocolSprliterator).append(getField(struct, TLV_DATA));
		
		//8. Length
		setLengthRequestString(sb);
		
		EftRequestImpl eftRequestImpl = new EftRequestImpl();
		eftRequestImpl.setRequest(sb.toString());
		
		return eftRequestImpl;	
	}
	
	/**
	 * Common header for every message except connect, always in this order.
	 */
	private void setSidMsgTypeMsgCodeUidRequestString(StringBuilder sb, EftStructure struct) {
		sb.append(eftProtocolSprliterator).append(getField(struct, SESSION_ID));
		sb.append(eftProtocolSprliterator).append(getField(struct, MSG_TYPE));
		sb.append(eftProtocolSprliterator).append(getField(struct, MSG_CODE));
		sb.append(eftProtocolSprliterator).append(getField(struct, UNIQUE_TXN_ID));
	}
	
	// a. For Hotel transactions (2nd character of the Message Option = „2‟)
	private void setHotelRequestString(StringBuilder sb, EftStructure struct) {
		sb.append(eftProtocolSprliterator).append(getField(struct, ROOM_NUMBER));
		sb.append(eftProtocolSprliterator).append(getField(struct, CHECKIN_DATE));
		sb.append(eftProtocolSprliterator).append(getField(struct, CHECKOUT_DATE));
	}
	
	// b. For car rental transactions (2nd character of the Message Option = „1‟)
	private void setCarRentalRequestString(StringBuilder sb, EftStructure struct) {
		sb.append(eftProtocolSprliterator).append(getField(struct, AGREEMENT_NUMBER));
		sb.append(eftProtocolSprliterator).append(getField(struct, AGREEMENT_DATE));
	}
	
	// c. For host transfer transaction (2nd character of the Message Option = „5‟)
	private void setCashierRequestString(StringBuilder sb, EftStructure struct) {
		sb.append(eftProtocolSprliterator).append(getField(struct, CASHIER_NUMBER));
		sb.append(eftProtocolSprliterator).append(getField(struct, TILL_NUMBER));
		sb.append(eftProtocolSprliterator).append(getField(struct, INVOICE_NUMBER));
		sb.append(eftProtocolSprliterator).append(getField(struct, INVOICE_NUMBER_CUMULATIVE));
	}
	
	// PAN, expiration date, CVV2 and token
	private void setPanExpirationDateCVV2TokenRequestString(StringBuilder sb, EftStructure struct) {
		// Card data slots are always written, empty when unset, so the positions of later fields
		// do not shift.
		sb.append(eftProtocolSprliterator).append(getField(struct, PAN));
		sb.append(eftProtocolSprliterator).append(getField(struct, EXPIRATION_DATE));
		sb.append(eftProtocolSprliterator).append(getField(struct, CVV2));
		sb.append(eftProtocolSprliterator).append(getField(struct, TOKEN));
	}
	
	private void setLengthRequestString(StringBuilder sb) {
		// The count excludes the prefix itself. Values under 10000 are zero-padded to four digits,
		// and larger ones print all their digits. This must run last, after every field is
		// appended.
		String length = String.format("%04d", sb.length());
		sb.insert(0, length);
	}
	
	/**
	 * Maps null to "" so an unset field still emits its separator and keeps later fields in
	 * position.
	 */
	private String getField(EftStructure struct, EftField field) {
		if(struct.getField(field) == null)
			return "";
		
		return struct.getField(field);
	}

	
}
