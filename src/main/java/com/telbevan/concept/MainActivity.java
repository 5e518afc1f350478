/*
 * Hosts three tab screens, Activity1, SecondActivity and ThirdActivity, in a TabHost backed by a
 * LocalActivityManager that it creates and drives through its lifecycle callbacks. onCreate
 * applies the saved language, builds the first tabs from the intent extras, wires the three radio
 * buttons and loads the shake, voice and unit flags plus a vibrator and a SoundPool into shared
 * Constant fields. Each radio button click clears all tabs and adds just the chosen screen, and
 * TagTab records which one is shown so Activity1.group is paused on leaving the device tab. A
 * quick series of extra-finger presses shows the software version.
 */
package com.telbevan.concept;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.telbevan.common.LibConstant;
import com.telbevan.concept.lian.constant.Constant;
import com.telbevan.concept.lian.utils.SharePreferenceUtils;
import com.telbevan.concept.lian.utils.ToastUtils;

import java.io.File;

@SuppressLint("NewApi")
public class MainActivity extends TabActivity {
	private static String TAG = "MainActivity";
	Uri imageUri;
	File tmpFile;
	/**
	 * Each string is both a tab's tag and its indicator; setCurrentTabByTag finds tabs by it, so a
	 * tab must be added under the same constant it is later selected by.
	 */
	public static final String TAB_DEVICE = "tabDevice";
	public static final String TAB_SETTING = "tabSetting";
	public static final String TAB_ABOUT = "tabAbout";
	private RadioGroup main_radio;
	private RadioButton radiobutton_0, radiobutton_1, radiobutton_2;
	private TabHost tabHost = null;
	LocalActivityManager lam;
	private String deviceName = null;
	private String deviceDid = null;
	private String deviceCode = null;
	private String deviceData = null;
	private String deviceIp = null;
	private String deviceType = null;
	private SharedPreferences sp;
	/**
	 * lastClickTime and count drive the multi-finger version gesture in onTouchEvent.
	 */
	private long lastClickTime = 0;
	private int count = 0;
	private Activity currentActivity;// 获取当前的Activity
	private Typeface tf;
	private String from;
	/**
	 * 1 for the device tab, 2 for settings, 3 for about; the settings and about handlers pause
	 * Activity1.group only when it is 1.
	 */
	private int TagTab;

	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		Log.e(Constant.TAG, "触发了event事件-----");
		// Masking drops the pointer index, so a second or any further finger going down counts.
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {

			Log.e(Constant.TAG, "触发了两个触点按下的事件--------------");

			if (count == 5) {
				count = 0;
				if (Constant.Is_DeviceActivity && !TextUtils.isEmpty(Constant.softversion)) {
					ToastUtils.showToastShortOnce(MainActivity.this, "Version: "+ Constant.softversion);
				}

				else {
					Log.e(Constant.TAG, "点击了7次---------->>");

				}
			}
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				count = 0;

			}

			else {
				count++;
			}

			lastClickTime = System.currentTimeMillis();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tf = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf");
		tabHost = getTabHost();

		// A manager separate from the one TabActivity keeps is created here and passed to
		// tabHost.setup, so tabs with Intent content launch their activities through it.
		lam = new LocalActivityManager(this, false);
		lam.dispatchCreate(savedInstanceState);
		tabHost.setup(lam);

		String savedLang = SharePreferenceUtils.getStringValue(this, "LANGUAGe", "language", Constant.DEFAULT_LANGUAGE);
		// The saved language is applied before any tab activity is added.
		SwitchLang.switchLanguage(MainActivity.this, savedLang, true);
		initRadioButton();
		processExtraData();

		// Must follow initRadioButton, which assigns the button fields these listeners are set on.
		RadioButtonAction();

		sp = getSharedPreferences("tag_file", Context.MODE_PRIVATE);
		// Each flag defaults to 0; a 1 in Tag_shake or Tag_voice turns on the vibration or click
		// sound in the radio button handlers.
		Constant.Tag_shake = sp.getInt("Tag_shake", 0);
		Log.i(Constant.TAG, "Constant.Tag_shake---------->>"+ Constant.Tag_shake);
		Constant.Tag_voice = sp.getInt("Tag_voice", 0);
		Log.i(Constant.TAG, "Constant.Tag_voice-------->>"+ Constant.Tag_voice);
		Constant.Tag_Unit = sp.getInt("Tag_Unit", 0);
		Log.i(Constant.TAG, "Constant.Tag_Unit-------->>"+ Constant.Tag_Unit);
		// 初始化声音池
		Constant.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// The pool of an earlier instance is released before this one replaces it.
		if (null != Constant.pool) {
			Constant.pool.release();
		}
		// Up to 5 simultaneous streams on the system stream; the returned sound ids are kept on
		// Constant for later play calls, such as source_optid in the button handlers.
		Constant.pool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
		Constant.source_optid = Constant.pool.load(this, R.raw.voice_opt, 1);
		Constant.source_powerid = Constant.pool.load(this, R.raw.voice_power, 1);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("lspeng","onNewIntent: 新intent");
		// setIntent must come first, because processExtraData reads getIntent(). The tabs are
		// cleared, as a tab click does, and the buttons reset, as in onCreate, so processExtraData
		// adds the only tab.
		setIntent(intent);
		tabHost.setCurrentTab(0);
		tabHost.clearAllTabs();
		initRadioButton();
		processExtraData();

	}

	/**
	 * Resets the selection to the device button and TagTab to 1, using orange and lt_gray, while
	 * add colors the buttons orange_title and dark_grey.
	 */
	public void initRadioButton() {
		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		radiobutton_0 = (RadioButton) findViewById(R.id.radio_button0);
		radiobutton_1 = (RadioButton) findViewById(R.id.radio_button1);
		radiobutton_2 = (RadioButton) findViewById(R.id.radio_button2);
		radiobutton_0.setTypeface(tf);
		radiobutton_1.setTypeface(tf);
		radiobutton_2.setTypeface(tf);
		radiobutton_0.setChecked(true);
		TagTab=1;
		radiobutton_0.setTextColor(getResources().getColor(R.color.orange));
		radiobutton_1.setTextColor(getResources().getColor(R.color.lt_gray));
		radiobutton_2.setTextColor(getResources().getColor(R.color.lt_gray));
	}
	/**
	 * Overwrites every extra field on each call, with null where an extra is absent; a missing DID
	 * adds the plain device tab, carrying no device extras and with no explicit selection.
	 */
	private void processExtraData(){
		  Intent intent = this.getIntent();  
		  deviceName = intent.getStringExtra("NAME");
		  deviceDid = intent.getStringExtra("DID");
		  deviceCode = intent.getStringExtra("CODE");
		  deviceIp = intent.getStringExtra("DeviceIP");
		  deviceData = intent.getStringExtra("DATA");
		  deviceType = intent.getStringExtra("TYPE");
		  from =intent.getStringExtra("from");
		  Log.d(TAG, "MainActivity界面的设备DID是------"+ deviceDid);
		  Log.i(TAG, "LibConstant Filter_tag : "+LibConstant.FILTER_TAG);
		  
		  
		  if (deviceDid == null) {// 进入程序主界面为"Device" tab
			  tabHost.addTab(tabHost
					.newTabSpec(TAB_DEVICE)
					.setIndicator(TAB_DEVICE)
					.setContent(
							new Intent(MainActivity.this, Activity1.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		}
		else {
			  // All of name, DID and code must be present. A DID shorter than 3 characters throws
			  // StringIndexOutOfBoundsException at substring(0, 3). Only a DID whose first three
			  // characters equal LibConstant.FILTER_TAG gets the device tab with the device
			  // extras; any other gets the plain device tab, unless it comes from LangChoose.
			  if( deviceName != null && deviceDid != null && deviceCode != null) {
				  // The bundle keys are the same ones InputPassword reads from its intent; this
				  // tab also gets CLEAR_TOP, which the tabs added by add do not.
				  if(deviceDid.substring(0, 3).equals(LibConstant.FILTER_TAG)){
			          Intent intent1 = new Intent();
					  Bundle bundle= new Bundle();    
					  bundle.putString("DeviceName", deviceName);
					  bundle.putString("DeviceDid", deviceDid);
					  bundle.putString("DeviceCode", deviceCode);
					  bundle.putString("DeviceData", deviceData);
					  bundle.putString("DeviceIP", deviceIp);
					  bundle.putString("DeviceType", deviceType);
				      
					  intent1.setClass(MainActivity.this, Activity1.class);
					  intent1.putExtras(bundle);  
					  System.out.println("要传给第一个界面的设备DID是------"+deviceDid);
					  System.out.println("要传给第一个界面的设备Name是------"+deviceName);
					  Log.e(Constant.TAG, "在Mainactivity中deviceData数据为空转到第一个tab");
				      tabHost.addTab(tabHost.newTabSpec(TAB_DEVICE).setIndicator(TAB_DEVICE)
								.setContent(new Intent(intent1).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
					     tabHost.setCurrentTabByTag(TAB_DEVICE);
				  } else if (!TextUtils.equals(from, "LangChoose")) {
					  tabHost.addTab(tabHost.newTabSpec(TAB_DEVICE).setIndicator(TAB_DEVICE)
							.setContent(new Intent(MainActivity.this, Activity1.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
				  }
				  // Checked after the device tab part above, so with a matching DID from
				  // LangChoose both tabs exist and the settings tab is selected, its button
				  // checked and TagTab set to 2.
				  if(TextUtils.equals(from, "LangChoose")){
					  Log.d("TAG", "==============langchoose================");
					  Intent intent1 = new Intent();
					  intent1.setClass(MainActivity.this, SecondActivity.class);
					  tabHost.addTab(tabHost.newTabSpec(TAB_SETTING).setIndicator(TAB_SETTING).setContent(new Intent(intent1).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
					  tabHost.setCurrentTabByTag(TAB_SETTING);
					  radiobutton_1.setChecked(true);
					  TagTab=2;
				  
				  }
			  }
			  else {
				  tabHost.addTab(tabHost
							.newTabSpec(TAB_DEVICE)
							.setIndicator(TAB_DEVICE)
							.setContent(
									new Intent(MainActivity.this, Activity1.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

			  }
					  
		}
	}
	/**
	 * Every handler follows the same order: optional 400 ms vibration and click sound (full left
	 * and right volume, priority 0, no loop, normal rate), then setCurrentTab(0) and clearAllTabs,
	 * then add for its own button and selection by tag.
	 */
	public void RadioButtonAction() {

		radiobutton_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != Constant.vibrator && 1 == Constant.Tag_shake) {
					Constant.vibrator.vibrate(400);
				}
				if (null != Constant.pool && 1 == Constant.Tag_voice) {
					Constant.pool.play(Constant.source_optid, 1, 1, 0, 0, 1);
				}
				tabHost.setCurrentTab(0);
				tabHost.clearAllTabs();

				add(radiobutton_0.getId());
				tabHost.setCurrentTabByTag(TAB_DEVICE);
				// Resumes Activity1.group after the tab is re-added, pairing with the onPause the
				// other handlers call when TagTab is 1; the static field must already be set.
				Activity1.group.onResume();
				TagTab=1;
			}
		});

		radiobutton_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(TagTab==1){
					Activity1.group.onPause();
				 
				}
				if (null != Constant.vibrator && 1 == Constant.Tag_shake) {
					Constant.vibrator.vibrate(400);
				}
				if (null != Constant.pool && 1 == Constant.Tag_voice) {
					Constant.pool.play(Constant.source_optid, 1, 1, 0, 0, 1);
				}
				tabHost.setCurrentTab(0);
				tabHost.clearAllTabs();
				add(radiobutton_1.getId());
				tabHost.setCurrentTabByTag(TAB_SETTING);
				TagTab=2;
			}
		});

		radiobutton_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(TagTab==1){
					Activity1.group.onPause();
				}
				if (null != Constant.vibrator && 1 == Constant.Tag_shake) {
					Constant.vibrator.vibrate(400);
				}
				if (null != Constant.pool && 1 == Constant.Tag_voice) {
					Constant.pool.play(Constant.source_optid, 1, 1, 0, 0, 1);
				}
				tabHost.setCurrentTab(0);
				tabHost.clearAllTabs();

				add(radiobutton_2.getId());
				tabHost.setCurrentTabByTag(TAB_ABOUT);
				TagTab=3;
			}
		});
	}

	/**
	 * Colors the chosen button orange_title and the others dark_grey, adds one tab whose content
	 * is a copy of the built intent, and stores getCurrentActivity() in currentActivity; an id
	 * matching none of the three cases adds nothing.
	 */
	public void add(int radioButtonId) {
		Intent intent = null;
		// 检测哪一个单选按钮被选中
		switch (radioButtonId) {
		case R.id.radio_button0:
			radiobutton_0.setTextColor(getResources().getColor(R.color.orange_title));
			radiobutton_1.setTextColor(getResources().getColor(R.color.dark_grey));
			radiobutton_2.setTextColor(getResources().getColor(R.color.dark_grey));
			intent = new Intent(MainActivity.this, Activity1.class);
			tabHost.addTab(tabHost
					.newTabSpec(TAB_DEVICE)
					.setIndicator(TAB_DEVICE)
					.setContent(
							new Intent(intent)));
			currentActivity = getCurrentActivity();
			Log.e("MainActivity", "此时1的currentActivity是" + currentActivity);
			break;
		case R.id.radio_button1:
			radiobutton_0.setTextColor(getResources().getColor(R.color.dark_grey));
			radiobutton_1.setTextColor(getResources().getColor(R.color.orange_title));
			radiobutton_2.setTextColor(getResources().getColor(R.color.dark_grey));
			intent = new Intent(MainActivity.this, SecondActivity.class);
			tabHost.addTab(tabHost
					.newTabSpec(TAB_SETTING)
					.setIndicator(TAB_SETTING)
					.setContent(
							new Intent(intent)));
			currentActivity = getCurrentActivity();
			Log.e("MainActivity", "此时2的currentActivity是" + currentActivity);
			break;
		case R.id.radio_button2:
			radiobutton_0.setTextColor(getResources().getColor(R.color.dark_grey));
			radiobutton_1.setTextColor(getResources().getColor(R.color.dark_grey));
			radiobutton_2.setTextColor(getResources().getColor(R.color.orange_title));
			intent = new Intent(MainActivity.this, ThirdActivity.class);
		tabHost.addTab(tabHost
					.newTabSpec(TAB_ABOUT)
					.setIndicator(TAB_ABOUT)
					.setContent(
							new Intent(intent)));
			currentActivity = getCurrentActivity();
			Log.e("MainActivity", "此时3的currentActivity是" + currentActivity);
			break;
		}
	}

	@Override
	protected void onRestart() {
		Log.e("onRestart", "onRestart");
		super.onRestart();
	}

	/**
	 * Stop, resume, pause and destroy are forwarded to lam by hand, since it is separate from the
	 * manager TabActivity keeps; pause and destroy pass isFinishing() so the tab activities learn
	 * whether this one is finishing.
	 */
	@Override
	protected void onStop() {
		Log.e("onStop", "onStop");
		lam.dispatchStop();
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e("onConfigurationChanged", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		Log.e("onResume", "onResume");
		lam.dispatchResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.e("onPause", "onPause");
		lam.dispatchPause(this.isFinishing());
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.e("onRestoreInstanceState", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e("onSaveInstanceState", "onSaveInstanceState");
		outState.putInt("which", tabHost.getCurrentTab());
		Log.e("onPause", "tabHost.getCurrentTab()" + tabHost.getCurrentTab());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		Log.e("onDestroy", "onDestroy");
		lam.dispatchDestroy(this.isFinishing());
		super.onDestroy();
	}
}
