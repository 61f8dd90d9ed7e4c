package com.solsaza.toolkits.logs;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** log4j.xml in the work folder, its ${...} taken from SystemParameters.ini. */
class ConfigurerTest {

	@Test
	void configuresFromXmlWithIniValues(@TempDir Path work) throws Exception {
		Files.writeString(work.resolve("SystemParameters.ini"), "[Logging]\nlogFile=" + work.resolve("g1.log").toString().replace('\\', '/') + "\n");
		Files.writeString(work.resolve("log4j.xml"), "<?xml version=\"1.0\"?>\n<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">\n"
				+ "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">\n"
				+ " <appender name=\"g1file\" class=\"org.apache.log4j.FileAppender\">\n"
				+ "  <param name=\"File\" value=\"${logFile}\"/>\n"
				+ "  <layout class=\"org.apache.log4j.PatternLayout\"><param name=\"ConversionPattern\" value=\"%p %m%n\"/></layout>\n"
				+ " </appender>\n"
				+ " <logger name=\"g1\" additivity=\"false\"><level value=\"info\"/><appender-ref ref=\"g1file\"/></logger>\n"
				+ "</log4j:configuration>\n");
		System.setProperty("work.dir", work.toString());
		Logger log = Logger.getLogger("g1");
		try {
			Configurer.configureLog4jFileLocation();
			log.info("configured");
		} finally {
			System.clearProperty("work.dir");
			log.getAppender("g1file").close();
			log.removeAllAppenders();
		}
		assertEquals("INFO configured\n", Files.readString(work.resolve("g1.log")).replace("\r", ""));
	}

	@Test
	void configuresFromPropertiesWithoutIni(@TempDir Path work) throws Exception {
		Path logFile = work.resolve("g1p.log");
		Files.writeString(work.resolve("log4j.properties"), "log4j.logger.g1p=INFO, f\nlog4j.additivity.g1p=false\n"
				+ "log4j.appender.f=org.apache.log4j.FileAppender\nlog4j.appender.f.File=" + logFile.toString().replace('\\', '/') + "\n"
				+ "log4j.appender.f.layout=org.apache.log4j.PatternLayout\nlog4j.appender.f.layout.ConversionPattern=%p %m%n\n");
		System.setProperty("work.dir", work.toString());
		Logger log = Logger.getLogger("g1p");
		try {
			Configurer.configureLog4jFileLocation();
			log.info("configured");
		} finally {
			System.clearProperty("work.dir");
			log.getAppender("f").close();
			log.removeAllAppenders();
		}
		assertEquals("INFO configured\n", Files.readString(logFile).replace("\r", ""));
	}
}
