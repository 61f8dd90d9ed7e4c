/*
 * Holds a resend-one response: ten caller-supplied values plus msgType 630, stored under named
 * keys after the RESEND_ONE_RESPONSE layout is added. The parameter order differs from the order
 * in which keys are stored, so the list constructor's positions follow the parameters, not the
 * puts.
 */
package com.solsaza.ecr2eftweb.structures.response;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

import java.util.List;

public class ResendOneResponse extends Ecr2EftStructure {

    /**
     * Positions follow the named constructor's parameters: 0 session id, 1 message code, 2 amount,
     * 3 ECR id, 4 unique payment id, 5 response code, 6 response message, 7 authorization code, 8
     * resend status, 9 date-time. For example, element 2 is stored under amount, not responseCode.
     */
    public ResendOneResponse(List<String> fields) {
        this(fields.get(0), fields.get(1), fields.get(2), fields.get(3), fields.get(4),
            fields.get(5), fields.get(6), fields.get(7), fields.get(8), fields.get(9));
    }

    public ResendOneResponse(String sessionId, String msgCode, String amount, String ecrId, String uniquePaymentId,
                                String responseCode, String responseCodeMessage, String AuthorizationCode, String resendStatus,
                                String transactionDateTime) {

        describeStructure.addAll(DescribeStructure.RESEND_ONE_RESPONSE.getDescribe());
        this.fields.put("sessionId", sessionId);
        // 630 is used by no other response here.
        this.fields.put("msgType", "630");
        this.fields.put("msgCode", msgCode);
        this.fields.put("responseCode", responseCode);
        this.fields.put("responseCodeMessage", responseCodeMessage);
        this.fields.put("authorizationCode", AuthorizationCode);
        this.fields.put("uniquePaymentId", uniquePaymentId);
        // The transaction date-time is stored under the key txnDateTime, which
        // getTransactionDateTime reads.
        this.fields.put("txnDateTime", transactionDateTime);
        this.fields.put("resendStatus", resendStatus);
        this.fields.put("amount", amount);
        this.fields.put("ecrId", ecrId);
    }

    /**
     * Reads the ecrId key, which holds list element 3.
     */
    public String geEcrId() {
        return fields.get("ecrId");
    }

    /**
     * Returns the value stored under resendStatus, which is list element 8.
     */
    public String getResendStatus() {
        return fields.get("resendStatus");
    }

    @Override
    public String getSessionId() {
        return fields.get("sessionId");
    }

    public String getResponseCodeMessage() {
        return fields.get("responseCodeMessage");
    }

    public String getAuthorizationCode() { return fields.get("authorizationCode"); }
    public String getBatchNumber() { return fields.get("batchNumber"); }
    public String getAmount() { return fields.get("amount"); }
    public String getUniquePaymentId() {return fields.get("uniquePaymentId"); }
    public String getTransactionDateTime() {return fields.get("txnDateTime"); }
}
