/*
 * Requests the cell-based location of targetId, which fills the %d path slot, and reads the reply
 * as TruckLocateData.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class LocateByCell extends HttpRequestBase {
    public LocateByCell(int targetId) {
	super("/lbs/poi/cell/%d", null, TruckLocate.TruckLocateData.class);
	this.setTargetId(targetId);

    }
}
