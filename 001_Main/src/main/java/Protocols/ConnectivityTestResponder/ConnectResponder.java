/*
 * Handles a small control protocol: messages whose trimmed text starts with a fixed five-character
 * prefix are claimed, copied into the state, and then dispatched on the byte that follows the
 * prefix. Depending on that command the plugin acknowledges, restarts or stops the process,
 * returns or applies the configuration XML, or returns or applies license XML. Each answer goes
 * out on the same communication context and starts with a six-character header made of a reply
 * prefix and the command digit. Start must run first, because ProcessData uses the state manager,
 * communicator and license store that Start fetches from the plugin holder.
 */
package Protocols.ConnectivityTestResponder;

import Main.Classes.BasePlugin;
import Main.Classes.ProcessIN;
import Main.Classes.Util.Convert;
import Main.Classes.Util.StateHolder;
import Main.Classes.Util.systemExit;
import Main.Interfaces.iCommonStateEngine;
import Main.Interfaces.iCommunicator;
import Main.Interfaces.iLicenseUser;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iStateManager;

import org.apache.log4j.Logger;

public class ConnectResponder extends BasePlugin implements iCommonStateEngine, iCommonConsts {
    private static final Logger Log4 = Logger.getLogger(ConnectResponder.class);
    private static final String STATE = "State";
    /**
     * Value stored under the STATE variable to mark a state as a request just received from a
     * client.
     */
    private static final int NEWFROMCLIENT = 20;
    /**
     * These collaborators stay null until Start runs, so a ProcessData call before Start fails
     * inside its try block and is only logged.
     */
    iStateManager m_StateManager = null;
    iCommunicator piCommunicator = null;
    iPluginHolder pluginHolder = null;
    iLicenseUser licenseStorage = null;
    @Override
    public void Start(iPluginHolder ph) throws Exception{
        super.Start(ph);
        // get various managers related to state processing
        pluginHolder = ph;
        // Each collaborator is looked up by interface name, passing this plugin's short name along
        // with the request.
        m_StateManager = (iStateManager)pluginHolder.GetFirstObjByInterface("iStateManager", getShortName());
        piCommunicator = (iCommunicator)pluginHolder.GetFirstObjByInterface("iCommunicator", getShortName());
        licenseStorage = (iLicenseUser)pluginHolder.GetFirstObjByInterface("iLicenseUser", getShortName());
    }

    @Override
    public int getPriority() {
        return 31;
    }

    @Override
    public String getShortName() {
        return "Status Responder";
    }

    @Override
    public boolean RecognizeData(ProcessIN.ProcINHolder procINState) {
        try {
            // The bytes are decoded with the platform default charset and trimmed, so whitespace
            // before the prefix is tolerated; any exception while reading the data counts as not
            // recognized.
            String sdata = new String(procINState.getData()).trim();
            if (!sdata.startsWith("XXXXX")) return false;
            return true;
        } catch (Exception ex) {}
        return false;
    }

    @Override
    public int DecodeIncomingData(ProcessIN.ProcINHolder procINState, StateHolder state) {
        // The whole buffer is kept in the state, and returning its full length reports every byte
        // as consumed, so nothing is held back for a following message.
        state.SetVar(STATE, NEWFROMCLIENT);
        byte[] data = procINState.getData();
        state.StoreRecievedData(data, false);
        // we consumed all data and do not care about rest of stream
        return data.length;
    }

    static boolean needFraming = true;
    @Override
    public boolean ProcessData(StateHolder s) {
        // process request; the command number is the byte right after the 5-byte prefix
        try {
            // Expected layout: bytes 0 to 4 are the prefix, byte 5 is the command and bytes 6
            // onward are the payload for commands 3, 5 and 6. Data shorter than six bytes makes
            // the copy throw, which ends in the catch below.
            byte[] data = s.getData();
            byte[] bcommand = new byte[1];
            System.arraycopy(data, 5, bcommand, 0, 1);
            int command = Convert.toIntA(bcommand);
            String commContext = s.getContext().getCommunicationContext();
            switch (command) {
                case 1: // we receive from other process and only acknowledge it
                    // The acknowledgement is the reply prefix followed by the digit 1, six bytes
                    // in all.
                    piCommunicator.send(commContext, ("YYYYY" + 1).getBytes(), false, true);
                    break;
                case 0: // we receive from other process that we need to reboot
                    piCommunicator.send(commContext, ("YYYYY" + 0).getBytes(), false, true);
                    // The restart and stop branches remove the state themselves and return early,
                    // so they skip the removal that follows the switch.
                    m_StateManager.RemoveFromStateArray(s);
                    pluginHolder.Restart();
                    return true;
                case 7: // we receive from other process with a command to stop and we need to send response
                    piCommunicator.send(commContext, ("YYYYY" + 7).getBytes(), false, true);
                    m_StateManager.RemoveFromStateArray(s);
                    // after we stopped the system we kill it
                    pluginHolder.Stop();
                    systemExit.setDoWait(false);
                    systemExit.exit("Server stopped");
                    return true;
                case 2:
                    byte[] file = getParam().retriveConfigFileinXMLEx();
                    // The reply is the six-byte header followed by the XML; for example, a
                    // 100-byte file gives a 106-byte message.
                    byte[] totalHolder = new byte[file.length + 6];
                    System.arraycopy(("YYYYY" + 2).getBytes(), 0, totalHolder, 0, 6);
                    System.arraycopy(file, 0, totalHolder, 6, file.length);
                    piCommunicator.send(commContext, totalHolder, false, true);
                    break;

                case 3:
                    // The payload is everything after the command byte, so a message of exactly
                    // six bytes yields an empty array.
                    byte[] configHolder = new byte[data.length - 6];
                    System.arraycopy(data, 6, configHolder, 0, data.length - 6);
                    System.out.println("Received config is " + new String(configHolder));
                    // On success the normal reply prefix is kept; on failure its first character
                    // becomes 0, so the client can tell the two apart from the first byte.
                    if (getParam().applyReceivedXMLFileEx(configHolder)) {
                        piCommunicator.send(commContext, ("YYYYY" + 3).getBytes(), false, true);
                    } else {
                        piCommunicator.send(commContext, ("0YYYY" + 3).getBytes(), false, true);
                    }
                    break;
                case 4:
                    byte[] license = licenseStorage.retriveConfigLicenseinXML();
                    byte[] send = new byte[license.length + 6];
                    System.arraycopy(("YYYYY" + 4).getBytes(), 0, send, 0, 6);
                    System.arraycopy(license, 0, send, 6, license.length);
                    piCommunicator.send(commContext, send, false, true);
                    break;

                case 5:
                    byte[] licenseHolder = new byte[data.length - 6];
                    System.arraycopy(data, 6, licenseHolder, 0, data.length - 6);
                    String response = null;
                    // Only the boolean argument differs from command 6. Result 0 keeps the normal
                    // prefix, results 1 to 3 put their own digit first (2 gives "2YYYY5"), and any
                    // other result gives the 0 prefix followed by an error text.
                    int applyFlag = licenseStorage.applyReceivedXMLConfigLicense(licenseHolder, false);
                    switch (applyFlag){
                        case 0: response = "YYYYY" + 5;
                            break;
                        case 1: response = "1YYYY" + 5;
                            break;
                        case 2: response = "2YYYY" + 5;
                            break;
                        case 3: response = "3YYYY" + 5;
                            break;
                        case 4: response = "0YYYY" + 5 + "Error in parsing plugins configuration file!";
                            break;
                        case 5: response = "0YYYY" + 5 + "Could not save plugins configuration in parameters file!";
                            break;
                        default: response = "0YYYY" + 5 + "Error in processing message with plugins configuration.";
                            break;
                    }
                    byte[] messageToResponse = response.getBytes();
                    piCommunicator.send(commContext, messageToResponse, false, true);
                    break;
                case 6:
                    byte[] licenseHolderWL = new byte[data.length - 6];
                    System.arraycopy(data, 6, licenseHolderWL, 0, data.length - 6);
                    System.out.println("Received license config is " + licenseHolderWL);
                    // The mapping matches command 5 and adds results 6 and 7 for license checks;
                    // for example, 7 yields the 0 prefix, the digit 6 and the
                    // not-for-this-computer text.
                    int applyFlagWL = licenseStorage.applyReceivedXMLConfigLicense(licenseHolderWL, true);
                    String responseWL;
                    switch (applyFlagWL){
                        case 0: responseWL = "YYYYY" + 6;
                            break;
                        case 1: responseWL = "1YYYY" + 6;
                            break;
                        case 2: responseWL = "2YYYY" + 6;
                            break;
                        case 3: responseWL = "3YYYY" + 6;
                            break;
                        case 4: responseWL = "0YYYY" + 6 + "Error in parsing plugins configuration file!";
                            break;
                        case 5: responseWL = "0YYYY" + 6 + "Could not save plugins configuration in parameters file!";
                            break;
                        case 6: responseWL = "0YYYY" + 6 + "This license is not valid!";
                            break;
                        case 7: responseWL = "0YYYY" + 6 + "This license is not for this computer!";
                            break;
                        default: responseWL = "0YYYY" + 6 + "Error in processing message with plugins configuration.";
                            break;
                    }
                    byte[] messageToResponseWL = responseWL.getBytes();
                    piCommunicator.send(commContext, messageToResponseWL, false, true);
                    break;
                default:
                    // An unknown command gets no reply, but its state is still removed after the
                    // switch.
                    Log4.info("Request not recognized.");
                    break;
            }

            m_StateManager.RemoveFromStateArray(s);
            return true;
        } catch (Exception e) {
            Log4.error("Error happened when processing data from Remote Console port", e);
        }

        return false;
    }

    @Override
    public String getProtocolRelatedRoutingInformation(ProcessIN.ProcINHolder proINState) { return null; }
}
