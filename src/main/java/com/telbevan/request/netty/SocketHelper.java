/*
 * Facade over the shared Client and SocketHandler singletons for connecting, sending, reconnecting
 * and registering a listener for local network messages. connect stores host and port in Session
 * before connecting, which is where SocketHandler's automatic reconnect reads them. Connection
 * work runs on a new thread.
 */
package com.telbevan.request.netty;

import com.telbevan.listener.ILocalMessage;
import com.telbevan.request.netty.base.IMessage;
import com.telbevan.utils.Lg;

/**
 * Socket 连接封装
 */
public class SocketHelper {
	private static final String TAG = "Socket";
	private static volatile SocketHelper mClientHelper;
	private static Client mClient;
	private static SocketHandler mSocketHandler;

	private SocketHelper() {

	}

	public static SocketHelper getInstance() {
		if (mClientHelper == null) {
			synchronized (SocketHelper.class) {
				if (mClientHelper == null) {
					mClientHelper = new SocketHelper();
					// Caching the singletons here means every instance method depends on
					// getInstance having been called first.
					mClient = Client.getInstance();
					mSocketHandler = SocketHandler.getInstance();
				}
			}
		}
		return mClientHelper;
	}

	/**
	 * 发送请求
	 * 
	 * @param params
	 * @param imessage
	 */
	public void sendMsg(String params, IMessage imessage) {
		if (params != null) {		
			Lg.i(TAG, "params=" + params);
		}
		
		mSocketHandler.sendMsg(params, imessage);
	}
	
	public boolean isConnnected()	{
		return mClient.isConnected();
	}
	
	/**
	 * 重新连接
	 */
	public void restartConnnect()	{
		// releaseConnect sets the release flag, and the connect that follows clears it again in
		// Client's getBootstrap.
		releaseConnect();
		connect(Session.getInstance().getHost(), Session.getInstance().getPort());
	}

	/**
	 * 断开连接
	 */
	public void releaseConnect() {
		mSocketHandler.releaseSocket();
	}

	/**
	 * 在新线程中连接
	 */
	public void connect(final String hostName, final int port) {
		new Thread() {
			@Override
			public void run() {
				Session.getInstance().setHost(hostName);
				Session.getInstance().setPort(port);
				try {
					// Skipped when a channel is already open, so calling connect twice does not
					// open a second link.
					if (!mClient.isConnected()) {
						mClient.connect(hostName, port, mSocketHandler);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed attempt is reported to the connect listener with false; a success
					// is reported from ClientHandler.channelActive.
					Session.getInstance().setLocal(false);
					if (Session.getInstance().getConnectListener() != null) {
						Session.getInstance().getConnectListener().isConnected(false);
					}
				}
			}
		}.start();
	}

	/**
	 * 局域网
	 * 
	 * @param listener
	 */
	public void registerListener(ILocalMessage listener) {
		mSocketHandler.setIMessage(listener);
	}

	public void unregisterListener() {
		mSocketHandler.removeIMessage();
	}

}
