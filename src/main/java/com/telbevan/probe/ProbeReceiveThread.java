/*
 * Loops on the shared socket, turning each device reply into a DeviceItemBean marked locally
 * online and passing it to onSuccess. Replies are told apart from the probe frames this program
 * broadcasts on the same port, and a silence watchdog reports a ProbeException when no device has
 * answered for twelve seconds. The loop ends when stopThread sets the flag and interrupts, or when
 * the socket is closed underneath it.
 */
package com.telbevan.probe;

import android.os.SystemClock;
import android.text.TextUtils;

import com.telbevan.bean.DeviceItemBean;
import com.telbevan.common.LibConstant;
import com.telbevan.expetion.ProbeException;
import com.telbevan.utils.Lg;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * 接收探测结果的线程
 */
public class ProbeReceiveThread extends Thread {
    private boolean isStop = false;// 是否退出循环
    private ProbeListener mProbeCallback;
    private volatile DatagramSocket mSocket;
    private static final String TAG = "ProbeReceiveThread";

    /**
     * @param socket   socket套接字
     * @param callback 探测线程的回调接口
     */
    public ProbeReceiveThread(DatagramSocket socket,
                              ProbeListener callback) {
        this.mProbeCallback = callback;
        this.mSocket = socket;
    }

    @Override
    public void run() {
        isStop = false;
        // One buffer and packet reused for every receive; replies longer than 1024 bytes are
        // truncated to it.
        byte[] data = new byte[1024];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        String str = null;
        long timeStart = SystemClock.elapsedRealtime();
        while (!isStop && !isInterrupted()) {
            try {
                if (mSocket != null) {
                    synchronized (mSocket) {
                        if (mSocket != null && !mSocket.isClosed()) {
                            mSocket.receive(packet);
                        }
                    }
                }
                if (packet.getLength() <= 0) {
                    continue;
                }
                str = new String(packet.getData(), 0, packet.getLength());
                // Drops this program's own broadcast frames (they carry PROBE_TAG), text under 9
                // chars, and packets that exactly filled the buffer.
                if (!TextUtils.isEmpty(str) && str.indexOf(LibConstant.PROBE_TAG) < 0 && str.length() >= 9 && str.length() != 1024) {
                    Lg.i(TAG, "---probe----" + str);
                    String ip = packet.getAddress().toString().substring(1);

                    if (mProbeCallback != null && str.contains(
                            LibConstant.FILTER_TAG)) {
                        // Any reply carrying FILTER_TAG resets the silence watchdog, even one with
                        // too few fields.
                        timeStart = SystemClock.elapsedRealtime();
                        // Limit -1 keeps trailing empty fields, so "id#key#name#ver#mcu#" still
                        // splits into 6 parts, the last being empty data.
                        String[] strings = str.split("#", -1);
                        if (strings.length >= 6) {
                            DeviceItemBean bean = new DeviceItemBean.DeviceItemBuilder().ip(ip)
                                    .deviceId(strings[0]).key(strings[1]).version(strings[3])
                                    .name(strings[2]).mcutypeName(strings[2]).mcuVersion(strings[4])
                                    .data(strings[5]).build();
                            bean.setLastProbeTime(SystemClock.elapsedRealtime());
                            bean.setLocalOnline(true);
                            mProbeCallback.onSuccess(bean);
                            Lg.i(TAG, "---probeSuccess----" + bean.toString());
                        }

                    }
                }

                // Checked only after receive returns, so it fires on the first packet that arrives
                // more than 12 s after the last FILTER_TAG reply, then restarts the 12 s window.
                if ((SystemClock.elapsedRealtime() - timeStart) > 12000) {
                    timeStart = SystemClock.elapsedRealtime();
                    if (mProbeCallback != null) {
                        mProbeCallback.onFailed(new ProbeException());
                    }
                }

            } catch (IOException e) {
                // A closed socket makes a blocked receive throw, which is reported here before the
                // loop tests isStop again.
                if (mProbeCallback != null) {
                    mProbeCallback.onFailed(e);
                }
            }
        }
    }

    /**
     * 停止接收探测结果的接收
     */
    public void stopThread() {
        isStop = true;
        interrupt();
        Lg.e("probe1",
                "--------probe---receive   stop----------->");
    }

    public void awake() {
        synchronized (this) {
            notifyAll();
        }
    }
}
