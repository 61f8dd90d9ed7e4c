/*
 * Stand-in for the licence decrypter com.solsaza.licensing.decrypt.Decrypter.
 * Its algorithm and key are not in the tree, so this stand-in always refuses:
 * decrypt() throws and no licence file can ever be read.
 */
package com.solsaza.licensing.decrypt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Decrypter {

	/**
	 * @throws IOException always: licence decryption is not available
	 */
	public void decrypt(final InputStream in, final OutputStream out) throws IOException {
		throw new IOException("licence decryption not available");
	}
}
