package Main.Classes.OperationManagement;

import java.util.HashMap;
import java.util.List;

/** Manager of all running operation. Keeps them registered and cleans obsolete
 * ones. */
public class OperationManager
{
	/**
	 * Low part of each ID. It wraps back to 0 after 9999, so it never spills into the millisecond
	 * digits.
	 */
	private static int curID = 0;

	/** Get an ID for operation. */
	public static synchronized long getId()
	{
		if (curID >= 10000)
		{
			curID = 0;
		}
		// ID = millis * 10000 + counter. For example, 1700 ms and counter 5 give 17000005. An ID
		// repeats only if the counter wraps within one millisecond.
		return(System.currentTimeMillis() * 10000L + curID++);
	}

	/** Singleton */
	private static OperationManager instance = null;

	/** Holds all operations for the manager. Key is user id */
	private HashMap<Integer, OperationRegistry> operations = null;

	/**
	 * map between operatoinId and Thread executing the operation. Needed for
	 * aborting of operation.
	 */
	private HashMap<Long, OperationThread> opId2thread = null;

	/**
	 * Private constructor, use getInstance().
	 */
	private OperationManager()
	{
		operations = new HashMap<Integer, OperationRegistry>();
		opId2thread = new HashMap<Long, OperationThread>();
	}

	/**
	 * Get instance of operation manager. Allways return the same (singelton)
	 * object.
	 */
	public synchronized static OperationManager getInstance()
	{
		if (instance == null)
		{
			instance = new OperationManager();
		}
		return(instance);
	}

	/**
	 * add operation for the user and assign unique identification number.
	 * 
	 * @param userId
	 *            id of the user
	 * @param operationStatus
	 *            status parameters of the operation being register
	 * @return status.
	 */
	public synchronized OperationStatus addOperation(int userId, OperationStatus operationStatus)
	{
		// A user's registry is created on that user's first added operation.
		OperationRegistry operationRegistry = operations.get(userId);
		if (operationRegistry == null)
		{
			operationRegistry = new OperationRegistry();
			operations.put(userId, operationRegistry);
		}
		Long id = getId();
		// The ID must be set before insert, because the registry keys by it and does not store
		// statuses with a null ID.
		operationStatus.setOperationId(id);
		return(operationRegistry.insert(operationStatus));
	}

	/**
	 * find operation status.
	 */
	public synchronized OperationStatus getOperationStatus(int userId, long operationId)
	{
		OperationRegistry operationRegistry = operations.get(userId);
		if (operationRegistry == null) return(null);
		return(operationRegistry.getOperation(operationId));
	}

	/**
	 * remove operation status.
	 */
	public synchronized void removeOperationStatus(int userId, long operationId)
	{
		OperationRegistry operationRegistry = operations.get(userId);
		if (operationRegistry == null) return;
		operationRegistry.remove(operationId);
	}

	/**
	 * Remove all operation statuses for particular user.
	 * @param userId
	 */
	public synchronized void removeAllUserOperationStatus(int userId)
	{
		OperationRegistry operationRegistry = operations.get(userId);
		if (operationRegistry == null) return;
		// Drops the whole registry at once. Its statuses are not cleared one by one as in
		// clearAll().
		operations.remove(userId);
	}

	/** Remove all registered operations */
	public synchronized void clearAll()
	{
		// delete all operations;
		for (int id : operations.keySet())
		{
			OperationRegistry op = operations.get(id);
			if (op != null)
			{
				op.clearAll();
			}
		}
		// drop all registries
		operations.clear();
	}

	/**
	 * Associate opertaion id with thread that is running that operation.
	 * 
	 * @param operationId
	 * @param operationThread
	 */
	public synchronized void putThread(Long operationId, OperationThread operationThread)
	{
		if (opId2thread == null)
		{
			opId2thread = new HashMap<Long, OperationThread>();
		}
		// A later thread for the same operation ID replaces the earlier one.
		opId2thread.put(operationId, operationThread);
	}

	/**
	 * method returns all operations for the user.
	 * 
	 * @param userId
	 * @return operations of the user, or null if the user has none registered
	 */
	public synchronized List<OperationStatus> getAllOperationsForUser(int userId)
	{
		// Null means the user has no registry. An empty list means the registry exists but holds
		// no operations.
		OperationRegistry operationRegistry = operations.get(userId);
		if (operationRegistry == null) return(null);
		return(operationRegistry.getAll());
	}

	/**
	 * Abort particular operation running under userid and operationId.
	 * 
	 * @param userid
	 * @param operationId
	 */
	public synchronized void abortThread(int userid, Long operationId)
	{
		// Ignored when no thread is registered with putThread for this ID. abort() is called before
		// the mapping is dropped.
		OperationThread operationThread = opId2thread.get(operationId);
		if (operationThread != null) operationThread.abort();
		opId2thread.remove(operationId);
	}
}
