package Main.Classes.OperationManagement;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/** List of operations belonging to one user. */
public class OperationRegistry
{
	/** Unsynchronized hash map of operation statuses */
	private HashMap<Long, OperationStatus> operationsStatus = new HashMap<Long, OperationStatus>();

	public OperationRegistry()
	{
	}

	/**
	 * Add new operation status to the registry
	 * 
	 * @param operationStatus
	 *            {@link OperationStatus}
	 * @return inserted reference
	 */
	public OperationStatus insert(OperationStatus operationStatus)
	{
		if (operationStatus == null) return(null);
		Long id = operationStatus.getOperationId();
		// A status without an ID is returned but not stored, so getOperation cannot find it later.
		if (id == null) return(operationStatus);
		// A status with an ID already present replaces the earlier one.
		operationsStatus.put(id, operationStatus);
		return(operationStatus);
	}

	/**
	 * @param operationId
	 *            Operation ID
	 * @return operation status, or null if not registered
	 */
	public OperationStatus getOperation(long operationId)
	{
		return(operationsStatus.get(operationId));
	}

	public void remove(long operationId)
	{
		operationsStatus.remove(operationId);
	}

	/** remove all registered operations */
	public void clearAll()
	{
		if (operationsStatus == null) return;
		operationsStatus.clear();
	}

	/**
	 * @return List of all Operations belonging to this regitry
	 */
	public List<OperationStatus> getAll()
	{
		if (operationsStatus == null) return(null);
		Set<Long> ids = operationsStatus.keySet();
		if (ids == null) return(null);
		// Returns a new list in HashMap order, not insertion order. Changing the list does not
		// change the registry, but the entries are the same status objects.
		LinkedList<OperationStatus> result = new LinkedList<OperationStatus>();
		for (Long opid : ids)
		{
			result.add(operationsStatus.get(opid));
		}
		return(result);
	}
}
