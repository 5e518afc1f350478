/*
 * UpdateHelper's implementation matches entries by device id and checks their online flags.
 */
package com.telbevan.listener;

import com.telbevan.bean.DeviceItemBean;

import java.util.List;

/**
 * 探测上线的 设备列表
 */
public interface IProbeCallBack {
    void onCallBack(List<DeviceItemBean> deviceItemBeans);
}
