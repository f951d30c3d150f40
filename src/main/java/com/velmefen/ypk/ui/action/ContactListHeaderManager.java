/*
 * Builds the header row for the contact list and wires its two entries: one starts the
 * friend-request page and the other starts the all-tags page, both launched from the given
 * activity.
 */
package com.velmefen.ypk.ui.action;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.velmefen.ypk.R;

/**
 * 通讯录列表的表头：“新的朋友”打开申请与通知（NewFriendsMsgActivity），
 * “标签”打开所有标签（AllTagActivity）。
 */
public class ContactListHeaderManager {

	private final Activity activity;

	public ContactListHeaderManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 生成表头，供 ListView.addHeaderView 使用
	 */
	public View makeHeaderView() {
		// The view is inflated with no parent because ListView attaches header views itself; each
		// call makes a new view.
		View header = LayoutInflater.from(activity).inflate(R.layout.hx_contact_list_header, null);
		header.findViewById(R.id.rl_new_friends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, NewFriendsMsgActivity.class));
			}
		});
		header.findViewById(R.id.rl_tags).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, AllTagActivity.class));
			}
		});
		return header;
	}
}
