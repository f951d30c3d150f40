// Stand-in for the chat UI kit's friend/group invitation record.
package com.easemob.chatuidemo.domain;

/**
 * Plain record of one invitation; each getter and setter only reads or writes its field, and group
 * id and name stay null unless set.
 */
public class InviteMessage {

	/** 邀请状态（名字沿用调用方的拼写） */
	public enum InviteMesageStatus {
		/** 被邀请 */
		BEINVITEED,
		/** 被拒绝 */
		BEREFUSED,
		/** 对方已同意 */
		BEAGREED,
		/** 被申请加群 */
		BEAPPLYED,
		/** 我已同意 */
		AGREED,
		/** 我已拒绝 */
		REFUSED
	}

	private int id;
	private String from;
	private long time;
	private String reason;
	private InviteMesageStatus status;
	private String groupId;
	private String groupName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	/** 好友邀请时为 null */
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
