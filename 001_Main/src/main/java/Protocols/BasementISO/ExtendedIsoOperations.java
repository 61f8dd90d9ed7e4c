/*
 * Copies a parsed ISO 8583 message into a StateHolder and frames the TPDU of a reply.
 * FillFieldsBasedOnMsgType first stores the raw bytes of each data field whose bitmap bit is set,
 * keyed by the FIELD constant name. It then stores the four header parts, overwrites many of those
 * keys with the values from the base-class getters, and last splits field 63 into tagged entries.
 * setFrameTPDU reads back the TPDU_SRC and TPDU_DEST keys written by that fill, so the fill must
 * run on the same state first.
 */
package Protocols.BasementISO;

import Main.Classes.Util.Convert;
import Main.Classes.Util.StateHolder;

import Protocols.HypISO.HypercomIsoFormatException;
import Protocols.HypISO.IsoMsg;

import org.apache.log4j.Logger;

import src.com.sonoma.jplatform.log.StateHolderWrap;

public class ExtendedIsoOperations extends BaseIsoOperations {
	
	public ExtendedIsoOperations(byte[] msg) throws HypercomIsoFormatException {
		super(msg);
	}
	
	/**
	 * Each constant's ordinal is its ISO field number, so PAN is 2, TRACK_2 is 35 and
	 * MESSAGE_AUTH_CODE is 64; inserting or reordering constants shifts every later field number.
	 */
	public enum FIELD {
		ZERO,
		BIT_MAP,
		PAN,
		PROCESSING_CODE,
		AMOUNT,
		AMOUNT_RECONCILLIATION,
		AMOUNT_CARDHOLDER_BILLING,
		DATE_TIME_TRANSMISSION,
		AMOUNT_CARDHOLDER_BILLING_FEE,
		CONVERSION_RATE_RECONCILLIATION,
		CONVERSION_RATE_CARDHOLDER_BILLING,
		SYSTEM_TRACE_AUDIT_NUMBER,
		TIME_LOCAL_TRANSMISSION,
		DATE_LOCAL_TRANSMISSION,
		DATE_EXPIRATION,
		DATE_SETTLEMENT,
		DATE_CONVERSION,
		DATE_CAPTURE,
		MERCHANT_TYPE,
		COUNTRY_CODE_ACQUIRING_INST,
		COUNTRY_CODE_FORWARDING_INSTITUTION_20,
		COUNTRY_CODE_FORWARDING_INSTITUTION_21,
		POINT_OF_SERVICE_DATA_CODE,
		CARD_SEQUENCE_NUMBER,
		NII,
		POS_CONDITION_CODE,
		FIELD_26,
		FIELD_27,
		FIELD_28,
		FIELD_29,
		FIELD_30,
		FIELD_31,
		FIELD_32,
		FIELD_33,
		FIELD_34,
		TRACK_2,
		FIELD_36,
		RETRIEVAL_REFERENCE_NUMBER,
		AUTH_ID_RESPONSE,
		RESPONSE_CODE,
		FIELD_40,
		TERMINAL_ID,
		CARD_ACQ_ID,
		CARD_ACQ_NAME,
		FIELD_44,
		TRACK_1_DATA,
		FIELD_46,
		FIELD_47,
		FIELD_48,
		CURRENCY,
		FIELD_50,
		FIELD_51,
		PIN_DATA,
		SECURITY_CONTROL_INFO,
		ADDITIONAL_AMOUNTS,
		FIELD_55,
		FIELD_56,
		FIELD_57,
		FIELD_58,
		FIELD_59,
		FIELD_60,
		FIELD_61,
		FIELD_62,
		FIELD_63,
		MESSAGE_AUTH_CODE;
		
		public int getIndex(){
			return this.ordinal();
		}
	};
	
	public enum HEADER_FIELD {
		TPDU_ID,
		TPDU_DEST,
		TPDU_SRC,
		MESSAGE_TYPE
	};
	
	/**
	 * Messages are logged under the IsoMsg category, not under this class.
	 */
	private static Logger log = Logger.getLogger(IsoMsg.class);
	
	@Override
	public int getPriority() {
		return 0;
	}
	
	public void FillFieldsBasedOnMsgType(StateHolder state) throws Exception {
		// A null state is only logged at debug level and the method returns, so nothing is stored
		// and no exception is raised.
		if(state == null){
			log.debug("State holder is null, cannot parse transaction");
			return;
		}
		
		if(log.isDebugEnabled()){
			log.debug(new StateHolderWrap(state, "Fill state based on msg type"));
		}
		
		// Keys are the enum names, so a set bit 35 is stored under TRACK_2 as the raw field bytes.
		for(FIELD field : FIELD.values()){
			if(bitIsSet(field.getIndex())){
				state.SetVar(field.toString(), getDataField(field));
			}
		}
		
		for(HEADER_FIELD field : HEADER_FIELD.values()){
			state.SetVar(field.toString(), getDataField(field));
		}
		
		//overwrite columns because of manual handling
		state.SetVar(HEADER_FIELD.MESSAGE_TYPE.toString(), getMessageType());
		state.SetVar(FIELD.TERMINAL_ID.toString(), getTerminalId());
		state.SetVar(FIELD.AMOUNT.toString(), getTransactionAmount());
		state.SetVar(FIELD.DATE_LOCAL_TRANSMISSION.toString(), getTransactionDate());
		state.SetVar(FIELD.TIME_LOCAL_TRANSMISSION.toString(), getTransactionTime());
		state.SetVar(FIELD.DATE_EXPIRATION.toString(), getExpirationDate());
		state.SetVar(FIELD.PAN.toString(), getPan());
		state.SetVar(FIELD.COUNTRY_CODE_ACQUIRING_INST.toString(), getAcquirerCountryCode());
		state.SetVar(FIELD.SYSTEM_TRACE_AUDIT_NUMBER.toString(), getStan());
		state.SetVar(FIELD.ADDITIONAL_AMOUNTS.toString(), getAdditionalAmounts());
		state.SetVar(FIELD.AUTH_ID_RESPONSE.toString(), getAuthCode());
		state.SetVar(FIELD.FIELD_60.toString(), getBatchNumber());
		state.SetVar(FIELD.CARD_ACQ_ID.toString(), getCardAcceptorId());
		state.SetVar(FIELD.CARD_ACQ_NAME.toString(), getCardAcceptorName());
		state.SetVar(FIELD.POINT_OF_SERVICE_DATA_CODE.toString(), getEntryMode());
		state.SetVar(FIELD.NII.toString(), getNii());
		state.SetVar(FIELD.CARD_SEQUENCE_NUMBER.toString(), getIssueNumber());
		state.SetVar(FIELD.POS_CONDITION_CODE.toString(), getPosConditionCode());
		state.SetVar(FIELD.RETRIEVAL_REFERENCE_NUMBER.toString(), getRrn());
		state.SetVar(FIELD.SECURITY_CONTROL_INFO.toString(), getSecurityCtrlInfo());
		state.SetVar(FIELD.TRACK_2.toString(), getTrack2());
		state.SetVar(FIELD.DATE_TIME_TRANSMISSION.toString(), getTransactionDateAndTime());
		
		// Field 63 entries are written last, each under its own two-character tag rather than
		// under a FIELD name.
		if(bitIsSet(63)){
			parseField63(state);
		}
	}
	
	public byte[] getDataField(FIELD field){
		// ZERO is answered with null without consulting getFieldN.
		if(field == FIELD.ZERO)
			return null;
		return this.getFieldN(field.getIndex());
	}
	
	public byte[] getDataField(HEADER_FIELD field){
		if(field == null)
			return null;
		switch(field){
			case TPDU_ID:
				return new byte[]{getTpduId()};
			case TPDU_DEST:
				return getTpduDestination();
			case TPDU_SRC:
				return getTpduSource();
			case MESSAGE_TYPE:
				// The message type int is split low byte first, so 0x0210 becomes {0x10, 0x02}.
				int messageType = getMessageType();
				return new byte[]{
					(byte)(messageType & 0xFF),
					(byte)((messageType >> 8) & 0xFF)};
		}
		return null;
	}
	
	/**
	 * Field 63 is a two-byte total, read with Convert.toInt, followed by entries that are each a
	 * two-byte length, a two-byte tag and length minus two data bytes; each tag becomes a String
	 * key through the platform default charset.
	 */
	public void parseField63(StateHolder state) throws Exception{
		try{
		byte[] field = getField63();
		if(field == null || field.length == 0)
			return;
		byte[] size = new byte[2];
		byte[] tagID = new byte[2];
		byte[] fieldInf = null;
		int nOffset = 0;
		if(field.length == 0)
			return;
		System.arraycopy(field, nOffset, size, 0, 2);
		int nSize = Convert.toInt(size);
		int nSizeOfField;
		do{
			nOffset = nOffset + 2;
			System.arraycopy(field, nOffset, size, 0, 2);
			nSizeOfField = Convert.toInt(size);
			fieldInf = new byte[nSizeOfField - 2];
			nOffset = nOffset + 2;
			System.arraycopy(field, nOffset, tagID, 0, 2);
			nOffset = nOffset + 2;
			System.arraycopy(field, nOffset, fieldInf, 0, nSizeOfField - 2);
			
			String id = new String(tagID);
			state.SetVar(id, fieldInf);
			
			// Sets nOffset to two before the next entry's length, which equals the bytes consumed
			// after the total; e.g. one entry of length 5 with its length at offset 2 has data at
			// 6 to 8, so nOffset becomes 7 and the loop stops once that count reaches the total.
			nOffset = (nOffset - 2) + (nSizeOfField - 2);
		}while(nOffset < nSize);
		}catch(Exception e){
			throw new RuntimeException("Incorrect field 63", e);
		}
	}
	
	protected void setFrameTPDU(StateHolder state, ExtendedIsoOperations responseMsg){
		// A reply with a TPDU swaps addresses: the request's source, read back from the state,
		// becomes the reply's destination and the request's destination becomes its source.
		if(getTpduLength() > 0){
			responseMsg.BindData(null, true);
			responseMsg.setTpduId(getTpduId());
			responseMsg.setTpduDestination(state.GetVarBytes(HEADER_FIELD.TPDU_SRC.toString()));
			responseMsg.setTpduSource(state.GetVarBytes(HEADER_FIELD.TPDU_DEST.toString()));
		}else{
			responseMsg.BindData(null, false);
		}
	}
	
}
