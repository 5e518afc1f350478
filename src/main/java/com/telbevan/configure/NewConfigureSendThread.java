/*
 * Sends one configuration over two UDP channels at once: a fixed payload to each multicast group
 * address listed in dataBuffer, and broadcast packets whose payload lengths carry the integers in
 * dataSendBuffer. runToDo builds the broadcast packets once with getPacketList, opens both
 * sockets, then repeats rounds that pair group k with length packet k, 10 ms apart. stopThread can
 * be called directly or by the countdown timer when it finishes; it cancels the timer and closes
 * both sockets, and the send loop's isClosed checks then skip every send.
 */
package com.telbevan.configure;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.telbevan.common.BaseThread;
import com.telbevan.common.LibConstant;
import com.telbevan.utils.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.LinkedList;

public class NewConfigureSendThread extends BaseThread {
	private static final String TAG = "ConfigureSendThread";

	/**
	 * Written in runToDo and closed by stopThread, which may run on another thread such as the
	 * timer's callback; volatile makes the new socket visible there.
	 */
	private volatile DatagramSocket mSocket;

	/**
	 * Dotted group addresses; each round sends one multicast packet to each of them.
	 */
	private ArrayList<String> dataBuffer;
	/**
	 * Values to encode; getPacketList turns each into a broadcast packet with a payload of that
	 * many bytes.
	 */
	private ArrayList<Integer> dataSendBuffer;
	private Context mContext;
	private InetAddress address;
	private InetAddress inetAddress;


	/**
	 * Created only while null; stopThread closes it but does not clear it.
	 */
	private MulticastSocket mMulticastSocket;

	// Stops sending after 100 seconds
	private CountDownTimer mCountDownTimer = new CountDownTimer(LibConstant.CONFIGURE_TIME_OUT, 5000) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// Only onFinish acts, so the tick interval has no effect; stopping here closes the
			// sockets so later sends are skipped.
			stopThread();
		}
	}; // CountDownTimer

	public NewConfigureSendThread(ArrayList<String> dataBuffer, ArrayList<Integer> dataSendBuffer, Context context) {
		this.dataBuffer = dataBuffer;
		this.dataSendBuffer = dataSendBuffer;
		mContext = context;
	}

	/**
	 * Cancelling the timer keeps onFinish from calling this a second time; a send that races the
	 * close throws SocketException, which runToDo's catch turns into a quiet return.
	 */
	@Override
	public void stopThread() {
		super.stopThread();
		mCountDownTimer.cancel();

		if(mMulticastSocket!=null) {
			mMulticastSocket.close();

		}
		if(mSocket!=null){
			mSocket.close();
		}
	}

	/**
	 * Builds one broadcast packet per value; the packet length carries the value.
	 */
	private LinkedList<DatagramPacket> getPacketList(ArrayList<Integer> dataSendBuffer, InetAddress address) {
		LinkedList<DatagramPacket> ll = new LinkedList<DatagramPacket>();

		ArrayList<String> strDataBuffer = new ArrayList<String>();
		String string;
		// A null or empty list yields no packets, so runToDo then sends only the multicast
		// packets.
		if (null != dataSendBuffer && dataSendBuffer.size() > 0) {

			for (int i = 0, strCount = dataSendBuffer.size(); i < strCount; i++) {

				StringBuffer stringBuffer = new StringBuffer();
				int count = 0;
				// For values above 1, the payload is that many '1' characters. So a value of 40
				// gives a 40-byte packet, and 0 or 1 gives an empty payload.
				while (count < dataSendBuffer.get(i)) {
					if (1 < dataSendBuffer.get(i)) {
						stringBuffer.append(String.valueOf(1));

					}
					count++;
				}

				string = stringBuffer.toString();
				strDataBuffer.add(string);
			}

		}

		// Each payload is ASCII '1's, so its UTF-8 byte count equals the character count; UTF-8 is
		// always supported, so the catch drops nothing. Packets keep the order of dataSendBuffer
		// and go to SMART_CONFIG_PORT on the broadcast address.
		for (int j = 0, ss = strDataBuffer.size(); j < ss; j++) {
			String str = strDataBuffer.get(j);
			byte[] buf;
			try {
				buf = str.getBytes("utf-8");
				DatagramPacket packet = new DatagramPacket(buf, buf.length, address, LibConstant.SMART_CONFIG_PORT);
				ll.add(packet);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return ll;
	}

	@Override
	public void runToDo() throws InterruptedException {
		// A null list returns before the timer starts or any socket opens.
		if (null == dataBuffer || dataBuffer.size() < 0) {
			return;
		}

		if (null == dataSendBuffer || dataSendBuffer.size() < 0) {
			return;
		}




		for (int j = 0, dd = dataBuffer.size(); j < dd; j++) {
			String s = dataBuffer.get(j);
			Log.i("NewConfigure", "dataBuffer-" + j + ": " + s);
		}
		// The timeout starts before the sockets are opened, so setup time counts against it.
		mCountDownTimer.start();


		try {
			address = AppUtils.getBroadcastAddress(mContext);
			// Every multicast packet carries these same bytes; only the destination group varies.
			String strAll = LibConstant.NEW_BROADCAST_CONTENT;

			byte[] data = strAll.getBytes("utf-8");

			LinkedList<DatagramPacket> packetList= getPacketList(dataSendBuffer,address);

			if (mMulticastSocket == null) {
				// Created unbound so address reuse can be set before binding; bind(null) takes an
				// ephemeral port on the wildcard address, and TTL 1 keeps group packets on the
				// local network segment.
				mMulticastSocket = new MulticastSocket(null);
				mMulticastSocket.setReuseAddress(true);

				mMulticastSocket.bind(null);
				mMulticastSocket.setTimeToLive(1);
			}

			// Length packets leave from this fixed local port; if it cannot be bound, the
			// IOException ends the run quietly.
			mSocket = new DatagramSocket(LibConstant.NEW_SMART_CONFIG_SEPORT);


			// The two branches send pairs for the shorter of the two lists, then the leftovers of
			// the longer one alone; with 5 groups and 8 lengths, pairs 0–4 go first, then lengths
			// 5–7.
			int size = dataBuffer.size();
			// Interleave multicast group packets with broadcast length packets until stopped
			while (true) {
				// Nothing breaks out of this loop, so it ends only by an exception:
				// InterruptedException from sleep propagates to the caller, and IOException
				// returns.
				sleep(30);
				if (packetList.size() > size) {
					for (int k = 0; k < size; k++) {
						if (mMulticastSocket != null) {
							if (!mMulticastSocket.isClosed()) {
								// Joining before the send and leaving after keeps membership to
								// one group at a time; the address is resolved from its string on
								// every round.
								inetAddress = InetAddress.getByName(dataBuffer.get(k));
								mMulticastSocket.joinGroup(inetAddress);
								Log.i("configure2", "Send---inetAddress-" + k + ": " + inetAddress);
								DatagramPacket packet = new DatagramPacket(data, data.length, inetAddress,LibConstant.SMART_CONFIG_PORT);
								mMulticastSocket.send(packet);
								mMulticastSocket.leaveGroup(inetAddress);

							}
						}

						// This gap separates the group packet from its paired length packet.
						sleep(10);
						if (mSocket != null) {
							if (!mSocket.isClosed()) {
								mSocket.send(packetList.get(k));
							}
						}
					}


					// Length packets that have no matching group, 10 ms apart.
					for (int i = size; i < packetList.size(); i++) {
						sleep(10);
						if (mSocket != null) {
							if (!mSocket.isClosed()) {

								mSocket.send(packetList.get(i));
							}
						}
					}
				} else {
					// Groups are at least as many as length packets here, so every length packet
					// gets a pair.
					for (int v = 0; v < packetList.size(); v++) {
						if (mMulticastSocket != null) {
							if (!mMulticastSocket.isClosed()) {
								inetAddress = InetAddress.getByName(dataBuffer.get(v));
								mMulticastSocket.joinGroup(inetAddress);
								Log.i("configure2", "Send---inetAddress-" + v + ": " + inetAddress);
								DatagramPacket packet = new DatagramPacket(data, data.length, inetAddress,LibConstant.SMART_CONFIG_PORT);
								mMulticastSocket.send(packet);
								mMulticastSocket.leaveGroup(inetAddress);

							}
						}

						sleep(10);
						if (mSocket != null) {
							if (!mSocket.isClosed()) {
								mSocket.send(packetList.get(v));
							}
						}
					}
					// Groups left without a length packet, sent 10 ms apart.
					for (int i = packetList.size(); i < size; i++) {
						sleep(10);
						if (mMulticastSocket != null) {
							if (!mMulticastSocket.isClosed()) {
								inetAddress = InetAddress.getByName(dataBuffer.get(i));
								mMulticastSocket.joinGroup(inetAddress);
								Log.i("configure2", "Send---inetAddress-" + i + ": " + inetAddress);
								DatagramPacket packet = new DatagramPacket(data, data.length, inetAddress,LibConstant.SMART_CONFIG_PORT);
								mMulticastSocket.send(packet);
								mMulticastSocket.leaveGroup(inetAddress);

							}
						}

					}
				}
			}

		} catch (IOException e1) {
			return;
		}
	}
}
