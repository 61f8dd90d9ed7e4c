/*
 * Forwards protocol operations to the iProtocol plugins collected at Start. Each method walks that
 * list and hands the call to the first protocol that claims it, through CheckBelonging or
 * CheckBelongOfDecodeDatum, then stops. ProcesError and ProcesResponse report whether any protocol
 * took the call, and DecodeDatum returns null when none does.
 */
package Main.Classes;

import Main.Classes.Util.StateHolder;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iProtocol;
import Main.Interfaces.iProtocolHolder;

import Protocols.HypISO.Request;

import java.util.ArrayList;

public class ProtocolHolder extends BasePlugin implements iProtocolHolder {

    iProtocolHolder m_protocolHolder = null;
    ArrayList<Object> arrayofObjects;
    ArrayList<iProtocol> iProtocolArray = new ArrayList<iProtocol>();

    @Override
    public void Start(iPluginHolder ph) throws Exception {
        super.Start(ph);
        // Order follows the plugin holder.
        iProtocolArray.clear();
        arrayofObjects = pluginHolder.GetObjByInterfaceEx("iProtocol",
                "Protocol Holder");
        // When the holder has no protocols, the list stays empty and every dispatch finds no
        // match. Because the list was cleared first, a repeated Start does not add duplicates.
        if (arrayofObjects.isEmpty()) {
            return;
        }
        for (Object m_obj : arrayofObjects) {
            iProtocolArray.add((iProtocol) m_obj);
        }
    }

    @Override
    public int getPriority() {
        return 15;
    }

    @Override
    public boolean ProcesError(String Message, Request m_Request,
            String Context) {
        boolean messageProcessed = false;
        for (iProtocol protocol : iProtocolArray) {
            if (protocol.CheckBelonging(m_Request)) {
                protocol.ProcessError(Message, m_Request, Context);
                messageProcessed = true;
                break;
            }
        }
        return messageProcessed;
    }

    @Override
    public boolean ProcesResponse(String Message, Request m_Request, String Context, StateHolder state) {
        boolean status = false;
        for (iProtocol m_obj : iProtocolArray) {
            if (m_obj.CheckBelonging(m_Request)) {
                m_obj.ProcessResponse(Message, m_Request, Context, state);
                status = true;
                break;
            }
        }
        return status;
    }

    @Override
    public Request DecodeDatum(ProcessIN.ProcINHolder m_ProcINState) {
        for (iProtocol protocol : iProtocolArray) {
            if (protocol.CheckBelongOfDecodeDatum(m_ProcINState)) {
                return protocol.DecodeDatum(m_ProcINState);
            }
        }
        return null;
    }

    @Override
    public void DecodeDatumAdd(StateHolder state) {
        for (iProtocol protocol : iProtocolArray) {
            if (protocol.CheckBelongOfDecodeDatum(state)) {
                protocol.DecodeDatumAdd(state);
                break;
            }
        }
    }

    @Override
    public void SendJournal(String Context, byte[] Data, Request m_Request) {
        for (iProtocol m_obj : iProtocolArray) {
            if (m_obj.CheckBelonging(m_Request)) {
                m_obj.SendJournal(Context, Data);
                break;
            }
        }
    }

    @Override
    public String getShortName() {
        return "ProtocolHolder";
    }
}
