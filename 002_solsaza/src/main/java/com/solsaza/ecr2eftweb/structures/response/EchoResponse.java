/*
 * Holds an echo response carrying text, terminal id and application version, plus session id and
 * message code. Both constructors end in the five-argument one, which sets msgType to 810.
 */
package com.solsaza.ecr2eftweb.structures.response;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

import java.util.List;

public class EchoResponse extends Ecr2EftStructure {


    /**
     * Five elements are required, in order: session id, message code, text, terminal id, app
     * version. For example, element 3 ends up under eftTerminalId.
     */
    public EchoResponse(List<String> fields) {
        this(fields.get(0), fields.get(1), fields.get(2), fields.get(3), fields.get(4));
    }

    public EchoResponse(String sessionId, String msgCode, String text, String tid, String appVer) {

        describeStructure.addAll(DescribeStructure.ECHO_RESPONSE.getDescribe());
        this.fields.put("sessionId", sessionId);
        this.fields.put("msgType", "810");
        this.fields.put("msgCode", msgCode);
        this.fields.put("text", text);
        // The tid parameter is stored under the eftTerminalId key, which is the key getTid reads.
        this.fields.put("eftTerminalId", tid);
        this.fields.put("appVersion", appVer);
    }

    public String getText() {
        return fields.get("text");
    }
    public String getTid() {
        return fields.get("eftTerminalId");
    }
    public String getAppVersion() {
        return fields.get("appVersion");
    }
}
