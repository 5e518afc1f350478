/*
 * Process-wide singleton that runs UDP discovery: startProbe binds one DatagramSocket to
 * PROBE_PORT and hands it to a ProbeThread, which broadcasts probe frames to the Wi-Fi subnet
 * broadcast address, and to a ProbeReceiveThread, which parses replies and reports them through
 * the ProbeListener. Socket and threads are created lazily and kept across calls, so a second
 * startProbe reuses them and wakes threads that are already alive. stopProbe tears both threads
 * down and drops every reference, so the next start builds fresh ones.
 */
package com.telbevan.probe;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.telbevan.common.LibConstant;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * 探测设备的辅助类
 */
public class ProbeHelper {
    /**
     * Shared by both threads; closed by ProbeThread.stopThread, which also ends the receiver's
     * blocking receive.
     */
    private volatile DatagramSocket mSocket;
    private ProbeReceiveThread mProbeReceiveThread;// 探测结果接收线程
    private ProbeThread mProbeThread;
    private static volatile ProbeHelper mInstance;

    public void startProbe(Context mContext, ProbeListener mCallback) {
        try {
            if (mSocket == null) {
                // The socket of a stopped probe may still hold the port for a moment, so a
                // probe started right after a stop binds beside it.
                mSocket = new DatagramSocket(null);
                mSocket.setReuseAddress(true);
                mSocket.bind(new InetSocketAddress(LibConstant.PROBE_PORT));
                Log.d("probe1", "---mSocket---" + mSocket.toString());
            }
            if (mProbeThread == null) {
                mProbeThread = new ProbeThread(getBroadcastAddress(mContext), mCallback, mSocket);
                Log.d("probe1", "---ProbeThread---" + mSocket.toString());
            }
            // An alive thread here is one from an earlier startProbe that stopProbe has not ended,
            // since stopProbe discards its threads.
            if (!mProbeThread.isAlive()) {
                mProbeThread.start();
                Log.d("probe1", "---ProbeThread-start()--");
            } else {
                mProbeThread.awake();
                Log.d("probe1", "---ProbeThread-awake()--");
            }

            if (mProbeReceiveThread == null) {
                mProbeReceiveThread = new ProbeReceiveThread(mSocket, mCallback);
                Log.d("probe1", "---ReceiveThread--new-" + mSocket.toString());
            }
            if (!mProbeReceiveThread.isAlive()) {
                mProbeReceiveThread.start();
                Log.d("probe1", "---ReceiveThread--start()-" + mSocket.toString());
            } else {
                mProbeReceiveThread.awake();
                Log.d("probe1", "---ReceiveThread-awake()--" + mSocket.toString());
            }
        } catch (IOException e) {
            // Failures from binding or from reading the broadcast address are reported to the
            // listener rather than thrown.
            e.printStackTrace();
            if (mCallback != null) {
                mCallback.onFailed(e);
            }
        }
    }

    public void stopProbe() {
        // Only drops this helper's reference to the socket; closing it is left to
        // ProbeThread.stopThread, which holds the same object.
        mSocket = null;
        if (mProbeThread != null) {
            mProbeThread.stopThread();
            mProbeThread = null;
        }

        if (mProbeReceiveThread != null) {
            mProbeReceiveThread.stopThread();
            mProbeReceiveThread = null;
        }
    }

    @SuppressWarnings("unused")
    private int getWifiGateIP(Context mContext) {
        if (mContext != null) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (dhcpInfo == null)
                return -1;
            return dhcpInfo.gateway;
        }
        return -1;
    }

    @SuppressWarnings("unused")
    private String ToIp_255(int ip) {
        // DhcpInfo packs the first octet in the lowest byte, so 0x0101A8C0 gives 192.168.1.255.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "."
                + (ip >> 16 & 0xff) + "." + "255";
    }

    /**
     * 获取网络广播地址
     */
    private static InetAddress getBroadcastAddress(Context context)
            throws IOException {
        WifiManager wifi = (WifiManager) context
                .getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        if (dhcp == null) {
            return null;
        }

        int broadcast = (dhcp.ipAddress & dhcp.netmask)
                | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }

    private ProbeHelper() {
    }

    /**
     * Double-checked locking on the volatile field creates a single instance lazily.
     */
    public static ProbeHelper getInstance() {
        if (mInstance == null) {
            synchronized (ProbeHelper.class) {
                if (mInstance == null) {
                    mInstance = new ProbeHelper();
                }
            }
        }
        return mInstance;
    }
}
