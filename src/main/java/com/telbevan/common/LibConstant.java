/*
 * Holds process-wide settings: fixed timings, defaults and message strings as finals, plus ports,
 * tags and urls as plain statics that any code can reassign at runtime.
 */
package com.telbevan.common;

public class LibConstant {
	
	//是否是DEBUG模式
	public static final boolean IS_DEBUG = false;
	//本地探测时间
	public static final long LOCAL_PROBE_TIME = 4*1000; 
	//远程探测时间
	public static final long REMOTE_PROBE_TIME = 4*1000;
	//超时确认包的时间
	public static final long TIMEOUT_ACK = 5*1000;
	//通过服务端探测设备的间隔时间
	public static final long REMOTE_PROBE_INTERVAL = 12*1000;
	//探测写包的间隔时间
	public static final long PROBE_INTERVAL = 12*1000;
	//探测设备的间隔时间默认值
	public static final long INTERVAL_TIME_ACK = 60;
	//离线次数默认是3次
	public static final int OFFLINE_COUNT = 3;
	//是否开启重传功能
	public static final boolean IS_OPEN_RETRANSMISSION = true;
	//默认的广播IP地址
	public static final String BIND_BROADCAST_IP = "239.20.255.250";
	
	/**
	 * Has no initial value, so it stays null until some code assigns it.
	 */
	public static String PATH;
	
	/**
	 * This and the other non-final values below hold defaults only; a change made anywhere is seen
	 * by every reader in the process.
	 */
	public static int REMOTE_COMMUNICATION_PORT = 6001;
	
	public static int LOCAL_COMMUNICATION_PORT = 6002;
	
	public static String FILTER_TAG = "LC7";
	
	public static String FILTER_TAG1 = "TL";

	public static int PROBE_PORT = 15003;
	
	public static int SMART_CONFIG_PORT = 15100;
	
	public static String SERVER_URL = "http://query.cloud.example:6001";
	
	public static String NEW_URL = "http://query.cloud.example:6001";
	
	public static final String PATH2 = "http://203.0.113.10:6001";
	
	public static final String PUSH_URL = "http://203.0.113.20:6001";

	public static final String DEVICE_SEND_INFO = "RMTConfigSuccess";
	
	public static final String DEVICE_RECEIVE_INFO = "RMTConfig";
	
	public static final String HTTP_ENCODE = "UTF-8";
	
	public static final String HTTP_CONTENTTYPE = "application/json";
	
	public static final String HTTP_USERAGENT = "WIFI-JX";
	
	public static final String REPLY_CONFIG_SUCCESS = "RMTSMARTCONFIGACK";
	
	public static final long CONFIGURE_TIME_OUT = 100000L;
	
	public static final String PROBE_TAG = "Probe#";
	
	public static final String NEW_BROADCAST_CONTENT = "111111111111111111111111";
	
	/**
	 * Starts equal to SMART_CONFIG_PORT, but the two are separate fields, so changing one leaves
	 * the other unchanged.
	 */
	public static int NEW_SMART_CONFIG_REPORT = 15100;
	
	public static int NEW_SMART_CONFIG_SEPORT = 38000;
	
	public static long CONFIGURE_SEND = 5;
	
	/**
	 * Starts at 0; it is a plain mutable static, so any class can read or change it.
	 */
	public static int COUNT = 0;
	
}
