package Main.Interfaces;

import Main.Classes.ProcessIN;
import Main.Classes.Util.StateHolder;

/**
 * A state engine recognizing and processing incoming data.
 */
public interface iCommonStateEngine {

	public boolean RecognizeData(ProcessIN.ProcINHolder procINState);

	/** @return the count of bytes used; 0 = bad data */
	public int DecodeIncomingData(ProcessIN.ProcINHolder procINState, StateHolder state);

	public String getProtocolRelatedRoutingInformation(ProcessIN.ProcINHolder procINState);

	public boolean ProcessData(StateHolder state);
}
