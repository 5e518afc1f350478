package com.telbevan.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevan.concept.lian.been.DeviceOfflineDialog;
import com.telbevan.concept.lian.constant.Constant;
import com.telbevan.concept.lian.dao.DeviceManager;
import com.telbevan.helper.RequestHelper;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;

/** Opens a device screen as the user does: tap the device's online row in the device list. */
public abstract class DeviceScreenBase extends AppTestBase {

	/** As in a new process: no row position is left over from an earlier test's tap. */
	@Before
	public void noRowCarriedOver() {
		Constant.pos = -1;
	}

	/** Starts the stand-in with the devices, stores them in the app and starts the app. */
	protected MainActivity startWith(StandIn.Device... ds) throws Exception {
		startStandIn(ds);
		for (StandIn.Device d : ds) {
			DeviceManager.addDevice(context, d.id, d.type, "Heater " + d.id.substring(7), "0", d.code);
		}
		return startApp();
	}

	/** Waits for row 0 to show online, taps it and returns the screen it opens in Activity1. */
	protected <T extends Activity> T tapRow(Class<T> type) {
		return tapRow(type, 0);
	}

	/** The same with row i. */
	protected <T extends Activity> T tapRow(Class<T> type, int i) {
		waitUntil("row online", () -> rowIcon(i) == R.drawable.online, 20);
		ListView list = first().findViewById(R.id.DeviceList);
		list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
		idle(100);
		return type.cast(Activity1.group.getLocalActivityManager().getActivity(type.getSimpleName()));
	}

	/** As tapRow, then waits for the screen's LAN link: a tap before it goes to the cloud, which may not know the device. */
	protected <T extends Activity> T tapRowOverLan(Class<T> type) {
		T s = tapRow(type);
		waitUntil("the LAN link", () -> RequestHelper.getInstance().isLocalConnected(), 5);
		return s;
	}

	/** As tapRow, once the cloud has given the row its server IP (a moment after the first probe answer). */
	protected <T extends Activity> T tapRowWithServer(Class<T> type) {
		waitUntil("row online", () -> rowIcon(0) == R.drawable.online, 20);
		idle(1000);
		T s = tapRow(type);
		assertFalse("the row has no server IP", TextUtils.isEmpty(s.getIntent().getStringExtra("ServerIp")));
		return s;
	}

	/**
	 * The open screen's device d goes silent; the user leaves through the offline dialog and at once
	 * opens device b of row 1. No offline dialog follows onto b's screen.
	 */
	protected void offlineDialogStaysWith(StandIn.Device d, StandIn.Device b, Class<? extends Activity> type) {
		d.online = false;
		waitUntil("offline dialog", () -> showing(DeviceOfflineDialog.class), 20);
		pressBack(ShadowDialog.getLatestDialog());
		int shown = ShadowDialog.getShownDialogs().size();
		Activity s = tapRow(type, 1);
		assertEquals(b.id, s.getIntent().getStringExtra("DeviceDid"));
		idle(11000);
		assertTrue(ShadowDialog.getShownDialogs().stream().skip(shown).noneMatch(x -> x instanceof DeviceOfflineDialog));
	}

	/** Taps a view as a user can: only when it takes taps, and past the screens' click guard. */
	protected void press(View v) {
		idle(400);
		assertTrue("view " + v.getResources().getResourceEntryName(v.getId()) + " takes no taps", v.isClickable());
		v.performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static boolean checked(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	/** The drawable a view shows as its background. */
	protected static int bg(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** True if the latest dialog is of the given type and showing; it must be shown on the main thread. */
	protected static boolean showing(Class<? extends Dialog> type) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (!type.isInstance(d) || !d.isShowing()) {
			return false;
		}
		Object root = d.getWindow().getDecorView().getViewRootImpl();
		assertNotNull(type.getSimpleName() + " has no window", root);
		assertSame(type.getSimpleName() + " shown off the main thread", Looper.getMainLooper().getThread(),
				ReflectionHelpers.getField(root, "mThread"));
		return true;
	}
}
