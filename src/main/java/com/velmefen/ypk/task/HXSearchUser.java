/*
 * Posts the first execute argument as q to emuser/find through HandleHttper.executePost with the
 * token, in the background. The reply object reaches the handler as what 1; with a null handler
 * nothing is sent.
 */
package com.velmefen.ypk.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * 查找好友
 * 
 */
public class HXSearchUser extends AsyncTask<Object, Void, Object> {

	private HashMap<String, Object> hmParams = new HashMap<String, Object>();
	private Handler handler;
	private String token;

	public HXSearchUser(Handler handler, String token) {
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
		// Same endpoint as GetUserListInfoTask, which sends idArr instead of q and replies with
		// what 2.
		hmParams.put("q", params[0]);

		String url = "emuser/find";
		return HandleHttper.executePost(url, getParams(), token, null);
	}

	@Override
	protected void onPostExecute(Object result) {
		Message msg = new Message();
		msg.obj = result;
		msg.what = 1;
		if (null != handler) {
			handler.sendMessage(msg);
		}
	}

	private HashMap<String, Object> getParams() {

		return hmParams;
	}

}
