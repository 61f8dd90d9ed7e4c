package Protocols.HypISO;

/**
 * Thrown when a Hypercom ISO message breaks its format; fieldNumber names the field (0 = header).
 */
public class HypercomIsoFormatException extends RuntimeException {

	static final long serialVersionUID = 1L;

	public HypercomIsoFormatException(String msg, int fieldNumber) {
		super(msg);
	}
}
