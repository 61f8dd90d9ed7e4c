/*
 * Builds a loyalty void request of message type "200", storing each constructor argument under its
 * key in the field map. Unlike FullVoidRequest, the message code ends in "3" rather than "4", and
 * a special earn-rate products value is also stored under GO4MORE_PRODUCTS. Getters read back most
 * stored values. taxFree, airlineVessel, signature, ecrToken and the integrator id have no getter.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class LoyaltyVoidRequest extends Ecr2EftStructure {

    public LoyaltyVoidRequest(String firstByteOriginalTrans,String uniqueTxnId,String amount, String referenceNumber, String pan, String expirationDate, String cvv2, String token, String orgCategory, String tlvData, String go4moreSprecialEarnRateProducts, String thirdPartyTaxId, String documentId, String uniqueEntryNumber, String signatureProviderDateTime, String amountPayable, String netValue, String vatValue, String totalDocumentValue, String posId, String mac, String foodService, String providersId, String taxFree, String airlineVessel, String signature, String ecrToken, String uniqueIntegratorId) {
        // addAll appends the layout entries of DescribeStructure.LOYALTY_VOID_REQUEST to
        // describeStructure before any message field is put.
        this.describeStructure.addAll(DescribeStructure.LOYALTY_VOID_REQUEST.getDescribe());
        this.fields.put(MSG_TYPE, "200");
        // firstByteOriginalTrans must be non-null, since concat is called on it. "1" gives code
        // "13", and a longer value is kept whole, so "12" gives "123".
        this.fields.put(MSG_CODE, firstByteOriginalTrans.concat("3"));
        this.fields.put(UNIQUE_TXN_ID, uniqueTxnId);
        this.fields.put(AMOUNT, amount);
        this.fields.put(REFERENCE_NUMBER, referenceNumber);
        // The card data (pan, expiry, cvv2) and the token are stored exactly as passed; this class
        // does no formatting or checks on them.
        this.fields.put(PAN, pan);
        this.fields.put(EXPIRATION_DATE, expirationDate);
        this.fields.put(CVV2, cvv2);
        this.fields.put(TOKEN,token);
        this.fields.put(ORGANIZATION_CATEGORY, orgCategory);
        this.fields.put(TLV_DATA, tlvData);
        // The parameter go4moreSprecialEarnRateProducts and the getter
        // getGo4moreSprecialEarnRateProducts both use the "go4moreProducts" key.
        this.fields.put(GO4MORE_PRODUCTS, go4moreSprecialEarnRateProducts);
        this.fields.put(THIRD_PARTY_TAX_ID, thirdPartyTaxId);
        // documentId goes under DOCUMENT_ID, whose key string is "uid", and getDocumentId reads it
        // from there.
        this.fields.put(DOCUMENT_ID, documentId);
        this.fields.put(UNIQUE_ENTRY_NUMBER, uniqueEntryNumber);
        this.fields.put(SIG_PROV_DATETIME, signatureProviderDateTime);
        this.fields.put(AMOUNT_PAYABLE, amountPayable);
        // The netValue and vatValue arguments are read back by getNetAmount and getVatAmount,
        // whose names differ from the parameter names.
        this.fields.put(NET_AMOUNT, netValue);
        this.fields.put(VAT_AMOUNT, vatValue);
        // totalDocumentValue is stored under TOTAL_VALUE ("totalValue") and returned by
        // getTotalDocumentValue.
        this.fields.put(TOTAL_VALUE, totalDocumentValue);
        this.fields.put(POS_ID, posId);
        this.fields.put(MAC, mac);
        this.fields.put(FOOD_SERVICE, foodService);
        this.fields.put(PROVIDERS_ID, providersId);
        this.fields.put(TAX_FREE, taxFree);
        this.fields.put(AIRLINE_VESSEL, airlineVessel);
        this.fields.put(SIGNATURE, signature);
        this.fields.put(ECR_TOKEN, ecrToken);
        this.fields.put(UNIQUE_INTEGRATOR_ID, uniqueIntegratorId);
    }

    public String getUniqueTxnID() {
        return this.fields.get(UNIQUE_TXN_ID);
    }
    public String getAmount() {
        return this.fields.get(AMOUNT);
    }
    public String getReferenceNumber() {
        return this.fields.get(REFERENCE_NUMBER);
    }
    public String getMsgOptions() {
        return this.fields.get(MSG_OPTIONS);
    }
    public String getPan() {
        return this.fields.get(PAN);
    }
    public String getExpirationDate() {
        return this.fields.get(EXPIRATION_DATE);
    }
    public String getCvv2() {
        return this.fields.get(CVV2);
    }
    public String getToken() { return this.fields.get(TOKEN); }
    public String getOrgCategory() { return this.fields.get(ORGANIZATION_CATEGORY); }
    public String getTLVData() {
        return this.fields.get(TLV_DATA);
    }
    public String getGo4moreSprecialEarnRateProducts() {
        return this.fields.get(GO4MORE_PRODUCTS);
    }
    public String getThirdPartyTaxId() {
        return this.fields.get(THIRD_PARTY_TAX_ID);
    }
    public String getDocumentId() {
        return this.fields.get(DOCUMENT_ID);
    }
    public String getUniqueEntryNumber() {
        return this.fields.get(UNIQUE_ENTRY_NUMBER);
    }
    public String getSignatureProviderDateTime() {
        return this.fields.get(SIG_PROV_DATETIME);
    }
    public String getAmountPayable() {
        return this.fields.get(AMOUNT_PAYABLE);
    }
    public String getNetAmount() {
        return this.fields.get(NET_AMOUNT);
    }
    public String getVatAmount() { return this.fields.get(VAT_AMOUNT); }
    public String getTotalDocumentValue() {
        return this.fields.get(TOTAL_VALUE);
    }
    public String getPosId() {
        return this.fields.get(POS_ID);
    }
    public String getMac() {
        return this.fields.get(MAC);
    }
    public String getFoodService() {
        return this.fields.get(FOOD_SERVICE);
    }
    public String getProvidersId() {
        return this.fields.get(PROVIDERS_ID);
    }
}
