package Main.Interfaces;

/**
 * Queue of incoming data; data is null when the client disconnects.
 */
public interface iProcessIN {

	public int putInProcIN(String contextName, byte[] data);
}
