package com.telbevan.request.netty.msg;

/**
 * @作用：消息基类
 */
public abstract class BaseMsg {

	/**
	 * 消息标识 (应答为 wifi_cmd)
	 */
	public abstract int getUid();

	/**
	 * 消息内容
	 */
	public abstract String getMsgBody();
}
