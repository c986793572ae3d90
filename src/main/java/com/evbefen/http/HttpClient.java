package com.evbefen.http;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EncodingUtils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

/**
 * The app's HTTP client: one loopj client for every call, with the session token (set by
 * CoreData) sent as the header "X-Token". Bodies go as JSON text. Replies reach the handler on
 * the looper of the thread that created it.
 */
public class HttpClient {
	private static final String CONTENT_TYPE = "application/json; charset=UTF-8";
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static String token;

	public static void setToken(String token) {
		HttpClient.token = token;
	}

	public static boolean authorized() {
		return token != null && token.length() > 0;
	}

	public static RequestHandle get(String url, AsyncHttpResponseHandler handler) {
		return get(null, url, handler);
	}

	public static RequestHandle get(Context context, String url, AsyncHttpResponseHandler handler) {
		return client.get(context, toServer(url), headers(), null, handler);
	}

	public static RequestHandle post(Context context, String url, String body, AsyncHttpResponseHandler handler) {
		return client.post(context, toServer(url), headers(), new ByteArrayEntity(EncodingUtils.getBytes(body, "UTF-8")), CONTENT_TYPE, handler);
	}

	public static RequestHandle put(Context context, String url, String body, AsyncHttpResponseHandler handler) {
		return client.put(context, toServer(url), headers(), new ByteArrayEntity(EncodingUtils.getBytes(body, "UTF-8")), CONTENT_TYPE, handler);
	}

	public static RequestHandle delete(Context context, String url, AsyncHttpResponseHandler handler) {
		return client.delete(context, toServer(url), headers(), handler);
	}

	/** Posts the file as the multipart field "file". */
	public static RequestHandle postImage(Context context, String url, String filePath, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		try {
			params.put("file", new File(filePath));
		} catch (FileNotFoundException e) {
			handler.sendFailureMessage(0, null, null, e);
			return null;
		}
		return client.post(context, toServer(url), headers(), params, null, handler);
	}

	private static Header[] headers() {
		String t = token;
		if (t == null || t.length() == 0) {
			return null;
		}
		return new Header[] { new BasicHeader("X-Token", t) };
	}

	/**
	 * With the system property xiaomi.server set (e.g. http://127.0.0.1:8080), the URL keeps its
	 * path and query and goes to that origin instead, whatever host it names.
	 */
	static String toServer(String url) {
		String server = System.getProperty("xiaomi.server");
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		int start = scheme + 3;
		int end = url.length();
		for (char c : new char[] { '/', '?', '#' }) {
			int i = url.indexOf(c, start);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(end);
	}
}
