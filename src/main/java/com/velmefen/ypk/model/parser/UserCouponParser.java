/*
 * Maps the "user" object inside "values" to a UserCoupon, or returns null when there is none.
 */
package com.velmefen.ypk.model.parser;

import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.UserCoupon;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCouponParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		// optJSONObject yields null when "user" is absent or not an object, so the caller gets
		// null instead of an exception; a missing "values" still throws.
		JSONObject mJson = jsonObject.getJSONObject("values").optJSONObject("user");
		if (mJson == null) {
            return null;
        }
		return gson.fromJson(mJson.toString(), UserCoupon.class);
	}

}
