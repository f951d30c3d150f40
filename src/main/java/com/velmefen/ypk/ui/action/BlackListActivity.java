/*
 * Shows the blacklisted friends sorted by pinyin initial and lets the user take one off the list.
 * load starts GetBlackListTask, whose reply arrives on httpHandler as what 6 and is turned into
 * rows by makeRow and show. If that reply fails or cannot be parsed, showLocal builds the rows
 * from the chat SDK's blacklist instead. Removal runs in a fixed order: confirmRemove asks, then
 * remove calls the SDK on a worker thread and reports 30 or -30 to handler. handler then starts
 * UpdateblackListTask with removingId and "false", and that reply (what 5) calls load again.
 */
package com.velmefen.ypk.ui.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.lib.sortlist.BlackContactModel;
import com.velmefen.ypk.lib.sortlist.CharacterParser;
import com.velmefen.ypk.lib.sortlist.PinyinComparator;
import com.velmefen.ypk.shaun.entity.FriendContactList;
import com.velmefen.ypk.task.BaseHttpResponse;
import com.velmefen.ypk.task.GetBlackListTask;
import com.velmefen.ypk.task.UpdateblackListTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 黑名单：列出拉黑的好友(按拼音首字母排序)，可移出黑名单。
 * 列表取自服务器(emfriend/blacklist)；取不到时用聊天SDK里的黑名单用户名。
 * 移出时先调SDK，再通知服务器(isBlacklist=false)，然后重新载入。
 */
public class BlackListActivity extends Activity {

	/** 一行：显示名、首字母，以及服务器的好友id(不带"q") */
	private static class BlackRow extends BlackContactModel {
		String friendId;
	}

	/**
	 * The adapter reads this list directly, so show refills the same object instead of replacing
	 * it.
	 */
	private ArrayList<BlackRow> rows = new ArrayList<BlackRow>();
	private BlackAdapter adapter;
	private ProgressDialog loadingDialog;
	private CharacterParser characterParser = CharacterParser.getInstance();
	/** 正在移出的好友id */
	private String removingId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hx_activity_black_list);
		loadingDialog = new ProgressDialog(this);
		findViewById(R.id.lilyBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.lv_blacklist);
		adapter = new BlackAdapter();
		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(R.id.tv_empty));
		load();
	}

	/**
	 * The dialog is shown only if it is not already up, so a repeated call does not stack it.
	 */
	private void load() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		new GetBlackListTask(httpHandler, MainApplication.getInstance().getHX_TOKEN())
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The sort letter is the upper-cased first pinyin letter, or "#" when the pinyin is empty or
	 * starts outside A-Z; for example, pinyin "zhang" gives "Z" and pinyin starting with "1" gives
	 * "#".
	 */
	private BlackRow makeRow(String friendId, String name) {
		BlackRow row = new BlackRow();
		row.friendId = friendId;
		row.setName(name);
		String pinyin = characterParser.getSelling(name);
		String letter = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "";
		row.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
		return row;
	}

	/**
	 * Sorting must come before the copy, because the adapter decides where group headers go by
	 * comparing each row's letter with the previous row's letter.
	 */
	private void show(List<BlackRow> list) {
		Collections.sort(list, new PinyinComparator());
		rows.clear();
		rows.addAll(list);
		adapter.notifyDataSetChanged();
	}

	/** 服务器取不到时：SDK里的黑名单用户名("q"+好友id) */
	private void showLocal() {
		ArrayList<BlackRow> list = new ArrayList<BlackRow>();
		for (String username : EMContactManager.getInstance().getBlackListUsernames()) {
			// Chat usernames are "q" plus the friend id, so the leading "q" is cut to get the id
			// used for removal; the full username is shown as the name.
			list.add(makeRow(username.startsWith("q") ? username.substring(1) : username, username));
		}
		show(list);
	}

	private void confirmRemove(final BlackRow row) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.black_list_title)
				.setMessage(getString(R.string.black_list_remove_ask, row.getName()))
				.setPositiveButton(R.string.black_list_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						remove(row.friendId);
					}
				})
				.setNegativeButton(R.string.black_list_cancel, null)
				.show();
	}

	/** 移出黑名单：先SDK(子线程)，成功后通知服务器 */
	private void remove(final String friendId) {
		// handler reads this after the SDK call returns, to tell the server which friend was
		// removed.
		removingId = friendId;
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					// The SDK call blocks, so it runs off the UI thread; 30 and -30 report success
					// and failure back to handler on the main thread.
					EMContactManager.getInstance().deleteUserFromBlackList("q" + friendId);
					handler.sendEmptyMessage(30);
				} catch (EaseMobException e) {
					handler.sendEmptyMessage(-30);
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 30) {
				// The SDK removal succeeded, so the server is now told this friend is no longer
				// blacklisted; its reply arrives on httpHandler as what 5.
				new UpdateblackListTask(httpHandler, MainApplication.getInstance().getHX_TOKEN())
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, removingId, "false");
			} else {
				// The SDK removal failed (-30): no server call is made, so the dialog has to be
				// closed here.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(BlackListActivity.this, R.string.black_list_remove_fail,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 页面已关闭时不再载入，也不再弹加载框
			if (isDestroyed()) {
				return;
			}
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			BaseHttpResponse response = (BaseHttpResponse) msg.obj;
			// A reply counts as good only with errcode "0" and a non-null values object; a null
			// msg.obj counts as a failure.
			boolean ok = response != null && "0".equals(response.getErrcode())
					&& response.getValues() != null;
			switch (msg.what) {
			case 6:// 黑名单列表
				if (!ok) {
					// Falls back to the SDK's own blacklist so the page still lists the blocked
					// users.
					showLocal();
					break;
				}
				try {
					FriendContactList list = new Gson().fromJson(response.getValues(),
							FriendContactList.class);
					ArrayList<BlackRow> result = new ArrayList<BlackRow>();
					if (list.getData() != null) {
						for (FriendContactList.FriendContact c : list.getData()) {
							String name;
							// The name prefers the remark, then the nickname, then "q" plus the
							// friend id; empty strings are skipped like nulls.
							if (!TextUtils.isEmpty(c.getFriendDesc())) {
								name = c.getFriendDesc();
							} else if (!TextUtils.isEmpty(c.getNickname())) {
								name = c.getNickname();
							} else {
								name = "q" + c.getFriendId();
							}
							result.add(makeRow(c.getFriendId(), name));
						}
					}
					show(result);
				} catch (Exception e) {
					showLocal();
				}
				break;
			case 5:// 移出黑名单
				if (!ok) {
					Toast.makeText(BlackListActivity.this, R.string.black_list_remove_fail,
							Toast.LENGTH_SHORT).show();
				}
				// Reloads even when the server rejected the update, because the SDK side has
				// already removed the user.
				load();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the dialog here keeps it from outliving the window; httpHandler also ignores
		// replies that come after the activity is destroyed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/** 行：首字母分组头、名字、"移出"按钮 */
	private class BlackAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public BlackRow getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(BlackListActivity.this, R.layout.hx_black_list_item, null);
			}
			final BlackRow row = rows.get(position);
			TextView header = (TextView) convertView.findViewById(R.id.tv_header);
			// 每组第一行显示首字母
			if (position == 0 || !row.getSortLetters().equals(rows.get(position - 1).getSortLetters())) {
				header.setVisibility(View.VISIBLE);
				header.setText(row.getSortLetters());
			} else {
				header.setVisibility(View.GONE);
			}
			((TextView) convertView.findViewById(R.id.tv_name)).setText(row.getName());
			// A new listener is set on every bind, because a recycled view may have shown a
			// different row before.
			convertView.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmRemove(row);
				}
			});
			return convertView;
		}
	}
}
