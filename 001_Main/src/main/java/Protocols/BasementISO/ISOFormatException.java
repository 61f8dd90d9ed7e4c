package Protocols.BasementISO;

/**
 * Thrown when track or ISO message data break their format; standardNumber names the standard.
 */
public class ISOFormatException extends RuntimeException {

	static final long serialVersionUID = 1L;

	public ISOFormatException(String msg) {
		super(msg);
	}

	public ISOFormatException(String msg, int standardNumber) {
		super(msg);
	}
}
