// Stand-in for the app's remote API server: user paths (SMS codes, the person page).
package com.velmefen.ypk.server;

import com.google.gson.JsonObject;

/**
 * 用户区域的路径: 短信验证码, 个人中心.
 */
public class UserRoutes {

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
	}

	/** /user/sms: mobile, type(1 注册, 2 找回密码, 0 其他). 生成6位验证码, 写日志, 回 data{data:0, digestCode} */
	static JsonObject sms(ApiServer s, ApiServer.Request r) {
		String mobile = r.param("mobile", "");
		String type = r.param("type", "0");
		if (!ApiServer.isMobile(mobile)) {
			return ApiServer.error(ApiServer.ERR_MOBILE, "手机号格式不正确");
		}
		if ("1".equals(type) && s.userByMobile(mobile) != null) {
			return ApiServer.error(ApiServer.ERR_REGISTERED, "该手机号已注册");
		}
		ApiServer.Sms sms = s.sendSms(mobile, type);
		JsonObject data = new JsonObject();
		data.addProperty("data", 0);
		data.addProperty("digestCode", sms.digestCode);
		return ApiServer.ok(data);
	}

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
		o.addProperty("loginState", true);
		o.addProperty("hasLogin", true);
		o.addProperty("payCodeState", u.has("payPassword"));
		return o;
	}

	/** 13800001234 -> 138****1234 */
	static String hideMobile(String mobile) {
		if (mobile == null || mobile.length() < 11) {
			return mobile == null ? "" : mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
	}
}
