/*
 * Wraps the system WifiManager and caches the last WifiInfo and DhcpInfo it fetched.
 * getConnectedInfo and getDhcpInfo fetch and store them, while getConnectedSSID and
 * getConnectedGateWay read only that cache, so the fetchers must be called first. connectWifi
 * reuses a saved network whose quoted SSID matches, or else adds one, then enables it and
 * reconnects. The cache users lock on the instance.
 */
package com.telbevan.concept.lian.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

/**
 * @作用：当前 Wi-Fi 连接信息 (SSID、网关) 及重连 Wi-Fi；getConnectedInfo()/getDhcpInfo() 刷新缓存
 */
public class WifiUtils {

	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;
	private DhcpInfo mDhcpInfo;

	public WifiUtils(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 刷新并返回当前连接信息
	 */
	public synchronized WifiInfo getConnectedInfo() {
		mWifiInfo = mWifiManager.getConnectionInfo();
		return mWifiInfo;
	}

	/**
	 * 刷新并返回 DHCP 信息
	 */
	public synchronized DhcpInfo getDhcpInfo() {
		mDhcpInfo = mWifiManager.getDhcpInfo();
		return mDhcpInfo;
	}

	/**
	 * 当前 SSID (带引号)，无连接信息时为 null
	 */
	public synchronized String getConnectedSSID() {
		// Cache only: null before the first getConnectedInfo, and still the old value after the
		// network changes until it is called again.
		return mWifiInfo == null ? null : mWifiInfo.getSSID();
	}

	/**
	 * 当前网关 (低字节在前)，无 DHCP 信息时为 0
	 */
	public synchronized int getConnectedGateWay() {
		// Likewise 0 until getDhcpInfo has run.
		return mDhcpInfo == null ? 0 : mDhcpInfo.gateway;
	}

	/**
	 * Wi-Fi 是否已连接 (连在设备热点上也为 true)
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * 连接指定 Wi-Fi：使用已保存的配置，没有则新增 (密码为空时为开放网络)
	 */
	public synchronized void connectWifi(String ssid, String psw) {
		// Saved configurations hold the SSID in double quotes, so ssid Home becomes "Home" both
		// for matching and for a new entry.
		String quoted = "\"" + ssid + "\"";
		int netId = -1;
		// The null check covers a platform that returns no list; netId then stays -1 and a new
		// entry is added.
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration c : configs) {
				if (quoted.equals(c.SSID)) {
					netId = c.networkId;
					break;
				}
			}
		}
		if (netId == -1) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = quoted;
			if (TextUtils.isEmpty(psw)) {
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			} else {
				// A quoted preSharedKey is read as a passphrase, not a hex key.
				config.preSharedKey = "\"" + psw + "\"";
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			}
			netId = mWifiManager.addNetwork(config);
		}
		// addNetwork returns -1 on failure, and then nothing is enabled.
		if (netId != -1) {
			// Passing true also disables the other saved networks, so the phone joins only this
			// one.
			mWifiManager.enableNetwork(netId, true);
			mWifiManager.reconnect();
		}
	}
}
