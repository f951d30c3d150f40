// Stand-in for the app's remote API server: near tab, map and route.
package com.velmefen.ypk.server;

import java.util.List;

import com.google.gson.JsonObject;

/**
 * near tab, map and route 的路径.
 * 附近页的分类(/category/all, /category/takeout), 区域(/area/childrenArea) 由 HomeRoutes 应答;
 * /companyShop/newShopList 由附近页和外卖商家列表调用, 登记在 HomeRoutes, 由 shopList 应答.
 * 地图和导航是本机替身, 不请求服务器.
 */
public class NearRoutes {

	public static void register(final ApiServer s) {
	}

	/**
	 * /companyShop/newShopList: data 是按请求筛选, 排序, 分页的商家列表(同 HomeRoutes.shopPage).
	 * 外卖列表(takeout=1)里 catName 是商家的外卖分类名(附近页按外卖分类筛选, 地图按分类名筛选),
	 * 商家没有外卖分类时仍是普通分类名.
	 */
	static JsonObject shopList(ApiServer s, ApiServer.Request r) {
		List<JsonObject> list = HomeRoutes.shopPage(s, r);
		if (r.intParam("takeout", 0) == 1) {
			for (JsonObject o : list) {
				JsonObject shop = s.find("shops", "id", ApiServer.str(o, "id"));
				String name = ApiServer.str(s.find("takeoutCategories", "id", ApiServer.str(shop, "takeoutCatId")), "name");
				if (name != null) {
					o.addProperty("catName", name);
				}
			}
		}
		return ApiServer.ok(ApiServer.array(list));
	}
}
