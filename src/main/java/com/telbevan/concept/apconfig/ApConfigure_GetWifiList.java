/*
 * Lets the user pick a Wi-Fi network for ApConfigure. A scan is requested through APConfigHelper
 * on creation and on each button press, while a 25-second CountDownTimer counts down on the
 * button. The scan callback refills the shared mWifiList and posts GETWIFILIST, which stops the
 * countdown, hides the button and shows the list. Tapping an entry starts ApConfigure with that
 * entry's ssid and bssid. While the activity is resumed, a Timer checks the connection every 2
 * seconds, and the countdown, the timer and the scan callback all report through mUiHandler, which
 * makes the view changes.
 */
package com.telbevan.concept.apconfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telbevan.concept.Log;
import com.telbevan.concept.R;
import com.telbevan.concept.lian.adapter.PopupwindowAdapter;
import com.telbevan.concept.lian.been.WifiScanResult;
import com.telbevan.concept.lian.constant.Constant;
import com.telbevan.concept.lian.utils.ToastUtils;
import com.telbevan.concept.lian.utils.WifiUtils;
import com.telbevan.helper.RequestHelper;
import com.telbevan.newapconfig.APConfigHelper;
import com.telbevan.newapconfig.WifiInfo;
import com.telbevan.newapconfig.WifiListCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ApConfigure_GetWifiList extends Activity {
	/**
	 * Message codes handled by mUiHandler; each sender posts one with sendEmptyMessage.
	 */
	private static final int CONFIGUREING = 1;
	private static final int CONFIGURE_FAILED = 2;
	private static final int CONFIGURE_SUCCESS = 3;
	private static final int CONFIGURE_TIMEOUT = 4;
	private static final int GETWIFILIST = 5;
	/**
	 * Ticks counted by mCountDownTimer since the last stopConfigure; the button shows 25 minus
	 * this value.
	 */
	private int progressNum = 0;
	private Button startgetwifilist;
	private LinearLayout wait_ly;
	private String ssid;
	private String bSsid;
	private String currentssid;
	/**
	 * Shared list: the adapter is built on this same instance and the scan callback clears and
	 * refills it in place, so the adapter sees new entries once it is notified.
	 */
	private List<WifiScanResult> mWifiList = new ArrayList<WifiScanResult>();
	private PopupwindowAdapter mPopupwindowAdapter;
	private WifiUtils localWifiUtils;
	private Timer mTimer;
	private ListView mPopListView;
	private String psw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apconfig_getwifilist);
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.TitleConfig);
		startgetwifilist = (Button) findViewById(R.id.startgetwifilist);
		startgetwifilist.setOnClickListener(mConfigureClickListener);
		// The button stays unclickable until stopConfigure runs, on timeout or when a scan result
		// arrives, so a second scan cannot be started from the button while one is pending.
		startgetwifilist.setClickable(false);
		localWifiUtils = new WifiUtils(ApConfigure_GetWifiList.this);
		localWifiUtils .getConnectedInfo();
		localWifiUtils.getDhcpInfo();
		wait_ly = (LinearLayout) findViewById(R.id.wait_ly);
		Log.i(Constant.TAG,
				"localWifiUtils.getConnectedSSID()--------->>"
						+ localWifiUtils.getConnectedSSID());
		// Double quotes around the connected SSID are removed before use; for example "Net" with
		// quotes becomes Net.
		if (localWifiUtils.getConnectedSSID() != null) {
			currentssid = localWifiUtils.getConnectedSSID().replace(
					"\"", "");
		}
		mPopListView = (ListView) findViewById(R.id.lv_wifi_list);
		mPopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped entry's SSID replaces the one read from the connection, and both ssid
				// and bssid travel to ApConfigure as extras; the socket is released after the new
				// activity is started.
				currentssid = mWifiList.get(position).getSsid();
				bSsid = mWifiList.get(position).getbSsid();
				Intent intent = new Intent(ApConfigure_GetWifiList.this,
						ApConfigure.class);
				intent.putExtra("bssid", bSsid);
				intent.putExtra("ssid", currentssid);
				startActivity(intent);
				RequestHelper.getInstance().releaseSocket();
			}
		});
		if (mWifiList != null) {
			mPopupwindowAdapter = new PopupwindowAdapter(
					ApConfigure_GetWifiList.this, mWifiList);
			mPopListView.setAdapter(mPopupwindowAdapter);
		}
		// The list stays hidden until GETWIFILIST arrives; meanwhile the wait layout and the
		// countdown button are shown.
		mPopListView.setVisibility(View.GONE);
		startgetwifilist.setVisibility(View.VISIBLE);
		wait_ly.setVisibility(View.VISIBLE);
		getWifiList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		localWifiUtils.getConnectedInfo();
		localWifiUtils.getDhcpInfo();
		if (localWifiUtils.getConnectedSSID() != null) {
			currentssid = localWifiUtils.getConnectedSSID().replace(
					"\"", "");
		}
		// A fresh Timer is built on each resume because onPause cancels the old one, and a
		// cancelled java.util.Timer cannot schedule again.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				localWifiUtils .getConnectedInfo();
				localWifiUtils.getDhcpInfo();
				// This runs on the Timer's thread, so results go to mUiHandler instead of touching
				// views here.
				if (!localWifiUtils.isNetworkConnected(ApConfigure_GetWifiList.this)) {
					mUiHandler.sendEmptyMessage(CONFIGURE_FAILED);

				} else {
					if (localWifiUtils.getConnectedSSID() != null) {
						currentssid = localWifiUtils .getConnectedSSID()
								.replace("\"", "");
					}
					// Any SSID without "Lian", or none known, counts as a failure. CONFIGURE_FAILED
					// also cancels this timer, so the check stops after the first failure.
					if (currentssid == null || !currentssid.contains("Lian")) {
						mUiHandler.sendEmptyMessage(CONFIGURE_FAILED);
					}
				}
			}
		}, 0, 2000);
	}

	@Override
	protected void onPause() {
		// Stops the 2-second check while the activity is not in the foreground; onResume starts a
		// new one.
		super.onPause();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so its onFinish cannot post CONFIGURE_TIMEOUT after the activity
		// is gone, and releases the socket.
		stopConfigure();
	}

	public void go_back(View view) {
		stopConfigure();
		finish();
	}

	private View.OnClickListener mConfigureClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getWifiList();
			wait_ly.setVisibility(View.VISIBLE);
			startgetwifilist.setClickable(false);
		}
	};

	private void getWifiList() {
		// The countdown starts before the scan request, so the button shows progress even if the
		// callback never comes; in that case onFinish calls stopConfigure after 25 seconds.
		mCountDownTimer.start();
		APConfigHelper.getInstance().startScanWifiList(this,
				new WifiListCallback() {
					@Override
					public void callBack(List<WifiInfo> list) {
						Log.i("socket", "callBack-getWifiList--list.size()--------->>"+ list.size());
						// Clearing first makes each callback replace the previous results instead
						// of appending to them. isEncryption is inverted into noKey, so an open
						// network has noKey true.
						mWifiList.clear();
						for (WifiInfo wifiInfo : list) {
							WifiScanResult mWifi = new WifiScanResult();
							mWifi.setbSsid(wifiInfo.getbSsid());
							mWifi.setSsid(wifiInfo.getSsid());
							mWifi.setDbm(wifiInfo.getSignal());
							mWifi.setNoKey(!wifiInfo.isEncryption());
							mWifiList.add(mWifi);
						}
						mUiHandler.sendEmptyMessage(GETWIFILIST);
					}
				});
	}

	/**
	 * Returns the scan to idle: releases the socket, zeroes progressNum, restores the button
	 * label, hides the wait layout, stops the countdown and re-enables the button. It runs on
	 * timeout, on results, on back and on destroy.
	 */
	private void stopConfigure() {
		RequestHelper.getInstance().releaseSocket();
		progressNum = 0;
		startgetwifilist.setText(R.string.START);
		wait_ly.setVisibility(View.GONE);
		mCountDownTimer.cancel();
		startgetwifilist.setClickable(true);
	}

	/**
	 * 倒计时25秒，一次1秒
	 */
	private CountDownTimer mCountDownTimer = new CountDownTimer(1000 * 25, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// The first tick makes progressNum 1, so the button then reads 24.
			progressNum = progressNum + 1;
			mUiHandler.sendEmptyMessage(CONFIGUREING);
		}

		@Override
		public void onFinish() {
			mUiHandler.sendEmptyMessage(CONFIGURE_TIMEOUT);
		}
	};
	
	private Handler mUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONFIGUREING:
				// Example: after 10 ticks the label is "15".
				int value = 25 - progressNum;
				startgetwifilist.setText("" + value);
				break;

			case CONFIGURE_FAILED:
				ToastUtils.showToastShortOnce(ApConfigure_GetWifiList.this, getString(R.string.wifi_erro));
				 // Cancelling here makes one failure end the periodic check until the next
				 // onResume.
				 if (mTimer != null) {
					 mTimer.cancel();
					 mTimer.purge();
				 }
				break;

			case CONFIGURE_SUCCESS:
				ToastUtils.showToastShortOnce(ApConfigure_GetWifiList.this,"callBack-SUCCESS--");

				break;

			case GETWIFILIST:
				// stopConfigure cancels the countdown and re-enables the button before the list
				// replaces it; updateList receives the same list instance and triggers the redraw.
				stopConfigure();
				mPopListView.setVisibility(View.VISIBLE);
				startgetwifilist.setVisibility(View.GONE);
				wait_ly.setVisibility(View.GONE);
				mPopupwindowAdapter.updateList(mWifiList);
				break;

			case CONFIGURE_TIMEOUT:
				// A timeout only returns to idle; the list stays hidden and the button can start a
				// new scan.
				stopConfigure();
				break;
			}
		}
	};
}
