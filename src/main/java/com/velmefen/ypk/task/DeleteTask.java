/*
 * Sends the friendId from the first execute argument to emfriend/delete through
 * HandleHttper.executeGet with the token, off the main thread. The reply reaches the handler as
 * what 4, and nothing is sent if the handler is null.
 */
package com.velmefen.ypk.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * 删除好友
 * 
 */
public class DeleteTask extends AsyncTask<Object, Void, Object> {

	private HashMap<String, String> hmParams = new HashMap<String, String>();
	private Handler handler;
	private String token;

	public DeleteTask(Handler handler, String token) {
		super();
		this.handler = handler;
		this.token = token;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		hmParams.put("friendId", (String) params[0]);

		String url = "emfriend/delete";
		return HandleHttper.executeGet(url, getParams(), token, null);
	}

	@Override
	protected void onPostExecute(Object result) {
		Message msg = new Message();
		msg.obj = result;
		// Code 4 is distinct from the 3 used by AddFriendTask and the 2 used by GetContactList, so
		// a receiving handler can tell these replies apart.
		msg.what = 4;
		if (null != handler) {
			handler.sendMessage(msg);
		}
	}

	private HashMap<String, String> getParams() {

		return hmParams;
	}

}
