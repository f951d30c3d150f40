/*
 * Chat user lookup reply holding one image prefix and a single user object, not a list; data stays
 * null if the reply has no user.
 */
package com.velmefen.ypk.shaun.entity;

import java.io.Serializable;

/**
 * 环信用户信息; the avatar is a path under imageDomain.
 */
public class HXUserInfoValues implements Serializable {
	private String imageDomain;
	private HXUserInfo data;

	public String getImageDomain() {
		return imageDomain;
	}

	public HXUserInfo getData() {
		return data;
	}

	/**
	 * The user. password is the chat login password.
	 */
	public static class HXUserInfo implements Serializable {
		private String userId;
		private String password;
		private String nickname;
		private String avatar;
		private String signature;
		/**
		 * Same meaning as FriendContact.friendDesc, the remark name; null when the reply leaves it
		 * out.
		 */
		private String friendDesc;

		public String getUserId() {
			return userId;
		}

		public String getPassword() {
			return password;
		}

		public String getNickname() {
			return nickname;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getSignature() {
			return signature;
		}

		public String getFriendDesc() {
			return friendDesc;
		}
	}
}
