package com.telbevan.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telbevan.bean.DeviceItemBean;
import com.telbevan.bean.EntryBean;
import com.telbevan.common.BaseThread;
import com.telbevan.common.LibConstant;
import com.telbevan.configure.ConfigureSendThread;
import com.telbevan.configure.NewConfigureSendThread;
import com.telbevan.concept.AppTestBase;
import com.telbevan.expetion.ConfigureException;
import com.telbevan.expetion.ProbeException;
import com.telbevan.listener.ConfigureListener;
import com.telbevan.listener.ISearchCallBack;
import com.telbevan.listener.ResponseCallBack;
import com.telbevan.listener.UpdateListener;
import com.telbevan.request.ParamsHelper;
import com.telbevan.utils.StringUtils;

import java.net.BindException;
import java.net.DatagramSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import standin.StandIn;

/** The SDK calls no screen makes, called as an app using the SDK would call them. */
public class SdkCallsTest extends AppTestBase {
	private static final String ID = "LC9-AB-000001", CLOUD = "http://127.0.0.1:6001";

	/**
	 * Copy-on-write lists let SDK callbacks append from their own threads while the test thread
	 * reads.
	 */
	private final List<String> results = new CopyOnWriteArrayList<>();
	private final List<Exception> failures = new CopyOnWriteArrayList<>();
	private final List<DeviceItemBean> devices = new CopyOnWriteArrayList<>();

	@Before
	public void initSdk() {
		TelbeVan.init(new EntryBean.EntryBeanBuilder().smartConfigPort(15000).probePort(15003)
				.localCommunicationPort(6002).remoteCommunicationPort(6001).filterTag("LC9").url(CLOUD).build());
	}

	/**
	 * Lets virtual time run ahead of real time, for the SDK's count-downs (main looper timers) while
	 * nothing on the network can change the outcome.
	 */
	private static void skip(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private StandIn.Device startDevice() throws Exception {
		StandIn.Device d = new StandIn.Device(ID, "123456", "5331-HEATER", "127.0.0.2");
		startStandIn(d);
		return d;
	}

	private static DeviceItemBean bean(StandIn.Device d) {
		return new DeviceItemBean.DeviceItemBuilder().deviceId(d.id).key(d.code).serverIp(CLOUD).build();
	}

	private final UpdateListener updateListener = new UpdateListener() {
		@Override
		public void onSuccess(boolean isMcu, String version) {
			// Results read "soft 1.2.8" or "mcu <version>", so one list compare checks both the
			// kind of update and the version.
			results.add((isMcu ? "mcu " : "soft ") + version);
		}

		@Override
		public void onFailed() {
			results.add("failed");
		}
	};

	@Test
	public void checkVerHandsOverTheVersionsTheCloudKnows() throws Exception {
		StandIn.Device d = startDevice();
		standIn.latestVersion = "1.2.8";
		UpdateHelper.getInstance().checkVer(ParamsHelper.getUpdateVersionInfo(d.id), bean(d),
				(ver, hw, mcu, cmcu) -> results.add(ver + " " + hw + " " + mcu + " " + cmcu));
		waitUntil("the versions", () -> !results.isEmpty(), 5);
		// The device runs 1.2.7 and the second value follows the latestVersion set above.
		assertEquals("1.2.7 1.2.8 1.0.3 1.0.3", results.get(0));

		// The cloud no longer knows the device, so its reply has no versions.
		d.cloud = false;
		UpdateHelper.getInstance().checkVer(ParamsHelper.getUpdateVersionInfo(d.id), bean(d),
				(ver, hw, mcu, cmcu) -> results.add(ver + " " + hw + " " + mcu + " " + cmcu));
		waitUntil("the answer without versions", () -> results.size() == 2, 5);
		// Concatenation turns each missing version into "null", so four nulls show the callback
		// still ran once, with no versions.
		assertEquals("null null null null", results.get(1));
	}

	@Test
	public void softUpdateEndsWhenTheDeviceAnswersWithTheNewVersion() throws Exception {
		StandIn.Device d = startDevice();
		standIn.latestVersion = "1.2.8";
		standIn.rebootMillis = 500;
		UpdateHelper.getInstance().startSoftUpdate(context, bean(d), ParamsHelper.sendUpdateCommand(d.id),
				updateListener, "1.2.8", ParamsHelper.getUpdateVersionInfo(d.id));
		waitUntil("the device rebooted", () -> d.online && "1.2.8".equals(d.version), 5);
		// The helper probes only from 20 s on.
		skip(21);
		waitUntil("the update's end", () -> !results.isEmpty(), 10);
		assertEquals(List.of("soft 1.2.8"), results);
	}

	@Test
	public void remoteSoftUpdateEndsOnlyOnceTheCloudReportsTheNewVersion() throws Exception {
		StandIn.Device d = startDevice();
		// With lan off the device can't answer on the LAN, so only the cloud's report can end the
		// update.
		d.lan = false;
		standIn.rebootMillis = 500;
		// The cloud knows no newer firmware: the device comes back with 1.2.7, which "hw" also says.
		UpdateHelper.getInstance().startSoftUpdate(context, bean(d), ParamsHelper.sendUpdateCommand(d.id),
				updateListener, "1.2.8", ParamsHelper.getUpdateVersionInfo(d.id));
		// Even past the 20 s mark nothing is reported, because the cloud still reports 1.2.7
		// rather than the 1.2.8 target.
		idle(1500);
		skip(21);
		idle(3000);
		assertTrue(results.isEmpty());

		d.version = "1.2.8";
		waitUntil("the update's end", () -> !results.isEmpty(), 10);
		assertEquals(List.of("soft 1.2.8"), results);
	}

	@Test
	public void mcuUpdateEndsWhenTheDeviceAnswersWithTheNewMcuVersion() throws Exception {
		StandIn.Device d = startDevice();
		standIn.rebootMillis = 500;
		// What the device will report in its probe answers once its MCU is updated.
		String newMcu = StringUtils.strToHexStr("1.0.4");
		UpdateHelper.getInstance().startMcuUpdate(context, bean(d), ParamsHelper.sendUpdateCommand(d.id),
				updateListener, newMcu);
		// Set only after the command is sent, so the device comes back from its reboot reporting
		// the new MCU string, which the listener hands back unchanged.
		d.mcuVersion = newMcu;
		waitUntil("the device rebooted", () -> d.online, 5);
		skip(21);
		waitUntil("the update's end", () -> !results.isEmpty(), 10);
		assertEquals(List.of("mcu " + newMcu), results);
	}

	@Test
	public void updateFailsWhenTheDeviceNeverComesBack() throws Exception {
		StandIn.Device d = startDevice();
		standIn.latestVersion = "1.2.8";
		// A reboot time of Integer.MAX_VALUE milliseconds keeps the device silent for the whole
		// test.
		standIn.rebootMillis = Integer.MAX_VALUE;
		UpdateHelper.getInstance().startSoftUpdate(context, bean(d), ParamsHelper.sendUpdateCommand(d.id),
				updateListener, "1.2.8", ParamsHelper.getUpdateVersionInfo(d.id));
		waitUntil("the device gone quiet", () -> !d.online, 5);
		skip(30);
		idle(4000);
		skip(91);
		// After 121 s of skipped time the listener has reported one failure and no success.
		assertEquals(List.of("failed"), results);
	}

	private final ISearchCallBack searchCallBack = new ISearchCallBack() {
		@Override
		public void onSuccess(DeviceItemBean bean) {
			devices.add(bean);
		}

		@Override
		public void onFailed(Exception e) {
			failures.add(e);
		}
	};

	@Test
	public void searchHandsOverEachAnsweringDeviceUntilStopped() throws Exception {
		StandIn.Device d = startDevice();
		SearchLocalDevice.mInstance.startSearch(context, searchCallBack);
		waitUntil("a device", () -> !devices.isEmpty(), 5);
		DeviceItemBean found = devices.get(0);
		// The bean carries every field of the probe answer, with the IP taken from the address the
		// answer came from.
		assertArrayEquals(new String[] {d.id, d.code, d.type, d.version, d.mcuVersion, d.data1(), "127.0.0.2"},
				new String[] {found.getDeviceId(), found.getKey(), found.getMcutypeName(), found.getVersion(),
						found.getMcuVersion(), found.getData(), found.getIp()});

		SearchLocalDevice.mInstance.stopSearch();
		idle(200);
		// Clearing only after the stop and a short idle keeps answers already in flight from
		// counting.
		devices.clear();
		// The device answers every 3 s.
		idle(3500);
		assertTrue(devices.isEmpty());
	}

	@Test
	public void searchFailsWhenNoDeviceAnswers() {
		SearchLocalDevice.mInstance.startSearch(context, searchCallBack);
		idle(200);
		// 12 s without an answer, checked when the next datagram (the search's own probe) comes in.
		skip(13);
		waitUntil("the search's failure", () -> failures.stream().anyMatch(e -> e instanceof ProbeException), 6);
		assertTrue(devices.isEmpty());
		SearchLocalDevice.mInstance.stopSearch();
	}

	private final ConfigureListener configureListener = new ConfigureListener() {
		@Override
		public void onSuccess(DeviceItemBean bean) {
			devices.add(bean);
		}

		@Override
		public void onFailed(Exception e) {
			failures.add(e);
		}
	};

	@Test
	public void apConfigureHandsOverTheDeviceThatTookTheNetwork() throws Exception {
		StandIn.Device ap = new StandIn.Device(ID, "123456", "5331-HEATER", "127.0.0.2");
		standIn = new StandIn();
		standIn.apDevice = ap;
		standIn.smartConfigPort = LibConstant.SMART_CONFIG_PORT;
		standIn.start();
		// The phone has joined the device's own network: the device is the gateway.
		setWifi("Lian-000001", ip(127, 0, 0, 2));
		ApConfigureHelper.getInstance().startApConfigure(context, "Home", "secret12", configureListener);
		waitUntil("the configured device", () -> !devices.isEmpty(), 10);
		idle(200);
		ApConfigureHelper.getInstance().stopApConfigure();
		DeviceItemBean found = devices.get(0);
		assertArrayEquals(new String[] {ID, "123456", "127.0.0.2"},
				new String[] {found.getDeviceId(), found.getKey(), found.getIp()});
		assertEquals("Home", standIn.apSsid);
		assertEquals("secret12", standIn.apPassword);
		// Closing the socket at the end is no failure.
		assertTrue(failures.isEmpty());
	}

	@Test
	public void apConfigureFailsWhenNoDeviceAnswers() {
		setWifi("Lian-000001", ip(127, 0, 0, 2));
		ApConfigureHelper.getInstance().startApConfigure(context, "Home", "secret12", configureListener);
		idle(200);
		// The helper gives up after 100 s.
		skip(101);
		idle(200);
		ApConfigureHelper.getInstance().stopApConfigure();
		assertTrue(devices.isEmpty());
		assertTrue(failures.stream().anyMatch(e -> e instanceof ConfigureException));
		// Giving up is reported once, and stopping afterwards adds no second failure.
		assertEquals(1, failures.size());
	}

	@Test
	public void smartConfigureFailsOnceWhenNoDeviceAnswers() {
		ConfigureHelper.getInstance().startConfigure(context, "Home", "secret12", configureListener);
		idle(200);
		// The helper gives up after 100 s.
		skip(101);
		idle(200);
		ConfigureHelper.getInstance().stopConfigure();
		// The give-up after 101 s is reported once, as a ConfigureException.
		assertEquals(1, failures.size());
		assertTrue(failures.get(0) instanceof ConfigureException);
		// The multicast lock taken for each receive is let go.
		assertEquals(0, shadowOf(wifiManager).getActiveLockCount());
	}

	@Test
	public void smartConfigureOnABusyPortFailsOnceAndEnds() throws Exception {
		// Holding the smart config port in try-with-resources makes the helper's own bind fail;
		// the socket is closed only after stopConfigure.
		try (DatagramSocket busy = new DatagramSocket(LibConstant.SMART_CONFIG_PORT)) {
			ConfigureHelper.getInstance().startConfigure(context, "Home", "secret12", configureListener);
			idle(300);
			ConfigureHelper.getInstance().stopConfigure();
		}
		assertEquals(1, failures.size());
		// The single failure is the BindException itself, and no multicast lock stays held.
		assertTrue(failures.get(0) instanceof BindException);
		assertEquals(0, shadowOf(wifiManager).getActiveLockCount());
	}

	@Test
	public void sendThreadsGivenALengthOfOneStopWhenAsked() throws Exception {
		// Both threads share a lengths list ending in 1; each is started, stopped and given 2 s to
		// end, and a live thread fails the check named by its class.
		ArrayList<Integer> lengths = new ArrayList<>(List.of(40, 1));
		for (BaseThread t : new BaseThread[] {new ConfigureSendThread(lengths),
				new NewConfigureSendThread(new ArrayList<>(List.of("239.6.0.0")), lengths, context)}) {
			t.start();
			idle(200);
			t.stopThread();
			t.join(2000);
			assertFalse(t.getClass().getSimpleName(), t.isAlive());
		}
	}

	/** Hands what a device request's callback gets to results: "name wifi_cmd suc" or "name failed". */
	private ResponseCallBack record(String name) {
		return new ResponseCallBack() {
			@Override
			public void onSuccess(int code, JSONObject json) {
				// Records the reply's code and its "suc" field, for example "status 61 00".
				results.add(name + " " + code + " " + json.optString("suc"));
			}

			@Override
			public void onFailed(Exception e) {
				results.add(name + " failed");
			}

			@Override
			public void ServiceIpCallBack(String ip) {
			}
		};
	}

	private void connect(StandIn.Device d) {
		RequestHelper.getInstance().createSocket(d.address);
		waitUntil("the socket", () -> RequestHelper.getInstance().isLocalConnected(), 5);
	}

	@Test
	public void eachSocketRequestGetsItsOwnReplyOrFailure() throws Exception {
		StandIn.Device d = startDevice();
		connect(d);
		String status = ParamsHelper.getRemoteIsOnline(d.id, d.code);
		// The device answers only once the test lets go of it; the second request is made meanwhile.
		synchronized (d) {
			RequestHelper.getInstance().requestLocalData(d.address, status, record("status"), false);
			idle(300);
			RequestHelper.getInstance().requestLocalData(d.address,
					"{\"app_cmd\":\"60\",\"imei\":\"" + d.id + "\",\"data0\":\"02-01\"}", record("power"), false);
			idle(300);
		}
		waitUntil("both replies", () -> results.size() == 2, 5);
		// A reply that comes after its request has failed is handed to no one.
		synchronized (d) {
			RequestHelper.getInstance().requestLocalData(d.address, status, record("late"), false);
			idle(300);
			// Pushing the looper 3 s ahead while the answer is held makes the late request time
			// out first; its reply, released afterwards, finds no waiting callback.
			skip(3);
		}
		idle(1000);
		RequestHelper.getInstance().releaseSocket();
		assertEquals(List.of("status 61 00", "power 60 00", "late failed"), results);
	}

	@Test
	public void requestForAnotherDeviceThanTheSocketsGoesToTheCloud() throws Exception {
		StandIn.Device a = startDevice();
		StandIn.Device b = new StandIn.Device("LC9-AB-000002", "654321", "5331-HEATER", "127.0.0.3");
		standIn.add(b);
		connect(a);
		// The socket is open to a but the bean is for b, so the request goes through the cloud
		// server and still gets b's status reply.
		RequestHelper.getInstance().requestData(new DeviceItemBean.DeviceItemBuilder().deviceId(b.id).key(b.code)
				.ip(b.address).serverIp(CLOUD).build(), ParamsHelper.getRemoteIsOnline(b.id, b.code), record("b"), false);
		waitUntil("the reply", () -> !results.isEmpty(), 5);
		RequestHelper.getInstance().releaseSocket();
		assertEquals(List.of("b 61 00"), results);
	}

	@Test
	public void cloudRequestWithoutServerUrlGoesWhereTheLookupSays() throws Exception {
		// No cloud yet: the lookup fails, and that is told once.
		RequestHelper.getInstance().requestRemoteData(ID, "", ParamsHelper.getRemoteIsOnline(ID, "123456"), record("none"));
		idle(1500);
		assertEquals(List.of("none failed"), results);
		StandIn.Device d = startDevice();
		RequestHelper.getInstance().requestRemoteData(d.id, "", ParamsHelper.getRemoteIsOnline(d.id, d.code), record("status"));
		waitUntil("the reply", () -> results.size() > 1, 5);
		idle(300);
		assertEquals(List.of("none failed", "status 61 00"), results);
	}

	@Test
	public void apSocketListenerHearsOfAFailedConnect() {
		List<Boolean> connected = new CopyOnWriteArrayList<>();
		RequestHelper.getInstance().createAPSocket("127.0.0.9", connected::add);
		waitUntil("the connect's outcome", () -> !connected.isEmpty(), 5);
		RequestHelper.getInstance().releaseSocket();
		assertEquals(List.of(false), connected);
	}

	@Test
	public void beansWithTheSameDeviceIdAreOneInAHashSet() {
		Set<DeviceItemBean> set = new HashSet<>(List.of(new DeviceItemBean.DeviceItemBuilder().deviceId(ID).ip("127.0.0.2").build(),
				new DeviceItemBean.DeviceItemBuilder().deviceId(ID).build()));
		// Beans with one device id but different IPs count as one, and a bean carrying only that
		// id is found in the set.
		assertEquals(1, set.size());
		assertTrue(set.contains(new DeviceItemBean.DeviceItemBuilder().deviceId(ID).build()));
	}
}
