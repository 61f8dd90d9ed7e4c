/*
 * Builds the message that asks for the next resent record. The constructor appends the
 * RESEND_NEXT_REQUEST field description to the inherited describeStructure and fills the inherited
 * fields store under string keys, and the getters read those same keys back.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class ResendNextRequest extends Ecr2EftStructure{
    
    public ResendNextRequest(String ecrId, String mac, String resendSessionId, String uniqueIntegratorId) {
        this.describeStructure.addAll(DescribeStructure.RESEND_NEXT_REQUEST.getDescribe());
        // The fixed pair msgType 640 and msgCode 10 marks this message, and no constructor
        // argument can change it.
        this.fields.put("msgType", "640");
        this.fields.put("msgCode", "10");
        this.fields.put("ecrId", ecrId);
        this.fields.put("mac", mac);
        this.fields.put("resendSessionId", resendSessionId);
        this.fields.put("uniqueIntegratorId", uniqueIntegratorId);
    }
    
    public String getEcrId() {
        return this.fields.get("ecrId");
    }

    public String getMac() {
        return this.fields.get("mac");
    }

    public String getResendSessionId() {
        return this.fields.get("resendSessionId");
    }
}
