package Main.Interfaces;

import Main.Classes.Util.StateHolder;
import Main.Classes.Util.StateHolderContext;

/**
 * Keeps the states of the communication contexts.
 */
public interface iStateManager {

	public enum ProcessingTypes {
		New, Updated, Processed
	}

	/** A free state of the context (a new one if there is none), or null while its state is busy. */
	public StateHolder findAppropriateState(StateHolderContext context);

	/** The state of the context, or null. */
	public StateHolder find(StateHolderContext context);

	public void RemoveFromStateArray(StateHolder state);

	/** Hands the updated, free states to their state engines. */
	public void WorkOut();
}
