/*
 * Posts the first execute argument as idArr to emuser/find through HandleHttper.executePost with
 * the token, on a background thread. The reply is handed to the handler as what 2, and nothing is
 * sent when no handler was given.
 */
package com.velmefen.ypk.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * 获取用户信息
 * 
 */
public class GetUserListInfoTask extends AsyncTask<Object, Void, Object> {

	private HashMap<String, Object> hmParams = new HashMap<String, Object>();
	private Handler handler;
	private String token;

	public GetUserListInfoTask(Handler handler, String token) {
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
		// Stored without a cast, unlike the String-only tasks, so the argument passes to
		// executePost in whatever type the caller supplied.
		hmParams.put("idArr", params[0]);

		String url = "emuser/find";
		return HandleHttper.executePost(url, getParams(), token, null);
	}

	@Override
	protected void onPostExecute(Object result) {
		Message msg = new Message();
		msg.obj = result;
		msg.what = 2;
		if (null != handler) {
			handler.sendMessage(msg);
		}
	}

	private HashMap<String, Object> getParams() {

		return hmParams;
	}

}
