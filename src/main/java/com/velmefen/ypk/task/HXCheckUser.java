/*
 * Calls emuser/owner through HandleHttper.executeGet with only the token and an empty parameter
 * map, on a background thread. The reply goes to the handler as what 1, or nowhere when the
 * handler is null.
 */
package com.velmefen.ypk.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * 探测用户本身
 * 
 */
public class HXCheckUser extends AsyncTask<Object, Void, Object> {

	private HashMap<String, String> hmParams = new HashMap<String, String>();
	private Handler handler;
	private String token;

	public HXCheckUser(Handler handler, String token) {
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
		// No execute arguments are read; the request is identified by the token alone.
		String url = "emuser/owner";
		return HandleHttper.executeGet(url, getParams(), token, null);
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

	private HashMap<String, String> getParams() {

		return hmParams;
	}

}
