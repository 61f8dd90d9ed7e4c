/*
 * Serial-port plugin that reads its port settings from the "serial" configuration section and
 * opens the port by name through a SerialPortConnector. The connector's received data goes to the
 * first iSerialManager plugin through DecodeMessage. The write, read and stream methods delegate
 * to the connector. When exitonfail is true (the default), any initialization failure ends the
 * process through systemExit; otherwise the failure is logged.
 */
package Main.Hardware;

import Main.Classes.BasePlugin;
import Main.Classes.Util.systemExit;
import Main.Hardware.iSerialManager.iSerialManager;
import Main.Interfaces.iPluginHolder;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class SerialComm extends BasePlugin implements iSerialComm {
	private final static Logger Log4 = Logger.getLogger(SerialComm.class);
	private static final String EXITONFAIL = "exitonfail";
	public static final String SECTION = "serial";
	public static final String KEY_VALUE_DATA_BITS = "DataBits";
	public static final String KEY_VALUE_SPEED = "Speed";
	public static final String KEY_VALUE_STOP_BITS = "StopBits";
	public static final String KEY_VALUE_COM_PORT = "COMPort";
	public static final String KEY_VALUE_PARITY = "Parity";
	
	protected iSerialManager m_SerialManager = null;
	private boolean status;

	protected SerialPortConnector connector;
	private boolean exitOnFail;

	public boolean isOpen(){
		return status;
	}
	
	/**
	 * Initializes the serial port from the plugin configuration
	 * @param ph
	 * @throws Exception
	 */
	public void Start(iPluginHolder ph) throws Exception
	{
		super.Start(ph);
		
		// Each incoming data block is handed to m_SerialManager. That field is assigned just
		// below, before InitPort opens the port and enables events.
		connector = new SerialPortConnector() {
			protected void decodeMessage(String port, byte[] data){
				SerialComm.Log4.debug("Received data from " + port);
				m_SerialManager.DecodeMessage(data);
			}
		};
		
		m_SerialManager = (iSerialManager) pluginHolder.GetFirstObjByInterface("iSerialManager", getShortName());

		// Read before the port is opened, because both Start and InitPort consult it when a
		// failure occurs.
		exitOnFail = getParam().getKeyBoolValue(SECTION, EXITONFAIL, true);

		String port = getParam().getKeyValue(SECTION, KEY_VALUE_COM_PORT, null);
		try
		{
			// the port is given by name, not by COM port number
			if (port != null && port.length() > 0 )
			{
				InitPort(port);
			}
			else
			{
				Log4.error("Port name (mandatory parameter) is not provided. Port not opened.");
			}
		}
		catch (UnsatisfiedLinkError e) {
			// Raised when the native serial library cannot be loaded; it is handled like any other
			// failure to open the port.
			String msg = "Error during servial port initialization. Probably RXTX library isn't installed";
			status = false;
			if (exitOnFail)
				systemExit.exit(msg, e);
			else
				Log4.error(msg, e);
		}
		catch (Exception e) {
			status = false;
			String msg = "General problem while initializing serial port";
			if (exitOnFail)
				systemExit.exit(msg, e);
			else
				Log4.error(msg, e);
		}
	}


	@Override
	public int getPriority() {
		return 8;
	}


	/**
	 * Builds the port name "COM<n>" from the number, for example 3 becomes COM3.
	 */
	@Override
	public void InitPort(int comPort) throws Exception{
		InitPort(comPort, null, true);
	}

	public void InitPort(String comPort) throws Exception{
		InitPort(0, comPort, false);
	}

	/**
	 * which chooses between the numeric and the named port. Speed, DataBits, StopBits and Parity
	 * have no defaults, so a missing value makes parseInt throw, and the port counts as failed
	 * with status false.
	 */
	private void InitPort(int comPort, String sComPort, boolean which) throws Exception{
		try{
			int iSpeed = Integer.parseInt(getParam().getKeyValue(SECTION, KEY_VALUE_SPEED, null));
			int iDataBits = Integer.parseInt(getParam().getKeyValue(SECTION, KEY_VALUE_DATA_BITS, null));
			int iStopBits = Integer.parseInt(getParam().getKeyValue(SECTION, KEY_VALUE_STOP_BITS, null));
			int iParity = Integer.parseInt(getParam().getKeyValue(SECTION, KEY_VALUE_PARITY, null));

			if (which) {
				_initPort(comPort, iSpeed, iDataBits, iStopBits, iParity);
			} else {
				_initPort(sComPort, iSpeed, iDataBits, iStopBits, iParity);
			}
			status = true;
		}catch (Exception e) {
			String msg = "Could not open port";
			status = false;

			// When exitonfail is false the error is logged and rethrown to the caller; otherwise
			// systemExit.exit is called.
			if (!exitOnFail) {
				Log4.error(msg, e);
				throw e;
			}

			systemExit.exit(msg, e);
		}
	}

	public void _initPort(int comPort, int baud, int dataBits, int stopBits, int parity) throws Exception {
		String port = "COM" + comPort;
		_initPort (port, baud, dataBits, stopBits, parity);
	}

	@Override
	public void Stop() {
		status = false;
		close();
	}

	/**
	 * Closes the port and drops the connector; only Start creates a new one, so later I/O calls
	 * need Start to run again.
	 */
	@Override
	public void close() {
		if(connector != null) connector.close();
		connector = null;
	}

	public boolean writeBytes(byte[] data)
	{
		return connector.writeBytes(data);
	}

	public boolean writeByte(byte byteVal) {
		return connector.writeByte(byteVal);
	}

	public int readByte()
	{
		return connector.readByte();
	}
	
	/**
	 * Returns the connector's raw data streams, which stay null until the port has been opened as
	 * a serial port.
	 */
	public OutputStream getOutputStream() {
		return connector.m_DOS;
	}

	public InputStream getInputStream() {
		return connector.m_DIS;
	}

	public boolean isValid() {
		return getOutputStream() != null && getInputStream() != null;
	}

	public int available()
	{
		return connector.available();
	}


	@Override
	public String getShortName() {
		return "SerialComm";
	}

	@Override
	public void _initPort(String comPort, int baud, int dataBits,
			int stopBits, int parity) throws Exception {
		connector._initPort(comPort, baud, dataBits, stopBits, parity);

	}
}
