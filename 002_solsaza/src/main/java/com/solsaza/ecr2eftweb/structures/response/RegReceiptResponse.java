/*
 * Holds a receipt registration response of session id, message code and response code, with
 * msgType set to 610 and the REG_RECEIPT_RESPONSE layout appended.
 */
package com.solsaza.ecr2eftweb.structures.response;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

import java.util.List;

public class RegReceiptResponse extends Ecr2EftStructure {


    /**
     * Element 0 is the session id, element 1 the message code and element 2 the response code.
     */
    public RegReceiptResponse(List<String> fields) {
        this(fields.get(0), fields.get(1), fields.get(2));
    }

    public RegReceiptResponse(String sessionId, String msgCode, String responseCode) {

        describeStructure.addAll(DescribeStructure.REG_RECEIPT_RESPONSE.getDescribe());
        this.fields.put("sessionId", sessionId);
        this.fields.put("msgType", "610");
        this.fields.put("msgCode", msgCode);
        this.fields.put("responseCode", responseCode);
    }

    public String getResponseCode() {
        return fields.get("responseCode");
    }
}
