package Main.Classes.Util;

import Main.Classes.PluginHolder;
import Main.Interfaces.iPluginHolder;

import java.io.File;
import java.io.IOException;

/**
 * Static helpers for the work folder and command-line parameters. All callers share one work path.
 */
public class DiskTools {

	/**
	 * Work path command line key
	 */
	public static String WORKPATH = "workpath";
	
	private static String preparedPath = null;
	
	/**
	 * Sets application's work path. 
	 * If path doesn't exist - it will be created on the fly.
	 * 
	 * @param path - full path to application's work folder. 
	 */
	public static void setPath (String path) {
		// The path is stored even if creating the folder fails. Missing parent folders are created
		// too.
		preparedPath  = path;
		
		File sFile = new File(path);
		if(!sFile.exists())
		{
			sFile.mkdirs();
		}	
	}
	
	/**
	 * @return - application's work path
	 * It set in setPath or init procedure
	 */
	public static String getPath() {
		if (preparedPath == null)
			systemExit.exit("Programmer error, Vista Tools not initialized before calling", true);
		return preparedPath;
	}
	
	/**
	 * @return - if Vista tools was already initialized
	 */
	public static boolean isAlreadyConfigured() {
		return preparedPath != null;
	}

	
	// wrkPathFull -  working full parth
	private static String wrkPathFull = "workpathfull";
	// wrkPathAdd -  add to working path. Use full name and add to it
	private static String wrkPathAdd  = "workpathadd";
	// Program root command line variable
	private static final String programRoot = "PROGRAM_ROOT";
	

	/**
	 * This method prepare WorkPath. Sets working directory, and returns predefined directory if commnad line not set.
	 */
	public static void init(String ownApplicationPath) {
		// Try to use AppData path for application
		String programDataPath = System.getenv("ProgramData");
		// Base folder fallback order: ProgramData, then ALLUSERSPROFILE + "/Application Data/",
		// then HOME.
		if (programDataPath == null || programDataPath.length() == 0) {
			programDataPath = System.getenv("ALLUSERSPROFILE");
			if (programDataPath != null) {
				programDataPath += "/Application Data/";
			}
		}
		if (programDataPath == null || programDataPath.length() == 0) {
			programDataPath = System.getenv("HOME"); //Used when launched not on windows;
		}
		
		String workPathFull = getCmdLineParam(wrkPathFull);
		String workPathAdd = getCmdLineParam(wrkPathAdd);
		
		// workpathfull overrides everything. Otherwise workpathadd adds a subfolder. Example:
		// ProgramData "C:\ProgramData", application "App", workpathadd=test gives
		// "C:\ProgramData/App/test".
		if (workPathFull != null) {
			preparedPath = workPathFull;
		} else {
			preparedPath = programDataPath + "/" + ownApplicationPath;
			if (workPathAdd != null)
				preparedPath += "/" + workPathAdd;
		}	
		
		File sFile = new File(preparedPath);
		if (!sFile.exists()) {
			sFile.mkdirs();
			System.out.println("Work path is created here: " + getFilePath(preparedPath));
		} else {
			System.out.println("Work path exists: " + getFilePath(preparedPath));
		}
		//Redefine temp directory from the TEMP environment variable.
		String systemTemp = System.getenv("TEMP");
		// java.io.tmpdir is overridden only when TEMP is set.
		if (systemTemp != null)
			System.setProperty("java.io.tmpdir", systemTemp);
	}
	
	/**
	 * returns full file path (canonical path), in absence of one returns absolute path
	 * @param filePath
	 * @return full path to file;
	 */
	public static String getFilePath(String filePath){
		try {
			return (new File(filePath)).getCanonicalPath();
		} catch (IOException e) {
			String path = (new File(filePath)).getAbsolutePath();
			System.out.println("Cannot get canonical (normalized) path for file/folder " + path + ": " + e.getMessage());
			return path;
		}
	}

	/**
	 * This function checks input str and if any %VARIABLE% is exists try to recursive replace them with value in environment variable.
	 * If not found just remove variable substitution.
	 * @param str - input string with variables
	 * @return new modified input string
	 * 
	 * Important !!! 
	 * If there is no environment variable for replace, function will silently replace it with ZERO-LENGTH string !!!
	 */
	public static String checkEnvInString(String str)
	{
		if(str == null)
			return str;
		
		int len = str.length();
		if(len == 0)
			return str;		
		
		int p1 = str.indexOf('%');
		if(p1 == -1)
			return str;
				
		if(p1+1 > len)
			return str;
		
		// p2 is counted from p1+1, so the closing '%' is at p1+p2+1. Example: "a%X%b" gives p1=1,
		// p2=1, name "X", left "a", right "b".
		int p2 = str.substring(p1+1).indexOf('%');
		if(p2 == -1)
			return str;
		
		
		
		String left = "";
		String right = "";
		
		if(p1 == 0)
			left = "";
		else
			left = str.substring(0,p1);
		
		if(p1+p2+2 >= len)
			right = "";
		else
			right = str.substring(p1+p2+2);
		
		String env = "";
		if(p1+p2+1 >= str.length())
			env = str.substring(p1);
		else
			env = str.substring(p1+1,p1+p2+1);
		
		String mid = str.substring(p1, p1+p2+2);
		if(env.length() > 0 )
		{	
			// PROGRAM_ROOT expands to the work path, not an environment value. The work path must
			// already be set.
			if(0 == programRoot.compareTo(env))
			{			
				String root = DiskTools.getPath();
				mid = root;
			}else
			{
				String subst = System.getenv(env);
				// Unknown names are removed: "a%NOPE%b" becomes "ab".
				if(subst == null)
				{				
					mid = "";
				}
				else
				{
					mid = subst;
				}
			}
		}			
		// Only the first pair is replaced per call. Recursing on the remaining text expands later
		// pairs; substituted text is kept as is.
		return left + mid + DiskTools.checkEnvInString(right);
	}

	
	/**
	 * debug testing of environment variable substituting
	 */
	public void testSubst(){
		init("ownApplicationPath");
		String t = "%ALLUSERSPROFILE%/Contoso/Payment Terminal/Database";
		System.out.println(t);
		System.out.println(DiskTools.checkEnvInString(t));
		
		t = "%ALLUSERSPROFILE%/Contoso/Payment Terminal/Database/%ALLUSERSPROFILE%";
		System.out.println(t);
		System.out.println(DiskTools.checkEnvInString(t));
		
		t = "%ALLUSERSPROFILE%%ALLUSERSPROFILE%%ALLUSERSPROFILE%%ALLUSERSPROFILE%";
		System.out.println(t);
		System.out.println(DiskTools.checkEnvInString(t));
		
		t = "%"+programRoot + "%/Contoso/Payment Terminal/Database/%ALLUSERSPROFILE%";
		System.out.println(t);
		System.out.println(DiskTools.checkEnvInString(t));
		
		t = "%"+programRoot + "%";
		System.out.println(t);
		System.out.println(DiskTools.checkEnvInString(t));
		
		t = "%"+"ALLUSERSPROFILE"+ "%";
		System.out.println(t);
		System.out.println(DiskTools.checkEnvInString(t));
		
		t = "%PROGRAM__ROOT%/Contoso/Payment Terminal/Database/%ALLUSERSPRO_FILE%";
		System.out.println(t);
		System.out.println(DiskTools.checkEnvInString(t));		
	}	
	
	static String[] cmdLineParams = null;
	
	public static void setCmdLine (String[] params) {
		cmdLineParams = params;
	}
	
	public static String[] getCmdLine () {
		return cmdLineParams;
	}
	
	/**
	 * @param parameterName
	 * @return - parameter that need to get from command line arguments. Example parameter name "workpath", command line argument "worlpath=c:\", result of procedure - "c:\"
	 */
	public static String getCmdLineParam (String parameterName) {
		if (parameterName == null || parameterName.length() == 0)
			return null;
		String[] cmdArgs;
		iPluginHolder ph = PluginHolder.getPluginHolder();
		// Arguments held by the plugin holder take precedence over setCmdLine.
		if (ph == null) {
			if (cmdLineParams == null)
				return null;
			cmdArgs = cmdLineParams;
		} else {
			cmdArgs = ph.getStartArguments();
		}
		
		for (String oneParam : cmdArgs) {
			// Case-insensitive prefix match, first argument wins. "workpath" also matches
			// "workpathfull=..." if that is listed first. The value is the trimmed text after the
			// first '='. Without '=', the whole argument is returned. Example: "WorkPath= C:\x "
			// gives "C:\x".
			if (oneParam.length() >= parameterName.length() && 0 == parameterName.compareToIgnoreCase(oneParam.substring(0, parameterName.length()))) {
				int eqPos = oneParam.indexOf('=');
				String res = oneParam.substring(eqPos + 1);
				res = res.trim();
				return res;
			}
		}
		return null;
	}
	
	/**
	 * @param parameterName
	 * @return - parameter that need to get from command line arguments. If command line parameter 'not found' than result is ''
	 */
	public static String getCmdLineParamS (String parameterName) {
		String result = getCmdLineParam(parameterName);
		if (result == null)
			result = "";
		return result;
	}
}
