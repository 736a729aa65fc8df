package com.obrivel.game.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the leaderboard's game server, which cannot be had here: an in-memory HTTP server on
 * 127.0.0.1 for the endpoints that GameConfigs names. start() points GameConfigs.SERVER_ADRESS at it
 * through the system property obrivel.server, so it runs before GameConfigs is first used.
 */
public class GameServer {
	private static GameServer instance;
	private final String base;
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, Map<String, JsonObject>> scores = new HashMap<>();
	private final Map<String, byte[]> avatars = new HashMap<>();

	private GameServer() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/games";
		server.createContext("/games/", this::handle);
		server.start();
	}

	public static synchronized GameServer start() throws IOException {
		if (instance == null) {
			instance = new GameServer();
			System.setProperty("obrivel.server", instance.base);
		}
		return instance;
	}

	public synchronized void reset() {
		users.clear();
		passwords.clear();
		scores.clear();
		avatars.clear();
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getPath();
		String endpoint = path.substring(path.lastIndexOf('/') + 1);
		byte[] out;
		if (ex.getRequestMethod().equals("GET")) {
			out = avatar(path);
		} else {
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Map<String, String> params = new HashMap<>();
			byte[] image = null;
			if (type.startsWith("multipart/form-data")) {
				image = multipart(body, type.substring(type.indexOf("boundary=") + 9), params);
			} else {
				for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
					String[] kv = pair.split("=", 2);
					if (kv.length == 2)
						params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
			}
			JsonObject answer = answer(endpoint, params, image);
			out = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
		}
		if (out == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
				gz.write(out);
			}
			out = zipped.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] multipart(byte[] body, String boundary, Map<String, String> params) {
		byte[] image = null;
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		for (String part : text.split("--" + Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(part);
			if (split < 0 || !m.find() || m.start() > split)
				continue;
			String content = part.substring(split + 4, part.length() - 2);
			if (m.group(1).equals("image"))
				image = content.getBytes(StandardCharsets.ISO_8859_1);
			else
				params.put(m.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return image;
	}

	private synchronized byte[] avatar(String path) {
		return avatars.get(path.substring(path.lastIndexOf('/') + 1));
	}

	/** What an endpoint answers; also called directly by runs and tests to set up or read the data. */
	public synchronized JsonObject answer(String endpoint, Map<String, String> params, byte[] image) {
		switch (endpoint) {
		case "user_registerUser.do":
			return register(params.get("user.tel"), params.get("user.password"));
		case "user_updateUser.do":
			return updateUser(params);
		case "user_updateAvatar.do":
			return updateAvatar(params.get("uid"), image);
		case "inte_addUpload.do":
			return addUpload(params);
		case "inte_queryCurrentInte.do":
			return queryCurrentInte(params.get("inte.uid"), params.get("inte.encrypt_gid"));
		case "inte_queryInte.do":
			return queryInte(params);
		default:
			return null;
		}
	}

	private static JsonObject result(String result) {
		JsonObject json = new JsonObject();
		json.addProperty("result", result);
		return json;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private JsonObject register(String tel, String password) {
		if (empty(tel) || empty(password))
			return result("INVALID_PARAM");
		for (JsonObject user : users.values())
			if (user.get("tel").getAsString().equals(tel))
				return result("EXIST");
		JsonObject user = new JsonObject();
		String uid = String.valueOf(users.size() + 1);
		user.addProperty("uid", uid);
		user.addProperty("userName", tel);
		user.addProperty("tel", tel);
		users.put(uid, user);
		passwords.put(uid, password);
		return withResult(user);
	}

	private static JsonObject withResult(JsonObject user) {
		JsonObject answer = user.deepCopy();
		answer.addProperty("result", "SUCCESS");
		return answer;
	}

	private JsonObject updateUser(Map<String, String> params) {
		JsonObject user = users.get(params.get("user.uid"));
		if (user == null)
			return result("NOTEXIST");
		String[][] fields = { { "user.nickname", "nickName" }, { "user.email", "email" }, { "user.autograph", "sign" }, { "user.tel", "tel" } };
		boolean changed = false;
		if (!empty(params.get("user.password"))) {
			passwords.put(params.get("user.uid"), params.get("user.password"));
			changed = true;
		}
		for (String[] field : fields) {
			if (!empty(params.get(field[0]))) {
				user.addProperty(field[1], params.get(field[0]));
				changed = true;
			}
		}
		return changed ? withResult(user) : result("INVALID_PARAM");
	}

	private JsonObject updateAvatar(String uid, byte[] image) {
		if (empty(uid) || image == null || image.length == 0)
			return result("INVALID_PARAM");
		JsonObject user = users.get(uid);
		if (user == null)
			return result("NOTEXIST");
		String name = uid + "_" + UUID.randomUUID() + ".png";
		avatars.put(name, image);
		user.addProperty("avatar", base + "/avatar/" + name);
		return withResult(user);
	}

	private JsonObject addUpload(Map<String, String> params) {
		String uid = params.get("inte.uid");
		if (!users.containsKey(uid))
			return result("NOTEXIST");
		JsonObject score = new JsonObject();
		try {
			score.addProperty("credits", Long.parseLong(params.get("inte.credits")));
		} catch (NumberFormatException e) {
			return result("INVALID_PARAM");
		}
		score.addProperty("time", System.currentTimeMillis());
		scores.computeIfAbsent(params.get("inte.encrypt_gid"), gid -> new LinkedHashMap<>()).put(uid, score);
		return result("SUCCESS");
	}

	private JsonObject queryCurrentInte(String uid, String gid) {
		JsonObject score = scores.getOrDefault(gid, Map.of()).get(uid);
		if (score == null)
			return result("NOTEXIST");
		JsonObject answer = result("SUCCESS");
		answer.add("credits", score.get("credits"));
		return answer;
	}

	private JsonObject queryInte(Map<String, String> params) {
		Map<String, JsonObject> game = scores.get(params.get("inte.encrypt_gid"));
		if (game == null || game.isEmpty())
			return result("NOTEXIST");
		List<String> ranked = new ArrayList<>(game.keySet());
		ranked.sort((a, b) -> Long.compare(game.get(b).get("credits").getAsLong(), game.get(a).get("credits").getAsLong()));
		int size = Integer.parseInt(params.get("pageSize"));
		int from = (Integer.parseInt(params.get("pageNum")) - 1) * size;
		JsonArray list = new JsonArray();
		for (String uid : ranked.subList(Math.min(from, ranked.size()), Math.min(from + size, ranked.size()))) {
			JsonObject user = users.get(uid), row = new JsonObject();
			row.add("nickname", user.get("nickName"));
			row.add("username", user.get("userName"));
			row.add("avatar", user.get("avatar"));
			row.add("credits", game.get(uid).get("credits"));
			row.add("uploadTime", game.get(uid).get("time"));
			list.add(row);
		}
		JsonObject answer = result("SUCCESS");
		answer.addProperty("total", ranked.size());
		answer.add("creditslist", list);
		String uid = params.get("inte.uid");
		if (game.containsKey(uid)) {
			JsonObject user = users.get(uid), out = new JsonObject();
			out.addProperty("uid", uid);
			out.add("nickname", user.get("nickName"));
			out.add("username", user.get("userName"));
			out.add("avatar", user.get("avatar"));
			out.add("update_date", game.get(uid).get("time"));
			out.addProperty("index_num", ranked.indexOf(uid) + 1);
			out.addProperty("g_integ", game.get(uid).get("credits").getAsString());
			answer.add("outInfo", out);
		}
		return answer;
	}
}
