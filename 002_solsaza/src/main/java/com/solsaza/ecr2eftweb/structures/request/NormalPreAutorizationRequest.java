/*
 * Builds a normal preauthorization request of type "100" and code "00". It takes a transaction id,
 * amount, room, check-in, check-out and agreement details, cashier, till and invoice numbers, card
 * data, token, TLV data and an integrator id. Each argument is stored under its key in the field
 * map, and the getters read the same keys back.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class NormalPreAutorizationRequest extends Ecr2EftStructure {

    /**
     * The parameters are adjacent Strings whose order matters. Swapping checkinDate and
     * checkoutDate, for instance, compiles and stores each date under the other's key.
     */
    public NormalPreAutorizationRequest(String uniqueTxnId,String amount, String roomNumber, String checkinDate, String checkoutDate, String agreementNum, String agreementDate, String cashierNum, String tillNum, String invoiceNum, String invoiceNumCum,String pan, String expirationDate, String cvv2, String token,  String tlvData, String uniqueIntegratorId) {
        this.describeStructure.addAll(DescribeStructure.NORMAL_PREAUTHORIZATION_REQUEST.getDescribe());
        this.fields.put(MSG_TYPE, "100");
        this.fields.put(MSG_CODE, "00");
        this.fields.put(UNIQUE_TXN_ID, uniqueTxnId);
        this.fields.put(AMOUNT, amount);
        this.fields.put(ROOM_NUMBER, roomNumber);
        this.fields.put(CHECKIN_DATE, checkinDate);
        this.fields.put(CHECKOUT_DATE, checkoutDate);
        this.fields.put(AGREEMENT_NUMBER, agreementNum);
        this.fields.put(AGREEMENT_DATE, agreementDate);
        this.fields.put(CASHIER_NUMBER, cashierNum);
        this.fields.put(TILL_NUMBER, tillNum);
        this.fields.put(INVOICE_NUMBER, invoiceNum);
        // invoiceNumCum goes under INVOICE_NUMBER_CUM, whose key string is
        // "invoiceNumberCumulative".
        this.fields.put(INVOICE_NUMBER_CUM, invoiceNumCum);
        this.fields.put(PAN, pan);
        this.fields.put(EXPIRATION_DATE, expirationDate);
        this.fields.put(CVV2, cvv2);
        // Unlike the void and details requests, no organization category is taken or stored here.
        this.fields.put(TOKEN, token);
        this.fields.put(TLV_DATA, tlvData);
        this.fields.put(UNIQUE_INTEGRATOR_ID, uniqueIntegratorId);
    }

    public String getUniqueTxnID() { return this.fields.get(UNIQUE_TXN_ID); }
    public String getAmount() {
        return this.fields.get(AMOUNT);
    }
    public String getMsgOptions() {
        return this.fields.get(MSG_OPTIONS);
    }
    public String getRoomNumber() {
        return this.fields.get(ROOM_NUMBER);
    }
    public String getCheckinDate() {
        return this.fields.get(CHECKIN_DATE);
    }
    public String getCheckoutDate() {
        return this.fields.get(CHECKOUT_DATE);
    }
    public String getAgreementNumber() {
        return this.fields.get(AGREEMENT_NUMBER);
    }
    public String getAgreementDate() {
        return this.fields.get(AGREEMENT_DATE);
    }
    public String getCashierNumber() {
        return this.fields.get(CASHIER_NUMBER);
    }
    public String getTillNumber() {
        return this.fields.get(TILL_NUMBER);
    }
    /**
     * getInvoceNumber and getInvoceNumberCum read INVOICE_NUMBER and INVOICE_NUMBER_CUM
     * respectively.
     */
    public String getInvoceNumber() { return this.fields.get(INVOICE_NUMBER); }
    public String getInvoceNumberCum() { return this.fields.get(INVOICE_NUMBER_CUM); }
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
    public String getTLVData()
    {
        return this.fields.get(TLV_DATA);
    }
}
