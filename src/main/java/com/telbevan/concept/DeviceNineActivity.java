/*
 * Shows and controls one device on a single screen, with keys for power, ECO, two fire levels, set
 * temperature and an off-timer. Device state arrives as a dash-separated string, first from the
 * launching intent and then from polls. It is parsed into room temperature, timer minutes, energy,
 * set temperature and a status byte, and the `handler` message 100 renders it. A key press builds
 * a command with SendCommandHelper and sends it through baseRequest. Only a reply with suc "00"
 * posts that key's UI flag to mUiHandler, which then updates the matching widgets. onResume opens
 * the local socket and starts a 2 s Timer that polls status, counts failures in
 * Constant.ControlProbeFailTimes, reprobes and shows the offline dialog, while onPause cancels the
 * timer and saves Celsius temperatures for unit switching.
 */
package com.telbevan.concept;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telbevan.bean.DeviceItemBean;
import com.telbevan.bean.DeviceStatus;
import com.telbevan.concept.lian.been.SendCommandHelper;
import com.telbevan.concept.lian.utils.ToastUtils;
import com.telbevan.concept.lian.constant.Constant;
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
 * Keeps all screen state in fields shared by the click listener, two UI handlers, the timer thread
 * and network callbacks.
 */
public class DeviceNineActivity extends Activity{

	/**
	 * Time in ms of the last click that got past the gate and sent a command; used for the 200 ms
	 * click gate and to skip status polls for 2 s after a command.
	 */
	private long lastClick = 0;
	private String Tag = "DeviceActivity";
	private String did;//设备的did
	private String code;
	private String ip;//设备的ip
	private String serverip;
	private String room_temp;//室温
	/**
	 * Timer value in minutes as a string; message 100 turns it into "HH:MM", e.g. "95" becomes
	 * "01:35".
	 */
	private String off_time;//定时（单位换算前）
	private String set_temp;//设定温度
	private String power;//用电量
	private String hw;
	/**
	 * Bits of the first status byte, most significant bit at index 0; index 7 is read as power, 4
	 * as ECO, 3 as heating and 6 as fire level.
	 */
	private char[] stateMsg;//设备具体状态
	/**
	 * Set point in Celsius, kept separately because tv_temp holds Fahrenheit when
	 * Constant.Tag_Unit is 1; zero until the first update or temperature change sets it.
	 */
	private int setTemp;//单位切换时的设定值
	private int room_Temp;//单位切换时的室温值
	private int tem;
	private int tempUp;
	private int tempDown;
	/**
	 * Unit now shown on screen (0 Celsius, 1 Fahrenheit); SetTempUnit converts only when this
	 * differs from Constant.Tag_Unit.
	 */
	private int TagUnit;//温度设定时的单位转换的Tag标记
	private int updateWaitTicks =0;//升级再次获取数据的时间
	private int hour;//时
	private int minute;//分
	/**
	 * Created with the activity on the main thread, so Runnables posted from the timer thread or
	 * callbacks run on the main thread and may touch dialogs.
	 */
	final Handler mDialogHandler = new Handler();

	private ImageView iv_back;//返回键

	private TextView tv_device_name;//设备名称
	private TextView tv_time;//定时时间
	private TextView tv_power;//能耗
	private TextView tv_temp;//设定温度
	private TextView tv_room_temp;//室温
	private TextView settingTime;//设定时间
	private TextView tv_temp_unit;//设定温度单位
	private TextView tv_room_temp_unit;//室温单位

	private ImageView iv_temp_add;
	private ImageView iv_temp_sub;
	private ImageView iv_time_add;
	private ImageView iv_time_sub;
	private ImageView iv_temp;//温度icon
	private ImageView iv_time;//时间icon

	private CheckBox cb_power;//电源
	private CheckBox cb_eco;

	private RadioButton rb_big_fire;
	private RadioButton rb_small_fire;

	private RoundProgressBar rpb_power;//电源进度条
	private RoundProgressBar rpb_time;//时间进度条

	/**
	 * The click listener acts only while this is true; every reply in baseRequest and every
	 * successful status poll sets it true again.
	 */
	private boolean IsSucSend = true;//是否接收到受控返回的标记
	private boolean isRotation = false;
	/**
	 * True while the device reports power on; chooses between the off command "02-00" with UI flag
	 * 1 and the on command "02-01" with UI flag 2.
	 */
	private boolean isPowerImageChange;//电源按键图片是否变化
	private boolean isEcoImageChange;//ECO图片是否变化
	private DeviceItemBean bean;//设备信息
	/**
	 * Last probe result whose device id equals did; it keeps its old value when a probe returns no
	 * match.
	 */
	private DeviceItemBean newbean;
	private Timer mTimer;

/**
 * Caches the layout's views; must run after setContentView, and every other method assumes these
 * fields are set.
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
		cb_eco = bind(R.id.cb_eco);
		
		rb_small_fire = bind(R.id.rb_small_fire);
		rb_big_fire = bind(R.id.rb_big_fire);
		
		settingTime = bind(R.id.settingtime);
		iv_temp = bind(R.id.iv_temp);
		iv_time = bind(R.id.iv_time);
	}
	
	/**
	 * Routes every control key to the one listener so the click gate applies to all of them.
	 */
	private void setListener(){
		
		iv_back.setOnClickListener(mClickListener);
		
		cb_power.setOnClickListener(mClickListener);
		cb_eco.setOnClickListener(mClickListener);
		
		rb_big_fire.setOnClickListener(mClickListener);
		rb_small_fire.setOnClickListener(mClickListener);
		
		iv_temp_add.setOnClickListener(mClickListener);
		iv_temp_sub.setOnClickListener(mClickListener);
		iv_time_add.setOnClickListener(mClickListener);
		iv_time_sub.setOnClickListener(mClickListener);
	}
	
	/**
	 * Each branch sends a command and changes no widget itself; the widgets change later in
	 * mUiHandler, and only if the device answers suc "00".
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Log.i(Constant.TAG, "点击按键后lastClick---->"+lastClick);
			// Ignores a click within 200 ms of the last one; e.g. lastClick 1000 and now 1150 does
			// nothing.
			if (System.currentTimeMillis()-lastClick > 200 && IsSucSend) {
				switch (v.getId()) {
				case R.id.iv_back:
					Activity1.group.back();
					break;
				case R.id.cb_power:
					if (Constant.vibrator!=null && 1==Constant.Tag_shake) {
						Constant.vibrator.vibrate(600);
					}
					if (Constant.pool!=null && 1==Constant.Tag_voice) {
						Constant.pool.play(Constant.source_powerid, 1, 1, 0, 0, 1);
					}
					// Sends off when the device is on and on when it is off, with the flag for the
					// state that follows: on sends "02-00" and flag 1, off sends "02-01" and flag
					// 2.
					String controlPower = SendCommandHelper.controlDevice(did,isPowerImageChange?"02-00":"02-01");
					baseRequest(controlPower, isPowerImageChange?1:2);
					break;
				case R.id.cb_eco:
					button_shake();
					button_voice();
					String controlEco = SendCommandHelper.controlDevice(did, "02-05");
					// The same "02-05" command toggles ECO; the flag is chosen by the current
					// state, 7 to show it off and 8 to show it on.
					int flag = isEcoImageChange?7:8;
					baseRequest(controlEco, flag);
					break;
				case R.id.rb_big_fire:
					button_shake();
					button_voice();
					String controlBig = SendCommandHelper.controlDevice(did, "02-03");
					baseRequest(controlBig, 10);
					break;
				case R.id.rb_small_fire:
					button_shake();
					button_voice();
					String controlLittle = SendCommandHelper.controlDevice(did, "02-02");
					baseRequest(controlLittle, 9);
					break;
				case R.id.iv_temp_add:
					button_shake();
					button_voice();
					// Gets the current Celsius set point: from the text in Celsius modes, and from
					// setTemp in Fahrenheit mode, where the text shows Fahrenheit.
					if (Constant.Tag_Unit == 0) {
						tempUp = Integer.valueOf(tv_temp.getText().toString());
						// 35 °C is the upper limit; at 35 the key is disabled and nothing is sent.
						if (tempUp == 35) {
							iv_temp_add.setClickable(false);
							IsSucSend = true;
							return;
						}
					}
					else if (Constant.Tag_Unit == 1){
						tempUp = setTemp;
						if (tempUp == 35) {
							iv_temp_add.setClickable(false);
							IsSucSend = true;
							return;
						}
					}else{
						tempUp = Integer.valueOf(tv_temp.getText().toString());
						if (tempUp == 35) {
							iv_temp_add.setClickable(false);
							IsSucSend = true;
							return;
						}
					}
					// The new value is zero-padded to two digits, e.g. 22 sends "01-01-23".
					String controlTemp = SendCommandHelper.controlDevice(did, "01-01-"+String.format("%1$02d", tempUp+1));
					baseRequest(controlTemp, 3);
					break;
				case R.id.iv_temp_sub:
					button_shake();
					button_voice();
					if (Constant.Tag_Unit == 0) {
						tempDown = Integer.valueOf(tv_temp.getText().toString());
						// 5 °C is the lower limit; at 5 the key is disabled and nothing is sent.
						if (tempDown == 5) {
							iv_temp_sub.setClickable(false);
							IsSucSend = true;
							return;
						}
					}
					else if (Constant.Tag_Unit == 1){
						tempDown = setTemp;
						if (tempDown == 5) {
							iv_temp_sub.setClickable(false);
							IsSucSend = true;
							return;
						}
					}else{
						tempDown = Integer.valueOf(tv_temp.getText().toString());
						if (tempDown == 5) {
							iv_temp_sub.setClickable(false);
							IsSucSend = true;
							return;
						}
					}
					String SubControlTemp = SendCommandHelper.controlDevice(did, "01-01-"+String.format("%1$02d", tempDown-1));
					baseRequest(SubControlTemp, 4);
					break;
					
				case R.id.iv_time_add:
					button_shake();
					button_voice();
					// settingTime must read "HH:MM"; characters 0-1 are hours and 3-4 minutes, so
					// a shorter text throws.
					hour = Integer.valueOf(settingTime.getText().toString().substring(0,2));
					minute = Integer.valueOf(settingTime.getText().toString().substring(3,5));
					// Keeps the target at 12 hours or less: with leftover minutes the next step
					// adds two hours, so the hour may be at most 10, and without them at most 11.
					if (minute>0) {
						if (hour<=10) {
							
						}else {
							iv_time_add.setClickable(false);
							IsSucSend = true;
							return;
						}
					}else {
						if (hour<=11) {
							
						}else {
							iv_time_add.setClickable(false);
							IsSucSend = true;
							return;
						}
					}
					
					Log.e("TAG", "----hour="+hour+"------minute-"+minute);
					// The timer is sent in whole hours: "03:30" sends "01-02-05" and "03:00" sends
					// "01-02-04", matching what case 16 shows on success.
					String controlAddTime = SendCommandHelper.controlDevice(did, "01-02-"+String.format("%1$02d", minute>0?hour+2:hour+1));
					baseRequest(controlAddTime, 16);
					break;
				case R.id.iv_time_sub:
					button_shake();
					button_voice();
					hour = Integer.valueOf(settingTime.getText().toString().substring(0,2));
					minute = Integer.valueOf(settingTime.getText().toString().substring(3,5));
					// At "00:00" there is nothing to subtract, so the key is disabled without
					// sending.
					if (minute==0 && hour==0) {
						iv_time_sub.setClickable(false);
						IsSucSend = true;
						return;
					}
					
					// Leftover minutes are dropped first: "03:30" sends "03" and "03:00" sends
					// "02", matching case 15.
					String controlSubTime = SendCommandHelper.controlDevice(did, "01-02-"+String.format("%1$02d", minute>0?hour:hour-1));
					baseRequest(controlSubTime, 15);
					break;
				default:
					break;
				}
				// Not reached by the early returns above, so a refused limit press does not
				// restart the 200 ms gate.
				lastClick = System.currentTimeMillis();
				
			}
		}
	};
	
	/**
	 * UI更新handler
	 */
	private Handler mUiHandler = new Handler(){
		// Gets the uiflag values from baseRequest after the device confirms a command: 1/2 power,
		// 3/4 temperature, 7/8 ECO, 9/10 fire level, 15/16 timer.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				cb_power.setChecked(false);
				isPowerImageChange = false;
				powerOff();
				break;
			case 2:
				cb_power.setChecked(true);
				isPowerImageChange = true;
				powerOn();
				break;
				
			case 3://+
				if (Constant.Tag_Unit == 1) {
					// Shows the new set point in Fahrenheit with integer math, e.g. 22+1 = 23 °C
					// gives 207/5 = 41, plus 32, so 73.
					tv_temp.setText(String.valueOf((tempUp+1)*9/5+32));
					tv_temp_unit.setText("°F");
				}
				else if (Constant.Tag_Unit == 0) {
					tv_temp_unit.setText("°C");
					if (tempUp < 35) {
						tv_temp.setText(String.valueOf(tempUp+1));
					}
				}
				else {
					tv_temp_unit.setText("°C");
					if (tempUp < 35) {
						tv_temp.setText(String.valueOf(tempUp+1));
					}
				}
				// setTemp stays Celsius whatever the display unit, so the next press in Fahrenheit
				// mode starts from it.
				setTemp = tempUp+1;
				if (setTemp>5) {
					iv_temp_sub.setClickable(true);
					iv_temp_sub.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_down_up));
				}
				// At 35 °C the add key is disabled and greyed; above 5 the subtract key is enabled
				// again.
				if (setTemp>34) {
					iv_temp_add.setClickable(false);
					iv_temp_add.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_dis));
				}
				break;
				
			case 4://-
				
				if (Constant.Tag_Unit == 1) {
					// Same conversion for a decrease, e.g. 21-1 = 20 °C gives 180/5 = 36, plus 32,
					// so 68.
					tv_temp.setText(String.valueOf((tempDown-1)*9/5+32));
					tv_temp_unit.setText("°F");
				}else if (Constant.Tag_Unit == 0) {
					tv_temp_unit.setText("°C");
					if (tempDown > 5) {
						tv_temp.setText(String.valueOf(tempDown-1));
					}
				}else {
					tv_temp_unit.setText("°C");
					if (tempDown > 5) {
						tv_temp.setText(String.valueOf(tempDown-1));
					}
				}
				setTemp = tempDown-1;
				if (setTemp<35) {
					iv_temp_add.setClickable(true);
					iv_temp_add.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_up_up));
				}
				if (setTemp < 6) {
					iv_temp_sub.setClickable(false);
					iv_temp_sub.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_dis));
				}
				break;
				
			case 7://关闭ECO
				cb_eco.setChecked(false);
				isEcoImageChange = false;
				ecoOff();
				// Both texts are in the same unit, so comparing them is valid; when the set point
				// is under room temperature the fire keys are cleared.
				if (Integer.valueOf(tv_temp.getText().toString())<Integer.valueOf(tv_room_temp.getText().toString())) {
					fireOff();
				}
				break;
			case 8://打开ECO
				isEcoImageChange = true;
				cb_eco.setChecked(true);
				ecoOn();
				break;
			case 9:
				rb_small_fire.setChecked(true);
				rb_big_fire.setChecked(false);
				rb_big_fire.setBackgroundResource(R.drawable.icon_big_fire_off);
				rb_small_fire.setBackgroundResource(R.drawable.icon_little_fire_on);
				break;
			case 10:
				rb_small_fire.setChecked(false);
				rb_big_fire.setChecked(true);
				rb_big_fire.setBackgroundResource(R.drawable.icon_big_fire_on);
				rb_small_fire.setBackgroundResource(R.drawable.icon_little_fire_off);
				break;
				
			case 15 :
				if (minute>0) {
					// The shown time drops its minutes the same way as the command, e.g. "03:30"
					// becomes "03:00" and "03:00" becomes "02:00".
					settingTime.setText(String.format("%1$02d", hour)+":00");
					
				}else {
					if (settingTime.getText().toString().equals("00:00")) {
						
					} else {
						settingTime.setText(String.format("%1$02d", hour-1)+":00");
					}
				}
				// Fields are parsed again from the new text so the key limits below use the value
				// now shown.
				hour = Integer.valueOf(settingTime.getText().toString().substring(0,2));
				minute = Integer.valueOf(settingTime.getText().toString().substring(3,5));
				Log.i("TAG", "----SUB-----hour="+hour+"-----minute="+minute);
				showTime(hour*60+minute);
				if (minute>0) {
					if (hour<11) {
						iv_time_add.setClickable(true);
					}else {
						iv_time_add.setClickable(false);
					}
					
				}else {
					if (hour<12) {
						iv_time_add.setClickable(true);
					}else {
						iv_time_add.setClickable(false);
					}
					iv_time_sub.setClickable(true);
				}
				
				if (iv_time_add.isClickable()) {
					iv_time_add.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_up_up));
				}
				// At "00:00" the subtract key is disabled and greyed whatever the branch above
				// set.
				if (settingTime.getText().toString().equals("00:00")) {
					iv_time_sub.setClickable(false);
					iv_time_sub.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_dis));
				}
				
				break;
			case 16:
				if (minute>0) {
					// With leftover minutes the time jumps two hours, "03:30" to "05:00"; without
					// them one hour, "03:00" to "04:00", while "12:00" is left as it is.
					settingTime.setText(String.format("%1$02d", hour+2)+":00");
				}else {
					if (settingTime.getText().toString().equals("12:00")) {
						
					}else {
						settingTime.setText(String.format("%1$02d", hour+1)+":00");
					}
				}
				if (!settingTime.getText().toString().equals("00:00")) {
					iv_time_sub.setClickable(true);
					iv_time_sub.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_down_up));
				}
				Log.i("TAG", "-----change-before----ADD-----hour="+hour+"-----minute="+minute);
				hour = Integer.valueOf(settingTime.getText().toString().substring(0,2));
				minute = Integer.valueOf(settingTime.getText().toString().substring(3,5));
				Log.i("TAG", "-----change-after----ADD-----hour="+hour+"-----minute="+minute);
				showTime(hour*60+minute);
				// The same 10/11-hour limits as the click handler decide whether the add key stays
				// on.
				if (minute>0) {
					if (hour<=10) {
						
					}else {
						iv_time_add.setClickable(false);
						iv_time_add.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_dis));
					}
					
				}else {
					if (hour<=11) {
						
					}else {
						iv_time_add.setClickable(false);
						iv_time_add.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_dis));
					}
				}
				
				break;
			default:
				break;
			}
		};
	};
		/**
		 * Unchecked cast: the caller's field type decides T, so a view of another type throws
		 * ClassCastException at the assignment.
		 */
		private <T extends View> T bind(int id){
			return (T) findViewById(id);
		}
	
	/**
	 * Turns minutes into hours with two decimals cut off by integer division, then rounds up to
	 * whole hours for the text and the ring. E.g. 90 gives 9000/60 = 150, so 1.5, shown "2.0H",
	 * with progress ceil(1.5*100/12) = 13.
	 */
	private void showTime(int minbutes){
		double hour = 0;
		hour = ((double)(minbutes*100/60))*0.01;
		Log.d("TAG", "hour="+hour);
		Log.d("TAG", "-minbutes="+minbutes+"--------hour="+Math.ceil(hour));
		// Anything above 12 hours is capped at 12, showing "12.0H" and full progress 100.
		if (Math.ceil(hour)<=12) {
			tv_time.setText(Math.ceil(hour)+"H");
		}else {
			hour = 12;
			tv_time.setText(Math.ceil(hour)+"H");
		}
		rpb_time.setProgress((int)(Math.ceil(hour*100/12)));
	}

	/********************************************************************************************/
	private ResponseCallBack responseCallBack = new ResponseCallBack() {

		// Tag 10 is the version reply, asked for in processExtraData. Versions are compared as
		// integers with the dots removed, e.g. ver "1.2" is 12 and hw "1.3" is 13, so the upgrade
		// dialog is posted after 100 ms.
		@Override
		public void onSuccess(int cmdtag, JSONObject data) {
			if (cmdtag == 10) {
				try {
					String ver = data.getString("ver");
					hw = data.getString("hw");
					String suc = data.getString("suc");
					Log.i(Tag, "hw------>"+hw);
					Log.i(Tag, "ver------>"+ver);
					Log.i(Tag, "suc------>"+suc);
					// The check is skipped without a server ip, since the upgrade dialog needs it.
					if (!TextUtils.isEmpty(ver)&&!TextUtils.isEmpty(hw)&&!TextUtils.isEmpty(serverip)) {
						Constant.softversion = ver;
						int softversion = Integer.valueOf(ver.replace(".", ""));
						if (softversion <Integer.valueOf(hw.replace(".", ""))) {
							mDialogHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Activity1.group.upgradeDialogShow(did,serverip, hw);
								}
							}, 100);
						}else {
							Log.i(Tag, "已经是最新软件版本！");
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}

			@Override
		public void onFailed(Exception e) {
			Log.i(Tag, "查询版本失败");
		}

		@Override
		public void ServiceIpCallBack(String ip) {
			
		}

	};
	/********************************************************************************************/
	private void powerOff(){
		// Leaves power and back as the only active keys; everything else is disabled and shown
		// greyed.
		cb_power.setBackgroundResource(R.drawable.icon_power_off);

		cb_eco.setClickable(false);
		
		rb_big_fire.setClickable(false);
		rb_small_fire.setClickable(false);
		
		iv_temp_add.setClickable(false);
		iv_temp_sub.setClickable(false);
		
		iv_time_add.setClickable(false);
		iv_time_sub.setClickable(false);
		
		rb_big_fire.setBackgroundResource(R.drawable.btn_fire_dis);
		rb_small_fire.setBackgroundResource(R.drawable.btn_s_fire_dis);
		
		cb_eco.setBackgroundResource(R.drawable.btn_eco_dis);
		
		iv_temp_add.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_dis));
		iv_temp_sub.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_dis));
		iv_time_add.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_dis));
		iv_time_sub.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_dis));
		
		iv_temp.setImageDrawable(getResources().getDrawable(R.drawable.icon_temp_off));
		iv_time.setImageDrawable(getResources().getDrawable(R.drawable.icon_time_off));
		
		
	}
	private void powerOn(){
		// Fire and temperature keys are switched on here only outside ECO. The temperature keys
		// are then gated again by the 5–35 °C range below, and stay off under ECO.
		if (!isEcoImageChange) {
			iv_temp_add.setClickable(true);
			iv_temp_sub.setClickable(true);
			rb_big_fire.setClickable(true);
			rb_small_fire.setClickable(true);
		}
		
		cb_power.setBackgroundResource(R.drawable.icon_power_on);

		cb_eco.setClickable(true);
		
		iv_time_sub.setClickable(true);
		iv_time_add.setClickable(true);
		
		// A setTemp of zero means no Celsius value has been stored yet, so the limits fall back to
		// parsing the last set_temp string.
		if (setTemp > 0) {
			iv_temp_add.setClickable(!isEcoImageChange && setTemp<=34);
			iv_temp_sub.setClickable(!isEcoImageChange && setTemp>=6);
		} else {
			iv_temp_add.setClickable(!isEcoImageChange && Integer.valueOf(set_temp)<=34);
			iv_temp_sub.setClickable(!isEcoImageChange && Integer.valueOf(set_temp)>=6);
		}
		// Time keys follow the same rules as the click handler: subtract only above "00:00", add
		// only while the next step stays at or under 12 hours.
		iv_time_sub.setClickable(!"00:00".equals(settingTime.getText().toString()));
		hour = Integer.valueOf(settingTime.getText().toString().substring(0,2));
		minute = Integer.valueOf(settingTime.getText().toString().substring(3,5));
		if (minute>0) {
			iv_time_add.setClickable(hour<=10);
		}else {
			iv_time_add.setClickable(hour<=11);
		}
		
		
		iv_temp.setImageDrawable(getResources().getDrawable(R.drawable.icon_temp_on));
		iv_time.setImageDrawable(getResources().getDrawable(R.drawable.icon_time_on));
		
		// Fire and ECO backgrounds are reset to their off images here; message 100 repaints them
		// from the status bits after calling this.
		rb_big_fire.setBackgroundResource(R.drawable.icon_big_fire_off);
		rb_small_fire.setBackgroundResource(R.drawable.icon_little_fire_off);
		cb_eco.setBackgroundResource(R.drawable.icon_eco_off);
		
		if (iv_temp_add.isClickable()) {
			iv_temp_add.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_up_up));
		}
		if (iv_temp_sub.isClickable()) {
			iv_temp_sub.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_down_up));
		}
		if (iv_time_add.isClickable()) {
			iv_time_add.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_up_up));
		}
		if (iv_time_sub.isClickable()) {
			iv_time_sub.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_down_up));
		}
	}
	/**
	 * Disables the temperature and fire keys and clears both fire checks, since ECO controls them.
	 */
	private void ecoOn(){
		
		iv_temp_sub.setClickable(false);
		iv_temp_add.setClickable(false);
	
		rb_big_fire.setClickable(false);
		rb_small_fire.setClickable(false);
		
		rb_big_fire.setChecked(false);
		rb_small_fire.setChecked(false);
		
		cb_eco.setBackgroundResource(R.drawable.icon_eco_on);
		
		rb_big_fire.setBackgroundResource(R.drawable.btn_fire_dis);
		rb_small_fire.setBackgroundResource(R.drawable.btn_s_fire_dis);
		
		iv_temp_add.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_dis));
		iv_temp_sub.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_dis));
		
		iv_temp.setImageDrawable(getResources().getDrawable(R.drawable.icon_temp_off));
		
		// Fire backgrounds show the level ECO uses for the room temperature: in Celsius at 22 or
		// more neither key, under 18 big fire, otherwise small fire, e.g. 20 lights small fire.
		String roomtemp = tv_room_temp.getText().toString();
		if (!TextUtils.isEmpty(roomtemp)) {
			Log.e(Tag, "打开ECO时室温---->"+roomtemp);
			Log.e(Tag, "打开ECO时Constant.Tag_Unit---->"+Constant.Tag_Unit);
			if (Constant.Tag_Unit == 0) {
				Log.e(Tag, "打开ECO时室温1111------>"+Integer.valueOf(roomtemp));
				if(Integer.valueOf(roomtemp) >= 22){
					Log.e(Tag, "打开ECO时室温大于等于22度 ---->"+Integer.valueOf(roomtemp));
					
					rb_big_fire.setBackgroundResource(R.drawable.btn_fire_dis);
					rb_small_fire.setBackgroundResource(R.drawable.btn_s_fire_dis);
				}else if (Integer.valueOf(roomtemp) < 18) {
					Log.e(Tag, "打开ECO时室温低于 18度 ---->"+Integer.valueOf(roomtemp));
					rb_big_fire.setBackgroundResource(R.drawable.icon_big_fire_on);//加背景代替点击事件
					rb_small_fire.setBackgroundResource(R.drawable.btn_s_fire_dis);
				}else
				{Log.e(Tag, "打开ECO时室温小于22大于18度 ---->"+Integer.valueOf(roomtemp));
					rb_big_fire.setBackgroundResource(R.drawable.btn_fire_dis);
					rb_small_fire.setBackgroundResource(R.drawable.icon_little_fire_on);//加背景代替点击事件
				}
			}else {
				// Fahrenheit thresholds are 71 and 64 on the displayed room temperature.
				if(Integer.valueOf(roomtemp) >= 71){
					rb_big_fire.setBackgroundResource(R.drawable.btn_fire_dis);
					rb_small_fire.setBackgroundResource(R.drawable.btn_s_fire_dis);
					
				}else if (Integer.valueOf(roomtemp) < 64) {
					Log.e(Tag, "打开ECO时室温2222低于64F ---->"+room_temp);
					rb_big_fire.setBackgroundResource(R.drawable.icon_big_fire_on);
					rb_small_fire.setBackgroundResource(R.drawable.btn_s_fire_dis);
					
				}
				else {
					rb_big_fire.setBackgroundResource(R.drawable.btn_fire_dis);
					rb_small_fire.setBackgroundResource(R.drawable.icon_little_fire_on);
					
				}
			}
			
		}
	}
	/**
	 * Enables the temperature and fire keys, then narrows the temperature keys by the shown set
	 * point.
	 */
	private void ecoOff(){
		
		iv_temp_add.setClickable(true);
		iv_temp_sub.setClickable(true);
		rb_big_fire.setClickable(true);
		rb_small_fire.setClickable(true);
		iv_temp.setImageDrawable(getResources().getDrawable(R.drawable.icon_temp_on));
		Log.i(Tag, "关闭ECO后加减温度键可用---->");
		// In Fahrenheit the limits are 95 and 41, the converted values of 35 °C and 5 °C (63+32
		// and 9+32).
		if (Constant.Tag_Unit == 1) {
			iv_temp_add.setClickable(95!=Integer.valueOf(tv_temp.getText().toString()));
			iv_temp_sub.setClickable(41==Integer.valueOf(tv_temp.getText().toString())?false:true);
		}else
		{
			iv_temp_add.setClickable(35!=Integer.valueOf(tv_temp.getText().toString()));
			iv_temp_sub.setClickable(5==Integer.valueOf(tv_temp.getText().toString())?false:true);
		}
		
		cb_eco.setBackgroundResource(R.drawable.icon_eco_off);
		
		if (iv_temp_add.isClickable()) {
			iv_temp_add.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_up_up));
		}
		if (iv_temp_sub.isClickable()) {
			iv_temp_sub.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_down_up));
		}
		rb_big_fire.setBackgroundResource(R.drawable.icon_big_fire_off);
		rb_small_fire.setBackgroundResource(R.drawable.icon_little_fire_off);
	}
	
	/**
	 * Restores only clickability, and only outside ECO; checked state and backgrounds are set by
	 * the caller.
	 */
	private void fireOn(){
		
		rb_big_fire.setClickable(!isEcoImageChange);
		rb_small_fire.setClickable(!isEcoImageChange);
	}
	/**
	 * Disables, unchecks and greys both fire keys.
	 */
	private void fireOff(){
		rb_big_fire.setClickable(false);
		rb_small_fire.setClickable(false);
		
		rb_big_fire.setChecked(false);
		rb_small_fire.setChecked(false);
		
		rb_big_fire.setBackgroundResource(R.drawable.btn_fire_dis);
		rb_small_fire.setBackgroundResource(R.drawable.btn_s_fire_dis);
	}
	
	/**
	 * 生命周期--onCreate
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views exist only after setContentView, and processExtraData writes into
		// them and needs the listeners in place.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_nine);

		findView();

		setListener();

		processExtraData();
	}
	protected void onNewIntent(Intent intent) {
		// setIntent is needed because processExtraData reads getIntent(), which would still return
		// the first intent otherwise.
		super.onNewIntent(intent);
		setIntent(intent);
		processExtraData();
	}

	private void processExtraData() {
		Intent intent = getIntent();
		did = intent.getStringExtra("DeviceDid");
		serverip = intent.getStringExtra("ServerIp");
		code = intent.getStringExtra("DeviceCode");
		String devicename = intent.getStringExtra("DeviceName");
		String devicenamedefult = intent.getStringExtra("DeviceNameDefault");//区分设备原名，默认名
		String data = intent.getStringExtra("DeviceData");

		// A default name of the form "Name 3" is shown as the localized devices label plus " 3";
		// any other name is shown as given.
		if (TextUtils.equals(devicenamedefult, "0") && devicename.contains(" ")) {
			String name[] = devicename.split(" ",-1);//分割字符串
			tv_device_name.setText(getString(R.string.Devices)+" "+name[1]);
		} else {
			tv_device_name.setText(devicename);
		}
		
		Log.i("DeviceActivity", "从FirstActivity中传递的数据did为 ====="+did);
		if (data!=null) {
			Log.i("DeviceActivity", "从FirstActivity中传递的数据data为 ====="+data);
			// DeviceData fields by dash position: 0 room temperature, 3 timer minutes, 4 energy, 5
			// set temperature, last the status hex, so at least six parts are needed.
			String[] dataArray = data.split("-");
			room_temp = dataArray[0];
			off_time = dataArray[3];
			set_temp = dataArray[5];
			power = dataArray[4];
			
			String statusmsg = dataArray[dataArray.length-1];
			// The first two hex digits become eight bit characters, e.g. "8F" gives "10001111",
			// where index 7 is the lowest bit.
			String statusBinary = hexStringToBinary(statusmsg.substring(0,2));
			hexStringToBinary(statusmsg.substring(2));
			stateMsg = statusBinary.toCharArray();//设备状态msg1
			
			// Rendering is queued on handler rather than done here, so it runs on the main thread
			// after this method returns.
			Message message = new Message();
			message.what = 100;
			handler.sendMessage(message);
		}
		ip = intent.getStringExtra("DeviceIP");
		Log.i(Constant.TAG, "did--------------->"+did);
		Log.i(Constant.TAG, "Ip---------------->"+ip);
		// Describes the device for every later request; data may be null when the intent carries
		// none.
		bean = new DeviceItemBean.DeviceItemBuilder().ip(ip).key(code).deviceId(did).serverIp(serverip).data(data).build();
		
		// The version query only goes out with a server ip, since it is a remote request.
		if (!TextUtils.isEmpty(serverip)) {
		RequestHelper.getInstance().requestRemoteData(bean.getDeviceId(), bean.getServerIp(),ParamsHelper.getUpdateVersionInfo(bean.getDeviceId()),responseCallBack);
		}
		
	}
	
	
	/**
	 * 生命周期--onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.e(Tag, "DeviceActivity--->onResume");
		Log.e(Tag, "此时的IP是否为空----------->"+ip);

		Log.e(Tag, "此时onResume的TagUnit----------->"+TagUnit);
		// Both texts are empty until the first data arrives, and SetTempUnit would fail to parse
		// them.
		if (!TextUtils.isEmpty(tv_temp.getText().toString()) && !TextUtils.isEmpty(tv_room_temp.getText().toString())) {
			SetTempUnit();
		}
		IsSucSend = true;
		Constant.Is_DeviceActivity = true;
		
		// A local socket is opened only when an ip was passed; otherwise requests rely on the
		// server ip.
		if (bean.getIp()!=null) {
			Log.e(Tag, "创建本地socket通讯，注册本地接收接口----------->");
			RequestHelper.getInstance().createSocket(bean.getIp());
		}
		
			// Failure counters start from zero on each resume so failures from an earlier visit
			// don't trigger the offline dialog.
			Constant.ProbeFailTimes = 0;
			Constant.ControlFailTimes = 0;
			Constant.ControlProbeFailTimes = 0;
			
			// A new Timer each resume, because onPause cancels the old one and a cancelled Timer
			// cannot be rescheduled.
			mTimer = new Timer();
			//启动定时探测,每2秒钟刷新一次状态
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread. A status poll is skipped for 2 s after a
					// command, and also while the upgrade progress dialog shows or the group
					// reports one history entry or fewer.
					if (System.currentTimeMillis() - lastClick > 2000)
					{
						Log.e(Tag, "DeviceActivity的onResume中每隔2秒钟发送状态探测---->");
						int groupsize = Activity1.group.getHistorySize();
						Log.e(Tag, "DeviceActivity--->groupsize"+groupsize);
						if (groupsize > 1) {
							if (!Activity1.group.IsUpdateProgressDialogShow()) {
									RequestHelper.getInstance().requestData(bean, SendCommandHelper.getDeviceStatus(bean.getDeviceId(), bean.getKey()), mResponseCallBack, false);
							}
						}
					}
					
					// More than three counted failures, from polls or commands, restart probing,
					// reset the counter and post the offline dialog to the main thread.
					if (Constant.ControlProbeFailTimes > 3) {
						Log.i(Tag, "DeviceActivity的onResume发送ControlProbeFailTimes失败次数："+Constant.ControlProbeFailTimes);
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
					// updateWaitTicks counts 2 s ticks while the upgrade dialog is up, from 0 again
					// each time it shows. Above 12 ticks (24 s) each tick reprobes the device. Above
					// 60 ticks (120 s) the dialog is dropped and the offline dialog shown, both
					// posted to the main thread like the dialog above.
					if (Activity1.group.IsUpdateProgressDialogShow()) {//升级进度框显示期间计数
						updateWaitTicks++;
						if (updateWaitTicks>60) {//升级2分钟进度条未消失，程序默认升级失败
							mDialogHandler.post(new Runnable() {
								@Override
								public void run() {
									if (Activity1.group.IsUpdateProgressDialogShow()) {
										Activity1.group.UpdateProgressDialogMiss();
										Activity1.group.OfflineDialogShow();
									}
								}
							});
						}else if (updateWaitTicks>12) {//启动探测
							DeviceProbeHelper.getInstance().stopProbe();
							probeRestart();
							// newbean comes from earlier probe callbacks, so the check reflects
							// the last probe, not the one just started.
							if (newbean!=null && newbean.isOnline()) {//是否探测到该设备
								mDialogHandler.post(new Runnable() {
									@Override
									public void run() {
										Activity1.group.UpdateProgressDialogMiss();
									}
								});
								if (newbean.isLocalOnline()) {//本地在线
									Constant.softversion = newbean.getVersion();
									// Same dotless integer compare as the version reply; 300 and
									// 200 only show toasts.
									if (Integer.valueOf(newbean.getVersion().replace(".", "")) < Integer.valueOf(hw.replace(".", ""))) {
										handler.sendEmptyMessage(300);//探测到在线，本地版本号<最新版本号
									}else {
										handler.sendEmptyMessage(200);//探测到在线，本地版本号>=最新版本号，提示已经最新
									}
								}
								if (newbean.isRemoteOnline()) {
									RequestHelper.getInstance().requestRemoteData(newbean.getDeviceId(), newbean.getServerIp(), ParamsHelper.getUpdateVersionInfo(newbean.getDeviceId()),vResponseCallBack);
								}
							}
						}
					}else {
						updateWaitTicks = 0;
					}
				}
			}, 0, 2000);
		
	}
	/**
	 * 生命周期--onPause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		Log.e(Tag, "DeviceActivity--->onPause");
		Log.e(Tag, "注销广播！");
		// Stopping the timer and probe first keeps the timer thread from sending over the socket
		// released on the next line.
		StopProbe();
		RequestHelper.getInstance().releaseSocket();
		Constant.Is_DeviceActivity = false;
		
		
		Log.e(Tag, "此时onPause的TagUnit----------->"+TagUnit);
		// Saves the Celsius values for SetTempUnit: in Celsius mode both texts are Celsius, in
		// Fahrenheit mode setTemp and the raw room_temp string still are.
		if (TagUnit == 0) {
			Constant.TEMP = Integer.valueOf(tv_temp.getText().toString());
			Constant.ROOMTEMP = Integer.valueOf(tv_room_temp.getText().toString());
		}else if (TagUnit == 1) {
			Constant.TEMP = setTemp;
			Constant.ROOMTEMP = Integer.valueOf(room_temp);
		}
	}
	
	/********************************************************************************************/
	/*单位切换*/
	public void SetTempUnit(){
		// Converts the display when the unit setting changed while away. Celsius to Fahrenheit
		// converts the texts, e.g. 20 to 68. The way back restores the Celsius values saved in
		// onPause: integer math would turn 21 °C into 69 °F and 69 °F back into 20.
		tem = Integer.valueOf(tv_temp.getText().toString());
		room_Temp = Integer.valueOf(tv_room_temp.getText().toString());
		if (TagUnit == 0) {
			if (Constant.Tag_Unit == 1) {
				tv_room_temp.setText(String.valueOf(room_Temp*9/5+32));
				tv_temp.setText(String.valueOf(tem*9/5+32));
				
				TagUnit = 1;
				tv_temp_unit.setText("°F");
				tv_room_temp_unit.setText("°F");
			}
		}else if (TagUnit == 1) {
			if (Constant.Tag_Unit == 0) {
				tv_room_temp.setText(String.valueOf(Constant.ROOMTEMP));
				tv_temp.setText(String.valueOf(Constant.TEMP));
				
				TagUnit = 0;
				tv_temp_unit.setText("°C");
				tv_room_temp_unit.setText("°C");
			}
		}
	}
	

	
	/********************************************************************************************/
	/*停止探测，清空成败次数*/
	private void StopProbe(){
		// This cancels the polling timer and clears its queue, and drops a pending offline
		// fallback of probeRestart. onResume makes a new timer.
		DeviceProbeHelper.getInstance().stopProbe();//停止探测
		handler.removeCallbacks(mRunnable);
		Constant.ProbeFailTimes = 0;
		Constant.ControlFailTimes = 0;
		// The null check covers calls before any onResume created a timer; purge drops the
		// cancelled task.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
	}
	
	/********************************************************************************************/
	/*控制语句的发送*/
	private void baseRequest(String command,final int uiflag){
		
		// uiflag is captured for the callback. A reply of any kind re-enables clicks, but the UI
		// changes only on suc "00"; other codes neither update the UI nor count as failures.
		RequestHelper.getInstance().requestData(bean, command, new ResponseCallBack() {
			
			@Override
			public void onSuccess(int cmdTag, JSONObject data) {
				
					IsSucSend = true;
					
					try {
						String suc = data.getString("suc");
						Log.i("TAG", "发送命令的回复---------------suc="+suc);
						if (TextUtils.equals("00", suc)) {
			
							Constant.ControlProbeFailTimes = 0;
							// Posting through mUiHandler moves the widget update to the main
							// thread whatever thread delivers this reply.
							mUiHandler.sendEmptyMessage(uiflag);
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			
			@Override
			public void onFailed(Exception e) {
				// A failed command counts toward the same limit as failed polls, checked by the
				// timer every 2 s.
				Constant.ControlProbeFailTimes = Constant.ControlProbeFailTimes + 1;
			}

			@Override
			public void ServiceIpCallBack(String ip) {
				
			}
			
		},true);
	}
	
	/********************************************************************************************/
	/*数据的更新*/
	private Handler handler = new Handler(){
		// Message 100 renders the parsed state fields; 200 and 300 are upgrade-check toasts.
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case 100:
				// Temperatures and energy are shown only when all four strings are present; the
				// timer part below runs regardless.
				if (!TextUtils.isEmpty(room_temp) && !TextUtils.isEmpty(off_time)&& !TextUtils.isEmpty(set_temp)&& !TextUtils.isEmpty(power)) {
					double powervalue = Double.valueOf(power);
					Log.e(Tag, "----powervalue----"+powervalue);
					// Energy is divided by 1000, e.g. "1500" shows "1.5" over "KWH".
					tv_power.setText(powervalue/1000+"\nKWH");

					if (Constant.Tag_Unit == 1) {
						TagUnit = 1;
						// setTemp is stored only in Fahrenheit mode; in Celsius mode the text
						// itself is the Celsius value.
						setTemp = Integer.valueOf(set_temp);
						tv_room_temp.setText(String.valueOf((Integer.valueOf(room_temp)*9/5)+32));
						tv_temp.setText(String.valueOf(setTemp*9/5+32));
						tv_temp_unit.setText("°F");
						tv_room_temp_unit.setText("°F");
					}else {
						TagUnit = 0;
						tv_room_temp.setText(room_temp);
						tv_temp.setText(set_temp);
						tv_temp_unit.setText("°C");
						tv_room_temp_unit.setText("°C");
					}
				}
				int time = Integer.valueOf(off_time);
				int shi = time/60;
				int fen = time-shi*60;
				settingTime.setText(String.format("%1$02d", shi)+":"+String.format("%1$02d", fen));
				// Timer hours with one decimal: 95 minutes gives 1.583, shown "1.6H"; 120 gives
				// "2", which gets ".0" added to read "2.0H".
				String m_s = new DecimalFormat("####.#").format(Float.parseFloat(off_time)/60);
				if (m_s.contains(".")) {
					tv_time.setText(m_s+"H");
				}else {
					tv_time.setText(m_s+".0"+"H");
				}
				// Progress matches showTime: 95 gives 9500/60 = 158, so 1.58 hours and ceil(13.17)
				// = 14.
				Double hours = ((double)(time*100/60))*(0.01);
				rpb_time.setProgress((int)Math.ceil(hours*100/12));
				// Order matters: powerOn enables keys first, then the ECO and heating bits may
				// disable them again.
				if (TextUtils.equals("0", String.valueOf(stateMsg[7]))) {
					cb_power.setChecked(false);
					isPowerImageChange = false;
					powerOff();
				}else {
					cb_power.setChecked(true);
					isPowerImageChange = true;
					powerOn();
					if (String.valueOf(stateMsg[4]).equals("0")) {
						cb_eco.setChecked(false);
						isEcoImageChange = false;
						if (isPowerImageChange) {
							ecoOff();
						}
						
					}else {
						cb_eco.setChecked(true);
						isEcoImageChange = true;
						if (isPowerImageChange) {
							ecoOn();
						}
					}
					Log.e(Tag, "----stateMsg[3]----"+stateMsg[3]);
					// Bit 3 clear disables the fire keys; when set, bit 6 picks the level outside
					// ECO, 0 small fire and 1 big fire.
					if (String.valueOf(stateMsg[3]).equals("0")) {
						Log.e(Tag, "----stateMsg[3]----发热体不工作");
						fireOff();
					} else {
						fireOn();
						Log.e(Tag, "----stateMsg[3]----发热体在工作");
						if (!isEcoImageChange) {
							rb_small_fire.setChecked(TextUtils.equals("0", String.valueOf(stateMsg[6])));
							rb_big_fire.setChecked(!TextUtils.equals("0", String.valueOf(stateMsg[6])));
							if (rb_small_fire.isChecked()) {
								rb_small_fire.setBackgroundResource(R.drawable.icon_little_fire_on);
							}else {
								rb_small_fire.setBackgroundResource(R.drawable.icon_little_fire_off);
							}
							if (rb_big_fire.isChecked()) {
								rb_big_fire.setBackgroundResource(R.drawable.icon_big_fire_on);
							}else {
								rb_big_fire.setBackgroundResource(R.drawable.icon_big_fire_off);
							}
						}
					
					}
					
				}

				
				//控制温度加减键是否可用
				if (isPowerImageChange && !isEcoImageChange) {//开机 、退出ECO
				// With power on and ECO off, the temperature keys follow the 5–35 °C range of the
				// Celsius set_temp, and both arrow states are painted.
				iv_temp_sub.setClickable(Integer.valueOf(set_temp)>=6);
				iv_temp_add.setClickable(Integer.valueOf(set_temp)<=34);
				if (iv_temp_add.isClickable()) {
					iv_temp_add.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_up_up));
				}else {
					iv_temp_add.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_dis));
				}
				if (iv_temp_sub.isClickable()) {
					iv_temp_sub.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_down_up));
				}else {
					iv_temp_sub.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_dis));
				}
				}
				
				// Timer keys follow the same 10/11-hour limits; with leftover minutes the subtract
				// key keeps what powerOn set.
				if (isPowerImageChange ) {//开机
					time = Integer.valueOf(off_time);
					shi = time/60;
					fen = time-shi*60;
					if (fen>0) {
						if (shi>10) {
							iv_time_add.setClickable(false);
						}else {
							iv_time_add.setClickable(true);
						}
						
					}else {
						if (shi==0) {
							iv_time_sub.setClickable(false);
						}else {
							iv_time_sub.setClickable(true);
						}
						if (shi>11) {
							iv_time_add.setClickable(false);
						}else {
							iv_time_add.setClickable(true);
						}
					}
					
					if (iv_time_add.isClickable()) {
						iv_time_add.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_up_up));
					}else {
						iv_time_add.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_dis));
					}
					if (iv_time_sub.isClickable()) {
						iv_time_sub.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_down_up));
					}else {
						iv_time_sub.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_dis));
					}
				}
				break;
				
			case 200:
				ToastUtils.showToastShortOnce(DeviceNineActivity.this, "It's OK!");
				break;
			case 300:
				ToastUtils.showToastShortOnce(DeviceNineActivity.this, "It's Failure!");
				break;
			default:
				break;
			}
		};
	};
	private ResponseCallBack mResponseCallBack = new ResponseCallBack() {
		
		@Override
		public void onSuccess(int cmdTag, JSONObject data) {

			// Tag 61 is the status reply. "00" refreshes every field and hides the offline
			// dialogs. "02" shows the code-error dialog. Any other code counts as a failure
			// toward the threshold of three.
			if (cmdTag == 61)
			{
				try {
					String suc = data.getString("suc");
					if ("00".equals(suc)) {
						Log.i(Tag, "成功获取设备状态----------->");
						IsSucSend = true;
						Constant.ControlProbeFailTimes = 0;
						
						// data1 has the same dash format as the intent's DeviceData and is split
						// into the same fields.
						String data1 = data.getString("data1");
						String[] dataArray = data1.split("-");
						room_temp = dataArray[0];
						off_time = dataArray[3];
						set_temp = dataArray[5];
						power = dataArray[4];
						String statusmsg = dataArray[dataArray.length-1];
						String statusBinary = hexStringToBinary(statusmsg.substring(0,2));
						hexStringToBinary(statusmsg.substring(2));
						stateMsg = statusBinary.toCharArray();
						

						// The parsed fields are rendered on the main thread through message 100,
						// as in processExtraData.
						handler.sendEmptyMessage(100);
						
						Activity1.group.DialogMiss();
						Activity1.group.OfflineDialogMiss();
						
					}else if ("02".equals(suc)) {
						Log.i(Tag, "密码被改返回的suc----------->"+suc);
						mDialogHandler.post(new Runnable() {
							@Override
							public void run() {
								Activity1.group.DialogShow();
							}
						});
					}else {
						Log.i(Tag, "mResponseCallBack离线远程返回的suc----------->"+suc);
						Constant.ControlProbeFailTimes++;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
		}
		

		
		@Override
		public void onFailed(Exception e) {
			// Counts toward the failure limit the timer checks.
			Constant.ControlProbeFailTimes++;
			Log.i(Tag, "mResponseCallBack离线本地返回fail");
		}

		@Override
		public void ServiceIpCallBack(String ip) {
			
		}
	};
/**
 * Same version parse as responseCallBack, used after the upgrade wait; the result only picks a
 * toast (300 older, 200 up to date) instead of the upgrade dialog.
 */
private ResponseCallBack vResponseCallBack = new ResponseCallBack() {
		
		@Override
		public void onSuccess(int cmdTag, JSONObject data) {
			if (cmdTag == 10) {
				try {
					String ver = data.getString("ver");
					hw = data.getString("hw");
					String suc = data.getString("suc");
					Log.i(Tag, "hw------>"+hw);
					Log.i(Tag, "ver------>"+ver);
					Log.i(Tag, "suc------>"+suc);
					if (!TextUtils.isEmpty(ver)&&!TextUtils.isEmpty(hw)&&!TextUtils.isEmpty(serverip)) {
						Constant.softversion = ver;
						if (Integer.valueOf(ver.replace(".", "")) < Integer.valueOf(hw.replace(".", ""))) {
							handler.sendEmptyMessage(300);//探测到在线，远程版本号<最新版本号
						}else {
							handler.sendEmptyMessage(200);//探测到在线，远程版本号>=最新版本号，提示已经最新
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

			@Override
				public void ServiceIpCallBack(String ip) {
					
				}
	};
	/********************************************************************************************/
	private String hexStringToBinary(String hex) {
		// Maps each hex digit to four bits, upper or lower case, e.g. "A5" gives "10100101"; empty
		// input gives "", so callers need two valid digits to index eight bits.
		String bString = "";
		String tmp;
		hex = hex.toUpperCase();
		int len = hex.length();
		for (int i = 0; i < len; i++) {
			char c = hex.charAt(i);
			switch (c) {
			case '0':
				tmp = "0000";
				break;
			case '1':
				tmp = "0001";
				break;
			case '2':
				tmp = "0010";
				break;
			case '3':
				tmp = "0011";
				break;
			case '4':
				tmp = "0100";
				break;
			case '5':
				tmp = "0101";
				break;
			case '6':
				tmp = "0110";
				break;
			case '7':
				tmp = "0111";
				break;
			case '8':
				tmp = "1000";
				break;
			case '9':
				tmp = "1001";
				break;
			case 'A':
				tmp = "1010";
				break;
			case 'B':
				tmp = "1011";
				break;
			case 'C':
				tmp = "1100";
				break;
			case 'D':
				tmp = "1101";
				break;
			case 'E':
				tmp = "1110";
				break;
			case 'F':
				tmp = "1111";
				break;
			default:
				// 非十六进制字符直接跳过
				tmp = "";
				break;
			}
			bString += tmp;
		}

		return bString;
	}
	/**
	 * Stops polling and probing before the group goes back.
	 */
	public void go_back(View view) {
		
		StopProbe();
		Activity1.group.back();

	}
	/********************************************************************************************/
	/*振动*/
	private void button_shake(){
		// Shorter vibration than the 600 ms the power key uses, and only when vibration is
		// enabled.
		if (Constant.vibrator!=null && 1==Constant.Tag_shake) {
			Constant.vibrator.vibrate(400);
		}
	}
	/*声音*/
	private void button_voice(){
				
			// Plays the general key sound; the power key plays source_powerid instead.
			if (Constant.pool!=null && 1==Constant.Tag_voice) {
				Constant.pool.play(Constant.source_optid, 1, 1, 0, 0, 1);
		}
	}
	
	
	
	  private void probeRestart(){

	    	// Probes only this device, by did and code. The offline dialog is queued for 10 s
	    	// later and is cancelled if the probe callback finds the device online or StopProbe
	    	// runs. Removing the pending one first keeps a single fallback; while the upgrade wait
	    	// restarts this every 2 s it keeps moving back.
	    	DeviceProbeHelper.getInstance().stopProbe();
	    	
	    	Log.e(Tag, "-----断线重连开始---------");
	    	LinkedList<DeviceItemBean> deviceList = new LinkedList<DeviceItemBean>();
	    	deviceList.add(new DeviceItemBean.DeviceItemBuilder().deviceId(did).key(code).deviceStatus(DeviceStatus.NOMORAL).build());
			DeviceProbeHelper.getInstance().startProbe(this, deviceList,mIProbeCallBack);
			handler.removeCallbacks(mRunnable);
			handler.postDelayed(mRunnable, 10*1000);//10S后显示设备离线
			
	    }
	    
	
		 private IProbeCallBack mIProbeCallBack = new IProbeCallBack() {
				@Override
				public void onCallBack(List<DeviceItemBean> data) {
					// Empty or null results leave newbean and the pending offline fallback
					// untouched.
					if (data == null || data.size() == 0)
					{
						return;
					}
					
					// The loop variable hides the activity's bean only inside the loop; the bean
					// used below is the activity's field, so later requests use the new address.
					for (DeviceItemBean bean : data)
					{
						if(bean.getDeviceId().equals(did)){
							newbean = bean;
						}
					}
					Log.i(Tag, "-----断线重连probe---1--");
					if (newbean != null && newbean.isOnline()) {//是否探测到该设备
						Log.i(Tag, "-----断线重连probe---2--"+newbean.toString());
						DeviceProbeHelper.getInstance().stopProbe();
						
						handler.removeCallbacks(mRunnable);
						// Locally online switches to its ip and opens a socket; only remotely
						// online closes the local socket and uses its server ip.
						if (newbean.isLocalOnline()) {//本地在线
							Log.i(Tag, "-----断线重连probe---本地在线-3-");
							bean.setIp(newbean.getIp());
							Constant.softversion = newbean.getVersion();
							RequestHelper.getInstance().createSocket(newbean.getIp());
						}else if (newbean.isRemoteOnline()&&!newbean.isLocalOnline()) {
							Log.i(Tag, "-----断线重连probe---远程在线-4-");
							RequestHelper.getInstance().releaseSocket();
							bean.setServerIp(newbean.getServerIp());
						}
					}
				}
			};
	  /**
	   * Fallback queued by probeRestart, shown when no probe found the device in time.
	   */
	  Runnable mRunnable = new Runnable(){
			@Override
			public void run() {
				Log.i(Tag, "-----断线重连过了5秒---显示离线--");
				Activity1.group.OfflineDialogShow();
			}
	    };

	private String ipToPATH(String serverip) {
		return "http://"+serverip+":"+Constant.ServerIp_PORT;
	}

}
