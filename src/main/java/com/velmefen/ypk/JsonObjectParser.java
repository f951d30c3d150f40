package com.velmefen.ypk;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonObjectParser {
	
	/**
	 * Interface fields are implicitly public static final, so every implementation shares this one
	 * Gson.
	 */
	public Gson gson = new Gson();
	
	/**
	 * 解析JSON对象
	 * @param jsonObject
	 * @return 解析完成后的对象
	 * @throws JSONException 
	 */
	public  Object parse(JSONObject jsonObject) throws JSONException;

}
