// Stand-in for the app's remote API server: bank cards and withdrawals.
package com.velmefen.ypk.server;

import java.math.BigDecimal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 银行卡与提现区域的路径: 卡包列表, 添加银行卡(卡号校验, 银行列表, 提交持卡信息, 打款金额验证), 解绑, 提现.
 * 表 banks: id, name. 表 bankBins: bin(卡号前6位), bankId, isCredit.
 * 表 bankCards(已绑定的卡): id, userId, cardNo, bankId, isCredit, mobile, 及 BankCard 的字段
 * (cardNoEnd, cardNoHidden, cardType, createTime, isQuickPay, bankName, isAuthenticated).
 * 表 bankCardAuths(待验证的卡): id, userId, cardNo, bankId, isCredit, mobile, amount(打款金额), sentAt(毫秒).
 * 提交持卡信息时向卡打一笔小额款项, 金额由发给预留手机的短信验证码算出(amountOf), 两天内有效, 不重复发送.
 * 实名信息(realname, idcard)记在用户记录上, 有 realname 即已认证.
 * 提现: 可提现余额即用户的 balance; 提现记入表 withdrawals(id, userId, bankCardId, money, fromBy, createTime)
 * 并在账单(trades)记一笔支出.
 */
public class BankRoutes {

	/** 请输入正确的相关信息(卡号, 手机号, 姓名, 证件号, 银行不对) */
	public static final int ERR_INFO = 501;
	/** 非法访问: 未登录或令牌无效 */
	public static final int ERR_ILLEGAL = 502;
	/** 该卡已被绑定 */
	public static final int ERR_BOUND = 503;
	/** 支付密码错误 */
	public static final int ERR_PAY_PWD = 615;
	/** 打款金额不对 */
	public static final int ERR_AMOUNT = 640;

	/** 打款金额的有效期: 两天 */
	static final long AUTH_VALID_MS = 2L * 24 * 60 * 60 * 1000;
	/** 账单里提现的类别 */
	static final int WITHDRAW = 7;

	public static void register(final ApiServer s) {
		s.route("/trbankcard/list", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return list(s, r);
			}
		});
		s.route("/trbankcard/validate", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return validate(s, r);
			}
		});
		s.route("/trbank/list", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return banks(s);
			}
		});
		s.route("/trbankcard/insert", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return insert(s, r);
			}
		});
		s.route("/trbankcard/authenticate", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return authenticate(s, r);
			}
		});
		s.route("/trbankcard/unbind", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return unbind(s, r);
			}
		});
		s.route("/trwithdraw/index", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return index(s, r);
			}
		});
		s.route("/trwithdraw/submit", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return submit(s, r);
			}
		});
	}

	// ---------------------------------------------------------------- 卡包

	/** /trbankcard/list (auth): values{data: 该用户已绑定的 BankCard 列表}. 令牌无效 502 */
	static JsonObject list(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ERR_ILLEGAL, "非法访问");
		}
		return data(cards(s, u));
	}

	/** 该用户已绑定的卡(BankCard 的字段) */
	static JsonArray cards(ApiServer s, JsonObject u) {
		JsonArray a = new JsonArray();
		for (JsonObject c : s.findAll("bankCards", "userId", ApiServer.str(u, "id"))) {
			a.add(ApiServer.pick(c, "id", "cardNoEnd", "cardNoHidden", "cardType", "createTime", "isQuickPay",
					"bankName", "isAuthenticated"));
		}
		return a;
	}

	/**
	 * POST /trbankcard/unbind (auth): cardId, payPwd(RSA). 支付密码对时解绑该用户的卡, values{data: true};
	 * 不是他的卡时 data false. 令牌无效 502, 支付密码错误 615.
	 */
	static JsonObject unbind(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ERR_ILLEGAL, "非法访问");
		}
		if (!UserRoutes.checkPayPassword(u, s.decrypt(r.param("payPwd")))) {
			return ApiServer.error(ERR_PAY_PWD, "支付密码错误");
		}
		JsonObject c = userCard(s, u, r.param("cardId"));
		if (c == null) {
			return data(false);
		}
		s.table("bankCards").remove(c);
		return data(true);
	}

	// ---------------------------------------------------------------- 添加银行卡

	/**
	 * POST /trbankcard/validate (auth): cardNo. values 是 AddBankCard{isUserAuthenticated, bankId, isCredit};
	 * 卡号前6位不在 bankBins 中时没有 bankId, isCredit. 令牌无效 502, 卡号不是16-19位数字 501, 已被绑定 503.
	 */
	static JsonObject validate(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ERR_ILLEGAL, "非法访问");
		}
		String cardNo = r.param("cardNo", "");
		if (!cardNo.matches("\\d{16,19}")) {
			return ApiServer.error(ERR_INFO, "银行卡号不正确");
		}
		if (s.find("bankCards", "cardNo", cardNo) != null) {
			return ApiServer.error(ERR_BOUND, "该卡已被绑定");
		}
		JsonObject o = new JsonObject();
		o.addProperty("isUserAuthenticated", authenticated(u));
		JsonObject bin = s.find("bankBins", "bin", cardNo.substring(0, 6));
		if (bin != null) {
			o.addProperty("bankId", ApiServer.str(bin, "bankId"));
			o.add("isCredit", bin.get("isCredit"));
		}
		return ApiServer.okValues(o);
	}

	/** /trbank/list: values{data: Bank 列表(id, name)} */
	static JsonObject banks(ApiServer s) {
		JsonArray a = new JsonArray();
		for (JsonElement e : s.table("banks")) {
			a.add(ApiServer.pick(e.getAsJsonObject(), "id", "name"));
		}
		return data(a);
	}

	/**
	 * POST /trbankcard/insert (auth): cardNo, isCredit, bankId, mobile; 未认证的用户另有 realname, idcard.
	 * 向卡打一笔小额款项, 金额由发给 mobile 的短信验证码算出, data true; 这张卡两天内已打过款时不再打, data false.
	 * 令牌无效 502, 卡号/手机号/银行/姓名/证件号不对 501, 卡已被绑定 503.
	 */
	static JsonObject insert(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ERR_ILLEGAL, "非法访问");
		}
		String cardNo = r.param("cardNo", "");
		String mobile = r.param("mobile", "");
		if (!cardNo.matches("\\d{16,19}") || !ApiServer.isMobile(mobile)
				|| s.find("banks", "id", r.param("bankId", "")) == null) {
			return ApiServer.error(ERR_INFO, "请输入正确的相关信息");
		}
		if (!authenticated(u) && (r.param("realname", "").trim().length() == 0
				|| !r.param("idcard", "").matches("\\d{17}[\\dXx]"))) {
			return ApiServer.error(ERR_INFO, "请输入正确的相关信息");
		}
		if (s.find("bankCards", "cardNo", cardNo) != null) {
			return ApiServer.error(ERR_BOUND, "该卡已被绑定");
		}
		JsonObject a = pending(s, u, cardNo);
		if (a != null && System.currentTimeMillis() - a.get("sentAt").getAsLong() < AUTH_VALID_MS) {
			return ApiServer.ok(false);
		}
		if (a != null) {
			s.table("bankCardAuths").remove(a);
		}
		a = new JsonObject();
		a.addProperty("id", s.nextId("bankCardAuths"));
		a.addProperty("userId", u.get("id").getAsLong());
		a.addProperty("cardNo", cardNo);
		a.addProperty("bankId", r.param("bankId"));
		a.addProperty("isCredit", Boolean.parseBoolean(r.param("isCredit")));
		a.addProperty("mobile", mobile);
		if (!authenticated(u)) {
			a.addProperty("realname", r.param("realname").trim());
			a.addProperty("idcard", r.param("idcard"));
		}
		a.addProperty("amount", amountOf(s.sendSms(mobile, "bankcard").code));
		a.addProperty("sentAt", System.currentTimeMillis());
		s.table("bankCardAuths").add(a);
		return ApiServer.ok(true);
	}

	/**
	 * POST /trbankcard/authenticate (auth): cardNo, money. 金额与打款金额相符时绑定这张卡(未认证的用户
	 * 就此记下实名信息), values{data: true}; 没有未过期的打款或卡已被绑定时 data false.
	 * 令牌无效 502, 金额不对 640.
	 */
	static JsonObject authenticate(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ERR_ILLEGAL, "非法访问");
		}
		String cardNo = r.param("cardNo", "");
		JsonObject a = pending(s, u, cardNo);
		if (a == null || System.currentTimeMillis() - a.get("sentAt").getAsLong() >= AUTH_VALID_MS
				|| s.find("bankCards", "cardNo", cardNo) != null) {
			return data(false);
		}
		BigDecimal money;
		try {
			money = new BigDecimal(r.param("money", "").trim());
		} catch (NumberFormatException e) {
			money = null;
		}
		if (money == null || money.compareTo(new BigDecimal(ApiServer.str(a, "amount"))) != 0) {
			return ApiServer.error(ERR_AMOUNT, "金额有误");
		}
		s.table("bankCardAuths").remove(a);
		if (!authenticated(u)) {
			u.add("realname", a.get("realname"));
			u.add("idcard", a.get("idcard"));
		}
		JsonObject bank = s.find("banks", "id", ApiServer.str(a, "bankId"));
		boolean credit = a.get("isCredit").getAsBoolean();
		JsonObject c = new JsonObject();
		c.addProperty("id", s.nextId("bankCards"));
		c.addProperty("userId", u.get("id").getAsLong());
		c.addProperty("cardNo", cardNo);
		c.addProperty("bankId", ApiServer.str(a, "bankId"));
		c.addProperty("isCredit", credit);
		c.addProperty("mobile", ApiServer.str(a, "mobile"));
		c.addProperty("cardNoEnd", cardNo.substring(cardNo.length() - 4));
		c.addProperty("cardNoHidden", cardNo.substring(0, 4) + " **** **** " + cardNo.substring(cardNo.length() - 4));
		c.addProperty("cardType", credit ? "信用卡" : "储蓄卡");
		c.addProperty("createTime", OrderRoutes.now());
		c.addProperty("isQuickPay", false);
		c.addProperty("bankName", ApiServer.str(bank, "name"));
		c.addProperty("isAuthenticated", true);
		s.table("bankCards").add(c);
		return data(true);
	}

	/** 打款金额(元, 两位小数): 由短信验证码算出, 0.01-0.99 */
	public static String amountOf(String code) {
		return new BigDecimal(Integer.parseInt(code) % 99 + 1).movePointLeft(2).toPlainString();
	}

	/** 用户是否已实名认证 */
	static boolean authenticated(JsonObject u) {
		return ApiServer.str(u, "realname") != null;
	}

	/** 该用户这张卡的待验证记录, 没有时为 null */
	static JsonObject pending(ApiServer s, JsonObject u, String cardNo) {
		for (JsonObject a : s.findAll("bankCardAuths", "userId", ApiServer.str(u, "id"))) {
			if (cardNo.equals(ApiServer.str(a, "cardNo"))) {
				return a;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- 提现

	/**
	 * /trwithdraw/index (auth): values 是 WithdrawalsBalance{userBalance{balanceWithdraw}, bankCardList}.
	 * 可提现余额是用户的 balance, 去掉末尾的0(余额为0时是 "0", 页面以 "¥ 0" 判断余额不足). 令牌无效 502.
	 */
	static JsonObject index(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ERR_ILLEGAL, "非法访问");
		}
		JsonObject balance = new JsonObject();
		BigDecimal b = OrderRoutes.balance(u);
		balance.addProperty("balanceWithdraw", b.signum() == 0 ? "0" : b.stripTrailingZeros().toPlainString());
		JsonObject o = new JsonObject();
		o.add("userBalance", balance);
		o.add("bankCardList", cards(s, u));
		return ApiServer.okValues(o);
	}

	/**
	 * POST /trwithdraw/submit (auth): bankCardId, money, fromBy, payPwd(RSA). 支付密码对, 卡是该用户的,
	 * 金额为正且不超过余额时, 余额减去金额, 记下提现和账单, data true; 否则 data false.
	 * 令牌无效 502, 支付密码错误 615.
	 */
	static JsonObject submit(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ERR_ILLEGAL, "非法访问");
		}
		if (!UserRoutes.checkPayPassword(u, s.decrypt(r.param("payPwd")))) {
			return ApiServer.error(ERR_PAY_PWD, "支付密码错误");
		}
		JsonObject c = userCard(s, u, r.param("bankCardId"));
		BigDecimal money;
		try {
			money = new BigDecimal(r.param("money", "").trim());
		} catch (NumberFormatException e) {
			money = BigDecimal.ZERO;
		}
		BigDecimal balance = OrderRoutes.balance(u);
		if (c == null || money.signum() <= 0 || money.scale() > 2 || money.compareTo(balance) > 0) {
			return ApiServer.ok(false);
		}
		u.addProperty("balance", balance.subtract(money));
		JsonObject w = new JsonObject();
		w.addProperty("id", s.nextId("withdrawals"));
		w.addProperty("userId", u.get("id").getAsLong());
		w.addProperty("bankCardId", c.get("id").getAsLong());
		w.addProperty("money", OrderRoutes.money(money));
		w.addProperty("fromBy", r.param("fromBy", ""));
		w.addProperty("createTime", OrderRoutes.now());
		s.table("withdrawals").add(w);
		CardRoutes.addTrade(s, u, WITHDRAW, "W" + System.currentTimeMillis() + w.get("id").getAsLong(), "提现",
				money.negate(), ApiServer.str(c, "bankName") + " 尾号" + ApiServer.str(c, "cardNoEnd"), null);
		return ApiServer.ok(true);
	}

	// ---------------------------------------------------------------- 工具

	/** 该用户的已绑定卡, 没有或不是他的时为 null */
	static JsonObject userCard(ApiServer s, JsonObject u, String cardId) {
		JsonObject c = s.find("bankCards", "id", cardId);
		return c != null && ApiServer.str(u, "id").equals(ApiServer.str(c, "userId")) ? c : null;
	}

	/** values{data: X} */
	static JsonObject data(Object x) {
		JsonObject v = new JsonObject();
		if (x instanceof Boolean) {
			v.addProperty("data", (Boolean) x);
		} else {
			v.add("data", (JsonElement) x);
		}
		return ApiServer.okValues(v);
	}
}
