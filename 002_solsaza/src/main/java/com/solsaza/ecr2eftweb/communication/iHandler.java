/*
 * Receiver of incoming byte messages that also exposes the messages it received.
 */
package com.solsaza.ecr2eftweb.communication;

public interface iHandler {
	public void handleIncomingMessage(byte[] buffer);
	public boolean isReciveMsg();
	public byte[] getMsg();
	public byte[] getLastMsg();
}
