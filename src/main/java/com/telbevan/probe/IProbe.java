/*
 * Contract for probing a device list: start with a context and callback, stop later.
 */
package com.telbevan.probe;

import android.content.Context;

import com.telbevan.bean.DeviceItemBean;
import com.telbevan.listener.IProbeCallBack;

import java.util.LinkedList;

public interface IProbe {


    void startProbe(Context context, LinkedList<DeviceItemBean> list,IProbeCallBack iProbeCallBack);

    void stopProbe();
}
