// Stand-in for the app's remote API server: home paths (cities and areas, categories, shop lists, search,
// shop detail, its comments and favourites).
package com.velmefen.ypk.server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 首页区域的路径: 城市, 区域, 分类, 商家列表, 搜索, 商家详情及其评价, 收藏.
 * 种子表 areas: id, parentId(城市为0, 区的上级是城市, 商圈的上级是区), name, ename, letter.
 * 种子表 shops: Shop 的字段, 另有 cityId, districtId, areaId(商圈), catId, takeoutCatId, address,
 * comId(所属公司, 同一公司的店互为分店; 没有时自成一家), 及详情(ShopDetail)的 preImgs, openTime 等.
 * 推荐商家是有 arImgShow(展示图)的. 推荐菜取自 dishes(按销量). 评价在表 comments(OrderRoutes 写入:
 * nickname, avatar, content, pictures, markTotal, createTime), 收藏在表 collects(id, userId, shopId).
 * 热门搜索词是 configs 中 type 5 的 hotWordList(TakeawayRoutes 的 /config/facePayMaxPrice 应答).
 */
public class HomeRoutes {

	/** 应答里 Shop 取的字段(与 model/Shop 同名) */
	static final String[] SHOP_FIELDS = { "id", "name", "preLogo", "chargeSite", "averprice", "hot", "takeout",
			"shareUrl", "memberDiscount", "preMemberDiscount", "coordX", "coordY", "discountType", "customDiscount",
			"telphone", "activeList", "vipCompany", "arImgShow", "reachTimeShow", "averScore", "preTvLogo",
			"prePcLogo" };

	/** 应答里 ShopDetail 直接取自商家记录的字段(与 model/ShopDetail 同名) */
	static final String[] DETAIL_FIELDS = { "id", "name", "preLogo", "hot", "discountText", "coordX", "coordY",
			"openTime", "shopText", "telphone", "address", "averScore", "preImgs", "noticeText", "limitText",
			"shareUrl", "vipCompany", "averprice", "chargeSite", "takeout", "memberDiscount", "other", "unDiscount",
			"unUseTime", "expireTime", "templateId", "customDiscount", "discountType", "shopDiscountArr", "facePay",
			"discountRemark" };

	/** 详情页的推荐菜数 */
	static final int RECOMMEND_DISHES = 5;

	/** 排序 sortType: 0 默认, 1 离我最近, 2 人气, 3 折扣 */
	static final int SORT_DISTANCE = 1;
	static final int SORT_HOT = 2;
	static final int SORT_DISCOUNT = 3;

	public static void register(final ApiServer s) {
		s.route("/area/cityArea", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return cityArea(s, r);
			}
		});
		s.route("/area/cityId", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return cityId(s, r);
			}
		});
		s.route("/area/childrenArea", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return childrenArea(s, r);
			}
		});
		s.route("/category/all", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return ApiServer.ok(categories(s, "categories"));
			}
		});
		s.route("/category/takeout", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return ApiServer.ok(categories(s, "takeoutCategories"));
			}
		});
		s.route("/companyShop/newCategory", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return newCategory(s, r);
			}
		});
		s.route("/companyShop/newShopList", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return NearRoutes.shopList(s, r);
			}
		});
		s.route("/companyShop/recommendList", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return recommendList(s, r);
			}
		});
		s.route("/companyShop/newShopFold", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return shopFold(s, r);
			}
		});
		s.route("/v2/company_shop/detail", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return detail(s, r);
			}
		});
		s.route("/shcommentorder/list", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) throws Exception {
				return comments(s, r);
			}
		});
		s.route("/favorite/favShop", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return favShop(s, r);
			}
		});
	}

	// ---------------------------------------------------------------- 区域

	/** /area/cityArea?parentAreaId=0: 该上级下的区域列表(0 时为全部城市), data 是 Area 列表 */
	static JsonObject cityArea(ApiServer s, ApiServer.Request r) {
		String parent = r.param("parentAreaId", "0");
		JsonArray list = new JsonArray();
		for (JsonObject a : s.findAll("areas", "parentId", parent)) {
			list.add(area(a));
		}
		return ApiServer.ok(list);
	}

	/**
	 * /area/cityId?cityName=&districtName=: 按名字查城市下的区, data 是 CityId(id).
	 * 没有该城市或该区时 ERR_NOT_FOUND.
	 */
	static JsonObject cityId(ApiServer s, ApiServer.Request r) {
		String name = r.param("districtName", "");
		for (JsonObject city : s.findAll("areas", "name", r.param("cityName", ""))) {
			for (JsonObject d : s.findAll("areas", "parentId", ApiServer.str(city, "id"))) {
				if (name.equals(ApiServer.str(d, "name"))) {
					return ApiServer.ok(ApiServer.pick(d, "id"));
				}
			}
		}
		return ApiServer.error(ApiServer.ERR_NOT_FOUND, "没有该区域");
	}

	/**
	 * /area/childrenArea?cityAreaId=: 一个 Area, secondList 是它的下级(区),
	 * 每个区的 thirdAreaListMap 是其商圈(有时). 没有该区域时 ERR_NOT_FOUND.
	 */
	static JsonObject childrenArea(ApiServer s, ApiServer.Request r) {
		JsonObject city = s.find("areas", "id", r.param("cityAreaId", ""));
		if (city == null) {
			return ApiServer.error(ApiServer.ERR_NOT_FOUND, "没有该城市");
		}
		JsonObject o = area(city);
		JsonArray second = new JsonArray();
		for (JsonObject d : s.findAll("areas", "parentId", ApiServer.str(city, "id"))) {
			JsonObject district = area(d);
			List<JsonObject> third = s.findAll("areas", "parentId", ApiServer.str(d, "id"));
			if (!third.isEmpty()) {
				JsonArray list = new JsonArray();
				for (JsonObject b : third) {
					list.add(area(b));
				}
				district.add("thirdAreaListMap", list);
			}
			second.add(district);
		}
		o.add("secondList", second);
		return ApiServer.ok(o);
	}

	/** 区域记录 -> Area(id, name, ename, letter); letter 缺省时取 ename 首字母大写 */
	static JsonObject area(JsonObject a) {
		JsonObject o = ApiServer.pick(a, "id", "name", "ename", "letter");
		String ename = ApiServer.str(a, "ename");
		if (!o.has("letter") && ename != null && ename.length() > 0) {
			o.addProperty("letter", ename.substring(0, 1).toUpperCase());
		}
		return o;
	}

	/** 区域名, 没有时为 null */
	static String areaName(ApiServer s, String id) {
		return ApiServer.str(s.find("areas", "id", id), "name");
	}

	// ---------------------------------------------------------------- 分类

	/** 分类表 -> Category(id, name, ename) 列表 */
	static JsonArray categories(ApiServer s, String table) {
		JsonArray list = new JsonArray();
		for (JsonElement e : s.table(table)) {
			list.add(ApiServer.pick(e.getAsJsonObject(), "id", "name", "ename"));
		}
		return list;
	}

	// ---------------------------------------------------------------- 商家

	/** /companyShop/newCategory: data 是 Home{cityId, hotCompanyList: 这一页的商家} */
	static JsonObject newCategory(ApiServer s, ApiServer.Request r) {
		JsonObject home = new JsonObject();
		home.addProperty("cityId", r.intParam("cityId", 0));
		home.add("hotCompanyList", ApiServer.array(shopPage(s, r)));
		return ApiServer.ok(home);
	}

	/**
	 * 按请求筛选, 排序, 分页的商家(Shop 的字段, 含算出的 distance, catName, areaName).
	 * 参数: lng, lat, cityId, districtId, areaId, catId, takeoutCatId, takeout, vipCompany,
	 * memberDiscount, chargeSite, queryText, sortType, pageNo(从0起), pageSize.
	 * 值为 0 或空的条件不筛选; takeout/vipCompany/chargeSite 为 1 时只要有该项的商家,
	 * memberDiscount 为 1 时只要有会员折扣(小于100)的商家.
	 */
	static List<JsonObject> shopPage(ApiServer s, ApiServer.Request r) {
		return ApiServer.page(shops(s, r), r.intParam("pageNo", 0), r.intParam("pageSize", 10));
	}

	/** 按请求筛选, 排序的全部商家(同 shopPage, 不分页) */
	static List<JsonObject> shops(ApiServer s, ApiServer.Request r) {
		final double lng = parseDouble(r.param("lng"));
		final double lat = parseDouble(r.param("lat"));
		boolean located = lng != 0 && lat != 0;
		String cityId = r.param("cityId", "0");
		String districtId = r.param("districtId", "0");
		String areaId = r.param("areaId", "0");
		String catId = r.param("catId", "0");
		String takeoutCatId = r.param("takeoutCatId", "0");
		boolean takeout = r.intParam("takeout", 0) == 1;
		boolean vip = r.intParam("vipCompany", 0) == 1;
		boolean discount = r.intParam("memberDiscount", 0) == 1;
		boolean charge = r.intParam("chargeSite", 0) == 1;
		String query = r.param("queryText", "").trim().toLowerCase();

		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("shops")) {
			JsonObject shop = e.getAsJsonObject();
			if (!matches(shop, "cityId", cityId) || !matches(shop, "districtId", districtId)
					|| !matches(shop, "areaId", areaId) || !matches(shop, "catId", catId)
					|| !matches(shop, "takeoutCatId", takeoutCatId)) {
				continue;
			}
			if ((takeout && ApiServer.intOf(shop, "takeout", 0) != 1)
					|| (vip && ApiServer.intOf(shop, "vipCompany", 0) != 1)
					|| (charge && ApiServer.intOf(shop, "chargeSite", 0) != 1)
					|| (discount && ApiServer.intOf(shop, "memberDiscount", 100) >= 100)) {
				continue;
			}
			JsonObject o = shop(s, shop);
			if (query.length() > 0 && !contains(o, "name", query) && !contains(o, "catName", query)
					&& !contains(o, "areaName", query) && !contains(shop, "address", query)) {
				continue;
			}
			if (located) {
				o.addProperty("distance", (double) Math.round(distance(lng, lat,
						ApiServer.doubleOf(shop, "coordX", 0), ApiServer.doubleOf(shop, "coordY", 0))));
			}
			list.add(o);
		}
		sort(list, r.intParam("sortType", 0), located);
		return list;
	}

	/**
	 * /companyShop/recommendList: cityId, districtId, lng, lat, takeout, vipCompany(0 不筛选).
	 * data 是该城市(区)的推荐商家(有 arImgShow 的), 人气高的在前.
	 */
	static JsonObject recommendList(ApiServer s, ApiServer.Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : shops(s, r)) {
			if (o.has("arImgShow")) {
				list.add(o);
			}
		}
		sort(list, SORT_HOT, false);
		return ApiServer.ok(ApiServer.array(list));
	}

	/**
	 * /companyShop/newShopFold: 参数同 shopPage(queryText 是搜索词). 筛选, 排序后按公司(comId)归组,
	 * data 是这一页的组 SearchList{companyShopDTO: SearchShop 列表}, 组按其第一家店的次序.
	 */
	static JsonObject shopFold(ApiServer s, ApiServer.Request r) {
		Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
		for (JsonObject o : shops(s, r)) {
			JsonObject shop = s.find("shops", "id", ApiServer.str(o, "id"));
			String comId = ApiServer.str(shop, "comId");
			String key = comId != null ? "c" + comId : "s" + ApiServer.str(shop, "id");
			if (!groups.containsKey(key)) {
				groups.put(key, new JsonArray());
			}
			o.addProperty("comId", comId != null ? comId : ApiServer.str(shop, "id"));
			o.addProperty("districtId", ApiServer.str(shop, "districtId"));
			groups.get(key).add(o);
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonArray members : groups.values()) {
			JsonObject g = new JsonObject();
			g.add("companyShopDTO", members);
			list.add(g);
		}
		return ApiServer.ok(ApiServer.array(ApiServer.page(list, r.intParam("pageNo", 0), r.intParam("pageSize", 10))));
	}

	// ---------------------------------------------------------------- 商家详情

	/**
	 * /v2/company_shop/detail?shopId=&lng=&lat= (auth 头可有): values.data 是 ShopDetail.
	 * 除记录中的字段外: catName, areaName, addressStr(城市名 + 地址), shareUrl(记录中没有时为本服务器上的
	 * 分享页), favId(登录用户对该店的收藏 id, 没有为0), companyShops(同一公司的其他店),
	 * recommendProductList(该店销量最高的菜: name, price). 没有该店时 ERR_NOT_FOUND.
	 */
	static JsonObject detail(ApiServer s, ApiServer.Request r) {
		JsonObject shop = s.find("shops", "id", r.param("shopId", ""));
		if (shop == null) {
			return ApiServer.error(ApiServer.ERR_NOT_FOUND, "没有该商家");
		}
		String id = ApiServer.str(shop, "id");
		JsonObject d = ApiServer.pick(shop, DETAIL_FIELDS);
		JsonObject brief = shop(s, shop);
		d.addProperty("catName", ApiServer.str(brief, "catName"));
		d.addProperty("areaName", ApiServer.str(brief, "areaName"));
		String city = areaName(s, ApiServer.str(shop, "cityId"));
		d.addProperty("addressStr", (city == null ? "" : city) + ApiServer.str(shop, "address"));
		if (!d.has("shareUrl")) {
			d.addProperty("shareUrl", s.url() + "share/shop.html?shopId=" + id);
		}
		JsonObject u = s.currentUser(r);
		JsonObject fav = u == null ? null : collect(s, ApiServer.str(u, "id"), id);
		d.addProperty("favId", fav == null ? 0 : ApiServer.intOf(fav, "id", 0));

		JsonArray siblings = new JsonArray();
		String comId = ApiServer.str(shop, "comId");
		for (JsonObject other : comId == null ? new ArrayList<JsonObject>() : s.findAll("shops", "comId", comId)) {
			if (!id.equals(ApiServer.str(other, "id"))) {
				siblings.add(ApiServer.pick(shop(s, other), "id", "name", "catName", "areaName", "coordX", "coordY"));
			}
		}
		d.add("companyShops", siblings);

		List<JsonObject> dishes = s.findAll("dishes", "shopId", id);
		Collections.sort(dishes, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Integer.compare(ApiServer.intOf(b, "sales", 0), ApiServer.intOf(a, "sales", 0));
			}
		});
		JsonArray recommend = new JsonArray();
		for (JsonObject dish : ApiServer.page(dishes, 0, RECOMMEND_DISHES)) {
			JsonObject o = ApiServer.pick(dish, "name");
			o.addProperty("price", BigDecimal.valueOf(ApiServer.doubleOf(dish, "price", 0)).stripTrailingZeros().toPlainString());
			recommend.add(o);
		}
		d.add("recommendProductList", recommend);

		JsonObject values = new JsonObject();
		values.add("data", d);
		return ApiServer.okValues(values);
	}

	/**
	 * /shcommentorder/list?shopId=&pageNo=(从0起)&pageSize=: values{imageDomain, data: 这一页的 ShopComment},
	 * 新的在前. createTime 答毫秒数(页面按毫秒读), 表里可存毫秒数或 "yyyy-MM-dd HH:mm:ss".
	 */
	static JsonObject comments(ApiServer s, ApiServer.Request r) throws Exception {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : s.findAll("comments", "shopId", r.param("shopId", ""))) {
			JsonObject o = ApiServer.pick(c, "nickname", "avatar", "content", "pictures", "markTotal");
			if (!o.has("pictures")) {
				o.addProperty("pictures", "");
			}
			o.addProperty("createTime", String.valueOf(millis(ApiServer.str(c, "createTime"))));
			list.add(o);
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(Long.parseLong(ApiServer.str(b, "createTime")), Long.parseLong(ApiServer.str(a, "createTime")));
			}
		});
		JsonObject values = new JsonObject();
		values.addProperty("imageDomain", MineRoutes.uploadPrefix());
		values.add("data", ApiServer.array(ApiServer.page(list, r.intParam("pageNo", 0), r.intParam("pageSize", 10))));
		return ApiServer.okValues(values);
	}

	/** 毫秒数或 "yyyy-MM-dd HH:mm:ss" -> 毫秒数 */
	static long millis(String time) throws Exception {
		if (time == null) {
			return 0;
		}
		return time.matches("\\d+") ? Long.parseLong(time) : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
	}

	// ---------------------------------------------------------------- 收藏

	/**
	 * POST /favorite/favShop (auth): shopId. 给登录用户收藏该店(表 collects), data 是收藏 id;
	 * 已收藏时答原来的 id. 未登录 ERR_LOGIN, 没有该店 ERR_NOT_FOUND.
	 * (取消收藏 /favorite/unFavShop 在 OrderRoutes.)
	 */
	static JsonObject favShop(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		JsonObject shop = s.find("shops", "id", r.param("shopId", ""));
		if (shop == null) {
			return ApiServer.error(ApiServer.ERR_NOT_FOUND, "没有该商家");
		}
		JsonObject c = collect(s, ApiServer.str(u, "id"), ApiServer.str(shop, "id"));
		if (c == null) {
			c = new JsonObject();
			c.addProperty("id", s.nextId("collects"));
			c.add("userId", u.get("id").deepCopy());
			c.add("shopId", shop.get("id").deepCopy());
			s.table("collects").add(c);
		}
		return ApiServer.ok(ApiServer.intOf(c, "id", 0));
	}

	/** 该用户对该店的收藏, 没有时为 null */
	static JsonObject collect(ApiServer s, String userId, String shopId) {
		for (JsonObject c : s.findAll("collects", "userId", userId)) {
			if (shopId.equals(ApiServer.str(c, "shopId"))) {
				return c;
			}
		}
		return null;
	}

	/** 商家记录 -> Shop 的字段, 加分类名和所在商圈(没有商圈时为区)名; distance 为 0 */
	static JsonObject shop(ApiServer s, JsonObject shop) {
		JsonObject o = ApiServer.pick(shop, SHOP_FIELDS);
		String catName = ApiServer.str(s.find("categories", "id", ApiServer.str(shop, "catId")), "name");
		o.addProperty("catName", catName == null ? "" : catName);
		String areaName = areaName(s, ApiServer.str(shop, "areaId"));
		if (areaName == null) {
			areaName = areaName(s, ApiServer.str(shop, "districtId"));
		}
		o.addProperty("areaName", areaName == null ? "" : areaName);
		o.addProperty("distance", 0.0);
		return o;
	}

	/** 排序, 同值时按 id */
	static void sort(List<JsonObject> list, final int sortType, final boolean located) {
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				int c = 0;
				if (sortType == SORT_DISTANCE && located) {
					c = Double.compare(ApiServer.doubleOf(a, "distance", 0), ApiServer.doubleOf(b, "distance", 0));
				} else if (sortType == SORT_HOT) {
					c = Integer.compare(ApiServer.intOf(b, "hot", 0), ApiServer.intOf(a, "hot", 0));
				} else if (sortType == SORT_DISCOUNT) {
					// 折扣越低越靠前, 100(无折扣)在后
					c = Integer.compare(ApiServer.intOf(a, "memberDiscount", 100), ApiServer.intOf(b, "memberDiscount", 100));
				}
				return c != 0 ? c : Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong());
			}
		});
	}

	/** 条件值为 "0" 或空时不筛选, 否则记录的该字段须相等 */
	static boolean matches(JsonObject o, String key, String value) {
		if (value == null || value.length() == 0 || "0".equals(value)) {
			return true;
		}
		return value.equals(ApiServer.str(o, key));
	}

	static boolean contains(JsonObject o, String key, String lowerQuery) {
		String v = ApiServer.str(o, key);
		return v != null && v.toLowerCase().contains(lowerQuery);
	}

	static double parseDouble(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 两点间球面距离(米), 经度 lng, 纬度 lat */
	static double distance(double lng1, double lat1, double lng2, double lat2) {
		double r = 6371000;
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
