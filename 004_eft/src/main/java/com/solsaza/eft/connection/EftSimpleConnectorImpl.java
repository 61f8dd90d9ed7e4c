/*
 * Drives one terminal exchange over a pluggable NetworkModule. getSessionId opens the connection,
 * optionally sends a connection request, and returns the session id from the parsed reply. send
 * then builds the request string, writes it, and keeps reading and parsing replies until one
 * arrives without a TIME_OUT field. The network module, request builder and response parser are
 * injected through setters and checked at the start of both calls. send writes over the connection
 * that getSessionId opened and closes it when done, so the next exchange needs getSessionId to
 * connect again.
 */
package com.solsaza.eft.connection;

import com.solsaza.eft.connection.network.NetworkModule;
import com.solsaza.eft.exceptions.EftException;
import com.solsaza.eft.protocol.EftField;
import com.solsaza.eft.protocol.EftRequest;
import com.solsaza.eft.protocol.EftRequestBuilder;
import com.solsaza.eft.protocol.EftResponse;
import com.solsaza.eft.protocol.EftResponseParser;
import com.solsaza.eft.protocol.logging.EftStructureTrace;
import com.solsaza.eft.protocol.structures.EftConnectionStructure;
import com.solsaza.eft.protocol.structures.EftStructure;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EftSimpleConnectorImpl implements EftConnector {
    private static final Logger log = LoggerFactory.getLogger(EftSimpleConnectorImpl.class);

    /**
     * Defaults used by getSessionId when connecting: the local address and port 801.
     * setConnectionSettings replaces host and port together.
     */
    private String host = "127.0.0.1";
    private int port = 801;
    /**
     * Milliseconds, used both to connect and to wait for the connection response. Reads inside
     * send use their own timeouts.
     */
    private int timeout = 10*1000;

    /**
     * When true, getSessionId sends a request built from a fresh EftConnectionStructure before
     * reading. When false it only waits for the terminal's own connection response.
     */
    private boolean needConnectionRequest = false;

    private EftResponseParser responseParser;
    private EftRequestBuilder requestBuilder;

    private NetworkModule networkModule;

    @Override
    public EftResponse send(EftStructure eftRequest) {
        // Throws RuntimeException before any I/O if any collaborator is unset.
        checkFields();
        try {
            EftRequest eftReq = getRequestBuilder().build(eftRequest);
            // getBytes() encodes with the platform default charset, the same charset
            // readEftResponse decodes with.
            byte[] reqByte = eftReq.getRequestString().getBytes();

            // For set first timeout
            int readTimeout = 30*1000;


            if(log.isInfoEnabled()){
                log.info("Send request: " + eftReq.getRequestString());
            }

            if(log.isTraceEnabled()){
                log.trace("\n" + EftStructureTrace.toString(eftRequest));
            }

            networkModule.send(reqByte);

            EftResponse eftResponse;
            do {
                if(log.isDebugEnabled()){
                    log.debug("Read response. Timeout is " + readTimeout);
                }

                String entityRespStr = readEftResponse(readTimeout);
                if(log.isInfoEnabled()){
                    log.info("Response received: " + entityRespStr);
                }

                eftResponse = responseParser.parse(entityRespStr);
                // Reset to 0 so the loop ends unless this response asks for a further wait.
                readTimeout = 0;

                if(log.isTraceEnabled()){
                    log.trace("\n" + EftStructureTrace.toString(eftResponse));
                }

                // check time out
                if(eftResponse.get(EftField.TIME_OUT) != null){
                    // TIME_OUT is in seconds. A value of "45" makes the next read wait 45,000 ms
                    // for a further response. A value of "0" or less leaves readTimeout at or
                    // below 0, ends the loop and returns this response. A non-numeric value makes
                    // parseInt throw NumberFormatException.
                    readTimeout = Integer.parseInt(eftResponse.get(EftField.TIME_OUT))*1000;
                } else {
                    return eftResponse;
                }

            } while (readTimeout>0);

            // Reached only when the last TIME_OUT was zero or negative.
            return eftResponse;

        } finally {
            // Runs on success and on any exception, so the connection from getSessionId is closed
            // after every send.
            networkModule.close();
        }
    }

    @Override
    public String getSessionId() {
        checkFields();
        try {
            if(log.isInfoEnabled()){
                // The port part is left out of the message when the port is 0.
                log.info("Connect to terminal. address: " + host + (port!=0 ? "; port:" + port : "") + "; timeout: " + timeout);
            }

            networkModule.connect(getHost(), getPort(), getTimeout());

            if (needConnectionRequest) {
                EftRequest connectionReq = requestBuilder.build(new EftConnectionStructure());

                if(log.isDebugEnabled()){
                    log.debug("Send connection request: " + connectionReq.getRequestString());
                }

                if(log.isTraceEnabled()){
                    log.trace("\n" + EftStructureTrace.toString(new EftConnectionStructure()));
                }

                networkModule.send(connectionReq.getRequestString().getBytes());
            }

            // Waits the connection timeout for the terminal's reply, whether or not a request was
            // sent.
            String connectionResponse = readEftResponse(getTimeout());
            EftResponse eftConnectionResponse = responseParser.parse(connectionResponse);

            if(log.isInfoEnabled()){
                log.info("Connection response is received: " + connectionResponse + " SessionID: " + eftConnectionResponse.get(EftField.SESSION_ID));
            }

            if(log.isTraceEnabled()){
                log.trace("\n" + EftStructureTrace.toString(eftConnectionResponse));
            }

            return eftConnectionResponse.get(EftField.SESSION_ID);
        } catch (EftException e) {
            // Only an EftException closes the connection here. On success it stays open for send.
            networkModule.close();
            throw e;
        }
    }

    /**
     * Decodes with the platform default charset. Timeout and connection exceptions from the module
     * propagate unchanged.
     */
    private String readEftResponse(int readTimeout) {
        byte[] entityRespBytes = networkModule.read(readTimeout);
        String entityRespStr = new String(entityRespBytes);
        return entityRespStr;
    }

    private void checkFields() {
        if (Objects.isNull(networkModule))
            throw new RuntimeException("networkModule is null. Need set networkModule");

        if (Objects.isNull(requestBuilder))
            throw new RuntimeException("requestBuilder is null. Need set requestBuilder");

        if (Objects.isNull(responseParser))
            throw new RuntimeException("responseParser is null. Need set responseParser");
    }

    public NetworkModule getNetworkModule() {
        return networkModule;
    }

    @Override
    public void setNetworkModule(NetworkModule networkModule) {
        this.networkModule = networkModule;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public void setConnectionTimeout(int timeout) {
        this.timeout = timeout;
    }

    public EftResponseParser getResponseParser() {
        return responseParser;
    }

    @Override
    public void setResponseParser(EftResponseParser responseParser) {
        this.responseParser = responseParser;
    }

    @Override
    public void setConnectionSettings(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public EftRequestBuilder getRequestBuilder() {
        return requestBuilder;
    }

    @Override
    public void setRequestBuilder(EftRequestBuilder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    public boolean isNeedConnectionRequest() {
        return needConnectionRequest;
    }

    @Override
    public void setNeedConnectionRequest(boolean needConnectionRequest) {
        this.needConnectionRequest = needConnectionRequest;
    }
}
