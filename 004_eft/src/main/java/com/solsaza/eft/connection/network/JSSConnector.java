/*
 * Serial-port transport built on the jSSC library. connect opens the named port with the baud,
 * data bits, stop bits and parity given to the constructor, then attaches a SerialPortReader. That
 * reader runs on the library's event thread. With STX/ETX/LRC framing on, it rebuilds frames
 * across events, drops those whose LRC does not match, strips the framing and queues the payload.
 * read takes payloads off that shared queue with a timeout, and send writes the request wrapped in
 * the same framing. With framing off, each raw chunk read from the port is queued as is and
 * outgoing data is written unchanged.
 */
package com.solsaza.eft.connection.network;

import com.solsaza.eft.exceptions.EftConnectionException;
import com.solsaza.eft.exceptions.EftTimoutException;
import com.solsaza.toolkits.logs.Trace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSSConnector implements NetworkModule {
    private static final Logger log = LoggerFactory.getLogger(JSSConnector.class);
    private SerialPort serialPort;
    private int baud;
    private int dataBits;
    private int stopBits;
    private int parity;
    private String commportName;
    /**
     * When true, outgoing data is framed as STX, payload, ETX, LRC, and incoming bytes are
     * accepted only as such frames. The flag is read on each send and each event.
     */
    private boolean isStxEtxLrcEnabled = true;
    /**
     * Handoff between the event thread that fills it and the caller of read. It holds at most 9999
     * payloads, and offer discards new ones while it is full.
     */
    private ArrayBlockingQueue<byte[]> queueData;

    /**  To make new one commPort
     * @param baud - baud rate
     * @param dataBits	- data bits
     * @param stopBits	- stop bits
     * @param parity - parity
     */
    public JSSConnector(int baud, int dataBits,int stopBits, int parity) {
        this.baud = baud;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
        queueData = new ArrayBlockingQueue<byte[]>(9999);
    }

    @Override
    public void connect(String commPort, int port, int timeout) throws EftConnectionException {
        try {
            commportName = commPort;
            // Discards payloads left over from an earlier session so read cannot return a stale
            // reply.
            queueData.clear();
            serialPort = new SerialPort(commPort);
            serialPort.openPort(); //Open serial port
            serialPort.setParams(baud, dataBits, stopBits, parity);
            // A new reader per connection starts with an empty pending buffer.
            serialPort.addEventListener(new SerialPortReader(serialPort));
        } catch (Exception e) {
            // Any failure while opening or configuring the port is wrapped as
            // EftConnectionException.
            throw new EftConnectionException(e.getMessage(),e);
        }
    }

    @Override
    public void close() {
        try {
            // Closing a port that is already closed does nothing.
            if (!serialPort.isOpened())
                return;
            serialPort.closePort();
        } catch (SerialPortException e) {
            throw new EftConnectionException(e.getMessage(),e);
        }
    }

    @Override
    public void send(byte[] data) throws EftConnectionException, EftTimoutException {
        try {
            if (isStxEtxLrcEnabled)
                data = addFrame(data);
            log.trace("Data send to " + commportName + "\n" + new Trace("Hex dump", data));
            serialPort.writeBytes(data);//Write data to port
        } catch (SerialPortException e) {
            throw new EftConnectionException(e.getMessage(), e);
        }
    }

    @Override
    public byte[] read(int timeout) throws EftConnectionException, EftTimoutException {
        byte[] response;
        try {
            // The timeout is in milliseconds. With 0, poll returns at once with whatever is
            // queued.
            response = queueData.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new EftConnectionException(e.getMessage(),e);
        }
        // A null from poll means nothing arrived in time.
        if (response != null)
            return response;
        else
            throw new EftTimoutException("Timeout exception");
    }

    /**
     * Example: payload 31 32 becomes 02 31 32 03 03, the last byte being 0x31 XOR 0x32 = 0x03. The
     * LRC covers the payload only, not STX or ETX.
     */
    private byte[] addFrame(byte[] unframedData){
        int dataLength = unframedData.length;
        byte[] frameData = new byte[dataLength+3];
        frameData[0] = 0x02; //STX
        System.arraycopy(unframedData, 0, frameData, 1, dataLength);
        frameData[dataLength + 1] = 0x03; //ETX
        frameData[dataLength + 2] = getXor(unframedData); //LRC
        return frameData;
    }

    private byte getXor(byte[] data) {
        // Starts from the first byte, so an empty array throws ArrayIndexOutOfBoundsException.
        // checkLrc therefore handles an empty payload itself.
        byte LRC = data[0];
        for(int i = 1; i < data.length; i++){
            LRC ^= data[i];
        }
        return LRC;
    }

    private boolean checkLrc(byte[] _data) {
        // Expects a frame of at least 3 bytes, as cut by recognize. The bytes between STX and ETX
        // are XORed and compared with the last byte, and an empty payload expects 0. For 02 31 32
        // 03 03 the payload XOR is 0x03, equal to the last byte, so the check passes.
        byte[] unframedData = new byte[_data.length - 3];
        System.arraycopy(_data, 1, unframedData, 0, _data.length - 3);
        byte exceptedLrc = unframedData.length == 0 ? 0 : getXor(unframedData);
        byte realLrc = _data[_data.length - 1];
        return exceptedLrc == realLrc;
    }

    private byte[] unFrame(byte[] data) {
        // Frames from recognize always start with STX and have ETX second to last, so for them
        // this returns the payload between the markers.
        if (data[0] == 0x02 && data[data.length-2] == 0x03) {
            byte[] unframedData = new byte[data.length - 3];
            System.arraycopy(data, 1, unframedData, 0, data.length - 3);
            return unframedData;
        } else
            return data;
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

    class SerialPortReader implements SerialPortEventListener {
        private SerialPort serialPort;
        private byte[] pending = new byte[0];

        public SerialPortReader(SerialPort serialPort){
            this.serialPort = serialPort;
        }

        public void serialEvent(SerialPortEvent event) {
            // An RXCHAR event with a positive value means bytes are waiting, and readBytes takes
            // all of them.
            if(event.isRXCHAR()){
                if(event.getEventValue() > 0){
                    try {
                        byte data[] = this.serialPort.readBytes();
                        if (log.isTraceEnabled())
                            log.trace("Data receive from " + this.serialPort.getPortName() + "\n" + new Trace("Hex dump", data));
                        // Joins the tail of an unfinished frame from earlier events with the new
                        // bytes before splitting.
                        if (isStxEtxLrcEnabled) {
                            byte[] buffered = new byte[pending.length + data.length];
                            System.arraycopy(pending, 0, buffered, 0, pending.length);
                            System.arraycopy(data, 0, buffered, pending.length, data.length);
                            recognize(buffered).forEach(x -> {
                                // Frames failing the LRC check are dropped silently, and a caller
                                // waiting on read then times out.
                                if (checkLrc(x))
                                    queueData.offer(unFrame(x));
                            });
                        } else {
                            queueData.offer(data);
                        }
                    } catch (SerialPortException ex) {
                        // Errors are printed, not thrown, because this runs on the library's event
                        // thread.
                        ex.printStackTrace();
                    }
                }
            }
            else if(event.isCTS()){
                // CTS and DSR changes only produce trace logs.
                if(event.getEventValue() == 1){
                    log.trace("CTS - ON");
                }
                else {
                    log.trace("CTS - OFF");
                }
            }
            else if(event.isDSR()){
                if(event.getEventValue() == 1){
                    log.trace("DSR - ON");
                }
                else {
                    log.trace("DSR - OFF");
                }
            }
        }

        /**
         * Bytes of an unfinished frame are kept in pending and joined with the next event. A
         * second STX before ETX restarts the frame.
         */
        private List<byte[]> recognize(byte[] data) {
            List<byte[]> recognizedData = new ArrayList<byte[]>();
            int stxPosition = -1;
            int etxPosition = -1;
            int lrcPosition = -1;
            // Example: 02 31 03 03 02 32 yields the frame 02 31 03 03 (STX at 0, ETX at 2, LRC at
            // 3) and leaves 02 32 in pending for the next event. Bytes before an STX, and an ETX
            // with no STX before it, produce no frame.
            for (int i = 0; i < data.length; i++) {
                if (data[i] == 0x02) {
                    stxPosition = i;
                } else if (data[i] == 0x03) {
                    etxPosition = i;
                    // The byte after ETX is consumed as the LRC, so an LRC equal to 0x02 or 0x03
                    // is not taken for a marker.
                    i++;
                    lrcPosition = i;
                    // When ETX is the last byte, the loop stops to wait for the LRC, and the frame
                    // from STX onward stays in pending.
                    if (stxPosition != -1 && lrcPosition >= data.length) {
                        break;
                    }
                    if (stxPosition != -1 && etxPosition != -1) {
                        byte[] temp = Arrays.copyOfRange(data, stxPosition, lrcPosition + 1);
                        recognizedData.add(temp);
                        lrcPosition = -1;
                        etxPosition = -1;
                        stxPosition = -1;
                    }
                }
            }
            // With no open STX, pending is emptied and any leftover bytes are lost.
            pending = stxPosition != -1 ? Arrays.copyOfRange(data, stxPosition, data.length) : new byte[0];
            return recognizedData;
        }
    }
}
