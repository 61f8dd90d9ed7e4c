/*
 * Keeps one TCP connection to host:port, sends bytes over it with or without a two-byte length
 * prefix, and hands each length-prefixed message that arrives to the subclass through processData.
 * sendMessage creates the NetWork helper on demand; it opens a SocketChannel, writes the data and
 * then starts two threads. SlowServerWaitingThread reads chunks from the socket into the shared
 * readData queue, and ProcessingThread joins those chunks and cuts them into messages. readData is
 * guarded by its own monitor with wait and notifyAll. Thirty seconds without a send ends
 * processing and closes the connection, and resendLastTransactions runs when the reader stops.
 */
package Main.Classes.Network;

import Main.Classes.Util.Convert;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;

import src.com.sonoma.jplatform.log.Trace;

public abstract class AbstractHostModule {

    Logger log = Logger.getLogger(AbstractHostModule.class);
    /**
     * Nulled by freeHostConnectorAndCloseSocket, so the next send builds a new helper and opens a
     * new socket.
     */
    private NetWork singleNetworkConnector;
    protected String host;
    protected int port;
    /**
     * Stays 0 until the first send, which keeps isTimeOut false before then.
     */
    private long lastTransactionTime;

    /**
     * Called on the processing thread with each message body, without its two-byte length prefix.
     */
    protected abstract void processData(byte[] data);

    /**
     * Called on the reader thread when its loop ends.
     */
    protected abstract void resendLastTransactions();

    public AbstractHostModule(String host, int port) {
        this.host = host;
        this.port = port;

    }

    public void SendMsg(byte[] msg) throws Exception {
        sendMessage(true, msg);
    }

    public void SendMsg(boolean needFraim, byte[] msg) throws Exception {
        sendMessage(needFraim, msg);
    }

    protected synchronized void sendMessage(boolean needFraim, byte[] msg) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Sending transaction ");
        }
        if (singleNetworkConnector == null) {
            singleNetworkConnector = new NetWork();
        }
        synchronized (this) {
            // Set before the write, so a send that throws still counts as activity for the
            // timeout.
            lastTransactionTime = System.currentTimeMillis();
        }
        singleNetworkConnector.sendDataAndStartThread(needFraim, msg);
    }

    public synchronized boolean isTimeOut() {
        // Strictly greater: with the last send at 1000 ms, the result is false at 31000 ms and
        // true at 31001 ms.
        return (lastTransactionTime > 0 && System.currentTimeMillis() - lastTransactionTime > TXN_TIMEOUT);
    }
    private static final int TXN_TIMEOUT = 30000;
    /**
     * The reader appends chunks at the end and the processing thread takes them from the front;
     * every access locks this list.
     */
    private final ArrayList<byte[]> readData = new ArrayList<byte[]>();

    /**
     * Close socket to host, disconect
     */
    public synchronized void freeHostConnectorAndCloseSocket() {
        log.debug("Close single connector");
        if (singleNetworkConnector == null) {
            return;
        }
        // Runs under the same lock as sendMessage, so a close cannot interleave with a send.
        singleNetworkConnector.killSession();
        singleNetworkConnector = null;
    }



    protected ProcessingThread createProcessingThread(){
        return new ProcessingThread();
    }

    protected SlowServerWaitingThread createWaitingThread(SocketChannel socket) {
        SlowServerWaitingThread thread = new SlowServerWaitingThread(socket);
        return thread;
    }

    /**
     * Each call starts a new thread and keeps no reference to it.
     */
    protected void runThread(Runnable exec) {
        log.debug("run own thread");
        Thread th = new Thread(exec);
        th.start();
    }

    private class NetWork {

        private SlowServerWaitingThread thread = null;
        private SocketChannel socket = null;
        private ProcessingThread processthread = null;

        /**
         * The reader is stopped first, which closes the channel it holds, then the processing
         * thread is flagged. The fields are nulled so the next checkParameters opens a new socket.
         * readData is not cleared here.
         */
        public void killSession() {
            if (log.isDebugEnabled()) {
                log.debug("Close socket to [" + host + "]:[" + port + "]");
            }
            if (thread != null) {
                thread.Stop();
            }
            thread = null;
            if (processthread != null) {
                processthread.interrupt();
            }

            processthread = null;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    log.error("Could not close socket", e);
                }
            }
            socket = null;

        }

        public void sendDataAndStartThread(boolean needfraiming, byte[] sendData) throws IOException, Exception {
            checkParameters(host, port);

            if(needfraiming){
                byte[] data = sendData;
                // With framing on, a 5-byte message becomes 7 bytes: two bytes from
                // Convert.makeTCPmsgLen at indexes 0–1 and the data at 2–6.
                byte[] size = Convert.makeTCPmsgLen(data.length);
                sendData = new byte[2+data.length];
                System.arraycopy(size, 0, sendData, 0, 2);
                System.arraycopy(data, 0, sendData, 2, data.length);
            }


            if (log.isDebugEnabled()) {
                log.debug(new Trace("Sending data to: " + host + ":" + port +
                                    ", length: " + sendData.length, sendData));
            }

            ByteBuffer sendBuffer = null;
            sendBuffer = ByteBuffer.wrap(sendData);

            sendAndListen(sendBuffer);

            if (log.isDebugEnabled()) {
                log.debug(
                        "Message was sent to " + host + ":" + port);
            }
        }

        private synchronized void checkParameters(String hostSer, int portSer) throws IOException, Exception {
            // A null or empty host, or port 0, is rejected before any socket is touched.
            if(hostSer == null||hostSer.isEmpty()||portSer ==0){
                throw new Exception("Not found parameters for host");
            }
            if (socket != null && host!=null&&port!=0&& (!host.equals(hostSer) || port != portSer)) {
                thread.Stop();
                socket = null;
            }
            if (socket == null) {
                if (log.isDebugEnabled()) {
                    log.debug("Trying to open port: "+hostSer+":"+portSer);
                }
                // Blocks until connected, and a failure propagates to the sender as an exception.
                socket = SocketChannel.open(new InetSocketAddress(hostSer, portSer));
                host = hostSer;
                port = portSer;
            }
        }

        private synchronized void sendAndListen(
                ByteBuffer sendBuffer) throws IOException, Exception {
            // A write failure in the first pass kills the session, rewinds the buffer and reopens
            // the socket; a failure in the second pass is rethrown.
            for (int i = 0; i < 2; i++) {

                try {
                    socket.write(sendBuffer);
                } catch (Exception e) {
                    if (i >= 1) {
                        throw e;
                    }
                    log.debug("Fail to send data to Host. ", e);
                    killSession();
                    sendBuffer.rewind();
                    checkParameters(host, port);

                }

            }
            startThread();
        }

        private void startThread()
                throws Exception {
            if (log.isDebugEnabled()) {
                log.debug("Waiting data from host");
            }
            // A live reader is reused; otherwise a new reader and a new processing thread are both
            // started.
            if (thread != null && !thread.isInterruptted()) {
                log.debug("Socket already opened, waiting data from host");
                return;
            }

            thread = createWaitingThread(socket);
            runThread(thread);
            processthread = createProcessingThread();
            runThread(processthread);

        }
    }

    class ProcessingThread implements Runnable {

        private volatile boolean interrupted = false;

        @Override
        public void run() {
            interrupted = false;
            // One 4000-byte buffer kept across batches; offset marks the start of the next unparsed
            // message in it.
            ByteBuffer bb = ByteBuffer.allocate(4000);
            int offset = 0;
            // The timeout counts from the last send, so without new sends this loop stops about 30
            // s after the last one.
            while (!isTimeOut() && !isInterrupted()) {
                synchronized (readData) {
                    try {
                        // Waits up to one second; a notifyAll from the reader wakes it sooner.
                        readData.wait(1000);
                    } catch (InterruptedException ex) {
                        log.debug(Thread.currentThread().getName() + " waked up");
                    }
                }
                boolean endOfData = false;
                if (readData.size() == 0) {
                    continue;
                }

                while (readData.size() > 0 && !endOfData) {
                    endOfData = getNextDataFromHost(bb, offset);
                    // each message is prefixed by a two byte big-endian length
                    while (offset < (bb.position() - 2)) {
                        // For example, prefix bytes 0x01 0x02 give 258.
                        int len = ((bb.get(offset) & 0xFF) << 8) | (bb.get(offset + 1) & 0xFF);
                        // For example, at offset 0 a length of 3999 needs 4001 bytes, which can
                        // never fit, so the queue and the buffer are both discarded.
                        if (offset + 2 + len > bb.capacity()) {
                            log.error("Message length " + len + " from host exceeds receive buffer, dropping data");
                            synchronized (readData) {
                                readData.clear();
                            }
                            bb.clear();
                            endOfData = false;
                            break;
                        }
                        // The body is incomplete: with position 10, offset 0 and length 9, 9 > 8,
                        // so another chunk is pulled; if none arrives, the partial message waits
                        // for the next outer pass.
                        if (offset + len > (bb.position() - 2)) {
                            endOfData = getNextDataFromHost(bb, offset);
                            if (!endOfData) {
                                break;
                            }
                            continue;
                        }
                        byte[] tmp = Arrays.copyOfRange(bb.array(), offset + 2, offset + 2 + len);
                        processData(tmp);
                        offset += 2 + len;
                        // The parsed message is removed so the unparsed tail starts at 0.
                        bb.limit(bb.position());
                        // compact moves the bytes from offset to limit down to index 0: with
                        // position 12 and offset 7, five bytes move and position becomes 5.
                        bb.position(offset);
                        bb.compact();
                        offset = 0;
                    }
                }
            }

            // Connection teardown on timeout is skipped when killSession flagged this thread,
            // since that path already closes the socket.
            if (isTimeOut()) {
                log.debug("Network controller timeout detected. Close socket");
                if (!isInterrupted()) {
                    freeHostConnectorAndCloseSocket();
                }
            }
        }

        private boolean isInterrupted() {
            return interrupted;
        }

        /**
         * Only sets the flag; the loop notices it after its current wait of at most a second.
         */
        public void interrupt() {
            interrupted = true;
        }

        /**
         * Appends one queued chunk to bb; the part that does not fit goes back to the front of the
         * queue. An empty queue gets one wait of up to a second. Returns false when nothing was added.
         */
        public boolean getNextDataFromHost(ByteBuffer bb, int offset) {
            synchronized (readData) {
                if (readData.size() > 0) {
                    byte[] chunk = (byte[]) readData.remove(0);
                    // A 100-byte chunk with 30 bytes of room puts 30 bytes and queues the other 70
                    // at the front.
                    int n = Math.min(chunk.length, bb.remaining());
                    bb.put(chunk, 0, n);
                    if (n < chunk.length) {
                        readData.add(0, Arrays.copyOfRange(chunk, n, chunk.length));
                    }
                    // When bb is full, n is 0: the whole chunk goes back and false is returned.
                    return n > 0;
                }
                try {
                    readData.wait(1000);
                } catch (InterruptedException e) {
                }
                if (readData.size() > 0) {
                    // A chunk arrived during the wait, so the recursive call takes it without
                    // waiting again.
                    return getNextDataFromHost(bb, offset);
                }
                return false;
            }
        }
    }

    class SlowServerWaitingThread
            implements Runnable {

        private SocketChannel soc;
        /**
         * Volatile because Stop sets it from another thread.
         */
        private volatile boolean interruptted;

        public boolean isInterruptted() {
            return interruptted;
        }

        public SlowServerWaitingThread(SocketChannel soc) {
            log.debug("Creating of the new channel.");
            this.soc = soc;
            interruptted = false;
        }

        /**
         * Closing the channel makes a read blocked on another thread throw, which ends run through
         * the break.
         */
        public void Stop() {
            interruptted = true;
            try {
                if (soc != null) {
                    soc.close();
                }
            } catch (IOException e) {
                log.error("Could not close secket", e);
            }

            soc = null;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("Waiting Data from " + host + ":" + port);
            ByteBuffer recvBuffer = null;
            recvBuffer = ByteBuffer.allocate(4096);
            int receivedDataLen = 0;
            interruptted = false;
            while (!interruptted && soc != null) {
                try {
                    try {
                        receivedDataLen = soc.read(recvBuffer);
                    } catch (Exception e) {
                        log.debug("Socket have been closed");
                        break;
                    }
                    if (receivedDataLen == -1) {
                        log.debug("Socket closed by host ");
                        break;
                    }
                    // Reads accumulate until more than two bytes are held, so a 2-byte read stays
                    // and the next read appends to it; message boundaries are restored by
                    // ProcessingThread.
                    if (recvBuffer.position() > 2) {
                        byte b[] = new byte[recvBuffer.position()];
                        System.arraycopy(recvBuffer.array(), 0, b, 0, b.length);
                        addDataToProcess(b);
                        // Resets the position to 0 so the next read fills the buffer from the
                        // start.
                        recvBuffer.clear();
                    }
                } catch (Exception e) {
                    log.error("Fail to process data.", e);
                    continue;
                }
            }
            // A Stop after a timeout leads to a resend. An end not caused by Stop (host close or
            // read error) drops the connection and resends, so only one resend runs.
            if (isTimeOut() && isInterruptted()) {
                resendLastTransactions();
            }
            if (!isInterruptted()) {
                freeHostConnectorAndCloseSocket();
                resendLastTransactions();
            }
        }

        private void addDataToProcess(byte[] b) {
            if (log.isDebugEnabled()) {
                log.debug(new Trace("Received data from: " + host + ":" + port +
                                    ", length: " + b.length, b));
            }
            synchronized (readData) {
                readData.add(b);
                // Wakes the processing thread waiting either in run or in getNextDataFromHost.
                readData.notifyAll();
            }
            if (log.isDebugEnabled()) {
                log.debug(
                        "Transaction is added to process");
            }
        }
    }
}
