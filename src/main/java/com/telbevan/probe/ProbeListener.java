/*
 * Receives each discovered device, or an exception when probing fails.
 */
package com.telbevan.probe;

import com.telbevan.bean.DeviceItemBean;

/**
 * 探测回调函数
 */

public interface ProbeListener {
    void onSuccess(DeviceItemBean bean);

    void onFailed(Exception e);
}
