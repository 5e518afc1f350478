/*
 * Sets up the pipeline of each new channel: outgoing strings are encoded as UTF-8, and incoming
 * data passes through ClientDecoder and then ClientHandler, which reports to the IHandler given
 * here.
 */
package com.telbevan.request.netty;

import com.telbevan.request.netty.base.IHandler;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

/**
 * @作用：初始化 pipeline：String 编码、消息解码、数据处理
 */
public class ClientChannelInitializer extends ChannelInitializer<SocketChannel> {

	private IHandler mIHandler;

	public ClientChannelInitializer(IHandler mIHandler) {
		this.mIHandler = mIHandler;
	}

	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
		ch.pipeline().addLast(new StringEncoder(CharsetUtil.UTF_8));
		// The decoder sits before the handler, so the handler only sees decoded messages.
		ch.pipeline().addLast(new ClientDecoder());
		ch.pipeline().addLast(new ClientHandler(mIHandler));
	}
}
