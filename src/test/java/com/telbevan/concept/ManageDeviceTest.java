package com.telbevan.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDebug;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevan.concept.lian.been.DeviceItem;
import com.telbevan.concept.lian.been.DeviceOfflineDialog;
import com.telbevan.concept.lian.dao.DeviceManager;
import com.telbevan.concept.lian.view.ProgersssDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** Device jobs from the device list: rename and new code, delete, firmware update. */
public class ManageDeviceTest extends AppTestBase {
	private static final String A = "LC9-AB-000001", B = "LC9-AB-000002", C = "LC9-AB-000003";

	private StandIn.Device device(String id, String address) {
		StandIn.Device d = new StandIn.Device(id, "123456", "5331-HEATER", address);
		d.cloud = false;
		return d;
	}

	private void store(String... ids) {
		for (int i = 0; i < ids.length; i++) {
			DeviceManager.addDevice(context, ids[i], "5331-HEATER", "Heater 00000" + (i + 1), "0", "123456");
		}
	}

	private ListView deviceList() {
		return first().findViewById(R.id.DeviceList);
	}

	/** Swipes row i of the device list to the left with a finger. */
	private void swipe(int i) {
		ListView list = deviceList();
		View row = list.getChildAt(i);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() * 0.9f, y, 0));
		for (int k = 1; k <= 5; k++) {
			float x = list.getWidth() * (0.9f - 0.15f * k);
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, list.getWidth() * 0.15f, y, 0));
	}

	/** The items of the swipe menu shown on row i. */
	private ViewGroup menu(int i) {
		return (ViewGroup) ((ViewGroup) deviceList().getChildAt(i)).getChildAt(1);
	}

	/** Swipes the online row i open and taps its first item, which opens DeviceEdit over the app. */
	private DeviceEdit openEdit(int i) {
		swipe(i);
		assertEquals(2, menu(i).getChildCount());
		menu(i).getChildAt(0).performClick();
		mainController().pause();
		DeviceEdit edit = follow(first(), DeviceEdit.class);
		mainController().stop();
		return edit;
	}

	private static String text(DeviceEdit edit, int id) {
		return ((EditText) edit.findViewById(id)).getText().toString();
	}

	private static void type(DeviceEdit edit, int id, String text) {
		((EditText) edit.findViewById(id)).setText(text);
	}

	private static int mark(DeviceEdit edit, int id) {
		View v = edit.findViewById(id);
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private List<String> storedIds() {
		List<String> ids = new ArrayList<>();
		for (DeviceItem item : DeviceManager.queryAllDevice(context)) {
			ids.add(item.getSerialNumber());
		}
		return ids;
	}

	@Test
	public void renameAndNewCodeKeepTheDeviceOnline() throws Exception {
		StandIn.Device d = device(A, "127.0.0.2");
		startStandIn(d);
		store(A);
		startApp();
		waitUntil("the device online", () -> rowIcon(0) == R.drawable.online, 15);
		DeviceEdit edit = openEdit(0);
		assertEquals("Heater 000001", text(edit, R.id.DeviceName));
		type(edit, R.id.DeviceName, "Living room");
		type(edit, R.id.DeviceCode, "654321");
		int open = SQLiteDebug.getDatabaseInfo().dbStats.size();
		edit.findViewById(R.id.Ensure_Tv).performClick();
		waitUntil("the edit screen to close", edit::isFinishing, 10);
		assertEquals("databases left open", open, SQLiteDebug.getDatabaseInfo().dbStats.size());
		assertEquals("654321", d.code);
		DeviceItem stored = DeviceManager.queryAllDevice(context).get(0);
		assertEquals("Living room", stored.getname());
		assertEquals("654321", stored.getcode());

		mainController().restart().resume();
		idle(100);
		waitUntil("the device online with its new code", () -> rowIcon(0) == R.drawable.online, 10);
		assertEquals("Living room", ((TextView) deviceList().getChildAt(0).findViewById(R.id.DeviceName)).getText().toString());
	}

	@Test
	public void editRefusesEmptyNameShortCodeAndACodeTheDeviceRejects() throws Exception {
		StandIn.Device d = device(A, "127.0.0.2");
		startStandIn(d);
		store(A);
		startApp();
		waitUntil("the device online", () -> rowIcon(0) == R.drawable.online, 15);
		DeviceEdit edit = openEdit(0);

		type(edit, R.id.DeviceName, "");
		edit.findViewById(R.id.Ensure_Tv).performClick();
		assertEquals(R.drawable.password_state, mark(edit, R.id.DeviceNameState));
		assertEquals(0, mark(edit, R.id.PasswordState));

		type(edit, R.id.DeviceName, "Living room");
		type(edit, R.id.DeviceCode, "65432");
		edit.findViewById(R.id.Ensure_Tv).performClick();
		assertEquals(R.drawable.password_state, mark(edit, R.id.PasswordState));

		// Someone else changed the device's code meanwhile: the device refuses the old one.
		d.code = "111111";
		type(edit, R.id.DeviceCode, "654321");
		edit.findViewById(R.id.Ensure_Tv).performClick();
		idle(1500);
		assertFalse(edit.isFinishing());
		assertEquals("111111", d.code);
		DeviceItem stored = DeviceManager.queryAllDevice(context).get(0);
		assertEquals("Heater 000001", stored.getname());
		assertEquals("123456", stored.getcode());
	}

	@Test
	public void deleteRemovesOnlineAndOfflineDevicesAndProbingGoesOn() throws Exception {
		// C is stored but switched off.
		startStandIn(device(A, "127.0.0.2"), device(B, "127.0.0.3"));
		store(A, B, C);
		startApp();
		waitUntil("A and B online", () -> rowIcon(0) == R.drawable.online && rowIcon(1) == R.drawable.online, 15);
		assertEquals(R.drawable.offline, rowIcon(2));

		swipe(2);
		assertEquals(1, menu(2).getChildCount());
		menu(2).getChildAt(0).performClick();
		swipe(1);
		assertEquals(2, menu(1).getChildCount());
		menu(1).getChildAt(1).performClick();

		assertEquals(1, deviceList().getAdapter().getCount());
		assertEquals(List.of(A), storedIds());
		// B still answers on the network: probing goes on and finds it as a device not added yet.
		waitUntil("B found again as a new device", () -> rowIcon(1) == R.drawable.password_error, 10);
		assertEquals(R.drawable.online, rowIcon(0));
		assertEquals(List.of(A), storedIds());
	}

	/** Opens the device of row i, as a tap on the row does, once the cloud has given its server IP. */
	private DeviceNineActivity openDevice(int i) {
		ListView list = deviceList();
		list.performItemClick(list.getChildAt(i), i, i);
		DeviceNineActivity screen = (DeviceNineActivity) Activity1.group.getLocalActivityManager()
				.getActivity("DeviceNineActivity");
		assertNotNull(screen);
		assertFalse("the row has no server IP", TextUtils.isEmpty(screen.getIntent().getStringExtra("ServerIp")));
		return screen;
	}

	/** Opens the cloud-known device of row 0 and accepts the update the screen offers. */
	private void acceptUpdate() {
		startApp();
		waitUntil("the device online", () -> rowIcon(0) == R.drawable.online, 15);
		// The server IP comes with the cloud's answers, at most a moment after the first probe answer.
		idle(1000);
		openDevice(0);
		acceptUpdateOffer();
	}

	@Test
	public void firmwareUpdateEndsWhenTheDeviceComesBackWithTheNewVersion() throws Exception {
		StandIn.Device d = new StandIn.Device(A, "123456", "5331-HEATER", "127.0.0.2");
		startStandIn(d);
		standIn.latestVersion = "1.2.8";
		standIn.rebootMillis = 1000;
		store(A);
		acceptUpdate();
		// The screen re-probes after 12 ticks of 2 s.
		waitUntil("the update result", () -> "It's OK!".equals(ShadowToast.getTextOfLatestToast()), 45);
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgersssDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1.2.8", d.version);
	}

	@Test
	public void firmwareUpdateThatNeverComesBackShowsTheDeviceOffline() throws Exception {
		StandIn.Device d = new StandIn.Device(A, "123456", "5331-HEATER", "127.0.0.2");
		startStandIn(d);
		standIn.latestVersion = "1.2.8";
		standIn.rebootMillis = Integer.MAX_VALUE;
		store(A);
		acceptUpdate();
		// The screen gives up after 60 ticks of 2 s.
		waitUntil("the offline dialog", () -> DeviceScreenBase.showing(DeviceOfflineDialog.class), 140);
		assertFalse(Activity1.group.IsUpdateProgressDialogShow());

		// The device is back on its old firmware; the user leaves, opens it again and updates again.
		standIn.rebootMillis = 1000;
		d.online = true;
		pressBack(ShadowDialog.getLatestDialog());
		waitUntil("the device online", () -> rowIcon(0) == R.drawable.online, 15);
		openDevice(0);
		acceptUpdateOffer();
		idle(4000);
		assertTrue(Activity1.group.IsUpdateProgressDialogShow());
	}
}
