package com.telbevan.concept;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevan.concept.lian.dao.DeviceManager;

import org.junit.Test;

import standin.StandIn;

/**
 * The start command (scripts/start.sh), not a test: the stand-in with the two devices of
 * StandIn.main, the app started from its launcher activity, and the device screen printed once the
 * probes have settled.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		startStandIn(new StandIn.Device("LC9-AB-000001", "123456", "5250-HEATER", "127.0.0.2"),
				new StandIn.Device("LC9-AB-000002", "123456", "5331-HEATER", "127.0.0.3"));
		standIn.latestVersion = "1.2.8";
		// Robolectric starts with an empty database: the devices are stored as a user who added
		// them earlier has them.
		for (StandIn.Device d : standIn.devices) {
			DeviceManager.addDevice(context, d.id, d.type, context.getString(R.string.Devices) + " " + d.id.split("-")[2],
					"0", d.code);
		}
		MainActivity main = startApp();
		waitUntil("both devices online", () -> rowIcon(0) == R.drawable.online && rowIcon(1) == R.drawable.online, 20);

		ListView list = first().findViewById(R.id.DeviceList);
		ViewGroup page = (ViewGroup) list.getParent();
		StringBuilder title = new StringBuilder();
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) != list) {
				title.append(texts(page.getChildAt(i)));
			}
		}
		System.out.println();
		System.out.println("Device screen: " + title.toString().trim().replace("\n", " | "));
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.DeviceName);
			System.out.println("  " + name.getText() + "  " + (rowIcon(i) == R.drawable.online ? "online" : "offline"));
		}
		System.out.println("Tabs: " + texts(main.findViewById(R.id.main_radio)).trim().replace("\n", " | "));
		System.out.println();
	}
}
