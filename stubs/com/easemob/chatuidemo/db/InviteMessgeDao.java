// Stand-in for the chat UI kit's invitation table: an in-memory list shared by the whole process
// (no database). Invitations the chat stand-in delivers carry the user they are for, and only that
// user, when logged in, sees them.
package com.easemob.chatuidemo.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.InviteMessage.InviteMesageStatus;

/**
 * Invitations last only as long as the process: the constructor ignores its Context, which the UI
 * kit's class uses to open the database that holds them.
 */
public class InviteMessgeDao {

	/** updateMessage 认的列名 */
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_GROUP_ID = "groupid";
	public static final String COLUMN_NAME_GROUP_Name = "groupname";
	public static final String COLUMN_NAME_TIME = "time";
	public static final String COLUMN_NAME_REASON = "reason";
	/** 值为 InviteMesageStatus 的序号 */
	public static final String COLUMN_NAME_STATUS = "status";

	/** 按保存先后排列 */
	private static final List<InviteMessage> MESSAGES = new ArrayList<InviteMessage>();
	private static int nextId = 1;
	/** 邀请 -> 收件人（聊天用户名）；saveMessage 存的没有收件人，谁都看得到 */
	private static final Map<InviteMessage, String> RECIPIENTS = new HashMap<InviteMessage, String>();

	public InviteMessgeDao(Context context) {
	}

	/**
	 * 保存一条邀请，返回它的 id。同一人（同一群）之前的邀请被这条取代。
	 */
	public Integer saveMessage(InviteMessage message) {
		return save(null, message);
	}

	/** 聊天服务器（替身）投递一条给 to 的邀请；to 之前收到的同一人的邀请被这条取代 */
	public static Integer deliver(String to, InviteMessage message) {
		return save(to, message);
	}

	private static Integer save(String to, InviteMessage message) {
		synchronized (MESSAGES) {
			Iterator<InviteMessage> it = MESSAGES.iterator();
			while (it.hasNext()) {
				InviteMessage m = it.next();
				if (same(m.getFrom(), message.getFrom()) && same(m.getGroupId(), message.getGroupId())
						&& same(RECIPIENTS.get(m), to)) {
					it.remove();
					RECIPIENTS.remove(m);
				}
			}
			message.setId(nextId++);
			MESSAGES.add(message);
			if (to != null) {
				RECIPIENTS.put(message, to);
			}
			return message.getId();
		}
	}

	/** 改一条邀请的列（COLUMN_NAME_*），没有这个 id 时不做事 */
	public void updateMessage(int msgId, ContentValues values) {
		synchronized (MESSAGES) {
			for (InviteMessage m : MESSAGES) {
				if (m.getId() != msgId) {
					continue;
				}
				if (values.containsKey(COLUMN_NAME_FROM)) {
					m.setFrom(values.getAsString(COLUMN_NAME_FROM));
				}
				if (values.containsKey(COLUMN_NAME_GROUP_ID)) {
					m.setGroupId(values.getAsString(COLUMN_NAME_GROUP_ID));
				}
				if (values.containsKey(COLUMN_NAME_GROUP_Name)) {
					m.setGroupName(values.getAsString(COLUMN_NAME_GROUP_Name));
				}
				if (values.containsKey(COLUMN_NAME_TIME)) {
					m.setTime(values.getAsLong(COLUMN_NAME_TIME));
				}
				if (values.containsKey(COLUMN_NAME_REASON)) {
					m.setReason(values.getAsString(COLUMN_NAME_REASON));
				}
				if (values.containsKey(COLUMN_NAME_STATUS)) {
					m.setStatus(InviteMesageStatus.values()[values.getAsInteger(COLUMN_NAME_STATUS)]);
				}
				return;
			}
		}
	}

	/** 当前用户的所有邀请，新的在前（副本） */
	public List<InviteMessage> getMessagesList() {
		String me = EMContactManager.getInstance().getCurrentUser();
		synchronized (MESSAGES) {
			List<InviteMessage> list = new ArrayList<InviteMessage>(MESSAGES.size());
			for (int i = MESSAGES.size() - 1; i >= 0; i--) {
				String to = RECIPIENTS.get(MESSAGES.get(i));
				if (to == null || to.equals(me)) {
					list.add(MESSAGES.get(i));
				}
			}
			return list;
		}
	}

	/** 删除某人发给当前用户的所有邀请 */
	public void deleteMessage(String from) {
		String me = EMContactManager.getInstance().getCurrentUser();
		synchronized (MESSAGES) {
			Iterator<InviteMessage> it = MESSAGES.iterator();
			while (it.hasNext()) {
				InviteMessage m = it.next();
				String to = RECIPIENTS.get(m);
				if (same(m.getFrom(), from) && (to == null || to.equals(me))) {
					it.remove();
					RECIPIENTS.remove(m);
				}
			}
		}
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
