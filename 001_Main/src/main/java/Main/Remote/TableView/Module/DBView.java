package Main.Remote.TableView.Module;

import Main.Classes.Util.systemExit;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iSysStat;
import Main.Remote.TableView.Common.client.CommonDataFilter;
import Main.Remote.TableView.Common.client.CommonTableColumn;
import Main.Remote.TableView.Common.client.tableName;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class DBView extends UnicastRemoteObject implements iDBView {

	/** Классический логгер. Такой себе эх-хо. */
	private final static Logger Log4 = Logger.getLogger(DBView.class);
	
	private static final long serialVersionUID = 1L;
	
	protected DBView() throws RemoteException {
		super();
	}

	/** Поинтер на контейнер плагинов */
	public iPluginHolder pluginHolder = null;
	/** Поинтер на общие сервисы */
	public iSysStat Stat = null;
	
	/**
	 * Запуск плагина. Сохраняем указатель.
	 * 
	 * @param holder
	 */
	public void Start(iPluginHolder holder) {
		pluginHolder = holder;

		// Получим указатель на базовые сервиса
		try {
			Stat = (iSysStat)pluginHolder.GetFirstObjByInterface("iSysStat", "CommonServices");
		} catch (Exception e) {
			systemExit.exit("Cannot get access to base services in RMI entrance class.", e);
		}

		// Загружаем список баз данных, с которых плагин будет работать
		prepareDataBaseList();
		
	} // public void Start(iPluginHolder holder)

	/* Класс для хранения описателей доступных баз данных */
	private class dbSummary {
		public iDBaccessor db = null;
		public String moduleName = null;
		public dbSummary(iDBaccessor db, String moduleName) {
			this.db = db;
			this.moduleName = moduleName;
		}
	}
	private ArrayList<dbSummary> allAccessibleDataBases = null;
	
	/** Метод выполняет сбор данных о доступных плагину базах данных */
	private void prepareDataBaseList() {
		// Находим все объекты в плагинах, которые можно использовать как базыданных
		allAccessibleDataBases = new ArrayList<dbSummary>();
		ArrayList<Object> objList = pluginHolder.GetObjByInterfaceEx("iDBaccessor", "RMIentrance");
		for (Object obj : objList) {
			allAccessibleDataBases.add(new dbSummary((iDBaccessor)obj, ((iDBaccessor)obj).getModuleName()));
		}
	} // private void prepareDataBaseList() {

	// =============================================================================================================
	// =================================  Далее - реализация iDBView  ==============================================
	// =============================================================================================================

	/** Массив всех таблиц во всех базах данных. Используется для понимания
	 * в какой базе искать таблицу */
	private tableName[] allTablesInAllDatabases = null;

	/*
	 *  (non-Javadoc)
	 * @see Main.Remote.TableView.Module.iDBView#getTableNames()
	 * 
	 * Просим каждый ДБ-плагин сообщить нам, какие таблицы у него есть.
	 * и когда мы получаем такой список - то еще и запоминаем.
	 */
	@Override
	public tableName[] getTableNames() throws RemoteException {
		
		// Массив, в который будет включено всё, что мы смогли получить
		ArrayList<tableName[]> summArrayOfTableNames = new ArrayList<tableName[]>();

		int countAllTables = 0;
		// Перебираем все базы данных
		for(dbSummary DataBaseAccessor : allAccessibleDataBases) {
			tableName[] singleModuleTableNamesArray = null;
			try {
				singleModuleTableNamesArray = DataBaseAccessor.db.getTableNames();
				if ((singleModuleTableNamesArray != null) && (singleModuleTableNamesArray.length > 0)) {
					summArrayOfTableNames.add(singleModuleTableNamesArray);
					countAllTables += singleModuleTableNamesArray.length;
				}
			} catch (Exception e) {
				Log4.error("Get table names failed", e);
			}
		}
		
		if (0 == countAllTables)
			return null;
		
		// Создам результирующий массив
		allTablesInAllDatabases = new tableName[countAllTables];
		// Позиция в том самом массиве
		int resultArrayPos = 0;
		
		// Перебираем результаты, которые успели набраться
		for(tableName[] arrayOfTableNames: summArrayOfTableNames) {
			// А из каждого массива перебираем все значения 
			for(tableName singleTableName: arrayOfTableNames) {
				// И добавляем в выходной массив
				allTablesInAllDatabases[resultArrayPos++] = singleTableName;
			}
		}
		
		// Возвращаем 
		return allTablesInAllDatabases;
	}

	/**
	 * Определяет базу, по имени таблицы
	 * @param tableName имя модуля:имя таблицы
	 * @return объект базы или null, если не смогли определить
	 */
	public dbSummary getDB(String tableName) {
		// Проверим корректность параметра
		if ((null == allTablesInAllDatabases) || (0 == allTablesInAllDatabases.length)) {
			Log4.error("RMI entrance was called without necessary preparations");
			return null;
		} 
		if ((allAccessibleDataBases == null) || (allAccessibleDataBases.size() == 0)) {
			Log4.error("RMI entrance was called without necessary preparations");
			return null;
		}
		if ((tableName == null) || (0 == tableName.length())) {
			Log4.error("RMI client asked for data without table name");
			return null;
		}

		// Извлекаем имя модуля, работу с которым нужно произвести
		int pos = tableName.indexOf(':');
		if ( -1 == pos) {
			Log4.error("RMI client asked for incorrect module/table name " + tableName);
			return null;
		}
		String moduleToWorkWith = tableName.substring(0, pos);

		// Ищу базу данных, соответствующую модулю, с которым нужно работать
		dbSummary foundDB = null;
		for(dbSummary databases : allAccessibleDataBases) {
			if (databases.moduleName.compareTo(moduleToWorkWith) == 0 ) {
				foundDB = databases;
				break;
			}
		}
		// Если не нашли - скажем, что не знаем
		if (null == foundDB) {
			Log4.error("RMI client is asked for module <" + moduleToWorkWith + ">, but it is not in the list");
			return null;
		}
		return foundDB;
	}
	
	/* (non-Javadoc)
	 * @see Main.Remote.TableView.Module.iDBView#getColumns(java.lang.String)
	 */
	@Override
	public CommonTableColumn[] getColumns(String tableName)
			throws RemoteException {
		try {
			dbSummary foundDB = getDB(tableName);
			
			if (null == foundDB)
				return null;
			
			// Возвращаем результат
			return foundDB.db.getColumns(tableName);
		} catch (Exception e) {
			Log4.error("Error loading table columns", e);
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see Main.Remote.TableView.Module.iDBView#getRowsCount(java.lang.String, Main.Remote.TableView.Common.client.CommonDataFilter[])
	 */
	@Override
	public int getRowsCount(String tableName, CommonDataFilter filters[])
			throws RemoteException {
		try {
			dbSummary foundDB = getDB(tableName);
			
			if (null == foundDB)
				return 0;

			// Возвращаем результат
			return foundDB.db.getRowsCount(tableName, filters);
		} catch (Exception e) {
			Log4.error("Error loading row count", e);
			return 0;
		}
	}

	/* (non-Javadoc)
	 * @see Main.Remote.TableView.Module.iDBView#getRows(java.lang.String, int, int, Main.Remote.TableView.Common.client.CommonDataFilter[], java.lang.String, boolean)
	 */
	@Override
	public String[][] getRows(String tableName, int startRow, int rowsCount,
			CommonDataFilter[] filters, String sortColumn, boolean sortOrder)
			throws RemoteException {
		try {
			dbSummary foundDB = getDB(tableName);
			
			if (null == foundDB)
				return null;

			// Возвращаем результат
			return foundDB.db.getRows(tableName, startRow, rowsCount, filters, sortColumn, sortOrder);
		} catch (Exception e) {
			Log4.error("Error loading row data", e);
			return null;
		}
	}

	
} // public class DBView extends UnicastRemoteObject implements iDBView
