package Main.Classes.Network;

import Main.Classes.Util.StateHolder;

/**
 * Link to a processing host (see NetworkWork).
 */
public interface iNetworkController {
	/**
	 * @param timeout seconds to wait for a reply, 0 for no limit
	 */
	public void setTimeout(int timeout);

	public void KillSession();

	public void StopListening();

	/**
	 * Sends a message; the reply goes into the given state.
	 */
	public void SendMsg(byte[] msg, StateHolder state) throws Exception;
}
