// Stand-in for the app's remote API server: a small in-process HTTP server for runs and tests.
package com.velmefen.ypk.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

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
import com.velmefen.ypk.sign.ApiConfig;

/**
 * 应用接口服务器(本机): JDK HttpServer, 127.0.0.1.
 * 参数来自 query 和 x-www-form-urlencoded 表单; 除 sign 外有参数时必须带正确的 sign
 * (与 ApiCore 相同: 参数按名排序拼成 k1=v1&k2=v2, 追加 ApiConfig.KEY 取 MD5 小写十六进制).
 * 应答信封: 成功 {"errcode":0,"errmsg":"ok","data":X} 或 {"errcode":0,"errmsg":"ok","values":{...}},
 * 失败 {"errcode":N,"errmsg":"..."}; 未知路径 HTTP 404.
 * 状态在内存中, 由 seed.json 初始化.
 * 本类是核心(信封, 签名, RSA, 状态, 令牌, 短信); 各区域的路径在各自的类里登记
 * (HomeRoutes, ActionRoutes, UserRoutes ...): 每类一个 static void register(ApiServer s),
 * 里面 s.route(路径, 处理). 新区域: 写一个这样的类, 在 routes() 里调用它的 register.
 */
public class ApiServer {

	/** 默认种子数据文件, 相对工作目录 */
	public static final String DEFAULT_SEED = "stubs/server/seed.json";

	/** RSA私钥(PKCS#8, Base64), 与 ApiConfig.PUBLIC_KEY 成对 */
	static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAOq8Cdl7kzvFtuqReKh6FZNZeK91S1P8DmfI2sH9vcNoLV9QkGSCc8ad70WjWJNPlYX4KdSo++iRqQfXWKeTBgKPWjQ6hN20ZuTENyWnkXiUMBDuZjvI4x5rlWkoBpRcAU5oDNRtSUJfDPF5gm7G3BdCpzMmnDGBdnbkXaW3zvKJAgMBAAECgYAWiFRdtxoMC8+iNrKhYY6+pUELfrPrbO+pEMPHCWd04YQxeRdTPp6Ee1ajlamEAoi04nyJeGsuCQVzxj0xYNCbsThMToAJDviT7GNKis/1RESSq7fD8lvuLvs9ZHrTTDNObaHGD0x7flhZDjL0hrjqHaPHHzy857Y8Bs59Sgfu/QJBAO5jz/pcpa1lINNjh4CIaqOdoNw+EXWlSegqe+pgojnFXgxtVQm8V9DCpffBPUoINeh6xwegY3zBDQ3IgsuVkw8CQQD8Exl3CcH5//qsncihvslScgIGa2dmfoz6gk9c+Rc+p2yjEmL7b4DsddxkfvTJZOBP9sIGAPeMNfkyuzihtMDnAkAtJRPOytrJQnx7675OdgcT4xcCfnKZ/+pGID2FPjWakSjlW5MeG9/ZdfMuPxcXPQTQeOfWJuaQSpLpSE6UtUe7AkBFddHfjm3IQPRHWpctktARCt9p+3CbuqWIZh4OZYk1N5dk/C0QUfJ5tiSMALvdPxHclwdx9hRAq6LGivaZAKDjAkAZ0sCjAgiCwQ2h1cYuQhxFJJQe+pu07BFpF9GT2npO6iPfmTL37N6sZKuxkLWxwSTynN4+MJ0aGyDQKbzJW6af";

	/** 错误码 */
	public static final int ERR_SIGN = 9999;
	public static final int ERR_MOBILE = 1004;
	public static final int ERR_REGISTERED = 1041;
	/** 没有该数据(ShopDetailActivity 以 1012 显示空页) */
	public static final int ERR_NOT_FOUND = 1012;
	/** 未登录或令牌无效; 没有页面专门处理它(1003/1019 在页面里另有含义), 故取未被占用的码 */
	public static final int ERR_LOGIN = 1000;

	/** 一次请求: 路径, 方法, 参数(query + 表单), auth 头 */
	public static class Request {
		public String method;
		public String path;
		public Map<String, String> params = new HashMap<String, String>();
		/** "auth" 头里的登录令牌, 没有时为 null */
		public String auth;

		/** 参数值, 没有时为 null */
		public String param(String name) {
			return params.get(name);
		}

		/** 参数值, 没有或为空时取默认值 */
		public String param(String name, String def) {
			String v = params.get(name);
			return v == null || v.length() == 0 ? def : v;
		}

		/** 整数参数, 没有或不是数字时取默认值 */
		public int intParam(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	/** 路径处理: 由请求和内存状态算出应答信封 */
	public interface Handler {
		JsonObject handle(Request r) throws Exception;
	}

	/** 一条短信记录: 手机号, 验证码, 类型, 摘要码 */
	public static class Sms {
		public String mobile;
		public String code;
		public String type;
		public String digestCode;
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	/** 本实例的摘要密钥, 用于生成 digestCode */
	private final String secret;
	private final int port;
	private int boundPort;
	private HttpServer server;

	/** 路径 -> 处理 */
	private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();

	/** 内存数据(由 seed.json 载入): areas, categories, takeoutCategories, shops, ads, activates, dishes, goods, cards, users ... */
	final JsonObject db;
	/** 每个手机号最后一条短信 */
	private final Map<String, Sms> lastSms = new HashMap<String, Sms>();
	/** digestCode -> 短信 */
	private final Map<String, Sms> smsByDigest = new HashMap<String, Sms>();
	/** 登录令牌 -> 用户 id */
	private final Map<String, String> tokens = new HashMap<String, String>();

	public ApiServer(int port) throws IOException {
		this(port, DEFAULT_SEED);
	}

	public ApiServer(int port, String seedPath) throws IOException {
		this.port = port;
		Reader in = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8);
		try {
			db = JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
		secret = randomHex(16);
		routes();
	}

	/** 路由表: 各区域登记自己的路径 */
	private void routes() {
		HomeRoutes.register(this);
		ActionRoutes.register(this);
		UserRoutes.register(this);
		NearRoutes.register(this);
		TakeawayRoutes.register(this);
		CityBuyRoutes.register(this);
		MineRoutes.register(this);
		OrderRoutes.register(this);
		CardRoutes.register(this);
		BankRoutes.register(this);
		PayRoutes.register(this);
		FriendRoutes.register(this);
	}

	/** 登记一个路径 */
	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	// ---------------------------------------------------------------- 应答信封

	/** 成功, 顶层 data */
	public static JsonObject ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("errcode", 0);
		o.addProperty("errmsg", "ok");
		o.add("data", data);
		return o;
	}

	public static JsonObject ok(String data) {
		return ok(new JsonPrimitive(data));
	}

	public static JsonObject ok(Number data) {
		return ok(new JsonPrimitive(data));
	}

	public static JsonObject ok(boolean data) {
		return ok(new JsonPrimitive(data));
	}

	/** 成功, values 对象(内含 data 及其他字段) */
	public static JsonObject okValues(JsonObject values) {
		JsonObject o = new JsonObject();
		o.addProperty("errcode", 0);
		o.addProperty("errmsg", "ok");
		o.add("values", values);
		return o;
	}

	/** 失败, 整数错误码 */
	public static JsonObject error(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("errcode", code);
		o.addProperty("errmsg", msg);
		return o;
	}

	// ---------------------------------------------------------------- 用户, 令牌, 短信

	/** 登录令牌(auth 头) -> 用户 id; 无效时为 null */
	public synchronized String user(String token) {
		return token == null ? null : tokens.get(token);
	}

	/** 给用户发新令牌 "用户id-随机串"(应用从令牌里取用户id) */
	public synchronized String issueToken(String userId) {
		String token = userId + "-" + randomHex(16);
		tokens.put(token, userId);
		return token;
	}

	/** 作废令牌(退出登录) */
	public synchronized void revokeToken(String token) {
		if (token != null) {
			tokens.remove(token);
		}
	}

	/** 请求的 auth 令牌对应的用户记录; 未登录或令牌无效时为 null */
	public JsonObject currentUser(Request r) {
		return userById(user(r.auth));
	}

	/** 按 id 找用户 */
	public JsonObject userById(String id) {
		return find("users", "id", id);
	}

	/** 按手机号找用户 */
	public JsonObject userByMobile(String mobile) {
		return find("users", "mobile", mobile);
	}

	/** 密码摘要: SHA-256(salt + 明文) 十六进制 */
	public static String hashPassword(String salt, String plain) {
		return hex(digest("SHA-256", (salt + plain).getBytes(StandardCharsets.UTF_8)));
	}

	/** 明文密码是否与记录(含 salt, password 字段)相符 */
	public static boolean checkPassword(JsonObject record, String plain) {
		if (record == null || plain == null || !record.has("salt") || !record.has("password")) {
			return false;
		}
		return hashPassword(record.get("salt").getAsString(), plain).equals(record.get("password").getAsString());
	}

	/** 给记录设新密码(新 salt) */
	public void setPassword(JsonObject record, String plain) {
		String salt = randomHex(8);
		record.addProperty("salt", salt);
		record.addProperty("password", hashPassword(salt, plain));
	}

	/** 给手机号发一条随机6位验证码(写日志代替短信网关), 记为该号最后一条 */
	public synchronized Sms sendSms(String mobile, String type) {
		Sms s = new Sms();
		s.mobile = mobile;
		s.type = type;
		s.code = String.format("%06d", random.nextInt(1000000));
		s.digestCode = md5Hex(mobile + ":" + s.code + ":" + secret);
		lastSms.put(mobile, s);
		smsByDigest.put(s.digestCode, s);
		System.out.println("SMS " + mobile + " " + s.code);
		return s;
	}

	/** 最后发给该手机号的验证码, 没有时为 null */
	public synchronized String smsCode(String mobile) {
		Sms s = lastSms.get(mobile);
		return s == null ? null : s.code;
	}

	/** 验证码是否是最后发给该手机号的那个 */
	public boolean checkCode(String mobile, String code) {
		Sms s = lastSms.get(mobile);
		return s != null && code != null && s.code.equals(code);
	}

	/** digestCode 对应的短信, 须是发给该手机号的; 否则 null */
	public Sms digest(String mobile, String digestCode) {
		Sms s = digestCode == null ? null : smsByDigest.get(digestCode);
		return s != null && s.mobile.equals(mobile) ? s : null;
	}

	// ---------------------------------------------------------------- 数据

	/** 种子数据里的一张表(不存在时新建) */
	public JsonArray table(String name) {
		if (!db.has(name)) {
			db.add(name, new JsonArray());
		}
		return db.getAsJsonArray(name);
	}

	/** 表中第一条 key 等于 value(按字符串比较)的记录, 没有时为 null */
	public JsonObject find(String table, String key, String value) {
		if (value == null) {
			return null;
		}
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && !o.get(key).isJsonNull() && value.equals(o.get(key).getAsString())) {
				return o;
			}
		}
		return null;
	}

	/** 表中所有 key 等于 value 的记录 */
	public List<JsonObject> findAll(String table, String key, String value) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (value != null && o.has(key) && !o.get(key).isJsonNull() && value.equals(o.get(key).getAsString())) {
				list.add(o);
			}
		}
		return list;
	}

	/** 表中下一个 id(最大 id + 1) */
	public long nextId(String table) {
		long max = 0;
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("id")) {
				max = Math.max(max, o.get("id").getAsLong());
			}
		}
		return max + 1;
	}

	/** 记录中的字符串值, 没有时为 null */
	public static String str(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
	}

	/** 记录中的整数值, 没有时取默认值 */
	public static int intOf(JsonObject o, String key, int def) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? def : o.get(key).getAsInt();
	}

	/** 记录中的小数值, 没有时取默认值 */
	public static double doubleOf(JsonObject o, String key, double def) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? def : o.get(key).getAsDouble();
	}

	/** 只取记录中列出的字段(按模型字段名), 没有的字段略去 */
	public static JsonObject pick(JsonObject src, String... fields) {
		JsonObject o = new JsonObject();
		for (String f : fields) {
			if (src.has(f) && !src.get(f).isJsonNull()) {
				o.add(f, src.get(f).deepCopy());
			}
		}
		return o;
	}

	/** 第 pageNo 页(从0起), 每页 pageSize 条; pageSize 不大于0时取全部 */
	public static <T> List<T> page(List<T> list, int pageNo, int pageSize) {
		if (pageSize <= 0) {
			return list;
		}
		int from = Math.max(pageNo, 0) * pageSize;
		if (from >= list.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + pageSize)));
	}

	/** 记录列表转成 JSON 数组 */
	public static JsonArray array(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list) {
			a.add(o);
		}
		return a;
	}

	// ---------------------------------------------------------------- 签名, RSA

	/** 与 ApiCore.createLinkString 相同: 按名排序, k1=v1&k2=v2 */
	public static String linkString(Map<String, String> params) {
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			sb.append('&').append(k).append('=').append(params.get(k));
		}
		return sb.length() == 0 ? "" : sb.substring(1);
	}

	/** 签名是否正确; 除 sign 外无参数时 sign 可为空 */
	public static boolean signOk(Map<String, String> params) {
		Map<String, String> p = new HashMap<String, String>(params);
		String sign = p.remove("sign");
		String expected = md5Hex(linkString(p) + ApiConfig.KEY);
		if (p.isEmpty()) {
			return sign == null || sign.length() == 0 || expected.equals(sign);
		}
		return expected.equals(sign);
	}

	/** 用私钥解密 RSA/ECB/PKCS1Padding 的 Base64 密文; 失败时为 null */
	public String decrypt(String base64) {
		if (base64 == null) {
			return null;
		}
		try {
			// 未编码的 query 中 '+' 会变成空格
			byte[] data = Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- HTTP

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
		boundPort = server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** "http://127.0.0.1:PORT/" */
	public String url() {
		return "http://127.0.0.1:" + boundPort + "/";
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Handler h = routes.get(path);
			if (h == null) {
				send(ex, 404, error(404, "no such path: " + path));
				return;
			}
			Request r = new Request();
			r.method = ex.getRequestMethod();
			r.path = path;
			r.auth = ex.getRequestHeaders().getFirst("auth");
			parseParams(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8.name(), r.params);
			byte[] body = readAll(ex.getRequestBody());
			if (body.length > 0) {
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				String charset = charset(ct);
				if (ct == null || ct.toLowerCase().contains("x-www-form-urlencoded")) {
					parseParams(new String(body, charset), charset, r.params);
				}
			}
			JsonObject reply;
			synchronized (this) {
				if (!signOk(r.params)) {
					reply = error(ERR_SIGN, "签名错误");
				} else {
					reply = h.handle(r);
				}
			}
			send(ex, 200, reply);
		} catch (Exception e) {
			System.out.println("API error " + ex.getRequestURI() + ": " + e);
			e.printStackTrace(System.out);
			send(ex, 500, error(500, String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private void send(HttpExchange ex, int status, JsonObject reply) throws IOException {
		byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static void parseParams(String s, String charset, Map<String, String> into) throws IOException {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
		}
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return StandardCharsets.UTF_8.name();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- 工具

	public static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	public static String md5Hex(String s) {
		return hex(digest("MD5", s.getBytes(StandardCharsets.UTF_8)));
	}

	private static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	/** 运行: java ... com.velmefen.ypk.server.ApiServer [port] [seed.json] */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		ApiServer s = args.length > 1 ? new ApiServer(port, args[1]) : new ApiServer(port);
		s.start();
		System.out.println("API server " + s.url());
	}
}
