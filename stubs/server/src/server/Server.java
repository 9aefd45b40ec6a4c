// Stands in for the app's back-end server: the form-post endpoints /Service and /UserLogin and the file host
// under /files/ (covers, gift images, the book, game and app-update zips). State lives in memory while it runs.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Each post to /Service or /UserLogin is answered synchronously from the JSON catalogues read at
 * start and from in-memory maps, so accounts, codes, gift lists and download counts are lost when
 * it stops. Password-reset SMS codes and mails are only printed to standard output, not delivered.
 * Test hooks such as captcha(), sms(), mailed() and holdDownloads() expose what a user would
 * otherwise see or slow a download on purpose.
 */
public class Server {

	/** Folder with data/ (catalogue) and content/ (sample files), relative to the working directory. */
	private static final Path ROOT = Paths.get("stubs", "server");
	private static final String CAPTCHA_CHARS = "abcdefghjkmnpqrstuvwxyz23456789";

	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;
	private ExecutorService executor;

	// catalogue, read from data/
	private JsonObject app;
	private JsonArray editions;
	private JsonArray games;
	/** zip name (without ".zip") -> bytes served, made at start from content/packages/<name>/ */
	private final Map<String, byte[]> zips = new HashMap<String, byte[]>();
	private final Map<String, String> zipMd5 = new HashMap<String, String>();

	// state
	private final Map<String, User> usersByName = new LinkedHashMap<String, User>();
	private final Map<Integer, User> usersById = new HashMap<Integer, User>();
	private final Set<Integer> online = new HashSet<Integer>();
	/** Platkey + "/" + PlatGuid -> UserID */
	private final Map<String, Integer> platformLinks = new HashMap<String, Integer>();
	private String captcha;
	/** phone -> last SMS code sent to it; addresses a password mail went to */
	private final Map<String, String> sms = new HashMap<String, String>();
	private final Set<String> mailed = new HashSet<String>();
	private final List<JsonObject> feedback = new ArrayList<JsonObject>();
	/** "app:1", "course:101", "game:301" -> download count */
	private final Map<String, Integer> downloads = new TreeMap<String, Integer>();
	/** Creator + "/" + game id + "/" + unit id -> JSON text of the collected gift list */
	private final Map<String, String> gifts = new HashMap<String, String>();
	/** While set, the parts of a zip after its first come a byte a second (see trickle). */
	private volatile CountDownLatch held;

	/** An account, serialized with the field names the app's UserInfo reads. */
	static class User {
		int UserID;
		String UserName, Password, Email, Phone, SchoolID, AppID;
	}

	public static Server start(int port) throws IOException {
		Server server = new Server();
		server.load();
		server.http = HttpServer.create(new InetSocketAddress(port), 0);
		server.http.createContext("/Service", server::service);
		server.http.createContext("/UserLogin", server::userLogin);
		server.http.createContext("/files/", server::files);
		server.executor = Executors.newCachedThreadPool();
		server.http.setExecutor(server.executor);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** What a user reads: the captcha image, the SMS on the phone, the mailbox; what the server stored and who is on line. */
	public synchronized String captcha() {
		return captcha;
	}

	public synchronized String sms(String phone) {
		return sms.get(phone);
	}

	public synchronized boolean mailed(String address) {
		return mailed.contains(address);
	}

	public synchronized List<JsonObject> feedback() {
		return new ArrayList<JsonObject>(feedback);
	}

	public synchronized boolean online(String userName) {
		User user = usersByName.get(userName);
		return user != null && online.contains(user.UserID);
	}

	/** Lets tests catch a zip download midway: its first part comes, the others trickle until releaseDownloads(). */
	public void holdDownloads() {
		held = new CountDownLatch(1);
	}

	public void releaseDownloads() {
		CountDownLatch h = held;
		held = null;
		if (h != null) {
			h.countDown();
		}
	}

	public static void main(String[] args) throws IOException {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Server running at http://127.0.0.1:" + server.port() + "/");
	}

	// ---------------- start: catalogue and zips ----------------

	private void load() throws IOException {
		app = JsonParser.parseString(read(ROOT.resolve("data/app.json"))).getAsJsonObject();
		editions = JsonParser.parseString(read(ROOT.resolve("data/editions.json"))).getAsJsonArray();
		games = JsonParser.parseString(read(ROOT.resolve("data/games.json"))).getAsJsonArray();
		try (Stream<Path> dirs = Files.list(ROOT.resolve("content/packages"))) {
			for (Path dir : dirs.filter(Files::isDirectory).collect(Collectors.toList())) {
				String name = dir.getFileName().toString();
				byte[] zip = zip(dir);
				zips.put(name, zip);
				zipMd5.put(name, md5(zip));
				System.out.println("package " + name + ".zip: " + zip.length + " bytes, md5 " + zipMd5.get(name));
			}
		}
	}

	private static String read(Path file) throws IOException {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	/** The folder's contents (not the folder itself), files in name order. */
	private static byte[] zip(Path dir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(dir)) {
			for (Path file : walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
				ZipEntry entry = new ZipEntry(dir.relativize(file).toString().replace('\\', '/'));
				entry.setTime(Files.getLastModifiedTime(file).toMillis());
				out.putNextEntry(entry);
				Files.copy(file, out);
				out.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------- HTTP ----------------

	private void service(HttpExchange ex) throws IOException {
		String answer;
		try {
			JsonObject form = JsonParser.parseString(form(ex).get("Form")).getAsJsonObject();
			String function = text(form, "Function");
			JsonElement data = form.get("Data");
			System.out.println("Service " + function + " " + data);
			answer = gson.toJson(call(function, dataObject(data), ex));
		} catch (Exception e) {
			answer = gson.toJson(reply(false, "请求格式错误: " + e, null));
		}
		send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8), null);
	}

	private void userLogin(HttpExchange ex) throws IOException {
		String answer;
		try {
			Map<String, String> form = form(ex);
			String type = form.get("type");
			System.out.println("UserLogin " + type + " " + form.get("Data"));
			answer = gson.toJson(login(type, dataObject(new JsonPrimitive(form.get("Data")))));
		} catch (Exception e) {
			answer = gson.toJson(reply(false, "请求格式错误: " + e, null));
		}
		send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8), null);
	}

	/** GET/HEAD /files/<zip name>.zip from the packages made at start, else /files/<path> from content/ (with Range). */
	private void files(HttpExchange ex) throws IOException {
		String rest = ex.getRequestURI().getPath().substring("/files/".length());
		byte[] body = null;
		if (rest.endsWith(".zip")) {
			body = zips.get(rest.substring(0, rest.length() - 4));
		} else {
			Path content = ROOT.resolve("content").toAbsolutePath().normalize();
			Path file = content.resolve(rest).normalize();
			if (file.startsWith(content) && !file.startsWith(content.resolve("packages")) && Files.isRegularFile(file)) {
				body = Files.readAllBytes(file);
			}
		}
		if (body == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
			return;
		}
		String type = rest.endsWith(".zip") ? "application/zip" : rest.endsWith(".png") ? "image/png"
				: rest.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] ends = range.substring(6).split("-", -1);
			int from = Integer.parseInt(ends[0].trim());
			int to = ends[1].trim().isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(ends[1].trim()), body.length - 1);
			byte[] part = new byte[Math.max(0, to - from + 1)];
			System.arraycopy(body, from, part, 0, part.length);
			CountDownLatch h = held;
			if (h != null && from > 0 && rest.endsWith(".zip")) {
				trickle(ex, type, part, "bytes " + from + "-" + to + "/" + body.length, h);
			} else {
				send(ex, 206, type, part, "bytes " + from + "-" + to + "/" + body.length);
			}
		} else {
			send(ex, 200, type, body, null);
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		String body;
		try (InputStream in = ex.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	/** A held part: a byte a second until released, then the rest, so the download stays under way without timing out. */
	private static void trickle(HttpExchange ex, String type, byte[] part, String contentRange, CountDownLatch h) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Content-Range", contentRange);
		ex.sendResponseHeaders(206, part.length);
		try (OutputStream out = ex.getResponseBody()) {
			int sent = 0;
			try {
				while (sent < part.length - 1 && !h.await(1, TimeUnit.SECONDS)) {
					out.write(part[sent++]);
					out.flush();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			out.write(part, sent, part.length - sent);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body, String contentRange) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (contentRange != null) {
			ex.getResponseHeaders().set("Content-Range", contentRange);
		}
		boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
		if (head) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		}
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (!head) {
				out.write(body);
			}
		}
	}

	// ---------------- JSON helpers ----------------

	/** Data arrives as JSON text inside a string (or as an object); anything not an object gives an empty one. */
	private static JsonObject dataObject(JsonElement data) {
		if (data != null && data.isJsonPrimitive()) {
			try {
				data = JsonParser.parseString(data.getAsString());
			} catch (Exception e) {
				data = null;
			}
		}
		return data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int number(JsonObject o, String key) {
		String t = text(o, key);
		return t == null || t.trim().isEmpty() ? -1 : Integer.parseInt(t.trim());
	}

	private static JsonObject reply(boolean success, String errorMsg, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("Success", success);
		o.addProperty("ErrorMsg", errorMsg);
		o.add("Data", data == null ? new JsonPrimitive("") : data);
		return o;
	}

	private static JsonObject fail(String errorMsg) {
		return reply(false, errorMsg, null);
	}

	private static JsonObject find(JsonArray list, String key, String value) {
		for (JsonElement e : list) {
			if (value != null && value.equals(text(e.getAsJsonObject(), key))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** UpdateURL (absolute, from the request's Host), Version and UpdateMD5 of a package; an empty URL without one. */
	private JsonObject packageInfo(JsonObject item, HttpExchange ex) {
		String name = text(item, "Package");
		JsonObject o = new JsonObject();
		String host = ex.getRequestHeaders().getFirst("Host");
		boolean has = name != null && zips.containsKey(name);
		o.addProperty("UpdateURL", has ? "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/files/" + name + ".zip" : "");
		o.addProperty("Version", text(item, "Version"));
		o.addProperty("UpdateMD5", has ? zipMd5.get(name) : "");
		return o;
	}

	private int countDownload(String key) {
		Integer n = downloads.get(key);
		downloads.put(key, n == null ? 1 : n + 1);
		return downloads.get(key);
	}

	/** How often a package was reported downloaded: "app:1", "course:101", "game:301". */
	public synchronized int downloads(String key) {
		Integer n = downloads.get(key);
		return n == null ? 0 : n;
	}

	// ---------------- /Service functions ----------------

	private synchronized JsonObject call(String function, JsonObject data, HttpExchange ex) {
		switch (function == null ? "" : function) {
		case "GetNewAppVersion": {
			if (!text(app, "AppID").equals(text(data, "AppID"))) {
				return fail("没有该应用");
			}
			JsonObject o = packageInfo(app, ex);
			o.add("IsUpdate", app.get("IsUpdate"));
			o.add("Description", app.get("Description"));
			return reply(true, "", o);
		}
		case "AddAppDownLoadTimes": {
			if (!text(app, "AppID").equals(text(data, "ID"))) {
				return fail("没有该应用");
			}
			JsonObject o = packageInfo(app, ex);
			o.addProperty("DownLoadTimes", countDownload("app:" + text(data, "ID")));
			return reply(true, "", o);
		}
		case "QueryEditionByAPP": {
			JsonArray list = new JsonArray();
			for (JsonElement e : editions) {
				JsonObject edition = new JsonObject();
				edition.add("EditionID", e.getAsJsonObject().get("EditionID"));
				edition.add("EditionName", e.getAsJsonObject().get("EditionName"));
				list.add(edition);
			}
			JsonObject o = new JsonObject();
			o.add("EditionList", list);
			return reply(true, "", o);
		}
		case "QueryCourseByEdition": {
			JsonObject edition = find(editions, "EditionID", text(data, "EditionID"));
			if (edition == null) {
				return fail("没有该版本");
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : edition.getAsJsonArray("Courses")) {
				list.add(courseInfo(e.getAsJsonObject(), edition));
			}
			JsonObject o = new JsonObject();
			o.add("CourseList", list);
			return reply(true, "", o);
		}
		case "AddCourseDownLoadTimes": {
			JsonObject course = findCourse(text(data, "ID"));
			if (course == null) {
				return fail("没有该课本");
			}
			JsonObject o = packageInfo(course, ex);
			o.addProperty("DownLoadTimes", countDownload("course:" + text(data, "ID")));
			return reply(true, "", o);
		}
		case "GetGame": {
			for (JsonElement e : games) {
				JsonObject game = e.getAsJsonObject();
				if (number(game, "GradeID") == number(data, "GradeID") && number(game, "TermID") == number(data, "TermID")) {
					JsonObject o = packageInfo(game, ex);
					o.add("ID", game.get("ID"));
					o.add("GradeID", game.get("GradeID"));
					o.add("TermID", game.get("TermID"));
					return reply(true, "", o);
				}
			}
			return fail("该年级学期没有游戏");
		}
		case "AddGameDownLoadTimes": {
			JsonObject game = find(games, "ID", text(data, "ID"));
			if (game == null) {
				return fail("没有该游戏");
			}
			JsonObject o = packageInfo(game, ex);
			o.addProperty("DownLoadTimes", countDownload("game:" + text(data, "ID")));
			return reply(true, "", o);
		}
		case "GetGameUnitInfo": {
			JsonObject game = find(games, "ID", text(data, "ID"));
			if (game == null) {
				return fail("没有该游戏");
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : game.getAsJsonArray("Units")) {
				JsonObject unit = unitInfo(e.getAsJsonObject());
				String collected = gifts.get(text(data, "Creator") + "/" + text(game, "ID") + "/" + text(unit, "unitid"));
				unit.add("unitcollect", collected == null ? null : new JsonPrimitive(collected));
				list.add(unit);
			}
			return reply(true, "", list);
		}
		case "GetGameConfig": {
			JsonObject game = find(games, "ID", text(data, "ID"));
			JsonObject unit = game == null ? null : find(game.getAsJsonArray("Units"), "unitid", text(data, "GradeID"));
			if (unit == null) {
				return fail("没有该关卡");
			}
			JsonObject o = unitInfo(unit);
			o.add("Round", unit.get("Round").deepCopy());
			JsonObject d = new JsonObject();
			d.add("Unit", o);
			return reply(true, "", d);
		}
		case "AddUserGiftCount": {
			JsonObject game = find(games, "ID", text(data, "ID"));
			if (game == null || find(game.getAsJsonArray("Units"), "unitid", text(data, "UnitID")) == null) {
				return fail("没有该关卡");
			}
			JsonElement list = data.get("GiftList");
			if (list == null || list.isJsonNull()) {
				return fail("没有礼物数据");
			}
			if (list.isJsonPrimitive()) {
				list = JsonParser.parseString(list.getAsString());
			}
			gifts.put(text(data, "Creator") + "/" + text(data, "ID") + "/" + text(data, "UnitID"), gson.toJson(list));
			return reply(true, "", null);
		}
		case "LoginSuccess": {
			User user = usersById.get(number(data, "UserID"));
			if (user == null) {
				return fail("用户不存在");
			}
			online.add(user.UserID);
			JsonObject o = new JsonObject();
			o.addProperty("UserID", user.UserID);
			o.addProperty("AppID", text(data, "AppID"));
			return reply(true, "", o);
		}
		case "PlatLoginCheck": {
			Integer id = platformLinks.get(text(data, "Platkey") + "/" + text(data, "PlatGuid"));
			JsonObject o = new JsonObject();
			o.addProperty("Success", id != null);
			if (id != null) {
				o.addProperty("UserID", id);
				o.addProperty("UserName", usersById.get(id).UserName);
			}
			return reply(true, "", o);
		}
		case "PlatLoginSuccess": {
			User user = usersById.get(number(data, "UserID"));
			if (user == null) {
				return fail("用户不存在");
			}
			platformLinks.put(text(data, "Platkey") + "/" + text(data, "PlatGuid"), user.UserID);
			JsonObject o = new JsonObject();
			o.addProperty("UserID", user.UserID);
			o.addProperty("UserName", user.UserName);
			return reply(true, "", o);
		}
		case "QueryApplyCode": {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				sb.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
			}
			captcha = sb.toString();
			JsonObject o = new JsonObject();
			o.addProperty("value", captcha);
			return reply(true, "", o);
		}
		case "SendMessageCode": {
			String phone = text(data, "phoneNumber");
			if (captcha == null || !captcha.equals(text(data, "ApplyCode"))) {
				return fail("图形验证码错误");
			}
			if (userByPhone(phone) == null) {
				return fail("该手机号码未注册");
			}
			sms.put(phone, text(data, "MessageCode"));
			System.out.println("SMS to " + phone + ": 您的验证码是 " + text(data, "MessageCode") + "，用于重置密码。");
			return reply(true, "", null);
		}
		case "SendEmail": {
			String address = text(data, "UserEmail");
			User user = usersByName.get(text(data, "UserName"));
			if (user == null) {
				user = userByEmail(address);
			}
			if (user == null) {
				return fail("该邮箱未注册");
			}
			mailed.add(address);
			System.out.println("Mail to " + address + "\n  Subject: 找回密码\n  您的账号 " + user.UserName + " 的密码是 "
					+ user.Password + "，请登录后尽快修改。");
			return reply(true, "", null);
		}
		case "InsertFeedBack": {
			JsonObject item = data.deepCopy();
			item.addProperty("Time", System.currentTimeMillis());
			feedback.add(item);
			System.out.println("Feedback #" + feedback.size() + ": " + item);
			JsonObject o = new JsonObject();
			o.addProperty("ID", feedback.size());
			return reply(true, "", o);
		}
		default:
			return fail("没有该方法: " + function);
		}
	}

	private JsonObject findCourse(String id) {
		for (JsonElement e : editions) {
			JsonObject course = find(e.getAsJsonObject().getAsJsonArray("Courses"), "ID", id);
			if (course != null) {
				return course;
			}
		}
		return null;
	}

	/** A course with the field names the app's CourseInfo reads (State 0 = not downloaded yet). */
	private JsonObject courseInfo(JsonObject course, JsonObject edition) {
		JsonObject o = new JsonObject();
		o.add("ID", course.get("ID"));
		o.add("EditionID", edition.get("EditionID"));
		for (String key : new String[] { "GradeName", "TermName", "Version", "ImageURL", "TermID", "GradeID" }) {
			o.add(key, course.get(key));
		}
		String name = text(course, "Package");
		o.addProperty("State", 0);
		o.addProperty("Md5", name != null && zipMd5.containsKey(name) ? zipMd5.get(name) : "");
		o.addProperty("fileName", "");
		o.addProperty("GameFileName", "");
		o.addProperty("firstPage", 0);
		o.addProperty("pageNum", 0);
		o.addProperty("Disable", "true");
		return o;
	}

	/** A unit's id, gift rules and times, as the app's UnitInfo reads them. */
	private static JsonObject unitInfo(JsonObject unit) {
		JsonObject o = new JsonObject();
		for (String key : new String[] { "unitid", "unitgift", "unitAnswerTime", "unitCollectTime" }) {
			o.add(key, unit.get(key).deepCopy());
		}
		return o;
	}

	private User userByPhone(String phone) {
		for (User u : usersByName.values()) {
			if (phone != null && (phone.equals(u.UserName) || phone.equals(u.Phone))) {
				return u;
			}
		}
		return null;
	}

	private User userByEmail(String email) {
		for (User u : usersByName.values()) {
			if (email != null && (email.equals(u.UserName) || email.equals(u.Email))) {
				return u;
			}
		}
		return null;
	}

	// ---------------- /UserLogin types ----------------

	private synchronized JsonObject login(String type, JsonObject data) {
		switch (type == null ? "" : type) {
		case "Register": {
			String name = text(data, "UserName");
			if (usersByName.containsKey(name)) {
				return fail("用户名已存在");
			}
			User user = new User();
			user.UserID = usersById.size() + 1;
			user.UserName = name;
			user.Password = text(data, "Password");
			user.Email = text(data, "Email");
			user.Phone = text(data, "Phone");
			user.SchoolID = text(data, "SchoolID");
			user.AppID = text(data, "AppID");
			usersByName.put(name, user);
			usersById.put(user.UserID, user);
			return reply(true, "", new JsonPrimitive(user.UserID));
		}
		case "login2": {
			User user = usersByName.get(text(data, "UserName"));
			if (user == null || !user.Password.equals(text(data, "Password"))) {
				return fail("用户名或密码错误");
			}
			if (online.contains(user.UserID)) {
				return fail("该用户已在线");
			}
			return reply(true, "", gson.toJsonTree(user));
		}
		case "LOGOUT": {
			User user = usersById.get(number(data, "UserID"));
			if (user == null || !online.remove(user.UserID)) {
				return fail("该用户不在线");
			}
			return reply(true, "", null);
		}
		case "ChangePassword": {
			User user = usersByName.get(text(data, "UserName"));
			if (user == null) {
				return fail("用户不存在");
			}
			user.Password = text(data, "Password");
			return reply(true, "", null);
		}
		default:
			return fail("没有该类型: " + type);
		}
	}
}
