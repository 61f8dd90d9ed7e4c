/*
 * Describes one message field: its name, content format, allowed length range, default text,
 * mandatory kind, and message-option byte count and values. Ecr2EftStructure builds lists of these
 * to describe the fields a message holds.
 */
package com.solsaza.ecr2eftweb.structures;

public class FieldStructure {

	String name;
	FieldFormatType fieldType;
	int minLength;
	int maxLength;
	String def;
	FieldType isMandatory;
	Integer msgOptNumByte;
	Integer[] msgOptValue;
	
	
	/**
	 * A single option value is wrapped in a one-element array, so msgOptValue is never null here;
	 * passing 0 gives {0}, and passing null gives an array holding null.
	 */
	public FieldStructure(String name, FieldFormatType fieldType, int minLength, int maxLength, String def,
			FieldType isMandatory, Integer msgOptNumByte, Integer msgOptValue) {
		super();
		this.name = name;
		this.fieldType = fieldType;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.def = def;
		this.isMandatory = isMandatory;
		this.msgOptNumByte = msgOptNumByte;
		this.msgOptValue = new Integer[] {msgOptValue};
	}
	
	/**
	 * The given array is kept as it is, without copying, and may be null.
	 */
	public FieldStructure(String name, FieldFormatType fieldType, int minLength, int maxLength, String def,
			FieldType isMandatory, Integer msgOptNumByte, Integer[] msgOptValue) {
		super();
		this.name = name;
		this.fieldType = fieldType;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.def = def;
		this.isMandatory = isMandatory;
		this.msgOptNumByte = msgOptNumByte;
		this.msgOptValue = msgOptValue;
	}
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public FieldFormatType getFieldType() {
		return fieldType;
	}
	public void setFieldType(FieldFormatType fieldType) {
		this.fieldType = fieldType;
	}
	public int getMinLength() {
		return minLength;
	}
	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}
	public int getMaxLength() {
		return maxLength;
	}
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	public String getDef() {
		return def;
	}
	public void setDef(String def) {
		this.def = def;
	}
	public FieldType getIsMandatory() {
		return isMandatory;
	}
	public void setIsMandatory(FieldType isMandatory) {
		this.isMandatory = isMandatory;
	}
	public Integer getMsgOptNumByte() {
		return msgOptNumByte;
	}
	public void setMsgOptNumByte(Integer msgOptNumByte) {
		this.msgOptNumByte = msgOptNumByte;
	}
	/**
	 * Returns the stored array itself, so changes made by a caller also change this descriptor.
	 */
	public Integer[] getMsgOptValue() {
		return msgOptValue;
	}
	public void setMsgOptValue(Integer[] msgOptValue) {
		this.msgOptValue = msgOptValue;
	}




}
