/*
 * Holds a hold-on message with a session id, a message code and a terminal id, with msgType set to
 * 810 and the HOLD_ON layout appended to describeStructure.
 */
package com.solsaza.ecr2eftweb.structures.response;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

import java.util.List;

public class HoldOn extends Ecr2EftStructure {


    /**
     * Element 0 is the session id, element 1 the message code and element 2 the terminal id.
     */
    public HoldOn(List<String> fields) {
        this(fields.get(0), fields.get(1), fields.get(2));
    }

    public HoldOn(String sessionId, String msgCode, String eftTerminalID) {

        describeStructure.addAll(DescribeStructure.HOLD_ON.getDescribe());
        this.fields.put("sessionId", sessionId);
        // The value 810 is shared with the connection, echo and merchant-info responses.
        this.fields.put("msgType", "810");
        this.fields.put("msgCode", msgCode);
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

    public String getEftTerminalID() {return fields.get("eftTerminalId"); }

}
