// Stand-in for the app's remote API server: takeaway ordering.
package com.velmefen.ypk.server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 外卖的路径: 店内分类, 菜品, 配置(配送费), 下单, 订单支付信息, 余额支付.
 * 种子表 shopCategories: TakeAwayType 的字段(id, name), 另有 shopId.
 * 种子表 dishes: id, shopId, name, price, 及 ShopProduct 的 catId, packPriceShow, stockCount, limit, limitCount.
 * 种子表 configs: 每个 type 一条, 其余字段即该 type 的应答(type 6: ConfigPrice 的 sendPrice).
 * 下单写入共用表 orders(字段同 Order, MyOrder, OrderDetail; 状态按 OrderRoutes.setState), 支付时扣用户余额(users.balance).
 * 支付密码按 UserRoutes.checkPayPassword 核对.
 */
public class TakeawayRoutes {

	/** 外卖配置的 type(配送费) */
	static final String CONFIG_TAKEAWAY = "6";
	/** 订单 orderSendType: 1 外卖(MyOrderAdapter: 2 购物, 3 到店) */
	static final int SEND_TAKEAWAY = 1;

	/** 错误码(购物车页 TakeawayShopCarActivity 与支付页 TakeAwayOrderPayActivity 所认) */
	static final int ERR_SHOP = 2001;
	static final int ERR_PRODUCT = 4001;
	static final int ERR_STOCK = 3008;
	static final int ERR_LIMIT = 3011;
	static final int ERR_ORDER = 3004;
	static final int ERR_NO_ORDER = 3007;
	static final int ERR_PAID = 3016;
	static final int ERR_STATE_CHANGED = 3017;
	static final int ERR_PAY_PWD = 1056;
	static final int ERR_NO_PAY_PWD = 1055;
	static final int ERR_BALANCE = 1106;

	public static void register(final ApiServer s) {
		s.route("/shopCategory/list", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return categoryList(s, r);
			}
		});
		s.route("/product/list", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return productList(s, r);
			}
		});
		s.route("/config/facePayMaxPrice", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return config(s, r);
			}
		});
		s.route("/order/saveOrder", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return saveOrder(s, r);
			}
		});
		s.route("/order/payDetail", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return payDetail(s, r);
			}
		});
		s.route("/order/pay", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return pay(s, r);
			}
		});
	}

	// ---------------------------------------------------------------- 菜单

	/** /shopCategory/list?shopId=: data 是该店的分类(TakeAwayType: id, name); 没有该店时 ERR_SHOP */
	static JsonObject categoryList(ApiServer s, ApiServer.Request r) {
		String shopId = r.param("shopId", "");
		if (s.find("shops", "id", shopId) == null) {
			return ApiServer.error(ERR_SHOP, "门店不存在");
		}
		JsonArray list = new JsonArray();
		for (JsonObject c : s.findAll("shopCategories", "shopId", shopId)) {
			list.add(ApiServer.pick(c, "id", "name"));
		}
		return ApiServer.ok(list);
	}

	/**
	 * /product/list?shopId=&catId=&pageNo=&pageSize=: data 是该店的菜品(ShopProduct), catId 为 0 时全部,
	 * 按 id 排序分页(pageNo 从0起). 没有该店时 ERR_SHOP.
	 */
	static JsonObject productList(ApiServer s, ApiServer.Request r) {
		String shopId = r.param("shopId", "");
		if (s.find("shops", "id", shopId) == null) {
			return ApiServer.error(ERR_SHOP, "门店不存在");
		}
		String catId = r.param("catId", "0");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject d : s.findAll("dishes", "shopId", shopId)) {
			if (HomeRoutes.matches(d, "catId", catId)) {
				list.add(product(d));
			}
		}
		return ApiServer.ok(ApiServer.array(ApiServer.page(list, r.intParam("pageNo", 0), r.intParam("pageSize", 10))));
	}

	/** 菜品记录 -> ShopProduct 的字段(价钱与数量是文本) */
	static JsonObject product(JsonObject d) {
		JsonObject o = ApiServer.pick(d, "id", "catId", "name", "showImg", "limit");
		o.addProperty("priceShow", OrderRoutes.money(price(d)));
		o.addProperty("packPriceShow", OrderRoutes.money(packPrice(d)));
		o.addProperty("stockCount", String.valueOf(ApiServer.intOf(d, "stockCount", 0)));
		o.addProperty("limitCount", String.valueOf(ApiServer.intOf(d, "limitCount", 0)));
		if (!o.has("limit")) {
			o.addProperty("limit", false);
		}
		return o;
	}

	/** /config/facePayMaxPrice?type=: data 是表 configs 中该 type 的记录(去掉 type); 没有时 ERR_NOT_FOUND */
	static JsonObject config(ApiServer s, ApiServer.Request r) {
		JsonObject c = s.find("configs", "type", r.param("type", ""));
		if (c == null) {
			return ApiServer.error(ApiServer.ERR_NOT_FOUND, "没有该配置");
		}
		JsonObject o = c.deepCopy();
		o.remove("type");
		return ApiServer.ok(o);
	}

	/** 外卖配送费(configs type 6 的 sendPrice), 没有时为 0 */
	static BigDecimal sendPrice(ApiServer s) {
		String v = ApiServer.str(s.find("configs", "type", CONFIG_TAKEAWAY), "sendPrice");
		return v == null ? BigDecimal.ZERO : new BigDecimal(v);
	}

	// ---------------------------------------------------------------- 下单

	/**
	 * 订单的商品行(proIds 与 quantitys 逐项对应, 同一商品出现多次时数量相加)放进 lines.
	 * 商品须在 table 里且属于该门店, 数量至少1; 不合要求时返回错误应答, 否则 null.
	 */
	static JsonObject orderLines(ApiServer s, ApiServer.Request r, JsonObject shop, String table,
			Map<String, Integer> lines) {
		String[] ids = r.param("proIds", "").split(",");
		String[] nums = r.param("quantitys", "").split(",");
		if (ids.length != nums.length || r.param("proIds", "").length() == 0) {
			return ApiServer.error(ERR_ORDER, "订单提交失败，请稍后再试");
		}
		for (int i = 0; i < ids.length; i++) {
			int n;
			try {
				n = Integer.parseInt(nums[i].trim());
			} catch (NumberFormatException e) {
				n = 0;
			}
			if (n < 1) {
				return ApiServer.error(ERR_ORDER, "订单提交失败，请稍后再试");
			}
			JsonObject item = s.find(table, "id", ids[i].trim());
			if (item == null || !ApiServer.str(shop, "id").equals(ApiServer.str(item, "shopId"))) {
				return ApiServer.error(ERR_PRODUCT, "商品已下架");
			}
			String key = ApiServer.str(item, "id");
			lines.put(key, lines.containsKey(key) ? lines.get(key) + n : n);
		}
		return null;
	}

	/**
	 * POST /order/saveOrder (auth): shopId, proIds 与 quantitys(逗号分隔, 顺序一致), addressId, fromBy.
	 * 菜品须属于该外卖店, 数量须不超过库存(ERR_STOCK)与限购数(ERR_LIMIT); 地址须是该用户的.
	 * 总价 = 各行 单价*数量 + 各行 打包费*数量 + 配送费. 成功时减库存, 写入 orders(待付款),
	 * data 是 Order(orderId, orderName, priceShow 总价, packPriceShow 打包费加配送费, maxPrice, userBalanceShow).
	 */
	static JsonObject saveOrder(ApiServer s, ApiServer.Request r) {
		JsonObject user = s.currentUser(r);
		if (user == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		JsonObject shop = s.find("shops", "id", r.param("shopId", ""));
		if (shop == null || ApiServer.intOf(shop, "takeout", 0) != 1) {
			return ApiServer.error(ERR_SHOP, "门店不存在");
		}
		Map<String, Integer> lines = new LinkedHashMap<String, Integer>();
		JsonObject refused = orderLines(s, r, shop, "dishes", lines);
		if (refused != null) {
			return refused;
		}
		for (Map.Entry<String, Integer> line : lines.entrySet()) {
			JsonObject d = s.find("dishes", "id", line.getKey());
			if (line.getValue() > ApiServer.intOf(d, "stockCount", 0)) {
				return ApiServer.error(ERR_STOCK, "商品库存不足");
			}
			if (isTrue(d, "limit") && line.getValue() > ApiServer.intOf(d, "limitCount", 0)) {
				return ApiServer.error(ERR_LIMIT, "超出商品限购数量");
			}
		}
		JsonObject address = s.find("addresses", "id", r.param("addressId"));
		if (address == null || !ApiServer.str(user, "id").equals(ApiServer.str(address, "userId"))) {
			return ApiServer.error(ERR_ORDER, "订单提交失败，请稍后再试");
		}

		BigDecimal sum = BigDecimal.ZERO;
		BigDecimal pack = BigDecimal.ZERO;
		JsonArray products = new JsonArray();
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, Integer> line : lines.entrySet()) {
			JsonObject d = s.find("dishes", "id", line.getKey());
			int n = line.getValue();
			d.addProperty("stockCount", ApiServer.intOf(d, "stockCount", 0) - n);
			BigDecimal lineSum = price(d).multiply(BigDecimal.valueOf(n));
			sum = sum.add(lineSum);
			pack = pack.add(packPrice(d).multiply(BigDecimal.valueOf(n)));
			JsonObject p = new JsonObject();
			p.addProperty("id", ApiServer.str(d, "id"));
			p.addProperty("name", ApiServer.str(d, "name"));
			p.addProperty("quantity", String.valueOf(n));
			p.addProperty("orderTotalProductPriceShow", OrderRoutes.money(lineSum));
			p.addProperty("showImg", ApiServer.str(d, "showImg"));
			products.add(p);
			names.add(ApiServer.str(d, "name"));
		}
		BigDecimal freight = sendPrice(s);
		BigDecimal total = sum.add(pack).add(freight);

		JsonObject order = newOrder(s, r, user, shop, address, SEND_TAKEAWAY, names, products, total,
				pack.add(freight), freight);
		return ApiServer.ok(orderForPay(order, user));
	}

	/**
	 * 新订单(待付款)记进 orders 表: 门店、收货地址、各行商品与总价; packShow 为打包费加配送费.
	 */
	static JsonObject newOrder(ApiServer s, ApiServer.Request r, JsonObject user, JsonObject shop,
			JsonObject address, int sendType, List<String> names, JsonArray products, BigDecimal total,
			BigDecimal packShow, BigDecimal freight) {
		long id = s.nextId("orders");
		Date date = new Date();
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		JsonObject order = new JsonObject();
		order.addProperty("id", id);
		order.addProperty("orderId", String.valueOf(id));
		order.addProperty("orderNo", new SimpleDateFormat("yyyyMMdd").format(date) + String.format("%06d", id));
		order.addProperty("userId", ApiServer.str(user, "id"));
		order.addProperty("shopId", ApiServer.str(shop, "id"));
		order.addProperty("companyName", ApiServer.str(shop, "name"));
		order.addProperty("preLogo", ApiServer.str(shop, "preLogo"));
		order.addProperty("companyPhone", ApiServer.str(shop, "telphone"));
		order.addProperty("companyAddress", ApiServer.str(shop, "address"));
		order.addProperty("vipCompany", ApiServer.intOf(shop, "vipCompany", 0) == 1);
		order.addProperty("orderSendType", sendType);
		order.addProperty("orderName", join(names));
		order.addProperty("price", OrderRoutes.money(total));
		order.addProperty("consumePrice", OrderRoutes.money(total));
		order.addProperty("priceShow", OrderRoutes.money(total));
		order.addProperty("packPriceShow", OrderRoutes.money(packShow));
		order.addProperty("freight", OrderRoutes.money(freight));
		order.addProperty("contact", ApiServer.str(address, "contact"));
		order.addProperty("phone", ApiServer.str(address, "phone"));
		order.addProperty("address", ApiServer.str(address, "address"));
		order.addProperty("createTime", now);
		order.addProperty("orderTime", now);
		order.addProperty("fromBy", r.param("fromBy", ""));
		order.add("productListMap", products);
		OrderRoutes.setState(order, OrderRoutes.WAIT_PAY, OrderRoutes.ORDERED);
		s.table("orders").add(order);
		return order;
	}

	/**
	 * 订单 -> Order / MyOrderPayDetail 的字段: 总价取 OrderRoutes.total, 没有 orderName 时取各行菜名,
	 * 没有 packPriceShow 时取 freight; 余额取用户当前余额.
	 */
	static JsonObject orderForPay(JsonObject order, JsonObject user) {
		JsonObject o = new JsonObject();
		o.addProperty("orderId", ApiServer.str(order, "id"));
		String name = ApiServer.str(order, "orderName");
		if (name == null) {
			List<String> names = new ArrayList<String>();
			for (JsonElement e : OrderRoutes.lines(order)) {
				names.add(ApiServer.str(e.getAsJsonObject(), "name"));
			}
			name = join(names);
		}
		o.addProperty("orderName", name);
		String total = OrderRoutes.money(OrderRoutes.total(order));
		o.addProperty("priceShow", total);
		o.addProperty("maxPrice", total);
		String pack = ApiServer.str(order, "packPriceShow");
		o.addProperty("packPriceShow", pack != null ? pack : ApiServer.str(order, "freight") != null ? ApiServer.str(order, "freight") : "0.00");
		o.addProperty("userBalanceShow", "¥" + OrderRoutes.money(OrderRoutes.balance(user)));
		return o;
	}

	// ---------------------------------------------------------------- 支付

	/**
	 * /order/payDetail?orderId= (auth): data 是 MyOrderPayDetail(orderId, orderName, priceShow,
	 * packPriceShow 打包费加配送费, maxPrice, userBalanceShow); 不带 freight, 因支付页有 freight 时只显示它,
	 * 而购物车进入时显示的是打包费加配送费. 不是该用户的订单时 ERR_NO_ORDER.
	 */
	static JsonObject payDetail(ApiServer s, ApiServer.Request r) {
		JsonObject user = s.currentUser(r);
		if (user == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		JsonObject order = OrderRoutes.userOrder(s, r.param("orderId"), user);
		if (order == null) {
			return ApiServer.error(ERR_NO_ORDER, "订单不存在");
		}
		return ApiServer.ok(orderForPay(order, user));
	}

	/**
	 * POST /order/pay (auth): orderId, payPwd(RSA), fromBy. 用余额支付该用户待付款的订单:
	 * 支付密码错 ERR_PAY_PWD, 未设 ERR_NO_PAY_PWD, 已付 ERR_PAID, 已取消 ERR_STATE_CHANGED, 余额不足 ERR_BALANCE.
	 * 成功时余额减去订单总价, 订单转为已付款待商家接单(typeStatus 2, detailPercentage 1), data 是 Pay(空对象).
	 */
	static JsonObject pay(ApiServer s, ApiServer.Request r) {
		JsonObject user = s.currentUser(r);
		if (user == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		JsonObject order = OrderRoutes.userOrder(s, r.param("orderId"), user);
		if (order == null) {
			return ApiServer.error(ERR_NO_ORDER, "订单不存在");
		}
		if (OrderRoutes.typeStatus(order) != OrderRoutes.WAIT_PAY) {
			return OrderRoutes.percentage(order) == OrderRoutes.CANCELLED
					? ApiServer.error(ERR_STATE_CHANGED, "订单状态已更新") : ApiServer.error(ERR_PAID, "订单已支付");
		}
		if (ApiServer.str(user, "payPassword") == null) {
			return ApiServer.error(ERR_NO_PAY_PWD, "请先设置支付密码");
		}
		if (!UserRoutes.checkPayPassword(user, s.decrypt(r.param("payPwd")))) {
			return ApiServer.error(ERR_PAY_PWD, "支付密码错误");
		}
		BigDecimal total = OrderRoutes.total(order);
		BigDecimal balance = OrderRoutes.balance(user);
		if (balance.compareTo(total) < 0) {
			return ApiServer.error(ERR_BALANCE, "账户余额不足");
		}
		user.addProperty("balance", balance.subtract(total));
		OrderRoutes.setState(order, OrderRoutes.WAIT_RECEIVE, OrderRoutes.ORDERED);
		order.addProperty("showPayType", "余额支付");
		order.addProperty("payTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return ApiServer.ok(new JsonObject());
	}

	// ---------------------------------------------------------------- 工具

	static BigDecimal price(JsonObject d) {
		String v = ApiServer.str(d, "price");
		return v == null ? BigDecimal.ZERO : new BigDecimal(v);
	}

	static BigDecimal packPrice(JsonObject d) {
		String v = ApiServer.str(d, "packPriceShow");
		return v == null ? BigDecimal.ZERO : new BigDecimal(v);
	}

	static String join(List<String> names) {
		StringBuilder sb = new StringBuilder();
		for (String n : names) {
			sb.append(sb.length() == 0 ? "" : "、").append(n);
		}
		return sb.toString();
	}

	static boolean isTrue(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonPrimitive() && e.getAsBoolean();
	}
}
