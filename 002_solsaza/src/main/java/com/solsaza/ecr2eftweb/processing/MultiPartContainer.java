/*
 * Rebuilds whole messages from the chunks the communication layer delivers and queues them for a
 * polling reader. A chunk that starts with '|', contains ':' and arrives when no partial data is
 * held is queued as it is, as a fleet message. Any other data is framed by a four-digit ASCII
 * length prefix followed by that many bytes, and is collected in an 8192-byte buffer. A small
 * state machine drives the framing, and one chunk can complete several queued messages. Readers
 * call isReciveMsg and then getMsg, and the ERROR state makes every later isReciveMsg call throw.
 */
package com.solsaza.ecr2eftweb.processing;

import com.solsaza.ecr2eftweb.communication.iHandler;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container realize sementic of waiting for one or
 * more messages from communication.
 */
public class MultiPartContainer implements iHandler {

    public enum ReceivingStatus{
        IDLE,
        WAITING_INITIAL,
        WAITING_MORE,
        COMPLETED,
        ERROR
        ;
    }

    /**
     * This capacity includes the 4-byte length prefix.
     */
    public final int MAX_WHOLE_MESSAGE_SIZE = 8192;

    private static Logger log = LoggerFactory.getLogger(MultiPartContainer.class);

    private final byte[] containMsg = new byte[MAX_WHOLE_MESSAGE_SIZE];
    private int currentLength = 0;
    private ReceivingStatus receivingStatus = ReceivingStatus.IDLE;
    /**
     * -1 means no length prefix has been parsed for the current frame.
     */
    private int awaitingTotalLength = -1;
    private byte[] lastMsg = new byte[0];

    private Queue<byte[]> responseChain = new LinkedList<byte[]>();

    @Override
    public boolean isReciveMsg() {

        // Once ERROR is set, every poll throws, and no method shown here resets the state.
        if (receivingStatus == ReceivingStatus.ERROR) {
            throw new RuntimeException(
                    "Error during receiving message occured. msg current= ["+ Arrays.toString(Arrays.copyOf(containMsg, currentLength)) + "] len = [" + currentLength +"]");
        }
        return !responseChain.isEmpty();
    }

    @Override
    public synchronized byte[] getMsg(){

        // remove throws on an empty queue, so callers must check isReciveMsg first.
        byte[] headMessage = responseChain.remove();
        lastMsg = headMessage;
        // The state stays COMPLETED while more messages wait in the queue, and becomes IDLE once
        // the queue is empty.
        receivingStatus = responseChain.size()> 0 ? ReceivingStatus.COMPLETED : ReceivingStatus.IDLE;
        return headMessage;
    }

    @Override
    public byte[] getLastMsg() {
        return lastMsg;
    }

    @Override
    public void handleIncomingMessage(byte[] inStr) {
        log.trace("Handled packet of length {}",inStr.length);

        // The check is written as a subtraction so it compares the chunk with the free space left;
        // a chunk that does not fit is dropped without copying and the state becomes ERROR.
        if (inStr.length > MAX_WHOLE_MESSAGE_SIZE - currentLength) {
            log.error("Incoming data of length {} exceeds buffer of {} bytes", inStr.length, MAX_WHOLE_MESSAGE_SIZE);
            receivingStatus = ReceivingStatus.ERROR;
            return;
        }

        System.arraycopy(inStr, 0, containMsg, currentLength, inStr.length);
        currentLength += inStr.length;

        boolean severalMessagesInBuffer = true;
        // The loop repeats only when a completed frame left bytes behind, so the next frame in the
        // same chunk is parsed too.
        while (severalMessagesInBuffer) {
            switch (receivingStatus) {
                case IDLE:
                case COMPLETED:
                	// fleet message processing only if message starts with '|', it means we received fleet response
                    if (inStr.length > 0 && currentLength == inStr.length && inStr[0] == '|' &&  isContainFleetDelimiter(inStr)) {
                    	// in that case simply put new message to queue
                        putNewMessage(inStr);
                        // The chunk is queued whole and the buffer is emptied, so fleet messages
                        // are never split or joined with other data here.
                        receivingStatus = ReceivingStatus.COMPLETED;
                        currentLength = 0;
                        severalMessagesInBuffer = false;                                                
                        continue;
                    }
                   
					// message is usual and not be fleet, handling starts here
                    if (currentLength >= 4) {
                        // At least 4 bytes are present, so the length prefix can be read.
                        calculateLength();
                        severalMessagesInBuffer = inProgressHandlerStateSwitcher();
                    } else {
                        // Fewer than 4 bytes so far, so the code waits for more data before
                        // parsing the length.
                        receivingStatus = ReceivingStatus.WAITING_INITIAL;
                        severalMessagesInBuffer = false;
                    }
                    break;
                case WAITING_INITIAL:
                    if (currentLength >= 4) {
                        calculateLength();                        
                        severalMessagesInBuffer = inProgressHandlerStateSwitcher();                        
                    } else {
                        severalMessagesInBuffer = false;
                    }
                    break;
                case WAITING_MORE:
                    {
						// The length is already known, so only completion is checked.
						severalMessagesInBuffer = inProgressHandlerStateSwitcher();
					}
                    break;
                case ERROR:
                    severalMessagesInBuffer = false;
                    break;
            }
        }

    }

	// the first four bytes carry the message length as ASCII digits
	private void calculateLength() {
		// Any non-digit in the prefix sets ERROR instead of producing a wrong length.
		for (int i = 0; i < 4; i++) {
			if (this.containMsg[i] < '0' || this.containMsg[i] > '9') {
				log.error("Invalid length prefix received");
				awaitingTotalLength = -1;
				receivingStatus = ReceivingStatus.ERROR;
				return;
			}
		}
		// For example, the prefix "0012" gives 12, so the whole frame is 16 bytes including the
		// prefix.
		awaitingTotalLength = 1000*(this.containMsg[0] - '0') + 100*(this.containMsg[1] - '0')
		        + 10*(this.containMsg[2] - '0') + this.containMsg[3] - '0';
		// Lengths up to 8188 fit; for example, "9999" needs 10003 bytes and sets ERROR.
		if (awaitingTotalLength + 4 > MAX_WHOLE_MESSAGE_SIZE) {
			log.error("Received length of [{}] exceeds buffer of {} bytes", awaitingTotalLength, MAX_WHOLE_MESSAGE_SIZE);
			awaitingTotalLength = -1;
			receivingStatus = ReceivingStatus.ERROR;
			return;
		}
		log.trace("received length of [{}]",awaitingTotalLength);
	}

    private boolean checkForCompletionInternal() {
    	
        // With 12 bytes awaited, the frame is complete once 16 bytes are buffered.
        if (currentLength >= awaitingTotalLength+4 && awaitingTotalLength != -1) {
            return true;
        }
        return false;
    }

    private void onComplete() {
        byte[] storingMessage = new byte[awaitingTotalLength+4];
        // The stored message keeps its 4-byte prefix.
        storingMessage = Arrays.copyOf(containMsg, awaitingTotalLength+4);
        putNewMessage(storingMessage);

        if (currentLength > awaitingTotalLength+4) {
            // Leftover bytes are moved to the front and the state set to IDLE, so the loop parses
            // the next prefix. For example, 20 buffered bytes with a 16-byte frame leave 4 bytes.
            System.arraycopy(containMsg, awaitingTotalLength + 4, containMsg, 0, currentLength - (awaitingTotalLength + 4));
            receivingStatus = ReceivingStatus.IDLE;
            currentLength -= awaitingTotalLength + 4;
        } else {
            currentLength = 0;
            receivingStatus = ReceivingStatus.COMPLETED;
        }
        awaitingTotalLength = -1;
    }

    private synchronized void putNewMessage(byte[] msg) {
        responseChain.add(msg);
    }

	/**
	 * Returns true only when a frame completed and bytes remain after it; an unfinished frame
	 * moves the state to WAITING_MORE.
	 */
	private boolean inProgressHandlerStateSwitcher() {
		boolean severalMessagesInBuffer;
		if (receivingStatus == ReceivingStatus.ERROR) {
			return false;
		}
		if (checkForCompletionInternal()) {
		    onComplete();
		    if (receivingStatus == ReceivingStatus.COMPLETED) {
		        severalMessagesInBuffer = false;
		    }
		    else {
		        severalMessagesInBuffer = true;
		    }
		} else {
		    receivingStatus = ReceivingStatus.WAITING_MORE;
		    severalMessagesInBuffer = false;
		}
		return severalMessagesInBuffer;
	}
	
	/**
	 * Looks for a ':' at any position in the chunk.
	 */
	private boolean isContainFleetDelimiter(byte[] inStr) {
        for (byte it : inStr) {
            if (it== ':') {
            	return true;
            }
        }
        return false;
    }
}
