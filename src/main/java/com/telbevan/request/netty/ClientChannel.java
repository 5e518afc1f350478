/*
 * Adapts a Netty Channel to the IChannel interface, forwarding close and open checks. Writes are
 * serialized on this wrapper instance.
 */
package com.telbevan.request.netty;

import com.telbevan.request.netty.base.IChannel;

import io.netty.channel.Channel;

/**
 * @作用：Client Channel实现类
 */
public class ClientChannel implements IChannel {

	private Channel mChannel;

	public ClientChannel(Channel channel) {
		this.mChannel = channel;
	}

	@Override
	public void close() {
		mChannel.close();
	}

	@Override
	public boolean isOpen() {
		return mChannel.isOpen();
	}

	@Override
	public synchronized void sendMsg(Object value) {
		// Each ClientHandler callback creates its own wrapper, so this lock only orders writes
		// made through the same instance.
		mChannel.writeAndFlush(value);
	}

}
