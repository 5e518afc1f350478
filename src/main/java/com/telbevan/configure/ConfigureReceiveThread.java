/*
 * Receives device replies on the smart-config port during broadcast or multicast configuration,
 * and shuts down the paired NewConfigureSendThread once a device answers. It keeps acknowledging
 * the device and reports a DeviceItemBean when the replies stop. runToDo starts an overall timer,
 * binds a reusable socket, and holds a multicast lock around each blocking receive. A reply
 * containing DEVICE_RECEIVE_INFO stops the sender. If it also contains DEVICE_SEND_INFO and
 * FILTER_TAG1, a single AckThread starts sending REPLY_CONFIG_SUCCESS over the same socket. From
 * then on mAckTimer guards each receive. When no packet arrives within TIMEOUT_ACK, it parses the
 * last reply, calls onSuccess, and stopThread tears everything down.
 */
package com.telbevan.configure;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.telbevan.bean.DeviceItemBean;
import com.telbevan.common.BaseThread;
import com.telbevan.common.LibConstant;
import com.telbevan.expetion.ConfigureException;
import com.telbevan.listener.ConfigureListener;
import com.telbevan.utils.Lg;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public class ConfigureReceiveThread extends BaseThread {
    private byte[] buffer = new byte[1024];
    private String result = null;
    private String address = null;
    private DatagramSocket upsocket = null;
    private DatagramPacket packet = null;
    private NewConfigureSendThread mConfigureSendThread;
    private boolean isReceiveSuc = false;
    public static final String TAG = "ConfigureReceiveThread";
    private AckThread mAckThread;

    private volatile boolean isStop = false;
    private ConfigureListener mConfigureListener;
    /**
     * The lock is static, so each new instance replaces the lock held by the previous one.
     */
    private static WifiManager.MulticastLock lock;

    public ConfigureReceiveThread(Context context, ConfigureListener configureListener, NewConfigureSendThread configureSendThread) {
        mConfigureListener = configureListener;
        mConfigureSendThread = configureSendThread;
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A multicast lock lets the Wi-Fi stack deliver multicast and broadcast packets that it
        // may otherwise filter.
        lock = manager.createMulticastLock("test wifi");
    }

    private CountDownTimer mCountDownTimer = new CountDownTimer(LibConstant.CONFIGURE_TIME_OUT,
            5000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks arrive every 5 s. Once the whole-second remainder drops below 25 (24800 ms
            // left gives 24), the sender is stopped and the rest of the timeout is spent only
            // listening.
            long l = millisUntilFinished / 1000;
            Lg.i("Configure5", "-------receive----->" + l);
            if (l < 25) {
                if (mConfigureSendThread != null && mConfigureSendThread.isAlive()) {
                    mConfigureSendThread.stopThread();
                }
            }
        }

        @Override
        public void onFinish() {
            if (mConfigureListener != null) {
                mConfigureListener.onFailed(new ConfigureException());
            }
            stopThread();
        }
    };

    @Override
    public void stopThread() {
        // The ack thread is stopped first. Then isStop is set before the shared socket is closed,
        // so the IOException this causes in the receive loop ends it without a failure report.
        if(mAckThread!=null) {
            mAckThread.stopAck();
        }
        isStop = true;
        super.stopThread();
        mCountDownTimer.cancel();
        if (upsocket != null) {
            upsocket.close();
        }

    }

    @Override
    public void runToDo() throws InterruptedException {
        isStop = false;
        mCountDownTimer.start();
        // Clearing isReceiveSuc keeps the ack timer idle until a matching reply arrives on this
        // run.
        isReceiveSuc = false;
        Log.v(TAG, "receive------------->");
        try {
            if (upsocket == null) {
                upsocket = new DatagramSocket(null);
                upsocket.setReuseAddress(true);
                upsocket.bind(new InetSocketAddress(
                        LibConstant.SMART_CONFIG_PORT));
            }
            packet = new DatagramPacket(buffer, buffer.length);

        } catch (Exception e1) {
            mCountDownTimer.cancel();
            if (mConfigureListener != null) {
                mConfigureListener.onFailed(e1);
            }
            return;
        }
        while (!isStop) {
            if (interrupted()) {
                break;
            }
            try {
                if (upsocket != null) {
                    // Each acquire is paired with exactly one release, either after a packet is
                    // read or in the catch block.
                    lock.acquire();
                    if(isReceiveSuc){//如果收到一次回复则开启，否则停止。
                        mAckTimer.start();//5s
                    }

                    // After a matching reply, mAckTimer runs for the length of this blocking
                    // receive. Any packet cancels it, so success waits for TIMEOUT_ACK of silence.
                    upsocket.receive(packet);
                    if(isReceiveSuc){
                        mAckTimer.cancel();
                    }
                }

                if (packet != null) {
                    result = new String(packet.getData(), 0,packet.getLength());
                    address = String.valueOf(packet.getAddress()).substring(1);
                    Log.v(TAG, "接收的信息：" + result);
                    Log.v(TAG, "接收到对方IP地址是：" + address);
                    lock.release();
                }
            } catch (IOException e) {
                lock.release();
                if (isStop) {
                    break;
                }
                Log.e(TAG, "获取数据异常-" + e.getMessage());
                mCountDownTimer.cancel();
                if (mConfigureListener != null) {
                    mConfigureListener.onFailed(e);
                }
            }
            // An empty result, seen before any packet or after a zero-length datagram, skips the
            // reply checks.
            if(TextUtils.isEmpty(result)){
                continue;
            }
            if (result.contains(LibConstant.DEVICE_RECEIVE_INFO)) {
                if (mConfigureSendThread != null && mConfigureSendThread.isAlive()) {
                    Log.i(TAG,"一键配置停止发送广播组播");
                    // The sender is stopped as soon as the device confirms it received the
                    // configuration, so the device's replies are not competing with the broadcast
                    // traffic.
                    mConfigureSendThread.stopThread();
                }

                if (!TextUtils.isEmpty(result) && result.contains(LibConstant.DEVICE_SEND_INFO)&& result.contains(LibConstant.FILTER_TAG1)) {
                    isReceiveSuc = true;
                    // Only one AckThread is ever created, so repeated matching replies do not
                    // start more.
                    if(mAckThread ==null) {
                        Log.v(TAG,"回复ack时候对方IP地址是："+address);
                        mAckThread = new AckThread(upsocket, address);
                        mAckThread.start();
                    }

                }
            }
        }

    }

    private CountDownTimer mAckTimer = new CountDownTimer(LibConstant.TIMEOUT_ACK, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (mConfigureListener != null) {
                // split without a limit drops trailing empty fields, so "a#dev01#k9##" yields
                // three. With fewer than three fields it returns without success or stop, leaving
                // the overall timer, if still running, to report failure.
                String[] strs = result.split("#");
                if (strs.length < 3) {
                    return;
                }
                DeviceItemBean.DeviceItemBuilder deviceItemBuiler = new DeviceItemBean.DeviceItemBuilder();
                deviceItemBuiler.ip(address).deviceId(strs[1]).key(strs[2]);
                // Replies with seven or more fields also supply the MCU type name, version, MCU
                // version and data from fields 3 to 6.
                if (strs.length >= 7) {
                    deviceItemBuiler.mcutypeName(strs[3]).version(strs[4]).mcuVersion(strs[5]).data(strs[6]);
                }
                DeviceItemBean item = deviceItemBuiler.build();
                mConfigureListener.onSuccess(item);
            }
            stopThread();
        }
    };

    /**
     * Sends acks over the outer thread's socket without owning it. Closing that socket in the
     * outer stopThread makes send throw, which ends this loop.
     */
    private class AckThread extends BaseThread {
        private String address;
        private boolean isStop;
        private DatagramSocket upsocket = null;
        public AckThread(DatagramSocket socket, String address) {
            this.address = address;
            upsocket = socket;
        }

        @Override
        public void runToDo() throws InterruptedException {
            DatagramPacket mPack = null;
            try {
                mPack = new DatagramPacket(LibConstant.REPLY_CONFIG_SUCCESS.getBytes(),
                        LibConstant.REPLY_CONFIG_SUCCESS.length(), InetAddress.getByName(address),
                        LibConstant.SMART_CONFIG_PORT);
                // The ack repeats every 60 ms until stopAck sets the flag or a send fails.
                while (!isStop) {
                    Log.i(TAG, "发送ack------------------------");
                    upsocket.send(mPack);
                    sleep(60);
                }
            }catch (UnknownHostException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void stopAck(){
            isStop = true;
            stopThread();
        }
    }
}
