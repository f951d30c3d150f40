/*
 * Posts a labelId and a new labelName, the first two execute arguments, to emlabel/update through
 * HandleHttper.executePost with the token, in the background. The reply is delivered to the
 * handler as what 1, or dropped when the handler is null.
 */
package com.velmefen.ypk.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * 修改标签
 * 
 */
public class ModifyTagTsk extends AsyncTask<Object, Void, Object> {

	private HashMap<String, Object> hmParams = new HashMap<String, Object>();
	private Handler handler;
	private String token;

	public ModifyTagTsk(Handler handler, String token) {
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
		hmParams.put("labelId", (String) params[0]);
		// Argument order is fixed: the id comes first and the name second, and both must be
		// Strings.
		hmParams.put("labelName", (String) params[1]);
		String url = "emlabel/update";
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
