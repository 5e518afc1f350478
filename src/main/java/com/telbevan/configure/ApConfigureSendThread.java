/*
 * Broadcasts the network name and password to the gateway as one UDP packet on the smart-config
 * port, resent every 100 ms. The payload is "RMT", then the name's byte length as two digits and
 * the name, then the key's byte length and the key. For example, "home" and "pass1234" give
 * "RMT04home08pass1234". The loop has no exit test. It ends only when stopThread, called directly
 * or by the timeout timer, closes the socket and send throws an IOException, which is silently
 * absorbed.
 */
package com.telbevan.configure;

import android.os.CountDownTimer;
import android.util.Log;

import com.telbevan.common.BaseThread;
import com.telbevan.common.LibConstant;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class ApConfigureSendThread extends BaseThread {
	private InetAddress inetAddress;
	private DatagramSocket socket;
	private String ssid;
	private String key;
	private static final String TAG = "ApConfigureSendThread";
	private String gateWayIP;
	
	public ApConfigureSendThread(String ssid,String key,String gateWayIP){
		this.ssid = ssid;
		this.key = key;
		this.gateWayIP = gateWayIP;
	}

	@Override
	public void stopThread() {
		super.stopThread();
		if(socket!=null){
			socket.close();
		}
	}

	@Override
	public void runToDo() throws InterruptedException {
		Log.v(TAG, "send------------->");
		mCountDownTimer.start();
		try {
			if(socket==null){
				socket = new DatagramSocket(null);
				socket.setReuseAddress(true);
				// Binding to null picks an ephemeral local port on the wildcard address.
				socket.bind(null);
			}
			inetAddress = InetAddress.getByName(gateWayIP);
			// The pattern pads to two digits. A length of 100 bytes or more prints with three
			// digits.
			String format = "%1$02d";
			String mSSID = new String(ssid.getBytes(),"utf-8");
			String mKey = new String(key.getBytes(),"utf-8");
			String data = "RMT" + String.format(format, mSSID.getBytes().length)
					+ mSSID + String.format(format, mKey.getBytes().length) + mKey;
			data = new String(data.getBytes(),"utf-8");
			
			final DatagramPacket dp = new DatagramPacket(data.getBytes(),
					data.getBytes().length,inetAddress,LibConstant.SMART_CONFIG_PORT);
			while (true) {
				if(socket!=null){
					socket.send(dp);
				}
				try {
					// An interrupt here is swallowed, so interrupting the thread does not end the
					// send loop.
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		} catch (IOException e1) {
		}
	}
	
	private CountDownTimer mCountDownTimer = new CountDownTimer(LibConstant.CONFIGURE_TIME_OUT,1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}
		
		@Override
		public void onFinish() {
			stopThread();
		}
	};
	
}
