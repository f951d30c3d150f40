// Stand-in for the app's remote API server: same-city buy.
package com.velmefen.ypk.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 同城购的路径: 车间(有商品的商家), 商品列表, 商品详情, 下单.
 * 种子表 goods: CityBuyProduct 的字段(id, shopId, name, image, price, stockCount, attentionCount,
 * detail, description). 下单写入共用表 orders, 并减少商品库存.
 */
public class CityBuyRoutes {

	/** 下单错误码(与外卖下单页所认的相同) */
	static final int ERR_SHOP = 2001;
	static final int ERR_STOCK = 3008;
	static final int ERR_ORDER = 3004;
	/** 订单 orderSendType: 2 购物 */
	static final int SEND_BUY = 2;

	public static void register(final ApiServer s) {
		s.route("/soa/shop/list", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return shopList(s);
			}
		});
		s.route("/soa/shop/product/list", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return productList(s, r);
			}
		});
		s.route("/soa/shop/product/info", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return productInfo(s, r);
			}
		});
		s.route("/soa/order/save", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return saveOrder(s, r);
			}
		});
	}

	// ---------------------------------------------------------------- 浏览

	/** /soa/shop/list: values.data 是有商品的商家(SameCityBuyHome: id, name, image), 按 id */
	static JsonObject shopList(ApiServer s) {
		JsonArray list = new JsonArray();
		for (JsonElement e : s.table("shops")) {
			JsonObject shop = e.getAsJsonObject();
			if (!s.findAll("goods", "shopId", ApiServer.str(shop, "id")).isEmpty()) {
				JsonObject o = ApiServer.pick(shop, "id", "name");
				o.addProperty("image", ApiServer.str(shop, "preLogo"));
				list.add(o);
			}
		}
		JsonObject values = new JsonObject();
		values.add("data", list);
		return ApiServer.okValues(values);
	}

	/**
	 * /soa/shop/product/list?shopId=&pageNo=(从1起)&pageSize=: values.data.list 是这一页的商品
	 * (CityBuyShopList: id, name, image, price), data.total 是该商家的商品数.
	 */
	static JsonObject productList(ApiServer s, ApiServer.Request r) {
		List<JsonObject> goods = s.findAll("goods", "shopId", r.param("shopId", ""));
		JsonArray list = new JsonArray();
		for (JsonObject g : ApiServer.page(goods, r.intParam("pageNo", 1) - 1, r.intParam("pageSize", 10))) {
			JsonObject o = ApiServer.pick(g, "id", "name", "image");
			o.addProperty("price", price(g));
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		data.addProperty("total", goods.size());
		JsonObject values = new JsonObject();
		values.add("data", data);
		return ApiServer.okValues(values);
	}

	/** /soa/shop/product/info?productId=: values 是 CityBuyShopDetail{data: 商品, shopName}; 没有时 ERR_NOT_FOUND */
	static JsonObject productInfo(ApiServer s, ApiServer.Request r) {
		JsonObject g = s.find("goods", "id", r.param("productId"));
		if (g == null) {
			return ApiServer.error(ApiServer.ERR_NOT_FOUND, "商品不存在");
		}
		JsonObject values = new JsonObject();
		values.add("data", product(g));
		values.addProperty("shopName", ApiServer.str(s.find("shops", "id", ApiServer.str(g, "shopId")), "name"));
		return ApiServer.okValues(values);
	}

	/** 商品记录 -> CityBuyProduct 的字段, 价格为两位小数的文字 */
	static JsonObject product(JsonObject g) {
		JsonObject o = ApiServer.pick(g, "id", "shopId", "name", "image", "stockCount", "attentionCount", "detail",
				"description");
		o.addProperty("price", price(g));
		return o;
	}

	static String price(JsonObject g) {
		return OrderRoutes.money(BigDecimal.valueOf(ApiServer.doubleOf(g, "price", 0)));
	}

	// ---------------------------------------------------------------- 下单

	/**
	 * POST /soa/order/save (auth): shopId, proIds 与 quantitys(逗号分隔, 顺序一致), addressId, fromBy.
	 * 商品须属于该商家且库存足够; 总价是各行 单价*数量 之和(无打包费, 配送费); 成功时减库存, 写入 orders(待付款),
	 * data 是 Order{orderId, orderName, priceShow, packPriceShow, maxPrice, userBalanceShow}.
	 * 错误: 未登录 ERR_LOGIN, 商家不存在 2001, 商品不存在或不属该商家 4001, 库存不足 3008,
	 * 参数不对或地址不是该用户的 3004.
	 */
	static JsonObject saveOrder(ApiServer s, ApiServer.Request r) {
		JsonObject user = s.currentUser(r);
		if (user == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		JsonObject shop = s.find("shops", "id", r.param("shopId"));
		if (shop == null) {
			return ApiServer.error(ERR_SHOP, "门店不存在");
		}
		Map<String, Integer> lines = new LinkedHashMap<String, Integer>();
		JsonObject refused = TakeawayRoutes.orderLines(s, r, shop, "goods", lines);
		if (refused != null) {
			return refused;
		}
		JsonObject address = OrderRoutes.userAddress(s, r.param("addressId"), user);
		if (address == null) {
			return ApiServer.error(ERR_ORDER, "订单提交失败，请稍后再试");
		}
		for (Map.Entry<String, Integer> line : lines.entrySet()) {
			if (ApiServer.intOf(s.find("goods", "id", line.getKey()), "stockCount", 0) < line.getValue()) {
				return ApiServer.error(ERR_STOCK, "商品库存不足");
			}
		}

		BigDecimal total = BigDecimal.ZERO;
		JsonArray products = new JsonArray();
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, Integer> line : lines.entrySet()) {
			JsonObject g = s.find("goods", "id", line.getKey());
			int n = line.getValue();
			g.addProperty("stockCount", ApiServer.intOf(g, "stockCount", 0) - n);
			BigDecimal sum = new BigDecimal(price(g)).multiply(BigDecimal.valueOf(n));
			total = total.add(sum);
			JsonObject p = new JsonObject();
			p.addProperty("id", ApiServer.str(g, "id"));
			p.addProperty("name", ApiServer.str(g, "name"));
			p.addProperty("quantity", String.valueOf(n));
			p.addProperty("orderTotalProductPriceShow", OrderRoutes.money(sum));
			p.addProperty("showImg", ApiServer.str(g, "image"));
			products.add(p);
			names.add(ApiServer.str(g, "name"));
		}

		JsonObject order = TakeawayRoutes.newOrder(s, r, user, shop, address, SEND_BUY, names, products,
				total, BigDecimal.ZERO, BigDecimal.ZERO);
		return ApiServer.ok(TakeawayRoutes.orderForPay(order, user));
	}
}
