/*
 * Hands out database connectors chosen by a type name read from the parameter service. The type
 * comes from key "dbtype" plus an optional number in the section named after the database; num 0
 * uses "dbtype" and num 2 uses "dbtype2". Loaded iDBConnector plugins are fetched once on first
 * use and reused afterwards. The first one whose type matches, ignoring case, supplies a new
 * instance that receives this factory's current parameters. A missing type or no matching
 * connector throws an Exception. setAnotherParametersForConnector changes the parameters given to
 * later connectors.
 */
package Main.Classes;

import Main.Interfaces.iDBConnector;
import Main.Interfaces.iDBConnectorFactory;
import Main.Interfaces.iParam;
import Main.Interfaces.iPluginHolder;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class DBConnectorFactory extends BasePlugin implements iDBConnectorFactory{

	private static final Logger Log4 = Logger.getLogger(DBConnectorFactory.class);

	public int getPriority() {
		return 8;
	}

	@Override
	public String getShortName() {
		return "DBConnectorFactory";
	}

	public void Start(iPluginHolder ph) throws Exception {
		super.Start(ph);
	}

	public void Stop() {
		super.Stop();
	}
	
	public final String KEY_DB_TYPE="dbtype";
	ArrayList<Object> connectors=null;
	
	
	@Override
	public iDBConnector getDBConnector(String dbName) throws Exception{
		return getDBConnector(dbName, 0);

	}
	@Override
	public iDBConnector getDBConnector(String dbName, int num) throws Exception{
		String snum;
		if (num==0){
			snum="";
		}else{
			snum = Integer.toString(num);
		}
		if (connectors==null){
			connectors = pluginHolder.GetObjByInterfaceEx("iDBConnector", getShortName());
		}
		String dbType = getParam().getKeyValue(dbName, KEY_DB_TYPE+snum, null);
		if (dbType==null || dbType.length()==0){
			throw new Exception("Type is not defined for database "+dbName+" in parameter file");
		}
		Log4.debug("Scanning loaded DB Connectors for type "+dbType);
		for (Object obj: connectors){
			if (0==((iDBConnector)obj).getType().compareToIgnoreCase(dbType)){
				iDBConnector retDBConnector = ((iDBConnector)obj).getInstance();
				((BasePlugin) retDBConnector).setParam(this.getParam()); //provide parameters
				Log4.debug("DB Connector for "+dbName+" type "+dbType+" - acquired");
				return retDBConnector;
			}
		}
		throw new Exception("Cannot load DB Connector (type "+dbType+") for "+dbName+". Check your settings");
	}
	@Override
	public void setAnotherParametersForConnector(iParam newParam) {
		this.setParam(newParam);
	}

}
