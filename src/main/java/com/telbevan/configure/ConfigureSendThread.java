/*
 * Encodes a list of integers as the lengths of UDP datagrams and sends the set to the multicast
 * address BIND_BROADCAST_IP on the smart-config port, over and over. getPacketList turns each
 * value n above 1 into a payload of n '1' characters, so the receiver reads the value from the
 * datagram's length. runToDo joins the group with TTL 1 and walks the packets with a
 * CONFIGURE_SEND pause after each one and 250 ms between rounds. The countdown timer calls
 * stopThread, which closes the socket; after that, the closed-socket check skips every send.
 */
package com.telbevan.configure;

import android.os.CountDownTimer;
import android.util.Log;

import com.telbevan.common.BaseThread;
import com.telbevan.common.LibConstant;
import com.telbevan.utils.Lg;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.LinkedList;

public class ConfigureSendThread extends BaseThread {
    private InetAddress inetAddress;
    private MulticastSocket mMulticastSocket;
    private static final String TAG = "ConfigureSendThread";
    private ArrayList<Integer> dataBuffer;

    public ConfigureSendThread(ArrayList<Integer> data) {
        dataBuffer = data;
    }

    private CountDownTimer mCountDownTimer = new CountDownTimer(LibConstant.CONFIGURE_TIME_OUT,
            5000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // CountDownTimer calls onTick once at start, with the full time left, then every 5 s.
            // Once the whole-second remainder falls below 55 (54900 ms gives 54), sending stops.
            long l = millisUntilFinished / 1000;
            if (l < 55) {
                stopThread();
            }
        }

        @Override
        public void onFinish() {
            stopThread();
        }
    };

    @Override
    public void stopThread() {
        super.stopThread();
        mCountDownTimer.cancel();
        if (mMulticastSocket != null) {
            mMulticastSocket.close();
        }
        Log.i("configure1", "count=" + LibConstant.COUNT+ "---------send--------stop----->");
    }

    /**
     * 获取组播数据，每个大于1的数值对应一个由该数量个"1"组成的数据包，0和1对应空包
     */
    private LinkedList<DatagramPacket> getPacketList(ArrayList<Integer> dataBuffer,
                                                     InetAddress address) {
        LinkedList<DatagramPacket> packetBuffer = new LinkedList<DatagramPacket>();
        ArrayList<String> dataStr = new ArrayList<String>();
        if (dataBuffer != null && dataBuffer.size() > 0) {
            // For [3, 0, 2] this builds "111", "" and "11". Values of 1 or less, including
            // negatives, produce an empty string and so a zero-length datagram.
            for (int i = 0, count = dataBuffer.size(); i < count; i++) {
                StringBuffer sbData = new StringBuffer();
                for (int j = 0; j < dataBuffer.get(i); ) {
                    if (1 < dataBuffer.get(i)) {
                        sbData.append(String.valueOf(1));
                    }
                    j++;
                }
                dataStr.add(sbData.toString());
            }

        }
        for (int i = 0, count = dataStr.size(); i < count; i++) {
            byte[] bytes;
            try {
                // Each '1' encodes to one UTF-8 byte, so the datagram length equals the original
                // value.
                bytes = dataStr.get(i).getBytes("utf-8");
                packetBuffer.add(new DatagramPacket(bytes, bytes.length,
                        address, LibConstant.SMART_CONFIG_PORT));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return packetBuffer;
    }

    @Override
    public void runToDo() throws InterruptedException {
        Lg.d(TAG,"---------send-----1----");
        Log.i("configure1", "count=" + LibConstant.COUNT + "---------send----1----start----->");
        // A null list returns before the timer starts or a socket is opened.
        if (dataBuffer == null || dataBuffer.size() < 0) {
            return;
        }
        Log.i("configure1", "count=" + LibConstant.COUNT + "---------send----2----start----->");

        mCountDownTimer.start();
        try {
            inetAddress = InetAddress.getByName(LibConstant.BIND_BROADCAST_IP);
            if (mMulticastSocket == null) {
                // The socket is created unbound so address reuse can be set before binding to an
                // ephemeral port.
                mMulticastSocket = new MulticastSocket(null);
                mMulticastSocket.setReuseAddress(true);
                mMulticastSocket.bind(null);
                // A TTL of 1 keeps the multicast packets on the local network segment.
                mMulticastSocket.setTimeToLive(1);
                mMulticastSocket.joinGroup(inetAddress);//设置ttl 与加入组播地址
            }
            LinkedList<DatagramPacket> list = getPacketList(dataBuffer,
                    inetAddress);
            int size = list.size();
            Lg.e("Configure", "-------包的数量----->" + size);
            int i=0;
            while (true) {
                sleep(250);
                for (int j = 0; j < size; j++) {
                    // The closed-socket check stops further sends after stopThread. If the close
                    // lands between this check and send, the IOException instead ends runToDo.
                    if(mMulticastSocket!=null && !mMulticastSocket.isClosed()){
                        mMulticastSocket.send(list.get(j));
                    }
                    sleep(LibConstant.CONFIGURE_SEND);
                }
                i++;
                Lg.i("configure2", "-------发送一套数据----->"+i);
            }
        } catch (IOException e) {
        }
    }

}
