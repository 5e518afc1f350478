/*
 * Every test first calls enterHomePassword. It starts a StandIn holding one device and two
 * networks, walks the app to ApConfigure, types the password and sets the shared device field. The
 * success test then presses start and follows the phone back to Home until MainActivity opens with
 * the device's extras and the device is stored. The other two set device.online false and advance
 * virtual time past about 90 seconds, one with the screen kept and one with it destroyed.
 */
package com.telbevan.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telbevan.concept.apconfig.ApConfigure;
import com.telbevan.concept.apconfig.ApConfigureTip;
import com.telbevan.concept.apconfig.ApConfigure_GetWifiList;
import com.telbevan.concept.lian.dao.DeviceManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** Adding a device through its own access point: device list → add → AddDevice → AP config. */
public class AddDeviceApTest extends AppTestBase {
	/**
	 * Set by enterHomePassword, so tests read it only after that call.
	 */
	private StandIn.Device device;

	@Test
	public void deviceProvisionedOverItsAccessPointIsStoredAndListed() throws Exception {
		ApConfigure ap = enterHomePassword("home-pass");
		ap.findViewById(R.id.start_config).performClick();
		// Up to 15 real seconds for an enabled saved network quoted as "Home"; StandIn must then
		// hold the SSID and password the app sent.
		waitUntil("the app rejoins Home", () -> joined("Home"), 15);
		assertEquals("Home", standIn.apSsid);
		assertEquals("home-pass", standIn.apPassword);

		// The phone is back on the home network, as the system reports it.
		setWifi("Home", ip(127, 0, 0, 1));
		Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		changed.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		changed.putExtra(WifiManager.EXTRA_WIFI_INFO, wifiManager.getConnectionInfo());
		context.sendBroadcast(changed);
		// peek leaves the intent queued, so the next line still gets it.
		waitUntil("MainActivity opened", () -> shadowOf(ap).peekNextStartedActivity() != null, 15);
		Intent next = shadowOf(ap).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// On this path NAME equals the device type, unlike the smart-config path.
		assertEquals(device.type, next.getStringExtra("NAME"));
		assertEquals(device.id, next.getStringExtra("DID"));
		assertEquals(device.code, next.getStringExtra("CODE"));
		assertEquals(device.type, next.getStringExtra("TYPE"));

		// Restarts MainActivity with this intent and expects exactly one stored device matching
		// it.
		assertStoredAndListedAfterClearTop(next, device);
	}

	@Test
	public void deviceThatNeverAnswersEndsInTheTimeout() throws Exception {
		ApConfigure ap = enterHomePassword("home-pass");
		// Cleared only now, after the device's network list was fetched, so the steps up to
		// ApConfigure still worked.
		device.online = false;
		ap.findViewById(R.id.start_config).performClick();
		idle(1000);
		// The volume keys still reach the system while the configuration runs.
		assertFalse(ap.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// idle(1000) already moved virtual time 1 second, so there is no failure toast at 89 s but
		// there is one by 91 s; this pins the limit between them.
		shadowOf(Looper.getMainLooper()).idleFor(88, TimeUnit.SECONDS);
		assertNotEquals(ap.getString(R.string.config_fail), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(ap.getString(R.string.config_fail), ShadowToast.getTextOfLatestToast());
		follow(ap, ApConfigureTip.class);
		assertTrue(DeviceManager.queryAllDevice(context).isEmpty());
		// Back from the tip, the user can start again.
		assertTrue(ap.findViewById(R.id.start_config).isClickable());
		// The progress image is hidden again once the run has ended.
		assertEquals(View.GONE, ap.findViewById(R.id.progress_dialog_img).getVisibility());
	}

	@Test
	public void screenGoneDuringConfigurationOpensNothingLater() throws Exception {
		ApConfigure ap = enterHomePassword("home-pass");
		device.online = false;
		ap.findViewById(R.id.start_config).performClick();
		idle(1000);
		// The screen is destroyed, as on a rotation, while the configuration runs.
		Instrumentation in = ActivityThread.currentActivityThread().getInstrumentation();
		in.callActivityOnPause(ap);
		in.callActivityOnStop(ap);
		in.callActivityOnDestroy(ap);
		// 90 seconds covers the same limit as the timeout test; nothing may be started after the
		// screen was destroyed.
		shadowOf(Looper.getMainLooper()).idleFor(90, TimeUnit.SECONDS);
		assertNull(shadowOf(ap).getNextStartedActivity());
	}

	/**
	 * With the device in AP mode: add → AddDevice → AP config → the tip (location granted, phone
	 * joins the device's "Lian" network) → next → the device's networks → Home → ApConfigure with
	 * the password typed.
	 */
	private ApConfigure enterHomePassword(String password) throws Exception {
		device = new StandIn.Device("LC9-AB-000003", "654321", "5331-HEATER", "127.0.0.2");
		standIn = new StandIn();
		standIn.apDevice = device;
		// The list step below expects exactly these two rows, with Home at position 1.
		standIn.networks.add(new StandIn.Network("Neighbour", "112233445566", -80, true));
		standIn.networks.add(new StandIn.Network("Home", "AABBCCDDEEFF", -56, true));
		standIn.start();
		startApp();
		first().findViewById(R.id.AddDeviceTv).performClick();
		// Done by hand, as the system would while AddDevice covers MainActivity.
		mainController().pause().stop();
		AddDevice add = follow(first(), AddDevice.class);
		add.findViewById(R.id.ApConfigTv).performClick();
		ApConfigureTip tip = follow(add, ApConfigureTip.class);

		// The system's permission dialog: the user allows location.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(tip).getNextStartedActivity().getAction());
		// The tip opened the system permission screen; granting the permission and idling 600 ms
		// lets it go on.
		shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		idle(600);
		setWifi("Lian-000003", ip(127, 0, 0, 2));
		tip.findViewById(R.id.aptip_next).performClick();
		ApConfigure_GetWifiList wifiList = follow(tip, ApConfigure_GetWifiList.class);

		ListView networks = wifiList.findViewById(R.id.lv_wifi_list);
		// Up to 10 real seconds for the list to be visible with two rows.
		waitUntil("the device's networks listed",
				() -> networks.getVisibility() == View.VISIBLE && networks.getChildCount() == 2, 10);
		View home = networks.getChildAt(1);
		assertTrue(texts(home).contains("Home"));
		// Clicks position 1 with id 1, the Home row.
		networks.performItemClick(home, 1, 1);
		ApConfigure ap = follow(wifiList, ApConfigure.class);
		((EditText) ap.findViewById(R.id.code)).setText(password);
		return ap;
	}

	/** Whether the app has asked the system to join ssid. */
	private boolean joined(String ssid) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		for (WifiConfiguration c : configs) {
			// Matches the quoted SSID and also requires enableNetwork to have enabled that entry.
			if (("\"" + ssid + "\"").equals(c.SSID) && shadowOf(wifiManager).isNetworkEnabled(c.networkId)) {
				return true;
			}
		}
		return false;
	}
}
