/*
 * Builds a sale message. The single constructor takes every value positionally, copies each into
 * the inherited fields store under a protocol key, and appends the SALE_REQUEST field description
 * to describeStructure. The getters are thin reads of the same keys, so the key string in a getter
 * must match the one written here exactly. It shares msgType 200 with the tax-sale and void
 * messages and differs from them only by msgCode and by which fields it carries.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class SaleRequest extends Ecr2EftStructure{
    
    /**
     * All parameters are positional Strings, so swapping two arguments still compiles and stores
     * each value under the wrong key. Nothing here validates or converts the values.
     */
    public SaleRequest(String uniqueTxnId, String amount, String roomNumber, String checkinDate, String checkoutDate,
            String agreementNum, String agreementDate, String cashierNum, String tillNum, String invoiceNum, String invoiceNumCum,
            String pan, String expirationDate, String cvv2, String token, String orgCategory, String tlvData,
            String go4moreSprecialEarnRateProducts, String thirdPartyTaxId, String documentId, String uniqueEntryNumber,
            String signatureProviderDateTime, String amountPayable, String netValue, String vatValue, String totalDocumentValue,
            String posId, String mac, String foodService, String providersId, String taxFree, String airlineVessel,
            String signature, String ecrToken, String uniqueIntegratorId) {
        // The description is appended with addAll, the same step each request class performs with
        // its own DescribeStructure constant.
        this.describeStructure.addAll(DescribeStructure.SALE_REQUEST.getDescribe());
        // msgType 200 with msgCode 00 identifies this message, and SaleTaxRequest uses the same
        // type with code 10.
        this.fields.put("msgType", "200");
        this.fields.put("msgCode", "00");
        this.fields.put("uniqueTxnId", uniqueTxnId);
        this.fields.put("amount", amount);
        this.fields.put("roomNumber", roomNumber);
        this.fields.put("checkinDate", checkinDate);
        this.fields.put("checkoutDate", checkoutDate);
        // Several keys differ from the parameter names: agreementNum goes to "agreementNumber",
        // cashierNum to "cashierNumber", tillNum to "tillNumber", and the two invoice numbers to
        // "invoiceNumber" and "invoiceNumberCumulative".
        this.fields.put("agreementNumber", agreementNum);
        this.fields.put("agreementDate", agreementDate);
        this.fields.put("cashierNumber", cashierNum);
        this.fields.put("tillNumber", tillNum);
        this.fields.put("invoiceNumber", invoiceNum);
        this.fields.put("invoiceNumberCumulative", invoiceNumCum);
        this.fields.put("pan", pan);
        this.fields.put("expirationDate", expirationDate);
        this.fields.put("cvv2", cvv2);
        this.fields.put("token", token);
        this.fields.put("organizationCategory", orgCategory);
        this.fields.put("tlvData", tlvData);
        // go4moreSprecialEarnRateProducts is stored as "go4moreProducts", thirdPartyTaxId as
        // "thirdPartyId" and documentId as "uid". The getters use these keys, not the parameter
        // names.
        this.fields.put("go4moreProducts", go4moreSprecialEarnRateProducts);
        this.fields.put("thirdPartyId", thirdPartyTaxId);
        this.fields.put("uid", documentId);
        this.fields.put("uniqueEntryNumber", uniqueEntryNumber);
        // The signature date-time goes under "dateTimeProviderSignature", with the words in
        // reverse order from its parameter, and totalDocumentValue below goes under "totalValue".
        this.fields.put("dateTimeProviderSignature", signatureProviderDateTime);
        this.fields.put("amountPayable", amountPayable);
        this.fields.put("netValue", netValue);
        this.fields.put("vatValue", vatValue);
        this.fields.put("totalValue", totalDocumentValue);
        this.fields.put("posId", posId);
        this.fields.put("mac", mac);
        this.fields.put("foodService", foodService);
        this.fields.put("providersId", providersId);
        // taxFree, airlineVessel, signature, ecrToken and uniqueIntegratorId are stored but have
        // no getter in this class.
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

    public String getMsgOptions() {
        return this.fields.get("msgOptions");
    }

    public String getRoomNumber() {
        return this.fields.get("roomNumber");
    }

    public String getCheckinDate() {
        return this.fields.get("checkinDate");
    }

    public String getCheckoutDate() {
        return this.fields.get("checkoutDate");
    }

    public String getAgreementNumber() {
        return this.fields.get("agreementNumber");
    }

    public String getAgreementDate() {
        return this.fields.get("agreementDate");
    }

    public String getCashierNumber() {
        return this.fields.get("cashierNumber");
    }

    public String getTillNumber() {
        return this.fields.get("tillNumber");
    }

    /**
     * The method names read "Invoce" while the keys read "invoice", so callers must use the method
     * names as spelled.
     */
    public String getInvoceNumber() {
        return this.fields.get("invoiceNumber");
    }

    public String getInvoceNumberCum() {
        return this.fields.get("invoiceNumberCumulative");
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
     * Returns the value passed as documentId, which the constructor stored under "uid".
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
     * netValue is exposed as getNetAmount and vatValue below as getVatAmount, so the method names
     * and key names differ.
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
