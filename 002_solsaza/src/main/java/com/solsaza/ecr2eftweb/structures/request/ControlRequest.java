/*
 * Builds a control request of message type "660" and code "00". Its field map is filled from the
 * constructor's ecr id, command name, parameter value and integrator id. The getters read the same
 * keys back, so they return exactly what the constructor stored.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class ControlRequest extends Ecr2EftStructure {

    public ControlRequest(String ecrId, String commandName, String parameterValue, String uniqueIntegratorId) {
        this.describeStructure.addAll(DescribeStructure.CONTROL_REQUEST.getDescribe());
        this.fields.put(MSG_TYPE, "660");
        this.fields.put(MSG_CODE, "00");
        this.fields.put(ECR_ID, ecrId);
        this.fields.put(COMMAND_NAME,commandName);
        this.fields.put(CNTRL_PARAM_VALUE,parameterValue);
        this.fields.put(UNIQUE_INTEGRATOR_ID,uniqueIntegratorId);
    }

    public String getEcrId() {
        return this.fields.get(ECR_ID);
    }
    public String getCommandName() {
        return this.fields.get(COMMAND_NAME);
    }
    public String getParameterValue() {
        return this.fields.get(CNTRL_PARAM_VALUE);
    }

}
