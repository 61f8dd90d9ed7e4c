/*
 * Checks the iParam service of a started platform: values read from and saved to
 * SystemParameters.ini in the temp work dir, export of parameters as XML and import back, and
 * conversion of an old sectioned ini by the Loader in a child JVM. TcpLike only supplies declared
 * parameters, so the XML export has entries to list.
 */
package Main.Classes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Main.Interfaces.iParam;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Parameters of the ini file — get/set/save, XML export and import, old "[section]" ini.
 */
class ParamStoragePluginPropTest {

	/** A plug-in with parameters, as the XML export lists them. */
	public static class TcpLike extends BasePlugin {
		/**
		 * Two parameters in group TCP, keyed "tcpprovider.port" (default 8000) and
		 * "tcpprovider.ipaddress"; the XML export lists them by these keys.
		 */
		public TcpLike() {
			parameters.add(new PlugParamInteger("Port", 8000, "tcpprovider.port", "TCP", "port"));
			parameters.add(new PlugParamString("Address", "127.0.0.1", "tcpprovider.ipaddress", "TCP"));
		}

		public int getPriority() {
			return 50;
		}

		public String getShortName() {
			return "TCP";
		}
	}

	@Test
	void getSetSaveAndXmlExportImport(@TempDir Path dir) throws Exception {
		PluginHolder ph = DbTestPlatform.start(dir, "tcpprovider.port=8000\nVersion.title=JPlatform\n", new String[0], new TcpLike());
		try {
			iParam p = (iParam) ph.GetFirstObjByInterface("iParam", "test");
			// Section and name joined by a dot form the ini key, so "Version.title" is read as
			// ("Version", "title"); a missing name returns the given default.
			assertEquals("JPlatform", p.getKeyValue("Version", "title", null));
			assertEquals("dflt", p.getKeyValue("Version", "none", "dflt"));
			assertEquals(8000, p.getKeyIntValue("tcpprovider", "port", 0));
			// "x.flag" is absent, so the default true comes back.
			assertTrue(p.getKeyBoolValue("x", "flag", true));
			p.setKeyValue("Version", "title", "Renamed");
			p.setKeyBoolValue("x", "flag", false);
			p.Save();
			String ini = Files.readString(dir.resolve("SystemParameters.ini"));
			// Save writes the string setter as "key=value" but the boolean setter as "key =
			// value", hence the two forms checked.
			assertTrue(ini.contains("Version.title=Renamed"), ini);
			assertTrue(ini.contains("x.flag = false"), ini);

			String xml = new String(p.retriveConfigFileinXMLEx());
			assertTrue(xml.contains("name=\"tcpprovider.port\""), xml);
			assertTrue(xml.contains("value=\"8000\""), xml);
			// Only the port's value attribute is changed from 8000 to 8100; true means it was
			// applied both in memory and in the saved ini.
			assertTrue(p.applyReceivedXMLFileEx(xml.replace("value=\"8000\"", "value=\"8100\"").getBytes()));
			assertEquals(8100, p.getKeyIntValue("tcpprovider", "port", 0));
			assertTrue(Files.readString(dir.resolve("SystemParameters.ini")).contains("tcpprovider.port=8100"));
			// Plain ini text is not XML, so import returns false.
			assertFalse(p.applyReceivedXMLFileEx("tcpprovider.port=8200".getBytes()));
		} finally {
			ph.Stop();
		}
	}

	@Test
	void oldIniIsConvertedAndKeptAsOld(@TempDir Path dir) throws Exception {
		File old = dir.resolve("old.ini").toFile();
		// Old format: "[section]" headers with "name = value" lines beneath them.
		Files.writeString(old.toPath(), "[pluginlist]\ntcp = Main.Classes.nioTCPServer\n\n[tcpprovider]\nport=8000\n");
		Path work = dir.resolve("work");
		// Loader runs from the "run" folder with the work path and the old ini as arguments; stdin
		// is closed at once so it does not wait for input.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "JPlatform.Loader",
				"workpathfull=" + work, "inifile=" + old).directory(new File("run")).redirectErrorStream(true)
				.redirectOutput(dir.resolve("out.txt").toFile()).start();
		p.getOutputStream().close();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertTrue(Files.readString(dir.resolve("out.txt")).contains("All properties was converted"));
		// The converted file lands in the work path: the section becomes a dot prefix, spaces
		// around "=" go, the blank line stays and the headers disappear.
		assertEquals("pluginlist.tcp=Main.Classes.nioTCPServer\n\ntcpprovider.port=8000\n",
				Files.readString(work.resolve("old.ini")));
		// The original text is kept beside it with "old" appended to the file name.
		assertTrue(Files.readString(work.resolve("old.iniold")).startsWith("[pluginlist]"));
	}
}
