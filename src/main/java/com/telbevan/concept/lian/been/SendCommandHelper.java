/*
 * Builds JSON command strings for a device identified by imei: app_cmd "61" carries a DevKey, and
 * "60" carries data0.
 */
package com.telbevan.concept.lian.been;

import com.telbevan.concept.lian.utils.MyJSONObject;

import org.json.JSONException;

public class SendCommandHelper {
    public static String getDeviceStatus(String imei, String devKey) {
        MyJSONObject jsonObject = new MyJSONObject();
        try {
            jsonObject.put("app_cmd", "61");
            jsonObject.put("imei", imei);
            jsonObject.put("DevKey", devKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String controlDevice(String imei, String data0) {
        MyJSONObject jsonObject = new MyJSONObject();
        try {
            jsonObject.put("app_cmd", "60");
            jsonObject.put("imei", imei);
            jsonObject.put("data0", data0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
