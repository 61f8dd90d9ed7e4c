/*
 * One protocol: the CheckBelong methods test whether a request, incoming data or a state is its
 * own. The others decode data into a Request, add decoded data to a state, and handle errors,
 * responses and journal data.
 */
package Main.Interfaces;

import Main.Classes.ProcessIN;
import Main.Classes.Util.StateHolder;
import Protocols.HypISO.Request;

/**
 * A protocol served through the ProtocolHolder.
 */
public interface iProtocol {

	public boolean CheckBelonging(Request request);

	public boolean CheckBelongOfDecodeDatum(ProcessIN.ProcINHolder procINState);

	public boolean CheckBelongOfDecodeDatum(StateHolder state);

	public Request DecodeDatum(ProcessIN.ProcINHolder procINState);

	public void DecodeDatumAdd(StateHolder state);

	public void ProcessError(String message, Request request, String context);

	public void ProcessResponse(String message, Request request, String context, StateHolder state);

	public void SendJournal(String context, byte[] data);
}
