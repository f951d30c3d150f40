/*
 * Converts the "values" object of a response straight into an HXSearchFriendResponse.
 */
package com.velmefen.ypk.model.parser;

import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.shaun.entity.HXSearchFriendResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserInfoParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		// getJSONObject throws JSONException when "values" is absent or not an object.
		JSONObject mJson = jsonObject.getJSONObject("values");
		// The object is written back to JSON text because Gson reads it from a string here.
		HXSearchFriendResponse hxSearchFriendResponse =  gson.fromJson(mJson.toString(),HXSearchFriendResponse.class);
		return hxSearchFriendResponse;
	}

}
