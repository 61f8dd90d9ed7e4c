package Main.Classes;

import Main.Classes.Util.CommonTimer;
import Main.Classes.Util.systemExit;
import Main.Interfaces.iPlugin;
import Main.Interfaces.iPluginHolder;

import com.solsaza.licensing.LicensingObjectFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public abstract class PluginHolderBase extends BasePlugin implements iPluginHolder {
	 
	/**
	 * Assigned in the constructor, so logging works only after a holder has been constructed.
	 */
	private static Logger Log4;
	
	// the ally object listing all plugins present in system
	protected static LinkedList<iPlugin> allPlugins =  new LinkedList<iPlugin>();
	
	// list of plugin names as in from ini file
	LinkedList<String> pluginNames;
	static String[] startArguments =null;
    public void setStartArguments(String[] args){
    	startArguments = args;
    }
    public String[] getStartArguments(){
    	return(PluginHolderBase.startArguments);
    }

	// device for validating licenses
	protected LicenseStorageAndValidator licenseStoragePlugins = new LicenseStorageAndValidator();
	protected static iPluginHolder uniquePluginHolderPointer = null;

	/**
	 * Get open module's names from ini file, find them, and create objects
	 * @throws Exception 
	 */
	public synchronized void StartLoading() throws Exception {
		String[][] plugs = getParam().getKeysAndValues("pluginlist");
		if (plugs == null) {															
			systemExit.exit("Plug-in list is empty. Probably ini file is incorrect.");
		}
		Log4.debug("Reading plugin list from ini file");

		pluginNames = new LinkedList<String>();
		// Collect the class names listed in pluginlist
		for (int i = 0; i < plugs.length; i++) {
			// Only the value of each pluginlist entry is used as a class name; the key appears
			// only in the log.
			pluginNames.add(plugs[i][1]);
			Log4.debug("Loading plugins: " + plugs[i][0] + " -->" + plugs[i][1]);
		}
		LoadPlugins();
		StartPlugins();
	}
	public synchronized ArrayList<Object> GetObjByInterfaceWorker(String interfaceName,String whoIsAsking, boolean onlyTheFirst) {
		if (Log4.isTraceEnabled()) {
			StringBuilder sb = new StringBuilder(); 
			sb.append("Module [").append(whoIsAsking).append("] requested ");
			if (onlyTheFirst) sb.append("first object");
			else sb.append("all objects");
		    sb.append(", which implements [").append(interfaceName).append("] interface");
			Log4.trace(sb);
		}
		ArrayList<Object> returnArray = new ArrayList<Object>();
		// search interfaces of all inheritance levels of all objects of allPlugins list
		Iterator li; // iterator through objects
		for (li= allPlugins.iterator(); li.hasNext();) {
			Object objectForSearch = li.next();
			Class<?> classForCurrentObject = objectForSearch.getClass();
			// lets walk through all levels of current object's inheritance
			while (classForCurrentObject != null) {
				// extract names of all interfaces are connected to this object
				Class<?>[] arrayOfInterfaces = classForCurrentObject.getInterfaces();
				for (Class<?> oneOfInterfaces : arrayOfInterfaces) {
				    String foundNameOfAnInterface = oneOfInterfaces.toString();
					int i = foundNameOfAnInterface.lastIndexOf(".");
					// Matching is by simple name only, so same-named interfaces from different
					// packages all match. getInterfaces returns only the interfaces a class
					// declares directly; an interface that merely extends the requested one does
					// not count.
					foundNameOfAnInterface = foundNameOfAnInterface.substring(i + 1); 
						if (foundNameOfAnInterface.equals(interfaceName)) {
							returnArray.add(objectForSearch);
							// return object if we need only first one
							if (onlyTheFirst) {
								if (Log4.isTraceEnabled())	
									Log4.trace("Module ["+((iPlugin)objectForSearch).getShortName()+"] interface found");
								// Plugins are searched in load order, which follows the ini list,
								// so "first" means the earliest listed licensed plugin.
								return returnArray;
							};
						}
				}
				classForCurrentObject = classForCurrentObject.getSuperclass();
			}

		}
		if (Log4.isTraceEnabled()) {
			if (returnArray.size() == 0)
				Log4.trace("Noting found");
			else
				Log4.trace("Some objects found. Count - "+returnArray.size());
		}
		return (returnArray);
		
	}
	public synchronized ArrayList<Object> GetObjByInterfaceEx(String interfaceName,String whoIsAsking) {
       return(GetObjByInterfaceWorker(interfaceName, whoIsAsking, false));
	}
	
	public synchronized ArrayList<Object> GetObjByInterface(String m_intname,String whoIsAsking) {
		ArrayList<Object> returnArray = GetObjByInterfaceWorker(m_intname, whoIsAsking, false);
		if (returnArray.size() == 0) {
			// Unlike GetObjByInterfaceEx, an empty result here is treated as a fatal configuration
			// error.
			Log4.fatal(composeSearchFileMessage(m_intname,whoIsAsking,true).toString());
			systemExit.exit();
		}
		return returnArray;
	
	}
	private StringBuilder composeSearchFileMessage(String m_intname,String whoIsAsking, boolean fatal) {
		StringBuilder sb = new StringBuilder();
		sb.append("System Configuration Error. Module [").append(whoIsAsking).append("] requested anyone,").
		   append(" who implements interface [").append(m_intname).append("] but no object found.");
		if (fatal) {sb.append("Please check ini file - program cannot continue.");};
		return sb;
	}

	/**
	 * Create objects at runtime - the listed classes that implement interface iPlugin 
	 * and are licensed are included in list allPlugins 
	 */
	private void LoadPlugins() {
		Log4.debug("Instantinating plugins listed in ini file");
	    if (!licenseStoragePlugins.isLicenseExists()) {
	    	Log4.debug("You have no licenses. Only base plugins will be loaded.");
	    }
		for (String name : pluginNames) {
			try {
				// An empty name is logged and skipped; the remaining plugins still load.
				if (name.length() ==0) {
					Log4.error("Error in parameter file - one of plug-ins is incorrectly written");
				} else {
					// create object from string 
					
					// check the proper license
					LicensingObjectFactory factory = new LicensingObjectFactory(); 
				    // The class needs an accessible no-argument constructor; the factory wraps the
				    // new object before the license check.
				    iPlugin iplg = (iPlugin) factory.get(Class.forName(name).newInstance(), iPlugin.class, licenseStoragePlugins);

				    // Unlicensed plugins are dropped here, so they are never started, stopped or
				    // returned by interface lookups.
				    if (licenseStoragePlugins.isLicensed(iplg))
					{ 
				       allPlugins.add(iplg);
				       Log4.debug("Plug-in "+name +" loaded");
					} else
					{
						Log4.debug("Plug-in "+name +" not loaded");
					}
					
				}
			} catch (ClassNotFoundException exception) {
				Log4.error("Can't load class " + name+". Ignoring it");
				Log4.debug("Exception", exception);
			} catch (InstantiationException exception) {
				Log4.error("Can't Instantinate class " + name+". Ignoring it.");
				Log4.debug("Exception", exception);
			}  catch (IllegalAccessException exception) {
			    Log4.error("Bad plugin class " + name+". Ignoring it.");
			    Log4.debug("Exception", exception);
			}  catch (ClassCastException exception) {
				System.out.println("Class is not a Plugin " + name+". Ignoring it.");
			    Log4.error("Class is not a Plugin " + name+". Ignoring it.");
				Log4.debug("Exception", exception);
			}
		}
	}

	/**
	 * Starts the loaded plugins in order of priority
	 * @throws Exception 
	 */
	private synchronized void StartPlugins()  throws Exception {
		Log4.info("Starting all plugins");
		// We begin from "less priority number" - these ones starts first
		for (int i = 1; i <= 100; i++) {
			
			for (iPlugin plugin : allPlugins) {
				if (plugin.getPriority() == i) { 
					// extract short class name from the default toString form: package.ClassName@hash
					String foundName = plugin.toString();
					int ii = foundName.lastIndexOf(".");
					foundName = foundName.substring(ii + 1);
					// This requires the plugin to keep the default toString form; without an '@'
					// the substring call throws.
					foundName = foundName.substring(0, foundName.indexOf('@'));
					// Stopping an already started plugin first keeps a repeated StartLoading from
					// starting it twice.
					if (plugin.isStarted()) plugin.Stop();
					Log4.info("Starting (" + plugin.getPriority() + ") " + foundName);
					// Start plugin by calling start method.
					plugin.Start(this);
					// The flag is set only after Start returns, so a plugin whose Start throws
					// stays marked as not started.
					plugin.setStarted(true);
				}
			}
		}
		// The holder counts as started only after every plugin in range has started.
		setStarted(true);
		// Make any housekeeping tasks like scheduling
		if (licenseStoragePlugins.isLicenseExists()) {
			Log4.debug("Start timer");
			// The first plugin implementing iCommonTimer must be a CommonTimer or this cast
			// throws.
			CommonTimer ct = (CommonTimer) GetFirstObjByInterfaceEx("iCommonTimer",getShortName() );
			if (ct == null) {
				Log4.info("CommonTimer object, required for housekeeping work is not instantinated. No scheduling is possible.");
			}
			else {
			    Calendar c = Calendar.getInstance();
			    // The daily license work is scheduled for the hour and minute of startup, e.g. a
			    // start at 14:05 runs it each day at 14:05.
			    ct.addDailyWork(licenseStoragePlugins, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
			}
		}
	}

	public synchronized void Start() {
		try
		{
			StartLoading();
		} catch (Exception e) { systemExit.exit("Application could not be started",e);}
	}

	public synchronized void Stop() {

		// Stopping runs in reverse priority, from 100 down to 1, so plugins stop in the opposite
		// order to how they started.
		for (int i = 100; i > 0; i--) {
			for (iPlugin plugin : allPlugins) {
				if (plugin.getPriority() == i) {
					// calculate the class name again
					String foundName = plugin.toString();
					int ii = foundName.lastIndexOf(".");
					foundName = foundName.substring(ii + 1);
					foundName = foundName.substring(0, foundName.indexOf('@'));
					Log4.info("Stopping (" + plugin.getPriority() + ") "+ foundName);
					plugin.Stop();
				}
			}
		}
		super.Stop();
		// The list is static and shared by every holder; clearing it lets Restart rebuild it from
		// the ini file without duplicates.
		allPlugins.clear();
	}
	public void Restart() {
		Stop();
		try
		{
			StartLoading();
		} catch (Exception e) {systemExit.exit("Application could not be started",e); }
	}
	
	public static iPluginHolder getPluginHolder() {
		return uniquePluginHolderPointer;
	}

	public PluginHolderBase() {
		Log4 = Logger.getLogger(PluginHolderBase.class);
	}

	public synchronized Object GetFirstObjByInterface(String m_intname,String whoIsAsking) {
		// Note, that if there are more than one objects implementing m_intname interface, 
		// the first ofobjects is returned
		ArrayList<Object> returnArray = GetObjByInterfaceWorker(m_intname,whoIsAsking, true);
		if (returnArray.size() < 1) {
			Log4.fatal(composeSearchFileMessage(m_intname,whoIsAsking,true).toString());
			systemExit.exit();
		}
		return returnArray.get(0);
	  
	}
	/**
	 * This method just returns expected object, or null, if it is absent
	 */
	public synchronized Object GetFirstObjByInterfaceEx(String m_intname,String whoIsAsking) {
		ArrayList<Object> returnArray = GetObjByInterfaceWorker(m_intname,whoIsAsking, true);
		if (returnArray.size() < 1) {
			Log4.trace(composeSearchFileMessage(m_intname,whoIsAsking,false).toString());
			return null;
		}
		return (returnArray.get(0));
	}

	@Override
	public String getDescription() {
		return "Plugin Holder Base";
	}

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public String getShortName() {
		return "PluginHolderBase";
	}

}
