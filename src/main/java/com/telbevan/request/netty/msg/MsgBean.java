/*
 * Pairs a framed outgoing string with the IMessage for its reply; both are set only in the
 * constructor.
 */
package com.telbevan.request.netty.msg;

import com.telbevan.request.netty.base.IMessage;

/**
 * @作用：待发送的消息 (已按协议组帧) 及其应答回调
 */
public class MsgBean {

	private String msg;
	private IMessage imessage;

	public MsgBean(String msg, IMessage imessage) {
		this.msg = msg;
		this.imessage = imessage;
	}

	public String getMsg() {
		return msg;
	}

	public IMessage getImessage() {
		return imessage;
	}
}
