/*
 * Appends timestamped lines to Restarter.log in the working directory, opening the file in append
 * mode and closing it on every Write call so each line reaches disk at once; I/O errors are
 * dropped silently.
 */
package Tools.RemoteRestarter.src;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

class FileLog
{
	public FileLog()
	{
	}

	SimpleDateFormat dateFormatter = null;
	private String getCurrentTime()
	{
		Date dateNow = new Date();
		if(dateFormatter == null)
			dateFormatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");
		return dateFormatter.format(dateNow);
	}

	public void Write(String ... manyStrings)
	{
		String dateTime = getCurrentTime();
		String result = new String();
		// A line is the timestamp, one space, then all arguments joined with no separator, ended
		// by CRLF.
		result += dateTime + " ";
		for(String iterStr:manyStrings) result += iterStr;
		try
		{
			BufferedWriter out = new BufferedWriter(new FileWriter("Restarter.log", true));
			out.write(result + "\r\n");
			out.close();
		} catch (IOException e)
		{
		}
	}
}
