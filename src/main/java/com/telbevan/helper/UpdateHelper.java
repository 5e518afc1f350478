/*
 * Runs a device firmware update and waits for the device to come back with the target version. A
 * start method records the device, listener and target, sends the update command with no reply
 * handler, and starts a 120 s timer whose ticks start probing. The probe callback compares what
 * the device reports with the target: a local answer is checked directly, and a remote soft-update
 * answer is settled by asking the server for the version. A match calls onSuccess, stops the probe
 * and cancels the timer; running out of time calls onFailed. All run state lives in one shared
 * instance, so a second start replaces the first run's device, listener and target.
 */
package com.telbevan.helper;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.telbevan.bean.DeviceItemBean;
import com.telbevan.listener.DeviceVerCallback;
import com.telbevan.listener.IProbeCallBack;
import com.telbevan.listener.ResponseCallBack;
import com.telbevan.listener.UpdateListener;
import com.telbevan.utils.Utils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHelper {
    private Context mContext;
    /**
     * Target set by startSoftUpdate; compared with the probed local version or the server-reported
     * "ver".
     */
    private String newSoftVer;
    /**
     * Target set by startMcuUpdate; compared with the local MCU version or the hex-decoded part of
     * remote data.
     */
    private String newMcuVer;
    /**
     * Gate for the timer. A start method sets it, and so does checkServerVer on a mismatch; a tick
     * clears it when it starts a probe, so each setting gives at most one probe restart.
     */
    private boolean isStart;
    /**
     * Command that checkServerVer sends. startSoftUpdate sets it, checkVer overwrites it, and
     * startMcuUpdate leaves it as it was.
     */
    private String checkVerParms;
    /**
     * Chooses the MCU or the soft branch in the probe callback; the start methods set it before
     * the timer starts.
     */
    private boolean isUpdateMcu;// 是否升级mcu

    private static final String TAG = "UpdateHelper";
    /**
     * volatile, so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static UpdateHelper mInstance;
    /**
     * Device under update. The probe callback matches found devices by its id, and probeRestart
     * probes it alone.
     */
    private DeviceItemBean bean;
    /**
     * Receives the single outcome of a run; every call to it is null-checked.
     */
    private UpdateListener listener;

    private UpdateHelper() {

    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each building one.
     */
    public static UpdateHelper getInstance() {
        if (mInstance == null) {
            synchronized (UpdateHelper.class) {
                if (mInstance == null) {
                    mInstance = new UpdateHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Example: for an MCU update to "1.2", a locally online entry with this id and MCU version
     * "1.2" ends the run with onSuccess(true, "1.2"). Entries with other ids are only logged.
     */
    private IProbeCallBack mIProbeCallBack = new IProbeCallBack() {
        @Override
        public void onCallBack(List<DeviceItemBean> deviceItemBeans) {
            Log.d(TAG, "probe : " + deviceItemBeans.size()+bean.getDeviceId());
            for (DeviceItemBean deviceItemBean : deviceItemBeans) {
                Log.d(TAG, "probe : " + deviceItemBean.toString()+"------"+bean.getDeviceId());
                Log.d(TAG, "probe : " + "newMcuVer : " + newMcuVer + "---newSoftVer :" + newSoftVer + "--deviceItemBean :" + deviceItemBean.getMcuVersion());
                Log.d(TAG, "probe : "+" TextUtils.equals(deviceItemBean.getMcuVersion(),newMcuVer):"+ TextUtils.equals(deviceItemBean.getMcuVersion(), newMcuVer));
                if (TextUtils.equals(deviceItemBean.getDeviceId(), bean.getDeviceId())) {// 探测到同一个设备上线
                    // Local presence is tested first, so a device reported both locally and
                    // remotely takes the local branch only.
                    if (deviceItemBean.isLocalOnline()) {// 局域网上线
                        if (isUpdateMcu) {
                            if (TextUtils.equals(deviceItemBean.getMcuVersion(), newMcuVer)) {// Mcu版本相同
                                if (listener != null) {
                                    listener.onSuccess(true, newMcuVer);
                                    stopProbe();
                                    mCountDownTimer.cancel();
                                }
                            }
                        } else {
                            // Soft update: success needs the probed version to equal newSoftVer. A
                            // different version just waits for a later probe.
                            if (TextUtils.equals(deviceItemBean.getVersion(), newSoftVer)) {// 同一版本
                                bean.setLocalOnline(true);//  局域网上线
                                if (listener != null) {
                                    listener.onSuccess(false, newSoftVer);
                                    stopProbe();
                                    mCountDownTimer.cancel();
                                }
                            }
                        }
                    } else if (deviceItemBean.isRemoteOnline()) {// 外网上线
                        // Remote MCU results are read from the data string, because this branch
                        // does not consult the server.
                        if (isUpdateMcu) {
                            // 数据中 "#" 之后的部分是十六进制编码的mcu版本
                            if (deviceItemBean.getData() != null && deviceItemBean.getData().contains("#")) {
                                // A limit of -1 keeps trailing empty fields, so "x#" gives s[1] as
                                // "" rather than a one-element array.
                                String[] s = deviceItemBean.getData().split("#", -1);
                                // Only the second field is used; anything after a second '#' is
                                // ignored.
                                if (TextUtils.equals(Utils.hexStringToString(s[1]), newMcuVer)) {// 同一版本
                                    if (listener != null) {
                                        listener.onSuccess(true, newMcuVer);
                                        stopProbe();
                                        mCountDownTimer.cancel();
                                    }
                                }
                            }

                        } else {
                            // A remote soft update is not judged from the probe. The probe stops
                            // here and checkServerVer decides between success and another probe.
                            bean.setRemoteOnline(true);
                            stopProbe();
                            checkServerVer();
                        }
                    }
                }
            }
        }
    };

    /**
     * Stores cmd as checkVerParms, then asks for the version. The callback gets "ver", "hw", "mcu"
     * and "cmcu" in that order. A failed request or a reply missing any of these keys gives the
     * callback four nulls.
     */
    public void checkVer(String cmd, DeviceItemBean bean, DeviceVerCallback callback) {
        // Overwrites the command that checkServerVer reuses, so calling this during a soft update
        // changes what the later check sends.
        checkVerParms = cmd;
        RequestHelper.getInstance().requestRemoteData(bean.getDeviceId(), bean.getServerIp(), cmd, new ResponseCallBack() {
            @Override
            public void onSuccess(int code, JSONObject object) {
                try {
                    String proVer = object.getString("ver");//  提版本号
                    String hwVer = object.getString(
                            "hw");//硬件版本
                    String mcuVer = object.getString(
                            "mcu");//mcu版本
                    String cmcuVer = object.getString("cmcu");//cmcu版本
                    callback.onResult(proVer, hwVer, mcuVer, cmcuVer);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(null, null, null, null);
                }
            }

            @Override
            public void onFailed(Exception e) {
                callback.onResult(null, null, null, null);
            }

            @Override
            public void ServiceIpCallBack(String ip) {

            }

        });
    }

    // 开启辅助定时任务
    private CountDownTimer mCountDownTimer = new CountDownTimer(1000 * 120, 1000) {
        // Ticks once a second for 120 s. The first tick with under 100000 ms left (about 20 s in)
        // clears isStart and starts probing. The start methods send no probe themselves, so this
        // is the only probe start; checkServerVer sets isStart again while the server still reports
        // another version, so the next tick probes again.
        @Override
        public void onTick(long l) {
            Log.d(TAG, "millisUntilFinished :" + l);
            // 定时重新start探测
            if (l < 100000 && isStart) {
                Log.d(TAG, "probeRestart :" + l);
                // Clearing the gate first keeps every later tick idle until checkServerVer sets it
                // again.
                isStart = false;
                probeRestart();
            }
        }

        // Runs after the full 120 s unless a match cancelled the timer. It stops the probe but
        // leaves isStart and the targets as they are.
        @Override
        public void onFinish() {
            if (listener != null) {
                listener.onFailed();
            }
            stopProbe();
        }
    };


    /**
     * Setting isStart after start() is fine: no tick can probe until less than 100000 ms remain,
     * about 20 s later. checkVerCmd is kept for checkServerVer.
     */
    public void startSoftUpdate(Context mContext, DeviceItemBean bean, String updateCmd, UpdateListener listener, String newVer, String checkVerCmd) {
        Log.d(TAG, "parms :" + updateCmd);
        checkVerParms = checkVerCmd;
        this.listener = listener;
        this.mContext = mContext;
        this.bean = bean;
        this.newSoftVer = newVer;
        // false sends probe results down the soft-version branch.
        isUpdateMcu = false;
        RequestHelper.getInstance().requestRemoteData(bean.getDeviceId(), bean.getServerIp(), updateCmd, null);
        mCountDownTimer.start();
        isStart = true;
    }

    /**
     * Same flow as startSoftUpdate, but it takes no check command. The MCU path is decided from
     * probe data alone and never reaches checkServerVer.
     */
    public void startMcuUpdate(Context mContext, DeviceItemBean bean, String updateCmd, UpdateListener listener, String newVer) {
        Log.d(TAG, "parms :" + updateCmd);
        this.listener = listener;
        this.mContext = mContext;
        this.bean = bean;
        newMcuVer = newVer;
        isUpdateMcu = true;
        RequestHelper.getInstance().requestRemoteData(bean.getDeviceId(), bean.getServerIp(), updateCmd, null);
        mCountDownTimer.start();
        isStart = true;
    }

    /**
     * A version other than newSoftVer has the device probed again at the next tick. A request
     * failure or a reply missing a key reports nothing. The timer keeps running, so onFinish later
     * reports failure.
     */
    private void checkServerVer() {
        RequestHelper.getInstance().requestRemoteData(bean.getDeviceId(), bean.getServerIp(),
                checkVerParms, new ResponseCallBack() {
                    @Override
                    public void onSuccess(int code, JSONObject object) {
                        try {
                            // hw, mcu and cmcu are read only so that a reply missing any of them
                            // throws and is dropped; only ver is compared.
                            String proVer = object.getString("ver");//  提版本号
                            String hwVer = object.getString("hw");//硬件版本
                            String mcuVer = object.getString("mcu");//mcu版本
                            String cmcuVer = object.getString("cmcu");//cmcu版本
                            // Example: with newSoftVer "2.0", a reply of "1.9" sets isStart so the
                            // next tick probes again, and "2.0" ends the run.
                            if (TextUtils.equals(proVer, newSoftVer)) {// 版本已更新
                                // 甩包过程完成，回调成功
                                if (listener != null) {
                                    listener.onSuccess(false, proVer);
                                    stopProbe();
                                    mCountDownTimer.cancel();
                                }
                            } else {
                                isStart = true;// 新版本尚未生效，下一次计时重新探测
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {

                    }

                    @Override
                    public void ServiceIpCallBack(String ip) {

                    }
                });
    }


    /**
     * Probes for this one device only. The local and remote flags are cleared first, so the probe
     * reports the device as soon as it answers; a local soft-version match sets the local one again.
     */
    private void probeRestart() {
        DeviceProbeHelper.getInstance().stopProbe();
        LinkedList<DeviceItemBean> deviceItemBeans = new LinkedList<>();
        bean.setLocalOnline(false);
        bean.setRemoteOnline(false);
        deviceItemBeans.add(bean);
        DeviceProbeHelper.getInstance().startProbe(mContext, deviceItemBeans, mIProbeCallBack);
    }

    private void stopProbe() {
        DeviceProbeHelper.getInstance().stopProbe();
    }
}
