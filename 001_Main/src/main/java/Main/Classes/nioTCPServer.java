/*
 * Runs one or more non-blocking TCP listeners configured in the tcpprovider section, hands every
 * received chunk to an iProcessIN handler keyed by connection name, and sends replies with
 * optional two-byte length framing. Start loads addresses and ports, then runs each NIOServer on
 * its own thread; the process exits if none is configured or none starts. The endpoint list is
 * also exposed for remote editing: setParameter edits serverParams, compares them with a backup
 * taken at load, and sets a status that needRestart and needSave report, while Save writes changed
 * entries back.
 */
package Main.Classes;

import Main.Classes.TCP.NIOServer;
import Main.Classes.TCP.iServerCallbacks;
import Main.Classes.TCP.iSingleConnection;
import Main.Classes.Util.Convert;
import Main.Classes.Util.systemExit;
import Main.Interfaces.iCommunicator;
import Main.Interfaces.iParam;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iProcessIN;
import Main.Remote.ParamModification.Common.client.SendableParameter;
import Main.Remote.ParamModification.Module.iParamAccessor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

import src.com.sonoma.jplatform.log.Trace;

public class nioTCPServer extends BasePlugin implements iCommunicator, iParamAccessor{
	private final static Logger Log4 = Logger.getLogger(nioTCPServer.class);
	/**
	 * Looked up in Start; it receives every inbound chunk and also the null payload sent when a
	 * client disconnects.
	 */
	iProcessIN m_ProcIN = null;

	private LinkedList<NIOServer> listNIOServer; 
 
	final static String SECTION = "tcpprovider";
	final static String PORT = "port";
	final static String ADDRESS = "ipaddress";
	/**
	 * Ports are read under the keys port and port1 through port10, so there are at most eleven
	 * listeners.
	 */
	final static int maxPortCount = 10;

	final static String STALETIMEOUT = "staletimeout";
	/**
	 * Passed to each NIOServer as its idle timeout; it is 0 when not configured.
	 */
	int staleTimeOut = 0; 
	
	final static String MAXINBUFFERSIZE = "maxinputbuffersize";
	int maxInputBufferSize = 4096;
	/**
	 * Configured values below 4096 are raised to 4096, so this never ends up smaller than
	 * maxInputBufferSize.
	 */
	int inputBufferSize = maxInputBufferSize;
	
	@Override
	public void Start(iPluginHolder ph) throws Exception{
		super.Start(ph);
		// Marks the loaded parameters as current, so needRestart and needSave both start false.
		currentStatus = RESTARTED;
		setParam( (iParam) pluginHolder.GetFirstObjByInterface("iParam", "NIO IP Server") );
		m_ProcIN = (iProcessIN)ph.GetFirstObjByInterface("iProcessIN", "simpleTCPServer");
		loadParameters();
		startServers();
	}
	
	/**
	 * Holds one listening endpoint together with the configuration key names it was read from, so
	 * Save writes back under the same keys.
	 */
	private class serverParam{
		String addr;
		int port;
		String addrName;
		String portName;
		public serverParam(String addr, String addrName,int port, String portName){
			this.addr = addr;
			this.addrName = addrName;
			this.port = port;
			this.portName = portName;
		}
		
		public String getAddr(){return addr;}
		public int getPort(){return port;}
		public String getAddrName(){return addrName;}
		public String getPortName(){return portName;}
		
		/**
		 * Two entries match when both addresses are null or empty and the ports are equal, or when
		 * both addresses are non-empty, equal as strings and the ports are equal. An empty address
		 * never matches a non-empty one: ("", 5000) matches (null, 5000) but not ("hostA", 5000).
		 */
		boolean compare(serverParam cmp){
			boolean thisEmpty = false;
			if (null != addr){
				if (0 < addr.length() )
					thisEmpty = true;
			}
			boolean cmpEmpty = false;
			if (null != cmp.addr){
				if (0 < cmp.addr.length() )
					cmpEmpty = true;
			}
			if (thisEmpty == cmpEmpty){
				if (false == thisEmpty)
					return (port == cmp.port);
				else 
					return (0 == addr.compareTo(cmp.addr) && port == cmp.port);
			}
			return false;
		}
	};
	
	ArrayList<serverParam> serverParams = null;
	/**
	 * Built from separate objects with the same values, so edits through setParameter change only
	 * serverParams and the backup keeps the loaded values.
	 */
	ArrayList<serverParam> backupServerParams = null;
	
	private void loadParameters(){
		serverParams = new ArrayList<serverParam>();
		backupServerParams = new ArrayList<serverParam>();
		// Index 0 uses the plain keys port and ipaddress, and index i uses porti and ipaddressi.
		// An entry without a port is skipped, but a missing address is kept as null, and a
		// non-numeric port throws NumberFormatException out of Start.
		for (int i = 0; i <= maxPortCount; i++)
		{
			String port;
			String portName;
			String address;
			String addrName;
			if (0 == i)
			{
				portName = PORT;
				port = getParam().getKeyValue(SECTION, PORT, null);
				addrName = ADDRESS;
				address = getParam().getKeyValue(SECTION, ADDRESS, null);
			}else{
				portName = PORT+i;
				port = getParam().getKeyValue(SECTION, portName, null);
				addrName = ADDRESS+i;
				address = getParam().getKeyValue(SECTION, addrName, null);
			}
			if (null == port) continue;
			serverParams.add(new serverParam(address, addrName, Integer.parseInt(port), portName));
			backupServerParams.add(new serverParam(address, addrName, Integer.parseInt(port), portName));
		}
		if (0 == serverParams.size())
			systemExit.exit("TCP/IP server configured to listen no ports. Exiting system.", true);

		staleTimeOut = getParam().getKeyIntValue(SECTION, STALETIMEOUT, 0);

		inputBufferSize = getParam().getKeyIntValue(SECTION, MAXINBUFFERSIZE, maxInputBufferSize);
		// Example: 1024 configured gives 4096, while 8192 stays 8192 and is logged.
		if (inputBufferSize < maxInputBufferSize)
			inputBufferSize = maxInputBufferSize;
		else
			Log4.debug(String.format("TCP/IP buffer size set to %d", inputBufferSize));
	}
	
	private void startServers()
	{
		listNIOServer = new LinkedList<NIOServer>();
		// A listener whose constructor fails is logged and left out; the exit check below fires
		// only when all of them failed.
		for(serverParam sp: serverParams ){
			NIOServer pNIOServer = startNIOServer(pluginHolder, sp.getPort(), sp.getAddr());
			if (null != pNIOServer){
				pNIOServer.setIdleTimeOut(staleTimeOut);
				// Each listener runs its own loop on a separate thread, and it is added to the
				// list before that thread starts.
				Thread t = new Thread(pNIOServer);
				listNIOServer.add(pNIOServer);
				t.start();
			}
		}
		if (0 == listNIOServer.size())
			systemExit.exit("TCP/IP server configured to listen no ports. Exiting system.", true);
	}
	
	/**
	 * Connects the listener's callbacks to logging and to m_ProcIN, and returns null instead of
	 * throwing when construction fails.
	 */
	private NIOServer startNIOServer(iPluginHolder ph, int port, String address){
		try{
			NIOServer pNioServer = new NIOServer(
					new iServerCallbacks() {
						
						@Override
						public void onStartup() {
							Log4.debug("Starting up TCP/IP server.");
						}
						
						@Override
						public void onShutdown() {
							Log4.debug("Shutting down TCP/IP server.");
						}
						
						@Override
						public void onConnect(iSingleConnection ss) {
							Log4.debug(ss.getName() +" signing on. ");
						}
						
						@Override
						public void onDisconnect(iSingleConnection ss) {
							Log4.debug(ss.getName() + " signing off. ");
						}
						
						@Override
						public int onInputLine(iSingleConnection ss, byte[] data) {
							// Null data means the client is going away; the handler is told with a
							// null payload, and 0 bytes are reported as consumed.
							if (null == data)
							{
								Log4.debug("NIO TCP Client disconnecting "+ss.getName());
								m_ProcIN.putInProcIN(ss.getName(), null);
								return 0;
							}
							Log4.trace(new Trace("TCP/IP message received from " + ss.getName(), data));
							getStat().AddStat("Bytes, received from clients", data.length);
							// The count returned by the handler goes back to NIOServer as the
							// number of bytes consumed from this chunk.
							int bytesProcessed = m_ProcIN.putInProcIN(ss.getName(), data);
							return bytesProcessed;
						}
					},
					ph,
					port,
					address,
					inputBufferSize);
			
			return pNioServer; 
		}catch(Exception e){
			Log4.error("Problems starting TCP server", e);
		}
		return null;
	}
	
	@Override
	public int getPriority() {
		return 5;
	}
	
	
	private Lock lockSendMethod = new ReentrantLock();
	
	@Override
	public int send(String contextName, byte[] dataToSend, boolean needIENFraming, boolean needCloseChannelWhenDone) {
		byte[] newmes = null;
		int newmesLen = 0;
		// Statistics are recorded before any check, so sends that later return 0 are counted too.
		getStat().AddStat("Outgoing transactions to clients", 1);
		getStat().AddStat("Bytes, sent to clients", dataToSend.length);
		try {
			// One lock serialises all sends across all connections.
			lockSendMethod.lock();
			newmesLen = dataToSend.length;
			if (needIENFraming)
			{
				// Example: a 10-byte payload becomes 12 bytes, the first two being
				// makeTCPmsgLen(10), and 12 is returned.
				newmesLen += 2;
				newmes = new byte[newmesLen];
				System.arraycopy(Convert.makeTCPmsgLen(newmesLen-2), 0, newmes, 0, 2);
				System.arraycopy(dataToSend, 0, newmes, 2, newmesLen-2);
			}
			else
			{
				newmes = new byte[newmesLen];
				System.arraycopy(dataToSend, 0, newmes, 0, newmesLen);
			}
			if (Log4.isDebugEnabled())
				Log4.trace(new Trace("TCP/IP message sending", newmes));
			if (null == listNIOServer)
			{
				Log4.info("Missed list of NIO servers. Probably the  system is in shutdown");
				return 0;
			}
			if ( listNIOServer.size() < 1){
				return 0;
			}

			// Connections are looked up only in the first listener's table.
			NIOServer nioS = listNIOServer.get( 0 );
			iSingleConnection session = nioS.getTableOfConnections().get(contextName);
			if (null == session){
				Log4.warn("Channel closed when not all sessions were finished (" + contextName + ").");
				return 0;
			}
			
			session.send(newmes);
		} catch (Exception e) {
			Log4.warn("Error sendign response back to client", e);
			return 0;
		}finally{
			lockSendMethod.unlock();
		}
		return newmesLen;
		
	}

	@Override
	public void Stop() {
		// super.Stop runs before the listeners stop; afterwards listNIOServer is null, and send
		// then logs this and returns 0.
		super.Stop();
		for(NIOServer nioS: listNIOServer){
			nioS.stop();
			nioS = null;
		}
		listNIOServer.clear();
		listNIOServer = null;
		m_ProcIN = null;
	}

	@Override
	public void Init() {
		return;
	}

	@Override
	public String getShortName() {
		return "TCP/IP server";
	}

	final String VARNAME = "TCP/IP address ";
	/**
	 * Returns one key per configured endpoint, such as "TCP/IP server.TCP/IP address 0", where the
	 * number is the index into serverParams.
	 */
	@Override
	public String[] getParameterKeys(String name) {
		String[] ret = new String[serverParams.size()];
		for(int i = 0; i < serverParams.size(); i++)
		{
			ret[i] = getShortName() + "." + VARNAME + i;
		}
		return ret;
	}

	@Override
	public SendableParameter[] getParametersForKey(String name) {
		Log4.debug("Requested Paramters for "+name);
		String[] parts =  name.split("\\.");
		// For "TCP/IP server.TCP/IP address 1", parts[1] is "TCP/IP address 1", and the text after
		// VARNAME parses to 1.
		int num = Integer.parseInt( parts[1].substring(VARNAME.length(), parts[1].length() )  );
		Log4.debug("Requested part is "+num);
		return new SendableParameter[] { 
				new SendableParameter(ADDRESS, "server name or address", serverParams.get(num).addr, "listening server network address", false, 0, 30),
				new SendableParameter(PORT, "server port", serverParams.get(num).port, "listening port", false, 1, 65535)
		};
	}

	/**
	 * The status is 0 before Start, RESTARTED while edits match the loaded values, CHANGED after
	 * an edit that differs, and SAVED after Save.
	 */
	private static int CHANGED = 1;
	private static int SAVED   = 2;
	private static int RESTARTED = 3;
	private int currentStatus = 0;
	
	@Override
	public String setParameter(String name, String value) {
		try {
			Log4.trace("Setting value "+value + " into section "+name);
			String[] parts =  name.split("\\.");
			int num = Integer.parseInt( parts[1].substring(VARNAME.length(), parts[1].length() )  );
			Log4.trace("Requested part is "+num);
			// parts[2] names the field, either "ipaddress" or "port"; any other name changes
			// nothing but still reaches the status check.
			if ( 0 == parts[2].compareTo(ADDRESS))
			{
				serverParams.get(num).addr = value;
				Log4.trace("save address " + value);
			}else if (0 == parts[2].compareTo(PORT)){
				Log4.trace("save port " + value);
				serverParams.get(num).port = Integer.parseInt(value);
			}
			if (true == checkChanged()){
				currentStatus = CHANGED;
				return "Parameter set. Restart required.";
			}else {
				// Setting a value back to what was loaded returns the status to RESTARTED, which
				// clears both flags.
				currentStatus = RESTARTED;
				return "Parameter set back.";
				
			}
		} catch (NumberFormatException e) {
			Log4.error("Bad request to set parameter", e);
		}
		return "Bad request to set parameter.";
	}
	@Override
	public String Save() {
		// Only entries that differ from the backup are written; the backup is not updated, so
		// later edits are still compared with the values loaded at Start.
		int len = serverParams.size();
		for (int i = 0; i < len; i++ )
		{
			if (false  == serverParams.get(i).compare(backupServerParams.get(i))){
				getParam().setKeyValue(SECTION, serverParams.get(i).getAddrName(), serverParams.get(i).getAddr() );
				getParam().setKeyIntValue(SECTION, serverParams.get(i).getPortName(), serverParams.get(i).getPort());
			}
		}
		try {
			getParam().Save();
			currentStatus = SAVED;
			return "Saved";
		} catch (Exception e) {
			// On a failed save the status stays as it was, so needSave still reports the pending
			// change.
			return "Not saved: " + e.getMessage();
		}
	}

	/**
	 * Compares entries pairwise in order; a difference in size alone counts as a change.
	 */
	public boolean checkChanged(){
		int len = serverParams.size();
		if (len != backupServerParams.size()){
			return true;
		}
		for (int i = 0; i < len; i++ )
		{
			if ( false  == serverParams.get(i).compare( backupServerParams.get(i) ) ){
				return true;
			}
		}
		return false;
	}
	@Override
	public boolean needRestart()
	{
		return currentStatus == SAVED || currentStatus == CHANGED;
	}
	@Override
	public boolean needSave()
	{
		return currentStatus == CHANGED;
	}
	@Override
	public String setParameter(String name, int value) {
		// The number is converted to text and parsed again by the string overload.
		return setParameter(name, new Integer(value).toString());
	}
	@Override
	public String setParameter(String name, boolean value) {
		return setParameter(name, value ? "true" : "false");
	}
}
