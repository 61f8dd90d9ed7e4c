/*
 * Builds a one-tap pre-authorization request as named string values. The constructor appends this
 * message's describe entries, fixes msgType 100 and msgCode 10, and stores each argument under a
 * key that the getters read back. It carries the card, stay, agreement, invoice and TLV values but
 * none of the reference, authorization or tax-document keys that the completion requests add.
 * Values are kept exactly as passed.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class OneTapPreAutorizationRequest extends Ecr2EftStructure {

    public OneTapPreAutorizationRequest(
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
        String tlvData,
        String uniqueIntegratorId
    ) {
        // The describe entries are appended before the values. msgType and msgCode, which follow,
        // are fixed and cannot be set by a caller.
        describeStructure.addAll(DescribeStructure.ONETAP_PREAUTHORIZATION_REQUEST.getDescribe());
        fields.put("msgType", "100");
        fields.put("msgCode", "10");
        fields.put("uniqueTxnId", uniqueTxnId);
        fields.put("amount", amount);
        fields.put("roomNumber", roomNumber);
        fields.put("checkinDate", checkinDate);
        fields.put("checkoutDate", checkoutDate);
        // agreementNum, cashierNum, tillNum, invoiceNum and invoiceNumCum are stored under the
        // keys agreementNumber, cashierNumber, tillNumber, invoiceNumber and
        // invoiceNumberCumulative, which are the names the getters use.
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
        fields.put("tlvData", tlvData);
        // uniqueIntegratorId is stored, but no getter in this class returns it.
        fields.put("uniqueIntegratorId", uniqueIntegratorId);
    }

    public String getUniqueTxnID() {
        return fields.get("uniqueTxnId");
    }

    public String getAmount() {
        return fields.get("amount");
    }

    /**
     * msgOptions is not put by this constructor, so this returns only what some other write has
     * stored under that key.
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

    /**
     * Returns tlvData exactly as the caller passed it; this class does not parse its content.
     */
    public String getTLVData() {
        return fields.get("tlvData");
    }

}
