/*
 * Lazily created, process-wide registry of active transaction processors, found by host and port
 * through sameAdress. Every access to the list synchronizes on the list itself.
 */
package com.solsaza.ecr2eftweb.processing;

import java.util.ArrayList;
import java.util.List;

public class TransactionProcessingStorage {

    private static TransactionProcessingStorage processingStorage = null;

    private List<iTransactionProcessing> activeTransactions = new ArrayList<>();

    private TransactionProcessingStorage(){

    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized TransactionProcessingStorage getInstance(){
        if (processingStorage == null){
            processingStorage = new TransactionProcessingStorage();
        }
        return processingStorage;
    }


    /**
     * Duplicates are not checked, so the same address can be registered more than once.
     */
    public void addActiveProcessing(iTransactionProcessing transactionProcessing){
        synchronized (activeTransactions) {
            activeTransactions.add(transactionProcessing);
        }
    }

    /**
     * Removes every entry whose address matches, not only the first.
     */
    public void removeActiveProcessing(String host, int port){
        synchronized (activeTransactions) {
            activeTransactions.removeIf(it -> it.sameAdress(host ,port));
        }
    }

    /**
     * Returns the first match in insertion order, or null when none matches.
     */
    public iTransactionProcessing get(String host, int port){
        synchronized (activeTransactions) {
            for (iTransactionProcessing it : activeTransactions) {
                if (it.sameAdress(host,port))
                    return it;
            }
        }
        return null;
    }

}
