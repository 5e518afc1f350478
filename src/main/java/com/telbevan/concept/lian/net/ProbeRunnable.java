/*
 * Sends a time-stamped Probe# datagram to the gateway address on the probe port and starts a
 * ProbeReceiveRunnable on the same socket to collect replies. The constructor binds the socket. If
 * binding fails, the callback gets the error, and when the port is already in use the runnable is
 * marked stopped before it runs. stopRunnable ends both loops and closes the shared socket, which
 * also unblocks the receiver.
 */
package com.telbevan.concept.lian.net;

import android.text.format.Time;

import com.telbevan.concept.Log;
import com.telbevan.concept.lian.constant.Constant;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class ProbeRunnable implements Runnable {

  private static final String TAG = "ProbeRunnable";
  private String gateWayIp;
  private DatagramSocket mSocket;
  private ProbeCallback mProbeCallback;
  private long mTime = 0;
  private volatile boolean isStop = false;
  private ProbeReceiveRunnable mProbeReceiveRunnable;

  public ProbeRunnable(String gateWayIp, ProbeCallback probeCallback) {

    this.gateWayIp = gateWayIp;
    this.mProbeCallback = probeCallback;
    try {
      mSocket = new DatagramSocket(Constant.DEVICE_PROBE_PORT);
    } catch (SocketException e) {
      mProbeCallback.onFailed(e);
      e.printStackTrace();
      Log.i("ProbeMonitor", "本地探测mProbeCallback创建DatagramSocket失败异常:" + e);
      // Marking it stopped here makes run() leave its loop on the first check.
      if(e.toString().contains("Address already in use")){
        stopRunnable();

      }
    }
    // Created even when mSocket is null; run() then does not start it.
    mProbeReceiveRunnable = new ProbeReceiveRunnable(mSocket, probeCallback);
  }
  public void stopRunnable() {
    isStop = true;
    if (mProbeReceiveRunnable != null) {
      mProbeReceiveRunnable.stopRunnable();
    }
    if (mSocket != null) {
      mSocket.close();
    }
  }
  @Override
  public void run() {
    if (mSocket != null) {
      new Thread(mProbeReceiveRunnable).start();
    }
    while (!isStop) {
      if (mSocket != null && !mSocket.isClosed()) {

        // mTime counts 200 ms sleeps, so a probe goes out on every tenth pass, about every 2
        // seconds. The first probe is sent at once, since mTime starts at 0.
        if (mTime % 10 == 0) {
          Time t = new Time();
          t.setToNow(); // 取得系统时间。
          // Format is year-month-day-hour-minute-second-weekday, with every field except year and
          // weekday padded to two digits. Time months start at 0, so 1 is added.
          String time = t.year + "-" + String.format("%1$02d",
              t.month + 1) + "-"
              + String.format("%1$02d", t.monthDay) + "-"
              + String.format("%1$02d", t.hour) + "-"
              + String.format("%1$02d", t.minute) + "-"
              + String.format("%1$02d", t.second) + "-"
              + t.weekDay;
          String send = "Probe#" + time;
          try {
            InetAddress inetAddress = InetAddress.getByName(gateWayIp);
            String  encoding  =  "gbk" ;

            // The message is plain ASCII, so the GBK-to-UTF-8 round trip leaves it unchanged. For
            // the same reason, the character count passed as the packet length equals the byte
            // count.
            String  temp  =  new  String(send.getBytes(encoding), "utf-8");
            DatagramPacket sendPacket = new DatagramPacket(temp.getBytes(), temp.length(), inetAddress,
                Constant.DEVICE_PROBE_PORT);

            if (mSocket != null) {
              Log.i("ProbeMonitor", "Probe msg: " + send);
              mSocket.send(sendPacket);
            }

          } catch (UnknownHostException e) {
            e.printStackTrace();
          } catch (IOException e) {
            Log.i("ProbeMonitor", "本地探测mProbeCallback发送失败异常:" + e);
            e.printStackTrace();
            mProbeCallback.onFailed(e);
          }
        }
      }
      try {
        Thread.sleep(200);
      } catch (InterruptedException e1) {
        e1.printStackTrace();
      }
      mTime++;
    }
  }
}
