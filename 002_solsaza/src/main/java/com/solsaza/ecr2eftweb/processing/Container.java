/*
 * Single-slot message handler: each incoming message replaces the stored one and sets a flag that
 * reading clears. An unread message is overwritten by the next one. Prototype scope gives every
 * injection point its own instance.
 */
package com.solsaza.ecr2eftweb.processing;

import com.solsaza.ecr2eftweb.communication.iHandler;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(scopeName = "prototype")
public class Container  implements iHandler {

    private boolean isReciveMsg = false;
    private byte[] receivedMsg;

    /**
     * Setting the flag and the message together under the lock keeps getMsg from seeing one change
     * without the other.
     */
    public synchronized void setReciveNewMsg(byte[] receivedMsg) {
        isReciveMsg = true;
        this.receivedMsg = receivedMsg;
    }

    @Override
    public boolean isReciveMsg() {
        return isReciveMsg;
    }

    @Override
    public synchronized byte[] getMsg(){
        isReciveMsg = false;
        return receivedMsg;
    }

    @Override
    public void handleIncomingMessage(byte[] inStr) {
        setReciveNewMsg(inStr);
    }

    @Override
    public byte[] getLastMsg() {
       return getMsg();
    }
}
