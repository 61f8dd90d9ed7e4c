package Main.Classes;

import Main.Classes.Util.DiskTools;
import Main.Classes.Util.systemExit;
import Main.Interfaces.iPlugin;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the platform as the Loader does, behind the licence: an ini made for the run (its one
 * listed plug-in is refused without a licence), the plug-ins under test made here and handed to
 * addPlugin before Start().
 */
public final class DbTestPlatform {

	private DbTestPlatform() {
	}

	public static PluginHolder start(Path dir, String ini, String[] extraArgs, iPlugin... plugins) throws Exception {
		systemExit.setDoWait(false);
		File iniFile = dir.resolve("SystemParameters.ini").toFile();
		Files.writeString(iniFile.toPath(), "pluginlist.listed=Main.Classes.Util.Version\n" + ini);
		DiskTools.setPath(dir.toString());
		PluginHolder ph = new PluginHolder();
		List<String> args = new ArrayList<String>(Arrays.asList(extraArgs));
		args.add(0, "inifile=" + iniFile.getAbsolutePath());
		ph.setStartArguments(args.toArray(new String[0]));
		for (iPlugin p : plugins)
			ph.addPlugin(p);
		ph.Start();
		return ph;
	}

	/**
	 * Connector keys of a section from a URL such as PG_URL or MYSQL_URL.
	 */
	public static String serverKeys(String section, String jdbcUrl) {
		URI u = URI.create(jdbcUrl.substring(5));
		StringBuilder sb = new StringBuilder();
		sb.append(section).append(".dbaddress=").append(u.getHost()).append('\n');
		sb.append(section).append(".dbport=").append(u.getPort()).append('\n');
		sb.append(section).append(".dbname=").append(u.getPath().substring(1)).append('\n');
		for (String kv : u.getQuery().split("&"))
			sb.append(section).append('.').append(kv).append('\n');
		return sb.toString();
	}
}
