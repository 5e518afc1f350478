/*
 * Bridges Netty channel events to the IHandler callbacks and keeps Session's local-connection flag
 * in step. Activation and each read set the flag true; becoming inactive or an exception sets it
 * false. On activation the Session's connect listener, if present, is also told the link is up. A
 * fresh ClientChannel wrapper is created for every event.
 */
package com.telbevan.request.netty;

import android.util.Log;

import com.telbevan.request.netty.base.IHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * @client 数据处理
 */
public class ClientHandler extends ChannelInboundHandlerAdapter {

	private IHandler mIHandler;

	public ClientHandler(IHandler mIHandler) {
		super();
		this.mIHandler = mIHandler;
	}

	@Override
	public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
		super.channelRegistered(ctx);

	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {

		Log.i("TAG", "----channelActive----连接ok---");
		ClientChannel clientChannel = new ClientChannel(ctx.channel());
		// SocketHandler.connect stores this channel for sending and starts the heartbeat timer, so
		// sends work only after activation.
		mIHandler.connect(clientChannel);
		Session.getInstance().setLocal(true);
		if (Session.getInstance().getConnectListener() != null) {
			Session.getInstance().getConnectListener().isConnected(true);
		}
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		Log.d("TAG", "----channelInactive----断连------");
		// This lets SocketHandler schedule the two-second reconnect unless the client was
		// released.
		mIHandler.disConnect();
		Session.getInstance().setLocal(false);

	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg)
			throws Exception {
		Log.v("TAG", "---------channelRead--------->" + msg.toString());
		ClientChannel clientChannel = new ClientChannel(ctx.channel());
		// msg here is the BaseMsg produced by ClientDecoder.
		mIHandler.receiveMsg(clientChannel, msg);
		Session.getInstance().setLocal(true);
	}

	@Override
	public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
		super.channelReadComplete(ctx);
	}

	@Override
	public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
		super.channelUnregistered(ctx);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
			throws Exception {
		Log.i("TAG", "---exceptionCaught-----6----" + cause.getLocalizedMessage());
		ClientChannel clientChannel = new ClientChannel(ctx.channel());
		mIHandler.exception(clientChannel, cause);
		// Closing the channel here also fires channelInactive, which leads to the reconnect path
		// in SocketHandler.
		clientChannel.close();
		Session.getInstance().setLocal(false);
	}
}
