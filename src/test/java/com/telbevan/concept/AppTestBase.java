package com.telbevan.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevan.common.LibConstant;
import com.telbevan.concept.lian.been.DeviceItem;
import com.telbevan.concept.lian.dao.DeviceManager;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandIn;

/**
 * Runs the app under Robolectric with Wi-Fi on 127.0.0.1/8 and the cloud URL on the stand-in.
 * Virtual time (Handlers, CountDownTimers, SystemClock) is advanced in step with real time, as
 * the app's own threads and the stand-in run in real time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** Little-endian IPv4 as in DhcpInfo: 127.0.0.1 is 0x0100007F. */
	protected static int ip(int a, int b, int c, int d) {
		return a | b << 8 | c << 16 | d << 24;
	}

	protected StandIn standIn;
	protected Context context;
	protected WifiManager wifiManager;
	private ActivityController<MainActivity> main;

	@Before
	public void setUpNetwork() {
		LibConstant.NEW_URL = "http://127.0.0.1:6001";
		context = RuntimeEnvironment.getApplication();
		try {
			java.lang.reflect.Field f = android.app.ActivityThread.class.getDeclaredField("mSystemContext");
			f.setAccessible(true);
			f.set(android.app.ActivityThread.currentActivityThread(), ((android.app.Application) context).getBaseContext());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
		setWifi("Home", ip(127, 0, 0, 1));
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** Joins the Wi-Fi network ssid whose gateway is the given address. */
	protected void setWifi(String ssid, int gateway) {
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = ip(127, 0, 0, 1);
		dhcp.netmask = ip(255, 0, 0, 0);
		dhcp.gateway = gateway;
		shadowOf(wifiManager).setDhcpInfo(dhcp);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"" + ssid + "\"");
		shadowOf(wifiManager).setConnectionInfo(info);
	}

	@After
	public void tearDown() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		if (standIn != null) {
			standIn.stop();
		}
	}

	protected StandIn startStandIn(StandIn.Device... devices) throws Exception {
		standIn = new StandIn(devices);
		standIn.start();
		return standIn;
	}

	/** Runs the main looper and lets real time pass until cond holds. */
	protected void waitUntil(String what, BooleanSupplier cond, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			idle(100);
		}
	}

	/** Lets ms of real and virtual time pass, running what the main looper has due. */
	protected void idle(long ms) {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Appstart, as the launcher starts it; after its splash it opens MainActivity. */
	protected MainActivity startApp() {
		Activity splash = Robolectric.buildActivity(Appstart.class).setup().get();
		idle(1000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertTrue(splash.isFinishing());
		return startMain(next);
	}

	protected MainActivity startMain(Intent intent) {
		main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle(200);
		return main.get();
	}

	/** MainActivity's controller, to do what the system does to it while a screen it opened covers it. */
	protected ActivityController<MainActivity> mainController() {
		return main;
	}

	/**
	 * MainActivity opened with FLAG_ACTIVITY_CLEAR_TOP for a new device: the covered MainActivity is
	 * finished and a new one takes the intent; the device is then the one stored and its row online.
	 */
	protected void assertStoredAndListedAfterClearTop(Intent next, StandIn.Device device) {
		main.get().finish();
		main.destroy();
		startMain(next);
		waitUntil("the new device online", () -> rowIcon(0) == R.drawable.online, 10);
		List<DeviceItem> stored = DeviceManager.queryAllDevice(context);
		assertEquals(1, stored.size());
		assertEquals(device.id, stored.get(0).getSerialNumber());
		assertEquals(device.code, stored.get(0).getcode());
		assertEquals(device.type, stored.get(0).getDeviceType());
	}

	/** Accepts the update the open device screen offers; the update progress dialog then shows. */
	protected void acceptUpdateOffer() {
		waitUntil("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(Activity1.group.IsUpdateProgressDialogShow());
	}

	/** Presses back on a dialog of a device screen; the device list is back, its rows redrawn offline. */
	protected void pressBack(Dialog d) {
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(200);
	}

	/** The device list, the device tab's first screen. */
	protected FirstActivity first() {
		return (FirstActivity) Activity1.group.getLocalActivityManager().getActivity("FirstActivity");
	}

	/** The drawable that row i of the device list shows as its state icon. */
	protected int rowIcon(int i) {
		ListView list = first().findViewById(R.id.DeviceList);
		View row = list.getChildAt(i);
		if (row == null) {
			return 0;
		}
		return shadowOf(row.findViewById(R.id.icon).getBackground()).getCreatedFromResId();
	}

	/** The activity a screen started last, started in turn. */
	protected <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + type.getSimpleName() + " but got " + next,
				next != null && next.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** All texts shown under a view, one per line. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
