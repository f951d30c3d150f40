/*
 * Maps the top-level "data" entry of a response to a list of User through Gson; a missing "data"
 * key throws JSONException.
 */
package com.velmefen.ypk.model.parser;

import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserListParser  implements JsonObjectParser{

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		ArrayList<User> data = new ArrayList<User>();
		String result = jsonObject.getString("data");
		// The TypeToken keeps the List<User> element type, so each entry is built as a User.
		data = gson.fromJson(result,new TypeToken<List<User>>(){}.getType());
		return data;
	}

}
