// Stand-in for the app's remote API server: home paths (cities and areas, categories, shop lists).
package com.velmefen.ypk.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 首页区域的路径: 城市, 区域, 分类, 商家列表.
 * 种子表 areas: id, parentId(城市为0, 区的上级是城市, 商圈的上级是区), name, ename, letter.
 * 种子表 shops: Shop 的字段, 另有 cityId, districtId, areaId(商圈), catId, takeoutCatId, address.
 */
public class HomeRoutes {

	/** 应答里 Shop 取的字段(与 model/Shop 同名) */
	static final String[] SHOP_FIELDS = { "id", "name", "preLogo", "chargeSite", "averprice", "hot", "takeout",
			"shareUrl", "memberDiscount", "preMemberDiscount", "coordX", "coordY", "discountType", "customDiscount",
			"telphone", "activeList", "vipCompany", "arImgShow", "reachTimeShow", "averScore", "preTvLogo",
			"prePcLogo" };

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
				return ApiServer.ok(ApiServer.array(shopPage(s, r)));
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
		return ApiServer.page(list, r.intParam("pageNo", 0), r.intParam("pageSize", 10));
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
