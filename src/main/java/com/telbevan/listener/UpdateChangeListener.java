/*
 * Reports an update's start, its finish with whether it updated, or timeout.
 */
package com.telbevan.listener;

public interface UpdateChangeListener {
    void onStart();//开始更新

    void onFinish(boolean isUpdate);//更新完成

    void onTimeOut();// 更新超时
}
