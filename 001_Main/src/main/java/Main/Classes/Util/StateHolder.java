/*
 * Keeps the processing state of one context: named variables with typed getters, the last received
 * bytes, a busy flag, a status that starts as New, and the engine that processes it. The
 * variables, the data and the busy flag are read and written under the instance lock; the status,
 * engine and alarm time are plain fields. Each instance gets its own session number from a counter
 * shared by the whole class.
 */
package Main.Classes.Util;

import Main.Interfaces.iCommonStateEngine;
import Main.Interfaces.iStateManager;

import java.util.HashMap;

/**
 * State of one context: its variables, the received data, the busy flag, the processing status
 * and the engine that processes it.
 */
public class StateHolder {

	/**
	 * Shared by every instance and raised only under the class lock, so constructors running at
	 * once never get the same ID; the first instance gets 1.
	 */
	private static int sessionCounter = 0;

	private final StateHolderContext context;
	private final int sessionID;
	private final HashMap<String, Object> vars = new HashMap<String, Object>();
	private byte[] data = null;
	private boolean busy;
	private long nextAlarmTime = 0;
	private iStateManager.ProcessingTypes status = iStateManager.ProcessingTypes.New;
	private iCommonStateEngine stateEngine;

	public StateHolder(StateHolderContext context, boolean busy, iCommonStateEngine stateEngine) {
		this.context = context;
		this.busy = busy;
		this.stateEngine = stateEngine;
		synchronized (StateHolder.class) {
			sessionID = ++sessionCounter;
		}
	}

	public StateHolderContext getContext() {
		return context;
	}

	public int getSessionID() {
		return sessionID;
	}

	public synchronized void SetVar(String name, Object value) {
		vars.put(name, value);
	}

	/** @return the value, or -1 if it is absent or not a number */
	public synchronized int GetVarInt(String name) {
		Object o = vars.get(name);
		// A stored Integer 7 gives 7, a Long is cut down by intValue, and a String "7" gives -1,
		// so a stored -1 reads the same as an absent value.
		return (o instanceof Number) ? ((Number) o).intValue() : -1;
	}

	public synchronized String GetVarString(String name) {
		Object o = vars.get(name);
		// Any stored object is turned into text, so a stored Integer 7 comes back as "7".
		return (o == null) ? null : o.toString();
	}

	public synchronized byte[] GetVarBytes(String name) {
		Object o = vars.get(name);
		return (o instanceof byte[]) ? (byte[]) o : null;
	}

	public synchronized void SetBusyFlag() {
		busy = true;
	}

	public synchronized void setBusyToFree() {
		busy = false;
	}

	public synchronized boolean isBusy() {
		return busy;
	}

	public void SetNextAlarmTime(long time) {
		nextAlarmTime = time;
	}

	/**
	 * @param append false in every call: the bytes replace those stored
	 */
	public synchronized void StoreRecievedData(byte[] received, boolean append) {
		// The caller's array itself is kept, not a copy, and the append argument is not read.
		data = received;
	}

	public synchronized byte[] getData() {
		return data;
	}

	public iCommonStateEngine getStateEngine() {
		return stateEngine;
	}

	public void setStateEngine(iCommonStateEngine stateEngine) {
		this.stateEngine = stateEngine;
	}

	public iStateManager.ProcessingTypes getStatusFlag() {
		return status;
	}

	public void setStatusFlag(iStateManager.ProcessingTypes status) {
		this.status = status;
	}
}
