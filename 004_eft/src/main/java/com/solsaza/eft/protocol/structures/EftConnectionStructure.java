/*
 * Builds a request holding only message type 800 and code 00, with no session or transaction ID.
 */
package com.solsaza.eft.protocol.structures;

import com.solsaza.eft.protocol.EftField;

public class EftConnectionStructure extends EftStructure {
    public EftConnectionStructure()
    {
        fieldsData.put(EftField.MSG_TYPE, "800");//AN3
        fieldsData.put(EftField.MSG_CODE, "00");//AN2
    }
}
