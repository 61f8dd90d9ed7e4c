package Main.Interfaces;

/**
 * Translated messages of the selected language.
 */
public interface iMessages {

	public String getUTFString(String key);
}
