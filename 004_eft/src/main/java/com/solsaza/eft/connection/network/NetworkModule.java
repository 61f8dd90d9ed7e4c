package com.solsaza.eft.connection.network;

import com.solsaza.eft.exceptions.EftConnectionException;
import com.solsaza.eft.exceptions.EftTimoutException;

/**
 * Transport beneath the connector. In the shown implementations, read returns one whole message
 * per call.
 */
public interface NetworkModule {
    /**
     * Creating connection
     * @param ip - IP address
     * @param port - Port for connection
     * @param timeout - Timeout of connection
     * @throws EftConnectionException
     */
    void connect(String ip, int port, int timeout)  throws EftConnectionException;

    /**
     * EftSimpleConnectorImpl calls this after every send and when getSessionId fails.
     */
    void close();

    /**
     * Sending data
     * @param data - data for sending
     * @throws EftConnectionException when connection error
     * @throws EftTimoutException when timeout exceeded
     */
    void send(byte[] data) throws EftConnectionException, EftTimoutException;

    /**
     * Receiving data
     * @param timeout for read
     * @return data
     * @throws EftConnectionException
     * @throws EftTimoutException when timeout exceeded
     */
    byte[] read(int timeout) throws EftConnectionException, EftTimoutException;
}
