/*
 * Relaunches the script named by the first command-line argument, via cmd /c start on Windows or
 * sh on Linux, logging each step to Restarter.log. Once the launch call returns, the process exits
 * with status 1.
 */
package Tools.RemoteRestarter.src;

import Main.Classes.Util.systemExit;

public class Restarter
{
	static FileLog Log = null;
	public static void main(String args[])
	{
		try
		{
			Log = new FileLog();
			Log.Write("Restarter starterd .... ");
			String os = System.getProperty("os.name");
			// Upper-casing makes the OS checks below case-insensitive; any OS other than Windows
			// or Linux launches nothing.
			os = os.toUpperCase();
			Runtime rt = Runtime.getRuntime();
			if(os.contains("WINDOWS"))
			{
				Log.Write("OS is WINDOWS");
				// A missing argument throws ArrayIndexOutOfBoundsException here, which the outer
				// catch hands to systemExit.exit.
				Log.Write("Restarting " + args[0]);
				rt.exec("cmd /c start " + args[0]);
				Log.Write("Restarted " + args[0]);
			}
			else if(os.contains("LINUX"))
			{
				Log.Write("OS is LINUX");
				Log.Write("Restarting " + args[0]);
				rt.exec("sh " + args[0]);
				Log.Write("Restarted " + args[0]);
			}
		}
		catch(Exception ex)
		{
			systemExit.exit("Error while restarting ", ex);
		}
		System.exit(1);
	}
}
