/*
 * Posts the tag name from the first execute argument as labelName to emlabel/insert through
 * HandleHttper.executePost with the token, in the background. The result object reaches the
 * handler as what 1; with a null handler nothing is sent.
 */
package com.velmefen.ypk.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * 添加标签
 * 
 */
public class AddTagTask extends AsyncTask<Object, Void, Object> {

	/**
	 * Filled in doInBackground, and an AsyncTask can run only once, so each new tag needs a new
	 * task instance.
	 */
	private HashMap<String, Object> hmParams = new HashMap<String, Object>();
	private Handler handler;
	private String token;

	public AddTagTask(Handler handler, String token) {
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
		hmParams.put("labelName", (String) params[0]);

		String url = "emlabel/insert";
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
