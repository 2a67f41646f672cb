/*
 * Stand-in state for the servers the app talks to (the tracker web API, the version API and the
 * watch server): users, watches, fence areas, location history and version info, seeded from
 * the data file named by the setting stubs.data (default stubs/data.json). start() runs the
 * three servers on this machine once per process.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Stubs {
	public static JsonObject data;
	private static boolean started;

	public static synchronized void start() throws IOException {
		reset();
		if (!started) {
			WebApiStub.start();
			WatchServerStub.start();
			started = true;
		}
	}

	/** Reloads the data file, forgetting every change. */
	public static synchronized void reset() throws IOException {
		String path = System.getProperty("stubs.data", "stubs/data.json");
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
				.getAsJsonObject();
		WatchServerStub.received.clear();
		WatchServerStub.codes.clear();
	}

	public static JsonObject watchByImei(String imei) {
		for (JsonElement w : data.getAsJsonArray("watches")) {
			if (w.getAsJsonObject().get("imei").getAsString().equals(imei)) {
				return w.getAsJsonObject();
			}
		}
		return null;
	}

	static JsonArray watchesOf(String uid) {
		JsonArray list = new JsonArray();
		for (JsonElement w : data.getAsJsonArray("watches")) {
			if (w.getAsJsonObject().get("owner").getAsString().equals(uid)) {
				list.add(w);
			}
		}
		return list;
	}

	static boolean isUser(String uid) {
		for (JsonElement u : data.getAsJsonArray("users")) {
			if (u.getAsString().equals(uid)) {
				return true;
			}
		}
		return false;
	}
}
