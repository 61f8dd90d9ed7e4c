/*
 * Holds a field's column name, length, display name, show type and primary-key flag for the
 * iFieldDescr interface, with setters for name, length and display name. It is abstract, so each
 * concrete field type is a subclass.
 */
package Main.Classes.Util;

import Main.Interfaces.iFieldDescr;

public abstract class BaseFieldDescr implements iFieldDescr {
	private String name;
	int length;
	private String userFriendlyName;
	int dataType;
	int showType = 1;

	protected boolean isPrimaryKey = false;
	/**
	 * Starts false and no method in this class sets it; being protected, it can be changed by a
	 * subclass.
	 */
	protected boolean autoIncrement = false;

	public BaseFieldDescr(String colName, int colLength, String userFriendlyName, int showType, boolean isPrimaryKey) {
		name = colName;
		length = colLength;
		this.userFriendlyName = userFriendlyName;
		this.showType = showType;
		// The constructor fixes dataType at 1; no method in this class changes it afterwards.
		this.dataType = 1;
		this.isPrimaryKey = isPrimaryKey;
	}

	@Override
	public boolean isPrimaryKey() {
		return isPrimaryKey;
	}

	@Override
	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getLength() {
		return length;
	}

	@Override
	public String getUserFriendlyName() {
		return userFriendlyName;
	}

	@Override
	public int getShowType() {
		return showType;
	}

	@Override
	public void setLength(int newOne) {
		length = newOne;
	}

	@Override
	public void setName(String newOne) {
		name = newOne;
	}

	@Override
	public void setUserFriendlyName(String newOne) {
		userFriendlyName = newOne;
	}
}
