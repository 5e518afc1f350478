package com.telbevan.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telbevan.concept.lian.been.DeviceCodeErrorDialog;
import com.telbevan.concept.lian.been.DeviceOfflineDialog;
import com.telbevan.concept.lian.view.RoundProgressBar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/** DeviceEightActivity (type 5250, °F) over the device's TCP link only (the cloud does not know it). */
public class DeviceEightTest extends DeviceScreenBase {
	private final StandIn.Device d = new StandIn.Device("LC9-AB-000001", "123456", "5250-HEATER", "127.0.0.2");

	private DeviceEightActivity open() throws Exception {
		d.cloud = false;
		startWith(d);
		return tapRowOverLan(DeviceEightActivity.class);
	}

	@Test
	public void showsLiveStatus() throws Exception {
		d.power = true;
		d.timerMin = 90;
		d.energyWh = 1500;
		DeviceEightActivity s = open();
		assertEquals("68", text(s, R.id.tv_room_temp));
		assertEquals("77", text(s, R.id.tv_temp));
		assertEquals("°F", text(s, R.id.tv_temp_unit));
		assertEquals("01:30", text(s, R.id.settingtime));
		assertEquals("1.5H", text(s, R.id.tv_device_time));
		assertEquals(13, ((RoundProgressBar) s.findViewById(R.id.rb_device_time)).getProgress());
		assertEquals("1.5\nKWH", text(s, R.id.tv_device_power));
		assertTrue(checked(s, R.id.cb_power));
		assertTrue(checked(s, R.id.rb_small_fire));
		assertFalse(checked(s, R.id.cb_rotation));

		d.roomTemp = 70;
		d.setTemp = 80;
		d.timerMin = 125;
		d.energyWh = 2500;
		d.bigFire = true;
		d.rotation = true;
		waitUntil("next status", () -> text(s, R.id.tv_room_temp).equals("70"), 6);
		assertEquals("80", text(s, R.id.tv_temp));
		assertEquals("02:05", text(s, R.id.settingtime));
		assertEquals("2.1H", text(s, R.id.tv_device_time));
		assertEquals("2.5\nKWH", text(s, R.id.tv_device_power));
		assertEquals(R.drawable.icon_big_fire_on, bg(s, R.id.rb_big_fire));
		assertEquals(R.drawable.icon_rotation_on, bg(s, R.id.cb_rotation));
	}

	@Test
	public void powerHeatLevelAndRotation() throws Exception {
		DeviceEightActivity s = open();
		assertEquals(R.drawable.icon_power_off, bg(s, R.id.cb_power));
		press(s.findViewById(R.id.cb_power));
		waitUntil("power on", () -> d.power && bg(s, R.id.cb_power) == R.drawable.icon_power_on, 5);

		// Rotation takes taps once the next status shows the heater working.
		waitUntil("heater working", () -> s.findViewById(R.id.cb_rotation).isClickable(), 6);
		press(s.findViewById(R.id.rb_big_fire));
		waitUntil("big fire", () -> d.bigFire && bg(s, R.id.rb_big_fire) == R.drawable.icon_big_fire_on, 5);
		press(s.findViewById(R.id.rb_small_fire));
		waitUntil("small fire", () -> !d.bigFire && bg(s, R.id.rb_small_fire) == R.drawable.icon_little_fire_on, 5);

		press(s.findViewById(R.id.cb_rotation));
		waitUntil("rotation on", () -> d.rotation && bg(s, R.id.cb_rotation) == R.drawable.icon_rotation_on, 5);
		press(s.findViewById(R.id.cb_rotation));
		waitUntil("rotation off", () -> !d.rotation && bg(s, R.id.cb_rotation) == R.drawable.icon_rotation_off, 5);

		press(s.findViewById(R.id.cb_power));
		waitUntil("power off", () -> !d.power && bg(s, R.id.cb_power) == R.drawable.icon_power_off, 5);
		assertFalse(s.findViewById(R.id.rb_big_fire).isClickable());
	}

	@Test
	public void setTemperatureStaysWithinLimits() throws Exception {
		d.power = true;
		d.setTemp = 94;
		DeviceEightActivity s = open();
		press(s.findViewById(R.id.iv_temp_add));
		waitUntil("95 °F", () -> d.setTemp == 95 && text(s, R.id.tv_temp).equals("95"), 5);
		// At 95 °F the add arrow is off and a tap on it sends nothing.
		idle(400);
		assertFalse(s.findViewById(R.id.iv_temp_add).isClickable());
		s.findViewById(R.id.iv_temp_add).performClick();
		idle(1000);
		assertEquals(95, d.setTemp);
		assertEquals("95", text(s, R.id.tv_temp));
		press(s.findViewById(R.id.iv_temp_sub));
		waitUntil("94 °F", () -> d.setTemp == 94 && text(s, R.id.tv_temp).equals("94"), 5);
	}

	@Test
	public void offTimerAddsAndTakesOffHours() throws Exception {
		d.power = true;
		d.timerMin = 30;
		DeviceEightActivity s = open();
		// 00:30 rounds up to two hours; taking one off leaves one.
		press(s.findViewById(R.id.iv_time_add));
		waitUntil("02:00", () -> d.timerMin == 120 && text(s, R.id.settingtime).equals("02:00"), 5);
		press(s.findViewById(R.id.iv_time_sub));
		waitUntil("01:00", () -> d.timerMin == 60 && text(s, R.id.settingtime).equals("01:00"), 5);
		assertEquals("1.0H", text(s, R.id.tv_device_time));
	}

	@Test
	public void wrongCodeAndSilentDeviceBringTheirDialogs() throws Exception {
		d.power = true;
		open();
		d.code = "654321";
		waitUntil("code-error dialog", () -> showing(DeviceCodeErrorDialog.class), 6);
		d.code = "123456";
		waitUntil("code-error dialog gone", () -> !showing(DeviceCodeErrorDialog.class), 6);
		// Each 2 s status request fails; the screen shows the offline dialog after more than 3.
		d.online = false;
		idle(3000);
		assertFalse(showing(DeviceOfflineDialog.class));
		waitUntil("offline dialog", () -> showing(DeviceOfflineDialog.class), 20);
	}

	@Test
	public void offlineDialogStaysWithTheSilentDevice() throws Exception {
		StandIn.Device b = new StandIn.Device("LC9-AB-000003", "123456", "5250-HEATER", "127.0.0.4");
		d.cloud = b.cloud = false;
		startWith(d, b);
		tapRow(DeviceEightActivity.class);
		offlineDialogStaysWith(d, b, DeviceEightActivity.class);
	}

	/** A second heater answers the re-probe of the silent one; the screen takes that without a crash. */
	@Test
	public void reprobeHearingOnlyAnotherDevice() throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			StandIn.Device b = new StandIn.Device("LC9-AB-000003", "123456", "5250-HEATER", "127.0.0.4");
			d.cloud = b.cloud = false;
			startWith(d, b);
			tapRow(DeviceEightActivity.class);
			d.online = false;
			waitUntil("offline dialog", () -> showing(DeviceOfflineDialog.class), 20);
			idle(4000);
			assertEquals(List.of(), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** The cloud knows the device but not its version: no update is offered and the screen runs on. */
	@Test
	public void versionReplyWithoutVersionOffersNoUpdate() throws Exception {
		d.version = "";
		startWith(d);
		DeviceEightActivity s = tapRowWithServer(DeviceEightActivity.class);
		idle(2000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("68", text(s, R.id.tv_room_temp));
	}

	/** An update the device never comes back from ends offline; a later update waits for the device anew. */
	@Test
	public void updateThatNeverComesBackThenAnotherOne() throws Exception {
		startWith(d);
		standIn.latestVersion = "1.2.8";
		standIn.rebootMillis = Integer.MAX_VALUE;
		tapRowWithServer(DeviceEightActivity.class);
		acceptUpdateOffer();
		// The screen gives up after 60 ticks of 2 s.
		waitUntil("the offline dialog", () -> showing(DeviceOfflineDialog.class), 140);
		assertFalse(Activity1.group.IsUpdateProgressDialogShow());

		// The device is back on its old firmware; the user leaves, opens it again and updates again.
		standIn.rebootMillis = 1000;
		d.online = true;
		pressBack(ShadowDialog.getLatestDialog());
		tapRow(DeviceEightActivity.class);
		acceptUpdateOffer();
		idle(4000);
		assertTrue(Activity1.group.IsUpdateProgressDialogShow());
	}
}
