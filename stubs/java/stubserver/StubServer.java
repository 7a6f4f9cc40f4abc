/*
 * Stand-in for the app's servers: its web API (/api/*.php, session cookie PHPSESSID), the shop web
 * site that ShopOnlineActivity opens, the photo host, and the map provider's reverse geocoder and
 * weather service. One HTTP server on port 80, at the address that the hosts file (stubs/hosts, given to
 * the JVM as -Djdk.net.hosts.file) gives the app's host names, answers every host name; its state lives in
 * memory, seeded from stubs/data/seed.json, and the photos come from stubs/img.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps all state in one map that root() reads from stubs/data/seed.json, relative to the working
 * directory, and stores in the system properties, so every copy of this class shares it and a
 * missing file fails class initialisation. Each exchange is parsed into a Request, then routed
 * under the lock on ROOT, so handlers run one at a time. API failures go out through error as JSON
 * with code and errormsg at HTTP 200, while a thrown exception gives 500. A PHPSESSID cookie maps
 * in sessions to the user's phone, which user() looks up on each call.
 */
public class StubServer {
	/** Set once the server runs in this JVM. The literal is interned, so it is one lock for every class loader. */
	private static final String STARTED = "stubserver.started";
	/** The state is kept in the system properties so that every class loader of this class sees the same one. */
	private static final String STORE = "stubserver.store";
	private static final String SHOP = "http://shop.prilenia.cn";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	private static final Map<String, Object> ROOT = root();

	// Seed data, changed by the calls that change them (passwords, ...).
	public static final List<Map<String, Object>> users = list("users");
	public static final List<Map<String, Object>> shops = list("shops");
	public static final List<Map<String, Object>> glasses = list("glasses");
	public static final List<Map<String, Object>> coupons = list("coupons");
	public static final List<Map<String, Object>> articles = list("articles");
	// What the app's users did.
	public static final List<Map<String, Object>> couponsGained = list("couponsGained");
	public static final List<Map<String, Object>> payOrders = list("payOrders");
	public static final List<Map<String, Object>> bookings = list("bookings");
	public static final List<Map<String, Object>> comments = list("comments");
	public static final List<Map<String, Object>> claims = list("claims");
	public static final List<Map<String, Object>> prescriptions = list("prescriptions");
	public static final List<Map<String, Object>> optometristBookings = list("optometristBookings");
	/** Uploaded files by the path they are served at. */
	public static final Map<String, byte[]> uploads = map("uploads");

	private static final List<Map<String, Object>> cities = list("cities");
	private static final List<Map<String, Object>> weather = list("weather");
	private static final Map<String, Object> sessions = map("sessions");

	public static void main(String[] args) {
		start(false);
		System.out.println("stand-in server on " + address() + ":80");
	}

	/** Where the hosts file points the app's host names (this machine: 127.0.0.1 in stubs/hosts). */
	private static InetAddress address() {
		try {
			return InetAddress.getByName("apps.optics.example");
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress();
		}
	}

	/** Starts the server once per JVM; later calls (from any class loader) do nothing. */
	public static void start() {
		start(true);
	}

	private static void start(boolean daemon) {
		synchronized (STARTED) {
			if (System.getProperty(STARTED) != null) {
				return;
			}
			final HttpServer server;
			try {
				server = HttpServer.create(new InetSocketAddress(address(), 80), 50);
			} catch (IOException e) {
				throw new IllegalStateException("cannot listen on " + address() + ":80", e);
			}
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) {
					StubServer.handle(ex);
				}
			});
			// The dispatcher thread takes its daemon flag from the thread that starts it.
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					server.start();
				}
			});
			starter.setDaemon(daemon);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			System.setProperty(STARTED, "true");
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> root() {
		synchronized (STARTED) {
			Object root = System.getProperties().get(STORE);
			if (root == null) {
				Map<String, Object> seed;
				try {
					String text = new String(Files.readAllBytes(new File("stubs/data/seed.json").toPath()), "UTF-8");
					seed = GSON.fromJson(text, new TypeToken<Map<String, Object>>() {}.getType());
				} catch (IOException e) {
					throw new IllegalStateException("cannot read stubs/data/seed.json", e);
				}
				Map<String, Object> state = new ConcurrentHashMap<String, Object>();
				for (Map.Entry<String, Object> e : seed.entrySet()) {
					if (e.getValue() instanceof List) {
						state.put(e.getKey(), Collections.synchronizedList(new ArrayList<Object>((List<Object>) e.getValue())));
					} else {
						state.put(e.getKey(), e.getValue());
					}
				}
				System.getProperties().put(STORE, state);
				root = state;
			}
			return (Map<String, Object>) root;
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(String name) {
		ROOT.putIfAbsent(name, Collections.synchronizedList(new ArrayList<Object>()));
		return (List<Map<String, Object>>) ROOT.get(name);
	}

	@SuppressWarnings("unchecked")
	private static <V> Map<String, V> map(String name) {
		ROOT.putIfAbsent(name, new ConcurrentHashMap<String, V>());
		return (Map<String, V>) ROOT.get(name);
	}

	private static void handle(HttpExchange ex) {
		try {
			Request r = new Request(ex);
			synchronized (ROOT) {
				route(r);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException e) {
				// the reply had already begun
			}
		} finally {
			ex.close();
		}
	}

	private static void route(Request r) throws IOException {
		String p = r.path;
		if (p.startsWith("/api/") && p.endsWith(".php")) {
			api(r, p.substring(5, p.length() - 4));
		} else if (p.startsWith("/upload/")) {
			photo(r);
		} else if (p.matches("/prescription-\\d+\\.html")) {
			prescriptionPage(r, Long.parseLong(p.replaceAll("\\D", "")));
		} else if (p.startsWith("/geocoder/v2")) {
			geocoder(r);
		} else if (p.startsWith("/telematics/v3/weather")) {
			weather(r);
		} else if (p.equals("/") || p.equals("/index.php")) {
			shopSite(r);
		} else {
			r.notFound();
		}
	}

	// ---------------------------------------------------------------- web API

	private static void api(Request r, String name) throws IOException {
		if ("customer_login".equals(name) || "customer_login_only".equals(name)) {
			Map<String, Object> u = find(users, "phone", r.param("phone"));
			if (u == null || !s(u, "password").equals(r.param("pwd"))) {
				error(r, 400, "手机号或密码错误");
				return;
			}
			login(r, u);
			reply(r, obj("request", "customer_login".equals(name) ? "login" : "login_only", "data", userData(u)));
		} else if ("customer_logout".equals(name)) {
			String sid = r.cookies.get("PHPSESSID");
			if (sid != null) {
				sessions.remove(sid);
			}
			reply(r, obj("request", "logout"));
		} else if ("customer_resetpwd".equals(name)) {
			Map<String, Object> u = find(users, "phone", r.param("phone"));
			if (u == null) {
				error(r, 400, "该手机号尚未注册");
				return;
			}
			u.put("password", r.param("password"));
			login(r, u);
			reply(r, obj("request", "resetpwd", "data", userData(u)));
		} else if ("article_list".equals(name)) {
			articleList(r);
		} else if ("article_one".equals(name)) {
			Map<String, Object> a = find(articles, "articleid", r.param("articleid"));
			if (a == null) {
				error(r, 400, "文章不存在");
			} else if ("3".equals(s(a, "type")) && user(r) == null) {
				error(r, 401, "请先登录");
			} else {
				reply(r, obj("articleid", s(a, "articleid"), "title", s(a, "title"), "sub_title", s(a, "sub_title"),
						"photo", s(a, "photo"), "content", s(a, "content")));
			}
		} else if ("shop_near".equals(name)) {
			reply(r, nearShops(r, false));
		} else if ("shop_optometry_near".equals(name)) {
			Map<String, Object> o = map("optometrist");
			boolean exist = km(r.doubleParam("lat", 0), r.doubleParam("lng", 0), d(o, "lat"), d(o, "lng")) <= d(o, "radius_km");
			reply(r, obj("data1", nearShops(r, "1".equals(r.param("s1"))), "data2", exist ? "true" : "false"));
		} else if ("shop_one".equals(name)) {
			shopOne(r);
		} else if ("shop_glass".equals(name)) {
			shopGlass(r);
		} else if ("shop_comment".equals(name)) {
			Map<String, Object> shop = find(shops, "shopid", r.param("shopid"));
			if (shop == null) {
				error(r, 400, "店铺不存在");
				return;
			}
			Map<String, Object> u = user(r);
			addComment(s(shop, "shopid"), "", u == null ? "" : s(u, "phone"), r.param("score"), r.param("content"));
			reply(r, obj("comment_count", commentsOf(s(shop, "shopid")).size()));
		} else if ("shop_comment_list".equals(name)) {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : page(commentsOf(r.param("shopid")), r)) {
				out.add(obj("id", s(c, "id"), "shopid", s(c, "shopid"), "bookingid", s(c, "bookingid"), "phone", s(c, "phone"),
						"score", s(c, "score"), "content", s(c, "content"), "time", s(c, "time")));
			}
			reply(r, obj("data", out));
		} else if ("shop_claim".equals(name)) {
			if (find(shops, "shopid", r.param("shopid")) == null) {
				error(r, 400, "店铺不存在");
				return;
			}
			claims.add(obj("id", nextId("claims", "id"), "shopid", r.param("shopid"), "shopname", r.param("shopname"),
					"name", r.param("name"), "phone", r.param("phone"), "weixin", r.param("weixin"), "time", now()));
			reply(r, obj("data", "认领申请已提交，我们会尽快与您联系"));
		} else if ("glass_list".equals(name)) {
			glassList(r);
		} else if ("glass_one".equals(name)) {
			glassOne(r);
		} else if ("trade_list".equals(name)) {
			List<String> trades = new ArrayList<String>();
			for (Map<String, Object> g : glasses) {
				if (!trades.contains(s(g, "trade"))) {
					trades.add(s(g, "trade"));
				}
			}
			reply(r, trades);
		} else if (name.startsWith("coupon_")) {
			coupon(r, name);
		} else if (name.startsWith("booking_")) {
			booking(r, name);
		} else if ("optometrist_booking".equals(name)) {
			Map<String, Object> o = map("optometrist");
			if (km(r.doubleParam("lat", 0), r.doubleParam("lng", 0), d(o, "lat"), d(o, "lng")) > d(o, "radius_km")) {
				error(r, 400, "您附近暂时没有上门验光服务");
				return;
			}
			optometristBookings.add(obj("id", nextId("optometristBookings", "id"), "optometrist", s(o, "name"), "phone", r.param("phone"),
					"date", r.param("date"), "time", r.param("time"), "lat", r.param("lat"), "lng", r.param("lng"), "requesttime", now()));
			reply(r, obj("data", "预约成功，验光师" + s(o, "name") + "将于" + r.param("date") + " " + r.param("time")
					+ "上门验光，请保持电话" + r.param("phone") + "畅通"));
		} else if (name.startsWith("prescription")) {
			prescription(r, name);
		} else {
			r.notFound();
		}
	}

	private static void articleList(Request r) throws IOException {
		String type = r.param("type");
		if ("3".equals(type) && user(r) == null) {
			error(r, 401, "请先登录");
			return;
		}
		String city = r.param("city").replace("市", "");
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (int stage = 1; stage <= 4; stage++) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : articles) {
				if (type.equals(s(a, "type")) && s(a, "stage").equals(stage + "")
						&& (!"2".equals(type) || s(a, "city").replace("市", "").equals(city))) {
					items.add(obj("articleid", s(a, "articleid"), "title", s(a, "title"), "url", s(a, "url"), "photo", s(a, "photo")));
				}
			}
			if (stage == 4) {
				data.put("stage4", page(items, r));
			} else if (r.intParam("pagex", 1) == 1) {
				data.put("stage" + stage, items);
			}
		}
		reply(r, obj("data", data));
	}

	/** Shops within km of lat,lng (all of them when km is absent), nearest first, one page. */
	private static List<Map<String, Object>> nearShops(Request r, boolean optometryOnly) {
		final double lat = r.doubleParam("lat", 0);
		final double lng = r.doubleParam("lng", 0);
		double range = r.doubleParam("km", Double.MAX_VALUE);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> shop : shops) {
			if ((!optometryOnly || service(shop, "单独验光服务") == 1) && distance(shop, lat, lng) <= range) {
				found.add(shop);
			}
		}
		sortByDistance(found, lat, lng);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> shop : page(found, r)) {
			out.add(obj("shopid", s(shop, "shopid"), "name", s(shop, "shopname"), "address", s(shop, "address"),
					"phone", phones(shop), "pic", s(shop, "pic"), "coupon", !shopCoupons(s(shop, "shopid")).isEmpty(),
					"location", obj("km", String.format(Locale.US, "%.2f", distance(shop, lat, lng))),
					"shop", obj("s1", service(shop, "单独验光服务"), "optometry_money", l(shop, "optometry_money"))));
		}
		return out;
	}

	private static void shopOne(Request r) throws IOException {
		Map<String, Object> shop = find(shops, "shopid", r.param("shopid"));
		if (shop == null) {
			error(r, 400, "店铺不存在");
			return;
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : shopCoupons(s(shop, "shopid"))) {
			list.add(obj("couponid", s(c, "couponid"), "photo", s(c, "photo"), "description", s(c, "description"),
					"shopname", s(shop, "shopname"), "endtime", s(c, "endtime")));
		}
		reply(r, obj("shopid", s(shop, "shopid"), "shopname", s(shop, "shopname"), "pic", s(shop, "pic"),
				"latitude", d(shop, "lat"), "longitude", d(shop, "lng"), "p", shop.get("services"),
				"optometry_money", l(shop, "optometry_money"), "address", s(shop, "address"), "phone", phones(shop),
				"description", s(shop, "description"), "comment_count", commentsOf(s(shop, "shopid")).size(), "coupons", list));
	}

	private static void shopGlass(Request r) throws IOException {
		Map<String, Object> shop = find(shops, "shopid", r.param("shopid"));
		List<Map<String, Object>> held = new ArrayList<Map<String, Object>>();
		if (shop != null) {
			for (Map<String, Object> g : glasses) {
				if (((List<?>) g.get("shops")).contains(s(shop, "shopid"))) {
					held.add(g);
				}
			}
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : page(held, r)) {
			out.add(obj("shop", obj("shopid", s(shop, "shopid"), "shopname", s(shop, "shopname"), "phone", phones(shop),
					"address", s(shop, "address")),
					"glass", obj("glassid", s(g, "glassid"), "glassname", s(g, "glassname"), "trade", s(g, "trade"),
							"photo1", s(g, "photo1"), "photo2", s(g, "photo2"), "p", obj("材质", s(g, "material")),
							"g1", s(g, "g1"), "g2", s(g, "g2"), "description", s(g, "description"))));
		}
		reply(r, out);
	}

	/** Filters by the category rows ChooseGlassFragment sends (an empty value means all), ordered by 排序. */
	private static void glassList(Request r) throws IOException {
		String[][] filters = { { "适用人群", "crowd" }, { "功能", "g6" }, { "品牌", "trade" }, { "框型", "g2" },
				{ "边框", "g1" }, { "材质", "material" }, { "款式", "style" } };
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		next:
		for (Map<String, Object> g : glasses) {
			for (String[] f : filters) {
				String want = r.param(f[0]);
				if (!want.isEmpty() && !want.equals(s(g, f[1]))) {
					continue next;
				}
			}
			found.add(g);
		}
		final String order = r.param("排序");
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				if ("推荐".equals(order)) {
					return Long.compare(l(a, "rank"), l(b, "rank"));
				} else if ("最热".equals(order)) {
					return Long.compare(l(b, "hot"), l(a, "hot"));
				}
				return Long.compare(l(a, "glassid"), l(b, "glassid"));
			}
		});
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : page(found, r)) {
			out.add(obj("glassid", s(g, "glassid"), "glassname", s(g, "glassname"), "trade", s(g, "trade"),
					"strade", s(g, "strade"), "model", s(g, "model"), "photo1", s(g, "photo1"), "g6", s(g, "g6"),
					"urls", g.get("urls")));
		}
		reply(r, obj("glasss", out));
	}

	/** The glass, its online shops ("urls") and the shops that hold it ("shops", nearest first when located). */
	private static void glassOne(Request r) throws IOException {
		Map<String, Object> g = find(glasses, "glassid", r.param("glassid"));
		if (g == null) {
			error(r, 400, "眼镜不存在");
			return;
		}
		boolean located = !r.param("latitude").isEmpty() && !r.param("longitude").isEmpty();
		final double lat = r.doubleParam("latitude", 0);
		final double lng = r.doubleParam("longitude", 0);
		List<Map<String, Object>> held = new ArrayList<Map<String, Object>>();
		for (Object id : (List<?>) g.get("shops")) {
			Map<String, Object> shop = find(shops, "shopid", String.valueOf(id));
			if (shop != null) {
				held.add(shop);
			}
		}
		if (located) {
			sortByDistance(held, lat, lng);
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> shop : held) {
			list.add(obj("coupon", !shopCoupons(s(shop, "shopid")).isEmpty(),
					"shop", obj("shopid", s(shop, "shopid"), "shopname", s(shop, "shopname"), "pic", s(shop, "pic"),
							"address", s(shop, "address"),
							"km", located ? String.format(Locale.US, "%.2f", distance(shop, lat, lng)) : "",
							"province", s(shop, "province"), "city", s(shop, "city"), "p", shop.get("services"),
							"optometry_money", l(shop, "optometry_money"))));
		}
		reply(r, obj("glassid", s(g, "glassid"), "glassname", s(g, "glassname"), "photo1", s(g, "photo1"),
				"photo2", s(g, "photo2"), "trade", s(g, "trade"), "g6", s(g, "g6"), "g1", s(g, "g1"), "g2", s(g, "g2"),
				"model", s(g, "model"), "description", s(g, "description"), "p", obj("材质", s(g, "material")),
				"urls", g.get("urls"), "shops", list));
	}

	private static void coupon(Request r, String name) throws IOException {
		Map<String, Object> u = user(r);
		if ("coupon_one".equals(name)) {
			Map<String, Object> c = find(coupons, "couponid", r.param("couponid"));
			if (c == null) {
				error(r, 400, "优惠券不存在");
				return;
			}
			Map<String, Object> gained = u == null ? null : gained(s(u, "phone"), s(c, "couponid"));
			String status = l(c, "endtime") < now() ? "passed" : gained != null ? "exist" : "";
			reply(r, obj("couponid", s(c, "couponid"), "photo", s(c, "photo"), "description", s(c, "description"),
					"detail", s(c, "detail"), "shopname", s(find(shops, "shopid", s(c, "shopid")), "shopname"),
					"starttime", s(c, "starttime"), "endtime", s(c, "endtime"),
					"coupon_code", gained == null ? "" : s(gained, "coupon_code"), "url", s(c, "url"),
					"price", c.get("price"), "status", status));
			return;
		}
		if (u == null) {
			error(r, 401, "请先登录");
			return;
		}
		String phone = s(u, "phone");
		if ("coupon_list".equals(name)) {
			boolean unused = "1".equals(r.param("unuse"));
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> gc : couponsGained) {
				Map<String, Object> c = find(coupons, "couponid", s(gc, "couponid"));
				boolean usable = l(gc, "used") == 0 && l(c, "endtime") >= now();
				if (phone.equals(s(gc, "phone")) && usable == unused) {
					mine.add(obj("cid", s(gc, "cid"), "couponid", s(c, "couponid"), "photo", s(c, "photo"),
							"description", s(c, "description"), "shopname", s(find(shops, "shopid", s(c, "shopid")), "shopname"),
							"starttime", s(c, "starttime"), "endtime", s(c, "endtime"), "used", l(gc, "used")));
				}
			}
			Collections.reverse(mine);
			reply(r, obj("data", page(mine, r)));
		} else if ("coupon_delete".equals(name)) {
			Map<String, Object> gc = find(couponsGained, "cid", r.param("cid"));
			if (gc == null || !phone.equals(s(gc, "phone"))) {
				error(r, 400, "优惠券不存在");
				return;
			}
			couponsGained.remove(gc);
			reply(r, obj("request", "delete"));
		} else if ("coupon_gain".equals(name) || "coupon_gain_pay".equals(name)) {
			Map<String, Object> c = find(coupons, "couponid", r.param("couponid"));
			boolean pay = "coupon_gain_pay".equals(name);
			if (c == null) {
				error(r, 400, "优惠券不存在");
			} else if (l(c, "endtime") < now()) {
				error(r, 400, "优惠券已过期");
			} else if (gained(phone, s(c, "couponid")) != null) {
				error(r, 400, "已领取该优惠券");
			} else if (pay != d(c, "price") > 0) {
				error(r, 400, pay ? "该优惠券无需支付" : "该优惠券需要支付");
			} else if (!pay) {
				gain(phone, s(c, "couponid"));
				reply(r, obj("request", "gain"));
			} else {
				// An order waits for a payment notice that nothing here sends, so the coupon stays not gained.
				Map<String, Object> weixin = map("weixin");
				String prepayid = "wx" + UUID.randomUUID().toString().replace("-", "");
				Map<String, Object> order = obj("appid", s(weixin, "appid"), "noncestr", UUID.randomUUID().toString().replace("-", ""),
						"package", "Sign=WXPay", "partnerid", s(weixin, "partnerid"), "prepayid", prepayid,
						"timestamp", String.valueOf(now()));
				StringBuilder signed = new StringBuilder();
				for (String k : new String[] { "appid", "noncestr", "package", "partnerid", "prepayid", "timestamp" }) {
					signed.append(k).append('=').append(order.get(k)).append('&');
				}
				order.put("sign", md5(signed.append("key=").append(s(weixin, "key")).toString()));
				payOrders.add(obj("prepayid", prepayid, "phone", phone, "couponid", s(c, "couponid"), "price", c.get("price"),
						"paid", false, "time", now()));
				reply(r, obj("request", "gain_pay", "data", order));
			}
		} else {
			r.notFound();
		}
	}

	private static void booking(Request r, String name) throws IOException {
		Map<String, Object> u = user(r);
		if ("booking_add".equals(name)) {
			Map<String, Object> shop = find(shops, "shopid", r.param("shopid"));
			if (shop == null) {
				error(r, 400, "店铺不存在");
				return;
			}
			List<String> names = new ArrayList<String>();
			for (int i = 0; !r.param("bookingname" + i).isEmpty(); i++) {
				names.add(r.param("bookingname" + i));
			}
			long id = nextId("bookings", "bookingid");
			long requesttime = now();
			bookings.add(obj("bookingid", id, "owner", u != null ? s(u, "phone") : r.param("phone"), "shopid", s(shop, "shopid"),
					"shopname", s(shop, "shopname"), "address", s(shop, "address"), "phone", r.param("phone"),
					"time", (long) r.doubleParam("time", 0), "requesttime", requesttime, "message", r.param("message"),
					"iscoupon", (long) r.intParam("iscoupon", 0), "bookinglist", names, "shopmsg", "", "shopreply", 0L,
					"commentid", 0L, "cancelled", false));
			reply(r, obj("bookingid", String.valueOf(id), "requesttime", String.valueOf(requesttime)));
			return;
		}
		if (u == null) {
			error(r, 401, "请先登录");
			return;
		}
		String phone = s(u, "phone");
		if ("booking_list".equals(name)) {
			int status = r.intParam("status", 0);
			long maxid = r.intParam("maxid", Integer.MAX_VALUE);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (int i = bookings.size() - 1; i >= 0 && out.size() < r.intParam("len", 20); i--) {
				Map<String, Object> b = bookings.get(i);
				int state = l(b, "commentid") != 0 ? 2 : l(b, "time") < now() ? 1 : 0;
				if (phone.equals(s(b, "owner")) && !Boolean.TRUE.equals(b.get("cancelled")) && state == status
						&& l(b, "bookingid") < maxid) {
					out.add(obj("bookingid", s(b, "bookingid"), "shopid", s(b, "shopid"), "shopname", s(b, "shopname"),
							"address", s(b, "address"), "phone", s(b, "phone"), "time", s(b, "time"),
							"requesttime", s(b, "requesttime"), "message", s(b, "message"), "iscoupon", l(b, "iscoupon")));
				}
			}
			reply(r, obj("data", out));
			return;
		}
		String id = r.param("bookingid").isEmpty() ? r.param("id") : r.param("bookingid");
		Map<String, Object> b = find(bookings, "bookingid", id);
		if (b == null || !phone.equals(s(b, "owner"))) {
			error(r, 400, "预约不存在");
		} else if ("booking_detail".equals(name)) {
			Map<String, Object> c = find(comments, "id", s(b, "commentid"));
			List<Map<String, Object>> names = new ArrayList<Map<String, Object>>();
			for (Object n : (List<?>) b.get("bookinglist")) {
				names.add(obj("bookingname", n));
			}
			reply(r, obj("booking", obj("bookingid", s(b, "bookingid"), "shopid", s(b, "shopid"), "shopname", s(b, "shopname"),
					"address", s(b, "address"), "phone", s(b, "phone"), "time", s(b, "time"), "requesttime", s(b, "requesttime"),
					"message", s(b, "message"), "iscoupon", l(b, "iscoupon"), "shopmsg", s(b, "shopmsg"),
					"shopreply", l(b, "shopreply"), "commentid", l(b, "commentid")),
					"comment", c == null ? "null" : obj("content", s(c, "content"), "score", d(c, "score")),
					"isovertime", l(b, "time") < now() ? "1" : "0", "bookinglist", names.isEmpty() ? "" : names));
		} else if ("booking_cancel".equals(name)) {
			b.put("cancelled", true);
			reply(r, obj("request", "cancel"));
		} else if ("booking_delete".equals(name)) {
			bookings.remove(b);
			reply(r, obj("request", "delete"));
		} else if ("booking_comment".equals(name)) {
			if (l(b, "commentid") != 0) {
				error(r, 400, "该预约已点评");
				return;
			}
			b.put("commentid", addComment(s(b, "shopid"), s(b, "bookingid"), phone, r.param("score"), r.param("content")));
			reply(r, obj("request", "comment"));
		} else {
			r.notFound();
		}
	}

	private static void prescription(Request r, String name) throws IOException {
		Map<String, Object> u = user(r);
		if (u == null) {
			error(r, 401, "请先登录");
			return;
		}
		String phone = s(u, "phone");
		if ("prescription".equals(name)) {
			Map<String, Object> latest = null;
			int waiting = 0;
			for (Map<String, Object> p : prescriptions) {
				if (!phone.equals(s(p, "phone"))) {
					continue;
				}
				if (!Boolean.TRUE.equals(p.get("verified"))) {
					waiting++;
				} else if (latest == null || l(p, "optometry_time") >= l(latest, "optometry_time")) {
					latest = p;
				}
			}
			reply(r, latest != null ? obj("request", "prescription", "data", prescriptionData(latest))
					: obj("request", "prescription", "status", waiting));
		} else if ("prescription_list".equals(name)) {
			boolean verified = "1".equals(r.param("start"));
			long maxid = r.intParam("maxid", Integer.MAX_VALUE);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (int i = prescriptions.size() - 1; i >= 0 && out.size() < r.intParam("len", 20); i--) {
				Map<String, Object> p = prescriptions.get(i);
				if (phone.equals(s(p, "phone")) && verified == Boolean.TRUE.equals(p.get("verified")) && l(p, "id") < maxid) {
					Map<String, Object> row = prescriptionData(p);
					row.put("thumb", s(p, "thumb"));
					out.add(row);
				}
			}
			reply(r, obj("data", out));
		} else if ("prescription_one".equals(name)) {
			Map<String, Object> p = find(prescriptions, "id", r.param("id"));
			if (p == null || !phone.equals(s(p, "phone"))) {
				error(r, 400, "验光单不存在");
				return;
			}
			reply(r, obj("data", prescriptionData(p)));
		} else if ("prescription_delete".equals(name)) {
			Map<String, Object> p = find(prescriptions, "id", r.param("id"));
			if (p == null || !phone.equals(s(p, "phone"))) {
				error(r, 400, "验光单不存在");
				return;
			}
			prescriptions.remove(p);
			uploads.remove(s(p, "thumb"));
			reply(r, obj("request", "delete"));
		} else if ("prescription_upload".equals(name)) {
			byte[] file = r.files.get("uploadfile");
			if (file == null || file.length == 0) {
				error(r, 400, "没有收到验光单照片");
				return;
			}
			long id = nextId("prescriptions", "id");
			String path = "/upload/prescription/" + id + ".jpg";
			uploads.put(path, file);
			prescriptions.add(obj("id", id, "phone", phone, "time", now(), "verified", false, "thumb", path));
			reply(r, obj("code", 200));
		} else {
			r.notFound();
		}
	}

	private static Map<String, Object> prescriptionData(Map<String, Object> p) {
		Map<String, Object> out = obj("id", l(p, "id"), "phone", s(p, "phone"), "time", l(p, "time"));
		for (String k : new String[] { "left_myopia_degree", "right_myopia_degree", "left_astigmia_degree", "right_astigmia_degree",
				"left_astigmia_direction", "right_astigmia_direction", "pupillary_distance", "pupillary_distance_near",
				"description", "place", "optometrist" }) {
			out.put(k, s(p, k));
		}
		for (String k : new String[] { "left_nv", "right_nv", "left_correct", "right_correct" }) {
			out.put(k, d(p, k));
		}
		out.put("optometry_time", l(p, "optometry_time"));
		return out;
	}

	// ---------------------------------------------------------------- photos, map provider, shop site

	private static void photo(Request r) throws IOException {
		byte[] uploaded = uploads.get(r.path);
		String name = r.path.substring("/upload/".length());
		if (uploaded != null) {
			r.send(200, "image/jpeg", uploaded);
		} else if (name.matches("[\\w.-]+\\.png") && new File("stubs/img", name).isFile()) {
			r.send(200, "image/png", Files.readAllBytes(new File("stubs/img", name).toPath()));
		} else {
			r.notFound();
		}
	}

	/** Reverse geocoding: the city of the table nearest to location=lat,lng. */
	private static void geocoder(Request r) throws IOException {
		String[] at = r.param("location").split(",");
		Map<String, Object> best = null;
		if (at.length == 2) {
			try {
				double lat = Double.parseDouble(at[0].trim());
				double lng = Double.parseDouble(at[1].trim());
				for (Map<String, Object> c : cities) {
					if (best == null || km(lat, lng, d(c, "lat"), d(c, "lng")) < km(lat, lng, d(best, "lat"), d(best, "lng"))) {
						best = c;
					}
				}
			} catch (NumberFormatException e) {
				best = null;
			}
		}
		if (best == null) {
			reply(r, obj("status", 2, "message", "Parameter Invalid"));
			return;
		}
		// Answers with the nearest table city's own coordinates and an empty district, whereas a
		// real reverse geocoder resolves the given point itself, down to its district.
		reply(r, obj("status", 0, "result", obj("location", obj("lng", d(best, "lng"), "lat", d(best, "lat")),
				"formatted_address", s(best, "province").equals(s(best, "city")) ? s(best, "city") : s(best, "province") + s(best, "city"),
				"addressComponent", obj("province", s(best, "province"), "city", s(best, "city"), "district", ""))));
	}

	/** Today's weather and indexes (the sixth one is the UV) of a city of the table. */
	private static void weather(Request r) throws IOException {
		String city = r.param("location").replace("市", "");
		Map<String, Object> w = find(weather, "city", city);
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		if (w == null) {
			reply(r, obj("error", -3, "status", "No result available", "date", date));
			return;
		}
		reply(r, obj("error", 0, "status", "success", "date", date, "results", Collections.singletonList(obj(
				"currentCity", s(w, "city"), "index", w.get("index"),
				"weather_data", Collections.singletonList(obj("date", date, "weather", s(w, "weather"), "wind", s(w, "wind"),
						"temperature", s(w, "temperature")))))));
	}

	private static void prescriptionPage(Request r, long id) throws IOException {
		Map<String, Object> p = find(prescriptions, "id", String.valueOf(id));
		if (p == null || !Boolean.TRUE.equals(p.get("verified"))) {
			r.notFound();
			return;
		}
		StringBuilder rows = new StringBuilder("<table>");
		Map<String, Object> data = prescriptionData(p);
		String[][] names = { { "right_myopia_degree", "右眼球镜(SPH)" }, { "left_myopia_degree", "左眼球镜(SPH)" },
				{ "right_astigmia_degree", "右眼柱镜(CYL)" }, { "left_astigmia_degree", "左眼柱镜(CYL)" },
				{ "right_astigmia_direction", "右眼轴位(AXIS)" }, { "left_astigmia_direction", "左眼轴位(AXIS)" },
				{ "pupillary_distance", "瞳距(PD)" }, { "place", "验光地点" }, { "optometrist", "验光师" } };
		for (String[] n : names) {
			rows.append("<tr><td>").append(n[1]).append("</td><td>").append(esc(s(data, n[0]))).append("</td></tr>");
		}
		r.html(page("验光单", rows.append("</table>").toString()));
	}

	/** The pages ShopOnlineActivity opens: home, product, account, login, logout, and the app's login redirect. */
	private static void shopSite(Request r) throws IOException {
		String route = r.param("route");
		String url = r.param("url").isEmpty() ? SHOP + "/" : r.param("url");
		if ("apps/redirect".equals(route)) {
			if (user(r) != null) {
				r.redirect(url);
			} else {
				String judge = SHOP + "/index.php?route=apps/redirect/judge";
				r.html(page("正在登录", "<script>location.href='" + judge + "';</script><a href=\"" + judge + "\">继续</a>"));
			}
		} else if ("apps/redirect/judge".equals(route)) {
			Map<String, Object> u = find(users, "phone", r.param("phone"));
			if (u != null && s(u, "password").equals(r.param("password"))) {
				login(r, u);
				r.redirect(url);
			} else {
				loginPage(r, url, "");
			}
		} else if ("account/login".equals(route)) {
			String back = r.param("redirect").isEmpty() ? SHOP + "/index.php?route=account/account" : r.param("redirect");
			Map<String, Object> u = find(users, "phone", r.param("phone"));
			if (!r.post) {
				loginPage(r, back, "");
			} else if (u == null || !s(u, "password").equals(r.param("password"))) {
				loginPage(r, back, "手机号或密码错误");
			} else {
				login(r, u);
				r.html(page("登录成功", "<meta http-equiv=\"refresh\" content=\"0;url=" + esc(back) + "\"><p>登录成功</p>"
						+ "<script>if(window.android){android.sendlogin();}</script><a href=\"" + esc(back) + "\">继续</a>"));
			}
		} else if ("account/logout".equals(route)) {
			String sid = r.cookies.get("PHPSESSID");
			if (sid != null) {
				sessions.remove(sid);
			}
			r.html(page("退出登录", "<p>您已退出登录</p><a href=\"" + SHOP + "/\">返回首页</a>"));
		} else if ("account/account".equals(route)) {
			Map<String, Object> u = user(r);
			if (u == null) {
				loginPage(r, SHOP + "/index.php?route=account/account", "");
			} else {
				r.html(page("我的账户", "<p>欢迎" + esc(s(u, "phone")) + "用户</p><a href=\"" + SHOP + "/\">商城首页</a> "
						+ "<a href=\"" + SHOP + "/index.php?route=account/logout\">退出登录</a>"));
			}
		} else if ("product/product".equals(route)) {
			Map<String, Object> g = find(glasses, "glassid", r.param("product_id"));
			String price = g == null ? null : ownPrice(g);
			if (price == null) {
				r.notFound();
				return;
			}
			r.html(page(s(g, "glassname"), "<img src=\"http://apps.optics.example" + esc(s(g, "photo1")) + "\"><p>"
					+ esc(s(g, "glassname")) + " " + esc(price) + "</p><p>" + esc(s(g, "description")) + "</p><a href=\"" + SHOP
					+ "/\">商城首页</a>"));
		} else {
			StringBuilder items = new StringBuilder("<ul>");
			for (Map<String, Object> g : glasses) {
				if (ownPrice(g) != null) {
					items.append("<li><a href=\"").append(SHOP).append("/index.php?route=product/product&amp;product_id=")
							.append(esc(s(g, "glassid"))).append("\">").append(esc(s(g, "glassname"))).append(' ')
							.append(esc(ownPrice(g))).append("</a></li>");
				}
			}
			r.html(page("眼镜商城", items.append("</ul><a href=\"").append(SHOP)
					.append("/index.php?route=account/account\">我的账户</a>").toString()));
		}
	}

	/** The page's form hands phone and password to the app (android.sendmsg) before it posts them here. */
	private static void loginPage(Request r, String back, String message) throws IOException {
		r.html(page("登录", "<p>" + esc(message) + "</p><form method=\"post\" action=\"" + SHOP
				+ "/index.php?route=account/login\" onsubmit=\"if(window.android){android.sendmsg(this.phone.value,this.password.value);}\">"
				+ "<input type=\"hidden\" name=\"redirect\" value=\"" + esc(back) + "\">"
				+ "手机号<input name=\"phone\"> 密码<input type=\"password\" name=\"password\"> <input type=\"submit\" value=\"登录\"></form>"));
	}

	private static String ownPrice(Map<String, Object> g) {
		if (g.get("urls") instanceof List) {
			for (Object o : (List<?>) g.get("urls")) {
				Map<?, ?> u = (Map<?, ?>) o;
				if (String.valueOf(u.get("网址")).startsWith(SHOP)) {
					return String.valueOf(u.get("价格"));
				}
			}
		}
		return null;
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body
				+ "</body></html>";
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#039;");
	}

	// ---------------------------------------------------------------- state helpers

	private static Map<String, Object> user(Request r) {
		String sid = r.cookies.get("PHPSESSID");
		Map<?, ?> session = sid == null ? null : (Map<?, ?>) sessions.get(sid);
		return session == null ? null : find(users, "phone", String.valueOf(session.get("phone")));
	}

	/** Puts the user into the caller's session, making a new session (and its cookie) when it has none. */
	private static void login(Request r, Map<String, Object> u) {
		String sid = r.cookies.get("PHPSESSID");
		if (sid == null || !sessions.containsKey(sid)) {
			sid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sid, new ConcurrentHashMap<String, Object>());
			r.setCookie("PHPSESSID=" + sid + "; path=/");
		}
		((Map<String, Object>) sessions.get(sid)).put("phone", s(u, "phone"));
	}

	private static Map<String, Object> userData(Map<String, Object> u) {
		return obj("customer_id", s(u, "customer_id"), "telephone", s(u, "phone"));
	}

	private static long addComment(String shopid, String bookingid, String phone, String score, String content) {
		long id = nextId("comments", "id");
		double value;
		try {
			value = Double.parseDouble(score);
		} catch (NumberFormatException e) {
			value = 0;
		}
		comments.add(obj("id", id, "shopid", shopid, "bookingid", bookingid, "phone", phone, "score", value,
				"content", content, "time", now()));
		return id;
	}

	/** A shop's comments, newest first. */
	private static List<Map<String, Object>> commentsOf(String shopid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : comments) {
			if (shopid.equals(s(c, "shopid"))) {
				out.add(0, c);
			}
		}
		return out;
	}

	/** A shop's coupons that have not expired. */
	private static List<Map<String, Object>> shopCoupons(String shopid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : coupons) {
			if (shopid.equals(s(c, "shopid")) && l(c, "endtime") >= now()) {
				out.add(c);
			}
		}
		return out;
	}

	private static Map<String, Object> gained(String phone, String couponid) {
		for (Map<String, Object> gc : couponsGained) {
			if (phone.equals(s(gc, "phone")) && couponid.equals(s(gc, "couponid"))) {
				return gc;
			}
		}
		return null;
	}

	private static void gain(String phone, String couponid) {
		long cid = nextId("couponsGained", "cid");
		couponsGained.add(obj("cid", cid, "couponid", couponid, "phone", phone,
				"coupon_code", String.format("%04d%06d", Long.parseLong(couponid), cid), "used", 0L, "time", now()));
	}

	private static int service(Map<String, Object> shop, String name) {
		Object v = ((Map<?, ?>) shop.get("services")).get(name);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	private static String phones(Map<String, Object> shop) {
		StringBuilder out = new StringBuilder();
		for (Object p : (List<?>) shop.get("phones")) {
			out.append(out.length() > 0 ? "," : "").append(p);
		}
		return out.toString();
	}

	private static double distance(Map<String, Object> shop, double lat, double lng) {
		return km(lat, lng, d(shop, "lat"), d(shop, "lng"));
	}

	private static void sortByDistance(List<Map<String, Object>> list, final double lat, final double lng) {
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
			}
		});
	}

	/** Great-circle distance in km. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Page pagex (from 1) of len items (20 when not sent). */
	private static <T> List<T> page(List<T> all, Request r) {
		int len = Math.max(1, r.intParam("len", 20));
		int from = (Math.max(1, r.intParam("pagex", 1)) - 1) * len;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + len)));
	}

	/** Ids only grow, also after the item with the highest one is deleted. */
	private static long nextId(String name, String key) {
		Map<String, Object> counters = map("counters");
		long last = counters.containsKey(name) ? (Long) counters.get(name) : 0;
		for (Map<String, Object> m : list(name)) {
			last = Math.max(last, l(m, key));
		}
		counters.put(name, last + 1);
		return last + 1;
	}

	private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
		for (Map<String, Object> m : list) {
			if (s(m, key).equals(value)) {
				return m;
			}
		}
		return null;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static void reply(Request r, Object o) throws IOException {
		r.json(GSON.toJson(o));
	}

	private static void error(Request r, int code, String message) throws IOException {
		reply(r, obj("code", code, "errormsg", message));
	}

	private static Map<String, Object> obj(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}

	/** The value as text ("" when absent); whole numbers without a decimal point. */
	private static String s(Map<?, ?> m, String key) {
		Object v = m == null ? null : m.get(key);
		if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
			return String.valueOf(((Double) v).longValue());
		}
		return v == null ? "" : String.valueOf(v);
	}

	private static long l(Map<?, ?> m, String key) {
		Object v = m == null ? null : m.get(key);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		try {
			return Long.parseLong(s(m, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double d(Map<?, ?> m, String key) {
		Object v = m == null ? null : m.get(key);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		try {
			return Double.parseDouble(s(m, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder out = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")))) {
				out.append(String.format("%02X", b));
			}
			return out.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
