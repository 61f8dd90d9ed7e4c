package Main.Classes;

import Main.Interfaces.iCommHolder;
import Main.Interfaces.iCommunicator;
import Main.Interfaces.iPluginHolder;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CommHolder extends BasePlugin implements iCommHolder {

	ArrayList<iCommunicator> iProtocolArray= new ArrayList<iCommunicator>();
	
	private static final Logger Log4 = Logger.getLogger(CommHolder.class);
	
	public int getPriority() {
		return 4;
	}

	@Override
	public void Start(iPluginHolder ph) throws Exception {
		super.Start(ph);
		pluginHolder = ph;

		ArrayList<Object> arrayofObjects = pluginHolder.GetObjByInterface("iCommunicator", "CommHolder");
		// With no communicators the list stays empty, and send returns 0.
		if (arrayofObjects.isEmpty()) {
			return;
		}

		for (Object m_obj : arrayofObjects) {
			 iProtocolArray.add((iCommunicator) m_obj);
		}
	}

	
	/**
	 * Send the payload data through the loaded communicators.
	 * @param contextName - name of channel (queue).
	 * @param dataToSend - array of bytes represent a message
	 * @return - length sent by the first communicator that sent anything, otherwise 0
	 */
	@Override
	public int send(String contextName, byte [] dataToSend, boolean needIENFraming, boolean needCloseChannelWhenDone) {
		int sentLen = 0;
		// Communicators are tried in holder order. The first nonzero result, negative included, is
		// returned, and the rest are skipped.
		for (iCommunicator mComm : iProtocolArray) {
			sentLen = mComm.send(contextName, dataToSend, needIENFraming, needCloseChannelWhenDone);
			if (0 != sentLen) {
				return sentLen; // return as soon as at least one sends message
			}
		}

		Log4.debug("Communication Holder started");

		return 0;
	}

	
	@Override
	public String getShortName() {
		return "CommHolder";
	}

	public void Stop() {
		super.Stop();
		// unregister our communicators
		iProtocolArray.clear();
		Log4.debug("Communication Holder stopped");
	}
}
