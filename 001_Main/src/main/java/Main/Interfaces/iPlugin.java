package Main.Interfaces;

import Main.Classes.MustOverloadException;
import Main.Classes.ParamNotFoundException;

import java.util.LinkedList;

/**
 * A plug-in started and stopped by the plug-in holder in order of its priority (1 starts first).
 */
public interface iPlugin {

	public void Start(iPluginHolder ph) throws Exception;

	public void Stop();

	public void Restart() throws Exception;

	public boolean needRestart();

	public boolean isStarted();

	public void setStarted(boolean b);

	public int getPriority();

	public String getShortName();

	public String getDescription();

	public LinkedList<iPlugParam> getParams() throws MustOverloadException;

	public boolean setParams(LinkedList<iPlugParam> paramList);

	public iPlugParam getParam(String propertyName) throws ParamNotFoundException;
}
