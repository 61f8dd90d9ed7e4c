package com.solsaza.toolkits.logs;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

public class TraceOffPatternLayout extends PatternLayout {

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
			LoggingEvent newEvent;
			if (throwableMessage != null && (throwableMsgLength = throwableMessage.length()) > 0) {
				StringBuilder outputStringBuilder = new StringBuilder(normalMessage.length() + throwableMsgLength + 2);
				outputStringBuilder.append(normalMessage).append(": ").append(throwableMessage);
				newEvent = new LoggingEvent(event.getFQNOfLoggerClass(), event.getLogger(), event.getTimeStamp(),
						event.getLevel(), outputStringBuilder.toString(), event.getThreadName(), null, event.getNDC(),
						event.getLocationInformation(), event.getProperties());
			} else {
				newEvent = new LoggingEvent(event.getFQNOfLoggerClass(), event.getLogger(), event.getTimeStamp(),
						event.getLevel(), normalMessage, event.getThreadName(), null, event.getNDC(),
						event.getLocationInformation(), event.getProperties());
			}
			String formattedMessage = super.format(newEvent);
			return formattedMessage;
		} else {
			return super.format(event);
		}
	}
}
