/*
 * Holds the single TCP connection to the device using a Netty Bootstrap and NIO event loop group,
 * created lazily and torn down on release. connect installs a pipeline with the caller's handler
 * and opens a channel only if none is open. The isRelease flag is what SocketHandler reads to
 * decide whether to reconnect after a disconnect. releaseConnected sets the flag, and the next
 * connect clears it.
 */
package com.telbevan.request.netty;

import com.telbevan.request.netty.base.IChannel;
import com.telbevan.request.netty.base.IClient;
import com.telbevan.request.netty.base.IHandler;
import com.telbevan.utils.Lg;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

/**
 * @作用：Netty 的工具基础类
 */
public class Client implements IClient {
	private EventLoopGroup workerGroup;
	private Bootstrap mBootstrap;
	private static volatile Client mClientHelper;
	private Channel channel;
	private IChannel mIChannel;
	private boolean isRelease = false;
	

	public static Client getInstance() {
		
		if (mClientHelper == null) {
			synchronized (Client.class) {
				if (mClientHelper == null) {
					mClientHelper = new Client();

				}
			}
		}
		return mClientHelper;
	}

	private Client() {
		
	}

	@Override
	public synchronized IChannel connect(String ip, int port, IHandler ihandle)
			throws Exception {
		getBootstrap();		
		// The handler is replaced on every call, but it applies only to channels opened afterward;
		// an already open channel keeps its pipeline.
		mBootstrap.handler(new ClientChannelInitializer(ihandle));

		if (channel == null || !channel.isOpen()) {
			// sync() blocks the calling thread until the connect finishes and rethrows a
			// connection failure, which callers catch.
			channel = mBootstrap.connect(ip, port).sync().channel();
		}
		
		mIChannel =  new ClientChannel(channel);

		return mIChannel;
	}

	/**
	 * 按需创建线程组和 Bootstrap
	 */
	private void getBootstrap() {
		// Clearing the flag here lets a reconnect after releaseConnected schedule automatic
		// reconnects again.
		isRelease = false;
		if (workerGroup == null || workerGroup.isTerminated()) {
			workerGroup = new NioEventLoopGroup();
		}

		if (mBootstrap == null) {
			mBootstrap = new Bootstrap();
			mBootstrap.group(workerGroup);
			mBootstrap.channel(NioSocketChannel.class);
			mBootstrap.option(ChannelOption.SO_KEEPALIVE, true);
		}
	}

	@Override
	public boolean disconnect() throws Exception {
		Session.getInstance().setLocal(false);
		if (mIChannel != null && mIChannel.isOpen()) {
			mIChannel.close();
			return true;
		}
		
		return true;
	}
	
	
	public boolean isConnected()	{
		if(mIChannel!=null && mIChannel.isOpen()) {
			return true;
		}		
		// Reporting "not connected" also marks the session as not local, so a status check has a
		// side effect.
		Session.getInstance().setLocal(false);
		return false;
	}
	/**
	 * 释放
	 */
	public void releaseConnected() {
		Session.getInstance().setLocal(false);
		// This is set before the channel is closed, so when the resulting channelInactive calls
		// SocketHandler.disConnect, the reconnect is not scheduled.
		setRelease(true);
		Lg.w("TAG", "-------释放--1-->" + isRelease);
		if (workerGroup!=null) {
			workerGroup.shutdownGracefully();
			workerGroup= null;
		}
				
		if (mBootstrap!=null) {
			mBootstrap =null;
		}
		
		if (mIChannel != null && mIChannel.isOpen()) {
			mIChannel.close();			
		}	
		
	}
	
	
	
	/**
	 * @return the isRelease
	 */
	public boolean isRelease() {
		return isRelease;
	}

	/**
	 * @param isRelease the isRelease to set
	 */
	public void setRelease(boolean isRelease) {
		this.isRelease = isRelease;
	}

}
