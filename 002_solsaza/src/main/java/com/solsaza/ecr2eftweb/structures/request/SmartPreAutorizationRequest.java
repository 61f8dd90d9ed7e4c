/*
 * Builds the smart pre-authorization message. The constructor writes ten caller values plus a
 * fixed header into the inherited fields store and appends the SMART_PRE_AUTHORIZATION_REQUEST
 * description, and each getter reads one key back.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class SmartPreAutorizationRequest extends Ecr2EftStructure{
    
    /**
     * Unlike the sale messages, it carries an ECR reference number and a biller TID, and it has no
     * stay, invoice or document fields. Arguments are positional Strings stored without checks.
     */
    public SmartPreAutorizationRequest(String uniqueTxnId, String amount, String ecrReferenceNumber, String billerTID,
            String pan, String expirationDate, String cvv2, String token, String tlvData, String uniqueIntegratorId) {
        this.describeStructure.addAll(DescribeStructure.SMART_PRE_AUTHORIZATION_REQUEST.getDescribe());
        // msgType 100 with msgCode 40 identifies this message, and it is the only request here
        // whose type is 100.
        this.fields.put("msgType", "100");
        this.fields.put("msgCode", "40");
        this.fields.put("uniqueTxnId", uniqueTxnId);
        this.fields.put("amount", amount);
        this.fields.put("ecrReferenceNumber", ecrReferenceNumber);
        // The parameter billerTID goes to the key "billerTid" with a lower-case "id", and
        // getBillerTID reads that spelling.
        this.fields.put("billerTid", billerTID);
        this.fields.put("pan", pan);
        this.fields.put("expirationDate", expirationDate);
        this.fields.put("cvv2", cvv2);
        this.fields.put("token", token);
        this.fields.put("tlvData", tlvData);
        // uniqueIntegratorId is stored but has no getter in this class.
        this.fields.put("uniqueIntegratorId", uniqueIntegratorId);
    }
    
    public String getUniqueTxnID() {
        return this.fields.get("uniqueTxnId");
    }

    public String getAmount() {
        return this.fields.get("amount");
    }

    public String getEcrReferenceNumber() {
        return this.fields.get("ecrReferenceNumber");
    }

    public String getBillerTID() {
        return this.fields.get("billerTid");
    }

    public String getMsgOptions() {
        return this.fields.get("msgOptions");
    }

    public String getPan() {
        return this.fields.get("pan");
    }

    public String getExpirationDate() {
        return this.fields.get("expirationDate");
    }

    public String getCvv2() {
        return this.fields.get("cvv2");
    }

    public String getToken() {
        return this.fields.get("token");
    }

    public String getTLVData() {
        return this.fields.get("tlvData");
    }
}
