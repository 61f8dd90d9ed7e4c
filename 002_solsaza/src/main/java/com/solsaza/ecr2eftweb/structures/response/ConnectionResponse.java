/*
 * Holds a connection response as named string fields in the inherited fields store, built from
 * three values or a three-element list. The message type is set to 810 rather than taken from
 * input, and the getters read the same keys back.
 */
package com.solsaza.ecr2eftweb.structures.response;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;
import com.solsaza.ecr2eftweb.structures.iTrxnConsants;

import java.util.List;

public class ConnectionResponse extends Ecr2EftStructure implements iTrxnConsants {


    /**
     * The list must be ordered session id, message code, application support list. A list shorter
     * than three elements makes get throw IndexOutOfBoundsException, and elements past index 2 are
     * ignored.
     */
    public ConnectionResponse(List<String> fields) {
        this(fields.get(0), fields.get(1), fields.get(2));
    }

    public ConnectionResponse(String sessionId, String msgCode, String applicationSupportList) {

        // Appends the CONNECTION_RESPONSE layout entries to the inherited describeStructure before
        // any field values are stored.
        describeStructure.addAll(DescribeStructure.CONNECTION_RESPONSE.getDescribe());
        this.fields.put("sessionId", sessionId);
        this.fields.put("msgType", "810");
        this.fields.put("msgCode", msgCode);
        this.fields.put("applicationSupportList", applicationSupportList);
    }

    @Override
    public String getSessionId() {
        return fields.get("sessionId");
    }

    @Override
    public String getMsgCode() {
        return fields.get("msgCode");
    }

    public String getApplicationSupportList() { return fields.get("applicationSupportList");
    }
}
