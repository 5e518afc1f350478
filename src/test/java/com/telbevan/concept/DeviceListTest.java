package com.telbevan.concept;

import static org.junit.Assert.assertTrue;

import com.telbevan.concept.lian.dao.DeviceManager;

import org.junit.Test;

import standin.StandIn;

public class DeviceListTest extends AppTestBase {

	@Test
	public void storedDevicesThatAnswerShowOnline() throws Exception {
		StandIn.Device a = new StandIn.Device("LC9-AB-000001", "123456", "5250-HEATER", "127.0.0.2");
		StandIn.Device b = new StandIn.Device("LC9-AB-000002", "654321", "5331-HEATER", "127.0.0.3");
		a.cloud = b.cloud = false;
		startStandIn(a, b);
		DeviceManager.addDevice(context, a.id, a.type, "Heater 000001", "0", a.code);
		DeviceManager.addDevice(context, b.id, b.type, "Heater 000002", "0", b.code);
		startApp();
		waitUntil("both online", () -> rowIcon(0) == R.drawable.online && rowIcon(1) == R.drawable.online, 15);
	}

}
