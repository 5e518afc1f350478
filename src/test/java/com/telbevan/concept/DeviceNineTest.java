package com.telbevan.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telbevan.concept.lian.been.DeviceCodeErrorDialog;
import com.telbevan.concept.lian.been.DeviceOfflineDialog;
import com.telbevan.concept.lian.view.RoundProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;

/** DeviceNineActivity (types other than 5250, °C or °F): over TCP, and over the cloud without a LAN link. */
public class DeviceNineTest extends DeviceScreenBase {
	private final StandIn.Device d = new StandIn.Device("LC9-AB-000002", "654321", "5331-HEATER", "127.0.0.3");

	/** Over the device's TCP link only (the cloud does not know it). */
	private DeviceNineActivity open() throws Exception {
		d.cloud = false;
		startWith(d);
		return tapRowOverLan(DeviceNineActivity.class);
	}

	@Test
	public void showsLiveStatus() throws Exception {
		d.power = true;
		d.timerMin = 90;
		d.energyWh = 1500;
		DeviceNineActivity s = open();
		assertEquals("20", text(s, R.id.tv_room_temp));
		assertEquals("25", text(s, R.id.tv_temp));
		assertEquals("°C", text(s, R.id.tv_temp_unit));
		assertEquals("01:30", text(s, R.id.settingtime));
		assertEquals("1.5H", text(s, R.id.tv_device_time));
		assertEquals(13, ((RoundProgressBar) s.findViewById(R.id.rb_device_time)).getProgress());
		assertEquals("1.5\nKWH", text(s, R.id.tv_device_power));
		assertTrue(checked(s, R.id.cb_power));
		assertTrue(checked(s, R.id.rb_small_fire));
		assertFalse(checked(s, R.id.cb_eco));

		d.roomTemp = 21;
		d.setTemp = 24;
		d.timerMin = 125;
		d.energyWh = 2500;
		d.bigFire = true;
		waitUntil("next status", () -> text(s, R.id.tv_room_temp).equals("21"), 6);
		assertEquals("24", text(s, R.id.tv_temp));
		assertEquals("02:05", text(s, R.id.settingtime));
		assertEquals("2.1H", text(s, R.id.tv_device_time));
		assertEquals("2.5\nKWH", text(s, R.id.tv_device_power));
		assertEquals(R.drawable.icon_big_fire_on, bg(s, R.id.rb_big_fire));
	}

	@Test
	public void powerHeatLevelAndEco() throws Exception {
		DeviceNineActivity s = open();
		assertEquals(R.drawable.icon_power_off, bg(s, R.id.cb_power));
		press(s.findViewById(R.id.cb_power));
		waitUntil("power on", () -> d.power && bg(s, R.id.cb_power) == R.drawable.icon_power_on, 5);

		press(s.findViewById(R.id.rb_big_fire));
		waitUntil("big fire", () -> d.bigFire && bg(s, R.id.rb_big_fire) == R.drawable.icon_big_fire_on, 5);
		press(s.findViewById(R.id.rb_small_fire));
		waitUntil("small fire", () -> !d.bigFire && bg(s, R.id.rb_small_fire) == R.drawable.icon_little_fire_on, 5);

		// ECO takes over temperature and heat level.
		press(s.findViewById(R.id.cb_eco));
		waitUntil("ECO on", () -> d.eco && bg(s, R.id.cb_eco) == R.drawable.icon_eco_on, 5);
		assertFalse(s.findViewById(R.id.iv_temp_add).isClickable());
		assertFalse(s.findViewById(R.id.rb_big_fire).isClickable());
		press(s.findViewById(R.id.cb_eco));
		waitUntil("ECO off", () -> !d.eco && bg(s, R.id.cb_eco) == R.drawable.icon_eco_off, 5);
		assertTrue(s.findViewById(R.id.iv_temp_add).isClickable());

		press(s.findViewById(R.id.cb_power));
		waitUntil("power off", () -> !d.power && bg(s, R.id.cb_power) == R.drawable.icon_power_off, 5);
		assertFalse(s.findViewById(R.id.cb_eco).isClickable());
	}

	/** Power turned on again by a tap while the device is in ECO leaves the temperature keys off. */
	@Test
	public void powerOnUnderEcoKeepsTemperatureKeysOff() throws Exception {
		d.power = true;
		d.eco = true;
		DeviceNineActivity s = open();
		assertTrue(checked(s, R.id.cb_eco));
		press(s.findViewById(R.id.cb_power));
		waitUntil("power off", () -> !d.power && bg(s, R.id.cb_power) == R.drawable.icon_power_off, 5);
		press(s.findViewById(R.id.cb_power));
		waitUntil("power on", () -> d.power && bg(s, R.id.cb_power) == R.drawable.icon_power_on, 5);
		assertFalse(s.findViewById(R.id.iv_temp_add).isClickable());
		assertFalse(s.findViewById(R.id.iv_temp_sub).isClickable());
	}

	/** With °F chosen in the settings the screen shows °F and still keeps the device within 5..35 °C. */
	@Test
	public void setTemperatureInFahrenheitStaysWithinLimits() throws Exception {
		d.power = true;
		d.setTemp = 34;
		d.cloud = false;
		MainActivity main = startWith(d);
		main.findViewById(R.id.radio_button1).performClick();
		main.getTabHost().getCurrentView().findViewById(R.id.unit_switch).performClick();
		main.findViewById(R.id.radio_button0).performClick();
		idle(200); // the list redraws its rows, offline until the next probe answer
		DeviceNineActivity s = tapRowOverLan(DeviceNineActivity.class);
		waitUntil("°F", () -> text(s, R.id.tv_temp).equals("93"), 3);
		assertEquals("°F", text(s, R.id.tv_temp_unit));
		assertEquals("68", text(s, R.id.tv_room_temp));

		press(s.findViewById(R.id.iv_temp_add));
		waitUntil("35 °C", () -> d.setTemp == 35 && text(s, R.id.tv_temp).equals("95"), 5);
		// At 35 °C the add arrow is off and a tap on it sends nothing.
		idle(400);
		assertFalse(s.findViewById(R.id.iv_temp_add).isClickable());
		s.findViewById(R.id.iv_temp_add).performClick();
		idle(1000);
		assertEquals(35, d.setTemp);
		assertEquals("95", text(s, R.id.tv_temp));
		press(s.findViewById(R.id.iv_temp_sub));
		waitUntil("34 °C", () -> d.setTemp == 34 && text(s, R.id.tv_temp).equals("93"), 5);
	}

	@Test
	public void offTimerAddsAndTakesOffHours() throws Exception {
		d.power = true;
		d.timerMin = 30;
		DeviceNineActivity s = open();
		// 00:30 rounds up to two hours; taking one off leaves one.
		press(s.findViewById(R.id.iv_time_add));
		waitUntil("02:00", () -> d.timerMin == 120 && text(s, R.id.settingtime).equals("02:00"), 5);
		press(s.findViewById(R.id.iv_time_sub));
		waitUntil("01:00", () -> d.timerMin == 60 && text(s, R.id.settingtime).equals("01:00"), 5);
		assertEquals("1.0H", text(s, R.id.tv_device_time));
	}

	/** A device with no LAN link, known to the cloud: the row carries the cloud server and the screen uses it. */
	@Test
	public void statusAndCommandsGoThroughTheCloudWithoutLan() throws Exception {
		d.lan = false;
		d.timerMin = 90;
		startWith(d);
		DeviceNineActivity s = tapRow(DeviceNineActivity.class);
		assertEquals("20", text(s, R.id.tv_room_temp));
		assertEquals("01:30", text(s, R.id.settingtime));
		d.roomTemp = 22;
		waitUntil("next status", () -> text(s, R.id.tv_room_temp).equals("22"), 6);
		press(s.findViewById(R.id.cb_power));
		waitUntil("power on", () -> d.power && bg(s, R.id.cb_power) == R.drawable.icon_power_on, 5);
	}

	@Test
	public void wrongCodeAndSilentDeviceBringTheirDialogs() throws Exception {
		d.power = true;
		open();
		d.code = "123456";
		waitUntil("code-error dialog", () -> showing(DeviceCodeErrorDialog.class), 6);
		d.code = "654321";
		waitUntil("code-error dialog gone", () -> !showing(DeviceCodeErrorDialog.class), 6);
		// Each 2 s status request fails; the screen shows the offline dialog after more than 3.
		d.online = false;
		idle(3000);
		assertFalse(showing(DeviceOfflineDialog.class));
		waitUntil("offline dialog", () -> showing(DeviceOfflineDialog.class), 20);
	}

	@Test
	public void offlineDialogStaysWithTheSilentDevice() throws Exception {
		StandIn.Device b = new StandIn.Device("LC9-AB-000003", "654321", "5331-HEATER", "127.0.0.4");
		d.cloud = b.cloud = false;
		startWith(d, b);
		tapRow(DeviceNineActivity.class);
		offlineDialogStaysWith(d, b, DeviceNineActivity.class);
	}

	/** The cloud knows the device but not its version: no update is offered and the screen runs on. */
	@Test
	public void versionReplyWithoutVersionOffersNoUpdate() throws Exception {
		d.version = "";
		startWith(d);
		DeviceNineActivity s = tapRowWithServer(DeviceNineActivity.class);
		idle(2000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("20", text(s, R.id.tv_room_temp));
	}
}
