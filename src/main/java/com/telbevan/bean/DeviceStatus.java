/*
 * Lists the three states a device item's status can take.
 */
package com.telbevan.bean;

/**
 * 设备状态结构类
 */
public enum DeviceStatus {
	ERROR_PASSWORD,
	NEW_DEVICE,
	NOMORAL;
}
