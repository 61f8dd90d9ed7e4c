/*
 * Runs CommonTimer, Messages and Version on one platform started once for the class, with the
 * title and the messages bundle from run/lang set in the ini. The tests check timed work,
 * translations, the banner and the statistics counter that Messages exposes. The shared timer,
 * messages and temp dir are static, so timer works and counts persist across tests. Two tests
 * build their own CommonTimer or Messages instead.
 */
package Main.Classes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Main.Classes.Util.CommonTimer;
import Main.Classes.Util.Version;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CommonTimer, Messages (the shipped bundle), the Version banner and the SysStat counts on a
 * started platform.
 */
class PlatformServicesTest {

	@TempDir
	static Path dir;
	static PluginHolder ph;
	static CommonTimer timer = new CommonTimer();
	static Messages messages = new Messages();

	@BeforeAll
	static void start() throws Exception {
		// storagepath is made absolute so the bundle is found regardless of the platform's working
		// dir.
		ph = DbTestPlatform.start(dir, "Version.title=JPlatform Test\nmessages.file=messages\nmessages.storagepath="
				+ Path.of("run/lang").toAbsolutePath() + "\nmessages.language=en\n", new String[0], timer, messages, new Version());
	}

	@AfterAll
	static void stop() {
		ph.Stop();
	}

	@Test
	void timerCallsWorkUntilStopped() throws Exception {
		CountDownLatch first = new CountDownLatch(1);
		AtomicInteger calls = new AtomicInteger();
		// Due now, every 1 second; the latch opens on the first run.
		timer.setTimer(() -> {
			calls.incrementAndGet();
			first.countDown();
		}, "test work", -1, Calendar.getInstance(), 1, Calendar.SECOND);
		assertTrue(first.await(15, TimeUnit.SECONDS));
		// A stop made while the pass still runs waits for its end.
		timer.stopTimer("test work");
		// The timer checks every 10 seconds: the next pass finds the work due again, unless stopped.
		Thread.sleep(12000);
		// Exactly one call: the stop came after the first run and before any later pass.
		assertEquals(1, calls.get());
	}

	@Test
	void zeroIntervalWorkRuns() throws Exception {
		// This timer is not started by the platform; it is made ready with createTimer and ended
		// with Stop in finally.
		CommonTimer own = new CommonTimer();
		own.createTimer();
		// Latch of 2: the interval-0 work and the one-time work must each run at least once.
		CountDownLatch ran = new CountDownLatch(2);
		own.setTimer(ran::countDown, "zero", 1, Calendar.getInstance(), 0, Calendar.SECOND);
		// A count of 0 is a one-time work: it runs once too.
		own.setTimer(ran::countDown, "once", 0, Calendar.getInstance(), 0, Calendar.SECOND);
		try {
			assertTrue(ran.await(15, TimeUnit.SECONDS));
		} finally {
			own.Stop();
		}
	}

	@Test
	void translatedTextInEitherDeclaredEncoding() throws Exception {
		String hello = "\u041f\u0440\u0438\u0432\u0435\u0442";
		Path lang = Files.createDirectories(dir.resolve("lang"));
		// The same non-ASCII text is written once as UTF-8 and once as windows-1251, each file
		// naming its own Encoding; Messages must decode both to the same string.
		Files.writeString(lang.resolve("m_ru.properties"), "LanguageName=Russian\nEncoding=UTF-8\nHello=" + hello + "\n");
		Files.write(lang.resolve("m_uk.properties"),
				("LanguageName=Ukrainian\nEncoding=windows-1251\nHello=" + hello + "\n").getBytes("windows-1251"));
		for (String language : List.of("ru", "uk")) {
			Messages m = new Messages();
			// Base name "m", folder and language select m_ru.properties or m_uk.properties.
			m.init("m", lang.toString(), language);
			assertEquals(hello, m.getString("Hello"), language);
		}
	}

	@Test
	void messagesFromShippedBundle() {
		assertEquals("English", messages.getString("LanguageName"));
		assertEquals(List.of("English"), messages.getLanguages());
		assertEquals("UTF-8", messages.getSelectedCoding());
		// A missing key comes back as the key followed by "(not translated)".
		assertEquals("nokey(not translated)", messages.getString("nokey"));
	}

	@Test
	void versionBannerCentresTitle() {
		String stars = "*********************************************************";
		assertEquals("\n\r" + stars + "\n\r" + " ".repeat(21) + "JPlatform Test\n\r" + stars + "\n\r", Version.getVersion());
	}

	@Test
	void statisticsCount() {
		// AddStat adds to the stored count: 2 + 3 gives 5.
		messages.getStat().AddStat("test.count", 2);
		messages.getStat().AddStat("test.count", 3);
		assertEquals(5, messages.getStat().Get("test.count"));
	}
}
