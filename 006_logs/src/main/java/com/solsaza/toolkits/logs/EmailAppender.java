/*
 * Extends log4j's SMTP appender with duplicate suppression, optional periodic sending and a
 * reserve SMTP server. Each accepted event is keyed by its message plus its throwable's message,
 * and a repeat only raises the count property of the buffered event instead of being buffered
 * again. Events are sent as they arrive until a send interval is configured. After that, each send
 * switches arrival-time sending off and leaves flushing to the timer, until a flush finds the
 * buffer empty. A failed send is retried once with the second server's settings, and then the
 * first server's settings are restored.
 */
package com.solsaza.toolkits.logs;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Transport;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.net.SMTPAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

public class EmailAppender extends SMTPAppender {
	/**
	 * Messages starting with this text are cut down to it, so variants of the same connection
	 * failure share one key.
	 */
	private static final String MYSQL_VARIABLE_EXCEPTION_MESSAGE = "Communications link failure";
	private Map<String, LoggingEvent> eventsHash = new HashMap<String, LoggingEvent>();
	/**
	 * One timer thread per appender, cancelled in close.
	 */
	private Timer sendTimer = new Timer("Email-log-appender");
	/**
	 * Interval in milliseconds
	 */
	private static long sendInterval = 60000;
	private boolean sendOnEvent = true;
	/**
	 * True once a periodic send task has been scheduled
	 */
	private boolean sendTaskScheduled = false;
	/**
	 * True while the reserve SMTP server is in use
	 */
	private boolean reserveSmtpUsed = false;

	private String smtp1Host;
	private String smtp2Host;

	public void setSMTP1Host(String smtpHost) {
		super.setSMTPHost(smtpHost);
		smtp1Host = smtpHost;
	}

	public void setSMTP2Host(String smtp2Host) {
		this.smtp2Host = smtp2Host;
	}

	private int smtp1Port = -1;

	public void setSMTP1Port(int port) {
		super.setSMTPPort(port);
		smtp1Port = port;
	}

	private int smtp2Port = -1;

	public void setSMTP2Port(int port) {
		smtp2Port = port;
	}

	private String smtp1Username;
	private String smtp2Username;
	private String smtp2Password;

	public void setSMTP1Username(String username) {
		super.setSMTPUsername(username);
		smtp1Username = username;
	}

	public void setSMTP2Username(String username) {
		smtp2Username = username;
	}

	public void setSMTP2Password(String password) {
		smtp2Password = password;

	}

	private String smtp1Password;

	public void setSMTP1Password(String password) {
		super.setSMTPPassword(password);
		smtp1Password = password;
	}

	/**
	 * The argument is in minutes; for example, 5 gives 5 * 1000 * 60 = 300000 ms between runs,
	 * with the first run after the same delay. The interval is static and so shared by all
	 * instances, and every call schedules one more task on this appender's timer. The task takes
	 * the appender's lock, the same one doAppend holds while calling append.
	 */
	public void setSendInterval(long sendInterval) {
		EmailAppender.sendInterval = sendInterval * 1000 * 60;
		sendTaskScheduled = true;
		sendTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (EmailAppender.this) {
					sendBuffer();
				}
			}
		}, EmailAppender.sendInterval, EmailAppender.sendInterval);
	}

	public static long getSendInterval() {
		return sendInterval;
	}

	public void append(LoggingEvent event) {
		if (!checkEntryConditions()) {
			return;
		}

		// check if an equal event is already buffered
		StringBuffer messageKeyBuilder = new StringBuffer();
		Object message = event.getMessage();
		messageKeyBuilder.append(message);
		ThrowableInformation curThrInfo = event.getThrowableInformation();
		if (curThrInfo != null) {
			String curThrowableMessage = curThrInfo.getThrowable().getMessage();
			if (curThrowableMessage != null && curThrowableMessage.length() > 0) {
				if (curThrowableMessage.startsWith(MYSQL_VARIABLE_EXCEPTION_MESSAGE))
					curThrowableMessage = MYSQL_VARIABLE_EXCEPTION_MESSAGE;
				messageKeyBuilder.append(curThrowableMessage);
			}
		}
		String key = messageKeyBuilder.toString();
		LoggingEvent previousEvent = eventsHash.get(key);
		if (previousEvent != null) {
			// The count travels as a string property that putEvent sets to "1"; for example, a
			// third identical event turns "2" into "3".
			Integer count = Integer.parseInt((String) previousEvent.getProperty("count"));
			count = count + 1;
			previousEvent.setProperty("count", count.toString());
		} else {
			putEvent(key, event);
		}

		if (sendOnEvent) {
			sendBuffer();
		}

	}

	protected void sendBuffer() {
		if (cb.length() > 0) {
			// After a send with a timer in place, later events are only buffered; a flush that
			// finds the buffer empty turns arrival-time sending back on.
			sendOnEvent = !sendTaskScheduled;
			// Clearing the keys lets events after this send be buffered afresh instead of only
			// being counted against events already sent.
			eventsHash.clear();
			safeSend(null);
		} else {
			sendOnEvent = true;
		}
	}

	private void safeSend(MimeBodyPart messagePart) {
		try {
			MimeMultipart mp = new MimeMultipart();
			if (messagePart == null) {
				messagePart = prepareBodyPart();
			}
			mp.addBodyPart(messagePart);
			msg.setContent(mp);
			msg.setSentDate(new Date());
			// If the primary server fails, the reserve settings are applied and the same part is
			// resent. If the reserve also fails, the nested switchSmtp(true) throws, the nested
			// call logs that error, and the primary settings are then restored here.
			try {
				Transport.send(msg);
			} catch (javax.mail.MessagingException ex) {
				// re-send with other smtp settings
				switchSmtp(true);
				safeSend(messagePart);
				switchSmtp(false);
			}
		} catch (MessagingException e) {
			LogLog.error("Error occured while sending e-mail notification.", e);
		} catch (RuntimeException e) {
			LogLog.error("Error occured while sending e-mail notification.", e);
		}
	}

	private MimeBodyPart prepareBodyPart() throws javax.mail.MessagingException {
		String s = formatBody();
		MimeBodyPart part;
		boolean allAscii = true;
		// Stops at the first character above 127. Such text is sent as UTF-8 quoted-printable, and
		// if that encoding fails, each non-ASCII character becomes '?'.
		for (int i = 0; i < s.length() && allAscii; i++) {
			allAscii = s.charAt(i) <= 127;
		}
		if (allAscii) {
			part = new MimeBodyPart();
			part.setContent(s, layout.getContentType());
		} else {
			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				Writer writer = new OutputStreamWriter(MimeUtility.encode(os, "quoted-printable"), "UTF-8");
				writer.write(s);
				writer.close();
				InternetHeaders headers = new InternetHeaders();
				headers.setHeader("Content-Type", layout.getContentType() + "; charset=UTF-8");
				headers.setHeader("Content-Transfer-Encoding", "quoted-printable");
				part = new MimeBodyPart(headers, os.toByteArray());
			} catch (Exception ex) {
				StringBuffer sbuf = new StringBuffer(s);
				for (int i = 0; i < sbuf.length(); i++) {
					if (sbuf.charAt(i) >= 128) {
						sbuf.setCharAt(i, '?');
					}
				}
				part = new MimeBodyPart();
				part.setContent(sbuf.toString(), layout.getContentType());
			}
		}
		return part;
	}

	/**
	 * Switches to the reserve SMTP server, or back to the primary one.
	 * 
	 * @param toReserve
	 * @throws MessagingException
	 */
	private void switchSmtp(boolean toReserve) throws javax.mail.MessagingException {
		if (toReserve) {
			if (reserveSmtpUsed) {
				throw new javax.mail.MessagingException("SMTP1 and SMTP2 servers are unreachable");
			}
			reserveSmtpUsed = true;
			super.setSMTPHost(smtp2Host);
			super.setSMTPPort(smtp2Port);
			super.setSMTPUsername(smtp2Username);
			super.setSMTPPassword(smtp2Password);
		} else {
			reserveSmtpUsed = false;
			super.setSMTPHost(smtp1Host);
			super.setSMTPPort(smtp1Port);
			super.setSMTPUsername(smtp1Username);
			super.setSMTPPassword(smtp1Password);
		}
		// activateOptions builds a new session and message from the settings just applied.
		activateOptions();
	}

	/**
	 * Inserting new event into cb.
	 * 
	 * @param message
	 * @param event
	 */
	private void putEvent(Object message, LoggingEvent event) {
		// Only the first event for a key enters the cyclic buffer, and its count starts at 1.
		event.setProperty("count", "1");
		eventsHash.put((String) message, event);
		cb.add(event);

	}

	/**
	 * Sets the threshold; levels below WARN are raised to WARN.
	 */
	public void setThreshold(final Priority threshold) {
		if (!threshold.isGreaterOrEqual(Level.WARN)) {
			LogLog.warn("Email notification service supports only WARN, ERROR or FATAL threshold levels to prevent excessive messages flow. Please, check Your log4j.properties file. WARN threshold value is used now.");
			super.setThreshold(Level.WARN);
			return;
		}
		super.setThreshold(threshold);
	}

	/**
	 * Close this appender instance. TimerTask for message sending is canceled.
	 */
	public synchronized void close() {
		sendTimer.cancel();
		super.close();
	}

}
