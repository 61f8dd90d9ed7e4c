/*
 * Builds the field map of a sale response from a positional list of strings, with msgType fixed at
 * "210" and the remaining names taken from the DescribeStructure layout.
 */
package com.solsaza.ecr2eftweb.structures.response;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;
import com.solsaza.ecr2eftweb.structures.FieldStructure;

import java.util.List;

public class SaleResponse extends Ecr2EftStructure {

    /**
     * Values are taken by position: index 0 is sessionId, 1 is msgCode and 2 onwards follow
     * DescribeStructure.SALE_RESPONSE.
     */
    public SaleResponse(List<String> fields) {
        List<FieldStructure> describe = DescribeStructure.SALE_RESPONSE.getDescribe();
        describeStructure.addAll(describe);
        this.fields.put("sessionId", fields.get(0));
        this.fields.put("msgType", "210");
        this.fields.put("msgCode", fields.get(1));
        // The list must hold at least describe.size() + 2 values, or get throws
        // IndexOutOfBoundsException; extra values are ignored. For example, a layout of three
        // names reads indexes 2, 3 and 4.
        for (int i = 0; i < describe.size(); i++) {
            this.fields.put(describe.get(i).getName(), fields.get(2 + i));
        }
    }
}
