/*
 * Tests the device list on MainActivity and two network helpers it relies on. Stored devices that
 * answer on the LAN show online, and one that stops answering goes offline once its last reply is
 * more than 12 s old. A device reachable only through the cloud shows online and stays online
 * through brief cloud outages. An unknown LC9 device is listed with the code mark while the LC7
 * one is not. Two tests call helpers directly: a ProbeRunnable whose UDP port is taken must report
 * one failure and leave no ProbeReceiveRunnable thread, and HttpUtils.sendPostMessage must send
 * JSON, return null for a non-JSON reply and close its connection.
 */
package com.telbevan.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevan.concept.lian.constant.Constant;
import com.telbevan.concept.lian.dao.DeviceManager;
import com.telbevan.concept.lian.net.ProbeCallback;
import com.telbevan.concept.lian.net.ProbeReceiveRunnable;
import com.telbevan.concept.lian.net.ProbeRunnable;
import com.telbevan.concept.lian.utils.HttpUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.Test;

import standin.StandIn;

public class DeviceListTest extends AppTestBase {

	@Test
	public void storedDevicesShowOnlineWhileTheyAnswer() throws Exception {
		StandIn.Device a = new StandIn.Device("LC9-AB-000001", "123456", "5250-HEATER", "127.0.0.2");
		StandIn.Device b = new StandIn.Device("LC9-AB-000002", "654321", "5331-HEATER", "127.0.0.3");
		a.cloud = b.cloud = false;
		startStandIn(a, b);
		// Both devices are stored before startApp, so the list opens with two rows.
		DeviceManager.addDevice(context, a.id, a.type, "Heater 000001", "0", a.code);
		DeviceManager.addDevice(context, b.id, b.type, "Heater 000002", "0", b.code);
		startApp();
		waitUntil("both online", () -> rowIcon(0) == R.drawable.online && rowIcon(1) == R.drawable.online, 15);
		// A default name shows the word Device with the name's second word.
		ListView list = first().findViewById(R.id.DeviceList);
		for (int i = 0; i < 2; i++) {
			assertEquals(context.getString(R.string.Devices) + " 00000" + (i + 1),
					((TextView) list.getChildAt(i).findViewById(R.id.DeviceName)).getText().toString());
		}

		// The first stops answering (a reply already sent is taken first). The app drops a device
		// whose last reply is more than 12 s old on SystemClock, checked as the next datagram comes
		// in: that time passes on the clock, and the second's next reply, within 3 s, shows it.
		a.lan = false;
		// Lets a reply already on its way be taken before the clock jumps.
		idle(500);
		// Robolectric's paused main looper moves SystemClock forward 12 s without waiting in real
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(12, TimeUnit.SECONDS);
		waitUntil("first offline, second online", () -> rowIcon(0) == R.drawable.offline && rowIcon(1) == R.drawable.online, 10);
	}

	@Test
	public void deviceReachableOnlyThroughCloudShowsOnline() throws Exception {
		StandIn.Device a = new StandIn.Device("LC9-AB-000001", "123456", "5331-HEATER", "127.0.0.2");
		// With its LAN link off, only the cloud can report the device.
		a.lan = false;
		startStandIn(a);
		DeviceManager.addDevice(context, a.id, a.type, "Heater 000001", "0", a.code);
		startApp();
		waitUntil("online through the cloud", () -> rowIcon(0) == R.drawable.online, 10);
	}

	@Test
	public void cloudDevicesStayOnlineThroughSingleFailedChecks() throws Exception {
		StandIn.Device[] ds = new StandIn.Device[3];
		for (int i = 0; i < ds.length; i++) {
			ds[i] = new StandIn.Device("LC9-AB-00000" + (i + 1), "123456", "5331-HEATER", "127.0.0." + (i + 2));
			ds[i].lan = false;
			DeviceManager.addDevice(context, ds[i].id, ds[i].type, "Heater " + i, "0", ds[i].code);
		}
		startStandIn(ds);
		startApp();
		BooleanSupplier allOnline = () -> rowIcon(0) == R.drawable.online && rowIcon(1) == R.drawable.online
				&& rowIcon(2) == R.drawable.online;
		waitUntil("all online", allOnline, 15);

		// For 5 s the cloud reports each device offline: one or two of its checks (every 4 s) fail.
		for (StandIn.Device d : ds) {
			d.cloud = false;
		}
		// Sixty steps of 100 ms: the cloud is restored at step 50, 5 s in, and every step checks
		// all three rows.
		for (int t = 0; t < 60; t++) {
			if (t == 50) {
				for (StandIn.Device d : ds) {
					d.cloud = true;
				}
			}
			idle(100);
			// For example, a failure at t = 12 reads "after 1200 ms".
			assertTrue("a device shown offline after " + t * 100 + " ms", allOnline.getAsBoolean());
		}
	}

	@Test
	public void unknownDeviceIsAddedWithCodeToEnterAndForeignIdIgnored() throws Exception {
		StandIn.Device foreign = new StandIn.Device("LC7-AB-000003", "111111", "5331-HEATER", "127.0.0.2");
		StandIn.Device unknown = new StandIn.Device("LC9-AB-000004", "222222", "5331-HEATER", "127.0.0.3");
		// Replies go out in this order, so the foreign one has been taken when the unknown one shows.
		startStandIn(foreign, unknown);
		startApp();
		waitUntil("unknown device listed", () -> rowIcon(0) == R.drawable.password_error, 10);
		// One row only: the foreign device never got a row.
		assertEquals(1, ((ListView) first().findViewById(R.id.DeviceList)).getChildCount());
	}

	@Test
	public void probeWhosePortIsTakenLeavesNoReceiverRunning() throws Exception {
		List<Exception> failures = new CopyOnWriteArrayList<>();
		// Binding the probe port first makes the probe's own bind fail; the port is freed only
		// after the checks.
		try (DatagramSocket taken = new DatagramSocket(Constant.DEVICE_PROBE_PORT)) {
			Thread probe = new Thread(new ProbeRunnable("127.255.255.255", new ProbeCallback() {
				public void onSuccess(String a, String b, String c, String d, String e, String f) {
				}

				public void onFailed(Exception e) {
					failures.add(e);
				}
			}));
			probe.start();
			// A false isAlive after the 2 s join shows the probe thread ended and did not hang.
			probe.join(2000);
			assertFalse(probe.isAlive());
			// Gives any receiver thread time to start before the stack scan.
			Thread.sleep(300);
		}
		assertEquals(1, failures.size());
		// Searches every live thread's stack frames for a ProbeReceiveRunnable frame.
		assertTrue(Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(f -> f.getClassName().equals(ProbeReceiveRunnable.class.getName())));
	}

	/** The cloud POST the list's remote probe makes, answered with an error status, then with no JSON. */
	@Test
	public void cloudPostIsJsonAndItsConnectionClosedWhateverTheAnswer() throws Exception {
		for (String status : new String[] {"500 Internal Server Error", "200 OK"}) {
			// Port 0 lets the system pick a free port; backlog 1 on loopback suits the single
			// connection.
			try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
				FutureTask<JSONObject> post = new FutureTask<>(
						() -> HttpUtils.sendPostMessage("{}", "utf-8", "http://127.0.0.1:" + server.getLocalPort()));
				new Thread(post).start();
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					StringBuilder head = new StringBuilder();
					// Reads header lines until the blank line that ends them.
					for (String line; !(line = in.readLine()).isEmpty();) {
						head.append(line).append('\n');
					}
					assertTrue(head.toString(), head.toString().contains("Content-Type: application/json\n"));
					// Consumes the two-byte body "{}".
					in.skip(2);
					// Content-Length lets the client read exactly the four-byte non-JSON body.
					s.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Length: 4\r\n\r\nnone").getBytes(StandardCharsets.UTF_8));
					// Null is expected for both the error status and the 200 reply.
					assertNull(post.get(5, TimeUnit.SECONDS));
					s.setSoTimeout(2000);
					// Read returns -1 only after the client closes its side; with no close, the 2
					// s timeout throws instead.
					assertEquals(status, -1, in.read());
				}
			}
		}
	}
}
