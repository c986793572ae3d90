/*
 * Builds a type 2 request on one firm's path, with the firm id as the target id.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class DeleteFirm extends HttpRequestBase {

	public DeleteFirm(int firmId) {
		super("/social/firms/%d", null, null);
		super.setTargetId(firmId);
		super.setRequestType(2);
	}

}
