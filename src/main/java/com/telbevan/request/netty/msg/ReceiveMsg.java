/*
 * Holds a reply's command code and JSON body as given and returns them unchanged.
 */
package com.telbevan.request.netty.msg;

/**
 * @作用：收到的应答消息
 */
public class ReceiveMsg extends BaseMsg {

	private int wifiCmd;
	private String jsonBody;

	public ReceiveMsg(int wifiCmd, String jsonBody) {
		this.wifiCmd = wifiCmd;
		this.jsonBody = jsonBody;
	}

	@Override
	public int getUid() {
		return wifiCmd;
	}

	@Override
	public String getMsgBody() {
		return jsonBody;
	}
}
