/*
 * Builds the message that opens a resend-all sequence: type 640 with code 00, plus a resend
 * date-time, the ECR id and a MAC. The date-time is stored under dateTimeRA, the key
 * RequestFactory reads it from.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class ResendAllStartRequest extends Ecr2EftStructure {
    public ResendAllStartRequest(String dateTimeResend, String ecrId, String mac, String uniqueIntegratorId){
        this.describeStructure.addAll(DescribeStructure.RESEND_ALL_START_REQUEST.getDescribe());
        this.fields.put("msgType", "640");
        // Code 00 marks the start; ResendAllFinishRequest uses code 20 with the same type 640.
        this.fields.put("msgCode", "00");
        this.fields.put("dateTimeRA", dateTimeResend);
        this.fields.put("ecrId", ecrId);
        this.fields.put("mac", mac);
        this.fields.put("uniqueIntegratorId", uniqueIntegratorId);
    }

    /**
     * Reads dateTimeRA, the key the constructor used for the dateTimeResend argument.
     */
    public String getDateTimeResend() {
        return this.fields.get("dateTimeRA");

    }

    public String getEcrId() {
        return this.fields.get("ecrId");
    }

    public String getMac() {
        return this.fields.get("mac");
    }
}
