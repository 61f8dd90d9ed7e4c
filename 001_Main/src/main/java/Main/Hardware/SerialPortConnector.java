/*
 * Wraps one RXTX serial port. _initPort opens the port by name, applies the line settings, turns
 * off flow control, creates data streams and registers a listener for data-available events. The
 * listener reads each available block and passes it, with the port name, to the subclass's
 * decodeMessage. Writes and reads go through the DataOutputStream and DataInputStream created on
 * open. The static ALL_RECEIVED flag, shared by every instance, lets incoming events be ignored
 * until the next write.
 */
package Main.Hardware;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TooManyListenersException;

import org.apache.log4j.Logger;

import src.com.sonoma.jplatform.log.Trace;

public abstract class SerialPortConnector {
	private final static Logger Log4 = Logger.getLogger(SerialPortConnector.class);
	
	public static final int NOPARITY		= 0;
	public static final int ODDPARITY		= 1;
	public static final int EVENPARITY		= 2;
	public static final int MARKPARITY		= 3;
	public static final int SPACEPARITY		= 4;

	public static final int ONESTOPBIT	= 0;
	public static final int ONE5STOPBITS	= 1;
	public static final int TWOSTOPBITS	= 2;

	protected DataInputStream 	m_DIS = null;
	protected DataOutputStream 	m_DOS = null;
	
	SerialPort m_SerialPort = null;

	/**
	 * Each write resets it to false. While it is true, the listener drops DATA_AVAILABLE events
	 * without reading them.
	 */
	static boolean ALL_RECEIVED = false;
	
	private boolean status;

	/**
	 * Lists every port RXTX reports, keeping only serial ports, keyed by port name.
	 */
	public static HashMap<String, CommPortIdentifier> getComPorts(){
        Enumeration<?> pList = CommPortIdentifier.getPortIdentifiers();
        HashMap<String, CommPortIdentifier> commMap = new HashMap<String, CommPortIdentifier>();
        while ( pList.hasMoreElements() ) {
            CommPortIdentifier cpi = (CommPortIdentifier) pList.nextElement();
            String name = cpi.getName();
            if ( cpi.getPortType() == CommPortIdentifier.PORT_SERIAL ) {
            	Log4.info("Found com port: " + name);
                commMap.put(name, cpi);
            }
        }
        return commMap;
	}
	
	public boolean isOpen() {
		return this.status;
	}
	
	CommPortIdentifier cpi = null;
	CommPort cp = null;
	private String port;
	
	/**
	 * Stores the port name for the listener, opens the port and configures it; on any failure the
	 * exception is logged and passed to the caller.
	 */
	public void _initPort(String port, int baud, int dataBits, int stopBits, int parity) throws Exception {
		this.port = port;
		CommPort opened = null;
	
		try
		{
			cpi = CommPortIdentifier.getPortIdentifier(port);
			// Opens the port with owner name "PinPad", waiting up to 1000 ms if another owner
			// holds it.
			cp = cpi.open("PinPad", 1000);
			opened = cp;
			if (cp instanceof SerialPort ) {
				m_SerialPort = (SerialPort) cp;
				// We set serial port parameters and define our parameters
				byte[] stopBitsLookup = { 0,
						SerialPort.STOPBITS_1,
						SerialPort.STOPBITS_1_5,
						SerialPort.STOPBITS_2 };
				// stopBits is used as an index into the lookup, so 1, 2 and 3 select STOPBITS_1,
				// STOPBITS_1_5 and STOPBITS_2; parity goes to RXTX unchanged.
				m_SerialPort.setSerialPortParams(baud,
						dataBits,
						stopBitsLookup[stopBits],
						parity);

				if (m_SerialPort.isReceiveThresholdEnabled()) {
					Log4.info("Threshold supported");
				}

				// we want no flow control
				m_SerialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
				// get handles to the input and output streams of the port
				m_DIS = new DataInputStream(m_SerialPort.getInputStream());
				m_DOS = new DataOutputStream(m_SerialPort.getOutputStream());
				// notify when new data arrives
				m_SerialPort.notifyOnDataAvailable(true);
			}
			// add ourself as a listener
			m_SerialPort.addEventListener( getEventListener() );

			Log4.info("Serial Port initialized with settings: " +
					port + 
					" Bits speed: " + baud + 
					" Data Bits: " + dataBits +
					" Stop Bits: " + stopBits +
					" Parity: " + parity + "\n"
					);

			status = true;
			// Clearing opened marks success, so the finally block leaves the port open.
			opened = null;
		}
		catch (TooManyListenersException ev)
		{
			Log4.error("Too many listeners", ev);
			throw new Exception(ev);
		}
		catch (java.io.IOException e)
		{
			Log4.error("Serial Port Error: Could't open data stream", e);
			throw new Exception(e);
		} catch (UnsupportedCommOperationException e) {
			Log4.error("Serial Port Error. Unsupported comm operation exception", e);
			throw e;
		} catch (PortInUseException e) {
			Log4.error(String.format("Opening Serial Port Error: Port %s is in use. ", port), e);
			throw e;
		} catch (NoSuchPortException e) {
			Log4.error(String.format("Open Serial Port Error. No such port: %s. Check parameters. ", port), e);
			throw e;
		} finally {
			// Reached with opened set only when a step after opening failed; the port is closed,
			// and m_SerialPort is cleared if it refers to that port.
			if (opened != null) {
				opened.close();
				if (m_SerialPort == opened) m_SerialPort = null;
			}
		}
	}


	protected SerialDataListener getEventListener(){
		return new SerialDataListener();
	}

	public void Stop() {
		status = false;
		close();
	}

	public void close() {
		if(m_SerialPort != null) m_SerialPort.close();
		m_SerialPort = null;
	}

	/**
	 * Sends data over the current data output stream
	 */
	public boolean writeBytes(byte[] data)
	{
		try {
			if(Log4.isDebugEnabled())
				Log4.debug(new Trace("Serial:Comm", data ));
			m_DOS.write(data);
			// A write expects a new reply, so incoming events are processed again.
			ALL_RECEIVED = false;
			return true;
		} catch (IOException e)
		{
			Log4.error("Unable to write Serial port", e);
			return false;
		}
	}

	public boolean writeByte(byte byteVal) {
		try
		{
			m_DOS.writeByte(byteVal);
			ALL_RECEIVED = false;
			return true;
		}catch (IOException e) {
			Log4.error("Serial Port IO ERROR WRITING BYTE", e);
			return false;
		}
	}

	/**
	 * Returns 0 when the read fails, the same value as a received zero byte.
	 */
	public int readByte()
	{
		try
		{
			return m_DIS.readByte();
		}catch (Exception e) {
			Log4.error("Serial Port IO error reading byte", e);
		}

		return 0;
	}

	public OutputStream getOutputStream() {
		return m_DOS;
	}

	public InputStream getInputStream() {
		return m_DIS;
	}

	public boolean isValid() {
		return m_DOS != null && m_DIS != null;
	}

	/**
	 * Returns -1 when the stream reports an IOException.
	 */
	public int available()
	{
		try {
			return m_DIS.available();
		} catch (IOException e) {
			Log4.error("Serial Port Error: Got IOException in avaialable", e);
		}
		return -1;
	}

	/**
	 * Called on the RXTX event thread with each block read by the listener.
	 */
	protected abstract void decodeMessage(String port, byte[] data);

	/**
	 * Handles only DATA_AVAILABLE events and ignores every other event type.
	 */
	private class SerialDataListener implements SerialPortEventListener {
		public void serialEvent(SerialPortEvent ev )
		{
			try
			{
				switch ( ev.getEventType() ) {
				case SerialPortEvent.DATA_AVAILABLE:
					// The buffer is sized by the bytes available when the event arrives, and is
					// read with a single read call.
					byte[] data = new byte[m_DIS.available()];

					if(ALL_RECEIVED) return;
					// 	read whole stream
					if (m_DIS.available() > 0)
						m_DIS.read(data);
					if(Log4.isDebugEnabled())
						Log4.debug(new Trace("Incoming data via COM port", data ));
					decodeMessage(port, data);
					break;

				default:

					// we don't handle the other events
					break;
				}
			}
			catch (IOException e)
			{
				Log4.error("Serial Port IO ERROR reading multiple bytes", e);
			}
		}
	}
	
	
}
