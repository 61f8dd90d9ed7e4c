/*
 * Entry points for reporting errors and responses, decoding incoming data into a Request, adding
 * data to a state, and sending journal data together with its request.
 */
package Main.Interfaces;

import Main.Classes.ProcessIN;
import Main.Classes.Util.StateHolder;
import Protocols.HypISO.Request;

/**
 * Passes each call to the first iProtocol that claims it.
 */
public interface iProtocolHolder {

	public boolean ProcesError(String message, Request request, String context);

	public boolean ProcesResponse(String message, Request request, String context, StateHolder state);

	public Request DecodeDatum(ProcessIN.ProcINHolder procINState);

	public void DecodeDatumAdd(StateHolder state);

	public void SendJournal(String context, byte[] data, Request request);
}
