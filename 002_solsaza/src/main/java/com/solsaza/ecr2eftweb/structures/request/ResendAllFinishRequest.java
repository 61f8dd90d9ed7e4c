/*
 * Builds the message that ends a resend-all sequence: message type 640 with code 20, carrying the
 * ECR id, a MAC and the resendSessionId of that sequence. The getters read the stored fields back.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class ResendAllFinishRequest extends Ecr2EftStructure {
    public ResendAllFinishRequest(String ecrId, String mac, String resendSessionId, String uniqueIntegratorId){
        this.describeStructure.addAll(DescribeStructure.RESEND_ALL_FINISH_REQUEST.getDescribe());
        this.fields.put("msgType", "640");
        // Shares type 640 with ResendAllStartRequest; only the code (20 here, 00 there) tells
        // finish from start.
        this.fields.put("msgCode", "20");
        this.fields.put("ecrId", ecrId);
        this.fields.put("mac", mac);
        // RequestFactory fills this from the same resendSessionId key it passes to
        // ResendNextRequest.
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
