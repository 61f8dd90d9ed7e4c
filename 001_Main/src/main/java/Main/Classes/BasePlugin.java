/*
 * Common plugin base that keeps a parameter list, a started flag and a restart flag, and finds the
 * iParam service through the inherited pluginHolder. Start() looks the service up and exits the
 * process if that fails; getParam() repeats the lookup lazily when it is still null. setParams()
 * replaces the list and marks a restart as needed, which Restart() clears again.
 */
package Main.Classes;

import Main.Classes.Util.systemExit;
import Main.Interfaces.iParam;
import Main.Interfaces.iPlugParam;
import Main.Interfaces.iPlugin;
import Main.Interfaces.iPluginHolder;

import java.util.LinkedList;

public abstract class BasePlugin extends CommonServices implements iPlugin {

	boolean started, toRestart;
	protected LinkedList<iPlugParam> parameters;
	private iParam Param = null;

	/**
	 * @return the param
	 */
	public iParam getParam() {
		if (Param == null) {
			// Looked up under the fixed name "BasePlugin", not the subclass's short name.
			Param = (iParam) pluginHolder.GetFirstObjByInterface("iParam", getShortNameLocal());
		}
		return Param;
	}

	/**
	 * @param param
	 *            the param to set
	 */
	public void setParam(iParam param) {
		Param = param;
	}

	public BasePlugin() {
		parameters = new LinkedList<iPlugParam>();
		started = false;
	}

	public void Start(iPluginHolder ph) throws Exception {
		super.Start(ph);
		try {
			Param = (iParam) pluginHolder.GetFirstObjByInterface("iParam", getShortNameLocal());
		} catch (Exception e) {
			systemExit.exit("Cannot get access to base services in BasePlugin superclass.", e);
		}
	}

	public void Stop() {
		started = false;
	}

	public void Restart() throws Exception {
		toRestart = false;
	}

	public boolean needRestart() {
		return toRestart;
	}

	public String getDescription() {
		return "Base Plugin implementation";
	}

	public LinkedList<iPlugParam> getParams() {
		return parameters;
	}

	/**
	 * Always returns true, since any new list is taken to require a restart.
	 */
	public boolean setParams(LinkedList<iPlugParam> paramList) {
		toRestart = true;
		parameters = paramList;
		return toRestart;
	}

	/**
	 * Linear search; the first matching entry wins and no match throws instead of returning null.
	 */
	public iPlugParam getParam(String propertyName) throws ParamNotFoundException {
		for (iPlugParam param : parameters) {
			if (param.nameIs(propertyName)) {
				return param;
			}
		}
		throw new ParamNotFoundException("Parameter not found");
	}

	public boolean isStarted() {
		return started;
	}

	private String getShortNameLocal() {
		return "BasePlugin";
	}

	@Override
	public void setStarted(boolean b) {
		started = b;
	}
}
