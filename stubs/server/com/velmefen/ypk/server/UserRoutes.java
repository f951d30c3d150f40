// Stand-in for the app's remote API server: user paths (SMS codes, login, register, passwords, card login, the person page).
package com.velmefen.ypk.server;


import com.google.gson.JsonObject;

/**
 * 用户区域的路径: 短信验证码, 登录(密码/动态密码), 注册, 找回与修改登录密码, 支付密码,
 * 第三方登录注册, 卡号登录(cardLoginStep2..5), 老用户绑定手机, 个人信息, 环信账号, 用户协议.
 * 用户记录(种子表 users): id, mobile, nickname, username, avatar, salt/password(登录密码),
 * paySalt/payPassword(支付密码), balance; 另有 oldUser(旧系统账户, 须设支付密码), hxPassword,
 * thirdType/thirdId(第三方账号). 密码字段(RSA)先解密再校验.
 * 令牌为 "用户id-随机串": 页面以 split("-")[0] 作推送别名, 以 用户id + "-" + split("-")[1] 作环信令牌.
 */
public class UserRoutes {

	/** 验证码错误 */
	public static final int ERR_CODE = 1003;
	/** 手机号或密码错误; 找回密码时为手机号未注册 */
	public static final int ERR_PASSWORD = 1004;
	/** 登录密码为空 */
	public static final int ERR_PWD_EMPTY = 1001;
	/** 登录密码长度不是6-16位 */
	public static final int ERR_PWD_LENGTH = 1002;
	/** 支付密码不是6位数字 */
	public static final int ERR_PAY_FORMAT = 1006;
	/** 登录已失效(令牌无效), 或找回密码的验证码摘要无效; 页面以 error_binding1/error_forget1007 提示 */
	public static final int ERR_EXPIRED = 1007;
	/** 两次密码不一致 */
	public static final int ERR_DIFFERENT = 1010;
	/** 修改登录密码时两次新密码不一致(ModifyLoginPasswordActivity) */
	public static final int ERR_NEW_DIFFERENT = 1019;
	/** 支付密码设置失败(卡号登录) */
	public static final int ERR_PAY_FAIL = 1044;
	/** 卡号或密码错误(没有该卡) */
	public static final int ERR_CARD = 1045;
	/** 该手机号已绑定其他账号 */
	public static final int ERR_MOBILE_BOUND = 1046;
	/** 改登录密码时原密码错误(新旧相同由页面自己拦下, same_pwd) */
	public static final int ERR_OLD_PASSWORD = 1051;
	/** 验证码已失效(摘要无效) */
	public static final int ERR_DIGEST = 1053;
	/** 手机号已被其他账号绑定 */
	public static final int ERR_MOBILE_TAKEN = 1059;
	/** 该卡已绑定其他手机号 */
	public static final int ERR_CARD_BOUND = 1101;
	/** 登录方式错误 */
	public static final int ERR_LOGIN_WAY = 1102;
	/** 该卡不属于此账户 */
	public static final int ERR_CARD_STATE = 1118;

	/** 短信 type 2(找回密码)发给未注册手机号时回的 data */
	static final int SMS_NOT_REGISTERED = 4;

	public static void register(final ApiServer s) {
		s.route("/user/sms", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return sms(s, r);
			}
		});
		s.route("/user/newPerson", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return newPerson(s, r);
			}
		});
		s.route("/user/login", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return login(s, r);
			}
		});
		s.route("/user/person", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return personOf(s, r);
			}
		});
		s.route("/emuser/owner", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return owner(s, r);
			}
		});
		s.route("/keyWords/agreement", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return keyWord(s, "agreement");
			}
		});
		s.route("/user/checkMobileCode", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return ApiServer.ok(s.checkCode(r.param("mobile"), r.param("code")));
			}
		});
		s.route("/user/register", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return registerUser(s, r);
			}
		});
		s.route("/user/payPwd", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return payPwd(s, r);
			}
		});
		s.route("/user/newFindPwd", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return newFindPwd(s, r);
			}
		});
		s.route("/user/editPwd", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return editPwd(s, r);
			}
		});
		s.route("/thirdLogin/thirdRegister", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return thirdRegister(s, r);
			}
		});
		s.route("/user/cardLoginStep2", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return cardLoginStep2(s, r);
			}
		});
		s.route("/user/cardLoginStep3", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return cardLoginStep3(s, r);
			}
		});
		s.route("/user/cardLoginStep4", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return cardLoginStep4(s, r);
			}
		});
		s.route("/user/cardLoginStep5", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return cardLoginStep5(s, r);
			}
		});
		s.route("/user/mobile", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				JsonObject u = s.userByMobile(r.param("mobile"));
				return ApiServer.ok(u != null && u.has("payPassword"));
			}
		});
		s.route("/user/editOldUserMobile", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return editOldUserMobile(s, r);
			}
		});
	}

	// ---------------------------------------------------------------- 短信, 登录

	/**
	 * /user/sms: mobile, type(1 注册, 2 找回密码, 0 其他). 生成6位验证码, 写日志,
	 * 回 data{data:0, code, digestCode}(找回密码等页面在本地比对 code).
	 * type 1 时手机号已注册为 1041; type 2 时未注册回 data{data:4}, 不发短信.
	 */
	static JsonObject sms(ApiServer s, ApiServer.Request r) {
		String mobile = r.param("mobile", "");
		String type = r.param("type", "0");
		if (!ApiServer.isMobile(mobile)) {
			return ApiServer.error(ApiServer.ERR_MOBILE, "手机号格式不正确");
		}
		if ("1".equals(type) && s.userByMobile(mobile) != null) {
			return ApiServer.error(ApiServer.ERR_REGISTERED, "该手机号已注册");
		}
		JsonObject data = new JsonObject();
		if ("2".equals(type) && s.userByMobile(mobile) == null) {
			data.addProperty("data", SMS_NOT_REGISTERED);
			return ApiServer.ok(data);
		}
		ApiServer.Sms sms = s.sendSms(mobile, type);
		data.addProperty("data", 0);
		data.addProperty("code", sms.code);
		data.addProperty("digestCode", sms.digestCode);
		return ApiServer.ok(data);
	}

	/**
	 * /user/login: type 0 密码登录(params1 手机号, params2 RSA 密码), type 1 动态密码登录
	 * (params2 为短信验证码, 未注册的手机号就此注册), ip, register. data 是 LoginToken.
	 * 手机号或密码(验证码)错误 1004, 其他 type 1102.
	 */
	static JsonObject login(ApiServer s, ApiServer.Request r) {
		String type = r.param("type", "");
		String mobile = r.param("params1", "");
		JsonObject u = s.userByMobile(mobile);
		if ("0".equals(type)) {
			if (u == null || !ApiServer.checkPassword(u, s.decrypt(r.param("params2")))) {
				return ApiServer.error(ERR_PASSWORD, "手机号或密码错误");
			}
		} else if ("1".equals(type)) {
			if (!s.checkCode(mobile, r.param("params2"))) {
				return ApiServer.error(ERR_PASSWORD, "手机号或动态密码错误");
			}
			if (u == null) {
				u = newUser(s, mobile);
			}
		} else {
			return ApiServer.error(ERR_LOGIN_WAY, "登录方式错误");
		}
		return ApiServer.ok(loginToken(s, u));
	}

	/** 新用户(只有手机号), 加入 users 表 */
	static JsonObject newUser(ApiServer s, String mobile) {
		JsonObject u = new JsonObject();
		u.addProperty("id", s.nextId("users"));
		u.addProperty("mobile", mobile);
		u.addProperty("nickname", "");
		u.addProperty("username", mobile);
		u.addProperty("avatar", "");
		u.addProperty("balance", 0.0);
		s.table("users").add(u);
		return u;
	}

	/** LoginToken: 新令牌, oldUser, payCodeState(已设支付密码), loginState(已设登录密码) */
	static JsonObject loginToken(ApiServer s, JsonObject u) {
		JsonObject o = new JsonObject();
		o.addProperty("apiToken", issueToken(s, ApiServer.str(u, "id")));
		o.addProperty("oldUser", u.has("oldUser") && u.get("oldUser").getAsBoolean());
		o.addProperty("payCodeState", u.has("payPassword"));
		o.addProperty("loginState", u.has("password"));
		return o;
	}

	/** 发令牌 "用户id-随机串" */
	public static String issueToken(ApiServer s, String userId) {
		return s.issueToken(userId);
	}

	// ---------------------------------------------------------------- 个人信息, 环信, 协议

	/**
	 * /user/newPerson (auth 头): 登录用户的个人信息, data 是 User
	 * (nickname, username, mobile, hideMobile, avatar, preLogo, showBalance, cardCount, bankCardCount,
	 * loginState, hasLogin, payCodeState). 令牌无效时 ERR_LOGIN.
	 */
	static JsonObject newPerson(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
		}
		return ApiServer.ok(person(s, u));
	}

	/** /user/person (auth 头): 同 /user/newPerson, 另带 apiToken(即请求的令牌). 令牌无效时 1007 */
	static JsonObject personOf(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ERR_EXPIRED, "登录已失效");
		}
		JsonObject o = person(s, u);
		o.addProperty("apiToken", r.auth);
		return ApiServer.ok(o);
	}

	/** 用户记录 -> User 的字段 */
	static JsonObject person(ApiServer s, JsonObject u) {
		String id = ApiServer.str(u, "id");
		String mobile = ApiServer.str(u, "mobile");
		JsonObject o = ApiServer.pick(u, "nickname", "username", "mobile", "avatar");
		o.addProperty("hideMobile", hideMobile(mobile));
		// 头像地址: 没有单独的 preLogo 时用 avatar
		String avatar = ApiServer.str(u, "avatar");
		o.addProperty("preLogo", u.has("preLogo") ? ApiServer.str(u, "preLogo") : avatar == null ? "" : avatar);
		o.addProperty("showBalance", String.format("%.2f", ApiServer.doubleOf(u, "balance", 0)));
		o.addProperty("cardCount", s.findAll("cards", "userId", id).size());
		o.addProperty("bankCardCount", String.valueOf(s.findAll("bankCards", "userId", id).size()));
		// loginState: 是否已设登录密码(动态密码登录注册的用户没有)
		o.addProperty("loginState", u.has("password"));
		o.addProperty("hasLogin", true);
		o.addProperty("payCodeState", u.has("payPassword"));
		return o;
	}

	/**
	 * /emuser/owner (auth 头): 登录用户的环信账号, values{imageDomain, data{userId, password, nickname,
	 * avatar, signature, friendDesc}}; 环信密码首次查询时生成并记在用户记录(hxPassword).
	 */
	static JsonObject owner(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ERR_EXPIRED, "登录已失效");
		}
		if (!u.has("hxPassword")) {
			u.addProperty("hxPassword", ApiServer.md5Hex(ApiServer.str(u, "id") + ":" + r.auth).substring(0, 12));
		}
		JsonObject data = ApiServer.pick(u, "nickname", "avatar", "signature", "friendDesc");
		data.addProperty("userId", ApiServer.str(u, "id"));
		data.addProperty("password", ApiServer.str(u, "hxPassword"));
		JsonObject values = new JsonObject();
		values.addProperty("imageDomain", s.url());
		values.add("data", data);
		return ApiServer.okValues(values);
	}

	/** /keyWords/xxx: 种子表 keyWords 中 name 为该名的 content(HTML), data 是字符串 */
	static JsonObject keyWord(ApiServer s, String name) {
		JsonObject k = s.find("keyWords", "name", name);
		if (k == null) {
			return ApiServer.error(ApiServer.ERR_NOT_FOUND, "没有该内容");
		}
		return ApiServer.ok(ApiServer.str(k, "content"));
	}

	// ---------------------------------------------------------------- 注册, 密码

	/**
	 * /user/register: mobile, ip, password, confirmPassword(RSA), register, digestCode(注册短信的摘要).
	 * data 是 User(含 apiToken). 摘要无效 1003, 已注册 1041, 密码为空/长度/不一致 1001/1002/1010.
	 */
	static JsonObject registerUser(ApiServer s, ApiServer.Request r) {
		String mobile = r.param("mobile", "");
		ApiServer.Sms sms = s.digest(mobile, r.param("digestCode"));
		if (sms == null || !"1".equals(sms.type)) {
			return ApiServer.error(ERR_CODE, "验证码错误");
		}
		if (s.userByMobile(mobile) != null) {
			return ApiServer.error(ApiServer.ERR_REGISTERED, "该手机号已注册");
		}
		String password = s.decrypt(r.param("password"));
		JsonObject err = checkNewPassword(password, s.decrypt(r.param("confirmPassword")), ERR_DIFFERENT);
		if (err != null) {
			return err;
		}
		JsonObject u = newUser(s, mobile);
		s.setPassword(u, password);
		JsonObject o = person(s, u);
		o.addProperty("apiToken", issueToken(s, ApiServer.str(u, "id")));
		return ApiServer.ok(o);
	}

	/** 登录密码规则: 不空, 6-16位, 与确认一致(不一致时回 differentCode); 合规时为 null */
	static JsonObject checkNewPassword(String password, String confirm, int differentCode) {
		if (password == null || password.length() == 0) {
			return ApiServer.error(ERR_PWD_EMPTY, "密码不能为空");
		}
		if (password.length() < 6 || password.length() > 16) {
			return ApiServer.error(ERR_PWD_LENGTH, "密码长度为6-16位");
		}
		if (!password.equals(confirm)) {
			return ApiServer.error(differentCode, "两次输入的密码不一致");
		}
		return null;
	}

	/** 支付密码规则: 6位数字(否则 formatCode), 与确认一致(否则 differentCode); 合规时为 null */
	static JsonObject checkPayPassword(String pay, String confirm, int formatCode, int differentCode) {
		if (pay == null || !pay.matches("\\d{6}")) {
			return ApiServer.error(formatCode, "支付密码应为6位数字");
		}
		if (!pay.equals(confirm)) {
			return ApiServer.error(differentCode, "两次输入的支付密码不一致");
		}
		return null;
	}

	/** 给用户设支付密码(新 salt, 存 paySalt/payPassword) */
	public static void setPayPassword(ApiServer s, JsonObject u, String plain) {
		JsonObject tmp = new JsonObject();
		s.setPassword(tmp, plain);
		u.add("paySalt", tmp.get("salt"));
		u.add("payPassword", tmp.get("password"));
	}

	/** 明文支付密码是否与用户的相符 */
	public static boolean checkPayPassword(JsonObject u, String plain) {
		if (u == null || plain == null || !u.has("paySalt") || !u.has("payPassword")) {
			return false;
		}
		return ApiServer.hashPassword(ApiServer.str(u, "paySalt"), plain).equals(ApiServer.str(u, "payPassword"));
	}

	/**
	 * /user/payPwd (auth 头): payPwd, payConfirmPwd(RSA). 设支付密码, 旧系统账户(oldUser)就此补全.
	 * data true. 令牌无效 1007, 格式 1006, 不一致 1010.
	 */
	static JsonObject payPwd(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ERR_EXPIRED, "登录已失效");
		}
		String pay = s.decrypt(r.param("payPwd"));
		JsonObject err = checkPayPassword(pay, s.decrypt(r.param("payConfirmPwd")), ERR_PAY_FORMAT, ERR_DIFFERENT);
		if (err != null) {
			return err;
		}
		setPayPassword(s, u, pay);
		u.remove("oldUser");
		return ApiServer.ok(true);
	}

	/**
	 * /user/newFindPwd: mobile, digestCode(找回密码短信的摘要), password, confirmPassword(RSA). 设新登录密码,
	 * data true. 未注册 1004, 摘要无效 1007, 密码为空/长度/不一致 1001/1002/1010.
	 */
	static JsonObject newFindPwd(ApiServer s, ApiServer.Request r) {
		String mobile = r.param("mobile", "");
		JsonObject u = s.userByMobile(mobile);
		if (u == null) {
			return ApiServer.error(ERR_PASSWORD, "该手机号未注册");
		}
		ApiServer.Sms sms = s.digest(mobile, r.param("digestCode"));
		if (sms == null || !"2".equals(sms.type)) {
			return ApiServer.error(ERR_EXPIRED, "验证码已失效");
		}
		String password = s.decrypt(r.param("password"));
		JsonObject err = checkNewPassword(password, s.decrypt(r.param("confirmPassword")), ERR_DIFFERENT);
		if (err != null) {
			return err;
		}
		s.setPassword(u, password);
		return ApiServer.ok(true);
	}

	/**
	 * /user/editPwd (auth 头): oldPwd, password, confirmPassword(RSA). 改登录密码, data true.
	 * 令牌无效 1007, 原密码错误 1051, 为空/长度 1001/1002, 不一致 1019.
	 */
	static JsonObject editPwd(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ERR_EXPIRED, "登录已失效");
		}
		String old = s.decrypt(r.param("oldPwd"));
		if (!ApiServer.checkPassword(u, old)) {
			return ApiServer.error(ERR_OLD_PASSWORD, "原密码错误");
		}
		String password = s.decrypt(r.param("password"));
		JsonObject err = checkNewPassword(password, s.decrypt(r.param("confirmPassword")), ERR_NEW_DIFFERENT);
		if (err != null) {
			return err;
		}
		s.setPassword(u, password);
		return ApiServer.ok(true);
	}

	/**
	 * /thirdLogin/thirdRegister: 第三方账号(type, id, token)注册: mobile, digestCode(注册短信的摘要),
	 * from, fromIp, password, confirmPassword, payPwd, confirmPayPwd(RSA). data 是 LoginToken.
	 * 摘要无效 1053, 手机号已有账号 1046, 密码规则 1001/1002/1010, 支付密码 1006/1010.
	 */
	static JsonObject thirdRegister(ApiServer s, ApiServer.Request r) {
		String mobile = r.param("mobile", "");
		ApiServer.Sms sms = s.digest(mobile, r.param("digestCode"));
		if (sms == null || !"1".equals(sms.type)) {
			return ApiServer.error(ERR_DIGEST, "验证码已失效");
		}
		if (s.userByMobile(mobile) != null) {
			return ApiServer.error(ERR_MOBILE_BOUND, "该手机号已绑定其他账号");
		}
		String password = s.decrypt(r.param("password"));
		JsonObject err = checkNewPassword(password, s.decrypt(r.param("confirmPassword")), ERR_DIFFERENT);
		String pay = s.decrypt(r.param("payPwd"));
		if (err == null) {
			err = checkPayPassword(pay, s.decrypt(r.param("confirmPayPwd")), ERR_PAY_FORMAT, ERR_DIFFERENT);
		}
		if (err != null) {
			return err;
		}
		JsonObject u = newUser(s, mobile);
		u.addProperty("thirdType", r.param("type", ""));
		u.addProperty("thirdId", r.param("id", ""));
		s.setPassword(u, password);
		setPayPassword(s, u, pay);
		return ApiServer.ok(loginToken(s, u));
	}

	// ---------------------------------------------------------------- 卡号登录, 老用户绑定手机

	/** 卡号登录第2步验证过验证码的手机号(第3, 5步凭它办理, 用后删去) */
	static final String CHECKED = "cardLoginMobiles";

	/**
	 * /user/cardLoginStep2: mobile, code. 验证码对时记下该手机号, data 为该手机号是否已有账户
	 * (true: 绑定到已有账户, false: 新设登录密码). 验证码错误 1003.
	 */
	static JsonObject cardLoginStep2(ApiServer s, ApiServer.Request r) {
		String mobile = r.param("mobile", "");
		if (!s.checkCode(mobile, r.param("code"))) {
			return ApiServer.error(ERR_CODE, "验证码错误");
		}
		if (s.find(CHECKED, "mobile", mobile) == null) {
			JsonObject o = new JsonObject();
			o.addProperty("mobile", mobile);
			s.table(CHECKED).add(o);
		}
		return ApiServer.ok(s.userByMobile(mobile) != null);
	}

	/** 手机号是否在第2步验证过; take 为 true 时用掉它 */
	static boolean checked(ApiServer s, String mobile, boolean take) {
		JsonObject o = s.find(CHECKED, "mobile", mobile);
		if (o != null && take) {
			s.table(CHECKED).remove(o);
		}
		return o != null;
	}

	/**
	 * /user/cardLoginStep3: 新账户: mobile, ip, register, password, confirmPassword(RSA), 另有
	 * cardNo(卡号登录: 手机号须经第2步验证, 卡绑定到新账户) 或 digestCode(手机注册: 注册短信的摘要).
	 * data 是 LoginToken. 验证未过 1003, 已有账户 1046, 没有该卡 1045, 卡已绑定 1101, 密码规则 1001/1002/1010.
	 */
	static JsonObject cardLoginStep3(ApiServer s, ApiServer.Request r) {
		String mobile = r.param("mobile", "");
		String cardNo = r.param("cardNo", "");
		boolean ok;
		if (cardNo.length() > 0) {
			ok = checked(s, mobile, false);
		} else {
			ApiServer.Sms sms = s.digest(mobile, r.param("digestCode"));
			ok = sms != null && "1".equals(sms.type);
		}
		if (!ok) {
			return ApiServer.error(ERR_CODE, "验证码错误");
		}
		if (s.userByMobile(mobile) != null) {
			return ApiServer.error(ERR_MOBILE_BOUND, "该手机号已绑定其他账号");
		}
		JsonObject card = null;
		if (cardNo.length() > 0) {
			card = s.find("cards", "cardNo", cardNo);
			if (card == null) {
				return ApiServer.error(ERR_CARD, "卡号或密码错误");
			}
			if (ApiServer.intOf(card, "userId", 0) != 0) {
				return ApiServer.error(ERR_CARD_BOUND, "该卡已绑定其他手机号");
			}
		}
		String password = s.decrypt(r.param("password"));
		JsonObject err = checkNewPassword(password, s.decrypt(r.param("confirmPassword")), ERR_DIFFERENT);
		if (err != null) {
			return err;
		}
		JsonObject u = newUser(s, mobile);
		s.setPassword(u, password);
		if (card != null) {
			checked(s, mobile, true);
			bindCard(card, u);
		}
		return ApiServer.ok(loginToken(s, u));
	}

	/** 卡绑定到用户: userId, state 1 */
	static void bindCard(JsonObject card, JsonObject u) {
		card.addProperty("userId", u.get("id").getAsLong());
		card.addProperty("state", 1);
	}

	/**
	 * /user/cardLoginStep4 (auth 头): cardNo, payPwd, confirmPayPwd(RSA), fromBy. 给卡号登录的新账户
	 * 设支付密码, data true. 令牌无效 1007, 卡不属于该账户 1118, 格式或不一致 1044.
	 */
	static JsonObject cardLoginStep4(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ERR_EXPIRED, "登录已失效");
		}
		JsonObject card = s.find("cards", "cardNo", r.param("cardNo", ""));
		if (card == null || !ApiServer.str(u, "id").equals(ApiServer.str(card, "userId"))) {
			return ApiServer.error(ERR_CARD_STATE, "该卡状态异常");
		}
		String pay = s.decrypt(r.param("payPwd"));
		JsonObject err = checkPayPassword(pay, s.decrypt(r.param("confirmPayPwd")), ERR_PAY_FAIL, ERR_PAY_FAIL);
		if (err != null) {
			return err;
		}
		setPayPassword(s, u, pay);
		return ApiServer.ok(true);
	}

	/**
	 * /user/cardLoginStep5: mobile(须经第2步验证), type(1 用账户原支付密码, 0 以卡密码作支付密码),
	 * cardNo, fromBy. 卡绑定到该手机号的已有账户, data 是 LoginToken. 验证未过 1003, 没有账户 1004,
	 * 没有该卡 1045, 卡已绑定他人 1101.
	 */
	static JsonObject cardLoginStep5(ApiServer s, ApiServer.Request r) {
		String mobile = r.param("mobile", "");
		if (!checked(s, mobile, false)) {
			return ApiServer.error(ERR_CODE, "验证码错误");
		}
		JsonObject u = s.userByMobile(mobile);
		if (u == null) {
			return ApiServer.error(ERR_PASSWORD, "该手机号未注册");
		}
		JsonObject card = s.find("cards", "cardNo", r.param("cardNo", ""));
		if (card == null) {
			return ApiServer.error(ERR_CARD, "卡号或密码错误");
		}
		int owner = ApiServer.intOf(card, "userId", 0);
		if (owner != 0 && !String.valueOf(owner).equals(ApiServer.str(u, "id"))) {
			return ApiServer.error(ERR_CARD_BOUND, "该卡已绑定其他手机号");
		}
		checked(s, mobile, true);
		bindCard(card, u);
		if ("0".equals(r.param("type")) && card.has("password")) {
			u.add("paySalt", card.get("salt"));
			u.add("payPassword", card.get("password"));
		}
		return ApiServer.ok(loginToken(s, u));
	}

	/**
	 * /user/editOldUserMobile (auth 头): code, mobile. 老用户绑定手机号(验证码须是发给该号的), data true.
	 * 令牌无效 1007, 验证码错误 1003, 手机号已属他人 1059.
	 */
	static JsonObject editOldUserMobile(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return ApiServer.error(ERR_EXPIRED, "登录已失效");
		}
		String mobile = r.param("mobile", "");
		if (!s.checkCode(mobile, r.param("code"))) {
			return ApiServer.error(ERR_CODE, "验证码错误");
		}
		JsonObject other = s.userByMobile(mobile);
		if (other != null && other != u) {
			return ApiServer.error(ERR_MOBILE_TAKEN, "该手机号已被其他账号绑定");
		}
		u.addProperty("mobile", mobile);
		return ApiServer.ok(true);
	}

	/** 13800001234 -> 138****1234 */
	static String hideMobile(String mobile) {
		if (mobile == null || mobile.length() < 11) {
			return mobile == null ? "" : mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
	}
}
