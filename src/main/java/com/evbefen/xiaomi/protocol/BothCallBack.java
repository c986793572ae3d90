/*
 * Builds a type 1 request to the bothcall path for one target id, and reads the reply as a bare
 * ResponseBase.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class BothCallBack extends HttpRequestBase {

    public BothCallBack(int id) {
        super("/tool/bothcall/%d", null, ResponseBase.class);
        super.setRequestType(1);
        super.setTargetId(id);
    }

}
