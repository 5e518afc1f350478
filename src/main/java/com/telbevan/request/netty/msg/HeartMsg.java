/*
 * Uid is fixed at 0 and the body is constant JSON.
 */
package com.telbevan.request.netty.msg;

/**
 * @作用：心跳消息，内容须含 KeepConnect (不加 seq，解码时识别为心跳)
 */
public class HeartMsg extends BaseMsg {

	@Override
	public int getUid() {
		return 0;
	}

	@Override
	public String getMsgBody() {
		return "{\"KeepConnect\":\"1\"}";
	}
}
