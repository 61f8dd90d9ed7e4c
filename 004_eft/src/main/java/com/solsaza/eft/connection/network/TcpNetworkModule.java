/*
 * Opens a TCP connection, writes request bytes and reads reply bytes, turning I/O errors into the
 * unchecked EFT exceptions. connect must run first, because it creates the socket that send, read
 * and close all use. read applies its own timeout on each call. A socket timeout becomes
 * EftTimoutException, while other I/O errors or end of stream become EftConnectionException.
 */
package com.solsaza.eft.connection.network;

import com.solsaza.eft.exceptions.EftConnectionException;
import com.solsaza.eft.exceptions.EftTimoutException;
import com.solsaza.toolkits.logs.Trace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TcpNetworkModule implements NetworkModule{
	private static final Logger log = LoggerFactory.getLogger(TcpNetworkModule.class);
	
	/**
	 * Replaced by each connect call; send, read and close act on whichever socket the last connect
	 * created.
	 */
	Socket socket;
	
	@Override
	public void connect(String host, int port, int timeout) throws EftConnectionException{
		try {
			socket = new Socket();
			// The timeout is in milliseconds, and zero waits without limit.
			socket.connect(new InetSocketAddress(host,port), timeout);
		} catch (IOException e) {
			throw new EftConnectionException(e.getMessage(), e);
		}
	}

	@Override
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// Close failures are only logged, so callers never need to handle them.
			log.error("Socket close exception", e);
		}
	}

	@Override
	public void send(byte[] data) throws EftConnectionException {
		if (log.isTraceEnabled()) {
			// request may carry card data, so only its size is logged
			log.trace("Data sending to " + socket + ", " + data.length + " bytes");
		}
		
		OutputStream outputStream;
		try {
			outputStream = socket.getOutputStream();
			outputStream.write(data);
			// Flushing pushes the bytes out before the caller starts waiting on read for the
			// reply.
			outputStream.flush();
		} catch (IOException e) {
			throw new EftConnectionException(e.getMessage(), e);
		}
	}

	@Override
	public byte[] read(int timeout) throws EftTimoutException, EftConnectionException {
		try {
			// Milliseconds, with zero meaning no limit; the setting stays on the socket for later
			// reads until changed again.
			socket.setSoTimeout(timeout);
			
			InputStream inputStream = socket.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			byte[] data = new byte[9999];

			// One read call blocks until at least one byte arrives, then returns what is available
			// up to the array length; a 120-byte reply gives nRead 120.
			int nRead = inputStream.read(data);
			
			// -1 means the peer has closed its side of the stream.
			if (nRead == -1)
				throw new EftConnectionException("Connection exception.");
			
			buffer.write(data, 0, nRead);
			buffer.flush();

			byte[] byteArray = buffer.toByteArray();
			
			if (log.isTraceEnabled()) {
				log.trace("Data receive from " + socket + "\n" + new Trace("Hex dump", byteArray));
			}
			
			return byteArray;
		} catch (SocketTimeoutException e) {
			throw new EftTimoutException(e.getMessage(), e);
		} catch (IOException e) {
			throw new EftConnectionException(e.getMessage(), e);
		}
	}

}
