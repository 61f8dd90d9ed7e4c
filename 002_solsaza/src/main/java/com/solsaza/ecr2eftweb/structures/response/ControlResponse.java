/*
 * Holds a control response as named fields: session id, message code and ECR id come from the
 * caller, and msgType is set to 670 on both construction paths.
 */
package com.solsaza.ecr2eftweb.structures.response;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

import java.util.List;

public class ControlResponse extends Ecr2EftStructure {


    /**
     * Elements 0, 1 and 2 become sessionId, msgCode and ecrId in that order. Any later elements
     * are ignored.
     */
    public ControlResponse(List<String> fields) {
        this(fields.get(0), fields.get(1), fields.get(2));
    }

    public ControlResponse(String sessionId, String msgCode, String ecrId) {

        describeStructure.addAll(DescribeStructure.CONTROL_RESPONSE.getDescribe());
        this.fields.put("sessionId", sessionId);
        this.fields.put("msgType", "670");
        this.fields.put("msgCode", msgCode);
        this.fields.put("ecrId", ecrId);
    }

    public String getEcrId() {
        return fields.get("ecrId");
    }
}
