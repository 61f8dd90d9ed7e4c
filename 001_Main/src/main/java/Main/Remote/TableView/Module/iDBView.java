/*
 * Remote contract for the table view: a client lists the tables, then asks one table for its
 * columns, its row count under filters and a page of rows as text cells. Any call can fail with
 * RemoteException.
 */
package Main.Remote.TableView.Module;

import Main.Remote.TableView.Common.client.CommonDataFilter;
import Main.Remote.TableView.Common.client.CommonTableColumn;
import Main.Remote.TableView.Common.client.tableName;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote table view over all iDBaccessor plug-ins.
 */
public interface iDBView extends Remote {

	public tableName[] getTableNames() throws RemoteException;

	public CommonTableColumn[] getColumns(String tableName) throws RemoteException;

	public int getRowsCount(String tableName, CommonDataFilter filters[]) throws RemoteException;

	/**
	 * startRow and rowsCount choose the page. sortColumn and sortOrder choose the ordering.
	 */
	public String[][] getRows(String tableName, int startRow, int rowsCount, CommonDataFilter[] filters, String sortColumn, boolean sortOrder) throws RemoteException;
}
