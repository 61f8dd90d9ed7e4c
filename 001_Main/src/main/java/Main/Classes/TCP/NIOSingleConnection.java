package Main.Classes.TCP;

import Main.Classes.CommonServices;
import Main.Interfaces.iPluginHolder;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/** One connections on NIO server */
public class NIOSingleConnection extends CommonServices implements iSingleConnection
{
	final private static Logger Log4 = Logger.getLogger(NIOSingleConnection.class);
	private SelectionKey nioSelectionKey;
	/**
	 * 0 closed, 1 connect pending, 2 connected, 3 output and input shut down.
	 */
	private int sessionState;
	private LinkedList<byte[]> sendingQueue = new LinkedList<byte[]>();
	private ByteBuffer recvBuffer = null;
	private ByteBuffer sendBuffer = null;
	/**
	 * Stays false until the first OP_WRITE event. Until then, sent messages wait in sendingQueue.
	 */
	private boolean writeReady = false;
	private String contextName = "";
	private NIOServer pServer = null;
	private long lastTouchTime = 0;
	private int maxRecvBufferSize = 4096;

	/**
	 * Constructor of Single connection
	 * 
	 * @param selectionKey
	 * @param server
	 * @param name
	 * @param ph
	 * @param recvBufferSize
	 */
	NIOSingleConnection(SelectionKey selectionKey, NIOServer server, String name, iPluginHolder ph, int recvBufferSize)
			throws Exception
	{
		super.Start(ph);
		updateLastTouchTime();
		SocketChannel socketChannel = (SocketChannel) selectionKey.channel();
		if (socketChannel.isConnected())
		{
			// Accepted channels are already connected, so they start in state 2 with read and
			// write interest.
			selectionKey.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
			sessionState = 2;
		} else if (socketChannel.isConnectionPending())
		{
			selectionKey.interestOps(SelectionKey.OP_CONNECT);
			sessionState = 1;
		}
		nioSelectionKey = selectionKey;
		selectionKey.attach(this);
		// Enforces a 4096-byte minimum. For example, 1024 becomes 4096, while 8192 is kept.
		if (recvBufferSize < maxRecvBufferSize) recvBufferSize = maxRecvBufferSize;
		recvBuffer = ByteBuffer.allocate(recvBufferSize);

		this.pServer = server;
		this.contextName = name;
	}

	/**
	 * Close socket connection
	 */
	public void close()
	{
		try
		{
			// Removes itself from the table first, so later lookups and stale cleanup no longer
			// see it.
			TableOfConnections toc = pServer.getTableOfConnections();
			if (toc != null)
			{
				toc.delete(contextName);
			}
			// State 0 means already closed, which makes repeated close() calls return without
			// effect.
			if (sessionState != 0)
			{
				// State 3 has already been reported to the consumer by an earlier close().
				if (sessionState != 3) pServer.serverCallbacks.onDisconnect(this);
				SocketChannel sc = (SocketChannel) nioSelectionKey.channel();
				if (sc.isOpen())
				{
					if (sessionState == 2)
					{
						Log4.debug("shutting down the connection and its socket " + contextName);
						// State 3 is set before shutdown. stateChange(3) does nothing, so close()
						// is not re-entered here.
						sessionState = 3;
						Socket sock = sc.socket();
						try
						{
							// Output is shut down first, so the peer sees end of stream before the
							// socket closes.
							sock.shutdownOutput();
							sock.shutdownInput();
							sock.close();
						} catch (java.nio.channels.ClosedChannelException e)
						{
							// ignore
						} catch (java.io.IOException se)
						{
							Log4.warn("socket shutdown failed (IOException) with message", se);
						} catch (Exception ex)
						{
							Log4.warn("socket shutdown failed (Exception) with message", ex);
						}
						stateChange(sessionState);
					} else
					{
						Log4.debug("close complete from Close");
						// closeComplete() sets state 0. Its stateChange(0) re-enters close(),
						// which then stops at the state check.
						closeComplete();
					}
				} else
				{
					Log4.debug("socket is already closed");
				}
			}
		} catch (Exception e)
		{
			Log4.warn("close failed for " + contextName, e);
			if (sessionState != 0) closeComplete();
		}
	}

	/**
	 * Complete socket closing opeartions
	 */
	private void closeComplete()
	{
		Log4.trace("closing nio channel");
		try
		{
			// clears up the selectionKey
			nioSelectionKey.interestOps(0);
			SocketChannel sc = (SocketChannel) nioSelectionKey.channel();
			if (sc != null && sc.isOpen())
			{
				sc.close();
			}
			// Closing the channel cancels its key. The wakeup lets a blocked select return so the
			// key is dropped.
			nioSelectionKey.selector().wakeup();
			// With no attachment, the server's doWrite logs a disconnect instead of writing.
			nioSelectionKey.attach(null);
		} catch (java.nio.channels.CancelledKeyException cke)
		{
			Log4.trace("socket was closed programmatically: " + cke.getMessage());
		} catch (IOException ce)
		{
			Log4.trace("close failed: " + ce.getMessage());
		}
		sessionState = 0;
		stateChange(sessionState);
	}

	/**
	 * When connection is pending, connection can be completed.
	 */
	public void doConnect()
	{
		SocketChannel sc = (SocketChannel) nioSelectionKey.channel();
		try
		{
			sc.finishConnect();
			// After connecting, only write interest is set, so queued messages can flush.
			nioSelectionKey.interestOps(SelectionKey.OP_WRITE);
			Log4.debug("connect complete");
			sessionState = 2;
			stateChange(sessionState);
			pServer.serverCallbacks.onConnect(this);
		} catch (IOException e)
		{
			Log4.error("Failure during connect completion", e);
			closeComplete();
		}
	}

	/**
	 * Perform reading from connected socket and send data to callbace (consumer
	 * of data)
	 */
	public void doRead()
	{
		SocketChannel sc = (SocketChannel) nioSelectionKey.channel();
		if (sc.isOpen())
		{
			// Each event performs one read of at most the buffer capacity. Longer data arrives in
			// later events.
			recvBuffer.clear();
			int len;
			try
			{
				len = sc.read(recvBuffer);
			} catch (IOException e)
			{
				Log4.warn("Reading from port failed", e);
				len = -1;
			}
			if (len > 0)
			{
				recvBuffer.flip();

				// A copy, so the callback owns the bytes while the buffer is reused on the next
				// read.
				byte[] b = new byte[len];
				recvBuffer.get(b);

				pServer.serverCallbacks.onInputLine(this, b);
			}
			if (len < 0)
			{
				// End of stream or a read error. The consumer receives null, then the channel is
				// closed.
				pServer.serverCallbacks.onInputLine(this, null);
				closeComplete();
			}
		}
	}

	/**
	 * Perform writing to connects socket and mark socket as ready for write.
	 */
	public void doWrite()
	{
		// removes the OP_WRITE interest - until a send message flags it
		nioSelectionKey.interestOps(SelectionKey.OP_READ);
		// Leftover bytes from a partial write go out before queued messages, which keeps the byte
		// order.
		writeReady = true;
		if (sendBuffer != null)
		{
			write(sendBuffer);
		}
		writeQueued();
	}

	/**
	 * Send byte arrays, use queue and try to write irrespectively on ready
	 * state. In case that queue is not empty processing of write delegate to
	 * writeQueued.
	 */
	public void send(byte[] msg)
	{
		// Always queued. The message is written at once only if the socket is marked ready.
		sendingQueue.add(msg);
		writeQueued();
	}

	/**
	 * Get name of single connection.
	 */
	public String getName()
	{
		return(contextName);
	}

	/**
	 * Set name of connection.
	 */
	public void setName(String nm)
	{
		contextName = nm;
	}

	/** Get state of the session */
	public int getState()
	{
		return sessionState;
	}

	/**
	 * Notification about changing state. Closes the connection when the state
	 * becomes 0.
	 */
	public void stateChange(int state)
	{
		// Only state 0 triggers close(). States 1 to 3 are ignored.
		if (state == 0) close();
	}

	/**
	 * Write ByteBuffer to socket.
	 * 
	 * @param data
	 */
	private void write(ByteBuffer data)
	{
		SocketChannel sc = (SocketChannel) nioSelectionKey.channel();
		if (sc.isOpen())
		{
			if (data.hasRemaining())
			{
				try
				{
					sc.write(data);
				} catch (IOException e)
				{
					Log4.warn("Failure during writing to socket", e);
					Log4.debug("close socket from write");
					closeComplete();
					return;
				}
			}
			// On a partial write, the remainder is kept and write interest is requested.
			// writeReady=false stops writeQueued until OP_WRITE.
			if (data.hasRemaining())
			{
				Log4.debug("write blocked");
				writeReady = false;
				nioSelectionKey.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
				sendBuffer = data; // save the data for later
			} else
			{
				sendBuffer = null;
			}
		} else
		{
			Log4.debug(" -- write already closed");
		}
		// Only construction and writes refresh this time, so checkStale measures time since the
		// last write.
		updateLastTouchTime();
	}

	/**
	 * Translate byte array to ByteBuffer and delegate it to write(ByteBuffer)
	 * 
	 * @param bMsg
	 *            as byte array
	 */
	private void write(byte[] bMsg)
	{
		try
		{
			// ByteBuffer.wrap yields big-endian byte order
			ByteBuffer buf = ByteBuffer.wrap(bMsg);
			write(buf);
		} catch (Exception e)
		{
			Log4.warn("Failure during data writing", e);
		}
	}

	/**
	 * Write from queue to connection
	 */
	private void writeQueued()
	{
		// Stops as soon as a write is partial. The rest stays queued for the next doWrite.
		while (writeReady && sendingQueue.size() > 0)
		{
			byte[] msg = sendingQueue.remove(0);
			write(msg);
		}
	}

	/** Update last action on socket */
	private void updateLastTouchTime()
	{
		lastTouchTime = System.currentTimeMillis();
	}

	/**
	 * Check whether client is considered as staled. If stale is detected,
	 * client has to be manual closed.
	 * 
	 * @param timeout
	 *            in seconds
	 */
	public boolean checkStale(int timeout)
	{
		// A timeout of 0 means never stale.
		if (timeout == 0) return(false);
		long diff = System.currentTimeMillis() - lastTouchTime;
		// Example: timeout 600 marks the connection stale after more than 600000 ms. Timeouts
		// above 2147483 s overflow this int product.
		return(timeout * 1000 < diff);
	}
};
