package com.velmefen.ypk.shaun.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 好友列表 (values of /emfriend/...). data is an ArrayList because the screens hand it
 * on as their contact list.
 */
public class FriendContactList implements Serializable {
	private String imageDomain;
	private ArrayList<FriendContact> data;

	public String getImageDomain() {
		return imageDomain;
	}

	public ArrayList<FriendContact> getData() {
		return data;
	}

	/**
	 * One friend. friendDesc is the remark name.
	 */
	public static class FriendContact implements Serializable {
		private String userId;
		private String friendId;
		private String nickname;
		private String friendDesc;
		private String avatar;
		private String signature;

		public String getUserId() {
			return userId;
		}

		public String getFriendId() {
			return friendId;
		}

		public String getNickname() {
			return nickname;
		}

		public String getFriendDesc() {
			return friendDesc;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getSignature() {
			return signature;
		}
	}
}
