/*
 * Reads and writes values addressed by a section and a key, with typed getters that fall back to
 * the given default and with list and byte array forms. Save can fail with a
 * ConfigurationException, and reload reads the values again. The XML methods turn the whole
 * configuration into bytes or apply received bytes, and the apply methods return a boolean.
 */
package Main.Interfaces;

import org.apache.commons.configuration.ConfigurationException;

/**
 * Access to the "section.key" parameters of the ini file.
 */
public interface iParam {

	public String getKeyValue(String section, String key, String defaultValue);

	public int getKeyIntValue(String section, String key, int defaultValue);

	public boolean getKeyBoolValue(String section, String key, boolean defaultValue);

	/** Every key starting with the section, as {key, value} pairs. */
	public String[][] getKeysAndValues(String section);

	public void setKeyValue(String section, String key, String value);

	public void setKeyIntValue(String section, String key, int value);

	public void setKeyBoolValue(String section, String key, boolean value);

	/**
	 * Tells a missing key apart from one whose stored value equals the default.
	 */
	public boolean isKeyExist(String section, String key);

	public void Save() throws ConfigurationException;

	public void reload();

	public byte[] retriveConfigFileinXML();

	public boolean applyReceivedXMLFile(byte[] file);

	public byte[] retriveConfigFileinXMLEx();

	public boolean applyReceivedXMLFileEx(byte[] file);

	public void setKeyListValue(String section, String key, String[] value);

	public String[] getKeyListValue(String section, String key, String[] defaultValue);

	public void clearKeyValue(String section, String key);

	public byte[] getKeyByteArrayValue(String section, String key, byte[] defaultValue);

	public void setKeyByteArrayValue(String section, String key, byte[] value);
}
