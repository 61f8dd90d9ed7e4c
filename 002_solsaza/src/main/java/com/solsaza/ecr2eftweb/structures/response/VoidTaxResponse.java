/*
 * Holds the response to a tax void as named string values, using the
 * DescribeStructure.VOID_TAX_RESPONSE layout. It carries the first eight values of a void
 * response, without points, payment id, amount payable or date, and it shares the fixed msgType
 * "210".
 */
package com.solsaza.ecr2eftweb.structures.response;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

import java.util.List;

public class VoidTaxResponse extends Ecr2EftStructure {
	
	public VoidTaxResponse(List<String> list) {
		// The list needs at least eight entries, read in parameter order; any extra entries are
		// ignored.
		this(list.get(0),list.get(1),list.get(2),list.get(3),list.get(4),list.get(5),list.get(6),list.get(7));
	}
	
	public VoidTaxResponse(final String sessionId, final String msgCode, final String responseCode, final String responseCodeMessage, final String referenceNumber, final String eftTerminalID, final String token,final String tlvData ) {
		describeStructure.addAll(DescribeStructure.VOID_TAX_RESPONSE.getDescribe());
		fields.put("sessionId", sessionId);
		// This value is fixed rather than passed in, so it matches VoidResponse.
		fields.put("msgType", "210");
		fields.put("msgCode", msgCode);
		fields.put("responseCode", responseCode);
		fields.put("responseCodeMessage", responseCodeMessage);
		fields.put("referenceNumber", referenceNumber);
		// The parameter eftTerminalID is stored under the key "eftTerminalId", which
		// getEftTerminalID reads.
		fields.put("eftTerminalId", eftTerminalID);
		fields.put("token", token);
		fields.put("tlvData", tlvData);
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
	
}
