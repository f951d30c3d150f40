// Stand-in for the app's remote API server: addresses, orders, comments and favourites.
package com.velmefen.ypk.server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * addresses, orders, comments and favourites 的路径.
 * 表 addresses: Address 的字段(id, contact, phone, address, master: "1" 为默认地址), 另有 userId.
 * 表 orders: MyOrder/OrderDetail 的字段, 另有 userId, payTime. 存 id, orderNo, shopId, orderSendType
 * (1 外卖, 2 购物, 3 到店), price(总价), freight, contact, phone, address, createTime, receiveTime,
 * finishTime, refundingTime, refundedTime, showPayType, productListMap(productMap: id, name, quantity,
 * orderTotalProductPriceShow, showImg), 及状态 typeStatus(1 待付款, 2 待收货, 3 待评价, 4 退款, 0 已结束)
 * 与 detailPercentage(1 下单, 2 接单, 3 收货, 7 已退款, 8 已取消; 没有时按 typeStatus 取).
 * typeStatus 2 且 detailPercentage 1 为已付款待商家接单. 商家名, 图标, 电话, 地址取自 shops.
 * orderStatus 与 could* 由状态算出(setState): couldPay 去支付, couldRemove 取消订单(/order/remove),
 * couldConfirm 确认收货, couldComment 去评价, couldCancel 可删除(/order/cancle).
 * 表 comments: ShopComment 的字段(nickname, avatar: 头像 key, content, pictures: 图片 key 逗号分隔,
 * createTime, markTotal), 另有 id, shopId, orderId, userId, customers, markProductItems; 图片地址前缀
 * 为 MineRoutes.uploadPrefix().
 * 表 collects: id, userId, shopId; 列表的 Collect(shopName, preLogo, address)取自 shops.
 */
public class OrderRoutes {

	/** 联系电话格式不对(EditAddressActivity 所认) */
	static final int ERR_PHONE = 1003;
	/** 订单错误码(OrderActivity, OrderDetailActivity 所认) */
	static final int ERR_NO_ORDER = 3007;
	static final int ERR_CANNOT_CANCEL = 3014;
	static final int ERR_CANNOT_DELETE = 3015;
	static final int ERR_STATE_CHANGED = 3017;
	static final int ERR_CONFIRMED = 3018;
	static final int ERR_COMMENTED = 3019;
	/** 评价没有星级或内容 */
	static final int ERR_COMMENT = 3020;

	/** typeStatus */
	static final int CLOSED = 0;
	static final int WAIT_PAY = 1;
	static final int WAIT_RECEIVE = 2;
	static final int WAIT_COMMENT = 3;
	static final int REFUND = 4;
	/** detailPercentage */
	static final int ORDERED = 1;
	static final int ACCEPTED = 2;
	static final int RECEIVED = 3;
	static final int REFUNDED = 7;
	static final int CANCELLED = 8;

	/** 订单列表的 type -> orderSendType: 1 到店, 2 外卖, 3 购物 */
	static final int[] SEND_TYPES = { 0, 3, 1, 2 };

	/** 客服电话 */
	static final String SERVICE_PHONE = "400-888-6688";

	public static void register(final ApiServer s) {
		// 种子订单: 由状态补全 orderStatus 与 could*
		for (JsonElement e : s.table("orders")) {
			JsonObject o = e.getAsJsonObject();
			flags(o, typeStatus(o), percentage(o));
		}
		s.route("/address/defaultOne", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return defaultOne(s, r);
			}
		});
		s.route("/address/save", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return saveAddress(s, r);
			}
		});
		s.route("/address/list", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return addressList(s, r);
			}
		});
		s.route("/address/del", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return deleteAddress(s, r);
			}
		});
		s.route("/address/defaultAddress", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return defaultAddress(s, r);
			}
		});
		s.route("/order/consumeList", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return orderList(s, r);
			}
		});
		s.route("/order/orderDetail", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return orderDetail(s, r);
			}
		});
		s.route("/order/remove", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return cancelOrder(s, r);
			}
		});
		s.route("/order/cancle", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return deleteOrders(s, r);
			}
		});
		s.route("/order/confirm", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return confirmOrder(s, r);
			}
		});
		s.route("/shcommentorder/insert", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return insertComment(s, r);
			}
		});
		s.route("/favorite/list", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return collectList(s, r);
			}
		});
		s.route("/favorite/unFavShop", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return unCollect(s, r);
			}
		});
	}

	// ---------------------------------------------------------------- 地址

	/** /address/defaultOne (auth): data 是登录用户的默认地址(UserAddress: id, contact, phone, address), 没有时 data 为空 */
	static JsonObject defaultOne(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		for (JsonObject a : s.findAll("addresses", "userId", ApiServer.str(u, "id"))) {
			if ("1".equals(ApiServer.str(a, "master"))) {
				return ApiServer.ok(ApiServer.pick(a, "id", "contact", "phone", "address"));
			}
		}
		return ApiServer.ok(JsonNull.INSTANCE);
	}

	/**
	 * POST /address/save (auth): id(0 为新增), contact, phone, address. 新增时用户的第一个地址成为默认地址;
	 * 修改时须是该用户的地址(否则 ERR_NOT_FOUND). phone 须是手机号(ERR_PHONE). data 是 AddAddress{data: true}.
	 */
	static JsonObject saveAddress(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		String userId = ApiServer.str(u, "id");
		String contact = r.param("contact", "").trim();
		String phone = r.param("phone", "").trim();
		String address = r.param("address", "").trim();
		if (contact.length() == 0 || address.length() == 0) {
			return ApiServer.error(ApiServer.ERR_NOT_FOUND, "请填写收货人和地址");
		}
		if (!ApiServer.isMobile(phone)) {
			return ApiServer.error(ERR_PHONE, "联系电话格式不正确");
		}
		JsonObject a;
		String id = r.param("id", "0");
		if ("0".equals(id)) {
			a = new JsonObject();
			a.addProperty("id", s.nextId("addresses"));
			a.addProperty("userId", userId);
			a.addProperty("master", s.findAll("addresses", "userId", userId).isEmpty() ? "1" : "0");
			s.table("addresses").add(a);
		} else {
			a = s.find("addresses", "id", id);
			if (a == null || !userId.equals(ApiServer.str(a, "userId"))) {
				return ApiServer.error(ApiServer.ERR_NOT_FOUND, "没有该地址");
			}
		}
		a.addProperty("contact", contact);
		a.addProperty("phone", phone);
		a.addProperty("address", address);
		JsonObject data = new JsonObject();
		data.addProperty("data", true);
		return ApiServer.ok(data);
	}

	/**
	 * /address/list?pageNo=(从0起)&pageSize= (auth): data 是这一页的 Address(id, contact, phone, address, master),
	 * 默认地址在前(ManageAddressActivity 只让第一行以外的地址设为默认), 其余按 id.
	 */
	static JsonObject addressList(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		List<JsonObject> list = s.findAll("addresses", "userId", ApiServer.str(u, "id"));
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				int c = Boolean.compare(isMaster(b), isMaster(a));
				return c != 0 ? c : Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong());
			}
		});
		JsonArray data = new JsonArray();
		for (JsonObject a : ApiServer.page(list, r.intParam("pageNo", 0), r.intParam("pageSize", 10))) {
			JsonObject o = ApiServer.pick(a, "id", "contact", "phone", "address", "master");
			if (!o.has("master")) {
				o.addProperty("master", "0");
			}
			data.add(o);
		}
		return ApiServer.ok(data);
	}

	static boolean isMaster(JsonObject a) {
		return "1".equals(ApiServer.str(a, "master"));
	}

	/** 该用户的地址, 不是该用户的或没有时为 null */
	static JsonObject userAddress(ApiServer s, String id, JsonObject u) {
		JsonObject a = s.find("addresses", "id", id);
		return a != null && ApiServer.str(u, "id").equals(ApiServer.str(a, "userId")) ? a : null;
	}

	/** POST /address/del (auth): id. 删除该用户的地址, data true; 删的是默认地址时剩下的第一个成为默认. 不是该用户的地址 data false */
	static JsonObject deleteAddress(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		JsonObject a = userAddress(s, r.param("id"), u);
		if (a == null) {
			return ApiServer.ok(false);
		}
		s.table("addresses").remove(a);
		List<JsonObject> rest = s.findAll("addresses", "userId", ApiServer.str(u, "id"));
		if (isMaster(a) && !rest.isEmpty()) {
			rest.get(0).addProperty("master", "1");
		}
		return ApiServer.ok(true);
	}

	/** POST /address/defaultAddress (auth): id. 设为该用户唯一的默认地址, data true; 不是该用户的地址 data false */
	static JsonObject defaultAddress(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		JsonObject a = userAddress(s, r.param("id"), u);
		if (a == null) {
			return ApiServer.ok(false);
		}
		for (JsonObject o : s.findAll("addresses", "userId", ApiServer.str(u, "id"))) {
			o.addProperty("master", o == a ? "1" : "0");
		}
		return ApiServer.ok(true);
	}

	// ---------------------------------------------------------------- 订单状态

	static int typeStatus(JsonObject o) {
		return ApiServer.intOf(o, "typeStatus", WAIT_PAY);
	}

	/** detailPercentage, 没有时按 typeStatus */
	static int percentage(JsonObject o) {
		if (o.has("detailPercentage")) {
			return ApiServer.intOf(o, "detailPercentage", ORDERED);
		}
		switch (typeStatus(o)) {
		case WAIT_PAY:
			return ORDERED;
		case WAIT_RECEIVE:
			return ACCEPTED;
		case WAIT_COMMENT:
			return RECEIVED;
		case REFUND:
			return REFUNDED;
		default:
			return CANCELLED;
		}
	}

	/** 转到新状态: typeStatus, detailPercentage, 及由它们算出的 orderStatus 与 could* */
	public static void setState(JsonObject o, int typeStatus, int detailPercentage) {
		o.addProperty("typeStatus", typeStatus);
		o.addProperty("detailPercentage", detailPercentage);
		flags(o, typeStatus, detailPercentage);
	}

	/** 由状态写 orderStatus 与 could* */
	static void flags(JsonObject o, int ts, int dp) {
		boolean waitPay = ts == WAIT_PAY;
		boolean waitAccept = ts == WAIT_RECEIVE && dp == ORDERED;
		boolean waitReceive = ts == WAIT_RECEIVE && dp != ORDERED;
		o.addProperty("orderStatus", waitPay ? "待付款" : waitAccept ? "待接单" : waitReceive ? "待收货"
				: ts == WAIT_COMMENT ? "待评价" : ts == REFUND ? "已退款" : dp == CANCELLED ? "已取消" : "已完成");
		o.addProperty("couldPay", waitPay);
		o.addProperty("couldRemove", waitPay || waitAccept);
		o.addProperty("couldConfirm", waitReceive);
		o.addProperty("couldComment", ts == WAIT_COMMENT);
		// 进行中与退款中的订单不能删除
		o.addProperty("couldCancel", ts == WAIT_COMMENT || ts == CLOSED || (ts == REFUND && (dp == REFUNDED || dp == 11)));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 该用户的订单, 没有或不是该用户的时为 null */
	static JsonObject userOrder(ApiServer s, String id, JsonObject u) {
		JsonObject o = s.find("orders", "id", id);
		return o != null && ApiServer.str(u, "id").equals(ApiServer.str(o, "userId")) ? o : null;
	}

	/** 总价: 记录的 price, 没有时为各行小计与 freight 之和 */
	static BigDecimal total(JsonObject o) {
		String price = ApiServer.str(o, "price");
		if (price != null) {
			return new BigDecimal(price);
		}
		BigDecimal sum = new BigDecimal(ApiServer.str(o, "freight") == null ? "0" : ApiServer.str(o, "freight"));
		for (JsonElement e : lines(o)) {
			String v = ApiServer.str(e.getAsJsonObject(), "orderTotalProductPriceShow");
			sum = sum.add(new BigDecimal(v == null ? "0" : v));
		}
		return sum;
	}

	static JsonArray lines(JsonObject o) {
		return o.has("productListMap") ? o.getAsJsonArray("productListMap") : new JsonArray();
	}

	/** orderSendType, 没有时: 商品都在 goods 表里为购物(2), 否则外卖(1) */
	static int sendType(ApiServer s, JsonObject o) {
		if (o.has("orderSendType")) {
			return ApiServer.intOf(o, "orderSendType", 1);
		}
		JsonArray lines = lines(o);
		for (JsonElement e : lines) {
			if (s.find("goods", "id", ApiServer.str(e.getAsJsonObject(), "id")) == null) {
				return 1;
			}
		}
		return lines.size() > 0 ? 2 : 1;
	}

	static BigDecimal balance(JsonObject u) {
		String v = ApiServer.str(u, "balance");
		return v == null ? BigDecimal.ZERO : new BigDecimal(v);
	}

	static String money(BigDecimal v) {
		return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	// ---------------------------------------------------------------- 订单

	/** 订单的商家: shops 表中的记录, 没有时用订单里记下的 */
	static JsonObject shopOf(ApiServer s, JsonObject o) {
		JsonObject shop = s.find("shops", "id", ApiServer.str(o, "shopId"));
		return shop != null ? shop : new JsonObject();
	}

	static String shopField(JsonObject shop, String shopKey, JsonObject o, String orderKey) {
		String v = ApiServer.str(shop, shopKey);
		if (v == null) {
			v = ApiServer.str(o, orderKey);
		}
		return v == null ? "" : v;
	}

	/** 订单记录 -> MyOrder */
	static JsonObject myOrder(ApiServer s, JsonObject o) {
		JsonObject shop = shopOf(s, o);
		JsonObject m = ApiServer.pick(o, "id", "shopId", "orderNo", "createTime");
		String price = money(total(o));
		m.addProperty("price", price);
		m.addProperty("consumePrice", price);
		m.addProperty("companyName", shopField(shop, "name", o, "companyName"));
		m.addProperty("preLogo", shopField(shop, "preLogo", o, "preLogo"));
		m.addProperty("orderSendType", sendType(s, o));
		int ts = typeStatus(o);
		int dp = percentage(o);
		m.addProperty("typeStatus", ts);
		m.addProperty("detailPercentage", dp);
		flags(m, ts, dp);
		return m;
	}

	/**
	 * /order/consumeList?pageNo=(从0起)&pageSize=&type=&secondType= (auth): data 是登录用户这一页的 MyOrder,
	 * 新下的在前. type 0 全部, 1 到店, 2 外卖, 3 购物(按 orderSendType).
	 */
	static JsonObject orderList(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		int type = r.intParam("type", 0);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : s.findAll("orders", "userId", ApiServer.str(u, "id"))) {
			if (type <= 0 || type >= SEND_TYPES.length || sendType(s, o) == SEND_TYPES[type]) {
				list.add(o);
			}
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				String ta = ApiServer.str(a, "createTime");
				String tb = ApiServer.str(b, "createTime");
				int c = (tb == null ? "" : tb).compareTo(ta == null ? "" : ta);
				return c != 0 ? c : Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong());
			}
		});
		JsonArray data = new JsonArray();
		for (JsonObject o : ApiServer.page(list, r.intParam("pageNo", 0), r.intParam("pageSize", 10))) {
			data.add(myOrder(s, o));
		}
		return ApiServer.ok(data);
	}

	/**
	 * /order/orderDetail?orderId=&type= (auth): data 是 OrderDetail. 各时间没有时取前一步的时间
	 * (付款或下单), commentMap 是该订单的评价(OrderCommentMap, picturesShow 为完整地址). 没有该订单 3007.
	 */
	static JsonObject orderDetail(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		JsonObject o = userOrder(s, r.param("orderId"), u);
		if (o == null) {
			return ApiServer.error(ERR_NO_ORDER, "订单不存在");
		}
		JsonObject shop = shopOf(s, o);
		JsonObject d = ApiServer.pick(o, "orderNo", "contact", "phone", "address", "shopId", "rejectRemark",
				"disagreeRemark", "productListMap");
		d.addProperty("price", money(total(o)));
		d.addProperty("freight", ApiServer.str(o, "freight") == null ? "0.00" : ApiServer.str(o, "freight"));
		String orderTime = ApiServer.str(o, "orderTime") != null ? ApiServer.str(o, "orderTime") : ApiServer.str(o, "createTime");
		String receiveTime = time(o, "receiveTime", time(o, "payTime", orderTime));
		d.addProperty("orderTime", orderTime);
		d.addProperty("receiveTime", receiveTime);
		d.addProperty("finishTime", time(o, "finishTime", receiveTime));
		d.addProperty("refundingTime", time(o, "refundingTime", receiveTime));
		d.addProperty("refundedTime", time(o, "refundedTime", receiveTime));
		d.addProperty("companyName", shopField(shop, "name", o, "companyName"));
		d.addProperty("companyPhone", shopField(shop, "telphone", o, "companyPhone"));
		d.addProperty("companyAddress", shopField(shop, "address", o, "companyAddress"));
		d.addProperty("companyOpenTime", shopField(shop, "openTime", o, "companyOpenTime"));
		d.addProperty("vipCompany", shop.has("vipCompany") ? ApiServer.intOf(shop, "vipCompany", 0) == 1
				: o.has("vipCompany") && o.get("vipCompany").getAsBoolean());
		d.addProperty("servicePhone", SERVICE_PHONE);
		int ts = typeStatus(o);
		d.addProperty("showPayType", ApiServer.str(o, "showPayType") != null ? ApiServer.str(o, "showPayType")
				: ts == WAIT_PAY ? "待支付" : "在线支付");
		int dp = percentage(o);
		d.addProperty("detailPercentage", dp);
		flags(d, ts, dp);
		d.remove("orderStatus");
		JsonObject c = s.find("comments", "orderId", ApiServer.str(o, "id"));
		if (c != null) {
			JsonObject m = ApiServer.pick(c, "createTime", "content", "markTotal");
			m.addProperty("markItems", ApiServer.str(c, "markProductItems") == null ? "" : ApiServer.str(c, "markProductItems"));
			JsonArray pics = new JsonArray();
			for (String key : ApiServer.str(c, "pictures") == null ? new String[0] : ApiServer.str(c, "pictures").split(",")) {
				if (key.trim().length() > 0) {
					pics.add(MineRoutes.uploadPrefix() + key.trim());
				}
			}
			m.add("picturesShow", pics);
			d.add("commentMap", m);
		}
		return ApiServer.ok(d);
	}

	static String time(JsonObject o, String key, String def) {
		String v = ApiServer.str(o, key);
		return v == null || v.length() == 0 ? def : v;
	}

	/**
	 * POST /order/remove (auth): orderId. 取消订单: 待付款的订单转为已取消; 已付款未接单的订单退款
	 * (总价回到余额)转为已退款. data true. 没有该订单 3007, 不能取消 3014.
	 */
	static JsonObject cancelOrder(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		JsonObject o = userOrder(s, r.param("orderId"), u);
		if (o == null) {
			return ApiServer.error(ERR_NO_ORDER, "订单不存在");
		}
		int ts = typeStatus(o);
		String now = now();
		if (ts == WAIT_PAY) {
			setState(o, CLOSED, CANCELLED);
			o.addProperty("receiveTime", now);
		} else if (ts == WAIT_RECEIVE && percentage(o) == ORDERED) {
			u.addProperty("balance", balance(u).add(total(o)));
			setState(o, REFUND, REFUNDED);
			o.addProperty("receiveTime", now);
			o.addProperty("refundingTime", now);
			o.addProperty("refundedTime", now);
		} else {
			return ApiServer.error(ERR_CANNOT_CANCEL, "订单状态已变化，不能取消");
		}
		return ApiServer.ok(true);
	}

	/**
	 * POST /order/cancle (auth): ids(订单 id, 逗号分隔, 可带结尾逗号). 删除这些已结束的订单, data true.
	 * 有一个不是该用户的 3007, 有一个不能删 3015; 出错时一个也不删.
	 */
	static JsonObject deleteOrders(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (String id : r.param("ids", "").split(",")) {
			if (id.trim().length() == 0) {
				continue;
			}
			JsonObject o = userOrder(s, id.trim(), u);
			if (o == null) {
				return ApiServer.error(ERR_NO_ORDER, "订单不存在");
			}
			JsonObject f = new JsonObject();
			flags(f, typeStatus(o), percentage(o));
			if (!f.get("couldCancel").getAsBoolean()) {
				return ApiServer.error(ERR_CANNOT_DELETE, "订单不能删除");
			}
			found.add(o);
		}
		if (found.isEmpty()) {
			return ApiServer.error(ERR_NO_ORDER, "订单不存在");
		}
		for (JsonObject o : found) {
			s.table("orders").remove(o);
		}
		return ApiServer.ok(true);
	}

	/** POST /order/confirm (auth): id. 确认收货: 待收货的订单转为待评价, data true. 没有 3007, 已确认 3018, 其他状态 3017 */
	static JsonObject confirmOrder(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		JsonObject o = userOrder(s, r.param("id"), u);
		if (o == null) {
			return ApiServer.error(ERR_NO_ORDER, "订单不存在");
		}
		int ts = typeStatus(o);
		int dp = percentage(o);
		if (ts == WAIT_RECEIVE && dp != ORDERED) {
			if (ApiServer.str(o, "receiveTime") == null) {
				o.addProperty("receiveTime", time(o, "payTime", ApiServer.str(o, "createTime")));
			}
			o.addProperty("finishTime", now());
			setState(o, WAIT_COMMENT, RECEIVED);
			return ApiServer.ok(true);
		}
		if (dp == RECEIVED) {
			return ApiServer.error(ERR_CONFIRMED, "订单已确认收货");
		}
		return ApiServer.error(ERR_STATE_CHANGED, "订单状态已更新");
	}

	// ---------------------------------------------------------------- 评价

	/**
	 * POST /shcommentorder/insert (auth): shopId, orderId, customers(消费人数), content, pictures(图片 key,
	 * 逗号分隔, 最多3个), markTotal(1-5), markProductItems. 给待评价的订单记下评价(表 comments, 该商家的评价
	 * 由此而来), 订单转为已完成; values 是 CommentCommit{data: true}. 没有该订单或不是该商家的 3007,
	 * 已评价 3019, 不是待评价 3017, 没有星级或内容 3020.
	 */
	static JsonObject insertComment(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		JsonObject o = userOrder(s, r.param("orderId"), u);
		if (o == null || !r.param("shopId", "").equals(ApiServer.str(o, "shopId"))) {
			return ApiServer.error(ERR_NO_ORDER, "订单不存在");
		}
		if (s.find("comments", "orderId", ApiServer.str(o, "id")) != null) {
			return ApiServer.error(ERR_COMMENTED, "订单已评价");
		}
		if (typeStatus(o) != WAIT_COMMENT) {
			return ApiServer.error(ERR_STATE_CHANGED, "订单状态已更新");
		}
		int mark = r.intParam("markTotal", 0);
		String content = r.param("content", "").trim();
		if (mark < 1 || mark > 5 || content.length() == 0) {
			return ApiServer.error(ERR_COMMENT, "请给出星级和评价内容");
		}
		StringBuilder pictures = new StringBuilder();
		int n = 0;
		for (String key : r.param("pictures", "").split(",")) {
			if (key.trim().length() > 0 && n++ < 3) {
				pictures.append(pictures.length() == 0 ? "" : ",").append(key.trim());
			}
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", s.nextId("comments"));
		c.addProperty("shopId", ApiServer.str(o, "shopId"));
		c.addProperty("orderId", ApiServer.str(o, "id"));
		c.addProperty("userId", ApiServer.str(u, "id"));
		String nickname = ApiServer.str(u, "nickname");
		c.addProperty("nickname", nickname == null || nickname.length() == 0 ? ApiServer.str(u, "username") : nickname);
		c.addProperty("avatar", ApiServer.str(u, "avatar") == null ? "" : ApiServer.str(u, "avatar"));
		c.addProperty("content", content);
		c.addProperty("pictures", pictures.toString());
		c.addProperty("markTotal", String.valueOf(mark));
		c.addProperty("markProductItems", r.param("markProductItems", ""));
		c.addProperty("customers", r.param("customers", ""));
		c.addProperty("createTime", now());
		s.table("comments").add(c);
		setState(o, CLOSED, RECEIVED);
		JsonObject values = new JsonObject();
		values.addProperty("data", true);
		return ApiServer.okValues(values);
	}

	// ---------------------------------------------------------------- 收藏

	/** /favorite/list?pageNo=(从0起)&pageSize= (auth): data 是这一页的 Collect(id, shopId, shopName, preLogo, address), 新收藏的在前 */
	static JsonObject collectList(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		List<JsonObject> list = s.findAll("collects", "userId", ApiServer.str(u, "id"));
		Collections.reverse(list);
		JsonArray data = new JsonArray();
		for (JsonObject c : ApiServer.page(list, r.intParam("pageNo", 0), r.intParam("pageSize", 10))) {
			JsonObject shop = shopOf(s, c);
			JsonObject o = ApiServer.pick(c, "id", "shopId");
			o.addProperty("shopName", shopField(shop, "name", c, "shopName"));
			o.addProperty("preLogo", shopField(shop, "preLogo", c, "preLogo"));
			o.addProperty("address", shopField(shop, "address", c, "address"));
			data.add(o);
		}
		return ApiServer.ok(data);
	}

	/** POST /favorite/unFavShop (auth): ids(收藏 id, 逗号分隔, 可带结尾逗号). 删除该用户的这些收藏, data 为是否删了 */
	static JsonObject unCollect(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		boolean removed = false;
		for (String id : r.param("ids", "").split(",")) {
			JsonObject c = s.find("collects", "id", id.trim());
			if (c != null && ApiServer.str(u, "id").equals(ApiServer.str(c, "userId"))) {
				s.table("collects").remove(c);
				removed = true;
			}
		}
		return ApiServer.ok(removed);
	}
}
