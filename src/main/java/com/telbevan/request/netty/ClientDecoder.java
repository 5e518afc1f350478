/*
 * Splits the inbound byte stream into frames of the form "##", four hex length digits, then the
 * body. Each body is turned into a message object: text containing "KeepConnect", or JSON without
 * a valid wifi_cmd, becomes a HeartMsg, and other JSON becomes a ReceiveMsg carrying wifi_cmd. An
 * incomplete frame is left in the buffer until more bytes arrive.
 */
package com.telbevan.request.netty;

import android.text.TextUtils;

import com.telbevan.request.netty.msg.BaseMsg;
import com.telbevan.request.netty.msg.HeartMsg;
import com.telbevan.request.netty.msg.ReceiveMsg;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientDecoder extends ByteToMessageDecoder {

	private String TAG = "Decoder";

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in,
			List<Object> out) throws Exception {

		// Each call restarts from the reader index last marked on this buffer; discardReadBytes
		// after a frame moves the remaining bytes to the front.
		in.resetReaderIndex();
		int byte_size = 6;
		if (in.readableBytes() < byte_size) {
			return;
		}

		// 获取消息总长度
		byte_size = getDataSize(in.readSlice(byte_size));
		if (in.readableBytes() < byte_size) {
			in.resetReaderIndex();
			return;
		}

		// A size of zero cannot happen here because two is always added, even when the hex fails
		// to parse and hexToDec returns 0.
		if (byte_size > 0) {
			ByteBuf buf = in.readSlice(byte_size);

			byte[] bruse = new byte[buf.readableBytes()];
			buf.readBytes(bruse);
			String sMsg = new String(bruse);
			out.add(parseMessage(sMsg));
			in.discardReadBytes(); // 丢弃已读字节
		}

	}

	/**
	 * 获取消息大小
	 * 
	 * @param datas
	 * @return
	 */
	private int getDataSize(ByteBuf datas) {
		byte size_data[] = new byte[datas.readableBytes()];
		datas.readBytes(size_data);
		int byte_size = 0;
		String sizeStr = new String(size_data);
		// Removing "##" leaves the four hex digits, for example "001a", which is 26.
		sizeStr = sizeStr.replace("##", "");
		byte_size = hexToDec(sizeStr);

		return byte_size + 2;
	}
	
	
	private BaseMsg parseMessage(String msg)	{
		BaseMsg bmsg = null;
		if(TextUtils.isEmpty(msg))	{
			return bmsg;
		}
		
		// Heartbeat replies are recognised by the substring alone, before any JSON parsing.
		if(msg.contains("KeepConnect"))	{
			// 便于减少接口
			return new HeartMsg();
		}
		
		try {
			JSONObject json = new JSONObject(msg);
			int wifi_cmd = json.getInt("wifi_cmd");
			bmsg = new ReceiveMsg(wifi_cmd, json.toString());
		} catch (JSONException e) {
				
			bmsg = new HeartMsg();
		}
		
		return bmsg;
	}

	/**
	 * 十六进制字符串转十进制，解析失败返回 0
	 * 
	 * @param str
	 */
	private int hexToDec(String str) {
		int dec = 0;
		try {
			dec = Integer.parseInt(str, 16);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return dec;
	}

}
