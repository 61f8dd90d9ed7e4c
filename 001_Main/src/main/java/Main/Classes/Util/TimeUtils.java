/*
 * Static helpers for timing and for formatting the current moment as compact digit strings.
 * isItTimeToDoSmth decides whether a daily alarm is due from the alarm time and the last run time,
 * all in epoch milliseconds; the formatting methods each build a fresh SimpleDateFormat with a
 * fixed pattern on every call.
 */
package Main.Classes.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils
{
    /**
     * Due when LastGenTime is at or before the alarm; an AT in the future is first moved back one
     * day. E.g. now 10:00, AT 08:00, last run 07:00: 3h >= 2h, true. AT 12:00 becomes 12:00
     * yesterday; last run 13:00 yesterday gives 21h >= 22h, false.
     */
    public static boolean isItTimeToDoSmth(long AT, long LastGenTime) throws Exception
    {
        long now= new Date().getTime();
        if(AT>now)
        {
            AT -=(1000*60*60*24); // 1 день
            System.out.println("Alarm time is - 24h and is "+AT+"\n");
        }
        if( (now-LastGenTime)>=(now-AT))
        {
            System.out.println("(now - LastGenTime) >= (now - AT) is "+(now-LastGenTime)+">="+(now-AT)+"\n");
             return true;
        }
        return false;
    }
    static SimpleDateFormat dateFormatter=null;
    public static void setDateFormat(SimpleDateFormat f){
    	dateFormatter =f;
    }
    
    public static String getCurrentTimeHHmmss() {
        Date dateNow = new Date();
        SimpleDateFormat f = dateFormatter = new SimpleDateFormat("HHmmss");
        return f.format(dateNow);
    }

    public static String getCurrentDateMMdd() {
        Date dateNow = new Date();
        SimpleDateFormat f = dateFormatter = new SimpleDateFormat("MMdd");
        return f.format(dateNow);

    }
 
    public static String getDateMMyy(){
        Date dateNow = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MMyy");
        return dateFormatter.format(dateNow);
    }

	public static String getFullCurrentDate() {
		Date dateNow = new Date();
		SimpleDateFormat f = dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
		return f.format(dateNow);
	}

	public static String getCurrentDateyyyyMMdd() {
        Date dateNow = new Date();
        SimpleDateFormat f = dateFormatter = new SimpleDateFormat("yyyyMMdd");
        return f.format(dateNow);
    }
	
	/**
	 * kk is the 1 to 24 hour field, so midnight prints as 24 rather than 00.
	 */
	public static String getCurrentDateyyyyMMddkkmm() {
		Date dateNow = new Date();
		SimpleDateFormat f = dateFormatter = new SimpleDateFormat("yyyyMMddkkmm");
		return f.format(dateNow);
	}
}
