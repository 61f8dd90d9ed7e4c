package Main.Classes.TCP;

import Main.Classes.CommonServices;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * Class representing and maintaining the table of connections, keyed by
 * connection name.
 * 
 */
public class TableOfConnections extends CommonServices
{

	final private static Logger Log4 = Logger.getLogger(TableOfConnections.class);
	/**
	 * Table of all connections. Thread safe, keyed by connection name.
	 */
	private Map<String, iSingleConnection> allConnections = Collections
			.synchronizedMap(new TreeMap<String, iSingleConnection>());
	/**
	 * Methods are synchronized and also take this lock. Both are reentrant, so delete() called
	 * from cleanUp does not block.
	 */
	ReentrantLock lock = new ReentrantLock();
	/*
	 * singelton of this
	 */
	private static TableOfConnections singletonOfThis = null;

	public static TableOfConnections get()
	{
		// Created on first call. Every caller gets the same table.
		if (singletonOfThis == null)
		{
			singletonOfThis = new TableOfConnections();
		}
		return singletonOfThis;
	}

	/**
	 * Private constructor, create singelton object.
	 */
	private TableOfConnections()
	{
	}

	/**
	 * find connection by name in table of connections
	 * 
	 * @param name
	 *            identification in connection table it can be IP address
	 * @return connection reference
	 */
	public synchronized iSingleConnection get(String name)
	{
		lock.lock();
		try
		{
			return(allConnections.get((Object) name));
		} catch (Exception e)
		{
			Log4.error("Exception cought and supressed in TableOfConnections-get", e);
			return(null);
		} finally
		{
			lock.unlock();
		}
	}

	/**
	 * Add connecton reference for name in table of connections. If name already
	 * exists, reference is not added.
	 * 
	 * @param name
	 *            identification in connection table it can be IP address
	 * @param conn
	 *            connection reference
	 * @return true if the connection was added, false if name is already in
	 *         connection table or adding failed.
	 */
	public synchronized boolean add(String name, iSingleConnection conn)
	{
		lock.lock();
		try
		{
			// The first connection registered under a name wins. A second one with the same name
			// is not stored.
			if (allConnections.containsKey(name) == true) return(false);
			allConnections.put(name, conn);
			return(true);
		} catch (Exception e)
		{
			Log4.debug("Exception cought and supressed in TableOfConnections-add: " + e.toString());
			return(false);
		} finally
		{
			lock.unlock();
		}
	}

	/**
	 * Delete connection with identification name in table of connections. If
	 * name is not in table, do nothing.
	 * 
	 * @param name
	 *            identification in connection table it can be IP address
	 */
	public synchronized void delete(String name)
	{
		lock.lock();
		try
		{
			allConnections.remove(name);
		} catch (Exception e)
		{
			Log4.debug("Exception cought and supressed in TableOfConnections-delete: " + e.toString());
		} finally
		{
			lock.unlock();
		}

	}

	/**
	 * Close all connections
	 */
	public synchronized void cleanUp()
	{
		lock.lock();
		try
		{
			// iterate over a copy, closing a connection removes it from the table
			Set<String> setOfConnections = new TreeSet<String>(allConnections.keySet());
			// Iterates over a copy, because close() removes entries from the table.
			for (String s : setOfConnections)
			{
				iSingleConnection is = allConnections.get(s);
				try
				{
					if (is != null)
					{
						is.close();
					}
				} catch (Exception e)
				{
					Log4.error("Exception cought and supressed in TableOfConnections-clean-up: " + s, e);
				}
				// Removes the entry even if close() did not, so the table is empty afterwards.
				delete(s);
			}
		} catch (java.util.ConcurrentModificationException cme)
		{
			// ignored
		} catch (Exception e)
		{
			Log4.debug("Exception cought and supressed in TableOfConnections-clean-up: " + e.toString());
		} finally
		{
			lock.unlock();
		}
	}

	/**
	 * Check stale connection and remove them.
	 * 
	 * @param timeout
	 *            in seconds, below that socket is considered as alive.
	 */
	public synchronized void staleCleanUp(int timeout)
	{
		// 0 disables the check before any locking.
		if (timeout == 0) return;
		lock.lock();
		try
		{
			// iterate over a copy, closing a connection removes it from the table
			Set<String> setOfConnections = new TreeSet<String>(allConnections.keySet());
			// Iterates over a copy, because close() deletes from the table. A failure on one
			// entry is logged and the pass goes on with the rest.
			for (String s : setOfConnections)
			{
				try
				{
					iSingleConnection is = allConnections.get(s);
					if (is != null && true == is.checkStale(timeout))
					{
						Log4.info("Cleaning of stale connection: " + s);
						// Closed first, then deleted, in case close() left the entry in the table.
						try
						{
							is.close();
						} finally
						{
							delete(s);
						}
					}
				} catch (Exception e)
				{
					Log4.error("Exception cought and supressed in TableOfConnections-staleCleanUp: " + s, e);
				}
			}
		} catch (java.util.ConcurrentModificationException cme)
		{
			// ignored
		} catch (Exception e)
		{
			Log4.debug("Exception cought and supressed in TableOfConnections-staleCleanUp: " + e.toString());
		} finally
		{
			lock.unlock();
		}
	}
}
