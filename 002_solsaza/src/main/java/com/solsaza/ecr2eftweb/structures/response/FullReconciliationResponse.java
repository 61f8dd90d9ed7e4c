/*
 * Holds a full reconciliation response of twelve caller-supplied values plus a fixed msgType of
 * 510, each stored under a string key in the inherited fields store. The list constructor forwards
 * elements by position to the named constructor, which records the FULL_RECONCILIATION_RESPONSE
 * layout and fills the keys. Every getter returns whatever was stored under its key.
 */
package com.solsaza.ecr2eftweb.structures.response;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

import java.util.List;

public class FullReconciliationResponse extends Ecr2EftStructure {

    /**
     * Twelve elements are required, because indices 0 to 11 are read. The order matches the named
     * constructor's parameters, so element 5 is reconciliationMode, element 9 is batchTotals,
     * element 10 is the terminal id and element 11 is the TLV data.
     */
    public FullReconciliationResponse(List<String> fields) {
        this(fields.get(0), fields.get(1), fields.get(2), fields.get(3), fields.get(4),
            fields.get(5), fields.get(6), fields.get(7), fields.get(8), fields.get(9),
            fields.get(10),fields.get(11));
    }

    public FullReconciliationResponse(String sessionId, String msgCode, String responseCode, String responseCodeMessage,
                                      String batchNumber, String reconciliationMode, String batchNetAmount,
                                      String batchOriginalAmount, String batchTotalCounter, String batchTotals,
                                      String eftTerminalID, String tLVData) {

        describeStructure.addAll(DescribeStructure.FULL_RECONCILIATION_RESPONSE.getDescribe());
        this.fields.put("sessionId", sessionId);
        // ReconciliationResponse uses the same value 510, so msgType alone does not tell the two
        // apart; the class and the layout constant do.
        this.fields.put("msgType", "510");
        this.fields.put("msgCode", msgCode);
        this.fields.put("responseCode", responseCode);
        this.fields.put("responseCodeMessage", responseCodeMessage);
        this.fields.put("batchNumber", batchNumber);
        this.fields.put("reconciliationMode", reconciliationMode);
        this.fields.put("batchNetAmount", batchNetAmount);
        this.fields.put("batchOriginalAmount", batchOriginalAmount);
        this.fields.put("batchTotalCounter", batchTotalCounter);
        this.fields.put("batchTotals", batchTotals);
        // Stored under eftTerminalId, with a lowercase "d", while the parameter is eftTerminalID.
        // The getter must use this exact key.
        this.fields.put("eftTerminalId", eftTerminalID);
        // The tLVData parameter is stored under the lowercase key tlvData, which getTLVData reads.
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
    /**
     * Returns the value stored under reconciliationMode, which is element 5 in the list form.
     */
    public String getReconcilliationMode() { return fields.get("reconciliationMode"); }
    public String getBatchNetAmount() { return fields.get("batchNetAmount"); }
    public String getBatchOriginalAmount() { return fields.get("batchOriginalAmount"); }
    public String getBatchTotalCounter() { return fields.get("batchTotalCounter"); }
    public String getBatchTotals() { return fields.get("batchTotals"); }
    public String getEftTerminalID() {return fields.get("eftTerminalId"); }

    public String getTLVData() {return fields.get("tlvData"); }

}
