package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * Asks a driver by SMS to allow cell (SMS) location; the reply carries nothing.
 */
public class ApplyCellLocate extends HttpRequestBase {
    public ApplyCellLocate(int userId) {
        // The id is written into the path itself, since some callers set the target id afterwards.
        super("/lbs/poi/cell/" + userId + "/apply", null, null);
        // This is the same requestType as NewCargo. The null reply class means no data is parsed.
        this.requestType = 1;
    }
}
