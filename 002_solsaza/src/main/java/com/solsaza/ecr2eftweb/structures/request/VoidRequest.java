/*
 * Builds the message that voids an earlier transaction. Its fields mirror SaleRequest, with
 * referenceNumber in place of the room, date, agreement, cashier, till and invoice fields. Its
 * msgCode is derived from a caller-supplied prefix rather than fixed. The constructor fills the
 * inherited fields store and appends the VOID_REQUEST description, and the getters read the keys
 * back.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class VoidRequest extends Ecr2EftStructure{
    
    /**
     * concat is invoked on firstByteOriginalTrans, so a null value throws NullPointerException
     * after describeStructure and msgType are already set. All other parameters are positional
     * Strings stored without checks.
     */
    public VoidRequest(String firstByteOriginalTrans, String uniqueTxnId, String amount, String referenceNumber,
            String pan, String expirationDate, String cvv2, String token, String orgCategory, String tlvData,
            String go4moreSprecialEarnRateProducts, String thirdPartyTaxId, String documentId, String uniqueEntryNumber,
            String signatureProviderDateTime, String amountPayable, String netValue, String vatValue, String totalDocumentValue,
            String posId, String mac, String foodService, String providersId, String taxFree, String airlineVessel,
            String signature, String ecrToken, String uniqueIntegratorId) {
        this.describeStructure.addAll(DescribeStructure.VOID_REQUEST.getDescribe());
        this.fields.put("msgType", "200");
        // msgCode is the caller's string with "2" appended: "0" gives "02" and "1" gives "12". A
        // longer argument gives a longer code, since nothing trims it.
        this.fields.put("msgCode", firstByteOriginalTrans.concat("2"));
        this.fields.put("uniqueTxnId", uniqueTxnId);
        this.fields.put("amount", amount);
        // referenceNumber takes the place that SaleRequest gives to the room, agreement, cashier,
        // till and invoice values.
        this.fields.put("referenceNumber", referenceNumber);
        this.fields.put("pan", pan);
        this.fields.put("expirationDate", expirationDate);
        this.fields.put("cvv2", cvv2);
        this.fields.put("token", token);
        this.fields.put("organizationCategory", orgCategory);
        this.fields.put("tlvData", tlvData);
        this.fields.put("go4moreProducts", go4moreSprecialEarnRateProducts);
        // As in SaleRequest, thirdPartyTaxId is stored as "thirdPartyId", documentId as "uid", the
        // signature date-time as "dateTimeProviderSignature" and totalDocumentValue as
        // "totalValue".
        this.fields.put("thirdPartyId", thirdPartyTaxId);
        this.fields.put("uid", documentId);
        this.fields.put("uniqueEntryNumber", uniqueEntryNumber);
        this.fields.put("dateTimeProviderSignature", signatureProviderDateTime);
        this.fields.put("amountPayable", amountPayable);
        this.fields.put("netValue", netValue);
        this.fields.put("vatValue", vatValue);
        this.fields.put("totalValue", totalDocumentValue);
        this.fields.put("posId", posId);
        this.fields.put("mac", mac);
        this.fields.put("foodService", foodService);
        this.fields.put("providersId", providersId);
        // taxFree, airlineVessel, signature, ecrToken and uniqueIntegratorId are stored without a
        // matching getter here.
        this.fields.put("taxFree", taxFree);
        this.fields.put("airlineVessel", airlineVessel);
        this.fields.put("signature", signature);
        this.fields.put("ecrToken", ecrToken);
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

    public String getThirdPartyTaxId() {
        return this.fields.get("thirdPartyId");
    }

    /**
     * Returns the documentId argument, kept under the key "uid".
     */
    public String getDocumentId() {
        return this.fields.get("uid");
    }

    public String getUniqueEntryNumber() {
        return this.fields.get("uniqueEntryNumber");
    }

    public String getSignatureProviderDateTime() {
        return this.fields.get("dateTimeProviderSignature");
    }

    public String getAmountPayable() {
        return this.fields.get("amountPayable");
    }

    /**
     * Exposes "netValue" as getNetAmount, in the same way that getVatAmount exposes "vatValue".
     */
    public String getNetAmount() {
        return this.fields.get("netValue");
    }

    public String getVatAmount() {
        return this.fields.get("vatValue");
    }

    public String getTotalDocumentValue() {
        return this.fields.get("totalValue");
    }

    public String getPosId() {
        return this.fields.get("posId");
    }

    public String getMac() {
        return this.fields.get("mac");
    }

    public String getFoodService() {
        return this.fields.get("foodService");
    }

    public String getProvidersId() {
        return this.fields.get("providersId");
    }
}
