/*
 * Adds a rolling two-digit hex "seq" field to outgoing JSON text so that replies can be matched to
 * retransmissions. Heartbeats and app_cmd 61 messages are left unchanged. The counter is a single
 * static shared by all callers.
 */
package com.telbevan.request.netty;

/**
 * @作用：socket 消息指令重传处理
 */
public class RetransmissonHepler {

	/**
	 * 消息接口重传标识，取值 00 到 ff，心跳不加
	 */
	public static int COUNT = 0x00;

	/**
	 * 标记该接口支持重传
	 * 
	 * @param msg
	 *            需要给接口堆加上 seq:xx
	 */
	public static String appendRetransMessage(String msg) {
		if (msg == null || msg.contains("KeepConnect") || msg.length() < 1 || msg.contains("\"app_cmd\":\"61\"")) {
			return msg;
		}
		// Drops the last character, assumed to be the closing brace, and appends the field; for
		// example {"app_cmd":"24"} becomes {"app_cmd":"24","seq":"01"}.
		StringBuffer sb = new StringBuffer(msg.substring(0, msg.length() - 1));
		sb.append(appendSeq());
		return sb.toString();
	}

	private static String appendSeq() {
		StringBuffer sb = new StringBuffer(",\"seq\":\"");
		sb.append(getSeqValue());
		sb.append("\"}");
		return sb.toString();
	}

	private static String getSeqValue() {
		// The counter is incremented before use, so the first value sent is "01"; after "ff" (255)
		// it wraps to "00".
		if (COUNT == 255) {
			COUNT = 0;
		} else {
			COUNT = COUNT + 1;
		}
		String hex = Integer.toHexString(COUNT);
		if (hex.length() < 2) {
			hex = "0" + hex;
		}

		return hex;
	}

}
