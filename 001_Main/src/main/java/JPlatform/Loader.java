/*
 * Prepares the platform's working directory, log4j configuration and ini file from the command
 * line, then starts all plugins and reads console commands. main() runs the steps in a fixed
 * order: help check, working directory, log4j, ini file, then a new thread running run(). The
 * working directory must be set first because every later step builds paths from
 * DiskTools.getPath(). The logger and the PluginHolder are static and created on first use, so all
 * static methods and the loader thread share one instance of each. The final argument array, which
 * includes an inifile= entry, is handed to the PluginHolder before its Start().
 */
package JPlatform;

import Main.Classes.PluginHolder;
import Main.Classes.Util.DiskTools;
import Main.Classes.Util.systemExit;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

public class Loader implements Runnable {
	/**
	 * Parent folder of the default working directory, used when no workpath argument is given.
	 */
	private static final String defaultCompanyWorkingPath = "Examplesoft";
	private static Logger log = null;
	private static PluginHolder pluginHolder = null;
	
	
	/**
	 * Created on first use, so static methods called before main() still get a logger.
	 */
	private static Logger getLogger(){
		if (log ==null) {
			log = Logger.getLogger(Loader.class);
		}
		return log;
	}

	/**
	 * Main program. Starts the plug-in services.
	 * 
	 * @param args
	 *            command line paramters if any
	 */
	public static void main(String[] args) {
		getLogger().info("Starting JPlatform\n");

		// A help request returns before any directory, file or logging setup is done.
		if (printUsage(args)) {
			return;
		}
		
		
		// Must run first: log4j and ini setup below build their paths from the working directory
		// chosen here.
		configureWorkingDirectory(args);
		configureLog4jFileLocation();
		// On IOException args stay as given and startup continues without the inifile= entry.
		if(DiskTools.isAlreadyConfigured()){
			try {
				args = configureIniFileLocation(args);
			} catch (IOException e) {
				getLogger().error("Parameters gile is not inited correcrly", e);
			}
		}
		
		// Hands over the possibly extended args, including the absolute inifile= path, replacing
		// any set earlier in configureWorkingDirectory.
		getPluginHolder().setStartArguments(args);
		Runnable r = new Loader();
		Thread t = new Thread(r);
		t.start();
	}



	/**
	 * Does nothing but logging when DiskTools is already configured; otherwise the args are given
	 * to the plugin holder before the workpath lookup.
	 */
	public static void configureWorkingDirectory(String[] args) {
		if (!DiskTools.isAlreadyConfigured()) {
			getPluginHolder().setStartArguments(args);
			getLogger().debug("DiskTools is not configured yet.");
			String workPath = DiskTools.getCmdLineParam(DiskTools.WORKPATH);
			if (workPath != null) {
				getLogger().debug("'workpath' argument exists.");
				// a drive letter means an absolute path
				if ((workPath.length() > 1) && (workPath.charAt(1) == ':'))
					DiskTools.setPath(workPath);
				else
					DiskTools.init(workPath);
			} else {
				getLogger().debug("'workpath' argument does not exist.");
				// The absolute path of an empty-named File is the current directory; getName keeps
				// its last segment, so running from /opt/app gives defaultCompanyWorkingPath +
				// "/app".
				File f = new File("");
				f = new File(f.getAbsolutePath());
				String sfile = f.getName();
				DiskTools.init(defaultCompanyWorkingPath+"/"+sfile);
			}

		} else {
			getLogger().debug("DiskTools is Configured.");
		}
		if (getLogger().isDebugEnabled()) {
			try {
				getLogger().debug(
						"Working directory: " + DiskTools.getPath()
								+ " (full - ["
								+ new File(DiskTools.getPath()).getCanonicalPath()
								+ "]");
			} catch (IOException e) {
				getLogger().error("Error checking work path existance");
			}
		}
	}

	/**
	 * Make sure the ini file exist.
	 * @param args command line argumetns list
	 * @return command line arguments with the full path of ini file. It is added if it was absent
	 */
	public static String[] configureIniFileLocation(String[] args) throws IOException {
		// A null args fails instanceof, so it is replaced by an empty array and the length use
		// below is safe.
		if (false == args instanceof String[]) {
			args= new String[0];
		}
		String ini = "SystemParameters.ini";
		String meta = "SystemParameters.ini.meta";
		 
		int inifileparameterid=-1;

		// Any argument containing the text matches, and a later match overrides an earlier one.
		for (int i = 0; args!=null && i < args.length; i++) {
			if (args[i].contains("inifile")) {
				// Drops the first 8 characters, the length of "inifile=", so "inifile=conf/a.ini"
				// gives "conf/a.ini"; the same holds for "inimeta=".
				ini = args[i].substring(8);
				getLogger().info("Getting ini file from commamd line - ");
				getLogger().debug(args[i]);
				inifileparameterid = i;
			}
			if (args[i].contains("inimeta")) {
				meta = args[i].substring(8);
				getLogger().info("Getting ini metafile from commamd line - ");
				getLogger().debug(args[i]);
			}
		}
		getLogger().debug("INI file path is not set in parameters");

		File distribIniFile = new File(ini);
		File distribMetaFile = new File(meta);

		// Only the file name is kept, so "conf/a.ini" becomes <workpath>/a.ini regardless of its
		// source folder.
		File targetIniFile = new File(DiskTools.getPath() + File.separatorChar
				+ distribIniFile.getName());
		File targetMetaFile = new File(DiskTools.getPath() + File.separatorChar
				+ distribMetaFile.getName());

		// An ini file already in the working directory is never overwritten; a failed copy is
		// rethrown to main.
		if (!targetIniFile.exists()) {
			try {
				getLogger().debug("INI file does not found in the working directory. Copy it from: "
								+ distribIniFile.getCanonicalPath());
				FileUtils.copyFile(distribIniFile, targetIniFile);
				getLogger().debug("Successfully copied: "
						+ targetIniFile.getCanonicalPath());
			} catch (IOException ex) {
				getLogger().info("Failed to copy ini file to work directory", ex);
				throw ex;
			}
		}else{
			try {
				getLogger().debug("INI file exists in the working directory ["
						+ targetIniFile.getCanonicalPath()+"]");
			} catch (IOException e) {
				getLogger().error("Failed to get path of ini file", e);
				throw e;
			}
		}
		
		// Unlike the ini file, a failed metafile copy is only logged and does not stop startup.
		if (!targetMetaFile.exists()) {
			try {
				getLogger().debug("Metadata file does not found in the working directory. Copy it from: "
								+ distribMetaFile.getCanonicalPath());
				FileUtils.copyFile(distribMetaFile, targetMetaFile);
				getLogger().debug("Successfully copied: "
						+ distribMetaFile.getCanonicalPath());
			} catch (IOException ex) {
				getLogger().info("Failed to copy metafile to work directory", ex);
			}
		}
		
		String[] newArgs;
		// Without an inifile argument the array grows by one, e.g. ["workpath=x"] becomes
		// ["workpath=x", "inifile=<abs path>"]; with one, that entry in the caller's array is
		// overwritten in place.
		if (inifileparameterid < 0) {
			newArgs = new String[args.length+1];
			System.arraycopy( args, 0, newArgs, 0, args.length );
			inifileparameterid = newArgs.length - 1;
		} else {
			newArgs = args;
		}
		
		
		newArgs[inifileparameterid]="inifile="+targetIniFile.getAbsolutePath();
		return newArgs;
	}

	/**
	 * Load log4j configuration file, render parameter values into it (if
	 * needed).
	 */
	public static void configureLog4jFileLocation() {
		File paramPropFile = new File(DiskTools.getPath() + "/log4j.properties");
		File paramXMLFile = new File(DiskTools.getPath() + "/log4j.xml");

		try {
			// log4j.properties is only copied when log4j.xml is found in neither the working nor
			// the current directory.
			if (!copyFile("log4j.xml")) {
				copyFile("log4j.properties");
			}

		} catch (IOException ex) {
			getLogger().info("Failed to copy log4j Configuration file", ex);
		}

		// A work.dir value already set, e.g. by -Dwork.dir, is kept.
		String workdir = System.getProperty("work.dir");
		if (workdir == null) {
			System.setProperty("work.dir", DiskTools.getPath());
		}

		File ini = new File(DiskTools.getPath() + "/SystemParameters.ini");

		if (paramXMLFile.exists()) {
			if (ini.exists()) {
				try {
					Properties props = new Properties();
					try (FileReader reader = new FileReader(ini)) {
						props.load(reader);
					}

					// Overriding subst lets variable substitution in the XML also draw on the ini
					// file's keys.
					DOMConfigurator configurer = new DOMConfigurator() {
						protected String subst(String value) {
							return subst(value, props);
						}
					};

					configurer.doConfigure(paramXMLFile.getAbsolutePath(),
							LogManager.getLoggerRepository());

				} catch (Exception e) {
					System.out
							.println("Could not initialize log4j from XML: "
									+ paramXMLFile.getAbsolutePath());
					return;
				}
			} else {
				DOMConfigurator.configure(paramXMLFile.getAbsolutePath());
			}
			getLogger().info("log4j is configured using XML: " + paramXMLFile.getAbsolutePath());
		} else if (paramPropFile.exists()) {
			try {
				Properties props = new Properties();
				try (FileReader reader = new FileReader(paramPropFile)) {
					props.load(reader);
				}

				Properties iniProps = new Properties();
				if (ini.exists()) {
					try (FileReader reader = new FileReader(ini)) {
						iniProps.load(reader);
					}
				}

				// Ini keys overwrite same-named keys from log4j.properties. When neither config
				// file exists, log4j is left unconfigured.
				props.putAll(iniProps);

				PropertyConfigurator.configure(props);
			} catch (java.lang.Exception e) {
				getLogger().error("Could not initialize log4j from ini: "
								+ paramPropFile.getAbsolutePath());
				return;
			}
			getLogger().info("log4j is configured using "
					+ paramPropFile.getAbsolutePath());
		}
	}

	/**
	 * Returns true if the file is in the working directory or was copied there from the current
	 * directory, false if neither has it; copy errors propagate.
	 */
	private static boolean copyFile(String fileName) throws IOException {
		File paramPropFile = new File(DiskTools.getPath() + File.separatorChar
				+ fileName);

		if (!paramPropFile.exists()) {
			getLogger().info(fileName
					+ " file in the working directory is not found. Checking "
					+ paramPropFile.getAbsolutePath());

			File resFile = new File(fileName);
			if (!resFile.exists()) {
				getLogger().info(fileName
						+ " file was not found inside installation directory either. Checking "
						+ resFile.getAbsoluteFile());
				return false;
			}

			getLogger().info("Copy from: " + resFile.getAbsolutePath());
			FileUtils.copyFile(resFile, paramPropFile);
			getLogger().info("Copying successful, will work with this log4j configuration file: "
							+ paramPropFile.getAbsolutePath());
		}

		return true;
	}

	/**
	 * Return the PluginHolder instance (singleton).
	 * 
	 * @return PluginHolder instance.
	 */
	private static PluginHolder getPluginHolder() {
		if (pluginHolder == null) {
			pluginHolder = new PluginHolder();
		}

		return pluginHolder;
	}

	/**
	 * The main program thread routine. Start all plugins and enter the endless
	 * loop reading from console. QUIT command makes the process exit.
	 */
	@Override
	public void run() {
		// Scanner.nextLine throws "No line found" when standard input ends; that case is ignored
		// and any other uncaught exception exits the process.
		Thread
				.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(Thread t, Throwable e) {
						String error = e.getMessage();
						if (error != null) {
							if (error.contains("No line found")) {// This is
																	// normal:
																	// console
																	// input ended
								return;
							}
						}
						systemExit.exit("Uncaught Exception in loader thread: ", e);
					}
				});

		getPluginHolder().Start();

		String cmdUsage = "Type command and then press <Enter>.\n" + "Supported commands are:\n"
				+ "r - restart without exiting, apply new parameters from ini file\n" + "q - quit/exit\n";
		Scanner in = new Scanner(System.in);
		// Loops until "q"; "r" restarts plugins in place, and comparisons ignore case.
		while (true) {

			System.out.println(cmdUsage);
			String cmd = in.nextLine();
			if (cmd.compareToIgnoreCase("r") == 0) {
				System.out.println("Do restart");
				getPluginHolder().Restart();
			} else if (cmd.compareToIgnoreCase("q") == 0) {
				System.out.println("Preparing to exit");
				getPluginHolder().Stop();
				systemExit.setDoWait(false);
				systemExit.exit("Exit");
			} else {
				// Usage is printed here and again at the top of the loop, so it shows twice after
				// unknown input.
				System.out.println(cmdUsage);
			}
		}
	}
	
	/**
	 * Matches help, /help, -help or ? in any case after trimming; true makes main return without
	 * starting anything.
	 */
	static boolean printUsage(String[] args) {
		boolean helpReqFound = false;
		for (String s : args){
			String tmp = s.toLowerCase().trim();
			if ((tmp.equalsIgnoreCase("help"))
					|| (tmp.equalsIgnoreCase("/help"))
					|| (tmp.equalsIgnoreCase("-help"))
					|| (tmp.equals("?"))
					){
				helpReqFound = true;
				break;
			}
		}
		if (!helpReqFound){
			return false;
		}
		// print usage of inifile parameter
		
		System.out.println("Usage\n" + 
				":help or ? - show this help\n" + 
				"inifile=NameOfIniFile - default ini file (SystemParameters.ini) could be substituted with another one. " +
				"Please no spaces aroun '='. Put file name into quotation marks, if it contains spaces.\n" +
				"\n\n");
		return true;
	}
	
}
