/*
 * Contract for a byte-oriented connection: open it, send requests, route replies to an iHandler,
 * test its state and close it.
 */
package com.solsaza.ecr2eftweb.communication;

import java.io.IOException;

public interface iCommunicator {
	public void connect() throws IOException;
	public void send(byte[] request);
	public void shutdownSession();
	public void addResponseHandler(iHandler handler);
	public boolean isConnected();
	public void destroy();
	public boolean sameAdress(String host, int port);
}
