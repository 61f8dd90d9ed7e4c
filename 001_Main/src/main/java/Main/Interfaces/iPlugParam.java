package Main.Interfaces;

import Main.Classes.IllegalTypeException;

/**
 * One parameter of a plug-in as it is shown to a user and kept in the ini file.
 */
public interface iPlugParam {

	public enum PlugParamType {
		INTEGER, BOOL, TEXT, FILEPATH
	}

	public boolean nameIs(String name);

	/** User friendly name */
	public String getName();

	/** "section.key" in the ini file */
	public String getNameInFile();

	public String getPlugin();

	public PlugParamType getType();

	public String getIntUnit();

	public int getIntParam() throws IllegalTypeException;

	public boolean getBooleanParam() throws IllegalTypeException;

	public String getStringParam() throws IllegalTypeException;
}
