/*
 * Listens on the smart-config UDP port for a device's reply during access-point configuration,
 * acknowledges it, and reports the device to a ConfigureListener. runToDo starts an overall
 * timeout, binds a reusable socket, then loops on blocking receives. A reply that contains both
 * DEVICE_SEND_INFO and FILTER_TAG sets isReceiveSuc and is answered with three acks. After that, a
 * two-second ack timer guards each receive. When the device goes quiet, that timer parses the last
 * reply, calls onSuccess and stops the thread. The overall timer instead reports failure and
 * closes the socket, which ends the blocked receive.
 */
package com.telbevan.configure;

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

public class ApConfigureReceiveThread extends BaseThread {
	private byte[] buffer = new byte[1024];
	private String result = null;
	private String adress = null;
	private DatagramSocket upsocket = null;
	private DatagramPacket packet = null;
	private boolean isReceiveSuc = false;
	private static final String TAG = "ApConfigureReceiveThread";

	/**
	 * The flag is volatile because timer callbacks and stopThread set it while the receive loop
	 * reads it.
	 */
	private volatile boolean isStop = false;
	private ConfigureListener mConfigureListener;

	public ApConfigureReceiveThread(ConfigureListener configureListener) {
		mConfigureListener = configureListener;
	}

	private CountDownTimer mCountDownTimer = new CountDownTimer(LibConstant.CONFIGURE_TIME_OUT, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			if(mConfigureListener!=null){
				mConfigureListener.onFailed(new ConfigureException());
			}
			// The flag is set before the socket is closed. The IOException that close causes in
			// receive is then treated as a stop, not reported as a second failure.
			isStop = true;
			if(upsocket!=null){
				upsocket.close();
			}
		}
	};

	@Override
	public void stopThread() {
		super.stopThread();
		isStop = true;
		mCountDownTimer.cancel();
		if(upsocket!=null){
			upsocket.close();
		}
	}

	@Override
	public void runToDo() throws InterruptedException {
		mCountDownTimer.start();
		isStop = false;
		Lg.v(TAG, "receive------------->");
		try {
			if(upsocket == null) {
				// The socket is created unbound because setReuseAddress only takes effect before
				// bind.
				upsocket = new DatagramSocket(null);
				upsocket.setReuseAddress(true);
				upsocket.bind(new InetSocketAddress(LibConstant.SMART_CONFIG_PORT));
			}
			packet = new DatagramPacket(buffer,buffer.length);
		} catch (Exception e1) {
			mCountDownTimer.cancel();
			if(mConfigureListener!=null){
				mConfigureListener.onFailed(e1);
			}
			Lg.e(TAG, "socket异常-" + e1.getMessage());
			return;
		}
		while (!isStop) {
			if (interrupted()) {
				break;
			}
			sleep(1);
			try {
				if(upsocket!=null){
					// The ack timer is started before each receive and cancelled as soon as a
					// packet arrives. Success is therefore reported only after the device has sent
					// nothing for two seconds.
					if(isReceiveSuc){//如果收到一次回复则开启，否则停止。
						mAckTimer.start();//2s
					}
					upsocket.receive(packet);
					if(isReceiveSuc){
						mAckTimer.cancel();
					}
				}
				if(packet!=null){
					result = new String(packet.getData(), 0,packet.getLength());
					adress = String.valueOf(packet.getAddress()).substring(1);
					Lg.v(TAG, "接收的信息：" + result);
					Lg.v(TAG, "接收到对方IP地址是：" + adress);
				}

			} catch (IOException e) {
				if (isStop) {
					break;
				}
				Lg.e(TAG, "获取数据异常-" + e.getMessage());
				mCountDownTimer.cancel();
				if(mConfigureListener!=null){
					mConfigureListener.onFailed(e);
				}
			}
			if(!TextUtils.isEmpty(result) && result.contains(LibConstant.DEVICE_SEND_INFO)&& result.contains(LibConstant.FILTER_TAG)){
				isReceiveSuc = true;
				try {
					DatagramPacket mPack = new DatagramPacket(LibConstant.REPLY_CONFIG_SUCCESS.getBytes(),LibConstant.REPLY_CONFIG_SUCCESS.length(),
							InetAddress.getByName(adress), LibConstant.SMART_CONFIG_PORT);
					Log.v("configure3", "-------回复ack-----");
					// The ack is sent three times, 100 ms apart. An interrupt during this sleep
					// propagates out of runToDo.
					for (int i = 0; i < 3; i++) {//回复3次
						upsocket.send(mPack);
						sleep(100);
					}
				} catch (IOException e) {
				}
			}
		}
	}
	
	
	/**
	 * The reply is split on '#' with limit -1, which keeps empty fields. For "a#dev01#k9", field 1
	 * is the device id and field 2 is the key. With fewer than three fields, it returns without
	 * reporting success or stopping.
	 */
	private CountDownTimer mAckTimer = new CountDownTimer(2000, 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
		}
		
		@Override
		public void onFinish() {
			if(mConfigureListener!=null){
				String[] strs = result.split("#", -1);
				if (strs.length < 3) {
					return;
				}
				DeviceItemBean.DeviceItemBuilder deviceItemBuiler = new DeviceItemBean.DeviceItemBuilder();
				DeviceItemBean item = deviceItemBuiler.ip(adress).deviceId(strs[1]).key(strs[2]).build();
				mConfigureListener.onSuccess(item);
			}
			stopThread();
		}
	};
}
