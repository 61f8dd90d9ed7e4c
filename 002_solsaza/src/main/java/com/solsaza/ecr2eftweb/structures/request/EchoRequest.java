/*
 * Builds an echo request of type "800" with code "80". It stores the echo text, ecr id, echo-init
 * value and integrator id under their keys, and returns the first three through getters. The text
 * goes under the key "text".
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class EchoRequest extends Ecr2EftStructure {

    public EchoRequest(String text,String ecrId, String echoInit,String uniqueIntegratorId) {
        this.describeStructure.addAll(DescribeStructure.ECHO_REQUEST.getDescribe());
        this.fields.put(MSG_TYPE, "800");
        this.fields.put(MSG_CODE, "80");
        this.fields.put(ECHO_TEXT, text);
        this.fields.put(ECR_ID,ecrId);
        this.fields.put(ECHO_INIT,echoInit);
        this.fields.put(UNIQUE_INTEGRATOR_ID,uniqueIntegratorId);
    }

    public String getText() {
        return this.fields.get(ECHO_TEXT);
    }
    public String getEcrId() {
        return this.fields.get(ECR_ID);
    }
    public String getEchoInit() {
        return this.fields.get(ECHO_INIT);
    }

}
