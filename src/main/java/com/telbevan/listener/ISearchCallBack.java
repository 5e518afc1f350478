/*
 * Receives the device a search found, or the exception that ended it.
 */
package com.telbevan.listener;

import com.telbevan.bean.DeviceItemBean;

public interface ISearchCallBack {
    void onSuccess(DeviceItemBean deviceItemBean);

    void onFailed(Exception e);


}
