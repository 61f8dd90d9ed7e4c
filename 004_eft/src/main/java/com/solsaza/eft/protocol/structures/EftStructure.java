/*
 * Holds a request's fields as a map from EftField to string, which subclass constructors and
 * setters fill and getField reads back. The protected conditional helpers store hotel, cashier or
 * car-rental fields. They then record which condition applies by overwriting one digit of the
 * four-character message options string, starting from 0000 when no options are present yet.
 */
package com.solsaza.eft.protocol.structures;

import com.solsaza.eft.protocol.EftField;

import java.util.HashMap;
import java.util.Map;

public class EftStructure {
    /**
     * Shared by every subclass; put replaces an earlier value for the same field, so a setter
     * called twice keeps only the last value.
     */
    protected Map<EftField, String> fieldsData;

    public EftStructure() {
        fieldsData = new HashMap<>();
    }

    protected void setHotelConditional(String room, String dateCheckIn, String dateCheckOut){
        fieldsData.put(EftField.ROOM_NUMBER, room);//AN1-10
        fieldsData.put(EftField.CHECKIN_DATE, dateCheckIn);//N8
        fieldsData.put(EftField.CHECKOUT_DATE, dateCheckOut);//N8

        setContitionOption(ConditionOption.C3_Hotel);
    }

    protected void setCashierConditional(String cashier, String till, String invoice, String invoiceCumulative){
        fieldsData.put(EftField.CASHIER_NUMBER, cashier);//AN1-4
        fieldsData.put(EftField.TILL_NUMBER, till);//AN1-5
        fieldsData.put(EftField.INVOICE_NUMBER, invoice);//AN1-6
        fieldsData.put(EftField.INVOICE_NUMBER_CUMULATIVE, invoiceCumulative);//AN1-8

        setContitionOption(ConditionOption.C8_Cashier);
    }

    protected void setCarRentalConditional(String agreementNumber, String agreementDate) {
        fieldsData.put(EftField.AGREEMENT_NUMBER, agreementNumber);//AN1-25
        fieldsData.put(EftField.AGREEMENT_DATE, agreementDate);//N8

        setContitionOption(ConditionOption.C2_CarRental);
    }

    enum ConditionOption{
        C1_C4_DCC,
        C1_DCC_RefundOnly,
        C7_PrintData,
        C2_CarRental,
        C3_Hotel,
        CarRentalApplicationIndicator, //(hotel or car application)
        HotelApplicationIndicator, //(hotel or car application)
        C8_Cashier,
        C9_Loyalty,
        C5_TipProcessing,
        C6_SmartPreAuth,
        ForeignCurrencyIndicator, //(foreign currency and/or foreign country indicator)
        ForeignCardIndicator, //(foreign currency and/or foreign country indicator)
        C10_Installments
    }

    /**
     * Reads the current options, or 0000 when absent, and replaces one character by position.
     * Digit 0 is for DCC or print data, digit 1 for car rental, hotel, cashier or loyalty, digit 2
     * for tip or smart pre-auth, and digit 3 for installments. Enum values with no case leave the
     * options unchanged but still write them back.
     */
    private void setContitionOption(ConditionOption condition) {
        String option = fieldsData.get(EftField.MSG_OPTIONS);

        if (null == option)
            option = "0000";

        StringBuilder newOption = new StringBuilder(option);
        switch (condition) {
            case C1_C4_DCC:
                newOption.setCharAt(0, '1');
                break;
            case C1_DCC_RefundOnly:
                newOption.setCharAt(0, '2');
                break;
            case C2_CarRental:
                newOption.setCharAt(1, '1');
                break;
            // Example: options 0000 become 0200; a later C8_Cashier call on the same digit gives
            // 0500.
            case C3_Hotel:
                newOption.setCharAt(1, '2');
                break;
            case C5_TipProcessing:
                newOption.setCharAt(2, '1');
                break;
            case C6_SmartPreAuth:
                newOption.setCharAt(2, '2');
                break;
            case C7_PrintData:
                newOption.setCharAt(0, '3');
                break;
            case C8_Cashier:
                newOption.setCharAt(1, '5');
                break;
            case C9_Loyalty:
                newOption.setCharAt(1, '6');
                break;
            case C10_Installments:
                newOption.setCharAt(3, '3');
                break;
            default:
                break;
        }
        fieldsData.put(EftField.MSG_OPTIONS, newOption.toString());
    }


    private void clearContitionOption(ConditionOption condition) {
        String option = "0000";
        fieldsData.put(EftField.MSG_OPTIONS, option);
    }

    /**
     * Returns null for a field that was never set.
     */
    public String getField(EftField field){
        return fieldsData.get(field);
    }
}
