/*
 * Singleton that runs an AP-mode configuration as a pair of threads. A sender is given the SSID,
 * the password and the Wi-Fi gateway address, and a receiver reports to the listener. Starting
 * reuses any thread that is still alive and builds a new one only when the old one is missing or
 * finished. Stopping signals each live thread.
 */
package com.telbevan.helper;

import android.content.Context;

import com.telbevan.configure.ApConfigureReceiveThread;
import com.telbevan.configure.ApConfigureSendThread;
import com.telbevan.listener.ConfigureListener;
import com.telbevan.utils.AppUtils;

public class ApConfigureHelper {
    private static volatile ApConfigureHelper mApConfigureHelper;
    private ApConfigureSendThread mApConfigureSendThread;
    private ApConfigureReceiveThread mApConfigureReceiveThread;


    public void startApConfigure(Context context, String ssid, String password, ConfigureListener listener) {
        // A live sender keeps the SSID and password it was built with, so new credentials take
        // effect only after it has finished or been stopped.
        if (mApConfigureSendThread == null || !mApConfigureSendThread.isAlive()) {
            String routerIp = intToIp(AppUtils.getWifiGateIP(context));
            mApConfigureSendThread = new ApConfigureSendThread(ssid, password, routerIp);
        }
        if (mApConfigureReceiveThread == null || !mApConfigureReceiveThread.isAlive()) {
            mApConfigureReceiveThread = new ApConfigureReceiveThread(listener);
        }
        // A Java thread can be started once, so start is only called on a thread that is not
        // already running.
        if (!mApConfigureSendThread.isAlive()) {
            mApConfigureSendThread.start();
        }
        if (!mApConfigureReceiveThread.isAlive()) {
            mApConfigureReceiveThread.start();
        }
    }

    public synchronized void stopApConfigure() {
        if (mApConfigureSendThread != null && mApConfigureSendThread.isAlive()) {
            mApConfigureSendThread.stopThread();
        }
        if (mApConfigureReceiveThread != null && mApConfigureReceiveThread.isAlive()) {
            mApConfigureReceiveThread.stopThread();
        }
    }

    /**
     * Reads the lowest byte as the first octet: 0x0101A8C0 gives 192.168.1.1.
     */
    private String intToIp(int i) {
        return (i & 0xff) + "." + ((i >> 8) & 0xff) + "." + ((i >> 16) & 0xff) + "." + (i >> 24 & 0xff);
    }

    private ApConfigureHelper() {
    }

    public static ApConfigureHelper getInstance() {
        if (mApConfigureHelper == null) {
            synchronized (ApConfigureHelper.class) {
                if (mApConfigureHelper == null) {
                    mApConfigureHelper = new ApConfigureHelper();
                }
            }
        }
        return mApConfigureHelper;
    }
}
