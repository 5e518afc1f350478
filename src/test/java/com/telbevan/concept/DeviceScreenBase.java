package com.telbevan.concept;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevan.concept.lian.constant.Constant;
import com.telbevan.concept.lian.dao.DeviceManager;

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

	/** Starts the stand-in with the device, stores it in the app and starts the app. */
	protected MainActivity startWith(StandIn.Device d) throws Exception {
		startStandIn(d);
		DeviceManager.addDevice(context, d.id, d.type, "Heater " + d.id.substring(7), "0", d.code);
		return startApp();
	}

	/** Waits for row 0 to show online, taps it and returns the screen it opens in Activity1. */
	protected <T extends Activity> T tapRow(Class<T> type) {
		waitUntil("row online", () -> rowIcon(0) == R.drawable.online, 20);
		ListView list = first().findViewById(R.id.DeviceList);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		idle(100);
		return type.cast(Activity1.group.getLocalActivityManager().getActivity(type.getSimpleName()));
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
