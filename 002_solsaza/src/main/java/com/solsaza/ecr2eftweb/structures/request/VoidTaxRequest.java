/*
 * Builds the void message for a tax sale, the counterpart of VoidRequest. It carries
 * referenceNumber plus the card, token, category, TLV and go4more fields, but none of the
 * document, value, POS or signature fields that VoidRequest has. It appends its own
 * VOID_TAX_REQUEST description, and the getters read the inherited fields store by key.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class VoidTaxRequest extends Ecr2EftStructure{
    
    /**
     * concat is called on firstByteOriginalTrans, so it must not be null, or construction fails
     * with NullPointerException once msgType is already set.
     */
    public VoidTaxRequest(String firstByteOriginalTrans, String uniqueTxnId, String amount, String referenceNumber,
            String pan, String expirationDate, String cvv2, String token, String orgCategory, String tlvData,
            String go4moreSprecialEarnRateProducts, String uniqueIntegratorId) {
        this.describeStructure.addAll(DescribeStructure.VOID_TAX_REQUEST.getDescribe());
        this.fields.put("msgType", "200");
        // msgCode is the caller's string followed by "5", so "0" becomes "05". VoidRequest appends
        // "2" instead, which is the only header difference between the two.
        this.fields.put("msgCode", firstByteOriginalTrans.concat("5"));
        this.fields.put("uniqueTxnId", uniqueTxnId);
        this.fields.put("amount", amount);
        this.fields.put("referenceNumber", referenceNumber);
        this.fields.put("pan", pan);
        this.fields.put("expirationDate", expirationDate);
        this.fields.put("cvv2", cvv2);
        this.fields.put("token", token);
        this.fields.put("organizationCategory", orgCategory);
        this.fields.put("tlvData", tlvData);
        this.fields.put("go4moreProducts", go4moreSprecialEarnRateProducts);
        // uniqueIntegratorId is stored but not returned by any getter in this class.
        this.fields.put("uniqueIntegratorId", uniqueIntegratorId);
    }
    
    public String getUniqueTxnID() {
        return this.fields.get("uniqueTxnId");
    }

    public String getAmount() {
        return this.fields.get("amount");
    }

    public String getReferenceNumber() {
        return this.fields.get("referenceNumber");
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

    public String getOrgCategory() {
        return this.fields.get("organizationCategory");
    }

    public String getTLVData() {
        return this.fields.get("tlvData");
    }

    public String getGo4moreSprecialEarnRateProducts() {
        return this.fields.get("go4moreProducts");
    }
}
