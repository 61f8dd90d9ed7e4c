package Main.Classes.OperationManagement;

import Main.Classes.Util.TranslatableMessageArray;

/** Class representing status of an long-running operation. */
public abstract class OperationStatus
{
	/**
	 * Operation status.
	 */
	public enum Status
	{
		/**
		 * A status that was never started reads as finished, because that is the initial value.
		 */
		run, aborted, finished
	};

	/**
	 * Current status of the operation, initially finished.
	 */
	protected Status status = Status.finished;

	/**
	 * Each operation has its id.
	 */
	protected Long operationId = null;

	/**
	 * messages used to trace operation execution or present results of the
	 * operation
	 */
	protected TranslatableMessageArray messages = null;

	/**
	 * How many items this operation is intended to process.
	 */
	protected int totalValue = 0;

	/** How much item the operation already processed. */
	protected int currentValue = 0;

	/** Get operation status */
	public Status getStatus()
	{
		return(status);
	}

	/**
	 * get operation Id
	 */
	public Long getOperationId()
	{
		return operationId;
	}

	/**
	 * get maintained operation messages
	 */
	public TranslatableMessageArray getMessages()
	{
		return(messages);
	}

	/**
	 * get totalValue
	 */
	public int getTotalValue()
	{
		// Progress is currentValue out of totalValue. Both start at 0, so check totalValue before
		// dividing.
		return totalValue;
	}

	/**
	 * get current value;
	 */
	public int getCurrentValue()
	{
		return(currentValue);
	}

	/**
	 * Operation ID is assigned to operation when is registered with
	 * OperationManager.
	 * 
	 * @see OperationManager#addOperation(int, OperationStatus)
	 * @param id
	 */
	void setOperationId(Long id)
	{
		// Package-private, so IDs are assigned only from this package, by
		// OperationManager.addOperation.
		operationId = id;
	}
}
