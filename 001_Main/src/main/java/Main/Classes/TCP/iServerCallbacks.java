/*
 * Receives server lifecycle and per-connection events; onInputLine gets the received bytes and
 * returns an int.
 */
package Main.Classes.TCP;

abstract public class iServerCallbacks {
	abstract public void onConnect(iSingleConnection ss);
	abstract public void onDisconnect(iSingleConnection ss);
	abstract public int onInputLine(iSingleConnection ss,byte[] data);
	abstract public void onStartup();
	abstract public void onShutdown();
}
