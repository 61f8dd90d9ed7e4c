/*
 * Three field kinds, MANDATORY, NOTMANDATORY and MSGOPT, used by FieldStructure.
 */
package com.solsaza.ecr2eftweb.structures;

public enum FieldType {

	MANDATORY, 
	NOTMANDATORY, 
	MSGOPT;

	private FieldType() {
	}
	
}
