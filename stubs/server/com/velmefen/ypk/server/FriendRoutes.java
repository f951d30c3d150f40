// Stand-in for the app's remote API server: friends, tags and chat.
package com.velmefen.ypk.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 好友, 标签(好友分组)与聊天用户查找的路径. 全部要 auth 头(环信令牌 "用户id-随机串", 即登录令牌),
 * 无效时 ApiServer.ERR_LOGIN.
 * 表 friends: 一条记录是一个用户的一位好友 {id, userId, friendId, friendDesc(备注), isBlacklist,
 * labelIds(该好友的标签)}; 成为好友时两人各有一条, 删除好友时两条都删.
 * 表 labels: {labelId, userId, labelName}, 每个用户自己的标签, 名字不重复.
 * 应答都在 values 里: 好友列表 values{imageDomain, data: FriendContact 列表}
 * (FriendContact: userId 与 friendId 都是好友的用户id, nickname, friendDesc, avatar, signature),
 * 标签 values{data: TagEntity(labelId, labelName) 或其列表}, 成败 values{data: true/false}.
 * 好友申请不经过本服务器(聊天SDK替身投递), 对方同意后以 /emfriend/insert 告知本服务器.
 */
public class FriendRoutes {

	/** 没有该用户, 好友或标签 */
	public static final int ERR_NOT_FOUND = ApiServer.ERR_NOT_FOUND;
	/** 不能加自己为好友 */
	public static final int ERR_SELF = 1070;
	/** 标签名为空 */
	public static final int ERR_LABEL_EMPTY = 1071;
	/** 已有同名标签 */
	public static final int ERR_LABEL_TAKEN = 1072;

	static final String[] PATHS = { "/emfriend/list", "/emfriend/blacklist", "/emfriend/info",
			"/emfriend/insert", "/emfriend/delete", "/emfriend/updateBlacklist", "/emfriend/updateDesc",
			"/emfriend/listByLabelId", "/emfriend/updateLabel2", "/emlabel/list", "/emlabel/listByFriendId",
			"/emlabel/insert", "/emlabel/update", "/emlabel/delete", "/emuser/find" };

	public static void register(final ApiServer s) {
		for (final String path : PATHS) {
			s.route(path, new ApiServer.Handler() {
				public JsonObject handle(ApiServer.Request r) {
					JsonObject me = s.currentUser(r);
					if (me == null) {
						return ApiServer.error(ApiServer.ERR_LOGIN, "请先登录");
					}
					return handlePath(s, path, r, ApiServer.str(me, "id"));
				}
			});
		}
	}

	static JsonObject handlePath(ApiServer s, String path, ApiServer.Request r, String me) {
		if (path.equals("/emfriend/list")) {
			return friends(s, me, false);
		} else if (path.equals("/emfriend/blacklist")) {
			return friends(s, me, true);
		} else if (path.equals("/emfriend/info")) {
			return info(s, me, r.param("friendId"));
		} else if (path.equals("/emfriend/insert")) {
			return insertFriend(s, me, r.param("userId"));
		} else if (path.equals("/emfriend/delete")) {
			return deleteFriend(s, me, r.param("friendId"));
		} else if (path.equals("/emfriend/updateBlacklist")) {
			JsonObject f = friend(s, me, r.param("friendId"));
			if (f != null) {
				f.addProperty("isBlacklist", "true".equals(r.param("isBlacklist")));
			}
			return done(f != null);
		} else if (path.equals("/emfriend/updateDesc")) {
			JsonObject f = friend(s, me, r.param("friendId"));
			if (f != null) {
				f.addProperty("friendDesc", r.param("friendDesc", "").trim());
			}
			return done(f != null);
		} else if (path.equals("/emfriend/listByLabelId")) {
			return friendsByLabel(s, me, r.param("labelId"));
		} else if (path.equals("/emfriend/updateLabel2")) {
			return setLabels(s, me, r.param("friendId"), r.param("labelIdArr", ""));
		} else if (path.equals("/emlabel/list")) {
			return labels(s, me, null);
		} else if (path.equals("/emlabel/listByFriendId")) {
			JsonObject f = friend(s, me, r.param("friendId"));
			if (f == null) {
				return ApiServer.error(ERR_NOT_FOUND, "没有该好友");
			}
			return labels(s, me, f.getAsJsonArray("labelIds"));
		} else if (path.equals("/emlabel/insert")) {
			return insertLabel(s, me, r.param("labelName", "").trim());
		} else if (path.equals("/emlabel/update")) {
			return renameLabel(s, me, r.param("labelId"), r.param("labelName", "").trim());
		} else if (path.equals("/emlabel/delete")) {
			return deleteLabel(s, me, r.param("labelId"));
		} else {
			return findUsers(s, me, r.param("q"), r.param("idArr"));
		}
	}

	// ---------------------------------------------------------------- 好友

	/** 我的好友记录, 没有时为 null */
	static JsonObject friend(ApiServer s, String me, String friendId) {
		for (JsonObject f : s.findAll("friends", "userId", me)) {
			if (ApiServer.str(f, "friendId").equals(friendId)) {
				return f;
			}
		}
		return null;
	}

	/** 好友记录 -> FriendContact(好友的资料, 加我给的备注) */
	static JsonObject contact(ApiServer s, JsonObject f) {
		JsonObject u = s.userById(ApiServer.str(f, "friendId"));
		JsonObject o = ApiServer.pick(u, "nickname", "avatar", "signature");
		o.addProperty("userId", ApiServer.str(u, "id"));
		o.addProperty("friendId", ApiServer.str(u, "id"));
		String desc = ApiServer.str(f, "friendDesc");
		if (desc != null && desc.length() > 0) {
			o.addProperty("friendDesc", desc);
		}
		return o;
	}

	/** values{imageDomain, data} */
	static JsonObject values(JsonElement data) {
		JsonObject values = new JsonObject();
		values.addProperty("imageDomain", MineRoutes.uploadPrefix());
		values.add("data", data);
		return ApiServer.okValues(values);
	}

	/** values{data: true/false} */
	static JsonObject done(boolean ok) {
		JsonObject values = new JsonObject();
		values.addProperty("data", ok);
		return ApiServer.okValues(values);
	}

	/** /emfriend/list: 不在黑名单的好友; /emfriend/blacklist: 拉黑的好友 */
	static JsonObject friends(ApiServer s, String me, boolean blacklisted) {
		JsonArray list = new JsonArray();
		for (JsonObject f : s.findAll("friends", "userId", me)) {
			if (blacklisted == (f.has("isBlacklist") && f.get("isBlacklist").getAsBoolean())) {
				list.add(contact(s, f));
			}
		}
		return values(list);
	}

	/**
	 * /emfriend/info?friendId=: values{imageDomain, data: HXUserInfo(userId, nickname, avatar,
	 * signature, friendDesc)}; 没有该好友时 ERR_NOT_FOUND.
	 */
	static JsonObject info(ApiServer s, String me, String friendId) {
		JsonObject f = friend(s, me, friendId);
		if (f == null) {
			return ApiServer.error(ERR_NOT_FOUND, "没有该好友");
		}
		JsonObject o = contact(s, f);
		o.remove("friendId");
		return values(o);
	}

	/**
	 * /emfriend/insert?userId=: 我同意了 userId 的好友申请, 两人互为好友. data 为 true;
	 * 已是好友时 false. 没有该用户 ERR_NOT_FOUND, 是自己 ERR_SELF.
	 */
	static JsonObject insertFriend(ApiServer s, String me, String userId) {
		if (s.userById(userId) == null) {
			return ApiServer.error(ERR_NOT_FOUND, "没有该用户");
		}
		if (userId.equals(me)) {
			return ApiServer.error(ERR_SELF, "不能加自己为好友");
		}
		if (friend(s, me, userId) != null) {
			return done(false);
		}
		addFriend(s, me, userId);
		if (friend(s, userId, me) == null) {
			addFriend(s, userId, me);
		}
		return done(true);
	}

	/** 记一条好友记录(userId 的好友 friendId) */
	public static void addFriend(ApiServer s, String userId, String friendId) {
		JsonObject f = new JsonObject();
		f.addProperty("id", s.nextId("friends"));
		f.addProperty("userId", Long.parseLong(userId));
		f.addProperty("friendId", Long.parseLong(friendId));
		f.addProperty("isBlacklist", false);
		f.add("labelIds", new JsonArray());
		s.table("friends").add(f);
	}

	/** /emfriend/delete?friendId=: 两人不再互为好友; data 为是否原是好友 */
	static JsonObject deleteFriend(ApiServer s, String me, String friendId) {
		boolean found = false;
		Iterator<JsonElement> it = s.table("friends").iterator();
		while (it.hasNext()) {
			JsonObject f = it.next().getAsJsonObject();
			String u = ApiServer.str(f, "userId");
			String v = ApiServer.str(f, "friendId");
			if (u.equals(me) && v.equals(friendId) || u.equals(friendId) && v.equals(me)) {
				found |= u.equals(me);
				it.remove();
			}
		}
		return done(found);
	}

	/** /emfriend/listByLabelId?labelId=: 我的该标签下的好友(含拉黑的); 不是我的标签 ERR_NOT_FOUND */
	static JsonObject friendsByLabel(ApiServer s, String me, String labelId) {
		if (label(s, me, labelId) == null) {
			return ApiServer.error(ERR_NOT_FOUND, "没有该标签");
		}
		JsonArray list = new JsonArray();
		for (JsonObject f : s.findAll("friends", "userId", me)) {
			if (hasLabel(f, labelId)) {
				list.add(contact(s, f));
			}
		}
		return values(list);
	}

	static boolean hasLabel(JsonObject f, String labelId) {
		for (JsonElement e : f.getAsJsonArray("labelIds")) {
			if (e.getAsString().equals(labelId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * /emfriend/updateLabel2: friendId, labelIdArr(逗号分隔, 空为不要标签): 好友的标签换成这些.
	 * 不是我的好友, 或有不是我的标签时 data 为 false, 不改.
	 */
	static JsonObject setLabels(ApiServer s, String me, String friendId, String labelIdArr) {
		JsonObject f = friend(s, me, friendId);
		if (f == null) {
			return done(false);
		}
		JsonArray ids = new JsonArray();
		for (String id : labelIdArr.split(",")) {
			id = id.trim();
			if (id.length() == 0) {
				continue;
			}
			JsonObject l = label(s, me, id);
			if (l == null) {
				return done(false);
			}
			if (!ids.contains(l.get("labelId"))) {
				ids.add(l.get("labelId"));
			}
		}
		f.add("labelIds", ids);
		return done(true);
	}

	// ---------------------------------------------------------------- 标签

	/** 我的标签, 没有时为 null */
	static JsonObject label(ApiServer s, String me, String labelId) {
		JsonObject l = s.find("labels", "labelId", labelId);
		return l != null && ApiServer.str(l, "userId").equals(me) ? l : null;
	}

	/** 我的同名标签, 没有时为 null */
	static JsonObject labelNamed(ApiServer s, String me, String name) {
		for (JsonObject l : s.findAll("labels", "userId", me)) {
			if (ApiServer.str(l, "labelName").equals(name)) {
				return l;
			}
		}
		return null;
	}

	/** /emlabel/list: 我的全部标签; /emlabel/listByFriendId?friendId=: 该好友的标签(ids) */
	static JsonObject labels(ApiServer s, String me, JsonArray ids) {
		JsonArray list = new JsonArray();
		for (JsonObject l : s.findAll("labels", "userId", me)) {
			if (ids == null || ids.contains(l.get("labelId"))) {
				list.add(ApiServer.pick(l, "labelId", "labelName"));
			}
		}
		JsonObject values = new JsonObject();
		values.add("data", list);
		return ApiServer.okValues(values);
	}

	/** /emlabel/insert: labelName; data 是新标签. 名字为空 ERR_LABEL_EMPTY, 已有 ERR_LABEL_TAKEN */
	static JsonObject insertLabel(ApiServer s, String me, String name) {
		if (name.length() == 0) {
			return ApiServer.error(ERR_LABEL_EMPTY, "标签名不能为空");
		}
		if (labelNamed(s, me, name) != null) {
			return ApiServer.error(ERR_LABEL_TAKEN, "已有该标签");
		}
		long id = 0;
		for (JsonElement e : s.table("labels")) {
			id = Math.max(id, e.getAsJsonObject().get("labelId").getAsLong());
		}
		JsonObject l = new JsonObject();
		l.addProperty("labelId", id + 1);
		l.addProperty("userId", Long.parseLong(me));
		l.addProperty("labelName", name);
		s.table("labels").add(l);
		JsonObject values = new JsonObject();
		values.add("data", ApiServer.pick(l, "labelId", "labelName"));
		return ApiServer.okValues(values);
	}

	/** /emlabel/update: labelId, labelName; 不是我的标签, 名字为空或与另一标签同名时 data 为 false */
	static JsonObject renameLabel(ApiServer s, String me, String labelId, String name) {
		JsonObject l = label(s, me, labelId);
		JsonObject same = labelNamed(s, me, name);
		if (l == null || name.length() == 0 || same != null && same != l) {
			return done(false);
		}
		l.addProperty("labelName", name);
		return done(true);
	}

	/** /emlabel/delete?labelId=: 删除我的标签, 并从好友身上去掉; data 为是否有该标签 */
	static JsonObject deleteLabel(ApiServer s, String me, String labelId) {
		JsonObject l = label(s, me, labelId);
		if (l == null) {
			return done(false);
		}
		s.table("labels").remove(l);
		for (JsonObject f : s.findAll("friends", "userId", me)) {
			f.getAsJsonArray("labelIds").remove(l.get("labelId"));
		}
		return done(true);
	}

	// ---------------------------------------------------------------- 查找用户

	/**
	 * /emuser/find: q(手机号, 用户id 或昵称, 完全相同) 或 idArr(逗号分隔的用户id, 按其顺序).
	 * values{imageDomain, data: [{userId, friendId, nickname, avatar, signature, area,
	 * friendDesc(是我的好友且有备注时)}]}; 找不到时 data 为空列表.
	 */
	static JsonObject findUsers(ApiServer s, String me, String q, String idArr) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		if (idArr != null) {
			for (String id : idArr.split(",")) {
				JsonObject u = s.userById(id.trim());
				if (u != null && !found.contains(u)) {
					found.add(u);
				}
			}
		} else if (q != null && q.trim().length() > 0) {
			q = q.trim();
			for (JsonElement e : s.table("users")) {
				JsonObject u = e.getAsJsonObject();
				if (q.equals(ApiServer.str(u, "mobile")) || q.equals(ApiServer.str(u, "id"))
						|| q.equals(ApiServer.str(u, "nickname"))) {
					found.add(u);
				}
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject u : found) {
			JsonObject o = ApiServer.pick(u, "nickname", "avatar", "signature", "area");
			o.addProperty("userId", ApiServer.str(u, "id"));
			o.addProperty("friendId", ApiServer.str(u, "id"));
			JsonObject f = friend(s, me, ApiServer.str(u, "id"));
			if (f != null && ApiServer.str(f, "friendDesc") != null && ApiServer.str(f, "friendDesc").length() > 0) {
				o.addProperty("friendDesc", ApiServer.str(f, "friendDesc"));
			}
			list.add(o);
		}
		return values(list);
	}
}
