package Protocols.SPDH;

/**
 * Thrown when an SPDH message breaks its format.
 */
public class SPDHFormatException extends RuntimeException {

	static final long serialVersionUID = 1L;

	public SPDHFormatException(String msg) {
		super(msg);
	}
}
