package com.solsaza.toolkits.logs;

import static org.junit.jupiter.api.Assertions.*;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

/** The exception message joins the line and the stack trace is dropped. */
class TraceOffPatternLayoutTest {

	@Test
	void foldsExceptionMessageIntoLine() {
		TraceOffPatternLayout layout = new TraceOffPatternLayout();
		layout.setConversionPattern("%p %m%n");
		Logger logger = Logger.getLogger("g4");
		assertFalse(layout.ignoresThrowable());
		assertEquals("ERROR send failed: refused" + System.lineSeparator(), layout.format(
				new LoggingEvent(Logger.class.getName(), logger, Level.ERROR, "send failed", new RuntimeException("refused"))));
		assertEquals("ERROR send failed" + System.lineSeparator(), layout.format(
				new LoggingEvent(Logger.class.getName(), logger, Level.ERROR, "send failed", new RuntimeException())));
	}
}
