// Stand-in for the app's remote API server: ads and activities (the home banner and the action tab).
package com.velmefen.ypk.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonObject;

/**
 * 广告和活动的路径.
 * 种子表 ads: Advertisement 的字段(preImg, openType, shopId), 另有 cityId, districtId(0 为全城), position
 * (app_index 首页, app_activate 活动页). 种子表 activates: Activate 的字段(title, detail, showImg),
 * 另有 cityId, districtId, startTime, endTime("yyyy-MM-dd HH:mm:ss").
 * 发现页(FindRT3Activity)各行的开关是 configs 中 type 7 的 appFindList(activate, date, mall, tour 为 "1" 时显示),
 * 由 TakeawayRoutes 的 /config/facePayMaxPrice 应答.
 */
public class ActionRoutes {

	/** 首页广告位 */
	static final String POSITION_INDEX = "app_index";

	/** 活动 type: 1 进行中, 2 即将开始, 0 已结束 */
	static final int TYPE_ENDED = 0;
	static final int TYPE_ONGOING = 1;
	static final int TYPE_COMING = 2;

	public static void register(final ApiServer s) {
		s.route("/ad/indexList", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) throws Exception {
				return indexList(s, r.param("cityId", "0"));
			}
		});
		s.route("/v2/ad/list", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) {
				return values(ads(s, r.param("postion", POSITION_INDEX), r.param("cityId", "0"), r.param("districtId", "0")));
			}
		});
		s.route("/v2/activate/list", new ApiServer.Handler() {
			public JsonObject handle(ApiServer.Request r) throws Exception {
				return activateList(s, r);
			}
		});
	}

	/** /ad/indexList: 首页的广告和进行中的活动一起, values{adMap, activateMap} */
	static JsonObject indexList(ApiServer s, String cityId) throws ParseException {
		List<JsonObject> activates = new ArrayList<JsonObject>();
		Date now = new Date();
		for (JsonObject a : s.findAll("activates", "cityId", cityId)) {
			if (typeOf(a, now) == TYPE_ONGOING) {
				activates.add(ApiServer.pick(a, "title", "detail", "showImg"));
			}
		}
		JsonObject v = new JsonObject();
		v.add("adMap", ApiServer.array(ads(s, POSITION_INDEX, cityId, "0")));
		v.add("activateMap", ApiServer.array(activates));
		return ApiServer.okValues(v);
	}

	/** 应答 values{data: list} */
	static JsonObject values(List<JsonObject> list) {
		JsonObject v = new JsonObject();
		v.add("data", ApiServer.array(list));
		return ApiServer.okValues(v);
	}

	/** 该广告位, 该城市的广告; districtId 非0时只要全城的和该区的 */
	static List<JsonObject> ads(ApiServer s, String position, String cityId, String districtId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject ad : s.findAll("ads", "cityId", cityId)) {
			if (position.equals(ApiServer.str(ad, "position")) && inDistrict(ad, districtId)) {
				list.add(ApiServer.pick(ad, "preImg", "openType", "shopId", "url"));
			}
		}
		return list;
	}

	/**
	 * /v2/activate/list: fromBy, cityId, districtId, pageNo, pageSize, type.
	 * 按当前时间和起止时间选出该类活动, 分页, 回 values{data: Activate 列表}.
	 */
	static JsonObject activateList(ApiServer s, ApiServer.Request r) throws ParseException {
		int type = r.intParam("type", TYPE_ONGOING);
		String districtId = r.param("districtId", "0");
		Date now = new Date();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : s.findAll("activates", "cityId", r.param("cityId", "0"))) {
			if (inDistrict(a, districtId) && typeOf(a, now) == type) {
				list.add(ApiServer.pick(a, "title", "detail", "showImg"));
			}
		}
		return values(ApiServer.page(list, r.intParam("pageNo", 0), r.intParam("pageSize", 20)));
	}

	/** 活动在 now 时的状态 */
	static int typeOf(JsonObject a, Date now) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (now.before(f.parse(ApiServer.str(a, "startTime")))) {
			return TYPE_COMING;
		}
		if (now.after(f.parse(ApiServer.str(a, "endTime")))) {
			return TYPE_ENDED;
		}
		return TYPE_ONGOING;
	}

	/** 请求 districtId 为0时都算; 否则记录须是全城(0)或该区 */
	static boolean inDistrict(JsonObject o, String districtId) {
		String d = ApiServer.str(o, "districtId");
		return "0".equals(districtId) || d == null || "0".equals(d) || d.equals(districtId);
	}
}
