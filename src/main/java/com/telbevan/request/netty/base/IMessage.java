/*
 * Gives a request's reply with its code, or its failure exception.
 */
package com.telbevan.request.netty.base;

/**
 * @作用：单次请求的应答回调，code 为应答的 wifi_cmd
 */
public interface IMessage {

	void receiveMsg(int code, String msg);

	void onFailed(Exception e);
}
