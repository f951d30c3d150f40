/*
 * Posts friendId and friendDesc, the first two execute arguments, to emfriend/updateDesc through
 * HandleHttper.executePost with the token, on a background thread. The reply reaches the handler
 * as what 1, and nothing is sent if the handler is null.
 */
package com.velmefen.ypk.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * 修改备注
 * 
 */
public class ModifyRemarkTask extends AsyncTask<Object, Void, Object> {

	private HashMap<String, Object> hmParams = new HashMap<String, Object>();
	private Handler handler;
	private String token;

	public ModifyRemarkTask(Handler handler, String token) {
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
		// Both arguments are needed; with fewer than two, the array access throws
		// ArrayIndexOutOfBoundsException in the background, and any non-String argument fails the
		// cast.
		hmParams.put("friendDesc", (String) params[1]);
		String url = "emfriend/updateDesc";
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
