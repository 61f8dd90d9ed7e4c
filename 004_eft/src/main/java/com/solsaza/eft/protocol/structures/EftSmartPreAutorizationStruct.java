/*
 * Builds a type 100, code 40 request carrying session ID and amount; unlike the other
 * pre-authorization requests it sets no options field.
 */
package com.solsaza.eft.protocol.structures;

import com.solsaza.eft.protocol.EftField;

public class EftSmartPreAutorizationStruct extends EftStructure {

    public EftSmartPreAutorizationStruct(String sid, String uid, String amount)
    {
        fieldsData.put(EftField.SESSION_ID, sid);//N6
        fieldsData.put(EftField.MSG_TYPE, "100");//AN3
        fieldsData.put(EftField.MSG_CODE, "40");//AN2

        fieldsData.put(EftField.AMOUNT, amount);//AN2-10
    }
}
