package com.telbevan.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.telbevan.concept.lian.utils.HttpUtils;

import java.io.IOException;
import java.net.InetAddress;

/**
 * @作用：Wi-Fi 网关、广播地址等工具
 */
public class AppUtils {

	/**
	 * 获取 Wi-Fi 网关 IP (低字节在前)，取不到时返回 -1
	 */
	public static int getWifiGateIP(Context mContext) {
		// Both a null context and missing DHCP info give -1.
		if (mContext != null) {
			WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
			if (dhcpInfo == null)
				return -1;
			return dhcpInfo.gateway;
		}
		return -1;
	}

	/**
	 * 整型 IP 转点分字符串，低字节在前：0x0101A8C0 为 192.168.1.1
	 */
	public static String intToIp(int ip) {
		return HttpUtils.intToIp(ip);
	}

	/**
	 * 获取网络广播地址，取不到时为 255.255.255.255
	 */
	public static InetAddress getBroadcastAddress(Context context)
			throws IOException {
		WifiManager wifi = (WifiManager) context
				.getApplicationContext().getSystemService(
						Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		int broadcast = 0xFFFFFFFF;
		if (dhcp != null) {
			broadcast = (dhcp.ipAddress & dhcp.netmask)
					| ~dhcp.netmask;
		}
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++) {
			// k = 0 takes the lowest byte, which is the first octet in DhcpInfo order.
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		}
		return InetAddress.getByAddress(quads);
	}
}
