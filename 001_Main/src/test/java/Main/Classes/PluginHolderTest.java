package Main.Classes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Main.Interfaces.iPluginHolder;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Fault: AddHighPriorityPlugin did not mark the plug-ins it started, so StartPlugins started them
 * a second time without a Stop.
 */
class PluginHolderTest {

	public static class CountingPlugin extends BasePlugin {
		int starts, stops;

		@Override
		public void Start(iPluginHolder ph) throws Exception {
			super.Start(ph);
			starts++;
		}

		@Override
		public void Stop() {
			stops++;
			super.Stop();
		}

		public int getPriority() {
			return 50;
		}

		public String getShortName() {
			return "Counting";
		}
	}

	@Test
	void secondStartOfAPluginComesAfterAStop(@TempDir Path dir) throws Exception {
		CountingPlugin plugin = new CountingPlugin();
		PluginHolder ph = DbTestPlatform.start(dir, "", new String[0], plugin);
		ph.Stop();
		assertEquals(2, plugin.starts);
		assertEquals(2, plugin.stops);
	}
}
