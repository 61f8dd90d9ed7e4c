/*
 * Builds a print request whose one printData value is derived from a language code and text. It is
 * rebuilt whenever either of them changes.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class PrintDataRequest extends Ecr2EftStructure {

    String language;
    String data;

    public PrintDataRequest(String language, String data, String uniqueIntegratorId) {
        describeStructure.addAll(DescribeStructure.PRINT_DATA_REQUEST.getDescribe());
        fields.put("msgType", "600");
        fields.put("msgCode", "00");
        fields.put("uniqueIntegratorId", uniqueIntegratorId);
        // A missing, empty or over-two-character code falls back to EN, so "ENG" becomes "EN"
        // while a one-character code is kept.
        if (language == null || language.isEmpty() || language.length() > 2) {
            language = "EN";
        }
        // language must be assigned before setData runs, because updateData reads it.
        this.language = language;
        setData(data);
    }

    public void setData(String data) {
        if (data == null || data.isEmpty()) {
            data = "";
        }
        this.data = data;
        updateData();
    }

    private void updateData() {
        // The length counts only the text and is zero-padded to three digits, followed by the
        // language and then the text. For example, "HELLO" with EN gives "005ENHELLO" and empty
        // text gives "000EN".
        String lengthData = String.format("%03d", data.length());
        fields.put("printData", lengthData + this.language + this.data);
    }

    public String getMsgOptions() {
        return fields.get("msgOptions");
    }

    public String getPrintData() {
        return fields.get("printData");
    }

    public String getLanguage() {
        return language;
    }

    /**
     * The constructor's EN fallback does not apply here.
     */
    public void setLanguage(String language) {
        this.language = language;
        updateData();
    }

    public String getData() {
        return data;
    }
}
