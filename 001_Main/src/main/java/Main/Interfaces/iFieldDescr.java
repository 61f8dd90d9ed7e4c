package Main.Interfaces;

/**
 * Column description of a table (see BaseFieldDescr).
 */
public interface iFieldDescr {
	public String getName();

	public void setName(String newOne);

	public int getLength();

	public void setLength(int newOne);

	public String getUserFriendlyName();

	public void setUserFriendlyName(String newOne);

	public int getShowType();

	public boolean isPrimaryKey();

	public boolean isAutoIncrement();

	/**
	 * @return the column definition for CREATE TABLE in the dialect of the connector type
	 */
	public String getFieldCreationStr(String aConnectorType);

	/**
	 * @return true if a value of this column is written in quotes
	 */
	public boolean needQuotas();
}
