package Main.Interfaces;

/**
 * A plug-in that loads only under a current licence of its UUID.
 */
public interface iLicense {

	public String getUUID();
}
