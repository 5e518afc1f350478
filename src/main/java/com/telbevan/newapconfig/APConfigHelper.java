/*
 * Talks to a device acting as a Wi-Fi access point during setup: it fetches the device's list of
 * nearby networks, and it sends the device the network and password to join. Both flows address
 * the device at the phone's Wi-Fi gateway. They post their request at once when a local socket is
 * already connected; otherwise they open a socket and post the request once the socket listener
 * reports it is connected. Replies carry a hex string under "data" whose first byte picks the
 * message: 01 holds the network list, parsed into WifiInfo records, and 02 holds the device's id,
 * password and serial after configuration. Results go to the callback given to the latest call.
 */
package com.telbevan.newapconfig;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.telbevan.helper.ConfigureHelper;
import com.telbevan.helper.RequestHelper;
import com.telbevan.listener.ApSocketListener;
import com.telbevan.listener.ResponseCallBack;
import com.telbevan.request.ParamsHelper;
import com.telbevan.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class APConfigHelper {
    private String password;
    private String bSsid;
    private String ip;
    private Context mContext;
    private static APConfigHelper mConfigureHelper;
    private String Tag = "APConfigHelper";
    /**
     * Built on the constructing thread's looper, so the delayed requests run on that thread.
     */
    private Handler mHandler = new Handler();
    private WifiListCallback wifiListCallback;
    /**
     * Reused across scans by clearing rather than replacing it, so a list already handed to a
     * callback changes on the next scan.
     */
    private List<WifiInfo> mList;

    private APConfigHelper() {

    }

    /**
     * One instance for the process: its ip, callbacks and list are shared by every caller.
     */
    public static APConfigHelper getInstance() {
        if (mConfigureHelper == null) {
            synchronized (ConfigureHelper.class) {
                if (mConfigureHelper == null) {
                    mConfigureHelper = new APConfigHelper();
                }
            }
        }
        return mConfigureHelper;
    }

    /**
     * true posts the list request after 200 ms; false requests nothing.
     */
    private ApSocketListener apSocketListener = new ApSocketListener() {
        @Override
        public void isConnected(boolean getConfig) {
            if (getConfig) {
                mHandler.postDelayed(requestWifiList, 200);
            }
        }
    };

    /**
     * Sends the 01 list query to the gateway. A failed request reports nothing to
     * wifiListCallback.
     */
    private Runnable requestWifiList=new Runnable() {
        @Override
        public void run() {
            Log.i(Tag, "----requestWifiList-------ip:" + ip);
            RequestHelper.getInstance().requestLocalData(ip, sendCommand(), new ResponseCallBack() {
                @Override
                public void onSuccess(int requestCode, JSONObject jsonObject) {
                    parsing(jsonObject);
                }

                @Override
                public void onFailed(Exception e) {

                }

                @Override
                public void ServiceIpCallBack(String ip) {

                }
            }, false);
        }
    };

    /**
     * 开始扫描wifi列表
     *
     * @param mContext           上下文
     * @param wifiListCallback 回调结果
     */
    public void startScanWifiList(Context mContext, WifiListCallback wifiListCallback) {
        // A null callback throws here, before any state is stored or any socket is opened.
        if (wifiListCallback == null) {
            throw new ClassCastException("ApConfig must implement WifiListCallback");
        }
        this.wifiListCallback = wifiListCallback;
        this.mContext = mContext;
        // The gateway of the phone's current Wi-Fi is taken as the device address.
        ip = AppUtils.intToIp(AppUtils.getWifiGateIP(mContext));
        Log.i(Tag, "----startScanWifiList-------ip:" + ip);
        // An open local socket is reused. Otherwise apSocketListener posts the request once the
        // new socket reports it is connected.
        if (RequestHelper.getInstance().isLocalConnected()) {
            mHandler.postDelayed(requestWifiList, 200);
        } else {
            RequestHelper.getInstance().createAPSocket(ip, apSocketListener);
        }
    }


    private ConfigResultCallback configResultCallback;

    /**
     * 开始配置
     *
     * @param mContext           上下文
     * @param configureResult 回调结果
     */
    public void startApConfig(Context mContext, String bSSid, String password, ConfigResultCallback configureResult) {
        if (configureResult == null) {
            throw new ClassCastException("ApConfig must implement ConfigResultCallback");
        }
        this.configResultCallback = configureResult;
        ip = AppUtils.intToIp(AppUtils.getWifiGateIP(mContext));
        this.password = password;
        this.bSsid = bSSid;
        if (RequestHelper.getInstance().isLocalConnected()) {
            mHandler.postDelayed(requestApConfig, 200);
        } else {
            RequestHelper.getInstance().createAPSocket(ip, apConfigSocketListener);
        }
    }

    /**
     * Waits 2000 ms after the connect, against 200 ms on the list path.
     */
    private ApSocketListener apConfigSocketListener = new ApSocketListener() {
        @Override
        public void isConnected(boolean getConfig) {
            if (getConfig) {
                mHandler.postDelayed(requestApConfig, 2000);
            }
        }
    };

    private Runnable requestApConfig = new Runnable() {
        @Override
        public void run() {
            Log.i(Tag, "-----requestApConfig------ip:" + ip);
            String sendCommand = ParamsHelper.getApCommand(bSsid, password);
            RequestHelper.getInstance().requestLocalData(ip, sendCommand, configCallback, false);
        }
    };

    /**
     * Turns a type-02 reply into configSuccess. Other types are ignored without a callback.
     */
    private ResponseCallBack configCallback = new ResponseCallBack() {
        @Override
        public void onSuccess(int requestCode, JSONObject jsonObject) {
            // A null reply gives no callback at all.
            if (jsonObject != null) {
                try {
                    Log.d("APsocket", "data--- " + jsonObject.toString());
                    String result = jsonObject.getString("data");
                    Log.d("APsocket", "result--- " + result);
                    // Too short to hold the two-character type: returns without calling back.
                    if (result.length() < 2) {
                        return;
                    }
                    String type = result.substring(0, 2);
                    if (Integer.parseInt(type, 16) == 2) {
                        // 每段数据前两位十六进制字符为该段长度
                        int deviceIdLength = Integer.parseInt(result.substring(2, 4), 16);
                        // Lengths count characters of result, not bytes. Example:
                        // "0247OVFF19VM88Y44" gives id length 4 and id "ABCD", then password
                        // length 2 and password "PW" at positions 10 to 11.
                        String deviceId = result.substring(4, deviceIdLength + 4);
                        int passwordLength = Integer.parseInt(result.substring(deviceIdLength + 4, deviceIdLength + 6), 16);
                        String devicePassword = result.substring(deviceIdLength + 6, deviceIdLength + 6 + passwordLength);
                        // The serial's length field sits just before serialStart. In the example,
                        // serialStart = 4 + 8 + 2 = 14, the field "03" gives 3, and the serial is
                        // "S01".
                        int serialStart = deviceIdLength + 8 + passwordLength;
                        String serialNumber = result.substring(serialStart, serialStart + Integer.parseInt(result.substring(deviceIdLength + 6 + passwordLength, serialStart), 16));
                        Log.d("APsocket", "deviceId--- " + deviceId + "--password:" + devicePassword + "--serialNumber" + serialNumber);
                        configResultCallback.configSuccess(deviceId, devicePassword, serialNumber);
                    }
                } catch (JSONException | NumberFormatException | StringIndexOutOfBoundsException e) {
                    // Bad hex lengths or a result cut short reach configFail instead of escaping.
                    e.printStackTrace();
                    configResultCallback.configFail(e);
                }
            }
        }

        @Override
        public void onFailed(Exception e) {
            // A transport failure also goes to configFail.
            configResultCallback.configFail(e);
        }

        @Override
        public void ServiceIpCallBack(String ip) {

        }
    };

    /**
     * Record layout after the leading 01 byte: one SSID length byte, that many SSID bytes, 6 BSSID
     * bytes, a signal byte and an encryption byte, repeated until the data ends. Example: 01 03 41
     * 42 43, then six BSSID bytes, then 40 00 gives one open network named "ABC" with signal 64.
     */
    private void parsing(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                String data = jsonObject.getString("data");
                byte[] bytes = hexStringToByte(data);
                // A reply not starting with 1 skips parsing but still calls back with mList, which
                // is null before the first scan or else holds the last scan's entries.
                if (bytes.length > 0 && bytes[0] == 1) {
                    if (mList == null) {
                        mList = new ArrayList<>();
                    } else {
                        mList.clear();
                    }
                    int pos = 1;
                    while (pos < bytes.length) {
                        // len is a signed byte, so an SSID length above 127 reads as negative and
                        // ends parsing.
                        int len = bytes[pos];
                        // pos + len + 6 is the index of the last BSSID byte, so this checks that
                        // the SSID and BSSID both fit. The signal and encryption bytes are checked
                        // one at a time below.
                        if (len < 0 || isDataError(bytes, pos + len + 6)) {
                            // A short record shows a toast and returns with no callback, dropping
                            // any records already read.
                            return;
                        }
                        byte[] temp = new byte[len];
                        // ++pos steps past the length byte before copying.
                        System.arraycopy(bytes, ++pos, temp, 0, len);
                        pos += len;
                        String ssidHex = toHexStr(temp);
                        // The hex round trip ends in new String(bytes), so the SSID is decoded
                        // with the platform default charset.
                        String ssid = hexStrToStr(ssidHex);
                        byte[] bssidBytes = new byte[6];
                        System.arraycopy(bytes, pos, bssidBytes, 0, 6);
                        pos += 6;
                        // Uppercase hex without separators, e.g. "A1B2C3D4E5F6".
                        String bssid = toHexStr(bssidBytes);
                        if (isDataError(bytes, pos)) {
                            return;
                        }
                        byte signal = bytes[pos++];
                        if (isDataError(bytes, pos)) {
                            return;
                        }
                        byte encryption = bytes[pos++];
                        WifiInfo wifiInfo = new WifiInfo();
                        wifiInfo.setSsid(ssid);
                        wifiInfo.setbSsid(bssid);
                        wifiInfo.setSignal(signal);
                        // Any nonzero byte counts as encrypted.
                        wifiInfo.setEncryption(encryption != 0);
                        mList.add(wifiInfo);
                    }
                }
                if (wifiListCallback != null) {
                    wifiListCallback.callBack(mList);
                } else {
                    throw new ClassCastException("ApConfig must implement WifiListCallback");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Data 01 asks for the network list; parsing expects a reply whose first byte is also 1.
     */
    public static String sendCommand() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("app_cmd", "65");
        jsonObject.addProperty("data", "01");
        return jsonObject.toString();
    }

    /**
     * Example: bSsid "A1B2C3D4E5F6" and password "abc" give data "0286C00FC272BDF48307CE". The
     * length is the character count, padded to two hex digits.
     */
    private String getApCommand(String bSsid, String password) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("app_cmd", "65");
        String length = Integer.toHexString(password.length());
        jsonObject.addProperty("data", "02" + bSsid + (length.length() < 2 ? "0" + length : length) + strToHexStr(password));
        return jsonObject.toString();
    }

    /**
     * Besides returning true when pos is past the end, it shows a toast using the mContext stored
     * by the last scan.
     */
    private boolean isDataError(byte[] bytes, int pos) {
        if (bytes.length <= pos) {
            Toast.makeText(mContext, "WifiInfo is error,please try again", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Two uppercase digits per byte; & 255 makes negative bytes positive, e.g. -1 gives "FF" and
     * 10 gives "0A".
     */
    public static String toHexStr(byte[] bytes) {
        StringBuilder ret = new StringBuilder(bytes.length);
        String str;
        for (byte b : bytes) {
            str = Integer.toHexString(b & 255);
            if (str.length() < 2) {
                ret.append(0);
            }
            ret.append(str.toUpperCase());
        }
        return ret.toString();
    }

    /**
     * Lowercase hex of the string's platform-default-charset bytes, e.g. "A" gives "41".
     */
    public static String strToHexStr(String str) {
        char[] chars = "0123456789abcdef".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        for (int i = 0; i < bs.length; i++) {
            sb.append(chars[(bs[i] & 0xF0) >> 4]);
            sb.append(chars[bs[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * A trailing odd character is ignored. Characters outside 0-9 and A-F are not rejected:
     * indexOf returns -1 and that value enters the sum.
     */
    public static String hexStrToStr(String hexStr) {
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toUpperCase().toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;
        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }

    /**
     * Gives -1 for a character that is not uppercase hex.
     */
    private static int toByte(char c) {
        byte b = (byte) "0123456789ABCDEF".indexOf(c);
        return b;
    }

    /**
     * Input is uppercased first. An odd trailing character is dropped: "0A1F" gives {10, 31}, and
     * "01A" gives {1}.
     */
    public static byte[] hexStringToByte(String hex) {
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        char[] achar = hex.toUpperCase().toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }
}
