/*
 * Request reply handler: JSON result with code, failure, or a server IP.
 */
package com.telbevan.listener;

import org.json.JSONObject;

public interface ResponseCallBack {
    void onSuccess(int requestCode, JSONObject jsonObject);

    void onFailed(Exception e);

    void ServiceIpCallBack(String ip);

}
