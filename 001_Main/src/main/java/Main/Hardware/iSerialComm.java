package Main.Hardware;

/**
 * Serial port plug-in (see SerialComm).
 */
public interface iSerialComm {
	/**
	 * Opens port COM&lt;comPort&gt; with the settings of the parameters.
	 */
	public void InitPort(int comPort) throws Exception;

	public void _initPort(String comPort, int baud, int dataBits, int stopBits, int parity) throws Exception;

	public void close();
}
