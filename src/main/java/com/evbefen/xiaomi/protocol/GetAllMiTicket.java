package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.HashMap;

/**
 * All coupons with the given status in one reply (0 = unused), for picking one on a new order.
 */
public class GetAllMiTicket extends HttpRequestBase {
    public GetAllMiTicket(int status) {
        // No page is sent, because the status filter replaces paging. The reply reuses the coupon
        // page fields.
        super("/profile/coupons/usable", null, AllMiTicketInfo.class);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("status", Integer.toString(status));
        this.setParams(hm);
    }

    /**
     * The same shape as a coupon page, so it can be handed on as MiTicketRecords.MiTicketInfo.
     */
    public static class AllMiTicketInfo extends MiTicketRecords.MiTicketInfo {
    }
}
