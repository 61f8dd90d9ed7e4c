package Main.Classes.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest helpers.
 */
public class SecurityUtils {

	/**
	 * SHA-1 digest of the data followed by the key.
	 */
	public static byte[] getKeyedDigest(byte[] data, byte[] key) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(data);
		md.update(key);
		return md.digest();
	}
}
