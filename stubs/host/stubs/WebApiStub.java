/*
 * Stand-in for the tracker web API (tracker.example and api.example) and the version API
 * (api.appserver.example), all over https on port 443: JSON replies with "ret", a session
 * cookie from authentication, "100401" without one. Works on Stubs' in-memory state.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebApiStub {
	private static final String API = "/tracker-site/api/";
	private static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private static int nextId = 200;

	static void start() throws IOException {
		try {
			String store = System.getProperty("javax.net.ssl.trustStore", "target/stubs.jks");
			char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(store)) {
				keys.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", WebApiStub::handle);
			https.createContext("/api/v2/latestversion", exchange -> send(exchange, Stubs.data.get("version").toString()));
			https.start();
		} catch (Exception e) {
			throw new IOException("web API stand-in: " + e, e);
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String reply;
		synchronized (Stubs.class) {
			reply = route(exchange);
		}
		send(exchange, reply);
	}

	private static String route(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (path.equals(API + "authentication") && method.equals("POST")) {
			String name = form(body).getOrDefault("loginName", "");
			if (name.isEmpty() || !Stubs.isUser(name)) {
				return ret("100001");
			}
			String token = UUID.randomUUID().toString();
			sessions.put(token, name);
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + token + "; Path=/");
			return ret("0");
		}
		String uid = session(exchange);
		if (uid == null) {
			return ret("100401");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("ret", "0");
		if (path.equals(API + "member/tracker") && method.equals("GET")) {
			JsonArray list = new JsonArray();
			for (JsonElement w : Stubs.watchesOf(uid)) {
				JsonObject one = new JsonObject();
				for (String key : new String[] { "id", "imei", "markPicId", "mobile", "name", "userMobile", "areasId", "st" }) {
					one.add(key, w.getAsJsonObject().get(key));
				}
				list.add(one);
			}
			reply.add("data", list);
		} else if (path.equals(API + "member/tracker/data/latest")) {
			JsonArray list = new JsonArray();
			for (JsonElement w : Stubs.watchesOf(uid)) {
				list.add(location(w.getAsJsonObject()));
			}
			reply.add("data", list);
		} else if (path.equals(API + "member/wearer") && method.equals("POST")) {
			JsonObject wearer = JsonParser.parseString(body).getAsJsonObject();
			JsonObject watch = Stubs.watchByImei(wearer.get("imei").getAsString());
			if (watch == null || !watch.get("owner").getAsString().isEmpty()) {
				return ret("200001");
			}
			if (!query.getOrDefault("validateCode", "").equals(WatchServerStub.codes.get(watch.get("imei").getAsString()))) {
				return ret("200002");
			}
			for (String key : new String[] { "name", "mobile", "markPicId", "userMobile" }) {
				watch.add(key, wearer.get(key));
			}
			watch.addProperty("owner", uid);
			watch.addProperty("id", String.valueOf(nextId++));
			JsonObject id = new JsonObject();
			id.add("id", watch.get("id"));
			reply.add("data", id);
		} else if (path.startsWith(API + "member/wearer/") && method.equals("DELETE")) {
			String id = path.substring((API + "member/wearer/").length());
			for (JsonElement w : Stubs.watchesOf(uid)) {
				if (w.getAsJsonObject().get("id").getAsString().equals(id)) {
					w.getAsJsonObject().addProperty("owner", "");
					return ret("0");
				}
			}
			return ret("200001");
		} else if (path.startsWith(API + "member/alert_area/")) {
			JsonArray area = Stubs.data.getAsJsonObject("areas").getAsJsonArray(path.substring((API + "member/alert_area/").length()));
			if (area == null) {
				return ret("200001");
			}
			JsonObject geometry = new JsonObject();
			geometry.add("coordinates", area);
			JsonArray geometries = new JsonArray();
			geometries.add(geometry);
			JsonObject data = new JsonObject();
			data.add("geometries", geometries);
			reply.add("data", data);
		} else if (path.startsWith(API + "member/tracker/") && path.endsWith("/location")) {
			String imei = path.substring((API + "member/tracker/").length(), path.length() - "/location".length());
			JsonArray history = Stubs.data.getAsJsonObject("history").getAsJsonArray(imei);
			String from = query.getOrDefault("fromTime", ""), to = query.getOrDefault("toTime", "");
			JsonArray list = new JsonArray();
			for (int i = history == null ? -1 : history.size() - 1; i >= 0; i--) {
				JsonObject point = history.get(i).getAsJsonObject();
				String time = point.get("time").getAsString();
				if (time.compareTo(from) >= 0 && time.compareTo(to) <= 0) {
					list.add(point);
				}
			}
			JsonObject data = new JsonObject();
			data.add("list", list);
			reply.add("data", data);
		} else {
			return ret("404");
		}
		return reply.toString();
	}

	static JsonObject location(JsonObject watch) {
		JsonObject lct = new JsonObject();
		lct.add("u", watch.get("lat"));
		lct.add("o", watch.get("lon"));
		JsonObject one = new JsonObject();
		one.add("imei", watch.get("imei"));
		one.add("lct", lct);
		return one;
	}

	private static String session(HttpExchange exchange) {
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
			for (String cookie : header.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals("JSESSIONID") && sessions.containsKey(pair[1])) {
					return sessions.get(pair[1]);
				}
			}
		}
		return null;
	}

	private static String ret(String code) {
		return "{\"ret\":\"" + code + "\"}";
	}

	private static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}

	private static void send(HttpExchange exchange, String reply) throws IOException {
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
