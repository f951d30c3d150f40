/*
 * Asks for an SMS code. It takes the mobile number from the first execute argument, adds type "0"
 * and a sign from ApiCore.sign, and posts through HandleHttper.executePostHttps using the Context
 * given as the second argument. No handler is involved and the result is always null.
 */
package com.velmefen.ypk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velmefen.ypk.sign.ApiCore;

import java.util.HashMap;

/**
 * 获取验证码
 *
 */
public class HttpsTask extends AsyncTask<Object, Void, Object>{

	private HashMap<String, Object> hmParams = new HashMap<String, Object>();
	
	public HttpsTask(){
		super();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		Log.i("https", "phone is :"+params[0]);
		String url = "user/sms";
		hmParams.put("mobile", params[0]);
		hmParams.put("type", "0");
		// The sign is computed over the same two key/value pairs the map carries, mobile and type
		// "0".
		hmParams.put("sign", ApiCore.sign("mobile",params[0],"type","0"));
		
		// The return value of executePostHttps is discarded, so the caller learns nothing of the
		// outcome.
		HandleHttper.executePostHttps(url,getParams(),(Context)params[1],null);
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	} 
	
	private HashMap<String, Object> getParams() {
		
		return hmParams;
	}
}
