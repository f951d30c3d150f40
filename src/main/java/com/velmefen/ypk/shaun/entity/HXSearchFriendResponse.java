/*
 * Search reply holding one image prefix for the whole list and the users found; data stays null
 * when the reply has no list, so check it before iterating.
 */
package com.velmefen.ypk.shaun.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 环信搜索好友结果; avatars are paths under imageDomain.
 */
public class HXSearchFriendResponse implements Serializable {
	private String imageDomain;
	private List<SearchUser> data;

	public String getImageDomain() {
		return imageDomain;
	}

	public List<SearchUser> getData() {
		return data;
	}

	/**
	 * One user found.
	 */
	public static class SearchUser implements Serializable {
		/**
		 * Each getter returns its field as received, and the field stays null when the reply
		 * leaves it out.
		 */
		private String userId;
		private String nickname;
		private String avatar;
		private String signature;
		private String area;

		public String getUserId() {
			return userId;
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

		public String getArea() {
			return area;
		}
	}
}
