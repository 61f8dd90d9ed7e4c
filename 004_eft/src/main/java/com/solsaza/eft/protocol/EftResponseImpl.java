/*
 * HashMap-backed EftResponse filled through set, where setting a field twice keeps the last value.
 * get returns null for unset fields, and getFields hands out the live map, so edits made through
 * it also change what get returns.
 */
package com.solsaza.eft.protocol;

import java.util.HashMap;
import java.util.Map;

public class EftResponseImpl implements EftResponse{
	private Map<EftField, String> fieldsData;
	
	public EftResponseImpl() {
		fieldsData = new HashMap<>();
	}

	@Override
	public String get(EftField field) {
			return fieldsData.get(field);
	}
	
	@Override
	public Map<EftField, String> getFields(){
		return fieldsData;
	}
	
	public void set(EftField field, String value) {
		fieldsData.put(field, value);
	}
}
