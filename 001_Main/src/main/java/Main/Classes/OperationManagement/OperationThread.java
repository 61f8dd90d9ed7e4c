package Main.Classes.OperationManagement;

/**
 * Abstract Operation thread eases of passing referneces of opeartion status to
 * the another thread.
 * 
 */
public abstract class OperationThread extends Thread
{
	/**
	 * Standard and only constructor forces to set status onconstruction
	 * 
	 * @param operationStatus
	 */
	public OperationThread(OperationStatus operationStatus)
	{
	}

	/**
	 * Called by OperationManager.abortThread for the thread that putThread stored under the
	 * operation ID.
	 */
	public abstract void abort();
}
