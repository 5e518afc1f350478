/*
 * Builds the request bodies for device commands, each tagged with an "app_cmd" code, and returns
 * most of them as JSON strings ready to send. Only the server lookup returns a map, for the caller
 * to serialize. The AP-mode command wraps a hex-encoded payload in a frame string inside the JSON.
 * If a put throws, the exception is caught and the method still returns whatever fields were
 * already added.
 */
package com.telbevan.request;

import com.telbevan.utils.MyJSONObject;
import com.telbevan.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class ParamsHelper {

	/**
	 * 获取服务器
	 */
	public static LinkedHashMap<String, Object> getRemoteServerIp(
			LinkedList<String> data) {
		LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		params.put("app_cmd", "101");
		// The "list" key is added only for a non-empty list, so a null or empty argument yields a
		// map holding just app_cmd 101.
		if (data != null && data.size() > 0) {
			params.put("list", new JSONArray(data));
		}

		return params;
	}

	/**
	 * imei 服务器字段 DevKey
	 * 
	 * @param imei
	 * @param sDevKey
	 * @return
	 */
	public static String getRemoteIsOnline(String imei, String sDevKey) {
		MyJSONObject obj = new MyJSONObject();
		try {
			obj.put("app_cmd", "61");
			obj.put("imei", imei);
			obj.put("DevKey", sDevKey);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return obj.toString();
	}

	public static String getUpdateVersionInfo(String deviceImei) {
		MyJSONObject obj = new MyJSONObject();
		try {
			obj.put("app_cmd", "10");
			obj.put("imei", deviceImei);
			obj.put("SubDev", "0");
		} catch (JSONException e) {

		}
		return obj.toString();
	}

	/**
	 * 发送升级指令
	 * 
	 * @param deviceImei
	 * @return
	 */
	public static String sendUpdateCommand(String deviceImei) {
		MyJSONObject obj = new MyJSONObject();
		try {
			obj.put("app_cmd", "24");
			obj.put("imei", deviceImei);
		} catch (JSONException e) {

		}
		return obj.toString();
	}

	/**
	 * 获取ap模式命令
	 * 
	 * @param protoCode
	 * @param command
	 * @return
	 */
	public static String getApCommand(String protoCode, String command) {
		StringBuilder sb = new StringBuilder();
		sb.append("02").append(protoCode);
		// The length byte is the command's character count in lowercase hex, padded to two digits;
		// for example "abc" gives 3, then "03", and the frame becomes "02" + protoCode + "03" +
		// the converted command.
		String hex = Integer.toHexString(command.length());
		if (hex.length() < 2) {
			hex = "0" + hex;
		}
		// StringUtils.strToHexStr converts the raw command before it is appended, so the length
		// prefix counts input characters, not output digits.
		sb.append(hex).append(StringUtils.strToHexStr(command));

		MyJSONObject obj = new MyJSONObject();
		try {
			obj.put("app_cmd", "65");
			obj.put("data", sb.toString());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return obj.toString();
	}

	/**
	 * 获得获取wifi列表命令
	 * 
	 * @return
	 */
	public static String getWifiListCommand() {
		MyJSONObject obj = new MyJSONObject();

		try {
			obj.put("app_cmd", "65");
			// The payload is the fixed frame "01" with no protocol code or length, unlike the
			// frame built by getApCommand.
			obj.put("data", "01");
		} catch (JSONException e) {
		}

		return obj.toString();
	}

}
