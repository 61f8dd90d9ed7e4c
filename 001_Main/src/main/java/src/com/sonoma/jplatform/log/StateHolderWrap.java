package src.com.sonoma.jplatform.log;

import Main.Classes.Util.StateHolder;

/**
 * Log message carrying the state it is about, so an appender can log the state's TID and session.
 */
public class StateHolderWrap {

	private final StateHolder state;
	private final String message;

	public StateHolderWrap(StateHolder state, String message) {
		this.state = state;
		this.message = message;
	}

	public StateHolder getState() {
		return state;
	}

	@Override
	public String toString() {
		return message;
	}
}
