/*
 * Formats events on one line by folding the throwable's message into the log message and
 * formatting a copy without the throwable, so no stack trace is printed. For example, "Save
 * failed" with an exception message of "disk full" is rendered as "Save failed: disk full".
 */
package com.solsaza.toolkits.logs;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

public class TraceOffPatternLayout extends PatternLayout {

	/**
	 * Returning false tells appenders that the layout handles the throwable itself, so they do not
	 * print the stack trace after the formatted text.
	 */
	@Override
	public boolean ignoresThrowable() {
		return false;
	}

	@Override
	public String format(LoggingEvent event) {
		ThrowableInformation thI = event.getThrowableInformation();
		if (thI != null) {
			Throwable throwable = thI.getThrowable();
			String throwableMessage = throwable.getMessage();
			int throwableMsgLength = 0;
			String normalMessage = event.getMessage().toString();
			String message = normalMessage;
			if (throwableMessage != null && (throwableMsgLength = throwableMessage.length()) > 0) {
				StringBuilder outputStringBuilder = new StringBuilder(normalMessage.length() + throwableMsgLength + 2);
				outputStringBuilder.append(normalMessage).append(": ").append(throwableMessage);
				message = outputStringBuilder.toString();
			}
			// The copy keeps the original time, thread, NDC, location and MDC; only the message
			// changes and the throwable is left out.
			LoggingEvent newEvent = new LoggingEvent(event.getFQNOfLoggerClass(), event.getLogger(), event.getTimeStamp(),
					event.getLevel(), message, event.getThreadName(), null, event.getNDC(),
					event.getLocationInformation(), event.getProperties());
			String formattedMessage = super.format(newEvent);
			return formattedMessage;
		} else {
			return super.format(event);
		}
	}
}
