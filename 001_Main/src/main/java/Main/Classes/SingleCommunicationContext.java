/*
 * Holds a client identifier with either a blocking Socket or an NIO SelectionKey.
 */
package Main.Classes;

import java.net.Socket;
import java.nio.channels.SelectionKey;

public class SingleCommunicationContext {
    String m_ID;
    Socket m_client;
    SelectionKey m_SelectionKey;

    public SingleCommunicationContext(String strID, Socket client){
        m_ID = strID;
        m_client = client;
    }

    /**
     * The socket is left null. The new context is printed to standard output.
     */
    public SingleCommunicationContext(String strID, SelectionKey sk){
        System.out.println("added new context " + strID + " --> " + sk);
        m_ID = strID;
        m_SelectionKey = sk;
        m_client = null;
    }

}
