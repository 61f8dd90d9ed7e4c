package Main.Hardware.iSerialManager;

/**
 * Receiver of the data read from a serial port.
 */
public interface iSerialManager {
	public void DecodeMessage(byte[] data);
}
