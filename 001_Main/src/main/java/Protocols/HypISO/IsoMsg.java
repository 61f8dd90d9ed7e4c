package Protocols.HypISO;

import Protocols.BasementISO.ExtendedIsoOperations;

/**
 * The Hypercom binary ISO 8583 message.
 */
public class IsoMsg extends ExtendedIsoOperations {

	public IsoMsg(byte[] msg) throws HypercomIsoFormatException {
		super(msg);
	}

	/**
	 * @return field 52 as hex text, or null when the field is absent.
	 */
	public String getHexPinData() {
		byte[] pin = getDataField(FIELD_PIN_DATA);
		if (pin == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (byte b : pin)
			sb.append(String.format("%02X", b));
		return sb.toString();
	}
}
