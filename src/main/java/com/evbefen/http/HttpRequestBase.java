package com.evbefen.http;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.evbefen.xiaomi.URLAddress;
import com.loopj.android.http.RequestHandle;

/**
 * One server call: its path, method, parameters and the class its reply is parsed into. The
 * protocol classes fill it in their constructors; FragmentBase (and a few screens) send it
 * through HttpClient with getFullUrl() and getPostData().
 */
public class HttpRequestBase {

	/** Base of the reply classes. The reply body is parsed straight into a subclass. */
	public static class ResponseBase {
	}

	/** A path relative to URLAddress.Server, or an absolute URL. A "%d" in it takes targetId. */
	protected String urlAction;
	protected long targetId;
	/** 0: get, 1: post, 2: delete, 3: put */
	protected int requestType;
	/** null, a String sent as it is, a Map (query of a get/delete), or an object sent as JSON. */
	protected Object params;
	/** null: the reply goes through JSON.parse. */
	protected Class<?> dataClass;
	private int requestTag;

	public boolean showLoading;
	/** FragmentBase.onDetach cancels only the requests that keep this true. */
	public boolean cancelWhenDestry = true;
	public RequestHandle requestHandle;

	public HttpRequestBase() {
	}

	public HttpRequestBase(String urlAction, Object params, Class<?> dataClass) {
		this.urlAction = urlAction;
		this.params = params;
		this.dataClass = dataClass;
	}

	public void setTargetId(long targetId) {
		this.targetId = targetId;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setParams(Object params) {
		this.params = params;
	}

	public Class<?> getDataClass() {
		return dataClass;
	}

	public void setRequestTag(int requestTag) {
		this.requestTag = requestTag;
	}

	public String getFullUrl() {
		String url = urlAction;
		// Any action starting with "http" (https too) is used as an absolute URL.
		if (!url.startsWith("http")) {
			url = URLAddress.Server + url;
		}
		// The format runs before the query is added, so a '%' in a parameter value is never read
		// as a format. For example, "orders/%d/bid" with targetId 42 gives "orders/42/bid".
		if (url.contains("%d")) {
			url = String.format(url, targetId);
		}
		// The values of a get/delete go into the query as they are: callers encode them themselves.
		if ((requestType == 0 || requestType == 2) && params instanceof Map) {
			StringBuilder sb = new StringBuilder(url);
			// Use '&' when the URL already has a query.
			char sep = url.indexOf('?') >= 0 ? '&' : '?';
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
				sb.append(sep).append(entry.getKey()).append('=').append(entry.getValue());
				sep = '&';
			}
			url = sb.toString();
		}
		return url;
	}

	public String getPostData() {
		if (params == null) {
			// No params sends an empty body.
			return "";
		}
		if (params instanceof String) {
			return (String) params;
		}
		// Any other object, including a Map on a post or put, is sent as JSON.
		return JSON.toJSONString(params);
	}
}
