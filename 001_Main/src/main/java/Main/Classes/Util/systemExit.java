package Main.Classes.Util;

import java.io.IOException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class systemExit
{
	public static final Logger Log = Logger.getLogger(systemExit.class);
	public static boolean doWait=true;
	
	public static void setDoWait(boolean newDoWait){
		doWait = newDoWait;
	}
	/** Выход из программы с записью в лог, с ожиданием <Enter> после сообщения об ошибке.
	 * @param msg сообщение об ошибке, будет записано как в лог, так и выведено на консоль
	 * @param isError flag для определения вида сообщения: ошибка или информация
	 * @warning если <tt>msg</tt> - null или пустая строка - она не записывается  */
	public static void exit(String msg, boolean isError)
	{
		if (msg != null && msg.length() > 0)
		{
		    System.out.println(msg);
		    if (isError) Log.error(msg);
		    else Log.info(msg);
		}
		if ( doWait ){
		    System.out.println("Press <Enter> to exit");
		    // Blocks until a byte or end of input; a read error is ignored and the exit continues.
		    try { System.in.read(); } catch (IOException e) {}
		}
		// Shuts the log repository down before System.exit so appenders flush the final message.
		LogManager.getLoggerRepository().shutdown();
		System.exit(0);
	}
	
	/** Выход из программы с записью в лог.
	 * @param msg сообщение об ошибке, будет выведено как в лог, так и на консоль
	 * @warning если msg - null или пустая строка - она не записывается  */
	public static void exit(String msg)
	{
		exit(msg, false);
	}
	
	/** Выход из программы без сообщения */
	public static void exit()
	{
		exit(null, false);
	}
	
	/** Выход из программы с предварительной записью в лог.
	 * @param msg сообщение об ошибке, будет дополнено текстом исключения и записано как в лог, так и на консоль */
	public static void exit(String msg, Throwable throwable)
	{
		if (throwable == null) exit(msg + ".", true);
		// The stack trace is logged only when debug is enabled.
		if(Log.isDebugEnabled()) Log.error("trace:", throwable);
		
		String txt = throwable.getMessage();
		if (txt == null || txt.length() == 0) exit(msg + ".", true);
		exit(msg + ": " + txt, true);
	}
}
