/*
 * Builds the message that resends one earlier transaction, identified by its original session ID
 * and amount. The constructor fills the inherited fields store and appends the RESEND_ONE_REQUEST
 * description, and the getters return values by the same keys.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class ResendOneRequest extends Ecr2EftStructure{
    
    public ResendOneRequest(String amount, String ecrId, String originalSessionID, String mac, String uniqueIntegratorId) {
        this.describeStructure.addAll(DescribeStructure.RESEND_ONE_REQUEST.getDescribe());
        this.fields.put("msgType", "620");
        this.fields.put("msgCode", "00");
        this.fields.put("amount", amount);
        this.fields.put("ecrId", ecrId);
        // The key is spelled "originalSessionID" with a capital ID, and getOriginalSessionId reads
        // exactly that spelling, so renaming one means renaming the other.
        this.fields.put("originalSessionID", originalSessionID);
        this.fields.put("mac", mac);
        this.fields.put("uniqueIntegratorId", uniqueIntegratorId);
    }
    
    public String getAmount() {
        return this.fields.get("amount");
    }

    public String getOriginalSessionId() {
        return this.fields.get("originalSessionID");
    }

    public String getEcrId() {
        return this.fields.get("ecrId");
    }

    public String getMac() {
        return this.fields.get("mac");
    }
}
