/*
 * Stand-in for the WeChat SDK (an outside app): a request sent to WeChat, tagged with a
 * transaction string that comes back in the response.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
