package Main.Interfaces;

/**
 * A channel that sends data to the client of a communication context; 0 = not sent.
 */
public interface iCommunicator {

	public int send(String contextName, byte[] dataToSend, boolean needIENFraming, boolean needCloseChannelWhenDone);

	public void Init();
}
