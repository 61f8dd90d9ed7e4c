package Main.Classes;

import JPlatform.Loader;

import Main.Classes.Util.systemExit;
import Main.Interfaces.iPlugin;

/** 
 * Plugin holder
 * 
 */
public class PluginHolder extends PluginHolderBase {
	
	/**
	 * Each new instance replaces uniquePluginHolderPointer with itself.
	 */
	public PluginHolder(){super();uniquePluginHolderPointer = this;}

	/**
	 * Prameters PlugIn instance
	 */
	protected ParamStoragePluginProp paramStoragePluginProp = new ParamStoragePluginProp();

	/**
	 * System access PlugIn instance
	 */
	SysStat sysStat = new SysStat();

	/**
	 * Incoming processor PlugIn instance
	 */
	ProcessIN processIn = new ProcessIN();
	
	/**
	 * Protocol database holder plugin
	 */
	ProtocolHolder protocolHolder = new ProtocolHolder();

	StateManager stateManager = new StateManager();
	
	/**
	 *  Load system parts, which must be loaded at first, in order of their priority.
	 */
	public void AddHighPriorityPlugin() throws Exception {
		// Plugins of equal priority start in the order they are added here.
		allPlugins.add(paramStoragePluginProp);
		allPlugins.add(licenseStoragePlugins); 
		allPlugins.add(sysStat);
		allPlugins.add(processIn);
		allPlugins.add(protocolHolder);
		allPlugins.add(stateManager);
		System.out.println("Starting base system modules:");
	    super.Start(this);
		// Only priorities 1 to 99 are started, lowest first; null entries and already started
		// plugins are skipped, so none starts twice.
		for (int i = 1; i < 100; i++)
			for (iPlugin plugin : allPlugins)
				if (plugin != null && (plugin.getPriority() == i && plugin.isStarted() != true)) {
					String tmp = plugin.toString();
					tmp = tmp.substring(0,tmp.indexOf('@'));
					plugin.Start(this);
					plugin.setStarted(true);
					super.Start(this);
				}
		licenseStoragePlugins.setListClear(false);
	}

	/**
	 * Start high priority plugins, and than start all other plugins
	 */
	@Override
	public void Start() {
		try {
			// Base modules must be running before StartLoading; any exception ends the application
			// through systemExit.exit.
			AddHighPriorityPlugin();
			StartLoading();
		} catch (Exception e) {
			systemExit.exit("Application could not be started", e);
			e.printStackTrace();
		}
	}

	@Override
	public void Restart() {
		// A full Stop, a log4j location reconfiguration, then a fresh Start.
		Stop();
		Loader.configureLog4jFileLocation();
		Start();
	}

	@Override
	public String getDescription() {
		return "Plugin Holder";
	}

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public String getShortName() {
		return "PluginHolder";
	}

	public void addPlugin(iPlugin plugin){
		allPlugins.add(plugin);
	}
}
