package Tools.ConnectivityTest;

import Main.Classes.Util.Convert;

import Protocols.ConnectivityTestResponder.iCommonConsts;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One-shot request/response client. Each call opens a new socket, sends "XXXXX" plus a one-digit
 * command, and closes after one read.
 */
public class ConnectionTester implements iCommonConsts {

    /**
     * The loop sleeps 50 ms before each check of the counter. It gives up after 11 sleeps, about
     * 550 ms.
     */
    private int max_retries = 10; // ~500 ms timeout
    private String host = "127.0.0.1";
    private int port = 8000;

    private Object dispatchRequest (String request, byte[] array) {
        InputStream inStream  = null;
        OutputStream outStream = null;
        DataInputStream m_DIS = null;
        DataOutputStream m_DOS = null;



        Socket sock = null;
        try {
            sock = new Socket (host, port);
            inStream = sock.getInputStream();
            outStream = sock.getOutputStream();
            m_DIS = new DataInputStream (inStream);
            m_DOS = new DataOutputStream (outStream);

            // The request text and the optional payload are sent in one write, payload directly
            // after the 6-char command prefix.
            byte[ ] finalArray;
            if (array != null) {
                finalArray = new byte[request.length() + array.length];
                System.arraycopy(request.getBytes(), 0, finalArray, 0, request.length());
                System.arraycopy(array, 0, finalArray, request.length(), array.length);
                m_DOS.write(finalArray);
            }
            else {
                m_DOS.write(request.getBytes());
            }



            int count = 0;
            int gotData = 0;
            // An interrupted sleep is ignored and does not advance the retry count.
            while ((gotData = m_DIS.available()) == 0) {
                try {
                    Thread.sleep(50);
                    if (count == max_retries) {
                        sock.close();
                        return null;
                    }
                    ++count;
                } // while to check
                catch (InterruptedException e) {
                }
            }

            // Server responds
            byte[ ] m_Byte = null;
            m_Byte = new byte [gotData];
            // Only the bytes available() reported are read. Anything arriving later is not read
            // before the socket closes.
            m_DIS.read(m_Byte);
            sock.close();
            // The command code of the response is at offset 5
            byte[ ] bcommand = new byte[1];
            // The reply echoes the command code at offset 5 and any payload starts at offset 6. A
            // reply shorter than 6 bytes throws and ends up as null.
            System.arraycopy(m_Byte, 5, bcommand, 0, 1);
            int result = Convert.toIntA(bcommand);
            // The return type depends on the reply code: String for 0/7, Boolean for 1/3, byte[]
            // for 2/4/5/6. Callers cast, so a mismatched reply throws ClassCastException.
            switch(result) {
            case 0:
                return "Server restarting ...";
            case 1:
                return true;
            case 2:
                byte[ ] holder = new byte[m_Byte.length - 6];
                System.arraycopy(m_Byte, 6, holder, 0, m_Byte.length - 6);
                return holder;
            case 3:
                // A first byte of 0x30 means false. Any other first byte means true.
                if (m_Byte[0] == (byte)0x30) {
                    return false;
                } else {
                    return true;
                }
            case 4:
                holder = new byte[m_Byte.length - 6];
                System.arraycopy(m_Byte, 6, holder, 0, m_Byte.length - 6);
                return holder;
            case 5:
                if(m_Byte[0] == (byte) 0x30) {
                    byte[ ] message = new byte[m_Byte.length - 6];
                    System.arraycopy(m_Byte, 6, message, 0, m_Byte.length - 6);
                    return message;
                } else if (m_Byte[0] == (byte) 0x31) {     // Pay
                    return new String("yes").getBytes();
                } else if (m_Byte[0] == (byte) 0x32) {     // Serv
                    return new String("serv").getBytes();
                } else if (m_Byte[0] == (byte) 0x33) {     // GUI
                    return new String("gui").getBytes();
                } else {
                    return new String("no").getBytes();
                }
            case 6:
                if(m_Byte[0] == (byte) 0x30) {
                    byte[ ] message = new byte[m_Byte.length - 6];
                    System.arraycopy(m_Byte, 6, message, 0, m_Byte.length - 6);
                    return message;
                } else if (m_Byte[0] == (byte) 0x31) {     // Pay
                    return new String("yes").getBytes();
                } else if (m_Byte[0] == (byte) 0x32) {     // Serv
                    return new String("serv").getBytes();
                } else if (m_Byte[0] == (byte) 0x33) {     // GUI
                    return new String("gui").getBytes();
                } else {
                    return new String("no").getBytes();
                }
            case 7:
                return "Server stopping ...";
            default:
                System.out.println("Incorrect server response!");
                return null;
            }
        } catch (Exception e) {
            // Every failure, including connection refusal, maps to null.
            if (sock != null) {
                try {
                    sock.close();
                } catch (Exception ignored) {
                }
            }
            return null;
        }
    }

    /**
     * Checks connectivity status to the specified server and port.
     * Using null values will target the default host and port settings (localhost, port 8000)
     * @param Host The IP address of the server we want to check connectivity for
     * @param Port The TCP port on which the server "listens" for configuration requests
     * @return boolean value which depends on connection status
     */
    public boolean getConnectionStatus(String Host, String Port) {
        try {
            if ((Host != null) ) {                                            // params OK !
                host = Host;
            }
            if ((Port != null) ) {                                             // params OK !
                port = Integer.parseInt(Port);
            }

            // Any Boolean counts as connected. A non-Boolean reply throws ClassCastException and
            // is reported as a parameter error.
            Boolean result = (Boolean) dispatchRequest("XXXXX" + Integer.toString(1), null);
            if (result != null) {
                return true;
            }
            else {
                return false;
            }
        } catch (Exception e) {
            System.out.println("Error parsing input parameters ..." + e.getMessage());
            return false;
        }
    }

    /**
     * Applies new configuration data to the specified server.
     * Using null values will target the default host and port settings (localhost, port 8000)
     * @param array array of bytes representing the XML configuration file of the SmartVista LINK Connectivity Test
     * @param Host The IP address of the server we want to contact
     * @param Port The TCP port on which the server "listens" for configuration requests
     * @return Tells if the applied configuration works
     */
    public boolean applyConfigFile(byte[] array, String Host, String Port) {
        if((Host != null) ) {                                               // params OK !
            host = Host;
        }
        if((Port != null) ) {                                                // params OK !
            port = Integer.parseInt(Port);
        }
        // Not wrapped in try: a null reply returns false, and a bad port
        // throws NumberFormatException to the caller.
        Boolean result = (Boolean)dispatchRequest("XXXXX" + Integer.toString(3), array);
        return result != null && result;
    }

    /**
     * Requests configuration data from the specified server.
     * Using null values will target the default host and port settings (localhost, port 8000)
     * @param Host The IP address of the server we want to contact
     * @param Port The TCP port on which the server "listens" for configuration requests
     * @return An array of bytes representing the XML configuration file of the SmartVista LINK Connectivity Test
     */
    public byte[ ] requestConfig(String Host, String Port) {
        if((Host != null) ) {                                                 // params OK !
            host = Host;
        }
        if((Port != null) ) {                                                 // params OK !
            port =  Integer.parseInt(Port);
        }
        // A null reply returns null. A reply of another type throws ClassCastException to the
        // caller.
        return (byte[ ]) dispatchRequest("XXXXX" + Integer.toString(2), null);
    }

    /**
     * Restarts the specified server.
     * Using null values will target the default host and port settings (localhost, port 8000)
     * @param Host The IP address of the server we want to restart
     * @param Port The TCP port on which the server "listens" for configuration requests
     * @return A status message about the restart
     */
    public String restartServer(String Host, String Port) {
        try {
            if ((Host != null) ) {                                            // params OK !
                host = Host;
            }
            if ((Port != null) ) {                                             // params OK !
                port = Integer.parseInt(Port);
            }

            String result = (String) dispatchRequest("XXXXX" + Integer.toString(0), null);
            if (result != null) {
                return result;
            } else {
                return "Error restarting server";
            }
        } catch (Exception e) {
            System.out.println("Error parsing input parameters" + e.getMessage());
            return null;
        }
    }

    /**
     * Used internally by the license validation system. Only applies a license file
     * @param array array of bytes representing the license file
     * @param Host The IP address of the server we apply the license
     * @param Port The TCP port on which the server "listens" for configuration requests
     * @return The server's answer to applying the license
     */
    public byte[ ] applyLicenseFile(byte[ ] array, String Host, String Port) {
        if((Host != null) ) {                                                // params OK !
            host = Host;
        }
        if((Port != null) ) {                                                 // params OK !
            port = Integer.parseInt(Port);
        }
        return (byte[ ]) dispatchRequest("XXXXX" + Integer.toString(5), array);
    }

    /**
     * Used internally by the license validation system. Only requests a license file
     * @param Host The IP address of the server we request the license from
     * @param Port The TCP port on which the server "listens" for configuration requests
     * @return byte array containing license file
     */
    public byte[ ] requestLicense(String Host, String Port) {
        if((Host != null) ) {                                                 // params OK !
            host = Host;
        }
        if((Port != null) ) {                                                 // params OK !
            port = Integer.parseInt(Port);
        }
        return (byte[ ]) dispatchRequest("XXXXX" + Integer.toString(4), null);
    }

    /**
     * Used internally by the license validation system. Applies a whole license file
     * @param array array of bytes representing the new configuration file (optional)
     * @param Host The IP address of the server we apply the configuration to
     * @param Port The TCP port on which the server "listens" for configuration requests
     * @return The server's answer to applying the license file
     */
    public byte[ ] applyWholeLicenseFile(byte[ ] array, String Host, String Port) {
        if((Host != null) ) {                                                // params OK !
            host = Host;
        }
        if((Port != null) ) {                                                 // params OK !
            port = Integer.parseInt(Port);
        }
        return (byte[ ]) dispatchRequest("XXXXX" + Integer.toString(6), array);
    }

    /**
     * Stops (shuts down) the specified server.
     * Using null values will target the default host and port settings (localhost, port 8000)
     * @param Host The IP address of the server we want to contact
     * @param Port The TCP port on which the server "listens" for configuration requests
     * @return A string containing an OK message or the error message
     */
    public String stopServer(String Host, String Port) {
        try {
            if ((Host != null) ) {                                            // params OK !
                host = Host;
            }
            if ((Port != null) ) {                                             // params OK !
                port = Integer.parseInt(Port);
            }

            String result = (String) dispatchRequest("XXXXX" + Integer.toString(7), null);
            if (result != null) {
                return result;
            }
            else {
                return "Error stopping server";
            }
        } catch (Exception e) {
            System.out.println("Error parsing input parameters" + e.getMessage());
            return null;
        }
    }
}
