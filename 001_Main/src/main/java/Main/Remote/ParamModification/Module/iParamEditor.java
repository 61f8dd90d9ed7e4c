/*
 * The RMI form of the parameter accessor calls: each lookup takes a section name, and every method
 * can throw RemoteException when the remote call fails.
 */
package Main.Remote.ParamModification.Module;

import Main.Remote.ParamModification.Common.client.SendableParameter;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote parameter editor over all iParamAccessor plug-ins.
 */
public interface iParamEditor extends Remote {

	public String[] getParameterKeys(String section) throws RemoteException;

	public SendableParameter[] getParametersForKey(String section) throws RemoteException;

	/**
	 * The three setParameter overloads are chosen by the value's type, text, int or boolean, and
	 * each returns a String.
	 */
	public String setParameter(String section, String value) throws RemoteException;

	public String setParameter(String section, int value) throws RemoteException;

	public String setParameter(String section, boolean value) throws RemoteException;

	public String Save() throws RemoteException;

	public boolean needRestart() throws RemoteException;

	public boolean needSave() throws RemoteException;
}
