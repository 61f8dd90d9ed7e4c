/*
 * Keeps a path as plain text like PlugParamString, changing only the reported type to FILEPATH.
 */
package Main.Classes;

/**
 * File path parameter of a plug-in.
 */
public class PlugParamFilePath extends PlugParamString {

	public PlugParamFilePath(String friendlyName, String value, String nameInFile, String plugin) {
		super(friendlyName, value, nameInFile, plugin);
	}

	@Override
	public PlugParamType getType() {
		return PlugParamType.FILEPATH;
	}
}
