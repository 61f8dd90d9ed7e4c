/*
 * Holds a reconciliation response: ten caller-supplied values plus msgType 510, stored by key in
 * the inherited fields store. It carries the same keys as FullReconciliationResponse except
 * reconciliationMode and batchTotals. The list constructor forwards elements by position, and the
 * getters read the keys back.
 */
package com.solsaza.ecr2eftweb.structures.response;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

import java.util.List;

public class ReconciliationResponse extends Ecr2EftStructure {

    /**
     * Ten elements are required. Because reconciliationMode is absent, the positions differ from
     * the full variant: here element 5 is batchNetAmount, where the full variant has it at element
     * 6, and element 8 is the terminal id, where the full variant has it at element 10.
     */
    public ReconciliationResponse(List<String> fields) {
        this(fields.get(0), fields.get(1), fields.get(2), fields.get(3), fields.get(4),
            fields.get(5), fields.get(6), fields.get(7), fields.get(8), fields.get(9));
    }

    public ReconciliationResponse(String sessionId, String msgCode, String responseCode, String responseCodeMessage,
                                  String batchNumber, String batchNetAmount, String batchOriginalAmount,
                                  String batchTotalCounter, String eftTerminalID, String tLVData) {

        describeStructure.addAll(DescribeStructure.RECONCILIATION_RESPONSE.getDescribe());
        this.fields.put("sessionId", sessionId);
        // This is the same value 510 that FullReconciliationResponse uses.
        this.fields.put("msgType", "510");
        this.fields.put("msgCode", msgCode);
        this.fields.put("responseCode", responseCode);
        this.fields.put("responseCodeMessage", responseCodeMessage);
        this.fields.put("batchNumber", batchNumber);
        this.fields.put("batchNetAmount", batchNetAmount);
        this.fields.put("batchOriginalAmount", batchOriginalAmount);
        this.fields.put("batchTotalCounter", batchTotalCounter);
        // The parameter eftTerminalID is stored under the key eftTerminalId, which
        // getEftTerminalID reads.
        this.fields.put("eftTerminalId", eftTerminalID);
        // The tLVData parameter is stored under the key tlvData, which getTLVData reads.
        this.fields.put("tlvData", tLVData);
    }

    @Override
    public String getSessionId() {
        return fields.get("sessionId");
    }

    @Override
    public String getMsgCode() {
        return fields.get("msgCode");
    }

    public String getResponseCode() {
        return fields.get("responseCode");
    }

    public String getResponseCodeMessage() {
        return fields.get("responseCodeMessage");
    }

    public String getBatchNumber() { return fields.get("batchNumber"); }
    public String getBatchNetAmount() { return fields.get("batchNetAmount"); }
    public String getBatchOriginalAmount() { return fields.get("batchOriginalAmount"); }
    public String getBatchTotalCounter() { return fields.get("batchTotalCounter"); }
    public String getEftTerminalID() {return fields.get("eftTerminalId"); }

    public String getTLVData() {return fields.get("tlvData"); }

}
