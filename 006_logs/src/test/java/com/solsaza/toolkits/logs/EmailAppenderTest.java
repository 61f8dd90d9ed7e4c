package com.solsaza.toolkits.logs;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.util.Properties;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The first event is mailed at once, the rest as one digest; SMTP2 takes over when SMTP1 is down. */
class EmailAppenderTest {

	@RegisterExtension
	static GreenMailExtension smtp2 = new GreenMailExtension(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

	@Test
	void mailsFirstEventThenDigestViaSmtp2() throws Exception {
		int closedPort;
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			closedPort = s.getLocalPort();
		}
		Properties p = new Properties();
		String a = "log4j.appender.mail";
		p.setProperty("log4j.logger.g3", "WARN, mail");
		p.setProperty("log4j.additivity.g3", "false");
		p.setProperty(a, EmailAppender.class.getName());
		p.setProperty(a + ".SMTP1Host", "127.0.0.1");
		p.setProperty(a + ".SMTP1Port", String.valueOf(closedPort));
		p.setProperty(a + ".SMTP2Host", "127.0.0.1");
		p.setProperty(a + ".SMTP2Port", String.valueOf(smtp2.getSmtp().getPort()));
		p.setProperty(a + ".SendInterval", "1");
		p.setProperty(a + ".From", "jplatform@localhost");
		p.setProperty(a + ".To", "admin@localhost");
		p.setProperty(a + ".Subject", "log");
		p.setProperty(a + ".layout", "org.apache.log4j.PatternLayout");
		p.setProperty(a + ".layout.ConversionPattern", "%p %m %X{count}%n");
		PropertyConfigurator.configure(p);
		Logger log = Logger.getLogger("g3");
		EmailAppender appender = (EmailAppender) log.getAppender("mail");
		try {
			log.error("first");
			assertTrue(smtp2.waitForIncomingEmail(5000, 1));
			assertEquals("ERROR first 1", text(smtp2.getReceivedMessages()[0]));

			log.error("second");
			log.error("second");
			log.warn("third");
			log.info("below threshold");
			assertEquals(1, smtp2.getReceivedMessages().length);
			appender.sendBuffer(); // what the SendInterval timer runs
			assertTrue(smtp2.waitForIncomingEmail(5000, 2));
			assertEquals("ERROR second 2\nWARN third 1", text(smtp2.getReceivedMessages()[1]));
		} finally {
			for (Object o : java.util.Collections.list(log.getAllAppenders())) {
				((Appender) o).close();
			}
			log.removeAllAppenders();
		}
	}

	private static String text(MimeMessage mail) throws Exception {
		return GreenMailUtil.getBody(((MimeMultipart) mail.getContent()).getBodyPart(0)).trim().replace("\r", "");
	}
}
