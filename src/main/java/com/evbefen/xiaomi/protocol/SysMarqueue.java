/*
 * Sets up a request to /sys/marqueue with no parameters and no response class.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class SysMarqueue  extends HttpRequestBase{
	public SysMarqueue() {
		super("/sys/marqueue", null, null);
	}
}
