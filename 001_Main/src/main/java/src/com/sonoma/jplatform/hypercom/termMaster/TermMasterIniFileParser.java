/*
 * Reads a terminal master INI file line by line and turns each data source line into a
 * tmSingleDbFromIniFile record, keeping only the lines whose status token matches the requested
 * enabled or disabled flag. readDatabases drives the loop: it skips blank lines, the section
 * header and the count line, and hands every other line to processSingleIniFileLine. It then
 * insertion-sorts each accepted record by database name, ignoring case. processSingleIniFileLine
 * splits a line on semicolons, takes the DEFS_PATH value and the fixed name, driver and path
 * positions, and asks checkIfDbIsMultiapplication to read the last field. Each readDatabases call
 * opens and reads the file again; the instance holds only the file name.
 */
package src.com.sonoma.jplatform.hypercom.termMaster;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * The TermMasterIniFileParser class reads the data source lines from TMMASTER.INI file
 * processes them and returns list of databases inside
 */

public class TermMasterIniFileParser {

	/**
	 * Shared logger; the per-line parse messages are written only when debug level is enabled.
	 */
	public static final Logger Log4 = Logger.getLogger(TermMasterIniFileParser.class);

	private static final String DISABLED = "disabled";
	private static final String ENABLED = "enabled";
	/**
	 * Path of the INI file, reopened on every readDatabases call.
	 */
	private String tmInputFileName = null;
	//****************************************************************************************************
	public TermMasterIniFileParser(String file) {
		tmInputFileName = file;
	}

//****************************************************************************************************
	public static void main( String[] args) {
		// Demo entry point with a fixed Windows path: it prints the enabled databases, then the
		// disabled ones, and each list comes from its own pass over the file.
		String file = "d:\\sand\\JPlatform2\\src\\com\\sonoma\\test\\hypercom\\TMMASTER.INI";
		TermMasterIniFileParser selin = new TermMasterIniFileParser(file);
		try {
			ArrayList<tmSingleDbFromIniFile> res = selin.readDatabases(true);
			printArrayList(res, ENABLED);
			res = selin.readDatabases(false);
			printArrayList(res, DISABLED);
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.exit(0);
	} //main()

//****************************************************************************************************
	private static void printArrayList(ArrayList<tmSingleDbFromIniFile> al, String header){
		System.out.println("******** " + header + " ***********");
		for (tmSingleDbFromIniFile arr : al)
			System.out.println(arr);
	}// printArrayList()

//****************************************************************************************************
	// returns the databases with the requested enabled/disabled status, sorted by database name
	public ArrayList<tmSingleDbFromIniFile> readDatabases(boolean enabled) throws IOException {

		BufferedReader tmFileBufferedReader = null;

		try {
			// The reader is closed in the finally block whether the loop finishes or readLine
			// throws; the IOException still reaches the caller.
			tmFileBufferedReader = new BufferedReader(new FileReader(tmInputFileName));

			int dataSourceCounter = 0;
			ArrayList<tmSingleDbFromIniFile> resultDbList = new ArrayList<tmSingleDbFromIniFile>();

			String singleLineOfFile;
			while ((singleLineOfFile = tmFileBufferedReader.readLine())  != null ) {
				//skip empty lines
				if ( singleLineOfFile.length() < 1)
					continue;

				// The header match ignores case but is otherwise exact, so a header with
				// surrounding spaces falls through to the line parser, which rejects it for
				// lacking a status token.
				if ( ("[Data Sources]".compareToIgnoreCase(singleLineOfFile) == 0 )) {
			    		continue;
				}

				// Any line containing this text is skipped, wherever the text appears in it.
				if (singleLineOfFile.contains("Data Source Count")) {
			    		continue;
				}

				tmSingleDbFromIniFile res = processSingleIniFileLine(singleLineOfFile, dataSourceCounter, enabled);

				// null covers both malformed lines and lines of the other status, so this debug
				// message does not tell them apart.
				if (res == null) {
					if(Log4.isDebugEnabled()) Log4.debug( "Line "+ singleLineOfFile + "was not parsed correctly" );
					continue;
				}
				if(Log4.isDebugEnabled()) Log4.debug( "Line parsed: "+ res );

			    // now we have new line parced
				// add it to the list in inplece sorting
				if ( resultDbList.size() == 0) {
					Log4.debug("Line added");
					resultDbList.add(res);
				}
				else {
					// Insertion sort: the new record goes before the first entry whose name
					// compares greater, ignoring case, or at the end when none does. Equal names
					// are not greater, so a duplicate lands after the existing entries. Example:
					// with [alpha, gamma], beta is inserted at index 1, while delta passes both
					// entries and is appended when j reaches the last index.
					for (int j=0; j < resultDbList.size(); j++) {
						if ( resultDbList.get(j).getDbName().compareToIgnoreCase(res.getDbName()) > 0 ) {
							resultDbList.add(j, res);
							Log4.debug("Line found and inserted into an array");
							break;
						}
						if ( j == (resultDbList.size() -1)) {
							resultDbList.add(res);
							Log4.debug("Duplicated line not found. New line is added");
							break;
						}
					}//for
				}//else
			}//while

			// The list is empty, not null, when the file holds no matching lines.
			return resultDbList;

		} finally {
			if(tmFileBufferedReader != null){
				tmFileBufferedReader.close();
			}
		}
	}// readDatabases()

//	**************************************************************************************************
	private tmSingleDbFromIniFile processSingleIniFileLine(String singleLineOfFile, int dataSourceCounter, boolean allowOrDisableStatus) {
		/*
		 * 	lines are ';'-separated: DEFS_PATH=<defs path>;<db name>;<driver>;<db path>;...
		 * 	Returns null if not parsed or not of the requested status
		 */
		//first check if we need this line
		String[] partsOfDbLine = singleLineOfFile.trim().split( ";+" );

		//only lines with the requested enabled or disabled status are returned
		boolean theLineIsOurs = false;
		// The first field equal to enabled or disabled, ignoring case, decides the status. The
		// other status returns null at once, and a line with neither token is rejected below.
		for (String s: partsOfDbLine){
			if (true == s.equalsIgnoreCase("enabled")){
				if ( !allowOrDisableStatus )return null;
				else {theLineIsOurs = true; break;}
			}
			if (true == s.equalsIgnoreCase("disabled")) {
				if ( allowOrDisableStatus )return null;
				else {theLineIsOurs = true; break;}
			}
		}// for
		if(theLineIsOurs == false){
			return null;
		}
		// The first field must contain '='; a run of '=' counts as one separator, and the text
		// after the first run becomes the defs path. Example:
		// DEFS_PATH=C:\defs;Shop;dbf;C:\data;enabled gives defs path C:\defs, name Shop, driver
		// dbf and path C:\data.
		String[] div = partsOfDbLine[0].trim().split( "=+" );
		// Without four fields the name, driver and path positions read below do not exist, so such
		// lines are logged at info level and dropped. The status field counts toward the four.
		if (div.length < 2 || partsOfDbLine.length < 4) {
			Log4.info("Incorrect line in tm ini file: " + singleLineOfFile);
			return null;
		}

		tmSingleDbFromIniFile ret = new tmSingleDbFromIniFile();

		ret.setDefsPath(div[1]);			//DEFS_PATH
		ret.setEnabled(allowOrDisableStatus);
		ret.setMultiApplication(checkIfDbIsMultiapplication(partsOfDbLine));
		ret.setDbName(partsOfDbLine[1]);
		ret.setDriverName(partsOfDbLine[2]);
		ret.setdBasePath(partsOfDbLine[3]);

		// A driver containing dbf in all lowercase or all uppercase marks a legacy record. Any
		// other driver must carry a DSN field, or the line is dropped with an error log.
		if (partsOfDbLine[2].matches(".*dbf.*") || partsOfDbLine[2].matches(".*DBF.*")){
			ret.setLegacy(true);

		} else {//found modern DB
			ret.setLegacy(false);

			//look for DSN int part[n]
			for (String s: partsOfDbLine){
				// The whole field is stored, prefix included, and the first match wins;
				// tmSingleDbFromIniFile parses it later.
				if (true == s.contains("DSN_STRING=DSN=")) {
					ret.setDsn(s);
					break;
				}
			}//for.s:partsOfDbLine

			if ( !ret.hasDsn() ) {
				Log4.error("tm ini file line for SQL datasource contains no DSN information " + singleLineOfFile);
				return null;
			}//processing

		}//if-else

		return ret;
	}// processSingleIniFileLine()

//**************************************************************************************************
	private boolean checkIfDbIsMultiapplication(String[] partsOfDbLine){

		// Only the last field is examined: its key must equal Multiapplication, ignoring case, and
		// its value must start with a digit. Only that first digit counts, so Multiapplication=10
		// reads 1 and gives true, Multiapplication=0 gives false, and Multiapplication=yes gives
		// false.
		String last 	= partsOfDbLine[partsOfDbLine.length-1].trim();
		String[] lastSplit = last.split( "=+" );

		if(lastSplit[0] == null || lastSplit[0].length() ==0 ) return false;
		if(lastSplit[0].compareToIgnoreCase("Multiapplication") !=0 ) return false;
		if(lastSplit.length < 2 || !Character.isDigit(lastSplit[1].charAt(0))) return false;

		//we deal with Multiapplication boolean
		int val = new Integer(lastSplit[1].substring(0,1));
		//true if not zero
		return 0 != val;

	}//checkIfDbIsMultiapplication()
	//*************************************************************************************
}//class TermMasterIniFileParser
