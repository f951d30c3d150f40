/*
 * Lists the friends as conversations and opens a chat, the contacts page or the friend requests
 * page. Each onResume sends activityType 0 through processCircleThread with FriendListParser, and
 * prepareURL maps that type to "/emfriend/list". parseResponseData then replaces mContactList,
 * records imageDomain, fills avatarMap, showNameMap and signNameMap keyed by user id, and
 * refreshes the list. Other pages read these static fields, so they are empty until a reply has
 * been parsed here.
 */
package com.velmefen.ypk.ui.action;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.domain.User;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.TagFriendAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.FriendListParser;
import com.velmefen.ypk.shaun.entity.FriendContactList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 消息：会话列表与好友入口(通讯录、申请与通知)。
 * 载入好友列表后把头像、显示名、签名记在静态表里，供通讯录、申请与通知、标签页共用。
 *
 */
public class ChatHistoryActivity extends TemplateActivity implements
		View.OnClickListener {

	/** 好友列表(通讯录页据此排序显示) */
	public static List<FriendContactList.FriendContact> mContactList = new ArrayList<FriendContactList.FriendContact>();
	/** 用户id -> 头像路径 */
	public static Map<String, String> avatarMap = new HashMap<String, String>();
	/** 用户id -> 显示名(备注、昵称或"q"+好友id) */
	public static Map<String, String> showNameMap = new HashMap<String, String>();
	/** 用户id -> 签名 */
	public static Map<String, String> signNameMap = new HashMap<String, String>();
	/** 头像地址前缀 */
	public static String imageDomain = "";

	/** 好友有变化(通讯录需重新载入) */
	public static class ContactChange {
	}

	/** 收到新的好友申请 */
	public static class InviteChange {
	}

	/**
	 * The adapter holds this exact list, so it is cleared and refilled rather than reassigned.
	 */
	private ArrayList<FriendContactList.FriendContact> conversations = new ArrayList<FriendContactList.FriendContact>();
	private TagFriendAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_history);
		// 申请与通知页读这一项的未读数
		if (!MainApplication.getInstance().getContactList().containsKey("item_new_friends")) {
			// The containsKey check keeps an existing entry instead of replacing it each time this
			// page is created.
			User newFriends = new User("item_new_friends");
			newFriends.setNick(getString(R.string.chat_new_friends));
			MainApplication.getInstance().getContactList().put("item_new_friends", newFriends);
		}
		findViewById(R.id.lilyBack).setOnClickListener(this);
		findViewById(R.id.rl_contacts).setOnClickListener(this);
		findViewById(R.id.rl_new_friends).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.lv_conversation);
		adapter = new TagFriendAdapter(this, conversations);
		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(R.id.tv_empty));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Chat usernames are "q" plus the friend id.
				startActivity(new Intent(ChatHistoryActivity.this, ChatActivity.class)
						.putExtra("userId", "q" + conversations.get(position).getFriendId()));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requesting in onResume reloads the friends every time the page comes back to the front,
		// for example after returning from the contacts page.
		MessageParameter mp = new MessageParameter();
		mp.activityType = 0;
		processCircleThread(mp, new FriendListParser(), MainApplication.getInstance().getHX_TOKEN());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lilyBack:
			finish();
			break;
		case R.id.rl_contacts:
			startActivity(new Intent(this, ContactListActivity.class));
			break;
		case R.id.rl_new_friends:
			startActivity(new Intent(this, NewFriendsMsgActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			FriendContactList friends = (FriendContactList) mp.messageInfo;
			// A reply without imageDomain keeps the prefix from an earlier reply.
			if (friends.getImageDomain() != null) {
				imageDomain = friends.getImageDomain();
			}
			// A null data list becomes an empty list, so the page shows no conversations instead
			// of failing.
			ArrayList<FriendContactList.FriendContact> data = friends.getData() == null
					? new ArrayList<FriendContactList.FriendContact>() : friends.getData();
			mContactList = data;
			for (FriendContactList.FriendContact c : data) {
				avatarMap.put(c.getUserId(), c.getAvatar());
				// Only null is skipped here, so an empty remark still becomes the shown name.
				if (c.getFriendDesc() != null) {
					showNameMap.put(c.getUserId(), c.getFriendDesc());
				} else if (c.getNickname() != null) {
					showNameMap.put(c.getUserId(), c.getNickname());
				} else {
					showNameMap.put(c.getUserId(), "q" + c.getFriendId());
				}
				if (c.getSignature() != null) {
					signNameMap.put(c.getUserId(), c.getSignature());
				}
			}
			conversations.clear();
			conversations.addAll(data);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		// Any other activityType yields null.
		return mp.activityType == 0 ? "/emfriend/list" : null;
	}
}
