/*
 * Receives the configured device, or the exception when configuration fails.
 */
package com.telbevan.listener;

import com.telbevan.bean.DeviceItemBean;

public interface ConfigureListener {
    void onSuccess(DeviceItemBean deviceItemBean);
    void onFailed(Exception e);
}
