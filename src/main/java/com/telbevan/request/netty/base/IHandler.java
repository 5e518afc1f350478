/*
 * Callbacks over one channel's life: connected, gone, failed, each message received.
 */
package com.telbevan.request.netty.base;

/**
 * @作用：通道事件处理接口
 */
public interface IHandler {

	void connect(IChannel ch) throws Exception;

	void disConnect() throws Exception;

	void exception(IChannel ch, Throwable cause) throws Exception;

	void receiveMsg(IChannel ch, Object msg) throws Exception;
}
