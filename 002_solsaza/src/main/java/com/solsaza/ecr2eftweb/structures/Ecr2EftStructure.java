/*
 * Base message model that keeps field values by name in a map and a list of field descriptors that
 * starts with sessionId, msgType and msgCode. The list-taking constructor appends extra
 * descriptors after these three. Jackson skips describeStructure and the convenience accessors
 * marked JsonIgnore, so JSON carries the values only through the fields map.
 */
package com.solsaza.ecr2eftweb.structures;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(value={"describeStructure"})
public class Ecr2EftStructure implements iTrxnConsants {

	protected Map<String, String> fields;
	protected List<FieldStructure> describeStructure;

	public Map<String, String> getFields() {
		return fields;
	}
	
	// Returns null when no value is stored under that name.
	public String getField(String fieldName){
		return fields.get(fieldName);
	}

	public void setFields(Map<String, String> fields) {
		this.fields = fields;
	}
	
	public List<FieldStructure> getDescribeStructure(){
		return describeStructure;
	}

	@JsonIgnore
	public String getMsgType() {
		return fields.get("msgType");
	}

	@JsonIgnore
	public String getMsgCode() {
		return fields.get("msgCode");
	}

	@JsonIgnore
	public String getSessionId() {
		return fields.get("sessionId");
	}

	// Writes into the fields map, so the session id is serialized as part of fields.
	@JsonIgnore
	public void setSessionId(String sessionId) {
		fields.put("sessionId", sessionId);
	}
	
	
	public void setDescribeStructure(List<FieldStructure> describeStructure){
		this.describeStructure=describeStructure;
	}
	
	public Ecr2EftStructure(){
		fields = new HashMap<String, String>();
		describeStructure = new ArrayList<>();
		
		// sessionId is alphanumeric with 1 to 32 characters, msgType is exactly 3 digits, and
		// msgCode is exactly 2 digits.
		describeStructure.add(new FieldStructure("sessionId", FieldFormatType.an, 1,32,"",FieldType.MANDATORY, 0, 0));
		describeStructure.add(new FieldStructure("msgType", FieldFormatType.n, 3,3,"",FieldType.MANDATORY, 0, 0));
		describeStructure.add(new FieldStructure("msgCode", FieldFormatType.n, 2,2,"",FieldType.MANDATORY, 0, 0));
	}
	
	public Ecr2EftStructure(List<FieldStructure> listfs){
		fields = new HashMap<String, String>();		
		describeStructure = new ArrayList<>();
		
		describeStructure.add(new FieldStructure("sessionId", FieldFormatType.an, 1,32,"",FieldType.MANDATORY, 0, 0));
		describeStructure.add(new FieldStructure("msgType", FieldFormatType.n, 3,3,"",FieldType.MANDATORY, 0, 0));
		describeStructure.add(new FieldStructure("msgCode", FieldFormatType.n, 2,2,"",FieldType.MANDATORY, 0, 0));
		// Extra descriptors come after the three header fields, so header descriptors always lead
		// the list.
		describeStructure.addAll(listfs);
	}

	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		for(Map.Entry<String, String> e : fields.entrySet()){
			sb.append(e.getKey()).append(" - ").append(e.getValue()).append("\n");
		}
		return sb.toString();
	}
	

}
