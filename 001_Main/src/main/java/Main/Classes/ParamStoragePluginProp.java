/*
 * Stores program parameters in a Java properties file whose keys are built as "section.key", using
 * Apache Commons Configuration for typed reads and writes. Start takes the file name from the
 * "inifile" command-line parameter, and initProperties loads that file into the shared
 * FileConfiguration. If the file still uses bracketed sections, initProperties first copies it
 * aside and rewrites it in the new format. Setters change only the in-memory configuration until
 * Save writes it back to disk. Parameters can also be exchanged as XML, either as flat
 * java.util.Properties XML or as a plugins/plugin/parameter tree built from every plugin's typed
 * parameters and read back into the typed setters.
 */
package Main.Classes;

import Main.Classes.Util.DiskTools;
import Main.Classes.Util.systemExit;
import Main.Interfaces.iParam;
import Main.Interfaces.iPlugParam;
import Main.Interfaces.iPlugin;
import Main.Interfaces.iPluginHolder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConversionException;
import org.apache.commons.configuration.DataConfiguration;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Plugin for parameter operations for *.ini file.
 */
public class ParamStoragePluginProp extends BasePlugin implements iParam {

	private final static Logger Log4 = Logger.getLogger(ParamStoragePluginProp.class);
	/**
	 * Used when the "inifile" command-line parameter is absent; a relative name resolves against
	 * the working directory.
	 */
	final String defaultIniFileName = "SystemParameters.ini";
	
	/**
	 * Set by initProperties, and then used by Save, reload, getKeysAndValues and the XML export to
	 * reach the file on disk.
	 */
	private String propFileName;
	/**
	 * Null until initProperties succeeds. The getters and setKeyValue check for null, but
	 * setKeyIntValue, setKeyBoolValue, setKeyByteArrayValue and Save use it directly, so
	 * initProperties must run before them.
	 */
	private FileConfiguration properties;

	/**
	 * Keeps the "Loading parameters" message to one line per instance, so a Restart that reloads
	 * the file does not log it again.
	 */
	boolean shownMessageAboutLoading = false;
	
	// parameters used for old->new format convertion:
	String targetFileName;

	/**
	 * The writer addPlugParamsToDom and the reader getListParamsFromXML both use these names, so a
	 * change must keep the two in step. "plugin" appears twice, once as the element name and once
	 * as an attribute name.
	 */
	public static final String VALUE_ATTR = "value";
	public static final String TYPE_ATTR = "type";
	public static final String UNIT_ATTR = "unit";
	public static final String PLUGIN_ATTR = "plugin";
	public static final String NAME_ATTR = "name";
	public static final String TAG_ROOT = "plugins";
	public static final String TAG_PLUG = "plugin";
	public static final String TAG_PARAM = "parameter";

	@Override
	public void Start(iPluginHolder ph) throws Exception {
		super.Start(ph);
		try {
			// The parameter may be absent, and initProperties then falls back to the default file
			// name.
			initProperties(DiskTools.getCmdLineParam("inifile"));
		} catch (ConfigurationException e) {
			// Reached when PropertiesConfiguration cannot load the file; by then propFileName
			// already holds the name that was tried.
			systemExit.exit("Ini file " + propFileName + " not found. System cannot start.",
					true);
		}
	}

	public void initProperties(String extPropFileName) throws ConfigurationException {
		
		propFileName = extPropFileName;
		// Only an explicitly named file is checked for the old format; the default file name skips
		// the check and the conversion.
		if (propFileName == null) {
			propFileName = defaultIniFileName;
		}
		
		// =======!!! auto-conversion from old ini-file format to a new one !!!!=========
		else if (isOldFormat()) { // for old format convert into new one
			// The order matters: convert reads from the copy made here and overwrites
			// propFileName, so it must not run before the copy exists.
			copyOldFile();
			convert();
			systemExit.exit("All properties was converted into a new property-file: " + propFileName
					+ ".\nOld ini-file was saved in file " + targetFileName + ".\nSystem will start normally after restart!");
		}
		// ==============================================================================
		
		if (!shownMessageAboutLoading) {
			File iniFile = new File(propFileName);
			Log4.info("Loading parameters from " + iniFile.getAbsolutePath());
			shownMessageAboutLoading = true;
		}

		// Reads the whole file into memory and throws ConfigurationException if it cannot be
		// loaded; Start turns that exception into a shutdown.
		properties = new PropertiesConfiguration(propFileName);
		// With autosave off, every setter changes only memory, and the file changes only when Save
		// is called.
		properties.setAutoSave(false);
		properties.setBasePath(" ");
	}

	@Override
	public byte[] retriveConfigFileinXML(){
		
		Properties lproperties = new Properties();
		try {
			ByteArrayOutputStream m_byteArrayStream = new ByteArrayOutputStream();
			// Reads the file on disk rather than the in-memory configuration, so values set but
			// not saved are left out of the XML; any IOException makes the method return null.
			FileInputStream in = new FileInputStream(propFileName);
			try {
				lproperties.load(in);
			} finally {
				in.close();
			}
			lproperties.storeToXML(m_byteArrayStream, null);
			return m_byteArrayStream.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
	
	@Override
	public boolean applyReceivedXMLFile(byte[] file){
		
		Properties lproperties = new Properties();
		ByteArrayInputStream m_byteArrayStream = new ByteArrayInputStream(file);
		try {
			lproperties.loadFromXML(m_byteArrayStream);
			Enumeration<?> enuma = lproperties.propertyNames();
			while (enuma.hasMoreElements()) {
				String key = (String) enuma.nextElement();
				// Splits on every dot and keeps only the first two parts, so "Net.port" becomes
				// section "Net" and key "port", and "A.b.c" becomes key "b". A key with no dot
				// throws ArrayIndexOutOfBoundsException, which returns false after the earlier
				// keys have already been applied.
				String[] array = key.split("\\.");
				// Values go into memory only; nothing is saved here.
				setKeyValue(array[0], array[1], lproperties.getProperty(key));
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	@Override
	public boolean applyReceivedXMLFileEx(byte[] file){
		
		try {
			HashMap<String, LinkedList<iPlugParam>> list = getListParamsFromXML(file);
			// An empty map from a document with no "plugins" root falls through to the error log
			// and returns false.
			if (list != null && list.size() >= 1){
				Iterator<String> keys = list.keySet().iterator();
				while(keys.hasNext()) {
					String key = keys.next();
					LinkedList<iPlugParam> listPar = list.get(key);
					for (iPlugParam param : listPar){
						// The limit of 2 keeps every dot after the first in the key, so "A.b.c"
						// gives section "A" and key "b.c", unlike the split in
						// applyReceivedXMLFile.
						String[] array = param.getNameInFile().split("\\.",2);
	        			// INTEGER and BOOL use the typed setters, and every other type, such as
	        			// TEXT or FILEPATH, is stored as a string.
	        			if (param.getType().compareTo(iPlugParam.PlugParamType.INTEGER)==0){
	        				setKeyIntValue(array[0], array[1], param.getIntParam());
	        			}
	        			else if (param.getType().compareTo(iPlugParam.PlugParamType.BOOL)==0){
	        				setKeyBoolValue(array[0], array[1], param.getBooleanParam());
	        			}
	        			else{
	        				setKeyValue(array[0], array[1], param.getStringParam());
	        			}
	        			// Writes the whole file after each parameter, so if a later parameter
	        			// fails, the ones before it are already on disk.
	        			Save();
	        		}
				}
				// Returns true once the map is non-empty and every parameter in it has been
				// stored.
				return true;
			}
			Log4.error("Could not save parameters from XML file. Mismatch types.");
		} catch (IllegalTypeException e) {
			Log4.error("Could not save parameters from XML file. Mismatch types", e);
		} catch (ConfigurationException e) {
			Log4.error("Could not save parameters from XML file. Parameters file access not defined", e);
		} catch (ParserConfigurationException e) {
			Log4.error("Could not save parameters from XML file. Could not parse XML file", e);
		} catch (SAXException e) {
			Log4.error("Could not save parameters from XML file. Could not parse XML file", e);
		} catch (IOException e) {
			Log4.error("Could not save parameters from XML file. Could not parse XML file", e);
		} catch (NullPointerException e) {
			Log4.error("Could not save parameters from XML file. Could not parse XML file", e);
		} catch (ArrayIndexOutOfBoundsException e) {
			Log4.error("Could not save parameters from XML file. Could not parse XML file", e);
		} catch (NumberFormatException e) {
			Log4.error("Could not save parameters from XML file. Mismatch types", e);
		}
		return false;
	}
	
	public HashMap<String, LinkedList<iPlugParam>> getListParamsFromXML(byte[] file)
				throws ParserConfigurationException, SAXException, IOException,IllegalTypeException{
		
		Document dom = getDocumentFromByteArray(file);
		HashMap<String, LinkedList<iPlugParam>> mainList = new HashMap<String, LinkedList<iPlugParam>>();
		// Scans the document's top-level nodes and handles only the first one named "plugins" in
		// any letter case; the break below stops the scan after it.
		NodeList rootNL = dom.getChildNodes();
        for (int i=0; i< rootNL.getLength(); i++){
        	Node mainNode = rootNL.item(i);
        	if (mainNode.getNodeName().compareToIgnoreCase(TAG_ROOT) == 0){
        		NodeList pluginsNL = mainNode.getChildNodes();
            	for (int j=0; j< pluginsNL.getLength(); j++){
	            	Node pluginNode = pluginsNL.item(j);
	        	    if (pluginNode.getNodeName().compareToIgnoreCase(TAG_PLUG) == 0){
	        	    	String namePlugin = null;
	                	NodeList parametersNL = pluginNode.getChildNodes();
	                	LinkedList<iPlugParam> list = new LinkedList<iPlugParam>();
	                	for (int k=0; k< parametersNL.getLength(); k++){
	                		Node paramNode = parametersNL.item(k);
	                		// The plugin name comes from the text child of the plugin element.
	                		// Every text child overwrites namePlugin, so the last one wins. In
	                		// documents written by addPlugParamsToDom the name is the only text
	                		// child.
	                		if (paramNode.getNodeName().compareToIgnoreCase("#text") == 0){
	        	    			namePlugin = paramNode.getNodeValue();
	                		} else if (paramNode.getNodeName().compareToIgnoreCase(TAG_PARAM) == 0){
	            	        	NamedNodeMap attrPar = paramNode.getAttributes();
	            	        	// The element's text is the parameter's display name; its
	            	        	// attributes carry the stored name, type, value, unit and plugin.
	            	        	String friendlyName = paramNode.getTextContent();
	            	        	String type = null, value = null, name = null, plugin = null, unit = null;
	            		        // Attributes are matched by exact, case-sensitive name; unknown
	            		        // attributes are ignored and absent ones stay null.
	            		        for (int l = 0; l < attrPar.getLength(); l++){
	            		        	String attrName = attrPar.item(l).getNodeName();
	            		        	if (attrName.compareTo(NAME_ATTR) == 0)
	            		        		name = attrPar.item(l).getNodeValue();
	            		        	else if (attrName.compareTo(TYPE_ATTR) == 0)
	            		        		type = attrPar.item(l).getNodeValue();
	            		        	else if (attrName.compareTo(VALUE_ATTR) == 0)
	            		        		value = attrPar.item(l).getNodeValue();
	            		        	else if (attrName.compareTo(UNIT_ATTR) == 0)
	            		        		unit = attrPar.item(l).getNodeValue();
	            		        	else if (attrName.compareTo(PLUGIN_ATTR) == 0)
	            		        		plugin = attrPar.item(l).getNodeValue();
	            		        }
        		        	    // A parameter with no type attribute throws NullPointerException
        		        	    // here. A type string that matches none of the four branches drops
        		        	    // the parameter silently. An INTEGER value that does not parse
        		        	    // throws NumberFormatException.
        		        	    if (type.compareTo(iPlugParam.PlugParamType.FILEPATH.toString()) == 0)
        		        	    	list.add(new PlugParamFilePath(friendlyName, value, name, plugin));
        		        	    else if (type.compareTo(iPlugParam.PlugParamType.INTEGER.toString()) == 0)
        		        	    	list.add(new PlugParamInteger(friendlyName, Integer.parseInt(value), name, plugin, unit));
        		        	    else if (type.compareTo(iPlugParam.PlugParamType.BOOL.toString()) == 0)
        		        	    	list.add(new PlugParamBoolean(friendlyName, value, name, plugin));
        		        	    else if (type.compareTo(iPlugParam.PlugParamType.TEXT.toString()) == 0)
        		        	    	list.add(new PlugParamString(friendlyName, value, name, plugin));
	            	        }
	                	}
	                	// Lists are keyed by plugin name, so a second plugin element with the same
	                	// name replaces the first one's list.
	                	mainList.put(namePlugin,list);
	                }
            	}
            	break;
            }
        }
        // Returns an empty map, not null, when no "plugins" root is found.
        return mainList;
	}
	
	public Document getDocumentFromByteArray(byte[] file)
			throws ParserConfigurationException, SAXException, IOException{
		
		ByteArrayInputStream m_Resp = new ByteArrayInputStream(file);
		// The default factory is not namespace-aware, and the reader matches nodes by getNodeName
		// alone.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		// received documents must not pull in external entities
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document dom = builder.parse(m_Resp);
        return dom;
	}
	
	@Override
	public byte[] retriveConfigFileinXMLEx(){
		
		try {
        	Document dom = null;
        	Element rootElement = null;
        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        DOMImplementation impl = builder.getDOMImplementation();
        	// Creates an empty document with no root; the root element is filled first and
        	// appended at the end.
        	dom = impl.createDocument(null, null, null);
			rootElement = dom.createElement(TAG_ROOT);
			ArrayList<Object> allPl = pluginHolder.GetObjByInterfaceEx("iPlugin", getShortName());
			for (Object opl : allPl) {
		    	iPlugin pl = (iPlugin) opl;
			    // Plugins that return an empty parameter list add no element, because
			    // addPlugParamsToDom skips them.
			    LinkedList<iPlugParam> list = pl.getParams();
			    String name = pl.getShortName();
  		        addPlugParamsToDom(dom, rootElement, name, list);
  		    }
			dom.appendChild(rootElement);
			return getByteArrayFromDOM(dom);
		} catch (MustOverloadException e) {
			Log4.error("Configuration error faced when reading XML cfg file", e);
		} catch (ParserConfigurationException e) {
			Log4.error("XML parsing error", e);
		} catch (IllegalTypeException e) {
			Log4.error("XML parsing error, illegal type", e);
		} catch (TransformerException e) {
			Log4.error("XML transformation error", e);
		}
		// Any of the caught failures yields null instead of a partial document.
		return null;
	}

	public byte[] getByteArrayFromDOM(Document dom) throws TransformerConfigurationException,
																	TransformerFactoryConfigurationError,
																	TransformerException {
		// The default transformer does not indent, so no whitespace text nodes are added; the
		// reader relies on this because it takes the plugin name from the element's text child.
		Transformer tr = TransformerFactory.newInstance().newTransformer();

		ByteArrayOutputStream m_byteArrayStream = new ByteArrayOutputStream();
	    tr.transform(new DOMSource(dom), new StreamResult(m_byteArrayStream));
		return m_byteArrayStream.toByteArray();
	}
	
	public void addPlugParamsToDom(Document dom,
			 					   Element rootElement,
			 					   String namePlugin,
			 					   LinkedList<iPlugParam> list)
			 					   throws DOMException, IllegalTypeException{
		
		// An empty list produces no plugin element at all.
		if (list.size() > 0){
	    	Element plugElement = dom.createElement(TAG_PLUG);
	    	// The name must be set before the parameter children are appended, because
	    	// setTextContent replaces all of an element's children.
	    	plugElement.setTextContent(namePlugin);
	    	for (iPlugParam par : list){
  		        Element paramElement = dom.createElement(TAG_PARAM);
  		        paramElement.setTextContent(par.getName());
  		        paramElement.setAttribute(NAME_ATTR, par.getNameInFile());
  		        paramElement.setAttribute(PLUGIN_ATTR, par.getPlugin());
  		        paramElement.setAttribute(TYPE_ATTR, par.getType().toString());
  		        // The unit attribute is written only when present, so the reader receives null for
  		        // it.
  		        if (par.getIntUnit()!=null)
	        	    paramElement.setAttribute(UNIT_ATTR, par.getIntUnit());
  		        // The value is written as text by type, matching the reader's dispatch: "42" for
  		        // an INTEGER and "true" or "false" for a BOOL.
  		        if (par.getType().compareTo(iPlugParam.PlugParamType.INTEGER)==0)
  		        	paramElement.setAttribute(VALUE_ATTR, String.valueOf(par.getIntParam()));
  		        else if (par.getType().compareTo(iPlugParam.PlugParamType.BOOL)==0)
  		        	paramElement.setAttribute(VALUE_ATTR, String.valueOf(par.getBooleanParam()));
  		        else
  		        	paramElement.setAttribute(VALUE_ATTR, par.getStringParam());
  		        plugElement.appendChild(paramElement);
	        }
  		    rootElement.appendChild(plugElement);
		}
	}

	/** Method copies old-format ini-file into a file with the "old" suffix
	 * for auto converting into the new format
	 **/
	private void copyOldFile(){
		// For example, "app.ini" is copied to "app.iniold".
		targetFileName = new String(propFileName + "old");

		try {
			// do a line-by-line file copy
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(propFileName)));
			FileWriter out = new FileWriter(targetFileName);
			String str;
			while ((str = in.readLine()) != null) {
				out.write(str);
				out.write("\n");
			}
			out.close();
			in.close();
		} catch (IOException e1) {
			systemExit.exit("Cannot rename old ini-file (from " + propFileName + " to "
					+ targetFileName, e1);
		}
	}

	/**
	 * Method returns true if the existing ini-file has the old-format type
	 * 
	 * @return boolean value true if old format exists
	 */
	private boolean isOldFormat() {
		BufferedReader inputFile;
		try {
			// The file is not trimmed, so only a line whose very first character is "[" marks the
			// old format. A file that cannot be opened stops the program.
			inputFile = new BufferedReader(new InputStreamReader(new FileInputStream(propFileName)));
			String str;
			while ((str = inputFile.readLine()) != null) {
				if (str.startsWith("[")) {
					inputFile.close();
					return true;
				}
			}
			inputFile.close();
		} catch (IOException e) {
			systemExit.exit("Can't open file " + propFileName, e);
		}
		return false;
	}

	@Override
	public void Stop() {
		super.Stop();
	}

	@Override
	public void Restart() throws Exception {
		// Start reads the command-line file name again and reloads from disk, so any changes that
		// were not saved are discarded.
		Stop();
		Start(pluginHolder);
	}

	@Override
	public boolean needRestart() {
		return super.needRestart();
	}

	@Override
	public String getDescription() {
		return "Properties file parameter storage";
	}

	@Override
	public boolean setParams(LinkedList<iPlugParam> paramList) {
		return super.setParams(paramList);
	}

	@Override
	public iPlugParam getParam(String propertyName) throws ParamNotFoundException {	
		throw null;
	}

	@Override
	public boolean isStarted() {
		return super.isStarted();
	}

	@Override
	public int getPriority() {
		return 2;
	}

	/**
	 * Method returns String value for the given key from the ini-file
	 * 
	 * @param section
	 *            - Section name. Case-sensitive.
	 * @param key
	 *            - Key name. Case-sensitive.
	 * @return String value of the key
	 */
	@Override
	public String getKeyValue(String section, String key, String defaultValue) {

		// if properties not loaded
		if (properties == null || properties.isEmpty()) {
			return defaultValue;
		}
		// Invalid section or key names (null, empty or containing a space) stop the program
		// instead of returning the default.
		String keyStr = checkKeySpaces(section, key);
		String str;
		try {
			str = properties.getString(keyStr);
			if (str == null) {
				// The fallback lowercases the whole composed key, so a lookup of "Net.Port" that
				// finds nothing then tries "net.port".
				str = properties.getString(keyStr.toLowerCase());
			}
			if (str == null) {
				// Thrown so that the missing key is logged through msgHelper as "not found" before
				// the default is returned.
				throw new NoSuchElementException();
			}
		} catch (Exception e) {
			msgHelper(keyStr, e, false);
			return defaultValue;
		}

		return (str != null ? str : defaultValue);
	}

	/**
	 * Method returns Int value for the given key from the ini-file
	 * 
	 * @param section
	 *            - Section name. Case-sensitive.
	 * @param key
	 *            - Key name. Case-sensitive.
	 * @return Int value of the key
	 */
	@Override
	public int getKeyIntValue(String section, String key, int defaultValue) {

		// if properties not loaded
		if ((properties == null || properties.isEmpty())) {
			return defaultValue;
		}

		String keyName = checkKeySpaces(section, key);

		int intVal;
		try {
			// A missing key or text that is not a number, such as "abc", throws, and the default
			// is returned. Unlike getKeyValue, there is no lowercase retry.
			intVal = properties.getInt(keyName);
		} catch (Exception e) {
			msgHelper(keyName, e, false);
			return defaultValue;
		}
		return intVal;
	}

	/**
	 * common method to check key&section access in property file
	 * 
	 * @param section
	 *            - Section name. Case-sensitive.
	 * @param key
	 *            - Key name. Case-sensitive.
	 * @return property name built from section and key
	 */
	private String checkKeySpaces(String section, String key) {
		// The key is composed before validation so that the exit message can show the full name.
		String keyName = buildKey(section, key);
		if (key == null || key.length() < 1) {
			systemExit.exit("Key name can't be null or empty. " + section);
		}
		if (section == null || section.length() < 1) {
			systemExit.exit("Section name can't be null or empty. " + key);
		}
		if (key.contains(" ") || section.contains(" ")) {
			systemExit.exit("Check: key and section names are not allowed to contain spaces: " + keyName);
		}
		return keyName;
	}

	/**
	 * builds property name to access the params
	 * 
	 * @param section
	 *            - Section name. Case-sensitive.
	 * @param key
	 *            - Key name. Case-sensitive.
	 * @return property name to feed to the access system
	 */
	private String buildKey(String section, String key) {
		String str = section + "." + key;
		return str;
	}

	/**
	 * method reads the property file and collects all keys and values
	 * whose property names start with the given section
	 * 
	 * @param aSection
	 *            - Section name. Case-sinsitive.
	 * @return array of keys and values in 2D space, where [0] - keys and [1] -
	 *         values
	 */
	@Override
	public String[][] getKeysAndValues(String aSection) {
		if (properties == null || properties.isEmpty()) {
			return null;
		}
		// Passes "." as the key only so that the section gets validated; a dot is non-empty and
		// has no spaces.
		checkKeySpaces(aSection, ".");

		// Reads the file on disk, not the in-memory configuration, so values set but not saved are
		// not returned.
		try (PropertiesConfiguration.PropertiesReader pr = new PropertiesConfiguration.PropertiesReader(new FileReader(
				DiskTools.checkEnvInString(propFileName)))) {
			HashMap<String, String> prop = new HashMap<String, String>();
			while (pr.nextProperty()) {
				String str = pr.getPropertyName();
				// The section is matched up to its dot, so "Net" does not collect "Network.x".
				if (str.startsWith(aSection + ".")) {
					// The section prefix and its first dot are removed, so "Net.a.b" is returned
					// as key "a.b". Duplicate names in the file keep the last value.
					prop.put(str.substring(str.indexOf('.') + 1), pr.getPropertyValue());
				}
			}
			final int s1 = prop.size();
			// Each row is {key, value}. Rows follow HashMap iteration order, not file order.
			String[][] aProp = new String[s1][2];
			int i = 0;
			for (String key : prop.keySet()) {
				aProp[i][0] = key;
				aProp[i][1] = prop.get(key);
				i++;
			}
			return aProp;
		} catch (IOException e) {
			Log4.error("Error read properties file", e);
			return null;
		}
	}

	/**
	 * method converts the saved old-format copy of the ini-file into the
	 * new "section.key" property-file format
	 */
	private void convert() {

		try {
			// convert to another format
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(targetFileName)));
			FileWriter out = new FileWriter(propFileName);
			String singleStr;
			// Lines that come before any section header get an empty section, so "port=80" is
			// written as ".port=80".
			String sectionName = "";

			while ((singleStr = in.readLine()) != null) {

				// Spaces before the first "=" are removed, and the value is trimmed. For example,
				// "title = My App" becomes "title=My App".
				if (singleStr.contains(" ")) {
					singleStr = singleStr.trim();
					int eqPos = singleStr.indexOf('=');
					String valuePart = (eqPos < 0) ? "" : "=" + singleStr.substring(eqPos + 1).trim();
					String[] singlStrSplit = ((eqPos < 0) ? singleStr : singleStr.substring(0, eqPos)).split(" ");
					singleStr = "";
					for (String str : singlStrSplit) {
						str.trim();
						singleStr += str;
					}
					singleStr += valuePart;
				}
				if (singleStr.startsWith("[")) {
					// The section name is the text between "[" and the first "]". The header line
					// itself is not written out.
					sectionName = singleStr.substring(1, singleStr.indexOf("]"));
				} else if (singleStr.startsWith("#") || singleStr.startsWith("!")) {
					// Comment lines keep their text under the section prefix, and "!" becomes "#";
					// for example, "#old" under [Net] becomes "#Net.old".
					out.write("#" + sectionName + "." + singleStr.substring(1) + "\n");
				} else if (singleStr.length() == 0) { // keep empty lines
					out.write("\n");
				} else {
					// For example, "port=80" under [Net] is written as "Net.port=80".
					out.write(sectionName + "." + singleStr + "\n");
				}
			}
			in.close();
			out.close();
		} catch (IOException e) {
			systemExit.exit("JPlatform is trying to convert property file format.\nOperation failed with message: "
							+ e.getMessage(), e);
		}
	}

	@Override
	public String getShortName() {
		return "ParamStoragePluginProp";
	}

	@Override
	public void Save() throws ConfigurationException {
		// Writes the whole in-memory configuration, not just the changed keys, to propFileName
		// resolved against the working directory.
		properties.save(new File(propFileName).getAbsolutePath());
	}

	@Override
	public void setKeyIntValue(String section, String key, int value) {

		// Unlike the getters, the setters do not validate the section and key for spaces or
		// emptiness.
		String keyName = buildKey(section, key);
		int oldValue;

		try {
			// Reading the old value first avoids writing an equal value. A missing or non-numeric
			// old value throws, and the new value is then set unconditionally.
			oldValue = properties.getInt(keyName);
		} catch (Exception e) {
			msgHelper(keyName, e, true);
			properties.setProperty(keyName, value);
			return;
		}

		if (oldValue != value) {
			properties.setProperty(keyName, value);
		}
	}

	@Override
	public void setKeyValue(String section, String key, String value) {
		// if properties not loaded
		if (properties == null) {
			// When nothing is loaded, the call is silently ignored.
			return;
		}
		String keyName = buildKey(section, key);
		String oldValue;
		try {
			oldValue = properties.getString(keyName);
		} catch (Exception e) {
			msgHelper(keyName, e, true);
			properties.setProperty(keyName, value);
			return;
		}

		// A null value is stored as an empty string. The comparison is case-sensitive, so replacing
		// "ON" with "on" stores the new value.
		if (oldValue == null && value != null) {
			properties.setProperty(keyName, value);
		} else if (oldValue != null && value == null) {
			properties.setProperty(keyName, "");
		} else if (value != null && value.compareTo(properties.getString(keyName)) != 0) {
			properties.setProperty(keyName, value);
		}
	}

	@Override
	public boolean getKeyBoolValue(String section, String key, boolean defaultValue) {

		// if properties not loaded
		if (properties == null) {
			return false;
		}
		if (!properties.isEmpty()) {
			String keyName = checkKeySpaces(section, key);
			boolean boolVal;
			try {
				// A missing key or text that is not a boolean throws, and the default is returned.
				boolVal = properties.getBoolean(keyName);
			} catch (Exception e) {
				msgHelper(keyName, e, false);
				return defaultValue;
			}
			return boolVal;
		}
		return defaultValue;
	}

	@Override
	public void setKeyBoolValue(String section, String key, boolean value) {

		String keyName = buildKey(section, key);
		boolean oldValue;

		try {
			// A missing or non-boolean old value is overwritten unconditionally; an equal value is
			// left untouched.
			oldValue = properties.getBoolean(keyName);
		} catch (Exception e) {
			msgHelper(keyName, e, true);
			properties.setProperty(keyName, value);
			return;
		}
		if (oldValue != value) {
			properties.setProperty(keyName, value);
		}
	}

	@Override
	public boolean isKeyExist(String section, String key) {

		String keyName = buildKey(section, key);
		try {
			// Missing keys give null. Any exception, including one caused by an unloaded
			// configuration, also gives false.
			if (properties.getProperty(keyName) == null) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public void reload() {
		// Applies each entry in the file to memory through setKeyValue. Keys that exist in memory
		// but not in the file are kept, and nothing is saved.
		try (PropertiesConfiguration.PropertiesReader pr = new PropertiesConfiguration.PropertiesReader(new FileReader(
				DiskTools.checkEnvInString(propFileName)))) {
			while (pr.nextProperty()) {
				String str = pr.getPropertyName();
				if (str == null) {
					continue;
				}
				str = str.trim();
				if (str.length() == 0) {
					continue;
				}
				try {
					// The entry is split at its first dot. A name with no dot makes substring
					// throw, so the entry is logged and skipped.
					String section = str.substring(0, str.indexOf('.'));
					String key = str.substring(str.indexOf('.') + 1);
					String value = pr.getPropertyValue();
					setKeyValue(section, key, value);
				} catch (Exception e) {
					Log4.warn("Incorrect parameter name " + str + " in ini file ignored", e);
				}
			}
		} catch (IOException e) {
			Log4.error("Error read properties file", e);
		}
	}

	@Override
	public void setKeyListValue(String section, String key, String[] value) {
		// if properties not loaded
		if (properties == null) {
			return;
		}
		// The key is composed the same way as in buildKey, but without validation.
		String keyName = section + "." + key;
		String[] oldValue;
		try {
			oldValue = properties.getStringArray(keyName);
		} catch (Exception e) {
			msgHelper(keyName, e, true);
			properties.setProperty(keyName, value);
			return;
		}
		if (oldValue == null && value != null) {
			properties.setProperty(keyName, value);
		} else if (oldValue != null && value == null) {
			properties.setProperty(keyName, "");
		} else {
			// Compares element by element, so an unchanged list is not written again.
			if (!Arrays.equals(value, properties.getStringArray(keyName))) {
				properties.setProperty(keyName, value);
			}
		}
	}

	@Override
	public String[] getKeyListValue(String section, String key, String[] defaultValue) {
		String keyName = section + "." + key;
		// if properties not loaded
		if (properties == null || properties.isEmpty()) {
			return defaultValue;
		}
		String[] str;
		checkKeySpaces(section, key);
		try {
			str = properties.getStringArray(keyName);
			// An empty array is treated like a missing key: the lowercased key is tried, and then
			// the default is returned.
			if (str == null || str.length == 0) {
				str = properties.getStringArray(keyName.toLowerCase());
			}
			if (str == null || str.length == 0) {
				throw new NoSuchElementException();
			}
		} catch (Exception e) {
			msgHelper(keyName, e, false);
			return defaultValue;
		}

		return str;
	}

	@Override
	public void clearKeyValue(String section, String key) {
		String keyName = section + "." + key;

		try {
			// Removes the key only if it is present; every exception, including one from an
			// unloaded configuration, is swallowed.
			if (properties.getProperty(keyName) != null) {
				properties.clearProperty(keyName);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public byte[] getKeyByteArrayValue(String section, String key, byte[] defaultValue) {

		// if properties not loaded
		if (properties == null) {
			return null;
		}
		if (!properties.isEmpty()) {
			String keyName = checkKeySpaces(section, key);
			byte[] byteVal;
			DataConfiguration dc;
			try {
				// DataConfiguration wraps the same configuration to convert the stored value to
				// bytes; failures return the default.
				dc = new DataConfiguration(properties);
				byteVal = dc.getByteArray(keyName, defaultValue);
			} catch (Exception e) {
				msgHelper(keyName, e, false);
				return defaultValue;
			}
			return byteVal;
		}
		return defaultValue;
	}

	@Override
	public void setKeyByteArrayValue(String section, String key, byte[] value) {

		String keyName = buildKey(section, key);
		byte[] oldValue;

		try {
			// The current value is read with a null default, which also covers a missing key.
			oldValue = getKeyByteArrayValue(section, key, null);
		} catch (Exception e) {
			msgHelper(keyName, e, true);
			properties.setProperty(keyName, value);
			return;
		}

		if (oldValue != value) {
			properties.setProperty(keyName, value);
		}
	}

	/**
	 * Builds one trace-level message per failed read or write. For example, a
	 * NoSuchElementException on "Net.port" while reading logs "Parameter Net.port not found.
	 * Default value will be used". Only exceptions that are not NoSuchElementException or
	 * ConversionException get the stack attached.
	 */
	private void msgHelper(String key, Exception e, boolean saving) {

		StringBuilder sb = new StringBuilder();
		boolean addExceptionDetails = false;

		if (e instanceof NoSuchElementException) {
			sb.append("Parameter ").append(key).append(" not found");
		} else if (e instanceof ConversionException) {
			sb.append("Parameter ").append(key).append(" has incorrect format");
		} else {
			sb.append("Error loading parameter ").append(key);
			addExceptionDetails = true;
		}
		if (!saving) {
			sb.append(". Default value will be used");
		} else {
			sb.append(". New value will be saved");
		}

		if (addExceptionDetails) {
			Log4.trace(sb.toString(), e);
		} else {
			Log4.trace(sb.toString());
		}
	}
}
