package src.com.sonoma.jplatform.log;

/**
 * Log message of a byte block: the title and a hex dump.
 */
public class Trace extends com.solsaza.toolkits.logs.Trace {

	public Trace(String title, byte[] data) {
		super(title, data);
	}
}
