// Stand-in for the app's remote API server: membership cards (cards, balances, binding, activation, applications, recharge, the bill).
package com.velmefen.ypk.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 优品卡区域的路径: 我的卡, 余额查询, 绑定, 激活, 申领(登录后付工本费 /card/apply, 未登录办卡 /card/newApply),
 * 卡密码, 解绑, 账户充值, 账单(交易记录).
 * 表 cards: id, cardNo, userId(0 未绑定), name, balance(卡内余额), state(0 未激活, 1 已激活), frozen(冻结),
 * mobile(申领时的手机号, 激活须相符; 没有时不限), salt/password(卡密码, 6位数字).
 * 表 cardApps(申领): id, userId(0 未注册), contact, mobile, address, createTime; 卡寄出前都在申领中.
 * 表 trades(交易记录): id, userId, fromBy(1 手机缴费, 2 扫码支付, 3 网络支付, 4 电子卡支付, 5 充值), orderNo,
 * shopId, payName, money(带符号, 支出为 "-12.00"), showPayType, createTime.
 * 账单另由该用户已付款的订单(表 orders, 支出)与已退款的订单(收入)算出, 记为网络支付, id 为 "o"/"r" + 订单 id.
 * 表 recharges(充值单): id, orderNo, userId, money, payType, paid, createTime.
 * 账户余额是用户记录的 balance: 充值时增加, 申领付工本费时减少.
 */
public class CardRoutes {

	/** 令牌无效(ModifyCardPasswordActivity 对 /card/list 以 99 提示登录已过期) */
	static final int ERR_EXPIRED = 99;
	/** 参数错误 */
	static final int ERR_PARAM = 1040;
	/** 激活时验证码错误 */
	static final int ERR_CODE = 1004;
	/** 卡号不存在(绑定时: 卡号或密码错误) */
	static final int ERR_NO_CARD = 1044;
	/** 卡密码错误 / 原密码错误 */
	static final int ERR_CARD_PWD = 1054;
	/** 解绑时支付密码错误 */
	static final int ERR_PAY_PWD = 1056;
	/** 已申领过(有申领中的) */
	static final int ERR_APPLIED = 1101;
	/** 卡已被其他用户绑定 */
	static final int ERR_OTHERS = 1104;
	/** 已绑定过这张卡 */
	static final int ERR_MINE = 1105;
	/** 账户余额不足 */
	static final int ERR_BALANCE = 1106;
	/** 充值未付款(支付渠道未收到款) */
	static final int ERR_UNPAID = 1107;
	/** 卡已激活 */
	static final int ERR_ACTIVE = 1108;
	/** 卡号与手机号不匹配 */
	static final int ERR_MISMATCH = 1109;
	/** 卡未激活 */
	static final int ERR_INACTIVE = 1112;
	/** 卡未绑定 */
	static final int ERR_UNBOUND = 1114;
	/** 新卡密码与原密码相同 */
	static final int ERR_SAME = 1115;
	/** 卡已冻结 */
	static final int ERR_FROZEN = 1118;
	/** 新卡密码过于简单(不是6位数字或六位相同) */
	static final int ERR_SIMPLE = 1019;
	/** 没有该交易记录(RecordDetailActivity 所认) */
	static final int ERR_NO_RECORD = 501;

	/** 申领工本费的配置(configs 中 type 4 的 cardPrice), 没有时 10 元 */
	static final String CONFIG_CARD = "4";

	/** 账单类别 fromBy: 0 全部, 5 充值, 6 消费(全部支出) */
	static final int ALL = 0;
	static final int NET_PAY = 3;
	static final int RECHARGE = 5;
	static final int SPENT = 6;

	/** 充值方式 payType 0 支付宝, 1 银行卡, 2 微信 */
	static final String[] PAY_TYPES = { "支付宝", "银行卡", "微信" };

	/**
	 * 支付渠道(第三方收款服务)的替身: 充值金额交给它, 它回答是否已收到款.
	 */
	public interface PayChannel {
		boolean paid(String orderNo, String money, int payType);
	}

	/** 本机没有收款服务: 总是回答未付款, 余额不变 */
	public static final PayChannel UNPAID = new PayChannel() {
		public boolean paid(String orderNo, String money, int payType) {
			return false;
		}
	};

	/** 当前的支付渠道 */
	public static PayChannel channel = UNPAID;

	public static void register(final ApiServer s) {
		s.route("/card/list", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return list(s, r);
			}
		});
		s.route("/card/searchBalance", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return searchBalance(s, r);
			}
		});
		s.route("/card/check", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return check(s, r);
			}
		});
		s.route("/card/saveUserCard", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return saveUserCard(s, r);
			}
		});
		s.route("/card/findCardNo", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return findCardNo(s, r);
			}
		});
		s.route("/card/active", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return active(s, r);
			}
		});
		s.route("/card/apply", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return apply(s, r);
			}
		});
		s.route("/card/newApply", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return newApply(s, r);
			}
		});
		s.route("/card/editPwd", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return editPwd(s, r);
			}
		});
		s.route("/card/remove", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return remove(s, r);
			}
		});
		s.route("/card/recharge", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return recharge(s, r);
			}
		});
		s.route("/tradeRecord/list", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return recordList(s, r);
			}
		});
		s.route("/tradeRecord/detail", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return recordDetail(s, r);
			}
		});
	}

	// ---------------------------------------------------------------- 我的卡, 余额

	/**
	 * /card/list (auth): data 是 NewMyCard/MyCardList {activatList: 已激活的卡, unActivatList: 未激活的卡,
	 * cardAppList: 申领中}; 卡为 MyCard(id, cardNo, mcard_no, hideCardNo, frozen), 申领只有 id. 令牌无效 99.
	 */
	static JsonObject list(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ERR_EXPIRED, "登录已过期");
		}
		JsonArray active = new JsonArray();
		JsonArray inactive = new JsonArray();
		for (JsonObject c : s.findAll("cards", "userId", ApiServer.str(u, "id"))) {
			JsonObject o = ApiServer.pick(c, "id", "cardNo");
			o.addProperty("mcard_no", ApiServer.str(c, "cardNo"));
			o.addProperty("hideCardNo", hideCardNo(ApiServer.str(c, "cardNo")));
			o.addProperty("frozen", frozen(c));
			(ApiServer.intOf(c, "state", 0) == 1 ? active : inactive).add(o);
		}
		JsonArray apps = new JsonArray();
		for (JsonObject a : applications(s, u)) {
			apps.add(ApiServer.pick(a, "id"));
		}
		JsonObject data = new JsonObject();
		data.add("activatList", active);
		data.add("unActivatList", inactive);
		data.add("cardAppList", apps);
		return ApiServer.ok(data);
	}

	/** 6688000000000001 -> 6688 **** **** 0001 */
	static String hideCardNo(String cardNo) {
		if (cardNo == null || cardNo.length() < 8) {
			return cardNo;
		}
		return cardNo.substring(0, 4) + " **** **** " + cardNo.substring(cardNo.length() - 4);
	}

	static boolean frozen(JsonObject c) {
		JsonElement e = c.get("frozen");
		return e != null && e.isJsonPrimitive() && e.getAsBoolean();
	}

	/** 用户申领中的卡: 申领记录的 userId 是他, 或(未登录办卡时)手机号是他的 */
	static List<JsonObject> applications(ApiServer s, JsonObject u) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		String mobile = ApiServer.str(u, "mobile");
		for (JsonElement e : s.table("cardApps")) {
			JsonObject a = e.getAsJsonObject();
			if (ApiServer.str(u, "id").equals(ApiServer.str(a, "userId"))
					|| mobile != null && mobile.equals(ApiServer.str(a, "mobile"))) {
				list.add(a);
			}
		}
		return list;
	}

	/**
	 * /card/searchBalance: cardNo, password(RSA 卡密码). 不须绑定. data 是卡内余额(数).
	 * 卡号不存在 1044, 密码错误 1054, 冻结 1118, 未激活 1112.
	 */
	static JsonObject searchBalance(ApiServer s, ApiServer.Request r) {
		JsonObject c = s.find("cards", "cardNo", r.param("cardNo", ""));
		if (c == null) {
			return ApiServer.error(ERR_NO_CARD, "卡号不存在");
		}
		if (!ApiServer.checkPassword(c, s.decrypt(r.param("password")))) {
			return ApiServer.error(ERR_CARD_PWD, "卡密码错误");
		}
		if (frozen(c)) {
			return ApiServer.error(ERR_FROZEN, "该卡已冻结");
		}
		if (ApiServer.intOf(c, "state", 0) != 1) {
			return ApiServer.error(ERR_INACTIVE, "该卡未激活");
		}
		return ApiServer.ok(ApiServer.doubleOf(c, "balance", 0));
	}

	// ---------------------------------------------------------------- 绑定

	/**
	 * /card/check (auth): cardNo, password(RSA 卡密码). 绑定前核对卡号与卡密码, data true.
	 * 令牌无效 ERR_LOGIN, 卡号或密码错误 1044, 冻结 1118.
	 */
	static JsonObject check(ApiServer s, ApiServer.Request r) {
		if (s.currentUser(r) == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		JsonObject c = s.find("cards", "cardNo", r.param("cardNo", ""));
		if (c == null || !ApiServer.checkPassword(c, s.decrypt(r.param("password")))) {
			return ApiServer.error(ERR_NO_CARD, "卡号或密码错误");
		}
		if (frozen(c)) {
			return ApiServer.error(ERR_FROZEN, "该卡已冻结");
		}
		return ApiServer.ok(true);
	}

	/**
	 * /card/saveUserCard (auth): cardNo, password(RSA 卡密码), type(1 沿用账户支付密码, 0 以卡密码作支付密码),
	 * fromBy. 卡绑定到该用户并激活, data true. 令牌无效 ERR_LOGIN, 卡号不存在 1044, 卡密码错误 1054,
	 * 已是该用户的 1105, 是别人的 1104, 冻结 1118.
	 */
	static JsonObject saveUserCard(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		JsonObject c = s.find("cards", "cardNo", r.param("cardNo", ""));
		if (c == null) {
			return ApiServer.error(ERR_NO_CARD, "卡号不存在");
		}
		if (!ApiServer.checkPassword(c, s.decrypt(r.param("password")))) {
			return ApiServer.error(ERR_CARD_PWD, "卡密码错误");
		}
		String owner = ApiServer.str(c, "userId");
		if (ApiServer.str(u, "id").equals(owner)) {
			return ApiServer.error(ERR_MINE, "您已绑定过这张卡");
		}
		if (ApiServer.intOf(c, "userId", 0) != 0) {
			return ApiServer.error(ERR_OTHERS, "该卡已被其他用户绑定");
		}
		if (frozen(c)) {
			return ApiServer.error(ERR_FROZEN, "该卡已冻结");
		}
		UserRoutes.bindCard(c, u);
		if ("0".equals(r.param("type"))) {
			u.add("paySalt", c.get("salt").deepCopy());
			u.add("payPassword", c.get("password").deepCopy());
		}
		return ApiServer.ok(true);
	}

	// ---------------------------------------------------------------- 激活

	/**
	 * /card/findCardNo?cardNo=: 激活前查卡. 卡已绑定时 data true; 未绑定 1114(页面照样发验证码),
	 * 卡号不存在 1044, 冻结 1118.
	 */
	static JsonObject findCardNo(ApiServer s, ApiServer.Request r) {
		JsonObject c = s.find("cards", "cardNo", r.param("cardNo", ""));
		if (c == null) {
			return ApiServer.error(ERR_NO_CARD, "卡号不存在");
		}
		if (frozen(c)) {
			return ApiServer.error(ERR_FROZEN, "该卡已冻结");
		}
		if (ApiServer.intOf(c, "userId", 0) == 0) {
			return ApiServer.error(ERR_UNBOUND, "该卡未绑定");
		}
		return ApiServer.ok(true);
	}

	/**
	 * /card/active (auth): cardNo, mobile, code(发给该手机号的验证码). 激活该卡并绑定到该用户, data true.
	 * 令牌无效 ERR_LOGIN, 验证码错误 1004, 卡号不存在 1044, 冻结 1118, 已激活 1108,
	 * 卡属别人或申领手机号不是该号 1109.
	 */
	static JsonObject active(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		String mobile = r.param("mobile", "");
		if (!s.checkCode(mobile, r.param("code"))) {
			return ApiServer.error(ERR_CODE, "验证码错误");
		}
		JsonObject c = s.find("cards", "cardNo", r.param("cardNo", ""));
		if (c == null) {
			return ApiServer.error(ERR_NO_CARD, "卡号不存在");
		}
		if (frozen(c)) {
			return ApiServer.error(ERR_FROZEN, "该卡已冻结");
		}
		if (ApiServer.intOf(c, "state", 0) == 1) {
			return ApiServer.error(ERR_ACTIVE, "该卡已激活");
		}
		int owner = ApiServer.intOf(c, "userId", 0);
		String cardMobile = ApiServer.str(c, "mobile");
		if (owner != 0 && !String.valueOf(owner).equals(ApiServer.str(u, "id"))
				|| cardMobile != null && !cardMobile.equals(mobile)) {
			return ApiServer.error(ERR_MISMATCH, "卡号与手机号不匹配");
		}
		UserRoutes.bindCard(c, u);
		return ApiServer.ok(true);
	}

	// ---------------------------------------------------------------- 申领

	/**
	 * /card/apply (auth): contact, address, mobile, digestCode(发给该手机号的短信的摘要), fromBy.
	 * 从账户余额付工本费(configs type 4 的 cardPrice), 记一笔交易, 加一条申领, data true.
	 * 令牌无效 ERR_LOGIN, 摘要无效 1003, 参数缺 1040, 已有申领中的 1101, 余额不足 1106.
	 */
	static JsonObject apply(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		String mobile = r.param("mobile", "");
		if (s.digest(mobile, r.param("digestCode")) == null) {
			return ApiServer.error(UserRoutes.ERR_CODE, "验证码错误");
		}
		if (r.param("contact", "").length() == 0 || r.param("address", "").length() == 0) {
			return ApiServer.error(ERR_PARAM, "参数错误");
		}
		if (!applications(s, u).isEmpty()) {
			return ApiServer.error(ERR_APPLIED, "您已申领过优品卡");
		}
		BigDecimal price = cardPrice(s);
		BigDecimal balance = OrderRoutes.balance(u);
		if (balance.compareTo(price) < 0) {
			return ApiServer.error(ERR_BALANCE, "账户余额不足");
		}
		u.addProperty("balance", balance.subtract(price));
		addTrade(s, u, NET_PAY, "A" + System.currentTimeMillis(), "申领优品卡工本费", price.negate(), "余额支付", null);
		addApplication(s, ApiServer.str(u, "id"), r);
		return ApiServer.ok(true);
	}

	/**
	 * /card/newApply: contact, mobile, address, fromBy. 未登录办卡(页面已在本地核对发给该手机号的验证码):
	 * 该手机号须收到过验证码, 否则 1040; 已有申领中的 data false; 否则加一条申领(该手机号的用户, 没有时 0), data true.
	 */
	static JsonObject newApply(ApiServer s, ApiServer.Request r) {
		String mobile = r.param("mobile", "");
		if (s.smsCode(mobile) == null || r.param("contact", "").length() == 0 || r.param("address", "").length() == 0) {
			return ApiServer.error(ERR_PARAM, "参数错误");
		}
		if (s.find("cardApps", "mobile", mobile) != null) {
			return ApiServer.ok(false);
		}
		JsonObject u = s.userByMobile(mobile);
		addApplication(s, u == null ? "0" : ApiServer.str(u, "id"), r);
		return ApiServer.ok(true);
	}

	static void addApplication(ApiServer s, String userId, ApiServer.Request r) {
		JsonObject a = new JsonObject();
		a.addProperty("id", s.nextId("cardApps"));
		a.addProperty("userId", Long.parseLong(userId));
		a.addProperty("contact", r.param("contact", ""));
		a.addProperty("mobile", r.param("mobile", ""));
		a.addProperty("address", r.param("address", ""));
		a.addProperty("createTime", OrderRoutes.now());
		s.table("cardApps").add(a);
	}

	static BigDecimal cardPrice(ApiServer s) {
		String v = ApiServer.str(s.find("configs", "type", CONFIG_CARD), "cardPrice");
		return new BigDecimal(v == null ? "10" : v);
	}

	// ---------------------------------------------------------------- 卡密码, 解绑

	/**
	 * /card/editPwd (auth): cardNo, oldPwd, password, confirmPassword(RSA). 凭原卡密码改卡密码, data true.
	 * 令牌无效 ERR_LOGIN, 卡号不存在 1044, 原密码错误 1054, 冻结 1118, 新密码不是6位数字或六位相同 1019,
	 * 两次不一致 1010, 与原密码相同 1115.
	 */
	static JsonObject editPwd(ApiServer s, ApiServer.Request r) {
		if (s.currentUser(r) == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		JsonObject c = s.find("cards", "cardNo", r.param("cardNo", ""));
		if (c == null) {
			return ApiServer.error(ERR_NO_CARD, "卡号不存在");
		}
		String old = s.decrypt(r.param("oldPwd"));
		if (!ApiServer.checkPassword(c, old)) {
			return ApiServer.error(ERR_CARD_PWD, "原密码错误");
		}
		if (frozen(c)) {
			return ApiServer.error(ERR_FROZEN, "该卡已冻结");
		}
		String password = s.decrypt(r.param("password"));
		if (password == null || !password.matches("\\d{6}") || password.matches("(\\d)\\1{5}")) {
			return ApiServer.error(ERR_SIMPLE, "密码过于简单");
		}
		if (!password.equals(s.decrypt(r.param("confirmPassword")))) {
			return ApiServer.error(UserRoutes.ERR_DIFFERENT, "两次输入的密码不一致");
		}
		if (password.equals(old)) {
			return ApiServer.error(ERR_SAME, "新密码不能与原密码相同");
		}
		s.setPassword(c, password);
		return ApiServer.ok(true);
	}

	/**
	 * /card/remove (auth): cardId, mobile, payPwd(RSA 账户支付密码). 解绑该用户的卡(卡内余额留在卡上), data true.
	 * 令牌无效 ERR_LOGIN, 不是该用户的卡 1114, 支付密码错误 1056.
	 */
	static JsonObject remove(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		JsonObject c = s.find("cards", "id", r.param("cardId", ""));
		if (c == null || !ApiServer.str(u, "id").equals(ApiServer.str(c, "userId"))) {
			return ApiServer.error(ERR_UNBOUND, "该卡未绑定");
		}
		if (!UserRoutes.checkPayPassword(u, s.decrypt(r.param("payPwd")))) {
			return ApiServer.error(ERR_PAY_PWD, "支付密码错误");
		}
		c.addProperty("userId", 0);
		return ApiServer.ok(true);
	}

	// ---------------------------------------------------------------- 充值

	/**
	 * POST /card/recharge (auth): money, payType(0 支付宝, 1 银行卡, 2 微信), fromBy. 开一张充值单, 金额交给支付渠道;
	 * 渠道回答已收款时余额增加, 记一笔充值, data 是充值单号; 未收款时 1107, 余额不变.
	 * 令牌无效 ERR_LOGIN, 金额不是正数或方式不对 1040.
	 */
	static JsonObject recharge(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		BigDecimal money;
		try {
			money = new BigDecimal(r.param("money", ""));
		} catch (NumberFormatException e) {
			money = BigDecimal.ZERO;
		}
		int payType = r.intParam("payType", -1);
		if (money.signum() <= 0 || payType < 0 || payType >= PAY_TYPES.length) {
			return ApiServer.error(ERR_PARAM, "参数错误");
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", s.nextId("recharges"));
		o.addProperty("orderNo", "R" + System.currentTimeMillis() + o.get("id").getAsLong());
		o.addProperty("userId", u.get("id").getAsLong());
		o.addProperty("money", OrderRoutes.money(money));
		o.addProperty("payType", payType);
		o.addProperty("createTime", OrderRoutes.now());
		String orderNo = ApiServer.str(o, "orderNo");
		boolean paid = channel.paid(orderNo, OrderRoutes.money(money), payType);
		o.addProperty("paid", paid);
		s.table("recharges").add(o);
		if (!paid) {
			return ApiServer.error(ERR_UNPAID, "充值未完成");
		}
		u.addProperty("balance", OrderRoutes.balance(u).add(money));
		addTrade(s, u, RECHARGE, orderNo, "账户充值", money, PAY_TYPES[payType], null);
		return ApiServer.ok(orderNo);
	}

	// ---------------------------------------------------------------- 账单

	/** 给用户记一笔交易(money 带符号: 支出为负), 其他区域的付款也可用它 */
	public static void addTrade(ApiServer s, JsonObject u, int fromBy, String orderNo, String payName, BigDecimal money,
			String showPayType, String shopId) {
		JsonObject t = new JsonObject();
		t.addProperty("id", s.nextId("trades"));
		t.addProperty("userId", u.get("id").getAsLong());
		t.addProperty("fromBy", fromBy);
		t.addProperty("orderNo", orderNo);
		if (shopId != null) {
			t.addProperty("shopId", shopId);
		}
		t.addProperty("payName", payName);
		t.addProperty("money", OrderRoutes.money(money));
		t.addProperty("showPayType", showPayType);
		t.addProperty("createTime", OrderRoutes.now());
		s.table("trades").add(t);
	}

	/**
	 * 用户的全部交易记录(MyCardRecord 的字段, 另有 fromBy), 新的在前: 表 trades 中他的, 加上他已付款的订单
	 * (支出)与已退款的订单(收入); 订单的记录带 orderId, orderSendType.
	 */
	static List<JsonObject> records(ApiServer s, JsonObject u) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		String userId = ApiServer.str(u, "id");
		for (JsonObject t : s.findAll("trades", "userId", userId)) {
			JsonObject o = ApiServer.pick(t, "id", "orderNo", "shopId", "payName", "money", "showPayType", "createTime",
					"fromBy");
			list.add(o);
		}
		for (JsonObject order : s.findAll("orders", "userId", userId)) {
			String payTime = ApiServer.str(order, "payTime");
			if (payTime != null) {
				list.add(orderRecord(s, order, "o", OrderRoutes.total(order).negate(), payTime));
			}
			String refundedTime = ApiServer.str(order, "refundedTime");
			if (payTime != null && refundedTime != null) {
				list.add(orderRecord(s, order, "r", OrderRoutes.total(order), refundedTime));
			}
		}
		for (JsonObject o : list) {
			String money = ApiServer.str(o, "money");
			o.addProperty("showMoney", money.startsWith("-") ? money.substring(1) : money);
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return ApiServer.str(b, "createTime").compareTo(ApiServer.str(a, "createTime"));
			}
		});
		return list;
	}

	static JsonObject orderRecord(ApiServer s, JsonObject order, String prefix, BigDecimal money, String time) {
		JsonObject o = new JsonObject();
		o.addProperty("id", prefix + ApiServer.str(order, "id"));
		o.addProperty("orderNo", ApiServer.str(order, "orderNo"));
		o.addProperty("orderId", ApiServer.str(order, "id"));
		o.addProperty("orderSendType", OrderRoutes.sendType(s, order));
		o.addProperty("shopId", ApiServer.str(order, "shopId"));
		String shop = ApiServer.str(s.find("shops", "id", ApiServer.str(order, "shopId")), "name");
		String name = shop == null ? ApiServer.str(order, "orderName") : shop;
		o.addProperty("payName", money.signum() < 0 ? name : name + " 退款");
		o.addProperty("money", OrderRoutes.money(money));
		String payType = ApiServer.str(order, "showPayType");
		o.addProperty("showPayType", payType == null ? "余额支付" : payType);
		o.addProperty("createTime", time);
		o.addProperty("fromBy", NET_PAY);
		return o;
	}

	/**
	 * /tradeRecord/list?pageNo=&pageSize=&fromBy= (auth): 该用户的交易记录第 pageNo 页(从0起), data 是 MyCardRecord 列表.
	 * fromBy 0 全部, 6 全部支出, 其他为该类. 令牌无效 ERR_LOGIN.
	 */
	static JsonObject recordList(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		int fromBy = r.intParam("fromBy", ALL);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : records(s, u)) {
			int type = ApiServer.intOf(o, "fromBy", 0);
			boolean spent = ApiServer.str(o, "money").startsWith("-");
			if (fromBy == ALL || fromBy == SPENT && spent || fromBy == type) {
				o.remove("fromBy");
				list.add(o);
			}
		}
		return ApiServer.ok(ApiServer.array(ApiServer.page(list, r.intParam("pageNo", 0), r.intParam("pageSize", 15))));
	}

	/**
	 * /tradeRecord/detail?id= (auth): 该用户的一条交易记录, data 是 MyCardRecord, 有商家时另带
	 * companyShopName, address, telphone. 令牌无效 ERR_LOGIN, 没有该记录 501.
	 */
	static JsonObject recordDetail(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		String id = r.param("id", "");
		for (JsonObject o : records(s, u)) {
			if (id.equals(ApiServer.str(o, "id"))) {
				o.remove("fromBy");
				JsonObject shop = s.find("shops", "id", ApiServer.str(o, "shopId"));
				if (shop != null) {
					o.addProperty("companyShopName", ApiServer.str(shop, "name"));
					o.addProperty("address", ApiServer.str(shop, "address"));
					o.addProperty("telphone", ApiServer.str(shop, "telphone"));
				}
				return ApiServer.ok(o);
			}
		}
		return ApiServer.error(ERR_NO_RECORD, "无效的参数或值");
	}
}
