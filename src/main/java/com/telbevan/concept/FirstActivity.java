/*
 * Shows the stored devices as a swipe-menu list, merges in the device handed over through
 * Activity1.group, and keeps each row's online state current by probing. onCreate loads rows from
 * DeviceManager and adds or updates the handed-over device. onResume reloads the rows, applies the
 * one-shot marks left in Constant, and starts DeviceProbeHelper. The probe callback edits the
 * shared list under its lock and posts to MHandler, which refreshes the adapter. The isProbe flag
 * decides whether those refreshes are posted: onPause and an open swipe menu clear it, and
 * deletions and a closed menu set it again.
 */
package com.telbevan.concept;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.telbevan.bean.DeviceItemBean;
import com.telbevan.common.LibConstant;
import com.telbevan.concept.apconfig.ApConfigureTip;
import com.telbevan.concept.lian.adapter.DeviceAdapter;
import com.telbevan.concept.lian.been.DeviceItem;
import com.telbevan.concept.lian.constant.Constant;
import com.telbevan.concept.lian.dao.DeviceManager;
import com.telbevan.concept.lian.utils.WifiUtils;
import com.telbevan.helper.DeviceProbeHelper;
import com.telbevan.listener.IProbeCallBack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * 已添加的设备界面
 */
@SuppressLint({ "HandlerLeak", "ResourceAsColor" })
public class FirstActivity extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private String deviceDid;
	private String deviceType;
	private String deviceData;
	private String deviceIp;
	private String deviceName;
	private String deviceCODE;
	private String ssid;
	private String adress;
	private Timer mTimer;
	// Index of the handed-over device within list, or -1 when it is not there yet; set only by
	// processExtraData.
	private int pos;
	private int Tag_action;
	private SwipeMenuListView deviceList;
	private ArrayList<DeviceItem> list = null;
	private DeviceAdapter adapter = null;
	private Typeface tf;
	private WifiUtils localWifiUtils;
	Uri imageUri;
	File tmpFile;
	private static final int UP_DATE_ONLINE_STATE = 1;
	// Created in onCreate on the thread running it, so the adapter refresh in handleMessage runs
	// on that thread's looper and not on the probe callback's thread.
	private MHandler mHandler;

	// The order matters: tf must exist before init applies it, and init must run before the
	// adapter is set because it finds deviceList. The list must be filled before processExtraData
	// checks it for a duplicate.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("FirstActivity", "FirstActivity--->onCreate");
		setContentView(R.layout.activity_first);
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		initSystemConfig();
		init();
		mHandler = new MHandler(this);
		list = new ArrayList<DeviceItem>();
		ArrayList<DeviceItem> listTemp = DeviceManager.queryAllDevice(this);
		list.clear();
		list.addAll(listTemp);
		Log.i("onCreate", "FirstActivity--->这里list长度" + list.size());
		processExtraData();
		adapter = new DeviceAdapter(this, list, 1);
		deviceList.setAdapter(adapter);
	}

	// Takes the device details from Activity1.group and merges them into list by serial number,
	// persisting through DeviceManager. When both name and DID are present, a missing device is
	// added with namedefault "0" and Constant.pos is set to its new index. For example, three
	// stored rows make it index 3. An existing device gets its name and code replaced, and
	// Constant.pos is set to its current index. Constant.HOST is set from the IP only when the
	// merge ran, because the early return skips it otherwise.
	private void processExtraData() {
		deviceType = Activity1.group.getDeviceType();
		deviceName = Activity1.group.getDeviceName();
		deviceDid = Activity1.group.getDeviceDid();
		deviceCODE = Activity1.group.getDeviceCODE();
		deviceData = Activity1.group.getData();
		deviceIp = Activity1.group.getIp();
		System.out.println("第一个界面的设备DID是------" + deviceDid);
		System.out.println("第一个界面的设备Name是------" + deviceName);
		System.out.println("第一个界面的设备Code是------" + deviceCODE);
		System.out.println("第一个界面的设备Data是------" + deviceData);
		System.out.println("第一个界面的设备Ip是------" + deviceIp);
		if (deviceName != null && deviceDid != null) {
			pos = -1;
			for (int i = 0; i < list.size(); i++) {
				System.out.println("已有的几种did对比:"
						+ list.get(i).getSerialNumber());
				if (deviceDid.equals(list.get(i).getSerialNumber())
						) {
					pos = i;
					break;
				}
			}
			System.out.println("获得的pos------------:" + pos);
			if (-1 == pos) {	
				DeviceManager.addDevice(this, deviceDid, deviceType, deviceName,
						"0", deviceCODE);
				DeviceItem deviceItem = new DeviceItem.DeviceItemBuilder()
						.serialNumber(deviceDid).code(deviceCODE).name(deviceName)
						.namedefault("0").deviceType(deviceType).builder();
				list.add(deviceItem);
				Constant.pos = list.size() - 1;
				
			} else {
				list.get(pos).setname(deviceName);
				list.get(pos).setcode(deviceCODE);
				list.get(pos).setNamedefault(list.get(pos).getNamedefault());
				DeviceManager.updateDevice(this, deviceDid, deviceName, list.get(pos).getNamedefault(), deviceCODE);
				Constant.pos = pos;
			}

		}else{
			return;
		}
		if (deviceIp != null)
			Constant.HOST = deviceIp;
	}

	// Rebuilds list from DeviceManager on every resume, so rows that were only removed from memory
	// reappear here.
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("FirstActivity", "FirstActivity--->进入onResume");
		Tag_action = 0;
		localWifiUtils = new WifiUtils(this);
		localWifiUtils.getConnectedInfo();
		localWifiUtils.getDhcpInfo();
		if (localWifiUtils.getConnectedSSID() != null)
			ssid = localWifiUtils.getConnectedSSID().replace("\"", "");
		System.out.println("本地网络ssid是：" + ssid);
		
		ArrayList<DeviceItem> listTemp = DeviceManager.queryAllDevice(this);
		list.clear();
		list.addAll(listTemp);
		// 通过pos设置设备在线状态
		if (Constant.pos >= 0 && Constant.pos < list.size()) {
			list.get(Constant.pos).setOnline(true);
			list.get(Constant.pos).setDeviceOnline(true);
		}
		// 反向设置did确保状态的设置
		if (Constant.DeviceDid != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getSerialNumber().equals(Constant.DeviceDid)) {
					list.get(i).setOnline(true);
					list.get(i).setDeviceOnline(true);
					list.get(i).setData(Constant.DeviceData);
				}
			}
		}
		// 记录每个设备的探测起始时间
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setProbeTime(SystemClock.elapsedRealtime());
		}

		
		Log.i("onResume", "FirstActivity--->这里list长度" + list.size());
		adapter.notifyDataSetChanged();
		Log.i("ProbeMonitor", "FirstActivity--->这里开始发送设备在线探测！");
		probe();
		Log.i("onResume", "FirstActivity--->这里deviceDid==" + deviceDid
				+ "----deviceName==" + deviceName);
		// Resets the one-shot marks so they affect only the first resume after they were set.
		Constant.pos = -1;
		Constant.DeviceDid = null;
		Constant.DeviceData = null;
		Log.i("onResume", "FirstActivity--->这里Constant.pos==" + Constant.pos);
	}
	
	// While false, probe results still update list, but no adapter refresh is posted.
	private boolean isProbe = false;

	// Copies each row's serial number and code into a fresh DeviceItemBean list under the list
	// lock. It then gives that snapshot to the shared DeviceProbeHelper with iprobeCallback, so
	// rows added or removed later are probed only after probe is called again.
	private void probe() {
		isProbe = true;

		LinkedList<DeviceItemBean> deviceItemBeans = new LinkedList<DeviceItemBean>();
		synchronized (list) {
			for (DeviceItem deviceItem : list) {
				deviceItemBeans.add(new DeviceItemBean.DeviceItemBuilder()
						.deviceId(deviceItem.getSerialNumber())
						.key(deviceItem.getcode()).build());
				Log.d("probe :", "deviceId ：" + deviceItem.toString());
			}
		}
		DeviceProbeHelper.getInstance().startProbe(this, deviceItemBeans,
				iprobeCallback);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("FirstActivity", "FirstActivity--->onPause");
		Tag_action = 0;
		adapter.notifyDataSetChanged();
		// Stops probing and clears isProbe, so results that arrive late change list without
		// scheduling a refresh.
		DeviceProbeHelper.getInstance().stopProbe();
		isProbe = false;
	}

	@Override
	protected void onStop() {
		Log.e("FirstActivity", "FirstActivity--->onStop");
		super.onStop();
	}

	// 设备在线探测结果回调
	private IProbeCallBack iprobeCallback = new IProbeCallBack() {

		@Override
		public void onCallBack(List<DeviceItemBean> deviceItemBeans) {
			for (DeviceItemBean deviceItemBean : deviceItemBeans) {
				final String didTemp = deviceItemBean.getDeviceId();
				if (!TextUtils.isEmpty(didTemp)){
					if ((didTemp.substring(0, 3)).equals(LibConstant.FILTER_TAG)) {

						Log.i("ProbeMonitor", "本地此时的list的size为-----:"
								+ list.size()+ deviceItemBean.toString());
						synchronized (list) {
							int pos = -1;
							for (int i = 0; i < list.size(); i++) {
								Log.i("ProbeMonitor",
										"本地list中的did有:" + list.get(i).getSerialNumber());
								Log.i("ProbeMonitor",
										"本地list中的code有:" + list.get(i).getcode());
								if (didTemp
										.equals(list.get(i).getSerialNumber())
										) {
									
									
									pos = i;
									break;
								}
							}
							Log.i("ProbeMonitor", "本地获得的pos------------:" + pos);
							if (-1 == pos) {
								if (deviceItemBean.getMcutypeName() != null) {
									DeviceItem deviceItem = null;
									Log.i("ProbeMonitor", "本地搜索到的新设备添加到list中！");
									// A type name containing "5C05" gets the fixed name "10032061"
									// in place of the name the bean reports.
									if (deviceItemBean.getMcutypeName()
											.contains("5C05")) {
										deviceItem = new DeviceItem.DeviceItemBuilder()
												.name("10032061")
												.serialNumber(
														deviceItemBean
																.getDeviceId())
												.deviceType(
														deviceItemBean
																.getMcutypeName())
												.code(deviceItemBean.getKey())
												.builder();
										deviceItem.setCurrVersion(deviceItemBean.getVersion());
										deviceItem.setOnline(false);
										list.add(deviceItem);
									} else {
										deviceItem = new DeviceItem.DeviceItemBuilder()
												.name(deviceItemBean.getName())
												.serialNumber(
														deviceItemBean
																.getDeviceId())
												.deviceType(
														deviceItemBean
																.getMcutypeName())
												.code(deviceItemBean.getKey())
												.builder();
										deviceItem.setCurrVersion(deviceItemBean.getVersion());
										deviceItem.setOnline(false);
										list.add(deviceItem);
									}
								}
							} else {
								list.get(pos).setOnline(deviceItemBean.isOnline());
								list.get(pos).setRemoteOnline(deviceItemBean.isRemoteOnline());
								list.get(pos)
										.setDeviceOnline(deviceItemBean.isOnline());
								list.get(pos).setCurrVersion(deviceItemBean.getVersion());
								list.get(pos).setData(deviceItemBean.getData());
								list.get(pos).setIp(deviceItemBean.getIp());
								list.get(pos).setServerip(deviceItemBean.getServerIp());
							}
							if (isProbe) {
								mHandler.sendEmptyMessage(UP_DATE_ONLINE_STATE);
							}
						}
					}
				}
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e("onConfigurationChanged", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	// Sets up the list's swipe menus, the menu actions and the swipe listener. The adapter's view
	// type decides which menu a row gets: type 0 gets an update item and a delete item, type 1
	// gets only a delete item, and type 2 gets no menu.
	private void init() {
		
		
		TextView AddDevice = (TextView) findViewById(R.id.AddDeviceTv);
		AddDevice.setTypeface(tf);

		deviceList = (SwipeMenuListView) findViewById(R.id.DeviceList);
		deviceList.setSelector(R.color.listpress_bg);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				switch (menu.getViewType()) {
				case 0:
					Log.i("Adapter", "侧滑打开时createMenu1");
					createMenu1(menu);
					break;
				case 1:
					Log.i("Adapter", "侧滑打开时createMenu2");
					createMenu2(menu);
					break;
				case 2:
					Log.i("Adapter", "侧滑打开时不用createMenu");
					break;
				}
			}

			private void createMenu1(SwipeMenu menu) {
				// create "update" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item width
				openItem.setWidth(dp2px(50));
				// set a icon
				openItem.setIcon(R.drawable.device_update);
				openItem.setBackground(R.color.gray);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item width
				deleteItem.setWidth(dp2px(50));
				// set a icon
				deleteItem.setIcon(R.drawable.device_delete);
				deleteItem.setBackground(R.color.white);
				// add to menu
				menu.addMenuItem(deleteItem);
			}

			private void createMenu2(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item width
				deleteItem.setWidth(dp2px(50));
				// set item background
				deleteItem.setBackground(R.color.gray);
				// set a icon
				deleteItem.setIcon(R.drawable.device_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		deviceList.setMenuCreator(creator);

		deviceList
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:
							if (list.get(position).isDeviceOnline()) {
								Intent intent = new Intent(FirstActivity.this,DeviceEdit.class);
								adress = list.get(position).getIp();
								intent.putExtra("DeviceDid", list.get(position)
										.getSerialNumber());
								intent.putExtra("DeviceCode", list.get(position)
										.getcode());
								intent.putExtra("DeviceName", list.get(position)
										.getname());
								intent.putExtra("ServerIP", list.get(position).getServerip());
								if (!TextUtils.isEmpty(adress))
									intent.putExtra("DeviceIP", adress);
								Log.i(Constant.TAG, "传递给DeviceUpdate的ServerIp"+list.get(position).getServerip());
								startActivity(intent);
							} else {
								Tag_action = 1;

								// How an offline row is deleted depends on the first characters of
								// its code. A code starting "&&" or not starting with "&" is
								// deleted from DeviceManager and list. A code starting "&" but not
								// "&&" is removed only from list, so the next onResume reload
								// brings it back. Examples: "&&1" deletes the stored row, "&1"
								// does not, and "ab" does.
								if (list.get(position).getcode().substring(0, 1)
										.equals("&")) {
									if (list.get(position).getcode()
											.substring(1, 2).equals("&")) {
										DeviceManager.deleteDevice(
												FirstActivity.this,
												list.get(position)
														.getSerialNumber());
										list.remove(position);
									} else {
										list.remove(position);
									}
								} else {
									DeviceManager.deleteDevice(
											FirstActivity.this,
											list.get(position)
													.getSerialNumber());
									list.remove(position);
								}
								runOnUiThread(new Runnable() {
									public void run() {
										adapter.notifyDataSetChanged();
									}
								});
								DeviceProbeHelper.getInstance().stopProbe();
								probe();
								isProbe = true;
							}
							break;
						case 1:
							Tag_action = 1;
							DeviceManager.deleteDevice(FirstActivity.this,
									list.get(position).getSerialNumber());
							list.remove(position);
							runOnUiThread(new Runnable() {
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});
							DeviceProbeHelper.getInstance().stopProbe();
							probe();
							isProbe = true;
							break;
						}
						// false : close the menu;
						// true : not close the menu
						return false;
					}
				});

		deviceList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeEnd(int position) {
				Log.i(Constant.TAG, "onSwipeEnd侧滑后的position:" + position);
				if (position == -1) {
					Log.i("ProbeMonitor","侧滑关闭，探测！");
					isProbe = true;	

				} else {
					Log.i("ProbeMonitor","侧滑打开此时设备是否在线"+ list.get(position).isDeviceOnline());
					Log.i("ProbeMonitor","侧滑打开此时设备远程是否在线"+list.get(position).isRemoteOnline());
					Log.i("ProbeMonitor","侧滑打开此时设备本地是否在线"+list.get(position).isOnline());
					Log.i("ProbeMonitor","侧滑打开，停止探测！");
					isProbe = false;
				}
			}

			@Override
			public void onSwipeStart(int position) {
				Log.i(Constant.TAG, "onSwipeStart侧滑后的position:" + position);
			}
		});

		deviceList.setOnItemClickListener(this);
	}

	public void AddDevice(View view) {
		Intent intent = new Intent(this, AddDevice.class);
		startActivity(intent);
	}

	// A first press of Back or Home is passed to Activity1.group.back(). The method always returns
	// false, so the key event is never marked as consumed here.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {
			Activity1.group.back();
		}
		return false;
	}

	// For an online row, builds an intent with the row's details and sets Constant.HOST when the
	// row has an IP. The intent opens DeviceEightActivity when the type contains "5250" and
	// DeviceNineActivity for any other type. It is started inside Activity1.group's
	// LocalActivityManager under the id held in Constant.ClassName. The resulting decor view
	// replaces the group's current view. For an offline row, InputPassword opens only when the
	// code starts with "&". Any other offline row does nothing on tap.
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long rowid) {
		if (list.get(position).isDeviceOnline()) {

			adress = list.get(position).getIp();
			Log.i(Constant.TAG, "onItemClick点击设备列表的ip------>"+adress);
			Intent intent = new Intent();
			if (!TextUtils.isEmpty(adress)) {
				Log.i(Constant.TAG,"onItemClick点击设备列表的start服务------>");
				intent.putExtra("DeviceIP", adress);
				Constant.HOST = list.get(position).getIp();
			}
			// Records the tapped index in Constant.pos, so the next onResume marks this row online
			// again. The version is copied to Constant.softversion only when the row has one.
			Constant.pos = position;
			if(!TextUtils.isEmpty(list.get(position).getCurrVersion()))
				Constant.softversion = list.get(position).getCurrVersion();
			Log.i(Constant.TAG, "deviceItem------>" + list.get(position).toString());
			intent.putExtra("DeviceDid", list.get(position)
					.getSerialNumber());
			intent.putExtra("DeviceCode", list.get(position).getcode());
			intent.putExtra("DeviceData", list.get(position).getData());
			intent.putExtra("DeviceName", list.get(position).getname());
			intent.putExtra("DeviceNameDefault", list.get(position)
					.getNamedefault());
			intent.putExtra("ServerIp", list.get(position).getServerip());
			if ((list.get(position).getDeviceType().contains("5250"))) {
				intent.setClass(this, DeviceEightActivity.class);
				Constant.ClassName = "DeviceEightActivity";
			} else {
				intent.setClass(this, DeviceNineActivity.class);
				Constant.ClassName = "DeviceNineActivity";
			}
			// FLAG_ACTIVITY_SINGLE_TOP lets a running instance under the same id receive the new
			// intent instead of being recreated.
			View newView = Activity1.group.getLocalActivityManager().startActivity(
											Constant.ClassName,
											intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
											.getDecorView();
			Log.i(Constant.TAG, "此处开始更换Activity1的View------>");
			Activity1.group.replaceView(newView);
		}else{
			
			if (list.get(position).getcode().substring(0, 1).equals("&")) {
				Intent intent = new Intent(this, InputPassword.class);
				intent.putExtra("DeviceData", list.get(position).getData());
				intent.putExtra("DeviceDid", list.get(position).getSerialNumber());
				intent.putExtra("DeviceCode", list.get(position).getcode());
				intent.putExtra("DeviceName", list.get(position).getname());
				intent.putExtra("DeviceType", list.get(position).getDeviceType());
				startActivity(intent);
				
			}			
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View arg1,
			int postion, long arg3) {
		return true;
	}

	// Stores the default display's pixel width and height in Constant for use elsewhere.
	private void initSystemConfig() {
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		Constant.SCREEN_WIDTH = d.getWidth();
		Constant.SCREEN_HEIGHT = d.getHeight();
	}

	// Converts density-independent pixels to whole pixels, truncating the result. For example, 50
	// dp at density 2.0 gives 100 px.
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	// Holds the activity only through a WeakReference, so a queued message does not keep a
	// finished activity alive.
	private static class MHandler extends Handler{
		private WeakReference<FirstActivity> reference;

		MHandler(FirstActivity activity){
			reference = new WeakReference<FirstActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Passes the current list to the adapter's upDate and then redraws the list, after any
			// number of probe updates.
			if(msg.what == UP_DATE_ONLINE_STATE){
				reference.get().adapter.upDate(reference.get().list);
				reference.get().adapter.notifyDataSetChanged();
			}
		}
	}
}
