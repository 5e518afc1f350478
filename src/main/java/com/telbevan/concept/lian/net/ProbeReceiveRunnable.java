/*
 * Reads device replies from the UDP socket shared with ProbeRunnable and turns them into
 * callbacks. Each pass receives one datagram and skips several kinds: echoes of Probe# messages,
 * packets under 9 characters, packets of exactly 1024, and packets that do not start with the
 * library filter tag. It splits what remains on '#'. Receive errors go to onFailed, and the loop
 * runs until the volatile flag is set.
 */
package com.telbevan.concept.lian.net;

import android.text.TextUtils;

import com.telbevan.common.LibConstant;
import com.telbevan.concept.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class ProbeReceiveRunnable implements Runnable {

  private final static String TAG  = "ProbeReceiveRunnable";
  private ProbeCallback mProbeCallback;
  private DatagramSocket mSocket;
  private volatile boolean isStop=false;


  public ProbeReceiveRunnable(DatagramSocket socket, ProbeCallback mProbeCallback) {
    this.mProbeCallback = mProbeCallback;
    this.mSocket = socket;
  }

  public void stopRunnable() {
    isStop=true;
  }

  @Override
  public void run() {

    while (!isStop) {
      byte[] buffer = new byte[1024];
      DatagramPacket recvPacket = new DatagramPacket(buffer, buffer.length);
      String recv;
      try {
        if (mSocket != null) {
          // Blocks until a datagram arrives. When ProbeRunnable closes the socket, this throws,
          // and the loop then sees isStop. With a null socket the packet length stays 1024, so the
          // length check below rejects it.
          mSocket.receive(recvPacket);
        }
        if (recvPacket.getLength() > 0) {
          recv = new String(recvPacket.getData(), 0, recvPacket.getLength());
          Log.i("ProbeMonitor", "所有的消息recv msg:" + recv);
          if (!TextUtils.isEmpty(recv) && recv.indexOf("Probe#") < 0 && recv.length() >= 9) {
            if (recv.startsWith(LibConstant.FILTER_TAG) && recv.length() != 1024) {
              {
                Log.i(TAG, "recv msg:" + recv);
                String[] value = recv.split("#");
                if (value.length >= 4) {
                  String reValue = value[0];
                  String filter = value[1];
                  String handleName = value[2];
                  String version = value[3];
                  // With exactly four fields, value2 is the same as version.
                  String value2 = value[value.length - 1];

                  //得到IP
                  String ip = recvPacket.getAddress().toString().substring(1);
                  Log.i(TAG, "ip:" + ip);
                  mProbeCallback.onSuccess(ip, reValue, filter, handleName, value2, version);
                }
              }
            }

          }

        }
      } catch (IOException e) {
        e.printStackTrace();
        mProbeCallback.onFailed(e);
        Log.i("ProbeMonitor", "本地探测mProbeCallback接收失败异常:" + e);
      }
    }
  }


}
