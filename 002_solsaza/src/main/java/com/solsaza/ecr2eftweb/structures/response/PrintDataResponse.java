/*
 * Holds a print data response with message options, printing result and terminal id, plus session
 * id and message code. msgType is set to 610, and the PRINT_DATA_RESPONSE layout is added before
 * the fields are stored.
 */
package com.solsaza.ecr2eftweb.structures.response;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

import java.util.List;

public class PrintDataResponse extends Ecr2EftStructure {


    /**
     * Five elements are read, in order: session id, message code, options, printing result,
     * terminal id.
     */
    public PrintDataResponse(List<String> fields) {
        this(fields.get(0), fields.get(1), fields.get(2), fields.get(3), fields.get(4));
    }

    public PrintDataResponse(String sessionId, String msgCode, String msgOpt, String printingResult, String eftTerminalID) {

        describeStructure.addAll(DescribeStructure.PRINT_DATA_RESPONSE.getDescribe());
        this.fields.put("sessionId", sessionId);
        // RegReceiptResponse also uses 610.
        this.fields.put("msgType", "610");
        this.fields.put("msgCode", msgCode);
        // The msgOpt parameter is stored under the key msgOptions, which getMsgOptions reads.
        this.fields.put("msgOptions", msgOpt);
        this.fields.put("printingResult", printingResult);
        this.fields.put("eftTerminalId", eftTerminalID);
    }

    @Override
    public String getSessionId() {
        return fields.get("sessionId");
    }
    @Override
    public String getMsgCode() {
        return fields.get("msgCode");
    }
    public String getMsgOptions() { return fields.get("msgOptions"); }
    public String getPrintingResult() { return fields.get("printingResult"); }
    public String getEftTerminalID() { return fields.get("eftTerminalId"); }
}
