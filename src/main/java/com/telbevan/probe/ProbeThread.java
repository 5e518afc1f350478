/*
 * Broadcasts one probe frame, PROBE_TAG followed by the local date and time, to the target address
 * every LOCAL_PROBE_TIME milliseconds on the socket it shares with the receiver. Send errors are
 * counted and only every OFFLINE_COUNT-th one reaches the listener as a ProbeException. stopThread
 * interrupts the loop and closes the shared socket.
 */
package com.telbevan.probe;

import com.telbevan.common.LibConstant;
import com.telbevan.expetion.ProbeException;
import com.telbevan.utils.Lg;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Calendar;

/**
 * 发送探测的线程
 */
public class ProbeThread extends Thread {
    private ProbeListener mProbeCallback;

    private volatile DatagramSocket mSocket;
    private ProbeReceiveThread mProbeReceiveThread;
    InetAddress address;
    /**
     * IOExceptions counted since run began or since the last report; successful sends do not reset
     * it.
     */
    private int mCount = 0;
    private static final String TAG = "ProbeThread";
    /**
     * @param address  目标地址（一般是广播地址）
     * @param callback 探测线程的回调接口
     */
    public ProbeThread(InetAddress address,
                       ProbeListener callback, DatagramSocket mSocket) {
        this.mProbeCallback = callback;
        this.address = address;
        this.mSocket = mSocket;
    }

    /**
     * 停止发送探测帧
     */
    public void stopThread() {
        interrupt();
        // Closing here also ends the receive thread's blocking receive, since both threads hold
        // the same socket.
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
        Lg.e("probe1",
                "--------probe---send   stop----------->");
    }

    @Override
    public void run() {
        Lg.e(TAG,
                "--------probe---send start----------->");
        mCount = 0;
        while (!isInterrupted()) {
            Calendar calendar = Calendar.getInstance();
            // Format year-MM-dd-HH-mm-ss-w with two-digit fields; w is DAY_OF_WEEK minus 1, so
            // Sunday is 0 and Saturday 6.
            String time = calendar.get(Calendar.YEAR) + "-"
                    + String.format("%1$02d",
                    calendar.get(Calendar.MONTH) + 1)
                    + "-"
                    + String.format("%1$02d",
                    calendar.get(Calendar.DAY_OF_MONTH))
                    + "-"
                    + String.format("%1$02d",
                    calendar.get(Calendar.HOUR_OF_DAY))
                    + "-"
                    + String.format("%1$02d",
                    calendar.get(Calendar.MINUTE))
                    + "-"
                    + String.format("%1$02d",
                    calendar.get(Calendar.SECOND)) + "-"
                    + (calendar.get(Calendar.DAY_OF_WEEK) - 1);
            String data = LibConstant.PROBE_TAG + time;

                Lg.d(TAG, "----------->" + data);
            try {
                data = new String(data.getBytes(), "utf-8");
                DatagramPacket packet = new DatagramPacket(data.getBytes(), data.length(), address, LibConstant.PROBE_PORT);
                // A local copy keeps a concurrent stopThread, which nulls the field, from changing
                // the socket between the check and the send.
                DatagramSocket socket = mSocket;
                if (socket != null && !socket.isClosed()) {
                    socket.send(packet);
                }

                // A failed send skips this sleep, so the next attempt follows at once.
                ProbeThread.sleep(LibConstant.LOCAL_PROBE_TIME);
            } catch (IOException e) {
                catchException();
            } catch (InterruptedException e) {
                Lg.e("probe1",
                        "------------InterruptedException---------->" + e.getLocalizedMessage());
                e.printStackTrace();
                // sleep clears the interrupt flag when it throws, so it is set again for the loop
                // test to end the thread.
                interrupt();
            }
        }
    }

    private void catchException() {
        mCount++;
        if (mCount < LibConstant.OFFLINE_COUNT) {
            return;
        }
        mCount = 0;
        if (mProbeCallback != null) {
            Lg.e("probe1",
                    "------------11111111111111111111----------->");
            mProbeCallback.onFailed(new ProbeException());
        }
    }

    public void awake() {
        synchronized (this) {
            notifyAll();
        }
    }

}
