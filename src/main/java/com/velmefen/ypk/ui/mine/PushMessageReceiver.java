/*
 * Receives JPush custom messages and stores each one in the local database as unread. The message
 * text becomes the title, and messages with a null or empty title are dropped. The optional JSON
 * extras supply an integer type and a string id. These default to 0 and "" when the extras are
 * missing or fail to parse; in that case the message is still stored.
 */
package com.velmefen.ypk.ui.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velmefen.ypk.db.DataBase;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送消息接收：把每条推送存入本地数据库（消息推送页 PersonPushActivity 列出）。
 * 消息内容为标题；附加字段 {"type":应用类型, "id":店铺/订单id或网页链接}，type 对应 PushAdapter 点击时打开的页面。
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		String title = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		if (title == null || title.length() == 0) {
			return;
		}
		int type = 0;
		String id = "";
		String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRAS);
		if (extras != null && extras.length() > 0) {
			try {
				JSONObject json = new JSONObject(extras);
				type = json.optInt("type", 0);
				id = json.optString("id", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 未读(flag 0)
		new DataBase(context).addPushMessage(title, type, id, 0);
	}
}
