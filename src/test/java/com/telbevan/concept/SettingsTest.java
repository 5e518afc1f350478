package com.telbevan.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.telbevan.concept.lian.constant.Constant;
import com.telbevan.concept.lian.dao.DeviceManager;
import com.telbevan.concept.lian.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** The app's own jobs: settings, language, the version, leaving and coming back. */
public class SettingsTest extends AppTestBase {
	private static final String A = "LC9-AB-000001";

	/** A heater shown by DeviceNineActivity (°C device, set 25 °C, room 20 °C), on the LAN only. */
	private void startDevice() throws Exception {
		StandIn.Device d = new StandIn.Device(A, "123456", "5331-HEATER", "127.0.0.2");
		d.cloud = false;
		startStandIn(d);
		DeviceManager.addDevice(context, A, d.type, "Heater 000001", "0", d.code);
	}

	private static View tab(MainActivity main, int button) {
		// Clicking a radio button switches the tab host, whose current view is then the chosen
		// tab's content; callers look up that tab's widgets in it.
		main.findViewById(button).performClick();
		return main.getTabHost().getCurrentView();
	}

	private static int flag(View settings) {
		ImageView flag = settings.findViewById(R.id.iv_flag);
		// Gives the resource id the flag drawable was created from, or 0 when the image has none,
		// so asserts can compare with R.drawable ids.
		return flag.getDrawable() == null ? 0 : shadowOf(flag.getDrawable()).getCreatedFromResId();
	}

	/** Opens the device of row 0 from the device tab, once the list, redrawn on resume, shows it online. */
	private DeviceNineActivity openDevice() {
		// Lets the list redraw after resume before the row icon is polled.
		idle(200);
		waitUntil("the device online", () -> rowIcon(0) == R.drawable.online, 15);
		ListView list = first().findViewById(R.id.DeviceList);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The device screen lives in Activity1.group's LocalActivityManager under the id
		// "DeviceNineActivity", so it is fetched there; the result is null if no such activity was
		// started.
		return (DeviceNineActivity) Activity1.group.getLocalActivityManager().getActivity("DeviceNineActivity");
	}

	/** Ends the app, as when its process is gone. */
	private void quit() {
		// The lifecycle steps run in order so each callback sees the state it expects; after
		// destroy the next start is a fresh MainActivity.
		mainController().pause().stop().destroy();
	}

	@Test
	public void settingsAreStoredReadAtStartAndTheDeviceScreenShowsFahrenheit() throws Exception {
		startDevice();
		MainActivity main = startApp();
		View settings = tab(main, R.id.radio_button1);
		settings.findViewById(R.id.shake_switch).performClick();
		settings.findViewById(R.id.voice_switch).performClick();
		settings.findViewById(R.id.unit_switch).performClick();
		ImageView units = settings.findViewById(R.id.UnitsImg);
		assertEquals(R.drawable.f_temp, shadowOf(units.getBackground()).getCreatedFromResId());
		SharedPreferences tags = context.getSharedPreferences("tag_file", Context.MODE_PRIVATE);
		// Each switch is stored as an int in "tag_file", 1 when on; the default 0 in getInt makes
		// a missing key fail the assert.
		assertEquals(1, tags.getInt("Tag_shake", 0));
		assertEquals(1, tags.getInt("Tag_voice", 0));
		assertEquals(1, tags.getInt("Tag_Unit", 0));

		quit();
		// A new process starts with the defaults: only what MainActivity reads back counts.
		Constant.Tag_shake = Constant.Tag_voice = Constant.Tag_Unit = 0;
		main = startApp();
		settings = tab(main, R.id.radio_button1);
		// The stored tags take effect on start although Constant was reset: the vibrator runs and
		// the sound pool has played voice_opt.
		assertTrue(shadowOf(Constant.vibrator).isVibrating());
		assertTrue(shadowOf(Constant.pool).wasResourcePlayed(R.raw.voice_opt));
		assertTrue(((ToggleButton) settings.findViewById(R.id.shake_switch)).isChecked());
		assertTrue(((ToggleButton) settings.findViewById(R.id.voice_switch)).isChecked());
		assertFalse(((ToggleButton) settings.findViewById(R.id.unit_switch)).isChecked());

		tab(main, R.id.radio_button0);
		DeviceNineActivity screen = openDevice();
		idle(200);
		assertEquals("77", ((TextView) screen.findViewById(R.id.tv_temp)).getText().toString());
		assertEquals("°F", ((TextView) screen.findViewById(R.id.tv_temp_unit)).getText().toString());
		assertEquals("68", ((TextView) screen.findViewById(R.id.tv_room_temp)).getText().toString());
		assertEquals("°F", ((TextView) screen.findViewById(R.id.tv_room_temp_unit)).getText().toString());
	}

	@Test
	public void chosenLanguageShowsItsFlagAndHoldsAfterARestart() {
		MainActivity main = startApp();
		View settings = tab(main, R.id.radio_button1);
		// With no stored choice the settings tab shows the lang_cs flag.
		assertEquals(R.drawable.lang_cs, flag(settings));
		View change = settings.findViewById(R.id.ryt_change_language);
		change.performClick();
		LangChoose choose = follow((Activity) change.getContext(), LangChoose.class);
		ListView langs = choose.findViewById(R.id.LangList);
		int german = 5;
		// ListView children hold only the visible rows, so adapter position 5 becomes a child
		// index by subtracting the first visible position; the asserts below expect that row to
		// store "de".
		langs.performItemClick(langs.getChildAt(german - langs.getFirstVisiblePosition()), german, german);
		assertTrue(choose.isFinishing());
		assertEquals("de", context.getSharedPreferences("LANGUAGe", Context.MODE_PRIVATE).getString("language", null));

		// MainActivity opens again (CLEAR_TOP: the old one ends) on the settings tab.
		Intent again = shadowOf(choose).getNextStartedActivity();
		// The old MainActivity is destroyed before the new one starts from the recorded intent, as
		// CLEAR_TOP would end it.
		quit();
		main = startMain(again);
		assertTrue(((RadioButton) main.findViewById(R.id.radio_button1)).isChecked());
		assertEquals(R.drawable.lang_de, flag(main.getTabHost().getCurrentView()));

		quit();
		main = startApp();
		assertEquals(R.drawable.lang_de, flag(tab(main, R.id.radio_button1)));
		// This restart is a plain launcher start, so the flag and the resources' locale both come
		// from the stored choice.
		assertEquals("de", main.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void longPressOnALanguageSwitchesItOnce() {
		MainActivity main = startApp();
		View change = tab(main, R.id.radio_button1).findViewById(R.id.ryt_change_language);
		change.performClick();
		LangChoose choose = follow((Activity) change.getContext(), LangChoose.class);
		ListView langs = choose.findViewById(R.id.LangList);
		View row = langs.getChildAt(5 - langs.getFirstVisiblePosition());
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		langs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up are a second apart in looper time, longer than the long-press timeout, so
		// the list sees a long press before the release.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		langs.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
		assertEquals("de", context.getSharedPreferences("LANGUAGe", Context.MODE_PRIVATE).getString("language", null));
		// Exactly one MainActivity start is recorded; a second would mean the long press and the
		// release each switched the language.
		assertEquals(MainActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(choose).getNextStartedActivity());
	}

	@Test
	public void sevenQuickSecondFingerTouchesOnADeviceScreenShowItsVersion() throws Exception {
		startDevice();
		MainActivity main = startApp();
		DeviceNineActivity screen = openDevice();
		idle(200);
		// Both fingers on the device's name, which takes no touches itself.
		View name = screen.findViewById(R.id.tv_device_name);
		int[] at = new int[2];
		name.getLocationInWindow(at);
		// getLocationInWindow gives window coordinates, which main.dispatchTouchEvent expects, so
		// both fingers land on the centre of the name view.
		float x = at[0] + name.getWidth() / 2f, y = at[1] + name.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 0; i < 7; i++) {
			// Each pair puts the second finger down and lifts it while the first stays down, seven
			// times with one timestamp, so the touches count as quick.
			main.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN, x, y));
			main.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP, x, y));
		}
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("Version: 1.2.7", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longToastAfterAShortOneStaysLong() {
		ToastUtils.showToastShortOnce(context, "short");
		ToastUtils.showToastLongOnce(context, "long");
		// The test expects a long toast shown right after a short one to keep the long duration.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	private static MotionEvent twoFingers(long t, int action, float x, float y) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x + 10 * i;
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Pointer index 1 is ORed into the action, so the event concerns the second finger; the
		// remaining arguments are meta state, button state, x and y precision, device id, edge
		// flags, source and flags.
		return MotionEvent.obtain(t, t, action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, props, coords,
				0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** What the system does with a saved state: it writes it into a Parcel and reads it back. */
	private static Bundle parcelled(Bundle state) {
		Parcel p = Parcel.obtain();
		// Writing the Bundle into a Parcel and reading it back fails if it holds a value that
		// can't be marshalled or read with this class loader.
		p.writeBundle(state);
		p.setDataPosition(0);
		Bundle back = p.readBundle(SettingsTest.class.getClassLoader());
		p.recycle();
		// A read Bundle unparcels its contents lazily; size() forces that here, so a bad entry
		// throws inside this test.
		back.size();
		return back;
	}

	@Test
	public void leavingSavesTheStateAndComingBackProbesAgain() throws Exception {
		startDevice();
		startApp();
		waitUntil("the device online", () -> rowIcon(0) == R.drawable.online, 15);

		mainController().pause().stop();
		Bundle state = new Bundle();
		// State is saved after stop, the point where the system saves it when an app goes to the
		// background.
		mainController().saveInstanceState(state);
		// Activity1 is a tab's activity: the system saves it as it saves any activity.
		Bundle groupState = new Bundle();
		// Activity1.group is not driven by mainController, so its state is saved through the
		// Instrumentation as for any activity.
		ActivityThread.currentActivityThread().getInstrumentation().callActivityOnSaveInstanceState(Activity1.group, groupState);
		parcelled(state);
		parcelled(groupState);
		// Meanwhile the heater is switched off.
		StandIn.Device d = standIn.devices.get(0);
		d.online = false;

		mainController().restart().resume();
		idle(100);
		// Right after resume the row shows offline because the switched-off device no longer
		// answers; once switched back on, probing after resume finds it again within 10 s.
		assertEquals(R.drawable.offline, rowIcon(0));
		d.online = true;
		waitUntil("the device online again", () -> rowIcon(0) == R.drawable.online, 10);
	}
}
