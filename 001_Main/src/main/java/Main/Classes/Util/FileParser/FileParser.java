/*
 * Loads delimited text files into database tables that the shared database plugin already knows
 * about. Start arguments of the form tablefile=<path> name the files, and createBridges reads each
 * file's first non-empty line to map the file to a table and, optionally, the table to a key
 * column. parseFilesAndPutDataInDB then feeds every mapped file to processFile. processFile either
 * clears the table and inserts every row, or, when a key column is mapped, updates rows whose key
 * already exists and inserts the rest. All statements run through db while MainLock is held.
 */
package Main.Classes.Util.FileParser;

import Main.Classes.BasePlugin;
import Main.Interfaces.iDatabaseServices;
import Main.Interfaces.iFieldDescr;
import Main.Interfaces.iFileParser;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iTableDescr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class FileParser extends BasePlugin implements iFileParser{
	static private final Logger	Log4				= Logger.getLogger(FileParser.class);
	/**
	 * Held around each db.execute or db.executeQuery call in this class, so statements issued
	 * through one parser instance never run at the same time.
	 */
	private ReentrantLock MainLock = new ReentrantLock();
	
	private iPluginHolder ph = null;
	private iDatabaseServices db = null;
	/**
	 * Built as a backslash plus the configured parser/separator value (default "|"), because
	 * String.split takes a regex; "|" becomes "\|" and is matched literally.
	 */
	private String fieldsSeparator = null;
	/**Содержит связи имя файла-имя таблицы, определенные в параметрах запуска 
	 * (ключ - имя файла, значение - имя таблицы).*/
	private HashMap<String, String> bridgeFileTable = new HashMap<String, String>();
	/**Содержит связи имя таблицы-номер ключевого поля
	 * (ключ - имя таблицы, значение - номер ключевого поля).*/
	private HashMap<String, Integer> bridgeTableKey = new HashMap<String, Integer>();

	public String getFieldsSeparator() {
		return fieldsSeparator;
	}

	public void setFieldsSeparator(String fieldsSeparator) {
		this.fieldsSeparator = fieldsSeparator;
	}
	
	/**
	 * Returns the map itself, not a copy, so changes made by a caller change which files
	 * parseFilesAndPutDataInDB processes.
	 */
	public HashMap<String, String> getBridgeFileTable(){
		return bridgeFileTable;
	}
	
	public FileParser(){
		super();
	}
	
	/**
	 * Resolves the database plugin and separator like Start does, but leaves the ph field unset
	 * and builds no bridges; findTableFiles reads ph, so Start or forceParse must still run before
	 * any bridge is built.
	 */
	public FileParser (iPluginHolder ph) throws Exception{
		super.Start(ph);
		
		db = (iDatabaseServices)ph.GetFirstObjByInterface("iDatabaseServices", getShortName());
		//TODO Сделать проверку на существование объекта БД
		fieldsSeparator = "\\" + getParam().getKeyValue("parser", "separator", "|");
		Log4.trace("Separator: " + fieldsSeparator);
		
		}
	
	/**
	 * Same setup as Start, followed by an immediate parse of every bridged file.
	 */
	public void forceParse (iPluginHolder ph) throws Exception{
		super.Start(ph);
		
		Log4.debug("FilePraser Starting..");
		
		this.ph = ph;
		
		db = (iDatabaseServices)ph.GetFirstObjByInterface("iDatabaseServices", getShortName());
		//TODO Сделать проверку на существование объекта БД
		fieldsSeparator = "\\" + getParam().getKeyValue("parser", "separator", "|");
		
		Log4.trace("Separator: " + fieldsSeparator);
		
		// Bridges must exist before parsing, because parseFilesAndPutDataInDB only visits files
		// present in bridgeFileTable.
		createBridges(findTableFiles());
		parseFilesAndPutDataInDB();
	}

	/**
	 * Prepares the parser and builds the file-table and table-key bridges, but loads no data;
	 * parsing happens only through forceParse or an explicit parseFilesAndPutDataInDB call.
	 */
	@Override
	public void Start(iPluginHolder ph) throws Exception {
		super.Start(ph);

		Log4.debug("FilePraser Starting.");
		
		this.ph = ph;
		
		db = (iDatabaseServices)ph.GetFirstObjByInterface("iDatabaseServices", getShortName());
		//TODO Сделать проверку на существование объекта БД
		fieldsSeparator = "\\" + getParam().getKeyValue("parser", "separator", "|");
		
		Log4.trace("Separator: " + fieldsSeparator);
		
		createBridges(findTableFiles());
	}

	/**
	 * Collects the paths given as tablefile=<path> start arguments, in argument order; a path
	 * whose file does not exist is logged as a warning and skipped.
	 */
	private LinkedList<String> findTableFiles(){
		Log4.trace("Start searching names");
		LinkedList<String> files = new LinkedList<String>();
		String[] args = ph.getStartArguments();
		 for (int i=0;i<args.length;i++)
			{
			 	try{
			 		String fileName = null;
			 		if ((fileName = args[i]).startsWith("tablefile=")){
			 			// Keeps everything after the first "=", so "tablefile=data/a.txt" yields
			 			// "data/a.txt".
			 			fileName = fileName.substring(fileName.indexOf("=")+1);
			 			if (isFileExists(fileName)){
			 				Log4.trace(fileName);
			 				files.add(fileName);
			 			}else throw new Exception("File is not exists: " + fileName);
			 		}
			 	}catch (Exception e){
			 		Log4.warn(e.getMessage());
			 		}

			}
		 
		 Log4.debug("End searching names");
		 return files;
	}
	
	/**
	 * Uses each file's first non-empty line as a header. A file is bridged only if the header
	 * names a table the database knows. An IOException on one file is logged, and the loop moves
	 * on to the next file.
	 */
	private void createBridges(LinkedList<String> fileNames){
		Log4.debug("Start creating bridges...");
		
		for (String file : fileNames){
			
			BufferedReader in = null;
			try{
				String tableName = null;
				String keyNumber = null;
				
				in = new BufferedReader(new FileReader(file));
				String str;
				// Leaves str at the first non-empty line, or null when the file holds only empty
				// lines.
				while((str = in.readLine()) != null && str.length() == 0){}//Ищем непустую строку
				if (str == null) throw new IOException("File is empty: " + file);
				
				// The header is split only on "=", so "Table=Orders=Key=2" gives
				// ["Table","Orders","Key","2"]: table "Orders", key "2".
				String[] elements = str.split("=");
				
				//Если это элементы Table=<table name> , то берем название таблицы
				if (elements.length > 1 && elements[0].compareToIgnoreCase("Table")==0) tableName = elements[1];
				
				//Если это элементы Key=<nmbr> , то берем номер ключа
				if (elements.length > 3 && elements[2].compareToIgnoreCase("Key")==0) keyNumber = elements[3];
				
				if (tableName != null && isTable(tableName)){
					
					bridgeFileTable.put(file, tableName);
					Log4.debug("New bridge file-table: " + file + "-" + tableName);
					
					// The header key is 1-based and must be a positive integer; it is stored
					// 0-based, so "Key=2" maps the table to field index 1.
					if (keyNumber != null && keyNumber.matches("[1-9][0-9]*")
							&& isTabelsField(tableName, Integer.parseInt(keyNumber)-1)){
						bridgeTableKey.put(tableName, Integer.parseInt(keyNumber)-1);
						Log4.debug("New bridge table-key: " + tableName + "-" + keyNumber);
					}
				}
			}catch (IOException e) {
				Log4.error("Cannot work with file " + file, e);
			}finally{
				if (in != null) try { in.close(); } catch (IOException e) { Log4.error("Cannot close file " + file, e); }
			}
		}
		
		Log4.debug("End creating bridges.");
	}
	
	private boolean isTable(String tableName){
		boolean isTable = false;
		for (iTableDescr td : db.getTableList()){
			if (td.getName().compareToIgnoreCase(tableName) == 0){
				isTable = true;
				break;
			}
		}
		return isTable;
	}
	
	private boolean isFileExists(String fileName){
		File file = new File(fileName);
		return file.exists();
	}
	
	/**
	 * fieldNumber is 0-based and is valid while it is below the field count. Callers check isTable
	 * first, since getTable returns null for an unknown name.
	 */
	private boolean isTabelsField (String tableName, int fieldNumber){
		if (getTable(tableName).getFields().length < fieldNumber+1) return false;
		return true;
	}

	/**
	 * A failure in one file is logged and does not stop the remaining files.
	 */
	public void parseFilesAndPutDataInDB(){
		Log4.debug("Start parsing files...");
		
		for (String fileName : bridgeFileTable.keySet()){
			try {
				processFile(fileName);
			} catch (Exception e) {
				Log4.error("Error perform parsing file and put data in db", e);
			}
		}

		Log4.info("End parsing files.");
	}
	
	/**
	 * Builds an INSERT that lists every table field in descriptor order and pairs each one with
	 * the file value at the same position.
	 */
	public void insertRecordTable(String tableName, String[] columns) throws Exception{
		
		iTableDescr td = getTable(tableName);
		if (td==null) throw new Exception ("Table " + tableName + " not found.");
		
		String exec = "INSERT INTO " + tableName + " (";
		iFieldDescr[] fields= td.getFields();
		
		// The row must have exactly one value per table field; otherwise the exception lists both
		// sides, each joined with "|".
		if (fields.length!=columns.length){
			
			String fieldString = "";
			for (iFieldDescr field : fields) fieldString += field.getName() + "|"; 
			
			String columnString = "";
			for (String column : columns) columnString += column + "|"; 
			
			throw new Exception ("Count of table columns (" + fieldString + ")" 
					+ " not coincide with count of file fields (" + columnString + ")" 
					+ ". Check it.");
		}
		
		
		//Building string insertion 
		for (int i = 0; i < fields.length; i++){
			exec += fields[i].getName();
			
			if (i == fields.length-1)
				exec += ") ";
			else exec += ",";
			}
		
		exec += " VALUES (";
		
		for(int i = 0; i < columns.length; i++){
			String value = null;
			// Quoted values have each single quote doubled, so O'Neil becomes 'O''Neil'.
			if (fields[i].needQuotas()){
				value = "'" + columns[i].replace("'", "''") + "'";
			}else{
				// An unquoted value may only be word characters, '.', '+' or '-', with optional
				// surrounding spaces, such as " 12.5 "; anything else rejects the row.
				if (!columns[i].matches("\\s*[\\w.+-]*\\s*"))
					throw new Exception ("Wrong value for field " + fields[i].getName() + ": " + columns[i]);
				value = columns[i];
			}
			
			if (i==columns.length-1){
				exec += value + ") ";
			}else exec += value + ",";
		}
		
		MainLock.lock();
		try {
			db.execute(exec);
		} catch (SQLException e) {
			throw new Exception ("Error Inserting new record in table " + tableName);
		}finally{
			MainLock.unlock();
		}
	}
	
	/**
	 * Used by processFile when a table has no key mapping, so the table is reloaded from scratch.
	 */
	private void removeAllRecordsFromTable(String tableName) throws Exception{
		MainLock.lock();
		String exec = "DELETE FROM " + tableName;
		Log4.trace(exec);
		try {
			db.execute(exec);
		} finally {
			MainLock.unlock();
		}
	}
	
	public int getPriority() {
		return 80;
	}

	public String getShortName() {
		return "File Parser";
	}
	
	/**
	 * Checks the table only when the file exists, and logs whichever check failed first.
	 */
	public boolean addBridgeFileTable(String fileName, String tableName){
		boolean isFileExists = false;
		boolean isTableExists = false;
		
		if ((isFileExists = isFileExists(fileName)) && (isTableExists = isTable(tableName))){
			bridgeFileTable.put(fileName, tableName);
			return true;
		}else if (!isFileExists) Log4.warn("File not exists: " + fileName);
			else if (!isTableExists) Log4.warn("Table not exists: " + tableName);
		
		return false;
	}
	
	public void removeBridgeFileTable(String fileName){
		bridgeFileTable.remove(fileName);
	}
	
	/**
	 * keyNumber is taken as 0-based here, unlike the 1-based Key value in a file header.
	 */
	public boolean addBridgeTableKey(String tableName, int keyNumber){
		boolean isTableExists = false;
		boolean isKeyNumberExists = false;
		
		if ((isTableExists = isTable(tableName)) && (isKeyNumberExists = isTabelsField(tableName, keyNumber))){
			bridgeTableKey.put(tableName, keyNumber);
			return true;
		}else if (!isTableExists) Log4.warn("Table not exists: " + tableName);
			else if (!isKeyNumberExists) Log4.warn("Field number " 
					+ keyNumber + " does not exists in table: " + tableName);
			
		return false;
	}
	
	public void removeBridgeTableKey(String tableName){
		bridgeTableKey.remove(tableName);
	}
	
	/**
	 * Sets every non-key field to its quoted file value and matches the row on the mapped key
	 * field. The table must have a key mapping, because the key index is unboxed from
	 * bridgeTableKey.
	 */
	private void updateRecord (String tableName, String[] columns) throws Exception{
		String exec = "UPDATE " + tableName + " SET ";
		
		iTableDescr table = getTable(tableName);
		
		int keyNaumber = bridgeTableKey.get(tableName);
		
		for (int i = 0; i < columns.length; i++){
			if (i != keyNaumber){
				// Puts a comma before each assignment except the first one written. With key 1 and
				// three columns, the output is f0='a',f2='c'; with key 0, f1 is written first,
				// with no comma.
				if (i!=0 && !(i==1 && keyNaumber==0)) exec+=",";
				
				exec += table.getFields()[i].getName() + "=" 
				+ "'" + columns[i].replace("'", "''") + "'";
			}
		}
		
		exec += " WHERE " + table.getFields()[keyNaumber].getName() + "=" + "'" + columns[keyNaumber].replace("'", "''") + "'";
		MainLock.lock();
		try {
			db.execute(exec);
		} catch (SQLException e) {
			throw new Exception ("Error Inserting new record in table " + tableName);
		}finally{
			MainLock.unlock();
		}
	}
	
	//TODO: как-то нужно уменьшить количество передаваемых параметров
	private boolean isRecordExists(String tableName, String keyValue) throws Exception{
		// Reports whether at least one row has keyValue in the table's mapped key field.
		iTableDescr table = getTable(tableName);
		
		String exec = "SELECT * FROM " + tableName + " WHERE "
		+ table.getFields()[bridgeTableKey.get(tableName)].getName() + "=" + "'" + keyValue.replace("'", "''") + "'";
		
		MainLock.lock();
		try{
			ResultSet rs = db.executeQuery(exec);
			if (rs.next()){
				rs.close();
				return true;
			}
			
			rs.close();
			return false;
			
		}catch(SQLException e){
			throw new Exception("Error selectiong records from table " + tableName);
		}finally{
			MainLock.unlock();
		}
	}
	
	/**
	 * Reads at most one row to decide whether the table is empty.
	 */
	private boolean isTableEmpty(String tableName) throws Exception{
		MainLock.lock();
		
		String exec = "SELECT * FROM " + tableName;	
		
		try{
			ResultSet rs = db.executeQuery(exec);
			if (rs.next()){
				rs.close();
				return false;
			}
			
			rs.close();
			return true;
			
		}catch(Exception e){
			throw new Exception();
		}finally{
			MainLock.unlock();
		}
	}
	
	/**
	 * Matches names case-insensitively and returns the first match, or null when there is none.
	 */
	private iTableDescr getTable(String tableName){
		for (iTableDescr td : db.getTableList()) {
			if (td.getName().compareToIgnoreCase(tableName) == 0){
				return td;
			}
		}
		return null;
	}

	/**
	 * Skips only empty lines, lines starting with "#", and lines containing the SUB character;
	 * every other line becomes one record. A failing line is logged, and reading continues with
	 * the next line.
	 */
	public void processFile(String fileName) throws Exception{
		String tableName = null;
		if ((tableName = bridgeFileTable.get(fileName)) == null){
			throw new Exception("Table for file " + fileName + " did not found.");
		}
		
		boolean isTableEmpty = isTableEmpty(tableName);
		
		// Without a key mapping there is no way to match existing rows, so the table is emptied
		// and every line is inserted.
		if (bridgeTableKey.get(tableName) == null){
			removeAllRecordsFromTable(tableName);
			isTableEmpty = true;
		}
		
		Log4.debug("Table \"" + tableName + "\" is empty: " + isTableEmpty);
		
		String line;
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		try {
			while ((line = in.readLine()) != null){
				//TODO: сделать проверку на заголовочные строки
				if (line.length() == 0 
						|| line.startsWith("#") 
						|| line.contains("\u001a")){
					//Пропускаем пустые строки, неактивные строки ("#")
					//и строки с символом конца файла (SUB)
					continue;
				}
			
				Log4.debug("Readed following string: " + line);
			
				try{
					// The negative limit keeps trailing empty fields, so "a||" splits into three
					// values rather than one.
					String[] elements = line.split(fieldsSeparator, -2); 
					// When the table is empty the existence query is skipped, and each line is
					// inserted directly.
					if (!isTableEmpty && isRecordExists(tableName, elements[bridgeTableKey.get(tableName)])){
						updateRecord(tableName, elements);
					}else{
						insertRecordTable(tableName, elements);
					}

				}catch(Exception e){
					Log4.error("Problem parse file", e);
				}
			}
		} finally {
			in.close();
		}
	}

	}
