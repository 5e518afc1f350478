/*
 * Enum singleton that runs a local device search on the shared ProbeHelper. It forwards each found
 * device and each failure to the caller's callback, if one is given.
 */
package com.telbevan.helper;

import android.content.Context;

import com.telbevan.bean.DeviceItemBean;
import com.telbevan.listener.ISearchCallBack;
import com.telbevan.probe.ProbeHelper;
import com.telbevan.probe.ProbeListener;

public enum SearchLocalDevice {

    mInstance;

    public void startSearch(Context context, final ISearchCallBack searchCallBack) {
        // Calls stopProbe before startProbe on the same ProbeHelper instance that the local probe
        // in DeviceProbeHelper uses.
        ProbeHelper.getInstance().stopProbe();
        ProbeHelper.getInstance().startProbe(context, new ProbeListener() {
            @Override
            public void onSuccess(DeviceItemBean itemBean) {
                if (searchCallBack != null) {
                    searchCallBack.onSuccess(itemBean);
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (searchCallBack != null) {
                    searchCallBack.onFailed(e);
                }
            }
        });
    }

    public void stopSearch() {
        ProbeHelper.getInstance().stopProbe();
    }
}
