/*
 * Read access to a parsed response's values, looked up by EftField.
 */
package com.solsaza.eft.protocol;

import java.util.Map;

public interface EftResponse {

	String get(EftField field);
	
	Map<EftField, String> getFields();
}
