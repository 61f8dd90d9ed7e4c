package com.solsaza.eft.connection;

import com.solsaza.eft.connection.network.NetworkModule;
import com.solsaza.eft.exceptions.EftConnectionException;
import com.solsaza.eft.exceptions.EftTimoutException;
import com.solsaza.eft.protocol.EftRequestBuilder;
import com.solsaza.eft.protocol.EftResponse;
import com.solsaza.eft.protocol.EftResponseParser;
import com.solsaza.eft.protocol.structures.EftStructure;

/**
 * Implementations send plain request strings and return parsed responses. The network module,
 * request builder and response parser have no defaults in EftSimpleConnectorImpl and must be set
 * before getSessionId or send. Connection timeout is in milliseconds. The connection request flag
 * controls whether an EftConnectionStructure is sent before the connection response is read.
 */
public interface EftConnector {
    /**
     * Method for request send and receive response. Need for transaction.
     * @param eftRequest EFT request object(entity) which need send
     * @return parsed response of terminal
     * @throws EftTimoutException - read timeout
     * @throws EftConnectionException - network error
     */
    EftResponse send(EftStructure eftRequest) throws EftTimoutException, EftConnectionException;

    /**
     * Connects to the terminal and reads the session id from its connection response.
     * If enabled, a connection request is sent first.
     * @return id of terminal session
     */
    String getSessionId() throws EftTimoutException, EftConnectionException;

    /**
     * Setter IP and port
     * @param host - IP
     * @param port - port
     */
    void setConnectionSettings(String host, int port);

    /**
     * Set custom network module
     * @param networkModule - network module
     */
    void setNetworkModule(NetworkModule networkModule);

    /**
     * Set custom parse of eft response
     * @param responseParser custom parser
     */
    void setResponseParser(EftResponseParser responseParser);

    /**
     * Set custom request builder
     * @param requestBuilder - request builder
     */
    void setRequestBuilder(EftRequestBuilder requestBuilder);

    /** Set need send connection request */
    void setNeedConnectionRequest(boolean needConnectionRequest);

    /** Set timeout connection */
    void setConnectionTimeout(int ms);
}
