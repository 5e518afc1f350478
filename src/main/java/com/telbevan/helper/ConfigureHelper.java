/*
 * Singleton that runs a configuration broadcast as two threads. A send thread carries the SSID and
 * password, packaged in two forms, and a receive thread watches for the result and reports to the
 * listener. Each start increments the shared static LibConstant.COUNT. Live threads are reused and
 * finished ones are replaced before both are started.
 */
package com.telbevan.helper;

import android.content.Context;

import com.telbevan.common.LibConstant;
import com.telbevan.configure.ConfigureReceiveThread;
import com.telbevan.configure.NewConfigureSendThread;
import com.telbevan.configure.NewPackageDataHelper;
import com.telbevan.listener.ConfigureListener;

public class ConfigureHelper {
    private static volatile ConfigureHelper mConfigureHelper;
    private NewConfigureSendThread mConfigureSendThread;
    private ConfigureReceiveThread mConfigureReceiveThread;

    /**
     * Synchronized with stopConfigure, so a start and a stop on the singleton never interleave.
     */
    public synchronized void startConfigure(Context context, String ssid, String password, ConfigureListener listener) {
        LibConstant.COUNT++;
        if (mConfigureSendThread == null || !mConfigureSendThread.isAlive()) {
            mConfigureSendThread = new NewConfigureSendThread(NewPackageDataHelper.getPackageDataResult(ssid, password),
                    NewPackageDataHelper.getPackageDataPackageResult(ssid, password), context);
        }
        if (mConfigureReceiveThread == null || !mConfigureReceiveThread.isAlive()) {
            // The receiver is handed the sender instance. A receiver that is still alive keeps the
            // sender and listener from the earlier start.
            mConfigureReceiveThread = new ConfigureReceiveThread(context, listener, mConfigureSendThread);
        }
        if (!mConfigureSendThread.isAlive()) {
            mConfigureSendThread.start();
        }
        if (!mConfigureReceiveThread.isAlive()) {
            mConfigureReceiveThread.start();
        }
    }

    public synchronized void stopConfigure() {
        if (mConfigureSendThread != null && mConfigureSendThread.isAlive()) {
            mConfigureSendThread.stopThread();
        }
        if (mConfigureReceiveThread != null && mConfigureReceiveThread.isAlive()) {
            mConfigureReceiveThread.stopThread();
        }
    }

    /**
     * Stores the value in the static LibConstant.CONFIGURE_SEND as given, with no range check.
     */
    public void setConfigureTime(long time) {
        LibConstant.CONFIGURE_SEND = time;
    }

    private ConfigureHelper() {
    }

    public static ConfigureHelper getInstance() {
        if (mConfigureHelper == null) {
            synchronized (ConfigureHelper.class) {
                if (mConfigureHelper == null) {
                    mConfigureHelper = new ConfigureHelper();
                }
            }
        }
        return mConfigureHelper;
    }
}
