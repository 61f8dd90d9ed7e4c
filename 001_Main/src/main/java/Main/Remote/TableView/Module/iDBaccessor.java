/*
 * Plug-in side of the table view. It has the same table, column, count and row calls as iDBView
 * plus the module name, and failures come as any Exception rather than RemoteException.
 */
package Main.Remote.TableView.Module;

import Main.Remote.TableView.Common.client.CommonDataFilter;
import Main.Remote.TableView.Common.client.CommonTableColumn;
import Main.Remote.TableView.Common.client.tableName;

/**
 * A plug-in whose tables the remote table view shows; tables are named "module:table".
 */
public interface iDBaccessor {

	public String getModuleName();

	public tableName[] getTableNames() throws Exception;

	public CommonTableColumn[] getColumns(String tableName) throws Exception;

	public int getRowsCount(String tableName, CommonDataFilter[] filters) throws Exception;

	public String[][] getRows(String tableName, int startRow, int rowsCount, CommonDataFilter[] filters, String sortColumn, boolean sortOrder) throws Exception;
}
