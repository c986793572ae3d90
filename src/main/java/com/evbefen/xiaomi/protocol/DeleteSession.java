/*
 * Builds a type 2 request on the session path and sets nothing else.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class DeleteSession extends HttpRequestBase {

	public DeleteSession() {
		super("/auth/session", null,null);
		super.setRequestType(2);
	}

}
