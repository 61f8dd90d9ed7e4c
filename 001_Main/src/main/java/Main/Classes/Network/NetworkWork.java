/*
 * Sends messages to a configured TCP host and hands the host's replies to a state object found
 * through the state manager. SendMsg connects on demand with retries, frames the message with an
 * optional TPDU header and an optional two-byte length prefix, and writes it on the caller's
 * thread. One background ClientThread polls the socket, splits incoming bytes into messages by
 * their length prefix, and stores them, or an error status, on the StateHolder matched by the
 * context saved by the last SendMsg. lock serializes sending, connecting and KillSession, while
 * the receive side is steered through the thread's volatile flags.
 */
package Main.Classes.Network;

import Main.Classes.BasePlugin;
import Main.Classes.Util.Convert;
import Main.Classes.Util.StateHolder;
import Main.Classes.Util.StateHolderContext;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iStateManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import src.com.sonoma.jplatform.log.Trace;

public class NetworkWork extends BasePlugin implements iNetworkController, iNetworkControllerConst {
	private static final Logger Log4 = Logger.getLogger(NetworkWork.class);
	/**
	 * Reentrant because SendMsg holds it while calling initParamsAndConnect and KillSession, which
	 * lock it again.
	 */
	private ReentrantLock lock = new ReentrantLock();
	private iStateManager stateManager = null;
	private ClientThread clientThread = null;
    private Socket	currentSocket;
    private DataInputStream	m_DIS;
    private DataOutputStream m_DOS;
    /**
     * When true, every outgoing message gets a two-byte length prefix and incoming bytes are split
     * into messages by that prefix.
     */
    private boolean addLength = true;
    private String port;
    private String host;
    private int dest;
    /**
     * When true, a five-byte TPDU header is added on send and skipped, together with the length
     * prefix, on receive.
     */
    private boolean addTPDU;
    /**
     * Context of the last SendMsg; the receive thread uses it to find the state to update, so
     * replies go to the request sent most recently.
     */
    private StateHolderContext context;
    private int src;

    // time wait interval in ms
    static final int step= 10;

    /**
     * Set timeout for waiting responce from host
     * @param timeout - "0" - infinitive timeout 
     */
    @Override
	public void setTimeout(int timeout){
    	// Without a running thread there is nothing to apply the value to; SendMsg later
    	// overwrites it with its connect timeout in any case.
    	if (clientThread == null)
    		return;
    	
    	// Seconds are converted to milliseconds, so 5 becomes 5000.
    	clientThread.timeout = timeout * 1000;
    }

	@Override
	public void Start(iPluginHolder ph) throws Exception {
		super.Start(ph);

		// storeReceivedData and responseError return early when this is null, as it is in main.
		stateManager = (iStateManager)pluginHolder.GetObjByInterface("iStateManager",getShortName()).get(0);

		// Defaults: TPDU and length prefix on, destination and source 0, host localhost, port 800.
		addTPDU = getParam().getKeyBoolValue("NetworkController", "usetpdu", true);

		dest = getParam().getKeyIntValue("NetworkController", "destination", 0);

		src = getParam().getKeyIntValue("NetworkController", "source", 0);
		
		host = getParam().getKeyValue("NetworkController", "host", "localhost");
		port = getParam().getKeyValue("NetworkController", "port", "800");

		addLength = getParam().getKeyBoolValue("NetworkController", "uselength", true);
	}
	
	@Override
	public void KillSession(){
		lock.lock();

		try {
            // The thread is not joined; setting its flags makes its loops throw or exit, and
            // closing the socket below makes further stream calls fail.
            if (clientThread != null){
            	Log4.trace("Connection closed");

                if(clientThread.isAlive()){
                    clientThread.interruptThread();
                }

            	// Clearing the thread and socket forces the next SendMsg to reconnect and start a
            	// new thread.
            	clientThread=null;
            }
            if (currentSocket!=null && currentSocket.isConnected()){
                currentSocket.close();
            }
            currentSocket=null;
		}
		catch (Exception e) {
			Log4.error("Cannot close socket", e);
		} finally{
			lock.unlock();
		}
	}
	
	private void initParamsAndConnect(StateHolder state) throws Exception
	{
		lock.lock();

        try {
            int	portInt = Integer.parseInt(port);
            // A value of -1 is replaced by 3 attempts.
            int maxConnectRetries = state.GetVarInt("NetworkController CONNECT_RETRIES_COUNT");

            if (maxConnectRetries == -1) {
                maxConnectRetries = 3;
            }

            connectToHost(host,portInt, maxConnectRetries);
        }
        finally{
            lock.unlock();
        }
	}
		
	@Override
	public int getPriority() {
		return 4;
	}

	@Override
	public String getShortName() {
		return "NetworkController";
	}

	@Override
	public void StopListening() {
		// This only pauses listening: waitData returns 0 and then waits until the next sendMsg
		// clears the flag.
		if (clientThread != null)
			clientThread.stopListening = true;
	}

	/**
	 * Lives for one connection: sendMsg runs on the caller's thread and writes directly, while run
	 * loops reading replies until interruptThread.
	 */
	private class ClientThread extends Thread
	{
		private ReentrantLock threadLock = new ReentrantLock();
		/**
		 * interrupted ends the current wait with an exception, allInterrupted ends the receive
		 * loop for good, and stopListening pauses waiting; sendMsg clears interrupted and
		 * stopListening but never allInterrupted.
		 */
		private volatile boolean interrupted = false;
		private volatile int timeout;
		private volatile boolean allInterrupted = false;
		private volatile boolean stopListening = false;
		/**
		 * Milliseconds spent polling in the current wait, compared against timeout.
		 */
		private volatile int	waitTimeOut = 0;

		public void interruptThread() 
		{
			interrupted = true;
			allInterrupted = true;
			stopListening = true;
		}

		public void clearTimeout() {
			waitTimeOut = 0;
		}

		public void run()
		{
			threadLock.lock();

			try{
				if (currentSocket == null)
					throw new Exception("Communication socket is not opened");

				if(!interrupted) {
                    // listening for incoming data
					waitResponseFromHost(m_DIS);
				} else {
					Log4.debug("NC Sending thread interrupted before receive");
				}
			}
			catch (Exception e){
				// Only the missing-socket case reaches here, since waitResponseFromHost catches
				// its own errors; the session is torn down and the error is stored on the state.
				KillSession();
				responseError("Network error: " + e.getMessage());
			}
			finally{
				threadLock.unlock();
			}
		}

		public void sendMsg(
				byte[] dataToSend,
				int timeout
		) throws Exception {
			// Clearing the flags releases a receive loop paused after a timeout or StopListening,
			// and the new timeout applies to the reply wait.
			this.timeout = timeout;
			this.interrupted = false;
			this.stopListening = false;

			sendDataToHost(dataToSend, m_DOS);
			// Resetting after the write makes the timeout count from the moment the message was
			// sent.
			clearTimeout();
		}
		
		private void sendDataToHost(byte[] dataToSend, DataOutputStream outStream) throws Exception
		{
			ByteBuffer m_ByteBuff;

			try{
	            // With TPDU on, a 10-byte payload becomes 15 bytes: 0x60, two destination bytes,
	            // two source bytes, then the payload.
	            if (addTPDU){
	            	byte newmes[] = new byte[dataToSend.length+5];
	                // TPDU header: 0x60, destination, source
	                newmes[0] = 0x60;

	                byte[] bDest = Convert.toBcd(dest);
	                // A two-byte BCD result fills both positions; a one-byte result goes in the
	                // lower position and the upper byte stays zero.
	                if (bDest.length == 2) {
	                    newmes[1] = bDest[0];
	                    newmes[2] = bDest[1];
	                } else {
	                    newmes[2] = bDest[0];
	                }

	                byte[] bSrc = Convert.toBcd(src);
	                if (bSrc.length == 2) {
	                    newmes[3] = bSrc[0];
	                    newmes[4] = bSrc[1];
	                } else {
	                    newmes[4] = bSrc[0];
	                }

	                System.arraycopy(dataToSend, 0, newmes, 5, dataToSend.length);
	                dataToSend = newmes;
	            }

	            // The prefix holds the length of what follows it, so the 15-byte TPDU message
	            // above is sent as 17 bytes with 15 in its first two.
	            if (addLength) {
	            	byte newmes[] = new byte[dataToSend.length+2];
                    int  size = (int)(newmes.length-2);

	                Convert.makeTCPmsgLen(newmes, (short) size);
	                System.arraycopy(dataToSend, 0, newmes, 2, dataToSend.length);

	                m_ByteBuff=ByteBuffer.allocate(newmes.length);
	                m_ByteBuff.put(newmes);
	            } else {
	                m_ByteBuff=ByteBuffer.allocate(dataToSend.length);
	                m_ByteBuff.put(dataToSend);
	            }

	            m_ByteBuff.flip();

	            if (Log4.isDebugEnabled()) {
    				Log4.debug(String.format(
							"Sending data to host %s", currentSocket.getInetAddress().getCanonicalHostName()
			            )
			        );
	            	Log4.debug(new Trace(String.format("Sending to host %s message ", 
	            			currentSocket.getInetAddress().getCanonicalHostName()), m_ByteBuff.array()));
	            }
	            // The whole backing array is written in one call; it was sized exactly to the
	            // framed message.
	            outStream.write(m_ByteBuff.array());		
			}
			catch(Exception e){
				throw new Exception(String.format(
						"Cannot send message to host %s. By reason: %s", 
						currentSocket.getInetAddress().getCanonicalHostName(),
						e.getMessage()
						));
			}
		}

		// ожидание входящих данных, возвращает число доступных байт
		private int waitData(DataInputStream inStream) throws Exception
		{
			int gotData=0;
			waitTimeOut = 0;

			// A paused receiver waits here until sendMsg clears stopListening; if interruptThread
			// set allInterrupted, checkInterrupted throws instead.
			while (stopListening == true) {
				checkInterrupted();
				Thread.sleep(10);
			}

			while(true)
			{
	        	if (interrupted){
	        		break;
	        	}
	            
	        	// available() does not block, so the loop polls every step ms; it returns the byte
	        	// count found, or 0 when stopListening ended the wait.
	        	if ((gotData = inStream.available()) != 0){
	        		break;
	        	}

				if (stopListening == true) {
					break;
		    	}

				try{
					Thread.sleep(step);
		            waitTimeOut += step;
	                 
		            // Polling every 10 ms, a 30000 ms timeout trips after about 3000 empty polls.
		            // interrupted and stopListening stay set until the next sendMsg, so later waits
		            // pause until then.
		            if (waitTimeOut > timeout && timeout > 0) {
		            	interrupted = true;
		            	stopListening = true;
		            }
				}
				catch(InterruptedException e){
					System.out.println("Waiting interrupted");
					break;
				}
			}

            // Both a timeout and interruptThread end here, surfacing as an exception in
            // waitResponseFromHost.
            if(interrupted){
            	throw new Exception("Waiting of data from host interrupted.");
            }

            return gotData;
		}
		
	    // ожидание и прием ответа от сервера
		private void waitResponseFromHost(DataInputStream inStream) throws Exception
		{
	        ByteBuffer	m_ByteBuff;
	        byte[]		m_Byte=null;
	        LinkedList<byte[]> inArrayData;
			Log4.debug("Waiting response from HOST");

	        // Each pass reads one burst and stores every complete message in it as one batch.
	        while(!allInterrupted) {
	        	try {
					inArrayData = new LinkedList<byte[]>();
		        	m_Byte=null;
		        	int	gotData=0;
	                    
                    // waiting of data
		        	while ((gotData = waitData(inStream)) == 0) {
						checkInterrupted();
		        	}

					if (Log4.isDebugEnabled())
						Log4.debug("Got notification about incoming data " + gotData + " bytes");
	                    
	                m_Byte = new byte[gotData];
	                // read data 
	                inStream.read(m_Byte);
                    
                    if (gotData > 0 && addLength){
						// split received data into the messages
						int len;
						do {
							// a single leftover byte needs the second length byte before decoding
							if (m_Byte.length == 1) {
								if (waitData(inStream) < 1) {
									throw new Exception("Error waiting for full message from host");
								}
								m_Byte = Arrays.copyOf(m_Byte, 2);
								inStream.readFully(m_Byte, 1, 1);
							}
							len = Convert.getTCPmsgLen(m_Byte);
							
							// message fully received
							if (len + 2 < m_Byte.length) {
			                    byte[] firstData = Arrays.copyOfRange(m_Byte, 0, len+2);
			                    if (Log4.isDebugEnabled()) {
			                    	Log4.debug(new Trace("Data Recieved From Host by Network Controller", firstData));
			                    }
			                    // Offset 7 skips the two length bytes and the five TPDU bytes,
			                    // while 2 skips only the length.
			                    inArrayData.add(Arrays.copyOfRange(firstData, addTPDU?7:2, len+2));
			                    
			                    // if some message left, save it to temp buffer for next cycle
		                        m_Byte = Arrays.copyOfRange(m_Byte, len+2, m_Byte.length);
							} else {
								// data not fully received, need wait other data in cycle
								// appending data to BUFFER
								m_ByteBuff=ByteBuffer.allocate(len+2);
			                    m_ByteBuff.clear();
			                    m_ByteBuff.put(m_Byte);
			                    
								while(m_ByteBuff.position() < len+2) {
									gotData = waitData(inStream);
			                   		if (gotData < 1) {
			                   			throw new Exception("Error waiting for full message from host");
			                   		}

									// Reading at most the remaining room leaves bytes of any
									// following message in the stream for the next outer pass.
									m_Byte = new byte[Math.min(gotData, m_ByteBuff.remaining())];
				                    inStream.read(m_Byte);

			                    	m_ByteBuff.put(m_Byte);
								}
			                    m_ByteBuff.flip();
			                    if (Log4.isDebugEnabled()) {
			                    	Log4.debug(new Trace("Data Recieved From Host by Network Controller", m_ByteBuff.array()));
			                    }
		                        inArrayData.add(Arrays.copyOfRange(m_ByteBuff.array(), addTPDU?7:2, m_ByteBuff.array().length));
		                        break;
							}

						} while (m_Byte.length > 0);
					}
	                    else{
	                    	// addLength=false, data the only one message
		                    m_ByteBuff=ByteBuffer.allocate(m_Byte.length);
		                    // Any read when the length prefix is off is passed on whole, TPDU bytes
		                    // included.
		                    m_ByteBuff.clear();
		                    m_ByteBuff.put(m_Byte);
		                    inArrayData.add(m_ByteBuff.array());
		                    m_ByteBuff.flip();
		                    if (Log4.isDebugEnabled()) {
		                    	Log4.debug(new Trace("Data Recieved From Host by Network Controller", m_ByteBuff.array()));
		                    }
	                    }

	                    storeReceivedData(inArrayData);
	        	}
	        	catch (Exception e) {
					// Errors are stored on the state and the loop continues; it ends only when
					// allInterrupted is set by interruptThread.
					if (currentSocket != null) {
    					responseError(String.format(
    							"Cannot receive response from host %s. By reason: %s", 
    							currentSocket.getInetAddress().getCanonicalHostName(),
    							e.getMessage()));
					}
	            }
	        }
		}

		private void checkInterrupted() throws Exception {
				if (allInterrupted) { throw new Exception("Time out or interrupted"); }
		}
	}
	
	// отправка сообщения хосту
	// !!! Данный метод должен вызываться только на ветке, из которой генерировалось событие передачи сообщения !!!
    @Override
    public void SendMsg(byte[] msg, StateHolder state) throws Exception {
		lock.lock();

		try {
			int connectTimeout;
			// Saved before connecting or sending so replies and errors from this request find its
			// state.
			context = state.getContext();

    		// reconnect if there is no live connection
    		if ( (currentSocket == null) || !currentSocket.isConnected() || (clientThread == null) || !clientThread.isAlive())
			   initParamsAndConnect(state);

    		// A value of -1 is replaced by 30 seconds; the millisecond value serves both as the
    		// reply timeout and as the state's next alarm time.
    		connectTimeout= state.GetVarInt("NetworkController CONNECT_TIMEOUT");
    		if (connectTimeout == -1) {
				connectTimeout = 30;
    		}
    		connectTimeout *= 1000;

    		try{
    			clientThread.sendMsg(msg, connectTimeout);
                state.SetNextAlarmTime(new Date().getTime() + connectTimeout);
    		}
    		catch(Exception e){
    			// A send failure frees the state, tears down the session and is stored as an error
    			// status instead of being thrown; a connect failure reaches the outer catch and is
    			// rethrown.
    			state.setBusyToFree();
    			String error = "Error send message to host: " + e.getMessage();
    			KillSession();
    			responseError(error);
    		}
		}
	    catch (Exception e){
	    	KillSession();
	    	throw e;
	    }
	    finally {
	    	lock.unlock();
	    }
	}
	
	private void storeReceivedData(LinkedList<byte[]> inArrayData) throws Exception
	{
        // Without a state manager, as in main, received data is dropped.
        if (stateManager == null){
        	return;
        }
				
    	// ищем состояние по контексту
		StateHolder state=stateManager.find(context);

        // wait while state is busy 
        while (state.isBusy()) {
            // Sleeps in step-ms intervals until the state is free, then marks it busy so the
            // updates below are not interleaved with other users.
            Thread.sleep(step);
        }

        state.SetBusyFlag();

        // проверяем, есть ли уже данные в состоянии
		byte[] data=state.getData();
		// если данные уже есть - добавляем их в начало списка, иначе сохраняем первое сообщение
		if (data != null){
			// Earlier data stays first: with data already stored and one new message, the list
			// becomes old then new, new goes to 'Network incoming data1' and the count is 2; with
			// nothing stored, the first new message becomes the state's data.
			inArrayData.addFirst(data);
		} else { 
			state.StoreRecievedData(inArrayData.get(0), false);
		}

		for (int i = 1; i < inArrayData.size(); i++) {
			state.SetVar("Network incoming data"+i, inArrayData.get(i));
		}

		state.SetVar("Count of incoming data", inArrayData.size());
	
		// говорим, что обработка прошла успешно
		state.SetVar("TransactionProcessStatus", 0);

    	state.setStatusFlag(iStateManager.ProcessingTypes.Updated);

        // add time out to acknowledge latency time
        state.SetNextAlarmTime(new Date().getTime() + 30000);

        state.setBusyToFree();

		// Unlike responseError, this wakes the state manager to process the update.
		stateManager.WorkOut();
	}
	
    public static void main(String[] args) {
    	// Manual test: it connects, sends one message and keeps the receive thread running until
    	// Enter is pressed; with no state manager, replies are only logged.
    	Log4.setLevel(Level.ALL);
    	NetworkWork nc = new NetworkWork();

    	Log4.info("Test started");
		try {
			String host = "localhost";
			int port = 800;

			if (args != null && args.length >= 1)
				host = args[0];
			if (args != null && args.length >= 2)
				port = Integer.parseInt(args[1]);

			Log4.info(String.format("Trying to connect to %s:%d", host, port));
			nc.connectToHost(host, port, 3);
			Log4.info(String.format("Trying to send data"));
			nc.SendMsg("Test Message".getBytes(), new StateHolder(new StateHolderContext("", "", ""), true, null));

			Thread.sleep(1000);
		    System.out.println("Press <Enter> to exit");

		    try {
				System.in.read();
			} catch (IOException e) {
			}
			nc.KillSession();
		} catch (Exception e) {
			Log4.error("Could not make Test", e);
		}
    }

    private void connectToHost(String host, int port, int maxConnectRetries) throws Exception
    {
    	InetSocketAddress isa = new InetSocketAddress(host, port);

		// Attempts follow each other without delay; with maxConnectRetries 3, the first two
		// failures log a warning and the third throws with the last error message.
		int	retries = 0;
	    while(true) {
	    	try {
				// we connect to host 
				if (Log4.isDebugEnabled())
					Log4.debug(String.format("Trying (%d) to open host/port %s:%s", retries + 1, host, port));

		    	// The socket is created when absent and again after a failed connect closed it; buffer
		    	// sizes are set before connect.
		    	if(currentSocket==null || (!currentSocket.isConnected() && currentSocket.isClosed())){
			    	currentSocket = new Socket();
			    	// размер буфера на прием
			    	currentSocket.setReceiveBufferSize(4096);
			    	// размер буфера на передачу
			    	currentSocket.setSendBufferSize(4096);
		    	}
		    	// A socket that is already connected is reused, and only its streams are rebuilt.
		    	if(!currentSocket.isConnected()){
		    		currentSocket.connect(isa);
		    	}

		    	m_DOS = new DataOutputStream(currentSocket.getOutputStream());
		    	m_DIS = new DataInputStream(currentSocket.getInputStream());

				Log4.info(String.format("Connected with %s:%s successful.", host, port));

                // One receive thread runs per session; KillSession clears it so the next connect
                // starts another.
                if (clientThread == null){
                    clientThread = new ClientThread();
                    clientThread.start();
                }
		    } catch(Exception e) {
		    	String errMsg = e.getMessage();
		    	if (++retries == maxConnectRetries) {
					Log4.warn(String.format("Cannot connect to server: maximum (%d) connect attempts failed", maxConnectRetries));
					throw new Exception(errMsg);
		    	}

				Log4.warn(String.format("Cannot connect to server: attempt %d of %d",retries, maxConnectRetries));

		    	continue;
		    }

		    break;
	    }
    }
	
	// must be invoked only from Network Thread
	private void responseError(String message) {
        // Without a state manager or a matching state, the error is dropped.
        if (stateManager == null){
        	return;
        }
        
    	// find state 
		StateHolder state=stateManager.find(context);

        if (state==null) {
            return;
        }

        // wait while state is busy 
        while (state.isBusy()) {
            try {
                // Interruption while waiting is ignored and the wait continues.
                Thread.sleep(step);
            } catch (InterruptedException e1) {
            }
        }

        state.SetBusyFlag();

        // Status 2 marks failure, in contrast to the 0 set by storeReceivedData on success.
        state.SetVar("TransactionProcessStatus", 2);
		state.SetVar("ProcessStatusMessage", message);
    	
    	state.setStatusFlag(iStateManager.ProcessingTypes.Updated);

        state.setBusyToFree();

        // add time out to acknowledge latency time
        state.SetNextAlarmTime(new Date().getTime() + 30000);
	}
}
