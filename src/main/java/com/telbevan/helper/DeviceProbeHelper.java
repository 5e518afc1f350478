/*
 * Singleton that tracks the online state of a caller's device list with two probes. A local probe
 * runs through ProbeHelper only when Wi-Fi is enabled, while a unit probe thread always runs over
 * the same list. Local results reach mListener, which works under mListLock: it updates the
 * matching entry or appends a new device, collects changed entries in mCallList and reports them
 * through IProbeCallBack. startProbe sets the context, list and mCallList that the listener uses,
 * and stopProbe ends both probes.
 */
package com.telbevan.helper;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telbevan.bean.DeviceItemBean;
import com.telbevan.bean.DeviceStatus;
import com.telbevan.expetion.ProbeException;
import com.telbevan.listener.IProbeCallBack;
import com.telbevan.probe.IProbe;
import com.telbevan.probe.ProbeHelper;
import com.telbevan.probe.ProbeListener;
import com.telbevan.probe.UnitProbeThread;
import com.telbevan.utils.Lg;

import java.util.LinkedList;

public class DeviceProbeHelper extends Thread implements IProbe {
    private static volatile DeviceProbeHelper mDeviceProbe;
    private UnitProbeThread mUnitProbeThread;
    private Context mContext;
    /**
     * The caller's list object itself: entries are changed in place and new devices are appended
     * to it.
     */
    private LinkedList<DeviceItemBean> mList;
    private final Object mListLock = new Object();
    /**
     * Entries reported by the local probe since the last startProbe, each held once. This, not the
     * whole list, is what onSuccess passes to the callback.
     */
    private LinkedList<DeviceItemBean> mCallList;
    private IProbeCallBack mIProbeCallBack;

    @Override
    public void startProbe(Context context, LinkedList<DeviceItemBean> list, IProbeCallBack mProbeCallBack) {
        // A null list returns before any field is set, so a probe that is already running keeps
        // its old list and callback.
        if (list == null) {
            return;
        }
        Lg.d("TelbeVanSDK probe1", "--------------startProbe--------->" + list.size());
        // Replaced on every start, which drops entries reported in an earlier run.
        mCallList = new LinkedList<>();
        mContext = context;
        mList = list;
        mIProbeCallBack = mProbeCallBack;
        if (isWifiEnable()) {
            startLocalProbe();
        }
        startUnitProbe();
    }

    private void startLocalProbe() {
        ProbeHelper.getInstance().startProbe(mContext, mListener);
    }
    private void startUnitProbe() {
        // A live unit thread is reused and keeps the list it was given, until upDate passes it a
        // new one; a stopped one is dropped, so a new start gets a new thread.
        if (mUnitProbeThread == null || !mUnitProbeThread.isAlive()) {
            mUnitProbeThread = new UnitProbeThread(mList, mIProbeCallBack);
        }
        if (mUnitProbeThread != null && !mUnitProbeThread.isAlive()) {
            mUnitProbeThread.start();
        }
    }

    public void stopLocalProbe() {
        if (ProbeHelper.getInstance() != null) {
            ProbeHelper.getInstance().stopProbe();
        }
    }

    /**
     * Nulling the field makes the next startUnitProbe build a fresh thread instead of reusing this
     * one.
     */
    public void stopUnitProbe() {
        if (mUnitProbeThread != null) {
            mUnitProbeThread.stopThread();
            mUnitProbeThread = null;
        }
    }

    /**
     * Replaces mList under mListLock, the lock the probe handlers hold while they use it.
     */
    public void upDateList(LinkedList<DeviceItemBean> list) {
        synchronized (mListLock) {
            mList = list;
        }
    }

    /**
     * Uses the context set by startProbe. Returns false when no WifiManager is returned or when
     * Wi-Fi is in any state other than enabled.
     */
    private boolean isWifiEnable() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
        }
        return false;
    }

    @Override
    public void stopProbe() {
        if (mUnitProbeThread != null) {
            mUnitProbeThread.stopThread();
            mUnitProbeThread = null;
        }
        if (ProbeHelper.getInstance() != null) {
            ProbeHelper.getInstance().stopProbe();
        }
    }


    /**
     * Every handler holds mListLock while it updates entries and invokes the callback.
     */
    private ProbeListener mListener = new ProbeListener() {
        @Override
        public void onSuccess(DeviceItemBean itemBean) {
            Lg.v("probe1", "------------333333-----------" + mList.size() + itemBean.toString());
            boolean isCall = false;
            boolean isNewDevice = true;
            synchronized (mListLock) {
                // The loop both ages stale entries and searches for the reported device. It stops
                // at the match, so entries after the match are aged only on a later report.
                for (int i = 0; i < mList.size(); i++) {
                    DeviceItemBean beanItem = mList.get(i);
                    // elapsedRealtime counts milliseconds, so an entry not probed for over 12
                    // seconds falls back to its remote state. A callback is due if any such entry
                    // had been locally online.
                    if (SystemClock.elapsedRealtime() - beanItem.getLastProbeTime() > 12000) {
                        if (!isCall) {
                            isCall = beanItem.isLocalOnline();
                        }
                        beanItem.setLocalOnline(false);
                        beanItem.setOnline(beanItem.isRemoteOnline());
                    }
                    if (TextUtils.equals(itemBean.getDeviceId(), beanItem.getDeviceId())) {
                        isNewDevice = false;
                        beanItem.setLastProbeTime(SystemClock.elapsedRealtime());
                        beanItem.setIp(itemBean.getIp());
                        // Matching key: a callback is due unless the entry was already locally
                        // online with the same data, so a device coming back online or changing
                        // its data triggers one.
                        if (TextUtils.equals(itemBean.getKey(), beanItem.getKey())) {
                            if (!isCall) {
                                isCall = !(beanItem.isLocalOnline() && TextUtils.equals(beanItem.getData(), itemBean.getData()));
                            }
                            beanItem.setDeviceStatus(DeviceStatus.NOMORAL);
                            beanItem.setLocalOnline(true);
                            beanItem.setOnline(true);
                            beanItem.setVersion(itemBean.getVersion());
                            beanItem.setMcuVersion(itemBean.getMcuVersion());
                        } else {
                            // Different key: the entry is marked ERROR_PASSWORD and offline. A
                            // callback is due when the entry had been locally online or its data
                            // is unchanged.
                            if(!isCall){
                                isCall = !(!beanItem.isLocalOnline() && !TextUtils.equals(beanItem.getData(), itemBean.getData()));
                            }

                            beanItem.setDeviceStatus(DeviceStatus.ERROR_PASSWORD);
                            beanItem.setLocalOnline(false);
                            beanItem.setOnline(false);
                        }
                        beanItem.setData(itemBean.getData());
                        // Adds the entry once; if mCallList already holds an equal entry, that
                        // entry is replaced in place.
                        if (!mCallList.contains(beanItem)) {
                            mCallList.add(beanItem);
                        } else {
                            mCallList.set(mCallList.indexOf(beanItem), beanItem);
                        }
                        break;
                    }else{
                        Lg.v("probe1", "----------------1111----------------" + beanItem.toString());
                    }
                }
                // Unknown device: it is marked NEW_DEVICE and online locally only, a callback is
                // always due, and it is appended to mList so later reports find it. The unit
                // thread is given the grown list.
                if (isNewDevice) {
                    itemBean.setDeviceStatus(DeviceStatus.NEW_DEVICE);
                    itemBean.setLocalOnline(true);
                    itemBean.setRemoteOnline(false);
                    itemBean.setOnline(true);

                    mCallList.add(itemBean);
                    // The key gets a leading & after the bean has joined mCallList, and it is the
                    // same object, so the reported entry carries the prefix too. A later report
                    // from this device takes the matching-key branch only if its key also starts
                    // with &.
                    itemBean.setKey("&" + itemBean.getKey());
                    mList.add(itemBean);
                    isCall = true;
                    mUnitProbeThread.upDate(mList);
                }
                if (mIProbeCallBack != null && isCall) {
                    mIProbeCallBack.onCallBack(mCallList);
                }
            }
        }

        @Override
        public void onFailed(Exception e) {
            Lg.v("probe1", "------e---" + e.getLocalizedMessage());
            // Only ProbeException is handled: every entry loses its local state and IP, online
            // falls back to remote, and the whole list goes to the callback. Other exceptions are
            // only logged.
            if (e instanceof ProbeException) {
                synchronized (mListLock) {
                    for (int i = 0; i < mList.size(); i++) {
                        mList.get(i).setDeviceStatus(DeviceStatus.NOMORAL);
                        mList.get(i).setLocalOnline(false);
                        mList.get(i).setIp(null);
                        mList.get(i).setOnline(mList.get(i).isRemoteOnline());
                    }
                    if (mIProbeCallBack != null) {
                        Lg.v("probe1", "-------------------222222222222222222222----------------------");
                        mIProbeCallBack.onCallBack(mList);
                    }
                }
            }
        }
    };


    private DeviceProbeHelper() {
    }

    public static DeviceProbeHelper getInstance() {
        if (mDeviceProbe == null) {
            synchronized (DeviceProbeHelper.class) {
                if (mDeviceProbe == null) {
                    mDeviceProbe = new DeviceProbeHelper();
                }
            }
        }
        return mDeviceProbe;
    }


    @Override
    public void run() {
        super.run();
    }


}
