/*
 * Plugin that prints version banners and dumps jar manifest entries. Start stores the plugin's
 * parameters in a static field, and getProjectName reads the title from the Version section of
 * them, so the static version methods return null until Start has run on an instance. printVersion
 * builds the banner text that the DisplayVersionLogo variants print to standard output.
 */
package Main.Classes.Util;

import Main.Classes.BasePlugin;
import Main.Interfaces.iParam;
import Main.Interfaces.iPluginHolder;

import java.net.JarURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

public class Version extends BasePlugin {
	private static final Logger Log4 = Logger.getLogger(Version.class);
	/**
	 * Shared by all instances; set in Start and read by the static methods.
	 */
	private static iParam spsParam=null;
	
	
	@Override
	public void Start(iPluginHolder ph) throws Exception {
		super.Start(ph);
		spsParam = getParam();
	}

	/**
	 * Locates the class file of class1 and reads the manifest of the jar holding it, tracing each
	 * per-entry section and its attributes. When the class is not loaded from a jar, the cast to
	 * JarURLConnection fails and only a warning is logged.
	 */
	public static void DisplayVersionLogo(Class<?> class1) {
    try{
      URL res = class1.getResource(class1.getSimpleName() + ".class");
      JarURLConnection conn = (JarURLConnection)res.openConnection();
      Manifest mf = conn.getManifest();
      Map<String, Attributes > map = mf.getEntries();
      Log4.trace("Modules information:");
      for (Iterator<String > iterator = map.keySet().iterator(); iterator.hasNext();) {
        String type = iterator.next();
 
        StringBuilder moduleInfo =new StringBuilder();
        moduleInfo.append("\nModule: " + type);
        Attributes atts = map.get(type);
        for (Iterator<Object> iterator2 = atts.keySet().iterator(); iterator2.hasNext();) {
          Object type2 = iterator2.next();
          moduleInfo.append("\n").append(type2 + " : " + atts.get(type2));
        }
        Log4.trace(moduleInfo);
      }
    }
    catch(Exception e){Log4.warn("Fail to print manifest info",e);}
  }
 
//------------------------------------Вывод версии на экран 
	private static String Section = "Version";
	private static String KEY_VALUE = "title";
	
	
	public static void DisplayVersionLogo() {
		String v=getVersion();
		if(v!=null && v.length()>0)
			System.out.println(v);
	}
	
	public static void DisplayVersionLogo(String projectName, String version) {
		String v=printVersion(projectName+" "+version);
		if(v.length()>0)
			System.out.println(v);
	}
	
	public static String getVersion() {
		String title = getProjectName();
		if (title == null)
			return null;
		return printVersion(title);
	}
	
	private static String printVersion(String title) {
		if (title == null)
			title = new String("");
		else
			Log4.info("Program version: " + title);
		String eoln = "\n\r";
		String TOP = "*********************************************************";
		String off = "                                                         ";
		// Centres the title under the 57-star line: "App 1.0" (7 chars) gets (57-7)/2 = 25 spaces;
		// a title longer than the line gets no padding.
		int len = (TOP.length() - title.length()) / 2;
		String filler = "";
		if (len > 0) {
			filler = off.substring(0, len);
		}
		return eoln
				+ TOP
				+ eoln
				+ filler
				+ title
				+ eoln
				+ TOP
				+ eoln;
	}
	
	/**
	 * Null means Start has not run yet; once it has, a missing title key yields an empty string
	 * instead.
	 */
	public static String getProjectName() {
		if(spsParam==null)
			return null;
		String title = spsParam.getKeyValue(Section, KEY_VALUE,
				null);
		if(title==null)
			title = new String("");
		return title;
	}
	
	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public String getShortName() {
		return "Version";
	}
}
