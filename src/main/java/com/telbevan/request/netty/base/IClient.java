/*
 * Opens a channel to ip:port with handler for events; disconnects it.
 */
package com.telbevan.request.netty.base;

/**
 * @作用：客户端接口
 */
public interface IClient {

	IChannel connect(String ip, int port, IHandler handler) throws Exception;

	boolean disconnect() throws Exception;
}
