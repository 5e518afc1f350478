/*
 * Three startup checks. Devices stored before launch fill the device list, each bottom radio
 * button switches the tab content, and an intent for a device with a different id prefix, or a
 * later plain new intent, still leaves a single tab. Apps start through the splash as AppTestBase
 * does, apart from the last test, which opens MainActivity directly with its intent.
 */
package com.telbevan.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevan.concept.lian.dao.DeviceManager;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

	@Test
	public void startListsStoredDevicesOnDeviceTab() {
		// Stored before startApp, so the list can only come from storage.
		DeviceManager.addDevice(context, "LC9-AB-000001", "5250-HEATER", "Heater 000001", "0", "123456");
		DeviceManager.addDevice(context, "LC9-AB-000002", "5331-HEATER", "Heater 000002", "0", "654321");
		startApp();
		ListView list = first().findViewById(R.id.DeviceList);
		assertEquals(2, list.getAdapter().getCount());
		// The adapter count and the drawn rows must both be 2, so the rows were actually laid out.
		assertEquals(2, list.getChildCount());
	}

	@Test
	public void eachTabOpensItsScreen() {
		MainActivity main = startApp();
		main.findViewById(R.id.radio_button1).performClick();
		assertNotNull(main.getTabHost().getCurrentView().findViewById(R.id.ryt_change_language));
		main.findViewById(R.id.radio_button2).performClick();
		TextView version = main.getTabHost().getCurrentView().findViewById(R.id.tv_version);
		assertTrue(version.getText().toString().contains(BuildConfig.VERSION_NAME));
		main.findViewById(R.id.radio_button0).performClick();
		// The device tab's content is Activity1.group's own window.
		assertSame(Activity1.group.getWindow().getDecorView(), main.getTabHost().getCurrentView());
		assertNotNull(first().findViewById(R.id.DeviceList));
	}

	@Test
	public void aDeviceOfAnotherMakeOrANewIntentLeavesOneDeviceTab() {
		// The XY1 prefix differs from the LC9 ids elsewhere, and TYPE is left out.
		Intent other = new Intent(context, MainActivity.class).putExtra("NAME", "Heater")
				.putExtra("DID", "XY1-AB-000001").putExtra("CODE", "123456");
		MainActivity main = startMain(other);
		assertEquals(1, main.getTabWidget().getTabCount());
		assertSame(Activity1.group.getWindow().getDecorView(), main.getTabHost().getCurrentView());
		// A second intent with no extras must not add a tab either.
		mainController().newIntent(new Intent(context, MainActivity.class));
		assertEquals(1, main.getTabWidget().getTabCount());
	}
}
