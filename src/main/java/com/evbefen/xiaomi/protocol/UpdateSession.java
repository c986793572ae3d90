/*
 * Session refresh request whose reply is parsed into the SessionData type nested in AuthSmsCode.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class UpdateSession extends HttpRequestBase {

	public UpdateSession() {
		super("/auth/session", null, AuthSmsCode.SessionData.class);
	}
}
