/*
 * Holds a pre-authorization completion request as named string values. The constructor appends the
 * describe entries for PRE_AUTH_COMPLETION_REQUEST, sets msgType 100 and msgCode 80, and puts
 * every argument under its key. Each getter returns the value under the key the constructor used.
 * No argument is validated or reformatted, so the stored value is exactly what the caller passed.
 * The key set is the same as in OneTapPreAuthCompletionRequest; only the describe constant and the
 * code differ.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class PreAuthCompletionRequest extends Ecr2EftStructure {

    public PreAuthCompletionRequest(
            String uniqueTxnId,
            String referenceNumber,
            String authorizationCode,
            String amount,
            String roomNumber,
            String checkinDate,
            String checkoutDate,
            String agreementNum,
            String agreementDate,
            String cashierNum,
            String tillNum,
            String invoiceNum,
            String invoiceNumCum,
            String pan,
            String expirationDate,
            String cvv2,
            String token,
            String orgCategory,
            String tlvData,
            String thirdPartyTaxId,
            String documentId,
            String uniqueEntryNumber,
            String signatureProviderDateTime,
            String amountPayable,
            String netValue,
            String vatValue,
            String totalDocumentValue,
            String posId,
            String mac,
            String foodService,
            String providersId,
            String taxFree,
            String airlineVessel,
            String signature,
            String ecrToken,
            String uniqueIntegratorId
    ) {
        // Appends the describe entries first; the values follow. Each getter depends on the key
        // spelled in the matching put below, so the two must change together.
        describeStructure.addAll(DescribeStructure.PRE_AUTH_COMPLETION_REQUEST.getDescribe());
        // The type and code are fixed here. Code 80 is the only thing besides the describe
        // constant that sets this class apart from the one-tap completion, which uses 90.
        fields.put("msgType", "100");
        fields.put("msgCode", "80");
        fields.put("uniqueTxnId", uniqueTxnId);
        fields.put("referenceNumber", referenceNumber);
        fields.put("authorizationCode", authorizationCode);
        fields.put("amount", amount);
        fields.put("roomNumber", roomNumber);
        fields.put("checkinDate", checkinDate);
        fields.put("checkoutDate", checkoutDate);
        // Parameters with short names go under longer keys: agreementNum to agreementNumber,
        // cashierNum to cashierNumber, tillNum to tillNumber, invoiceNum to invoiceNumber and
        // invoiceNumCum to invoiceNumberCumulative.
        fields.put("agreementNumber", agreementNum);
        fields.put("agreementDate", agreementDate);
        fields.put("cashierNumber", cashierNum);
        fields.put("tillNumber", tillNum);
        fields.put("invoiceNumber", invoiceNum);
        fields.put("invoiceNumberCumulative", invoiceNumCum);
        fields.put("pan", pan);
        fields.put("expirationDate", expirationDate);
        fields.put("cvv2", cvv2);
        fields.put("token", token);
        fields.put("organizationCategory", orgCategory);
        fields.put("tlvData", tlvData);
        // The tax-document values use their own key names: thirdPartyTaxId goes under thirdPartyId
        // and documentId under uid. Two lines down, signatureProviderDateTime goes under
        // dateTimeProviderSignature, and totalDocumentValue later goes under totalValue.
        fields.put("thirdPartyId", thirdPartyTaxId);
        fields.put("uid", documentId);
        fields.put("uniqueEntryNumber", uniqueEntryNumber);
        fields.put("dateTimeProviderSignature", signatureProviderDateTime);
        fields.put("amountPayable", amountPayable);
        fields.put("netValue", netValue);
        fields.put("vatValue", vatValue);
        fields.put("totalValue", totalDocumentValue);
        fields.put("posId", posId);
        fields.put("mac", mac);
        fields.put("foodService", foodService);
        fields.put("providersId", providersId);
        // taxFree, airlineVessel, signature, ecrToken and uniqueIntegratorId have no accessor in
        // this class. They are only reachable through fields by their key names.
        fields.put("taxFree", taxFree);
        fields.put("airlineVessel", airlineVessel);
        fields.put("signature", signature);
        fields.put("ecrToken", ecrToken);
        fields.put("uniqueIntegratorId", uniqueIntegratorId);
    }

    public String getUniqueTxnID() {
        return fields.get("uniqueTxnId");
    }

    public String getReferenceNumber() {
        return fields.get("referenceNumber");
    }

    public String getAuthorizationCode() {
        return fields.get("authorizationCode");
    }

    public String getAmount() {
        return fields.get("amount");
    }

    /**
     * msgOptions is not among the keys this constructor puts, so this getter only reflects another
     * write to that key.
     */
    public String getMsgOptions() {
        return fields.get("msgOptions");
    }

    public String getRoomNumber() {
        return fields.get("roomNumber");
    }

    public String getCheckinDate() {
        return fields.get("checkinDate");
    }

    public String getCheckoutDate() {
        return fields.get("checkoutDate");
    }

    public String getAgreementNumber() {
        return fields.get("agreementNumber");
    }

    public String getAgreementDate() {
        return fields.get("agreementDate");
    }

    public String getCashierNumber() {
        return fields.get("cashierNumber");
    }

    public String getTillNumber() {
        return fields.get("tillNumber");
    }

    public String getInvoceNumber() {
        return fields.get("invoiceNumber");
    }

    /**
     * Reads invoiceNumberCumulative, the key holding the invoiceNumCum argument.
     */
    public String getInvoceNumberCum() {
        return fields.get("invoiceNumberCumulative");
    }

    public String getPan() {
        return fields.get("pan");
    }

    public String getExpirationDate() {
        return fields.get("expirationDate");
    }

    public String getCvv2() {
        return fields.get("cvv2");
    }

    public String getToken() {
        return fields.get("token");
    }

    public String getOrgCategory() {
        return fields.get("organizationCategory");
    }

    public String getTLVData() {
        return fields.get("tlvData");
    }

    public String getThirdPartyTaxId() {
        return fields.get("thirdPartyId");
    }

    /**
     * Reads uid, where the constructor stored documentId.
     */
    public String getDocumentId() {
        return fields.get("uid");
    }

    public String getUniqueEntryNumber() {
        return fields.get("uniqueEntryNumber");
    }

    public String getSignatureProviderDateTime() {
        return fields.get("dateTimeProviderSignature");
    }

    public String getAmountPayable() {
        return fields.get("amountPayable");
    }

    /**
     * Returns the netValue entry; getVatAmount likewise reads vatValue.
     */
    public String getNetAmount() {
        return fields.get("netValue");
    }

    public String getVatAmount() {
        return fields.get("vatValue");
    }

    /**
     * Reads totalValue, filled from the totalDocumentValue parameter.
     */
    public String getTotalDocumentValue() {
        return fields.get("totalValue");
    }

    public String getPosId() {
        return fields.get("posId");
    }

    public String getMac() {
        return fields.get("mac");
    }

    public String getFoodService() {
        return fields.get("foodService");
    }

    public String getProvidersId() {
        return fields.get("providersId");
    }
}
