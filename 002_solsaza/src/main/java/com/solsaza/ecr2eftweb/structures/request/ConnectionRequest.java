/*
 * Builds the connection request message, fixing message type "800" and code "00" and nothing else.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class ConnectionRequest extends Ecr2EftStructure {

    public ConnectionRequest() {
        this.fields.put(MSG_TYPE, "800");
        this.fields.put(MSG_CODE, "00");
    }


}
