package Main.Interfaces;

import java.util.ArrayList;

/**
 * Holder of all plug-ins: looks them up by the simple name of an interface they declare.
 */
public interface iPluginHolder {

	/** The first object implementing the interface; the process exits when there is none. */
	public Object GetFirstObjByInterface(String interfaceName, String whoIsAsking);

	/** The first object implementing the interface, or null. */
	public Object GetFirstObjByInterfaceEx(String interfaceName, String whoIsAsking);

	/** All objects implementing the interface; the process exits when there is none. */
	public ArrayList<Object> GetObjByInterface(String interfaceName, String whoIsAsking);

	/** All objects implementing the interface, possibly none. */
	public ArrayList<Object> GetObjByInterfaceEx(String interfaceName, String whoIsAsking);

	public String[] getStartArguments();

	public void Restart();

	public void Stop();

	public boolean isStarted();
}
