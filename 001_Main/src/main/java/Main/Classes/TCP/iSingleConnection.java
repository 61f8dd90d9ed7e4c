/*
 * One client connection that can send bytes and close, with a name, one of four state constants
 * and a staleness check against a timeout.
 */
package Main.Classes.TCP;

public interface iSingleConnection {
	public static final int CLOSED = 0;
	public static final int OPENING = 1;
	public static final int OPENED = 2;
	public static final int CLOSING = 3;
	
	public void send(byte [] data);
	
	public void close();
	public int getState();
	public String getName();
	public boolean checkStale(int timeout);
}
