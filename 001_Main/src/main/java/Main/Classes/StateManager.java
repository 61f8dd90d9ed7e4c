/*
 * Keeps one StateHolder per context and hands updated states to their engines.
 * findAppropriateState returns the holder matching a context, creating one when none matches, or
 * null while that holder is busy. WorkOut first claims each updated, free holder that has an
 * engine, marking it busy and processed under the lock. It then runs the engines outside the lock
 * and frees each holder afterwards. Every access to the list is synchronized on the manager.
 */
package Main.Classes;

import Main.Classes.Util.StateHolder;
import Main.Classes.Util.StateHolderContext;
import Main.Interfaces.iStateManager;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Base plug-in keeping the StateHolders of the contexts. WorkOut gives each updated, free state
 * to its state engine's ProcessData.
 */
public class StateManager extends BasePlugin implements iStateManager {

	private final static Logger Log4 = Logger.getLogger(StateManager.class);

	private final ArrayList<StateHolder> states = new ArrayList<StateHolder>();

	@Override
	public synchronized StateHolder findAppropriateState(StateHolderContext context) {
		StateHolder state = find(context);
		if (state == null) {
			state = new StateHolder(context, false, null);
			states.add(state);
		} else if (state.isBusy()) {
			// A busy state yields null, so the caller gets no holder while an engine is working on
			// it.
			return null;
		}
		return state;
	}

	@Override
	public synchronized StateHolder find(StateHolderContext context) {
		for (StateHolder state : states) {
			if (state.getContext().compare(context)) {
				return state;
			}
		}
		return null;
	}

	@Override
	public synchronized void RemoveFromStateArray(StateHolder state) {
		states.remove(state);
	}

	@Override
	public void WorkOut() {
		ArrayList<StateHolder> ready = new ArrayList<StateHolder>();
		synchronized (this) {
			for (StateHolder state : states) {
				if (state.getStatusFlag() == ProcessingTypes.Updated && !state.isBusy() && state.getStateEngine() != null) {
					state.SetBusyFlag();
					state.setStatusFlag(ProcessingTypes.Processed);
					ready.add(state);
				}
			}
		}
		// Engines run outside the lock: they remove their states and may restart the holder.
		for (StateHolder state : ready) {
			try {
				state.getStateEngine().ProcessData(state);
			} catch (RuntimeException e) {
				// A RuntimeException from one engine is logged and does not stop the others; the
				// holder is still freed on the next line.
				Log4.error("State engine failed for " + state.getContext().getContextName(), e);
			}
			state.setBusyToFree();
		}
	}

	@Override
	public synchronized void Stop() {
		states.clear();
		super.Stop();
	}

	@Override
	public int getPriority() {
		return 15;
	}

	@Override
	public String getShortName() {
		return "StateManager";
	}
}
