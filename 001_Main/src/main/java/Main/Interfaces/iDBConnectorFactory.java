package Main.Interfaces;

/**
 * Gives a new connector for the type set in the parameters of a database.
 */
public interface iDBConnectorFactory {
	/**
	 * @param dbName section of the database in the parameters
	 * @return a new connector for &lt;dbName&gt;.dbtype
	 */
	public iDBConnector getDBConnector(String dbName) throws Exception;

	/**
	 * @param num 0 reads dbtype, other numbers dbtype&lt;num&gt;
	 */
	public iDBConnector getDBConnector(String dbName, int num) throws Exception;

	public void setAnotherParametersForConnector(iParam newParam);
}
