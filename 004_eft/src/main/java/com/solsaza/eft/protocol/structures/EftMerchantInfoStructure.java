/*
 * Builds a type 800, code 10 request whose only caller-supplied field is the session ID, with type
 * and code fixed.
 */
package com.solsaza.eft.protocol.structures;

import com.solsaza.eft.protocol.EftField;

public class EftMerchantInfoStructure extends EftStructure {
    public EftMerchantInfoStructure(String sid, String uid)
    {
        fieldsData.put(EftField.SESSION_ID, sid);//N6
        fieldsData.put(EftField.MSG_TYPE, "800");//AN3
        fieldsData.put(EftField.MSG_CODE, "10");//AN2

    }
}
