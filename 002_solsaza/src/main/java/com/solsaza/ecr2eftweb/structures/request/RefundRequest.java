/*
 * Builds a refund request as named string values. The constructor appends this message's describe
 * entries, fixes msgType 200 and msgCode 20, and stores every argument unchanged under its key;
 * the getters read the same keys back. It carries the card, stay, invoice and tax-document keys
 * that the completion requests use, plus go4moreProducts, but no referenceNumber or
 * authorizationCode. Any value passed in, including an empty one, is stored without checks.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class RefundRequest extends Ecr2EftStructure {

    public RefundRequest(
            String uniqueTxnId,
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
            String go4moreSprecialEarnRateProducts,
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
        // The refund describe entries are appended before the values. Renaming a key below without
        // also renaming it in its getter would make that getter miss the stored value.
        describeStructure.addAll(DescribeStructure.REFUND_REQUEST.getDescribe());
        // The type and code are constants of this class; no argument can change them.
        fields.put("msgType", "200");
        fields.put("msgCode", "20");
        fields.put("uniqueTxnId", uniqueTxnId);
        fields.put("amount", amount);
        fields.put("roomNumber", roomNumber);
        fields.put("checkinDate", checkinDate);
        fields.put("checkoutDate", checkoutDate);
        // agreementNum, cashierNum, tillNum, invoiceNum and invoiceNumCum are stored under
        // spelled-out keys such as agreementNumber and invoiceNumberCumulative.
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
        // The long parameter name is stored under the short key go4moreProducts, which
        // getGo4moreSprecialEarnRateProducts reads.
        fields.put("go4moreProducts", go4moreSprecialEarnRateProducts);
        // From here on, several tax-document values use keys that differ from their parameters:
        // thirdPartyId, uid, dateTimeProviderSignature and totalValue.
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
        fields.put("taxFree", taxFree);
        // airlineVessel, signature, ecrToken and uniqueIntegratorId, like taxFree above, have no
        // getter in this class.
        fields.put("airlineVessel", airlineVessel);
        fields.put("signature", signature);
        fields.put("ecrToken", ecrToken);
        fields.put("uniqueIntegratorId", uniqueIntegratorId);
    }

    /**
     * msgOptions is not one of the keys this constructor puts. The result depends on any other
     * write to that key.
     */
    public String getMsgOptions() {
        return fields.get("msgOptions");
    }

    public String getUniqueTxnID() {
        return fields.get("uniqueTxnId");
    }

    public String getAmount() {
        return fields.get("amount");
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

    /**
     * Returns the go4moreProducts entry.
     */
    public String getGo4moreSprecialEarnRateProducts() {
        return fields.get("go4moreProducts");
    }

    public String getThirdPartyTaxId() {
        return fields.get("thirdPartyId");
    }

    /**
     * Reads uid, which the constructor fills from the documentId argument.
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
     * getNetAmount and getVatAmount read netValue and vatValue, which are stored from the
     * parameters of those names.
     */
    public String getNetAmount() {
        return fields.get("netValue");
    }

    public String getVatAmount() {
        return fields.get("vatValue");
    }

    /**
     * Returns the totalDocumentValue argument, kept under totalValue.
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
