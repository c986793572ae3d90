/*
 * Stand-in for the WeChat SDK (an outside app): WeChat's answer to a request: its error code
 * (ErrCode.ERR_OK when the user completed it) and the request's transaction string.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
	public String transaction;
}
