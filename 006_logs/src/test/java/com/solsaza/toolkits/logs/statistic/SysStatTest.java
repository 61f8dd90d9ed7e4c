package com.solsaza.toolkits.logs.statistic;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

/** Sums per key, and the statistics printed on stop. */
class SysStatTest {

	@Test
	void sumsAndPrintsOnStop() {
		StringWriter out = new StringWriter();
		Logger log = Logger.getLogger(SysStat.class);
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), out);
		log.addAppender(appender);
		try {
			SysStat stat = new SysStat();
			stat.start();
			stat.AddStat("tcp.in", 5);
			stat.AddStat("tcp.in", 7);
			stat.AddStat("a", 1);
			assertEquals(12, stat.Get("tcp.in"));
			assertEquals(-1, stat.Get("unknown"));
			stat.stop();
		} finally {
			log.removeAppender(appender);
		}
		String printed = out.toString();
		// Lines sorted by key, colons aligned.
		assertTrue(printed.matches("(?s).*Statistics Start\\R"
				+ "a {6}:  1 / 1 \\( 1[.,]00 \\)\\R"
				+ "tcp\\.in :  12 / 2 \\( 6[.,]00 \\)\\R.*"), printed);
	}
}
