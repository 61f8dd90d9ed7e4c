/*
 * Drives one terminal connection: it connects and sends through CommunicationModuleV2, collects
 * replies in a MultiPartContainer registered as the response handler, and parses them with a
 * parser chosen by protocol version. process polls the container every 100 ms while counting down
 * a timeout, which hold-on and wait-on-host messages reset. A timeout, an interrupt or a lost
 * connection with nothing queued shuts down the session and rethrows. Each public request sends,
 * calls process, then reads container.getLastMsg, the message that ended the wait. getSessionId
 * stores the session id that cancel later needs.
 */
package com.solsaza.ecr2eftweb.processing;

import com.solsaza.ecr2eftweb.communication.CommunicationModuleV2;
import com.solsaza.ecr2eftweb.communication.iCommunicator;
import com.solsaza.ecr2eftweb.communication.iHandler;
import com.solsaza.ecr2eftweb.exceptions.TimeOutException;
import com.solsaza.ecr2eftweb.log.LogEntity;
import com.solsaza.ecr2eftweb.versioner.VersionManager;
import com.solsaza.eft.protocol.EftField;
import com.solsaza.eft.protocol.EftResponse;
import com.solsaza.eft.protocol.EftResponseParser;
import com.solsaza.eft.protocol.response.parsers.EftResponseParsers;

import java.io.IOException;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionProcessing implements iTransactionProcessing {

    private static Logger log = LoggerFactory.getLogger(TransactionProcessing.class);
    private EftResponseParser eftResponseParser ;
    /**
     * Empty until getSessionId succeeds, and it may become null if the session field is missing;
     * cancel handles both cases.
     */
    private String sessionID = "";

    private int HOLD_ON_TIMEOUT_MS = 30_000;

    iHandler container = new MultiPartContainer();
    iCommunicator communicator;

    public TransactionProcessing(String host, int port) {
        communicator = new CommunicationModuleV2(host, port);
        // Every incoming chunk for this connection flows into this container.
        communicator.addResponseHandler(container);
        eftResponseParser = EftResponseParsers.getParser(VersionManager.getInstance().getInternalParserProtocolVersion());

    }

    public void process(LogEntity logEntity) throws TimeOutException, InterruptedException, SocketException {
        try{
            log.debug(logEntity.toString("wait response from terminal..."));
            // The timeout is per call and starts at 30 s unless a hold-on message changes it.
            long timeOut = HOLD_ON_TIMEOUT_MS;
            while (true) {
                // If the container is in ERROR, this throws a RuntimeException, which is not in
                // the catch list below, so the session is not shut down on that path.
                if (container.isReciveMsg()) {

                    String responseStr = new String(container.getMsg(), StandardCharsets.UTF_8);

                    log.debug(logEntity.toString(responseStr));
                    EftResponse response = eftResponseParser.parse(responseStr);

                    //in case when TO's response is received
                    if (response.get(EftField.FLEET_PRESENCE) != null) {
                        // A fleet response ends the wait; it stays in the container as the last
                        // message.
                        break;
                    }

                    //in case when Hold on / WoH response or Cancel response are received
                    if (response.get(EftField.MSG_TYPE).equalsIgnoreCase("810") && response.get(EftField.MSG_CODE).equalsIgnoreCase("01")) {
                        String timeoutStr = response.get(EftField.TIME_OUT);
                        String tid = response.get(EftField.EFT_TERMINAL_ID);
                        if (timeoutStr != null && tid == null) {
                            // A wait-on-host message gives its timeout in seconds without a
                            // terminal id; for example, "60" becomes 60000 ms.
                            timeOut = Long.parseLong(timeoutStr) * 1000;
                            log.debug(logEntity.toString("WaitOnHost received, set timeout = " + timeOut + " ms"));
                        } else {
                            // A hold-on message, one that carries a terminal id or no timeout,
                            // restores the 30 s timeout.
                            timeOut = 30_000;
                            log.debug(logEntity.toString("HoldOn received, set timeout 30000 ms"));
                        }
                    }else if (response.get(EftField.MSG_TYPE).equalsIgnoreCase("830") && response.get(EftField.MSG_CODE).equalsIgnoreCase("00")) {
                        // An acknowledgement of a cancel does not end the wait, and the timeout
                        // keeps running down.
                        log.debug("Response on cancel received");
                        //Do nothing and wait next message during timeout
                    }else {
                        //All messages with unknown type
                        break;
                    }
                }

                // This is checked after message handling, so a message that arrives in the last
                // tick is still used.
                if (timeOut <= 0) {
                    throw new TimeOutException("[THE_POS_DID_NOT_RESPOND_ON_TIME]");
                }
                
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("Interrupted");
                }

                // A closed connection is fatal only when nothing is queued, so messages received
                // before the close are still drained.
                if(!communicator.isConnected() && !container.isReciveMsg()) {
                	throw new SocketException("[THE_POS_IS_NOT_AVALIABLE]");
                }
                
                // Time spent parsing is not subtracted, so the real wait can run somewhat longer
                // than the timeout.
                Thread.sleep(100);
                timeOut -= 100;
            }
        }catch(InterruptedException | TimeOutException | SocketException e){
            // The session is shut down before the error is rethrown to the caller.
            communicator.shutdownSession();
            throw e;
        }
    }



    @Override
    public EftResponse getSimpleTransactionResponse(String trxnRequest, LogEntity logEntity) throws TimeOutException, InterruptedException, SocketException {
        log.debug(logEntity.toString("Send data to POS : " + trxnRequest));
        communicator.send(trxnRequest.getBytes(StandardCharsets.UTF_8));
        process(logEntity);
        // getLastMsg holds the message whose arrival broke the polling loop.
        log.debug(logEntity.toString("Response received : " + new String(container.getLastMsg(), StandardCharsets.UTF_8)));
        EftResponse response = eftResponseParser.parse(new String(container.getLastMsg(), StandardCharsets.UTF_8));
        return response;
    }

    @Override
    public String getSessionId(LogEntity logEntity) throws TimeOutException, IOException, InterruptedException {
         log.debug(logEntity.toString("Connect to POS"));
         communicator.connect();
         log.debug(logEntity.toString("Get sessionId"));
          process(logEntity);
         EftResponse response = eftResponseParser.parse(new String(container.getLastMsg() , StandardCharsets.UTF_8));
         // Only a 810/00 reply yields a session id; any other reply returns null and leaves
         // sessionID as it was.
         if (response.get(EftField.MSG_TYPE).equalsIgnoreCase("810") && response.get(EftField.MSG_CODE).equalsIgnoreCase("00")){
             sessionID = response.get(EftField.SESSION_ID);
             log.debug(logEntity.toString("SessionId is received = "+sessionID));
             return sessionID;
         }
         log.debug(logEntity.toString("SessionId is not received"));
         return null;
    }

    @Override
    public String getFleetAndTaxiClubResponse(String trxnRequest, LogEntity logEntity) throws TimeOutException, InterruptedException, IOException {
        log.debug(logEntity.toString("Connect to POS"));
        communicator.connect();
        log.debug(logEntity.toString("Send data to POS : " + trxnRequest));
        communicator.send(trxnRequest.getBytes(StandardCharsets.UTF_8));
        process(logEntity);
        log.debug(logEntity.toString("Response received : " + new String(container.getLastMsg(), StandardCharsets.UTF_8)));
        return new String(container.getLastMsg(), StandardCharsets.UTF_8);
    }

    @Override
    public void destroy() {
        communicator.destroy();
    }
    
    @Override
    public boolean sameAdress(String host, int port) {
        if(communicator!= null) {
            return communicator.sameAdress(host,port);
        }
        log.warn("Requested communication already closed (" + host + ":" + port +")");
        return false;
    }

	@Override
    public String cancel(String uniqueIntegratorId) {
		// With no session, nothing is sent and "" is returned.
		if(sessionID == null || sessionID.isEmpty()) {
			// session id is absent, do not process
			return "";
		}
		
        StringBuilder sb = new StringBuilder();
        sb.append("|" + sessionID + "|820|00|");
        
        if(uniqueIntegratorId != null) {
        	// append uniqueIntegratorId only in case if it's provided
        	sb.append(uniqueIntegratorId);
        }
        
        // The prefix counts the text after it; for example, session "AB" with no id gives
        // "|AB|820|00|", which is 11 characters, so the request is "0011|AB|820|00|".
        String lengthPrefix = String.format(Locale.getDefault(), "%04d", sb.length()); 
        sb.insert(0, lengthPrefix);
        String cancelRequest = sb.toString();
        communicator.send(cancelRequest.getBytes(StandardCharsets.UTF_8));      
        // Only the request is sent; any reply is left to an ongoing process call.
        return sessionID;
    }
}
