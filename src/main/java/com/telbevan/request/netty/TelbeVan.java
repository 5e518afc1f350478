/*
 * Creates the socket handler, socket facade and request helper singletons up front. SocketHandler
 * is created first, so its Handler is bound to the Looper of the thread that calls init.
 */
package com.telbevan.request.netty;

import com.telbevan.helper.RequestHelper;

/**
 * @作用：App 向外提供的入口
 */
public class TelbeVan {
	
	/**
	 * SDK 初始化
	 */
	public static void init() {
		SocketHandler.getInstance();
		SocketHelper.getInstance();
		RequestHelper.getInstance();
	}
	
}
