// Stand-in for the app's remote API server: scan, face pay, vouchers and coupons.
package com.velmefen.ypk.server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 当面付, 代金券与扫码领券的路径.
 * 门店码是门店 id 补零到8位(扫到的码或 ChooseBuyStroeActivity 取 "=" 后的部分); 会员商家(vipCompany 1)支持当面付.
 * /order/facePayStep0 给登录用户开一张当面付单, 回免密上限(configs 中 type 1 的 facePayPrice)和账户余额;
 * /v2/order/facePay 付这张单: 金额不低于免密上限时核对支付密码, 用代金券时减去券额(不低于0), 从账户余额
 * (users.balance)扣款, 券记为已用, 记一笔扫码支付的交易(CardRoutes.addTrade).
 * 表 facePays: id, orderNo, userId, createTime; 付款后另有 shopId, price(输入的金额), couponId, money(实付), payTime.
 * 表 posCoupons(商家发的券, 二维码 "...c=券id&u=指定用户id&i=门店id"): id, shopId(没有时不限商家), amount,
 * limit(满多少可用, 0 不限), description, beginTime, endTime(yyyy-MM-dd), total(可领张数),
 * userId(只许该用户领; 没有或0时谁都可领). 每人每种券只能领一张.
 * 表 coupons(用户的代金券, 字段同 Vouchers): id, posCouponId, userId, shopId, amount, limit, description,
 * beginTime, endTime, useTime(用掉的时间, 没有时未用), orderNo(用在哪张当面付单).
 */
public class PayRoutes {

	/** 门店不存在 */
	static final int ERR_NO_SHOP = 2001;
	/** 不是门店码 */
	static final int ERR_BAD_CODE = 2002;
	/** 门店不支持现场买单 */
	static final int ERR_NO_FACE_PAY = 2004;
	/** 支付密码错误 */
	static final int ERR_PAY_PWD = 1056;
	/** 代金券不能用 */
	static final int ERR_COUPON = 3020;
	/** 参数错误 */
	static final int ERR_PARAM = 1040;
	/** 券已领完 */
	static final int ERR_CLAIMED = 8001;
	/** 券指定给了别的用户 */
	static final int ERR_NOT_YOURS = 8002;
	/** 该账户(手机号)已领过这种券 */
	static final int ERR_HAS_ONE = 8003;
	/** 手机号格式不正确(UserCouponActivity 所认) */
	static final int ERR_MOBILE = 1003;
	/** 验证码错误 */
	static final int ERR_CODE = 1004;

	/** FacePay.status: 0 余额不足(未付), 1 已付 */
	static final int UNPAID = 0;
	static final int PAID = 1;

	/** 免密上限的配置(configs 中 type 1 的 facePayPrice), 没有时 50 元 */
	static final String CONFIG_FACE_PAY = "1";
	/** 交易记录类别: 扫码支付 */
	static final int TRADE_FACE_PAY = 2;

	/** 我的代金券 type: 1 未使用, 2 已使用, 3 已过期 */
	static final int UNUSED = 1;
	static final int USED = 2;
	static final int EXPIRED = 3;

	public static void register(final ApiServer s) {
		s.route("/companyShop/face_pay_detail", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return facePayDetail(s, r);
			}
		});
		s.route("/order/facePayStep0", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return facePayStep0(s, r);
			}
		});
		s.route("/v2/order/facePay", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return facePay(s, r);
			}
		});
		s.route("/v2/coupon/shop", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return shopCoupons(s, r);
			}
		});
		s.route("/v2/coupon/list", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return couponList(s, r);
			}
		});
		s.route("/v2/posCoupon/couponUser", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return couponUser(s, r);
			}
		});
		s.route("/v2/posCoupon/checkoutMobile", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return checkoutMobile(s, r);
			}
		});
		s.route("/v2/posCoupon/changeUser", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return changeUser(s, r);
			}
		});
	}

	// ---------------------------------------------------------------- 当面付

	/**
	 * /companyShop/face_pay_detail?url=门店码: data 是该门店的 ShopDetail(facePay 1).
	 * 不是8位数字 2002, 没有该门店 2001, 不是会员商家 2004.
	 */
	static JsonObject facePayDetail(ApiServer s, ApiServer.Request r) {
		String code = r.param("url", "");
		if (!code.matches("\\d{8}")) {
			return ApiServer.error(ERR_BAD_CODE, "无效的门店码");
		}
		JsonObject shop = s.find("shops", "id", String.valueOf(Long.parseLong(code)));
		if (shop == null) {
			return ApiServer.error(ERR_NO_SHOP, "门店不存在");
		}
		if (ApiServer.intOf(shop, "vipCompany", 0) != 1) {
			return ApiServer.error(ERR_NO_FACE_PAY, "门店不支持现场买单");
		}
		JsonObject d = ApiServer.pick(shop, HomeRoutes.DETAIL_FIELDS);
		d.addProperty("facePay", 1);
		return ApiServer.ok(d);
	}

	/**
	 * /order/facePayStep0 (auth): 开一张当面付单, data 是 FacePay{orderNo, facePayPrice(免密上限), balance(账户余额)}.
	 * 令牌无效 ERR_LOGIN.
	 */
	static JsonObject facePayStep0(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		JsonObject o = new JsonObject();
		long id = s.nextId("facePays");
		o.addProperty("id", id);
		o.addProperty("orderNo", "F" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
		o.addProperty("userId", u.get("id").getAsLong());
		o.addProperty("createTime", OrderRoutes.now());
		s.table("facePays").add(o);
		JsonObject data = new JsonObject();
		data.addProperty("orderNo", ApiServer.str(o, "orderNo"));
		data.addProperty("facePayPrice", facePayPrice(s).doubleValue());
		data.addProperty("balance", OrderRoutes.balance(u).doubleValue());
		return ApiServer.ok(data);
	}

	static BigDecimal facePayPrice(ApiServer s) {
		String v = ApiServer.str(s.find("configs", "type", CONFIG_FACE_PAY), "facePayPrice");
		return new BigDecimal(v == null ? "50" : v);
	}

	/**
	 * POST /v2/order/facePay (auth): shopId, price(输入的金额), payPwd(RSA 支付密码), fromBy, couponId(0 不用券), orderNo.
	 * 付该用户的当面付单: 实付 = price 减券额(不低于0). data 是 FacePay{orderNo, status, price(实付), balance,
	 * facePayPrice, companyShopName, payTime}: 余额不足时 status 0(不扣款, 单仍未付), 付好 status 1;
	 * 已付过的单再付时回原结果, 不再扣款. 令牌无效 ERR_LOGIN, 没有该单 1012, 没有该门店 2001, 不支持当面付 2004,
	 * 金额不是正数 1040, price 不低于免密上限而支付密码错误 1056, 券不是该用户的/已用/不在有效期/不限该店/不满额 3020.
	 */
	static JsonObject facePay(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		JsonObject order = s.find("facePays", "orderNo", r.param("orderNo", ""));
		if (order == null || !ApiServer.str(u, "id").equals(ApiServer.str(order, "userId"))) {
			return ApiServer.error(ApiServer.ERR_NOT_FOUND, "没有该订单");
		}
		if (order.has("payTime")) {
			return ApiServer.ok(result(s, u, order, s.find("shops", "id", ApiServer.str(order, "shopId")), PAID,
					new BigDecimal(ApiServer.str(order, "money"))));
		}
		JsonObject shop = s.find("shops", "id", r.param("shopId", ""));
		if (shop == null) {
			return ApiServer.error(ERR_NO_SHOP, "门店不存在");
		}
		if (ApiServer.intOf(shop, "vipCompany", 0) != 1) {
			return ApiServer.error(ERR_NO_FACE_PAY, "门店不支持现场买单");
		}
		BigDecimal price;
		try {
			price = new BigDecimal(r.param("price", ""));
		} catch (NumberFormatException e) {
			price = BigDecimal.ZERO;
		}
		if (price.signum() <= 0) {
			return ApiServer.error(ERR_PARAM, "参数错误");
		}
		if (price.compareTo(facePayPrice(s)) >= 0 && !UserRoutes.checkPayPassword(u, s.decrypt(r.param("payPwd")))) {
			return ApiServer.error(ERR_PAY_PWD, "支付密码错误");
		}
		String couponId = r.param("couponId", "0");
		JsonObject coupon = null;
		if (!"0".equals(couponId)) {
			coupon = s.find("coupons", "id", couponId);
			if (!usable(coupon, u, ApiServer.str(shop, "id"))
					|| price.compareTo(BigDecimal.valueOf(ApiServer.doubleOf(coupon, "limit", 0))) < 0) {
				return ApiServer.error(ERR_COUPON, "优惠券无法使用");
			}
		}
		BigDecimal money = coupon == null ? price : price.subtract(new BigDecimal(ApiServer.str(coupon, "amount"))).max(BigDecimal.ZERO);
		BigDecimal balance = OrderRoutes.balance(u);
		if (balance.compareTo(money) < 0) {
			return ApiServer.ok(result(s, u, order, shop, UNPAID, money));
		}
		u.addProperty("balance", balance.subtract(money));
		String orderNo = ApiServer.str(order, "orderNo");
		String now = OrderRoutes.now();
		if (coupon != null) {
			coupon.addProperty("useTime", now);
			coupon.addProperty("orderNo", orderNo);
		}
		order.addProperty("shopId", shop.get("id").getAsLong());
		order.addProperty("price", OrderRoutes.money(price));
		order.addProperty("couponId", couponId);
		order.addProperty("money", OrderRoutes.money(money));
		order.addProperty("payTime", now);
		CardRoutes.addTrade(s, u, TRADE_FACE_PAY, orderNo, ApiServer.str(shop, "name"), money.negate(), "扫码支付",
				ApiServer.str(shop, "id"));
		return ApiServer.ok(result(s, u, order, shop, PAID, money));
	}

	/** 应答的 FacePay */
	static JsonObject result(ApiServer s, JsonObject u, JsonObject order, JsonObject shop, int status, BigDecimal money) {
		JsonObject o = new JsonObject();
		o.addProperty("orderNo", ApiServer.str(order, "orderNo"));
		o.addProperty("status", status);
		o.addProperty("price", money.doubleValue());
		o.addProperty("balance", OrderRoutes.balance(u).doubleValue());
		o.addProperty("facePayPrice", facePayPrice(s).doubleValue());
		o.addProperty("companyShopName", ApiServer.str(shop, "name"));
		if (order.has("payTime")) {
			o.addProperty("payTime", ApiServer.str(order, "payTime"));
		}
		return o;
	}

	// ---------------------------------------------------------------- 代金券

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** 券是该用户的, 未用, 今天在有效期内, 不限商家或限的是该店 */
	static boolean usable(JsonObject c, JsonObject u, String shopId) {
		if (c == null || !ApiServer.str(u, "id").equals(ApiServer.str(c, "userId")) || c.has("useTime")) {
			return false;
		}
		String today = today();
		String shop = ApiServer.str(c, "shopId");
		return ApiServer.str(c, "beginTime").compareTo(today) <= 0 && ApiServer.str(c, "endTime").compareTo(today) >= 0
				&& (shop == null || shop.equals(shopId));
	}

	/** 券记录 -> Vouchers(限商家时带 shopName) */
	static JsonObject voucher(ApiServer s, JsonObject c) {
		JsonObject o = ApiServer.pick(c, "id", "shopId", "amount", "limit", "description", "beginTime", "endTime");
		String shopName = ApiServer.str(s.find("shops", "id", ApiServer.str(c, "shopId")), "name");
		if (shopName != null) {
			o.addProperty("shopName", shopName);
		}
		return o;
	}

	static JsonObject vouchers(ApiServer s, List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject c : list) {
			a.add(voucher(s, c));
		}
		JsonObject values = new JsonObject();
		values.add("data", a);
		return ApiServer.okValues(values);
	}

	/**
	 * /v2/coupon/shop?shopId= (auth): 该用户现在能在该店用的券, values.data 是 Vouchers 列表, 券额大的在前
	 * (当面付只用第一张). 令牌无效 ERR_LOGIN.
	 */
	static JsonObject shopCoupons(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		String shopId = r.param("shopId", "");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : s.findAll("coupons", "userId", ApiServer.str(u, "id"))) {
			if (usable(c, u, shopId)) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				int c = new BigDecimal(ApiServer.str(b, "amount")).compareTo(new BigDecimal(ApiServer.str(a, "amount")));
				return c != 0 ? c : Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong());
			}
		});
		return vouchers(s, list);
	}

	/**
	 * /v2/coupon/list?type= (auth): 该用户的券, values.data 是 Vouchers 列表, 新领的在前.
	 * type 1 未使用(未过期), 2 已使用, 3 已过期(未用). 令牌无效 ERR_LOGIN.
	 */
	static JsonObject couponList(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		int type = r.intParam("type", UNUSED);
		String today = today();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : s.findAll("coupons", "userId", ApiServer.str(u, "id"))) {
			boolean used = c.has("useTime");
			boolean expired = ApiServer.str(c, "endTime").compareTo(today) < 0;
			if (type == USED ? used : !used && expired == (type == EXPIRED)) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong());
			}
		});
		return vouchers(s, list);
	}

	// ---------------------------------------------------------------- 扫码领券

	/** 券指定给了 u 以外的用户 */
	static boolean forOthers(JsonObject pc, JsonObject... users) {
		int only = ApiServer.intOf(pc, "userId", 0);
		if (only == 0) {
			return false;
		}
		for (JsonObject u : users) {
			if (String.valueOf(only).equals(ApiServer.str(u, "id"))) {
				return false;
			}
		}
		return true;
	}

	/** 该用户已领过这种券 */
	static boolean hasOne(ApiServer s, JsonObject pc, JsonObject u) {
		for (JsonObject c : s.findAll("coupons", "posCouponId", ApiServer.str(pc, "id"))) {
			if (ApiServer.str(u, "id").equals(ApiServer.str(c, "userId"))) {
				return true;
			}
		}
		return false;
	}

	/** 这种券已领完 */
	static boolean allClaimed(ApiServer s, JsonObject pc) {
		return s.findAll("coupons", "posCouponId", ApiServer.str(pc, "id")).size() >= ApiServer.intOf(pc, "total", 0);
	}

	/** 给用户领一张; 领不到时回错误码(8003 已领过, 8001 已领完), 领到时 0 */
	static int claim(ApiServer s, JsonObject pc, JsonObject u) {
		if (hasOne(s, pc, u)) {
			return ERR_HAS_ONE;
		}
		if (allClaimed(s, pc)) {
			return ERR_CLAIMED;
		}
		JsonObject c = ApiServer.pick(pc, "shopId", "amount", "limit", "description", "beginTime", "endTime");
		c.addProperty("id", s.nextId("coupons"));
		c.add("posCouponId", pc.get("id").deepCopy());
		c.addProperty("userId", u.get("id").getAsLong());
		c.addProperty("claimTime", OrderRoutes.now());
		s.table("coupons").add(c);
		return 0;
	}

	/** 应答 values.user(UserCoupon) */
	static JsonObject userCoupon(JsonObject u, boolean mobileExist) {
		JsonObject o = new JsonObject();
		o.addProperty("mobileExist", mobileExist);
		o.addProperty("payCodeState", u.has("payPassword"));
		o.addProperty("loginState", u.has("password"));
		o.addProperty("oldUser", u.has("oldUser") && u.get("oldUser").getAsBoolean());
		JsonObject values = new JsonObject();
		values.add("user", o);
		return values;
	}

	/**
	 * POST /v2/posCoupon/couponUser (auth): couponId. 用登录账户领这种券, values.user 是 UserCoupon:
	 * 账户有手机号时领到, mobileExist true; 没有手机号时不领, mobileExist false(页面请他绑定手机号).
	 * 令牌无效 ERR_LOGIN, 没有该券 1012, 指定给别人 8002, 已领过 8003, 已领完 8001.
	 */
	static JsonObject couponUser(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		JsonObject pc = s.find("posCoupons", "id", r.param("couponId", ""));
		if (pc == null) {
			return ApiServer.error(ApiServer.ERR_NOT_FOUND, "没有该代金券");
		}
		if (forOthers(pc, u)) {
			return ApiServer.error(ERR_NOT_YOURS, "该券不属于当前用户");
		}
		if (hasOne(s, pc, u)) {
			return ApiServer.error(ERR_HAS_ONE, "已领取过此代金券");
		}
		if (allClaimed(s, pc)) {
			return ApiServer.error(ERR_CLAIMED, "该代金券已被领取");
		}
		String mobile = ApiServer.str(u, "mobile");
		if (mobile == null || mobile.length() == 0) {
			return ApiServer.okValues(userCoupon(u, false));
		}
		claim(s, pc, u);
		return ApiServer.okValues(userCoupon(u, true));
	}

	/**
	 * POST /v2/posCoupon/checkoutMobile (auth): couponId, mobile, code(发给该号的验证码). 给没有手机号的登录账户绑定手机号后领券.
	 * 该号属于另一个已注册账户时不绑定, values.user 是那个账户的 UserCoupon(另带 apiToken: 给那个账户的新令牌),
	 * 页面问是否用那个账户领(/v2/posCoupon/changeUser); 否则绑定到登录账户并领到, values 里没有 user.
	 * 令牌无效 ERR_LOGIN, 手机号格式 1003, 验证码错误 1004, 没有该券 1012, 指定给别人 8002,
	 * 该号(的账户)已领过 8003, 已领完 8001.
	 */
	static JsonObject checkoutMobile(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		String mobile = r.param("mobile", "");
		if (!ApiServer.isMobile(mobile)) {
			return ApiServer.error(ERR_MOBILE, "手机号格式不正确");
		}
		if (!s.checkCode(mobile, r.param("code"))) {
			return ApiServer.error(ERR_CODE, "验证码错误");
		}
		JsonObject pc = s.find("posCoupons", "id", r.param("couponId", ""));
		if (pc == null) {
			return ApiServer.error(ApiServer.ERR_NOT_FOUND, "没有该代金券");
		}
		if (forOthers(pc, u)) {
			return ApiServer.error(ERR_NOT_YOURS, "该券不属于当前用户");
		}
		JsonObject owner = s.userByMobile(mobile);
		if (owner != null && owner != u) {
			if (hasOne(s, pc, owner)) {
				return ApiServer.error(ERR_HAS_ONE, "该手机号已领取过此代金券");
			}
			JsonObject values = userCoupon(owner, true);
			values.getAsJsonObject("user").addProperty("apiToken", UserRoutes.issueToken(s, ApiServer.str(owner, "id")));
			return ApiServer.okValues(values);
		}
		int err = claim(s, pc, u);
		if (err != 0) {
			return ApiServer.error(err, err == ERR_HAS_ONE ? "已领取过此代金券" : "该代金券已被领取");
		}
		u.addProperty("mobile", mobile);
		return ApiServer.okValues(new JsonObject());
	}

	/**
	 * POST /v2/posCoupon/changeUser (auth): couponId, mobile, digestCode(发给该号的短信的摘要). 用该手机号的账户领券
	 * (登录账户或该账户是券指定的用户时), values.data: 领到 true, 领不到(已领过, 已领完, 指定给别人) false.
	 * 令牌无效 ERR_LOGIN, 摘要无效 1053, 没有该号的账户或没有该券 1012.
	 */
	static JsonObject changeUser(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		String mobile = r.param("mobile", "");
		if (s.digest(mobile, r.param("digestCode")) == null) {
			return ApiServer.error(UserRoutes.ERR_DIGEST, "验证码已失效");
		}
		JsonObject owner = s.userByMobile(mobile);
		JsonObject pc = s.find("posCoupons", "id", r.param("couponId", ""));
		if (owner == null || pc == null) {
			return ApiServer.error(ApiServer.ERR_NOT_FOUND, "没有该账户或代金券");
		}
		JsonObject values = new JsonObject();
		values.addProperty("data", !forOthers(pc, u, owner) && claim(s, pc, owner) == 0);
		return ApiServer.okValues(values);
	}
}
