// Stand-in for the chat SDK's contact manager: no chat server; contacts, black list and sent friend
// requests are kept in one in-memory store shared by the whole process. A friend request is handed
// straight to the invitation table (InviteMessgeDao), addressed to the user it is for.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.InviteMessage.InviteMesageStatus;
import com.easemob.exceptions.EaseMobException;
import com.velmefen.ypk.MainApplication;

public class EMContactManager {

	private static final EMContactManager INSTANCE = new EMContactManager();

	private final Set<String> contacts = new LinkedHashSet<String>();
	private final Set<String> blackList = new LinkedHashSet<String>();
	/** 已发出的好友申请：用户名 -> 申请理由 */
	private final Map<String, String> sentRequests = new LinkedHashMap<String, String>();

	private EMContactManager() {
	}

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	/** 发出好友申请（对方同意前不成为好友）：对方（username）的邀请表里多一条来自当前用户的邀请 */
	public synchronized void addContact(String username, String reason) throws EaseMobException {
		check(username);
		sentRequests.put(username, reason);
		InviteMessage invite = new InviteMessage();
		invite.setFrom(getCurrentUser());
		invite.setReason(reason);
		invite.setTime(System.currentTimeMillis());
		invite.setStatus(InviteMesageStatus.BEINVITEED);
		InviteMessgeDao.deliver(username, invite);
	}

	/** 当前登录的聊天用户名（应用的环信用户名："q"加用户id），未登录时为空串 */
	public String getCurrentUser() {
		return MainApplication.getInstance().getUserName();
	}

	/** 删除好友，同时移出黑名单 */
	public synchronized void deleteContact(String username) throws EaseMobException {
		check(username);
		contacts.remove(username);
		blackList.remove(username);
		sentRequests.remove(username);
	}

	/** 好友用户名，按加入顺序 */
	public synchronized List<String> getContactUserNames() throws EaseMobException {
		return new ArrayList<String>(contacts);
	}

	/** 黑名单用户名（副本） */
	public synchronized List<String> getBlackListUsernames() {
		return new ArrayList<String>(blackList);
	}

	/** 拉黑；拉黑的好友仍在好友中。both 在这里不起作用 */
	public synchronized void addUserToBlackList(String username, boolean both) throws EaseMobException {
		check(username);
		blackList.add(username);
	}

	public synchronized void deleteUserFromBlackList(String username) throws EaseMobException {
		check(username);
		blackList.remove(username);
	}

	/** 同意对方的好友申请：成为好友 */
	public synchronized void acceptInvitation(String username) throws EaseMobException {
		check(username);
		contacts.add(username);
		sentRequests.remove(username);
	}

	/** 拒绝对方的好友申请 */
	public synchronized void refuseInvitation(String username) throws EaseMobException {
		check(username);
	}

	private static void check(String username) throws EaseMobException {
		if (username == null || username.trim().length() == 0) {
			throw new EaseMobException("username is empty");
		}
	}
}
