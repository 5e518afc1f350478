/*
 * What the SDK needs from one connection: close, check, send.
 */
package com.telbevan.request.netty.base;

/**
 * @作用：连接通道接口
 */
public interface IChannel {

	void close();

	boolean isOpen();

	void sendMsg(Object value);
}
