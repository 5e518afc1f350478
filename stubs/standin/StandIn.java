/*
 * Stand-in for the maker's Wi-Fi heater controllers and their cloud server, for tests and local
 * runs on loopback only. It is not a rebuilt device or server: it answers the app's exchanges as
 * described in shared/protocol.md, computed from the state held in Device objects.
 *
 * - LAN probe replies (UDP): every 3 s, for each online LAN device, "id#code#type#version#mcu#data1"
 *   is sent from device.address (ephemeral port) to 127.0.0.1:15003, unasked (the app holds 15003).
 * - Device TCP on device.address:6002: frames "##LLLL{json}&&" (app_cmd 61, 60, 65) and the
 *   unframed password change "{...app_cmd 19...}"; replies "##LLLL{json}&&" without newline.
 * - Cloud HTTP on 127.0.0.1:6001, any path, JSON body, app_cmd 101, 61, 60, 10, 24, 19.
 * - A device still to be provisioned (apDevice): AP-mode TCP (app_cmd 65), AP-mode UDP
 *   ("RMT%02d<ssid>%02d<pw>") and smart config (broadcasts to 127.255.255.255:smartConfigPort);
 *   after provisioning it answers probes like the other devices.
 *
 * Run on its own: java stubs/standin/StandIn.java (two devices, see main). Smart config and the
 * multicast it rides with must run in a private network namespace (protocol.md section 5).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class StandIn {
	public static final int PROBE_PORT = 15003, DEVICE_PORT = 6002, CLOUD_PORT = 6001;
	private static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8, LATIN1 = StandardCharsets.ISO_8859_1;

	/** One heater controller. All fields may be changed by a test at any time. */
	public static class Device {
		public volatile String id, code, type, version = "1.2.7", mcuVersion = hex("1.0.3".getBytes(UTF8)), address;
		public volatile boolean power, bigFire, eco, rotation;
		public volatile int setTemp, timerMin, roomTemp, energyWh;
		/** lan: answers probes and TCP; cloud: known to the cloud server; online: powered and reachable. */
		public volatile boolean lan = true, cloud = true, online = true;

		public Device(String id, String code, String type, String address) {
			this.id = id;
			this.code = code;
			this.type = type;
			this.address = address;
			boolean fahrenheit = type.contains("5250");
			roomTemp = fahrenheit ? 68 : 20;
			setTemp = fahrenheit ? 77 : 25;
		}

		/** Status string: room-0-0-timer-energy-set-hexstatus. */
		public synchronized String data1() {
			int bits = (power ? 1 : 0) | (bigFire ? 2 : 0) | (rotation ? 4 : 0) | (eco ? 8 : 0)
					| (power && setTemp > roomTemp ? 0x10 : 0);
			return roomTemp + "-0-0-" + timerMin + "-" + energyWh + "-" + setTemp + "-" + String.format("%02x", bits);
		}

		public String probeReply() {
			return id + "#" + code + "#" + type + "#" + version + "#" + mcuVersion + "#" + data1();
		}

		/** Applies a data0 command; false if the command is unknown. */
		synchronized boolean apply(String cmd) {
			switch (cmd == null ? "" : cmd) {
			case "02-01": power = true; return true;
			case "02-00": power = false; return true;
			case "02-02": bigFire = false; return true;
			case "02-03": bigFire = true; return true;
			case "02-04": rotation = !rotation; return true;
			case "02-05": eco = !eco; return true;
			}
			if (cmd != null && cmd.matches("01-0[12]-\\d+")) {
				int n = Integer.parseInt(cmd.substring(6));
				if (cmd.startsWith("01-01")) {
					setTemp = n;
				} else {
					timerMin = n * 60;
				}
				return true;
			}
			return false;
		}

		synchronized boolean changeCode(String oldCode, String newCode) {
			if (newCode == null || !code.equals(oldCode)) {
				return false;
			}
			code = newCode;
			return true;
		}
	}

	/** A Wi-Fi network the AP-mode device reports: bssid as 12 hex digits, signal a signed byte. */
	public static class Network {
		public String ssid, bssid;
		public int signal;
		public boolean locked;

		public Network(String ssid, String bssid, int signal, boolean locked) {
			this.ssid = ssid;
			this.bssid = bssid;
			this.signal = signal;
			this.locked = locked;
		}
	}

	/** Devices on the network (probed, served on TCP, known to the cloud if their flag says so). */
	public final List<Device> devices = new CopyOnWriteArrayList<>();
	/** Device still to be provisioned (AP mode or smart config); joins devices when provisioned. */
	public volatile Device apDevice;
	public final List<Network> networks = new CopyOnWriteArrayList<>();
	/** What the provisioning told apDevice. */
	public volatile String apSsid, apBssid, apPassword;
	/** Latest firmware ("hw" of app_cmd 10, version after app_cmd 24); null = the device's own. */
	public volatile String latestVersion;
	public volatile int rebootMillis = 5000;
	/** LibConstant.SMART_CONFIG_PORT of the app: 15000 after Appstart, 15100 without. */
	public volatile int smartConfigPort = 15000;

	private volatile boolean running;
	private HttpServer http;
	private final Set<Closeable> open = ConcurrentHashMap.newKeySet();
	private final List<Thread> threads = new CopyOnWriteArrayList<>();
	private volatile InetSocketAddress configTo;
	private volatile String configReply;
	private volatile boolean configAcked;

	public StandIn(Device... devices) {
		Collections.addAll(this.devices, devices);
	}

	public synchronized void start() throws IOException {
		running = true;
		for (Device d : devices) {
			serveTcp(d);
		}
		Device ap = apDevice;
		if (ap != null && !devices.contains(ap)) {
			serveTcp(ap);
		}
		spawn("standin-probe", this::probeLoop);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), CLOUD_PORT), 0);
		http.createContext("/", ex -> {
			String reply;
			try {
				reply = handle(null, new String(ex.getRequestBody().readAllBytes(), UTF8), false);
			} catch (RuntimeException e) {
				reply = null;
			}
			byte[] b = reply == null ? new byte[0] : reply.getBytes(UTF8);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(reply == null ? 400 : 200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		// The dispatcher thread takes its daemon flag from the thread that starts it.
		Thread t = spawn("standin-http-start", http::start);
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (ap != null) {
			startConfig(ap);
		}
	}

	public synchronized void stop() {
		running = false;
		if (http != null) {
			http.stop(0);
			http = null;
		}
		for (Closeable c : open) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
		for (Thread t : threads) {
			t.interrupt();
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		open.clear();
		threads.clear();
	}

	/** Adds a device; if already started, its TCP server starts too. */
	public synchronized void add(Device d) throws IOException {
		devices.add(d);
		if (running) {
			serveTcp(d);
		}
	}

	private Thread spawn(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		threads.add(t);
		t.start();
		return t;
	}

	// ---- LAN probe replies ----

	private void probeLoop() {
		InetSocketAddress app = new InetSocketAddress(InetAddress.getLoopbackAddress(), PROBE_PORT);
		while (running) {
			for (Device d : devices) {
				if (d.lan && d.online) {
					try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(d.address, 0))) {
						byte[] b = d.probeReply().getBytes(UTF8);
						s.send(new DatagramPacket(b, b.length, app));
					} catch (IOException e) {
					}
				}
			}
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	// ---- device TCP ----

	private void serveTcp(Device d) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(d.address, DEVICE_PORT));
		open.add(server);
		spawn("standin-tcp-" + d.address, () -> {
			while (running) {
				try {
					Socket s = server.accept();
					if (!d.lan || !d.online) {
						s.close();
						continue;
					}
					open.add(s);
					spawn("standin-conn-" + d.address, () -> connection(d, s));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private void connection(Device d, Socket s) {
		try (s) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			StringBuilder buf = new StringBuilder();
			byte[] b = new byte[2048];
			int n;
			while ((n = in.read(b)) > 0) {
				if (!d.lan || !d.online) {
					return;
				}
				buf.append(new String(b, 0, n, LATIN1));
				if (buf.charAt(0) == '{') {
					// Unframed password change (DeviceEdit): read until the object is complete.
					Map<String, Object> m;
					try {
						m = new Json(new String(buf.toString().getBytes(LATIN1), UTF8)).object();
					} catch (RuntimeException e) {
						continue;
					}
					buf.setLength(0);
					boolean ok = d.changeCode(str(m, "first_passwd"), str(m, "passwd"));
					out.write(frame("{\"result\":\"" + (ok ? "0" : "1") + "\"}"));
					out.flush();
					continue;
				}
				while (true) {
					while (buf.length() > 0 && buf.charAt(0) != '#') {
						buf.deleteCharAt(0);
					}
					if (buf.length() < 6) {
						break;
					}
					int len;
					try {
						len = Integer.parseInt(buf.substring(2, 6), 16);
					} catch (NumberFormatException e) {
						buf.deleteCharAt(0);
						continue;
					}
					if (buf.length() < 8 + len) {
						break;
					}
					String json = new String(buf.substring(6, 6 + len).getBytes(LATIN1), UTF8);
					buf.delete(0, 8 + len);
					String reply = null;
					if (!json.contains("KeepConnect")) {
						try {
							reply = handle(d, json, true);
						} catch (RuntimeException e) {
						}
					}
					if (reply != null) {
						out.write(frame(reply));
						out.flush();
					}
				}
			}
		} catch (IOException e) {
		} finally {
			open.remove(s);
		}
	}

	private static byte[] frame(String json) {
		byte[] j = json.getBytes(UTF8);
		return (String.format("##%04x", j.length) + json + "&&").getBytes(UTF8);
	}

	// ---- requests shared by TCP (local, d = the device at that address) and HTTP (cloud) ----

	private String handle(Device d, String body, boolean local) {
		Map<String, Object> m = new Json(body).object();
		int c = Integer.parseInt(str(m, "app_cmd"));
		if (!local) {
			if (c == 101) {
				return lookup(m);
			}
			d = find(str(m, "imei"));
		}
		boolean up = d != null && d.online && (local || d.cloud);
		switch (c) {
		case 61:
			if (!up) {
				return reply(c, "suc", "01");
			}
			return d.code.equals(str(m, "DevKey")) ? reply(c, "suc", "00", "data1", d.data1()) : reply(c, "suc", "02");
		case 60:
			return reply(c, "suc", up && d.apply(str(m, "data0")) ? "00" : "01");
		case 19:
			return reply(c, "result", up && d.changeCode(str(m, "first_passwd"), str(m, "passwd")) ? "0" : "1");
		case 10:
			if (!local && up) {
				String latest = latestVersion != null ? latestVersion : d.version;
				String mcu = new String(unhex(d.mcuVersion), UTF8);
				return reply(c, "suc", "00", "ver", d.version, "hw", latest, "mcu", mcu, "cmcu", mcu);
			}
			break;
		case 24:
			if (!local && up) {
				reboot(d);
				return reply(c, "suc", "00");
			}
			break;
		case 65:
			if (local && d == apDevice) {
				String data = apData(d, str(m, "data"));
				return data == null ? null : reply(c, "data", data);
			}
			break;
		}
		return local ? null : reply(c, "suc", "01");
	}

	private Device find(String id) {
		for (Device d : devices) {
			if (d.id.equals(id)) {
				return d;
			}
		}
		return null;
	}

	private String lookup(Map<String, Object> m) {
		StringJoiner ips = new StringJoiner(","), ids = new StringJoiner(",");
		if (m.get("list") instanceof List<?> list) {
			for (Object id : list) {
				Device d = find(String.valueOf(id));
				ips.add(quote(d != null && d.cloud ? "127.0.0.1" : ""));
				ids.add(quote(String.valueOf(id)));
			}
		}
		return "{\"wifi_cmd\":101,\"serverip\":[" + ips + "],\"list\":[" + ids + "]}";
	}

	private void reboot(Device d) {
		d.online = false;
		spawn("standin-reboot-" + d.id, () -> {
			try {
				Thread.sleep(rebootMillis);
			} catch (InterruptedException e) {
				return;
			}
			if (latestVersion != null) {
				d.version = latestVersion;
			}
			d.online = true;
		});
	}

	// ---- provisioning of apDevice ----

	/** AP-mode TCP: "01" lists the networks; "02"+bssid+LL+hex(password) provisions the device. */
	private String apData(Device d, String data) {
		if (data.startsWith("01")) {
			StringBuilder sb = new StringBuilder("01");
			for (Network w : networks) {
				byte[] ssid = w.ssid.getBytes(UTF8);
				sb.append(String.format("%02X", ssid.length)).append(hex(ssid)).append(w.bssid.toUpperCase())
						.append(String.format("%02X%02X", w.signal & 0xff, w.locked ? 1 : 0));
			}
			return sb.toString();
		}
		if (!data.startsWith("02")) {
			return null;
		}
		String bssid = data.substring(2, 14);
		apPassword = new String(unhex(data.substring(16)), UTF8);
		apBssid = bssid;
		apSsid = null;
		for (Network w : networks) {
			if (w.bssid.equalsIgnoreCase(bssid)) {
				apSsid = w.ssid;
			}
		}
		join(d);
		return "02" + String.format("%02X", d.id.length()) + d.id + String.format("%02X", d.code.length()) + d.code
				+ String.format("%02X", d.type.length()) + d.type;
	}

	private void join(Device d) {
		if (!devices.contains(d)) {
			devices.add(d);
		}
	}

	/**
	 * UDP on apDevice.address:smartConfigPort (AP-mode "RMT..." and the app's acks) and on
	 * 127.255.255.255:smartConfigPort (the smart-config length broadcasts). The reply is repeated
	 * every 200 ms to the app's address:smartConfigPort until "RMTSMARTCONFIGACK" arrives.
	 */
	private void startConfig(Device d) throws IOException {
		int port = smartConfigPort;
		DatagramSocket dev = udp(d.address, port), bc = udp("127.255.255.255", port);
		spawn("standin-config-dev", () -> receive(dev, p -> {
			String t = new String(p.getData(), 0, p.getLength(), LATIN1);
			if (t.contains("RMTSMARTCONFIGACK")) {
				if (configTo != null && !configAcked) {
					configAcked = true;
					join(d);
				}
			} else if (t.startsWith("RMT") && configTo == null) {
				int n = Integer.parseInt(t.substring(3, 5));
				apSsid = new String(t.substring(5, 5 + n).getBytes(LATIN1), UTF8);
				int k = Integer.parseInt(t.substring(5 + n, 7 + n));
				apPassword = new String(t.substring(7 + n, 7 + n + k).getBytes(LATIN1), UTF8);
				configReply = "RMTConfigSuccess#" + d.id + "#" + d.code;
				configTo = new InetSocketAddress(p.getAddress(), port);
			}
		}));
		spawn("standin-config-bc", () -> receive(bc, p -> {
			if (configTo == null) {
				String r = "RMTConfigSuccess#" + d.id + "#" + d.code + "#" + d.type + "#" + d.version + "#"
						+ d.mcuVersion + "#" + d.data1();
				configReply = r.contains("TL") ? r : r + "#TL";
				configTo = new InetSocketAddress(p.getAddress(), port);
			}
		}));
		spawn("standin-config-reply", () -> {
			while (running) {
				InetSocketAddress to = configTo;
				if (to != null && !configAcked && d.online) {
					byte[] b = configReply.getBytes(UTF8);
					try {
						dev.send(new DatagramPacket(b, b.length, to));
					} catch (IOException e) {
					}
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
	}

	private DatagramSocket udp(String address, int port) throws IOException {
		DatagramSocket s = new DatagramSocket(null);
		s.setReuseAddress(true);
		open.add(s);
		s.bind(new InetSocketAddress(address, port));
		return s;
	}

	private void receive(DatagramSocket s, Consumer<DatagramPacket> f) {
		byte[] b = new byte[2048];
		while (running) {
			DatagramPacket p = new DatagramPacket(b, b.length);
			try {
				s.receive(p);
				f.accept(p);
			} catch (IOException e) {
				return;
			} catch (RuntimeException e) {
			}
		}
	}

	// ---- JSON: flat objects whose values are strings, numbers or arrays of those ----

	private static String reply(int cmd, String... kv) {
		StringBuilder sb = new StringBuilder("{\"wifi_cmd\":").append(cmd);
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(',').append(quote(kv[i])).append(':').append(quote(kv[i + 1]));
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? null : v.toString();
	}

	/** Throws a RuntimeException on bad or incomplete text. */
	static final class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		private char next() {
			while (Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			return s.charAt(i++);
		}

		Map<String, Object> object() {
			Map<String, Object> m = new LinkedHashMap<>();
			if (next() != '{') {
				throw new IllegalArgumentException(s);
			}
			char c = next();
			while (c != '}') {
				if (c != '"') {
					throw new IllegalArgumentException(s);
				}
				String k = string();
				if (next() != ':') {
					throw new IllegalArgumentException(s);
				}
				m.put(k, value());
				c = next();
				if (c == ',') {
					c = next();
				}
			}
			return m;
		}

		private Object value() {
			char c = next();
			if (c == '"') {
				return string();
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				c = next();
				while (c != ']') {
					i--;
					l.add(value());
					c = next();
					if (c == ',') {
						c = next();
					}
				}
				return l;
			}
			int start = i - 1;
			while (",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			return s.substring(start, i);
		}

		private String string() {
			StringBuilder sb = new StringBuilder();
			for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
				if (c == '\\') {
					c = s.charAt(i++);
					switch (c) {
					case 'n': c = '\n'; break;
					case 't': c = '\t'; break;
					case 'r': c = '\r'; break;
					case 'b': c = '\b'; break;
					case 'f': c = '\f'; break;
					case 'u': c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; break;
					}
				}
				sb.append(c);
			}
			return sb.toString();
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	static byte[] unhex(String h) {
		byte[] b = new byte[h.length() / 2];
		for (int k = 0; k < b.length; k++) {
			b[k] = (byte) Integer.parseInt(h.substring(2 * k, 2 * k + 2), 16);
		}
		return b;
	}

	public static void main(String[] args) throws Exception {
		StandIn s = new StandIn(new Device("LC9-AB-000001", "123456", "5250-HEATER", "127.0.0.2"),
				new Device("LC9-AB-000002", "123456", "5331-HEATER", "127.0.0.3"));
		s.latestVersion = "1.2.8";
		s.start();
		for (Device d : s.devices) {
			System.out.println("device " + d.id + " on " + d.address + ":" + DEVICE_PORT + ", probe reply to 127.0.0.1:"
					+ PROBE_PORT + " every 3 s: " + d.probeReply());
		}
		System.out.println("cloud on http://127.0.0.1:" + CLOUD_PORT + "/ (latest firmware " + s.latestVersion + ")");
		Thread.currentThread().join();
	}
}
