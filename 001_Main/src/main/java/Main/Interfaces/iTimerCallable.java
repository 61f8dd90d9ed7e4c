package Main.Interfaces;

/**
 * A work run by the common timer.
 */
public interface iTimerCallable {

	public void startProcess();
}
