// Stand-in for the app-monitoring agent's Gson instrumentation: each call is handed on to the Gson passed in.
package com.blueware.agent.android.instrumentation;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class GsonInstrumentation {

	private GsonInstrumentation() {
	}

	public static <T> T fromJson(Gson gson, String json, Class<T> classOfT) throws JsonSyntaxException {
		return gson.fromJson(json, classOfT);
	}

	public static <T> T fromJson(Gson gson, String json, Type typeOfT) throws JsonSyntaxException {
		return gson.fromJson(json, typeOfT);
	}
}
