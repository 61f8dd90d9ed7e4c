package Main.Interfaces;

import java.util.Date;

/**
 * Licence store as seen by the remote console.
 */
public interface iLicenseUser {

	/** 0 = applied; other values are the error codes the remote console reports. */
	public int applyReceivedXMLConfigLicense(byte[] file, boolean isWhole);

	public byte[] retriveConfigLicenseinXML();

	public int getTimeToEndLicense(String uuid, Date now);
}
