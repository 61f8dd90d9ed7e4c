package Main.Remote.ParamModification.Module;

import Main.Remote.ParamModification.Common.client.SendableParameter;

/**
 * A plug-in whose parameters the remote parameter editor shows and changes.
 */
public interface iParamAccessor {

	public String[] getParameterKeys(String name);

	public SendableParameter[] getParametersForKey(String name);

	public String setParameter(String name, String value);

	public String setParameter(String name, int value);

	public String setParameter(String name, boolean value);

	public String Save();

	public boolean needSave();

	public boolean needRestart();
}
