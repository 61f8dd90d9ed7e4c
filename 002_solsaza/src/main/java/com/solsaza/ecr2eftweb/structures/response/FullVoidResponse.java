/*
 * Holds a full void response: fifteen caller-supplied values plus msgType 210, each stored under a
 * named key after the FULL_VOID_RESPONSE layout is added to describeStructure. The list
 * constructor maps elements to parameters purely by position, so the list order must match the
 * parameter order exactly. The getters read the keys back unchanged.
 */
package com.solsaza.ecr2eftweb.structures.response;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

import java.util.List;

public class FullVoidResponse extends Ecr2EftStructure {

    /**
     * Fifteen elements are required (indices 0 to 14). For example, element 10 is the token,
     * element 11 the TLV data and element 14 the transaction date-time. A shorter list makes get
     * throw IndexOutOfBoundsException.
     */
    public FullVoidResponse(List<String> fields) {
        this(fields.get(0), fields.get(1), fields.get(2), fields.get(3),
            fields.get(4), fields.get(5), fields.get(6), fields.get(7), fields.get(8),
            fields.get(9), fields.get(10), fields.get(11), fields.get(12), fields.get(13),
                fields.get(14));
    }

    public FullVoidResponse(String sessionId, String msgCode, String responseCode,
                            String responseCodeMessage, String cardType, String accountNumber,
                            String referenceNumber, String authorizationCode,
                            String batchNumber, String eftTerminalID, String token,
                            String tLVData, String uniquePaymentId, String amountPayable,
                                String transactionDateTime) {

        describeStructure.addAll(DescribeStructure.FULL_VOID_RESPONSE.getDescribe());
        this.fields.put("sessionId", sessionId);
        // msgType is a constant and not one of the fifteen inputs, which is why the list carries
        // fifteen elements rather than sixteen.
        this.fields.put("msgType", "210");
        this.fields.put("msgCode", msgCode);
        this.fields.put("responseCode", responseCode);
        this.fields.put("responseCodeMessage", responseCodeMessage);
        this.fields.put("cardType", cardType);
        this.fields.put("accountNumber", accountNumber);
        this.fields.put("referenceNumber", referenceNumber);
        this.fields.put("authorizationCode", authorizationCode);
        this.fields.put("batchNumber", batchNumber);
        // The parameter eftTerminalID is stored under the key eftTerminalId, the key
        // getEftTerminalID reads.
        this.fields.put("eftTerminalId", eftTerminalID);
        this.fields.put("token", token);
        this.fields.put("tlvData", tLVData);
        this.fields.put("uniquePaymentId", uniquePaymentId);
        this.fields.put("amountPayable", amountPayable);
        // transactionDateTime is stored under the shorter key txnDateTime, so any code reading the
        // fields directly must use that key.
        this.fields.put("txnDateTime", transactionDateTime);
    }

    @Override
    public String getSessionId() {
        return fields.get("sessionId");
    }

    @Override
    public String getMsgCode() {
        return fields.get("msgCode");
    }

    public String getResponseCode() {
        return fields.get("responseCode");
    }

    public String getResponseCodeMessage() {
        return fields.get("responseCodeMessage");
    }

    public String getCardType() { return fields.get("cardType"); }
    public String getAccountNumber() { return fields.get("accountNumber"); }
    public String getReferenceNumber() { return fields.get("referenceNumber"); }
    public String getAuthorizationCode() { return fields.get("authorizationCode"); }
    public String getBatchNumber() { return fields.get("batchNumber"); }
    public String getEftTerminalID() {return fields.get("eftTerminalId"); }
    public String getToken() {return fields.get("token"); }

    public String getTLVData() {return fields.get("tlvData"); }
    public String getUniquePaymentId() {return fields.get("uniquePaymentId"); }
    public String getAmountPayable() {return fields.get("amountPayable"); }
    /**
     * Reads txnDateTime, the key that holds list element 14.
     */
    public String getTransactionDateTime() {return fields.get("txnDateTime"); }

}
