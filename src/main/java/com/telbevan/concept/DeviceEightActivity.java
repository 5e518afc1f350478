/*
 * Shows one device's live readings and sends it control commands. Intent extras and each status
 * reply carry a dash-separated data string. Its fields are copied into room_temp, off_time,
 * set_temp and power, and the first two hex digits of its last field become the bit array
 * stateMsg. Message 100 on handler then redraws the whole screen from them. A click builds a
 * command string and sends it through baseRequest with a UI flag, and mUiHandler applies that flag
 * only after the device answers "suc" = "00". Between onResume and onPause a 2 s Timer polls
 * status, counts failures in Constant.ControlProbeFailTimes and re-probes the device through
 * probeRestart. onPause stops the Timer, the probe and the socket.
 */
package com.telbevan.concept;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telbevan.bean.DeviceItemBean;
import com.telbevan.bean.DeviceStatus;
import com.telbevan.concept.lian.been.SendCommandHelper;
import com.telbevan.concept.lian.constant.Constant;
import com.telbevan.concept.lian.net.ProbeHelper;
import com.telbevan.concept.lian.utils.ToastUtils;
import com.telbevan.concept.lian.view.RoundProgressBar;
import com.telbevan.helper.DeviceProbeHelper;
import com.telbevan.helper.RequestHelper;
import com.telbevan.listener.IProbeCallBack;
import com.telbevan.listener.ResponseCallBack;
import com.telbevan.request.ParamsHelper;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler fields are created with no Looper argument while the activity is built on the main
 * thread, so handler, mUiHandler and mDialogHandler all run their work on the UI thread, including
 * work posted from the Timer thread.
 */
public class DeviceEightActivity extends Activity {
	private static final String Tag = "DeviceEightActivity";
	private String did;
	private String code;
	private String ip;
	/**
	 * A non-empty value makes processExtraData ask for version info, and both version callbacks
	 * read it again before comparing versions.
	 */
	private String serverip; // 远程控制服务器的ip

	private ImageView iv_back;
	private TextView tv_device_name;
	private RoundProgressBar rpb_power;
	private RoundProgressBar rpb_time;
	private TextView tv_power;
	private TextView tv_temp;
	private TextView tv_time;
	private TextView tv_temp_unit;
	private TextView tv_room_temp;
	private TextView tv_room_temp_unit;
	private ImageView iv_time_add;
	private ImageView iv_time_sub;
	private ImageView iv_temp_add;
	private ImageView iv_temp_sub;
	private CheckBox cb_power;
	private CheckBox cb_rotation;
	private RadioButton rb_small_fire;
	private RadioButton rb_big_fire;
	private TextView settingTime;
	/**
	 * tempUp and tempDown keep the set temperature as it was at click time, so mUiHandler cases 3
	 * and 4 can work out the new value when the reply arrives.
	 */
	private int tempUp;
	private int tempDown;
	private int setTemp;
	/**
	 * hour and minute are parsed from settingTime's "HH:MM" text at click time and read again by
	 * mUiHandler cases 15 and 16, so both sides must see the same values.
	 */
	private int hour;
	private int minute;
	/**
	 * Time of the last accepted click. The listener drops clicks within 300 ms of it, and the poll
	 * timer skips polling within 2000 ms of it.
	 */
	private long lastClick = 0;
	/**
	 * Set back to true in onResume, on every control reply and on a "00" status reply.
	 */
	private boolean IsSucSend = true; // 用来判断上一次命令是否发送成功，才能控制是否可以解锁
	private boolean isRotation = false;
	private int updateWaitTicks = 0;
	private ImageView iv_temp;
	private ImageView iv_time;
	/**
	 * Created fresh in each onResume and cancelled in StopProbe. Its task runs on the Timer's own
	 * thread, not the UI thread.
	 */
	private Timer mTimer;

	/**
	 * Most recent probe result whose id equals did. It keeps its old value when a probe reply has
	 * no match.
	 */
	private DeviceItemBean newbean;
	private DeviceItemBean bean;
	private String hw;// 服务器返回的最新版本
	private int tem;
	/**
	 * True while the device is shown as on. It picks the power command to send and decides whether
	 * the temperature and time arrows are unlocked.
	 */
	private boolean isPowerImageChange;
	private int TagUnit;
	/**
	 * Used by the Timer task and the network callbacks to run dialog calls on the UI thread.
	 */
	final Handler mDialogHandler = new Handler();
	/**
	 * Must run after setContentView, or every lookup returns null.
	 */
	private void findView() {
		iv_back = bind(R.id.iv_back);
		tv_device_name = bind(R.id.tv_device_name);
		rpb_power = bind(R.id.rb_device_power);
		rpb_time = bind(R.id.rb_device_time);
		tv_time = bind(R.id.tv_device_time);
		tv_power = bind(R.id.tv_device_power);
		tv_temp = bind(R.id.tv_temp);
		tv_room_temp = bind(R.id.tv_room_temp);
		tv_temp_unit = bind(R.id.tv_temp_unit);
		tv_room_temp_unit = bind(R.id.tv_room_temp_unit);
		iv_time_add = bind(R.id.iv_time_add);
		iv_time_sub = bind(R.id.iv_time_sub);
		iv_temp_add = bind(R.id.iv_temp_add);
		iv_temp_sub = bind(R.id.iv_temp_sub);
		cb_power = bind(R.id.cb_power);
		cb_rotation = bind(R.id.cb_rotation);

		rb_small_fire = bind(R.id.rb_small_fire);
		rb_big_fire = bind(R.id.rb_big_fire);
		settingTime = bind(R.id.settingtime);
		iv_temp = bind(R.id.iv_temp);
		iv_time = bind(R.id.iv_time);
	}

	/**
	 * All nine views share one listener, which branches on the view id.
	 */
	private void setListener() {
		iv_back.setOnClickListener(mClickListener);
		cb_power.setOnClickListener(mClickListener);
		cb_rotation.setOnClickListener(mClickListener);
		rb_big_fire.setOnClickListener(mClickListener);
		rb_small_fire.setOnClickListener(mClickListener);
		iv_temp_add.setOnClickListener(mClickListener);
		iv_temp_sub.setOnClickListener(mClickListener);
		iv_time_add.setOnClickListener(mClickListener);
		iv_time_sub.setOnClickListener(mClickListener);
	}

	/**
	 * The cast is unchecked: T is inferred from the field being assigned, so a view of the wrong
	 * type fails with ClassCastException at the assignment.
	 */
	@SuppressWarnings("unchecked")
	private <T> T bind(int id) {
		return (T) findViewById(id);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(Constant.TAG,"点击按键后lastClick---->"+lastClick);
			// Drops a click that comes within 300 ms of the last accepted one, or while IsSucSend
			// is false. For example, clicks at 1000 ms and 1200 ms: the second is ignored.
			if (System.currentTimeMillis() - lastClick > 300 && IsSucSend) {

				switch (v.getId()) {
				case R.id.iv_back:
					Activity1.group.back();
					break;
				case R.id.cb_power:
					// Power uses a longer 600 ms vibration and its own sound id instead of
					// button_shake and button_voice.
					if (Constant.vibrator != null && 1 == Constant.Tag_shake) {
						Constant.vibrator.vibrate(600);
					}
					if (Constant.pool != null && 1 == Constant.Tag_voice) {
						Constant.pool.play(Constant.source_powerid, 1, 1, 0, 0,
								1);
					}
					// Sends "02-00" while shown on and "02-01" while shown off. Flag 1 on success
					// makes mUiHandler show off, and flag 2 shows on.
					String controlPower = SendCommandHelper.controlDevice(did,
							isPowerImageChange ? "02-00" : "02-01");
					int controlPowerFlag = isPowerImageChange ? 1 : 2;
					baseRequest(controlPower, controlPowerFlag);

					break;
				case R.id.cb_rotation:
					button_shake();
					button_voice();
					// The same rotation command is sent either way. The flag chooses the result: 5
					// shows rotation off when it is currently on, and 6 shows it on.
					baseRequest(SendCommandHelper.controlDevice(did, Constant.DATA_RODATION), isRotation ? 5 : 6);
					break;
				case R.id.rb_small_fire:
					button_shake();
					button_voice();

					String controlLittle = SendCommandHelper.controlDevice(did,
							"02-02");
					// Flag 9 makes mUiHandler mark small fire checked and big fire unchecked. Flag
					// 10 below does the reverse.
					baseRequest(controlLittle, 9);
					break;
				case R.id.rb_big_fire:
					button_shake();
					button_voice();

					String controlBig = SendCommandHelper.controlDevice(did,
							"02-03");
					baseRequest(controlBig, 10);

					break;
				case R.id.iv_temp_add:
					button_shake();
					button_voice();
					tempUp = setTemp;
					// 95 is the upper bound. At the bound the button is locked and nothing is
					// sent, and the early return also leaves lastClick unchanged.
					if (tempUp == 95) {
						iv_temp_add.setClickable(false);
						IsSucSend = true;
						return;
					}

					String controlTemp = SendCommandHelper.controlDevice(did,
							"01-01-" + String.format("%1$02d", tempUp + 1));
					baseRequest(controlTemp, 3);

					break;
				case R.id.iv_temp_sub:
					button_shake();
					button_voice();
					tempDown = setTemp;
					// 41 is the lower bound, handled the same way as 95 above.
					if (tempDown == 41) {
						iv_temp_sub.setClickable(false);
						IsSucSend = true;
						return;
					}

					String SubControlTemp = SendCommandHelper.controlDevice(
							did,
							"01-01-" + String.format("%1$02d", tempDown - 1));
					baseRequest(SubControlTemp, 4);

					break;
				case R.id.iv_time_add:
					button_shake();
					button_voice();
					// settingTime holds "HH:MM", so characters 0-1 are hours and 3-4 are minutes,
					// e.g. "03:25" gives 3 and 25. Text that is not in this form throws
					// NumberFormatException.
					hour = Integer.valueOf(settingTime.getText().toString()
							.substring(0, 2));
					minute = Integer.valueOf(settingTime.getText().toString()
							.substring(3, 5));

					// Caps the timer at 12 h. Leftover minutes round the next value up to hour+2,
					// so any hour above 10 blocks it. Whole hours go to hour+1, so any hour above
					// 11 blocks it. For example, 10:30 becomes 12 and 11:00 becomes 12.
					if (minute > 0) {
						if (hour > 10) {
							iv_time_add.setClickable(false);
							IsSucSend = true;
							return;
						}
					} else {
						if (hour > 11) {
							iv_time_add.setClickable(false);
							IsSucSend = true;
							return;
						}
					}
					Log.e("TAG", "----hour=" + hour + "------minute-" + minute);

					// "03:25" sends "01-02-05" and "03:00" sends "01-02-04". Flag 16 tells
					// mUiHandler to show the same rounding.
					String controlAddTime = SendCommandHelper.controlDevice(
							did, "01-02-"
									+ String.format("%1$02d",
											minute > 0 ? hour + 2 : hour + 1));
					baseRequest(controlAddTime, 16);

					break;
				case R.id.iv_time_sub:
					button_shake();
					button_voice();
					hour = Integer.valueOf(settingTime.getText().toString()
							.substring(0, 2));
					minute = Integer.valueOf(settingTime.getText().toString()
							.substring(3, 5));
					// Nothing is left to subtract at 00:00, so the button is locked and no command
					// is sent.
					if (minute == 0 && hour == 0) {
						iv_time_sub.setClickable(false);
						IsSucSend = true;
						return;
					}

					// Subtracting rounds down to a whole hour: "03:25" sends "01-02-03" and
					// "03:00" sends "01-02-02". Flag 15 mirrors this in the UI.
					String controlSubTime = SendCommandHelper
							.controlDevice(did, "01-02-"
									+ String.format("%1$02d",
											minute > 0 ? hour : hour - 1));
					baseRequest(controlSubTime, 15);

					break;

				default:
					break;
				}
				// Only clicks that finish the switch update lastClick. The limit branches return
				// before reaching this point.
				lastClick = System.currentTimeMillis();

			} else {
				return;
			}

		}
	};

	/**
	 * 根据传递的时间显示在时间ProgressBar上
	 * 
	 * @param time
	 */
	private void showTime(int time) {
		// The integer division runs first and then scales to hours. For 120 minutes: 120*100/60 =
		// 200, so hours = 2.0, the text is "2.0H" and the progress is ceil(2.0*100/12) = 17. Any
		// total above 12 h shows "12.0H" at 100 %.
		double hours = (time * 100 / 60) * 0.01;

		// 如果累加时间超过了12H
		if (Math.ceil(hours) <= 12) {
			tv_time.setText(Math.ceil(hours) + "H");
		} else {
			tv_time.setText("12.0H");
			hours = 12;
		}
		rpb_time.setProgress((int) Math.ceil(hours * 100 / 12));
	}

	/**
	 * Locks every control except the power checkbox, so the device can still be switched back on,
	 * and swaps in the disabled drawables.
	 */
	private void powerOff() {
		cb_power.setBackgroundResource(R.drawable.icon_power_off);
		cb_rotation.setClickable(false);
		rb_big_fire.setClickable(false);
		rb_small_fire.setClickable(false);
		iv_temp_add.setClickable(false);
		iv_temp_sub.setClickable(false);
		iv_time_add.setClickable(false);
		iv_time_sub.setClickable(false);

		rb_big_fire.setBackgroundResource(R.drawable.btn_fire_dis);
		rb_small_fire.setBackgroundResource(R.drawable.btn_s_fire_dis);
		cb_rotation.setBackgroundResource(R.drawable.btn_swip_dis);
		iv_temp_add.setImageDrawable(getResources().getDrawable(
				R.drawable.arrow_up_dis));
		iv_temp_sub.setImageDrawable(getResources().getDrawable(
				R.drawable.arrow_down_dis));
		iv_time_add.setImageDrawable(getResources().getDrawable(
				R.drawable.arrow_up_dis));
		iv_time_sub.setImageDrawable(getResources().getDrawable(
				R.drawable.arrow_down_dis));
		iv_temp.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_temp_off));
		iv_time.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_time_off));

	}

	/**
	 * The arrows are unlocked first and then limited by setTemp and settingTime, so both must
	 * already hold current values. Handler case 100 sets them before it calls this method.
	 */
	private void powerOn() {
		cb_power.setBackgroundResource(R.drawable.icon_power_on);
		iv_temp_add.setClickable(true);
		iv_temp_sub.setClickable(true);
		rb_big_fire.setClickable(true);
		rb_small_fire.setClickable(true);
		iv_time_sub.setClickable(true);
		iv_time_add.setClickable(true);
		// Same bounds as the click handler: add works only below 95 and subtract only above 41.
		iv_temp_add.setClickable(setTemp < 95);
		iv_temp_sub.setClickable(setTemp > 41);
		iv_time_sub.setClickable(!TextUtils.equals("00:00", settingTime
				.getText().toString()));

		hour = Integer.valueOf(settingTime.getText().toString()
				.substring(0, 2));
		minute = Integer.valueOf(settingTime.getText().toString()
				.substring(3, 5));
		// Same 12 h cap rule as the time-add click: hour above 10 with leftover minutes, or above
		// 11 on whole hours, blocks it.
		if (minute > 0) {
			iv_time_add.setClickable(hour > 10 ? false : true);
		} else {
			iv_time_add.setClickable(hour > 11 ? false : true);
		}

		iv_temp.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_temp_on));
		iv_time.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_time_on));

		// Fire and rotation start with their "off" images. Handler case 100 then picks the "on"
		// images from the state bits.
		rb_big_fire.setBackgroundResource(R.drawable.icon_big_fire_off);
		rb_small_fire.setBackgroundResource(R.drawable.icon_little_fire_off);
		cb_rotation.setBackgroundResource(R.drawable.icon_rotation_off);
		// Only arrows still clickable after the limits above get the active image here.
		if (iv_temp_add.isClickable()) {
			iv_temp_add.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_arrow_up_up));
		}
		if (iv_temp_sub.isClickable()) {
			Log.e("DeviceEightActivity", "----电源打开时，设置温度减小键可点击----");
			iv_temp_sub.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_arrow_down_up));
		}
		if (iv_time_add.isClickable()) {
			iv_time_add.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_arrow_up_up));
		}
		if (iv_time_sub.isClickable()) {
			iv_time_sub.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_arrow_down_up));
		}
	}

	/**
	 * Only makes the controls clickable again. Callers set the checked state and the images.
	 */
	private void fireOn() {
		cb_rotation.setClickable(true);
		rb_big_fire.setClickable(true);
		rb_small_fire.setClickable(true);
	}

	/**
	 * Clears the checked state as well, so stale fire or rotation selections do not stay visible
	 * while the heater is stopped.
	 */
	private void fireOff() {
		cb_rotation.setClickable(false);
		cb_rotation.setChecked(false);
		rb_big_fire.setClickable(false);
		rb_small_fire.setClickable(false);
		rb_big_fire.setChecked(false);
		rb_small_fire.setChecked(false);
		rb_big_fire.setBackgroundResource(R.drawable.btn_fire_dis);
		rb_small_fire.setBackgroundResource(R.drawable.btn_s_fire_dis);
		cb_rotation.setBackgroundResource(R.drawable.btn_swip_dis);
	}

	/**
	 * Order matters: views must be found before listeners are attached, and processExtraData
	 * writes to tv_device_name and triggers handler case 100, which needs every view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_eight);
		findView();
		setListener();
		processExtraData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		processExtraData();
	}

	/**
	 * Copies the extras into fields, fills the readings from "DeviceData" when present, and builds
	 * bean, which the status polling, the control commands and the reconnect logic all share.
	 */
	private void processExtraData() {
		Intent activityThatCalled = getIntent();
		did = activityThatCalled.getStringExtra("DeviceDid");
		serverip = activityThatCalled.getStringExtra("ServerIp");
		code = activityThatCalled.getStringExtra("DeviceCode");
		String DeviceName = activityThatCalled.getStringExtra("DeviceName");
		String DeviceNameDefault = activityThatCalled
				.getStringExtra("DeviceNameDefault");
		String data = activityThatCalled.getStringExtra("DeviceData");
		// A default-named device ("0") whose name contains a space is shown as the localized
		// Devices label plus the word after the first space, e.g. "Heater 3" becomes "<Devices>
		// 3". A null DeviceName throws NullPointerException here when the flag is "0".
		if (TextUtils.equals(DeviceNameDefault, "0")
				&& DeviceName.contains(" ")) {
			String str[] = DeviceName.split(" ", -1);
			tv_device_name.setText(getString(R.string.Devices) + " " + str[1]);
		} else {
			tv_device_name.setText(DeviceName);
		}

		Log.i("DeviceActivity", "从FirstActivity中传递的数据did为 =====" + did);
		Log.i("DeviceActivity", "从FirstActivity中传递的数据code为 =====" + code);
		if (data != null) {
			Log.i("DeviceActivity", "从FirstActivity中传递的数据data为 =====" + data);
			// Fields used: 0 is the inside temperature, 3 the remaining minutes, 4 the power
			// consumption, 5 the set temperature. The last field starts with two hex digits that
			// become the 8 bits in stateMsg, most significant first.
			String[] dataArray = data.split("-");
			room_temp = dataArray[0];
			off_time = dataArray[3];
			set_temp = dataArray[5];
			power = dataArray[4];

			String statusBinary = hexStringToBinary(dataArray[dataArray.length - 1]
					.substring(0, 2));
			hexStringToBinary(dataArray[dataArray.length - 1].substring(2));
			stateMsg = statusBinary.toCharArray();

			// The message runs on the main looper after this method returns, by which time the
			// fields above are all set.
			Message msg = new Message();
			msg.what = 100;
			handler.sendMessage(msg);
		}
		ip = activityThatCalled.getStringExtra("DeviceIP");

		Log.i(Constant.TAG, "did--------------->" + did);
		Log.i(Constant.TAG, "code--------------->" + code);
		Log.i(Constant.TAG, "Ip---------------->" + ip);

		// ip and serverIp on this bean are later replaced in place by mIProbeCallBack when the
		// device comes back on a different route.
		bean = new DeviceItemBean.DeviceItemBuilder().ip(ip).key(code)
				.deviceId(did).serverIp(serverip).data(data).build();
		// 通过服务器查询版本信息
		if (!TextUtils.isEmpty(serverip)) {
			// The reply arrives in responseCallBack, which acts only on requestCode 10.
			RequestHelper.getInstance().requestRemoteData(
					bean.getDeviceId(),
					bean.getServerIp(),
					ParamsHelper.getUpdateVersionInfo(bean.getDeviceId()),
					responseCallBack);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.e("DeviceEightActivity", "DeviceActivity--->onResume");

		Log.e("DeviceEightActivity", "此时的IP是否为空----------->" + ip);

		Log.e("DeviceEightActivity", "此时onResume的TagUnit----------->" + TagUnit);
		// Unlocks clicks again in case a command was still pending when the screen was left.
		IsSucSend = true;
		Constant.Is_DeviceActivity = true;

		// bean is built in processExtraData during onCreate, so it is non-null by now. The local
		// socket is opened only when an IP was passed.
		if (bean.getIp() != null) {
			Log.e("DeviceEightActivity", "创建本地socket通讯，注册本地接收接口----------->");
			RequestHelper.getInstance().createSocket(bean.getIp());
		}

		// Each visit starts with fresh failure counters.
		Constant.ProbeFailTimes = 0;
		Constant.ControlFailTimes = 0;

		// The task runs at once and then every 2000 ms on the Timer thread until StopProbe cancels
		// it in onPause.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Skips the status poll when a click was accepted less than 2 s before.
				if (System.currentTimeMillis() - lastClick > 2000) {
					Log.e("DeviceEightActivity",
							"DeviceActivity的onResume中每隔2秒钟发送状态探测---->");
					int groupsize = Activity1.group.getHistorySize();
					Log.e("DeviceEightActivity", "DeviceActivity--->groupsize"
							+ groupsize);
					if (groupsize > 1) {
						if (!Activity1.group.IsUpdateProgressDialogShow()) {
							// The status reply is handled by mResponseCallBack, which refreshes
							// the screen on "00" and counts a failure otherwise.
							RequestHelper.getInstance().requestData(bean,SendCommandHelper.getDeviceStatus(bean.getDeviceId(), bean.getKey()) ,
									mResponseCallBack,false);
						}
					}
				}
				// Failures are counted by control failures, status failures and status replies
				// that are neither "00" nor "02". The fourth one restarts the probe for this
				// device, resets the count and shows the offline dialog on the UI thread.
				if (Constant.ControlProbeFailTimes > 3) {
					Log.i("DeviceEightActivity",
							"DeviceActivity的onResume发送ControlProbeFailTimes失败次数："
									+ Constant.ControlProbeFailTimes);
					DeviceProbeHelper.getInstance().stopProbe();
					probeRestart();
					Constant.ControlProbeFailTimes = 0;
					mDialogHandler.post(new Runnable() {
						@Override
						public void run() {
							Activity1.group.OfflineDialogShow();
						}
					});
				}
				
				//当界面处于升级界面时
				if(Activity1.group.IsUpdateProgressDialogShow()){
					// updateWaitTicks counts 2 s ticks while the update dialog is visible, from 0
					// again each time it shows. Past 12 ticks (about 26 s) the device is re-probed
					// on each tick. Past 60 ticks (about 122 s) the dialog is dismissed and the
					// offline dialog is shown.
					updateWaitTicks++;
					if(updateWaitTicks >60){
						mDialogHandler.post(new Runnable() {
							@Override
							public void run() {
								if(Activity1.group.IsUpdateProgressDialogShow()){
									Activity1.group.UpdateProgressDialogMiss();
									//显示连接设备过程中的离线界面
									Activity1.group.OfflineDialogShow();
								}
							}
						});
					}else if(updateWaitTicks > 12) {
						//超过12次后仍在升级界面，重新探测设备
						DeviceProbeHelper.getInstance().stopProbe();
						probeRestart();
						//设备重新上线后，关闭升级进度框并检查版本
						if (newbean!=null&&newbean.isOnline()) {
							mDialogHandler.post(new Runnable() {
								@Override
								public void run() {
									Activity1.group.UpdateProgressDialogMiss();
								}
							});
							if (newbean.isLocalOnline()) {
								Constant.softversion = newbean.getVersion();
								// Versions are compared as integers with the dots removed, e.g.
								// "1.2.3" gives 123 and "1.2.4" gives 124, so message 300 ("It's
								// Failure!") is sent. Equal or higher sends 200.
								if (Integer.valueOf(newbean.getVersion().replace(".", "")) < Integer
										.valueOf(hw.replace(".", ""))) {
									handler.sendEmptyMessage(300);
								}else {
									handler.sendEmptyMessage(200);
								}
							}
							if (newbean.isRemoteOnline()) {
								// The remote answer is compared in vResponseCallBack and shown
								// with the same toasts.
								RequestHelper.getInstance().requestRemoteData(
										newbean.getDeviceId(),
										newbean.getServerIp(),
										ParamsHelper.getUpdateVersionInfo(newbean.getDeviceId()),
										vResponseCallBack);
							}
						}
					}
				}else{
					// Leaving the update dialog starts the count over, so the next showing waits
					// its full time again.
					updateWaitTicks = 0;
				}
			}
		}, 0, 2000);
	}

	private String ipToPATH(String ip) {
		return "http://" + ip + ":" + Constant.ServerIp_PORT;
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.e("DeviceEightActivity", "DeviceActivity--->onPause");
		Log.e("DeviceEightActivity", "注销广播！");
		ProbeHelper.stopProbe();
		RequestHelper.getInstance().releaseSocket();
		Constant.Is_DeviceActivity = false;
		StopProbe();

		Log.e("DeviceEightActivity", "此时onPause的TagUnit----------->" + TagUnit);
		// With TagUnit 0 the values are read back from the displayed text, which must then parse
		// as integers. With TagUnit 1 they come from setTemp and room_temp.
		if (TagUnit == 0) {
			Constant.TEMP = Integer.valueOf(tv_temp.getText().toString());
			Constant.ROOMTEMP = Integer.valueOf(tv_room_temp.getText()
					.toString());
		} else if (TagUnit == 1) {
			Constant.TEMP = setTemp;
			Constant.ROOMTEMP = Integer.valueOf(room_temp);
		}
	}

	/**
	 * Also removes any pending offline runnable, so the offline dialog cannot appear after the
	 * screen is left. The null check covers a pause before any Timer was created.
	 */
	private void StopProbe() {
		DeviceProbeHelper.getInstance().stopProbe();
		handler.removeCallbacks(mRunnable);
		Constant.ProbeFailTimes = 0;
		Constant.ControlFailTimes = 0;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
	}

	/**
	 * The UI is changed only after the device confirms. On a reply with "suc" = "00", uiflag is
	 * posted to mUiHandler and the failure count is reset. Other suc values change nothing, and a
	 * transport failure adds one to the count. A reply without "suc" is logged through
	 * JSONException.
	 */
	private void baseRequest(String base, final int uiflag) {
		RequestHelper.getInstance().requestData(bean, base,
				new ResponseCallBack() {
					@Override
					public void ServiceIpCallBack(String serverip) {
					}

					@Override
					public void onSuccess(int requestCode, JSONObject response) {
						// Any reply, successful or not, unlocks clicks again.
						IsSucSend = true;
						try {
							String suc = response.getString("suc");
							if (TextUtils.equals("00", suc)) {
								Constant.ControlProbeFailTimes = 0;
								mUiHandler.sendEmptyMessage(uiflag);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailed(Exception e) {
						Constant.ControlProbeFailTimes++;
					}
				}, true);
	}

	/**
	 * 耗电量
	 */
	private String power;

	/**
	 * 剩下的时间
	 */
	private String off_time;
	/**
	 * 内部温度
	 */
	private String room_temp;
	/**
	 * 设置温度
	 */
	private String set_temp;

	/**
	 * 位数组
	 */
	private char[] stateMsg;

	/**
	 * Case 100 redraws everything from the parsed fields and stateMsg. Cases 200 and 300 show the
	 * version-check toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 状态界面更新
			case 100:
				// Readings are shown only when all four fields are non-empty. For example, power
				// "1500" shows "1.5\nKWH".
				if (!TextUtils.isEmpty(room_temp) && !TextUtils.isEmpty(off_time)
						&& !TextUtils.isEmpty(set_temp)
						&& !TextUtils.isEmpty(power)) {
					double powervalue = Double.valueOf(power);// 耗电量
					Log.e(Tag, "----powervalue----" + powervalue);
					tv_power.setText(powervalue / 1000 + "\nKWH");
					setTemp = Integer.valueOf(set_temp);

					tv_room_temp.setText(room_temp);
					tv_temp.setText(set_temp);
					tv_temp_unit.setText("°F");
					tv_room_temp_unit.setText("°F");
				}

				// off_time is parsed whether or not the check above passed. For "125": 2 h 5 min
				// shows "02:05".
				int time_m = Integer.valueOf(off_time);// 剩余时间分钟
				int time_h = time_m / 60;// 剩余时间小时
				int time_mi = time_m - time_h * 60;// 剩余分钟数
				settingTime.setText(String.format("%1$02d", time_h) + ":"
						+ String.format("%1$02d", time_mi));
				// 保留1位小数
				DecimalFormat df = new DecimalFormat("####.#");
				// "####.#" keeps at most one decimal and drops a trailing zero: 125 minutes gives
				// "2.1", 120 gives "2", and whole hours get ".0" added below.
				String string = df.format(Float.parseFloat(off_time) / 60);
				if (string.contains(".")) {
					tv_time.setText(string + "H");
				} else {
					tv_time.setText(string + ".0H");
				}
				// Same arithmetic as showTime without the 12 h cap. For 125: 12500/60 = 208, so
				// 2.08 h, 2.08*100/12 = 17.3, and the bar is at 18.
				rpb_time.setProgress((int) Math.ceil((time_m * 100 / 60 * 0.01) * 100 / 12));

				Log.e(Tag, "----stateMsg[7]----" + stateMsg[7]);
				// Bits read from stateMsg, index 0 first: 7 is power, 5 rotation, 3 heater, 6 fire
				// size. For example, hex "19" gives "00011001", which means working, rotation off,
				// heater on, small fire.
				if (TextUtils.equals("0", String.valueOf(stateMsg[7]))) { // 待机
					cb_power.setChecked(false);
					isPowerImageChange = false;
					powerOff();

				} else { // 工作
					cb_power.setChecked(true);
					isPowerImageChange = true;
					powerOn();

					Log.e(Tag, "----stateMsg[5]----" + stateMsg[5]);
					cb_rotation.setChecked(!TextUtils.equals("0",
							String.valueOf(stateMsg[5])));
					isRotation = cb_rotation.isChecked();
					if (cb_rotation.isChecked()) {
						cb_rotation
								.setBackgroundResource(R.drawable.icon_rotation_on);
					} else {
						cb_rotation
								.setBackgroundResource(R.drawable.icon_rotation_off);
					}

					Log.e(Tag, "----stateMsg[3]----" + stateMsg[3]);
					if (String.valueOf(stateMsg[3]).equals("0")) { // 未启动
						Log.e(Tag, "----发热体不工作----");
						fireOff();
					} else { // 启动
						Log.e(Tag, "----发热体工作----");
						fireOn();
						Log.e(Tag, "----stateMsg[6]----" + stateMsg[6]);
						rb_small_fire.setChecked(TextUtils.equals("0",
								String.valueOf(stateMsg[6])));
						rb_big_fire.setChecked(!TextUtils.equals("0",
								String.valueOf(stateMsg[6])));
						if (rb_small_fire.isChecked()) {
							rb_small_fire
									.setBackgroundResource(R.drawable.icon_little_fire_on);
						} else {
							rb_small_fire
									.setBackgroundResource(R.drawable.icon_little_fire_off);
						}

						if (rb_big_fire.isChecked()) {
							rb_big_fire
									.setBackgroundResource(R.drawable.icon_big_fire_on);
						} else {
							rb_big_fire
									.setBackgroundResource(R.drawable.icon_big_fire_off);
						}

					}
				}
				// 如果电源是打开的，判断设置温度并解锁按钮set_temp
				if (isPowerImageChange) {
					Log.e(Tag,
							"----电源是打开的，判断设置温度set_temp----"
									+ Integer.valueOf(set_temp));
					iv_temp_sub.setClickable(Integer.valueOf(set_temp) > 41);
					iv_temp_add.setClickable(Integer.valueOf(set_temp) < 95);
					if (iv_temp_add.isClickable()) {
						iv_temp_add.setImageDrawable(getResources()
								.getDrawable(R.drawable.icon_arrow_up_up));
					} else {
						iv_temp_add.setImageDrawable(getResources()
								.getDrawable(R.drawable.arrow_up_dis));
					}
					if (iv_temp_sub.isClickable()) {
						iv_temp_sub.setImageDrawable(getResources()
								.getDrawable(R.drawable.icon_arrow_down_up));
					} else {
						iv_temp_sub.setImageDrawable(getResources()
								.getDrawable(R.drawable.arrow_down_dis));
					}
				}

				// With leftover minutes only the add cap is re-checked. On whole hours subtract is
				// also locked at 0 h, matching the click handler's rules.
				if (isPowerImageChange) {
					int time_m1 = Integer.valueOf(off_time);// 剩余时间分钟
					int time_h1 = time_m1 / 60;// 剩余时间小时
					int time_mi1 = time_m1 - time_h1 * 60;// 剩余分钟数
					Log.e(Tag, "----电源是打开的，判断设置时间hour1----" + time_h1);
					Log.e(Tag, "----电源是打开的，判断设置时间minute1----" + time_mi1);
					if (time_mi1 > 0) {
						Log.e(Tag, "----电源是打开分钟大于零，判断设置时间hour1大于10----");
						iv_time_add.setClickable(time_h1 > 10 ? false : true);
					} else {
						iv_time_sub.setClickable(time_h1 != 0);
						iv_time_add.setClickable(time_h1 > 11 ? false : true);
					}
					if (iv_time_add.isClickable()) {
						iv_time_add.setImageDrawable(getResources()
								.getDrawable(R.drawable.icon_arrow_up_up));
					} else {
						iv_time_add.setImageDrawable(getResources()
								.getDrawable(R.drawable.arrow_up_dis));
					}

					if (iv_time_sub.isClickable()) {
						iv_time_sub.setImageDrawable(getResources()
								.getDrawable(R.drawable.icon_arrow_down_up));
					} else {
						iv_time_sub.setImageDrawable(getResources()
								.getDrawable(R.drawable.arrow_down_dis));
					}
				}
				break;
			case 200:
				// Sent by the version checks after an update: 200 when the device version is not
				// lower than hw, 300 when it is.
				ToastUtils.showToastShortOnce(DeviceEightActivity.this, "It's OK!");
				break;
			case 300:
				ToastUtils.showToastShortOnce(DeviceEightActivity.this, "It's Failure!");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles the version query sent from processExtraData. When the device's ver is numerically
	 * lower than hw, e.g. "2.0" gives 20 and "2.1" gives 21, the upgrade dialog is posted to the
	 * UI thread 100 ms later with did, serverip and hw.
	 */
	private ResponseCallBack responseCallBack = new ResponseCallBack() {
		@Override
		public void ServiceIpCallBack(String serverip) {
		}

		@Override
		public void onSuccess(int requestCode, JSONObject response) {
			if (requestCode == 10) {
				try {
					String ver = response.getString("ver");
					hw = response.getString("hw");
					String suc = response.getString("suc");
					Log.i(Tag, "hw------>" + hw);
					Log.i(Tag, "ver------>" + ver);
					Log.i(Tag, "suc------>" + suc);

					if (!TextUtils.isEmpty(ver) && !TextUtils.isEmpty(hw)
							&& !TextUtils.isEmpty(serverip)) {
						Constant.softversion = ver;
						int softversion = Integer.valueOf(ver.replace(".", ""));
						if (softversion < Integer.valueOf(hw.replace(".", ""))) {
							mDialogHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Activity1.group.upgradeDialogShow(did,serverip,hw);
								}
							}, 100);
						} else {
							Log.i("DeviceEightActivity", "已经是最新软件版本！");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailed(Exception e) {
			Log.i("DeviceEightActivity", "查询版本失败");
		}

	};

	/**
	 * Applies a confirmed command to the UI. Each case number is the uiflag passed to baseRequest
	 * by the matching click.
	 */
	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 关
				cb_power.setChecked(false);
				isPowerImageChange = false;
				powerOff();
				break;
			case 2: // 开
				cb_power.setChecked(true);
				isPowerImageChange = true;
				powerOn();
				break;
			case 3: // 温度加
				// Uses the value captured at click time. For example, tempUp 94 shows 95, and
				// setTemp > 94 then locks the add arrow.
				if (tempUp < 95) {

					tv_temp.setText(String.valueOf(tempUp + 1));
					tv_temp_unit.setText("°F");
				}
				setTemp = tempUp + 1;
				if (setTemp > 41) {
					iv_temp_sub.setClickable(true);
					iv_temp_sub.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_arrow_down_up));
				}
				if (setTemp > 94) {
					iv_temp_add.setClickable(false);
					iv_temp_add.setImageDrawable(getResources().getDrawable(
							R.drawable.arrow_up_dis));
				}
				break;
			case 4: // 温度减
				// For example, tempDown 42 shows 41, and setTemp < 42 then locks the subtract
				// arrow.
				if (tempDown > 41) {
					tv_temp.setText(String.valueOf(tempDown - 1));
					tv_temp_unit.setText("°F");
				}
				setTemp = tempDown - 1;
				if (setTemp < 95) {
					iv_temp_add.setClickable(true);
					iv_temp_add.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_arrow_up_up));
				}
				if (setTemp < 42) {
					iv_temp_sub.setClickable(false);
					iv_temp_sub.setImageDrawable(getResources().getDrawable(
							R.drawable.arrow_down_dis));
				}
				break;
			case 5:// 关
				cb_rotation.setChecked(false);
				isRotation = false;
				cb_rotation.setBackgroundResource(R.drawable.icon_rotation_off);
				break;
			case 6: // 开
				cb_rotation.setChecked(true);
				isRotation = true;
				cb_rotation.setBackgroundResource(R.drawable.icon_rotation_on);
				break;
			case 9: // 小火
				rb_small_fire.setChecked(true);
				rb_big_fire.setChecked(false);
				rb_big_fire.setBackgroundResource(R.drawable.icon_big_fire_off);
				rb_small_fire.setBackgroundResource(R.drawable.icon_little_fire_on);
				break;
			case 10:// 大火
				rb_small_fire.setChecked(false);
				rb_big_fire.setChecked(true);
				rb_big_fire.setBackgroundResource(R.drawable.icon_big_fire_on);
				rb_small_fire.setBackgroundResource(R.drawable.icon_little_fire_off);
				break;
			case 15: // 减少时间
				// Uses hour and minute from the click: "03:25" becomes "03:00" and "03:00" becomes
				// "02:00". "00:00" is left as it is.
				if (minute > 0) {
					settingTime.setText(String.format("%1$02d", hour) + ":00");
				} else {
					if(!settingTime.getText().toString().equals("00:00")){
						settingTime.setText(String.format("%1$02d", hour - 1)+ ":00");
					}
				}
				// Reparsed so the fields, showTime and the limits below match the new text.
				// "02:00" gives showTime(120).
				hour = Integer.valueOf(settingTime.getText().toString()
						.substring(0, 2));
				minute = Integer.valueOf(settingTime.getText().toString()
						.substring(3, 5));
				Log.i("TAG", "----SUB-----hour=" + hour + "-----minute="
						+ minute);
				showTime(hour * 60 + minute);

				if (minute > 0) {
					iv_time_add.setClickable(hour >= 11 ? false : true);
				} else {
					iv_time_add.setClickable(hour < 12 ? true : false);
					iv_time_sub.setClickable(true);
				}
				if (iv_time_add.isClickable()) {
					iv_time_add.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_arrow_up_up));
				}

				// At "00:00" subtract is locked until a later add unlocks it.
				if (settingTime.getText().toString().equals("00:00")) {
					iv_time_sub.setClickable(false);
					iv_time_sub.setImageDrawable(getResources().getDrawable(
							R.drawable.arrow_down_dis));
				}
				break;
			case 16: // 增加时间
				// Mirrors the command sent: "03:25" becomes "05:00" and "03:00" becomes "04:00".
				// "12:00" is left unchanged.
				if (minute > 0) {
					settingTime
							.setText(String.format("%1$02d", hour + 2) + ":00");
				} else {
					if(!settingTime.getText().toString().equals("12:00")){
						settingTime.setText(String.format("%1$02d", hour + 1)+ ":00");
					}
				}

				if (!settingTime.getText().toString().equals("00:00")) {
					iv_time_sub.setClickable(true);
					iv_time_sub.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_arrow_down_up));
				}
				Log.i("TAG", "-----change-before----ADD-----hour=" + hour
						+ "-----minute=" + minute);
				hour = Integer.valueOf(settingTime.getText().toString()
						.substring(0, 2));
				minute = Integer.valueOf(settingTime.getText().toString()
						.substring(3, 5));
				Log.i("TAG", "-----change-after----ADD-----hour=" + hour
						+ "-----minute=" + minute);
				showTime(hour * 60 + minute);

				// Same cap as the click handler, so add is locked once the shown time reaches
				// 12:00, e.g. after "11:00" becomes "12:00".
				if (minute > 0) {
					if (hour > 10) {
						iv_time_add.setClickable(false);
						iv_time_add.setImageDrawable(getResources().getDrawable(
								R.drawable.arrow_up_dis));
					}
				} else {
					if (hour > 11) {
						iv_time_add.setClickable(false);
						iv_time_add.setImageDrawable(getResources().getDrawable(
								R.drawable.arrow_up_dis));
					}
				}
				break;

			}
		}
	};

	/**
	 * 把16进制转化为2进制
	 * 
	 * @param hexString
	 * @return
	 */
	private String hexStringToBinary(String hexString) {
		hexString = hexString.toUpperCase();
		String result = "";
		int max = hexString.length();
		for (int i = 0; i < max; i++) {
			char c = hexString.charAt(i);
			switch (c) {
			case '0':
				result += "0000";
				break;
			case '1':
				result += "0001";
				break;
			case '2':
				result += "0010";
				break;
			case '3':
				result += "0011";
				break;
			case '4':
				result += "0100";
				break;
			case '5':
				result += "0101";
				break;
			case '6':
				result += "0110";
				break;
			case '7':
				result += "0111";
				break;
			case '8':
				result += "1000";
				break;
			case '9':
				result += "1001";
				break;
			case 'A':
				result += "1010";
				break;
			case 'B':
				result += "1011";
				break;
			case 'C':
				result += "1100";
				break;
			case 'D':
				result += "1101";
				break;
			case 'E':
				result += "1110";
				break;
			case 'F':
				result += "1111";
				break;
			}
		}
		return result;
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void go_back(View view) {
		StopProbe();
		Activity1.group.back();

	}

	/**
	 * 抖动
	 */
	private void button_shake() {
		if (Constant.vibrator != null && 1 == Constant.Tag_shake) {
			Constant.vibrator.vibrate(400);
		}
	}

	/**
	 * 声音
	 */
	private void button_voice() {
		// Plays only when the sound pool exists and sound is enabled (Tag_voice == 1).
		if (Constant.pool != null && 1 == Constant.Tag_voice) {
			Constant.pool.play(Constant.source_optid, // id
					1, // 左耳道音量【0~1】
					1, // 右耳道音量【0~1】
					0, // 播放优先级【0表示最低优先级】
					0, // 循环模式【0表示循环一次,-1表示一直循环,其他表示数字+1表示当前数字对应的循环次数】
					1);
		}
	}

	/**
	 * Armed for 5 s by probeRestart. It shows the offline dialog unless a probe that finds the
	 * device online, or StopProbe, removes it first.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			Log.i("DeviceEightActivity","-----断线重连过了5秒---显示离线--");
			Activity1.group.OfflineDialogShow();
		}
	};
	/**
	 * Keeps the last bean whose id equals did. If that bean is online, probing and the offline
	 * timeout are stopped. A local device updates bean's IP and the cached version and opens a
	 * socket to it. A device that is only remotely online drops the socket and switches bean to
	 * the new server IP.
	 */
	private IProbeCallBack mIProbeCallBack = new IProbeCallBack() {
		@Override
		public void onCallBack(List<DeviceItemBean> deviceItemBeans) {
			if (deviceItemBeans == null || deviceItemBeans.size() == 0) {
				return;
			}
			for (DeviceItemBean deviceItemBean : deviceItemBeans) {
				if (deviceItemBean.getDeviceId().equals(did)) {
					newbean = deviceItemBean;
				}
			}
			Log.i("DeviceEightActivity","-----断线重连probe---1--");
			if (newbean != null && newbean.isOnline()) {
				Log.i("DeviceEightActivity","-----断线重连probe---2--"+newbean.toString());
				DeviceProbeHelper.getInstance().stopProbe();
				handler.removeCallbacks(mRunnable);
				if (newbean.isLocalOnline()) {
					Log.i("DeviceEightActivity","-----断线重连probe---本地在线-3-");
					bean.setIp(newbean.getIp());
					Constant.softversion = newbean.getVersion();
					RequestHelper.getInstance().createSocket(newbean.getIp());
				}else if (newbean.isRemoteOnline()) {
					Log.i("DeviceEightActivity","-----断线重连probe---远程在线-4-");
					RequestHelper.getInstance().releaseSocket();
					bean.setServerIp(newbean.getServerIp());
				}
			}
		}
	};

	/**
	 * Same version check as responseCallBack, used after an update wait. Instead of an upgrade
	 * dialog it reports the result through handler messages 200 and 300.
	 */
	private ResponseCallBack vResponseCallBack = new ResponseCallBack() {
		@Override
		public void ServiceIpCallBack(String serverip) {
		}

		@Override
		public void onSuccess(int requestCode, JSONObject response) {
			if (requestCode == 10) {
				try {
					String ver = response.getString("ver");
					hw = response.getString("hw");
					String suc = response.getString("suc");
					Log.i(Tag, "hw------>" + hw);
					Log.i(Tag, "ver------>" + ver);
					Log.i(Tag, "suc------>" + suc);

					if (!TextUtils.isEmpty(ver) && !TextUtils.isEmpty(hw)
							&& !TextUtils.isEmpty(serverip)) {
						Constant.softversion = ver;
						if (Integer.valueOf(ver.replace(".", "")) < Integer.valueOf(hw.replace(".", ""))) {
							handler.sendEmptyMessage(300);
						} else {
							handler.sendEmptyMessage(200);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailed(Exception e) {
			Log.i(Tag, "升级后vResponseCallBack查询版本失败");
		}

	};
	
	/**
	 * 设备信息返回
	 */
	private ResponseCallBack mResponseCallBack = new ResponseCallBack() {
		@Override
		public void ServiceIpCallBack(String serveripc) {
		}

		@Override
		public void onSuccess(int requestCode, JSONObject response) {
			if(requestCode == 61){
				try {
					String suc = response.getString("suc");
					if("00".equals(suc)){
						Log.i(Tag,"成功获取设备状态----------->");
						IsSucSend = true;
						Constant.ControlProbeFailTimes = 0;

						String date1 = response.getString("data1");
						String[] data1 = date1.split("-");

						room_temp = data1[0];
						off_time = data1[3];
						set_temp = data1[5];
						power = data1[4];

						// Same parsing as processExtraData: only the first two hex digits of the
						// last field reach stateMsg.
						String statusBinary = hexStringToBinary(data1[data1.length - 1].substring(0, 2));
						hexStringToBinary(data1[data1.length - 1].substring(2));
						stateMsg = statusBinary.toCharArray();

						handler.sendEmptyMessage(100);
						Activity1.group.DialogMiss();
						Activity1.group.OfflineDialogMiss();
					}else if("02".equals(suc)){
						// 密码被改
						Log.i(Tag,"密码被改返回的suc----------->"+suc);
						mDialogHandler.post(new Runnable() {
							@Override
							public void run() {
								Activity1.group.DialogShow();
							}
						});
					}else{
						Log.i(Tag,"mResponseCallBack离线远程返回的suc----------->"+suc);
						Constant.ControlProbeFailTimes++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onFailed(Exception e) {
			Constant.ControlProbeFailTimes++;
			Log.i(Tag,"mResponseCallBack离线本地返回fail");
		}
	};

	/**
	 * This probes only this device, by did and key. The 5 s offline fallback is always re-armed
	 * after removing any pending one, so only one is queued. A probe callback that finds the
	 * device online cancels it, and so does StopProbe when the screen is left.
	 */
	private void probeRestart(){
		DeviceProbeHelper.getInstance().stopProbe();
		Log.e("DeviceEightActivity","-----断线重连开始---------");
		LinkedList<DeviceItemBean> listProbeDevice = new LinkedList<DeviceItemBean>();
		// The probe looks for a single device, matched by did and using code as its key.
		DeviceItemBean probeDevice = new DeviceItemBean.DeviceItemBuilder().deviceId(did).
				key(code).deviceStatus(DeviceStatus.NOMORAL).build();
		listProbeDevice.add(probeDevice);
		DeviceProbeHelper.getInstance().startProbe(DeviceEightActivity.this, listProbeDevice, mIProbeCallBack);
		handler.removeCallbacks(mRunnable);
		// Removing any pending runnable first keeps a single offline timeout queued no matter how
		// often this runs.
		handler.postDelayed(mRunnable, 5000);
	}
}
