/*
 * Renders an EftResponse or an EftStructure as log text. It writes one "NAME: value" line per
 * field, in EftField declaration order.
 */
package com.solsaza.eft.protocol.logging;

import com.solsaza.eft.protocol.EftField;
import com.solsaza.eft.protocol.EftResponse;
import com.solsaza.eft.protocol.structures.EftStructure;

public class EftStructureTrace {

	public static String toString(EftResponse struct) {
		StringBuilder sb = new StringBuilder();
		
		for (EftField field : EftField.values()) {
			// Null and empty values are both skipped, so a response with no set fields yields an
			// empty string.
			if (struct.get(field) == null || struct.get(field).isEmpty())
				continue;
			
			sb.append(field.toString()).append(": ").append(struct.get(field)).append("\n");
		}
		
		return sb.toString();
	}
	
	public static String toString(EftStructure struct) {
		StringBuilder sb = new StringBuilder();
		
		for (EftField field : EftField.values()) {
			if (struct.getField(field) == null || struct.getField(field).isEmpty())
				continue;
			
			sb.append(field.toString()).append(": ").append(struct.getField(field)).append("\n");
		}
		
		return sb.toString();
	}
}
