/*
 * Keeps the one connected channel, sends framed requests, and matches each reply to a single
 * pending callback. Replies are also forwarded to any registered local listener. A two-second
 * timer fails the pending callback if no reply arrives. A heartbeat is sent after 15 seconds with
 * no outgoing traffic. After a disconnect that was not a release, it reconnects two seconds later
 * on a new thread. Loading the class creates a Handler bound to the calling thread's Looper, so
 * first use must be on a thread that has one.
 */
package com.telbevan.request.netty;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.telbevan.listener.ILocalMessage;
import com.telbevan.request.netty.base.IChannel;
import com.telbevan.request.netty.base.IHandler;
import com.telbevan.request.netty.base.IMessage;
import com.telbevan.request.netty.msg.BaseMsg;
import com.telbevan.request.netty.msg.HeartMsg;
import com.telbevan.request.netty.msg.MsgBean;
import com.telbevan.request.netty.msg.ReceiveMsg;
import com.telbevan.utils.Lg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * @作用：Handler 处理类
 */
public class SocketHandler implements IHandler {
	private static final String TAG = "SocketHandler";
	private IChannel mChannel;
	private static volatile SocketHandler mSocketHandler;
	private MsgBean mMsgBean;
	private static Handler mHandler = new Handler();
	/**
	 * Posted two seconds after a disconnect; the connect runs on a new thread because
	 * Client.connect blocks until it completes.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			new Thread() {
				@Override
				public void run() {
					if (!Client.getInstance().isConnected()) {
						try {
							// channelActive marks the session local; by now the link may be gone again.
							Client.getInstance().connect(Session.getInstance().getHost(), Session.getInstance().getPort(), SocketHandler.this);
						} catch (Exception e) {
							Session.getInstance().setLocal(false);
							Lg.w(TAG, e.getLocalizedMessage());
						}
					}

				}
			}.start();
		}
	};

	private boolean isRetrans = true;
	/**
	 * The callback waiting for the next ReceiveMsg reply; it is cleared by a reply, by a timeout
	 * or before a new send overwrites it.
	 */
	private volatile IMessage mIMessage;
	private ILocalMessage mILocalMessage;
	/** 是解析应答数据 **/
	private boolean isReceive = false;
	private long sTime = 0;
	private volatile boolean isStartTimer = false;
	private int countNum = 0;
	/**
	 * 发送后 2 秒内未收到应答则回调失败，之后的应答不再交给该回调
	 */
	private CountDownTimer mCountDownTimer = new CountDownTimer(2 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			if (millisUntilFinished > 2 * 1000) {
				return;
			}
		}

		@Override
		public void onFinish() {
			Log.d(TAG, "-mCountDownTimer--onFinish---");
			if (mIMessage != null) {
				Log.d(TAG, "-mCountDownTimer--onFailed---");
				// Copying and clearing the field before the call prevents a late reply from
				// reaching the same callback a second time.
				IMessage iMessage = mIMessage;
				mIMessage = null;
				iMessage.onFailed(new Exception("No information was received within 2 seconds"));
			}
			countNum++;
			if (countNum > 3) {
				countNum = 0;
			}
		}
	};

	private SocketHandler() {

	}

	public static SocketHandler getInstance() {
		if (mSocketHandler == null) {
			synchronized (SocketHandler.class) {
				if (mSocketHandler == null) {
					mSocketHandler = new SocketHandler();
				}
			}
		}
		return mSocketHandler;
	}

	@Override
	public void connect(IChannel mChannel) throws Exception {
		this.mChannel = mChannel;
		
		// Removing first prevents two heartbeat chains from running after repeated activations.
		mHandler.removeCallbacks(mHeartRunnable);
		mHandler.postDelayed(mHeartRunnable, heart_time);
	}

	@Override
	public void disConnect() throws Exception {
		mHandler.removeCallbacks(mHeartRunnable);
		mHandler.removeCallbacks(mRunnable);
		// A released client means the disconnect was requested, so no reconnect is scheduled.
		if (!Client.getInstance().isRelease()){
			mHandler.postDelayed(mRunnable, 2 * 1000);
		}
		
	}

	@Override
	public void exception(IChannel channel, Throwable cause) throws Exception {
		mHandler.removeCallbacks(mHeartRunnable);		
	}

	@Override
	public void receiveMsg(IChannel channel, Object msg) throws Exception {
		// Any message counts as a reply for the timer, but only a ReceiveMsg is handed to the
		// pending callback.
		isReceive = true;
		mCountDownTimer.cancel();
		countNum = 0;
		if (mIMessage != null && msg != null) {
			BaseMsg bmsg = (BaseMsg) msg;
			if (bmsg instanceof ReceiveMsg) {
				IMessage iMessage = mIMessage;
				mIMessage = null;
				iMessage.receiveMsg(bmsg.getUid(), bmsg.getMsgBody());
			}
		}

		if (mILocalMessage != null && msg != null) {
			BaseMsg bmsg = (BaseMsg) msg;
			if (bmsg instanceof ReceiveMsg) {
				// The local listener gets every ReceiveMsg, whether or not a callback was waiting.
				mILocalMessage.onReceiveMsg(bmsg.getUid(), new JSONObject(bmsg.getMsgBody()));

			}
		}

		Log.d(TAG, "---result---" + ((BaseMsg) msg).getMsgBody());
	}

	/**
	 * 发送消息并记录为当前待应答消息，启动超时计时并重置心跳；
	 * 上一条消息尚未应答或超时则先等待，应答才能交给各自的回调
	 * 
	 * @param mb
	 */
	private void sendCacheMessage(MsgBean mb) {		
		if (mb != null) {			
			// Called only from the synchronized sendMsg, so wait releases that monitor while
			// polling. It waits at most 30 × 100 ms, about 3 s, for the previous callback to
			// clear. The wait is skipped when the new message has no callback, such as a
			// heartbeat.
			for (int i = 0; mb.getImessage() != null && mIMessage != null && i < 30; i++) {
				try {
					wait(100);
				} catch (InterruptedException e) {
					break;
				}
			}
			mIMessage = mb.getImessage();
			mChannel.sendMsg(mb.getMsg());
			isReceive = false;
			mMsgBean = mb;
			mCountDownTimer.start();
			Log.d(TAG, "---sendLocal---" + mb.getMsg());
			// Recording the send time lets HeartRunnable skip a heartbeat while requests are
			// flowing.
			lastSendTime = SystemClock.elapsedRealtime();
			mHandler.removeCallbacks(mHeartRunnable);
			mHandler.postDelayed(mHeartRunnable, heart_time);
		}

	}

	/**
	 * 获取最新一个MsgBean
	 * 
	 * @return
	 */
	private MsgBean getLastMsgBean(ConcurrentHashMap<String, MsgBean> mMaps) {
		MsgBean mb = null;
		if (mMaps == null || mMaps.size() == 0) {
			return mb;
		}

		for (Map.Entry<String, MsgBean> entry : mMaps.entrySet()) {
			mb = entry.getValue();
		}

		return mb;
	}

	/**
	 * 发送信息，消息接口重传处理,添加 seq字段
	 */
	synchronized public void sendMsg(String msg, IMessage imessage) {
		// Messages are dropped with no callback when there is no open channel, so a caller's
		// IMessage is never told about the failure.
		if (mChannel == null || !mChannel.isOpen() || TextUtils.isEmpty(msg)) {
			return;
		}

		if (isRetrans) {
			msg = RetransmissonHepler.appendRetransMessage(msg);
		}
		// Framing comes after the seq field is added, so the length prefix covers it.
		msg = combineMsg(msg);
		MsgBean mb = new MsgBean(msg, imessage);
		sendCacheMessage(mb);
	}

	/**
	 * 组合想要到消息内容 将消息按照协议转换
	 * 
	 * @param data
	 * @return
	 */
	public String combineMsg(String data) {
		StringBuffer sb = new StringBuffer();
		// The length is the character count in hex, left-padded to four digits; a 26-character
		// message gives "001a", producing "##001a" + data + "&&\n".
		String size = Integer.toHexString(data.length());
		if (size.length() == 1) {
			size = "000" + size;
		} else if (size.length() == 2) {
			size = "00" + size;
		} else if (size.length() == 3) {
			size = "0" + size;
		}
		sb.append("##").append(size).append(data).append("&&\n");
		return sb.toString();
	}

	/**
	 * 释放连接并移除重连和心跳任务
	 */
	synchronized public void releaseSocket() {
		// Closing the channel during release still fires disConnect, but the release flag set
		// first blocks the reconnect, and the callbacks are removed again here.
		Client.getInstance().releaseConnected();		
		mHandler.removeCallbacks(mRunnable);
		mHandler.removeCallbacks(mHeartRunnable);
	}

	/**
	 * 设置获取局域网信息回调函数
	 * 
	 * @param ims
	 */
	public void setIMessage(ILocalMessage ims) {
		mILocalMessage = ims;
	}

	public void removeIMessage() {
		mILocalMessage = null;
	}

	/**
	 * #心跳检测#
	 */
	private class HeartRunnable implements Runnable {

		@Override
		public void run() {
			// A send within the last 15 s postpones the check by another full period instead of
			// sending.
			long timeTmp = SystemClock.elapsedRealtime() - lastSendTime;
			if (timeTmp >= heart_time) {
				// The heartbeat goes through sendMsg, which resets lastSendTime and reschedules
				// this runnable through sendCacheMessage.
				sendMsg(new HeartMsg().getMsgBody(), null);
				
			}else	{
				mHandler.postDelayed(this, heart_time);
			}			

		}
	}

	/**
	 * 心跳频率 15s
	 */
	private long heart_time = 1000 * 15;
	private HeartRunnable mHeartRunnable = new HeartRunnable();
	private long lastSendTime = 0;

}
