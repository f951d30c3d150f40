/*
 * Sends API requests to paths under URLFactory.API_ROOT and turns the JSON reply into a
 * BaseHttpResponse. executePost and executeGet sign their parameters with ApiCore and can send an
 * auth header. executePostHttps trusts a certificate from the app assets and posts the parameters
 * as a form without a sign field. Each call builds its own DefaultHttpClient and shuts it down in
 * finally. The result's error field is set to 100 on a parsed 200 reply, or to -101 on any other
 * status or exception.
 */
package com.velmefen.ypk.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.blueware.agent.android.instrumentation.HttpInstrumentation;
import com.google.gson.Gson;
import com.velmefen.ypk.connection.URLFactory;
import com.velmefen.ypk.sign.ApiCore;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HandleHttper {
	
	public static final String BASE_URL = URLFactory.API_ROOT;
	
	public static final int HTTP_RESPONSE_STATUS_DATA_SUCCESS = 100;
	public static final int HTTP_RESPONSE_STATUS_DATA_FAILED = -101;
	
	/**
	 * Relative action paths, appended to BASE_URL by the execute methods.
	 */
	public static final String REGISTER_ACTION = "emuser/insert";
	public static final String LOGIN_ACTION = "login.action";
	
	public static BaseHttpResponse executePost(String url,Map<String, Object> params,String token,Class<?> c){
		HttpClient httpclient = new DefaultHttpClient();
		BaseHttpResponse response = new BaseHttpResponse();
		try {
			// The signature is taken before "sign" is added, so it covers only the caller's
			// entries. The caller's map is changed and keeps the sign entry afterwards.
			String sign2 = ApiCore.sign(params);
			params.put("sign", sign2);
			
			HttpPost request = null;
			request = new HttpPost(BASE_URL+url);
			
			if(token != null){
				request.addHeader("auth", token);
			}
			
			request.setEntity(new UrlEncodedFormEntity(getNameValuePair(params),"UTF-8"));
			
			HttpResponse httpResponse = HttpInstrumentation.execute(httpclient, request);
			
			int status = httpResponse.getStatusLine().getStatusCode();
			
			// Any non-200 status leaves the fresh response with only the -101 error set; the body
			// is not read.
			if(status != HttpStatus.SC_OK){
				Log.i("HttpPost", url+"  failed");
				Log.i("HttpPost", url+" return code:"+status+"  failed");
				response.setError(HTTP_RESPONSE_STATUS_DATA_FAILED);
			}else{
				String result=EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				Log.i("HttpResponse", url+"\n"+"result is :"+	result);
				Gson gson = new Gson();
				// Gson fills a new BaseHttpResponse from the body. If parsing fails, the catch
				// below returns the original response marked -101 instead.
				BaseHttpResponse responseTwo = GsonInstrumentation.fromJson(gson, result, BaseHttpResponse.class);
                responseTwo.setError(HTTP_RESPONSE_STATUS_DATA_SUCCESS);
                Log.i("HttpPost", url+"  success");
                response = responseTwo;
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("HttpPost", url+"  failed");
			Log.i("HttpPost", url+"  Exception:"+e.toString());
			response.setError(HTTP_RESPONSE_STATUS_DATA_FAILED);
		} finally {
			// Shutting down the connection manager releases this client's connections; no client
			// is reused across calls.
			httpclient.getConnectionManager().shutdown();
		}
		return response;
	}
	
	public static BaseHttpResponse executePostHttps(String url,Map<String, Object> params,Context context, Class<?> c){
		AssetManager am = context.getAssets();
		InputStream ins = null;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			// Any failure while loading the certificate is only logged, and the request below
			// still runs with the client's default scheme registry.
			ins = am.open("server.cer"); //下载的证书放到项目中的assets目录中
			CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
			Certificate cer = cerFactory.generateCertificate(ins);
			// An empty PKCS12 store from the "BC" provider receives the one asset certificate
			// under the alias "trust", so the socket factory trusts that certificate.
			KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
			keyStore.load(null, null);
			keyStore.setCertificateEntry("trust", cer);
			SSLSocketFactory socketFactory = new SSLSocketFactory(keyStore);
			// 8443 is the scheme's default port, used for https URLs that give no port.
			org.apache.http.conn.scheme.Scheme sch = new Scheme("https", socketFactory, 8443);
			httpclient.getConnectionManager().getSchemeRegistry().register(sch);
		} catch (CertificateException e) {
			Log.i("https", "CertificateException");
			e.printStackTrace();
		} catch (KeyStoreException e) {
			Log.i("https", "KeyStoreException");
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			Log.i("https", "NoSuchAlgorithmException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("https", "IOException");
			e.printStackTrace();
		} catch (KeyManagementException e) {
			Log.i("https", "KeyManagementException");
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			Log.i("https", "UnrecoverableKeyException");
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			Log.i("https", "NoSuchProviderException");
			e.printStackTrace();
		}finally{
			if(ins != null){
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		//以上是将当前网站的证书转换成客户端信任证书
		
		
		BaseHttpResponse response = new BaseHttpResponse();
		try {
				Log.i("https", "executeGet url = "+BASE_URL+url);
				HttpParams pa = httpclient.getParams();
				// Both the connect and read timeouts are 10 seconds; executePost and executeGet
				// set none.
				HttpConnectionParams.setConnectionTimeout(pa, 10 * 1000);
				HttpConnectionParams.setSoTimeout(pa, 10 * 1000);
				HttpPost request = new HttpPost(BASE_URL+url);
				
					// No sign entry is added here, unlike in executePost.
					request.setEntity(
							new UrlEncodedFormEntity(
									getNameValuePair(params),
									"UTF-8")
					);
					
				HttpResponse httpResponse=HttpInstrumentation.execute(httpclient, request);
				
				int status = httpResponse.getStatusLine().getStatusCode();
				
				if(status != HttpStatus.SC_OK){
					Log.i("https", url+"  failed");
					Log.i("https", url+" return code:"+status+"  failed");
					response.setError(HTTP_RESPONSE_STATUS_DATA_FAILED);
				}else{
					HttpEntity httpEntity = httpResponse.getEntity();
					String result=EntityUtils.toString(httpEntity,"UTF-8");
					Log.i("https", url+"  result:"+result.toString());
	                Gson gson=new Gson(); 
	                BaseHttpResponse responseTwo=GsonInstrumentation.fromJson(gson, result, BaseHttpResponse.class);
	                responseTwo.setError(HTTP_RESPONSE_STATUS_DATA_SUCCESS);
	                Log.i("https", url+"  success");
	                response = responseTwo;
				}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("https", url+"  failed");
			Log.i("https", "executeGet  url:"+url+"  Exception:"+e.toString());
			response.setError(HTTP_RESPONSE_STATUS_DATA_FAILED);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return response;
	}
	
	/**
	 * 获取NameValuePair键值队
	 * @param mParams  参数Map集合
	 * @return
	 */
	public static List<NameValuePair> getNameValuePair(Map<String, Object> mParams){
		List<NameValuePair> parmas = new ArrayList<NameValuePair>();
		
		for (Map.Entry<String, Object> entry : mParams.entrySet()) {
			Object o_value = entry.getValue();
			String k_key = entry.getKey();
			// A List or array value becomes one pair per element under the same key; e.g. "ids" ->
			// [1, 2] gives ids=1 and ids=2.
			if (o_value instanceof List) {
				List<Object> object_list = (List<Object>) o_value;
				for (int k = 0, l = object_list.size(); k < l; k++) {
					// List elements use toString, so a null element throws a NullPointerException.
					parmas.add(new BasicNameValuePair(k_key, object_list.get(k).toString()));
				}
			}else if(o_value instanceof String[]){
				String[] object_list = (String[]) o_value;
				for (String s : object_list) {
					parmas.add(new BasicNameValuePair(k_key, s));
				}
			} else if(o_value instanceof Object[]){
				Object[] object_list = (Object[]) o_value;
				for (Object s : object_list) {
					parmas.add(new BasicNameValuePair(k_key, s + ""));
				}
			}else {
				parmas.add(new BasicNameValuePair(k_key, entry.getValue() + ""));
			}
		}
		return parmas;
	}
	
	/**
	 * 以GET方式请求接口，参数拼接在url后
	 * @param url 接口路径
	 * @param params 参数
	 * @param token 认证信息
	 */
	public static BaseHttpResponse executeGet(String url,Map<String, String> params,String token, Class<?> c){
		HttpClient httpclient = new DefaultHttpClient();
		BaseHttpResponse response = new BaseHttpResponse();
		try {
				// The query always starts with "sign="; with null or empty params the URL ends in
				// "?sign=" with no signature.
				url = BASE_URL+url+"?";
				
				String getUrl = "sign=";
				if(params != null && params.size() != 0){
					// The signature covers the raw, key-sorted values, while the loop below
					// appends URL-encoded pairs in map iteration order; e.g. {a=1} gives
					// "...?sign=<md5>&a=1".
					getUrl += ApiCore.sign(params);
					for (Map.Entry<String, String> entry : params.entrySet()) {
						String key = entry.getKey().toString();
						// A null value throws here, and the request ends as a -101 response.
						String value = entry.getValue().toString();
						getUrl += "&"+URLEncoder.encode(key, "UTF-8")+"="+URLEncoder.encode(value, "UTF-8");
					}
				}

				// url now holds the full request address, so the log lines below print it with its
				// query.
				url += getUrl;

				HttpGet request=new HttpGet(url);
				request.addHeader("charset","UTF-8");
				if(token != null){
					request.addHeader("auth", token);
				}
				
				HttpResponse httpResponse=HttpInstrumentation.execute(httpclient, request);
				
				int status = httpResponse.getStatusLine().getStatusCode();
				
				if(status != HttpStatus.SC_OK){
					Log.i("HttpGet", url+"  failed");
					Log.i("HttpGet", url+" return code:"+status+"  failed");
					response.setError(HTTP_RESPONSE_STATUS_DATA_FAILED);
				}else{
					
					String result=EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
					Log.i("HttpResponse", url+"\n"+"result is :"+	result);
	                Gson gson=new Gson(); 
	                BaseHttpResponse responseTwo=GsonInstrumentation.fromJson(gson, result, BaseHttpResponse.class);
	                responseTwo.setError(HTTP_RESPONSE_STATUS_DATA_SUCCESS);
	                Log.i("HttpGet", url+"  success");
	                response = responseTwo;
				}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("HttpGet", url+"  failed");
			Log.i("HttpGet", url+"  Exception:"+e.toString());
			response.setError(HTTP_RESPONSE_STATUS_DATA_FAILED);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return response;
	}
	
}
