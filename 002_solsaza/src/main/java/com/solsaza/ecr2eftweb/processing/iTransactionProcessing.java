/*
 * Contract for the request and reply operations of one terminal connection, as carried out by
 * TransactionProcessing.
 */
package com.solsaza.ecr2eftweb.processing;

import com.solsaza.ecr2eftweb.exceptions.TimeOutException;
import com.solsaza.ecr2eftweb.log.LogEntity;
import com.solsaza.eft.protocol.EftResponse;

import java.io.IOException;
import java.net.SocketException;

public interface iTransactionProcessing {
	
    String getSessionId(LogEntity logEntity) throws TimeOutException, IOException, InterruptedException;

    String getFleetAndTaxiClubResponse(String trxnRequest, LogEntity logEntity) throws TimeOutException, InterruptedException, IOException;

    EftResponse getSimpleTransactionResponse(String trxnRequest, LogEntity logEntity) throws TimeOutException, InterruptedException, SocketException;

    void destroy();

    boolean sameAdress(String host, int port);

    /**
     * In TransactionProcessing this returns the current session id, or "" when no session exists
     * and nothing is sent.
     */
    String cancel(String uniqueIntegratorId);
}
