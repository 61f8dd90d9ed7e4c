/*
 * Serial-port transport built on the gnu.io serial API, using the same framing as the jSSC-based
 * module. connect opens and configures the named port, wraps its input and output streams and
 * registers a SerialDataListener for data-available events. The listener runs on the library's
 * event thread and reads the available bytes. With STX/ETX/LRC framing on, it rebuilds frames
 * across events, keeps those whose LRC matches and queues their payloads. read takes payloads off
 * the queue with a timeout, and send frames data and writes it through the output stream. The
 * listener and queue are created once in the constructor and reused by every connect.
 */
package com.solsaza.eft.connection.network;

import com.solsaza.eft.exceptions.EftConnectionException;
import com.solsaza.eft.exceptions.EftTimoutException;
import com.solsaza.toolkits.logs.Trace;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerialNetworkModule implements NetworkModule {
    private static final Logger log = LoggerFactory.getLogger(SerialNetworkModule.class);
    private CommPortIdentifier portIdentifier;
    private SerialPort serialPort;
    /**
     * Both streams are replaced on each connect. The listener reads from the input stream and send
     * writes to the output stream.
     */
    private DataInputStream serialInputStream;
    private DataOutputStream serialOutputStream;
    /**
     * A single instance, added to each port that connect opens.
     */
    private SerialDataListener serialDataListener;
    /**
     * Shared between the listener thread that fills it and the caller of read. It holds at most
     * 9999 payloads, and offer discards new ones while it is full.
     */
    private BlockingQueue<byte[]> queueData;
    private int baud;
    private int dataBits;
    private int stopBits;
    private int parity;
    /**
     * Passed to enableReceiveThreshold when connecting.
     */
    private int receiveThreshold;
    private String commportName;
    private boolean isStxEtxLrcEnabled = true;

    static {
        // Loads the native serial library when the class loads. If the library is missing, using
        // this class fails with UnsatisfiedLinkError.
        System.loadLibrary("rxtxSerial");
    }

    /**  To make new one commPort
     * @param baud - baud rate
     * @param dataBits	- data bits
     * @param stopBits	- index into the stop bits lookup (0, 1, 1.5, 2)
     * @param parity - parity
     * @param receiveThreshold - receive threshold
     */
    public SerialNetworkModule(int baud, int dataBits, int stopBits, int parity, int receiveThreshold) {
        this.baud = baud;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
        this.receiveThreshold = receiveThreshold;
        serialDataListener = new SerialDataListener();
        queueData = new ArrayBlockingQueue<byte[]>(9999);
    }

    @Override
    public void connect(String commPort, int port, int timeout) throws EftConnectionException {
        CommPort comPort = null;
        try {
            this.commportName = commPort;
            // Drops payloads queued during an earlier session.
            queueData.clear();
            portIdentifier = CommPortIdentifier.getPortIdentifier(commPort);
            // Opens the port under the owner name eftproto. The timeout is the number of
            // milliseconds to wait while another owner holds the port.
            comPort = portIdentifier.open("eftproto", timeout);
            serialPort = (SerialPort) comPort;
            // Maps the stopBits index to library constants: 1 gives STOPBITS_1, 2 gives
            // STOPBITS_1_5 and 3 gives STOPBITS_2. An index outside 0..3 throws
            // ArrayIndexOutOfBoundsException, which the RuntimeException branch below handles.
            byte[]stopBitsLookup = {
                    0,
                    SerialPort.STOPBITS_1,
                    SerialPort.STOPBITS_1_5,
                    SerialPort.STOPBITS_2,
            };
            serialPort.setSerialPortParams(getBaud(),getDataBits(), stopBitsLookup[(getStopBits())], getParity());
            serialInputStream = new DataInputStream(serialPort.getInputStream());
            serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
            serialOutputStream = new DataOutputStream(serialPort.getOutputStream());
            // Enables the data-available events that the listener relies on to fill the queue.
            serialPort.notifyOnDataAvailable(true);
            serialPort.addEventListener(serialDataListener);
            serialPort.enableReceiveThreshold(receiveThreshold);
        } catch (NoSuchPortException | PortInUseException | UnsupportedCommOperationException | IOException | TooManyListenersException e) {
            // Closes the partly opened port on failure so it is not left owned and a later connect
            // can open it.
            if (comPort != null)
                comPort.close();
            throw new EftConnectionException(e.getMessage(),e);
        } catch (RuntimeException e) {
            if (comPort != null)
                comPort.close();
            throw e;
        }
    }

    @Override
    public void close() {
        // Does nothing if connect never opened a port.
        if (serialPort != null)
            serialPort.close();
    }

    @Override
    public void send(byte[] data) throws EftConnectionException {
        try {
            if (isStxEtxLrcEnabled)
                data = addFrame(data);
            if(log.isTraceEnabled()){
                log.trace("Data send to " + commportName + "\n" + new Trace("Hex dump", data));
            }
            serialOutputStream.write(data);
            // Flushing pushes the whole frame out before send returns.
            serialOutputStream.flush();
        } catch (IOException e) {
            throw new EftConnectionException(e.getMessage(),e);
        }

    }

    /**
     * Example: payload 41 42 becomes 02 41 42 03 03, the last byte being 0x41 XOR 0x42 = 0x03,
     * computed over the payload only.
     */
    private byte[] addFrame(byte[] unframedData){
        int dataLength = unframedData.length;
        byte[] frameData = new byte[dataLength + 3];
        frameData[0] = 0x02; //STX
        System.arraycopy(unframedData, 0, frameData, 1, dataLength);
        frameData[dataLength + 1] = 0x03; //ETX
        frameData[dataLength + 2] = getXor(unframedData); //LRC
        return frameData;
    }

    private byte getXor(byte[] data) {
        // An empty array throws ArrayIndexOutOfBoundsException here, which is why checkLrc checks
        // for an empty payload itself.
        byte LRC = data[0];
        for(int i = 1; i < data.length; i++){
            LRC ^= data[i];
        }
        return LRC;
    }

    @Override
    public byte[] read(int timeout) throws EftConnectionException, EftTimoutException {
        byte[] response;
        try {
            // The timeout is in milliseconds. A null result means nothing arrived in time and
            // becomes EftTimoutException, while an interrupt becomes EftConnectionException.
            response = queueData.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new EftConnectionException(e.getMessage(),e);
        }
        if (response != null)
            return response;
        else
            throw new EftTimoutException("Timeout exception");
    }

    private boolean checkLrc(byte[] _data) {
        // Takes a frame of at least 3 bytes from recognize and compares the XOR of the bytes
        // between STX and ETX with the last byte. An empty payload expects 0.
        byte[] unframedData = new byte[_data.length - 3];
        System.arraycopy(_data, 1, unframedData, 0, _data.length-3);
        byte exceptedLrc = unframedData.length == 0 ? 0 : getXor(unframedData);
        byte realLrc = _data[_data.length - 1];
        return exceptedLrc == realLrc;
    }

    private byte[] unFrame(byte[] data) {
        // Frames cut by recognize always match this test, so the payload without STX, ETX and LRC
        // is returned.
        if (data[0] == 0x02 && data[data.length-2] == 0x03) {
            byte[] unframedData = new byte[data.length - 3];
            System.arraycopy(data, 1, unframedData, 0,data.length-3);
            return unframedData;
        } else
            return data;
    }

    private class SerialDataListener implements SerialPortEventListener {
        private byte[] pending = new byte[0];

        public void serialEvent(SerialPortEvent ev){
            try {
                switch (ev.getEventType()) {
                    case 1:	//DATA_AVAILABLE
                        byte[] data;
                        // The array is sized by what is available right now, and nothing is read
                        // when that is 0.
                        data = new byte[serialInputStream.available()];
                        if (serialInputStream.available() > 0) {
                            serialInputStream.read(data);
                            if(log.isTraceEnabled()){
                                log.trace("Data receive from " + commportName + "\n" + new Trace("Hex dump", data));
                            }
                            // Without framing, each chunk is queued as one payload, however the
                            // port split it.
                            if (!isStxEtxLrcEnabled) {
                                queueData.offer(data);
                            } else {
                                // Prepends the unfinished frame kept from earlier events so a
                                // frame split across events is joined again.
                                byte[] buffered = new byte[pending.length + data.length];
                                System.arraycopy(pending, 0, buffered, 0, pending.length);
                                System.arraycopy(data, 0, buffered, pending.length, data.length);
                                recognize(buffered).forEach(x -> {
                                    // Frames whose LRC does not match are dropped silently, so a
                                    // waiting read eventually times out.
                                    if (checkLrc(x))
                                        queueData.offer(unFrame(x));
                                });
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (IOException e) {
                // I/O errors are logged, not thrown, because they occur on the event thread.
                log.error("error",e);
            }
        }

        /**
         * Bytes of an unfinished frame are kept in pending and joined with the next event. A
         * second STX before ETX restarts the frame.
         */
        private List<byte[]> recognize(byte[] data){
            List<byte[]> recognizedData = new ArrayList<byte[]>();
            int stxPosition = -1;
            int etxPosition = -1;
            int lrcPosition = -1;
            // Example of a split frame: pending 02 31 plus new bytes 32 03 03 gives 02 31 32 03
            // 03, one complete frame. For 41 02 31 03, the 41 is skipped, ETX is the last byte,
            // and 02 31 03 is kept in pending until the LRC arrives.
            for (int i = 0; i < data.length; i++) {
                if (data[i] == 0x02) {
                    stxPosition = i;
                } else if (data[i] == 0x03) {
                    etxPosition = i;
                    // The byte after ETX is taken as the LRC without testing it, so an LRC of 0x02
                    // or 0x03 is not mistaken for a marker.
                    i++;
                    lrcPosition = i;
                    if (stxPosition != -1 && lrcPosition >= data.length) {
                        break;
                    }
                    if(stxPosition != -1 && etxPosition != -1){
                        byte[] temp = Arrays.copyOfRange(data, stxPosition, lrcPosition + 1);
                        recognizedData.add(temp);
                        lrcPosition = -1;
                        etxPosition = -1;
                        stxPosition = -1;
                    }
                }
            }
            // Keeps everything from an open STX onward for the next event. Otherwise pending is
            // emptied and stray bytes are lost.
            pending = stxPosition != -1 ? Arrays.copyOfRange(data, stxPosition, data.length) : new byte[0];
            return recognizedData;
        }
    }

    public int getBaud() {
        return baud;
    }

    public void setBaud(int baud) {
        this.baud = baud;
    }

    public int getDataBits() {
        return dataBits;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public int getStopBits() {
        return stopBits;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public int getParity() {
        return parity;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    public boolean isStxEtxLrcEnabled() {
        return isStxEtxLrcEnabled;
    }

    public void setStxEtxLrcEnabled(boolean isStxEtxLrcEnabled) {
        this.isStxEtxLrcEnabled = isStxEtxLrcEnabled;
    }

    public int getReceiveThreshold() {
        return receiveThreshold;
    }

    public void setReceiveThreshold(int receiveThreshold) {
        this.receiveThreshold = receiveThreshold;
    }
}
