/*
 * Each test reaches Configure through startConfigure, which also checks that Home is shown as the
 * network name. One test lets a StandIn device reply and expects it stored. Another starts no
 * StandIn and waits out the roughly 160 second limit. A third listens for the run's UDP broadcasts
 * to see back end them, and the last toggles Wi-Fi with no run going.
 */
package com.telbevan.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telbevan.common.LibConstant;
import com.telbevan.concept.lian.been.ConfigureOfflineDialog;
import com.telbevan.concept.lian.config.Configure;
import com.telbevan.concept.lian.dao.DeviceManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandIn;

/** Adding a device by smart config: device list → add → AddDevice → Configure. */
public class AddDeviceSmartConfigTest extends AppTestBase {

	@Test
	public void deviceThatRepliesIsStoredAndListed() throws Exception {
		StandIn.Device device = new StandIn.Device("LC9-AB-000005", "135790", "5250-HEATER", "127.0.0.2");
		standIn = new StandIn();
		standIn.apDevice = device;
		standIn.start();
		Configure configure = startConfigure("home-pass");
		// Up to 30 real seconds for the run to finish and open MainActivity.
		waitUntil("MainActivity opened", () -> shadowOf(configure).peekNextStartedActivity() != null, 30);
		Intent next = shadowOf(configure).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The name is the Devices string plus 000005, the last group of the id LC9-AB-000005.
		assertEquals(configure.getString(R.string.Devices) + " 000005", next.getStringExtra("NAME"));
		assertEquals(device.id, next.getStringExtra("DID"));
		assertEquals(device.code, next.getStringExtra("CODE"));
		assertEquals(device.type, next.getStringExtra("TYPE"));
		// The run must also have left the device in standIn.devices.
		assertTrue(standIn.devices.contains(device));

		assertStoredAndListedAfterClearTop(next, device);
	}

	@Test
	public void noDeviceEndsInTheTimeout() throws Exception {
		// No StandIn is started here, so nothing answers the run.
		Configure configure = startConfigure("home-pass");
		idle(1000);
		// Virtual time is 1 + 159 = 160 s with no dialog showing, and by 162 s
		// ConfigureOfflineDialog shows; the limit lies between.
		shadowOf(Looper.getMainLooper()).idleFor(159, TimeUnit.SECONDS);
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Dialog failed = ShadowDialog.getLatestDialog();
		assertTrue(failed instanceof ConfigureOfflineDialog && failed.isShowing());
		// The add_device background switches to the failure drawable while the screen stays open.
		assertEquals(R.drawable.smart_config_fail, background(configure.findViewById(R.id.add_device)));
		assertFalse(configure.isFinishing());
		assertTrue(DeviceManager.queryAllDevice(context).isEmpty());
	}

	/** Back once the run is broadcasting: the broadcasts end. */
	@Test
	public void backDuringARunStopsIt() throws Exception {
		Configure configure = startConfigure("home-pass");
		// Left unbound so reuse can be set before bind, letting this socket share the port with
		// the app's.
		try (DatagramSocket watch = new DatagramSocket(null)) {
			watch.setReuseAddress(true);
			watch.bind(new InetSocketAddress("127.255.255.255", LibConstant.SMART_CONFIG_PORT));
			watch.setSoTimeout(5000);
			DatagramPacket p = new DatagramPacket(new byte[512], 512);
			// Blocks up to 5 s for the first packet, proving the run is broadcasting before back
			// is pressed.
			watch.receive(p);
			configure.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(configure.isFinishing());
			// After 300 ms of real time, a 1 ms timeout drains packets already queued until a
			// receive times out.
			Thread.sleep(300);
			watch.setSoTimeout(1);
			assertThrows(SocketTimeoutException.class, () -> {
				while (true) {
					watch.receive(p);
				}
			});
			// Then no packet may arrive for 1.5 s, so the broadcasts have stopped.
			watch.setSoTimeout(1500);
			assertThrows(SocketTimeoutException.class, () -> watch.receive(p));
		}
	}

	/** Wi-Fi lost and back while no run is going. */
	@Test
	public void wifiBackAfterItWasLostClearsTheDialog() {
		// null: the screen is opened but start is never pressed.
		Configure configure = startConfigure(null);
		// No broadcast is sent; only what getNetworkInfo(TYPE_WIFI) returns changes.
		wifi(NetworkInfo.State.DISCONNECTED);
		waitUntil("the Wi-Fi lost dialog", () -> ShadowDialog.getLatestDialog() instanceof ConfigureOfflineDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 5);
		wifi(NetworkInfo.State.CONNECTED);
		waitUntil("the dialog gone", () -> !ShadowDialog.getLatestDialog().isShowing(), 5);
		// btn_start goes back to its start drawable.
		assertEquals(R.drawable.smart_config_start, background(configure.findViewById(R.id.btn_start)));
	}

	private void wifi(NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// valueOf works for CONNECTED and DISCONNECTED, the two states passed here, because
		// DetailedState has constants of those names; State.UNKNOWN would throw
		// IllegalArgumentException.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	/** add → AddDevice → smart config → the home network's password typed → start (null: no run). */
	private Configure startConfigure(String password) {
		startApp();
		first().findViewById(R.id.AddDeviceTv).performClick();
		mainController().pause().stop();
		AddDevice add = follow(first(), AddDevice.class);
		add.findViewById(R.id.ConfigTv).performClick();
		Configure configure = follow(add, Configure.class);
		// Home is the SSID that setup gave setWifi, shown without its quotes.
		assertEquals("Home", ((TextView) configure.findViewById(R.id.name)).getText().toString());
		if (password == null) {
			return configure;
		}
		((EditText) configure.findViewById(R.id.code)).setText(password);
		configure.findViewById(R.id.btn_start).performClick();
		return configure;
	}

	private static int background(View v) {
		// The drawable resource id the background was inflated from, comparable with R.drawable
		// values.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}
}
