package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 推送消息, one row of the push_message table (DataBase). messageType picks what a tap
 * opens; messageId is an id or a url for that target.
 */
public class PushMessage implements Serializable {
	private String id;
	private String messageId;
	private String messageTitle;
	private int messageType;
	private long messageTime; // epoch millis
	private int flag; // 1 once opened

	public void setId(String id) {
		this.id = id;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public long getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(long messageTime) {
		this.messageTime = messageTime;
	}

	public void setFalg(int flag) {
		this.flag = flag;
	}
}
