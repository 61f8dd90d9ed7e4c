/*
 * Keeps an integer parameter both as decimal text and as an int, plus a unit string.
 */
package Main.Classes;

/**
 * Integer parameter of a plug-in with its unit.
 */
public class PlugParamInteger extends PlugParamString {

	private int intValue;
	private String unit;

	public PlugParamInteger(String friendlyName, int value, String nameInFile, String plugin, String unit) {
		// The text form is String.valueOf(value), so for 42 getStringParam returns "42" and
		// getIntParam returns 42.
		super(friendlyName, String.valueOf(value), nameInFile, plugin);
		this.intValue = value;
		this.unit = unit;
	}

	@Override
	public PlugParamType getType() {
		return PlugParamType.INTEGER;
	}

	@Override
	public String getIntUnit() {
		return unit;
	}

	@Override
	public int getIntParam() {
		return intValue;
	}
}
