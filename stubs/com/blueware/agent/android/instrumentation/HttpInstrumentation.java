// Stand-in for the app-monitoring agent's HTTP instrumentation: each call is handed on to the Apache HttpClient.
package com.blueware.agent.android.instrumentation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpInstrumentation {

	private HttpInstrumentation() {
	}

	/** 等同于 client.execute(request) */
	public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
		return client.execute(request);
	}
}
