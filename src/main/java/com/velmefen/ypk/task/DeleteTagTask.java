/*
 * Removes a tag: the labelId from the first execute argument goes to emlabel/delete through
 * HandleHttper.executeGet with the token on a background thread. The reply is passed unparsed to
 * the handler as what 1, and dropped if the handler is null.
 */
package com.velmefen.ypk.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * 删除标签
 * 
 */
public class DeleteTagTask extends AsyncTask<Object, Void, Object> {

	private HashMap<String, String> hmParams = new HashMap<String, String>();
	private Handler handler;
	private String token;

	public DeleteTagTask(Handler handler, String token) {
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
		// A non-String first argument makes this cast throw on the background thread.
		hmParams.put("labelId", (String) params[0]);

		String url = "emlabel/delete";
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
