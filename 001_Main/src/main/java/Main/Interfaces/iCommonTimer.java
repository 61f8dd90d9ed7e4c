/*
 * Schedules an iTimerCallable once or repeatedly from a Calendar time with an interval, optionally
 * under a string ID that stopTimer takes, or daily at an hour and minute.
 */
package Main.Interfaces;

import java.util.Calendar;

/**
 * Runs timed and daily works.
 */
public interface iCommonTimer {

	public void setTimer(iTimerCallable workObject, int flag_iteration, Calendar dateTime, int interval);

	public void setTimer(iTimerCallable workObject, String ID, int flag_iteration, Calendar dateTime, int interval);

	public void setTimer(iTimerCallable workObject, String ID, int flag_iteration, Calendar dateTime, int interval, int intervalUnits);

	public void addDailyWork(iTimerCallable workObject, int hour, int minute);

	public boolean stopTimer(String id);
}
