/*
 * Loads localized message bundles from a storage directory through its own class loader, lists the
 * languages found there and translates keys. Start reads the base file name, language and storage
 * path from parameters, and init takes them as arguments instead. Both then call initialize, which
 * scans the directory, settles the language, loads the bundle and reads its Encoding. getString
 * re-decodes values by that encoding, while getUTFString returns them as read.
 */
package Main.Classes;

import Main.Classes.Util.systemExit;
import Main.Interfaces.iMessages;
import Main.Interfaces.iPluginHolder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;

/** 
 * Plugin messages
 * 
 */
public class Messages extends BasePlugin implements iMessages{
	private static final Logger Log4 = Logger.getLogger(Messages.class);
	private String SECTION = "messages";
	private String KEY_FILE = "file";
	private String KEY_STORAGE_PATH = "storagepath";
	private String KEY_LANGUAGE = "language";

	private ResourceBundle resourceBundel = null;
	private HashMap<String, String> languages = new HashMap<String, String>();
	private String languageFileName = null;
	private String selectedCoding;
	private String selectedLanguage;

	private File storage;

	@Override
	public void Start(iPluginHolder holder) throws Exception {
		super.Start(holder);

		try{
			getParameters();
			initialize(true);
		}catch (Exception e){
			// Any failure in reading parameters or loading the bundle ends the application.
			systemExit.exit("Cannot start message translation service", e);
		}
	}
	
	/**
	 * Loads the list of languages and the resource bundle for the selected language
	 */
	private void initialize(boolean plug_in) throws Exception{
		// Order matters: the scan needs languageFileName and storage, setLanguage must fill
		// selectedLanguage before it becomes the Locale, and setCoding reads the bundle just
		// loaded.
		searchLanguageFiles();
		setLanguage(plug_in);
		resourceBundel = ResourceBundle.getBundle(languageFileName, new Locale(selectedLanguage), new ownClassLoader(storage.getAbsolutePath()));
		setCoding();
	}
	
	
	/**
	 * Entry point outside the plugin lifecycle; passing false keeps a defaulted language out of
	 * the parameter file. Errors are only logged, so resourceBundel may stay null and getString
	 * then returns the key with "(not translated)".
	 */
	public void init(String languageFileName, String storageDir, String locale){
		try{
			this.languageFileName = languageFileName;
			storage = new File(storageDir);
			selectedLanguage = locale;
			initialize(false);
		}catch (Exception e){
			Log4.error("Cannot initalize localization plugin", e);
		}
	}
	
	
	private void getParameters() throws Exception{
		languageFileName = getParam().getKeyValue(SECTION, KEY_FILE, null);
		// May be null here; setLanguage fills it later.
		selectedLanguage = getParam().getKeyValue(SECTION, KEY_LANGUAGE, null);
		if (languageFileName == null){
			throw new Exception("Unknown general languages file name. Check parameter 'messages.file' in parameter file.");
		}
		
		String storageDir = getParam().getKeyValue(SECTION, KEY_STORAGE_PATH, null);
		if (storageDir == null){
			throw new Exception("Unknown folder with language files. Check parameter 'messages.storagepath' in parameter file.");
		}else{
			storage = new File(storageDir);
			if (!(storage.exists() && storage.isDirectory())){
				throw new Exception(String.format("Language files storage path incorrect. Check folder exists: '%s'", storageDir));
			}
		}		
	}
	
	
	/**
	 * Takes the text between the first "_" and the first "." of each matching name as the language
	 * code, so "messages_ru.properties" gives "ru". It then loads that locale's bundle and maps
	 * the code to its LanguageName. A name with no "." after the "_" throws inside substring and
	 * is logged and skipped. A failure outside the per-file handler is rethrown with its message
	 * only.
	 */
	private void searchLanguageFiles() throws Exception{
		try
		{
			String[] languageFiles = storage.list();
			int ind1;
			int ind2;
			String lang;
			ResourceBundle rb;
			String storageDir = storage.getAbsolutePath();
	  		for (String name : languageFiles)
			{
	  			try{
	  				if ((storageDir + "/" + name).contains(languageFileName)){
		  				if (name.contains("_")){
			  				ind1 = name.indexOf("_");
			  				ind2 = name.indexOf(".");
			  				if (ind1 != -1){
			  					lang = name.substring(ind1 + 1, ind2);
			  					if (lang == null){
			  						return;
			  					}
			  					rb = ResourceBundle.getBundle(languageFileName, new Locale(lang), new ownClassLoader(storageDir));
			  					languages.put(lang, rb.getString("LanguageName"));
			  				}	
		  				}
			  		}
	  			}catch (Exception ee){
	  				Log4.warn("Error during searh of localization messages", ee);
	  			}   					
			}
		}catch (Exception e){
			throw new Exception(e.getMessage());
		}	
	}
	
	
	/**
	 * Maps every resource name to a file directly under the storage directory, so ResourceBundle
	 * finds property files there.
	 */
	private class ownClassLoader extends  ClassLoader
	{
		private String storage;
		
		public ownClassLoader(String storage)
		{
			super();
			this.storage = storage;
		}
		
		protected URL findResource(String name)
		{
			File f  = new File(storage+ "/" + name);
			if(Log4.isDebugEnabled())
			  Log4.debug("Messages from "+f.getAbsolutePath());
			try
			{
				// Returns a file URL whether or not the file exists; only a malformed URL falls
				// back to the default lookup.
				return f.toURI().toURL();
			}
			catch(MalformedURLException e)
			{
				Log4.error("Wrong localization resource URL", e);
			}
			
			return super.findResource(name);
		}
	}
	

	/**
	 * Определяет язык по умолчанию и сохраняет его в параметрах
	 */
	private void setLanguage(boolean plug_in) throws Exception{		
		try{
			boolean changed = false;
			// With no configured language, the default locale's language is used, such as "en".
			if (selectedLanguage == null){
				Locale loc = Locale.getDefault();
				selectedLanguage = loc.getLanguage();
				changed = true;
			}		
			
			// Written back only when started as a plugin and a default was filled in.
			if (plug_in && changed){
				getParam().setKeyValue(SECTION, KEY_LANGUAGE, selectedLanguage);	
				getParam().Save();
			}
		}catch (Exception e){
			throw new Exception(String.format("Cannot write language and coding settings to ini (%s)", e.getMessage()));
		}
	}
		
		
	private void setCoding() throws Exception{
		// A missing Encoding key throws MissingResourceException, and an empty value is rejected.
		selectedCoding = resourceBundel.getString("Encoding");
		if (selectedCoding.length() == 0){
			throw new Exception("Incorrect language file: encoding declaration is not found.");
		}
	}
	
	
	/**
	 * Возвращает массив со всеми доступными языками
	 */	
	public LinkedList<String> getLanguages(){
		// Copies display names in HashMap order, so no order is fixed.
		LinkedList<String> languagesNames = new LinkedList<String>();
		Collection<String> col = languages.values();
		for (String name: col){
			languagesNames.add(name);
		}
		return languagesNames;
	}
	
	/**
	 * Возвращает стандарт языка (ru/en/de) по имени языка (Russian / English / Deutsch)
	 */	
	public String getLanguageStandart(String language){
		String languageStandart = null;
		Set<String> keys = languages.keySet();
		// Looks up the code from the display name with a linear scan; with no match it falls back
		// to "en".
		for (String lang: keys){
			if (languages.get(lang).compareTo(language) == 0){
				languageStandart = lang;
				break;
			}
		}
		if (languageStandart == null){
			languageStandart = "en";
		}
		return languageStandart;
	}
	
	/**
	 * Возвращает кодировку языка
	 */
	public String getSelectedCoding(){
		return selectedCoding;
	}
	
	/**
	 * Возвращает перевод сообщения по ключу
	 */	
	public String getString(String key){
		try{
			String str_rus = null;
			if (resourceBundel != null){
				str_rus = resourceBundel.getString(key);
				// A bundle is read as UTF-8, or as Latin-1 when the file is not valid UTF-8. A file
				// in another declared Encoding is re-decoded from those Latin-1 bytes.
				if ("UTF-8".equalsIgnoreCase(selectedCoding) || "UTF8".equalsIgnoreCase(selectedCoding))
					return str_rus;
				return new String(str_rus.getBytes("ISO-8859-1"), selectedCoding);
			}
		}catch (MissingResourceException e){
		} catch (UnsupportedEncodingException e) {
		}
		// Reached for a missing key, an unsupported encoding name or a null bundle, e.g.
		// "Title(not translated)".
		return key + "(not translated)";
	}
	
	/**
	* Возвращает массив всех сообщений
	*/
	public HashMap<String, String> getAllMessages(){
		HashMap<String, String> mess = new HashMap<String, String>();
		try{
			if (resourceBundel != null){			 
				Iterator<String> iterator = resourceBundel.keySet().iterator();
				while(iterator.hasNext()){
					String key = iterator.next();
					// Each value passes through getString, so it is re-decoded like a single
					// lookup.
					mess.put(key, getString(key));
				}
			}
		}catch (MissingResourceException e){
		}
		return mess;
	}
	
	
	@Override
	public String getUTFString(String key) {
		try{
			String str_rus = null;
			if (resourceBundel != null){
				str_rus = resourceBundel.getString(key);
				// No re-decoding is done here; a missing key or null bundle gives the key between
				// "!" marks, e.g. "!Title!".
				return new String(str_rus);
			}
		}catch (MissingResourceException e){
		}
		return '!' + key + '!';
	}
	
	@Override
	public int getPriority() {
		return 70;
	}

	
	@Override
	public String getShortName() {
		return "Messages";
	}
}
