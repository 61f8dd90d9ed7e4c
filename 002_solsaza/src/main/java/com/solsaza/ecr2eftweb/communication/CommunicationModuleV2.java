/*
 * Maintains one TCP client connection through Netty and passes every block of bytes read from it
 * to an iHandler. connect builds an event-loop group and a pipeline of a byte-array encoder, a
 * byte-array decoder and a handler that gives each decoded array to the current handler field;
 * send writes through the same channel. The handler, host and port must be set before connect, and
 * connect must run before send. shutdownSession closes only the channel, while destroy stops the
 * event-loop group.
 */
package com.solsaza.ecr2eftweb.communication;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.bytes.ByteArrayDecoder;
import io.netty.handler.codec.bytes.ByteArrayEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CommunicationModuleV2 implements iCommunicator {
	private static Logger log = LoggerFactory.getLogger(CommunicationModuleV2.class);
	/**
	 * Filled by Spring injection when the class is a bean, or replaced later through
	 * addResponseHandler; channelRead reads this field on every message, so a replacement takes
	 * effect for later reads.
	 */
	@Autowired
	private iHandler handler = null;

	private String host = "localhost";
	private int port = 8888;
	
	private Channel channel;
	private NioEventLoopGroup group;
	
	public CommunicationModuleV2() {}
	
	public CommunicationModuleV2(String host, int port) {
		this.host = host;
		this.port = port;
	}
	
	public void setHost(String host) {
		this.host = host;
	}
	
	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public void connect() {
		group = new NioEventLoopGroup();
		Bootstrap bootstrap = new Bootstrap()
			.group(group)
			.channel(NioSocketChannel.class)
			.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000)
			.option(ChannelOption.SO_KEEPALIVE, true)
			.handler(new ChannelInitializer<Channel>() {
	        @Override
	        protected void initChannel(Channel ch) throws Exception {
				ch.pipeline().addLast(new ByteArrayEncoder());				
				ch.pipeline().addLast(new ByteArrayDecoder());
				// No framing decoder comes before this handler, so each call receives whatever
				// bytes one read produced, and one logical message may be split across several
				// calls.
				ch.pipeline().addLast(new ChannelInboundHandlerAdapter() {
					@Override
					public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
						CommunicationModuleV2.this.handler.handleIncomingMessage((byte[])msg);						
					}

					@Override
					public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
						// Closing the channel on any pipeline error makes isConnected return false
						// afterwards, so send then throws instead of writing.
						log.error("Connection to " + host + ":" + port + " failed, closing it", cause);
						ctx.close();
					}
	        	});
	        }
		});
		ChannelFuture connect;
		try {
			// sync blocks for up to the 10000 ms connect timeout; only an interrupt is wrapped
			// here, and other connect failures propagate as sync throws them.
			connect = bootstrap.connect(host, port).sync();
		} catch (InterruptedException e) {
			throw new RuntimeException("Fail to connect", e);
		}
		channel = connect.channel();
	}

	@Override
	synchronized public void send(byte[] request) {
		if (channel != null && channel.isActive()) {
			try {
				// The method is synchronized and waits on the write, so writes from concurrent
				// callers are serialised and each call returns only after its write has completed
				// or failed.
				channel.writeAndFlush(request).await();
			} catch (InterruptedException e) {
				throw new RuntimeException("Fail to send request", e);
			}
		} else {
			throw new RuntimeException("Socket is not initialized yet");
        }
    }

	@Override
	public void shutdownSession() {
        if (channel != null) {
        	channel.close();
        }
		channel = null;
    }
	
	@Override
	public void addResponseHandler(iHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public boolean isConnected() {
		return channel != null && channel.isActive();
	}

	@Override
	public void destroy() {
		if (group != null) {
			group.shutdown();
		}
	}

	@Override
	public boolean sameAdress(String host, int port) {
		if(host != null && this.host != null && host.equals(this.host) && this.port == port) return true;
		return false;
	}
}
