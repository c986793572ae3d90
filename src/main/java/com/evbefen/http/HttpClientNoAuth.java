package com.evbefen.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

/**
 * A client that sends no token, for public files (voice downloads). It follows the same
 * xiaomi.server setting as HttpClient.
 */
public class HttpClientNoAuth {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static RequestHandle get(String url, AsyncHttpResponseHandler handler) {
		// No headers are passed, so no X-Token goes out even while a session token is set.
		return client.get(HttpClient.toServer(url), handler);
	}
}
