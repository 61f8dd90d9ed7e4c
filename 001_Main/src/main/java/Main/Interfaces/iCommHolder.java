package Main.Interfaces;

/**
 * Sends through the first iCommunicator that takes the data.
 */
public interface iCommHolder {

	public int send(String contextName, byte[] dataToSend, boolean needIENFraming, boolean needCloseChannelWhenDone);
}
