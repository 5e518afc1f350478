package com.telbevan.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telbevan.concept.lian.been.ConfigureOfflineDialog;
import com.telbevan.concept.lian.config.Configure;
import com.telbevan.concept.lian.dao.DeviceManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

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
		waitUntil("MainActivity opened", () -> shadowOf(configure).peekNextStartedActivity() != null, 30);
		Intent next = shadowOf(configure).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(configure.getString(R.string.Devices) + " 000005", next.getStringExtra("NAME"));
		assertEquals(device.id, next.getStringExtra("DID"));
		assertEquals(device.code, next.getStringExtra("CODE"));
		assertEquals(device.type, next.getStringExtra("TYPE"));
		assertTrue(standIn.devices.contains(device));

		assertStoredAndListedAfterClearTop(next, device);
	}

	@Test
	public void noDeviceEndsInTheTimeout() throws Exception {
		Configure configure = startConfigure("home-pass");
		idle(1000);
		shadowOf(Looper.getMainLooper()).idleFor(159, TimeUnit.SECONDS);
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Dialog failed = ShadowDialog.getLatestDialog();
		assertTrue(failed instanceof ConfigureOfflineDialog && failed.isShowing());
		assertEquals(R.drawable.smart_config_fail, background(configure.findViewById(R.id.add_device)));
		assertFalse(configure.isFinishing());
		assertTrue(DeviceManager.queryAllDevice(context).isEmpty());
	}

	/** add → AddDevice → smart config → the home network's password typed → start. */
	private Configure startConfigure(String password) {
		startApp();
		first().findViewById(R.id.AddDeviceTv).performClick();
		mainController().pause().stop();
		AddDevice add = follow(first(), AddDevice.class);
		add.findViewById(R.id.ConfigTv).performClick();
		Configure configure = follow(add, Configure.class);
		assertEquals("Home", ((TextView) configure.findViewById(R.id.name)).getText().toString());
		((EditText) configure.findViewById(R.id.code)).setText(password);
		configure.findViewById(R.id.btn_start).performClick();
		return configure;
	}

	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}
}
