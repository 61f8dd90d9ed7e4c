package Main.Classes;

import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iSysStat;

/**
 * Services common to the plug-ins and the TCP classes: the plug-in holder and the statistics.
 */
public class CommonServices {

	protected iPluginHolder pluginHolder = null;

	public void Start(iPluginHolder ph) throws Exception {
		pluginHolder = ph;
	}

	public iSysStat getStat() {
		return (iSysStat) pluginHolder.GetFirstObjByInterface("iSysStat", "CommonServices");
	}
}
