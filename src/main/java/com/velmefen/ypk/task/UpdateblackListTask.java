/*
 * Sends friendId and isBlacklist, the first two execute arguments, to emfriend/updateBlacklist
 * through HandleHttper.executeGet with the token, on a background thread. The reply is handed to
 * the handler as what 5, and nothing is sent if the handler is null.
 */
package com.velmefen.ypk.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * 更新好友的黑名单状态
 * 
 */
public class UpdateblackListTask extends AsyncTask<Object, Void, Object> {

	private HashMap<String, String> hmParams = new HashMap<String, String>();
	private Handler handler;
	private String token;

	public UpdateblackListTask(Handler handler, String token) {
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
		// isBlacklist must be passed as a String; it is stored exactly as given, with no check of
		// its content.
		hmParams.put("isBlacklist", (String) params[1]);
		String url = "emfriend/updateBlacklist";
		return HandleHttper.executeGet(url, getParams(), token, null);
	}

	@Override
	protected void onPostExecute(Object result) {
		Message msg = new Message();
		msg.obj = result;
		msg.what = 5;
		if (null != handler) {
			handler.sendMessage(msg);
		}
	}

	private HashMap<String, String> getParams() {

		return hmParams;
	}

}
