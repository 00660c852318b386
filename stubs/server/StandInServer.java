/*
 * Stand-in for the app's JSON web service (CampusStoryService, DataStatisticsService and the QR code
 * pictures), which can't be had. Written from the app's calls alone (README.md): it keeps its data in
 * memory, starting from stubs/seed.json, and listens on 127.0.0.1 ports 13349, 13348 and 5566.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer implements HttpHandler {

	static final String HOST = "127.0.0.1";
	static final String BASE = "http://" + HOST + ":13349/CampusStoryService/";
	static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9_]{3,32}$"), NUMBER = Pattern.compile("-?\\d+");
	static final List<String> DATE_KEYS = Arrays.asList("EditTime", "TuCaoDate", "Time", "startDate", "endDate");
	static final Map<String, String> DATE_KEY = Map.of("article", "EditTime", "notice", "EditTime", "tucao", "TuCaoDate");
	static final Map<String, String> IMAGE_KEY = Map.of("article", "ThumbImage", "rent", "ThumbImage", "job", "ThumbImage",
			"commodity", "ThumbImage", "ad", "Image", "module", "Icon");
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static StandInServer instance;

	final Map<String, List<JsonObject>> data = new HashMap<>();
	final Set<String> praises = new HashSet<>();
	final Map<String, byte[]> files = new HashMap<>();
	JsonObject version;
	long seq = 1000, last;
	String desc;

	/** 业务错误: Code 如 500001, Result 取其前三位 */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	StandInServer() throws IOException {
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "seed.json")), UTF_8)
				.replace("~/", BASE)).getAsJsonObject();
		version = seed.getAsJsonObject("version");
		for (Map.Entry<String, JsonElement> e : seed.entrySet())
			if (e.getValue().isJsonArray())
				for (JsonElement o : e.getValue().getAsJsonArray())
					add(e.getKey(), o.getAsJsonObject());
	}

	public static void main(String[] args) throws Exception {
		start();
		if (instance == null)
			throw new BindException("ports 13349/13348/5566 are in use");
		System.out.println("stand-in server on " + HOST + ":13349, :13348, :5566");
		Thread.currentThread().join();
	}

	/** Starts the server once; if the ports are already held (a copy in another class loader, or a running main) that one serves. */
	public static synchronized void start() throws IOException {
		if (instance != null)
			return;
		StandInServer s = new StandInServer();
		try {
			for (Object[] p : new Object[][] { { 13349, "/CampusStoryService/" }, { 13348, "/DataStatisticsService/" }, { 5566, "/app/qrcode/" } }) {
				HttpServer h = HttpServer.create(new InetSocketAddress(HOST, (Integer) p[0]), 0);
				h.createContext((String) p[1], s);
				h.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r);
					t.setDaemon(true);
					return t;
				}));
				h.start();
			}
			instance = s;
		} catch (BindException e) {
			System.out.println("stand-in server: ports in use, using the server that holds them");
		}
	}

	/** The stored records of a kind (user, feedback, appeal, installation, startRecord, errorLog, pageStatistics, article, tucao, comment, notice, ...). */
	public static JsonArray records(String kind) throws IOException {
		return JsonParser.parseString(request("TestRecords?kind=" + kind, null)).getAsJsonObject().getAsJsonArray("Data");
	}

	/** Stores an item of a kind as the seed does (Id, date = now and urls filled when absent); returns it as stored. */
	public static JsonObject put(String kind, JsonObject item) throws IOException {
		return JsonParser.parseString(request("TestAdd?kind=" + kind, item.toString())).getAsJsonObject().getAsJsonObject("Data");
	}

	/** Sets the Version of the latest version info (the app's versionCode is 1). */
	public static void setVersion(int v) throws IOException {
		request("TestSetVersion?version=" + v, null);
	}

	static String request(String method, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + method).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes(UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), UTF_8);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String p : raw.split("&"))
				if (p.indexOf('=') > 0)
					q.put(p.substring(0, p.indexOf('=')), URLDecoder.decode(p.substring(p.indexOf('=') + 1), UTF_8));
		byte[] body = ex.getRequestBody().readAllBytes(), out;
		String type = "image/png";
		if (path.contains("/Image/") || path.startsWith("/app/qrcode/"))
			out = placeholder(name);
		else if (path.contains("/Upload/")) {
			synchronized (this) {
				out = files.get(name);
			}
			type = name.endsWith(".png") ? type : "image/jpeg";
		} else if (path.contains("/Page/")) {
			String[] p = path.split("/");
			out = page(p[p.length - 2], name);
			type = "text/html; charset=utf-8";
		} else if (path.contains("/Download/")) {
			out = apk();
			type = "application/vnd.android.package-archive";
		} else {
			out = GSON.toJson(answer(name, q, body, ex.getRequestHeaders().getFirst("User-Agent"))).getBytes(UTF_8);
			type = "application/json; charset=utf-8";
		}
		if (out == null) {
			out = "not found".getBytes(UTF_8);
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(type.equals("text/plain") ? 404 : 200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	synchronized JsonObject answer(String name, Map<String, String> q, byte[] body, String ua) {
		JsonObject r = new JsonObject();
		desc = "成功";
		try {
			JsonElement d = call(name, q, body, ua);
			envelope(r, "200", "200", desc).add("Data", d);
		} catch (Fail f) {
			envelope(r, f.code.substring(0, 3), f.code, f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			envelope(r, "300", "300", "服务器内部错误: " + e);
		}
		return r;
	}

	static JsonObject envelope(JsonObject r, String result, String code, String description) {
		r.addProperty("Result", result);
		r.addProperty("Code", code);
		r.addProperty("Description", description);
		return r;
	}

	JsonElement call(String name, Map<String, String> q, byte[] body, String ua) {
		JsonObject b = body.length == 0 || name.equals("SubmitOrUpdateTuCaoByByte") ? new JsonObject()
				: JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
		flatten(b, q);
		JsonObject u;
		switch (name) {
		case "GetArticles":
		case "GetLastestArticles":
			return page(filter("article", "CategoryCode", q.get("categoryCode"), "CampusId", q.get("campusId")), "EditTime", q,
					name.startsWith("GetLastest"));
		case "GetTuCaoList":
		case "GetLastestTuCaos":
			return page(filter("tucao", "CampusId", q.get("campusId"), "TuCaoUserId", q.get("userId")), "TuCaoDate", q,
					name.startsWith("GetLastest"));
		case "GetLastestNotification":
			return page(data("notice"), "EditTime", q, true);
		case "GetArticleDetails":
			return find("article", q.get("id"));
		case "GetJobDetails":
			return find("job", q.get("id"));
		case "GetRentDetails":
			return find("rent", q.get("id"));
		case "GetCommodityDetails":
			return find("commodity", q.get("id"));
		case "IsPraise":
			return new JsonPrimitive(praises.contains(praiseKey(q)));
		case "Praise":
			if (!praises.add(praiseKey(q)))
				throw new Fail("500005", "已经赞过了");
			countPraise(q, 1);
			return null;
		case "CancelPraise":
			if (praises.remove(praiseKey(q)))
				countPraise(q, -1);
			return null;
		case "GetAds":
			return page(filter("ad", "PlaceCode", q.get("categoryCode"), "CampusId", q.get("campusId")), null, q, false);
		case "GetJobs":
		case "GetCommodities":
			return page(filter(name.equals("GetJobs") ? "job" : "commodity", "CampusId", q.get("CampusId"), "CategoryId",
					q.get("CategoryId")), null, q, false);
		case "GetRents":
			return page(filter("rent", "CampusId", q.get("CampusId"), "CategoryCode", q.get("CategoryCode"), "CategoryId",
					q.get("CategoryId")), null, q, false);
		case "GetCategories":
			return page(filter("category", "Purpose", q.get("purpose"), "ParentId", q.get("parentId")), null, q, false);
		case "GetModules":
			return page(data("module"), null, q, false);
		case "GetComments":
			return page(filter("comment", "ItemType", q.get("commentType"), "ItemId", q.get("id")), null, q, false);
		case "SubmitOrUpdateComment":
			add("comment", b.getAsJsonObject("comment"));
			return null;
		case "SubmitOrUpdateTuCaoByByte":
			post(body);
			return null;
		case "Registrate":
			u = b.getAsJsonObject("user");
			checkAccount(q.get("StudentId"));
			if (user(q.get("StudentId")) != null)
				throw new Fail("500004", "该帐号已被注册");
			u.remove("Id");
			return open(add("user", u));
		case "Login":
			checkAccount(q.get("account"));
			u = user(q.get("account"));
			if (u == null)
				throw new Fail("500002", "帐号不存在");
			if (!u.get("Password").getAsString().equals(q.get("password")))
				throw new Fail("500001", "密码错误");
			return open(u);
		case "ChangePassword":
			u = account(q.get("userId"));
			if (!u.get("Password").getAsString().equals(q.get("oldPassword")))
				throw new Fail("500001", "原密码错误");
			u.addProperty("Password", q.get("newPassword"));
			return null;
		case "GetAccountInfo":
			return open(account(q.get("userId")));
		case "UpdateAccountInfo":
			JsonObject in = b.getAsJsonObject("user");
			u = account(in.has("Id") ? in.get("Id").getAsString() : null);
			for (Map.Entry<String, JsonElement> e : in.entrySet())
				if (!e.getValue().isJsonNull() && !e.getKey().equals("Id") && !e.getKey().equals("Password"))
					u.add(e.getKey(), e.getValue());
			return open(u);
		case "FindPasswordByEmail":
			u = user(q.get("studentId"));
			if (u == null)
				throw new Fail("500012", "用户不存在");
			String mail = text(u, "Email");
			if (mail.isEmpty())
				throw new Fail("500013", "该帐号未绑定邮箱");
			System.out.println("stand-in server: password of " + q.get("studentId") + " sent to " + mail);
			desc = "密码已发送到邮箱 " + mail.charAt(0) + "***" + mail.substring(Math.max(0, mail.indexOf('@')));
			return null;
		case "SubmitAppeal":
			add("appeal", b.getAsJsonObject("entity"));
			return null;
		case "Feedback":
			add("feedback", b.getAsJsonObject("feedback"));
			return null;
		case "GetLastestVersionInfo":
			return version;
		case "LogError":
		case "AddPageStatistics":
		case "AddAppStartRecord":
		case "SubmitInstallation":
			JsonObject rec = b.has("entity") ? b.getAsJsonObject("entity") : b;
			rec.addProperty("UserAgent", ua);
			add(name.equals("LogError") ? "errorLog" : name.equals("AddPageStatistics") ? "pageStatistics"
					: name.equals("AddAppStartRecord") ? "startRecord" : "installation", rec);
			return null;
		case "TestRecords":
			return GSON.toJsonTree(data(q.get("kind")));
		case "TestAdd":
			return add(q.get("kind"), b);
		case "TestSetVersion":
			version.addProperty("Version", Integer.parseInt(q.get("version")));
			return null;
		default:
			throw new Fail("400", "未知的方法 " + name);
		}
	}

	/** 请求体的各层简单值并入参数 (queryArgs, user 等) */
	static void flatten(JsonObject o, Map<String, String> q) {
		for (Map.Entry<String, JsonElement> e : o.entrySet())
			if (e.getValue().isJsonPrimitive())
				q.put(e.getKey(), e.getValue().getAsString());
			else if (e.getValue().isJsonObject())
				flatten(e.getValue().getAsJsonObject(), q);
	}

	/** 分页: dateKey 为空时按存放顺序, 否则新的在前; latest 取 startDate 之后的 */
	JsonObject page(List<JsonObject> items, String dateKey, Map<String, String> q, boolean latest) {
		long now = now();
		Long from = number(q.get("startDate"));
		int start = q.containsKey("start") ? Integer.parseInt(q.get("start")) : 0;
		int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : latest && from == null ? 10 : Integer.MAX_VALUE;
		long cut = !latest && from != null && start > 0 ? from : now;
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : items)
			if (dateKey == null || ms(o, dateKey) <= cut && (!latest || from == null || ms(o, dateKey) > from))
				l.add(o);
		if (dateKey != null)
			l.sort(Comparator.comparingLong((JsonObject o) -> ms(o, dateKey)).reversed());
		List<JsonObject> slice = l.subList(Math.min(start, l.size()), (int) Math.min(l.size(), (long) start + count));
		JsonObject w = new JsonObject();
		w.add("Data", GSON.toJsonTree(slice));
		w.addProperty("Total", latest ? slice.size() : l.size());
		w.addProperty("SearchTime", date(cut));
		return w;
	}

	/** 存入一项: 补 Id, 日期 (种子里的数字为距现在的小时数), 图片与页面地址, 用户昵称头像, 评论数 */
	synchronized JsonObject add(String kind, JsonObject o) {
		if (!o.has("Id"))
			o.addProperty("Id", String.valueOf(++seq));
		String id = o.get("Id").getAsString(), dateKey = DATE_KEY.getOrDefault(kind, "Time");
		for (String k : DATE_KEYS)
			if (o.has(k) && o.get(k).isJsonPrimitive() && o.get(k).getAsJsonPrimitive().isNumber())
				o.addProperty(k, date(Instant.now().toEpochMilli() + (long) (o.get(k).getAsDouble() * 3600000)));
		if (!o.has(dateKey))
			o.addProperty(dateKey, date(now()));
		if (IMAGE_KEY.containsKey(kind)) {
			if (!o.has(IMAGE_KEY.get(kind)))
				o.addProperty(IMAGE_KEY.get(kind), BASE + "Image/" + kind + "_" + id + ".png");
			if (!o.has("Url"))
				o.addProperty("Url", BASE + "Page/" + kind + "/" + id);
		}
		JsonObject u = find("user", text(o, kind.equals("tucao") ? "TuCaoUserId" : "UserId"));
		if (u != null && (kind.equals("tucao") || kind.equals("comment"))) {
			o.addProperty(kind.equals("tucao") ? "TuCaoUserName" : "NickName", text(u, "NickName"));
			if (u.has("HeadPortrait"))
				o.add("HeadPortrait", u.get("HeadPortrait"));
		}
		if (kind.equals("comment")) {
			JsonObject target = find(text(o, "ItemType"), text(o, "ItemId"));
			if (target != null)
				increase(target, "CommentCount", 1);
		}
		data(kind).add(o);
		return o;
	}

	/** 帖子上传: 4 字节大端长度, JSON, 再依次为各图片的字节 */
	void post(byte[] body) {
		ByteBuffer in = ByteBuffer.wrap(body);
		byte[] json = new byte[in.getInt()];
		in.get(json);
		JsonObject o = JsonParser.parseString(new String(json, UTF_8)).getAsJsonObject();
		JsonArray urls = new JsonArray(), wraps = o.has("ImageWrapList") ? o.getAsJsonArray("ImageWrapList") : new JsonArray();
		String id = String.valueOf(++seq);
		for (int i = 0; i < wraps.size(); i++) {
			byte[] img = new byte[wraps.get(i).getAsJsonObject().get("ImageByteLength").getAsInt()];
			in.get(img);
			String file = id + "_" + i + ((img.length > 1 && (img[0] & 0xff) == 0x89 && img[1] == 'P') ? ".png" : ".jpg");
			files.put(file, img);
			urls.add(BASE + "Upload/" + file);
		}
		o.remove("ImageWrapList");
		o.remove("TuCaoDate");
		o.add("Images", urls);
		o.add("ThumbImages", urls.deepCopy());
		o.addProperty("Id", id);
		add("tucao", o);
	}

	/** 详情页: 项目自身的文字 */
	synchronized byte[] page(String kind, String id) {
		JsonObject o = find(kind, id);
		if (o == null)
			return null;
		String title = escape(text(o, o.has("Title") ? "Title" : "Name"));
		StringBuilder s = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(title)
				.append("</title></head><body><h1>").append(title).append("</h1>");
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			String k = e.getKey(), v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
			if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString() && !v.startsWith("http")
					&& !v.startsWith("/Date(") && !k.endsWith("Id") && !k.endsWith("Code") && !k.matches("Title|Name|Password"))
				s.append("<p>").append(escape(v)).append("</p>");
		}
		return s.append("</body></html>").toString().getBytes(UTF_8);
	}

	/** 纯色占位图, 颜色由名字而定 */
	static byte[] placeholder(String name) throws IOException {
		BufferedImage im = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[160 * 120];
		Arrays.fill(px, name.hashCode() & 0xffffff);
		im.setRGB(0, 0, 160, 120, px, 0, 160);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	/** 安装包: 装着版本信息的 zip */
	synchronized byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(new ZipEntry("version.json"));
			z.write(version.toString().getBytes(UTF_8));
		}
		return out.toByteArray();
	}

	List<JsonObject> data(String kind) {
		return data.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	/** 条件为 key, value 对; value 为空或项目没有该 key 时不过滤 */
	List<JsonObject> filter(String kind, String... conditions) {
		List<JsonObject> l = new ArrayList<>();
		next: for (JsonObject o : data(kind)) {
			for (int i = 0; i < conditions.length; i += 2)
				if (conditions[i + 1] != null && o.has(conditions[i]) && !conditions[i + 1].equals(text(o, conditions[i])))
					continue next;
			l.add(o);
		}
		return l;
	}

	JsonObject find(String kind, String id) {
		for (JsonObject o : data(kind))
			if (o.get("Id").getAsString().equals(id))
				return o;
		return null;
	}

	JsonObject user(String studentId) {
		List<JsonObject> l = filter("user", "StudentId", studentId);
		return studentId == null || l.isEmpty() ? null : l.get(0);
	}

	JsonObject account(String userId) {
		JsonObject u = find("user", userId);
		if (u == null)
			throw new Fail("500002", "帐号不存在");
		return u;
	}

	static void checkAccount(String account) {
		if (account == null || !ACCOUNT.matcher(account).matches())
			throw new Fail("500003", "帐号格式不正确");
	}

	/** 回给客户端的用户, 不带密码 */
	static JsonObject open(JsonObject u) {
		JsonObject c = u.deepCopy();
		c.remove("Password");
		return c;
	}

	static String praiseKey(Map<String, String> q) {
		return q.get("userId") + "|" + q.get("type") + "|" + q.get("id");
	}

	/** 文章计入 PraiseCount, 求租、兼职、特惠计入 CommentCount */
	void countPraise(Map<String, String> q, int d) {
		JsonObject o = find(q.get("type"), q.get("id"));
		if (o != null)
			increase(o, "article".equals(q.get("type")) ? "PraiseCount" : "CommentCount", d);
	}

	static void increase(JsonObject o, String key, int d) {
		o.addProperty(key, (o.has(key) ? o.get(key).getAsInt() : 0) + d);
	}

	static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** 严格递增的毫秒时间; 用 Instant: Robolectric 会把沙箱里代码的 System.currentTimeMillis 换成假时钟 */
	synchronized long now() {
		return last = Math.max(Instant.now().toEpochMilli(), last + 1);
	}

	static String date(long ms) {
		return "/Date(" + ms + ")/";
	}

	static Long number(String s) {
		Matcher m = NUMBER.matcher(s == null ? "" : s);
		return m.find() ? Long.parseLong(m.group()) : null;
	}

	static long ms(JsonObject o, String key) {
		Long n = number(text(o, key));
		return n == null ? 0 : n;
	}
}
