package Main.Remote.ParamModification.Module;

import Main.Classes.Util.systemExit;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iSysStat;
import Main.Remote.ParamModification.Common.client.SendableParameter;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ParamEditor extends UnicastRemoteObject implements iParamEditor {

	/** Классический логгер. Такой себе эх-хо. */
	private final static Logger Log4 = Logger.getLogger(ParamEditor.class);
	
	private static final long serialVersionUID = 1L;
	
	protected ParamEditor() throws RemoteException {
		super();
	}

	/** Поинтер на контейнер плагинов */
	iPluginHolder pluginHolder = null;
	/** Поинтер на общие сервисы */
	iSysStat Stat = null;
	
	/** Класс для хранения перечня параметров конкретного плагина */
	private class paramablePlugin {

		/** Указатель на плагин, предоставляющий параметры */
		private iParamAccessor plugPtr = null;
		
		/** Полный перечень известных параметров этого плагина */
		private String [] allParameters = null;
		
		/** Имя модуля */
		private String moduleName = null;
		
		public paramablePlugin(Object ptr) {
			
			// Получаем все параметры, которые могут потребоваться
			plugPtr = (iParamAccessor) ptr;
			allParameters = plugPtr.getParameterKeys(null);
			if (allParameters.length > 0) {
				// Если список параметров ненулевой - разбираем, найдем имя плагина
				// Имя плагина содержится перед первой точкой в имени ключа.
				String[] parts = allParameters[0].split("\\.");
				moduleName = parts[0];
			} else {
				// Если все же с параметрами плохо - поставим 'неизвестно'
				moduleName = "Unknown";
			}
		}
		
		/**
		 * Метод проверяет, относится ли данный ключ к данному модулю
		 * @param key - проверяемый ключ
		 * @return true, если ключ относится, false - если к иному модулю.
		 */
		public boolean isOurs(String key) {
			String[] parts = key.split("\\.");
			
			return (0 == moduleName.compareTo(parts[0]));
			
		}
		
		/**
		 * Запросить параметры, связанные с модулем.
		 * @return
		 */
		public String[] getParamNames() {
			return allParameters;
		}
		
		/**
		 * Получить указатель на плагин как на iParamAccessor
		 * @return
		 */
		public iParamAccessor getPlugPtr() {
			return plugPtr;
		}
	}
		
	/**
	 * Запуск плагина. Сохраняем указатель.
	 * 
	 * @param holder
	 */
	public void Start(iPluginHolder holder) {
		pluginHolder = holder;

		// Получим указатель на базовые сервиса
		try {
			Stat = (iSysStat)pluginHolder.GetFirstObjByInterface("iSysStat", getShortName());
		} catch (Exception e) {
			systemExit.exit("Cannot get access to base services in RMI entrance class", e);
		}

		// Загружаем перечень плагинов
		loadPlugins();
		
	} // public void Start(iPluginHolder holder)

	/** Список всех плагинов */
	volatile ArrayList<paramablePlugin> paramablePlugins = null;
	
	/** Все имена всех параметров всех плагинов */
	volatile String[] allParamNames = null;
	
	/** Метод загружает все параметры */
	private void loadPlugins() {
		
		// Создадим список
		ArrayList<ParamEditor.paramablePlugin> plugins = new ArrayList<ParamEditor.paramablePlugin>();

		// Получим список плагинов, способных вернуть параметры
		ArrayList<Object> pluginObjects = pluginHolder.GetObjByInterface("iParamAccessor", getShortName());
		
		// Формируем упрощенное представление плагинов
		for(int i = 0; i < pluginObjects.size(); i++) {
			plugins.add(new paramablePlugin(pluginObjects.get(i)));
		}

		// Рассчитываем длину массивов
		int allStrCnt = 0;
		for(int i = 0; i < plugins.size(); i++)
			allStrCnt += plugins.get(i).getParamNames().length;
		
		// Извлекаем имена всех параметров
		String[] names = new String[allStrCnt];
		// Буду собирать их последовательно
		int allStrIndex = 0;
		for(int i = 0; i < plugins.size(); i++) {
			String[] paramNames = plugins.get(i).getParamNames();
			for(int j =  0; j < paramNames.length; j++)
				names[allStrIndex++] = paramNames[j];
		}
		paramablePlugins = plugins;
		allParamNames = names;
	}


	/** Возвращаем короткое имя плагина */
	public String getShortName() {
		return "Param Editor RMI host";
	}

	
	// =============================================================================================================
	// =================================  Далее - реализация iParamEditor	============================================
	// =============================================================================================================
			
	@Override
	public String[] getParameterKeys(String section)
			throws RemoteException {
		Log4.debug("getParameterKeys");
		// В любой непонятной ситуации пробую перезагрузить плагины
		// может сработает хоть иногда.
		loadPlugins();
		return allParamNames;
	}

	@Override
	public SendableParameter[] getParametersForKey(String section)
			throws RemoteException {
		
		Log4.debug("Requested Parameter for key - " + section);
		// Ищу плагин, который может работать с этим ключом
		for(int i = 0; i < paramablePlugins.size(); i++) {
			if (true == paramablePlugins.get(i).isOurs(section)) {
				// Нашли плагин
				return paramablePlugins.get(i).getPlugPtr().getParametersForKey(section);
			}
		}
		
		return null;
	}

	@Override
	public String setParameter(String section, String value)
			throws RemoteException {
		Log4.debug("Pass string parameter to plug-in" + section + " value = " + value);
		// Поиск среди зарегистрированных плагинов того, который знает что
		// делать с этим ключом
		for(int i = 0; i < paramablePlugins.size(); i++) {
			if (true == paramablePlugins.get(i).isOurs(section)) {
				// Нашли плагин
				return paramablePlugins.get(i).getPlugPtr().setParameter(section, value);
			}
		}
		
		return "Incorrect parameter name";
	}

	@Override
	public String setParameter(String section, int value)
			throws RemoteException {
		Log4.debug("Pass integer parameter to plug-in" + section + " value = " + value);
		// Поиск среди зарегистрированных плагинов того, который знает что
		// делать с этим ключом
		for(int i = 0; i < paramablePlugins.size(); i++) {
			if (true == paramablePlugins.get(i).isOurs(section)) {
				// Нашли плагин
				return paramablePlugins.get(i).getPlugPtr().setParameter(section, value);
			}
		}
		
		return "Incorrect parameter name";
	}

	@Override
	public String setParameter(String section, boolean value)
			throws RemoteException {
		Log4.debug("Pass boolean parameter to plug-in" + section + " value = " + value);
		// Поиск среди зарегистрированных плагинов того, который знает что
		// делать с этим ключом
		for(int i = 0; i < paramablePlugins.size(); i++) {
			if (true == paramablePlugins.get(i).isOurs(section)) {
				// Нашли плагин
				return paramablePlugins.get(i).getPlugPtr().setParameter(section, value);
			}
		}
		
		return "Incorrect parameter name";
	}

	@Override
	public String Save() throws RemoteException {
		Log4.debug("Save parameters to file");
		int i = 0;
		// Перебираем все плагины, просим сохранить те, которым это нужно
		try {
			for(i = 0; i < paramablePlugins.size(); i++  ) {
				if (true == paramablePlugins.get(i).getPlugPtr().needSave())
					paramablePlugins.get(i).getPlugPtr().Save();
			} // for(i = 0; i < paramablePlugins.size(); i++  ) {
		} catch (Exception e) {
			Log4.error("Parameters were not saved", e);
			return "Parameters were not saved. " + e.getMessage();
		}
		
		return "Parameters saved";
	}

	@Override
	public boolean needRestart() throws RemoteException {
		
		for(int i = 0; i < paramablePlugins.size(); i++) {
			if (true == paramablePlugins.get(i).getPlugPtr().needRestart()) {
				// Если хотя бы у одного плагина взыграл кум - возвращаем true
				return true;
			}
		}
		
		// А если никто не взыграл - возвращаем false;
		return false;
	}

	@Override
	public boolean needSave() throws RemoteException {
		
		for(int i = 0; i < paramablePlugins.size(); i++) {
			if (true == paramablePlugins.get(i).getPlugPtr().needSave()) {
				// Если хотя бы у одного плагина взыграл кум - возвращаем true
				return true;
			}
		}
		
		// А если никто не взыграл - возвращаем false;
		return false;
	}

} // public class ParamEditor extends UnicastRemoteObject implements iParamEditor
