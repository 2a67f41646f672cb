/*
 * Stand-in for the watch server (watch-server.example:8080): reads and writes the CWT frames
 * ("CWT", a 4-byte little-endian length, then "CMD&arg&..."), answers the app's commands on
 * Stubs' in-memory watches, and keeps every frame it received.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WatchServerStub {
	public static final List<String> received = new CopyOnWriteArrayList<String>();
	/** The last verification code sent to each watch, by imei. */
	public static final Map<String, String> codes = new ConcurrentHashMap<String, String>();

	static void start() throws IOException {
		final ServerSocket server = new ServerSocket(8080, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					Thread client = new Thread(() -> serve(socket), "watch-server-client");
					client.setDaemon(true);
					client.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "watch-server");
		accept.setDaemon(true);
		accept.start();
	}

	private static void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] head = new byte[7];
			while (true) {
				in.readFully(head);
				int length = (head[3] & 0xff) | (head[4] & 0xff) << 8 | (head[5] & 0xff) << 16 | (head[6] & 0xff) << 24;
				byte[] body = new byte[length];
				in.readFully(body);
				String frame = new String(body, StandardCharsets.UTF_8);
				received.add(frame);
				synchronized (Stubs.class) {
					for (String reply : answer(frame)) {
						write(out, reply);
					}
				}
			}
		} catch (IOException e) {
			// the app closed the connection
		}
	}

	static void write(OutputStream out, String reply) throws IOException {
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		byte[] frame = new byte[7 + body.length];
		frame[0] = 'C';
		frame[1] = 'W';
		frame[2] = 'T';
		for (int i = 0; i < 4; i++) {
			frame[3 + i] = (byte) (body.length >> (8 * i));
		}
		System.arraycopy(body, 0, frame, 7, body.length);
		out.write(frame);
		out.flush();
	}

	static String[] answer(String frame) {
		if (frame.isEmpty()) {
			return new String[0];
		}
		String[] args = frame.split("&", 3);
		String cmd = args[0];
		if (cmd.equals("REQ")) {
			String[] parts = frame.split("&");
			return new String[] { "ARE&" + (parts.length > 3 && !parts[3].isEmpty() ? "0" : "1") };
		} else if (cmd.equals("S_FN") || cmd.equals("S_MUTE_RANGE")) {
			JsonObject json = JsonParser.parseString(args[2]).getAsJsonObject();
			JsonObject watch = Stubs.watchByImei(json.get("imei").getAsString());
			String key = cmd.equals("S_FN") ? "fns" : "mrs";
			if (watch == null) {
				return new String[] { "R_" + cmd + "&W001" };
			}
			watch.add(key, json.get(key));
			return new String[] { "R_" + cmd + "&0" };
		} else if (cmd.equals("Q_FN") || cmd.equals("Q_MUTE_RANGE")) {
			String key = cmd.equals("Q_FN") ? "fns" : "mrs";
			JsonObject watch = Stubs.watchByImei(args[1]);
			JsonArray list = new JsonArray();
			if (watch != null && watch.getAsJsonArray(key).size() > 0) {
				JsonObject one = new JsonObject();
				one.add("imei", watch.get("imei"));
				one.add(key, watch.get(key));
				list.add(one);
			}
			return new String[] { "P_" + cmd.substring(2) + "&" + list };
		} else if (cmd.equals("CMD")) {
			String[] parts = frame.split("&", 4);
			String[] message = parts[3].split("\\*");
			JsonObject watch = Stubs.watchByImei(parts[2]);
			boolean code = message.length > 1 && message[1].equals("yzm");
			if (watch == null) {
				return new String[] { code ? "ACM&2&" + parts[1] : "ACM&2" };
			} else if (code) {
				codes.put(parts[2], parts[1]);
				return new String[] { "ACM&0&" + parts[1] };
			} else if (message.length > 1 && message[1].equals("dw")) {
				return new String[] { "ACM&0", "TLD&" + WebApiStub.location(watch) };
			} else if (message.length > 3 && message[1].equals("wzgz")) {
				String st = watch.get("st").getAsString();
				String minutes = (message[3].length() < 2 ? "0" : "") + message[3];
				watch.addProperty("st", st.substring(0, 16) + minutes + st.substring(18));
				return new String[] { "ACM&0" };
			}
			return new String[] { "ACM&1" };
		}
		return new String[0];
	}
}
