/*
 * Operation status that also carries a name, null until a subclass or same-package code sets it.
 */
package Main.Classes.OperationManagement;

public class OperationMainStatus extends OperationStatus
{
	protected String operationName = null;
	
	public String getOperationName() { return(operationName); }
}
