/*
 * Field content formats a, n and an, each carrying its code string.
 */
package com.solsaza.ecr2eftweb.structures;

public enum FieldFormatType {

	a("a"), 
	n("n"), 
	an("an");

	String strType;

	private FieldFormatType(String strType) {
		this.strType = strType;
	}
	
	public String getStrType(){
		return strType;
	}
}
