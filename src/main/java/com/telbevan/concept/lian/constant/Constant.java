/*
 * Holds process-wide settings and state in static fields: server and LAN ports, device command
 * strings, preference names, counters, device details and screen size. The final fields are fixed
 * values. The others are mutable, have no synchronization, and are shared by every class and
 * thread that uses them; they return to their defaults when the process restarts.
 */
package com.telbevan.concept.lian.constant;

import android.media.SoundPool;
import android.os.Vibrator;

import java.net.Socket;

public class Constant {

  public static final String SP_LANGUAGE_KEY = "language";
  public static final String SP_NAME_LANGUAGE_ = "LANGUAGe";


  // 服务器
  public static final String PATH = "http://query.cloudservice.example:6001";
  /**
   * Equals the port inside PATH, while COMMUNICATION_PORT is the one LanConnection.getManager
   * connects to.
   */
  public static final int ServerIp_PORT = 6001;//TCP协议的端口号
  public static final int COMMUNICATION_PORT = 6002;//TCP协议的端口号
  public static String HOST;//wlan
  public static int POWTAG;
  public static int TEMP;
  public static int ROOMTEMP = 0;
  public static final String DATA_RODATION = "02-04";
  public static final String DATA_ECO = "02-05";
  public static final String DATA_POWER_ON = "02-01";
  public static final String DATA_POWER_OFF = "02-00";
  public static final String DATA_POWER_HIGH = "02-03";
  public static final String DATA_POWER_LOW = "02-02";
  public static final String DATA_TEMP_ADD = "01-01-";
  public static final String DATA_TEMP_SUB = "01-01-";
  public static final String DATA_TIME_ADD = "01-02-";
  public static final String DATA_TIME_SUB = "01-02-";
  public static final String NAME_DEFAULT_ZERO = "0";
  public static final String NAME_DEFAULT_ONE = "1";
  //开启内部广播的端口号
  public static final int SMART_CONFIG_PORT = 15000;
  /**
   * ProbeRunnable binds its UDP socket to this port and also sends probes to it, so replies are
   * read on the same port number.
   */
  public static final int DEVICE_PROBE_PORT = 15003;
  public static final String CONFIG_SUCCESS = "RMTSMARTCONFIGACK";
  /**
   * Despite its name, this address lies in the IPv4 multicast range.
   */
  public static final String BROADCAST_IP = "239.20.255.250";
  public static final String SharePerference = "Lian_Heater";
  public static String currPow;

  public static int Tag_voice = 0;
  public static int Tag_shake = 0;

  /**
   * DeviceManager uses this as its log tag; it is not final, so it can change at run time.
   */
  public static String TAG = "Lian";
  public static String DID;
  public static int source_optid;
  public static int source_powerid;

  //判断是否配置
  public static boolean Is_Config = false;

  //判断温度单位
  public static int Tag_Unit = 0;
  public static String ClassName;

  //选中的listview  下标
  public static int pos = -1;

  //计数器
  public static int ControlFailTimes = 0;
  public static int ControlProbeFailTimes = 0;

  //页面跳转
  public static boolean Is_DeviceActivity = false;

  public static SoundPool pool;
  public static Vibrator vibrator;
  public static float density;

  // 设备信息
  public static String DeviceDid;
  public static String softversion;
  public static String DeviceData;
  public static  int RemoteControlFailTimes = 0;
  public static  int ProbeFailTimes = 0;
  public static Socket socket;


  //屏幕的尺寸
  public static int SCREEN_WIDTH;
  public static int SCREEN_HEIGHT;
  public static String DEFAULT_LANGUAGE = "de";
}
