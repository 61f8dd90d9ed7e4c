package Main.Classes.TCP;

import Main.Classes.CommonServices;
import Main.Classes.Util.systemExit;
import Main.Interfaces.iPluginHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * Implementation of single thread server based on java.nio using selectors. This
 * class provides selector based server, that create new {@link NIOSingleConnection} for
 * each incomming connection and manage this connections.
 * 
 */
public class NIOServer extends CommonServices implements Runnable
{
	/** log4j */
	final private static Logger Log4 = Logger.getLogger(NIOServer.class);
	/** One table of connection for whole server */
	private TableOfConnections tableOfConnections = null;
	/** timer event for cleaning of idle connections */
	private Timer idleTimer;
	/** threshold for idle connections. */
	private int idleTimeOut = 0;

	private ServerSocket serverSocket;
	private ServerSocketChannel serverSocketChannel;
	private Selector selector;

	// variables from config
	private int maxInputBufferSize = 4096;
	/**
	 * Per-connection receive buffer size. NIOSingleConnection raises anything below 4096 to 4096.
	 */
	private int inputBufferSize = maxInputBufferSize; // max input buffer size may be configured
	/**
	 * True while the select loop runs. Clearing it, through stop() or setExitFlag(false), ends the
	 * loop after the current select returns.
	 */
	private boolean exitFlag = false;
	private boolean stopped = false;
	public iServerCallbacks serverCallbacks;
	private int port;
	private String address;

	/**
	 * Constructor for new server
	 * 
	 * @param callbacks
	 *            provides forwarder of callbacks (data consumer)
	 * @param ph
	 *            pluginholder used to access configuration properties and
	 *            plug-in architecture.
	 * @param port
	 *            number
	 * @param address
	 *            to be bound with. If null server will bind to all interfaces
	 * @param inputBufferSize
	 *            size of the receive buffer of each connection
	 * @throws Exception
	 */
	public NIOServer(iServerCallbacks callbacks, iPluginHolder ph, int port, String address, int inputBufferSize)
			throws Exception
	{
		super.Start(ph);
		// Process-wide singleton, so every server in the process shares one connection table.
		tableOfConnections = TableOfConnections.get();
		tableOfConnections.Start(ph);
		serverCallbacks = callbacks;

		this.port = port;
		this.address = address;
		this.inputBufferSize = inputBufferSize;

	}

	/**
	 * Get table of connection
	 * 
	 * @return shared table of connections for server intra variables
	 */
	public TableOfConnections getTableOfConnections()
	{
		return(tableOfConnections);
	}

	/**
	 * Listen on the configured port. All accepted channels are registered in
	 * one selector, so the whole server runs in a single thread.
	 * 
	 * <pre>
	 *    Selector - multiplexor of SelectableChannel objects
	 *    SelectableChannel - socket or pipe in nonblocking mode
	 *    SelectionKey - link between Selector and SelectableChannel, may be cancelled
	 * </pre>
	 * 
	 */
	private void listen(String addr, int port, int idleTime)
	{
		if (exitFlag) return;
		// A stop that comes before the socket is bound keeps it from being bound at all.
		synchronized (this) {
		if (stopped) return;
		try
		{
			InetSocketAddress sockAddr;
			if (addr == null)
			{ // bind on all interfaces
				Log4.info("Listening TCP/IP port " + port + " on all network interfaces");
				sockAddr = new InetSocketAddress(port);
			} else
			{ // bind on specified interface
				Log4.info("Listening TCP/IP port " + addr + ":" + port);
				sockAddr = new InetSocketAddress(addr, port);
			}
			serverSocketChannel = ServerSocketChannel.open();
			// Channels must be non-blocking before they can be registered with a selector.
			serverSocketChannel.configureBlocking(false);
			serverSocket = serverSocketChannel.socket();
			// Lets a restarted server bind the port while old connections still linger in
			// TIME_WAIT.
			serverSocket.setReuseAddress(true);
			serverSocket.bind(sockAddr);
			selector = Selector.open();
			serverSocketChannel.register(selector, SelectionKey.OP_ACCEPT);
			// Stale check runs every 1000 ms on the Swing timer thread, concurrently with this
			// selector thread.
			idleTimer = new Timer(1000, staleClientTimeoutProcessing);
			idleTimer.start();
		} catch (IOException ie)
		{
			if (idleTimer != null) idleTimer.stop();
			// Any setup failure stops the timer and exits the process, so the loop below never
			// runs without a bound socket.
			systemExit.exit("Error opening listening socket", ie);
		}
		// Set before onStartup so that the loop below runs.
		exitFlag = true;
		}
		serverCallbacks.onStartup();

		while (exitFlag)
		{
			try
			{
				// Blocks until a key is ready or wakeup() is called, for example from
				// closeComplete().
				selector.select();
			} catch (ClosedSelectorException e)
			{
				Log4.trace("Closed Selector Exception", e);
				break;
			} catch (Exception e)
			{
				systemExit.exit("Select operation failed when trying to listen incoming connecion", e);
			}

			// primary cycle
			if (exitFlag == false) break;
			Set<SelectionKey> selectedKeys = selector.selectedKeys();

			// A wakeup() with no ready channel returns an empty set. Nothing to do then.
			if (selectedKeys.size() < 1)
			{
				Log4.debug("Empty Selected Key triggered selector. Cleaning Stale connection.");
				continue;
			}

			Iterator<SelectionKey> selectionKeyIterator = selectedKeys.iterator();

			while (selectionKeyIterator.hasNext())
			{
				try
				{
					SelectionKey selectionKey = selectionKeyIterator.next();
					if (selectionKey != null)
					{
						// Read is handled before write, and accept last. A key can carry several
						// ready operations at once.
						int readyOpSet = selectionKey.readyOps();

						if ((readyOpSet & SelectionKey.OP_READ) == SelectionKey.OP_READ)
						{
							doRead(selectionKey);
						}
						if ((readyOpSet & SelectionKey.OP_WRITE) == SelectionKey.OP_WRITE)
						{
							doWrite(selectionKey);
						}
						if ((readyOpSet & SelectionKey.OP_ACCEPT) == SelectionKey.OP_ACCEPT)
						{
							doAccept(selectionKey);
						}
						// do not process event for this key any more
						selectionKeyIterator.remove();
					}
				} catch (Exception e)
				{
					// An exception skips the iterator remove() call, so that key stays selected
					// and is handled again after the next select.
					Log4.debug("Problems durin cleaning of selection key", e);
				}
			}
		}
		serverCallbacks.onShutdown();
	}

	/** Accept comming connection */
	private void doAccept(SelectionKey selectionKey) throws Exception
	{
		// hint: one socket port may accept more than one socket connection.
		ServerSocketChannel serverSocketChannel = (ServerSocketChannel) selectionKey.channel();
		SocketChannel acceptedSocketChannel = null;
		try
		{
			acceptedSocketChannel = serverSocketChannel.accept();
			acceptedSocketChannel.configureBlocking(false);
			Socket acceptedSocket = acceptedSocketChannel.socket();
			acceptedSocket.setKeepAlive(true);
			// Client and server address:port pair. It is unique per open TCP connection and serves
			// as the table key.
			String connectionName = " Clt:" + acceptedSocket.getInetAddress() + ":" + acceptedSocket.getPort() + " Srv:"
					+ acceptedSocket.getLocalAddress() + ":" + acceptedSocket.getLocalPort();
			if (Log4.isDebugEnabled())
			{
				Log4.debug("Accepted connection from " + connectionName);

			}
			// register the accepted channel in the server selector
			selectionKey = acceptedSocketChannel.register(this.selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE,
					null);
			// create connection handler
			iSingleConnection singleConnection = new NIOSingleConnection(selectionKey, this, connectionName,
					pluginHolder, inputBufferSize);
			// register connection handler in table of connection
			tableOfConnections.add(connectionName, singleConnection);
			selectionKey.attach(singleConnection);
		} catch (IOException re)
		{
			systemExit.exit("Registration operation failed when trying to register socket processing point", re);

		}
	}

	/**
	 * Perform reading from socket, deligate request to appropriate single
	 * connection.
	 */
	private void doRead(SelectionKey sk)
	{
		// The attachment is set at accept time. It becomes null once closeComplete() has run.
		NIOSingleConnection conn = (NIOSingleConnection) sk.attachment();
		if (conn != null)
		{
			conn.doRead();
		} else
		{
			Log4.warn("Client disconnected.");
		}

	}

	/**
	 * Perform write to socket, deligate request to appropriate single
	 * connection.
	 * 
	 * @param sk
	 */
	private void doWrite(SelectionKey sk)
	{
		NIOSingleConnection conn = (NIOSingleConnection) sk.attachment();
		// After closeComplete() the attachment is null, so a late write event finds no connection.
		if (conn != null)
		{
			conn.doWrite();
		} else
		{
			Log4.warn("Client disconnected.");
		}
	}

	static int idleTime = 600;
	static int level = 2;

	/** Implemented Runnable interface method */
	public void run()
	{
		if (address != null)
		{
			// An empty address is treated like null and binds to all interfaces.
			if (address.length() == 0) address = null;
		}
		listen(address, port, idleTime);
	}

	/** Stop the server and clean up all connections. */
	public void stop()
	{
		synchronized (this) {
			stopped = true;
		}
		// Cleared first so that the select loop leaves on its next check.
		exitFlag = false;
		if (idleTimer != null) idleTimer.stop();
		try
		{
			// closing wakes the select loop and releases the listening port for a restart
			selector.close();
		} catch (Exception e)
		{
			Log4.warn("Can't close NIO selector", e);
		}
		try
		{
			// Closing the listening socket stops new accepts. Open connections are closed by
			// cleanUp() below.
			serverSocket.close();
		} catch (Exception e)
		{
			Log4.warn("Can't close NIO socket", e);
		}

		try
		{
			serverSocket = null;
			// Closes every connection in the shared table, not only those accepted by this server.
			tableOfConnections.cleanUp();
			tableOfConnections = null;
		} catch (Exception e)
		{
			Log4.warn("Can't clean up NIO connections", e);
		}
	}

	public void setExitFlag(boolean exitFlag)
	{
		this.exitFlag = exitFlag;
	}

	/**
	 * Called in the event of client removal from the socket database due to
	 * inactivity
	 */
	ActionListener staleClientTimeoutProcessing = new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			// Timeout is in seconds. 0, the initial value, turns stale cleanup off.
			if (getIdleTimeOut() > 0)
			{
				tableOfConnections.staleCleanUp(getIdleTimeOut());
			}
		}
	};

	/**
	 * Get timeout, after which is connection considered as stale.
	 * 
	 * @return timeout in seconds
	 */
	public int getIdleTimeOut()
	{
		return idleTimeOut;
	}

	/**
	 * Set timeout, after which is connection considered as stale.
	 * 
	 * @param idleTimeOut
	 */
	public void setIdleTimeOut(int idleTimeOut)
	{
		// Seconds. It takes effect on the next 1000 ms timer tick, and 0 disables stale cleanup.
		this.idleTimeOut = idleTimeOut;
	}
}
