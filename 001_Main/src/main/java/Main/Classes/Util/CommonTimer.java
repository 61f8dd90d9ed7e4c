package Main.Classes.Util;

import Main.Classes.BasePlugin;
import Main.Interfaces.iCommonTimer;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iTimerCallable;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * Scheduler plugin. One java.util.Timer checks the registered works every 10 seconds and starts
 * each due work on its own thread. Entries are keyed by work object, so registering the same
 * object again replaces its entry.
 */
public class CommonTimer extends BasePlugin implements iCommonTimer {
	/**
	 * Logger for this class
	 */
	private static final Logger Log4 = Logger.getLogger(CommonTimer.class);
	/**
	 * class describes parameters for work
	 */
	private class ParamOfTimers implements iWorkParameters {
		/**
		 * Client object
		 */
		iTimerCallable point = null;
		/**
		 * Number of iterations or flag one-time if 0
		 */
		int flag_iteration = 0;
		/**
		 * Time of the next start
		 */
		Calendar dateTime = null;
		/**
		 * Interval to next iteration
		 */
		int interval = 0;
		/**
		 * Units for interval
		 */
		int intervalUnits = Calendar.MINUTE;
		/**
		 * Timer identifier
		 */
		private String id = null;

		ParamOfTimers(iTimerCallable workObject, String id, int flag_iteration, Calendar dateTime, int interval, int intervalUnits) {
			this.point = workObject;
			// A one-time work (0) counts as one run.
			this.flag_iteration = flag_iteration == 0 ? 1 : flag_iteration;
			this.dateTime = dateTime;
			this.interval = interval;
			this.id = id;
			this.intervalUnits = intervalUnits;
		}

		@Override
		public iTimerCallable getPoint() {
			return point;
		}

		@Override
		public Calendar getTime() {
			return dateTime;
		}

		@Override
		public boolean setNextIterationTime() {
			// Catches up on missed runs. Example: a work due an hour ago with a 15-minute interval
			// runs once, and its next time is set after now.
			do { // skip all iterations already in the past
				dateTime.add(intervalUnits, interval);
			} while (interval > 0 && dateTime.getTimeInMillis() < System.currentTimeMillis());

			// if the runs are used up, return false to drop the entry
			if (flag_iteration == 0)
				return false;

			// A positive count N gives N runs. The entry is dropped at the due time after the last
			// run. A negative count repeats forever.
			if (flag_iteration > 0) // if not infinite loop, than decrement
									// counter
				flag_iteration--;

			return true; // otherwize return true
		}

		@Override
		public boolean isItTimeToDoWork(Calendar time) {
			// Strictly before, so a work due exactly at the check time waits for the next check.
			if (this.dateTime.before(time))
				return true;
			return false;
		}

		@Override
		public String getID() {
			return id;
		}
	}

	/**
	 * class describes parameter of daily work
	 */
	private class DailyWork implements iWorkParameters {
		/**
		 * Client object
		 */
		iTimerCallable point = null;
		/**
		 * Time of the next start
		 */
		Calendar dateTime;
		/**
		 * Timer identifier, always null for daily work
		 */
		String id = null;

		/**
		 * Hour and minute are set on today's date. If that time has already passed, the first run
		 * moves to tomorrow.
		 */
		DailyWork(iTimerCallable workObject, int hour, int minute) {
			this.point = workObject;

			// stopTimer skips entries whose ID is null, so a daily work cannot be stopped by ID.
			this.id = null;

			dateTime = Calendar.getInstance();
			dateTime.set(Calendar.HOUR_OF_DAY, hour);
			dateTime.set(Calendar.MINUTE, minute);
			dateTime.set(Calendar.SECOND, 0);
			if (isItTimeToDoWork(Calendar.getInstance()) == true)
				setNextIterationTime();
		}

		@Override
		public iTimerCallable getPoint() {
			return point;
		}

		@Override
		public Calendar getTime() {
			return dateTime;
		}

		@Override
		public boolean setNextIterationTime() {
			do {
				dateTime.add(Calendar.DATE, 1);
			} while (dateTime.getTimeInMillis() < System.currentTimeMillis());
			return true; // otherwize return true
		}

		@Override
		public boolean isItTimeToDoWork(Calendar time) {
			// Inclusive, unlike ParamOfTimers, so a work due exactly now runs.
			if (dateTime.compareTo(time) <= 0)
				return true;
			return false;
		}

		@Override
		public String getID() {
			return id;
		}
	}

	/**
	 * timer
	 */
	private Timer oTimer = null;
	/**
	 * Builtin collection to store parameters for work
	 */
	private LinkedHashMap<iTimerCallable, iWorkParameters> timerList = new LinkedHashMap<iTimerCallable, iWorkParameters>();
	/**
	 * hash for quick reference on current in-process tasks
	 */
	private volatile HashSet<iWorkParameters> workingList = new HashSet<iWorkParameters>();
	/**
	 * timers to add after unfreeze main list
	 */
	private LinkedHashMap<iTimerCallable, iWorkParameters> addAfterWork = new LinkedHashMap<iTimerCallable, iWorkParameters>();
	/**
	 * timers to delete after unfreeze main list
	 */
	private LinkedList<String> removeAfterWork = new LinkedList<String>();
	/**
	 * Lock to prevent adding element to queue in process of queue iterating
	 */
	private ReentrantLock MainLock = new ReentrantLock();

	@Override
	public void setTimer(iTimerCallable workObject, int flag_iteration, Calendar dateTime, int interval) {
		// The default ID is workObject.toString(). stopTimer matches on this value.
		setTimer(workObject, workObject.toString(), flag_iteration, dateTime, interval);
	}

	@Override
	public void setTimer(iTimerCallable workObject, String ID, int flag_iteration, Calendar dateTime, int interval) {
		// Without units, the interval is in minutes.
		setTimer(workObject, ID, flag_iteration, dateTime, interval, Calendar.MINUTE);
	}

	@Override
	public void setTimer(iTimerCallable workObject, String ID, int flag_iteration, Calendar dateTime, int interval, int intervalUnits) {
		iWorkParameters e = null;
		try {
			if (workObject == null) {
				// Thrown only to reach the shared log-and-return path. Nothing is registered.
				throw new NullPointerException("Timer work object is " + (Object) null + ". Work ignored.");
			}
			e = new ParamOfTimers(workObject, ID, flag_iteration, dateTime, interval, intervalUnits);
		} catch (NullPointerException e1) {
			Log4.error("Error setting timer " + ID, e1);
			return;
		}
		addWork(workObject, e);

		if (ID != null && Log4.isDebugEnabled())
			Log4.debug("Timer " + ID + " added");
	}

	@Override
	public void addDailyWork(iTimerCallable workObject, int hour, int minute) {
		iWorkParameters e = null;
		try {
			if (workObject == null) {
				throw new NullPointerException("Timer work object is " + (Object) null + ". Work ignored.");
			}
			Log4.trace(String.format("Add timer %s at %d:%d", workObject.getClass().getName(), hour, minute));
			e = new DailyWork(workObject, hour, minute);
		} catch (NullPointerException e1) {
			Log4.error("Error adding timer daily work", e1);
			return;
		}
		addWork(workObject, e);
	}

	/**
	 * Callers wait while timerFunction holds MainLock. Only a call on the thread that already
	 * holds it puts the entry in addAfterWork, merged at the end of that pass.
	 */
	private void addWork(iTimerCallable workObject, iWorkParameters e) {
		MainLock.lock();
		try {
			if (MainLock.getHoldCount() > 1)
				addAfterWork.put(workObject, e);
			else
				timerList.put(workObject, e);
		} finally {
			MainLock.unlock();
		}
	}

	@Override
	public void Start(iPluginHolder ph) throws Exception {
		super.Start(ph);

		createTimer();
	}

	@Override
	public void Stop() {
		if (oTimer != null) {
			// Cancelling stops future checks. Works already running on their own threads go on.
			oTimer.cancel();
			oTimer = null;
		}

		MainLock.lock();
		try {
			timerList.clear();
			addAfterWork.clear();
		} finally {
			MainLock.unlock();
		}
		synchronized (workingList) {
			workingList.clear();
		}
		super.Stop();
	}

	/**
	 * Starts the scheduler thread that checks the timers every 10 seconds
	 */
	public void createTimer() {
		// Delay 0 runs the first check at once.
		oTimer = new Timer("JPlatform-CommonTimer");
		oTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				try {
					Thread.currentThread().setName("CommonTimer");
				} catch (Exception e1) {
					Log4.error("Fail to change common timer name", e1);
				}
				try {
					synchronized (this) {
						timerFunction();
					}
				} catch (Exception e) {
					Log4.error("Fail to execute scheduled task", e);
				}

			}
		}, 0, 10000);
	}

	/**
	 * Starts every timer whose time has come, then applies the pending additions and removals
	 */
	private void timerFunction() {
		MainLock.lock();
		try {
			Calendar now = Calendar.getInstance();

			Iterator<iTimerCallable> iterator = timerList.keySet().iterator();
			while (iterator.hasNext()) {
				iTimerCallable work = iterator.next();
				final iWorkParameters timer = timerList.get(work);
				// skip timers that are still in process
				boolean inProcess;
				synchronized (workingList) {
					inProcess = workingList.contains(timer);
				}
				if (inProcess) {
					Log4.debug(new StringBuilder().append("Timer ").append(timer.getID()).append(" already in process. Skipped."));
					continue;
				}

				try {
					if (timer.isItTimeToDoWork(now)) {
						Log4.trace("Check timer " + timer.getPoint().getClass().getName());
						// false drops the entry without starting its work.
						if (timer.setNextIterationTime()) {
							Log4.trace("Next planned time - " + timer.getTime().getTime());
							// Each work runs on a new thread, so a slow work does not hold back
							// the others or the next check.
							Thread t = new Thread() {
								@Override
								public void run() {
									synchronized (workingList) {
										workingList.add(timer);
									}
									try {
										timer.getPoint().startProcess();
									} catch (Exception e) {
										Log4.error(timer.getID() + " timer failed.", e);
									}
									synchronized (workingList) {
										workingList.remove(timer);
									}
								}
							};
							t.start();
						} else
							iterator.remove();
					}
				} catch (Exception e) {
					// on error the timer stays in the table
					Log4.warn("Cannot perform timer work", e);
				}
			}
			// Additions made during this pass. A key already in timerList is replaced.
			timerList.putAll(addAfterWork);
			addAfterWork.clear();
		} catch (Exception e) {
			Log4.error("Error perform general timer work", e);
		} finally {
			MainLock.unlock();
		}
		// see if there is some timers for remove
		while (!removeAfterWork.isEmpty()) {
			stopTimer(removeAfterWork.removeLast());
		}
	}

	@Override
	public boolean stopTimer(String id) {
		if (id == null)
			return false;
		MainLock.lock();
		try {
			if (MainLock.getHoldCount() > 1) {
				removeAfterWork.add(id);
				// Returns false even when the removal is only deferred to the end of the current pass.
				return false;
			}
			Iterator<iTimerCallable> iterator = timerList.keySet().iterator();
			while (iterator.hasNext()) {
				try {
					// Only the first entry with a matching ID is removed. Entries with a null ID throw
					// here and are skipped by the catch.
					if (timerList.get(iterator.next()).getID().compareTo(id) == 0) {
						iterator.remove();
						Log4.info("Timer " + id + " was stoped"); //keep this line as Info, not any lower!
						return true;
					}
				} catch (NullPointerException e) {
				}
			}
			return false;
		} finally {
			MainLock.unlock();
		}
	}

	/**
	 * Describes work parameters
	 */
	private interface iWorkParameters {
		/**
		 * @return - client object to start procedure
		 */
		public iTimerCallable getPoint();

		/**
		 * @return - date time of next start of iteration. if one time work than it is time to start work.
		 */
		public Calendar getTime();

		/**
		 * @return true if object not destroyed (not '1 time work') false -
		 *         destroyed
		 */
		public boolean setNextIterationTime();

		/**
		 * @param time
		 *            of check
		 * @return true if time for work
		 */
		public boolean isItTimeToDoWork(Calendar time);

		/**
		 * @return ID of task
		 */
		public String getID();
	}

	@Override
	public int getPriority() {
		return 5;
	}

	@Override
	public String getShortName() {
		return "Scheduler";
	}
}
