/*
 * Prepares log4j from the directory named by the work.dir system property, which must be set or a
 * RuntimeException is thrown. A missing configuration is first copied into that directory from the
 * process's current directory, trying log4j.xml before log4j.properties. An XML file, if present,
 * wins and has its ${...} references resolved from SystemParameters.ini. Otherwise the properties
 * file is loaded with the ini entries merged over it. Copy and configuration failures are printed
 * to standard output instead of being thrown.
 */
package com.solsaza.toolkits.logs;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

public class Configurer {

	public static void configureLog4jFileLocation() {
		String workdir = System.getProperty("work.dir");
		if (workdir == null)
			throw new RuntimeException("System Property 'work.dir' is not set");
		File paramPropFile = new File(workdir + "/log4j.properties");
		File paramXMLFile = new File(workdir + "/log4j.xml");
		try {
			// copyFile returns false only when log4j.xml exists in neither place, so the
			// properties file is copied only as a fallback.
			if (!copyFile("log4j.xml", workdir))
				copyFile("log4j.properties", workdir);
		} catch (IOException ex) {
			System.out.println("Failed to copy log4j Configuration file, " + ex.getMessage());
		}

		File ini = new File(workdir + "/SystemParameters.ini");

		if (paramXMLFile.exists()) {

			if (ini.exists()) {
				try {
					Properties props = new Properties();
					try (FileReader reader = new FileReader(ini)) {
						props.load(reader);
					}
					final Properties props2 = props;
					// The anonymous subclass routes each value's variable substitution through the
					// entries loaded from the ini file.
					DOMConfigurator conf = (new DOMConfigurator() {
						protected String subst(String value) {
							return subst(value, props2);
						}
					});
					conf.doConfigure(paramXMLFile.getAbsolutePath(), LogManager.getLoggerRepository());
				} catch (Exception ex) {
					System.out.println("Could not initialize log4j from XML: " + paramXMLFile.getAbsolutePath());
					return;
				}
			} else
				DOMConfigurator.configure(paramXMLFile.getAbsolutePath());

			Logger.getLogger(Configurer.class).info("log4j is configured using XML: "
					+ paramXMLFile.getAbsolutePath());

		} else if (paramPropFile.exists()) {

			try {
				Properties props = new Properties();
				try (FileReader reader = new FileReader(paramPropFile)) {
					props.load(reader);
				}
				Properties ini1 = new Properties();
				if (ini.exists()) {
					try (FileReader reader = new FileReader(ini)) {
						ini1.load(reader);
					}
				}
				// Ini entries override properties with the same key; for example, a
				// log4j.rootLogger line in the ini replaces the one from log4j.properties.
				props.putAll(ini1);
				PropertyConfigurator.configure(props);
			} catch (Exception ex) {
				System.out.println("Could not initialize log4j from ini: " + paramPropFile.getAbsolutePath());
				return;
			}

			System.out.println("log4j is configured using " + paramPropFile.getAbsolutePath());
		}
	}

	/**
	 * Returns true when the file already sits in the target directory or was just copied there
	 * from the current directory, and false when neither copy exists.
	 */
	private static boolean copyFile(String fileName, String to) throws IOException {
		File paramPropFile = new File(to + File.separatorChar + fileName);
		if (!paramPropFile.exists()) {

			System.out.println(fileName + " file in the working directory is not found. Checking "
					+ paramPropFile.getAbsolutePath());

			File resFile = new File(fileName);

			if (!resFile.exists()) {

				System.out.println(fileName + " file was not found inside installation directory either. Checking "
						+ resFile.getAbsoluteFile());

				return false;
			} else {
				System.out.println("Copy from: " + resFile.getAbsolutePath());
				FileUtils.copyFile(resFile, paramPropFile);
				System.out.println("Copying successful, will work with this log4j configuration file: "
						+ paramPropFile.getAbsolutePath());

				return true;
			}
		}
		return true;
	}
}
