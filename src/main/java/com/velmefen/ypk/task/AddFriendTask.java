/*
 * Sends the userId given as the first execute argument to emfriend/insert through
 * HandleHttper.executeGet with the stored token, on a background thread. The reply object goes to
 * the handler as what 3, or is dropped when no handler was given.
 */
package com.velmefen.ypk.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * 添加好友
 * 
 */
public class AddFriendTask extends AsyncTask<Object, Void, Object> {

	private HashMap<String, String> hmParams = new HashMap<String, String>();
	private Handler handler;
	private String token;

	public AddFriendTask(Handler handler, String token) {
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
		// The first argument must be a String, or this cast throws inside doInBackground.
		hmParams.put("userId", (String) params[0]);

		String url = "emfriend/insert";
		return HandleHttper.executeGet(url, getParams(), token, null);
	}

	@Override
	protected void onPostExecute(Object result) {
		Message msg = new Message();
		msg.obj = result;
		msg.what = 3;
		if (null != handler) {
			handler.sendMessage(msg);
		}
	}

	private HashMap<String, String> getParams() {

		return hmParams;
	}

}
