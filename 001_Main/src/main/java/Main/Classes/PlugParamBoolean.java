/*
 * Boolean plug-in parameter kept as text and reported as BOOL.
 */
package Main.Classes;

/**
 * Boolean parameter of a plug-in ("true" / "false").
 */
public class PlugParamBoolean extends PlugParamString {

	public PlugParamBoolean(String friendlyName, String value, String nameInFile, String plugin) {
		super(friendlyName, value, nameInFile, plugin);
	}

	@Override
	public PlugParamType getType() {
		return PlugParamType.BOOL;
	}

	@Override
	public boolean getBooleanParam() {
		// parseBoolean yields true only for "true" in any letter case; any other text, null
		// included, gives false rather than an error.
		return Boolean.parseBoolean(value);
	}
}
