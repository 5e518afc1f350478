/*
 * Polls the remote online state of a list of devices in a loop while the list is not empty. When
 * any device lacks a server address (null), it posts the device ids to NEW_URL to learn each
 * device's server, then asks every device's server whether it is online; when all have one, it
 * skips the lookup and polls directly. State changes are written into the shared beans and
 * reported through IProbeCallBack, with OFFLINE_COUNT failures tolerated before a device or the
 * whole list is treated as remotely offline. Each round waits REMOTE_PROBE_TIME; upDate swaps in a
 * new list under mListLock.
 */
package com.telbevan.probe;

import android.text.TextUtils;

import com.telbevan.bean.DeviceItemBean;
import com.telbevan.common.BaseThread;
import com.telbevan.common.LibConstant;
import com.telbevan.listener.IProbeCallBack;
import com.telbevan.request.ParamsHelper;
import com.telbevan.request.http.HttpRequestHelper;
import com.telbevan.request.http.ResponseCallback;
import com.telbevan.utils.Lg;
import com.telbevan.utils.MyJSONObject;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单元探测类
 */

public class UnitProbeThread extends BaseThread {
    /**
     * Replaced by upDate; every walk over it holds mListLock so a swap cannot happen
     * mid-iteration.
     */
    private volatile LinkedList<DeviceItemBean> mList;
    private final Object mListLock = new Object();
    /**
     * Beans whose remote state changed, each added once and never removed, handed whole to
     * onCallBack.
     */
    private LinkedList<DeviceItemBean> mCallList;
    private IProbeCallBack iProbeCallBack;
    private static final String TAG = "UnitProbeThread";
    /**
     * Reused scratch lists, cleared at the start of each round.
     */
    private LinkedList<String> deviceIds, serverIps;

    public UnitProbeThread(LinkedList<DeviceItemBean> list, IProbeCallBack iProbeCallBack) {
        mList = list;
        mCallList = new LinkedList<>();
        this.iProbeCallBack = iProbeCallBack;
    }

    public void upDate(LinkedList<DeviceItemBean> list) {
        synchronized (mListLock) {
            mList = list;
        }
    }

    @Override
    public void runToDo() throws InterruptedException {
        // Re-reads the volatile field each round, so emptying or nulling the list through upDate
        // ends the loop after the current sleep.
        while (mList != null && mList.size() != 0) {
            if (deviceIds == null) {
                deviceIds = new LinkedList<String>();
            } else {
                deviceIds.clear();
            }
            if (serverIps == null) {
                serverIps = new LinkedList<String>();
            } else {
                serverIps.clear();
            }
            synchronized (mListLock) {
                for (int i = 0; i < mList.size(); i++) {
                    if (!TextUtils.isEmpty(mList.get(i).getDeviceId())) {
                        deviceIds.add(mList.get(i).getDeviceId());
                    }
                    if (mList.get(i).getServerIp() != null) {
                        serverIps.add(mList.get(i).getServerIp());
                    }
                }
            }
            if (mList.size() == serverIps.size()) {
                synchronized (mListLock) {
                    for (int i = 0; i < mList.size(); i++) {
                        checkIsRemoteOnline(mList.get(i));
                        Lg.v("Http", "-------jsonObject----------" + i);
                    }
                }
                sleep(LibConstant.REMOTE_PROBE_TIME);
                continue;
            }
            String url = LibConstant.NEW_URL;
            String param = new MyJSONObject(ParamsHelper.getRemoteServerIp(deviceIds)).toString();
            HttpRequestHelper.sendHttpRequest(url, param, new ResponseCallback() {
                @Override
                public void receiveSuccess(JSONObject jsonObject) {
                    JSONArray ipList;
                    JSONArray idList;
                    HashMap<String, String> ipMap = new HashMap<String, String>();
                    try {
                        ipList = jsonObject.getJSONArray("serverip");
                        idList = jsonObject.getJSONArray("list");
                        for (int i = 0; i < ipList.length(); i++) {
                            // serverip and list are parallel arrays: the i-th address belongs to
                            // the i-th device id.
                            ipMap.put(idList.getString(i), ipList.getString(i));
                        }
                        // A successful lookup clears the run of failures counted in receiveFailed.
                        allcount = 0;
                        synchronized (mListLock) {
                            for (int i = 0; i < mList.size(); i++) {
                                if (TextUtils.isEmpty(ipMap.get(mList.get(i).getDeviceId()))) {
                                    // Empty rather than null marks the device as looked up but
                                    // without a server, which checkIsRemoteOnline treats as
                                    // offline.
                                    mList.get(i).setServerIp("");
                                } else {
                                    mList.get(i).setServerIp(getHttpUrl(ipMap.get(mList.get(i).getDeviceId())));
                                }
                                checkIsRemoteOnline(mList.get(i));
                                Lg.v("Http", "-------jsonObject----------" + i);
                            }
                        }
                    } catch (JSONException e) {
                        receiveFailed(e.getMessage());
                    }
                }

                @Override
                public void receiveFailed(String errorMsg) {
                    // Only the OFFLINE_COUNT-th failure in a row acts; then all servers are
                    // forgotten (null forces a fresh lookup next round), remote state is cleared,
                    // online falls back to the local state, and the full list is reported.
                    allcount++;
                    if (allcount < LibConstant.OFFLINE_COUNT) return;
                    allcount = 0;
                    synchronized (mListLock) {
                        for (int i = 0; i < mList.size(); i++) {
                            mList.get(i).setServerIp(null);
                            mList.get(i).setRemoteOnline(false);
                            mList.get(i).setOnline(mList.get(i).isLocalOnline());
                        }
                        if (iProbeCallBack != null) {
                            iProbeCallBack.onCallBack(mList);
                            Lg.v("MeshBluetooth", "----------------6666----------------");
                        }
                    }
                }
            });
            sleep(LibConstant.REMOTE_PROBE_TIME);
        }
    }

    /**
     * Consecutive failed online checks per device id; cleared on success and reset to 0 after
     * reaching OFFLINE_COUNT.
     */
    private HashMap<String, Integer> count = new HashMap<String, Integer>();
    /**
     * Consecutive failed server lookups for the whole list.
     */
    private int allcount;

    private void checkIsRemoteOnline(final DeviceItemBean mBean) {
        // No server to ask: a device seen remote-online is switched to offline and reported; one
        // already offline is left silent.
        if (mBean == null || TextUtils.isEmpty(mBean.getServerIp())) {
            if (mBean.isRemoteOnline()) {
                mBean.setRemoteOnline(false);
                mBean.setOnline(mBean.isLocalOnline());
                if (iProbeCallBack != null) {
                    if (!mCallList.contains(mBean)) {
                        mCallList.add(mBean);
                    }
                    iProbeCallBack.onCallBack(mCallList);
                    Lg.v("MeshBluetooth", "----------------5555----------------" + mBean.toString());
                }

            }
            return;
        }
        String url = mBean.getServerIp();
        // Request carries the device id and key and goes straight to the device's own server URL.
        String param = ParamsHelper.getRemoteIsOnline(mBean.getDeviceId(), mBean.getKey());
        HttpRequestHelper.sendHttpRequest(url, param, new ResponseCallback() {
            @Override
            public void receiveSuccess(JSONObject jsonObject) {
                if (jsonObject == null) return;
                try {
                    Lg.v("Http", "-------jsonObject----------" + jsonObject.toString());
                    // "00" in suc means online.
                    if (TextUtils.equals(jsonObject.getString("suc"), "00")) {
                        count.remove(mBean.getDeviceId());
                        boolean isCallBack = true;
                        // An offline-to-online change is reported; while already online, only a
                        // changed data1 value is.
                        if (!mBean.isRemoteOnline()) {
                            mBean.setRemoteOnline(true);
                            mBean.setOnline(true);
                        } else {
                            if (TextUtils.equals(mBean.getData(),
                                    jsonObject.getString("data1"))) {
                                isCallBack = false;
                            }
                        }
                        // data1 is stored even when unchanged, so the next comparison uses the
                        // latest value.
                        mBean.setData(jsonObject.getString("data1"));
                        if (iProbeCallBack != null && isCallBack) {
                            if (!mCallList.contains(mBean)) {
                                mCallList.add(mBean);
                            }
                            iProbeCallBack.onCallBack(mCallList);
                            Lg.v("MeshBluetooth", "----------------2222----------------" + mBean.toString());
                        }
                    } else {
                        // A reply other than "00" counts as a failure just like a transport error
                        // in receiveFailed.
                        count.put(mBean.getDeviceId(), count.containsKey(mBean.getDeviceId()) ? count.get(mBean.getDeviceId()) + 1 : 1);
                        if (count.get(mBean.getDeviceId()) < LibConstant.OFFLINE_COUNT) return;
                        count.put(mBean.getDeviceId(), 0);
                        // After OFFLINE_COUNT failures in a row, only a device that was
                        // remote-online causes a report; its online flag falls back to the local
                        // probe state.
                        if (mBean.isRemoteOnline()) {
                            mBean.setRemoteOnline(false);
                            mBean.setOnline(mBean.isLocalOnline());
                            if (iProbeCallBack != null) {
                                if (!mCallList.contains(mBean)) {
                                    mCallList.add(mBean);
                                }
                                iProbeCallBack.onCallBack(mCallList);
                                Lg.v("MeshBluetooth", "----------------3333----------------" + mBean.toString());
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is handled like a failed request.
                    receiveFailed(e.getMessage());
                }
            }

            @Override
            public void receiveFailed(String errorMsg) {
                count.put(mBean.getDeviceId(), count.containsKey(mBean.getDeviceId()) ? count.get(mBean.getDeviceId()) + 1 : 1);
                if (count.get(mBean.getDeviceId()) < LibConstant.OFFLINE_COUNT) return;
                count.put(mBean.getDeviceId(), 0);
                if (mBean.isRemoteOnline()) {
                    mBean.setRemoteOnline(false);
                    mBean.setOnline(mBean.isLocalOnline());
                    if (iProbeCallBack != null) {
                        if (!mCallList.contains(mBean)) {
                            mCallList.add(mBean);
                        }
                        iProbeCallBack.onCallBack(mCallList);
                        Lg.v("MeshBluetooth", "----------------44444---------------" + mBean.toString());
                    }
                }
            }
        });

    }

    private String getHttpUrl(String ip) {
        return "http://" + ip + ":" + LibConstant.REMOTE_COMMUNICATION_PORT;
    }
}
