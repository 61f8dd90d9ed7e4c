package Main.Interfaces;

/**
 * Table description: name, fields, initial rows and index fields.
 */
public interface iTableDescr {
	public String getName();

	public iFieldDescr[] getFields();

	public void setFields(iFieldDescr[] fieldDescrs);

	/**
	 * @return rows to insert into a new table, each a ready SQL value list, or null
	 */
	public String[] getData();

	/**
	 * @return names of the fields to index, or null
	 */
	public String[] getIndexFields();

	/**
	 * @return true for a composite query, which is not a table of its own
	 */
	public boolean isAQuery();

	public void setShowOnGUI(boolean showOnGUI);
}
