/*
 * Abstract operation status adding an HTML message, null until a subclass or same-package code
 * sets it.
 */
package Main.Classes.OperationManagement;

public abstract class OperationSimpleStatus extends OperationStatus
{
	protected String htmlMessage = null;

	public String getHTMLMessage() { return(htmlMessage); }
}
