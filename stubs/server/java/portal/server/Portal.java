/*
 * Stand-in for the portal's server (part of the replacement in stubs/server): the data, held in
 * memory from the seed file, and the methods that the app calls over SOAP. Every reply is computed
 * from the data; the calls that change it (carts, orders, addresses, comments, favourites, push
 * reads, feedback) change it.
 */
package portal.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The portal's data and methods; thread-safe (every call holds the instance's lock). */
public class Portal {

	/** Order states, as buy.OrderDetail reads them. */
	public static final int UNPAID = 1, PAID = 2, CASH = 3, DONE = 4;
	private static final String[] SECTIONS = { "page", "supply_demand", "lbs", "shop", "news", "more" };

	private final JSONObject seed;
	private final List<JSONObject> shops, products, news, users, messages, payAccounts, imageItems;
	private final List<JSONObject> carts = new ArrayList<JSONObject>(), orders, addresses, comments, favourites;
	private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	private final Set<String> devices = new HashSet<String>();
	private final Set<Integer> clickedMessages = new HashSet<Integer>();
	private final Map<Integer, Integer> flowCounts = new HashMap<Integer, Integer>();
	private int nextId;
	private String baseUrl = "http://127.0.0.1:" + PortalServer.DEFAULT_PORT;

	public Portal(String seedJson) {
		try {
			seed = new JSONObject(seedJson);
		} catch (JSONException e) {
			throw new IllegalArgumentException("bad seed", e);
		}
		shops = list("shops");
		products = list("products");
		news = list("news");
		users = list("users");
		messages = list("messages");
		payAccounts = list("payAccounts");
		imageItems = list("imageItems");
		orders = list("orders");
		addresses = list("addresses");
		comments = list("comments");
		favourites = list("favourites");
		for (JSONObject o : list("carts")) {
			carts.add(o);
		}
		nextId = 100000;
	}

	private List<JSONObject> list(String key) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = seed.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.optJSONObject(i));
		}
		return out;
	}

	void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/** Version that upgradedVersion offers. */
	public String version() {
		return seed.optString("version", "1.0");
	}

	String apkPath() {
		return "/apk/" + seed.optString("apkName", "app") + "-" + version() + ".apk";
	}

	/** Turns a seed path ("/img/...") into an address on this server. */
	private String url(String path) {
		return path == null || path.isEmpty() || !path.startsWith("/") ? (path == null ? "" : path) : baseUrl + path;
	}

	// ------------------------------------------------------------------ dispatch

	/** Answers one SOAP method; the reply is the text put in &lt;METHODResult&gt;. */
	public synchronized String call(String method, JSONObject p) throws Exception {
		// a param sent as null counts as absent
		List<String> nulls = new ArrayList<String>();
		for (Iterator<String> it = p.keys(); it.hasNext();) {
			String key = it.next();
			if (p.isNull(key)) {
				nulls.add(key);
			}
		}
		for (String key : nulls) {
			p.remove(key);
		}
		switch (method) {
		case "gettype": return home().toString();
		case "upgradedVersion": return new JSONObject().put("version", version()).put("url", url(apkPath())).toString();
		case "banner": return banner().toString();
		case "shopinfo": return shopList(p, false).toString();
		case "getmessinfo": return newsList(p).toString();
		case "gqlist": return productList(p).toString();
		case "searchs": return p.optInt("type", 1) == 3 ? shopList(p, true).toString() : productList(p).toString();
		case "getProductListByOrder": return nearby(p).toString();
		case "LbsType": return seed.optJSONArray("lbsTypes").toString();
		case "getShopDetail": return shopDetail(p).toString();
		case "getImageItems": return new JSONArray(imageItems).toString();
		case "getProductAttr": return productAttr(p).toString();
		case "AddShopCar": return addCart(p).toString();
		case "ShopCarList": return cartList(p).toString();
		case "DelShopCar": return delCart(p).toString();
		case "ShopCarOrder": return cartToOrder(p).toString();
		case "AddOrder": return addOrder(p).toString();
		case "Upgradeorders": return updateOrder(p).toString();
		case "getOrderList": return orderList(p).toString();
		case "GetPayAccount": return payAccount(p).toString();
		case "getChinaArea": return seed.optJSONArray("areas").toString();
		case "getShoppingAddress": return addressList(p).toString();
		case "setShoppingAddress": return saveAddress(p, false);
		case "updateShoppingAddress": return saveAddress(p, true);
		case "delShoppingAddress": return delAddress(p);
		case "devicebook": return devicebook(p).toString();
		case "msg_getmsg": return messages(p).toString();
		case "msg_clickurl": return clickMessage(p).toString();
		case "flowcount": return flowcount(p).toString();
		case "login": return login(p).toString();
		case "feedback": return feedback(p).toString();
		case "addcomment": return addComment(p).toString();
		case "getcomments": return commentList(p).toString();
		case "commentcount": return flag(1).put("count", countComments(p.optString("id"), p.optString("type"))).toString();
		case "addcollect": return addCollect(p).toString();
		default: throw new IllegalArgumentException("unknown method " + method);
		}
	}

	// ------------------------------------------------------------------ home

	private JSONObject home() throws JSONException {
		JSONObject sections = seed.getJSONObject("sections");
		JSONObject out = new JSONObject().put("theme", seed.optString("theme", "7")).put("pay", seed.optInt("pay", 1));
		Map<String, JSONArray> menus = new HashMap<String, JSONArray>();
		menus.put("supply_demand", seed.optJSONArray("productMenus"));
		menus.put("shop", seed.optJSONArray("shopMenus"));
		menus.put("news", seed.optJSONArray("newsMenus"));
		for (String key : SECTIONS) {
			JSONObject s = sections.getJSONObject(key);
			JSONObject item = new JSONObject().put("id", s.getInt("id")).put("title", s.getString("title"));
			JSONArray m = new JSONArray();
			JSONArray from = menus.get(key);
			for (int i = 0; from != null && i < from.length(); i++) {
				JSONObject menu = from.getJSONObject(i);
				m.put(new JSONObject().put("id", menu.getInt("id")).put("title", menu.getString("title"))
						.put("parentId", String.valueOf(s.getInt("id"))));
			}
			item.put("menus", m);
			item.put("shortcuts", s.optJSONArray("shortcuts") == null ? new JSONArray() : s.getJSONArray("shortcuts"));
			item.put("advs", key.equals("lbs") ? advs("smallAds") : new JSONArray());
			out.put(key, item);
		}
		JSONArray tabs = new JSONArray();
		JSONArray tabKeys = seed.getJSONArray("tabs");
		for (int i = 0; i < tabKeys.length(); i++) {
			JSONObject s = sections.getJSONObject(tabKeys.getString(i));
			tabs.put(new JSONObject().put("id", String.valueOf(s.getInt("id"))).put("title", s.getString("title")));
		}
		out.put("tabs", tabs);
		JSONObject about = new JSONObject(seed.getJSONObject("about").toString());
		about.put("logo", url(about.optString("logo")));
		out.put("about", about);
		return out;
	}

	private JSONObject banner() throws JSONException {
		return new JSONObject().put("list", advs("banners")).put("smallAd", advs("smallAds"));
	}

	private JSONArray advs(String key) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray a = seed.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject ad = a.getJSONObject(i);
			out.put(new JSONObject().put("id", ad.optInt("id")).put("title", ad.optString("title"))
					.put("image", url(ad.optString("image"))).put("url", ad.optString("url")));
		}
		return out;
	}

	// ------------------------------------------------------------------ lists

	private static int page(JSONObject p) {
		return Math.max(1, p.optInt("page", 1));
	}

	private static int pageSize(JSONObject p) {
		int size = p.optInt("page_size", 10);
		return size <= 0 ? 10 : size;
	}

	private static <T> List<T> slice(List<T> all, JSONObject p) {
		int size = pageSize(p), from = (page(p) - 1) * size;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static boolean matches(String keyword, String... texts) {
		if (keyword == null || keyword.trim().isEmpty()) {
			return true;
		}
		for (String t : texts) {
			if (t != null && t.toLowerCase(Locale.ROOT).contains(keyword.trim().toLowerCase(Locale.ROOT))) {
				return true;
			}
		}
		return false;
	}

	private JSONObject shop(int id) {
		for (JSONObject s : shops) {
			if (s.optInt("id") == id) {
				return s;
			}
		}
		return null;
	}

	private JSONObject product(int id) {
		for (JSONObject g : products) {
			if (g.optInt("id") == id) {
				return g;
			}
		}
		return null;
	}

	private JSONObject productByTitle(int shopId, String title) {
		for (JSONObject g : products) {
			if (g.optInt("shopId") == shopId && g.optString("title").equals(title)) {
				return g;
			}
		}
		return null;
	}

	private String cityOf(JSONObject product) {
		String city = product.optString("city", "");
		JSONObject shop = shop(product.optInt("shopId"));
		return city.isEmpty() && shop != null ? shop.optString("city", "") : city;
	}

	/** shopinfo / searchs type 3: shops of a menu ("type"), top shops ("top"), a keyword. */
	private JSONArray shopList(JSONObject p, boolean search) throws JSONException {
		int menu = search ? 0 : p.optInt("type", 0);
		boolean top = "1".equals(p.optString("top"));
		String keyword = p.optString("keyword", "");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject s : shops) {
			if ((menu <= 0 || s.optInt("category") == menu) && (!top || s.optBoolean("top"))
					&& matches(keyword, s.optString("name"), s.optString("description"), s.optString("address"))) {
				hits.add(s);
			}
		}
		// higher level first, then by id
		hits.sort(Comparator.comparingInt((JSONObject s) -> -s.optInt("level", 1)).thenComparingInt(s -> s.optInt("id")));
		JSONArray out = new JSONArray();
		for (JSONObject s : slice(hits, p)) {
			out.put(shopJson(s, -1));
		}
		return out;
	}

	private JSONObject shopJson(JSONObject s, int distance) throws JSONException {
		return new JSONObject().put("id", s.optInt("id")).put("name", s.optString("name")).put("logo", url(s.optString("logo")))
				.put("level", s.optInt("level", 1)).put("phone", s.optString("phone")).put("address", s.optString("address"))
				.put("description", s.optString("description")).put("distance", Math.max(0, distance));
	}

	/** getShopDetail: the shop "id"; without one, the portal's own shop. */
	private JSONObject shopDetail(JSONObject p) throws JSONException {
		int id = p.has("id") ? p.optInt("id") : seed.optInt("portalShopId");
		JSONObject s = shop(id);
		return s == null ? flag(0).put("msg", "商家不存在") : shopJson(s, -1);
	}

	/** getmessinfo: the news of a menu ("mtype"), or the one of "id", newest first, paged. */
	private JSONArray newsList(JSONObject p) throws JSONException {
		int menu = p.optInt("mtype", 0);
		int id = p.optInt("id", 0);
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject n : news) {
			if ((id == 0 || n.optInt("id") == id) && (menu <= 0 || n.optInt("category") == menu)) {
				hits.add(n);
			}
		}
		hits.sort(Comparator.comparing((JSONObject n) -> n.optString("time")).reversed());
		JSONArray out = new JSONArray();
		for (JSONObject n : slice(hits, p)) {
			out.put(new JSONObject().put("id", n.optInt("id")).put("title", n.optString("title"))
					.put("description", n.optString("description")).put("content", n.optString("content"))
					.put("time", n.optString("time")).put("picture", url(n.optString("picture")))
					.put("headline", n.optInt("headline")).put("media_type", n.optString("mediaType", "1"))
					.put("comment_num", countComments(n.optString("id"), "2")));
		}
		return out;
	}

	/**
	 * gqlist / searchs: products filtered by ids ("subjectid"), menu ("stype"), kind ("type": 1
	 * supply, 2 demand), recommended ("ifcommend") and keyword, newest first, paged.
	 */
	private JSONArray productList(JSONObject p) throws JSONException {
		Set<Integer> ids = new HashSet<Integer>();
		JSONArray subject = p.optJSONArray("subjectid");
		for (int i = 0; subject != null && i < subject.length(); i++) {
			ids.add(subject.optInt(i));
		}
		int menu = p.optInt("stype", 0), kind = p.optInt("type", 0);
		boolean recommended = p.optInt("ifcommend", 0) == 1;
		String keyword = p.optString("keyword", "");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject g : products) {
			if ((ids.isEmpty() || ids.contains(g.optInt("id"))) && (menu <= 0 || g.optInt("category") == menu)
					&& (kind <= 0 || g.optInt("kind", 1) == kind) && (!recommended || g.optBoolean("recommend"))
					&& matches(keyword, g.optString("title"), g.optString("description"))) {
				hits.add(g);
			}
		}
		hits.sort(Comparator.comparing((JSONObject g) -> g.optString("time")).reversed());
		JSONArray out = new JSONArray();
		for (JSONObject g : recommended && !p.has("page") ? hits.subList(0, Math.min(3, hits.size())) : slice(hits, p)) {
			out.put(productJson(g, -1));
		}
		return out;
	}

	private JSONObject productJson(JSONObject g, int distance) throws JSONException {
		JSONObject shop = shop(g.optInt("shopId"));
		StringBuilder images = new StringBuilder();
		JSONArray imgs = g.optJSONArray("images");
		for (int i = 0; imgs != null && i < imgs.length(); i++) {
			images.append(i == 0 ? "" : ",").append(url(imgs.optString(i)));
		}
		JSONObject o = new JSONObject().put("id", g.optInt("id")).put("title", g.optString("title"))
				.put("description", g.optString("description")).put("price", g.optString("price"))
				.put("imageUrls", images.toString())
				.put("shopid", g.optInt("shopId")).put("media_type", g.optString("mediaType", "1"))
				.put("countOfFavorater", countFavourites(g.optString("id"), "1"));
		if (shop != null) {
			o.put("company", shop.optString("name")).put("phone", shop.optString("phone")).put("userId", shop.optString("userId"))
					.put("contactor", shop.optString("contactor"));
		}
		if (g.has("videoId")) {
			o.put("youku_vid", g.optString("videoId")).put("video_img", url(g.optString("videoImg")));
		}
		if (distance >= 0) {
			o.put("interval", String.valueOf(distance));
		}
		return o;
	}

	/**
	 * getProductListByOrder: products of a city and LBS type ("lbsid", 0 all), with their distance
	 * in metres from latitude / longitude, sorted by "order" (0 newest, 1 nearest, 2 cheapest, 3
	 * dearest), paged.
	 */
	private JSONArray nearby(JSONObject p) throws JSONException {
		int type = p.optInt("lbsid", 0), order = p.optInt("order", 0);
		String city = p.optString("city", "");
		double lat = p.optDouble("latitude", Double.NaN), lng = p.optDouble("longitude", Double.NaN);
		List<JSONObject> hits = new ArrayList<JSONObject>();
		final Map<JSONObject, Integer> distance = new HashMap<JSONObject, Integer>();
		for (JSONObject g : products) {
			if ((type <= 0 || g.optInt("lbsType") == type) && (city.isEmpty() || city.equals(cityOf(g))) && g.has("lat")) {
				hits.add(g);
				distance.put(g, Double.isNaN(lat) || Double.isNaN(lng) ? 0
						: (int) Math.round(metres(lat, lng, g.optDouble("lat"), g.optDouble("lng"))));
			}
		}
		Comparator<JSONObject> newest = Comparator.comparing((JSONObject g) -> g.optString("time")).reversed();
		if (order == 1) {
			hits.sort(Comparator.comparingInt((JSONObject g) -> distance.get(g)).thenComparing(newest));
		} else if (order == 2 || order == 3) {
			Comparator<JSONObject> byPrice = Comparator.comparingDouble(g -> g.optDouble("price", 0));
			hits.sort((order == 2 ? byPrice : byPrice.reversed()).thenComparing(newest));
		} else {
			hits.sort(newest);
		}
		JSONArray out = new JSONArray();
		for (JSONObject g : slice(hits, p)) {
			out.put(productJson(g, distance.get(g)));
		}
		return out;
	}

	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	/** getProductAttr: the product's attributes and its shipping fee. */
	private JSONObject productAttr(JSONObject p) throws JSONException {
		JSONObject g = product(p.optInt("goodsid"));
		if (g == null) {
			return new JSONObject().put("fee", "0").put("attrs", new JSONArray());
		}
		return new JSONObject().put("fee", g.optString("fee", "0"))
				.put("attrs", g.optJSONArray("attrs") == null ? new JSONArray() : g.getJSONArray("attrs"));
	}

	// ------------------------------------------------------------------ users, cart, orders

	private JSONObject user(int id) {
		for (JSONObject u : users) {
			if (u.optInt("id") == id) {
				return u;
			}
		}
		return null;
	}

	private JSONObject login(JSONObject p) throws JSONException {
		String name = p.optString("userName", ""), password = p.optString("password", "");
		for (JSONObject u : users) {
			if (u.optString("userName").equals(name) && u.optString("password").equals(password)) {
				return flag(1).put("id", String.valueOf(u.optInt("id"))).put("userName", name);
			}
		}
		return flag(0).put("msg", "用户名或密码错误");
	}

	/** The chosen attributes {tagId:[itemId]} as nodes [{id,name,sub:[{id,name}]}] of the product. */
	private JSONArray chosenAttrs(JSONObject g, JSONObject chosen) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray attrs = g.optJSONArray("attrs");
		for (int i = 0; attrs != null && chosen != null && i < attrs.length(); i++) {
			JSONObject attr = attrs.getJSONObject(i);
			JSONArray picked = chosen.optJSONArray(attr.optString("id"));
			JSONArray sub = new JSONArray();
			JSONArray items = attr.optJSONArray("sub");
			for (int j = 0; picked != null && items != null && j < items.length(); j++) {
				for (int k = 0; k < picked.length(); k++) {
					if (items.getJSONObject(j).optString("id").equals(picked.optString(k))) {
						sub.put(new JSONObject().put("id", items.getJSONObject(j).optString("id"))
								.put("name", items.getJSONObject(j).optString("name")));
					}
				}
			}
			if (sub.length() > 0) {
				out.put(new JSONObject().put("id", attr.optString("id")).put("name", attr.optString("name")).put("sub", sub));
			}
		}
		return out;
	}

	private static JSONObject asObject(Object value) {
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		try {
			return value == null || String.valueOf(value).trim().isEmpty() ? new JSONObject() : new JSONObject(String.valueOf(value));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private static JSONArray asArray(Object value) {
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		try {
			return new JSONArray(String.valueOf(value));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/** AddShopCar: adds goods to the user's cart; the same goods with the same options add up. */
	private JSONObject addCart(JSONObject p) throws JSONException {
		JSONObject g = product(p.optInt("goodsid"));
		int number = p.optInt("goodsnumber", 0);
		if (user(p.optInt("userid")) == null) {
			return flag(0).put("msg", "请先登录");
		}
		if (g == null || number <= 0) {
			return flag(0).put("msg", g == null ? "商品不存在" : "数量不正确");
		}
		JSONObject chosen = asObject(p.opt("goodsattr"));
		for (JSONObject row : carts) {
			if (row.optInt("userid") == p.optInt("userid") && row.optInt("goodsid") == g.optInt("id")
					&& row.getJSONObject("attrs").toString().equals(chosen.toString())) {
				row.put("goodsnumber", row.optInt("goodsnumber") + number);
				return flag(1).put("id", row.optInt("id"));
			}
		}
		JSONObject row = new JSONObject().put("id", ++nextId).put("userid", p.optInt("userid")).put("goodsid", g.optInt("id"))
				.put("goodsnumber", number).put("attrs", chosen);
		carts.add(row);
		return flag(1).put("id", row.optInt("id"));
	}

	private JSONObject cartRowJson(JSONObject row) throws JSONException {
		JSONObject g = product(row.optInt("goodsid"));
		JSONObject shop = g == null ? null : shop(g.optInt("shopId"));
		StringBuilder attrText = new StringBuilder();
		JSONArray attrs = g == null ? new JSONArray() : chosenAttrs(g, row.optJSONObject("attrs"));
		for (int i = 0; i < attrs.length(); i++) {
			JSONArray sub = attrs.getJSONObject(i).getJSONArray("sub");
			for (int j = 0; j < sub.length(); j++) {
				attrText.append(attrText.length() == 0 ? "" : " ").append(attrs.getJSONObject(i).optString("name")).append(':')
						.append(sub.getJSONObject(j).optString("name"));
			}
		}
		JSONArray imgs = g == null ? null : g.optJSONArray("images");
		return new JSONObject().put("id", row.optInt("id")).put("goodsid", String.valueOf(row.optInt("goodsid")))
				.put("goodsname", g == null ? "" : g.optString("title")).put("goodsprice", g == null ? "0" : g.optString("price"))
				.put("goodsnumber", String.valueOf(row.optInt("goodsnumber")))
				.put("companyid", shop == null ? "" : String.valueOf(shop.optInt("id")))
				.put("companyname", shop == null ? "" : shop.optString("name")).put("fee", g == null ? "0" : g.optString("fee", "0"))
				.put("picture", imgs != null && imgs.length() > 0 ? url(imgs.optString(0)) : "").put("goodsattr", attrText.toString());
	}

	private JSONArray cartList(JSONObject p) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject row : carts) {
			if (row.optInt("userid") == p.optInt("userid")) {
				out.put(cartRowJson(row));
			}
		}
		return out;
	}

	private JSONObject delCart(JSONObject p) throws JSONException {
		Set<Integer> ids = new HashSet<Integer>();
		JSONArray a = asArray(p.opt("shopcarid"));
		for (int i = 0; i < a.length(); i++) {
			ids.add(a.optInt(i));
		}
		int count = 0;
		for (Iterator<JSONObject> it = carts.iterator(); it.hasNext();) {
			if (ids.contains(it.next().optInt("id"))) {
				it.remove();
				count++;
			}
		}
		return count == 0 ? flag(0).put("msg", "购物车中没有这些商品") : flag(1).put("count", count);
	}

	private static String money(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.2f", v);
	}

	private JSONObject newOrder(JSONObject p, int shopId, int status) throws JSONException {
		JSONObject shop = shop(shopId);
		return new JSONObject().put("orderid", String.valueOf(++nextId)).put("userid", p.optString("userid"))
				.put("shopid", String.valueOf(shopId)).put("title", shop == null ? "" : shop.optString("name"))
				.put("orderstatus", status).put("consignee", p.optString("consignee")).put("mobile", p.optString("mobile"))
				.put("province", p.optString("province")).put("city", p.optString("city"))
				.put("district", p.optString("district")).put("address", p.optString("address"))
				.put("zipcode", p.optString("zipcode")).put("pay_way", p.optString("pay_way"))
				.put("time", now()).put("goods", new JSONArray());
	}

	/** Adds one line to an order and keeps goodsamount, shippingfee (the largest fee) and total. */
	private void addLine(JSONObject order, JSONObject g, int number, JSONObject chosen) throws JSONException {
		double price = g.optDouble("price", 0);
		JSONArray imgs = g.optJSONArray("images");
		order.getJSONArray("goods").put(new JSONObject().put("goodsid", String.valueOf(g.optInt("id")))
				.put("goodsname", g.optString("title")).put("goodsprice", g.optString("price"))
				.put("goodsnumber", String.valueOf(number)).put("subtotal", money(price * number))
				.put("picture", imgs != null && imgs.length() > 0 ? imgs.optString(0) : "").put("attrs", chosenAttrs(g, chosen)));
		double amount = Double.parseDouble(order.optString("goodsamount", "0")) + price * number;
		double fee = Math.max(Double.parseDouble(order.optString("shippingfee", "0")), g.optDouble("fee", 0));
		order.put("goodsamount", money(amount)).put("shippingfee", money(fee)).put("total", money(amount + fee));
	}

	/** ShopCarOrder: turns the chosen cart rows into one order per shop and takes them out of the cart. */
	private JSONObject cartToOrder(JSONObject p) throws JSONException {
		if (p.optString("consignee").isEmpty() || p.optString("province").isEmpty() || p.optString("address").isEmpty()) {
			return flag(0).put("msg", "请选择收货地址");
		}
		Set<Integer> ids = new HashSet<Integer>();
		JSONArray a = asArray(p.opt("carid"));
		for (int i = 0; i < a.length(); i++) {
			ids.add(a.optInt(i));
		}
		Map<Integer, JSONObject> byShop = new LinkedHashMap<Integer, JSONObject>();
		for (Iterator<JSONObject> it = carts.iterator(); it.hasNext();) {
			JSONObject row = it.next();
			JSONObject g = product(row.optInt("goodsid"));
			if (ids.contains(row.optInt("id")) && row.optInt("userid") == p.optInt("userid") && g != null) {
				JSONObject order = byShop.get(g.optInt("shopId"));
				if (order == null) {
					order = newOrder(p, g.optInt("shopId"), UNPAID);
					byShop.put(g.optInt("shopId"), order);
				}
				addLine(order, g, row.optInt("goodsnumber"), row.optJSONObject("attrs"));
				it.remove();
			}
		}
		if (byShop.isEmpty()) {
			return flag(0).put("msg", "请选择要结算的商品");
		}
		JSONArray orderIds = new JSONArray();
		for (JSONObject order : byShop.values()) {
			orders.add(order);
			orderIds.put(order.getString("orderid"));
		}
		return flag(1).put("orderid", orderIds.getString(0)).put("orderids", orderIds);
	}

	/** AddOrder: {"order":[PayOrder json]}, goods [{"goodsid","counts","attrs":{tagId:[itemId]}}]. */
	private JSONObject addOrder(JSONObject p) throws JSONException {
		JSONArray in = asArray(p.opt("order"));
		String first = null;
		for (int i = 0; i < in.length(); i++) {
			JSONObject o = in.getJSONObject(i);
			if (user(o.optInt("userid")) == null) {
				return flag(0).put("msg", "请先登录");
			}
			JSONObject order = newOrder(o, o.optInt("shopid"), o.optInt("orderstatus", UNPAID) == CASH ? CASH : UNPAID);
			JSONArray goods = asArray(o.opt("goods"));
			for (int j = 0; j < goods.length(); j++) {
				JSONObject line = goods.getJSONObject(j);
				if (line.has("goodsid")) {
					JSONObject g = product(line.optInt("goodsid"));
					int number = line.optInt("counts", line.optInt("goodsnumber", 1));
					if (g != null && number > 0) {
						addLine(order, g, number, asObject(line.opt("attrs")));
					}
				} else {
					// buy-now sends only the chosen options: the goods are the shop's product of the
					// order's title, and the number follows from the amount
					JSONObject g = productByTitle(o.optInt("shopid"), o.optString("title"));
					if (g != null && g.optDouble("price", 0) > 0) {
						int number = (int) Math.max(1, Math.round(o.optDouble("goodsamount", 0) / g.optDouble("price")));
						addLine(order, g, number, line);
					}
				}
			}
			if (order.getJSONArray("goods").length() == 0) {
				return flag(0).put("msg", "订单中没有商品");
			}
			orders.add(order);
			first = first == null ? order.getString("orderid") : first;
		}
		return first == null ? flag(0).put("msg", "没有订单") : flag(1).put("orderid", first);
	}

	/** Upgradeorders: sets the order's state ("orderstatus", paid when absent). */
	private JSONObject updateOrder(JSONObject p) throws JSONException {
		for (JSONObject o : orders) {
			if (o.optString("orderid").equals(p.optString("orderid"))) {
				int status = p.optInt("orderstatus", PAID);
				if (status < UNPAID || status > DONE) {
					return flag(0).put("msg", "状态不正确");
				}
				o.put("orderstatus", status);
				return flag(1).put("orderid", o.getString("orderid")).put("orderstatus", status);
			}
		}
		return flag(0).put("msg", "订单不存在");
	}

	/** getOrderList: the user's open ("1": unpaid, cash on delivery) or completed ("2") orders, newest first. */
	private JSONObject orderList(JSONObject p) throws JSONException {
		boolean open = !"2".equals(p.optString("status", "1"));
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject o : orders) {
			int s = o.optInt("orderstatus");
			if (o.optString("userid").equals(p.optString("userId")) && open == (s == UNPAID || s == CASH)) {
				hits.add(0, o); // later orders first, also within the same minute (the sort below keeps ties)
			}
		}
		hits.sort(Comparator.comparing((JSONObject o) -> o.optString("time")).reversed());
		JSONArray out = new JSONArray();
		for (JSONObject o : hits) {
			JSONObject copy = new JSONObject(o.toString());
			JSONArray goods = copy.getJSONArray("goods");
			for (int i = 0; i < goods.length(); i++) {
				goods.getJSONObject(i).put("picture", url(goods.getJSONObject(i).optString("picture")));
			}
			out.put(copy);
		}
		return flag(1).put("list", out);
	}

	private JSONObject payAccount(JSONObject p) throws JSONException {
		for (JSONObject a : payAccounts) {
			if (a.optInt("shopId") == p.optInt("companyid") && a.optString("type", "alipay").equalsIgnoreCase(p.optString("type", "alipay"))) {
				return flag(1).put("partner", a.optString("partner")).put("account", a.optString("account"))
						.put("publicKey", a.optString("publicKey")).put("privateKey", a.optString("privateKey"));
			}
		}
		return flag(0).put("msg", "商家未开通在线支付");
	}

	// ------------------------------------------------------------------ addresses

	private JSONArray addressList(JSONObject p) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject a : addresses) {
			if (a.optString("person_id").equals(p.optString("person_id"))) {
				out.put(new JSONObject(a.toString()));
			}
		}
		return out;
	}

	/** set / updateShoppingAddress: replies "ok" or the reason it was refused. */
	private String saveAddress(JSONObject p, boolean update) throws JSONException {
		JSONObject area = asObject(p.opt("address_json"));
		if (p.optString("name").trim().isEmpty()) {
			return "收货人不能为空";
		}
		if (!p.optString("tel").matches("1\\d{10}")) {
			return "手机号码不合法";
		}
		if (area.optJSONObject("sub") == null || area.getJSONObject("sub").optJSONObject("sub") == null) {
			return "请选择所在地区";
		}
		if (p.optString("detail_address").trim().isEmpty()) {
			return "详细地址不能为空";
		}
		JSONObject a = null;
		if (update) {
			a = findAddress(p.optString("id"));
			if (a == null) {
				return "地址不存在";
			}
		} else {
			if (user(p.optInt("person_id")) == null) {
				return "请先登录";
			}
			a = new JSONObject().put("id", String.valueOf(++nextId)).put("person_id", p.optString("person_id"));
			addresses.add(a);
		}
		a.put("name", p.optString("name")).put("tel", p.optString("tel")).put("detail_address", p.optString("detail_address"))
				.put("post_code", p.optString("post_code")).put("address_json", area.toString());
		return "ok";
	}

	private JSONObject findAddress(String id) {
		for (JSONObject a : addresses) {
			if (a.optString("id").equals(id)) {
				return a;
			}
		}
		return null;
	}

	private String delAddress(JSONObject p) {
		JSONObject a = findAddress(p.optString("id"));
		if (a == null) {
			return "地址不存在";
		}
		addresses.remove(a);
		return "ok";
	}

	// ------------------------------------------------------------------ push, counts, feedback

	private JSONObject devicebook(JSONObject p) throws JSONException {
		String uuid = p.optString("UUID", "");
		if (uuid.isEmpty() || p.isNull("UUID")) {
			return flag(0).put("msg", "UUID 为空");
		}
		devices.add(uuid);
		return flag(1);
	}

	/** msg_getmsg: the portal's messages for the device (to all or to its UUID), newest first. */
	private JSONObject messages(JSONObject p) throws JSONException {
		if (!seed.optString("accountId").equals(p.optString("AccountID"))) {
			return flag(0).put("msg", new JSONArray());
		}
		String uuid = p.optString("UUID", "");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject m : messages) {
			if (m.isNull("uuid") || m.optString("uuid").equals(uuid)) {
				hits.add(m);
			}
		}
		hits.sort(Comparator.comparing((JSONObject m) -> m.optString("time")).reversed());
		JSONArray out = new JSONArray();
		for (JSONObject m : hits) {
			JSONObject o = new JSONObject().put("id", m.optInt("id")).put("content", m.optString("content"))
					.put("time", m.optString("time")).put("isRead", clickedMessages.contains(m.optInt("id")) ? 1 : 0);
			if (!m.isNull("url")) {
				o.put("url", m.optString("url"));
			}
			out.put(o);
		}
		return flag(1).put("msg", out);
	}

	private JSONObject clickMessage(JSONObject p) throws JSONException {
		for (JSONObject m : messages) {
			if (m.optInt("id") == p.optInt("msgid", -1)) {
				clickedMessages.add(m.optInt("id"));
				return flag(1);
			}
		}
		return flag(0).put("msg", "消息不存在");
	}

	private JSONObject flowcount(JSONObject p) throws JSONException {
		int title = p.optInt("TitleId", 0);
		if (title == 0) {
			return flag(0);
		}
		flowCounts.put(title, flowCount(title) + 1);
		return flag(1).put("count", flowCount(title));
	}

	/** Taps counted by flowcount for a menu. */
	public synchronized int flowCount(int titleId) {
		Integer n = flowCounts.get(titleId);
		return n == null ? 0 : n;
	}

	private JSONObject feedback(JSONObject p) throws JSONException {
		String content = p.optString("content", "").trim();
		if (content.isEmpty()) {
			return flag(0).put("msg", "内容为空");
		}
		feedbacks.add(new JSONObject().put("content", content).put("UUID", p.optString("UUID")).put("time", now()));
		return flag(1);
	}

	/** Feedback stored so far: {"content","UUID","time"}. */
	public synchronized List<JSONObject> getFeedbacks() {
		return new ArrayList<JSONObject>(feedbacks);
	}

	/** Devices registered by devicebook, by UUID. */
	public synchronized Set<String> getDevices() {
		return new HashSet<String>(devices);
	}

	/** A copy of a user's orders (as getOrderList sends them). */
	public synchronized List<JSONObject> getOrders(int userId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : orders) {
			if (o.optInt("userid") == userId) {
				out.add(o);
			}
		}
		return out;
	}

	// ------------------------------------------------------------------ comments, favourites

	private int countComments(String id, String type) {
		int n = 0;
		for (JSONObject c : comments) {
			if (c.optString("id").equals(id) && c.optString("type").equals(type)) {
				n++;
			}
		}
		return n;
	}

	private int countFavourites(String id, String type) {
		int n = 0;
		for (JSONObject f : favourites) {
			if (f.optString("id").equals(id) && f.optString("type").equals(type)) {
				n++;
			}
		}
		return n;
	}

	private boolean itemExists(String id, String type) {
		try {
			int n = Integer.parseInt(id);
			if ("2".equals(type)) {
				for (JSONObject item : news) {
					if (item.optInt("id") == n) {
						return true;
					}
				}
				return false;
			}
			return product(n) != null;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private JSONObject addComment(JSONObject p) throws JSONException {
		String content = p.optString("content", "").trim(), id = p.optString("id"), type = p.optString("type", "1");
		if (content.isEmpty() || !itemExists(id, type) || user(p.optInt("userId")) == null) {
			return flag(0).put("msg", content.isEmpty() ? "评论内容为空" : "评论失败");
		}
		comments.add(new JSONObject().put("id", id).put("type", type).put("userId", p.optString("userId"))
				.put("userName", p.optString("userName", user(p.optInt("userId")).optString("userName")))
				.put("content", content).put("time", now()));
		return flag(1).put("count", countComments(id, type));
	}

	private JSONObject commentList(JSONObject p) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = comments.size() - 1; i >= 0; i--) {
			JSONObject c = comments.get(i);
			if (c.optString("id").equals(p.optString("id")) && c.optString("type").equals(p.optString("type", "1"))) {
				out.put(new JSONObject().put("userName", c.optString("userName")).put("content", c.optString("content"))
						.put("time", c.optString("time")));
			}
		}
		return flag(1).put("list", out);
	}

	private JSONObject addCollect(JSONObject p) throws JSONException {
		String id = p.optString("id"), type = p.optString("type", "1"), userId = p.optString("userId");
		if (!itemExists(id, type) || user(p.optInt("userId")) == null) {
			return flag(0).put("msg", "收藏失败").put("count", countFavourites(id, type));
		}
		for (JSONObject f : favourites) {
			if (f.optString("id").equals(id) && f.optString("type").equals(type) && f.optString("userId").equals(userId)) {
				return flag(2).put("count", countFavourites(id, type));
			}
		}
		favourites.add(new JSONObject().put("id", id).put("type", type).put("userId", userId)
				.put("shopUserId", p.optString("shopUserId")).put("time", now()));
		return flag(1).put("count", countFavourites(id, type));
	}

	// ------------------------------------------------------------------ video

	boolean hasVideo(String videoId) {
		synchronized (this) {
			for (JSONObject g : products) {
				if (videoId != null && videoId.equals(g.optString("videoId", null))) {
					return true;
				}
			}
			return false;
		}
	}

	/** The video-file API's reply for a video, or null when no product has it. */
	String videoFiles(String videoId) {
		if (!hasVideo(videoId)) {
			return null;
		}
		try {
			JSONObject seg = new JSONObject().put("url", baseUrl + "/video/" + videoId + ".mp4").put("seconds", "30");
			return new JSONObject().put("files", new JSONObject().put("mp4", new JSONObject().put("segs", new JSONArray().put(seg))))
					.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ helpers

	private static JSONObject flag(int flag) throws JSONException {
		return new JSONObject().put("flag", flag);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
}
