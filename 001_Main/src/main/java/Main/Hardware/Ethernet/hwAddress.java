package Main.Hardware.Ethernet;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * Hardware (MAC) address of this computer.
 */
public class hwAddress {

	/**
	 * @return the MAC address of the interface of the local host, else of the first interface
	 *         that has one, as "00-1A-2B-3C-4D-5E"; "" if there is none
	 */
	public String getHWAddressStr() throws UnknownHostException, SocketException {
		byte[] mac = null;
		NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
		if (ni != null)
			mac = ni.getHardwareAddress();
		for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); mac == null && e.hasMoreElements();) {
			ni = e.nextElement();
			if (!ni.isLoopback())
				mac = ni.getHardwareAddress();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; mac != null && i < mac.length; i++) {
			if (i > 0)
				sb.append('-');
			sb.append(String.format("%02X", mac[i]));
		}
		return sb.toString();
	}
}
