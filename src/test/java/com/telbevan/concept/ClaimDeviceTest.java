/*
 * Tests claiming a device the app has not stored. openFoundDevice starts a StandIn device the
 * cloud does not know, starts the app, waits for its row to show the password_error icon and taps
 * it to reach InputPassword. enter types a code into Device_Code and clicks the button found by
 * its label, and mark reads which drawable the PasswordState view shows. A wrong or empty code
 * sets the password_state mark, keeps the screen open and stores nothing. The right code finishes
 * the screen and stores one device with its serial number and code.
 */
package com.telbevan.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.telbevan.concept.lian.been.DeviceItem;
import com.telbevan.concept.lian.dao.DeviceManager;

import java.util.List;

import org.junit.Test;

import standin.StandIn;

/** An unknown device that answers the probe is claimed with its code in InputPassword. */
public class ClaimDeviceTest extends AppTestBase {
	/**
	 * Set by openFoundDevice, which every test calls first; the tests later read its id and code.
	 */
	private StandIn.Device device;

	@Test
	public void wrongCodeIsMarkedRightCodeStoresTheDevice() throws Exception {
		InputPassword input = openFoundDevice();
		enter(input, "111111");
		assertEquals(R.drawable.password_state, mark(input));
		assertFalse(input.isFinishing());
		assertTrue(DeviceManager.queryAllDevice(context).isEmpty());

		enter(input, device.code);
		assertTrue(input.isFinishing());
		// MainActivity was paused and stopped when InputPassword opened; bringing it back lets the
		// list show the claimed device.
		mainController().restart().start().resume();
		waitUntil("the claimed device online", () -> rowIcon(0) == R.drawable.online, 10);
		List<DeviceItem> stored = DeviceManager.queryAllDevice(context);
		assertEquals(1, stored.size());
		assertEquals(device.id, stored.get(0).getSerialNumber());
		assertEquals(device.code, stored.get(0).getcode());
	}

	@Test
	public void emptyCodeIsRefused() throws Exception {
		InputPassword input = openFoundDevice();
		enter(input, "");
		assertEquals(R.drawable.password_state, mark(input));
		assertFalse(input.isFinishing());
		assertTrue(DeviceManager.queryAllDevice(context).isEmpty());
	}

	/** The unknown device shows as a row with the wrong-code mark; tapping it opens InputPassword. */
	private InputPassword openFoundDevice() throws Exception {
		device = new StandIn.Device("LC9-AB-000004", "246810", "5331-HEATER", "127.0.0.2");
		device.cloud = false;
		startStandIn(device);
		startApp();
		waitUntil("the unknown device listed", () -> rowIcon(0) == R.drawable.password_error, 10);
		ListView list = first().findViewById(R.id.DeviceList);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Pauses and stops MainActivity as the system does when another screen covers it, before
		// follow yields the InputPassword the tap started.
		mainController().pause().stop();
		InputPassword input = follow(first(), InputPassword.class);
		// A fresh screen has no mark, so mark returns 0.
		assertEquals(0, mark(input));
		return input;
	}

	private void enter(InputPassword input, String code) {
		((EditText) input.findViewById(R.id.Device_Code)).setText(code);
		button(input.getWindow().getDecorView(), input.getString(R.string.sure)).performClick();
		// Lets the click's work run before the caller checks the mark and the database.
		idle(100);
	}

	/** The drawable of the error mark next to the code field, 0 if none. */
	private static int mark(InputPassword input) {
		View mark = input.findViewById(R.id.PasswordState);
		// With a background, the Robolectric shadow gives the resource id the drawable was
		// inflated from.
		return mark.getBackground() == null ? 0 : shadowOf(mark.getBackground()).getCreatedFromResId();
	}

	/** The button under v that shows text (Input_Password's button has no id). */
	private static Button button(View v, String text) {
		// Depth-first search; contentEquals compares the label with the button's CharSequence
		// text.
		if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
