/*
 * Holds one named plug-in parameter as text and is the base of the typed forms. Subclasses
 * override getType and the getter for their own type. The getIntParam and getBooleanParam defined
 * here throw IllegalTypeException.
 */
package Main.Classes;

import Main.Interfaces.iPlugParam;

/**
 * Text parameter of a plug-in.
 */
public class PlugParamString implements iPlugParam {

	private String name;
	/**
	 * Protected so subclasses can read the raw text.
	 */
	protected String value;
	private String nameInFile;
	private String plugin;

	public PlugParamString(String friendlyName, String value, String nameInFile, String plugin) {
		this.name = friendlyName;
		this.value = value;
		this.nameInFile = nameInFile;
		this.plugin = plugin;
	}

	/**
	 * Matches on the name used in the file, not the friendly name; equals is case-sensitive, and a
	 * null nameInFile throws NullPointerException.
	 */
	public boolean nameIs(String name) {
		return nameInFile.equals(name);
	}

	public String getName() {
		return name;
	}

	public String getNameInFile() {
		return nameInFile;
	}

	public String getPlugin() {
		return plugin;
	}

	public PlugParamType getType() {
		return PlugParamType.TEXT;
	}

	public String getIntUnit() {
		return null;
	}

	public int getIntParam() throws IllegalTypeException {
		throw new IllegalTypeException("Parameter " + nameInFile + " is not " + PlugParamType.INTEGER);
	}

	public boolean getBooleanParam() throws IllegalTypeException {
		throw new IllegalTypeException("Parameter " + nameInFile + " is not " + PlugParamType.BOOL);
	}

	public String getStringParam() throws IllegalTypeException {
		return value;
	}
}
