// Stand-in for the app's remote API server: mine tab, profile, phone, settings and push.
package com.velmefen.ypk.server;

import java.io.File;

import com.google.gson.JsonObject;

/**
 * mine tab, profile, phone, settings and push 的路径: 头像上传凭证与头像, 昵称, 用户名,
 * 激活登录密码, 修改与找回支付密码, 换绑手机号, 卡号密码验证与卡绑定手机, 意见反馈, 须知, 个性签名.
 * 用户记录字段同 UserRoutes(nickname, username, mobile, avatar, preLogo, signature,
 * salt/password, paySalt/payPassword); 反馈存表 feedbacks(id, userId, title, content).
 * 密码字段(RSA)先解密再校验; 个人中心与 /user/sms, /user/checkMobileCode, /user/editPwd 见 UserRoutes.
 */
public class MineRoutes {

	/** 登录密码已设置过 */
	public static final int ERR_PWD_SET = 1060;
	/** 新密码不合规或两次不一致 */
	public static final int ERR_PWD_RULE = 1019;
	/** 原支付密码错误 */
	public static final int ERR_PAY_WRONG = 1006;
	/** 两次支付密码不一致 */
	public static final int ERR_PAY_DIFFERENT = 1010;
	/** 新密码与原密码相同 */
	public static final int ERR_SAME = 1051;
	/** 没有上传头像 */
	public static final int ERR_NO_AVATAR = 1050;
	/** 用户名为空, 已存在, 纯数字, 长度不是4-16 */
	public static final int ERR_NAME_EMPTY = 1049;
	public static final int ERR_NAME_TAKEN = 1048;
	public static final int ERR_NAME_DIGITS = 1057;
	public static final int ERR_NAME_LENGTH = 1065;
	/** 没有该卡, 卡密码错误, 卡已冻结(验证卡密码; 与 CardRoutes 同) */
	public static final int ERR_NO_CARD = 1044;
	public static final int ERR_CARD_PWD = 1054;
	public static final int ERR_FROZEN = 1118;
	/** 卡号或密码错误(卡绑定手机) */
	public static final int ERR_CARD = 1045;
	/** 验证码错误(卡绑定手机) */
	public static final int ERR_CODE = 1003;
	/** 该卡已绑定其他手机号 */
	public static final int ERR_CARD_BOUND = 1101;
	/** 原手机号没有账户 */
	public static final int ERR_NO_MOBILE = 1052;
	/** 验证码摘要无效 */
	public static final int ERR_DIGEST = 1053;
	/** 换绑手机号时新手机的验证码错误 */
	public static final int ERR_NEW_CODE = 1004;
	/** 反馈没有标题 */
	public static final int ERR_NO_TITLE = 9001;

	public static void register(final ApiServer s) {
		s.route("/user/getToken", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return getToken(s, r);
			}
		});
		s.route("/user/editAvatar", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return editAvatar(s, r);
			}
		});
		s.route("/user/editNickName", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return editNickName(s, r);
			}
		});
		s.route("/user/editName", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return editName(s, r);
			}
		});
		s.route("/user/editActiveLoginPwd", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return editActiveLoginPwd(s, r);
			}
		});
		s.route("/user/editPayPwd", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return editPayPwd(s, r);
			}
		});
		s.route("/user/newFindPayPwd", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return newFindPayPwd(s, r);
			}
		});
		ApiServer.Handler editMobile = new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return editUserMobile(s, r);
			}
		};
		s.route("/user/newEditUserMobile", editMobile);
		// 旧版换绑页(PersonPhoneBindingActivity), 参数相同
		s.route("/user/editMobile", editMobile);
		s.route("/user/newEditCardMobile", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return editCardMobile(s, r);
			}
		});
		s.route("/card/versityCardPwd", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return versityCardPwd(s, r);
			}
		});
		s.route("/keyWords/notice", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return notice(s);
			}
		});
		s.route("/feedback/save", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return feedback(s, r);
			}
		});
		s.route("/emuser/updateSignature", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return updateSignature(s, r);
			}
		});
	}

	static JsonObject notLoggedIn() {
		return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
	}

	// ---------------------------------------------------------------- 头像, 昵称, 用户名, 签名

	/**
	 * 上传的文件所在的文件夹: 与上传替身相同(系统属性 ypk.uploads, 默认 临时目录/ypk-uploads),
	 * 头像地址为 file: 地址前缀 + key.
	 */
	static String uploadPrefix() {
		String dir = System.getProperty("ypk.uploads");
		File f = dir == null || dir.length() == 0 ? new File(System.getProperty("java.io.tmpdir"), "ypk-uploads")
				: new File(dir);
		return "file://" + f.getAbsolutePath() + "/";
	}

	/** /user/getToken (auth 头): 上传凭证, data 是 User{upToken, pre(图片地址前缀)} */
	static JsonObject getToken(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return notLoggedIn();
		}
		JsonObject o = new JsonObject();
		o.addProperty("upToken", ApiServer.md5Hex(ApiServer.str(u, "id") + ":" + r.auth + ":" + System.nanoTime()));
		o.addProperty("pre", uploadPrefix());
		return ApiServer.ok(o);
	}

	/** /user/editAvatar (auth 头): avatar(上传得到的 key). 记下 key 和完整地址(preLogo), data true; 没有 key 时 1050 */
	static JsonObject editAvatar(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return notLoggedIn();
		}
		String key = r.param("avatar", "");
		if (key.length() == 0) {
			return ApiServer.error(ERR_NO_AVATAR, "没有头像上传");
		}
		u.addProperty("avatar", key);
		u.addProperty("preLogo", uploadPrefix() + key);
		return ApiServer.ok(true);
	}

	/** /user/editNickName (auth 头): name. 改昵称, data true; 空昵称 data false */
	static JsonObject editNickName(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return notLoggedIn();
		}
		String name = r.param("name", "").trim();
		if (name.length() == 0) {
			return ApiServer.ok(false);
		}
		u.addProperty("nickname", name);
		return ApiServer.ok(true);
	}

	/**
	 * /user/editName (auth 头): name. 改用户名, data true.
	 * 为空 1049, 长度不是4-16 1065, 纯数字 1057, 已被他人使用 1048.
	 */
	static JsonObject editName(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return notLoggedIn();
		}
		String name = r.param("name", "").trim();
		if (name.length() == 0) {
			return ApiServer.error(ERR_NAME_EMPTY, "用户名不能为空");
		}
		if (name.length() < 4 || name.length() > 16) {
			return ApiServer.error(ERR_NAME_LENGTH, "用户名须为4-16个字符");
		}
		if (name.matches("\\d+")) {
			return ApiServer.error(ERR_NAME_DIGITS, "用户名不能为纯数字");
		}
		JsonObject other = s.find("users", "username", name);
		if (other != null && other != u) {
			return ApiServer.error(ERR_NAME_TAKEN, "用户名已存在");
		}
		u.addProperty("username", name);
		return ApiServer.ok(true);
	}

	/** /emuser/updateSignature?signature= (auth 头): 个性签名, values{data:true} */
	static JsonObject updateSignature(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return notLoggedIn();
		}
		u.addProperty("signature", r.param("signature", "").trim());
		JsonObject values = new JsonObject();
		values.addProperty("data", true);
		return ApiServer.okValues(values);
	}

	// ---------------------------------------------------------------- 密码

	/**
	 * /user/editActiveLoginPwd (auth 头): password(RSA). 没有登录密码的账户(卡绑定手机建的)设登录密码,
	 * data true. 已设过 1060, 不是6-16位 1019.
	 */
	static JsonObject editActiveLoginPwd(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return notLoggedIn();
		}
		if (u.has("password")) {
			return ApiServer.error(ERR_PWD_SET, "登录密码已设置过");
		}
		String password = s.decrypt(r.param("password"));
		if (password == null || password.length() < 6 || password.length() > 16) {
			return ApiServer.error(ERR_PWD_RULE, "密码长度为6-16位");
		}
		s.setPassword(u, password);
		return ApiServer.ok(true);
	}

	/**
	 * /user/editPayPwd (auth 头): oldPayPwd, payPwd, payConfirmPwd(RSA). 改支付密码, data true.
	 * 原支付密码错误 1006, 新密码不是6位数字 1019, 两次不一致 1010, 与原密码相同 1051.
	 */
	static JsonObject editPayPwd(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return notLoggedIn();
		}
		String old = s.decrypt(r.param("oldPayPwd"));
		if (!UserRoutes.checkPayPassword(u, old)) {
			return ApiServer.error(ERR_PAY_WRONG, "支付密码错误");
		}
		String pay = s.decrypt(r.param("payPwd"));
		JsonObject err = UserRoutes.checkPayPassword(pay, s.decrypt(r.param("payConfirmPwd")), ERR_PWD_RULE,
				ERR_PAY_DIFFERENT);
		if (err != null) {
			return err;
		}
		if (pay.equals(old)) {
			return ApiServer.error(ERR_SAME, "新密码不能与原密码相同");
		}
		UserRoutes.setPayPassword(s, u, pay);
		return ApiServer.ok(true);
	}

	/**
	 * /user/newFindPayPwd (auth 头): mobile, digestCode(发给该手机号的短信的摘要), payPwd, confirmPayPwd(RSA).
	 * 找回(重设)支付密码, data true. 手机号不是本账户的或摘要无效 1053, 不是6位数字 1019, 不一致 1010.
	 */
	static JsonObject newFindPayPwd(ApiServer s, ApiServer.Request r) {
		JsonObject u = s.currentUser(r);
		if (u == null) {
			return notLoggedIn();
		}
		String mobile = r.param("mobile", "");
		if (!mobile.equals(ApiServer.str(u, "mobile")) || s.digest(mobile, r.param("digestCode")) == null) {
			return ApiServer.error(ERR_DIGEST, "验证码已失效");
		}
		String pay = s.decrypt(r.param("payPwd"));
		JsonObject err = UserRoutes.checkPayPassword(pay, s.decrypt(r.param("confirmPayPwd")), ERR_PWD_RULE,
				ERR_PAY_DIFFERENT);
		if (err != null) {
			return err;
		}
		UserRoutes.setPayPassword(s, u, pay);
		return ApiServer.ok(true);
	}

	// ---------------------------------------------------------------- 手机号, 卡

	/**
	 * /user/newEditUserMobile, /user/editMobile: mobile(新), code(发给新手机号的验证码), oldMobile,
	 * digestCode(发给原手机号的短信的摘要; 忘记原手机号时为空, 只凭新手机号的验证码). 换绑, data true;
	 * 新手机号已属他人 data false. 原手机号没有账户 1052, 摘要无效 1053, 验证码错误 1004.
	 */
	static JsonObject editUserMobile(ApiServer s, ApiServer.Request r) {
		String oldMobile = r.param("oldMobile", "");
		JsonObject u = s.userByMobile(oldMobile);
		if (u == null) {
			return ApiServer.error(ERR_NO_MOBILE, "该手机号不存在");
		}
		String digestCode = r.param("digestCode", "");
		if (digestCode.length() > 0 && s.digest(oldMobile, digestCode) == null) {
			return ApiServer.error(ERR_DIGEST, "验证码已失效");
		}
		String mobile = r.param("mobile", "");
		if (!s.checkCode(mobile, r.param("code"))) {
			return ApiServer.error(ERR_NEW_CODE, "验证码错误");
		}
		JsonObject other = s.userByMobile(mobile);
		if (other != null && other != u) {
			return ApiServer.ok(false);
		}
		u.addProperty("mobile", mobile);
		return ApiServer.ok(true);
	}

	/**
	 * /card/versityCardPwd: cardNo, oldPwd(RSA 卡密码). data 是 ValidCard{isOk, mobile(持卡账户的手机号,
	 * 未绑定时为空)}. 没有该卡 1044, 卡已冻结 1118, 卡密码错误 1054.
	 */
	static JsonObject versityCardPwd(ApiServer s, ApiServer.Request r) {
		JsonObject card = s.find("cards", "cardNo", r.param("cardNo", ""));
		if (card == null) {
			return ApiServer.error(ERR_NO_CARD, "卡号或密码错误");
		}
		if (CardRoutes.frozen(card)) {
			return ApiServer.error(ERR_FROZEN, "该卡状态异常");
		}
		if (!ApiServer.checkPassword(card, s.decrypt(r.param("oldPwd")))) {
			return ApiServer.error(ERR_CARD_PWD, "卡密码错误");
		}
		String mobile = ApiServer.str(s.userById(ApiServer.str(card, "userId")), "mobile");
		JsonObject o = new JsonObject();
		o.addProperty("isOk", true);
		o.addProperty("mobile", mobile == null ? "" : mobile);
		return ApiServer.ok(o);
	}

	/**
	 * /user/newEditCardMobile: mobile, fromBy, cardNo, password(RSA 卡密码), digestCode(发给该手机号的短信的摘要).
	 * 未绑定的卡绑定到该手机号的账户(没有时新建, 无登录密码), data 是 NewEditCardMobile{isNewUser,
	 * userMap: LoginToken}. 摘要无效 1003, 卡号或密码错误 1045, 卡已冻结 1118, 卡已绑定 1101.
	 */
	static JsonObject editCardMobile(ApiServer s, ApiServer.Request r) {
		String mobile = r.param("mobile", "");
		if (s.digest(mobile, r.param("digestCode")) == null) {
			return ApiServer.error(ERR_CODE, "验证码错误");
		}
		JsonObject card = s.find("cards", "cardNo", r.param("cardNo", ""));
		if (card == null || !ApiServer.checkPassword(card, s.decrypt(r.param("password")))) {
			return ApiServer.error(ERR_CARD, "卡号或密码错误");
		}
		if (CardRoutes.frozen(card)) {
			return ApiServer.error(ERR_FROZEN, "该卡状态异常");
		}
		if (ApiServer.intOf(card, "userId", 0) != 0) {
			return ApiServer.error(ERR_CARD_BOUND, "该卡已绑定其他手机号");
		}
		JsonObject u = s.userByMobile(mobile);
		boolean isNew = u == null;
		if (isNew) {
			u = UserRoutes.newUser(s, mobile);
		}
		UserRoutes.bindCard(card, u);
		JsonObject o = new JsonObject();
		o.addProperty("isNewUser", isNew);
		o.add("userMap", UserRoutes.loginToken(s, u));
		return ApiServer.ok(o);
	}

	// ---------------------------------------------------------------- 设置

	/** /keyWords/notice: 种子表 keyWords 中 name 为 notice 的内容, data 是 CardContent{content} */
	static JsonObject notice(ApiServer s) {
		JsonObject k = s.find("keyWords", "name", "notice");
		if (k == null) {
			return ApiServer.error(ApiServer.ERR_NOT_FOUND, "没有该内容");
		}
		return ApiServer.ok(ApiServer.pick(k, "content"));
	}

	/**
	 * /feedback/save: title(类型, 逗号分隔), content. 存入 feedbacks(登录时带 userId), data true;
	 * 没有标题 9001, 没有内容 data false.
	 */
	static JsonObject feedback(ApiServer s, ApiServer.Request r) {
		String title = r.param("title", "").trim();
		if (title.length() == 0) {
			return ApiServer.error(ERR_NO_TITLE, "请选择标题");
		}
		String content = r.param("content", "");
		if (content.length() == 0) {
			return ApiServer.ok(false);
		}
		JsonObject f = new JsonObject();
		f.addProperty("id", s.nextId("feedbacks"));
		String userId = s.user(r.auth);
		if (userId != null) {
			f.addProperty("userId", userId);
		}
		f.addProperty("title", title);
		f.addProperty("content", content);
		s.table("feedbacks").add(f);
		return ApiServer.ok(true);
	}
}
