/*
 * Holds a void response as named string values in the inherited fields map, with its field layout
 * copied from DescribeStructure.VOID_RESPONSE. It can be built from twelve separate values or from
 * a list, which is read in the same order as the constructor parameters. msgType is never taken
 * from input; every instance carries "210". Getters read the same map, and three keys differ from
 * their getter names: eftTerminalId, go4moreProducts and txnDateTime.
 */
package com.solsaza.ecr2eftweb.structures.response;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

import java.util.List;

public class VoidResponse extends Ecr2EftStructure {

	public VoidResponse(List<String> list) {
		// The list needs at least twelve entries, since List.get throws IndexOutOfBoundsException
		// otherwise, and any entries past index 11 are ignored. Index 0 is sessionId and index 11
		// is transactionDateTime.
		this(list.get(0),list.get(1),list.get(2),list.get(3),list.get(4),list.get(5),list.get(6),list.get(7),list.get(8),list.get(9),list.get(10),list.get(11));
	}
	
	public VoidResponse(final String sessionId, final String msgCode, final String responseCode, final String responseCodeMessage, final String referenceNumber, final String eftTerminalID, final String token,final String tlvData, final String go4moreProductPoints, final String uniquePaymentId, final String amountPayable, final String transactionDateTime ) {
		// Loads the field descriptions for this message type; Validator walks them through
		// getDescribeStructure.
		describeStructure.addAll(DescribeStructure.VOID_RESPONSE.getDescribe());

		fields.put("sessionId", sessionId);
		fields.put("msgType", "210");
		fields.put("msgCode", msgCode);
		fields.put("responseCode", responseCode);
		fields.put("responseCodeMessage", responseCodeMessage);
		fields.put("referenceNumber", referenceNumber);
		fields.put("eftTerminalId", eftTerminalID);
		fields.put("token", token);
		fields.put("tlvData", tlvData);
		// The points value is stored under "go4moreProducts" and read back by
		// getGo4moreProductsPoint.
		fields.put("go4moreProducts", go4moreProductPoints);
		fields.put("uniquePaymentId", uniquePaymentId);
		fields.put("amountPayable", amountPayable);
		fields.put("txnDateTime", transactionDateTime);
	}
	@Override
	public String getSessionId() {
		return fields.get("sessionId");
	}
	@Override
	public String getMsgCode() {
		return fields.get("msgCode");
	}
	
	public String getResponseCode(){
		return fields.get("responseCode");
	}
	
	public String getResponseCodeMessage() {
		return fields.get("responseCodeMessage");
	}
	
	public String getReferenceNumber() {
		return fields.get("referenceNumber");
	}

	public String getEftTerminalID() {
		return fields.get("eftTerminalId");
	}
	
	public String getToken() {
		return fields.get("token");
	}
	
	public String getTLVData() {
		return fields.get("tlvData");
	}
	
	public String getUniquePaymentId() {
		return fields.get("uniquePaymentId");
	}
	
	public String getAmountPayable() {
		return fields.get("amountPayable");
	}
	
	public String getTransactionDateTime() {
		return fields.get("txnDateTime");
	}
	
	public String getGo4moreProductsPoint() {
		return fields.get("go4moreProducts");
	}
}
